/*
 * Starts the game by creating the GameScreen canvas and making it current, then forwards MIDlet
 * pause and start to the canvas's hide and show hooks.
 */
package game.birdhunt;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMID extends MIDlet {
    static GameMID instance;
    /**
     * Static so that other classes, such as Bird, can reach the canvas and its world images.
     */
    static GameScreen canvas;

    private Display display;

    public GameMID() {
        instance = this;
        display = Display.getDisplay(this);
        canvas = new GameScreen(false);
        display.setCurrent(canvas);
    }

    protected void destroyApp(boolean flag) {
    }

    protected void pauseApp() {
        canvas.hideNotify();
    }

    protected void startApp() {
        canvas.showNotify();
    }

}
