/**
 * One bullet of a pool: the player's, with a normal and a bomb sprite, or an enemy's, with one sprite.
 * Each sprite is a strip of frames side by side. fire sends it from a point, up (direction 0) or down, at
 * a speed and with the damage it does; then move, hitTest, checkBounds and draw run it each frame until it
 * strikes its target's box or leaves the screen.
 */
public final class Shot {
    /**
     * False marks the slot free for fire. move, meets and draw do nothing while it is false, and
     * hitTest only acts through meets.
     */
    public boolean active;
    int x;
    int y;
    private GameScreen game;
    private Sprite normalSprite;
    private Sprite bombSprite;
    private Sprite sprite;
    private boolean fromPlayer;
    /**
     * frameWidth divides the sprite's width by this and move wraps the frame with it, so it must
     * be at least 1. Any pixels left over by the division are never drawn.
     */
    private int frames;
    private int frame;
    private int direction;
    private int speed;
    private int damage;

    /** The player's shot. */
    public Shot(GameScreen game, Sprite normalSprite, Sprite bombSprite, int frames) {
        this(game, normalSprite, frames);
        this.bombSprite = bombSprite;
        // Only this constructor sets fromPlayer, which sends hitTest's damage to the boss instead
        // of the player.
        this.fromPlayer = true;
    }

    /** An enemy's shot. */
    public Shot(GameScreen game, Sprite sprite, int frames) {
        this.game = game;
        this.normalSprite = sprite;
        this.sprite = sprite;
        this.frames = frames;
    }

    /** bomb 1 draws the shot with the bomb sprite. */
    public final void fire(int x, int y, int direction, int speed, int damage, int bomb) {
        this.x = x;
        this.y = y;
        this.direction = direction;
        this.speed = speed;
        this.damage = damage;
        // Any bomb value other than 1 picks the normal sprite, and frameWidth and the height then
        // follow whichever sprite was picked.
        this.sprite = bomb == 1 ? this.bombSprite : this.normalSprite;
        // A reused slot starts its animation from the first frame again.
        this.frame = 0;
        this.active = true;
    }

    public final void move() {
        if (!this.active) return;
        // Direction 0 subtracts the speed, moving up the screen; any other value moves down. Stage
        // fires with direction 1 and speed 4, so its shots fall 4 px a frame.
        this.y += this.direction == 0 ? -this.speed : this.speed;
        // The frame wraps at the strip's length; with 4 frames it runs 0, 1, 2, 3, 0.
        this.frame = (this.frame + 1) % this.frames;
    }

    /**
     * Striking the box ends the shot. The player's shots are tested against the boss's box and take their
     * damage from its hit points; an enemy's are tested against the player and cost health, except while
     * the player's death frames play.
     */
    public final void hitTest(int boxX, int boxY, int boxWidth, int boxHeight) {
        if (!meets(boxX, boxY, boxWidth, boxHeight)) return;
        this.active = false;
        // hp is static, so each hit takes exactly damage from the one boss count. In PlayTest one
        // bullet takes 250 down to 235.
        if (this.fromPlayer) Stage.hp -= this.damage;
        else if (!GameScreen.dying) Enemy.damagePlayer(this.damage);
    }

    /** Whether the shot is active and overlaps the box; touching edges do not count. */
    final boolean meets(int boxX, int boxY, int boxWidth, int boxHeight) {
        // The comparisons are strict. For example, a shot at x 10 with a frame 4 px wide covers x
        // < 14, so a box starting at x 14 does not meet it.
        return this.active && this.x < boxX + boxWidth && this.x + frameWidth() > boxX
                && this.y < boxY + boxHeight && this.y + this.sprite.getHeight() > boxY;
    }

    public final void checkBounds() {
        // The shot ends only once it is wholly above the top or its top is below screenHeight, so
        // it stays active while partly on screen.
        if (this.y + this.sprite.getHeight() < 0 || this.y > GameScreen.screenHeight) this.active = false;
    }

    public final void draw() {
        // The source x is frame * frameWidth. For example, frame 2 of a 32 px strip of 4 frames is
        // drawn from x 16 and is 8 px wide.
        if (this.active) this.game.drawSprite(this.x, this.y, frameWidth(), this.sprite.getHeight(), this.frame * frameWidth(), 0, this.sprite);
    }

    private int frameWidth() {
        return this.sprite.getWidth() / this.frames;
    }
}
