/*
 * Lazily creates the owner's score table when none is stored, then resets it to its defaults on
 * every run.
 */
package unnamed;

class InitTask implements Runnable {

	private final Globals owner;

	InitTask(Globals globals) {
		this.owner = globals;
	}

	@Override
	public void run() {
		if (Globals.getScoreStore(owner) == null) {
			Globals.setScoreStore(owner, new ScoreTable());
		}
		Globals.getScoreStore(owner).resetDefaults();
	}
}
