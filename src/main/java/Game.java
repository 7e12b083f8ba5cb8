/*
 * Runs the game on a full-screen canvas. Key callbacks set bits under the Game.class lock; update,
 * once per frame, copies them into held, pressed and released and clears the pending sets, so
 * justPressed and isReleased see each event for one frame. While state is below loadSteps each
 * frame runs one load step and paint clears to black; after that the scene updates. setScene
 * disposes the old scene and resets the step count; progress slot 1 holds the act that continue
 * starts from.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 游戏画布：主循环、按键、场景切换、分步加载与存档。
 */
public final class Game extends Canvas {
    public static int screenWidth;
    public static int screenHeight;
    public static int frame = 0; // 帧计数
    public static int state = 0; // 当前场景的加载步骤
    public static boolean inputEnabled = true;
    public static boolean updatesEnabled = true;
    public static boolean renderingEnabled = true;
    public static boolean menuOpen = false; // 关卡的游戏内菜单
    // 通关后存下的幕号越过最后一幕，"继续游戏"从第一幕开始
    private static final int actCount = 6;
    private static Scene scene = null;
    private static int loadSteps = 0;
    private static Graphics graphics = null;
    /**
     * Two zero bytes when no record exists; a loaded record replaces the whole array and saveData
     * writes it back.
     */
    private static byte[] progress = new byte[2];
    // 按键位：0-9 数字键，1024 #，2048 *，4096 上，8192 下，16384 左，32768 右，65536 左软键，131072 右软键，262144 中间键
    private static int keysDown = 0;
    /**
     * Kept apart from keysDown so a key pressed and released between two frames still counts once.
     */
    private static int pressedSince = 0;
    private static int releasedSince = 0;
    private static int held = 0;
    private static int pressed = 0;
    private static int released = 0;

    public Game() {
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        byte[] saved = GameUtil.loadRecord();
        if (saved != null) {
            progress = saved;
        }
        GameUtil.setFontSize(0);
        scene = new MenuScreen();
    }

    /**
     * 一帧：取按键，加载一步或更新场景，再重绘。
     */
    public final void update() {
        synchronized (Game.class) {
            frame++;
            // With input disabled all three snapshots are zero, yet the pending sets are still
            // cleared, so keys pressed meanwhile are dropped.
            held = inputEnabled ? keysDown : 0;
            pressed = inputEnabled ? pressedSince : 0;
            released = inputEnabled ? releasedSince : 0;
            pressedSince = 0;
            releasedSince = 0;
            if (scene == null) {
                return;
            }
            // One load step per frame: with 9 steps the scene first updates on the tenth frame
            // after setScene.
            if (state < loadSteps) {
                scene.load();
                state++;
            } else if (updatesEnabled) {
                scene.update();
            }
        }
        if (renderingEnabled) {
            repaint();
        }
    }

    protected final void paint(Graphics g) {
        synchronized (Game.class) {
            // clearScreen and resetGraphics draw through this saved Graphics, so they need paint
            // to have run once.
            graphics = g;
            g.setFont(GameUtil.font); // 文字按这个字体排版
            if (scene == null || state < loadSteps) {
                clearScreen(0);
            } else {
                scene.render(g);
            }
        }
    }

    public final void dispose() {
        synchronized (Game.class) {
            if (scene != null) {
                scene.dispose();
            }
            scene = null;
        }
    }

    /**
     * 1、2 主菜单，6 关卡（从主菜单进入时为存档的一幕），11 开场剧情。
     */
    public static void setScene(int id) {
        // Read before the scene is replaced, so only a switch from the main menu picks the saved
        // act; other switches to 6 keep stageIndex.
        boolean fromMenu = scene instanceof MenuScreen;
        if (scene != null) {
            scene.dispose();
        }
        // A new scene that never calls setLoadSteps updates from the next frame.
        state = 0;
        loadSteps = 0;
        if (id == 6) {
            if (fromMenu) {
                GameLevel.stageIndex = progress[1] < actCount ? progress[1] : 0;
            }
            scene = new GameLevel();
        } else if (id == 11) {
            scene = new StoryScene();
        } else {
            scene = new MenuScreen();
        }
    }

    /**
     * 新场景在第一帧之前要运行的加载步数。
     */
    public static void setLoadSteps(int steps) {
        loadSteps = steps;
    }

    public static void setProgress(int slot, int value) {
        // Stored as a byte, so values above 127 wrap negative.
        progress[slot] = (byte) value;
    }

    public static void saveData() {
        GameUtil.saveRecord(progress);
    }

    public static void clearScreen(int color) {
        graphics.setColor(color);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    public static void resetGraphics() {
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    public static boolean justPressed(int mask) {
        return (pressed & mask) != 0;
    }

    public static boolean isHeld(int mask) {
        return (held & mask) != 0;
    }

    public static boolean isReleased(int mask) {
        return (released & mask) != 0;
    }

    protected final void keyPressed(int keyCode) {
        synchronized (Game.class) {
            int bit = keyBit(keyCode);
            keysDown |= bit;
            pressedSince |= bit;
        }
    }

    protected final void keyReleased(int keyCode) {
        synchronized (Game.class) {
            int bit = keyBit(keyCode);
            keysDown &= ~bit;
            releasedSince |= bit;
        }
    }

    private int keyBit(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            // Digit keys take bits 0-9 by offset: '5' gives 1 << 5 = 32.
            return 1 << (keyCode - KEY_NUM0);
        }
        switch (keyCode) {
        case KEY_POUND:
            return 1024;
        case KEY_STAR:
            return 2048;
        // Soft keys are matched by raw code before getGameAction gets a chance to map them.
        case -6:
            return 65536;
        case -7:
            return 131072;
        default:
            break;
        }
        // Any other key uses its game action; an unmapped one gives 0 and changes no bit.
        switch (getGameAction(keyCode)) {
        case UP:
            return 4096;
        case DOWN:
            return 8192;
        case LEFT:
            return 16384;
        case RIGHT:
            return 32768;
        case FIRE:
            return 262144;
        default:
            return 0;
        }
    }
}
