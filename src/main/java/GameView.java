/*
 * Runs the game's full-screen canvas: a pool of 25 reusable sprite slots, a loop thread paced to
 * about 50 ms per pass, key and command routing, and drawing helpers. The constructor builds the
 * pool and the start menu and asks the scene manager to show it; paint and the key handlers then
 * forward to menuState. graphics holds the paint context only during paint, so the helpers are
 * called from a screen's drawMenu.
 */
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

final class GameView extends GameCanvas implements Runnable, CommandListener{

  public Graphics graphics = null;
  short spriteCount = 0, loadCursor = 0;
  Sprite[] sprites;
  public MenuScreen menuState = null;
  Thread gameThread = null;
  private long totalElapsed, startTime;
  static int canvasHeight, canvasWidth;
  MenuScreen gameState = null;
  StartMenu startMenu = null;
  SceneManager sceneManager = null;
  boolean canvasWasHidden = false;
  private Random rng = new Random();
  public static boolean wasPaused = false, paused = false;
  public static int score = 10000, points = 0, page = 0, countdownTimer = 0, chapter = 3, playMode, MIN_OFFSET_X = -16, MIN_OFFSET_Y = -8, level;
  public static boolean returnToMenu = false, restartRequested = false, showBattleScreen = false, inMenu = false,
  gameOverState = false, isPaused = false;
  GameAppBase midletRef;
  ChargeScreen loadingScreen;
  ShopCanvas shopCanvas;
  boolean isPausedState = false;
  boolean exitFlag = false;
  
  /**
   * Returns i..j inclusive by taking the random value's magnitude modulo j-i+1 and adding i.
   * Example: i=3, j=5 gives k%3 in 0..2, so a result of 3..5.
   */
  public final int randomInt(int i, int j){
	 int k;
	 if ((k = rng.nextInt()) < 0)
	 {
	 	k = -k;
	 }
     int l = j + 1;
     l -= i;
     k %= l;
     k += i;
     return k;
  }
  
  /**
   * super(false) keeps key events flowing to keyPressed. All 25 slots are created up front so
   * later loads reuse them, and sceneManager is initialised with this view before its first
   * transition.
   */
  public GameView(GameAppBase gameAppBase)
  {
    super(false);
    setFullScreenMode(true);
    midletRef = gameAppBase;
    loadingScreen = new ChargeScreen(midletRef, midletRef.display);
    shopCanvas = new ShopCanvas(midletRef, midletRef.display);
    canvasWidth = 128;
    canvasHeight = 119;
    sprites = new Sprite[25];
    for(int i = 24; i >= 0; i--)
      sprites[i] = new Sprite();

    startMenu = new StartMenu();
    sceneManager = new SceneManager();
    sceneManager.init(this);
    sceneManager.transition(null, startMenu, false);
  }
  
  /**
   * Resets every slot and rewinds both counters, so addSprite and nextSprite start again at slot
   * 0.
   */
  protected final void clearSprites(){
    for (int i = sprites.length - 1; i >= 0; i--)
      sprites[i].reset();

    spriteCount = 0;
    loadCursor = 0;
  }

  /**
   * At most 25 loads fit between clears; a 26th throws ArrayIndexOutOfBoundsException.
   */
  protected final Sprite addSprite(String s){
    sprites[spriteCount].load(s);
    spriteCount++;
    return sprites[spriteCount-1];
  }

  protected final Sprite nextSprite(){
    // loadCursor is 1-based and cycles over the loaded slots 0..spriteCount-1.
    // Example: spriteCount=2 yields slots 0, 1, 0, ...
    if(++loadCursor > spriteCount)
      loadCursor = 1;

    return sprites[loadCursor-1];
  }
  
  /**
   * Checks against the pool size, not spriteCount, so an unloaded slot can be returned.
   */
  protected final Sprite getSprite(int i){
    return (i >= 0 && i < 25) ? sprites[i] : null;
  }

  /**
   * Coming back after hideNotify while the game screen is active and the game is not over sets
   * restartRequested; the hidden flag is then cleared.
   */
  protected final void showNotify(){
    repaint();
    if(canvasWasHidden){
      if(menuState.equals(gameState) && !gameOverState)
        restartRequested = true;
      canvasWasHidden = false;
    }
    repaint();
  }
  
  protected final void hideNotify(){
    canvasWasHidden = true;
  }
  
  public final void paint(Graphics g){

    graphics = g;
    menuState.drawMenu();
    graphics = null;
    
  }
  
  /**
   * Backdates startTime by the time already run so elapsed time resumes. Example: stopped after
   * 4000 ms and restarted at T gives startTime T-4000.
   */
  public final void startThread(){
	startTime = System.currentTimeMillis() - totalElapsed;
	gameThread = new Thread(this);
	gameThread.start();
  }
  
  /**
   * Clearing gameThread fails run's identity check, ending the loop after its current pass.
   */
  private void stopThread(){
    totalElapsed = System.currentTimeMillis() - startTime;
	gameThread = null;
  }
  
  public final void requestExit(){
    exitFlag = true;
  } 
  
  private void updateFrame(){
	if(menuState == null) 
     return;
     
    repaint(0, 0, canvasWidth, canvasHeight);

    // serviceRepaints waits for paint, so the frame is drawn before the exit check.
    serviceRepaints();

    // After requestExit the loop stops and a TimedScreen built with 128, 116 and 5000 replaces
    // this canvas.
    if(exitFlag){
      stopThread();
      midletRef.display.setCurrent(new TimedScreen(midletRef, 128, 116 ,5000));
    }
  }
  
  public final void drawSpriteAt(int x, int y, int width, int height, int srcX, int srcY, Sprite sprite){
    if(sprite.image == null || graphics == null)
      return;

    // Only the width by height rectangle at (x,y) is drawn. The image is shifted by (srcX,srcY),
    // so that region of the image appears there.
    graphics.setClip(x, y, width, height);
    graphics.drawImage(sprite.image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
    // Restores the full-canvas clip so later drawing is not confined to this sprite's rectangle.
    graphics.setClip(0, 0, canvasWidth, canvasHeight);
  }

  public final void commandAction(Command command, Displayable displayable){
    // Type 4 is Command.OK and reaches the screen as key -6; any other command arrives as -7.
    if (command.getCommandType() == 4){
    	menuState.handleKey(-6);
    }else{
    	menuState.handleKey(-7);
    }
  }
  
  protected final void keyPressed(int keyCode){
    menuState.handleKey(mapKeyCode(keyCode));
  }
  
  protected final void keyReleased(int keyCode){
    menuState.handleKeyRelease(mapKeyCode(keyCode));
  }
  
  private static int mapKeyCode(int keyCode)
  {
  	System.out.println(keyCode);
    // Matching on the absolute value makes -52 and 52 both give -3.
    switch(Math.abs(keyCode))
    {
    case 50: // '2'
    case 1:
	  return -1;
	   
    case 52: // '4'
    case 2:
      return -3;

    case 56: // '8'
    case 6:
      return -2;

    case 54: // '6'
    case 5:
      return -4;
      
    case 21:
      return -7;

    case 22:
      return -6;
    }
    // Unmapped codes pass through with their sign, so 53 reaches the screen as 53.
    return keyCode;
  }

  public final void run(){
    Thread thread = Thread.currentThread();
    try{
      // Loops while this thread is still gameThread; an interrupt ends it.
      while(thread == gameThread){
        long curTime = System.currentTimeMillis();
      	// While ChargeScreen is active only the loading screen repaints, and the game frame, exit
      	// check included, is skipped.
      	if(!ChargeScreen.active)
      	{
          updateFrame();
      	}else{
      	  loadingScreen.repaint();
      	}
        long elapsed = System.currentTimeMillis() - curTime;
        // A pass of 20 ms is followed by a 30 ms wait; wait needs this object's monitor, hence the
        // synchronized block. Passes of 50 ms or more only yield.
        if(elapsed < 50){
          synchronized(this){
            wait(50 - elapsed);
            continue;
          }
        }
        Thread.yield();
      }
    }catch(InterruptedException interruptedexception){ 
    
    }
  }
  
  public final void drawMainMenuButtons(){
  
    Font font = Font.getDefaultFont();
    
    graphics.setColor(255, 0, 0);
    // Anchor 17 is HCENTER|TOP, centring these on x=64; 20 is TOP|LEFT.
    graphics.drawString("返回主菜单", 64, 38, 17);
    graphics.drawString("购买道具菜单", 64, 58, 17);
    graphics.drawString("购买", 0, canvasHeight - 40, 20);
    graphics.drawString("菜单", canvasWidth - font.stringWidth("取消"), canvasHeight - 40, 20);
  }

  public final void drawPauseScreen(){
  
    Font font = Font.getDefaultFont();
    
    graphics.setColor(255, 0, 0);
    // Each line starts half its width left of centre; the second sits 18 px lower.
    graphics.drawString("暂停游戏", canvasWidth / 2 - font.stringWidth("暂停游戏") / 2, canvasHeight / 2, 20);
    graphics.drawString("按右软键开始游戏", canvasWidth / 2 - font.stringWidth("按右软键开始游戏") / 2, canvasHeight / 2 + 18, 20);
  }

  public final void drawTextLines(String lines[], int i){
    Font font = Font.getFont(64, 0, 8);
    graphics.setFont(font);
    int j = font.getHeight();
    int k = canvasHeight / j;
    graphics.setColor(255, 255, 255);
    graphics.fillRect(0, 0, canvasWidth, canvasHeight);
    graphics.setColor(0, 0, 0);
    // A negative or past-the-end start falls back to 0.
    if(i < 0)
      i = 0;
    if(i >= lines.length)
      i = 0;
    // Draws at most k lines, with k being canvasHeight over the line height. A 16-pixel font
    // gives k=7, so seven lines.
    for(int l = i; l < lines.length && l - i < k; l++)
      graphics.drawString(lines[l], canvasWidth / 2 - font.stringWidth(lines[l]) / 2, (l - i) * j, 20);
  }

  final void drawNumberAt(int x, int y, int value, Sprite digits){
    // digits is a strip of ten equal glyphs; digit d is clipped from x=d*digitWidth. Example: 305
    // with 6-px glyphs reads source x 18, 0 and 30. Negative values draw nothing.
    int digitWidth = digits.getWidth() / 10;
    int digitHeight = digits.getHeight();
    if(value >= 0){
      for(int i = 0; i < String.valueOf(value).length(); i++)
        drawSpriteAt(x + i * digitWidth, y, digitWidth, digitHeight, Integer.parseInt(String.valueOf(value).substring(i, i + 1)) * digitWidth, 0, digits);

    }
  }
  
  private void drawScore(Sprite sprite1)
  {
    int i = sprite1.getWidth() / 10;
    int j = sprite1.getHeight();
    // Centres score along the bottom edge, 5 px up. Example: 10000 with 8-px glyphs is 40 px wide
    // and starts at 64-20=44. Scores of 0 or less draw nothing.
    int k = canvasWidth / 2 - (String.valueOf(score).length() * i) / 2; 
    int l = canvasHeight - j;
    if(score > 0){
      for(int i1 = 0; i1 < String.valueOf(score).length(); i1++)
        drawSpriteAt(k + i1 * i, l - 5, i, j, Integer.parseInt(String.valueOf(score).substring(i1, i1 + 1)) * i, 0, sprite1);

    }
  }
  
  /**
   * Draws a k by l bar at (i,j) inside a 1-px white rim: yellow across the width, overlaid by
   * orange on the left two thirds and red on the left third.
   */
  public final void drawBar(int i, int j, int k, int l, int i1){
    graphics.setColor(255, 255, 255);
    graphics.fillRoundRect(i - 1, j - 1, k + 2, l + 2, 5, 5);
    graphics.setColor(0, 0, 0);
    graphics.fillRoundRect(i, j, k, l, 5, 5);
    graphics.setColor(247, 183, 0);
    graphics.fillRoundRect(i, j, k, l, 5, 5);
    graphics.setColor(247, 119, 0);
    graphics.fillRoundRect(i, j, k * 2 / 3, l, 5, 5);
    graphics.setColor(247, 0, 0);
    graphics.fillRoundRect(i, j, k / 3, l, 5, 5);
    graphics.setColor(0, 0, 0);
    // Blacks out the rightmost i1 pixels as the emptied part; k=60, i1=15 leaves red 0-20, orange
    // 20-40 and yellow 40-45 visible.
    graphics.fillRoundRect((i + k) - i1, j, i1, l, 5, 5);
  }

  public final void drawPurchaseBar(int i, int j, int k, int l, int i1, Sprite sprite1, Sprite sprite2){
    int j1 = sprite1.getWidth();
    int k1 = sprite1.getHeight();
    graphics.setColor(255, 255, 255);
    graphics.fillRoundRect(i - 1, j - 1, k + 2, l + 2, 5, 5);
    graphics.setColor(0, 0, 0);
    graphics.fillRoundRect(i, j, k, l, 5, 5);
    graphics.setColor(247, 183, 0);
    graphics.fillRoundRect(i, j, k, l, 5, 5);
    graphics.setColor(247, 119, 0);
    graphics.fillRoundRect(i, j, k * 2 / 3, l, 5, 5);
    graphics.setColor(247, 0, 0);
    graphics.fillRoundRect(i, j, k / 3, l, 5, 5);
    graphics.setColor(0, 0, 0);
    graphics.fillRoundRect((i + k) - i1, j, i1, l, 5, 5);
    // Besides the same bar as drawBar, adds the centred score, the points starting 8 px left of
    // the icon column, and sprite1 as a bottom-right icon.
    drawScore(sprite2);
    drawNumberAt(canvasWidth - j1 - 8, canvasHeight - k1, points, sprite2);
    drawSpriteAt(canvasWidth - j1, canvasHeight - k1 - 5, j1, k1, 0, 0, sprite1);
  }
}
