/*
 * Boots GameAppBase in MicroEmulator's headless mode and keeps static handles on the MIDlet, its
 * GameScreen and a 128 x 128 off-screen image to paint into. Tests either let the game's own loop
 * run and poll with waitFor, or stop the loop and step frames with frames. Every touch of game
 * state goes through onEventThread, so it happens between frames on the display's serial queue.
 * Key presses, a new game and paying at a charge prompt are all built from these pieces.
 */
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.cldc.sms.Connection;

/** Runs the game's MIDlet in MicroEmulator with no window, and works it as a player would. */
final class Phone {
    static GameAppBase app;
    static GameScreen game;
    static Object firstScreen;
    private static Image image;
    static Graphics screen;

    /** Starts the MIDlet and waits until the splash has handed the display to the game screen. */
    static void start(String... options) throws Exception {
        // The three extra slots hold the class-loader flag, its value and the MIDlet class to run.
        String[] args = new String[options.length + 3];
        System.arraycopy(options, 0, args, 0, options.length);
        args[options.length] = "--appclassloader";
        args[options.length + 1] = "system";
        args[options.length + 2] = "GameAppBase";
        Headless.main(args);
        app = (GameAppBase) MIDletBridge.getCurrentMIDlet();
        // The first screen shown that is neither empty nor menuCanvas is kept as firstScreen; the
        // next wait is for GameScreen itself.
        waitFor(() -> app.display.getCurrent() != null && app.display.getCurrent() != app.gameScreen.menuCanvas);
        firstScreen = app.display.getCurrent();
        waitFor(() -> app.display.getCurrent() == app.gameScreen);
        game = app.gameScreen;
        // Tests read pixels and set positions within this 128 x 128 image.
        image = Image.createImage(128, 128);
        screen = image.getGraphics();
    }

    /** Stops the game's own loop, so that the test runs each frame with frames(). */
    static void stopLoop() throws Exception {
        // The sleep leaves time for a frame already under way to finish before the test starts
        // calling paint itself.
        onEventThread(() -> game.mainThread = null);
        Thread.sleep(200);
    }

    /** The colour, as 0xRRGGBB, of a pixel of what was drawn last on the test's screen. */
    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // getRGB gives ARGB; the mask drops alpha so colours compare as 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }

    static void frames(int count) throws Exception {
        onEventThread(() -> {
            // All the frames run in one event-thread task, so no key or other task slips in
            // between them.
            for (int i = 0; i < count; i++) game.paint(screen);
        });
    }

    /** Draws the charge prompt once, which is when it acts on what was chosen. */
    private static void paintPrompt() throws Exception {
        onEventThread(() -> game.renderer.paint(screen));
    }

    /** Goes back to the main menu and starts a new game from its first entry. */
    static void newGame() throws Exception {
        // Leaving the current screen with clearOld frees its sprites before the menu loads; -5
        // then confirms the highlighted entry.
        onEventThread(() -> game.screenManager.switchScreen(game.currentScreen, game.mainMenu, true));
        key(-5);
    }

    /** Sends from the charge prompt on show, the billing stand-in letting this one message through. */
    static void pay() throws Exception {
        waitFor(() -> app.display.getCurrent() == game.renderer);
        // accept(true) lets this send succeed, and accept(false) afterwards makes later sends fail
        // again.
        Connection.accept(true);
        key(-6);
        // With the loop stopped nothing else paints the prompt, so it is painted twice by hand.
        if (game.mainThread == null) {
            paintPrompt();
            paintPrompt();
        }
        waitForGame();
        Connection.accept(false);
    }

    /** Waits until the charge prompt is down and the game screen is back on the display. */
    static void waitForGame() throws Exception {
        waitFor(() -> app.display.getCurrent() == game && !ChargeScreen.active);
    }

    /** Presses and releases a key, and waits until the game has handled both. */
    static void key(int code) throws Exception {
        press(code);
        release(code);
    }

    /**
     * Keys go in from the event thread, where the displayable MicroEmulator hands them to cannot change
     * under it; the second call waits until the game has handled the key.
     */
    static void press(int code) throws Exception {
        onEventThread(() -> keys().keyPressed(code));
        onEventThread(() -> { });
    }

    static void release(int code) throws Exception {
        onEventThread(() -> keys().keyReleased(code));
        onEventThread(() -> { });
    }

    private static DisplayAccess keys() {
        // Keys go through MicroEmulator's display access, which hands them to whatever displayable
        // is current.
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Runs the action on the event thread, between two frames, and waits for it. */
    static void onEventThread(Runnable action) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially queues the action behind any pending paint, and the latch lets the test
        // thread wait for it to finish.
        app.display.callSerially(() -> {
            action.run();
            done.countDown();
        });
        // An exception in the action skips countDown, so it shows up here as this failure after 10
        // seconds instead of a hang.
        assertTrue("event thread stuck", done.await(10, TimeUnit.SECONDS));
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is polled every 5 ms for up to 15 seconds, from the test thread rather
        // than the event thread.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(5);
        }
    }
}
