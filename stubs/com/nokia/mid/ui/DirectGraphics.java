// Stand-in for Nokia's UI API (com.nokia.mid.ui), which no package registry serves:
// draws a flipped or rotated image with MIDP 2's Graphics.drawRegion.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {

    private final Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    // manipulation: 0x2000 flips left-right, 0x4000 flips top-bottom,
    // 90, 180 and 270 rotate counter-clockwise by that many degrees.
    public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
        int transform;
        // A flip combined with a rotation draws unturned in this stub, whereas Nokia's API applies
        // both.
        switch (manipulation) {
            case 0x2000:
                transform = Sprite.TRANS_MIRROR;
                break;
            case 0x4000:
                transform = Sprite.TRANS_MIRROR_ROT180;
                break;
            case 180:
                transform = Sprite.TRANS_ROT180;
                break;
            case 90:
                transform = Sprite.TRANS_ROT270;
                break;
            case 270:
                transform = Sprite.TRANS_ROT90;
                break;
            default:
                transform = Sprite.TRANS_NONE;
        }
        if (anchor == 0) {
            anchor = Graphics.TOP | Graphics.LEFT;
        }
        graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
    }
}
