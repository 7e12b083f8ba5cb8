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

    public ScrollBuffer(int i, int j, int k, int l, int i1, int j1, int k1, boolean flag) {
        srcX = (short) i;
        srcY = (short) j;
        width = (short) k;
        height = (short) l;
        enabled = true;
        if (!enabled) {
            return;
        }
        marginX = (short) ((k / 16) + 2);
        marginY = (short) ((l / 16) + 2);
        tileW = 16;
        tileH = 16;
        tilesX = (short) ((k / 16) + 3);
        tilesY = (short) ((l / 16) + 3);
        bufW = (short) ((k / 16 + 3) << 4);
        bufH = (short) ((l / 16 + 3) << 4);
        backBuffer = Image.createImage(bufW, bufH);
        GameUtil.log((new StringBuffer()).append("Create BackBuffer : ").append(bufW).append(" x ").append(bufH).toString());
        backGraphics = backBuffer.getGraphics();
        backGraphics.setColor(0);
        backGraphics.fillRect(0, 0, bufW, bufH);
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

    protected final void scroll(int i, int j) {
        x += i;
        y += j;
        if (!enabled) {
            return;
        }
        offX += i;
        remX -= i;
        offY += j;
        remY -= j;
        tilesShiftX = 0;
        tilesShiftY = 0;
        bufOffX = (short) (x >= 0 ? x % bufW : bufW + (x % bufW));
        bufOffY = (short) (y >= 0 ? y % bufH : bufH + (y % bufH));
        if (remX < 0) {
            wrappedLeft = true;
            tilesShiftX = (short) ((Math.abs(remX) / tileW) + 1);
            shiftX += tilesShiftX;
            wrapCountX = (short) wrapTileX(wrapCountX + tilesShiftX);
            offX -= tilesShiftX * tileW;
            remX += tilesShiftX * tileW;
        }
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

    protected final int wrapTileX(int i) {
        return i < 0 ? tilesX + (i % tilesX) : i % tilesX;
    }

    protected final int wrapTileY(int i) {
        return i < 0 ? tilesY + (i % tilesY) : i % tilesY;
    }

    protected final void drawWrapped(Graphics graphics) {
        int i = bufW - bufOffX;
        int j = bufH - bufOffY;
        if (i > width) {
            i = width;
        }
        if (j > height) {
            j = height;
        }
        int k = width - i;
        int l = height - j;
        if (i > 0 && j > 0) {
            GameUtil.drawImage(graphics, backBuffer, bufOffX, bufOffY, i, j, srcX, srcY);
        }
        if (k > 0 && l > 0) {
            GameUtil.drawImage(graphics, backBuffer, 0, 0, k, l, srcX + i, srcY + j);
        }
        if (i > 0 && l > 0) {
            GameUtil.drawImage(graphics, backBuffer, bufOffX, 0, i, l, srcX, srcY + j);
        }
        if (k > 0 && j > 0) {
            GameUtil.drawImage(graphics, backBuffer, 0, bufOffY, k, j, srcX + i, srcY);
        }
    }
}
