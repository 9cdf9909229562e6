/*
 * Shows a full-screen shop page with two purchase entries on rows 1 and 3, a pointer icon beside
 * the selected row and labels at the bottom corners. Key handling works on the absolute key code,
 * so 7 goes back, 1 and 2 move between the two rows, and 5 or 6 passes the chosen purchase to the
 * game's ChargeScreen by setting its chargeStage and calling show. Going back from state 0 returns
 * the display to the game screen, while state 1 shows a fixed text page and going back from it
 * returns to state 0.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas extends FullCanvas {

	Image icon;
	String[] menuItems;
	/**
	 * Row of the highlighted entry; it only ever holds 1 or 3, the two purchase rows.
	 */
	int selection = 1;
	int width;
	int height;
	/**
	 * 0 is the shop list and 1 a text page; keyPressed handles navigation only in state 0.
	 */
	int menuState;
	Display display;
	GameAppBase midlet;
	/**
	 * While set, state 0 paints only the background frame and hides the list, the pointer and the
	 * labels.
	 */
	public static boolean shopVisible = false;

	/**
	 * Makes itself the current displayable once its items are in place, so paint always has them.
	 */
	MenuCanvas(GameAppBase midlet, Display display) {
		this.menuState = 0;
		this.selection = 1;
		this.display = display;
		this.midlet = midlet;
		this.width = 128;
		this.height = 128;
		try {
			this.icon = Image.createImage("/res/piktogramka-1.png");
		} catch (Exception e) {
			System.out.println("加载图片有问题");
		}
		this.menuItems = new String[7];
		this.menuItems[0] = "  ";
		this.menuItems[1] = "    购买  加  满血";
		this.menuItems[2] = "  ";
		this.menuItems[3] = "    购买 2000积分";
		this.menuItems[4] = "  ";
		this.menuItems[5] = "  ";
		this.menuItems[6] = "  ";
		this.display.setCurrent(this);
	}

	public final void paint(Graphics g) {
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setFont(font);
		int idx;
		switch (this.menuState) {
		case 0:
			drawFrame(g);
			if (!shopVisible) {
				// Rows 1 to 6 are drawn 20 pixels apart starting at y 40; the icon at selection *
				// 20 + 19 sits one pixel above its row, 40 pixels left of centre.
				for (idx = 1; idx < 7; idx++) {
					g.drawString(this.menuItems[idx],
							this.width / 2, idx * 20 + 20, Graphics.TOP|Graphics.HCENTER);
				}
				g.drawImage(this.icon, this.width / 2 - 40,
						selection * 20 + 19, Graphics.TOP|Graphics.HCENTER);
				g.drawString("购买", 0, this.height, Graphics.BOTTOM|Graphics.LEFT);
				g.drawString("返回", this.width, this.height, Graphics.BOTTOM|Graphics.RIGHT);
			}
			break;
		case 1:
			drawFrame(g);
			g.drawString("11111111,",
					this.width / 2, this.height / 2 - 20,
					Graphics.TOP|Graphics.HCENTER);
			g.drawString("22222222,",
					this.width / 2, this.height / 2,
					Graphics.TOP|Graphics.HCENTER);
			g.drawString("33333333,",
					this.width / 2, this.height / 2 + 20,
					Graphics.TOP|Graphics.HCENTER);
			g.drawString("返回", this.width, this.height, Graphics.BOTTOM|Graphics.RIGHT);
			break;
		}
		this.repaint();
	}

	public final void keyPressed(int key) {
		key = Math.abs(key);
		switch (key) {
		// Code 7, from either -7 or 7, goes back before the state switch runs; after leaving state
		// 1, the state-0 switch sees 7, which matches none of its cases.
		case 7:
			back();
			break;
		}
		switch (this.menuState) {
		case 0:
			switch (key) {
			case 1:
				if (this.selection == 1) {
					this.selection = 3;
				} else {
					this.selection -= 2;
				}
				break;
			case 2:
				if (this.selection == 3) {
					this.selection = 1;
				} else {
					this.selection += 2;
				}
				break;
			case 5:
			case 6:
				switch (this.selection) {
				case 1:
					buyFullHealth();
					break;
				case 3:
					buyScore();
					break;
				}
				break;
			}
			break;
		}
		this.repaint();
	}

	/**
	 * The full-health row sets chargeStage 2 before show, so the charge screen opens at that
	 * stage; the score row does the same with 4.
	 */
	private void buyFullHealth() {
		this.midlet.gameScreen.renderer.chargeStage = 2;
		this.midlet.gameScreen.renderer.show();
	}

	private void buyScore() {
		this.midlet.gameScreen.renderer.chargeStage = 4;
		this.midlet.gameScreen.renderer.show();
	}

	private void back() {
		if (this.menuState == 1) {
			this.menuState = 0;
		} else {
			this.display.setCurrent(this.midlet.gameScreen);
		}
	}

	/**
	 * Fills the screen, then an inner rectangle 6 pixels in from each edge, and leaves the colour
	 * set to the pale yellow used for the text drawn afterwards.
	 */
	private void drawFrame(Graphics g) {
		g.setColor(0, 91, 170);
		g.fillRect(0, 0, this.width, this.height);
		g.setColor(0, 0, 0);
		g.setColor(0, 91, 170);
		g.fillRect(6, 6, this.width - 12, this.height - 12);
		g.setColor(255, 255, 214);
	}

	/**
	 * Resets to the shop list on every opening and takes over the display.
	 */
	public final void show() {
		this.menuState = 0;
		this.display.setCurrent(this);
	}
}
