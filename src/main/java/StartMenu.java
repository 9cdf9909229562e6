/*
 * Start screen with five entries cycled by the direction keys, plus help and credits text pages.
 * Confirming entry 0 or 1 sets shared GameView flags and transitions to the game state, entries 2
 * and 3 open a text page, and entry 4 requests exit. selection and helpIndex are static, so they
 * carry across instances and visits.
 */
import java.util.Vector;

public final class StartMenu extends MenuScreen {
    private Sprite backgroundSprite = null;
    private Sprite cursorSprite = null;
    public static int selection;
    private static int menuTop = 85;
    private static int helpIndex;
    boolean onMainMenu = true;
    private static String[] helpLines = new String[]{"", "游戏说明", "邪恶的魔法师阿桑", "迪亚把小魔女的外", "婆抓走了，威胁老", "魔女交出能看到未", "来世界的水晶球。", "聪明任性的小魔女", "知道后愤怒地骑上", "外婆的飞行扫把去", "找邪恶的魔法师算", "账。可爱的小魔女", "能否打败邪恶的阿", "桑迪亚呢？", "2键(或上键)和", "8键（或下键）", "上下移动", "4键（或左键）", "和6键", "（或右键）：", "左和右移动", "1键：发大招", "(1000分/次)"};
    public static final String[] creditLines = new String[]{"示例软件公司", "SAMPLESOFT出品", "更多游戏请登陆", "www.samplesoft.example"};

    public StartMenu() {
        // Two image paths go into pages, the list inherited from MenuScreen.
        this.pages = new Vector();
        this.pages.addElement("/res/menu.png");
        this.pages.addElement("/res/start.png");
    }

    public final void attachTo(GameView canvas) {
        this.gameView = canvas;
        selection = 0;
        this.onMainMenu = true;
        // Both sprites are the next slots in nextSprite's cycle, so the load order decides which
        // image becomes the background and which the cursor.
        this.backgroundSprite = this.gameView.nextSprite();
        this.cursorSprite = this.gameView.nextSprite();
    }

    /**
     * Frees all of the view's sprite slots; does nothing before attachTo.
     */
    public final void returnToGame() {
        if(this.gameView != null) {
            this.gameView.clearSprites();
        }

    }

    public final void handleKey(int keyCode) {
        switch(keyCode) {
        case -6:
        case -5:
        case 53:
            // any confirm key leaves a text page and returns to the main menu
            if(!this.onMainMenu) {
                selection = 0;
                this.onMainMenu = true;
                return;
            }
            switch(selection) {
            // Entries 0 and 1 differ only in the selection value left set, 0 or 1.
            case 0:
                GameView.returnToMenu = true;
                GameView.playMode = 0;
                selection = 0;
                this.gameView.sceneManager.transition(this, this.gameView.gameState, true);
                return;
            case 1:
                GameView.returnToMenu = true;
                selection = 1;
                GameView.playMode = 0;
                this.gameView.sceneManager.transition(this, this.gameView.gameState, true);
                return;
            case 2:
                this.onMainMenu = false;
                return;
            case 3:
                this.onMainMenu = false;
                return;
            case 4:
                this.gameView.requestExit();
                return;
            default:
                return;
            }
        // -4 and -2 move forward and -3 and -1 back, wrapping within 0..4. On the help page they
        // scroll instead: forward wraps past the last of the 23 lines to 0, backward stops at 0.
        case -4:
            if(this.onMainMenu) {
                ++selection;
                if(selection > 4) {
                    selection = 0;
                }
                return;
            }
            if(selection == 2) {
                ++helpIndex;
                if(helpIndex > helpLines.length - 1) {
                    helpIndex = 0;
                }
            }
            return;
        case -3:
            if(this.onMainMenu) {
                --selection;
                if(selection < 0) {
                    selection = 4;
                }
                return;
            }
            if(selection == 2) {
                --helpIndex;
                if(helpIndex <= 0) {
                    helpIndex = 0;
                }
            }
            return;
        case -2:
            if(this.onMainMenu) {
                ++selection;
                if(selection > 4) {
                    selection = 0;
                }
                return;
            }
            if(selection == 2) {
                ++helpIndex;
                if(helpIndex > helpLines.length - 1) {
                    helpIndex = 0;
                }
            }
            return;
        case -1:
            break;
        default:
            return;
        }

        // Handles -1 the same way as -3 above.
        if(this.onMainMenu) {
            --selection;
            if(selection < 0) {
                selection = 4;
            }
        } else if(selection == 2) {
            --helpIndex;
            if(helpIndex <= 0) {
                helpIndex = 0;
            }
        }

    }

    public final void handleKeyRelease(int keyCode) {
    }

    public final void drawMenu() {
        if(this.onMainMenu) {
            this.drawStartPage();
        } else {
            // Only selection 2 or 3 can be set here, since only those entries leave the main menu.
            if(selection == 2) {
                this.showTextPage(true);
            } else if(selection == 3) {
                this.showTextPage(false);
            }
        }

    }

    private void showTextPage(boolean showHelp) {
        if(showHelp) {
            this.gameView.drawTextLines(helpLines, helpIndex);
        } else {
            this.gameView.drawTextLines(creditLines, 0);
        }

    }

    private void drawStartPage() {
        this.gameView.drawSpriteAt(0, 0, this.backgroundSprite.getWidth(), this.backgroundSprite.getHeight(), 0, 0, this.backgroundSprite);
        this.drawCursor();
    }

    private void drawCursor() {
        // The cursor sprite stacks five equal frames vertically; frame selection is clipped out
        // and centred at y=menuTop. Example: a 100-px-high sprite gives 20-px frames, and
        // selection 3 reads from y=60.
        this.gameView.drawSpriteAt((GameView.canvasWidth - this.cursorSprite.getWidth()) / 2, menuTop, this.cursorSprite.getWidth(), this.cursorSprite.getHeight() / 5, 0, selection * (this.cursorSprite.getHeight() / 5), this.cursorSprite);
    }
}
