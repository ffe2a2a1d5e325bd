package unnamed;

/**
 * Starts sound 3 once unless it reports playing, marking the owner's flag when it does.
 */
class GameInputPollTask implements Runnable {
	private final GameScreen owner;

	GameInputPollTask(GameScreen owner) {
		this.owner = owner;
	}
	
	public void run() {
		if (!owner.owner.game.sound.isPlaying()) {
			owner.owner.game.sound
					.playLooped((byte) 3,
							1);
			
			owner.threadStarted = true;
		}
	}
}
