/**
 * Switches the other version's canvas, GameView, from one screen to another.
 */
public final class SceneManager {
    /**
     * Set by init; transition calls addSprite on it, so init has to run before any transition.
     */
    private GameView view;

    public final void init(GameView view) {
        this.view = view;
    }

    /**
     * With clearOld the old screen frees its sprites. The new screen's pages then load into the pool in
     * order, and it is attached and becomes the view's screen.
     */
    public final void transition(MenuScreen from, MenuScreen to, boolean clearOld) {
        if (clearOld) {
            from.returnToGame();
        }
        for (int i = 0; i < to.pages.size(); i++) {
            this.view.addSprite((String) to.pages.elementAt(i));
        }
        to.attachTo(this.view);
        // The view switches to the new screen only after attachTo has run, so menuState never
        // points at a screen that is not yet attached.
        this.view.menuState = to;
    }
}
