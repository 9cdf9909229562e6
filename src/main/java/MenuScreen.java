/*
 * Base of GameView's screens. SceneManager.transition loads a screen's pages, calls attachTo and
 * makes the screen current. When that screen is later left with clearOld, returnToGame is called
 * on it.
 */
import java.util.Vector;

/**
 * A screen of the other version's canvas, GameView. SceneManager loads the image paths in pages into the
 * view's sprite pool, in order, before attachTo.
 */
public abstract class MenuScreen {
    GameView gameView;
    /**
     * Holds resource paths; SceneManager casts every element to String while loading.
     */
    Vector pages;

    public abstract void attachTo(GameView canvas);

    /** Frees the sprites this screen took from the pool. */
    public abstract void returnToGame();

    public abstract void handleKey(int keyCode);

    public abstract void handleKeyRelease(int keyCode);

    /** Draws one frame; called from GameView.paint. */
    public abstract void drawMenu();
}
