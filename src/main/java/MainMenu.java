/*
 * Runs the title menu, which draws a background picture and one fifth of an item strip, with
 * selectedIndex choosing which fifth is shown. Direction keys move the selection and wrap between
 * 0 and 4. A confirm key acts on the selection: the first two items switch to gameplay through the
 * screen manager, help and credits open text pages drawn by GameScreen.drawMenuText, and exit asks
 * the game to end. While a text page is showing, mainMenuActive is false.
 */
import java.util.Vector;

public final class MainMenu extends Screen {

	public MainMenu() {
		this.vTextureList = new Vector<Object>();
		this.vTextureList.addElement("/res/menu.png");
		this.vTextureList.addElement("/res/start.png");
	}

	/**
	 * Resets to the first item on the menu page and takes the next two sprites from the game's
	 * pool, the first as the background and the second as the item strip.
	 */
	public final void init(GameScreen game) {
		this.gameScreen = game;
		selectedIndex = 0;
		mainMenuActive = true;
		backgroundSprite = this.gameScreen.nextSprite();
		titleSprite = this.gameScreen.nextSprite();
	}

	/**
	 * Skips clearing when init has not yet set gameScreen.
	 */
	public final void clearScreen() {
		if (this.gameScreen != null) {
			this.gameScreen.clearSprites();
		}
	}
	private Sprite backgroundSprite = null;
	private Sprite titleSprite = null;
	/**
	 * Static, so the choice outlasts any one menu instance; while mainMenuActive is false it also
	 * tells which text page is open.
	 */
	public static int selectedIndex;
	private static int menuY = 105;
	/**
	 * First help line shown; it is static, so reopening help resumes at the same line.
	 */
	private static int helpIndex = 0;

	/**
	 * Up and left step back and down and right step forward, wrapping so that 0 minus one gives 4
	 * and 4 plus one gives 0. On the help page these keys scroll helpIndex instead: stepping back
	 * stops at 0 and stepping forward wraps from the last line to 0. On the credits page they do
	 * nothing.
	 */
	public final void handleKey(int key) {
		switch (key) {
		case -1: // up
			if (mainMenuActive) {
				selectedIndex--;
				if (selectedIndex < 0) {
					selectedIndex = 4;
				}
			} else {
				if (selectedIndex == MENU_HELP) {
					helpIndex--;
					if (helpIndex <= 0) {
						helpIndex = 0;
					}
				}
			}
			return;
		case -4: // right
			if (mainMenuActive) {
				selectedIndex++;
				if (selectedIndex > 4) {
					selectedIndex = 0;
				}
			} else {
				if (selectedIndex == MENU_HELP) {
					helpIndex++;
					if (helpIndex > helpText.length - 1) {
						helpIndex = 0;
					}
				}
			}
			return;
		case -2: // down
			if (mainMenuActive) {
				selectedIndex++;
				if (selectedIndex > 4) {
					selectedIndex = 0;
				}
			} else {
				if (selectedIndex == MENU_HELP) {
					helpIndex++;
					if (helpIndex > helpText.length - 1) {
						helpIndex = 0;
					}
				}
			}
			return;
		case -3: // left
			if (mainMenuActive) {
				selectedIndex--;
				if (selectedIndex < 0) {
					selectedIndex = 4;
				}
			} else {
				if (selectedIndex == MENU_HELP) {
					helpIndex--;
					if (helpIndex <= 0) {
						helpIndex = 0;
					}
				}
			}
			return;
		case -6:
		// Codes -6 and -5 both confirm. Both play items set restart and mode 0 before switching to
		// gameScreen2 and differ only in the selectedIndex they leave, 0 or 1, which stays
		// readable as a static after the switch.
		case -5: // confirm
			if (this.mainMenuActive) {
				switch (selectedIndex) {
				case MENU_START:
					GameScreen.restart = true;
					GameScreen.mode = 0;
					selectedIndex = 0;
					this.gameScreen.screenManager.switchScreen(this,
							this.gameScreen.gameScreen2, true);
					return;
				case MENU_CONTINUE:
					GameScreen.restart = true;
					selectedIndex = 1;
					GameScreen.mode = 0;
					this.gameScreen.screenManager.switchScreen(this,
							this.gameScreen.gameScreen2, true);
					return;
				case MENU_HELP:
					this.mainMenuActive = false;
					return;
				case MENU_CREDITS:
					this.mainMenuActive = false;
					return;
				case MENU_EXIT:
					this.gameScreen.requestExit();
					return;
				default:
					return;
				}
			}
			// Reached only from a text page: any confirm returns to the menu with the first item
			// selected.
			selectedIndex = 0;
			this.mainMenuActive = true;
			return;
		default:
			break;
		}
	}

	public final void handleKeyRelease(int key) {
	}

	/**
	 * Draws nothing while mainMenuActive is false and selectedIndex is neither help nor credits;
	 * the confirm handler opens a text page only for those two.
	 */
	public final void render() {
		if (this.mainMenuActive) {
			drawTitle();
		} else if (selectedIndex == MENU_HELP) {
			drawText(true);
		} else if (selectedIndex == MENU_CREDITS) {
			drawText(false);
		}
	}

	private void drawText(boolean isHelp) {
		if (isHelp) {
			this.gameScreen.drawMenuText(helpText, helpIndex);
		} else {
			this.gameScreen.drawMenuText(creditLines, 0);
		}
	}

	private void drawTitle() {
		this.gameScreen.drawSprite(0, 0, backgroundSprite.getWidth(),
				backgroundSprite.getHeight(), 0, 0, backgroundSprite);
		drawMenuItems();
	}

	/**
	 * Cuts out the fifth of the strip at row selectedIndex and centres it horizontally at menuY;
	 * for example, a 100-pixel strip shows rows 40 to 59 when selectedIndex is 2.
	 */
	private void drawMenuItems() {
		this.gameScreen.drawSprite(
				(GameScreen.screenWidth - titleSprite.getWidth()) / 2, menuY,
				titleSprite.getWidth(), titleSprite.getHeight() / 5, 0,
				selectedIndex * (titleSprite.getHeight() / 5), titleSprite);
	}
	boolean mainMenuActive = true;
	private static String[] helpText = { "", "游戏说明", "邪恶的魔法师阿桑",
			"迪亚把小魔女的外", "婆抓走了，威胁老", "魔女交出能看到未",
			"来世界的水晶球。", "聪明任性的小魔女", "知道后愤怒地骑上",
			"外婆的飞行扫把去", "找邪恶的魔法师算", "账。可爱的小魔女", "能否打败邪恶的阿",
			"桑迪亚呢？", "2键(或上键)和", "8键（或下键）", "上下移动",
			"4键（或左键）", "和6键", "（或右键）：", "左和右移动", "1键：发大招",
			"(1000分/次)", };
	/**
	 * Item order in the strip and in selectedIndex; the wrap-around in handleKey assumes
	 * MENU_EXIT, value 4, is the last item.
	 */
	public static final int MENU_START = 0;

	public static final int MENU_CONTINUE = 1;

	public static final int MENU_HELP = 2;

	public static final int MENU_CREDITS = 3;

	public static final int MENU_EXIT = 4;
	public static final String[] creditLines = { "示例软件", "工作室", "SAMPLESOFT出品",
			"更多好游戏请登陆", "www.samplesoft.example" };
}
