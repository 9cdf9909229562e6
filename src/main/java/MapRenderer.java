/*
 * Loads a level's tile grid from a classpath resource into the static map. drawMap then draws a
 * window of that grid over a background chosen by stage, moving GameScreen.clipTop and
 * GameScreen.rowsLeft on every draw and setting Stage.complete once the rows run out. loadLevel
 * has to run before drawMap, since map is null until then; loadLevel also sets game.visible or
 * calls game.renderer.show first. tilesPerRow, set from the stage or the level index, decides how
 * a tile number picks a cell in the tileset, while scrollY and patternRow carry the background
 * scroll from one draw to the next.
 */
import java.io.DataInputStream;
import java.io.InputStream;

public final class MapRenderer {
    public int tileRows;
    public int tileCols;
    public Sprite tileset;
    public static int tileWidth = 16;
    public static int tileHeight = 16;
    public GameScreen game;
    public int tilesPerRow;
    public static int viewCols = 8;
    public static int viewRows = 10;
    /**
     * Static, so every instance shares the last loaded level. drawMap reads the first index as the
     * row; loadLevel sizes that index by tileCols, the second header byte.
     */
    public static byte[][] map;
    /**
     * Background offset in pixels, below 0 after each step: the block modes wrap it by 64 and the
     * pattern mode resets it to -16.
     */
    int scrollY = 0;
    /**
     * Twelve rows of nine 1-based tile numbers for the stage-1 background; rows 6 to 11 repeat
     * rows 0 to 5.
     */
    int[][] pattern = {
            {54, 10, 11, 12, 13, 14, 15, 16, 49}, {17, 18, 19, 20, 21, 22, 23, 24, 56},
            {25, 26, 27, 28, 29, 30, 31, 32, 31}, {33, 34, 35, 36, 37, 38, 39, 40, 31},
            {41, 42, 43, 44, 45, 46, 47, 48, 46}, {49, 50, 51, 52, 53, 54, 55, 56, 17},
            {54, 10, 11, 12, 13, 14, 15, 16, 49}, {17, 18, 19, 20, 21, 22, 23, 24, 56},
            {25, 26, 27, 28, 29, 30, 31, 32, 31}, {33, 34, 35, 36, 37, 38, 39, 40, 31},
            {41, 42, 43, 44, 45, 46, 47, 48, 46}, {49, 50, 51, 52, 53, 54, 55, 56, 17}
    };
    int patternRow = 0;

    public MapRenderer(GameScreen game, Sprite tiles) {
        this.game = game;
        this.tileset = tiles;
        this.tileCols = 0;
        this.tileRows = 0;
        // Stages other than 0, 1 and 2 leave tilesPerRow as it was, which is 0 for a new renderer.
        selectTileset(GameScreen.stage);
    }

    private void selectTileset(int stage) {
        if (stage == 0) this.tilesPerRow = 6;
        else if (stage == 1) this.tilesPerRow = 8;
        else if (stage == 2) this.tilesPerRow = 4;
    }

    public final boolean loadLevel(int levelIndex, Sprite newTileset) {
        // When renderer.sendStatus1 is 2, the renderer is shown at chargeStage 3 and game.visible
        // is left alone. Otherwise a levelIndex at or above renderer.level hides the game and
        // shows the renderer at chargeStage 1: with level 3, index 2 stays visible and index 3
        // does not. Loading goes on in every case, and the result is always true.
        if (this.game.renderer.sendStatus1 == 2) {
            this.game.renderer.chargeStage = 3;
            this.game.renderer.show();
        } else {
            if (levelIndex > this.game.renderer.level - 1) this.game.visible = false;
            else this.game.visible = true;
            if (!this.game.visible) {
                this.game.renderer.chargeStage = 1;
                this.game.renderer.show();
            }
        }
        // Cleared before reading, so a read that fails before the array is made leaves map null
        // rather than holding the previous level.
        map = null;
        this.tileset = newTileset;
        selectTileset(levelIndex);
        String path = "/res/data/" + levelIndex + ".data";
        InputStream is = getClass().getResourceAsStream(path);
        DataInputStream dis = new DataInputStream(is);
        // Read errors are swallowed. A missing resource gives a null stream, whose readByte fails
        // here and whose close fails below; both failures are ignored.
        try {
            // The file holds a signed byte, then an unsigned byte (up to 255), then one byte per
            // cell in the order the loops below take them.
            this.tileRows = dis.readByte();
            this.tileCols = unsignedByte(dis.readByte());
            // Ten map rows fit on screen, so rowsLeft counts the scroll steps left. 40 entries give
            // 30 steps.
            GameScreen.rowsLeft = this.tileCols - 10;
            map = new byte[this.tileCols][this.tileRows];
            for (int c = 0; c < this.tileCols; c++) {
                for (int r = 0; r < this.tileRows; r++) map[c][r] = dis.readByte();
            }
        } catch (Exception e) {
        }
        // The stream is closed whether or not the read went through.
        try {
            dis.close();
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Draws viewRows by viewCols tiles from (startRow, startCol) at px, py, on top of the
     * background drawn first. Value 0 is left empty; value v takes cell ((v-1) % tilesPerRow,
     * (v-1) / tilesPerRow), so with 6 per row a value of 8 draws source (16, 16).
     */
    public final void drawMap(int startCol, int startRow, int px, int py) {
        drawBackground(GameScreen.stage);
        int drawRow = 0;
        for (int mapRow = startRow; mapRow < startRow + viewRows; mapRow++) {
            int drawCol = 0;
            for (int mapCol = startCol; mapCol < startCol + viewCols; mapCol++) {
                int tx = (map[mapRow][mapCol] - 1) % this.tilesPerRow;
                int ty = (map[mapRow][mapCol] - 1) / this.tilesPerRow;
                if (map[mapRow][mapCol] != 0) this.game.drawSprite(px + tileWidth * drawCol, py + tileHeight * drawRow, tileWidth, tileHeight, tx * tileWidth, tileHeight * ty, this.tileset);
                drawCol++;
            }
            drawRow++;
        }
        // Scroll down one tile row at a time until the map runs out
        GameScreen.clipTop += 2;
        if (GameScreen.clipTop >= 0) {
            if (GameScreen.rowsLeft > 0) {
                GameScreen.rowsLeft--;
                GameScreen.clipTop -= tileHeight;
            } else {
                GameScreen.clipTop = 0;
                if (!Stage.complete) Stage.complete = true;
            }
        }
    }

    /**
     * Stages other than 0, 1 and 2 draw no background.
     */
    private void drawBackground(int stage) {
        if (stage == 0) scrollBackground();
        else if (stage == 1) scrollPattern();
        else if (stage == 2) scrollWaves();
    }

    /**
     * Covers the screen with 48 by 64 copies of the tileset's top-left block, 3 across and 5 down,
     * moved 6 px per call. Wrapping scrollY by 64, the block height, keeps the copies seamless.
     * Example: -4 becomes 2, then -62.
     */
    private void scrollBackground() {
        for (int row = 0; row <= 4; row++) {
            for (int col = 0; col < 3; col++) this.game.drawSprite(col * 3 * tileWidth, this.scrollY + tileHeight * 4 * row, tileWidth * 3, 4 * tileHeight, 0, 0, this.tileset);
        }
        this.scrollY += 6;
        if (this.scrollY >= 0) this.scrollY -= 4 * tileHeight;
    }

    private void scrollPattern() {
        int drawRow = 0;
        // Rows past 11 wrap, so starting at patternRow 11 draws row 11, then rows 0 to 8.
        for (int mapRow = this.patternRow; mapRow < this.patternRow + 10; mapRow++) {
            int drawCol = 0;
            for (int c = 0; c < 9; c++) {
                if (mapRow < 12) {
                    int tx = (this.pattern[mapRow][c] - 1) % this.tilesPerRow;
                    int ty = (this.pattern[mapRow][c] - 1) / this.tilesPerRow;
                    this.game.drawSprite(tileWidth * drawCol, this.scrollY + tileHeight * drawRow, tileWidth, tileHeight, tx * tileWidth, tileHeight * ty, this.tileset);
                } else {
                    // Wrap around to the start of the pattern
                    int tx = (this.pattern[mapRow - 12][c] - 1) % this.tilesPerRow;
                    int ty = (this.pattern[mapRow - 12][c] - 1) / this.tilesPerRow;
                    this.game.drawSprite(tileWidth * drawCol, this.scrollY + tileHeight * drawRow, tileWidth, tileHeight, tx * tileWidth, tileHeight * ty, this.tileset);
                }
                drawCol++;
            }
            drawRow++;
        }
        this.scrollY += 6;
        // When scrollY reaches 0 it resets to -16 and patternRow steps back one, so a new row
        // enters at the top. Any overshoot past 0 is dropped: -4 becomes 2 and then -16.
        if (this.scrollY >= 0) {
            this.scrollY = -tileWidth;
            this.patternRow--;
            if (this.patternRow < 0) this.patternRow = 11;
        }
    }

    /**
     * Draws the same 3 by 5 block layout as scrollBackground, from whatever tileset the level
     * loaded.
     */
    private void scrollWaves() {
        for (int row = 0; row <= 4; row++) {
            for (int col = 0; col < 3; col++) this.game.drawSprite(col * 3 * tileWidth, this.scrollY + tileHeight * 4 * row, tileWidth * 3, 4 * tileHeight, 0, 0, this.tileset);
        }
        this.scrollY += 6;
        if (this.scrollY >= 0) this.scrollY -= 4 * tileHeight;
    }

    /**
     * Maps a signed byte to the range 0 to 255: -1 becomes 255 and 5 stays 5.
     */
    private static int unsignedByte(byte b) {
        int value = b;
        if (b < 0) value += 256;
        return value;
    }
}
