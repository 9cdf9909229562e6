/*
 * Checks ChargeScreen's rules with the game loop stopped and an in-memory record store. It covers
 * which prompt state each charge stage opens, where the -7 and -6 keys lead from each state, what
 * a first run writes to the "charge" record, and from which day messages go to the other number.
 * The screen is reached as Phone.game.renderer, and private members are reached by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Calendar;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class ChargeRulesTest {
    private static ChargeScreen charge;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start("--rms", "memory");
        // With the loop stopped nothing paints on its own, so states set by the test stay exactly
        // as set.
        Phone.stopLoop();
        charge = Phone.game.renderer;
    }

    @Test
    public void eachChargeStageShowsItsPromptAndEachPromptItsLeaveAction() throws Exception {
        // prompts[stage - 1] is the state show picks. Stage 2 gives 12 and stage 3 gives 11, so
        // the order is not simply increasing.
        int[] prompts = {10, 12, 11, 13, 14, 15, 16};
        int[] states = {10, 11, 12, 13, 14, 15, 16, 20, 21, 22, 23, 24, 25, 26};
        // leaves[i] belongs to states[i]. States 10 and 20 both leave to 40, and 13 to 16 and 23
        // to 26 all leave to 43.
        int[] leaves = {40, 41, 42, 43, 43, 43, 43, 40, 41, 42, 43, 43, 43, 43};
        Phone.onEventThread(() -> {
            for (int stage = 1; stage <= 7; stage++) {
                charge.chargeStage = stage;
                charge.show();
                assertEquals(prompts[stage - 1], charge.screenState);
            }
            // Stage 8 is past the table, so show leaves screenState at 16, the value stage 7 set.
            charge.chargeStage = 8;
            charge.show();
            assertEquals("an unknown stage keeps the prompt", 16, charge.screenState);
            for (int i = 0; i < states.length; i++) {
                charge.screenState = (byte) states[i];
                charge.keyPressed(-7);
                assertEquals(leaves[i], charge.screenState);
            }
            // From state 20, -6 with stages 1 to 4 gives 50, 52, 51 and 53, the same swap of
            // stages 2 and 3 as the prompts.
            int[] sending = {50, 52, 51, 53};
            for (int stage = 1; stage <= 4; stage++) {
                charge.chargeStage = stage;
                charge.screenState = 20;
                charge.keyPressed(-6);
                assertEquals(sending[stage - 1], charge.screenState);
            }
            // Puts the shared screen back to state 0 so that another test does not start inside a
            // prompt.
            charge.screenState = 0;
        });
    }

    @Test
    public void aFirstRunWritesTheActivatedLevelAlone() throws Exception {
        // @BeforeClass started the MIDlet, which wrote this record; false makes the open fail if
        // it is missing.
        RecordStore store = RecordStore.openRecordStore("charge", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        assertEquals(4, record.length);
        // The fourth byte holds the activated level, 1 on a first run; the other three bytes are
        // not checked.
        assertEquals(1, record[3]);
    }

    @Test
    public void messagesGoToTheOtherNumberFromTheDayAfterTheSwitchDate() throws Exception {
        // isAfterDate is looked up by reflection with setAccessible, and invoked on null because
        // it is static.
        Method isAfterDate = ChargeScreen.class.getDeclaredMethod("isAfterDate", int.class, int.class, int.class);
        isAfterDate.setAccessible(true);
        Calendar day = Calendar.getInstance();
        // Calendar's months start at 0 and are passed as they come. Today counts as not after the
        // date and yesterday as after, so the switch begins on the day after.
        assertFalse((Boolean) isAfterDate.invoke(null, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)));
        day.add(Calendar.DAY_OF_MONTH, -1);
        assertTrue((Boolean) isAfterDate.invoke(null, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)));
        // Once the switch date has passed, smsNumber holds the other number.
        assertEquals("1066555123", charge.smsNumber);
    }
}
