/**
 * The minions (小怪): a pool of Enemy objects built from the four enemy sprites. update starts a wave every
 * 30 frames until the map has run out, then brings the boss on; it also lets the player's bullets strike
 * the minions. draw moves, fires and draws them. hitX, hitY, hitWidth and hitHeight are the boss's box
 * while it is on (Stage sets them), the box PlayerGun tests its bullets against; before that it is empty.
 */
public final class EnemyGroup {
    /**
     * Stage.update writes these four every frame while the boss is on; until then each keeps the
     * default 0.
     */
    public int hitX;
    public int hitY;
    public int hitWidth;
    public int hitHeight;
    /**
     * The slot order is fixed: slots 0–2 hold kind 0, 3–5 kind 1, 6–8 kind 2, and 9–10 the flower
     * carriers. startWave depends on this, reading kind*3 to kind*3+2 and slots 9 up.
     */
    Enemy[] enemies = new Enemy[11];
    /**
     * Counts calls since the last wave. It is reset at 30, so waves start on calls 30, 60, 90 and
     * so on.
     */
    private int waveTimer;
    /**
     * Waves started so far. Every multiple of 4 is a flower wave, so waves 4, 8 and 12 each bring
     * a carrier.
     */
    private int waveCount;

    public EnemyGroup(GameScreen game, Sprite enemy0Sprite, Sprite enemy1Sprite, Sprite enemy2Sprite, Sprite enemy3Sprite, Sprite bloodSprite, Sprite bullet0Sprite, Sprite bullet1Sprite, Sprite digitsSprite, Sprite flowerSprite) {
        Sprite[] kinds = {enemy0Sprite, enemy1Sprite, enemy2Sprite};
        // Three minions of each of the first three kinds, 4-frame strips worth 100, 200 and 300. The last
        // two are the flower carriers, 2-frame strips of enemy3.
        for (int i = 0; i < 9; i++) {
            // i / 3 picks both the kind and the value, and i % 2 alternates the bullet sprite. For
            // example, i = 5 takes kinds[1], bullet1Sprite (5 is odd) and value 100 * 2 = 200.
            this.enemies[i] = new Enemy(game, kinds[i / 3], bloodSprite, digitsSprite, i % 2 == 0 ? bullet0Sprite : bullet1Sprite, 0, 100 * (i / 3 + 1), 4, 4);
        }
        for (int i = 9; i < this.enemies.length; i++) {
            this.enemies[i] = new Enemy(game, enemy3Sprite, bloodSprite, digitsSprite, flowerSprite, bullet1Sprite, 0, 500, 4, 2);
        }
    }

    public final void update(GameScreen game) {
        // Once complete is set, no wave starts again and bossActive is set again on every call.
        // Minions already out still get the bullet test below.
        if (Stage.complete) {
            Stage.bossActive = true;
        } else if (++this.waveTimer >= 30) {
            this.waveTimer = 0;
            startWave(game);
        }
        // A bullet that meets an active minion ends, and the minion plays its hit frames.
        Shot[] bullets = game.gameScreen2.gun.bullets;
        for (int i = 0; i < this.enemies.length; i++) {
            Enemy enemy = this.enemies[i];
            // The inner loop stops as soon as this minion is hit, so it takes at most one bullet
            // per frame; inactive and already-hit minions are skipped.
            for (int j = 0; j < bullets.length && enemy.active && !enemy.hit; j++) {
                // meets is false for an inactive bullet, so a bullet spent on one minion cannot
                // strike a later one in the same pass.
                if (bullets[j].meets(enemy.posX, enemy.posY, enemy.cellWidth, enemy.cellHeight)) {
                    bullets[j].active = false;
                    enemy.hit = true;
                }
            }
        }
    }

    /**
     * Every fourth wave is one flower carrier (state 5). The others are the free minions of one kind, 20 px
     * apart, in one movement state other than 5.
     */
    private void startWave(GameScreen game) {
        // The pre-increment makes waves 1, 2 and 3 minion waves and wave 4 the first carrier;
        // PlayTest finds slot 9 in state 5 after 120 frames.
        if (++this.waveCount % 4 == 0) {
            // Only the first free carrier is spawned. With both carriers out, the flower wave
            // brings nothing and no minions either.
            for (int i = 9; i < this.enemies.length; i++) {
                if (!this.enemies[i].active) {
                    this.enemies[i].spawn(game.randomRange(0, GameScreen.screenWidth - 15), 5);
                    return;
                }
            }
            return;
        }
        // The kind picks which block of three slots the wave uses.
        int kind = game.randomRange(0, 2);
        int state = game.randomRange(0, 26);
        // Values from 5 up shift by one, so state 5 never comes out here and stays kept for
        // carriers: 4 stays 4, 5 becomes 6, 26 becomes 27.
        if (state >= 5) state++;
        // The three minions stand at x, x + 20 and x + 40, so screenWidth - 56 is the room left
        // for the start.
        int x = game.randomRange(0, GameScreen.screenWidth - 56);
        // x moves on only after a spawn, so the free minions of the kind stand 20 apart with no
        // gap where a busy slot was. If all three are out, the wave adds nothing.
        for (int i = kind * 3; i < kind * 3 + 3; i++) {
            if (!this.enemies[i].active) {
                this.enemies[i].spawn(x, state);
                x += 20;
            }
        }
    }

    public final void draw() {
        // Every slot's update is called, active or not; whether an idle slot does anything is left
        // to Enemy.update.
        for (int i = 0; i < this.enemies.length; i++) this.enemies[i].update();
    }

    /**
     * The bomb: every minion on screen is struck at once. PlayerGun sets GameScreen.bombing around this
     * call, so the first hit frame, run here, adds no points.
     */
    public final void clearAll() {
        for (int i = 0; i < this.enemies.length; i++) {
            // Minions already hit are skipped, so their hit frames are not restarted or run twice
            // in one frame.
            if (this.enemies[i].active && !this.enemies[i].hit) {
                this.enemies[i].hit = true;
                // The first hit frame runs here, while GameScreen.bombing is set; the remaining
                // frames come from later draw calls.
                this.enemies[i].update();
            }
        }
    }
}
