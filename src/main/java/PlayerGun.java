/**
 * The player: moves on KeyState, animates, and fires into a pool of bulletCount Shot objects. Most
 * state is static, so the constructor resets it for each stage.
 */
public final class PlayerGun
{
    Sprite bulletSprite = null;
    Sprite specialSprite = null;
    public GameScreen canvas;
    public EnemyGroup playerRef;
    public static int fireInterval;
    public static int shotCount;
    public static int specialShotCount;
    public static int gunX;
    public static int gunY;
    public static int bulletW;
    public static int bulletH;
    public static int moveStep = 13;
    public int maxX;
    public int maxY;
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
     * @param _player             小怪对象
     * @param playerSprite        主角图形
     * @param playerBullet0Sprite 主角子弹图形
     * @param playerBullet1Sprite 主角子弹图形
     * @param bloodSprite         主角死亡图形
     */
    public PlayerGun(GameScreen gameScreen, EnemyGroup _player, Sprite playerSprite, Sprite playerBullet0Sprite, Sprite playerBullet1Sprite, Sprite bloodSprite)
    {
        canvas = gameScreen;
        playerRef = _player;
        bulletSprite = playerSprite;
        specialSprite = bloodSprite;
        // lives is the firing divisor in fireBullet and must not be 0; at 3 a shot leaves every
        // third call. soundOn false means no alternating spread.
        GameScreen.soundOn = false;
        GameScreen.lives = 3;
        shotCount = 0;
        specialShotCount = 0;
        // One animation frame: the sprite holds fireInterval frames side by side, so 48 px wide
        // with fireInterval 2 gives 24.
        bulletW = playerSprite.getWidth() / fireInterval;
        bulletH = playerSprite.getHeight();
        bullets = new Shot[bulletCount];
        for (int i = 0; i < bulletCount; i++)
        {
            bullets[i] = new Shot(gameScreen, playerBullet0Sprite, playerBullet1Sprite, 1);
        }
        weaponType = 0;
        shootTick = 0;
        // maxX holds the screen height and bounds gunY; maxY holds the width and bounds gunX.
        maxX = GameScreen.screenHeight;
        maxY = GameScreen.screenWidth;
        // x is the left edge at half the width; y puts the sprite's bottom on the screen's bottom.
        setPosition(GameScreen.screenWidth / 2, GameScreen.screenHeight);
    }

    private static void setPosition(int x, int y)
    {
        gunX = x;
        gunY = y - bulletH;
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
        // Down stops at maxX - bulletH / 2, letting the lower half of the sprite leave the screen.
        // Right stops at maxY - bulletW, e.g. 128 - 24 = 104.
        if (KeyState.down)
        {
            if (gunY + moveStep < maxX - bulletH / 2)
            {
                gunY += moveStep;
                return;
            }
            gunY = maxX - bulletH / 2;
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
            if (gunX + moveStep < maxY - bulletW)
            {
                gunX += moveStep;
                return;
            }
            gunX = maxY - bulletW;
        }
    }

    public final void update()
    {
        // Moving before firing makes a new shot start from this frame's position.
        moveGun();
        drawShots();
        fireBullet();
        updateBullets();
    }

    private void drawShots()
    {  //画主角，死亡时播放两帧动画后复位
        if (!GameScreen.ready)
        {
            canvas.drawSprite(gunX, gunY, bulletW, bulletH, bulletW * shotCount, 0, bulletSprite);
            shotCount++;
            if (shotCount >= fireInterval)
            {
                shotCount = 0;
                return;
            }
        }
        else
        {
            // While ready is set, two half-width frames of specialSprite play. The gun then
            // returns to its start position with lives and soundOn reset.
            canvas.drawSprite(gunX, gunY, specialSprite.getWidth() / 2, specialSprite.getHeight(), specialSprite.getWidth() / 2 * specialShotCount, 0, specialSprite);
            specialShotCount++;
            if (specialShotCount >= 2)
            {
                specialShotCount = 0;
                GameScreen.ready = false;
                GameScreen.soundOn = false;
                GameScreen.lives = 3;
                setPosition(GameScreen.screenWidth / 2, GameScreen.screenHeight);
            }
        }
    }

    private void fireBullet()
    {   //发射子弹
        if (GameScreen.ready) return;
        // With lives 3, shootTick runs 1, 2, 0, so a shot leaves on every third call.
        shootTick = ++shootTick % GameScreen.lives;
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
                            shotX = gunX + bulletW / 2 - 6;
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
                    // 1000 or less. gameOver is true only for the clearAll call.
                    if (GameScreen.score > 1000)
                    {
                        if (KeyState.bomb)
                        {
                            GameScreen.score -= 1000;
                            GameScreen.gameOver = true;
                            playerRef.clearAll();
                            GameScreen.gameOver = false;
                            bullets[i].fire(shotX, shotY, weaponType, 5, 15, 1);
                            return;
                        }
                        if (GameScreen.soundOn)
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
        // All four Shots are processed every frame, active or not. hitTest uses playerRef's hit
        // box.
        for (int i = 0; i < bulletCount; i++)
        {
            bullets[i].move();
            bullets[i].draw();
            bullets[i].hitTest(playerRef.hitX, playerRef.hitY, playerRef.hitWidth, playerRef.hitHeight);
            bullets[i].checkBounds();
        }
    }
}
