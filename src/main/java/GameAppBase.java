/*
 * Starts the game. startApp fetches the Display and builds the single GameScreen, keeping both in
 * fields that the tests read as Phone.app.display and app.gameScreen. pauseApp and destroyApp do
 * nothing, so a pause leaves all game state where it was.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. On start it gets the Display, builds the game canvas and shows the splash, which hands the
 * display to the canvas and starts its loop.
 */
public final class GameAppBase extends MIDlet {
    /**
     * Stays null until the first startApp, which is what marks the game as already built.
     */
    Display display;
    GameScreen gameScreen;

    protected final void startApp() {
        // startApp runs again after a pause; the game is built only on the first start.
        if (this.display == null) {
            this.display = Display.getDisplay(this);
            this.gameScreen = new GameScreen(this);
            this.display.setCurrent(new SplashCanvas(this, this.gameScreen));
        }
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
    }
}
