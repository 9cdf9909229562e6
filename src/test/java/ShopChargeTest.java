/*
 * Drives the game through Phone to check the shop and the charge prompts: each test presses key
 * codes, waits until the renderer shows a given screenState, and lets Phone.pay complete a charge.
 * Results are checked in the GameScreen statics, in the renderer's fields and in the "charge"
 * record store. Phone starts once for the class, and each test begins on a new game. The static
 * Connection.messages log is shared by all tests and never cleared.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

public class ShopChargeTest {
    /**
     * Set once in start and shared by every test.
     */
    private static GameScreen game;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start("--rms", "memory");
        game = Phone.game;
    }

    @Before
    public void newGame() throws Exception {
        Phone.newGame();
    }

    private static void openShop() throws Exception {
        Phone.key(-6);
        Phone.waitFor(() -> Phone.app.display.getCurrent() == game.menuCanvas);
    }

    private static void waitForPrompt(int screenState) throws Exception {
        // Both checks are needed: the renderer must be on screen and also in the awaited state, so
        // a state left over while another screen shows does not count.
        Phone.waitFor(() -> Phone.app.display.getCurrent() == game.renderer && game.renderer.screenState == screenState);
    }

    /** The "charge" record: level, status, score. */
    private static int[] chargeRecord() throws Exception {
        // The false argument means the store must already exist, so a game that never saved makes
        // openRecordStore throw and the test fail.
        RecordStore store = RecordStore.openRecordStore("charge", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        // The fields must be read in record order: int, byte, int.
        return new int[] {in.readInt(), in.readByte(), in.readInt()};
    }

    @Test
    public void leftSoftKeyOpensTheShopWhoseCursorMovesBetweenItsTwoItems() throws Exception {
        openShop();
        assertFalse("the items show", MenuCanvas.shopVisible);
        int item = game.menuCanvas.selection;
        Phone.key(-2);
        // The cursor toggles between items 1 and 3: from 1, a press of -2 gives 4 - 1 = 3, and a
        // second press returns to 1.
        assertEquals(4 - item, game.menuCanvas.selection);
        Phone.key(-2);
        assertEquals(item, game.menuCanvas.selection);
        // -1 moves the cursor the same way, so either code switches between the two items.
        Phone.key(-1);
        assertEquals(4 - item, game.menuCanvas.selection);
        Phone.key(-7);
        Phone.waitForGame();
    }

    @Test
    public void fullHealthRetriesWhenTheSendFailsAndRefillsWhenItGoesThrough() throws Exception {
        openShop();
        Phone.onEventThread(() -> GameScreen.health = 50);
        // With only two items, one press of -2 always reaches item 1.
        if (game.menuCanvas.selection != 1) Phone.key(-2);
        Phone.key(-6);
        waitForPrompt(12);
        // Connection.messages keeps growing across tests, so this count marks the index where this
        // test's message will land.
        int sent = Connection.messages.size();
        Phone.key(-6);
        waitForPrompt(22);
        // The stub refuses the send, so health stays at 50 and the prompt moves on to state 22
        // instead of refilling.
        assertEquals(50, GameScreen.health);
        assertArrayEquals(new String[] {"1066555123", "PRODUCT_CODE"}, (String[]) Connection.messages.elementAt(sent));
        Phone.pay();
        // The refill lifts health by 100, from 50 to 150.
        assertEquals(150, GameScreen.health);
    }

    @Test
    public void pointsPurchaseAddsTwoThousandAndSavesThem() throws Exception {
        openShop();
        if (game.menuCanvas.selection != 3) Phone.key(-2);
        Phone.key(-5);
        waitForPrompt(13);
        // The score is read before paying, so the check is relative to whatever score the new game
        // starts with.
        int score = GameScreen.score;
        Phone.pay();
        assertEquals(score + 2000, GameScreen.score);
        assertEquals(score + 2000, game.renderer.savedScore);
        assertEquals(score + 2000, chargeRecord()[2]);
    }

    @Test
    public void rightSoftKeyOnAShopPromptGoesBackToTheGame() throws Exception {
        openShop();
        if (game.menuCanvas.selection != 1) Phone.key(-2);
        Phone.key(-6);
        waitForPrompt(12);
        Phone.key(-7);
        Phone.waitForGame();
        openShop();
        Phone.key(-2);
        Phone.key(-6);
        waitForPrompt(13);
        Phone.key(-7);
        Phone.waitForGame();
    }

    @Test
    public void enteringAStagePastTheActivatedCountAsksForItsActivation() throws Exception {
        int level = game.renderer.level;
        Phone.onEventThread(() -> {
            // Setting stage to the current level makes the stage entered one past the activated
            // count.
            GameScreen.stage = level;
            GameScreen.restart = false;
            game.screenManager.switchScreen(game.gameScreen2, game.gameScreen2, true);
        });
        waitForPrompt(10);
        Phone.pay();
        assertTrue(game.visible);
        assertEquals(level + 1, game.renderer.level);
        assertEquals(level + 1, chargeRecord()[0]);
    }

    @Test
    public void fortyFiveSecondsInAnUnpaidGameAsksUntilPaid() throws Exception {
        assertEquals(0, game.renderer.sendStatus1);
        // Moving startTime 45000 ms back makes the game count 45 seconds of play without the test
        // waiting.
        Phone.onEventThread(() -> game.gameScreen2.startTime -= 45000);
        waitForPrompt(11);
        Phone.key(-6);
        waitForPrompt(21);
        Phone.pay();
        assertEquals(1, game.renderer.sendStatus1);
        assertEquals(1, chargeRecord()[1]);
        // Gives a second prompt time to appear; the game itself still being current shows that
        // none did.
        Thread.sleep(300);
        assertSame("a paid game is not asked again", game, Phone.app.display.getCurrent());
    }
}
