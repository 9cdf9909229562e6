/*
 * Plays the game screen frame by frame. The loop is stopped once, each test starts a new game from
 * the main menu, and Phone.frames calls paint by hand so frame counts are exact. Tests place
 * minions with spawn and set statics such as health, lives, stage and score through onEventThread.
 * They then check scrolling, waves, movement, scoring, damage, death, the bomb, the flower,
 * pausing, the shop, the boss and saving.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class PlayTest {
    private static GameScreen2 play;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start("--rms", "memory");
        Phone.stopLoop();
        play = Phone.game.gameScreen2;
    }

    @Before
    public void newGame() throws Exception {
        Phone.newGame();
    }

    /** A minion of the first kind (worth 100) standing still at x, y: states past 27 do not move. */
    private static Enemy minionAt(int index, int x, int y) throws Exception {
        Enemy minion = play.minions.enemies[index];
        Phone.onEventThread(() -> {
            // spawn sets x and the state, and posY is overwritten afterwards to put the minion at
            // y.
            minion.spawn(x, 28);
            minion.posY = y;
        });
        return minion;
    }

    @Test
    public void newGameStartsStageZeroScrollsAndFires() throws Exception {
        assertSame(play, Phone.game.currentScreen);
        assertEquals(0, GameScreen.stage);
        assertEquals(150, GameScreen.health);
        assertEquals(3, GameScreen.lives);
        assertEquals(10000, GameScreen.score);
        int level = GameScreen.rowsLeft;
        int backgroundY = play.background.scrollY;
        // Eight frames take exactly one row off rowsLeft and move the background.
        Phone.frames(8);
        assertEquals(level - 1, GameScreen.rowsLeft);
        assertTrue(play.background.scrollY != backgroundY);
        boolean firing = false;
        // The gun fires with no key held, so at least one of the first four bullets is out after
        // eight frames.
        for (int i = 0; i < 4; i++) firing |= play.gun.bullets[i].active;
        assertTrue(firing);
    }

    @Test
    public void minionsComeInWavesEveryThirtyFramesAndEveryFourthBringsTheFlower() throws Exception {
        Enemy[] minions = play.minions.enemies;
        // After 29 frames every slot is free; the 30th frame starts one wave of three, none of
        // them in the carriers' state 5.
        Phone.frames(29);
        for (Enemy minion : minions) assertFalse(minion.active);
        Phone.frames(1);
        int wave = 0;
        for (Enemy minion : minions) {
            if (minion.active) {
                wave++;
                assertTrue(minion.state != 5);
            }
        }
        assertEquals(3, wave);
        // Ninety more frames make 120, the fourth wave, so carrier slot 9 comes on in state 5.
        Phone.frames(90);
        assertTrue(minions[9].active);
        assertEquals(5, minions[9].state);
    }

    @Test
    public void playerMovesWithArrowsAndDigitsAndStaysOnScreen() throws Exception {
        // Holding -3 moves left: after one frame x is 51, and ten more pin it at the left edge, 0.
        Phone.press(-3);
        Phone.frames(1);
        assertEquals(64 - 13, PlayerGun.gunX);
        Phone.frames(10);
        assertEquals(0, PlayerGun.gunX);
        Phone.release(-3);
        // '6' moves right until twelve frames pin x at 104, and '2' moves up until y is 0.
        Phone.press('6');
        Phone.frames(12);
        Phone.release('6');
        assertEquals(128 - 24, PlayerGun.gunX);
        Phone.press('2');
        Phone.frames(12);
        Phone.release('2');
        assertEquals(0, PlayerGun.gunY);
    }

    @Test
    public void bulletDestroysMinionAndItsValueIsScored() throws Exception {
        // Placed 5 px right of the player and 40 px above it, in the gun's line of fire.
        Enemy minion = minionAt(0, PlayerGun.gunX + 5, PlayerGun.gunY - 40);
        Phone.frames(1);
        // Up to 20 frames are allowed for a bullet to arrive; two frames after the hit the minion
        // is gone and its 100 is scored.
        for (int i = 0; i < 20 && !minion.hit; i++) Phone.frames(1);
        assertTrue(minion.hit);
        Phone.frames(2);
        assertFalse(minion.active);
        assertEquals(10000 + 100, GameScreen.score);
    }

    @Test
    public void touchingMinionCostsHealthAndRunningOutCostsALife() throws Exception {
        minionAt(0, PlayerGun.gunX - 20, PlayerGun.gunY);
        Phone.frames(1);
        assertEquals("a minion that ends left of the player does not touch it", 150, GameScreen.health);
        minionAt(0, PlayerGun.gunX, PlayerGun.gunY);
        Phone.frames(1);
        // One frame of contact costs 5 health, 150 down to 145.
        assertEquals(145, GameScreen.health);
        // With 3 health a 5-point touch runs out, so a life goes, health refills to 150 and the
        // death frames start.
        Phone.onEventThread(() -> GameScreen.health = 3);
        minionAt(1, PlayerGun.gunX, PlayerGun.gunY);
        Phone.frames(1);
        assertEquals(2, GameScreen.lives);
        assertEquals(150, GameScreen.health);
        assertTrue("the death frames play", GameScreen.dying);
        // Two frames finish the death frames, and the player comes back at x 64.
        Phone.frames(2);
        assertFalse(GameScreen.dying);
        assertEquals(64, PlayerGun.gunX);
    }

    @Test
    public void healthBarIsFullAtFullHealthAndBlacksOutWhatIsLost() throws Exception {
        Phone.frames(1);
        // Pixel (33, 120) is the bar's right end. At 125 of 150 health, x 32 turns black while x
        // 28 keeps the bar colour.
        assertEquals("orange to its right end", 0xF7B700, Phone.pixel(33, 120));
        Phone.onEventThread(() -> GameScreen.health = 125);
        Phone.frames(1);
        assertEquals(0, Phone.pixel(32, 120));
        assertEquals(0xF7B700, Phone.pixel(28, 120));
    }

    @Test
    public void minionShotCostsHealth() throws Exception {
        // The minion stands 12 px left of the player and 60 px above it. shotCounter 24 makes it
        // fire on the next frame, and its shot costs 6 health.
        Enemy minion = minionAt(0, PlayerGun.gunX - 12, PlayerGun.gunY - 60);
        minion.shotCounter = 24;
        Phone.frames(1);
        assertTrue(minion.shots[0].active);
        for (int i = 0; i < 20 && minion.shots[0].active; i++) Phone.frames(1);
        assertEquals(150 - 6, GameScreen.health);
    }

    @Test
    public void losingTheLastLifeBlinksThenReturnsToTheMenuAndANewGameStartsAfresh() throws Exception {
        Phone.onEventThread(() -> {
            // No lives left and 3 health, so one touch ends the game.
            GameScreen.lives = 0;
            GameScreen.health = 3;
        });
        minionAt(0, PlayerGun.gunX, PlayerGun.gunY);
        Phone.frames(1);
        assertTrue(GameScreen.gameLost);
        // After the fatal frame the play screen stays for 20 more frames, and the 21st goes to the
        // main menu.
        Phone.frames(20);
        assertSame(play, Phone.game.currentScreen);
        Phone.frames(1);
        assertSame(Phone.game.mainMenu, Phone.game.currentScreen);
        // Confirming entry 0 starts afresh with full lives and health and gameLost cleared.
        Phone.key(-5);
        assertEquals(3, GameScreen.lives);
        assertEquals(150, GameScreen.health);
        assertFalse(GameScreen.gameLost);
    }

    @Test
    public void bossComesOnWhenTheMapRunsOutAndItsDefeatAdvancesTheStage() throws Exception {
        // Emptying the map sets Stage.complete within ten frames, and EnemyGroup.update then turns
        // the boss on.
        Phone.onEventThread(() -> GameScreen.rowsLeft = 0);
        Phone.frames(10);
        assertTrue(Stage.complete);
        assertTrue(Stage.bossActive);
        int score = GameScreen.score;
        // Waits for the first player bullet to strike the boss; each one takes 15.
        for (int i = 0; i < 40 && Stage.hp == 250; i++) Phone.frames(1);
        assertEquals(250 - 15, Stage.hp);
        // At 15, one more hit leaves 0, which sets stageWon.
        Phone.onEventThread(() -> Stage.hp = 15);
        for (int i = 0; i < 40 && !GameScreen.stageWon; i++) Phone.frames(1);
        assertTrue(GameScreen.stageWon);
        // Twenty-one frames after the win the stage is 1, the record holds stage 1 and the current
        // lives, and stage 1's prompt is up in state 10 with the game hidden.
        Phone.frames(21);
        assertEquals(1, GameScreen.stage);
        String[] saved = Storage.split(Storage.load("game"), "#");
        assertEquals("1", saved[1]);
        assertEquals(String.valueOf(GameScreen.lives), saved[0]);
        assertFalse("stage 1 waits for its activation", Phone.game.visible);
        assertEquals(10, Phone.game.renderer.screenState);
        // Paying raises the level to 2, keeps the score and leaves bossActive off.
        Phone.pay();
        assertEquals(2, Phone.game.renderer.level);
        assertEquals("the score carries on", score, GameScreen.score);
        assertFalse(Stage.bossActive);
    }

    @Test
    public void winningTheThirdStageReturnsToTheMenuAtStageZero() throws Exception {
        Phone.onEventThread(() -> {
            // Stage 2 is the last one: winning it goes back to the menu at stage 0 and saves stage
            // 0.
            GameScreen.stage = 2;
            GameScreen.stageWon = true;
        });
        Phone.frames(21);
        assertEquals(0, GameScreen.stage);
        assertSame(Phone.game.mainMenu, Phone.game.currentScreen);
        assertEquals("0", Storage.split(Storage.load("game"), "#")[1]);
    }

    @Test
    public void continueTakesLivesAndStageFromTheRecordOrTheDefaults() throws Exception {
        // Continue takes lives 1 and stage 1 from this record, while the score stays at 10000.
        Storage.save("game", "1#1#50#777");
        Phone.onEventThread(() -> Phone.game.screenManager.switchScreen(play, Phone.game.mainMenu, true));
        // Entry 1, one step down from 0, is continue.
        Phone.key(-2);
        Phone.key(-5);
        assertEquals(1, GameScreen.lives);
        assertEquals(1, GameScreen.stage);
        assertEquals(10000, GameScreen.score);
        // Stage 1 may be waiting on its prompt, and paying clears it before the next half.
        if (!Phone.game.visible) Phone.pay();
        // With the store deleted, continue falls back to 3 lives at stage 0.
        RecordStore.deleteRecordStore("game");
        Phone.onEventThread(() -> Phone.game.screenManager.switchScreen(play, Phone.game.mainMenu, true));
        Phone.key(-2);
        Phone.key(-5);
        assertEquals(3, GameScreen.lives);
        assertEquals(0, GameScreen.stage);
    }

    @Test
    public void bombSpendsAThousandPointsAndDestroysTheMinionsOnScreen() throws Exception {
        // Two minions of different kinds, placed on opposite sides of the screen away from the
        // gun.
        Enemy left = minionAt(0, 0, 20);
        Enemy right = minionAt(3, 110, 40);
        // '1' holds the bomb, and frames run until the score drops, up to 30 of them.
        Phone.press('1');
        for (int i = 0; i < 30 && GameScreen.score == 10000; i++) Phone.frames(1);
        Phone.release('1');
        assertEquals(9000, GameScreen.score);
        assertTrue(left.hit && right.hit);
        // Two frames finish their hit frames; both minions are gone and no points were added for
        // them.
        Phone.frames(2);
        assertFalse(left.active || right.active);
        assertEquals("the bomb's kills score nothing", 9000, GameScreen.score);
    }

    @Test
    public void flowerGivesSpreadAndFasterFireUntilTheNextDeath() throws Exception {
        Enemy carrier = play.minions.enemies[9];
        Phone.onEventThread(() -> {
            // A carrier in state 5, placed 5 px right of the player and 50 px above it where the
            // bullets strike it.
            carrier.spawn(PlayerGun.gunX + 5, 5);
            carrier.posY = PlayerGun.gunY - 50;
        });
        for (int i = 0; i < 20 && !carrier.hit; i++) Phone.frames(1);
        assertTrue(carrier.hit);
        // Within 40 frames of the hit, spread fire is on and shotInterval drops from 3 to 2.
        for (int i = 0; i < 40 && !GameScreen.spreadShot; i++) Phone.frames(1);
        assertTrue(GameScreen.spreadShot);
        assertEquals(2, GameScreen.shotInterval);
        // A death, from 3 health and one touch, takes spread fire away and puts the interval back
        // to 3.
        Phone.onEventThread(() -> GameScreen.health = 3);
        minionAt(0, PlayerGun.gunX, PlayerGun.gunY);
        Phone.frames(3);
        assertFalse(GameScreen.spreadShot);
        assertEquals(3, GameScreen.shotInterval);
    }

    @Test
    public void rightSoftKeyPausesAndResumesAndAnInterruptionComesBackPaused() throws Exception {
        // -7 pauses, and 20 frames then leave rowsLeft unchanged.
        Phone.key(-7);
        assertTrue(GameScreen.paused);
        int level = GameScreen.rowsLeft;
        Phone.frames(20);
        assertEquals("nothing moves while paused", level, GameScreen.rowsLeft);
        Phone.key(-7);
        assertFalse(GameScreen.paused);
        // The switch away and back reaches the game through MicroEmulator's own calls, so the test
        // waits for paused instead of reading it at once.
        Phone.onEventThread(() -> Phone.app.display.setCurrent(Phone.game.menuCanvas));
        Phone.onEventThread(() -> Phone.app.display.setCurrent(Phone.game));
        Phone.waitFor(() -> GameScreen.paused);
    }

    @Test
    public void leftSoftKeyOnThePauseScreenOpensTheShopWithItsItems() throws Exception {
        Phone.key(-7);
        // -6 on the pause screen puts up menuCanvas, the shop.
        Phone.key(-6);
        Phone.waitFor(() -> Phone.app.display.getCurrent() == Phone.game.menuCanvas);
        Phone.onEventThread(() -> Phone.game.menuCanvas.paint(Phone.screen));
        boolean text = false;
        // Every pixel of the image is scanned for the text colour. -7 returns to the game before
        // the assert, so later tests start from the game screen even if it fails.
        for (int i = 0; i < 128 * 128; i++) text |= Phone.pixel(i % 128, i / 128) == 0xFFFFD6;
        Phone.key(-7);
        Phone.waitForGame();
        assertTrue("the items are written on the shop", text);
    }

    @Test
    public void sweepLeftRunsToTheLeftEdgeThenTurnsRight() throws Exception {
        // The player stands at x 104 and the minion starts at 60 in state 17.
        Phone.onEventThread(() -> PlayerGun.gunX = 104);
        Enemy minion = play.minions.enemies[0];
        Phone.onEventThread(() -> minion.spawn(60, 17));
        // Ten frames take it from 60 to 35 and eight more stop it at 0; three after that carry it
        // 15 px back to the right.
        Phone.frames(10);
        assertEquals(35, minion.posX);
        Phone.frames(8);
        assertEquals(0, minion.posX);
        Phone.frames(3);
        assertEquals(15, minion.posX);
    }
}
