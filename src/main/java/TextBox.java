/*
 * Breaks a string into lines that fit the box width, then shows a window of those lines starting
 * at topLine. setText splits the text and calls layoutLines, which works out how many lines fit
 * and can shrink the width or height to the text. render reads lines without a check, so setText
 * must come first, while handleInput returns early when there are no lines. handleInput moves
 * topLine one line per press, kept within the text.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextBox {

    public TextBox(int x, int y, int width, int height, int color, int outlineColor, int flags, int alignment, boolean scrollbar) {
        padding = 4;
        lineSpacing = 3;
        scrollBarWidth = 5;
        this.flags = 16;
        anchor = 4;
        this.x = x;
        this.y = y;
        this.width = width;
        maxWidth = width;
        this.height = height;
        this.color = color;
        this.outlineColor = 0;
        this.alignment = alignment;
        hasScrollbar = false;
    }

    /**
     * A '|' breaks the line and is dropped. When a character pushes the measured width past
     * maxTextWidth, it is removed and j backs up so it starts the next line. The last partial line
     * is added when j reaches the end, and an empty string gives no lines.
     */
    public final void setText(String s) {
        lines = null;
        topLine = 0;
        int i = 0;
        java.util.Vector vector = new Vector();
        int j = 0;
        StringBuffer stringbuffer = new StringBuffer();
        // With width 215 and padding 4 the limit is 215 - 8 = 207 pixels.
        maxTextWidth = maxWidth - (padding << 1);
        if (hasScrollbar) {
            maxTextWidth -= scrollBarWidth;
        }
        int k = 0;
        do {
            if (j >= s.length()) {
                break;
            }
            if (s.charAt(j) == '|') {
                vector.addElement(stringbuffer.toString());
                stringbuffer = new StringBuffer();
                j++;
                i++;
            } else {
                stringbuffer.append(s.charAt(j));
                k = GameUtil.getStringWidth(stringbuffer.toString());
                j++;
                if (k > maxTextWidth) {
                    stringbuffer.setLength(stringbuffer.length() - 1);
                    j--;
                    vector.addElement(stringbuffer.toString());
                    stringbuffer = new StringBuffer();
                    i++;
                }
                if (j == s.length() && stringbuffer.length() > 0) {
                    vector.addElement(stringbuffer.toString());
                    i++;
                }
            }
        } while (true);
        lines = new String[i];
        for (int l = 0; l < i; l++) {
            lines[l] = (String) vector.elementAt(l);
        }

        layoutLines(lines);
    }

    private void layoutLines(String as[]) {
        int i = as.length;
        lines = as;
        // Counts the lines that fit the inner height, with spacing only between lines; e.g. height
        // 94 and font height 16 give (94 - 8 + 3) / 19 = 4.
        visibleLineCount = (height - (padding << 1) + lineSpacing) / (GameUtil.fontHeight + lineSpacing);
        if (visibleLineCount > i) {
            visibleLineCount = i;
        }
        // A low nibble of 1 shrinks the width to the widest line plus padding, and a high nibble
        // of 0x10 sets the height to fit the visible lines.
        if ((alignment & 0xf) == 1) {
            int j = 0;
            for (int k = 0; k < i; k++) {
                int l;
                if ((l = GameUtil.getStringWidth(lines[k])) > j) {
                    j = l;
                }
            }

            width = (padding << 1) + j;
        }
        if ((alignment & 0xf0) == 16) {
            height = (padding << 1) + (GameUtil.fontHeight + lineSpacing) * visibleLineCount;
        }
    }

    public final void render(Graphics graphics) {
        GameUtil.setFontSize(0);
        graphics.setFont(GameUtil.font);
        int i = GameUtil.fontHeight + lineSpacing;
        // Lines are spaced one font height plus spacing apart and offset from x by padding, but
        // not from y.
        for (int j = topLine; j < topLine + visibleLineCount; j++) {
            GameUtil.drawAlignedString(graphics, lines[j], color, outlineColor, x + padding, y + i * (j - topLine), maxTextWidth, GameUtil.fontHeight, flags, anchor);
        }
    }

    public final void handleInput() {
        if (lines == null || lines.length == 0) {
            return;
        }
        if (Game.justPressed(0x5014)) {
            topLine--;
            if (topLine < 0) {
                topLine = 0;
            }
        } else if (Game.justPressed(0xa140)) {
            topLine++;
            // Keeps the window inside the text: with 6 lines and 4 visible, topLine stops at 2.
            if (topLine + visibleLineCount > lines.length) {
                topLine = lines.length - visibleLineCount;
            }
        }
    }

    private int x;
    private int y;
    private int width;
    private int maxWidth;
    private int height;
    public String lines[];
    private boolean hasScrollbar;
    public int visibleLineCount;
    private int padding;
    private int lineSpacing;
    private int scrollBarWidth;
    private int maxTextWidth;
    private int color;
    private int outlineColor;
    private int alignment;
    public int topLine;
    private int flags;
    private int anchor;
}
