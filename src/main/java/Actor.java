/*
 * Builds a sprite out of sheet frames placed at offsets, then animates and draws it. addSprite
 * appends a part and grows width and height to cover it. setGroup maps a frame to parts and
 * setAnimation or addAnimation maps an animation to frames, so render goes from animation to frame
 * to parts. Hit boxes live in five parallel arrays indexed by box number and are compared with
 * strict inequalities. Facing 2 mirrors drawn parts and boxes about the current width, so parts
 * are best added before boxes are set.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 精灵：由图块拼成的帧、动画、碰撞框、朝向与状态。
 */
public final class Actor {
    public int x;
    public int y;
    public int width; // 各图块所占的范围
    public int height;
    public int offsetX; // 绘制时加上的视图偏移
    public int offsetY;
    public byte facing = 0; // 0 向右，2 向左（镜像绘制）
    public boolean active;
    public boolean alive = true;
    public boolean solid = true;
    public boolean drawn = false;
    public boolean hasTileCollision = true;
    public boolean canPush = false;
    public boolean invertX = false;
    public boolean animated;
    public boolean ignoreGravity;
    public boolean reverse;
    public int[] stats = new int[3]; // 0 落物起点 y，1 状态，2 生命
    public int[] counters = new int[2];
    public int[] hitTimers;
    public int[] velocities;
    public int[] offsets;
    public int velocityY;
    public int stepCounter;
    public byte index;
    // 碰撞框，朝向 2 时已按宽度镜像
    public int[] collisionMasks = new int[0];
    public int[] hitOffsetX = new int[0];
    public int[] hitOffsetY = new int[0];
    public int[] hitWidths = new int[0];
    public int[] hitHeights = new int[0];
    private SpriteSheet sheet;
    private int[] partX = new int[0];
    private int[] partY = new int[0];
    private int[] partFrame = new int[0];
    private int[] partTransform = new int[0];
    private short[][] groups = new short[0][]; // 帧 -> 图块；未设置时帧 i 即图块 i
    private short[][] animations = new short[0][]; // 动画 -> 帧
    private int animation = 0;
    private int animationFrame = 0;

    /**
     * kind 101 是关卡道具（落物、血、木板），由关卡显示之前一直隐藏。
     * 图块数与碰撞框数只是预计，添加多少就保留多少。
     */
    public Actor(SpriteSheet sheet, int kind, int partCount, int boxCount) {
        this.sheet = sheet;
        active = kind != 101;
    }

    public final void addSprite(int x, int y, int sheetFrame, int transform) {
        // The four part arrays stay parallel: each is widened at the old length and the new part
        // is written there, so part numbers follow the order of calls.
        int count = partX.length;
        partX = GameUtil.insertGap(partX, count, 1);
        partY = GameUtil.insertGap(partY, count, 1);
        partFrame = GameUtil.insertGap(partFrame, count, 1);
        partTransform = GameUtil.insertGap(partTransform, count, 1);
        partX[count] = x;
        partY[count] = y;
        partFrame[count] = sheetFrame;
        partTransform[count] = transform;
        // width and height only grow to the far edge of the furthest part; a 16-wide frame at x 24
        // makes width at least 40.
        width = Math.max(width, x + sheet.getFrameWidth(sheetFrame));
        height = Math.max(height, y + sheet.getFrameHeight(sheetFrame));
    }

    public final void setGroup(int frame, short[] parts) {
        groups = setAt(groups, frame, parts);
    }

    public final void setAnimation(int animation, short[] frames) {
        animations = setAt(animations, animation, frames);
    }

    public final void addAnimation(short[] frames) {
        animations = setAt(animations, animations.length, frames);
    }

    private static short[][] setAt(short[][] table, int i, short[] row) {
        // Grows the table to exactly i + 1 rows, leaving skipped rows null, so every frame or
        // animation that render reaches must have been set.
        if (i >= table.length) {
            short[][] grown = new short[i + 1][];
            System.arraycopy(table, 0, grown, 0, table.length);
            table = grown;
        }
        table[i] = row;
        return table;
    }

    /**
     * 设置第 index 个碰撞框。
     */
    public final void setHitBox(int index, int mask, int x, int y, int w, int h) {
        // Widens all five box arrays one slot at a time until index fits, so setting box 2 on an
        // empty actor also creates boxes 0 and 1.
        while (collisionMasks.length <= index) {
            int count = collisionMasks.length;
            collisionMasks = GameUtil.insertGap(collisionMasks, count, 1);
            hitOffsetX = GameUtil.insertGap(hitOffsetX, count, 1);
            hitOffsetY = GameUtil.insertGap(hitOffsetY, count, 1);
            hitWidths = GameUtil.insertGap(hitWidths, count, 1);
            hitHeights = GameUtil.insertGap(hitHeights, count, 1);
        }
        collisionMasks[index] = mask;
        // Offsets are stored already mirrored, using width as it is now: with width 40, x 5, w 10
        // and facing 2 the box starts at 25.
        hitOffsetX[index] = facing == 2 ? width - x - w : x;
        hitOffsetY[index] = y;
        hitWidths[index] = w;
        hitHeights[index] = h;
    }

    public final void addHitBox(int mask, int x, int y, int w, int h) {
        setHitBox(collisionMasks.length, mask, x, y, w, h);
    }

    /**
     * setMode(2) 转身：图块与碰撞框左右镜像。
     */
    public final void setMode(byte mode) {
        // XOR makes mode 2 a toggle between facing 0 and 2, and applying the mirror formula twice
        // gives back the original offset.
        facing ^= mode;
        for (int i = 0; i < collisionMasks.length; i++) {
            hitOffsetX[i] = width - hitOffsetX[i] - hitWidths[i];
        }
    }

    public final void setAnim(int animation, int frame) {
        this.animation = animation;
        animationFrame = frame;
    }

    public final int getFrame() {
        return animationFrame;
    }

    /**
     * 前进一帧，播完从头循环。
     */
    public final void update() {
        // Wraps by modulo: in a 4-frame animation, frame 3 goes back to 0.
        animationFrame = (animationFrame + 1) % animations[animation].length;
    }

    /**
     * 前进一帧；已播完时停在最后一帧并返回 true。
     */
    public final boolean playOnce() {
        // Stops at length - 1, so a finished one-shot keeps its last frame and returns true on
        // every later call until setAnim restarts it.
        if (animationFrame < animations[animation].length - 1) {
            animationFrame++;
            return false;
        }
        return true;
    }

    public final void render(Graphics g) {
        // With no animations the frame is 0, and with no groups the frame number is used as a part
        // number, so a one-part actor needs neither table.
        int frame = animations.length == 0 ? 0 : animations[animation][animationFrame];
        if (groups.length == 0) {
            renderPart(g, frame);
            return;
        }
        for (int i = 0; i < groups[frame].length; i++) {
            renderPart(g, groups[frame][i]);
        }
    }

    private void renderPart(Graphics g, int part) {
        int frame = partFrame[part];
        // Mirrored x inside the actor: width 40 and a 16-wide frame at 0 draw at 24.
        int px = facing == 2 ? width - partX[part] - sheet.getFrameWidth(frame) : partX[part];
        // 变换 0 与 2 是不翻转与左右翻转，朝向 2 时互换
        sheet.drawFrameTransformed(g, frame, x + offsetX + px, y + offsetY + partY[part], partTransform[part] ^ facing);
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void move(int dx, int dy) {
        x += dx;
        y += dy;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final int getCenterX() {
        // x 100 with width 41 gives 120.
        return x + (width >> 1);
    }

    public final int getCenterY() {
        return y + (height >> 1);
    }

    public final Actor copy() {
        Actor actor = new Actor(sheet, 0, 0, 0);
        // Parts, groups and animations are shared with the original, while the boxes are copied,
        // so setHitBox or setMode on the copy leave the original's boxes alone. Animation state,
        // offsets and stats are not carried over.
        actor.partX = partX;
        actor.partY = partY;
        actor.partFrame = partFrame;
        actor.partTransform = partTransform;
        actor.groups = groups;
        actor.animations = animations;
        // insertGap 不插入时返回一份拷贝
        actor.collisionMasks = GameUtil.insertGap(collisionMasks, 0, 0);
        actor.hitOffsetX = GameUtil.insertGap(hitOffsetX, 0, 0);
        actor.hitOffsetY = GameUtil.insertGap(hitOffsetY, 0, 0);
        actor.hitWidths = GameUtil.insertGap(hitWidths, 0, 0);
        actor.hitHeights = GameUtil.insertGap(hitHeights, 0, 0);
        actor.width = width;
        actor.height = height;
        actor.setPosition(x, y);
        actor.facing = facing;
        actor.active = active;
        actor.alive = alive;
        actor.solid = solid;
        return actor;
    }

    /**
     * 两个碰撞框相交。
     */
    public static boolean overlaps(Actor a, int boxA, Actor b, int boxB) {
        return overlapsRect(a, boxA, b.x + b.hitOffsetX[boxB], b.y + b.hitOffsetY[boxB], b.hitWidths[boxB], b.hitHeights[boxB]);
    }

    public static boolean overlapsRect(Actor a, int box, int x, int y, int w, int h) {
        // Rectangles meet only when each starts strictly before the other ends: a box at 0 of
        // width 10 and a rect at x 10 do not overlap.
        int ax = a.x + a.hitOffsetX[box];
        int ay = a.y + a.hitOffsetY[box];
        return ax < x + w && x < ax + a.hitWidths[box] && ay < y + h && y < ay + a.hitHeights[box];
    }

    /**
     * 两个碰撞框相交（只是边挨着边不算）。
     */
    public static boolean touches(Actor a, int boxA, Actor b, int boxB) {
        return overlaps(a, boxA, b, boxB);
    }

    /**
     * 两个实体的碰撞框相交。
     */
    public static boolean collides(Actor a, int boxA, Actor b, int boxB) {
        // An actor with solid false never collides, whatever its boxes.
        return a.solid && b.solid && overlaps(a, boxA, b, boxB);
    }
}
