/*
 * Plays a scripted scene among three actors: an intro text scrolls up, then the actors walk in,
 * exchange animations driven by player presses, and the third one leaves, after which the game
 * moves to scene 6. The constructor registers nine load steps, and load builds the sheets, actors
 * and text box one step per value of Game.state. update then runs a state machine on the state
 * field that moves actors, sets their states through setActorState and picks the speaker and
 * dialog line through setDialogLine. render draws the layered background, the actors and a bottom
 * band with the current portrait, line and prompt images.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StoryScene implements Scene {

    /**
     * The intro text starts one screen height down, just below the visible band, and render
     * scrolls it up from there; speakerIndex stays 0 until load step 8 sets it to -1.
     */
    public StoryScene() {
        state = 0;
        lineIndex = 0;
        textOffsetY = Game.screenHeight;
        baseX = 20;
        comboCount = 0;
        speakerIndex = 0;
        Game.inputEnabled = false;
        Game.updatesEnabled = false;
        Game.renderingEnabled = false;
        Game.setLoadSteps(9);
        Game.inputEnabled = true;
        Game.updatesEnabled = true;
        Game.renderingEnabled = true;
    }

    public final void dispose() {
        backgrounds = null;
        actors = null;
        textBox = null;
        dialogLines = null;
        portraits = null;
    }

    /**
     * Each call does the step chosen by Game.state, and the steps depend on order. Step 5 uses the
     * actors made in steps 3 and 4, and step 6 wraps dialogLines[0] into the text box. update and
     * render read everything built in steps 2 to 6, so those steps have to run first.
     */
    public final void load() {
        switch (Game.state) {
            case 0: // '\0'
            default:
                break;

            case 1: // '\001'
                Game.frame = 0;
                break;

            case 2: // '\002'
                backgrounds[0] = new SpriteSheet(GameUtil.loadImage("/bg0"), 1);
                backgrounds[0].addDefaultFrame();
                backgrounds[1] = new SpriteSheet(GameUtil.loadImage("/bg1"), 3);
                // Each width passed divides by its frame width into three, matching the frame
                // count 3; e.g. 372 / 124 = 3.
                backgrounds[1].addFrameGrid(0, 0, 372, 44, 124, 44);
                backgrounds[2] = new SpriteSheet(GameUtil.loadImage("/bg2"), 3);
                backgrounds[2].addFrameGrid(0, 0, 108, 15, 36, 15);
                backgrounds[3] = new SpriteSheet(GameUtil.loadImage("/bg3"), 3);
                backgrounds[3].addFrameGrid(0, 0, 144, 49, 48, 49);
                backgrounds[4] = new SpriteSheet(GameUtil.loadImage("/bg4"), 3);
                backgrounds[4].addFrameGrid(0, 0, 141, 17, 47, 17);
                backgrounds[5] = new SpriteSheet(GameUtil.loadImage("/bg5"), 3);
                backgrounds[5].addFrameGrid(0, 0, 279, 41, 93, 41);
                backgrounds[6] = new SpriteSheet(GameUtil.loadImage("/bg6"), 3);
                backgrounds[6].addFrameGrid(0, 0, 180, 25, 60, 25);
                break;

            case 3: // '\003'
                actors[0] = SpriteFactory.createActor(50, 164);
                break;

            case 4: // '\004'
                actors[1] = SpriteFactory.createEnemy(Game.screenWidth + 20, 164);
                actors[1].invertX = true;
                break;

            case 5: // '\005'
                actors[2] = SpriteFactory.createBoss(-40, 160);
                actors[1].setMode((byte) 2);
                setActorState(0, 4);
                setActorState(1, 5);
                setActorState(2, 0);
                break;

            case 6: // '\006'
                // The box fills the band below groundY + 128; on a 320-pixel screen groundY is 98,
                // so y is 226 and the height is 94. Only its wrapped lines are drawn, by this
                // scene's render in state 0.
                textBox = new TextBox(5, groundY + 20 + 108, Game.screenWidth - 25, Game.screenHeight - (groundY + 20 + 108), 0xffffff, 0, 0, 0, false);
                textBox.setText(dialogLines[0]);
                portraits = new SpriteSheet(GameUtil.loadImage("/coin.png"), 3);
                portraits.addFrameGrid(0, 0, 84, 28, 28, 28);
                pressImages[0] = GameUtil.loadImage("/press.png");
                pressImages[1] = GameUtil.loadImage("/press2.png");
                break;

            case 7: // '\007'
                break;

            case 8: // '\b'
                setDialogLine(-1, 0);
                break;
        }
    }

    public final void update() {
        // This press skips straight to scene 6 from any state.
        if (Game.justPressed(0x20000)) {
            Game.setScene(6);
            return;
        }
        // Each frame runs one script step, and a step that changes state usually returns at once.
        // setActorState records an actor's state in stats[1] and zeroes counters[1], and later
        // states test both.
        switch (state) {
            case 0: // '\0'
                //act
                actors[0].update();
                textBox.handleInput();
                //input
                if (Game.justPressed(0x40020) || Game.justPressed(0x10000)) {
                    state++;
                    setActorState(1, 0);
                    Game.inputEnabled = false;
                    return;
                }
                break;

            case 1: // '\001'
                //act
                if (actors[1].x > 120) {
                    if (Game.frame % 2 == 0) {
                        actors[1].move(-3, 0);
                        actors[1].update();
                    }
                } else {
                    setActorState(1, 5);
                    Game.inputEnabled = true;
                    setDialogLine(0, 1);

                }
                //input
                if (Game.justPressed(0x40020) || Game.justPressed(0x10000)) {
                    setDialogLine(2, 2);
                    setActorState(0, 0);
                    state++;
                    Game.inputEnabled = false;
                    return;
                }
                break;

            case 2: // '\002'
                //act
                actors[0].update();
                if (actors[0].x < 86) {
                    actors[0].move(4, 0);
                    return;
                }
                setDialogLine(0, 3);
                // counters[1] times a pause. On the first frame at x 86, actor state 13 is set,
                // which zeroes the counter, and the counter then becomes 1. It reaches 5 on the
                // fifth frame, and state 3 begins.
                if (actors[0].counters[1] == 0) {
                    setActorState(0, 13);
                }
                actors[0].counters[1]++;
                if (actors[0].counters[1] == 5) {
                    setActorState(0, 5);
                    setActorState(1, 2);
                    state++;
                    return;
                }
                break;

            case 3: // '\003'
                //act
                if (actors[0].counters[1] == 3) {
                    setDialogLine(2, 4);
                    Game.inputEnabled = true;
                    setActorState(0, 13);
                    setActorState(1, 5);
                    actors[0].counters[1] = 3;
                    //input
                    if (Game.justPressed(0x40020)) {
                        setActorState(0, 6);
                        setActorState(1, 1);
                        state++;
                        Game.inputEnabled = false;
                        setDialogLine(2, 5);
                        return;
                    }
                } else if (actors[1].playOnce()) {
                    actors[0].counters[1]++;
                    setActorState(1, 2);
                    actors[0].move(-4, 0);
                    actors[1].move(-4, 0);
                    return;
                }
                break;

            case 4: // '\004'
                //act
                if (actors[0].stats[1] == 6 && actors[0].playOnce()) {
                    actors[0].move(4, 0);
                    actors[1].move(4, 0);
                    if (comboCount == 15) {
                        setActorState(0, 15);
                        setActorState(1, 3);
                        state++;
                        return;
                    }
                    setActorState(0, 13);
                    setActorState(1, 5);
                    Game.inputEnabled = true;
                }
                // the second key pressed during the attack arms the combo
                if (actors[0].stats[1] == 6 && Game.inputEnabled && Game.justPressed(16400)) {
                    // comboCount only takes 0 or 15, and 15 makes the next finished attack lead to
                    // state 5.
                    comboCount = 15;
                    setDialogLine(2, 6);
                }
                //input
                if (actors[0].stats[1] == 13 && Game.justPressed(0x40020)) {
                    setActorState(0, 6);
                    setActorState(1, 1);
                    return;
                }
                break;

            case 5: // '\005'
                //act
                actors[1].update();
                // Two animations of actors[0] play in turn: state 15, set on entry, then state 7
                // with dialog index 7. When the second one ends, actors[0] returns to 13 and the
                // script moves to state 6.
                if (actors[0].playOnce()) {
                    if (actors[0].stats[1] == 7) {
                        setActorState(0, 13);
                        state++;
                        Game.inputEnabled = true;
                        return;
                    }
                    setActorState(0, 7);
                    setActorState(1, 4);
                    setDialogLine(0, 7);
                    return;
                }
                break;

            case 6: // '\006'
                // Dialog index 8 is stored with speaker -1, so render shows no portrait or line.
                setDialogLine(-1, 8);
                //input
                if (Game.justPressed(0x40020) || Game.justPressed(0x10000)) {
                    // actors[0] heads to x 100 from whichever side it stands. At exactly 100
                    // neither branch runs, so state stays 6 while input is turned off.
                    if (actors[0].x < 100) {
                        state = 7;
                        setActorState(0, 0);
                    }
                    if (actors[0].x > 100) {
                        state = 8;
                        setActorState(0, 0);
                        actors[0].setMode((byte) 2);
                    }
                    Game.inputEnabled = false;
                    return;
                }
                break;

            case 7: // '\007'
                //act
                if (actors[0].x < 100) {
                    actors[0].move(4, 0);
                    actors[0].update();
                    return;
                }
                state = 9;
                setDialogLine(2, 8);
                setActorState(0, 4);
                actors[0].setMode((byte) 2);
                return;

            case 8: // '\b'
                //act
                if (actors[0].x > 100) {
                    actors[0].move(-4, 0);
                    actors[0].update();
                    return;
                }
                setDialogLine(2, 8);
                state = 9;
                setActorState(0, 4);
                return;

            case 9: // '\t'
                //act
                if (actors[2].x < 75) {
                    setDialogLine(1, 9);
                    actors[2].move(4, 0);
                    actors[2].update();
                } else {
                    setDialogLine(1, 10);
                    setActorState(2, 5);
                    Game.inputEnabled = true;
                }
                actors[0].update();
                //input
                if (Game.justPressed(0x40020) || Game.justPressed(0x10000)) {
                    setDialogLine(2, 11);
                    state++;
                    setActorState(2, 2);
                    setActorState(0, 9);
                    return;
                }
                break;

            case 10: // '\n'
                //act
                actors[0].update();
                // The first time actors[2]'s playOnce returns true, the exchange repeats with
                // actors[0] in state 10. The second time, seen by stats[1] being 10, ends it with
                // actors[0] in state 8.
                if (actors[2].playOnce()) {
                    if (actors[0].stats[1] == 10) {
                        setActorState(2, 5);
                        setActorState(0, 8);
                        state++;
                        return;
                    }
                    setActorState(2, 2);
                    setActorState(0, 10);
                    return;
                }
                break;

            case 11: // '\013'
                setDialogLine(1, 12);
                //input
                if (actors[0].playOnce()&&(Game.justPressed(0x40020) || Game.justPressed(0x10000))) {
                    setDialogLine(2, 13);
                    setActorState(2, 0);
                    actors[2].setMode((byte) 2);
                    state++;
                    return;
                }
                break;

            case 12: // '\f'
                //act and exit
                actors[2].update();
                // actors[2] leaves at 5 pixels per frame; from 76 it passes -35 after 23 frames
                // and the scene ends.
                actors[2].move(-5, 0);
                if (actors[2].x < -35) {
                    Game.setScene(6);
                }
                break;
        }
    }

    public final void render(Graphics graphics) {
        Game.clearScreen(0);
        graphics.setColor(0);
        // The background frame cycles 0, 1, 2, advancing every third game frame; e.g. frame 7
        // gives 7 / 3 % 3 = 2.
        int frame = Game.frame / 3 % 3;
        backgrounds[0].drawFrame(graphics, 0, baseX, groundY);
        backgrounds[1].drawFrame(graphics, frame, baseX + 72, groundY + 52);
        backgrounds[2].drawFrame(graphics, frame, baseX + 30, groundY + 76);
        backgrounds[3].drawFrame(graphics, frame, baseX, groundY + 28);
        backgrounds[4].drawFrame(graphics, frame, baseX, groundY);
        backgrounds[5].drawFrame(graphics, frame, baseX + 47, groundY);
        backgrounds[6].drawFrame(graphics, frame, baseX + 140, groundY);
        actors[0].render(graphics);
        actors[1].render(graphics);
        actors[2].render(graphics);
        graphics.fillRect(0, groundY, 20, 128);
        graphics.fillRect(220, groundY, 20, 128);
        // The clip is not reset later in this method, so the intro text, portrait, dialog line and
        // prompt images are all limited to the band below groundY + 128.
        graphics.setClip(0, groundY + 128, Game.screenWidth, Game.screenHeight - (groundY + 128));
        graphics.setColor(0);
        graphics.fillRect(0, groundY + 128, Game.screenWidth, Game.screenHeight - (groundY + 128) - 7);
        switch (state) {
            case 0: // '\0'
                graphics.setColor(0xffffff);
                // The intro text rises 2 pixels every second render call, so its speed follows
                // render calls. Anchor 20 is Graphics.TOP | Graphics.LEFT.
                if (Game.frame % 2 == 0) {
                    textOffsetY -= 2;
                }
                for (int i = 0; i < textBox.lines.length; i++) {
                    graphics.drawString(textBox.lines[i], 5, i * 20 + textOffsetY, 20);
                }

                break;
        }
        if (speakerIndex != -1) {
            portraits.drawFrame(graphics, speakerIndex, 7, groundY + 128 + 5);
            graphics.setColor(0xffffff);
            graphics.drawString(dialogLines[lineIndex], 38, groundY + 128 + 10, 20);
        }
        graphics.setColor(0);
        graphics.fillRect(0, Game.screenHeight - 12, Game.screenWidth, 13);
        if (Game.inputEnabled) {
            // The prompt images shift by one pixel, toggling every two frames, and appear only
            // while input is enabled.
            graphics.drawImage(pressImages[0], 3, (Game.screenHeight - 6) + Game.frame / 2 % 2, 20);
            graphics.drawImage(pressImages[1], (Game.screenWidth - 7) + Game.frame / 2 % 2, Game.screenHeight - 10, 20);
        }
    }

    /**
     * Zeroes counters[1] so state timers restart, and records the state in stats[1] for update's
     * checks. It also starts the animation with the same number from frame 0.
     */
    private void setActorState(int index, int actorState) {
        actors[index].counters[1] = 0;
        actors[index].stats[1] = actorState;
        actors[index].setAnim(actorState, 0);
    }

    /**
     * Speaker -1 hides the portrait and line in render; 0 to 2 pick one of the three portrait
     * frames.
     */
    private void setDialogLine(int speaker, int line) {
        this.speakerIndex = speaker;
        lineIndex = line;
    }

    private SpriteSheet backgrounds[] = new SpriteSheet[7];
    private SpriteSheet portraits;
    private int speakerIndex;
    private int lineIndex;
    private int baseX;
    private int state;
    private int textOffsetY;
    /**
     * Computed once when the class initialises, so Game.screenHeight must be set by then; a
     * 320-pixel screen gives (320 - 124) >> 1 = 98.
     */
    private static final int groundY = (Game.screenHeight - 124) >> 1;
    private TextBox textBox;
    private String dialogLines[] = {
      "幕府烟云再起，在宁静的外表下面往往暗藏杀机，和谐温情的家族一夜之间灰飞烟灭，四处飘零的浪客只能在西风中听取往日的欢歌，侠骨柔肠本是英雄本色，家国之恨与万民之福孰轻孰重，那一念之间碰撞出的却是浩然于天地的千年侠义之行。", "什么人？", "我是...", "废话少说！！", "按5键攻击他", "攻击同时再按4！", "就是这样！", "啊...", "...", "好剑法！！", "我再教你一招！",
      "啊！！", "留条命给你。", "我会报仇的！"
    };
    private Actor actors[] = new Actor[3];
    private int comboCount;
    private Image pressImages[] = new Image[2];
}
