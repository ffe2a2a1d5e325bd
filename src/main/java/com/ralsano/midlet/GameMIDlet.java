/*
 * Application entry point that publishes itself and its Display as statics for other classes to
 * read and creates the main canvas. startApp resumes and shows the canvas, pauseApp pauses it, and
 * quitApp ends the application.
 */
package com.ralsano.midlet;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;

public class GameMIDlet extends MIDlet {

    public static Display display;
    public static GameMIDlet instance;

    MainCanvas screen;

    public GameMIDlet() {

        //init the singleton
        instance = this;

        display = Display.getDisplay(this);

        // Built after both statics are set, so they already hold values while the canvas is being
        // constructed.
        screen = new MainCanvas();
    }

    public void startApp() {
        screen.resume();
        display.setCurrent(screen);
    }

    public void pauseApp() {
        screen.pause();
    }

    public void destroyApp(boolean b) {
    }

    public void quitApp() {
        destroyApp(true);
        this.notifyDestroyed();
    }
}
