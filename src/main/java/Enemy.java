/**
 * Drives one enemy. While it is active, each update moves it by the flight pattern its state
 * selects, tests contact with the player's gun, fires on a fixed beat and draws it; its shots keep
 * updating even while it is inactive. Both constructors leave it inactive, so spawn must run
 * first, and spawn also resets the pattern counters phase and timer. A contact calls damagePlayer,
 * which changes shared static fields in GameScreen (health, lives, dying, gameLost), and marks the
 * enemy hit. render then plays a two-frame hit animation, adds points to GameScreen.score and
 * deactivates the enemy. State 5 is handled apart: once hit it keeps showing flower, and touching
 * the player then turns on GameScreen.spreadShot, sets shotInterval to 2 and moves the enemy to
 * state 6.
 */
public final class Enemy {
    /**
     * Step counter for the flight patterns. Most patterns test phase++ in more than one else-if,
     * so after the first stage it rises by two or three per update; the stage lengths below are
     * counted in updates, not phase values.
     */
    private int phase;
    /**
     * Counts 0 to 80 for sway. render also reads it for a state-5 enemy to pick the sprite row,
     * which ties the drawn row to the sway direction.
     */
    private int timer;
    private Sprite frames;
    private Sprite hitFrames;
    private Sprite digits;
    private Sprite flower;
    public GameScreen game;
    public int posX;
    public int posY;
    public int state;
    public int frameCount;
    public int frame;
    public int cellWidth;
    public int cellHeight;
    public int drawWidth;
    public int drawHeight;
    /**
     * Static, so every enemy shares one value. It is added to the per-update drop in the entry
     * stage of many patterns, giving 8 px per update at the value 3.
     */
    public static int hoverSpeed = 3;
    public int screenWidth;
    public Shot[] shots;
    public int shotCounter;
    /**
     * Field initializers run before either constructor body, so shots is sized from this value,
     * and fireShot and updateShots loop over the same count.
     */
    public int shotSlots = 1;
    public int shotSpeed;
    public int startX;
    public int points;
    public boolean hit;
    public int hitTimer;
    public int shotType;
    public boolean active;

    public Enemy(GameScreen game, Sprite frames, Sprite hitFrames, Sprite digits, Sprite flower, Sprite shotSprite, int startX, int points, int shotSpeed, int frameCount) {
        this.game = game;
        this.hitFrames = hitFrames;
        this.digits = digits;
        this.flower = flower;
        this.startX = startX;
        this.points = points;
        this.frame = 0;
        this.active = false;
        this.hit = false;
        this.hitTimer = 0;
        this.shotSpeed = shotSpeed;
        this.frames = frames;
        this.screenWidth = GameScreen.screenWidth;
        // frames is read as a horizontal strip of frameCount equal cells: a 64-px-wide strip with
        // 4 frames gives 16-px cells. A frameCount of 0 throws ArithmeticException here.
        this.cellWidth = frames.getWidth() / frameCount;
        this.cellHeight = frames.getHeight();
        this.drawWidth = frames.getWidth() / frameCount;
        this.drawHeight = frames.getHeight();
        this.frameCount = frameCount;
        this.shots = new Shot[this.shotSlots];
        // Reads GameScreen.stage now, so the shot type is fixed when the enemy is built and does
        // not follow later stage changes.
        setShotType();
        for (int i = 0; i < this.shotSlots; i++) this.shots[i] = new Shot(game, shotSprite, 4);
    }

    /**
     * This form leaves flower null. render reads flower only for a hit state-5 enemy.
     */
    public Enemy(GameScreen game, Sprite frames, Sprite hitFrames, Sprite digits, Sprite shotSprite, int startX, int points, int shotSpeed, int frameCount) {
        // Sets the same fields as the other constructor except flower, so in every other respect
        // the two forms match.
        this.game = game;
        this.hitFrames = hitFrames;
        this.digits = digits;
        this.startX = startX;
        this.points = points;
        this.flower = null;
        this.frame = 0;
        this.active = false;
        this.hit = false;
        this.hitTimer = 0;
        this.shotSpeed = shotSpeed;
        this.frames = frames;
        this.screenWidth = GameScreen.screenWidth;
        this.cellWidth = frames.getWidth() / frameCount;
        this.cellHeight = frames.getHeight();
        this.drawWidth = frames.getWidth() / frameCount;
        this.drawHeight = frames.getHeight();
        this.frameCount = frameCount;
        this.shots = new Shot[this.shotSlots];
        setShotType();
        for (int i = 0; i < this.shotSlots; i++) this.shots[i] = new Shot(game, shotSprite, 4);
    }

    /**
     * Resets phase and timer so the chosen pattern starts from its first stage, and clears hit and
     * hitTimer so a reused enemy does not replay its death; frame and shotCounter carry over from
     * the last use. The enemy starts just above the top edge: with a 30-px-high strip, state 5
     * starts at y -20 and every other state at -30.
     */
    public final void spawn(int x, int stateIndex) {
        this.phase = 0;
        this.timer = 0;
        this.posX = x;
        if (stateIndex == 5) this.posY = -(this.frames.getHeight() / 2) - 5;
        else this.posY = -this.frames.getHeight();
        this.state = stateIndex;
        this.active = true;
        this.hit = false;
        this.hitTimer = 0;
    }

    /**
     * Stage 3 and below give 6, stages 4 and 5 give 9, stage 6 gives 10 and any stage above that
     * gives 11.
     */
    private void setShotType() {
        this.shotType = 6;
        if (GameScreen.stage > 6) this.shotType = 11;
        else if (GameScreen.stage > 5) this.shotType = 10;
        else if (GameScreen.stage > 3) this.shotType = 9;
    }

    // Fires from the first free slot once every 25 updates
    private void fireShot() {
        // The counter advances only while the enemy is active, because update calls fireShot only
        // then. If every slot is busy on the 25th update, that shot is skipped, not held for
        // later.
        this.shotCounter = ++this.shotCounter % 25;
        if (this.shotCounter != 0) return;
        for (int i = 0; i < this.shotSlots; i++) {
            if (!this.shots[i].active) {
                // The shot leaves from the horizontal middle of the enemy, 5 px above the bottom
                // of its cell.
                int sx = this.posX + this.drawWidth / 2;
                int sy = this.posY + this.cellHeight - 5;
                this.shots[i].fire(sx, sy, 1, this.shotSpeed, this.shotType, 0);
                return;
            }
        }
    }

    /**
     * Runs on every update, active or not, so shots already fired keep moving, hitting the player
     * and drawing after the enemy is gone. Each shot moves before its hit test, so the test uses
     * its new position.
     */
    private void updateShots() {
        for (int i = 0; i < this.shotSlots; i++) {
            this.shots[i].move();
            this.shots[i].hitTest(PlayerGun.gunX, PlayerGun.gunY, PlayerGun.playerWidth, PlayerGun.playerHeight);
            this.shots[i].checkBounds();
            this.shots[i].draw();
        }
    }

    private void checkCollision() {
        collide(this.posX, this.posY, this.cellWidth, this.cellHeight, PlayerGun.gunX, PlayerGun.gunY, PlayerGun.playerWidth, PlayerGun.playerHeight);
    }

    /**
     * Uses a fixed 16 by 16 box at the enemy's position, not cellWidth and cellHeight. The strict
     * comparisons make touching edges count: an enemy at x 10 against a box ending at x 10 still
     * overlaps.
     */
    private boolean overlaps(int x, int y, int w, int h) {
        if (this.posX > x + w || this.posX + 16 < x || this.posY > y + h || this.posY + 16 < y) return false;
        return true;
    }

    private void collide(int ex, int ey, int ew, int eh, int px, int py, int pw, int ph) {
        if (!this.active) return;
        // While dying is set, contacts are ignored. collide itself sets dying when health runs out.
        if (GameScreen.dying) return;
        // Once hit, a state-5 enemy only reacts to touching the player and then switches to state 6
        if (this.state == 5) {
            // For state 5 the rectangle test below is never reached, so collide itself neither
            // damages the player nor marks a state-5 enemy hit. hit must already be set for this
            // branch to act.
            if (this.hit && overlaps(PlayerGun.gunX, PlayerGun.gunY, PlayerGun.playerWidth, PlayerGun.playerHeight)) {
                GameScreen.spreadShot = true;
                GameScreen.shotInterval = 2;
                // phase is not reset here. An enemy spawned in state 5 still has phase 0, since
                // state 5 moves with timer alone, so arcLeft starts at its first stage. hit stays
                // set, so render finishes the hit sequence under state 6 and deactivates the enemy
                // once hitTimer reaches 2.
                this.state = 6;
            }
            return;
        }
        // All four branches apply the same test in two written forms: the rectangles must overlap
        // by at least one pixel on both axes, so sharing only an edge is no contact. Example: an
        // enemy at x 0 with width 16 and the player at x 16 gives px >= ex + ew, so the method
        // returns.
        if (ew >= pw) {
            if (eh >= ph) {
                if (px + pw <= ex || px >= ex + ew || py + ph <= ey || py >= ey + eh) return;
            } else {
                if (px + pw <= ex || px >= ex + ew || ey + eh <= py || ey >= py + ph) return;
            }
        } else if (eh >= ph) {
            if (px + pw <= ex || px >= ex + ew || py + ph <= ey || py >= ey + eh) return;
        } else {
            if (px + pw <= ex || px >= ex + ew || ey + eh <= py || ey >= py + ph) return;
        }
        // Each contact costs 5 health.
        damagePlayer(5);
        // The enemy is marked hit on every contact, whether or not health ran out.
        this.hit = true;
    }

    /**
     * Takes damage from the player's health unless stageCleared is set; contacts and enemy shots both
     * come here. Going below 0 takes one life, refills health to 150 and sets dying. If lives then fall
     * below 0, health stays at 0. Example: health 3 becomes -2, then lives drop by one and health
     * becomes 150.
     */
    static void damagePlayer(int damage) {
        if (!GameScreen2.stageCleared) GameScreen.health -= damage;
        if (GameScreen.health < 0) {
            GameScreen.lives--;
            GameScreen.health = 150;
            if (GameScreen.lives < 0) {
                GameScreen.gameLost = true;
                GameScreen.health = 0;
            }
            GameScreen.dying = true;
        }
    }

    /**
     * For the first 5 updates phase rises by one and the enemy drops 5 + hoverSpeed. After that
     * both tests run their phase++: at phase 5 the second test sees 6 and phase ends at 7. The
     * second test sees 6, 8 and so on up to 24, giving 10 down-left steps of 5 px. The enemy then
     * climbs up-left without end until render culls it.
     */
    private void swoopLeft() {
        if (this.phase++ < 5) this.posY = this.posY + 5 + hoverSpeed;
        else if (this.phase++ < 25) {
            this.posY += 5;
            this.posX -= 5;
        } else {
            this.posY -= 5;
            this.posX -= 5;
        }
    }

    /**
     * Mirror of swoopLeft with the same stage lengths, moving right instead of left.
     */
    private void swoopRight() {
        if (this.phase++ < 5) this.posY = this.posY + 5 + hoverSpeed;
        else if (this.phase++ < 25) {
            this.posY += 5;
            this.posX += 5;
        } else {
            this.posY -= 5;
            this.posX += 5;
        }
    }

    /**
     * phase rises once per update here. The enemy drops 5 + hoverSpeed for 15 updates, then climbs
     * 3 px per update without end until render culls it above the screen.
     */
    private void dive() {
        if (this.phase++ < 15) this.posY = this.posY + 5 + hoverSpeed;
        else this.posY -= 3;
    }

    /**
     * After 10 updates of descent come only three diagonal steps of 4 px, because the second test
     * sees phase 11, 13 and 15; then sway takes over. If a step would pass screenWidth -
     * cellWidth, phase jumps to 16 and sway starts on the next update.
     */
    private void diagonalRight() {
        if (this.phase++ < 10) this.posY = this.posY + 5 + hoverSpeed;
        else if (this.phase++ < 16) {
            if (this.posX + 4 > this.screenWidth - this.cellWidth) {
                this.phase = 16;
                return;
            }
            this.posX += 4;
            this.posY += 4;
        } else sway();
    }

    /**
     * Mirror of diagonalRight. The left edge check ends the diagonal once the next step would put
     * posX below 0.
     */
    private void diagonalLeft() {
        if (this.phase++ < 10) this.posY = this.posY + 5 + hoverSpeed;
        else if (this.phase++ < 16) {
            if (this.posX - 4 < 0) {
                this.phase = 16;
                return;
            }
            this.posX -= 4;
            this.posY += 4;
        } else sway();
    }

    // Moves right for 40 updates, then left for 40, turning early at the screen edges
    private void sway() {
        // A right move that would reach screenWidth - cellWidth jumps timer to 40 without moving,
        // which starts the leftward half at once. A left move that would reach 0 or less resets
        // timer to 0 without moving. At 80 the counter wraps to 0 on the next call, which does not
        // move the enemy.
        if (this.timer < 40) {
            this.timer++;
            if (this.posX + 3 >= this.screenWidth - this.cellWidth) {
                this.timer = 40;
                return;
            }
            this.posX += 3;
        } else if (this.timer < 80) {
            this.timer++;
            if (this.posX - 3 > 0) this.posX -= 3;
            else this.timer = 0;
        } else this.timer = 0;
    }

    /**
     * Used only by state 5, and only while the enemy is not hit.
     */
    private void idleSway() {
        sway();
    }

    /**
     * After 5 drops of 5 px the arc takes two steps. phase is 7 after the first step, giving y + 4
     * and x - 3, and 9 after the second, giving y + 2 and x - 5. The enemy then drifts left 3 px
     * per update.
     */
    private void arcLeft() {
        if (this.phase++ < 5) this.posY += 5;
        else if (this.phase++ < 10) {
            if (this.posX - 3 < 0) {
                this.phase = 10;
                return;
            }
            this.posY = this.posY + 2 + Math.abs(this.phase - 9);
            this.posX -= Math.abs(this.phase - 4);
        } else this.posX -= 3;
    }

    /**
     * Mirror of arcLeft: the same two arc steps, x + 3 then x + 5, followed by a drift right of 3
     * px per update.
     */
    private void arcRight() {
        if (this.phase++ < 5) this.posY += 5;
        else if (this.phase++ < 10) {
            if (this.posX + Math.abs(this.phase - 4) > this.screenWidth - this.cellWidth) {
                this.phase = 10;
                return;
            }
            this.posY = this.posY + 2 + Math.abs(this.phase - 9);
            this.posX += Math.abs(this.phase - 4);
        } else this.posX += 3;
    }

    /**
     * Drops 5 + hoverSpeed for 8 updates, then sways for as long as it stays active.
     */
    private void descend() {
        if (this.phase++ < 8) this.posY = this.posY + 5 + hoverSpeed;
        else sway();
    }

    /**
     * After 10 updates of descent the enemy moves 4 px sideways per update without end, until
     * render culls it past the side edge.
     */
    private void swing(boolean goRight) {
        if (this.phase++ < 10) this.posY = this.posY + 5 + hoverSpeed;
        else if (goRight) this.posX += 4;
        else this.posX -= 4;
    }

    private void wander() {
        // Any result other than 0 or 1 makes the enemy fall straight down 5 px.
        int r = this.game.randomRange(0, 2);
        if (r == 0) {
            this.posY += 3;
            this.posX -= 2;
        } else if (r == 1) {
            this.posY += 3;
            this.posX += 2;
        } else this.posY += 5;
    }

    private void fall() {
        this.posY += 5;
    }

    /**
     * After 5 drops come two steps of 3 px left (phase 7 and 9) and one 5-px drop, when the third
     * test sees phase 11. Then the enemy drifts right 3 px per update without end. Hitting the
     * left edge jumps phase to 10, which goes straight to the drop.
     */
    private void weaveLeft() {
        if (this.phase++ < 5) this.posY += 5;
        else if (this.phase++ < 10) {
            if (this.posX - 3 < 0) {
                this.phase = 10;
                return;
            }
            this.posX -= 3;
        } else if (this.phase++ < 14) this.posY += 5;
        else this.posX += 3;
    }

    /**
     * Same first two stages as arcRight, then one 5-px drop and a drift left of 3 px per update.
     */
    private void weaveRight() {
        if (this.phase++ < 5) this.posY += 5;
        else if (this.phase++ < 10) {
            if (this.posX + Math.abs(this.phase - 4) > this.screenWidth - this.cellWidth) {
                this.phase = 10;
                return;
            }
            this.posY = this.posY + 2 + Math.abs(this.phase - 9);
            this.posX += Math.abs(this.phase - 4);
        } else if (this.phase++ < 14) this.posY += 5;
        else this.posX -= 3;
    }

    /**
     * Drops 5 + hoverSpeed for 12 updates, then rises 3 px for 5 updates (the second test sees
     * phase 13, 15, 17, 19 and 21), then sways.
     */
    private void loopPath() {
        if (this.phase++ < 12) this.posY = this.posY + 5 + hoverSpeed;
        else if (this.phase++ < 22) this.posY -= 3;
        else sway();
    }

    /**
     * After 5 drops come 22 steps of 5 px right, because the second test sees the even phases 6 to
     * 48, or fewer if the edge comes first. Then the enemy moves 5 px left per update without end.
     */
    private void sweepRight() {
        if (this.phase++ < 5) this.posY += 5;
        else if (this.phase++ < 50) {
            if (this.posX + 5 > this.screenWidth - this.cellWidth) {
                this.phase = 50;
                return;
            }
            this.posX += 5;
        } else this.posX -= 5;
    }

    private void sweepLeft() {
        if (this.phase++ < 5) this.posY += 5;
        else if (this.phase++ < 50) {
            if (this.posX - 5 < 0) {
                this.phase = 50;
                return;
            }
            this.posX -= 5;
        } else this.posX += 5;
    }

    /**
     * After 5 drops come 7 down-right steps, as the second test sees 6 to 18. In the third stage
     * all three phase++ run on each update, so that test sees 21, 24, 27, 30 and 33, giving 5
     * up-right steps before sway. At the right edge phase jumps to 35 and sway starts on the next
     * update.
     */
    private void circleRight() {
        if (this.phase++ < 5) this.posY = this.posY + 5 + hoverSpeed;
        else if (this.phase++ < 20) {
            this.posY += 5;
            this.posX += 5;
        } else if (this.phase++ < 35) {
            if (this.posX + 5 > this.screenWidth - this.cellWidth) {
                this.phase = 35;
                return;
            }
            this.posY -= 5;
            this.posX += 5;
        } else sway();
    }

    /**
     * Mirror of circleRight, with the sideways moves reversed.
     */
    private void circleLeft() {
        if (this.phase++ < 5) this.posY = this.posY + 5 + hoverSpeed;
        else if (this.phase++ < 20) {
            this.posY += 5;
            this.posX -= 5;
        } else if (this.phase++ < 35) {
            if (this.posX - 5 < 0) {
                this.phase = 35;
                return;
            }
            this.posY -= 5;
            this.posX -= 5;
        } else sway();
    }

    /**
     * Same stages as loopPath, except that the first drop leaves out hoverSpeed.
     */
    private void glide() {
        if (this.phase++ < 12) this.posY += 5;
        else if (this.phase++ < 22) this.posY -= 3;
        else sway();
    }

    /**
     * State 21 flies exactly as state 3, and states 22 and 23 below fly exactly as state 4.
     */
    private void driftRight() {
        diagonalRight();
    }

    private void retreatLeft() {
        diagonalLeft();
    }

    private void retreatLeftAgain() {
        diagonalLeft();
    }

    /**
     * After 15 updates of descent the enemy moves up and right 5 px per update until render culls
     * it.
     */
    private void flyUpRight() {
        if (this.phase++ < 15) this.posY = this.posY + 5 + hoverSpeed;
        else {
            this.posY -= 5;
            this.posX += 5;
        }
    }

    private void flyUpLeft() {
        if (this.phase++ < 15) this.posY = this.posY + 5 + hoverSpeed;
        else {
            this.posY -= 5;
            this.posX -= 5;
        }
    }

    /**
     * After 16 updates of descent come 10 steps of 5 px right (the second test sees 17 to 35) and
     * 2 steps of 5 px up (the third test sees 38 and 42). The enemy then drifts left 5 px per
     * update without end.
     */
    private void figureEight() {
        if (this.phase++ < 16) this.posY = this.posY + 5 + hoverSpeed;
        else if (this.phase++ < 36) this.posX += 5;
        else if (this.phase++ < 46) this.posY -= 5;
        else this.posX -= 5;
    }

    /**
     * Mirror of figureEight with the sideways legs reversed.
     */
    private void figureEightMirror() {
        if (this.phase++ < 16) this.posY = this.posY + 5 + hoverSpeed;
        else if (this.phase++ < 36) this.posX -= 5;
        else if (this.phase++ < 46) this.posY -= 5;
        else this.posX += 5;
    }

    /**
     * A state outside 0 to 27 leaves the enemy still, but collision is checked anyway.
     * checkCollision runs after the move, so contact uses this update's position.
     */
    private void executeMove() {
        switch (this.state) {
            case 0: swoopLeft(); break;
            case 1: swoopRight(); break;
            case 2: dive(); break;
            case 3: diagonalRight(); break;
            case 4: diagonalLeft(); break;
            case 5:
                // A state-5 enemy always sinks 2 px per update. The sway stops once it is hit, so
                // a hit one only sinks.
                if (!this.hit) idleSway();
                this.posY += 2; break;
            case 6: arcLeft(); break;
            case 7: arcRight(); break;
            case 8: descend(); break;
            case 9: swing(true); break;
            case 10: swing(false); break;
            case 11: wander(); break;
            case 12: fall(); break;
            case 13: weaveLeft(); break;
            case 14: weaveRight(); break;
            case 15: loopPath(); break;
            case 16: sweepRight(); break;
            case 17: sweepLeft(); break;
            case 18: circleRight(); break;
            case 19: circleLeft(); break;
            case 20: glide(); break;
            case 21: driftRight(); break;
            case 22: retreatLeft(); break;
            case 23: retreatLeftAgain(); break;
            case 24: flyUpRight(); break;
            case 25: flyUpLeft(); break;
            case 26: figureEight(); break;
            case 27: figureEightMirror(); break;
        }
        checkCollision();
    }

    private void render() {
        // At hitTimer 0 and 1 the two halves of hitFrames are drawn. From 2 on, a state-5 enemy
        // keeps showing flower and any other enemy is deactivated.
        if (this.hit) {
            if (this.hitTimer >= 2) {
                if (this.state == 5) this.game.drawSprite(this.posX, this.posY, this.flower.getWidth(), this.flower.getHeight(), 0, 0, this.flower);
                else {
                    this.active = false;
                    this.hit = false;
                    this.hitTimer = 0;
                }
            } else {
                this.game.drawSprite(this.posX, this.posY, this.hitFrames.getWidth() / 2, this.hitFrames.getHeight(), this.hitTimer * (this.hitFrames.getWidth() / 2), 0, this.hitFrames);
                this.hitTimer++;
                // points is drawn as the floating number, rising 4 px per frame. It is added to
                // score exactly once, on the first hit frame, unless the game is over.
                this.game.drawNumber(this.posX, this.posY - this.hitTimer * 4, this.points, this.digits);
                if (this.hitTimer == 1) {
                    if (!GameScreen.bombing) GameScreen.score += this.points;
                }
            }
            // Returning here keeps a hit enemy out of the off-screen check and stops frame from
            // advancing during the animation.
            return;
        }
        // Deactivates the enemy without scoring once it is 10 px or more past any edge. A fresh
        // spawn is not caught: at y -cellHeight its bottom sits at 0, above the -10 limit.
        if (this.posX <= -10 || this.posX + this.cellWidth >= GameScreen.screenWidth + 10 || this.posY + this.cellHeight < -10 || this.posY >= GameScreen.screenHeight + 10) {
            this.active = false;
            return;
        }
        if (this.state == 5) {
            // State 5 draws a fixed 15 by 15 cell. It takes the lower row (y 15) while timer is
            // under 40, which is the rightward half of sway, and the top row otherwise.
            if (this.timer < 40) this.game.drawSprite(this.posX, this.posY, 15, 15, this.drawWidth * this.frame, 15, this.frames);
            else this.game.drawSprite(this.posX, this.posY, 15, 15, this.drawWidth * this.frame, 0, this.frames);
        } else {
            this.game.drawSprite(this.posX, this.posY, this.drawWidth, this.drawHeight, this.drawWidth * this.frame, 0, this.frames);
        }
        // frame wraps to 0 at frameCount, cycling through the strip one cell per drawn update.
        this.frame++;
        if (this.frame >= this.frameCount) this.frame = 0;
    }

    /**
     * Moving before firing makes the shot start from the new position, and drawing last shows a
     * hit found in this update at once. An inactive enemy still updates its shots.
     */
    public final void update() {
        if (this.active) {
            executeMove();
            fireShot();
            render();
        }
        updateShots();
    }
}
