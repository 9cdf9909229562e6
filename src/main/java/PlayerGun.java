/**
 * The player: moves on KeyState, animates, and fires into a pool of bulletCount Shot objects. Most
 * state is static, so the constructor resets it for each stage.
 */
public final class PlayerGun
{
    Sprite playerSprite = null;
    Sprite deathSprite = null;
    public GameScreen canvas;
    public EnemyGroup minions;
    public static int playerFrames;
    public static int frame;
    public static int deathFrame;
    public static int gunX;
    public static int gunY;
    public static int playerWidth;
    public static int playerHeight;
    public static int moveStep = 13;
    public int bottomEdge;
    public int rightEdge;
    public int weaponType;
    public int shootTick;
    public Shot bullets[];

    public static int bulletCount = 4;
    public static int doubleShot;
    boolean alternate = false;


    public PlayerGun()
    {
    }


    /**
     * @param gameScreen          游戏画布
     * @param minions             小怪对象
     * @param playerSprite        主角图形
     * @param playerBullet0Sprite 主角子弹图形
     * @param playerBullet1Sprite 主角子弹图形
     * @param bloodSprite         主角死亡图形
     */
    public PlayerGun(GameScreen gameScreen, EnemyGroup minions, Sprite playerSprite, Sprite playerBullet0Sprite, Sprite playerBullet1Sprite, Sprite bloodSprite)
    {
        canvas = gameScreen;
        this.minions = minions;
        this.playerSprite = playerSprite;
        deathSprite = bloodSprite;
        // shotInterval is the firing divisor in fireBullet and must not be 0; at 3 a shot leaves
        // every third call. spreadShot false means no alternating spread.
        GameScreen.spreadShot = false;
        GameScreen.shotInterval = 3;
        frame = 0;
        deathFrame = 0;
        // One animation frame: the sprite holds playerFrames frames side by side, so 48 px wide
        // with playerFrames 2 gives 24.
        playerWidth = playerSprite.getWidth() / playerFrames;
        playerHeight = playerSprite.getHeight();
        bullets = new Shot[bulletCount];
        for (int i = 0; i < bulletCount; i++)
        {
            bullets[i] = new Shot(gameScreen, playerBullet0Sprite, playerBullet1Sprite, 1);
        }
        weaponType = 0;
        shootTick = 0;
        // bottomEdge is the screen height and bounds gunY; rightEdge is the width and bounds gunX.
        bottomEdge = GameScreen.screenHeight;
        rightEdge = GameScreen.screenWidth;
        // x is the left edge at half the width; y puts the sprite's bottom on the screen's bottom.
        setPosition(GameScreen.screenWidth / 2, GameScreen.screenHeight);
    }

    private static void setPosition(int x, int y)
    {
        gunX = x;
        gunY = y - playerHeight;
    }

    private void moveGun()
    {
        // Only one direction applies per frame, in the order up, down, left, right. Each step is
        // 13 px and is clamped, so gunY 10 moving up becomes 0.
        if (KeyState.up)
        {
            if (gunY - moveStep > 0)
            {
                gunY -= moveStep;
                return;
            }
            gunY = 0;
            return;
        }
        // Down stops at bottomEdge - playerHeight / 2, letting the lower half of the sprite leave
        // the screen. Right stops at rightEdge - playerWidth, e.g. 128 - 24 = 104.
        if (KeyState.down)
        {
            if (gunY + moveStep < bottomEdge - playerHeight / 2)
            {
                gunY += moveStep;
                return;
            }
            gunY = bottomEdge - playerHeight / 2;
            return;
        }
        if (KeyState.left)
        {
            if (gunX - moveStep > 0)
            {
                gunX -= moveStep;
                return;
            }
            gunX = 0;
            return;
        }
        if (KeyState.right)
        {
            if (gunX + moveStep < rightEdge - playerWidth)
            {
                gunX += moveStep;
                return;
            }
            gunX = rightEdge - playerWidth;
        }
    }

    public final void update()
    {
        // Moving before firing makes a new shot start from this frame's position.
        moveGun();
        drawPlayer();
        fireBullet();
        updateBullets();
    }

    private void drawPlayer()
    {  //画主角，死亡时播放两帧动画后复位
        if (!GameScreen.dying)
        {
            canvas.drawSprite(gunX, gunY, playerWidth, playerHeight, playerWidth * frame, 0, playerSprite);
            frame++;
            if (frame >= playerFrames)
            {
                frame = 0;
                return;
            }
        }
        else
        {
            // While dying is set, two half-width frames of deathSprite play. The gun then
            // returns to its start position with shotInterval and spreadShot reset.
            canvas.drawSprite(gunX, gunY, deathSprite.getWidth() / 2, deathSprite.getHeight(), deathSprite.getWidth() / 2 * deathFrame, 0, deathSprite);
            deathFrame++;
            if (deathFrame >= 2)
            {
                deathFrame = 0;
                GameScreen.dying = false;
                GameScreen.spreadShot = false;
                GameScreen.shotInterval = 3;
                setPosition(GameScreen.screenWidth / 2, GameScreen.screenHeight);
            }
        }
    }

    private void fireBullet()
    {   //发射子弹
        if (GameScreen.dying) return;
        // With shotInterval 3, shootTick runs 1, 2, 0, so a shot leaves on every third call.
        shootTick = ++shootTick % GameScreen.shotInterval;
        if (shootTick == 0)
        {
            for (int i = 0; i < bulletCount; i++)
            {
                // Takes the first inactive Shot. When all four are active, nothing fires this
                // tick.
                if (!bullets[i].active)
                {
                    int shotY = 0;
                    int shotX = 0;
                    switch (weaponType)
                    {
                        case 0: // '\0'
                            shotX = gunX + playerWidth / 2 - 6;
                            shotY = gunY - 5;
                            break;

                        case 1: // '\001'
                            shotX = gunX + 8;
                            shotY = gunY + 1;
                            break;
                        case 2: // '\002'
                            shotX = gunX;

                            if (doubleShot == 0)
                            {
                                shotY = gunY + 4;

                            }
                            else shotY = gunY + 11;
                            break;


                        case 3: // '\003'
                            shotX = gunX + 10;


                            if (doubleShot == 0)
                            {
                                shotY = gunY + 4;

                            }
                            else shotY = gunY + 11;
                            break;


                    }


                    // Above 1000 score, holding bomb costs 1000 per firing tick until score is
                    // 1000 or less. bombing is true only for the clearAll call.
                    if (GameScreen.score > 1000)
                    {
                        if (KeyState.bomb)
                        {
                            GameScreen.score -= 1000;
                            GameScreen.bombing = true;
                            minions.clearAll();
                            GameScreen.bombing = false;
                            bullets[i].fire(shotX, shotY, weaponType, 5, 15, 1);
                            return;
                        }
                        if (GameScreen.spreadShot)
                        {
                            // alternate flips after each shot, placing shots 5 px left, then 8 px
                            // right, of shotX.
                            if (alternate)
                            {
                                bullets[i].fire(shotX - 5, shotY, weaponType, 5, 15, 0);
                                alternate = !alternate;
                                return;
                            }
                            bullets[i].fire(shotX + 8, shotY, weaponType, 5, 15, 0);
                            alternate = !alternate;
                            return;
                        }

                        bullets[i].fire(shotX + 3, shotY, weaponType, 5, 15, 0);
                        return;
                    }

                    bullets[i].fire(shotX, shotY, weaponType, 5, 15, 0);
                    return;
                }
            }
        }
    }

    private void updateBullets()
    {  //逐个更新子弹
        // All four Shots are processed every frame, active or not. hitTest uses the minions'
        // hit box.
        for (int i = 0; i < bulletCount; i++)
        {
            bullets[i].move();
            bullets[i].draw();
            bullets[i].hitTest(minions.hitX, minions.hitY, minions.hitWidth, minions.hitHeight);
            bullets[i].checkBounds();
        }
    }
}
