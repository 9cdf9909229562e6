/*
 * Runs the game's canvas. A thread started by start repaints the current Screen about every 50 ms,
 * or repaints the charge screen while ChargeScreen.active is set. paint hands the frame's Graphics
 * to that screen's render for the length of the call, so the drawing helpers work only during
 * render. Key presses, releases and commands are mapped to small negative codes and passed to the
 * current screen. A fixed pool of 25 Sprite objects is reused between screens, and game state such
 * as score, lives and the pause flags is kept in static fields that the screens read and write.
 */
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

final class GameScreen extends GameCanvas implements Runnable, CommandListener {

	/**
	 * Holds the paint Graphics only while paint runs; outside that call it is null, and drawSprite
	 * then draws nothing.
	 */
	public Graphics graphics = null;
	public Screen currentScreen = null;
	Thread mainThread = null;
	static int screenWidth;
	static int screenHeight;

	/**
	 * Number of pool slots loaded by addSprite since the last clearSprites; nextSprite cycles over
	 * slots 0 to this count minus one.
	 */
	short spriteCount = 0;
	/**
	 * One-based cursor for nextSprite: 0 means nothing has been handed out yet, and after a call
	 * it equals the returned slot's index plus one.
	 */
	short currentSpriteIndex = 0;
	Sprite[] sprites;

	public static boolean bombing = false;
	public static boolean restart;
	public static int health;
	public static boolean paused;
	public static boolean confirmingExit;
	/** Set when the boss is beaten: GameScreen2 blinks the win picture, then moves to the next stage. */
	public static boolean stageWon;
	public static int score = 10000;
	public static int lives = 0;
	public static boolean spreadShot;
	public static int shotInterval = 3;

	public static int rowsLeft = 0;
	public static int stage = 0;
	public static int clipLeft = -16;
	public static int clipTop = -8;

	/**
	 * Together with pausedElapsed this carries run time across stops: stopThread records the
	 * elapsed milliseconds and start moves startTime back by that amount.
	 */
	private long startTime;
	private long pausedElapsed;
	public static boolean topScore;
	GameScreen2 gameScreen2;
	MainMenu mainMenu;
	ScreenManager screenManager;
	/**
	 * Set by hideNotify so the next showNotify knows the canvas was actually hidden.
	 */
	boolean wasHidden;
	private Random random;

	public GameScreen(GameAppBase midlet) {
		super(false);
		this.wasHidden = false;
		this.random = new Random();
		this.currentScreen = null;
		this.graphics = null;
		this.startTime = 0;
		this.pausedElapsed = 0;
		this.currentSpriteIndex = 0;
		this.spriteCount = 0;
		this.mainThread = null;
		setFullScreenMode(true);
		this.midlet = midlet;
		// The MenuCanvas constructor calls setCurrent on itself, so it becomes the current
		// displayable here.
		menuCanvas = new MenuCanvas(this.midlet, this.midlet.display);
		this.renderer = new ChargeScreen(this.midlet, this.midlet.display);
		// Screen size is fixed at 128 by 128 rather than read from the canvas; repaint, clipping
		// and all centring use these values.
		screenWidth = 128;
		screenHeight = 128;
		sprites = new Sprite[25];
		int index = 24;
		while (index >= 0) {
			this.sprites[index] = new Sprite();
			index--;
		}
		// The screens and the sprite pool are built before switchScreen, so the switch to the main
		// menu finds them in place.
		this.gameScreen2 = new GameScreen2();
		this.mainMenu = new MainMenu();
		screenManager = new ScreenManager();
		screenManager.setGame(this);
		screenManager.switchScreen(null, mainMenu, false);
	}

	/**
	 * Resets every slot, not only the loaded ones, and rewinds both counters, so the next
	 * addSprite fills slot 0 and the next nextSprite returns slot 0.
	 */
	protected final void clearSprites() {
		int idx = this.sprites.length - 1;
		while (idx >= 0) {
			sprites[idx].reset();
			idx--;
		}
		spriteCount = 0;
		currentSpriteIndex = 0;
	}

	protected final Sprite addSprite(String resourcePath) {
		this.sprites[spriteCount].load(resourcePath);
		spriteCount++;
		return sprites[spriteCount - 1];
	}

	/**
	 * With spriteCount 2, successive calls return slots 0, 1, 0, 1: the cursor goes 1, then 2,
	 * then 3 wraps to 1. With spriteCount 0 every call returns slot 0.
	 */
	protected final Sprite nextSprite() {
		currentSpriteIndex++;
		if (currentSpriteIndex > spriteCount) {
			currentSpriteIndex = 1;
		}
		return sprites[currentSpriteIndex - 1];
	}

	/**
	 * Returns null for an index outside the 25-slot pool instead of throwing; inside it, the slot
	 * is returned whether or not it was loaded.
	 */
	protected final Sprite getSprite(int index) {
		if (index >= 0 && index < 25) {
			return this.sprites[index];
		}
		return null;
	}

	/**
	 * Only on return from being hidden, and only while gameScreen2 is current, this forces the
	 * pause state and drops any open exit prompt.
	 */
	protected final void showNotify() {
		if (this.wasHidden) {
			if (this.currentScreen.equals(this.gameScreen2)) {
				confirmingExit = false;
				paused = true;
			}
			this.wasHidden = false;
		}
	}

	protected final void hideNotify() {
		this.wasHidden = true;
	}

	public static boolean gameLost = false;
	public static int mode;
	ChargeScreen renderer;
	GameAppBase midlet;
	boolean visible;
	boolean exitRequested;
	MenuCanvas menuCanvas;
	public static boolean dying = false;

	public final void paint(Graphics g) {
		this.graphics = g;
		currentScreen.render();
		this.graphics = null;
	}

	/**
	 * Subtracting pausedElapsed lets the clock continue where stopThread left it; for example,
	 * after a stop at 5000 ms a restart sets startTime 5000 ms in the past.
	 */
	public final void start() {
		startTime = System.currentTimeMillis() - pausedElapsed;
		mainThread = new Thread(this);
		mainThread.start();
	}

	/**
	 * Clearing mainThread ends run at its next loop check, because the loop continues only while
	 * the running thread is mainThread.
	 */
	private void stopThread() {
		pausedElapsed = System.currentTimeMillis() - startTime;
		mainThread = null;
	}

	/**
	 * Only sets a flag; the next flushFrame paints that frame first, then stops the loop and
	 * destroys the MIDlet.
	 */
	public final void requestExit() {
		exitRequested = true;
	}

	private void flushFrame() {
		if (currentScreen == null) {
			return;
		}
		// serviceRepaints blocks until paint has run, so each frame is fully drawn before run
		// measures its time.
		this.repaint(0, 0, screenWidth, screenHeight);
		this.serviceRepaints();
		if (exitRequested) {
			stopThread();
			midlet.notifyDestroyed();
		}
	}

	/**
	 * Copies the width by height region at srcX, srcY of the image to destX, destY by clipping to
	 * the destination and offsetting the whole image. For example, dest x 10 with src x 16 draws
	 * the image at x -6, so its column 16 lands on column 10.
	 */
	public final void drawSprite(int destX, int destY, int width, int height,
			int srcX, int srcY, Sprite sprite) {
		if (sprite.image == null || this.graphics == null) {
			return;
		}
		this.graphics.setClip(destX, destY, width, height);
		this.graphics.drawImage(sprite.image, destX - srcX, destY - srcY, Graphics.TOP | Graphics.LEFT);
		this.graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * OK commands become code -6 and every other command type becomes -7, the same codes that
	 * mapKey passes through for keys.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		if (command.getCommandType() == Command.OK) {
			this.currentScreen.handleKey(-6);
			return;
		}
		this.currentScreen.handleKey(-7);
	}

	protected final void keyPressed(int key) {
		this.currentScreen.handleKey(mapKey(key));
	}

	protected final void keyReleased(int key) {
		this.currentScreen.handleKeyRelease(mapKey(key));
	}

	/**
	 * Digit keys 2, 8, 4 and 6 become -1, -2, -3 and -4, the codes that MainMenu reads as up,
	 * down, left and right. Those negative codes and every other key, including -6 and -7, come
	 * back unchanged.
	 */
	private static int mapKey(int key) {
		System.out.println(key);
		switch (key) {
			case '2':
				return -1;
			case '8':
				return -2;
			case '4':
				return -3;
			case '6':
				return -4;
			case -2:
				return -2;
			case -1:
				return -1;
			case -3:
				return -3;
			case -4:
				return -4;
			default:
				switch (key) {
					case -6:
						return -6;
					case -7:
						return -7;
					default:
						return key;
				}
		}
	}

	/**
	 * Each pass paints a frame, then waits for the rest of a 50 ms slot: a pass that takes 20 ms
	 * waits 30 ms, and one that takes 50 ms or more only yields. An interrupt during the wait ends
	 * the thread.
	 */
	public final void run() {
		Thread currentThread = Thread.currentThread();
		try {
			while (currentThread == this.mainThread) {
				long startTime = System.currentTimeMillis();
				if (!ChargeScreen.active) {
					flushFrame();
				} else {
					this.renderer.repaint();
				}
				long elapsed = System.currentTimeMillis() - startTime;
				if (elapsed < 50) {
					synchronized (this) {
						this.wait(50 - elapsed);
					}
				} else {
					Thread.yield();
				}
			}
		} catch (InterruptedException ex) {
			return;
		}
	}

	/**
	 * Returns a value from floor to ceiling inclusive by turning ceiling into the span size: floor
	 * 2 and ceiling 5 give a span of 4 and results 2 to 5. This requires ceiling to be at least
	 * floor.
	 */
	public final int randomRange(int floor, int ceiling) {
		ceiling += 1 - floor;
		int value = random.nextInt();
		if (value < 0) {
			value = -value;
		}
		return value % ceiling + floor;
	}

	/**
	 * Centres the prompt horizontally at mid-height and places the two choice labels at the left
	 * and right edges, 40 pixels above the bottom.
	 */
	public final void drawExitConfirm() {
		Font font = Font.getDefaultFont();
		this.graphics.setColor(255, 0, 0);
		String confirm = "确定返回主菜单么？";
		this.graphics.drawString(confirm, (screenWidth / 2)
				- (font.stringWidth(confirm) / 2), screenHeight / 2, Graphics.TOP | Graphics.LEFT);
		this.graphics.drawString("确定", 0, screenHeight - 40, Graphics.TOP | Graphics.LEFT);
		this.graphics.drawString("取消", screenWidth - font.stringWidth("取消"),
				screenHeight - 40, Graphics.TOP | Graphics.LEFT);
	}

	public final void drawPauseScreen() {
		Font font = Font.getDefaultFont();
		this.graphics.setColor(255, 0, 0);
		String title = "暂停游戏";
		this.graphics.drawString(title,
				(screenWidth / 2) - (font.stringWidth(title) / 2),
				screenHeight / 2, Graphics.TOP | Graphics.LEFT);
		String resume = "按右软键开始游戏";
		this.graphics.drawString(resume,
				(screenWidth / 2) - (font.stringWidth(resume) / 2),
				(screenHeight / 2) + 18, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Clears the screen to white and draws the lines from scroll onward, each one centred and one
	 * font height plus 2 pixels below the last. A scroll value out of range falls back to 0. With
	 * a 15-pixel line height, 128 / 15 gives 8, so offsets 0 to 8 draw nine lines and the last one
	 * starts at y 120.
	 */
	public final void drawMenuText(String[] lines, int scroll) {
		Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		this.graphics.setFont(font);
		int lineHeight = font.getHeight() + 2;
		int visibleLines = screenWidth / lineHeight;
		this.graphics.setColor(255, 255, 255);
		this.graphics.fillRect(0, 0, screenWidth, screenHeight);
		this.graphics.setColor(0, 0, 0);
		if (scroll < 0) {
			scroll = 0;
		}
		if (scroll >= lines.length) {
			scroll = 0;
		}
		int index = scroll;
		while (index < lines.length && (index - scroll) <= visibleLines) {
			String line = lines[index];
			this.graphics
					.drawString(
							line,
							(screenWidth / 2)
									- (font.stringWidth(line) / 2),
							(index - scroll) * lineHeight, Graphics.TOP | Graphics.LEFT);
			index++;
		}
	}

	/**
	 * Treats digits as a strip of ten equal glyphs for 0 to 9 and copies each decimal digit's
	 * glyph from left to right starting at x. For example, 407 draws glyphs 4, 0 and 7 at x, x+w
	 * and x+2w. Negative values draw nothing.
	 */
	final void drawNumber(int x, int y, int value, Sprite digits) {
		int digitWidth = digits.getWidth() / 10;
		int digitHeight = digits.getHeight();
		if (value >= 0) {
			int count = String.valueOf(value).length();
			for (int i = 0; i < count; i++) {
				int digit = Integer.parseInt(String.valueOf(value).substring(i, i + 1));
				drawSprite(x + i * digitWidth, y, digitWidth, digitHeight,
						digit * digitWidth, 0, digits);
			}
		}
	}

	/**
	 * Centres the score on the bottom edge, 5 pixels up; with 8-pixel glyphs, the 5 digits of
	 * 10000 start at x = 64 - 20 = 44. A score of 0 or below draws nothing.
	 */
	private void drawScore(Sprite digits) {
		int digitWidth = digits.getWidth() / 10;
		int digitHeight = digits.getHeight();
		int x = screenWidth / 2 - String.valueOf(score).length() * digitWidth / 2;
		int y = screenHeight - digitHeight;
		if (score > 0) {
			int count = String.valueOf(score).length();
			for (int i = 0; i < count; i++) {
				int digit = Integer.parseInt(String.valueOf(score).substring(i, i + 1));
				drawSprite(x + i * digitWidth, y - 5, digitWidth, digitHeight,
						digit * digitWidth, 0, digits);
			}
		}
	}

	/**
	 * Layers a white outline, then yellow, orange and red bands over the full width, the left
	 * two-thirds and the left third, and then fills filled pixels black from the right end. For
	 * example, width 60 with filled 45 leaves only the first 15 red pixels showing.
	 */
	public final void drawBar(int x, int y, int width, int height, int filled) {
		this.graphics.setColor(255, 255, 255);
		this.graphics.fillRoundRect(x - 1, y - 1, width + 2, height + 2, 5, 5);
		this.graphics.setColor(0, 0, 0);
		this.graphics.fillRoundRect(x, y, width, height, 5, 5);
		this.graphics.setColor(247, 183, 0);
		this.graphics.fillRoundRect(x, y, width, height, 5, 5);
		this.graphics.setColor(247, 119, 0);
		this.graphics.fillRoundRect(x, y, width * 2 / 3, height, 5, 5);
		this.graphics.setColor(247, 0, 0);
		this.graphics.fillRoundRect(x, y, width / 3, height, 5, 5);
		this.graphics.setColor(0, 0, 0);
		this.graphics.fillRoundRect(x + width - filled, y, filled, height, 5, 5);
	}

	/**
	 * Draws the same bar as drawBar, then the score along the bottom and the lives count beside
	 * the icon in the bottom-right corner; the count starts 8 pixels left of the icon.
	 */
	public final void drawPanel(int x, int y, int width, int height,
			int filled, Sprite icon, Sprite digits) {
		int iconWidth = icon.getWidth();
		int iconHeight = icon.getHeight();
		this.graphics.setColor(255, 255, 255);
		this.graphics.fillRoundRect(x - 1, y - 1, width + 2, height + 2, 5, 5);
		this.graphics.setColor(0, 0, 0);
		this.graphics.fillRoundRect(x, y, width, height, 5, 5);
		this.graphics.setColor(247, 183, 0);
		this.graphics.fillRoundRect(x, y, width, height, 5, 5);
		this.graphics.setColor(247, 119, 0);
		this.graphics.fillRoundRect(x, y, width * 2 / 3, height, 5, 5);
		this.graphics.setColor(247, 0, 0);
		this.graphics.fillRoundRect(x, y, width / 3, height, 5, 5);
		this.graphics.setColor(0, 0, 0);
		this.graphics.fillRoundRect(x + width - filled, y, filled, height, 5, 5);
		drawScore(digits);
		drawNumber(screenWidth - iconWidth - 8,
				screenHeight - iconHeight, lives, digits);
		drawSprite(screenWidth - iconWidth, screenHeight - iconHeight - 5,
				iconWidth, iconHeight, 0, 0, icon);
	}
}
