/*
 * The logo is loaded in the constructor before the thread starts, so it is ready for the first
 * paint; an IOException leaves it null.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Shows the logo for 1.5 s on its own thread, then hands the display to the game screen and starts
 * its loop.
 */
public final class SplashCanvas extends GameCanvas implements Runnable {
    Image logoImage = null;
    Thread loaderThread;
    GameAppBase app;
    GameScreen gameScreen;

    public SplashCanvas(GameAppBase app, GameScreen gameScreen) {
        super(false);
        this.setFullScreenMode(true);
        this.gameScreen = gameScreen;
        this.app = app;
        this.loaderThread = new Thread(this);
        this.loadLogo();
        this.loaderThread.start();
    }

    public final void paint(Graphics g) {
        this.drawSplash(g);
    }

    private void loadLogo() {
        try {
            this.logoImage = Image.createImage("/res/monternet.png");
        } catch (IOException e) {
        }

    }

    public final void run() {
        try {
            Thread.sleep(1500L);
            // The game screen becomes current before its start is called, then the splash drops
            // its image and thread references and requests garbage collection; an interrupt during
            // the sleep skips the whole handoff.
            this.app.display.setCurrent(this.gameScreen);
            this.gameScreen.start();
            this.releaseResources();
        } catch (InterruptedException e) {
        }

    }

    private void drawSplash(Graphics g) {
        // 16777215 is 0xFFFFFF, white.
        g.setColor(16777215);
        g.fillRect(0, 0, 128, 128);
        // Centres the logo on the 128x128 white fill.
        g.drawImage(this.logoImage, 64, 64, Graphics.HCENTER | Graphics.VCENTER);
    }

    private void releaseResources() {
        this.logoImage = null;
        this.loaderThread = null;
        System.gc();
    }
}
