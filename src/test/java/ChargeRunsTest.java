/*
 * Plays three launches against a file record store in a fresh temporary home directory. The first
 * run buys from the shop and declines stage 1's prompt. The second finds the purchase kept, moves
 * startTime back and declines the prompt that follows. The third finds that decline recorded.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.nio.file.Files;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Three runs of the MIDlet over one record store: declining ends a run, and the "charge" record carries on. */
public class ChargeRunsTest {

    private static void startRun() throws Exception {
        // A phone starts each run in a new VM, with no prompt up; this JVM keeps the last run's statics.
        ChargeScreen.active = false;
        // With "file", MicroEmulator keeps records on disk under user.home, which is how the
        // "charge" record reaches the next startRun.
        Phone.start("--rms", "file");
        Phone.newGame();
    }

    private static void declineAndWaitForTheEnd(int screenState) throws Exception {
        // The prompt counts as up only when it is on the display in the expected state; -7
        // declines it.
        Phone.waitFor(() -> Phone.app.display.getCurrent() == Phone.game.renderer && Phone.game.renderer.screenState == screenState);
        Phone.key(-7);
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Phone.app);
        assertNotSame(Phone.app, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void declinedPromptsEndTheRunAndTheRecordCarriesIntoTheNext() throws Exception {
        // A new home directory means the file store starts with no records from earlier test runs.
        System.setProperty("user.home", Files.createTempDirectory("phone").toString());
        startRun();
        assertEquals("a first run has one stage activated", 1, Phone.game.renderer.level);
        Phone.key(-6);
        Phone.waitFor(() -> Phone.app.display.getCurrent() == Phone.game.menuCanvas);
        if (Phone.game.menuCanvas.selection != 3) Phone.key(-2);
        Phone.key(-6);
        Phone.waitFor(() -> Phone.game.renderer.screenState == 13);
        Phone.pay();
        // Read after pay, so it already holds what the purchase changed.
        int paidScore = GameScreen.score;
        Phone.onEventThread(() -> {
            GameScreen.stage = 1;
            GameScreen.restart = false;
            // Reloads the play screen at stage 1, which brings up that stage's prompt in state 10.
            Phone.game.screenManager.switchScreen(Phone.game.gameScreen2, Phone.game.gameScreen2, true);
        });
        declineAndWaitForTheEnd(10);

        startRun();
        ChargeScreen charge = Phone.game.renderer;
        assertEquals(1, charge.level);
        assertEquals(0, charge.sendStatus1);
        assertEquals(paidScore, charge.savedScore);
        // The new run's score is the paid score plus the 10000 a new game starts with.
        assertEquals(paidScore + 10000, GameScreen.score);
        // Moving startTime back 45000 makes the run look that much older, which brings up prompt
        // 11.
        Phone.onEventThread(() -> Phone.game.gameScreen2.startTime -= 45000);
        declineAndWaitForTheEnd(11);

        startRun();
        assertEquals("declined", 2, Phone.game.renderer.sendStatus1);
        declineAndWaitForTheEnd(11);
    }
}
