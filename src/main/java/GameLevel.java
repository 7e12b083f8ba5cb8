/*
 * Runs one playable stage as a Scene. load() builds resources over a series of numbered steps,
 * update() advances a phase machine, and render() draws the world, effects, HUD and the overlay
 * for the current phase. The phases are 4 (title card), 2 (dialog), 1 (play) and 3 (result
 * screen). During play, actors[0] is the player and actors[1..3] are opponents; each is driven by
 * a state number in stats[1], which setActorState changes while also resetting counters[1], the
 * animation and the player's hitbox. Movement, collision and scrolling all go through the shared
 * TileMapView world that loadMap and load build. Static stage tables are indexed by stageIndex,
 * and stageModes[stageIndex] selects the map and whether hazards, flies and markers run.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏主场景类。
 */
public final class GameLevel implements Scene {
    /**
     * Shared view holding the viewport, tile map and actors; every moveSprite, hitsTile,
     * spritesCollide and scroll call below goes through it, using array indexes into actors.
     */
    private TileMapView world = null;
    /**
     * Single scroll layer built in load step 8; its x and y are the camera's map coordinates,
     * subtracted wherever an image placed in map space is drawn.
     */
    private ScrollBuffer[] viewports = null;
    private TileMap[] tileMaps = null;
    /**
     * Index 0 is the player, 1 and 3 come from createEnemy and 2 from createBoss. stats[1] is the
     * state number, stats[2] the value drawn as a bar and counted down by hits, and counters[1] a
     * tick count that setActorState clears.
     */
    private Actor[] actors = null;
    /**
     * Slot 0 comes from createBlood; slot 1 is the slash effect that update() keeps 42 px ahead of
     * or 32 px behind the player and hides once its animation completes.
     */
    private Actor[] effectActors = new Actor[2];
    /**
     * One fly actor per map cell whose tile id is 45; loadMap fills the entries only for nonzero
     * map indexes, and both update and render touch them only when the stage mode is nonzero.
     */
    private Actor[] mapObjects = null;
    /**
     * Single floor actor that update() moves onto each spawn point in turn to test the player
     * against it.
     */
    private Actor[] sensorActors = new Actor[1];
    /**
     * Single board actor moved onto each pickup point; it stays active only while it overlaps the
     * player, and its active flag gates the spawn-point test.
     */
    private Actor[] probeActors = new Actor[1];
    private SpriteSheet statusBar = null;
    private SpriteSheet buttonSprite = null;
    private SpriteSheet numberSprite = null;
    private Image keyboardImage = null;
    private SpriteSheet lightSprite = null;
    /**
     * [0] is the frame behind the opponent bar and [1] a two-frame icon, where frame 1 is used for
     * actors[2] and frame 0 for the others.
     */
    private SpriteSheet[] hudSprites = new SpriteSheet[2];
    /**
     * One actor per map cell of kind 3, copied from a single template in loadMap; stepCounter on
     * each drives the spawn and removal logic in update().
     */
    private Actor[] doors = null;
    private Image menuBackground = null;
    /**
     * Pixel coordinates of kind-4 cells, with y lifted 7 px above the cell top; filled only when
     * the map index is nonzero.
     */
    private int[] spawnX = null;
    private int[] spawnY = null;
    /**
     * Pixel coordinates of cells whose resolved sprite equals tilePalette[0].
     */
    private int[] pickupX = null;
    private int[] pickupY = null;
    /**
     * Pixel coordinates of cells whose resolved sprite equals tilePalette[20]; render draws a
     * blinking light at each one that lies on screen.
     */
    private int[] markerX = null;
    private int[] markerY = null;
    /**
     * Copied from Game at class initialisation and used for viewport sizing, marker culling and
     * the debug scroll.
     */
    private static int screenWidth = Game.screenWidth;
    private static int screenHeight = Game.screenHeight;
    /**
     * Static, so it survives scene instances; toggled by mask 1 in player states 2, 4 and 13, and
     * cleared by setActorState for the player in every state except 2 and 3.
     */
    private static boolean debugMode = false;
    /**
     * Screen position of the door the player overlaps, used to draw the keyboard prompt 20 px
     * above it.
     */
    private int overlayX = 0;
    private int overlayY = 0;
    private int menuX = 0;
    private int menuY = 0;
    /**
     * Entry names inside MapData.pak; loadMap indexes it by stage mode, not by stage number.
     */
    private static String[] mapResourcePaths = GameUtil.loadFileList("/MapData.pak");
    /**
     * Public and static, so the next scene instance reads the value that phase 3 advanced.
     */
    public static int stageIndex = 1;
    /**
     * Row-major [y][x] grids filled by loadMap; tileIds and tileKinds are set to null once the
     * TileMap has been built from them.
     */
    private byte[][] tileIds = null;
    private byte[][] tileSprites = null;
    private byte[][] tileKinds = null;
    private SpriteSheet tileSprite = null;
    private SpriteSheet bloodEffect = null;
    /**
     * Respawn point reused when death state 8 finishes.
     */
    private int startX; // 初始出生点 X
    private int startY; // 初始出生点 Y
    /**
     * One row per stageIndex, giving the player's pixel start as {x, y}.
     */
    private static int[][] startPositions = { // 角色初始出生点
            { 20, 190 }, // 出生点0 x:20 y:190
            { 20, 384 }, // 出生点1 x:20 y:384
            { 100, 20 }, // 出生点2 x:100 y:20
            { 30, 20 }, // 出生点3 x:30 y:20
            { 20, 190 }, // 出生点4 x:20 y:190
            { 464, 368 }, // 出生点5 x:464 y:368
            { 100, 20 } // 出生点6 x:100 y:20
    };
    /**
     * Columns are x, y and a flag; a flag of -1 makes setPhase(1) disable actors[2], and every row
     * shown carries -1.
     */
    private static int[][] enemyStartData = { // 角色初始状态
            { 320, 190, -1 }, // 初始状态0 x:320 y:190 flag:-1
            { 220, 384, -1 }, // 初始状态1 x:220 y:384 flag:-1
            { 300, 20, -1 }, // 初始状态2 x:300 y:20 flag:-1
            { 300, 20, -1 }, // 初始状态3 x:300 y:20 flag:-1
            { 220, 190, -1 }, // 初始状态4 x:220 y:190 flag:-1
            { 164, 368, -1 }, // 初始状态5 x:164 y:368 flag:-1
            { 300, 20, -1 } // 初始状态6 x:300 y:20 flag:-1
    };
    /**
     * Start position of actors[3], one row per stageIndex.
     */
    private static int[][] enemyPositions = {
            { 290, 200 }, // 敌人初始位置0 x:290 y:200
            { 120, 35 }, // 敌人初始位置1 x:120 y:35
            { -300, 120 }, // 敌人初始位置2 x:-300 y:120
            { -200, 20 }, // 敌人初始位置3 x:-200 y:20
            { -120, 190 }, // 敌人初始位置4 x:-120 y:190
            { -64, 368 }, // 敌人初始位置5 x:-64 y:368
            { -120, 20 } // 敌人初始位置6 x:-120 y:20
    };
    /**
     * Set by mask 4100 while hanging in state 18; while it is true, the climb animation moves the
     * player by climbSteps until it completes.
     */
    private boolean waitingForRelease = false;
    /**
     * State number queued during attack states for the player to enter when the current attack
     * completes; -1 means none is queued.
     */
    private int pendingSkill = -1;
    /**
     * Horizontal pixels per frame applied in states 14 and 17; jumps set it to +8 or -8 depending
     * on facing, and landing from state 17 resets it to 0.
     */
    private int skillDrift = 0;
    /**
     * Indexed [state][frame][0 = dx, 1 = dy]; assigned outside this class and read by player state
     * 12.
     */
    public static byte[][][] attackFrames = null; // 攻击动作每帧位移数据
    /**
     * Frame f reads dx from index 2f and dy from index 2f+1; for example, frame 5 gives 15 px
     * forward and 14 px up.
     */
    private static int[] climbSteps = { 0, 0, 0, -14, 0, -14, 0, -14, 0, -14, 15, -14 }; // 攀爬动作每帧的位移 (dx, dy)
    /**
     * Same pairing as climbSteps; frame 1 gives dx -20 and dy 46, but state 19 undoes the dx
     * afterwards.
     */
    private static int[] attackSteps = { 0, 0, -20, 46, 0, 15, 0, 0, 0, 0 }; // 状态 19 每帧的位移 (dx, dy)
    /**
     * Pixels raised per frame in state 14: frame 1 lifts 24 px and frame 5 lifts 1 px.
     */
    private static int[] jumpDecay = { 0, 24, 15, 8, 4, 1 }; // 跳跃阶段 y 方向动量（帧数据）
    /**
     * Index of the actor that the blood animation is drawn over; it is set when an opponent enters
     * hurt state 3.
     */
    private int focusedActor = -1;
    /**
     * Indexed [state][frame][dx, dy] for opponent displacement in states 2 and 4.
     */
    public static byte[][][] moveFrames = null;
    /**
     * +1 or -1, from the sign of the opponent's x minus the player's x at the moment of a hit;
     * state 6 slides the opponent 9 px per frame that way, away from the player.
     */
    private int facingDirection = 0;
    /**
     * Rain streak data: particleX is the screen x, and particleLife grows by 40 per update and
     * also serves as the y offset from 30.
     */
    private int[] particleX = new int[0];
    private int[] particleLife = new int[0];
    /**
     * The sign of smokeX encodes age: an entry is added positive, negated on the next update and
     * removed on the one after.
     */
    private int[] smokeX = new int[0];
    private int[] smokeY = new int[0];
    /**
     * Advanced once per render while transitioning, and reset to 0 otherwise.
     */
    private int transitionFrame;
    private boolean transitioning = false;
    /**
     * Odd types draw the two black halves sliding apart; even types draw them sliding together and
     * set pendingLevelEnd when done.
     */
    private int transitionType = 2;
    /**
     * While true, render clears the screen after the transition bars, and sensors are not drawn;
     * player state 7 turns it into an opening transition when its animation completes.
     */
    private boolean pendingLevelEnd = false;
    /**
     * Set by player attack states 6, 7, 15 and 16, and cleared at the start of each player update;
     * the opponent loop, which runs first, therefore reads the previous frame's value.
     */
    private boolean inSkillRange = false;
    private boolean overlapsDoor = false;
    private static String[] menuItems = { // 游戏菜单项
            "继续游戏", "游戏帮助", "返回主菜单"
    };
    /**
     * Index into menuItems, wrapped in both directions.
     */
    private int menuSelection = 0;
    private TextBox helpDialog = null;
    /**
     * Border pieces rect_0 to rect_3, placed by drawFrame.
     */
    private SpriteSheet[] frameSprites = new SpriteSheet[4];
    private boolean showingHelp = false;
    /**
     * Cycles 0 to 9 across the ten blood frames; bloodVisible turns off when it wraps back to 0.
     */
    private int blinkTimer = 0;
    private Image doorImage = null;
    private Image moonImage = null;
    private boolean bloodVisible = false;
    /**
     * Rows of {x, y, w, h, hintX, hintY, frame} in 16 px tiles, read by drawBlocks.
     */
    private static int[][] staticBlocks;
    private static int[][] stageBlocks;
    /**
     * Counts phase 3 updates; render reveals lines after 14, 21 and 28, and confirming is accepted
     * after 28.
     */
    private int endingTimer = 0;
    private int idleTimer = 0;
    private SpriteSheet deathIcon = null;
    /**
     * Static, and raised in load step 6; on stage 0, doors whose index exceeds it are removed.
     */
    private static int maxStage; // 累积关卡数
    private Image pressImage = null;
    /**
     * Incremented each time death state 8 completes, and shown on the result screen.
     */
    private int deathCount = 0;
    /**
     * Tile coordinates of a door per stage that is excluded from the stepCounter logic.
     */
    private static byte[][] doorExitOffsets;
    /**
     * Starts at 4, so every stage opens on the title card.
     */
    private int phase = 4;
    private static String[][] stageTitles;
    private static int[] stageModes;
    /**
     * Alternating speaker code and text per stage; a first entry of "|" skips the dialog.
     */
    private static String[][] dialogScripts;
    private TextBox dialogBox = null;
    /**
     * Index of the next speaker code in dialogScripts[stageIndex]; it advances by 2 per confirm.
     */
    private int dialogLine = 0;
    /**
     * Frame of dialogPortrait drawn beside the text, taken from the first character of the speaker
     * code.
     */
    private int dialogSpeaker = 0;
    private SpriteSheet dialogPortrait = null;

    /**
     * 游戏主场景类构造函数
     */
    public GameLevel() {
        // Registers nine load steps; load() handles Game.state values 0 through 8, one group of
        // resources per call.
        Game.setLoadSteps(9);
        Game.inputEnabled = true;
        Game.updatesEnabled = true;
        Game.renderingEnabled = true;
    }

    /**
     * 按加载阶段分步加载游戏场景所需的资源。
     */
    public final void load() {
        // Each step reads earlier results: step 8 needs tileMaps from step 4 and actors from step
        // 5, so update and render assume that every step has already run.
        switch (Game.state) {
        case 0:
            return;
        case 1:
            Game.menuOpen = false;
            statusBar = new SpriteSheet(GameUtil.loadImage("/statebar.png"), 1);
            statusBar.addDefaultFrame();
            hudSprites[0] = new SpriteSheet(GameUtil.loadImage("/emblood.png"), 1);
            hudSprites[0].addDefaultFrame();
            deathIcon = new SpriteSheet(GameUtil.loadImage("/subicon.png"), 2);
            deathIcon.addFrameGrid(0, 0, 24, 12, 12, 12);
            pressImage = GameUtil.loadImage("/press.png");
            return;
        case 2:
            hudSprites[1] = new SpriteSheet(GameUtil.loadImage("/coin.png"), 2);
            hudSprites[1].addFrameGrid(0, 0, 56, 28, 28, 28);
            buttonSprite = new SpriteSheet(GameUtil.loadImage("/button.png"), 4);
            buttonSprite.addFrameGrid(0, 0, 48, 12, 12, 12);
            effectActors[1] = SpriteFactory.loadActor("enemy2");
            effectActors[0] = SpriteFactory.createBlood();
            numberSprite = new SpriteSheet(GameUtil.loadImage("/number.png"), 12);
            numberSprite.addFrameGrid(0, 0, 96, 10, 8, 10);
            return;
        case 3: // 加载界面图片
            keyboardImage = GameUtil.loadImage("/keyboard.png");
            lightSprite = new SpriteSheet(GameUtil.loadImage("/light.png"), 2);
            lightSprite.addFrameGrid(0, 0, 32, 16, 16, 16);
            menuBackground = GameUtil.loadImage("/sbumenu.png");
            // Centres the menu image, e.g. a screen 240 wide and an image 200 wide give menuX = 40
            // >> 1 = 20.
            menuX = (Game.screenWidth - menuBackground.getWidth()) >> 1;
            menuY = (Game.screenHeight - menuBackground.getHeight()) >> 1;
            for (int i = 0, length = frameSprites.length; i < length; i++) {
                frameSprites[i] = new SpriteSheet(GameUtil.loadImage("/rect_" + i + ".png"), 1);
                frameSprites[i].addDefaultFrame();
            }
            helpDialog = new TextBox(15, 40, MenuScreen.textWidth, 260, 0xFFFFFF, 0, 0, 0, false);
            helpDialog
                    .setText("[技能使用]|在按5键出现攻击动作同时，组合数字键2，4，6，8使用连续技能。|" + "[游戏背景]|"
                    + "幕府烟云再起，在宁静的外表下面往往暗藏杀机，和谐温情的家族一夜之间灰飞烟灭，四处飘零的浪客只能在西风中听取往日的欢歌，侠骨柔肠本是英雄本色，家国之恨与万民之福孰轻孰重，那一念之间碰撞出的却是浩然于天地的千年侠义之行。|"
                    + "[游戏操作]|" + "左软键：确定|" + "右软键：返回|" + "数字键1：向右跳|" + "上方向键、数字键2：跳|" + "数字键3：向左跳|" + "左方向键、数字键4：向左走|"
                    + "中间键、数字键5：攻击|" + "右方向键、数字键6：向右走|" + "下方向键、数字键8：下蹲|" + "数字键0：查看地图|" + "#号键：进入大门|" + "[声音设置]|" + "游戏中进行网络连接"
                    + "或者接听来电时，游戏声音会关闭，如需开启声音请在“声音设置”选项中选择。");
            doorImage = GameUtil.loadImage("/dooroutside.png");
            moonImage = GameUtil.loadImage("/moon.png");
            bloodEffect = new SpriteSheet(GameUtil.loadImage("/blood.png"), 10);
            bloodEffect.addFrameGrid(0, 0, 230, 25, 23, 25);
            return;
        case 4: // 加载关卡地图数据
            // Passes the stage mode, so stages sharing a mode (0 and 4 in stageModes) load the
            // same map entry and the same tile image.
            loadMap(stageModes[stageIndex]);
            return;
        case 5: // 初始化角色
            actors = new Actor[4];
            startX = startPositions[stageIndex][0];
            startY = startPositions[stageIndex][1];
            actors[0] = SpriteFactory.createActor(startX, startY);
            // The player starts in state 17, so the first updates drop it onto the ground.
            actors[0].setAnim(17, 0);
            actors[0].stats[2] = 60;
            actors[1] = SpriteFactory.createEnemy(0, 0);
            actors[1].active = false;
            actors[1].stats[2] = 54;
            // Parked at -110, -110 and disabled; only mode-0 stages move it onto the map and
            // enable it.
            actors[2] = SpriteFactory.createBoss(-110, -110);
            actors[2].active = false;
            actors[2].solid = false;
            if (stageModes[stageIndex] == 0) {
                actors[2].active = true;
                actors[2].solid = true;
                actors[2].setPosition(enemyStartData[stageIndex][0], enemyStartData[stageIndex][1]);
                actors[2].stats[2] = 54;
            }
            actors[3] = SpriteFactory.createEnemy(enemyPositions[stageIndex][0], enemyPositions[stageIndex][1]);
            actors[3].active = true;
            actors[3].solid = true;
            // actors[3] starts active and solid on every stage, at the enemyPositions row for the
            // stage.
            actors[3].invertX = true;
            actors[3].stats[2] = 54;
            sensorActors[0] = SpriteFactory.createFloor();
            probeActors[0] = SpriteFactory.createBoard();
            return;
        case 6: // 计算最大解锁关卡
            // Keeps the larger of the current value and stageModes.length, which is 6 with the
            // tables below, so the value never shrinks.
            maxStage = maxStage > stageModes.length ? maxStage : stageModes.length;
            return;
        case 7:
            // Three 28 px frames of coin.png, indexed by dialogSpeaker in the phase 2 overlay.
            dialogPortrait = new SpriteSheet(GameUtil.loadImage("/coin.png"), 3);
            dialogPortrait.addFrameGrid(0, 0, 84, 28, 28, 28);
            dialogBox = new TextBox(38, Game.screenHeight - 46, Game.screenWidth - 38, 60, 0xFFFFFF, 0, 0,
                    1, false);
            return;
        case 8: // 初始化卷轴
            viewports = new ScrollBuffer[1];
            // Per axis, a map smaller than the screen is centred and the viewport shrinks to the
            // map size; otherwise the viewport fills the screen at offset 0. E.g. a screen 240
            // wide and a map 160 px wide give x = 80 >> 1 = 40 and width 160, while a 480 px map
            // gives x = 0 and width 240.
            viewports[0] = new ScrollBuffer(
                    // 水平居中
                    screenWidth < tileMaps[0].getPixelWidth() ? 0 :
                            0 + ((screenWidth - tileMaps[0].getPixelWidth()) >> 1),
                    // 垂直居中
                    screenHeight < tileMaps[0].getPixelHeight() ? 0 :
                            0 + ((screenHeight - tileMaps[0].getPixelHeight()) >> 1),
                    // 宽度
                    screenWidth < tileMaps[0].getPixelWidth() ? screenWidth : tileMaps[0].getPixelWidth(),
                    // 高度
                    screenHeight < tileMaps[0].getPixelHeight() ? screenHeight : tileMaps[0].getPixelHeight(), 16, 16, 0,
                    true);
            world = new TileMapView();
            // The world is wired with the one viewport, the one tile map and the four actors, so
            // sprite indexes used in update() are positions in actors.
            world.dirty = false;
            world.setLayers(viewports);
            world.setTileSets(tileMaps);
            world.setSprites(actors);
            world.updateLayers();
            Game.menuOpen = false;
            System.gc();
            return;
        default:
            return;
        }
    }

    /**
     * 更新游戏状态。
     */
    public final void update() {
        // Phase 1 runs the menu or gameplay, 2 advances dialog, 3 waits on the result screen, and
        // 4 waits on the title card; phases 3 and 4 return early, and the other phases continue to
        // the shared effects, doors and particles after the switch.
        phaseSwitch: switch (phase) {
        case 1:
            if (Game.menuOpen) {
                // 游戏内菜单
                if (showingHelp) {
                    // While help is shown, input only scrolls the text box, and mask 131072 closes
                    // it; gameplay stays paused.
                    helpDialog.handleInput();
                    if (Game.justPressed(131072)) {
                        showingHelp = false;
                    }
                    return;
                }
                if (Game.justPressed(4096)) {
                    // Adding length before subtracting keeps the modulo non-negative, e.g.
                    // selection 0 with 3 items becomes (0 + 3 - 1) % 3 = 2.
                    menuSelection = (menuSelection + menuItems.length - 1) % menuItems.length;
                }
                if (Game.justPressed(8192)) {
                    menuSelection = (menuSelection + menuItems.length + 1) % menuItems.length;
                }
                // Either confirm mask acts on the current item: resume, open help, or switch to
                // scene 2.
                if (Game.justPressed(65536) || Game.justPressed(262176)) {
                    switch (menuSelection) {
                    case 0:
                        Game.menuOpen = false;
                        return;
                    case 1:
                        showingHelp = true;
                        return;
                    case 2:
                        Game.setScene(2);
                        return;
                    }
                }
                return;
            }
            // Opening the menu does not skip the rest of this frame; the pause takes effect on the
            // next update.
            if (Game.justPressed(65536)) {
                Game.menuOpen = true;
            }
            // 敌人状态机
            for (int i = 1; i < actors.length; ++i) {
                if (actors[i].active) {
                    // 技能组合键
                    if (inSkillRange && pendingSkill == -1) {
                        if (Game.justPressed(16400)) {
                            pendingSkill = 15;
                        } else if (Game.justPressed(32832)) {
                            pendingSkill = 12;
                        } else if (Game.justPressed(8448)) {
                            pendingSkill = 7;
                        } else if (Game.justPressed(4100)) {
                            pendingSkill = 16;
                        }
                    }
                    switch (actors[i].stats[1]) {
                    // Patrol state: moves along facing, turns when blocked or at a ledge, attacks
                    // when close, and becomes hurt when struck.
                    case 0: {
                        int step;
                        // actors[1] walks slower (4 px) when its facing differs from the player's;
                        // every other case uses 6 px.
                        if (i == 1 && actors[0].facing != actors[i].facing) {
                            step = 4;
                        } else {
                            step = 6;
                        }
                        moveBlock: {
                            // With a 4 px step it moves only on even frames; with 6 px the modulo
                            // is by 1 and it moves every frame.
                            if (Game.frame % (step == 4 ? 2 : 1) == 0) {
                                actors[i].update();
                                // The player's box 7 against this actor's box 1 counts as a hit
                                // only while the player is in an attack state; breaking out of
                                // moveBlock still leaves the shared contact check below.
                                if (world.spritesCollide(0, 7, i, 1, -1)) {
                                    switch (actors[0].stats[1]) {
                                    case 6:
                                    case 7:
                                    case 12:
                                    case 15:
                                    case 16:
                                        setActorState(i, 3);
                                        break moveBlock;
                                    default:
                                        break;
                                    }
                                }
                                // Attacks only when within half a screen of the viewport centre,
                                // within 40 px vertically on the side it faces, and touching the
                                // player with its box 7.
                                if (isNearPlayer(i) && isFacingTarget(i) && world.spritesCollide(i, 7, 0, 1, -1)) {
                                    setActorState(i, 5);
                                } else {
                                    // setMode((byte) 2) runs when hitsTile(i, 6, 0, 1) fails or
                                    // the horizontal move returns true; patrols turn on that rule.
                                    if (!world.hitsTile(i, 6, 0, 1)
                                            || world.moveSprite(i, 0, (actors[i].facing == 0) ? step : -step, 0)) {
                                        actors[i].setMode((byte) 2);
                                    }
                                    // A constant 4 px downward move each patrol step keeps the
                                    // actor settled on the ground.
                                    world.moveSprite(i, 0, 0, 4);
                                }
                            }
                        }
                    }
                        // Shared contact rule after states 0, 1 and 5: overlapping body boxes put
                        // the player into state 7 and this actor into state 4 with stats[2] = -1
                        // and solid off, so state 4 then counts it out.
                        if (!Actor.collides(actors[i], 1, actors[0], 1))
                            break;
                        actors[0].setMode((byte) 2);
                        setActorState(0, 7);
                        setActorState(i, 4);
                        actors[i].solid = false;
                        actors[i].stats[2] = -1;
                        break;
                    // Reaction state: a player attack turns it into a hit; otherwise after 3 ticks
                    // it returns to state 5, unless the player is in state 6.
                    case 1: {
                        int enemy = i;
                        switch (actors[0].stats[1]) {
                        case 7:
                        case 12:
                        case 15:
                        case 16:
                            setActorState(enemy, 3);
                            break;

                        default:
                            ++actors[enemy].counters[1];
                            if (actors[enemy].counters[1] >= 3) {
                                if (actors[0].stats[1] != 6) {
                                    setActorState(enemy, 5);
                                }
                                actors[enemy].counters[1] = 0;
                            }
                            break;
                        }
                    }
                        if (!Actor.collides(actors[i], 1, actors[0], 1))
                            break;
                        actors[0].setMode((byte) 2);
                        setActorState(0, 7);
                        setActorState(i, 4);
                        actors[i].solid = false;
                        actors[i].stats[2] = -1;
                        break;
                    // Attack state for opponents: it lasts up to two completed animation cycles,
                    // counted in counters[1].
                    case 2:
                    {
                        int enemy = i;
                        if (actors[enemy].counters[1] < 2) {
                            // At the end of a cycle a connecting hit restarts the animation, and a
                            // player already in state 9 ends the attack; a miss sends the player
                            // to state 13.
                            if (actors[enemy].playOnce()) {
                                ++actors[enemy].counters[1];
                                if (world.spritesCollide(0, 1, enemy, 7, -1)) {
                                    actors[enemy].setAnim(2, 0);
                                    if (actors[0].stats[1] == 9) {
                                        setActorState(enemy, 5);
                                    }
                                } else {
                                    setActorState(0, 13);
                                }
                            } else {
                                // During the swing, contact puts the player into state 9, except
                                // while the player is in state 5.
                                if (world.spritesCollide(0, 1, enemy, 7, -1) && actors[0].stats[1] != 5) {
                                    setActorState(0, 9);
                                }
                                // actors[2] attacks in place; the others step by moveFrames and
                                // carry the player along.
                                if (enemy != 2) {
                                    // The player is moved by the same dx, with its sign taken from
                                    // the player's facing, so when the two face opposite ways both
                                    // travel in the same direction.
                                    world.moveSprite(enemy, 0,
                                            (actors[enemy].facing == 0)
                                                    ? moveFrames[actors[enemy].stats[1]][actors[enemy].getFrame()][0]
                                                    : -moveFrames[actors[enemy].stats[1]][actors[enemy].getFrame()][0],
                                            moveFrames[actors[enemy].stats[1]][actors[enemy].getFrame()][1]);
                                    world.moveSprite(0, 0,
                                            (actors[0].facing != 0)
                                                    ? moveFrames[actors[enemy].stats[1]][actors[enemy].getFrame()][0]
                                                    : -moveFrames[actors[enemy].stats[1]][actors[enemy].getFrame()][0],
                                            0);
                                    if (actors[0].stats[1] == 17) {
                                        setActorState(enemy, 5);
                                    }
                                }
                            }
                        } else {
                            // After two cycles the attacker rests in state 5 and the player is
                            // released into state 13.
                            setActorState(enemy, 5);
                            setActorState(0, 13);
                        }
                    }
                        break;
                    // Shows the slash effect and blood over this actor and drains stats[2] every
                    // frame that it stays in this state.
                    case 3: { // 被攻击
                        int hurtIdx = i;
                        effectActors[1].active = true;
                        bloodVisible = true;
                        focusedActor = hurtIdx;
                        // The hurt animation advances only on odd frames, so it plays at half
                        // speed.
                        if ((Game.frame & 1) == 1) {
                            actors[hurtIdx].playOnce();
                        }
                        world.spritesCollide(0, 7, hurtIdx, 1, -1);
                        // actors[2] loses 1 per frame and the others lose 2; e.g. 54 drops to 0
                        // after 27 frames of continuous hits.
                        if (hurtIdx == 2) {
                            actors[hurtIdx].stats[2] -= 1;
                        } else {
                            actors[hurtIdx].stats[2] -= 2;
                        }
                        // While the player's attack state continues the actor stays hurt; once it
                        // ends, actors[2] goes to state 4 and the others are knocked into state 6.
                        switch (actors[0].stats[1]) {
                        case 6:
                        case 7:
                        case 12:
                        case 15:
                        case 16:
                            break;
                        default:
                            if (actors[hurtIdx].stats[2] < 20) {
                                // Below 20, an actor that is not facing the same way as the player
                                // is turned before the knockback.
                                if (actors[hurtIdx].facing != actors[0].facing) {
                                    actors[hurtIdx].setMode((byte) 2);
                                }
                            }
                            if (hurtIdx == 2) {
                                setActorState(hurtIdx, 4);
                            } else {
                                setActorState(hurtIdx, 6);
                            }
                            // Records which side of the player the actor is on so that state 6
                            // slides it away.
                            facingDirection = (actors[hurtIdx].x - actors[0].x > 0) ? 1 : -1;
                            break;
                        }
                        continue;
                    }

                    // Knockdown: counters[1] counts completed animation cycles. An actor with
                    // stats[2] below 0 blinks by toggling active each cycle and is removed at 20
                    // cycles; otherwise it rises into state 5 after 5 cycles.
                    case 4: {
                        int stun = i;
                        if (actors[stun].playOnce()) {
                            ++actors[stun].counters[1];
                            if (actors[stun].stats[2] < 0) {
                                // Toggling active each cycle gives the defeated actor its blinking
                                // look until cycle 20.
                                actors[stun].active = !actors[stun].active;
                                actors[stun].solid = false;
                                if (actors[stun].counters[1] == 20) {
                                    actors[stun].active = false;
                                    setActorState(stun, 5);
                                }
                            } else if (actors[stun].counters[1] == 5) {
                                setActorState(stun, 5);
                            }
                        }
                        world.moveSprite(stun, 0,
                                (actors[stun].facing == 0)
                                        ? moveFrames[actors[stun].stats[1]][actors[stun].getFrame()][0]
                                        : -moveFrames[actors[stun].stats[1]][actors[stun].getFrame()][0],
                                moveFrames[actors[stun].stats[1]][actors[stun].getFrame()][1]);
                    }
                        break;
                    // Decision state, re-evaluated every tick, with a choice to act made each time
                    // counters[1] reaches 5.
                    case 5: {
                        int enemy = i;
                        ++actors[enemy].counters[1];
                        stateBlock: {
                            if (isNearPlayer(enemy) && isFacingTarget(enemy)) {
                                // Player state 6 is countered only on frames whose Game.frame % 10
                                // is 6 to 9; states 14, 17 and 18 are countered on any contact,
                                // and they skip the attack decision either way.
                                switch (actors[0].stats[1]) {
                                case 6:
                                    if (Game.frame % 10 > 5 && world.spritesCollide(0, 7, enemy, 1, -1)) {
                                        setActorState(enemy, 1);
                                        break stateBlock;
                                    }
                                    break;
                                case 14:
                                case 17:
                                case 18:
                                    if (world.spritesCollide(0, 7, enemy, 1, -1)) {
                                        setActorState(enemy, 1);
                                    }
                                    break stateBlock;
                                default:
                                    break;
                                }
                                // Every 5 ticks: it attacks (state 2) if its box 7 touches the
                                // player, and the player goes to state 9 when both face the same
                                // way and to state 5 otherwise; with no contact it resumes the
                                // patrol.
                                if (actors[enemy].counters[1] == 5) {
                                    actors[enemy].counters[1] = 0;
                                    if (world.spritesCollide(0, 1, enemy, 7, -1)) {
                                        setActorState(enemy, 2);
                                        if (actors[0].facing == actors[enemy].facing) {
                                            setActorState(0, 9);
                                        } else {
                                            setActorState(0, 5);
                                        }
                                    } else {
                                        setActorState(enemy, 0);
                                    }
                                }
                            } else if (actors[enemy].counters[1] == 5) {
                                actors[enemy].counters[1] = 0;
                                setActorState(enemy, 0);
                            }
                            // Runs on every tick, so an attack landing during the wait interrupts
                            // it.
                            if (world.spritesCollide(0, 7, enemy, 1, -1)) {
                                switch (actors[0].stats[1]) {
                                case 6:
                                case 7:
                                case 12:
                                case 15:
                                case 16:
                                    setActorState(enemy, 3);
                                    break;
                                default:
                                    break;
                                }
                            }
                        }
                    }
                        if (!Actor.collides(actors[i], 1, actors[0], 1))
                            break;
                        actors[0].setMode((byte) 2);
                        setActorState(0, 7);
                        setActorState(i, 4);
                        actors[i].solid = false;
                        actors[i].stats[2] = -1;
                        break;
                    // Knockback arc: counters[0] ticks 1 to 3 move it 10 px up and later ticks 10
                    // px down, while counters[1] only starts counting once canMove(i, 3, 2, 2, 0,
                    // 1) reports true.
                    case 6:
                        actors[i].counters[0]++;
                        world.moveSprite(i, 0, 0, (actors[i].counters[0] < 4) ? -10 : 10);
                        if (world.canMove(i, 3, 2, 2, 0, 1)) {
                            // Still airborne after 9 ticks when it first settles, it is marked
                            // defeated by stats[2] = -1.
                            if (actors[i].counters[0] > 9 && actors[i].counters[1] == 0) {
                                actors[i].stats[2] = -1;
                            }
                            if (actors[i].playOnce()) {
                                actors[i].solid = true;
                            }
                            actors[i].counters[1]++;
                            // A defeated actor is removed at 20 settled ticks, while a surviving
                            // one returns to state 5 at 13; counters[0] is cleared by hand because
                            // setActorState clears only counters[1].
                            if (actors[i].stats[2] < 0) {
                                actors[i].solid = false;
                                if (actors[i].counters[1] == 20) {
                                    actors[i].active = false;
                                    setActorState(i, 5);
                                    actors[i].counters[0] = 0;
                                }
                            } else if ((actors[i].counters[1] == 13)) {
                                setActorState(i, 5);
                                actors[i].counters[0] = 0;
                            }
                        } else {
                            // Until it settles it slides 9 px per frame away from the player.
                            world.moveSprite(i, 0, 9 * facingDirection, 0);
                        }
                        break;
                    default:
                        break;
                    }
                }
            }
            // Debug mode replaces camera follow with manual 8 px scrolling on the four masks.
            if (debugMode) {
                // 调试模式下手动卷动视图
                if (Game.isHeld(4100)) {
                    world.scrollBy(0, 0, 0, -8);
                }
                if (Game.isHeld(8448)) {
                    world.scrollBy(0, 0, 0, 8);
                }
                if (Game.isHeld(16400)) {
                    world.scrollBy(0, 0, -8, 0);
                }
                if (Game.isHeld(32832)) {
                    world.scrollBy(0, 0, 8, 0);
                }
            } else {
                // The camera aims 40 px ahead of the player in its facing direction and closes 1/6
                // of the horizontal gap and 1/2 of the vertical gap each frame. E.g. player centre
                // x 200 facing 0 and viewport x 0 width 240: dx = 240 - 120 = 120, so it scrolls
                // 20 px.
                int dx;
                if (actors[0].facing == 0) {
                    dx = actors[0].getCenterX() + 40 - (viewports[0].x + (viewports[0].width >> 1));
                } else {
                    dx = actors[0].getCenterX() - 40 - (viewports[0].x + (viewports[0].width >> 1));
                }
                int dy = actors[0].getCenterY() - (viewports[0].y + (viewports[0].height >> 1));
                world.scrollBy(0, 0, dx / 6, dy / 2);
            }
            int actorIndex = 0;
            // Enters death state 8 once stats[2] reaches 0 or below; the check is skipped while
            // already in state 8 so that the animation is not restarted.
            if (actors[actorIndex].stats[1] != 8) {
                if (actors[actorIndex].stats[2] <= 0) {
                    setActorState(actorIndex, 8);
                }
            }
            // 主角状态机
            if (!transitioning) {
                inSkillRange = false;
                boolean handled = false;
                // Mask 1024 pressed while idle (state 4) over a door ends the stage through phase
                // 3, and the state machine is skipped for that frame.
                if (overlapsDoor && actors[0].stats[1] == 4 && Game.justPressed(1024)) {
                    setPhase(3);
                    handled = true;
                }
                if (!handled) {
                    switch (actors[actorIndex].stats[1]) {
                    // Walk state: 5 px per frame while counters[1] is below 100. Releasing a
                    // direction sets it to 100, so it reads 101 on the next frame and 102 on the
                    // one after, when the walk stops into state 4.
                    case 0: {
                        int hero = actorIndex;
                        ++actors[hero].counters[1];
                        // When the walk cycle completes it re-enters state 0 while a direction
                        // stays held, turning first if needed; otherwise it stays in state 4.
                        if (actors[hero].playOnce()) {
                            actors[hero].counters[1] = 0;
                            setActorState(hero, 4);
                            if (Game.justPressed(16400)
                                    || Game.isHeld(16400)) {
                                if (actors[hero].facing == 0) {
                                    actors[hero].setMode((byte) 2);
                                }
                                setActorState(hero, 0);
                            } else if (Game.justPressed(32832)
                                    || Game.isHeld(32832)) {
                                if (actors[hero].facing == 2) {
                                    actors[hero].setMode((byte) 2);
                                }
                                setActorState(hero, 0);
                            }
                        } else if (Game.justPressed(16400)) {
                            if (actors[hero].facing == 2) {
                                setActorState(hero, 1);
                            }
                        } else if (Game.isReleased(16400)) {
                            actors[hero].counters[1] = 100;
                        } else if (Game.justPressed(32832)) {
                            if (actors[hero].facing == 0) {
                                setActorState(hero, 1);
                            }
                        } else if (Game.isReleased(32832)) {
                            actors[hero].counters[1] = 100;
                        }
                        if (actors[hero].counters[1] < 100) {
                            world.moveSprite(hero, 0, (actors[hero].facing == 0) ? 5 : -5, 0);
                        } else if (actors[hero].counters[1] == 102) {
                            setActorState(hero, 4);
                        }
                        // Losing tile 6 below while touching tile 1 ahead drops it to state 4, or
                        // into state 19 if a direction is held.
                        if (!world.hitsTile(hero, 6, 0, 1) && world.hitsTile(hero, 1, 0, 2)) {
                            setActorState(hero, 4);
                            if (Game.justPressed(32832)
                                    || Game.isHeld(32832)
                                    || Game.isHeld(16400)
                                    || Game.justPressed(16400)) {
                                actors[hero].setMode((byte) 2);
                                setActorState(hero, 19);
                            }
                        }
                    }
                        break;
                    // Run state: 11 px per frame. It repeats while a direction is held, attacks
                    // into state 12 on mask 262176 or on contact with actors[1], and checks the
                    // same ledge rule as walking.
                    case 1: {
                        int hero = actorIndex;
                        if (actors[hero].playOnce()) {
                            setActorState(hero, 4);
                            if (Game.justPressed(16400)
                                    || Game.isHeld(16400)) {
                                if (actors[hero].facing == 0) {
                                    actors[hero].setMode((byte) 2);
                                }
                                setActorState(hero, 1);
                            } else if (Game.justPressed(32832)
                                    || Game.isHeld(32832)) {
                                if (actors[hero].facing == 2) {
                                    actors[hero].setMode((byte) 2);
                                }
                                setActorState(hero, 1);
                            }
                        }
                        world.moveSprite(hero, 0, (actors[hero].facing == 0) ? 11 : -11, 0);
                        if (Game.justPressed(262176) || actorInReach(1) != -1) {
                            setActorState(hero, 12);
                        }
                        // With tile 6 still below, the run continues; otherwise it drops to state
                        // 4 this frame.
                        if (world.hitsTile(hero, 6, 0, 1)) {
                            break;
                        }
                        setActorState(hero, 4);
                        if (world.hitsTile(hero, 1, 0, 2)
                                && ((Game.justPressed(32832) && actors[hero].facing == 0)
                                        || (Game.isHeld(32832) && actors[hero].facing == 0)
                                        || (Game.isHeld(16400) && actors[hero].facing == 2)
                                        || (Game.justPressed(16400) && actors[hero].facing == 2))) {
                            actors[hero].setMode((byte) 2);
                            setActorState(hero, 19);
                        }
                    }
                        break;
                    // Short-hitbox state; mask 1 toggles debug and leaves the state machine for
                    // this frame.
                    case 2:
                        if (Game.justPressed(1)) {
                            debugMode = !debugMode;
                            break phaseSwitch;
                        }
                        if (debugMode)
                            break phaseSwitch;
                        int standingHero = actorIndex;
                        // A direction opposite to the current facing turns in place, while the
                        // facing direction moves into state 3.
                        if (Game.justPressed(16400)) {
                            if (actors[standingHero].facing == 0) {
                                actors[standingHero].setMode((byte) 2);
                            } else {
                                setActorState(standingHero, 3);
                            }
                        } else if (Game.justPressed(32832)) {
                            if (actors[standingHero].facing == 2) {
                                actors[standingHero].setMode((byte) 2);
                            } else {
                                setActorState(standingHero, 3);
                            }
                        } else if (Game.justPressed(4100) || Game.justPressed(2)
                                || Game.justPressed(8)) {
                            // Tries the full 55 px hitbox: if tile 1 does not block it the player
                            // rises into state 4, otherwise the short box is restored and the
                            // player stays down.
                            actors[standingHero].setHitBox(1, 1, 5, 0, 15, 55);
                            if (!world.hitsTile(standingHero, 1, 0, 1)) {
                                setActorState(standingHero, 4);
                            } else {
                                actors[standingHero].setHitBox(1, 1, 5, 25, 15, 30);
                            }
                        } else {
                            if (world.hitsTile(standingHero, 6, 0, 1)) {
                                break;
                            }
                            if (world.hitsTile(standingHero, 1, 0, 2)) {
                                setActorState(standingHero, 2);
                                if ((Game.justPressed(32832) && actors[standingHero].facing == 0)
                                        || (Game.isHeld(32832) && actors[standingHero].facing == 0)
                                        || (Game.isHeld(16400) && actors[standingHero].facing == 2)
                                        || (Game.justPressed(16400)
                                                && actors[standingHero].facing == 2)
                                        || Game.justPressed(8448)) {
                                    actors[standingHero].setMode((byte) 2);
                                    setActorState(standingHero, 19);
                                }
                            }
                        }
                        break;
                    // Moves 11 px per frame with the short hitbox, returning to state 2 when the
                    // animation completes or when tile 6 is lost below.
                    case 3: {
                        int hero = actorIndex;
                        world.moveSprite(hero, 0, (actors[hero].facing == 0) ? 11 : -11, 0);
                        if (actors[hero].playOnce()) {
                            setActorState(hero, 2);
                        }
                        if (world.hitsTile(hero, 6, 0, 1)) {
                            break;
                        }
                        setActorState(hero, 2);
                        if (world.hitsTile(hero, 1, 0, 2)
                                && ((Game.justPressed(32832) && actors[hero].facing == 0)
                                        || (Game.isHeld(32832) && actors[hero].facing == 0)
                                        || (Game.isHeld(16400) && actors[hero].facing == 2)
                                        || (Game.justPressed(16400) && actors[hero].facing == 2))) {
                            actors[hero].setMode((byte) 2);
                            setActorState(hero, 19);
                        }
                    }
                        break;
                    // Idle state: masks 2 and 8 turn the player and jump, 4100 jumps straight, and
                    // direction masks walk; 8448 goes to state 2 and 262176 attacks.
                    case 4:
                        if (Game.justPressed(1)) {
                            debugMode = !debugMode;
                            break phaseSwitch;
                        }
                        if (debugMode)
                            break phaseSwitch;
                        int airborneHero = actorIndex;
                        // At a ledge (no tile 6 below, tile 1 touched) a direction in the facing
                        // way takes priority and starts state 19.
                        if (!world.hitsTile(airborneHero, 6, 0, 1) && world.hitsTile(airborneHero, 1, 0, 2)
                                && ((Game.justPressed(32832)
                                        && actors[airborneHero].facing == 0)
                                        || (Game.isHeld(32832) && actors[airborneHero].facing == 0)
                                        || (Game.isHeld(16400) && actors[airborneHero].facing == 2)
                                        || (Game.justPressed(16400)
                                                && actors[airborneHero].facing == 2))) {
                            setActorState(airborneHero, 19);
                            actors[airborneHero].setMode((byte) 2);
                        } else {
                            if (Game.justPressed(2)) {
                                if (actors[airborneHero].facing == 0) {
                                    actors[airborneHero].setMode((byte) 2);
                                }
                                // velocityY = -1600 is not used by state 14 itself; it carries
                                // into state 17 afterwards, where -1600 + 800 = -800 gives -800 /
                                // 256 = -3, so the first falling frame still rises 3 px.
                                actors[airborneHero].velocityY = -1600;
                                setActorState(airborneHero, 14);
                                skillDrift = (actors[airborneHero].facing == 0) ? 8 : -8;
                            } else if (Game.justPressed(8)) {
                                if (actors[airborneHero].facing == 2) {
                                    actors[airborneHero].setMode((byte) 2);
                                }
                                actors[airborneHero].velocityY = -1600;
                                setActorState(airborneHero, 14);
                                skillDrift = (actors[airborneHero].facing == 0) ? 8 : -8;
                            } else if (Game.justPressed(4100)) {
                                actors[airborneHero].velocityY = -1600;
                                setActorState(airborneHero, 14);
                                skillDrift = (actors[airborneHero].facing == 0) ? 8 : -8;
                            } else if (Game.justPressed(16400)
                                    || Game.isHeld(16400)) {
                                if (actors[airborneHero].facing == 0) {
                                    actors[airborneHero].setMode((byte) 2);
                                }
                                setActorState(airborneHero, 0);
                            } else if (Game.justPressed(32832)
                                    || Game.isHeld(32832)) {
                                if (actors[airborneHero].facing == 2) {
                                    actors[airborneHero].setMode((byte) 2);
                                }
                                setActorState(airborneHero, 0);
                            } else if (Game.justPressed(8448)) {
                                setActorState(airborneHero, 2);
                            } else if (Game.justPressed(262176)) {
                                setActorState(airborneHero, 6);
                            }
                            actors[airborneHero].update();
                        }
                        break;
                    // Recovery state entered after blocking an attack; any direction walks and
                    // 8448 goes to state 2.
                    case 5: {
                        int playerIndex = actorIndex;
                        actors[playerIndex].update();
                        if (Game.justPressed(16400)
                                || Game.isHeld(16400)) {
                            if (actors[playerIndex].facing == 0) {
                                actors[playerIndex].setMode((byte) 2);
                            }
                            setActorState(playerIndex, 0);
                        } else if (Game.justPressed(32832)
                                || Game.isHeld(32832)) {
                            if (actors[playerIndex].facing == 2) {
                                actors[playerIndex].setMode((byte) 2);
                            }
                            setActorState(playerIndex, 0);
                        } else if (Game.justPressed(8448)) {
                            setActorState(playerIndex, 2);
                        }
                    }
                        break;
                    // Basic attack; when it completes it enters the queued combo state, or state 4
                    // if none is queued.
                    case 6: {
                        inSkillRange = true;
                        int hero = actorIndex;
                        if (actors[hero].playOnce()) {
                            if (pendingSkill != -1) {
                                setActorState(hero, pendingSkill);
                            } else {
                                setActorState(hero, 4);
                            }
                        }
                        // On animation frames 3 and 5, the slash effect is turned to match the
                        // player's facing.
                        if (actors[hero].getFrame() == 3 || actors[hero].getFrame() == 5) {
                            if (actors[hero].facing != effectActors[1].facing) {
                                effectActors[1].setMode((byte) 2);
                            }
                        }
                    }
                        break;
                    // Finisher: when it completes it clears the queue, returns to idle and arms
                    // the opening transition type 1; if a closing transition had finished,
                    // transitioning is restarted.
                    case 7: {
                        inSkillRange = true;
                        int playerIndex = actorIndex;
                        if (actors[playerIndex].playOnce()) {
                            pendingSkill = -1;
                            setActorState(playerIndex, 4);
                            if (pendingLevelEnd) {
                                transitioning = true;
                                pendingLevelEnd = false;
                            }
                            transitionType = 1;
                            transitionFrame = 0;
                        }
                        if (actors[playerIndex].getFrame() == 3 || actors[playerIndex].getFrame() == 5) {
                            effectActors[1].active = true;
                            if (actors[playerIndex].facing != effectActors[1].facing) {
                                effectActors[1].setMode((byte) 2);
                            }
                        }
                    }
                        break;
                    // Death: the player sinks 5 px per frame with no collision, then respawns at
                    // the start point in the falling state with 60 restored and the death counted.
                    case 8: {
                        int playerIndex = actorIndex;
                        actors[playerIndex].stats[2] = 0;
                        actors[playerIndex].solid = false;
                        world.moveSprite(playerIndex, 0, 0, 5);
                        if (actors[playerIndex].playOnce()) {
                            ++deathCount;
                            actors[playerIndex].setPosition(startX, startY);
                            setActorState(playerIndex, 17);
                            actors[playerIndex].stats[2] = 60;
                            actors[playerIndex].solid = true;
                        }
                    }
                        break;
                    // Hit stun: drains 1 per frame until the animation completes, then goes to
                    // state 13.
                    case 9: {
                        int playerIndex = actorIndex;
                        actors[playerIndex].stats[2] -= 1;
                        if (actors[playerIndex].playOnce()) {
                            setActorState(playerIndex, 13);
                        }
                    }
                        break;
                    case 10: {
                        int playerIndex = actorIndex;
                        actors[playerIndex].stats[2] -= 1;
                        if (actors[playerIndex].playOnce()) {
                            setActorState(playerIndex, 13);
                        }
                    }
                        break;
                    // Combo state driven by attackFrames: each frame moves the player by the
                    // table's dx, mirrored by facing, and by its dy.
                    case 12: {
                        int playerIndex = actorIndex;
                        if (actors[playerIndex].playOnce()) {
                            pendingSkill = -1;
                            setActorState(playerIndex, 4);
                        }
                        if (actors[playerIndex].getFrame() == 3 || actors[playerIndex].getFrame() == 5) {
                            effectActors[1].active = true;
                        }
                        world.moveSprite(playerIndex, 0,
                                (actors[playerIndex].facing == 0)
                                        ? attackFrames[actors[playerIndex].stats[1]][actors[playerIndex]
                                                .getFrame()][0]
                                        : -attackFrames[actors[playerIndex].stats[1]][actors[playerIndex].getFrame()][0],
                                attackFrames[actors[playerIndex].stats[1]][actors[playerIndex].getFrame()][1]);
                    }
                        break;
                    // Same choices as idle state 4, except that held masks also trigger the jumps,
                    // not only fresh presses.
                    case 13: {
                        if (Game.justPressed(1)) {
                            debugMode = !debugMode;
                            break phaseSwitch;
                        }
                        if (debugMode)
                            break phaseSwitch;
                        int playerIndex = actorIndex;
                        if (!world.hitsTile(playerIndex, 6, 0, 1) && world.hitsTile(playerIndex, 1, 0, 2)
                                && ((Game.justPressed(32832)
                                        && actors[playerIndex].facing == 0)
                                        || (Game.isHeld(32832) && actors[playerIndex].facing == 0)
                                        || (Game.isHeld(16400) && actors[playerIndex].facing == 2)
                                        || (Game.justPressed(16400)
                                                && actors[playerIndex].facing == 2))) {
                            setActorState(playerIndex, 19);
                            actors[playerIndex].setMode((byte) 2);
                        } else {
                            if (Game.justPressed(2)
                                    || Game.isHeld(2)) {
                                if (actors[playerIndex].facing == 0) {
                                    actors[playerIndex].setMode((byte) 2);
                                }
                                actors[playerIndex].velocityY = -1600;
                                setActorState(playerIndex, 14);
                                skillDrift = (actors[playerIndex].facing == 0) ? 8 : -8;
                            } else if (Game.justPressed(8)
                                    || Game.isHeld(8)) {
                                if (actors[playerIndex].facing == 2) {
                                    actors[playerIndex].setMode((byte) 2);
                                }
                                actors[playerIndex].velocityY = -1600;
                                setActorState(playerIndex, 14);
                                skillDrift = (actors[playerIndex].facing == 0) ? 8 : -8;
                            } else if (Game.justPressed(4100)
                                    || Game.isHeld(4100)) {
                                actors[playerIndex].velocityY = -1600;
                                setActorState(playerIndex, 14);
                                skillDrift = (actors[playerIndex].facing == 0) ? 8 : -8;
                            } else if (Game.justPressed(16400)
                                    || Game.isHeld(16400)) {
                                if (actors[playerIndex].facing == 0) {
                                    actors[playerIndex].setMode((byte) 2);
                                }
                                setActorState(playerIndex, 0);
                            } else if (Game.justPressed(32832)
                                    || Game.isHeld(32832)) {
                                if (actors[playerIndex].facing == 2) {
                                    actors[playerIndex].setMode((byte) 2);
                                }
                                setActorState(playerIndex, 0);
                            } else if (Game.justPressed(8448)) {
                                setActorState(playerIndex, 2);
                            } else if (Game.justPressed(262176)) {
                                setActorState(playerIndex, 6);
                            }
                            actors[playerIndex].update();
                        }
                    }
                        break;
                    // Jump: each frame drifts skillDrift px sideways and rises jumpDecay[frame]
                    // px. At the end it falls (state 17) if no tile 3 lies below, otherwise it
                    // lands in state 4; climbStep may also grab a ledge.
                    case 14: {
                        int playerIndex = actorIndex;
                        world.moveSprite(playerIndex, 0, skillDrift, 0);
                        world.moveSprite(playerIndex, 0, 0, -jumpDecay[actors[playerIndex].getFrame()]);
                        if (actors[playerIndex].playOnce()) {
                            if (!world.hitsTile(playerIndex, 3, 0, 1)) {
                                setActorState(playerIndex, 17);
                                break;
                            }
                            setActorState(playerIndex, 4);
                        }
                        climbStep(playerIndex);
                    }
                        break;
                    // Skill chain: when it completes it moves on to state 7, which clears
                    // pendingSkill.
                    case 15:
                    {
                        inSkillRange = true;
                        int playerIndex = actorIndex;
                        if (actors[playerIndex].playOnce()) {
                            setActorState(playerIndex, 7);
                        }
                        if (actors[playerIndex].getFrame() == 3 || actors[playerIndex].getFrame() == 5) {
                            effectActors[1].active = true;
                            if (actors[playerIndex].facing != effectActors[1].facing) {
                                effectActors[1].setMode((byte) 2);
                            }
                        }
                        if (actors[playerIndex].getFrame() == 3 || actors[playerIndex].getFrame() == 5) {
                            effectActors[1].active = true;
                            if (actors[playerIndex].facing != effectActors[1].facing) {
                                effectActors[1].setMode((byte) 2);
                            }
                        }
                    }
                        break;
                    // Last skill of a chain: when it completes it clears the queue and returns to
                    // idle.
                    case 16: {
                        inSkillRange = true;
                        int playerIndex = actorIndex;
                        if (actors[playerIndex].playOnce()) {
                            setActorState(playerIndex, 4);
                            pendingSkill = -1;
                        }
                        if (actors[playerIndex].getFrame() == 3 || actors[playerIndex].getFrame() == 5) {
                            effectActors[1].active = true;
                            if (actors[playerIndex].facing != effectActors[1].facing) {
                                effectActors[1].setMode((byte) 2);
                            }
                        }
                    }
                        break;
                    // Fall: velocityY in 1/256 px gains 800 per frame until it reaches 16000. E.g.
                    // from 0 it takes 20 frames to reach 16000, which is 62 px per frame.
                    case 17: {
                        int fallerIndex = actorIndex;
                        if (actors[fallerIndex].counters[1] == 0) {
                            actors[fallerIndex].playOnce();
                        }
                        actors[fallerIndex].counters[1]++;
                        if (actors[fallerIndex].velocityY < 16000) {
                            actors[fallerIndex].velocityY += 800;
                        }
                        // When the vertical move returns true, the accumulated velocity is
                        // dropped.
                        if (world.moveSprite(fallerIndex, 0, 0, actors[fallerIndex].velocityY / 256)) {
                            actors[fallerIndex].velocityY = 0;
                        }
                        world.moveSprite(fallerIndex, 0, skillDrift, 0);
                        // Once canMove(fallerIndex, 3, 2, 2, 0, 1) reports true, sideways drift
                        // stops, and the landing completes into state 4 when the animation does.
                        if (world.canMove(fallerIndex, 3, 2, 2, 0, 1)) {
                            skillDrift = 0;
                            if (actors[fallerIndex].playOnce()) {
                                setActorState(fallerIndex, 4);
                            }
                        }
                        climbStep(fallerIndex);
                    }
                        break;
                    // Hanging: mask 4100 starts the climb-up and 8448 drops into state 17 with no
                    // drift; the stats[1] assignment here bypasses setActorState, so counters[1]
                    // and the hitbox are left unchanged.
                    case 18:
                        int wallRider = actorIndex;
                        if (!waitingForRelease) {
                            if (Game.justPressed(4100)) {
                                waitingForRelease = true;
                            } else if (Game.justPressed(8448)) {
                                world.moveSprite(wallRider, 0, 0, 5);
                                actors[wallRider].stats[1] = 17;
                                actors[wallRider].setAnim(actors[wallRider].stats[1], 0);
                                skillDrift = 0;
                            }
                        }
                        if (waitingForRelease) {
                            if (actors[wallRider].playOnce()) {
                                waitingForRelease = false;
                                // After climbing, the player is pushed down 4 px at a time until
                                // canMove reports true, then goes to state 2.
                                while (!world.canMove(wallRider, 3, 1, -1, 0, 1)) {
                                    world.moveSprite(wallRider, 0, 0, 4);
                                }
                                setActorState(wallRider, 2);
                            }
                            // climbSteps supplies this frame's dy and facing-mirrored dx.
                            world.moveSprite(wallRider, 0, 0, climbSteps[(actors[wallRider].getFrame() << 1) + 1]);
                            world.moveSprite(wallRider, 0,
                                    (actors[wallRider].facing == 0) ? climbSteps[actors[wallRider].getFrame() << 1]
                                            : -climbSteps[actors[wallRider].getFrame() << 1],
                                    0);
                        }
                        break;
                    case 19:
                        int airborneIdx = actorIndex;
                        // Moves out by dx, drops by dy, then moves back by dx; if neither
                        // horizontal move is cut short, only the vertical step remains.
                        world.moveSprite(airborneIdx, 0,
                                (actors[airborneIdx].facing == 0) ? attackSteps[actors[airborneIdx].getFrame() << 1]
                                        : -attackSteps[actors[airborneIdx].getFrame() << 1],
                                0);
                        world.moveSprite(airborneIdx, 0, 0,
                                attackSteps[(actors[airborneIdx].getFrame() << 1) + 1]);
                        world.moveSprite(airborneIdx, 0,
                                (actors[airborneIdx].facing == 0) ? -attackSteps[actors[airborneIdx].getFrame() << 1]
                                        : attackSteps[actors[airborneIdx].getFrame() << 1],
                                0);
                        if (actors[airborneIdx].playOnce()) {
                            climbStep(airborneIdx);
                        }
                        break;

                    default:
                        break;
                    }
                    // Flies on nonzero-mode stages: an idle fly touched by the player jumps 96 px
                    // up and left and then dives back 10 px per axis per frame. E.g. triggered at
                    // y 200, it restarts at y 104 and stops after 10 frames at y 204 (>= 200).
                    if (stageModes[stageIndex] != 0) {
                        for (int i = mapObjects.length - 1; i >= 0; i--) {
                            if (mapObjects[i].alive && mapObjects[i].solid) {
                                if (mapObjects[i].active) {
                                    if (mapObjects[i].y >= mapObjects[i].stats[0]) {
                                        mapObjects[i].setAnim(1, 0);
                                        mapObjects[i].solid = false;
                                        mapObjects[i].stats[1] = 0;
                                    } else {
                                        mapObjects[i].stats[1] = 2;
                                        mapObjects[i].move(8 + mapObjects[i].stats[1], 8 + mapObjects[i].stats[1]);
                                        // A diving fly that hits the player puts it into state 9
                                        // and is used up.
                                        if (Actor.collides(actors[0], 1, mapObjects[i], 1)) {
                                            setActorState(0, 9);
                                            mapObjects[i].solid = false;
                                            mapObjects[i].active = false;
                                            mapObjects[i].stats[1] = 0;
                                        }
                                    }
                                } else if (Actor.collides(actors[0], 1, mapObjects[i], 1)) {
                                    mapObjects[i].active = true;
                                    mapObjects[i].stats[0] = mapObjects[i].y;
                                    mapObjects[i].setPosition(mapObjects[i].x - 96, mapObjects[i].y - 96);
                                }
                            }
                        }
                    }
                    // Leaving the map on any side clamps the player just inside and makes it fall.
                    if (actors[actorIndex].y < 0) {
                        actors[actorIndex].y = 1;
                        setActorState(actorIndex, 17);
                    }
                    if (actors[actorIndex].y > tileMaps[0].getPixelHeight()) {
                        actors[actorIndex].y = tileMaps[0].getPixelHeight();
                        setActorState(actorIndex, 17);
                    }
                    if (actors[actorIndex].x < 0) {
                        actors[actorIndex].x = 1;
                        setActorState(actorIndex, 17);
                    }
                    if (actors[actorIndex].x > tileMaps[0].getPixelWidth() - actors[actorIndex].getWidth()) {
                        actors[actorIndex].x = tileMaps[0].getPixelWidth() - actors[actorIndex].getWidth() - 1;
                        setActorState(actorIndex, 17);
                    }
                    // Without tile 3 below, any state other than attacks, death, jump, fall, hang
                    // and state 19 starts falling.
                    if (!world.hitsTile(actorIndex, 3, 0, 1)) {
                        switch (actors[actorIndex].stats[1]) {
                        case 6:
                        case 7:
                        case 8:
                        case 12:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                            break;
                        default:
                            setActorState(actorIndex, 17);
                            break;
                        }
                    }
                }
            }
            break;
        // Each confirm takes the speaker from the code at dialogLine and shows the text after it.
        // E.g. a 6-entry script shown from index 1 with dialogLine 2: confirm shows index 3 (line
        // becomes 4), then index 5 (line becomes 6), and the next confirm enters play because 6 >=
        // 5.
        case 2:
            if (Game.justPressed(65536) || Game.justPressed(32)
                    || Game.justPressed(262144)) {
                if (dialogLine >= dialogScripts[stageIndex].length - 1) {
                    setPhase(1);
                    break;
                }
                if (dialogScripts[stageIndex][dialogLine].charAt(0) == '0') {
                    dialogSpeaker = 0;
                } else if (dialogScripts[stageIndex][dialogLine].charAt(0) == '1') {
                    dialogSpeaker = 1;
                } else if (dialogScripts[stageIndex][dialogLine].charAt(0) == '2') {
                    dialogSpeaker = 2;
                }
                dialogLine++;
                dialogBox.setText(dialogScripts[stageIndex][dialogLine]);
                dialogLine++;
            }
            break;
        case 3:
            // Counts frames on the result screen; a confirm only counts after 28 of them.
            endingTimer++;
            if (endingTimer > 28 && Game.justPressed(65536)) {
                // Advances the shared stageIndex; scene 6 follows while stages remain, and scene 2
                // after the last one.
                stageIndex++;
                if (stageIndex < stageModes.length) {
                    Game.setScene(6);
                } else {
                    Game.setScene(2);
                }
                return;
            }
            return;
        case 4:
            if (Game.justPressed(262176) || Game.justPressed(65536)) {
                // A script starting with "|" goes straight to play centred on the player;
                // otherwise dialog starts at index 1 and the camera centres on actors[2].
                int target = 0;
                if (dialogScripts[stageIndex][0].charAt(0) == '|') {
                    setPhase(1);
                } else {
                    target = 2;
                    dialogBox.setText(dialogScripts[stageIndex][1]);
                    dialogLine = 2;
                    setPhase(2);
                }
                world.scrollTo(0, 0, actors[target].getCenterX() - (viewports[0].width >> 1),
                        actors[target].getCenterY() - (viewports[0].height >> 1));
            }
            return;
        default:
            break;
        }
        // Keeps the slash effect beside the player: 42 px ahead when facing 0, 32 px behind
        // otherwise, and 11 px higher.
        effectActors[1].setPosition(
                actors[0].x + (actors[0].facing == 0 ? 42 : -32),
                actors[0].y - 11);
        if (effectActors[1].playOnce()) {
            effectActors[1].active = false;
            effectActors[1].setAnim(0, 0);
        }
        // 开门逻辑
        doorLoop: for (int doorIndex = doors.length - 1; doorIndex >= 0; doorIndex--) {
            // A door becomes active only while actors[1] is outside half a screen of the viewport
            // centre and the door sits within the viewport less an 8 px margin per side. E.g.
            // viewport height 320 and a 64 px door: |dy| must be below (320 - 64 - 16) >> 1 = 120.
            if (!isNearPlayer(1)) {
                if (doors[doorIndex].alive) {
                    if (Math.abs(doors[doorIndex].getCenterY() - viewports[0].getCenterY()) < (viewports[0].height
                            - doors[doorIndex].getHeight() - 16) >> 1) {
                        if (Math.abs(doors[doorIndex].getCenterX() - viewports[0].getCenterX()) < (viewports[0].width
                                - doors[doorIndex].getWidth() - 16) >> 1) {
                            doors[doorIndex].active = true;
                        }
                    }
                }
            }
            // Horizontal overlap is narrowed by 15 px, so the player must be near the door's
            // middle; e.g. a 32 px door and a 16 px player need |dx| < 24 - 15 = 9.
            if (doors[doorIndex].active
                    && Math.abs(doors[doorIndex].getCenterX() - actors[0].getCenterX()) < ((doors[doorIndex].getWidth()
                            + actors[0].getWidth()) >> 1) - 15
                    && Math.abs(doors[doorIndex].getCenterY() - actors[0].getCenterY()) < ((doors[doorIndex].getHeight()
                            + actors[0].getHeight()) >> 1)) {
                overlapsDoor = true;
                overlayX = doors[doorIndex].x - viewports[0].x;
                overlayY = doors[doorIndex].y - viewports[0].y;
                break;
            }
            overlapsDoor = false;
            // The door whose position equals doorExitOffsets times 16 never ticks; e.g. row {29,
            // 46} exempts the door at pixel (464, 736).
            if (doors[doorIndex].active && (doors[doorIndex].x - (doorExitOffsets[stageIndex][0] << 4) != 0
                    || doors[doorIndex].y - (doorExitOffsets[stageIndex][1] << 4) != 0)) {
                // stepCounter rises once per update for each active door: tick 3 tries to spawn
                // actors[1] there, and tick 6 may remove the door.
                switch (++doors[doorIndex].stepCounter) {
                case 3:
                    // With actors[1] still near the viewport, or a door overlapped, the counter
                    // restarts and the scan ends.
                    if (!this.isNearPlayer(1) && !overlapsDoor) {
                        // Turns actors[1] toward the player before it appears in state 5 with a
                        // value of 54.
                        if (actors[1].x - actors[0].x > 0) {
                            if (actors[1].facing == 0) {
                                actors[1].setMode((byte) 2);
                            }
                        }
                        if (actors[1].x - actors[0].x < 0) {
                            if (actors[1].facing == 2) {
                                actors[1].setMode((byte) 2);
                            }
                        }
                        setActorState(1, 5);
                        actors[1].stats[2] = 54;
                        actors[1].solid = true;
                        actors[1].setPosition(doors[doorIndex].x, doors[doorIndex].y);
                        int tries = 0;
                        // The spawn is cancelled if it would overlap the player, actors[2] or
                        // actors[3]; otherwise actors[1] drops 1 px at a time, up to 41 times,
                        // until tile 3 is below it.
                        if (!Actor.collides(actors[0], 1, actors[1], 1)) {
                            if (!Actor.collides(actors[2], 1, actors[1], 1)) {
                                if (!Actor.collides(actors[3], 1, actors[1], 1)) {
                                    actors[1].active = true;
                                    do {
                                        if (world.hitsTile(1, 3, 0, 1)) {
                                            break;
                                        }
                                        world.moveSprite(1, 0, 0, 1);
                                    } while (++tries <= 40);
                                } else {
                                    actors[1].solid = false;
                                    actors[1].active = false;
                                }
                            } else {
                                actors[1].solid = false;
                                actors[1].active = false;
                            }
                        } else {
                            actors[1].solid = false;
                            actors[1].active = false;
                        }
                        break;
                    } else {
                        doors[doorIndex].stepCounter = 0;
                        break doorLoop;
                    }
                case 6:
                    // Doors are removed on every stage other than 0; on stage 0, only doors with
                    // an index above maxStage are removed.
                    if (stageIndex != 0) {
                        doors[doorIndex].alive = false;
                        doors[doorIndex].active = false;
                        break;
                    }
                    if (doorIndex > maxStage) {
                        doors[doorIndex].alive = false;
                        doors[doorIndex].active = false;
                    }
                    break;
                default:
                    break;
                }
            }
        }
        // Hazards on nonzero-mode stages: the floor sensor is placed on each spawn point, and
        // while the board is active and overlapping it, touching the sensor's box 0 kills the
        // player.
        if (stageModes[stageIndex] != 0) {
            sensorActors[0].update();
            for (int spawnIdx = spawnX.length - 1; spawnIdx >= 0; spawnIdx--) {
                sensorActors[0].setPosition(spawnX[spawnIdx], spawnY[spawnIdx]);
                if (probeActors[0].active
                        && Math.abs(sensorActors[0].getCenterX() - probeActors[0].getCenterX()) < (sensorActors[0]
                                .getWidth() + probeActors[0].getWidth()) >> 1
                        && Math.abs(sensorActors[0].getCenterY() - probeActors[0].getCenterY()) < (sensorActors[0]
                                .getHeight() + probeActors[0].getHeight()) >> 1) {
                    if (actors[0].solid) {
                        if (Actor.collides(actors[0], 1, sensorActors[0], 0)) {
                            setActorState(0, 8);
                        }
                    }
                    break;
                }
            }
            // The board jumps to the first pickup point, from the last index down, that overlaps
            // the player, and is deactivated if none does; the spawn test above reads this on the
            // next frame.
            for (int pickupIdx = pickupX.length - 1; pickupIdx >= 0; pickupIdx--) {
                probeActors[0].setPosition(pickupX[pickupIdx], pickupY[pickupIdx]);
                if (Math.abs(
                        probeActors[0].getCenterX() - actors[0].getCenterX()) < (probeActors[0].getWidth()
                                + actors[0].getWidth()) >> 1
                        && Math.abs(probeActors[0].getCenterY() - actors[0].getCenterY()) < (probeActors[0].getHeight()
                                + actors[0].getHeight()) >> 1) {
                    probeActors[0].active = true;
                    break;
                }
                probeActors[0].active = false;
            }
        }
        // 粒子动画
        for (int i = smokeX.length - 1; i >= 0; i--) {
            if (smokeX[i] > 0) {
                smokeX[i] = -smokeX[i];
            } else {
                smokeX = GameUtil.insertGap(smokeX, i, -1);
                smokeY = GameUtil.insertGap(smokeY, i, -1);
            }
        }
        // Each streak moves 30 px left and 40 px down per update; at 248 or more it becomes smoke
        // at its x with y 144 plus a small random offset. E.g. a start of 10 reaches 250 after 6
        // updates.
        for (int particleIdx = particleX.length - 1; particleIdx >= 0; particleIdx--) {
            particleX[particleIdx] = particleX[particleIdx] - 30;
            particleLife[particleIdx] = particleLife[particleIdx] + 40;
            if (particleLife[particleIdx] >= 248) {
                int destIndex = smokeX.length;
                smokeX = GameUtil.insertGap(smokeX, destIndex, 1);
                smokeY = GameUtil.insertGap(smokeY, destIndex, 1);
                smokeX[destIndex] = particleX[particleIdx];
                smokeY[destIndex] = 144 + GameUtil.randomInt(3, 10);
                particleX = GameUtil.insertGap(particleX, particleIdx, -1);
                particleLife = GameUtil.insertGap(particleLife, particleIdx, -1);
            }
        }
        // Four new streaks are appended every update at random x and a small starting offset.
        int destIndex = particleX.length;
        particleX = GameUtil.insertGap(particleX, destIndex, 4);
        particleLife = GameUtil.insertGap(particleLife, destIndex, 4);
        for (int segment = 0; segment < 4; segment++) {
            particleX[destIndex + segment] = GameUtil.randomInt(0, 284);
            particleLife[destIndex + segment] = GameUtil.randomInt(0, 20);
        }
        // Ticks once per update; render uses it to blink the debug rectangle.
        world.originX += 1;
    }

    /**
     * 渲染游戏当前屏幕。
     */
    public final void render(Graphics g) {
        // Drawing order is tiles, stage images, hints, board and doors, scenery, transition bars,
        // actors, blood, effects, sensors, HUD, menu and phase overlays; later items cover earlier
        // ones.
        Game.clearScreen(0);
        world.paint(g, 0);
        if (stageModes[stageIndex] == 0) {
            // Anchor 20 is Graphics.TOP | Graphics.LEFT; these images sit at fixed map
            // coordinates, offset by the viewport.
            g.drawImage(doorImage, 432 - viewports[0].x, 176 - viewports[0].y, 20);
            g.drawImage(doorImage, 16 - viewports[0].x, 176 - viewports[0].y, 20);
            g.drawImage(doorImage, 848 - viewports[0].x, 176 - viewports[0].y, 20);
            g.drawImage(moonImage, 208 - viewports[0].x, 16 - viewports[0].y, 20);
            // The key prompt sits 20 px above the door that the player overlaps.
            if (overlapsDoor) {
                g.drawImage(keyboardImage, overlayX, overlayY - 20, 20);
                numberSprite.drawFrame(g, 10, overlayX + 3, overlayY + 2 - 20);
            }
        }
        if (stageIndex == 1) {
            drawBlocks(g, stageBlocks);
        }
        if (stageIndex == 0) {
            drawBlocks(g, staticBlocks);
        }
        world.paintSprites(g, 0, probeActors);
        world.paintSprites(g, 0, doors);
        // 场景特效
        if (stageIndex == 0) {
            g.setColor(0xA09DBA);
            // Rain lines are drawn in screen space from (x, 30 + life) to 5 px right and 5 px up.
            for (int i = particleX.length - 1; i >= 0; i--) {
                g.drawLine(0 + particleX[i],
                        30 + particleLife[i],
                        0 + particleX[i] + 5,
                        30 + particleLife[i] - 5);
            }
            for (int i = smokeX.length - 1; i >= 0; i--) {
                // New smoke (positive x) is drawn as a 3 px arc and aged smoke as a 5 px arc, both
                // centred on the stored x.
                int x = smokeX[i] > 0 ? smokeX[i] : -smokeX[i];
                int halfWidth = smokeX[i] > 0 ? 1 : 2;
                g.drawArc(
                        x - halfWidth,
                        115 - viewports[0].y + smokeY[i],
                        smokeX[i] > 0 ? 3 : 5,
                        2, 0, 360);
            }
        } else if (stageModes[stageIndex] != 0) {
            world.paintSprites(g, 0, mapObjects);
            for (int i = markerX.length - 1; i >= 0; i--) {
                // Markers are culled against a screen-sized rectangle at the viewport origin, and
                // the light alternates frames every 6 game frames.
                if (GameUtil.rectsOverlap(markerX[i], markerY[i], 16, 16,
                        viewports[0].x, viewports[0].y, screenWidth, screenHeight)) {
                    lightSprite.drawFrame(g, (Game.frame / 6) % 2,
                            markerX[i] - viewports[0].x,
                            markerY[i] - viewports[0].y);
                }
            }
        }
        // 转场效果
        if (transitioning) {
            Game.resetGraphics();
            g.setColor(0);
            // Each black half moves (height / 2) >> 3 px per frame. E.g. height 320 gives 20 px:
            // odd types finish at frame 8 (8 << 1 >= 16) fully open, and even types finish at
            // frame 9 and set pendingLevelEnd.
            switch (transitionType) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 9:
                g.fillRect(0, -(transitionFrame * ((Game.screenHeight >> 1) >> 3)), Game.screenWidth, (Game.screenHeight >> 1));
                g.fillRect(0, (Game.screenHeight >> 1) + (transitionFrame * ((Game.screenHeight >> 1) >> 3)), Game.screenWidth, (Game.screenHeight >> 1));
                if ((transitionFrame << 1) >= 16) {
                    transitioning = false;
                }
                break;
            case 2:
            case 4:
            case 6:
            case 8:
            case 10:
                g.fillRect(0, -((8 - transitionFrame) * ((Game.screenHeight >> 1) >> 3)), Game.screenWidth, (Game.screenHeight >> 1));
                g.fillRect(0, (Game.screenHeight >> 1) + ((8 - transitionFrame) * ((Game.screenHeight >> 1) >> 3)), Game.screenWidth, (Game.screenHeight >> 1));
                if ((transitionFrame << 1) > 16) {
                    transitioning = false;
                    pendingLevelEnd = true;
                    GameUtil.log("curTransitionTimer = " + transitionFrame);
                }
                break;
            default:
                break;
            }
            transitionFrame++;
        } else {
            transitionFrame = 0;
        }
        if (pendingLevelEnd) {
            // After a closing transition the scene is blanked, so only the sprites drawn
            // afterwards show.
            Game.clearScreen(0);
        }
        world.paintSprites(g, 0, actors);

        // Draws blood frames 0 to 9 over the hurt actor, one per render, turning off when
        // blinkTimer wraps to 0.
        if (bloodVisible) {
            bloodEffect.drawFrame(g, blinkTimer % 10,
                    actors[focusedActor].x - viewports[0].x - 11,
                    actors[focusedActor].y - viewports[0].y - 9);
            blinkTimer = (blinkTimer + 1) % 10;
            if (blinkTimer == 0) {
                bloodVisible = false;
            }
        }
        world.paintSprites(g, 0, effectActors);
        if (!pendingLevelEnd) {
            world.paintSprites(g, 0, sensorActors);
        }
        if (debugMode) {
            // The debug rectangle shows 5 out of every 8 updates, since originX % 8 must exceed 2.
            if (world.originX % 8 > 2) {
                Game.resetGraphics();
                g.setColor(0x00FF00);
                g.drawRect(viewports[0].srcX + 16, viewports[0].srcY + 16, viewports[0].width - 32,
                        viewports[0].height - 32);
            }
        }

        drawHud(g);

        g.setColor(0xFF0000);
        if (Game.menuOpen) {
            drawMenu(g);
        }

        if (!showingHelp) {
            g.drawImage(pressImage, 3, Game.screenHeight - 6 + ((Game.frame / 2) % 2), 20);
        }

        // The result screen reveals the death count after 14 frames, a blinking clear message on
        // the final stage after 21, and the icon after 28, when confirming becomes possible.
        if (phase == 3) {
            Game.clearScreen(0x5C0000);
            drawFrame(g, Game.screenWidth, Game.screenHeight);
            g.setColor(0xFFFFFF);
            g.drawString(stageTitles[stageIndex][0], Game.screenWidth >> 1, 10, Graphics.TOP | Graphics.HCENTER);
            if (endingTimer > 14) {
                g.drawString("死亡次数：" + deathCount, Game.screenWidth >> 1, 90, Graphics.TOP | Graphics.HCENTER);
            }
            if (endingTimer > 21) {
                g.setColor(((Game.frame / 4) % 2 == 0) ? 0xFF : 0xFFFFFF);
                if (stageIndex == stageModes.length - 1) {
                    g.drawString("恭喜通关!!", Game.screenWidth >> 1, 150, Graphics.TOP | Graphics.HCENTER);
                }
            }
            if (endingTimer > 28) {
                deathIcon.drawFrame(g, 0, 28, Game.screenHeight - 24);
            }
        }
        // The title card covers everything else until a confirm leaves phase 4.
        if (phase == 4) {
            Game.clearScreen(0x5C0000);
            drawFrame(g, Game.screenWidth, Game.screenHeight);
            g.setColor(0xFFFFFF);
            g.drawString(stageTitles[stageIndex][0], Game.screenWidth >> 1, (Game.screenHeight >> 1) - 50,
                    Graphics.TOP | Graphics.HCENTER);
            g.drawString(stageTitles[stageIndex][1], Game.screenWidth >> 1, Game.screenHeight >> 1,
                    Graphics.TOP | Graphics.HCENTER);
            deathIcon.drawFrame(g, 0, 28, Game.screenHeight - 24);
        }

        // The dialog bar covers the bottom 50 px with a portrait and the text box.
        if (phase == 2) {
            g.setColor(0);
            g.fillRect(0, Game.screenHeight - 50, Game.screenWidth, 50);
            dialogPortrait.drawFrame(g, dialogSpeaker, 4, Game.screenHeight - 45);
            dialogBox.render(g);
            g.drawImage(pressImage, 3, Game.screenHeight - 6 + ((Game.frame / 2) % 2), 20);
        }
    }

    /**
     * 游戏释放。
     */
    public final void dispose() {
        // Stores stageIndex as progress slot 1 and saves when the scene is released.
        Game.setProgress(1, stageIndex);
        Game.saveData();
    }

    public final void setPhase(int phase) {
        this.phase = phase;
        // Entering play on a stage whose flag is -1 fully disables actors[2], including the one
        // enabled on mode-0 stages in load step 5.
        if (phase == 1 && enemyStartData[stageIndex][2] == -1) {
            actors[2].active = false;
            actors[2].invertX = false;
            actors[2].solid = false;
            actors[2].alive = false;
        }
    }

    /**
     * 绘制游戏内menu。
     */
    private void drawMenu(Graphics g) {
        // The help page replaces the menu and shows a scrollbar whenever the text is longer than
        // the box.
        if (this.showingHelp) {
            Game.clearScreen(0x5C0000);
            drawFrame(g, Game.screenWidth, Game.screenHeight);
            helpDialog.render(g);
            g.setColor(0xFFFFFF);
            if (helpDialog.lines.length - helpDialog.visibleLineCount != 0) {
                g.drawRect(225, 50, 6, 210);
                // The scrollbar thumb maps topLine onto 187 px: topLine 0 places it at y 52, and
                // the last top line places it at y 239; the check above avoids dividing by zero.
                g.fillRect(227, 40
                        + ((187 * helpDialog.topLine) / (helpDialog.lines.length - helpDialog.visibleLineCount)) + 12,
                        3, 20);
            }
            deathIcon.drawFrame(g, 1, Game.screenWidth - 28 - deathIcon.getFrameWidth(0),
                    Game.screenHeight - 24);
            return;
        } else {
            // 绘制menu背景
            g.drawImage(menuBackground, this.menuX, this.menuY, 20);
            // 绘制menu文字选项
            for (int i = 0; i < menuItems.length; i++) {
                // The selected item is white and the others are drawn in a dark red.
                g.setColor((this.menuSelection == i) ? 0xFFFFFF : 0x8C2626);
                g.drawString(menuItems[i], Game.screenWidth >> 1,
                        (this.menuY + 10) + (i * 22),
                        Graphics.TOP | Graphics.HCENTER);
            }
        }

    }

    /**
     * Draws a border from four pieces: each piece is drawn once and again with transform 2 on the
     * opposite side, with pieces 2 and 3 at the corners and pieces 0 and 1 along the edges.
     */
    private void drawFrame(Graphics g, int width, int height) {
        int rect0W = frameSprites[0].getFrameWidth(0);
        int rect1H = frameSprites[1].getFrameHeight(0);
        int rect2W = frameSprites[2].getFrameWidth(0);
        int rect2H = frameSprites[2].getFrameHeight(0);
        int rect3W = frameSprites[3].getFrameWidth(0);
        int rect3H = frameSprites[3].getFrameHeight(0);
        frameSprites[0].drawFrame(g, 0, 0, rect2H);
        frameSprites[0].drawFrameTransformed(g, 0, width - rect0W, rect2H, 2);
        frameSprites[1].drawFrame(g, 0, rect3W, 0);
        frameSprites[1].drawFrameTransformed(g, 0, rect3W, height - rect1H, 2);
        frameSprites[2].drawFrame(g, 0, 0, 0);
        frameSprites[2].drawFrameTransformed(g, 0, width - rect2W, 0, 2);
        frameSprites[3].drawFrame(g, 0, 0, height - rect3H);
        frameSprites[3].drawFrameTransformed(g, 0, width - rect3W, height - rect3H, 2);
    }

    /**
     * 从地图资源包中加载指定索引的地图数据。
     */
    private void loadMap(int index) {
        // The map blob holds an area count with 5 big-endian shorts per area, a palette length and
        // palette bytes, then width and height bytes, then 4 bytes per cell in row-major order.
        byte[] mapData = GameUtil.findResource("/MapData.pak", mapResourcePaths[index]);
        int pos = 0;
        // 解析瓦片区域信息
        int tileAreaCount = mapData[pos++];
        short[][] tileAreas = new short[tileAreaCount][5];
        for (int tileAreaIndex = 0; tileAreaIndex < tileAreas.length; tileAreaIndex++) {
            for (int tileAreaField = 0; tileAreaField < 5; tileAreaField++) {
                // Builds a short from two bytes, high byte first; e.g. bytes 0x01, 0x20 give 288.
                tileAreas[tileAreaIndex][tileAreaField] = (short) (((mapData[pos++] << 8) & 0xFF00)
                        | (mapData[pos++] & 0xFF));
            }
        }
        // 解析瓦片ID
        byte[] tilePalette = new byte[mapData[pos++]];
        for (int tileIndex = 0; tileIndex < tilePalette.length; tileIndex++) {
            tilePalette[tileIndex] = mapData[pos++];
        }
        byte strip = mapData[pos++]; // 地图宽度 (x)
        byte screens = mapData[pos++]; // 地图高度 (y)
        this.tileIds = new byte[screens][strip];
        this.tileSprites = new byte[screens][strip];
        this.tileKinds = new byte[screens][strip];
        int doorCount = 0;
        int spawnCount = 0;
        int specialActorCount = 0;
        int itemCount = 0;
        int platformCount = 0;
        // Cell layout: a skipped byte, the kind byte, a palette reference (0 means none, v means
        // tilePalette[v - 1]) and a tile id stored plus one.
        for (int y = 0; y < screens; y++) {
            for (int x = 0; x < strip; x++) {
                pos++;
                int tileKind = mapData[pos++];
                tileKinds[y][x] = (byte) tileKind;
                tileSprites[y][x] = mapData[pos] == 0 ? -1 : tilePalette[mapData[pos] - 1];
                if (index != 0 && mapData[pos] == 1) {
                    itemCount++;
                }
                if (index != 0 && mapData[pos] == 21) {
                    platformCount++;
                }
                pos++;
                // Subtracting 1 makes a stored 0 become -1 and a stored 46 become id 45, the fly
                // marker.
                this.tileIds[y][x] = (byte) (mapData[pos++] - 1);
                if (tileKinds[y][x] == 3) {
                    doorCount++;
                }
                if (index != 0 && tileKinds[y][x] == 4) {
                    spawnCount++;
                }
                if (this.tileIds[y][x] == 45) {
                    specialActorCount++;
                }
            }
        }
        mapObjects = new Actor[specialActorCount];
        // One sprite frame per area record, using fields 1 to 4 as the frame rectangle; field 0 is
        // not read.
        int tilesPerRow = tileAreas.length;
        if (index != 0) {
            tileSprite = new SpriteSheet(GameUtil.loadImage("/maptile.png"), tilesPerRow);
        }

        if (index == 0) {
            tileSprite = new SpriteSheet(GameUtil.loadImage("/map1.png"), tilesPerRow);
        }
        for (int frameIndex = 0; frameIndex < tilesPerRow; frameIndex++) {
            tileSprite.addFrame(tileAreas[frameIndex][1], tileAreas[frameIndex][2], tileAreas[frameIndex][3],
                    tileAreas[frameIndex][4]);
        }
        spawnX = new int[spawnCount];
        spawnY = new int[spawnCount];
        doors = new Actor[doorCount];
        int[] doorPixelXs = new int[doorCount];
        int[] doorPixelYs = new int[doorCount];
        pickupX = new int[itemCount];
        pickupY = new int[itemCount];
        markerX = new int[platformCount];
        markerY = new int[platformCount];
        int mapObjIdx = 0;
        int doorIdx = 0;
        int spawnIdx = 0;
        int pickupIdx = 0;
        int markerIdx = 0;
        // The second pass places objects at cell * 16 px; e.g. column 27 becomes x 432.
        for (int y = 0; y < screens; y++) {
            for (int x = 0; x < strip; x++) {
                if (tileKinds[y][x] == 3) {
                    // Door cells are reset to kind 0 so that the TileMap treats them as plain
                    // tiles.
                    tileKinds[y][x] = 0;
                    if (doorIdx < doorCount) {
                        doorPixelXs[doorIdx] = x << 4;
                        doorPixelYs[doorIdx] = y << 4;
                        GameUtil.log("door = " + x + "," + y);
                        doorIdx++;
                    }
                }
                if (index != 0 && tileKinds[y][x] == 4) {
                    tileKinds[y][x] = 0;
                    if (spawnIdx < spawnCount) {
                        spawnX[spawnIdx] = x << 4;
                        // Spawn points sit 7 px above their cell; e.g. row 10 gives y 153.
                        spawnY[spawnIdx] = (y << 4) - 7;
                        spawnIdx++;
                    }
                }
                if (index != 0 && this.tileIds[y][x] == 45 && mapObjIdx < specialActorCount) {
                    mapObjects[mapObjIdx] = SpriteFactory.createFly();
                    mapObjects[mapObjIdx].setPosition((x << 4) + 6, y << 4);
                    mapObjIdx++;
                }
                // This compares resolved palette values, which can match more cells than the
                // first-pass count, so the index guard limits the writes to the array size.
                if (index != 0 && tileSprites[y][x] == tilePalette[0] && pickupIdx < itemCount) {
                    pickupX[pickupIdx] = x << 4;
                    pickupY[pickupIdx] = y << 4;
                    pickupIdx++;
                }
                if (index != 0 && tileSprites[y][x] == tilePalette[20] && markerIdx < platformCount) {
                    markerX[markerIdx] = x << 4;
                    markerY[markerIdx] = y << 4;
                    markerIdx++;
                }
            }
        }
        Image doorImg;
        Actor doorTemplate = null;
        if (index != 0) {
            doorImg = GameUtil.loadImage("/door.png");
        } else {
            doorImg = GameUtil.loadImage("/doorout.png");
        }
        SpriteSheet doorSheet = new SpriteSheet(doorImg, 1);
        doorSheet.addDefaultFrame();
        // One door template with a 32x64 box; each door is a copy with its own index and position.
        doorTemplate = new Actor(doorSheet, 0, 1, 1);
        doorTemplate.setHitBox(0, 3, 0, 0, 32, 64);
        doorTemplate.addSprite(0, 0, 0, 0);
        doorTemplate.active = false;
        for (int frameIndex = 0; frameIndex < doors.length; frameIndex++) {
            doors[frameIndex] = doorTemplate.copy();
            doors[frameIndex].index = (byte) frameIndex;
            doors[frameIndex].setPosition(doorPixelXs[frameIndex], doorPixelYs[frameIndex]);
        }
        tileMaps = new TileMap[1];
        tileMaps[0] = new TileMap(tileSprite, this.tileIds, this.tileSprites, this.tileKinds, 16, 16, 0, 14, 16,
                4, 0);
        // Only the TileMap keeps the id and kind grids after this point.
        this.tileIds = null;
        this.tileKinds = null;
    }

    /**
     * 指定角色与主角发生接触时返回其索引，否则返回 -1。
     */
    private int actorInReach(int index) {
        // Tests the player's box 7 against the given actor's box 1.
        if (world.spritesCollide(0, 7, index, 1, -1)) {
            return index;
        }
        return -1;
    }

    /**
     * At a wall (tile 4 ahead), the actor moves 16 px forward; if that move returns true it is
     * raised 15 px and lowered 1 px at a time, up to 61 checks, looking for tile 5 to hang from
     * (state 18), and falls back to state 14 if none is found.
     */
    private void climbStep(int actor) {
        if (world.hitsTile(actor, 4, 0, 2)) {
            if (actors[actor].facing == 0) {
                if (world.moveSprite(actor, 0, 16, 0)) {
                    world.moveSprite(actor, 0, 0, -15);
                    int attempts = 0;
                    do {
                        if (world.hitsTile(actor, 5, 0, 2)) {
                            setActorState(actor, 18);
                            return;
                        }
                        world.moveSprite(actor, 0, 0, 1);
                    } while (++attempts <= 60);
                    setActorState(actor, 14);
                    return;
                }
            } else if (world.moveSprite(actor, 0, -16, 0)) {
                world.moveSprite(actor, 0, 0, -15);
                int attempts = 0;
                do {
                    if (world.hitsTile(actor, 5, 0, 2)) {
                        setActorState(actor, 18);
                        return;
                    }
                    world.moveSprite(actor, 0, 0, 1);
                } while (++attempts <= 60);
                setActorState(actor, 14);
            }
        }
    }

    /**
     * True when the actor is within 40 px of the player vertically and the player lies on the side
     * it faces; facing 0 means the player is at a larger x.
     */
    private boolean isFacingTarget(int index) {
        if (actors[index].facing == 0) {
            if (Math.abs(actors[index].y - actors[0].y) < 40 && actors[index].x - actors[0].x < 0) {
                return true;
            }
        } else {
            if (Math.abs(actors[index].y - actors[0].y) < 40 && actors[index].x - actors[0].x > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the actor's centre with the viewport centre, not with the player: true within half
     * a screen width and half a screen height.
     */
    private boolean isNearPlayer(int index) {
        if (Math.abs(actors[index].getCenterX() - viewports[0].getCenterX()) < Game.screenWidth >> 1) {
            if (Math.abs(actors[index].getCenterY() - viewports[0].getCenterY()) < Game.screenHeight >> 1) {
                return true;
            }
        }
        return false;
    }

    private void drawHud(Graphics g) {
        // The player bar is stats[2] px long from x 41, clamped at 0; at 20 or below it alternates
        // colours on even and odd frames.
        int lifeNum = actors[0].stats[2] > 0 ? actors[0].stats[2] : 0;
        statusBar.drawFrame(g, 0, 0, 0);
        g.setColor((lifeNum <= 20) ? ((Game.frame % 2 == 0) ? 0xFF0000 : 0xFFFFFF) : 0xFF0000);
        g.drawLine(41, 12, 41 + lifeNum, 12);
        g.setColor((lifeNum <= 20) ? ((Game.frame % 2 == 0) ? 0xFF0000 : 0xFFFFFC)
                : 0xCE0000);
        g.drawLine(41, 13, 41 + lifeNum, 13);
        g.drawLine(41, 12, 41, 13);

        // Opponent bars use the same colour rule and are drawn only for active on-screen opponents
        // touching the player; all share one position, so a later index draws over an earlier one.
        for (int i = 1; i < 4; i++) {
            int value = actors[i].stats[2] > 0 ? actors[i].stats[2] : 0;
            if (this.isNearPlayer(i) && actors[i].active) {
                if (actorInReach(i) != -1) {
                    int w = Game.screenWidth - hudSprites[0].getFrameWidth(0);
                    int h = Game.screenHeight - hudSprites[0].getFrameHeight(0);
                    hudSprites[0].drawFrame(g, 0, w, h);
                    hudSprites[1].drawFrame(g, (i == 2) ? 1 : 0, w + 66, h + 3);
                    g.setColor((value <= 20) ? ((Game.frame % 2 == 0) ? 0xFF0000 : 0xFFFFFF)
                            : 0xFF0000);
                    g.drawLine(w + 5, h + 19, w + 5 + value, h + 19);
                    g.setColor((value <= 20) ? ((Game.frame % 2 == 0) ? 0xFF0000 : 0xFFFFFC)
                            : 0xCE0000);
                    g.drawLine(w + 5, h + 20, w + 5 + value, h + 20);
                    g.drawLine(w + 5, h + 19, w + 6, h + 20);
                }
            }
        }

        if (inSkillRange) {
            numberSprite.drawFrame(g, 4, 43, 20);
        }
        if (pendingSkill != -1) {
            // Shows the digit frame of the queued combo: state 7 shows frame 7, 15 shows 3, 12
            // shows 5 and any other state shows 1.
            numberSprite.drawFrame(g,
                    pendingSkill == 7 ? 7 : pendingSkill == 15 ? 3 : pendingSkill == 12 ? 5 : 1, 61, 20);
        }
    }

    /**
     * Every state change clears counters[1] and restarts the animation. For the player, states 2
     * and 3 use the short 30 px box and return early; every other state restores the 55 px box and
     * clears debugMode.
     */
    private void setActorState(int index, int state) {
        actors[index].counters[1] = 0;
        actors[index].stats[1] = state;
        actors[index].setAnim(state, 0);
        if (index == 0 && (state == 2 || state == 3)) {
            actors[index].setHitBox(1, 1, 5, 25, 15, 30);
            return;
        }
        if (index == 0) {
            debugMode = false;
            actors[index].setHitBox(1, 1, 5, 0, 15, 55);
            // Entering state 15 while touching any opponent starts the closing transition; any
            // other player state stops a running transition.
            if (state == 15) {
                if (actorInReach(1) != -1 || actorInReach(2) != -1
                        || actorInReach(3) != -1) {
                    transitioning = true;
                    transitionType = 2;
                }
            } else {
                transitioning = false;
            }
        }
    }

    /**
     * Draws a key hint when the player's box 1 overlaps a block area. E.g. row {15, 11, 2, 3, 16,
     * 10, 1} covers x 240 to 272 and y 176 to 224, and puts the hint at map pixel (256, 160) with
     * digit frame 1.
     */
    private void drawBlocks(Graphics g, int[][] blocks) {
        for (int i = 0, length = blocks.length; i < length; i++) {
            if (Actor.overlapsRect(actors[0], 1, blocks[i][0] << 4, blocks[i][1] << 4, blocks[i][2] << 4,
                    blocks[i][3] << 4)) {
                int dx = (blocks[i][4] << 4) - viewports[0].x;
                int dy = (blocks[i][5] << 4) - viewports[0].y;
                g.drawImage(keyboardImage, dx, dy, 20);
                numberSprite.drawFrame(g, blocks[i][6], dx + 3, dy + 2);
            }
        }
    }

    static {
        String[] soundOnOff = { "声音： 开", " 声音： 关" };
        staticBlocks = new int[][] {
                { 15, 11, 2, 3, 16, 10, 1 }
        };
        stageBlocks = new int[][] {
                { 4, 26, 3, 1, 7, 25, 7 },
                { 16, 28, 1, 1, 17, 24, 2 },
                { 27, 26, 1, 1, 25, 22, 0 },
                { 23, 21, 1, 1, 20, 20, 3 },
                { 23, 21, 1, 1, 19, 20, 3 },
                { 11, 20, 1, 1, 8, 17, 0 },
                { 1, 1, 1, 3, 4, 4, 10 },
                { 6, 16, 1, 1, 8, 10, 2 },
                { 24, 9, 1, 1, 23, 5, 0 }
        };
        maxStage = 0;
        // Tile coordinates, one row per stage, of the door excluded from spawning and removal.
        doorExitOffsets = new byte[][] {
                { -1, 1 },
                { 1, 1 },
                { 29, 46 },
                { 44, 45 },
                { 50, 12 },
                { 55, 44 }
        };
        stageTitles = new String[][] {
                { "第 一 幕", "雨    夜" },
                { "第 二 幕", "陷    阱" },
                { "第 三 幕", "黑    手" },
                { "第 四 幕", "发    现" },
                { "第 五 幕", "真    相" },
                { "第 六 幕", "决    战" },
        };
        // Map and behaviour mode per stage: 0 loads map1.png with fixed doors and the moon, while
        // nonzero modes load maptile.png and run flies, hazards and markers.
        stageModes = new int[] {
                0, 1, 2, 3, 0, 4
        };
        // Each stage starts with a speaker code or "|"; the later entries alternate code and text.
        dialogScripts = new String[][] {
                { "0", "主公，他还活着！", "1", "交给你了，别让我失望！", "0", "是。" },
                { "|" },
                { "|", "黑    手" },
                { "|", "发    现" },
                { "|", "真    相" },
                { "|", "决    战" },
        };

    }
}
