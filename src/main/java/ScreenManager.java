/**
 * Switches GameScreen from one screen to another.
 */
public final class ScreenManager {
    /**
     * Set by setGame; switchScreen calls addSprite on it and sets its currentScreen, so setGame
     * has to come first.
     */
    private GameScreen game;

    public final void setGame(GameScreen game) {
        this.game = game;
    }

    /**
     * With clearOld the old screen clears its sprites. The new screen's image paths then load into the
     * pool in order, and it is initialised and becomes the current screen.
     */
    public final void switchScreen(Screen from, Screen to, boolean clearOld) {
        if (clearOld) {
            from.clearScreen();
        }
        // Paths load in list order before init. The tests also switch a screen to itself, which
        // clears its sprites and then loads them again.
        for (int i = 0; i < to.vTextureList.size(); i++) {
            this.game.addSprite((String) to.vTextureList.elementAt(i));
        }
        to.init(this.game);
        this.game.currentScreen = to;
    }
}
