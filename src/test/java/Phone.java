import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * GameMIDlet started in MicroEmulator, headless, in the test's JVM. The game's classes live in
 * MicroEmulator's MIDlet class loader, so they are reached by name through it.
 */
public class Phone {
    /**
     * Raw key codes. -6 and -7 are the soft keys Game.keyBit matches directly, and 35 is '#'.
     * Digits are passed as chars: '5' is 53, KEY_NUM5.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    public static final int POUND = 35;

    private final ClassLoader loader;
    private final DisplayAccess display;

    private Phone() {
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        loader = midlet.getClass().getClassLoader();
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Starts the MIDlet; record stores are files, so a save outlives the MIDlet. */
    public static Phone launch() {
        // A 240 by 320 screen. pixel() and the centring at 120 rely on that size.
        Headless.main(new String[] {"--resizableDevice", "240", "320", "--rms", "file", "GameMIDlet"});
        return new Phone();
    }

    /** Starts the MIDlet and waits for the main menu, after the logos. */
    public static Phone start() {
        Phone phone = launch();
        Object intro = phone.scene();
        phone.await("main menu", () -> phone.scene() != intro && phone.scene().getClass().getName().equals("MenuScreen"));
        return phone;
    }

    /** Ends the MIDlet as menu item 5 does, if it still runs. */
    public void exit() {
        set("GameMIDlet", "quit", true);
        // Waits until the game has dropped its scene.
        await("the MIDlet ended", () -> get("Game", "scene") == null);
    }

    public Class<?> type(String name) {
        try {
            // Loads through the MIDlet's loader, so the statics read are those of the running game
            // and not a second copy.
            return loader.loadClass(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public Object get(String className, String name) {
        return read(type(className), null, name);
    }

    public void set(String className, String name, Object value) {
        write(type(className), null, name, value);
    }

    public Object get(Object target, String name) {
        return read(target.getClass(), target, name);
    }

    public void set(Object target, String name, Object value) {
        write(target.getClass(), target, name, value);
    }

    public int getInt(Object target, String name) {
        return ((Number) get(target, name)).intValue();
    }

    public Object call(Object target, String name, Object... args) {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Method method : type.getDeclaredMethods()) {
            // Takes the first declared method with that name and argument count. invoke unboxes
            // boxed arguments.
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                try {
                    method.setAccessible(true);
                    return method.invoke(target instanceof Class ? null : target, args);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    private static Object read(Class<?> type, Object target, String name) {
        try {
            // Finds only fields declared on that class itself, not inherited ones.
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void write(Class<?> type, Object target, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public Object scene() {
        return get("Game", "scene");
    }

    public Object level() {
        await("the level", () -> scene() != null && scene().getClass().getName().equals("GameLevel"));
        return scene();
    }

    /** The level's actor i: 0 the hero, 1 and 3 enemies, 2 the boss. */
    public Object actor(int i) {
        return ((Object[]) get(level(), "actors"))[i];
    }

    public int[] stats(Object actor) {
        return (int[]) get(actor, "stats");
    }

    public int x(Object actor) {
        return getInt(actor, "x");
    }

    public int y(Object actor) {
        return getInt(actor, "y");
    }

    /** stats[1]: the hero's 4 is standing, 8 dying; an enemy's 6 is knocked back. */
    public int state(Object actor) {
        return stats(actor)[1];
    }

    /** The screen as the game paints it now: the pixel's RGB. */
    public int pixel(int x, int y) {
        // Paints into a fresh 240 by 320 image on every call. Alpha is masked off.
        Image screen = Image.createImage(240, 320);
        display.paint(screen.getGraphics());
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    public int frame() {
        return (Integer) get("Game", "frame");
    }

    public void waitFrames(int count) {
        int end = frame() + count;
        await(count + " frames", () -> frame() >= end);
    }

    public void press(int keyCode) {
        // Both events arrive between frames, and Game.update still sees the press once. Waiting 2
        // frames lets the scene handle it.
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
        waitFrames(2);
    }

    public void hold(int keyCode) {
        // The key stays held until release.
        display.keyPressed(keyCode);
        waitFrames(1);
    }

    public void release(int keyCode) {
        display.keyReleased(keyCode);
        waitFrames(2);
    }

    public interface Condition {
        boolean holds();
    }

    public void await(String what, Condition condition) {
        // Gives up after 20 seconds, polling every 5 ms.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            try {
                if (condition.holds()) {
                    return;
                }
            } catch (RuntimeException e) {
                // the game is between scenes
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Places the hero, as the level's own respawn does. */
    public void place(Object actor, int x, int y) {
        // Game.class from the MIDlet loader is the lock that Game.update and paint hold, so no
        // frame sees x set without y.
        synchronized (type("Game")) {
            call(actor, "setPosition", x, y);
        }
    }

    /** From the act's title card (and act 1's dialogue) to play. */
    public void play(Object level) {
        // At most 10 presses of FIRE, stopping at phase 1.
        for (int i = 0; i < 10 && getInt(level, "phase") != 1; i++) {
            press(FIRE);
        }
    }

    /** Menu item 1 (continue) with act index act as the saved one; waits for the act's title card. */
    public Object continueAt(int act) {
        ((byte[]) get("Game", "progress"))[1] = (byte) act;
        // progress[1] is set in memory only. Menu item 1 reads it when the level is entered from
        // the menu.
        press(DOWN);
        press(FIRE);
        Object level = level();
        // Waits until at least nine load steps have run.
        await("the act loaded", () -> (Integer) get("Game", "state") >= 9);
        return level;
    }
}
