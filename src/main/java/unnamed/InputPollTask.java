package unnamed;

/**
 * Retries starting sound 3 until it reports playing, marking the owner's flag each pass.
 */
class InputPollTask implements Runnable {
	private final PlayScreen owner;

	InputPollTask(PlayScreen owner) {
		this.owner = owner;
	}

	public void run() {
		while (!owner.app.game.hud.isPlaying()) {

			owner.app.game.hud
					.playLooped((byte) 3,
							1);

			owner.threadStarted = true;

		}
	}
}
