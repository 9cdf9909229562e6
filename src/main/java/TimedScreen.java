/*
 * A full-screen canvas that paints one colour over width x height. Its constructor starts a thread
 * that sleeps for the delay and then calls notifyDestroyed, which ends the MIDlet without
 * destroyApp being called.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The other version's closing screen: GameView shows it on exit, a blank width x height page that ends
 * the MIDlet once the given milliseconds have passed.
 */
public final class TimedScreen extends Canvas implements Runnable {
    private GameAppBase app;
    private int width;
    private int height;
    private long delay;

    TimedScreen(GameAppBase app, int width, int height, long delay) {
        this.setFullScreenMode(true);
        this.app = app;
        this.width = width;
        this.height = height;
        this.delay = delay;
        // The thread starts in the constructor, so the countdown runs from construction whether or
        // not the screen is ever shown.
        new Thread(this).start();
    }

    protected final void paint(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, this.width, this.height);
    }

    public final void run() {
        try {
            Thread.sleep(this.delay);
        } catch (InterruptedException e) {
        }
        this.app.notifyDestroyed();
    }
}
