/*
 * Draws cells of a tile map from one sprite sheet, using a base tile grid plus an overlay grid
 * where -1 means no overlay. It also keeps three per-kind boxes of mask, offset and size in
 * parallel arrays. drawTile places a cell at its destination column and row times 16 pixels.
 * drawCell places it at a pixel position and skips base tile 0. Both skip cells outside
 * mapLayout's bounds.
 */
import javax.microedition.lcdui.Graphics;

public final class TileMap {

    public TileMap(SpriteSheet sheet, byte tiles[][], byte overlays[][], byte mapLayout[][], int tileW, int tileH, int ledgeX, int ledgeY, int ledgeWidth, int ledgeHeight, int reserved) {
        this.sheet = sheet;
        this.tiles = tiles;
        this.overlays = overlays;
        this.mapLayout = mapLayout;
        tileWidth = 16;
        tileHeight = 16;
        kindCount = 3;
        addedKinds = 0;
        boxMasks = new short[kindCount];
        boxX = new short[kindCount];
        boxY = new short[kindCount];
        boxWidths = new short[kindCount];
        boxHeights = new short[kindCount];
        // These three kinds fill the arrays sized by kindCount, so another addKind would run past
        // them; the third box starts 14 pixels down and is 4 high.
        addKind(0, 0, 0, 16, 16);
        addKind(3, 0, 0, 16, 16);
        addKind(3, 0, 14, 16, 4);
        ready = true;
    }

    private void addKind(int mask, int x, int y, int width, int height) {
        boxMasks[addedKinds] = (short) mask;
        boxX[addedKinds] = (short) x;
        boxY[addedKinds] = (short) y;
        boxWidths[addedKinds] = (short) width;
        boxHeights[addedKinds] = (short) height;
        addedKinds++;
    }

    public final int getPixelWidth() {
        // Width in pixels from the first row's length; e.g. 20 columns give 320.
        return tiles[0].length * tileWidth;
    }

    public final int getPixelHeight() {
        return tiles.length * tileHeight;
    }

    protected final void drawTile(Graphics graphics, int col, int row, int destCol, int destRow) {
        // The bounds come from mapLayout, but tiles and overlays are the arrays indexed, so both
        // need at least mapLayout's size.
        if (col < 0 || col > mapLayout[0].length - 1 || row < 0 || row > mapLayout.length - 1) {
            return;
        }
        sheet.drawFrame(graphics, tiles[row][col], destCol * tileWidth, destRow * tileHeight);
        if (overlays[row][col] != -1) {
            sheet.drawFrame(graphics, overlays[row][col], destCol * tileWidth, destRow * tileHeight);
        }
    }

    protected final void drawCell(Graphics graphics, int col, int row, int x, int y) {
        if (col < 0 || col > mapLayout[0].length - 1 || row < 0 || row > mapLayout.length - 1) {
            return;
        }
        if (tiles[row][col] == 0) {
            return;
        }
        sheet.drawFrame(graphics, tiles[row][col], x, y);
        if (overlays[row][col] != -1) {
            sheet.drawFrame(graphics, overlays[row][col], x, y);
        }
    }

    public boolean ready;
    private SpriteSheet sheet;
    protected byte tileWidth;
    protected byte tileHeight;
    private short kindCount;
    private short addedKinds;
    protected short boxMasks[];
    protected short boxX[];
    protected short boxY[];
    protected short boxWidths[];
    protected short boxHeights[];
    protected byte tiles[][];
    private byte overlays[][];
    protected byte mapLayout[][];
}
