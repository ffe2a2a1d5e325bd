package unnamed;

/**
 * Starts sound 3 once unless it reports playing, marking the owner's flag when it does.
 */
class InputPollTask implements Runnable {
	private final PlayScreen owner;

	InputPollTask(PlayScreen owner) {
		this.owner = owner;
	}

	public void run() {
		if (!owner.app.game.sound.isPlaying()) {

			owner.app.game.sound
					.playLooped((byte) 3,
							1);

			owner.threadStarted = true;

		}
	}
}
