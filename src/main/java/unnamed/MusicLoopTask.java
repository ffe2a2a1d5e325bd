package unnamed;

class MusicLoopTask implements Runnable {

    private final NumberSortScreen m;

    MusicLoopTask(NumberSortScreen m) {
        this.m = m;
    }

    public void run() {
        // Starts track 3 once, unless it is already playing.
        if ((!m.game.game.sound.isPlaying())) {
            m.game.game.sound.playLooped((byte) 3, 1);
            m.threadStarted = true;
        }
    }
}
