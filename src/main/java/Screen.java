/*
 * Base of GameScreen's screens, such as the main menu and the play screen.
 * ScreenManager.switchScreen loads a screen's vTextureList, calls init and makes the screen
 * current. When that screen is left with clearOld, clearScreen is called on it.
 */
import java.util.Vector;

/**
 * A screen of GameScreen: the main menu or the play screen. ScreenManager loads the image paths in
 * vTextureList into the canvas's sprite pool, in order, before init.
 */
public abstract class Screen {
    GameScreen gameScreen;
    /**
     * Holds resource paths; every element is cast to String when it is loaded.
     */
    Vector vTextureList;

    public abstract void init(GameScreen game);

    /** Frees the sprites this screen took from the pool. */
    public abstract void clearScreen();

    public abstract void handleKey(int key);

    public abstract void handleKeyRelease(int key);

    /** Draws one frame; called from GameScreen.paint. */
    public abstract void render();
}
