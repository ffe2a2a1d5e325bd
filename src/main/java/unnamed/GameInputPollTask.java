package unnamed;

/**
 * Retries starting sound 3 until it reports playing, marking the owner's flag each pass.
 */
class GameInputPollTask implements Runnable {
	private final GameScreen owner;

	GameInputPollTask(GameScreen owner) {
		this.owner = owner;
	}
	
	public void run() {
		while (!owner.owner.game.hud.isPlaying()) {
			owner.owner.game.hud
					.playLooped((byte) 3,
							1);
			
			owner.threadStarted = true;
		}
	}
}
