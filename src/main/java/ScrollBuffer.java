/*
 * Holds an off-screen image a few 16-pixel tiles larger than the view and uses it as a ring buffer
 * for a scrolling view. The constructor sizes and clears the image, then calls resetScroll. scroll
 * moves the view and tracks its slack inside the tile window. When the view runs past an edge,
 * scroll shifts that window by whole tiles and records the shift in the tilesShift, shift and
 * wrapCount fields and the wrapped flags for callers to read. drawWrapped copies the visible part
 * to the screen at srcX, srcY.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollBuffer {

    public int x;
    public int y;
    public short srcX;
    public short srcY;
    public short width;
    public short height;
    protected short marginX;
    protected short marginY;
    /**
     * offX is how far the view's left edge sits past the tile window's left edge, and remX is the
     * spare pixels to its right. Their sum stays bufW - width through every scroll and shift. offY
     * and remY work the same way vertically.
     */
    private short offX;
    private short remX;
    private short offY;
    private short remY;
    protected short tilesX;
    protected short tilesY;
    private short tileW;
    private short tileH;
    private short bufW;
    private short bufH;
    private short bufOffX;
    private short bufOffY;
    protected short tilesShiftX;
    protected short tilesShiftY;
    protected short wrapCountX;
    protected short wrapCountY;
    protected short shiftX;
    protected short shiftY;
    protected boolean wrappedRight;
    protected boolean wrappedLeft;
    protected boolean wrappedTop;
    protected boolean wrappedBottom;
    private Image backBuffer;
    protected Graphics backGraphics;
    protected boolean enabled;

    public ScrollBuffer(int left, int top, int width, int height, int tileWidth, int tileHeight, int reserved, boolean useBuffer) {
        srcX = (short) left;
        srcY = (short) top;
        this.width = (short) width;
        this.height = (short) height;
        enabled = true;
        if (!enabled) {
            return;
        }
        marginX = (short) ((width / 16) + 2);
        marginY = (short) ((height / 16) + 2);
        tileW = 16;
        tileH = 16;
        // Whole tiles covering the view plus three spare; e.g. width 240 gives 240 / 16 + 3 = 18
        // columns and bufW 18 << 4 = 288 pixels.
        tilesX = (short) ((width / 16) + 3);
        tilesY = (short) ((height / 16) + 3);
        bufW = (short) ((width / 16 + 3) << 4);
        bufH = (short) ((height / 16 + 3) << 4);
        backBuffer = Image.createImage(bufW, bufH);
        GameUtil.log((new StringBuffer()).append("Create BackBuffer : ").append(bufW).append(" x ").append(bufH).toString());
        backGraphics = backBuffer.getGraphics();
        backGraphics.setColor(0);
        backGraphics.fillRect(0, 0, bufW, bufH);
        // This has to come after bufW and bufH are set, because remX and remY are derived from
        // them.
        resetScroll();
    }

    public final int getCenterX() {
        return x + (width >> 1);
    }

    public final int getCenterY() {
        return y + (height >> 1);
    }

    protected final void resetScroll() {
        x = 0;
        y = 0;
        offX = 0;
        remX = (short) (bufW - width);
        offY = 0;
        remY = (short) (bufH - height);
        bufOffX = 0;
        bufOffY = 0;
        tilesShiftX = 0;
        tilesShiftY = 0;
        wrapCountX = 0;
        wrapCountY = 0;
        shiftX = 0;
        shiftY = 0;
    }

    protected final void scroll(int dx, int dy) {
        x += dx;
        y += dy;
        if (!enabled) {
            return;
        }
        offX += dx;
        remX -= dx;
        offY += dy;
        remY -= dy;
        // Cleared on each call so the two values report only the tiles shifted by this call.
        tilesShiftX = 0;
        tilesShiftY = 0;
        // x modulo bufW, moved into range for negative x; e.g. x = -10 with bufW 288 gives -10 %
        // 288 = -10, so 278.
        bufOffX = (short) (x >= 0 ? x % bufW : bufW + (x % bufW));
        bufOffY = (short) (y >= 0 ? y % bufH : bufH + (y % bufH));
        // The view has run past the window's right end, so the window moves right by enough whole
        // tiles to make remX non-negative. For example, remX -5 gives 5 / 16 + 1 = 1 tile, so offX
        // drops by 16 and remX becomes 11; wrapCountX follows as the ring-buffer column.
        if (remX < 0) {
            wrappedLeft = true;
            tilesShiftX = (short) ((Math.abs(remX) / tileW) + 1);
            shiftX += tilesShiftX;
            wrapCountX = (short) wrapTileX(wrapCountX + tilesShiftX);
            offX -= tilesShiftX * tileW;
            remX += tilesShiftX * tileW;
        }
        // Mirror case when scrolling left: offX -3 gives one tile, so offX becomes 13 and remX
        // drops by 16.
        if (offX < 0) {
            wrappedRight = true;
            tilesShiftX = (short) ((Math.abs(offX) / tileW) + 1);
            shiftX -= tilesShiftX;
            wrapCountX = (short) wrapTileX(wrapCountX - tilesShiftX);
            offX += tilesShiftX * tileW;
            remX -= tilesShiftX * tileW;
        }
        if (remY < 0) {
            wrappedBottom = true;
            tilesShiftY = (short) ((Math.abs(remY) / tileH) + 1);
            shiftY += tilesShiftY;
            wrapCountY = (short) wrapTileY(wrapCountY + tilesShiftY);
            offY -= tilesShiftY * tileH;
            remY += tilesShiftY * tileH;
        }
        if (offY < 0) {
            wrappedTop = true;
            tilesShiftY = (short) ((Math.abs(offY) / tileH) + 1);
            shiftY -= tilesShiftY;
            wrapCountY = (short) wrapTileY(wrapCountY - tilesShiftY);
            offY += tilesShiftY * tileH;
            remY -= tilesShiftY * tileH;
        }
    }

    /**
     * Maps any column index into 0..tilesX-1; with 18 columns, -1 gives 18 + (-1 % 18) = 17 and 19
     * gives 1.
     */
    protected final int wrapTileX(int tile) {
        return tile < 0 ? tilesX + (tile % tilesX) : tile % tilesX;
    }

    protected final int wrapTileY(int tile) {
        return tile < 0 ? tilesY + (tile % tilesY) : tile % tilesY;
    }

    /**
     * The view rectangle starts at bufOffX, bufOffY in the buffer and can cross the buffer's right
     * and bottom edges, so it is copied in up to four pieces. For example, bufW 288, bufOffX 100
     * and width 240 give firstW 188 from columns 100 to 287, then restW 52 from column 0, drawn at
     * srcX + 188.
     */
    protected final void drawWrapped(Graphics graphics) {
        int firstW = bufW - bufOffX;
        int firstH = bufH - bufOffY;
        if (firstW > width) {
            firstW = width;
        }
        if (firstH > height) {
            firstH = height;
        }
        int restW = width - firstW;
        int restH = height - firstH;
        if (firstW > 0 && firstH > 0) {
            GameUtil.drawImage(graphics, backBuffer, bufOffX, bufOffY, firstW, firstH, srcX, srcY);
        }
        if (restW > 0 && restH > 0) {
            GameUtil.drawImage(graphics, backBuffer, 0, 0, restW, restH, srcX + firstW, srcY + firstH);
        }
        if (firstW > 0 && restH > 0) {
            GameUtil.drawImage(graphics, backBuffer, bufOffX, 0, firstW, restH, srcX, srcY + firstH);
        }
        if (restW > 0 && firstH > 0) {
            GameUtil.drawImage(graphics, backBuffer, 0, bufOffY, restW, firstH, srcX + firstW, srcY);
        }
    }
}
