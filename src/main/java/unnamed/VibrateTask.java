/*
 * Runnable whose run asks the display held by GameMIDlet to vibrate for 700 milliseconds.
 */
package unnamed;

import com.ralsano.midlet.GameMIDlet;

class VibrateTask implements Runnable {

    private final MainCanvas owner;

    VibrateTask(MainCanvas owner) {
        this.owner = owner;
    }

    public void run() {
        GameMIDlet.display.vibrate(700);
    }
}
