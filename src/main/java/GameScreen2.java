import java.util.Vector;

/**
 * Playing screen for stages 0 to 2. init builds the stage objects from GameScreen's static state.
 * render then runs normal play, or a 20-frame win or lose blink before switching screens.
 */
public final class GameScreen2 extends Screen
{
    /**
     * 背景
     */
    MapRenderer background;
    /**
     * 主角武器对象
     */
    PlayerGun gun;
    /**
     * 小怪对象
     */
    EnemyGroup minions;
    /**
     * BOSS对象
     */
    Stage boss;
    /**
     * 主角生命条长度
     */
    int playerBarLength;
    /**
     * BOSS生命条长度
     */
    int bossBarLength;
    /**
     * 通关标识
     */
    static boolean stageCleared;
    /**
     * 输赢画面切换计时器
     */
    int transitionTimer;
    /**
     * 主角精灵
     */
    private Sprite playerSprite = null;
    /**
     * 主角小头像
     */
    private Sprite smallPlayerSprite = null;
    /**
     * 地图精灵
     */
    private Sprite mapSprite = null;
    /**
     * 主角子弹精灵
     */
    private Sprite playerBullet0Sprite = null;
    /**
     * 主角子弹精灵
     */
    private Sprite playerBullet1Sprite = null;
    /**
     * 主角生命条
     */
    private Sprite digitsSprite = null;
    /**
     * 血花
     */
    private Sprite bloodSprite = null;
    /**
     * 小怪系列1
     */
    private Sprite enemy0Sprite = null;
    /**
     * 小怪系列2
     */
    private Sprite enemy1Sprite = null;
    /**
     * 小怪系列3
     */
    private Sprite enemy2Sprite = null;
    /**
     * 小怪系列4
     */
    private Sprite enemy3Sprite = null;
    /**
     * 花朵精灵
     */
    private Sprite flowerSprite = null;
    /**
     * 小怪系列子弹1
     */
    private Sprite bullet0Sprite = null;
    /**
     * 小怪系列子弹2
     */
    private Sprite bullet1Sprite = null;
    /**
     * boss子弹
     */
    private Sprite bossBulletSprite = null;
    /**
     * 未赋值，始终为null
     */
    private Sprite blankSprite = null;
    /**
     * BOSS精灵
     */
    private Sprite bossSprite = null;
    /**
     * 胜利精灵
     */
    private Sprite winScreenSprite = null;
    /**
     * 输的时候的精灵
     */
    private Sprite loseScreenSprite = null;

    /**
     * 进入游戏的时间，45秒后未付费则弹出计费画面
     */
    long startTime = System.currentTimeMillis();

    /**
     * 游戏开始的时候构造贴图数组
     */
    public GameScreen2()
    {
        // The indices passed to getSprite in init line up with positions in this list. For
        // example, 0 is player0.png, 6 to 8 are the boss images, 13 to 15 are the maps, 16 is
        // loose.png and 17 is winscreen.png. Inserting a path shifts every later index.
        vTextureList = new Vector();
        vTextureList.addElement("/res/player0.png");
        vTextureList.addElement("/res/playerbullet0.png");
        vTextureList.addElement("/res/playerbullet1.png");
        vTextureList.addElement("/res/blood.png");
        vTextureList.addElement("/res/bullet0.png");
        vTextureList.addElement("/res/bullet1.png");
        vTextureList.addElement("/res/boss0.png");
        vTextureList.addElement("/res/boss1.png");
        vTextureList.addElement("/res/boss2.png");
        vTextureList.addElement("/res/enemy0.png");
        vTextureList.addElement("/res/enemy1.png");
        vTextureList.addElement("/res/enemy2.png");
        vTextureList.addElement("/res/enemy3.png");
        vTextureList.addElement("/res/map0.png");
        vTextureList.addElement("/res/map1.png");
        vTextureList.addElement("/res/map2.png");
        vTextureList.addElement("/res/loose.png");
        vTextureList.addElement("/res/winscreen.png");
        vTextureList.addElement("/res/small_player.png");
        vTextureList.addElement("/res/Bossbullet0.png");
        vTextureList.addElement("/res/Bossbullet1.png");
        vTextureList.addElement("/res/shizi.png");
        vTextureList.addElement("/res/flower.png");
    }

    /**
     * 进入游戏设置很多内容
     *
     * @param newGameScreen 游戏画布
     */
    public final void init(GameScreen newGameScreen)
    {
        gameScreen = newGameScreen;
        // Menu index 0 resets lives, stage, health and score when MainMenu has set restart for a
        // new game. A won stage clears restart, so entering for the next stage carries lives, stage
        // and score on. A new game's score starts at the renderer's savedScore plus 10000.
        if (MainMenu.selectedIndex == MainMenu.MENU_START)
        {
            if (GameScreen.restart)
            {
                GameScreen.lives = 3;
                GameScreen.stage = 0;
                GameScreen.health = 50;
                GameScreen.score = gameScreen.renderer.savedScore + 10000;
            }
        }
        else if (MainMenu.selectedIndex == MainMenu.MENU_CONTINUE)
        {
            String[] fields = null;
            // The "game" record must split into more than two "#" fields, read as lives, stage,
            // health in the order render saves them through Storage.encode. Fewer fields fall
            // back to the defaults. A non-numeric field makes Integer.parseInt throw out of init.
            if (Storage.split(Storage.load("game"), "#").length > 2)
            {
                fields = Storage.split(Storage.load("game"), "#");
                GameScreen.lives = Integer.parseInt(fields[0]);
                GameScreen.stage = Integer.parseInt(fields[1]);
                GameScreen.health = Integer.parseInt(fields[2]);
            }
            else
            {
                GameScreen.lives = 3;
                GameScreen.stage = 0;
                GameScreen.health = 50;
            }
            // A loaded health is replaced here, and health is set to 150 again further down on
            // every path, so health never survives init.
            GameScreen.health = 50;
            GameScreen.score = 10000;
        }
        GameScreen.paused = false;
        GameScreen.stageWon = false;
        GameScreen.gameLost = false;
        GameScreen.confirmingExit = false;
        // This clears GameScreen2's own stageCleared, not the GameScreen.restart checked above.
        stageCleared = false;
        // Clears held direction and bomb flags so a key still down from the previous screen does
        // not keep moving or firing.
        resetFlags();
        transitionTimer = 0;

        winScreenSprite = gameScreen.getSprite(17);
        loseScreenSprite = gameScreen.getSprite(16);
        smallPlayerSprite = gameScreen.getSprite(18);
        digitsSprite = gameScreen.getSprite(21);
        flowerSprite = gameScreen.getSprite(22);

        // Must be set before PlayerGun is built. Its constructor divides the player sprite width
        // by playerFrames, so 0 would throw ArithmeticException.
        PlayerGun.playerFrames = 2;
        // Player health starts at 150 on every entry. drawHpBar turns it into the value
        // playerBarLength - health / 5 with integer division, e.g. health 50 gives 30 - 10 = 20.
        GameScreen.health = 150;
        playerBarLength = 30;

        playerSprite = gameScreen.getSprite(0);
        playerBullet0Sprite = gameScreen.getSprite(1);
        playerBullet1Sprite = gameScreen.getSprite(2);

        bloodSprite = gameScreen.getSprite(3);

        // stage must be 0, 1 or 2. Any other value builds none of these objects, and render
        // uses whatever an earlier entry left (null on the first). The branches differ only in
        // boss sprite, map sprite, the first Stage number and bossBarLength.
        if (GameScreen.stage == 0)
        {
            enemy0Sprite = gameScreen.getSprite(9);
            enemy1Sprite = gameScreen.getSprite(10);
            enemy2Sprite = gameScreen.getSprite(11);
            enemy3Sprite = gameScreen.getSprite(12);
            bossSprite = gameScreen.getSprite(6);
            bossBulletSprite = gameScreen.getSprite(19);

            bullet0Sprite = gameScreen.getSprite(4);
            bullet1Sprite = gameScreen.getSprite(5);

            mapSprite = gameScreen.getSprite(13);
            background = new MapRenderer(gameScreen, mapSprite);
            background.loadLevel(GameScreen.stage, mapSprite);

            // EnemyGroup is built first because PlayerGun takes it for hit tests. blankSprite is
            // always null here.
            minions = new EnemyGroup(gameScreen, enemy0Sprite, enemy1Sprite, enemy2Sprite, enemy3Sprite, bloodSprite, bullet0Sprite, bullet1Sprite, digitsSprite, flowerSprite);
            gun = new PlayerGun(gameScreen, minions, playerSprite, playerBullet0Sprite, playerBullet1Sprite, bloodSprite);
            boss = new Stage(gameScreen, bossSprite, bossBulletSprite, blankSprite, 250, 120, 40);

            // bossBarLength is the first Stage number divided by 10 (250 -> 25, 300 -> 30,
            // 350 -> 35). Keep them in step so bossBarLength - Stage.hp / 10 is 0 when hp equals
            // that number.
            bossBarLength = 25;
        }
        else if (GameScreen.stage == 1)
        {
            enemy0Sprite = gameScreen.getSprite(9);
            enemy1Sprite = gameScreen.getSprite(10);
            enemy2Sprite = gameScreen.getSprite(11);
            enemy3Sprite = gameScreen.getSprite(12);
            bossSprite = gameScreen.getSprite(7);
            bossBulletSprite = gameScreen.getSprite(19);

            bullet0Sprite = gameScreen.getSprite(4);
            bullet1Sprite = gameScreen.getSprite(5);

            mapSprite = gameScreen.getSprite(14);
            background = new MapRenderer(gameScreen, mapSprite);
            background.loadLevel(GameScreen.stage, mapSprite);

            minions = new EnemyGroup(gameScreen, enemy0Sprite, enemy1Sprite, enemy2Sprite, enemy3Sprite, bloodSprite, bullet0Sprite, bullet1Sprite, digitsSprite, flowerSprite);
            gun = new PlayerGun(gameScreen, minions, playerSprite, playerBullet0Sprite, playerBullet1Sprite, bloodSprite);
            boss = new Stage(gameScreen, bossSprite, bossBulletSprite, blankSprite, 300, 120, 40);

            bossBarLength = 30;
        }
        else if (GameScreen.stage == 2)
        {
            enemy0Sprite = gameScreen.getSprite(9);
            enemy1Sprite = gameScreen.getSprite(10);
            enemy2Sprite = gameScreen.getSprite(11);
            enemy3Sprite = gameScreen.getSprite(12);
            bossSprite = gameScreen.getSprite(8);
            bossBulletSprite = gameScreen.getSprite(19);

            bullet0Sprite = gameScreen.getSprite(4);
            bullet1Sprite = gameScreen.getSprite(5);

            mapSprite = gameScreen.getSprite(15);
            background = new MapRenderer(gameScreen, mapSprite);
            background.loadLevel(GameScreen.stage, mapSprite);

            minions = new EnemyGroup(gameScreen, enemy0Sprite, enemy1Sprite, enemy2Sprite, enemy3Sprite, bloodSprite, bullet0Sprite, bullet1Sprite, digitsSprite, flowerSprite);
            gun = new PlayerGun(gameScreen, minions, playerSprite, playerBullet0Sprite, playerBullet1Sprite, bloodSprite);
            boss = new Stage(gameScreen, bossSprite, bossBulletSprite, blankSprite, 350, 120, 40);

            bossBarLength = 35;
        }
    }

    /**
     * 清空画布上的精灵
     */
    public final void clearScreen()
    {
        // clearScreen can run before init has set gameScreen.
        if (gameScreen != null)
        {
            gameScreen.clearSprites();
        }
    }

    public final void handleKey(int keyCode)
    {
        switch (keyCode)
        {
            // While confirmingExit is set this key only clears it. Otherwise it toggles paused,
            // which render checks right after confirmingExit.
            case -7:
                if (GameScreen.confirmingExit)
                {
                    GameScreen.confirmingExit = false;
                    return;
                }
                GameScreen.paused = !GameScreen.paused;
                return;

            case -6: // '\uFFFA'
                // While confirmingExit is set this key clears it and leaves for the menu. Otherwise
                // it opens the shop, from play or from the pause screen alike.
                if (GameScreen.confirmingExit)
                {
                    GameScreen.confirmingExit = false;
                    gameScreen.screenManager.switchScreen(this, gameScreen.mainMenu, true);
                    return;
                }

                if (!GameScreen.paused)
                {
                    MenuCanvas.shopVisible = false;
                }

                gameScreen.menuCanvas.show();
                return;

            // Direction and bomb flags stay set until handleKeyRelease clears the same code, so
            // the action repeats every frame while the key is held.
            case -4: // '\uFFFC'
                KeyState.right = true;
                return;

            case -3: // '\uFFFD'
                KeyState.left = true;
                return;

            case -2: // '\uFFFE'
                KeyState.down = true;
                return;

            case -1:
                KeyState.up = true;
                return;

            case 49: // '1'
                KeyState.bomb = true;
                return;
        }
    }

    public final void handleKeyRelease(int keyCode)
    {
        switch (keyCode)
        {
            case -6:
                return;

            case -4:
                KeyState.right = false;
                return;

            case -3:
                KeyState.left = false;
                return;

            case -2:
                KeyState.down = false;
                return;

            case -1:
                KeyState.up = false;
                return;

            case 49: // '1'
                KeyState.bomb = false;
                return;
        }
    }

    public final void render()
    {
        // startTime is taken when this object is built, not on init, so re-entering does not
        // restart the 45 s. Only whole seconds count, so 44999 ms is 44. While sendStatus1 is 0,
        // every frame past that point shows the charge prompt and skips drawing.
        if ((System.currentTimeMillis() - startTime) / 1000L >= 45L)
        {
            if (gameScreen.renderer.sendStatus1 == 0)
            {
                gameScreen.renderer.chargeStage = 3;
                gameScreen.renderer.show();
                return;
            }
        }

        gameScreen.graphics.setColor(0, 0, 0);
        gameScreen.graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        // Checks run in fixed priority: confirmingExit, paused, stageWon (win overlay), gameLost
        // (lose overlay), then normal play.
        if (GameScreen.confirmingExit)
        {
            gameScreen.drawExitConfirm();
            return;
        }
        if (GameScreen.paused)
        {
            gameScreen.drawPauseScreen();
            return;
        }
        if (GameScreen.stageWon)
        {
            // The overlay blinks on even counts, and the 21st frame advances the stage. The save
            // follows the increment, so the record holds the next stage. Past stage 2 it wraps to
            // 0 and returns to the menu.
            if (++transitionTimer > 20)
            {
                GameScreen.stage++;
                if (GameScreen.stage > 2)     //全部通完关卡
                {
                    GameScreen.stage = 0;
                    GameScreen.restart = false;
                    GameScreen.dying = false;
                    Storage.save("game", Storage.encode(GameScreen.lives, GameScreen.stage, GameScreen.health, GameScreen.score));
                    GameScreen.mode = 0;
                    gameScreen.screenManager.switchScreen(this, gameScreen.mainMenu, true);
                    return;
                }
                GameScreen.restart = false;
                GameScreen.dying = false;
                Storage.save("game", Storage.encode(GameScreen.lives, GameScreen.stage, GameScreen.health, GameScreen.score));
                GameScreen.mode = 0;
                // Switching to this same screen runs init again with the new stage.
                gameScreen.screenManager.switchScreen(this, this, true);
                return;
            }
            if (transitionTimer % 2 == 0)
            {
                drawWinOverlay();
                return;
            }
        }
        else if (GameScreen.gameLost)
        {
            // Blinks the same way, then returns to the menu after 21 frames without saving.
            if (++transitionTimer > 20)
            {
                gameScreen.screenManager.switchScreen(this, gameScreen.mainMenu, true);
                return;
            }
            if (transitionTimer % 2 == 0)
            {
                drawLoseOverlay();
                return;
            }
        }
        else
        {
            // Draw order sets layering: map, gun, enemies, then bars on top. The boss and its bar
            // run only while Stage.bossActive.
            background.drawMap(0, GameScreen.rowsLeft, GameScreen.clipLeft, GameScreen.clipTop);
            gun.update();
            minions.update(gameScreen);
            minions.draw();
            if (Stage.bossActive)
            {
                boss.update();
                drawBossHpBar();
            }
            drawHpBar();
            System.gc();
            return;
        }
    }

    private void drawWinOverlay()
    {
        gameScreen.drawSprite(27, 40, winScreenSprite.getWidth(), winScreenSprite.getHeight(), 0, 0, winScreenSprite);
    }

    private void drawLoseOverlay()
    {
        gameScreen.drawSprite(27, 40, loseScreenSprite.getWidth(), loseScreenSprite.getHeight(), 0, 0, loseScreenSprite);
    }

    private void drawHpBar()
    {
        gameScreen.drawPanel(5, GameScreen.screenHeight - 10, playerBarLength, 5, playerBarLength - GameScreen.health / 5, smallPlayerSprite, digitsSprite);
    }

    private void drawBossHpBar()
    {
        gameScreen.drawBar(5, 10, bossBarLength, 5, bossBarLength - Stage.hp / 10);
    }

    private static void resetFlags()
    {
        KeyState.left = false;
        KeyState.right = false;
        KeyState.up = false;
        KeyState.down = false;
        KeyState.bomb = false;
    }
}
