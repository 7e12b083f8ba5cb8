import javax.microedition.lcdui.Graphics;

public final class TileMap {

    public TileMap(SpriteSheet spritesheet, byte abyte0[][], byte abyte1[][], byte abyte2[][], int i, int j, int k, int l, int i1, int j1, int k1) {
        sheet = spritesheet;
        tiles = abyte0;
        overlays = abyte1;
        mapLayout = abyte2;
        tileWidth = 16;
        tileHeight = 16;
        layerCount = 3;
        frameCount = 0;
        srcXs = new short[layerCount];
        srcYs = new short[layerCount];
        srcWs = new short[layerCount];
        srcHs = new short[layerCount];
        offsets = new short[layerCount];
        addFrame(0, 0, 0, 16, 16);
        addFrame(3, 0, 0, 16, 16);
        addFrame(3, 0, 14, 16, 4);
        ready = true;
    }

    private void addFrame(int i, int j, int k, int l, int i1) {
        srcXs[frameCount] = (short) i;
        srcYs[frameCount] = (short) j;
        srcWs[frameCount] = (short) k;
        srcHs[frameCount] = (short) l;
        offsets[frameCount] = (short) i1;
        frameCount++;
    }

    public final int getPixelWidth() {
        return tiles[0].length * tileWidth;
    }

    public final int getPixelHeight() {
        return tiles.length * tileHeight;
    }

    protected final void drawTile(Graphics graphics, int i, int j, int k, int l) {
        if (i < 0 || i > mapLayout[0].length - 1 || j < 0 || j > mapLayout.length - 1) {
            return;
        }
        sheet.drawFrame(graphics, tiles[j][i], k * tileWidth, l * tileHeight);
        if (overlays[j][i] != -1) {
            sheet.drawFrame(graphics, overlays[j][i], k * tileWidth, l * tileHeight);
        }
    }

    protected final void drawCell(Graphics graphics, int i, int j, int k, int l) {
        if (i < 0 || i > mapLayout[0].length - 1 || j < 0 || j > mapLayout.length - 1) {
            return;
        }
        if (tiles[j][i] == 0) {
            return;
        }
        sheet.drawFrame(graphics, tiles[j][i], k, l);
        if (overlays[j][i] != -1) {
            sheet.drawFrame(graphics, overlays[j][i], k, l);
        }
    }

    public boolean ready;
    private SpriteSheet sheet;
    protected byte tileWidth;
    protected byte tileHeight;
    private short layerCount;
    private short frameCount;
    protected short srcXs[];
    protected short srcYs[];
    protected short srcWs[];
    protected short srcHs[];
    protected short offsets[];
    protected byte tiles[][];
    private byte overlays[][];
    protected byte mapLayout[][];
}
