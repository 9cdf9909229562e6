/*
 * Full-screen shop canvas: in state 0 it lists two purchase rows with a cursor image beside the
 * selected one, and a confirm key sets the game screen renderer's chargeStage (2 or 4 by row) and
 * shows it. State 1 is a text page; goBack steps from it to the list, or from the list back to the
 * game screen. paint requests another repaint each time, so the canvas keeps redrawing while
 * shown.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShopCanvas extends Canvas {
    Display display;
    Image pictogram;
    GameAppBase app;
    String[] menuLines;
    int selectedRow;
    int canvasWidth;
    int canvasHeight;
    int state;
    public static boolean showOptions = true;

    /**
     * Starts on row 1; only rows 1 and 3 of menuLines hold text. If the image fails to load a
     * message is printed and pictogram stays null.
     */
    ShopCanvas(GameAppBase app, Display display) {
        this.selectedRow = 1;
        this.state = 0;
        this.setFullScreenMode(true);
        this.display = display;
        this.app = app;
        this.canvasWidth = 128;
        this.canvasHeight = 116;

        try {
            this.pictogram = Image.createImage("/res/piktogramka-1.png");
        } catch (Exception e) {
            System.out.println("加载图片有问题");
        }

        this.menuLines = new String[7];
        this.menuLines[0] = new String("  ");
        this.menuLines[1] = new String("    购买  加  满血");
        this.menuLines[2] = new String("  ");
        this.menuLines[3] = new String("    购买 2000积分");
        this.menuLines[4] = new String("  ");
        this.menuLines[5] = new String("  ");
        this.menuLines[6] = new String("  ");
    }

    public final void paint(Graphics g) {
        g.setFont(Font.getFont(0, 0, 8));
        switch(this.state) {
        case 0:
            this.drawBackground(g);
            // The list, cursor and corner labels appear only while showOptions is false.
            if(!showOptions) {
            for(int i = 1; i < 7; ++i) {
                g.drawString(this.menuLines[i], this.canvasWidth / 2, i * 20 + 20, 17);
            }

            // The cursor is centred 40 px left of the middle, 1 px above its row's text at
            // y=row*20+20.
            g.drawImage(this.pictogram, this.canvasWidth / 2 - 40, this.selectedRow * 20 + 19, 17);
            // Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, placing the labels in the lower
            // corners.
            g.drawString("返回", 0, this.canvasHeight, 36);
            g.drawString("购买", this.canvasWidth, this.canvasHeight, 40);
        }
            break;
        case 1:
            this.drawBackground(g);
            g.drawString("11111111,", this.canvasWidth / 2, this.canvasHeight / 2 - 20, 17);
            g.drawString("22222222,", this.canvasWidth / 2, this.canvasHeight / 2, 17);
            g.drawString("33333333,", this.canvasWidth / 2, this.canvasHeight / 2 + 20, 17);
            g.drawString("返回", this.canvasWidth, this.canvasHeight, 40);
        }

        this.repaint();
    }

    public final void keyPressed(int i) {
        byte action = -1;
        switch(Math.abs(i)) {
        case 21:
            action = 0;
            break;
        }

        switch(action) {
        // No break here: after goBack the key still reaches the state switch, where 21 matches no
        // case, so only a repaint follows.
        case 0:
            this.goBack();
        default:
            switch(this.state) {
            case 0:
                switch(Math.abs(i)) {
                // Keys 1 and 6 move between rows 1 and 3, wrapping at each end; with two rows both
                // act as a toggle, e.g. row 1 and key 6 gives 3, key 6 again gives 1.
                case 1:
                    if(this.selectedRow != 1) {
                        this.selectedRow -= 2;
                    } else {
                        this.selectedRow = 3;
                    }
                    break;
                case 6:
                    if(this.selectedRow != 3) {
                        this.selectedRow += 2;
                    } else {
                        this.selectedRow = 1;
                    }
                break;
                case 20:
                    case 22:
                    switch(this.selectedRow) {
                    case 1:
                        this.startItemPurchase();
                        break;
                    case 3:
                        this.startPointPurchase();
                    }
                }
            }

            this.repaint();
        }
    }

    private void startItemPurchase() {
        // chargeStage chooses the charge prompt that shows.
        this.app.gameScreen.renderer.chargeStage = 2;
        this.app.gameScreen.renderer.show();
    }

    private void startPointPurchase() {
        // Same as startItemPurchase with stage 4 for the point row.
        this.app.gameScreen.renderer.chargeStage = 4;
        this.app.gameScreen.renderer.show();
    }

    /**
     * From the text page this returns to the list; from the list it returns to the game screen.
     */
    private void goBack() {
        if(this.state == 1) {
            this.state = 0;
        } else {
            this.display.setCurrent(this.app.gameScreen);
        }
    }

    private void drawBackground(Graphics g) {
        g.setColor(0, 91, 170);
        g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
        g.setColor(0, 0, 0);
        g.setColor(0, 91, 170);
        g.fillRect(6, 6, this.canvasWidth - 12, this.canvasHeight - 12);
        // Leaves the pale text colour set for the strings the caller draws next.
        g.setColor(255, 255, 214);
    }

    /**
     * Resets to the list state before showing, so the shop opens on the list.
     */
    public final void show() {
        this.state = 0;
        this.display.setCurrent(this);
    }
}
