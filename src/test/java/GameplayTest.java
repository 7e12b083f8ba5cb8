/*
 * Drives the game through Phone: each test starts the MIDlet headless, sends keys, waits for
 * frames or a condition, and checks fields read by reflection and pixels of the painted 240 by 320
 * screen. Most tests reach a level with continueAt, which writes the act into the saved progress
 * before choosing continue, then play, which presses FIRE until phase 1. Record stores are files,
 * so a saved act carries from one start to the next within a test.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** One test for each thing the game offers a player, played through the running MIDlet. */
public class GameplayTest {
    /**
     * Pixel colour at (20, 30) on the help, about, act title and in-game help pages.
     */
    private static final int HELP_PAGE = 0x5C0000;
    /**
     * Pixel colour of the key hint image drawn in levels.
     */
    private static final int KEY_HINT = 0xE1E1E1; // keyboard.png

    private Phone p;

    /**
     * Runs after failures too, so the next test starts a fresh MIDlet.
     */
    @After
    public void endMidlet() {
        if (p != null) {
            p.exit();
        }
    }

    /**
     * The tests turn map coordinates into screen ones by subtracting this viewport's x and y.
     */
    private Object view() {
        return ((Object[]) p.get(p.level(), "viewports"))[0];
    }

    private void awaitStanding(Object hero) {
        p.await("the hero standing", () -> p.state(hero) == 4);
    }

    /**
     * Uses launch, not start, to see both logos: logoIndex 1 then 0, each checked by a pixel at
     * (120, 148), then the menu after at least 24 frames.
     */
    @Test
    public void startShowsTheTwoLogosOnWhiteThenTheMainMenu() {
        p = Phone.launch();
        Object intro = p.scene();
        p.await("logo0.png", () -> p.getInt(intro, "logoIndex") == 1 && p.pixel(120, 148) == 0xC82828);
        assertEquals(0xFFFFFF, p.pixel(5, 5));
        p.await("logo1.png", () -> p.getInt(intro, "logoIndex") == 0 && p.pixel(120, 148) == 0x2828C8);
        p.await("the main menu", () -> p.scene() != intro && !(Boolean) p.get("MenuScreen", "introPlaying"));
        assertEquals("MenuScreen", p.scene().getClass().getName());
        assertTrue(p.frame() >= 24);
        assertEquals(0x1E1E3C, p.pixel(5, 5));
    }

    @Test
    public void mainMenuMovesOverItemsSkippingTwoAndChooses() {
        p = Phone.start();
        Object menu = p.scene();
        int newGameLabel = p.pixel(120, 300);
        int[] down = new int[5];
        for (int i = 0; i < down.length; i++) {
            p.press(Phone.DOWN);
            down[i] = p.getInt(menu, "selectedIndex");
        }
        // Item 2 is skipped and the list wraps from 5 to 0; UP walks the same order backwards.
        assertArrayEquals(new int[] {1, 3, 4, 5, 0}, down);
        int[] up = new int[5];
        for (int i = 0; i < up.length; i++) {
            p.press(Phone.UP);
            up[i] = p.getInt(menu, "selectedIndex");
        }
        assertArrayEquals(new int[] {5, 4, 3, 1, 0}, up);
        p.press(Phone.DOWN);
        assertNotEquals(newGameLabel, p.pixel(120, 300));
        p.press(Phone.DOWN);
        // '5' chooses item 3 as FIRE does, opening menu state 3.
        p.press('5');
        assertEquals(3, p.getInt(menu, "menuState"));
        // SOFT_RIGHT then SOFT_LEFT must end in state 3 again.
        p.press(Phone.SOFT_RIGHT);
        p.press(Phone.SOFT_LEFT);
        assertEquals(3, p.getInt(menu, "menuState"));
    }

    /**
     * Item 3 opens help (state 3) and item 4 about (state 4), both in one textBox with more lines
     * than fit; DOWN and '8' each scroll one line, UP one back, and SOFT_RIGHT returns to state 0.
     */
    @Test
    public void helpAndAboutScrollAndReturnToTheMenu() {
        p = Phone.start();
        Object menu = p.scene();
        p.press(Phone.DOWN);
        p.press(Phone.DOWN);
        p.press(Phone.FIRE);
        assertEquals(3, p.getInt(menu, "menuState"));
        assertEquals(HELP_PAGE, p.pixel(20, 30));
        Object box = p.get(menu, "textBox");
        assertTrue(((String[]) p.get(box, "lines")).length > p.getInt(box, "visibleLineCount"));
        p.press(Phone.DOWN);
        p.press('8');
        assertEquals(2, p.getInt(box, "topLine"));
        p.press(Phone.UP);
        assertEquals(1, p.getInt(box, "topLine"));
        p.press(Phone.SOFT_RIGHT);
        assertEquals(0, p.getInt(menu, "menuState"));
        p.press(Phone.DOWN);
        p.press(Phone.FIRE);
        assertEquals(4, p.getInt(menu, "menuState"));
        assertEquals("《英雄无敌II》", ((String[]) p.get(box, "lines"))[0]);
        assertEquals(HELP_PAGE, p.pixel(20, 30));
        p.press(Phone.SOFT_RIGHT);
        assertEquals(0, p.getInt(menu, "menuState"));
    }

    /**
     * Four DOWN presses reach item 5 because item 2 is skipped; FIRE is held, and the MIDlet must
     * end with Game.scene null and quit set.
     */
    @Test
    public void exitEndsTheMidlet() {
        p = Phone.start();
        for (int i = 0; i < 4; i++) {
            p.press(Phone.DOWN);
        }
        p.hold(Phone.FIRE);
        p.await("the MIDlet ended", () -> p.get("Game", "scene") == null && (Boolean) p.get("GameMIDlet", "quit"));
    }

    /**
     * Plays the story for at most 500 rounds: FIRE whenever input is enabled, otherwise a
     * one-frame wait.
     */
    @Test
    public void newGamePlaysTheStoryWithTheSwordLessonIntoActOne() {
        p = Phone.start();
        p.press(Phone.FIRE);
        p.await("the story", () -> p.scene().getClass().getName().equals("StoryScene") && (Integer) p.get("Game", "state") >= 9);
        Object story = p.scene();
        Object hero = ((Object[]) p.get(story, "actors"))[0];
        for (int i = 0; i < 500 && p.scene() == story; i++) {
            boolean waiting = (Boolean) p.get("Game", "inputEnabled");
            // At story state 4 with the hero in state 13 the lesson wants FIRE, then '4' once the
            // second attack (state 6) starts.
            if (p.getInt(story, "state") == 4 && waiting && p.state(hero) == 13) {
                p.press(Phone.FIRE);
                p.await("the second attack", () -> p.state(hero) == 6);
                p.press('4');
            } else if (waiting) {
                p.press(Phone.FIRE);
            } else {
                p.waitFrames(1);
            }
        }
        // The lesson ends with 15 combos and story state 12, and the next level is act 0.
        assertEquals(15, p.getInt(story, "comboCount"));
        assertEquals(12, p.getInt(story, "state"));
        p.level();
        assertEquals(0, p.get("GameLevel", "stageIndex"));
    }

    /**
     * Leaving a level through the in-game menu saves its act, so a second start continues at act 3
     * without continueAt.
     */
    @Test
    public void continueStartsAtTheActSavedWhenALevelWasLeft() {
        p = Phone.start();
        p.continueAt(3);
        // FIRE leaves the title card, SOFT_LEFT opens the in-game menu, and its third item goes to
        // the main menu.
        p.press(Phone.FIRE);
        p.press(Phone.SOFT_LEFT);
        p.press(Phone.DOWN);
        p.press(Phone.DOWN);
        p.press(Phone.FIRE);
        p.await("the main menu", () -> p.scene().getClass().getName().equals("MenuScreen"));
        p.exit();
        p = Phone.start();
        p.press(Phone.DOWN);
        p.press(Phone.FIRE);
        p.level();
        assertEquals(3, p.get("GameLevel", "stageIndex"));
    }

    /**
     * Act 0 starts on its title card (phase 4); FIRE starts the dialogue (phase 2) with the view
     * centred on the boss, its centre x minus 120, half the screen width.
     */
    @Test
    public void anActShowsItsTitleThenActOnesDialogueThenPlay() {
        p = Phone.start();
        Object level = p.continueAt(0);
        assertEquals(4, p.getInt(level, "phase"));
        assertEquals(HELP_PAGE, p.pixel(20, 30));
        p.press(Phone.FIRE);
        assertEquals(2, p.getInt(level, "phase"));
        Object boss = p.actor(2);
        assertEquals((Integer) p.call(boss, "getCenterX") - 120, p.getInt(view(), "x"));
        p.press(Phone.FIRE);
        assertEquals(1, ((String[]) p.get(p.get(level, "dialogBox"), "lines")).length); // the longer line after a short one
        p.press(Phone.SOFT_LEFT);
        assertEquals(6, p.getInt(level, "dialogLine"));
        p.press('5');
        assertEquals(1, p.getInt(level, "phase"));
        assertFalse((Boolean) p.get(boss, "active"));
        p.waitFrames(2);
        assertEquals(0x323232, p.pixel(2, 2));
        assertTrue(((int[]) p.get(level, "particleX")).length > 0);
    }

    /**
     * Act 4: holding RIGHT for 30 frames covers more than 100 pixels and scrolls the view; one
     * LEFT press turns the hero to facing 2 and moves him left; UP rises more than 40 pixels and
     * lands at the same y.
     */
    @Test
    public void heroWalksTurnsJumpsCrouchesAttacksAndCombos() {
        p = Phone.start();
        p.play(p.continueAt(4));
        Object hero = p.actor(0);
        awaitStanding(hero);
        int x0 = p.x(hero);
        p.hold(Phone.RIGHT);
        p.waitFrames(30);
        p.release(Phone.RIGHT);
        assertTrue(p.x(hero) > x0 + 100);
        assertTrue(p.getInt(view(), "x") > 0);
        awaitStanding(hero);
        int x1 = p.x(hero);
        p.press(Phone.LEFT);
        assertEquals(2, ((Number) p.get(hero, "facing")).intValue());
        awaitStanding(hero);
        assertTrue(p.x(hero) < x1);
        int y0 = p.y(hero);
        p.press(Phone.UP);
        p.await("in the air", () -> p.y(hero) < y0 - 40);
        p.await("landed", () -> p.state(hero) == 4 && p.y(hero) == y0);
        // DOWN crouches (state 2) and moves hit box 1 to y offset 25; UP stands again.
        p.press(Phone.DOWN);
        assertEquals(2, p.state(hero));
        assertEquals(25, ((int[]) p.get(hero, "hitOffsetY"))[1]);
        p.press(Phone.UP);
        assertEquals(4, p.state(hero));
        // FIRE attacks (state 6); '6' during it queues skill 12, a dash ending left of where it
        // began since the hero faces left.
        p.press(Phone.FIRE);
        assertEquals(6, p.state(hero));
        p.press('6');
        assertEquals(12, p.getInt(p.level(), "pendingSkill"));
        int x2 = p.x(hero);
        p.await("the dash", () -> p.state(hero) == 12);
        awaitStanding(hero);
        assertTrue(p.x(hero) < x2);
    }

    /**
     * Act 0: enemy actor 3 walks up and stands (state 5), and walking into it takes the hero below
     * 60 hp.
     */
    @Test
    public void enemiesWalkUpHurtTheHeroAreHitKnockedBackAndDieAndComeOutOfDoors() {
        p = Phone.start();
        p.play(p.continueAt(0));
        Object hero = p.actor(0);
        Object enemy = p.actor(3);
        p.await("the enemy walks up and stands", () -> p.state(enemy) == 5);
        p.hold(Phone.RIGHT);
        p.await("the hero hurt", () -> p.stats(hero)[2] < 60);
        p.waitFrames(60); // on into the enemy in his way; he still answers the keys after
        p.release(Phone.RIGHT);
        // Enemy hp is cut to 4 so a few hits kill it; six frames after each FIRE are sampled to
        // catch knockback (state 6).
        p.stats(enemy)[2] = 4;
        boolean knocked = false;
        for (int i = 0; i < 40 && (Boolean) p.get(enemy, "active"); i++) {
            p.press(Phone.FIRE);
            for (int f = 0; f < 6; f++) {
                knocked |= p.state(enemy) == 6;
                p.waitFrames(1);
            }
        }
        assertTrue(knocked);
        assertTrue(p.stats(enemy)[2] < 0);
        assertFalse((Boolean) p.get(enemy, "active"));
        // The killed enemy stays focused; walking on right brings actor 1 out of a door at x 432.
        assertEquals(3, p.getInt(p.level(), "focusedActor"));
        Object spawned = p.actor(1);
        p.hold(Phone.RIGHT);
        p.await("an enemy out of a door", () -> (Boolean) p.get(spawned, "active"));
        p.release(Phone.RIGHT);
        assertEquals(432, p.x(spawned));
    }

    /**
     * Act 2: walking right from (150, 121) drops map object 0 on the hero (state 9); from (150,
     * 217) it reveals probe actor 0, the board, and the trap kills him (state 8) until he
     * respawns.
     */
    @Test
    public void hazardsDropOnTheHeroAndTheCoveredFloorTrapKillsHim() {
        p = Phone.start();
        Object level = p.continueAt(2);
        p.play(level);
        Object hero = p.actor(0);
        Object fly = ((Object[]) p.get(level, "mapObjects"))[0];
        p.place(hero, 150, 121);
        awaitStanding(hero);
        p.hold(Phone.RIGHT);
        p.await("the object falls", () -> (Boolean) p.get(fly, "active"));
        p.release(Phone.RIGHT);
        p.await("the hero hit", () -> p.state(hero) == 9);
        Object board = ((Object[]) p.get(level, "probeActors"))[0];
        p.place(hero, 150, 217);
        p.await("the hero standing", () -> p.state(hero) == 4 || p.state(hero) == 13);
        p.hold(Phone.RIGHT);
        p.await("the board", () -> (Boolean) p.get(board, "active"));
        p.await("the trap", () -> p.state(hero) == 8);
        p.release(Phone.RIGHT);
        p.await("back at the start", () -> p.state(hero) != 8);
        // The light near marker 0 blinks, so either of two colours passes; it is sampled 8 pixels
        // into the marker, in screen coordinates.
        p.place(hero, 300, 313);
        p.waitFrames(40);
        int lightX = ((int[]) p.get(level, "markerX"))[0] - p.getInt(view(), "x");
        int lightY = ((int[]) p.get(level, "markerY"))[0] - p.getInt(view(), "y");
        int light = p.pixel(lightX + 8, lightY + 8);
        assertTrue(Integer.toHexString(light), light == 0xFFFF78 || light == 0x5A5A28);
    }

    /**
     * Setting hp to 0 kills the hero (state 8); he returns at x 20 with 60 hp and deathCount 1.
     */
    @Test
    public void deathBringsTheHeroBackAtTheStartWithFullHp() {
        p = Phone.start();
        Object level = p.continueAt(4);
        p.play(level);
        Object hero = p.actor(0);
        awaitStanding(hero);
        p.place(hero, 120, 185);
        p.stats(hero)[2] = 0;
        p.await("dying", () -> p.state(hero) == 8);
        p.await("back at the start", () -> p.state(hero) != 8);
        assertEquals(20, p.x(hero));
        assertEquals(60, p.stats(hero)[2]);
        assertEquals(1, p.getInt(level, "deathCount"));
    }

    /**
     * '0' toggles debugMode; RIGHT then scrolls the view over 40 pixels in 10 frames while the
     * hero stays, and the frame pixel at (16, 100) must show in some but not all of 8 frames.
     */
    @Test
    public void viewMapScrollsFreelyWithABlinkingFrame() {
        p = Phone.start();
        p.play(p.continueAt(4));
        Object hero = p.actor(0);
        awaitStanding(hero);
        p.press('0');
        assertTrue((Boolean) p.get("GameLevel", "debugMode"));
        int viewX = p.getInt(view(), "x");
        int heroX = p.x(hero);
        p.hold(Phone.RIGHT);
        p.waitFrames(10);
        p.release(Phone.RIGHT);
        assertTrue(p.getInt(view(), "x") > viewX + 40);
        assertEquals(heroX, p.x(hero));
        int framed = 0;
        for (int i = 0; i < 8; i++) {
            framed += p.pixel(16, 100) == 0x00FF00 ? 1 : 0;
            p.waitFrames(1);
        }
        assertTrue(framed > 0 && framed < 8);
        p.press('0');
        assertFalse((Boolean) p.get("GameLevel", "debugMode"));
    }

    /**
     * SOFT_LEFT opens the menu; item 2 shows help and SOFT_RIGHT closes it; item 1 resumes; item 3
     * goes to the main menu.
     */
    @Test
    public void inGameMenuResumesShowsHelpAndGoesBackToTheMainMenu() {
        p = Phone.start();
        Object level = p.continueAt(4);
        p.play(level);
        p.press(Phone.SOFT_LEFT);
        assertTrue((Boolean) p.get("Game", "menuOpen"));
        p.press(Phone.DOWN);
        p.press(Phone.FIRE);
        assertTrue((Boolean) p.get(level, "showingHelp"));
        assertEquals(HELP_PAGE, p.pixel(20, 30));
        p.press(Phone.SOFT_RIGHT);
        assertFalse((Boolean) p.get(level, "showingHelp"));
        p.press(Phone.UP);
        p.press(Phone.FIRE);
        assertFalse((Boolean) p.get("Game", "menuOpen"));
        p.press(Phone.SOFT_LEFT);
        p.press(Phone.DOWN);
        p.press(Phone.DOWN);
        p.press(Phone.FIRE);
        p.await("the main menu", () -> p.scene().getClass().getName().equals("MenuScreen"));
    }

    /**
     * In act 0 the hint sits at tile (16, 10), 16 pixels a tile, less the view offset.
     */
    @Test
    public void keyHintsShowAndADoorEndsTheActUpToTheLastOne() {
        p = Phone.start();
        p.play(p.continueAt(0));
        Object hero = p.actor(0);
        p.place(hero, 245, 185);
        p.waitFrames(20);
        assertEquals(KEY_HINT, p.pixel(16 * 16 - p.getInt(view(), "x") + 1, 10 * 16 - p.getInt(view(), "y") + 1));
        p.exit();

        p = Phone.start();
        Object level = p.continueAt(4);
        p.play(level);
        p.place(p.actor(0), 805, 201);
        p.await("at the door", () -> (Boolean) p.get(level, "overlapsDoor"));
        // At the act 4 door the hint is drawn above the overlay; '#' ends the act (phase 3), and
        // SOFT_LEFT after endingTimer passes 28 loads act 5, whose door leads to the main menu.
        assertEquals(KEY_HINT, p.pixel(p.getInt(level, "overlayX") + 1, p.getInt(level, "overlayY") - 19));
        p.press(Phone.POUND);
        assertEquals(3, p.getInt(level, "phase"));
        p.await("the act's page", () -> p.getInt(level, "endingTimer") > 28);
        p.press(Phone.SOFT_LEFT);
        p.await("the next act", () -> p.scene() != level && p.scene().getClass().getName().equals("GameLevel"));
        assertEquals(5, p.get("GameLevel", "stageIndex"));
        Object last = p.level();
        p.await("loaded", () -> (Integer) p.get("Game", "state") >= 9);
        p.play(last);
        p.place(p.actor(0), 884, 713);
        p.await("at the last door", () -> (Boolean) p.get(last, "overlapsDoor"));
        p.press(Phone.POUND);
        p.await("the last act's page", () -> p.getInt(last, "endingTimer") > 28);
        p.press(Phone.SOFT_LEFT);
        p.await("the main menu", () -> p.scene().getClass().getName().equals("MenuScreen"));
    }
}
