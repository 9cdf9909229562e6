/*
 * Drives the main menu with real key presses on one running MIDlet with an in-memory store. It
 * checks the splash-then-menu start, wrapping of the highlight, the help and credits pages,
 * nextSprite cycling over the sprite pool and the help scrolling of GameView's StartMenu.
 * MainMenu's selectedIndex and helpIndex are static and shared across the tests; helpIndex is read
 * by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

public class MainMenuTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start("--rms", "memory");
    }

    @Test
    public void startShowsTheSplashThenTheMainMenu() {
        assertTrue(Phone.firstScreen instanceof SplashCanvas);
        assertSame(Phone.game.mainMenu, Phone.game.currentScreen);
        assertTrue(Phone.game.mainMenu.mainMenuActive);
    }

    @Test
    public void arrowsMoveTheHighlightAndWrapAtBothEnds() throws Exception {
        // From entry 0, -1 wraps back to the last entry, 4, and -4 wraps forward to 0. -3 steps
        // back and -2 steps on in the same way.
        Phone.key(-1);
        assertEquals(4, MainMenu.selectedIndex);
        Phone.key(-4);
        assertEquals(0, MainMenu.selectedIndex);
        Phone.key(-3);
        assertEquals(4, MainMenu.selectedIndex);
        Phone.key(-2);
        assertEquals(0, MainMenu.selectedIndex);
    }

    @Test
    public void helpScrollsWithinItsTextAndConfirmGoesBack() throws Exception {
        // Two steps on from 0 reach entry 2, which -5 opens as help.
        Phone.key(-2);
        Phone.key(-2);
        Phone.key(-5);
        assertFalse(Phone.game.mainMenu.mainMenuActive);
        assertEquals(0, helpIndex());
        Phone.key(-1);
        assertEquals("up stops at the first line", 0, helpIndex());
        for (int i = 0; i < 22; i++) Phone.key(-2);
        assertEquals(22, helpIndex());
        Phone.key(-2);
        assertEquals("down past the last line wraps to the first", 0, helpIndex());
        Phone.key(-5);
        assertTrue(Phone.game.mainMenu.mainMenuActive);
        assertEquals(0, MainMenu.selectedIndex);
    }

    @Test
    public void creditsShowAndConfirmGoesBack() throws Exception {
        // Two steps back from entry 0 land on 3 by way of 4, and -5 opens the credits.
        Phone.key(-1);
        Phone.key(-1);
        Phone.key(-5);
        assertEquals(MainMenu.MENU_CREDITS, MainMenu.selectedIndex);
        assertFalse(Phone.game.mainMenu.mainMenuActive);
        Phone.key(-5);
        assertTrue(Phone.game.mainMenu.mainMenuActive);
    }

    @Test
    public void nextSpriteCyclesOverTheLoadedSlots() throws Exception {
        Phone.onEventThread(() -> {
            GameScreen game = Phone.game;
            // Emptying the pool first leaves the two adds as the only loaded slots, so nextSprite
            // alternates between them and wraps back to the first.
            game.clearSprites();
            Sprite first = game.addSprite("/res/menu.png");
            Sprite second = game.addSprite("/res/start.png");
            assertSame(first, game.nextSprite());
            assertSame(second, game.nextSprite());
            assertSame(first, game.nextSprite());
        });
    }

    @Test
    public void otherVersionsStartMenuScrollsHelpDownWithTheRightKey() throws Exception {
        // A separate GameView is built only for its start menu, and keys go straight to handleKey
        // instead of through the display.
        StartMenu menu = new GameView(Phone.app).startMenu;
        menu.handleKey(-2);
        menu.handleKey(-2);
        menu.handleKey(-5);
        // In this menu -4 moves help down one line, from 0 to 1.
        menu.handleKey(-4);
        assertEquals(1, helpIndex(StartMenu.class));
    }

    private static int helpIndex() throws Exception {
        return helpIndex(MainMenu.class);
    }

    private static int helpIndex(Class<?> menu) throws Exception {
        // The field is static, so getInt takes null.
        Field field = menu.getDeclaredField("helpIndex");
        field.setAccessible(true);
        return field.getInt(null);
    }
}
