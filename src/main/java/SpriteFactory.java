/**
 * Builds ready-to-use Actor objects for the game's characters and props. The three character
 * builders and loadActor share one pattern: GameUtil.loadResources fills GameUtil.indexData,
 * spriteData and pixelData, and these are read at once to cut frames from a PNG, place sprites in
 * groups and define animations, so no other load may run between those steps. The floor, fly,
 * blood and board builders instead slice a fixed grid from an image and set sprites and hit boxes
 * by hand. Static fields keep the latest sheet and per-step byte tables, and two of those tables
 * are also handed to GameLevel.
 */
public final class SpriteFactory
{
	/**
	 * One row per sprite-sheet frame from /actor.bin, holding x, y, width and height; refilled on
	 * each createActor call.
	 */
	private static int[][] actorTable;
	/**
	 * Per animation and per step, the two bytes that follow each sprite index in pixelData; also
	 * handed to GameLevel.attackFrames.
	 */
	private static byte[][][] actorMoves = null;
	/**
	 * Step tables from createEnemy, replaced again by createBoss.
	 */
	private static byte[][][] enemyMoves = null;
	private static byte[][][] levelMoves = null;
	private static int animationCount;
	/**
	 * Most recent sheet built from a .bin/.png pair; the fixed-grid builders use their own local
	 * sheet instead.
	 */
	private static SpriteSheet spriteSheet = null;

	/**
	 * Builds the player-side character at (x, y) from /actor.bin and /actor.png. Calling it again
	 * rebuilds everything and replaces GameLevel.attackFrames.
	 */
	public static Actor createActor(int x, int y)
	{	
		GameUtil.loadResources("/actor.bin");
		// indexData holds six bytes per frame: a two-byte x, a two-byte y, then one byte each for
		// width and height, so 60 bytes give 10 rows.
		actorTable = new int[GameUtil.indexData.length / 6][4];
		for (int i = 0; i < actorTable.length; i ++)
		{
			actorTable[i][0] = GameUtil.toShort(GameUtil.indexData[i * 6 + 0], GameUtil.indexData[i * 6 + 1]);
			actorTable[i][1] = GameUtil.toShort(GameUtil.indexData[i * 6 + 2], GameUtil.indexData[i * 6 + 3]);
			actorTable[i][2] = GameUtil.indexData[i * 6 + 4];
			actorTable[i][3] = GameUtil.indexData[i * 6 + 5];
		}

		spriteSheet = new SpriteSheet(GameUtil.loadImage("/actor.png"), actorTable.length);
		for (int i=0; i<actorTable.length; i++)
		{
			spriteSheet.addFrame(actorTable[i][0], actorTable[i][1], actorTable[i][2], actorTable[i][3]);
		}

		// Counts seven-byte records across all groups; the total equals the number of addSprite
		// calls below.
		short spriteCount = 0;
		for (int i=0; i<GameUtil.spriteData.length; i++)
		{
			for (int j=0; j<GameUtil.spriteData[i].length / 7; j++)
			{
				spriteCount++;
			}
		}
		Actor actor = new Actor(spriteSheet, 0, spriteCount, 8);

		short[] actorFrames = null;
		short actorFrameIndex = 0;
		for (int i=0; i<GameUtil.spriteData.length; i++)
		{
			// Sprite indices run on across groups: if group 0 has 3 records and group 1 has 2,
			// group 0 gets 0, 1, 2 and group 1 gets 3, 4.
			actorFrames = new short[GameUtil.spriteData[i].length / 7];
			for (int j=0; j<GameUtil.spriteData[i].length / 7; j++)
			{			
				// Record bytes 2 and 4 are the sprite's x and y, shifted by 10 and 55, so a stored
				// x of -4 becomes 6. Bytes 0 and 1 form the frame index, and any nonzero byte 6
				// becomes 2.
				actor.addSprite(GameUtil.spriteData[i][j * 7 + 2] + 10, 
							GameUtil.spriteData[i][j * 7 + 4] + 55, 
							GameUtil.toShort(GameUtil.spriteData[i][j * 7], GameUtil.spriteData[i][j * 7 + 1]), 
							GameUtil.spriteData[i][j * 7 + 6] == 0 ? 0 : 2); 
				actorFrames[j] = actorFrameIndex; 
				actorFrameIndex++;
			}
			actor.setGroup(i, actorFrames);
		}
		
		// Hit boxes
		actor.setHitBox(0, 3, 0, 0, 0, 0);
		// Same sequence as in createEnemy and createBoss except for three numbers: 5, 5 and 37
		// here where those use 3, 3 and 31.
		actor.addHitBox(1, 5, 0,	15, 55);
		actor.addHitBox(3, 0, 0, 0, 0);
		actor.addHitBox(3, 5, 55, 15, 1);
		actor.addHitBox(3, 19, -14,	16, 15);
		actor.addHitBox(3, 19, -16,	16, 2);
		actor.addHitBox(3, 19, 54, 2, 10);
		actor.addHitBox(3, 9, 10, 37, 30);
		
		// Animations
		actorMoves = new byte[animationCount = GameUtil.pixelData.length][][];

		short[] actorIndices = null;
		for (int i=0; i<animationCount; i++)
		{
			// Each pixelData step is four bytes: a two-byte sprite index, then two bytes copied
			// into actorMoves, so 12 bytes give three steps.
			actorMoves[i] = new byte[GameUtil.pixelData[i].length / 4][2];	
			actorIndices = new short[GameUtil.pixelData[i].length / 4];

			for (int j=0; j<GameUtil.pixelData[i].length; j+=4)
			{
				actorIndices[j / 4] = (short)GameUtil.toShort(GameUtil.pixelData[i][j + 0], GameUtil.pixelData[i][j + 1]);
				actorMoves[i][j / 4][0] = GameUtil.pixelData[i][j + 2];
				actorMoves[i][j / 4][1] = GameUtil.pixelData[i][j + 3];
			}
			// The first animation is installed with setAnimation(0, ...); the rest are passed to
			// addAnimation in file order.
			if (i == 0)
			{
				actor.setAnimation(i, actorIndices);
			}
			else
			{
				actor.addAnimation(actorIndices);
			}
		}

		actor.setPosition(x, y);
		// Each actor gets its own four-slot arrays, so state in them is not shared between actors
		// built here.
		actor.hitTimers = new int[4];
		actor.velocities = new int[4];
		actor.offsets = new int[4];
		// A later createActor call replaces this with a new array.
		GameLevel.attackFrames = actorMoves;
		return actor;
	}
	
	/**
	 * Same pipeline as createActor for /enemy.bin and /enemy.png, except every sprite gets flag 0,
	 * the frame table is not kept, and the actor is neither solid nor animated.
	 */
	public static Actor createEnemy(int x, int y)
	{	
		GameUtil.loadResources("/enemy.bin");
		// Six bytes per frame, as in createActor; any trailing bytes short of a full record are
		// dropped by the integer division.
		int enemyNum = GameUtil.indexData.length / 6;
		spriteSheet = new SpriteSheet(GameUtil.loadImage("/enemy.png"), enemyNum);
		for (int i=0; i<enemyNum; i++)
		{
			int regionX = 	
			GameUtil.toShort(GameUtil.indexData[i * 6 + 0], GameUtil.indexData[i * 6 + 1]);
			int regionY =
			GameUtil.toShort(GameUtil.indexData[i * 6 + 2], GameUtil.indexData[i * 6 + 3]);
			byte regionW = GameUtil.indexData[i * 6 + 4];
			byte regionH = GameUtil.indexData[i * 6 + 5];
			spriteSheet.addFrame(regionX, regionY, regionW ,regionH);
		}

		short spriteCount = 0;
		for (int i=0; i<GameUtil.spriteData.length; i++)
		{
			for (int j=0; j<GameUtil.spriteData[i].length / 7; j++)
			{
				spriteCount++;
			}
		}
		Actor actor = new Actor(spriteSheet, 0, spriteCount, 8);
		short[] actorFrames = null;
		short actorFrameIndex = 0;
		for (int i=0; i<GameUtil.spriteData.length; i++)
		{
			actorFrames = new short[GameUtil.spriteData[i].length / 7];
			for (int j=0; j<GameUtil.spriteData[i].length / 7; j++)
			{			
				actor.addSprite(GameUtil.spriteData[i][j * 7 + 2] + 10, 
							GameUtil.spriteData[i][j * 7 + 4] + 55, 
							GameUtil.toShort(GameUtil.spriteData[i][j * 7], GameUtil.spriteData[i][j * 7 + 1]),
							0);
				actorFrames[j] = actorFrameIndex; 
				actorFrameIndex++;
			}
			actor.setGroup(i, actorFrames);
		}
				
		// Hit boxes
		actor.setHitBox(0, 3, 0, 0, 0, 0);
		actor.addHitBox(1, 3, 0,	15, 55);
	
		actor.addHitBox(3, 0, 0, 0, 0);
		actor.addHitBox(3, 3, 55, 15, 1);
		actor.addHitBox(3, 19, -14,	16, 15);
		actor.addHitBox(3, 19, -16,	16, 2);
		actor.addHitBox(3, 19, 54, 2, 10);
		actor.addHitBox(3, 9, 10, 31, 30);
		
		// Animations
		animationCount = GameUtil.pixelData.length;
		enemyMoves = null;
		enemyMoves = new byte[animationCount][][];

		short[] frameIndices = null;
		for (int i=0; i<animationCount; i++)
		{
			enemyMoves[i] = new byte[GameUtil.pixelData[i].length / 4][2];	
			frameIndices = new short[GameUtil.pixelData[i].length / 4];

			for (int j=0; j<GameUtil.pixelData[i].length; j+=4)
			{
				frameIndices[j / 4] = (short)GameUtil.toShort(GameUtil.pixelData[i][j + 0], GameUtil.pixelData[i][j + 1]);
				enemyMoves[i][j / 4][0] = GameUtil.pixelData[i][j + 2];
				enemyMoves[i][j / 4][1] = GameUtil.pixelData[i][j + 3];
			}
			if (i == 0)
			{
				actor.setAnimation(i, frameIndices);
			}
			else
			{
				actor.addAnimation(frameIndices);
			}
		}
		
		actor.setPosition(x, y);
		actor.hitTimers = new int[4];
		actor.velocities = new int[4];
		actor.offsets = new int[4];
		actor.solid = false;
		actor.animated = false;
		// createBoss later builds a new enemyMoves array, but GameLevel.moveFrames keeps the one
		// set here.
		GameLevel.moveFrames = enemyMoves;
	
		return actor;
	}
	
	/**
	 * Builds the boss at (x, y) with the enemy's layout and hit boxes. Its step table goes into
	 * enemyMoves only and is not given to GameLevel.
	 */
	public static Actor createBoss(int x, int y) 
	{
		GameUtil.loadResources("/111111111.gcr");
		int bossNumber = GameUtil.indexData.length / 6;
		spriteSheet = new SpriteSheet(GameUtil.loadImage("/boss.png"), bossNumber);
		for (int i = 0; i < bossNumber; i++) 
		{
			int regionX = GameUtil.toShort(GameUtil.indexData[i * 6 + 0],
								GameUtil.indexData[i * 6 + 1]);
			int regionY = GameUtil.toShort(GameUtil.indexData[i * 6 + 2],
								GameUtil.indexData[i * 6 + 3]);
			byte regionW = GameUtil.indexData[i * 6 + 4];
			byte regionH = GameUtil.indexData[i * 6 + 5];
			spriteSheet.addFrame(regionX, regionY, regionW, regionH);
		}

		short spriteCount = 0;
		for (int i = 0; i < GameUtil.spriteData.length; i++) 
		{
			for (int j = 0; j < GameUtil.spriteData[i].length / 7; j++) 
			{
				spriteCount++;
			}
		}
		
		Actor actor = new Actor(spriteSheet, 0, spriteCount, 8);
		short[] actorFrames = null;
		short actorFrameIndex = 0;
		
		for (int i = 0; i < GameUtil.spriteData.length; i++) 
		{
			actorFrames = new short[GameUtil.spriteData[i].length / 7];
			for (int j = 0; j < GameUtil.spriteData[i].length / 7; j++) 
			{
				actor.addSprite(GameUtil.spriteData[i][j * 7 + 2] + 10,
						GameUtil.spriteData[i][j * 7 + 4] + 55, GameUtil
								.toShort(GameUtil.spriteData[i][j * 7],
										GameUtil.spriteData[i][j * 7 + 1]), 0);
				actorFrames[j] = actorFrameIndex;
				actorFrameIndex++;
			}
			actor.setGroup(i, actorFrames);
		}
		
		// Hit boxes
		actor.setHitBox(0, 3, 0, 0, 0, 0);
		actor.addHitBox(1, 3, 0, 15, 55);
		actor.addHitBox(3, 0, 0, 0, 0);
		actor.addHitBox(3, 3, 55, 15, 1);
		actor.addHitBox(3, 19, -14, 16, 15);
		actor.addHitBox(3, 19, -16, 16, 2);
		actor.addHitBox(3, 19, 54, 2, 10);
		actor.addHitBox(3, 9, 10, 31, 30);
		
		// Animations
		animationCount = GameUtil.pixelData.length;
		enemyMoves = null;
		enemyMoves = new byte[animationCount][][];

		short[] frameIndices = null;
		for (int i = 0; i < animationCount; i++) 
		{
			enemyMoves[i] = new byte[GameUtil.pixelData[i].length / 4][2];
			frameIndices = new short[GameUtil.pixelData[i].length / 4];

			for (int j = 0; j < GameUtil.pixelData[i].length; j += 4) 
			{
				frameIndices[j / 4] = (short)GameUtil.toShort(GameUtil.pixelData[i][j + 0], GameUtil.pixelData[i][j + 1]);
				enemyMoves[i][j / 4][0] = GameUtil.pixelData[i][j + 2];
				enemyMoves[i][j / 4][1] = GameUtil.pixelData[i][j + 3];
			}
			if (i == 0) 
			{
				actor.setAnimation(i, frameIndices);
			} 
			else 
			{
				actor.addAnimation(frameIndices);
			}
		}
		
		actor.setPosition(x, y);
		actor.hitTimers = new int[4];
		actor.velocities = new int[4];
		actor.offsets = new int[4];

		return actor;
	}
	
	/**
	 * Builds a three-frame floor tile that cycles through frames 0, 1, 2; it is solid and
	 * animated.
	 */
	public static Actor createFloor()
	{
		// SpriteSheet
		SpriteSheet spriteSheet = new SpriteSheet(GameUtil.loadImage("/floor.png"), 3);
		// A 144-pixel-wide strip cut into 48 by 23 cells yields exactly the 3 frames the sheet was
		// sized for.
		spriteSheet.addFrameGrid(0, 0, 48 * 3, 23, 48, 23);

		// Actor
		Actor floor = new Actor(spriteSheet, 12, 3, 3);
		floor.addSprite(0, 0, 0, 0);
		floor.addSprite(0, 0, 1, 0);
		floor.addSprite(0, 0, 2, 0);
		// Animation
		floor.setHitBox(0, 3,0,0, 48, 23);
		floor.addHitBox(3, 0, 0, 2, 2);
		floor.addHitBox(3, 0, 0, 0, 0);
		floor.setAnimation(0, new short[]{0, 1, 2});

		floor.solid = true;
		floor.animated = true;
		// One velocity slot only, unlike the four given to characters.
		floor.velocities = new int[1];
		floor.setPosition(-100, -100);

		return floor;
	}

	/**
	 * Builds a 12 by 12 sprite that ignores gravity, with two single-frame animations showing
	 * sprite 0 and sprite 1.
	 */
	public static Actor createFly()
	{
		// SpriteSheet
		SpriteSheet spriteSheet = new SpriteSheet(GameUtil.loadImage("/fly.png"), 2);
		// 24 pixels wide at 12 per cell gives the 2 frames.
		spriteSheet.addFrameGrid(0, 0, 12 * 2, 12, 12, 12);

		// Actor
		Actor missile = new Actor(spriteSheet, 101, 1, 3);
		missile.setHitBox(0, 0, 0, 0, 0, 0);
		missile.addHitBox(3, 4, 4, 8, 8);
		missile.addHitBox(3, 0, 0, 0, 0);
		missile.addSprite(0, 0, 0, 0);
		missile.addSprite(0, 0, 1, 0);
		missile.setAnimation(0, new short[]{0});
		missile.addAnimation(new short[] { 1 });

		missile.animated = false;
		missile.ignoreGravity = true;
		missile.solid = true;
		missile.hitTimers = new int[2];

		return missile;
	}

	/**
	 * Builds a ten-frame blood effect that plays frames 0 to 9 in one animation, ignores gravity
	 * and is not solid.
	 */
	public static Actor createBlood()
	{
		// SpriteSheet
		SpriteSheet spriteSheet = new SpriteSheet(GameUtil.loadImage("/blood.png"), 10);
		// 230 / 23 = 10 cells, one for each sprite added by the loop below, which runs to
		// spriteSheet.count.
		spriteSheet.addFrameGrid(0, 0, 23 * 10, 25, 23, 25);

		// Actor
		Actor blood = new Actor(spriteSheet, 101, 1, 3);
		blood.setHitBox(0, 0, 0, 0, 0, 0);
		blood.addHitBox(1, 0, 0, 0, 0);
		blood.addHitBox(1, 0, 0, 0, 0);
		for (int i = 0; i < spriteSheet.count; i ++)
		{
			blood.addSprite(0, 0, i, 0);
		}
		blood.setAnimation(0, new short[]{0,1,2,3,4,5,6,7,8,9});

		blood.animated = false;
		blood.ignoreGravity = true;
		blood.solid = false;

		return blood;
	}

	/**
	 * Builds a solid board from the whole of /board.png with hit boxes sized 64 by 32, starting
	 * inactive.
	 */
	public static Actor createBoard()
	{
		// SpriteSheet
		SpriteSheet spriteSheet = new SpriteSheet(GameUtil.loadImage("/board.png"), 1);
		spriteSheet.addDefaultFrame();

		// Actor
		Actor board = new Actor(spriteSheet, 101, 1, 3);
		board.setHitBox(0,3,0,0,64,32);
		board.addHitBox(3, 0, 0, 0, 0);
		board.addHitBox(3, 0, 0, 64, 32);
		board.addSprite(0, 0, 0, 0);

		board.active = false;
		board.animated = false;
		board.solid = true;

		return board;
	}
	
	/**
	 * Builds a level object from a .bin/.png pair named by fileName, so "stage" reads /stage.bin
	 * and /stage.png. It sets no hit boxes and clears the active, solid, reverse, animated and
	 * ignoreGravity flags.
	 */
	public static Actor loadActor(String fileName)
	{		
		GameUtil.loadResources("/" + fileName + ".bin");
		int levelNum = GameUtil.indexData.length / 6;
		spriteSheet = new SpriteSheet(GameUtil.loadImage("/" + fileName + ".png"), levelNum);
		for (int i=0; i<levelNum; i++)
		{
			int regionX = 	
			GameUtil.toShort(GameUtil.indexData[i * 6 + 0], GameUtil.indexData[i * 6 + 1]);
			int regionY =
			GameUtil.toShort(GameUtil.indexData[i * 6 + 2], GameUtil.indexData[i * 6 + 3]);
			byte regionW = GameUtil.indexData[i * 6 + 4];
			byte regionH = GameUtil.indexData[i * 6 + 5];
			spriteSheet.addFrame(regionX, regionY, regionW ,regionH);
		}

		short spriteCount = 0;
		for (int i=0; i<GameUtil.spriteData.length; i++)
		{
			for (int j=0; j<GameUtil.spriteData[i].length / 7; j++)
			{
				spriteCount++;
			}
		}
		Actor land = new Actor(spriteSheet, 0, spriteCount, 1);
		short[] landFrames = null;
		short landFrameIndex = 0;
		for (int i=0; i<GameUtil.spriteData.length; i++)
		{
			landFrames = new short[GameUtil.spriteData[i].length / 7];
			for (int j=0; j<GameUtil.spriteData[i].length / 7; j++)
			{			
				land.addSprite(GameUtil.spriteData[i][j * 7 + 2] + 10, 
							GameUtil.spriteData[i][j * 7 + 4] + 55, 
							GameUtil.toShort(GameUtil.spriteData[i][j * 7], GameUtil.spriteData[i][j * 7 + 1]), 
							0);
				landFrames[j] = landFrameIndex; 
				landFrameIndex++;
			}
			land.setGroup(i, landFrames);
		}
		
		// Animations
		animationCount = GameUtil.pixelData.length;
		levelMoves = null;
		levelMoves = new byte[animationCount][][];

		short[] tmpIndexes = null;
		for (int i=0; i<animationCount; i++)
		{
			levelMoves[i] = new byte[GameUtil.pixelData[i].length / 4][2];	
			tmpIndexes = new short[GameUtil.pixelData[i].length / 4];

			for (int j=0; j<GameUtil.pixelData[i].length; j+=4)
			{
				tmpIndexes[j / 4] = (short)GameUtil.toShort(GameUtil.pixelData[i][j + 0], GameUtil.pixelData[i][j + 1]);
				levelMoves[i][j / 4][0] = GameUtil.pixelData[i][j + 2];
				levelMoves[i][j / 4][1] = GameUtil.pixelData[i][j + 3];
			}
			if (i == 0)
			{
				land.setAnimation(i, tmpIndexes);
			}
			else
			{
				land.addAnimation(tmpIndexes);
			}
		}
		
		land.active = false;
		land.solid = false;
		land.reverse = false;
		land.animated = false;
		land.ignoreGravity = false;

		return land;
	}
}
