/**
 * The boss (BOSS) of a stage. EnemyGroup brings it on once the map has run out; it comes down from the
 * top, sways within range, fires a volley every fireDelay frames and shows its box to the player's bullets
 * as the minions' hit box. Those bullets take from hp, and at none left the stage is won.
 */
public final class Stage {
    /**
     * Static and set by each new Stage, so the boss's points are shared with Shot.hitTest and the
     * tests rather than held by one object.
     */
    public static int hp;
    public static boolean bossActive;
    /**
     * The constructor clears this and bossActive, so building a Stage starts the boss off again.
     */
    public static boolean complete;
    private GameScreen game;
    private Sprite bossSprite;
    private Shot[] shots = new Shot[3];
    private int range;
    private int fireDelay;
    private int fireTimer;
    private int x;
    private int y;
    /**
     * Sideways pixels per frame; the sign flips at either end of range.
     */
    private int step = 2;

    /** unusedSprite is not drawn; the game passes none. */
    public Stage(GameScreen game, Sprite bossSprite, Sprite bulletSprite, Sprite unusedSprite, int hitPoints, int range, int fireDelay) {
        this.game = game;
        this.bossSprite = bossSprite;
        this.range = range;
        this.fireDelay = fireDelay;
        hp = hitPoints;
        bossActive = false;
        complete = false;
        // Centred in 0..range. For example, range 128 and a 40 px boss start at x (128 - 40) / 2 =
        // 44.
        this.x = (range - bossSprite.getWidth()) / 2;
        // Starts with its bottom edge at y 0, wholly above the screen.
        this.y = -bossSprite.getHeight();
        for (int i = 0; i < this.shots.length; i++) this.shots[i] = new Shot(game, bulletSprite, 1);
    }

    public final void update() {
        int width = this.bossSprite.getWidth();
        int height = this.bossSprite.getHeight();
        // The boss drops 2 px a frame until y is 10 or more, and only then sways. From y -40 that
        // takes 25 frames.
        if (this.y < 10) {
            this.y += 2;
        } else {
            this.x += this.step;
            // The flip comes after the move, so the boss can stand on or one step past an edge for
            // a frame before heading back.
            if (this.x <= 0 || this.x + width >= this.range) this.step = -this.step;
        }
        // The volley leaves from the boss's left edge, middle and right edge.
        if (++this.fireTimer >= this.fireDelay) {
            this.fireTimer = 0;
            for (int i = 0; i < this.shots.length; i++) {
                // Shots leave from x, x + width/2 and x + width, each less 4. For example, a 40 px
                // boss at x 44 fires from 40, 60 and 80. Each shot falls 4 px a frame and costs 10
                // health. A slot still in flight sits out that volley.
                if (!this.shots[i].active) this.shots[i].fire(this.x + width * i / 2 - 4, this.y + height, 1, 4, 10, 0);
            }
        }
        this.game.drawSprite(this.x, this.y, width, height, 0, 0, this.bossSprite);
        for (int i = 0; i < this.shots.length; i++) {
            this.shots[i].move();
            // The player's box is tested before the bounds check, so a shot that reaches the
            // player in the same frame it leaves the screen still strikes.
            this.shots[i].hitTest(PlayerGun.gunX, PlayerGun.gunY, PlayerGun.playerWidth, PlayerGun.playerHeight);
            this.shots[i].checkBounds();
            this.shots[i].draw();
        }
        EnemyGroup minions = this.game.gameScreen2.minions;
        // Written every frame, so the player's bullets are tested against where the boss stands
        // now.
        minions.hitX = this.x;
        minions.hitY = this.y;
        minions.hitWidth = width;
        minions.hitHeight = height;
        // This only raises the flag, and hp at or below 0 keeps setting it every frame until
        // something else ends the stage.
        if (hp <= 0) GameScreen.stageWon = true;
    }
}
