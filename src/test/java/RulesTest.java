/*
 * Plays the game through the Phone helper and checks the rules its scenes rest on: hero movement
 * against walls, ledges, ground edges and enemies, actor hit boxes and animations, scrolling and
 * its wraparound, text boxes, resource loading, key gating and the skip and continue flow. Each
 * test starts its own phone in the field p, and the @After method exits it. Blocks that
 * synchronize on the Game class hold that class's monitor, so code locked on the same class cannot
 * run between their steps.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/** The rules the gameplay rests on, in each part of the game. */
public class RulesTest {
    private Phone p;

    /**
     * Runs after every test, even a failed one, so no phone stays running into the next test.
     */
    @After
    public void endMidlet() {
        if (p != null) {
            p.exit();
        }
    }

    /**
     * Reads an actor's array of hit-box x offsets, indexed by box number.
     */
    private int[] boxX(Object actor) {
        return (int[]) p.get(actor, "hitOffsetX");
    }

    /**
     * Calls a static Actor rule by name on two actors, each with the index of the box to test, and
     * unboxes the Boolean result.
     */
    private boolean actorRule(String name, Object a, int boxA, Object b, int boxB) {
        return (Boolean) p.call(p.type("Actor"), name, a, boxA, b, boxB);
    }

    @Test
    public void wallsLedgesGroundEdgesAndOtherActorsStopOrMoveTheHeroAndTheMapsSidesHoldEnemies() {
        p = Phone.start();
        p.play(p.continueAt(4));
        Object hero = p.actor(0);
        p.place(hero, 500, 185);
        p.await("standing", () -> p.state(hero) == 4);
        p.hold(Phone.RIGHT);
        p.waitFrames(20);
        p.release(Phone.RIGHT);
        // Twenty frames of walking from x 500 end at 556, where the wall stops the hero.
        assertEquals(556, p.x(hero));
        p.await("standing at the wall", () -> p.state(hero) == 4);
        synchronized (p.type("Game")) {
            p.place(hero, 540, 185);
            // Asks for a move of 30 right and 12 up from x 540; the wall holds x at 556, and y
            // ends at 179 rather than 173.
            p.call(p.get(p.level(), "world"), "moveSprite", 0, 0, 30, -12);
            assertEquals(556, p.x(hero));
            assertEquals(179, p.y(hero));
            p.place(hero, 556, 185);
        }
        p.press(Phone.UP);
        p.await("hanging from the ledge", () -> p.state(hero) == 18);
        assertEquals(173, p.y(hero));
        p.press(Phone.UP);
        p.await("on top", () -> p.state(hero) == 2);
        assertEquals(105, p.y(hero));
        p.press(Phone.UP);

        p.place(hero, 740, 185);
        p.await("standing", () -> p.state(hero) == 4);
        p.hold(Phone.RIGHT);
        p.await("falling where the ground ends", () -> p.state(hero) == 17);
        p.await("down in the dip", () -> p.y(hero) == 201);
        p.release(Phone.RIGHT);

        Object enemy = p.actor(3);
        p.place(enemy, 300, 185);
        p.place(hero, 200, 185);
        p.hold(Phone.RIGHT);
        // The hero's box 1 is checked every frame while walking into the enemy, so the two must
        // never overlap.
        for (int i = 0; i < 20; i++) {
            assertFalse(actorRule("overlaps", hero, 1, enemy, 1));
            p.waitFrames(1);
        }
        p.release(Phone.RIGHT);
        assertTrue(p.x(hero) < p.x(enemy));

        p.place(enemy, 20, 185);
        p.place(hero, 70, 185);
        p.press(Phone.LEFT);
        p.stats(enemy)[2] = 4;
        // Fire is pressed at most 40 times, four frames apart, and stops once the enemy reaches
        // state 6.
        for (int i = 0; i < 40 && p.state(enemy) != 6; i++) {
            p.press(Phone.FIRE);
            p.waitFrames(4);
        }
        p.await("the enemy knocked to the map's left side lands", () -> p.state(enemy) != 6);
        // The enemy, knocked toward x 0 from x 20, still lands inside the map.
        assertTrue(p.x(enemy) > 0);
    }

    @Test
    public void actorBoxesTurnWithFacingAnimationsEndOrWrapAndBoxesMeetOnlyWhereTheyShareArea() {
        p = Phone.start();
        Object hero = p.call(p.type("SpriteFactory"), "createActor", 0, 0);
        assertEquals(25, p.call(hero, "getWidth"));
        assertEquals(19, boxX(hero)[4]);
        p.call(hero, "setMode", (byte) 2);
        // setMode with 2 mirrors the offsets; box 4 moves from 19 to -10.
        assertEquals(-10, boxX(hero)[4]);
        assertEquals(-21, boxX(hero)[7]);
        assertEquals(5, boxX(hero)[1]);
        p.call(hero, "setHitBox", 1, 1, 0, 0, 10, 55);
        // While mirrored, the new box's offset is 15, the width 25 less 10 less 0 from the
        // setHitBox call.
        assertEquals(15, boxX(hero)[1]);
        // A second setMode with 2 turns the boxes back, so box 4 is 19 again and the new box is 0.
        p.call(hero, "setMode", (byte) 2);
        assertEquals(19, boxX(hero)[4]);
        assertEquals(0, boxX(hero)[1]);

        p.call(hero, "setAnim", 14, 0);
        // playOnce returns false five times, then true on every later call, and holds the frame at
        // 5; only update wraps it back to 0.
        for (int i = 0; i < 5; i++) {
            assertFalse((Boolean) p.call(hero, "playOnce"));
        }
        assertTrue((Boolean) p.call(hero, "playOnce"));
        assertTrue((Boolean) p.call(hero, "playOnce"));
        assertEquals(5, p.call(hero, "getFrame"));
        p.call(hero, "update");
        assertEquals(0, p.call(hero, "getFrame"));

        Object a = p.call(p.type("SpriteFactory"), "createActor", 0, 0);
        Object b = p.call(p.type("SpriteFactory"), "createActor", 15, 0);
        // Actors 15 apart neither touch nor overlap; after b moves one step left they do both.
        assertFalse(actorRule("touches", a, 1, b, 1));
        assertFalse(actorRule("overlaps", a, 1, b, 1));
        p.call(b, "move", -1, 0);
        assertTrue(actorRule("touches", a, 1, b, 1));
        assertTrue(actorRule("overlaps", a, 1, b, 1));
        assertTrue(actorRule("collides", a, 1, b, 1));
        p.set(b, "solid", false);
        // collides also needs the other actor to be solid, so clearing solid makes it false while
        // the boxes still overlap.
        assertFalse(actorRule("collides", a, 1, b, 1));
    }

    @Test
    public void scrollBufferWrapsAndTheViewStaysInsideTheMap() {
        p = Phone.start();
        Object buffer = construct("ScrollBuffer", 0, 0, 240, 320, 16, 16, 0, true);
        // The test expects tile -1 to wrap to 17, 18 to 0, and row 25 to 2.
        assertEquals(17, p.call(buffer, "wrapTileX", -1));
        assertEquals(0, p.call(buffer, "wrapTileX", 18));
        assertEquals(2, p.call(buffer, "wrapTileY", 25));

        Object level = p.continueAt(2);
        p.play(level);
        p.press(Phone.SOFT_LEFT);
        Object world = p.get(level, "world");
        Object view = ((Object[]) p.get(level, "viewports"))[0];
        synchronized (p.type("Game")) {
            // Scrolling far past each edge is clamped: to 0,0 on the way up and to 304,496 on the
            // way down, which is a 34 by 51 map of 16-pixel tiles less the 240 by 320 view.
            p.call(world, "scrollBy", 0, 0, -5000, -5000);
            assertEquals(0, p.getInt(view, "x"));
            assertEquals(0, p.getInt(view, "y"));
            p.call(world, "scrollBy", 0, 0, 5000, 5000);
            assertEquals(34 * 16 - 240, p.getInt(view, "x"));
            assertEquals(51 * 16 - 320, p.getInt(view, "y"));
            p.call(world, "updateLayers");
            int[] whole = backdrop(view);
            // A scroll across the whole map and back must redraw the same pixels as before, so the
            // wrapped buffer loses nothing.
            p.call(world, "scrollTo", 0, 0, 34 * 16 - 240, 51 * 16 - 320);
            p.call(world, "scrollTo", 0, 0, 0, 0);
            assertArrayEquals(whole, backdrop(view));
        }
    }

    /**
     * Renders a viewport's wrapped buffer into a 240 by 320 image and returns its pixels.
     */
    private int[] backdrop(Object view) {
        Image image = Image.createImage(240, 320);
        p.call(view, "drawWrapped", image.getGraphics());
        int[] rgb = new int[240 * 320];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        return rgb;
    }

    /**
     * Takes the first public constructor with the given argument count; a constructor that throws
     * fails the test with that cause.
     */
    private Object construct(String name, Object... args) {
        try {
            for (java.lang.reflect.Constructor<?> c : p.type(name).getConstructors()) {
                if (c.getParameterCount() == args.length) {
                    return c.newInstance(args);
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no constructor");
    }

    @Test
    public void textBoxWrapsToItsWidthAndScrollsOnlyWithinItsLines() {
        p = Phone.start();
        Object menu = p.scene();
        p.press(Phone.DOWN);
        p.press(Phone.DOWN);
        p.press(Phone.FIRE);
        Object box = p.get(menu, "textBox");
        String[] lines = (String[]) p.get(box, "lines");
        assertTrue(lines.length > 20);
        for (String line : lines) {
            // Every wrapped line must fit the box's maximum text width.
            assertTrue(line, (Integer) p.call(p.type("GameUtil"), "getStringWidth", line) <= p.getInt(box, "maxTextWidth"));
        }
        assertEquals("[技能使用]", lines[0]);
        int last = lines.length - p.getInt(box, "visibleLineCount");
        // DOWN is pressed one time more than the scroll range, so topLine must stop at the last
        // full page.
        for (int i = 0; i <= last; i++) {
            p.press(Phone.DOWN);
        }
        assertEquals(last, p.getInt(box, "topLine"));
        for (int i = 0; i <= last; i++) {
            p.press('2');
        }
        assertEquals(0, p.getInt(box, "topLine"));
        for (int i = 0; i <= last; i++) {
            p.press(Phone.DOWN);
        }
        synchronized (p.type("Game")) {
            // A one-line text set while the box is scrolled to its end must still render without
            // throwing.
            p.call(box, "setText", "[技能使用]");
            p.call(box, "render", Image.createImage(240, 320).getGraphics());
        }

        Object sized = construct("TextBox", 0, 0, 100, 300, 0, 0, 0, 16, false);
        // Three lines split at '|' fill three visible lines, even when the same text is set twice.
        p.call(sized, "setText", "a|b|c");
        p.call(sized, "setText", "a|b|c");
        assertEquals(3, p.getInt(sized, "visibleLineCount"));
    }

    @Test
    public void gameUtilReadsTheShippedDataAndTurnsImages() {
        p = Phone.start();
        Class<?> util = p.type("GameUtil");
        assertArrayEquals(new String[] {"map0", "map1", "map2", "map3", "map4"},
                (String[]) p.call(util, "loadFileList", "/MapData.pak"));
        byte[] map = (byte[]) p.call(util, "findResource", "/MapData.pak", "map2");
        assertEquals(48, map[0]);
        // The size is 503, counted byte by byte, so bytes 503 and 504 hold the map's 34 by 51 size
        // and the length is 505 plus four bytes per tile, 7441.
        int size = 1 + 48 * 10 + 1 + 21;
        assertEquals(34, map[size]);
        assertEquals(51, map[size + 1]);
        assertEquals(size + 2 + 34 * 51 * 4, map.length);
        assertNull(p.call(util, "findResource", "/MapData.pak", "map9"));
        p.call(util, "loadResources", "/actor.bin");
        assertEquals(6, ((byte[]) p.get("GameUtil", "indexData")).length);
        byte[][] animations = (byte[][]) p.get("GameUtil", "pixelData");
        assertEquals(20, animations.length);
        assertEquals(6 * 4, animations[14].length);
        // Both bytes at -1 yield -1, so the result is signed.
        assertEquals(-1, p.call(util, "toShort", (byte) -1, (byte) -1));

        Image source = Image.createRGBImage(new int[] {0xFF0000, 0x0000FF}, 2, 1, false);
        Image turned = Image.createImage(2, 1);
        // Under transform 3 the red and blue pixels trade places.
        p.call(util, "drawImageTransformed", turned.getGraphics(), source, 0, 0, 2, 1, 0, 0, 3);
        int[] rgb = new int[2];
        turned.getRGB(rgb, 0, 2, 0, 0, 2, 1);
        // The mask drops the alpha byte before comparing.
        assertEquals(0x0000FF, rgb[0] & 0xFFFFFF);
    }

    @Test
    public void keysStepOncePerPressAndTheGatesHoldKeysAndUpdates() {
        p = Phone.start();
        Object menu = p.scene();
        p.hold(Phone.DOWN);
        p.waitFrames(10);
        p.release(Phone.DOWN);
        // Holding DOWN for ten frames still moves the menu only one step.
        assertEquals(1, p.getInt(menu, "selectedIndex"));
        p.set("Game", "inputEnabled", false);
        // While input is disabled the press is lost.
        p.press(Phone.DOWN);
        assertEquals(1, p.getInt(menu, "selectedIndex"));
        p.set("Game", "inputEnabled", true);
        p.set("Game", "updatesEnabled", false);
        // While updates are off the press does not move the menu at once, yet the next press after
        // they resume brings it to 3, two steps.
        p.press(Phone.DOWN);
        assertEquals(1, p.getInt(menu, "selectedIndex"));
        p.set("Game", "updatesEnabled", true);
        p.press(Phone.DOWN);
        assertEquals(3, p.getInt(menu, "selectedIndex"));
    }

    @Test
    public void rightSoftSkipsTheStoryAndAFinishedGameContinuesAtActOne() {
        p = Phone.start();
        p.press(Phone.FIRE);
        // Waits for the story scene with a game state of at least 9.
        p.await("the story", () -> p.scene().getClass().getName().equals("StoryScene") && (Integer) p.get("Game", "state") >= 9);
        p.press(Phone.SOFT_RIGHT);
        p.level();
        assertEquals(0, p.get("GameLevel", "stageIndex"));
        p.exit();
        p = Phone.start();
        // Continuing a finished game at 6 starts again at stage 0.
        p.continueAt(6);
        assertEquals(0, p.get("GameLevel", "stageIndex"));
    }
}
