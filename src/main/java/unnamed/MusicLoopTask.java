package unnamed;

class MusicLoopTask implements Runnable {

    private final NumberSortScreen m;

    MusicLoopTask(NumberSortScreen m) {
        this.m = m;
    }

    public void run() {
        // Retries track 3 with no delay until isPlaying reports true.
        while ((!m.game.game.hud.isPlaying())) {
            m.game.game.hud.playLooped((byte) 3, 1);
            m.threadStarted = true;
        }
    }
}
