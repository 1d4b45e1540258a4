/*
 * Runs a shooting game on a full-screen MIDP canvas: run() ticks about every 100 ms and requests a
 * repaint, and paint() draws the splash, menu or play screen for the current state into an
 * off-screen buffer, then copies it to the display. Key callbacks set state, menu, velocity and
 * aim fields that the next frame acts on. During play, drawGame calls a fixed chain of
 * update-and-draw steps that share the sprite arrays, the level and the timer; enough kills turn a
 * level into a boss stage, and defeating the boss advances the level, up to 15. Resets null fields
 * so that later null checks rebuild them.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This one object is both the drawing surface and the frame loop. startThread runs its run() on a
 * separate thread, and the canvas callbacks paint, keyPressed and keyReleased read and write the
 * same instance fields.
 */
public class GameScreen
  extends FullCanvas implements Runnable {
	/**
	 * Logical screen size used by every layout calculation and edge test. The constructor sets 240
	 * by 320 and sizes the back buffer from it, and configureKeys can replace both values.
	 */
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Key codes that the key handlers compare against keyCode. The constructor fills them with
	 * fixed negative codes, and configureKeys can replace them with device codes.
	 */
	private static int keyUp;
	private static int keyDown;
	private static int keyLeft;
	private static int keyRight;
	private static int keySelect;
	private static int keyBack;
	private static int keyMenu;
	/**
	 * Menu item positions that menuIndex can take, 0 to 4. drawMenuCursor shows the cursor frame
	 * with the same number.
	 */
	private static final byte menuItemStart = 0;
	private static final byte menuItemSound = 1;
	private static final byte menuItemHelp = 2;
	private static final byte menuItemAbout = 3;
	private static final byte menuItemExit = 4;
	/**
	 * One font is used for all text; fontHeight caches its height for the hint band and the
	 * loading bar layout.
	 */
	private static final Font smallFont;
	private int fontHeight;
	/**
	 * Highlighted main-menu item, kept within 0 .. 4 by the wrap-around in handleMenuKey.
	 */
	private int menuIndex;
	public static final int modeNormal = 0;
	public static final int modeAlt = 1;
	/**
	 * Quit-prompt choice: 0 resumes and 1 returns to the menu. It is static, and resetGameState
	 * sets it back to 0 at each new game.
	 */
	public static int exitSelection = 0;

	static {
		smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}
	private Image flashImage;
	private Image mainImage;
	private Image logoBackImage;
	private Image spareImage;
	private Image spareImage2;
	private Image scrollSpareImage;
	private Image scrollSpareImage2;
	private Thread thread;
	/**
	 * When true, run() skips its counters and repaint, so no frame is drawn. resetGameState clears
	 * it.
	 */
	private boolean paused;
	private String[] helpText;
	/**
	 * Screen state read by paint and keyPressed: 0 is the splash, 1 the menu with its sub-screens,
	 * 2 play.
	 */
	private byte state;
	/**
	 * Frame counter for the splash screen. drawFlashScreen advances it and resets it when it
	 * leaves.
	 */
	private int stateTicks;
	/**
	 * Menu sub-screen: 0 main menu, 1 sound settings, 2 help, 3 about.
	 */
	private int menuMode;
	/**
	 * Index of the first text line shown on the help and about screens. Key presses move it and
	 * drawScrollText clamps it.
	 */
	private int scrollOffset;
	/**
	 * Set after each painted frame and cleared on state changes, so keyPressed ignores keys until
	 * the new state has drawn once.
	 */
	private boolean painted;
	/**
	 * While set, play is frozen and keys go to the quit prompt instead of the player.
	 */
	private boolean quitPrompt;
	// 缓冲区
	public Graphics bufferGraphics;
	private Image quitImage;
	/**
	 * Loop condition for run(). Within this class it is cleared only when the Exit item is chosen,
	 * which ends the frame thread.
	 */
	public static boolean running = true;
	/**
	 * Off-screen image that every draw call targets through bufferGraphics; paint copies it to the
	 * display with one drawImage.
	 */
	private Image backBuffer;
	private Image gameBackImage;
	private Image menuImage;
	private Image wallImage;
	private Image gunImage;
	/**
	 * Scrolling level scenery. Even levels use eight entries: 0 to 4 are a column of wall tiles, 5
	 * and 6 gun tiles, and 7 a launcher that player shots can knock away and that flydiskShots
	 * starts from. Other levels use only the five wall tiles. Each entry's collisionMargin is the
	 * per-frame drag step used in updatePlayer.
	 */
	private Sprite[] wallSprites;
	/**
	 * Four floor tiles built when an even level turns into its boss stage. The field stays null
	 * until then, and that null test triggers the one-time build and the player placement.
	 */
	private Sprite[] bottomWallSprites;
	private Image enemy1Image;
	private Image enemy2Image;
	private Image enemy3Image;
	/**
	 * One shot used on even levels. It moves left 8 px per frame and is relaunched from the
	 * launcher.
	 */
	private Sprite[] flydiskShots;
	private Image boss1Image;
	/**
	 * Even-level boss. Its collisionMargin counts player-shot hits, and 150 hits defeat it.
	 */
	private Sprite boss1Sprite;
	private Image flydiskBallImage;
	/**
	 * Six even-level boss shots fired in three pairs. The field is nulled once the boss is
	 * defeated.
	 */
	private Sprite[] flydiskBallSprites;
	private Image enemyBallImage;
	/**
	 * One shot per enemy: ball i belongs to enemy i, is fired from it, and is tested against the
	 * player in launchEnemyBalls.
	 */
	private Sprite[] enemyBallSprites;
	private Image unusedImage;
	/**
	 * Seven regular enemies. collisionMargin counts hits from player shots, and the second hit
	 * kills.
	 */
	private Sprite[] enemySprites;
	private Image hostImage;
	/**
	 * The player. Its collisionMargin counts shot hits toward the next lost life.
	 */
	private Sprite playerSprite;
	private Image ballImage;
	/**
	 * Pool of eight player shots. An invisible entry is free to be fired again.
	 */
	private Sprite[] playerBallSprites;
	private Image cannonBallImage;
	/**
	 * Cannon drawn over the player. Its currentFrame stands for the aim (0 up, 1 up-left, 3
	 * down-left, 5 down-right, 7 up-right), which updatePlayer turns into shot velocities.
	 */
	private Sprite cannonSprite;
	private Image levelImage;
	private Image numImage;
	/**
	 * Ten-frame sprite used as the digits 0 to 9 for the level counter.
	 */
	private Sprite levelNumberSprite;
	/**
	 * Current level, 1 to 15. Methods test it against lists of values to pick images, layouts and
	 * rules.
	 */
	private int level;
	/**
	 * Eight shot-velocity pairs, 8 px on the main axis, indexed by aimEnemyBalls.
	 */
	private int[][] directions;
	/**
	 * Enemies killed since the last return to the menu. updateBossStage compares it with a
	 * threshold that rises with each level.
	 */
	private int killCount;
	private Image explodeImage;
	/**
	 * A single explosion sprite shared by handleGameOver and showExplosionAt. Its collisionMargin
	 * counts the first three animation steps.
	 */
	private Sprite explosionSprite;
	private Image lifeImage;
	/**
	 * Remaining lives, 5 at the start. Food can raise it back to 5 but not above.
	 */
	private int lives;
	/**
	 * True while the boss stage is active. updateBossStage sets it from killCount at the start of
	 * each frame.
	 */
	private boolean bossStage;
	private boolean unusedFlag;
	/**
	 * True while the wall column and the player are being shifted sideways together in
	 * updatePlayer.
	 */
	private boolean dragging;
	/**
	 * Drag direction on odd levels: 0 waits for a drag to the right, 1 for a drag back to the
	 * left.
	 */
	private int wallPhase;
	private Image gameOverImage;
	private Image foodImage;
	private Sprite foodSprite;
	/**
	 * Set when a boss stage ends with lives left. advanceLevel then counts frames and moves to the
	 * next level, and player input is ignored meanwhile.
	 */
	private boolean levelClear;
	/**
	 * Set once lives reach 0. It blocks input and level advance until handleGameOver returns to
	 * the menu.
	 */
	private boolean playerDead;
	/**
	 * Set when a boss takes its last hit. It keeps the bomb animation running until endBossPhase
	 * or endFlydiskPhase finishes the level.
	 */
	private boolean bossDefeated;
	/**
	 * Set after level 15 is cleared. drawPassGame then shows the ending and returns to the menu.
	 */
	private boolean gameWon;
	private Image bombImage;
	/**
	 * Bomb animation drawn over a defeated boss. It is nulled at level end and rebuilt by
	 * setupLevel.
	 */
	private Sprite bombSprite;
	/**
	 * 1 while a direction key is held: keyPressed sets it and keyReleased clears it.
	 */
	private int moveKeyHeld;
	/**
	 * Becomes 1 when a boss is defeated, which stops the boss shots from updating. advanceLevel
	 * sets it back to 0.
	 */
	private int levelEndPhase;
	private Image bossImage;
	/**
	 * A separate image field for the odd-level boss shots, loaded from the same file as
	 * flydiskBallImage.
	 */
	private Image flydiskBallImage2;
	/**
	 * Odd-level boss. Its collisionMargin counts hits, and 80 hits defeat it.
	 */
	private Sprite bossSprite;
	/**
	 * Six odd-level boss shots arranged in three columns.
	 */
	private Sprite[] bossBallSprites;
	/**
	 * Floor tile built once when an odd level turns into its boss stage. It bounds the player's
	 * movement there.
	 */
	private Sprite wallLouSprite;
	private Image wallLouImage;
	private Image passGameImage;
	private Sprite menuCursorSprite;
	/**
	 * Gates new player shots. It is cleared during the hit animation and on game over.
	 */
	private boolean inGame;
	/**
	 * Frame counter shared by handleGameOver, endBossPhase, endFlydiskPhase, advanceLevel and
	 * drawPassGame. Each of them counts with it and sets it back to 0 when its sequence completes
	 * (handleGameOver does so through resetToMenu).
	 */
	private int timer;
	/**
	 * Music player. resetGameState creates it if missing, and resetToMenu closes it and drops it.
	 */
	private SoundPlayer sound;
	/**
	 * Frames since play started. The first 10 show the loading bar, and it stops counting while
	 * the quit prompt is up.
	 */
	private int loadProgress;
	private boolean pausedByHide;
	private int deathTimer;
	/**
	 * spawnTicks counts frames and is reset together with animTicks. updatePlayerBalls fires when
	 * spawnTicks is a multiple of spawnInterval - 1, so spawnInterval must stay above 1. With 4, a
	 * shot leaves every third frame.
	 */
	int spawnTicks;
	int spawnInterval;
	/**
	 * Frame counter that run() resets to 0 after 100. The menu arrows jitter by animTicks / 2 % 2.
	 */
	private int animTicks;
	/**
	 * Menu intro state: logoStep counts the first frames, then logoProgress grows by 25 up to 150,
	 * at which point the logo rests and menu keys are accepted. Nothing in this class resets
	 * logoStep or logoProgress, so the intro plays once per instance.
	 */
	private int logoSlide;
	private int logoProgress;
	private int logoStep;
	private int unusedInt;
	private Image logoImage;
	private Image logoTextImage;
	private Image arrowImage;
	private Image unusedImage2;
	/**
	 * Frames since setupLevel ran. Levels above 1 show the level title while this is below 13.
	 */
	private int levelTicks;

	/**
	 * Sets the starting values, fixed default key codes and a 240 by 320 screen, creates the back
	 * buffer, and then calls init, which starts the frame thread. An exception is printed, and
	 * init is skipped if the exception comes before it.
	 */
	public GameScreen() {
		this.fontHeight = GameScreen.smallFont.getHeight();
		this.menuIndex = 0;
		this.painted = false;
		this.quitPrompt = false;
		this.levelClear = false;
		this.level = 1;
		this.killCount = 0;
		this.lives = 5;
		this.bossStage = false;
		this.unusedFlag = false;
		this.dragging = false;
		this.wallPhase = 0;
		this.playerDead = false;
		this.bossDefeated = false;
		this.gameWon = false;
		this.moveKeyHeld = 0;
		this.levelEndPhase = 0;
		this.loadProgress = 0;
		this.deathTimer = 0;
		this.spawnTicks = 0;
		// Used minus one as a modulus in updatePlayerBalls, so 4 gives a shot every third frame.
		this.spawnInterval = 4;
		try {
			GameScreen.keyUp = -1;
			GameScreen.keyDown = -2;
			GameScreen.keyLeft = -3;
			GameScreen.keyRight = -4;
			GameScreen.keySelect = -5;
			GameScreen.keyBack = -6;
			GameScreen.keyMenu = -7;

			// Several layouts below use absolute pixel positions that suit this size: the menu
			// cursor at y 280, the arrows at y 286 and logo slices 240 px wide.
			GameScreen.screenWidth = 240;
			GameScreen.screenHeight = 320;

			// 缓冲区
			backBuffer = Image.createImage(GameScreen.screenWidth,
					GameScreen.screenHeight);
			// Every draw method writes through this one Graphics object, so settings such as
			// color, font, clip and stroke carry over between calls.
			bufferGraphics = backBuffer.getGraphics();

			this.init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Puts the screen into the splash state and resets the game fields. The thread starts last, so
	 * run() sees these values.
	 */
	private void init() {
		this.state = 0;
		this.stateTicks = 0;
		this.menuMode = 0;
		this.scrollOffset = 0;
		this.resetGameState();
		this.startThread();
	}

	/**
	 * When the canvas is hidden, play freezes behind the quit prompt (quitPrompt). pausedByHide
	 * makes the menu wait for key 5.
	 */
	@Override
	protected void hideNotify() {
		// quitPrompt stays set when the canvas is shown again, so play resumes only through the
		// prompt's resume choice.
		this.quitPrompt = true;
		this.pausedByHide = true;
	}

	/**
	 * Draws a black band across the middle with the resume hint, only while pausedByHide is set.
	 * paint calls it after the menu, so it lies on top. With fontHeight 14 on a 320-high screen,
	 * the band covers y 146 to 169 and the text starts at y 151.
	 */
	private void drawResumeHint() {
		if (this.pausedByHide) {
			this.bufferGraphics.setColor(0, 0, 0);
			this.bufferGraphics.fillRect(0, GameScreen.screenHeight / 2
					- this.fontHeight, GameScreen.screenWidth,
					this.fontHeight + 10);
			this.bufferGraphics.setColor(255, 255, 255);
			this.bufferGraphics.setFont(GameScreen.smallFont);
			this.bufferGraphics.drawString("5 键继续", GameScreen.screenWidth / 2
					- GameScreen.smallFont.stringWidth("5 键继续") / 2,
					GameScreen.screenHeight / 2 - this.fontHeight + 5, 0);
		}
	}

	/**
	 * Chooses the screen size and key codes from the SettingName application property. Every
	 * matched value sets a width of 176, and most take their arrow and select codes from
	 * getKeyCode with the MIDP game actions UP (1), DOWN (6), LEFT (2), RIGHT (5) and FIRE (8). An
	 * unmatched value changes nothing.
	 */
	private void configureKeys() {
		String appProperty = TheMIDlet.instance.getAppProperty("SettingName");
		if (appProperty.equals("Nokia7610")) {
			GameScreen.screenWidth = 176;
			GameScreen.screenHeight = 208;
			GameScreen.keyUp = this.getKeyCode(1);
			GameScreen.keyDown = this.getKeyCode(6);
			GameScreen.keyLeft = this.getKeyCode(2);
			GameScreen.keyRight = this.getKeyCode(5);
			GameScreen.keySelect = this.getKeyCode(8);
			GameScreen.keyBack = -6;
			GameScreen.keyMenu = -7;
		} else if (appProperty.equals("NokiaS60")) {
			GameScreen.screenWidth = 176;
			GameScreen.screenHeight = 208;
			GameScreen.keyUp = this.getKeyCode(1);
			GameScreen.keyDown = this.getKeyCode(6);
			GameScreen.keyLeft = this.getKeyCode(2);
			GameScreen.keyRight = this.getKeyCode(5);
			GameScreen.keySelect = this.getKeyCode(8);
			GameScreen.keyBack = -6;
			GameScreen.keyMenu = -7;
		} else if (appProperty.equals("MotoV600")) {
			GameScreen.screenWidth = 176;
			GameScreen.screenHeight = 208;
			GameScreen.keyUp = this.getKeyCode(1);
			GameScreen.keyDown = this.getKeyCode(6);
			GameScreen.keyLeft = this.getKeyCode(2);
			GameScreen.keyRight = this.getKeyCode(5);
			GameScreen.keySelect = this.getKeyCode(8);
			GameScreen.keyBack = 22;
			GameScreen.keyMenu = 21;
		} else if (appProperty.equals("MOTOE398")) {
			GameScreen.screenWidth = 176;
			GameScreen.screenHeight = 208;
			GameScreen.keyUp = this.getKeyCode(1);
			GameScreen.keyDown = this.getKeyCode(6);
			GameScreen.keyLeft = this.getKeyCode(2);
			GameScreen.keyRight = this.getKeyCode(5);
			GameScreen.keySelect = this.getKeyCode(8);
			GameScreen.keyBack = -22;
			GameScreen.keyMenu = -21;
		} else if (appProperty.equals("MotoV303")) {
			GameScreen.screenWidth = 176;
			GameScreen.screenHeight = 208;
			GameScreen.keyUp = this.getKeyCode(1);
			GameScreen.keyDown = this.getKeyCode(6);
			GameScreen.keyLeft = this.getKeyCode(2);
			GameScreen.keyRight = this.getKeyCode(5);
			GameScreen.keySelect = this.getKeyCode(8);
			GameScreen.keyBack = 22;
			GameScreen.keyMenu = 21;
		} else if (appProperty.equals("MotoV3")) {
			GameScreen.screenWidth = 176;
			GameScreen.screenHeight = 220;
			GameScreen.keyUp = this.getKeyCode(1);
			GameScreen.keyDown = this.getKeyCode(6);
			GameScreen.keyLeft = this.getKeyCode(2);
			GameScreen.keyRight = this.getKeyCode(5);
			GameScreen.keySelect = this.getKeyCode(8);
			GameScreen.keyBack = -22;
			GameScreen.keyMenu = -21;
		} else if (appProperty.equals("SEK700C")) {
			GameScreen.screenWidth = 176;
			GameScreen.screenHeight = 220;
			GameScreen.keyUp = this.getKeyCode(1);
			GameScreen.keyDown = this.getKeyCode(6);
			GameScreen.keyLeft = this.getKeyCode(2);
			GameScreen.keyRight = this.getKeyCode(5);
			GameScreen.keySelect = this.getKeyCode(8);
			GameScreen.keyBack = -6;
			GameScreen.keyMenu = -7;
		} else if (appProperty.equals("PanasonicX700")) {
			GameScreen.screenWidth = 176;
			GameScreen.screenHeight = 208;
			GameScreen.keyUp = this.getKeyCode(1);
			GameScreen.keyDown = this.getKeyCode(6);
			GameScreen.keyLeft = this.getKeyCode(2);
			GameScreen.keyRight = this.getKeyCode(5);
			// This branch keeps the fixed select code instead of asking for FIRE.
			GameScreen.keySelect = -5;
			GameScreen.keyBack = -6;
			GameScreen.keyMenu = -7;
		} else if (appProperty.equals("SamSungD508")) {
			GameScreen.screenWidth = 176;
			GameScreen.screenHeight = 220;
			GameScreen.keyUp = this.getKeyCode(1);
			GameScreen.keyDown = this.getKeyCode(6);
			GameScreen.keyLeft = this.getKeyCode(2);
			GameScreen.keyRight = this.getKeyCode(5);
			GameScreen.keySelect = this.getKeyCode(8);
			// This branch sets no keyMenu, so the earlier code stays.
			GameScreen.keyBack = 42;
		}
	}

	/**
	 * Prepares the fields for a new game: flags and counters go back to their starting values
	 * (level 1, 5 lives, no prompt). killCount is not touched here; resetToMenu resets it.
	 */
	private void resetGameState() {
		// The player is created only when missing, so one player survives level changes.
		// resetToMenu closes it, and the next new game creates another.
		if (this.sound == null) {
			this.sound = new SoundPlayer("/result.mid");
		}
		GameScreen.running = true;
		this.paused = false;
		this.stateTicks = 0;
		this.loadProgress = 0;
		this.inGame = true;
		this.playerDead = false;
		this.levelClear = false;
		this.level = 1;
		this.moveKeyHeld = 0;
		this.timer = 0;
		this.lives = 5;
		this.dragging = false;
		this.quitPrompt = false;
		GameScreen.exitSelection = 0;
	}

	/**
	 * Starts the frame thread once. Later calls do nothing while the field holds a thread.
	 */
	public void startThread() {
		if (null == this.thread) {
			this.thread = new Thread(this);
			this.thread.start();
		}
	}

	/**
	 * Loads images and builds sprites for the current level's group: even levels, levels 1, 5, 7,
	 * 13 and 15, or levels 3, 9 and 11. Each item is created only when its field is null, so
	 * anything left from an earlier level is reused. advanceLevel calls clearLevelSprites first so
	 * that the level-specific items are rebuilt.
	 */
	public void setupLevel() {
		this.levelTicks = 0;
		// Even levels add gun tiles, a launcher and flydiskShots to the shared pieces.
		if (level == 2 || level == 4 || level == 6 || level == 8 || level == 10
				|| level == 12 || level == 14) {
			if (this.gameBackImage == null) {
				gameBackImage = loadImage("gameback");
			}
			if (this.hostImage == null) {
				hostImage = loadImage("hostnum");
			}
			if (this.ballImage == null) {
				ballImage = loadImage("i_ball");
			}
			if (this.numImage == null) {
				numImage = loadImage("num");
			}
			if (this.explodeImage == null) {
				explodeImage = loadImage("zha");
			}
			if (this.bombImage == null) {
				bombImage = loadImage("bomb");
			}
			if (this.cannonBallImage == null) {
				cannonBallImage = loadImage("pao");
			}
			if (this.wallImage == null) {
				wallImage = loadImage("boli");
			}
			if (this.foodImage == null) {
				foodImage = loadImage("food");
			}
			if (this.gunImage == null) {
				gunImage = loadImage("gun");
			}
			if (this.enemy1Image == null) {
				enemy1Image = loadImage("enemy1");
			}
			if (this.enemy2Image == null) {
				enemy2Image = loadImage("enemy2");
			}
			if (this.enemy3Image == null) {
				enemy3Image = loadImage("enemy3");
			}
			if (this.enemyBallImage == null) {
				enemyBallImage = loadImage("enball");
			}
			if (this.flydiskBallImage == null) {
				flydiskBallImage = loadImage("flydiskBall");
			}
			// Shot velocities by index, with y growing downward: 0 (0, 8) down, 1 (8, -8)
			// up-right, 2 (8, 0) right, 3 (2, 8) steep down-right, 4 (0, -8) up, 5 (-2, 8) steep
			// down-left, 6 (-8, 0) left, 7 (-2, -8) steep up-left.
			if (this.directions == null) {
				(this.directions = new int[8][2])[0][0] = 0;
				directions[0][1] = 8;
				directions[1][0] = 8;
				directions[1][1] = -8;
				directions[2][0] = 8;
				directions[2][1] = 0;
				directions[3][0] = 2;
				directions[3][1] = 8;
				directions[4][0] = 0;
				directions[4][1] = -8;
				directions[5][0] = -2;
				directions[5][1] = 8;
				directions[6][0] = -8;
				directions[6][1] = 0;
				directions[7][0] = -2;
				directions[7][1] = -8;
			}
			// If a Sprite constructor fails, control lands in the catch below, and every sprite
			// after it in this block stays null for this call.
			try {
				if (this.bombSprite == null) {
					this.bombSprite = new Sprite(this.bombImage, 4);
				}
				if (this.foodSprite == null) {
					(this.foodSprite = new Sprite(this.foodImage, 1)).x = 20;
					this.foodSprite.y = -100;
					this.foodSprite.visible = false;
				}
				// Five wall tiles are stacked from y 0, one image height apart, at x -20, so they
				// start partly off the left edge. Their collisionMargin of 2 is the drag step used
				// by updatePlayer.
				if (this.wallSprites == null) {
					(this.wallSprites = new Sprite[8])[0] = new Sprite(
							this.wallImage, 1);
					this.wallSprites[0].x = -20;
					this.wallSprites[0].y = 0;
					this.wallSprites[0].collisionMargin = 2;
					(this.wallSprites[1] = new Sprite(this.wallImage, 1)).x = -20;
					this.wallSprites[1].y = this.wallImage.getHeight();
					this.wallSprites[1].collisionMargin = 2;
					(this.wallSprites[2] = new Sprite(this.wallImage, 1)).x = -20;
					this.wallSprites[2].y = 2 * this.wallImage.getHeight();
					this.wallSprites[2].collisionMargin = 2;
					(this.wallSprites[3] = new Sprite(this.wallImage, 1)).x = -20;
					this.wallSprites[3].y = 3 * this.wallImage.getHeight();
					this.wallSprites[3].collisionMargin = 2;
					(this.wallSprites[4] = new Sprite(this.wallImage, 1)).x = -20;
					this.wallSprites[4].y = 4 * this.wallImage.getHeight();
					this.wallSprites[4].collisionMargin = 2;
					(this.wallSprites[5] = new Sprite(this.gunImage, 1)).x = 100;
					this.wallSprites[5].y = 0;
					this.wallSprites[5].collisionMargin = 2;
					(this.wallSprites[6] = new Sprite(this.gunImage, 1)).x = 100;
					this.wallSprites[6].y = this.gunImage.getHeight();
					this.wallSprites[6].collisionMargin = 2;
					(this.wallSprites[7] = new Sprite(this.enemy3Image, 2)).x = 90;
					this.wallSprites[7].y = 80;
					this.wallSprites[7].currentFrame = 0;
					this.wallSprites[7].collisionMargin = 2;
				}
				// The single flydisk shot moves left 8 px per frame from the moment it is created.
				if (this.flydiskShots == null) {
					(this.flydiskShots = new Sprite[1])[0] = new Sprite(
							this.flydiskBallImage, 4);
					this.flydiskShots[0].currentFrame = 0;
					this.flydiskShots[0].dx = -8;
				}
				// Enemies start at staggered negative y, so they enter the screen at different
				// times as updateEnemies moves them down.
				if (this.enemySprites == null) {
					(this.enemySprites = new Sprite[7])[0] = new Sprite(
							this.enemy1Image, 1);
					this.enemySprites[0].x = -20;
					this.enemySprites[0].y = -10;
					(this.enemySprites[1] = new Sprite(this.enemy2Image, 1)).x = 40;
					this.enemySprites[1].y = -40;
					(this.enemySprites[2] = new Sprite(this.enemy1Image, 1)).x = 80;
					this.enemySprites[2].y = -70;
					(this.enemySprites[3] = new Sprite(this.enemy2Image, 1)).x = -70;
					this.enemySprites[3].y = -70;
					(this.enemySprites[4] = new Sprite(this.enemy1Image, 1)).x = 90;
					this.enemySprites[4].y = -30;
					(this.enemySprites[5] = new Sprite(this.enemy1Image, 1)).x = 60;
					this.enemySprites[5].y = -90;
					(this.enemySprites[6] = new Sprite(this.enemy1Image, 1)).x = 10;
					this.enemySprites[6].y = -20;
				}
				if (this.enemyBallSprites == null) {
					this.enemyBallSprites = new Sprite[7];
					// Gives frame i for i below 4 and frame 7 - i otherwise, so balls 0 to 6 use
					// frames 0, 1, 2, 3, 3, 2, 1 and stay within 0 to 3.
					for (int i = 0; i < this.enemyBallSprites.length; ++i) {
						(this.enemyBallSprites[i] = new Sprite(
								this.enemyBallImage, 4)).currentFrame = ((i < 4) ? i
								: (this.enemyBallSprites.length - i));
						this.enemyBallSprites[i].visible = false;
					}
				}
				// The player starts near the bottom-left, placed a full image height plus 10 px
				// above the bottom.
				if (this.playerSprite == null) {
					(this.playerSprite = new Sprite(this.hostImage, 6)).x = 10;
					this.playerSprite.y = GameScreen.screenHeight
							- this.hostImage.getHeight() - 10;
					this.playerSprite.currentFrame = 0;
				}
				// Shots start free with frame 4, the frame handleGameKey also selects for upward
				// fire.
				if (this.playerBallSprites == null) {
					this.playerBallSprites = new Sprite[8];
					for (int i = 0; i < this.playerBallSprites.length; ++i) {
						(this.playerBallSprites[i] = new Sprite(this.ballImage,
								5)).visible = false;
						this.playerBallSprites[i].currentFrame = 4;
					}
				}
				// The cannon is placed relative to the player; drawCannon re-places it every frame
				// at a slightly different offset, (11, -3).
				if (this.cannonSprite == null) {
					(this.cannonSprite = new Sprite(this.cannonBallImage, 8)).currentFrame = 0;
					this.cannonSprite.x = this.playerSprite.x + 12;
					this.cannonSprite.y = this.playerSprite.y - 4;
				}
				if (this.explosionSprite == null) {
					this.explosionSprite = new Sprite(this.explodeImage, 4);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// Same construction as the even-level block, without guns, launcher or flydiskShots. The
		// background, the wall and the third enemy image come from different files, and the wall
		// column sits at x -40.
		if (level == 1 || level == 5 || level == 7 || level == 13
				|| level == 15) {
			if (this.gameBackImage == null) {
				gameBackImage = loadImage("gameback2");
			}
			if (this.bombImage == null) {
				bombImage = loadImage("bomb");
			}
			if (this.hostImage == null) {
				hostImage = loadImage("hostnum");
			}
			if (this.ballImage == null) {
				ballImage = loadImage("i_ball");
			}
			if (this.numImage == null) {
				numImage = loadImage("num");
			}
			if (this.explodeImage == null) {
				explodeImage = loadImage("zha");
			}
			if (this.cannonBallImage == null) {
				cannonBallImage = loadImage("pao");
			}
			if (this.wallImage == null) {
				wallImage = loadImage("lou2");
			}
			if (this.foodImage == null) {
				foodImage = loadImage("food");
			}
			if (this.enemy1Image == null) {
				enemy1Image = loadImage("enemy1");
			}
			if (this.enemy2Image == null) {
				enemy2Image = loadImage("enemy2");
			}
			if (this.enemy3Image == null) {
				enemy3Image = loadImage("enemy4");
			}
			if (this.enemyBallImage == null) {
				enemyBallImage = loadImage("enball");
			}
			if (this.flydiskBallImage == null) {
				flydiskBallImage = loadImage("flydiskBall");
			}
			if (this.directions == null) {
				(this.directions = new int[8][2])[0][0] = 0;
				directions[0][1] = 8;
				directions[1][0] = 8;
				directions[1][1] = -8;
				directions[2][0] = 8;
				directions[2][1] = 0;
				directions[3][0] = 2;
				directions[3][1] = 8;
				directions[4][0] = 0;
				directions[4][1] = -8;
				directions[5][0] = -2;
				directions[5][1] = 8;
				directions[6][0] = -8;
				directions[6][1] = 0;
				directions[7][0] = -2;
				directions[7][1] = -8;
			}
			try {
				if (this.bombSprite == null) {
					this.bombSprite = new Sprite(this.bombImage, 4);
				}
				if (this.foodSprite == null) {
					(this.foodSprite = new Sprite(this.foodImage, 1)).x = 20;
					this.foodSprite.y = -100;
					this.foodSprite.visible = false;
				}
				if (this.wallSprites == null) {
					(this.wallSprites = new Sprite[5])[0] = new Sprite(
							this.wallImage, 1);
					this.wallSprites[0].x = -40;
					this.wallSprites[0].y = 0;
					this.wallSprites[0].collisionMargin = 2;
					(this.wallSprites[1] = new Sprite(this.wallImage, 1)).x = -40;
					this.wallSprites[1].y = this.wallImage.getHeight();
					this.wallSprites[1].collisionMargin = 2;
					(this.wallSprites[2] = new Sprite(this.wallImage, 1)).x = -40;
					this.wallSprites[2].y = 2 * this.wallImage.getHeight();
					this.wallSprites[2].collisionMargin = 2;
					(this.wallSprites[3] = new Sprite(this.wallImage, 1)).x = -40;
					this.wallSprites[3].y = 3 * this.wallImage.getHeight();
					this.wallSprites[3].collisionMargin = 2;
					(this.wallSprites[4] = new Sprite(this.wallImage, 1)).x = -40;
					this.wallSprites[4].y = 4 * this.wallImage.getHeight();
					this.wallSprites[4].collisionMargin = 2;
				}
				// Enemy layout for the odd groups: enemies 2 and 5 use the third enemy image, and
				// the enemies start higher, down to y -130.
				if (this.enemySprites == null) {
					(this.enemySprites = new Sprite[7])[0] = new Sprite(
							this.enemy1Image, 1);
					this.enemySprites[0].x = -20;
					this.enemySprites[0].y = -10;
					(this.enemySprites[1] = new Sprite(this.enemy2Image, 1)).x = 40;
					this.enemySprites[1].y = -40;
					(this.enemySprites[2] = new Sprite(this.enemy3Image, 1)).x = 60;
					this.enemySprites[2].y = -60;
					(this.enemySprites[3] = new Sprite(this.enemy2Image, 1)).x = 70;
					this.enemySprites[3].y = -90;
					(this.enemySprites[4] = new Sprite(this.enemy1Image, 1)).x = 60;
					this.enemySprites[4].y = -20;
					(this.enemySprites[5] = new Sprite(this.enemy3Image, 1)).x = 100;
					this.enemySprites[5].y = -120;
					(this.enemySprites[6] = new Sprite(this.enemy1Image, 1)).x = 50;
					this.enemySprites[6].y = -130;
				}
				if (this.enemyBallSprites == null) {
					this.enemyBallSprites = new Sprite[7];
					for (int i = 0; i < this.enemyBallSprites.length; ++i) {
						(this.enemyBallSprites[i] = new Sprite(
								this.enemyBallImage, 4)).currentFrame = ((i < 4) ? i
								: (this.enemyBallSprites.length - i));
						this.enemyBallSprites[i].visible = false;
					}
				}
				if (this.playerSprite == null) {
					(this.playerSprite = new Sprite(this.hostImage, 6)).x = 10;
					this.playerSprite.y = GameScreen.screenHeight
							- this.hostImage.getHeight() - 10;
				}
				if (this.playerBallSprites == null) {
					this.playerBallSprites = new Sprite[8];
					for (int i = 0; i < this.playerBallSprites.length; ++i) {
						(this.playerBallSprites[i] = new Sprite(this.ballImage,
								5)).visible = false;
						this.playerBallSprites[i].currentFrame = 4;
					}
				}
				if (this.cannonSprite == null) {
					(this.cannonSprite = new Sprite(this.cannonBallImage, 8)).currentFrame = 0;
					this.cannonSprite.x = this.playerSprite.x + 12;
					this.cannonSprite.y = this.playerSprite.y - 4;
				}
				if (this.explosionSprite == null) {
					this.explosionSprite = new Sprite(this.explodeImage, 4);
				}
			} catch (Exception ex2) {
				ex2.printStackTrace();
			}
		}
		// Same construction as the previous block; only the background and wall image files
		// differ.
		if (level == 3 || level == 9 || level == 11) {
			if (this.gameBackImage == null) {
				gameBackImage = loadImage("gameback3");
			}
			if (this.bombImage == null) {
				bombImage = loadImage("bomb");
			}
			if (this.hostImage == null) {
				hostImage = loadImage("hostnum");
			}
			if (this.ballImage == null) {
				ballImage = loadImage("i_ball");
			}
			if (this.numImage == null) {
				numImage = loadImage("num");
			}
			if (this.explodeImage == null) {
				explodeImage = loadImage("zha");
			}
			if (this.cannonBallImage == null) {
				cannonBallImage = loadImage("pao");
			}
			if (this.wallImage == null) {
				wallImage = loadImage("lou1");
				System.out.println("---boli--");
			}
			if (this.foodImage == null) {
				foodImage = loadImage("food");
			}
			if (this.enemy1Image == null) {
				enemy1Image = loadImage("enemy1");
			}
			if (this.enemy2Image == null) {
				enemy2Image = loadImage("enemy2");
			}
			if (this.enemy3Image == null) {
				enemy3Image = loadImage("enemy4");
			}
			if (this.enemyBallImage == null) {
				enemyBallImage = loadImage("enball");
			}
			if (this.flydiskBallImage == null) {
				flydiskBallImage = loadImage("flydiskBall");
			}
			if (this.directions == null) {
				(this.directions = new int[8][2])[0][0] = 0;
				directions[0][1] = 8;
				directions[1][0] = 8;
				directions[1][1] = -8;
				directions[2][0] = 8;
				directions[2][1] = 0;
				directions[3][0] = 2;
				directions[3][1] = 8;
				directions[4][0] = 0;
				directions[4][1] = -8;
				directions[5][0] = -2;
				directions[5][1] = 8;
				directions[6][0] = -8;
				directions[6][1] = 0;
				directions[7][0] = -2;
				directions[7][1] = -8;
			}
			try {
				if (this.bombSprite == null) {
					this.bombSprite = new Sprite(this.bombImage, 4);
				}
				if (this.foodSprite == null) {
					(this.foodSprite = new Sprite(this.foodImage, 1)).x = 20;
					this.foodSprite.y = -100;
					this.foodSprite.visible = false;
				}
				if (this.wallSprites == null) {
					(this.wallSprites = new Sprite[5])[0] = new Sprite(
							this.wallImage, 1);
					this.wallSprites[0].x = -40;
					this.wallSprites[0].y = 0;
					this.wallSprites[0].collisionMargin = 2;
					(this.wallSprites[1] = new Sprite(this.wallImage, 1)).x = -40;
					this.wallSprites[1].y = this.wallImage.getHeight();
					this.wallSprites[1].collisionMargin = 2;
					(this.wallSprites[2] = new Sprite(this.wallImage, 1)).x = -40;
					this.wallSprites[2].y = 2 * this.wallImage.getHeight();
					this.wallSprites[2].collisionMargin = 2;
					(this.wallSprites[3] = new Sprite(this.wallImage, 1)).x = -40;
					this.wallSprites[3].y = 3 * this.wallImage.getHeight();
					this.wallSprites[3].collisionMargin = 2;
					(this.wallSprites[4] = new Sprite(this.wallImage, 1)).x = -40;
					this.wallSprites[4].y = 4 * this.wallImage.getHeight();
					this.wallSprites[4].collisionMargin = 2;
				}
				if (this.enemySprites == null) {
					(this.enemySprites = new Sprite[7])[0] = new Sprite(
							this.enemy1Image, 1);
					this.enemySprites[0].x = -20;
					this.enemySprites[0].y = -10;
					(this.enemySprites[1] = new Sprite(this.enemy2Image, 1)).x = 40;
					this.enemySprites[1].y = -40;
					(this.enemySprites[2] = new Sprite(this.enemy3Image, 1)).x = 60;
					this.enemySprites[2].y = -60;
					(this.enemySprites[3] = new Sprite(this.enemy2Image, 1)).x = 70;
					this.enemySprites[3].y = -90;
					(this.enemySprites[4] = new Sprite(this.enemy1Image, 1)).x = 60;
					this.enemySprites[4].y = -20;
					(this.enemySprites[5] = new Sprite(this.enemy3Image, 1)).x = 100;
					this.enemySprites[5].y = -120;
					(this.enemySprites[6] = new Sprite(this.enemy1Image, 1)).x = 50;
					this.enemySprites[6].y = -130;
				}
				if (this.enemyBallSprites == null) {
					this.enemyBallSprites = new Sprite[7];
					for (int i = 0; i < this.enemyBallSprites.length; ++i) {
						(this.enemyBallSprites[i] = new Sprite(
								this.enemyBallImage, 4)).currentFrame = ((i < 4) ? i
								: (this.enemyBallSprites.length - i));
						this.enemyBallSprites[i].visible = false;
					}
				}
				if (this.playerSprite == null) {
					(this.playerSprite = new Sprite(this.hostImage, 6)).x = 10;
					this.playerSprite.y = GameScreen.screenHeight
							- this.hostImage.getHeight() - 10;
				}
				if (this.playerBallSprites == null) {
					this.playerBallSprites = new Sprite[8];
					for (int i = 0; i < this.playerBallSprites.length; ++i) {
						(this.playerBallSprites[i] = new Sprite(this.ballImage,
								5)).visible = false;
						this.playerBallSprites[i].currentFrame = 4;
					}
				}
				if (this.cannonSprite == null) {
					(this.cannonSprite = new Sprite(this.cannonBallImage, 8)).currentFrame = 0;
					this.cannonSprite.x = this.playerSprite.x + 12;
					this.cannonSprite.y = this.playerSprite.y - 4;
				}
				if (this.explosionSprite == null) {
					this.explosionSprite = new Sprite(this.explodeImage, 4);
				}
			} catch (Exception ex3) {
				ex3.printStackTrace();
			}
		}
	}

	/**
	 * Drops level-specific images and sprites so setupLevel reloads them for the next level's
	 * group. Shared pieces such as ballImage, numImage, enemyBallImage and levelNumberSprite are
	 * kept and reused.
	 */
	private void clearLevelSprites() {
		bottomWallSprites = null;
		gameBackImage = null;
		enemySprites = null;
		boss1Image = null;
		flydiskBallSprites = null;
		flydiskBallImage = null;
		playerSprite = null;
		hostImage = null;
		enemy1Image = null;
		enemy2Image = null;
		enemy3Image = null;
		flydiskShots = null;
		explodeImage = null;
		explosionSprite = null;
		cannonSprite = null;
		enemyBallSprites = null;
		playerBallSprites = null;
		wallSprites = null;
		wallImage = null;
		gameOverImage = null;
		wallLouImage = null;
		wallLouSprite = null;
		bossImage = null;
		bossBallSprites = null;
		bossSprite = null;
	}

	/**
	 * Scrolls every wall entry down 2 px per frame and draws it; on even levels this includes the
	 * guns and the launcher. A piece whose next step reaches the bottom jumps to one frame height
	 * above the top, so the column repeats endlessly.
	 */
	private void moveWalls() {
		if (this.wallSprites != null) {
			for (int i = this.wallSprites.length - 1; i >= 0; --i) {
				this.wallSprites[i].dy = 2;
				// Example on a 320-high screen: a piece at y 318 would reach 320, so it moves to
				// -height and scrolls in again from the top.
				if (this.wallSprites[i].y + this.wallSprites[i].dy >= GameScreen.screenHeight) {
					this.wallSprites[i].y = -this.wallSprites[i].frames[this.wallSprites[i].currentFrame][3];
				}
				this.wallSprites[i].move();
				this.wallSprites[i].draw(this.bufferGraphics);
			}
		}
	}

	/**
	 * Moves the food item down while it is visible and hides it once it is more than 20 px past
	 * the bottom.
	 */
	private void updateFood() {
		if (this.foodSprite != null) {
			if (!this.foodSprite.visible
					&& Math.abs(new Random().nextInt()) % 5 == 0) {
				this.foodSprite.visible = true;
				this.foodSprite.y = -80;
			}
			if (this.foodSprite.visible) {
				this.foodSprite.y += 2;
				if (this.foodSprite.y > GameScreen.screenHeight + 20) {
					this.foodSprite.visible = false;
				}
				this.foodSprite.move();
				this.foodSprite.draw(this.bufferGraphics);
			}
		}
	}

	/**
	 * Draws the level with the ten-frame digit sprite, creating the sprite on first use.
	 */
	private void drawLevelNumber() {
		if (this.levelNumberSprite == null) {
			try {
				this.levelNumberSprite = new Sprite(this.numImage, 10);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if (this.levelNumberSprite != null) {
			if (this.level == 1) {
				this.levelNumberSprite.currentFrame = 1;
				this.levelNumberSprite.x = 3;
				this.levelNumberSprite.y = 1;
				this.levelNumberSprite.draw(this.bufferGraphics);
			} else if (this.level > 1) {
				// Splits the level into digits. Level 12 gives tens 1 at x 3 and ones 2 at x 10,
				// level 10 draws 1 and 0, and level 7 draws only 7 at x 3.
				final int tens = this.level / 10 % 10;
				final int ones = this.level % 10;
				if (tens > 0) {
					this.levelNumberSprite.currentFrame = tens;
					this.levelNumberSprite.x = 3;
					this.levelNumberSprite.y = 1;
					this.levelNumberSprite.draw(this.bufferGraphics);
				}
				if (tens > 0 && ones >= 0) {
					this.levelNumberSprite.currentFrame = ones;
					this.levelNumberSprite.x = 10;
					this.levelNumberSprite.y = 1;
					this.levelNumberSprite.draw(this.bufferGraphics);
				}
				if (tens == 0) {
					this.levelNumberSprite.currentFrame = ones;
					this.levelNumberSprite.x = 3;
					this.levelNumberSprite.y = 1;
					this.levelNumberSprite.draw(this.bufferGraphics);
				}
			}
		}
	}

	/**
	 * Draws one life icon per remaining life, from the right edge leftward, loading the icon on
	 * first use.
	 */
	private void drawLives() {
		if (this.lifeImage == null) {
			this.lifeImage = loadImage("life");
		}
		if (this.lifeImage != null) {
			for (int i = 0; i < this.lives; ++i) {
				// Each icon sits width - 1 px left of the previous one: with a 12-px icon on a
				// 240-wide screen, x is 230, 219, 208 and so on.
				this.bufferGraphics.drawImage(this.lifeImage,
						GameScreen.screenWidth - i
								* this.lifeImage.getWidth() - 10 + i * 1, 5, 0);
			}
		}
	}

	/**
	 * Moves each enemy down 2 px per frame and steers it sideways. Later tests in the loop
	 * override earlier ones within the same frame, and then the sprite moves and is drawn.
	 */
	private void updateEnemies() {
		if (this.enemySprites != null) {
			for (int i = 0; i < this.enemySprites.length; ++i) {
				this.enemySprites[i].dy = 2;
				// In the band 30 < y < half the screen height, an enemy drifts right.
				if (this.enemySprites[i].y > 30
						&& this.enemySprites[i].y < GameScreen.screenHeight / 2) {
					this.enemySprites[i].dx = 2;
				}
				// Past screenWidth - 20 in the lower part (below half height minus 10) an enemy
				// turns left, and below x 10 it turns right again.
				if (this.enemySprites[i].x > GameScreen.screenWidth - 20
						&& this.enemySprites[i].y > GameScreen.screenHeight
								/ 2 - 10) {
					this.enemySprites[i].dx = -2;
				}
				if (this.enemySprites[i].x < 10) {
					this.enemySprites[i].dx = 2;
				}
				// An enemy below the bottom returns above the top at (10 + 10i, -10 - 10i); enemy
				// 3 goes to (40, -40).
				if (this.enemySprites[i].y > GameScreen.screenHeight) {
					this.enemySprites[i].x = 10 + i * 10;
					this.enemySprites[i].y = -10 - i * 10;
				}
				this.enemySprites[i].move();
				this.enemySprites[i].draw(this.bufferGraphics);
			}
		}
	}

	/**
	 * Aims enemy shots from the point (x, y) toward the player, with y growing downward. A
	 * shooter above the player (y < player y) therefore gets a positive dy. Every ball from index
	 * firstBall to the end is moved to this point and re-aimed, including any in flight. The
	 * caller makes only ball firstBall visible.
	 */
	private void aimEnemyBalls(final int firstBall, final int x, final int y) {
		for (int i = firstBall; i < this.enemyBallSprites.length; ++i) {
			this.enemyBallSprites[i].x = x;
			this.enemyBallSprites[i].y = y;
			// Example: shooter at (50, 40), player at (100, 250). Both coordinates are smaller, so
			// the shot takes directions[3], (2, 8). If both coordinates equal the player's, no
			// branch matches and the previous dx and dy stay.
			if (x == this.playerSprite.x && y < this.playerSprite.y) {
				this.enemyBallSprites[i].dx = this.directions[0][0];
				this.enemyBallSprites[i].dy = this.directions[0][1];
			} else if (x > this.playerSprite.x && y < this.playerSprite.y) {
				this.enemyBallSprites[i].dx = this.directions[5][0];
				this.enemyBallSprites[i].dy = this.directions[5][1];
			} else if (x > this.playerSprite.x && y == this.playerSprite.y) {
				this.enemyBallSprites[i].dx = this.directions[6][0];
				this.enemyBallSprites[i].dy = this.directions[6][1];
			} else if (x > this.playerSprite.x && y > this.playerSprite.y) {
				this.enemyBallSprites[i].dx = this.directions[7][0];
				this.enemyBallSprites[i].dy = this.directions[7][1];
			} else if (x == this.playerSprite.x && y > this.playerSprite.y) {
				this.enemyBallSprites[i].dx = this.directions[4][0];
				this.enemyBallSprites[i].dy = this.directions[4][1];
			} else if (x < this.playerSprite.x && y > this.playerSprite.y) {
				this.enemyBallSprites[i].dx = this.directions[1][0];
				this.enemyBallSprites[i].dy = this.directions[1][1];
			} else if (x < this.playerSprite.x && y == this.playerSprite.y) {
				this.enemyBallSprites[i].dx = this.directions[2][0];
				this.enemyBallSprites[i].dy = this.directions[2][1];
			} else if (x < this.playerSprite.x && y < this.playerSprite.y) {
				this.enemyBallSprites[i].dx = this.directions[3][0];
				this.enemyBallSprites[i].dy = this.directions[3][1];
			}
		}
	}

	/**
	 * Fires at most one enemy shot per frame, then checks enemy shots against the player.
	 */
	private void launchEnemyBalls() {
		final Random random = new Random();
		if (this.enemySprites != null) {
			for (int i = 0; i < this.enemySprites.length; ++i) {
				// An enemy fires only if it is visible, fully on screen and its own ball is free,
				// and then only with about a one-in-five chance.
				if (this.enemySprites[i].visible
						&& !this.enemyBallSprites[i].visible
						&& this.enemySprites[i].x >= 0
						&& this.enemySprites[i].x <= GameScreen.screenWidth
								- this.enemySprites[i].frames[this.enemySprites[i].currentFrame][2]
						&& this.enemySprites[i].y >= 0
						&& this.enemySprites[i].y <= GameScreen.screenHeight
								- this.enemySprites[i].frames[this.enemySprites[i].currentFrame][3]
						&& Math.abs(random.nextInt()) % 5 == 0) {
					// The shot starts at the enemy's center: an enemy at (40, 60) with a 20 by 16
					// frame fires from (50, 68).
					this.aimEnemyBalls(
							i,
							this.enemySprites[i].x
									+ this.enemySprites[i].frames[this.enemySprites[i].currentFrame][2]
									/ 2,
							this.enemySprites[i].y
									+ this.enemySprites[i].frames[this.enemySprites[i].currentFrame][3]
									/ 2);
					this.enemyBallSprites[i].visible = true;
					// The break ends the pass, so hit checks for higher indexes wait until the
					// next frame.
					break;
				}
				// Hit checks for enemy shots run here, per enemy index, rather than in
				// updateEnemyBalls.
				this.checkEnemyBallHit(i);
			}
		}
	}

	/**
	 * Moves and draws each visible enemy shot, then frees it once its position leaves the screen.
	 */
	private void updateEnemyBalls() {
		if (this.enemyBallSprites != null) {
			for (int i = 0; i < this.enemyBallSprites.length; ++i) {
				if (this.enemyBallSprites[i].visible) {
					this.enemyBallSprites[i].move();
					this.enemyBallSprites[i].draw(this.bufferGraphics);
					if (this.enemyBallSprites[i].x < 0
							|| this.enemyBallSprites[i].x > GameScreen.screenWidth
							|| this.enemyBallSprites[i].y < 0
							|| this.enemyBallSprites[i].y > GameScreen.screenHeight) {
						this.enemyBallSprites[i].visible = false;
					}
				}
			}
		}
	}

	/**
	 * Runs every frame once lives reach 0. It hides the player, animates the explosion on the
	 * player's center, shows the game-over image after 20 frames and plays the sound on frame 23.
	 * Once timer passes 35, it returns to the menu.
	 */
	private void handleGameOver() {
		if (this.lives <= 0) {
			this.playerDead = true;
			this.inGame = false;
			++this.timer;
			this.playerSprite.visible = false;
			// Animation steps: from frame 0 it goes 1, 2, 3 while collisionMargin counts to 3,
			// then 2, 1, 0, and from 0 it jumps to 3, repeating 3, 2, 1, 0.
			if (this.explosionSprite.currentFrame != -1) {
				if (this.explosionSprite.collisionMargin < 3) {
					this.explosionSprite.currentFrame += 1;
					++this.explosionSprite.collisionMargin;
				} else if (this.explosionSprite.currentFrame == 0) {
					this.explosionSprite.currentFrame = 3;
				} else {
					--this.explosionSprite.currentFrame;
				}
				this.explosionSprite.x = this.playerSprite.x
						+ this.playerSprite.frames[this.playerSprite.currentFrame][2]
						/ 2
						- this.explosionSprite.frames[this.explosionSprite.currentFrame][2]
						/ 2;
				this.explosionSprite.y = this.playerSprite.y
						+ this.playerSprite.frames[this.playerSprite.currentFrame][3]
						/ 2
						- this.explosionSprite.frames[this.explosionSprite.currentFrame][3]
						/ 2;
				this.explosionSprite.draw(this.bufferGraphics);
			}
			if (this.gameOverImage == null) {
				this.gameOverImage = loadImage("gameover");
			}
			if (this.gameOverImage != null && this.timer > 20) {
				this.cannonSprite.visible = false;
				this.bufferGraphics.drawImage(this.gameOverImage,
						(GameScreen.screenWidth - this.gameOverImage.getWidth()) / 2,
						(GameScreen.screenHeight - this.gameOverImage.getHeight()) / 2, 0);
				if (this.sound == null) {
					this.sound = new SoundPlayer("/return.mid");
				}
				// The equality test makes the sound play once, on frame 23.
				if (this.sound != null && this.timer == 23) {
					this.sound.play();
				}
			}
			// resetToMenu drops all game assets and sets timer to 0. painted is cleared so keys
			// wait for the first menu frame.
			if (this.timer > 35) {
				this.resetToMenu();
				this.playerDead = false;
				this.painted = false;
				this.state = 1;
				this.menuMode = 0;
				this.loadProgress = 0;
			}
		}
	}

	/**
	 * Applies the walk animation and the horizontal limits set by the wall column, clamps y, moves
	 * and draws the player, and then sets every shot's velocity from the cannon frame.
	 */
	private void updatePlayer() {
		if (this.playerSprite != null) {
			// moveKeyHeld is 1 while a direction key is down, and alternates the first two player
			// frames as a walk cycle.
			if (this.moveKeyHeld == 1) {
				this.playerSprite.currentFrame = (this.playerSprite.currentFrame + 1)
						% 2;
			}
			// On even levels only the five wall tiles (0 to 4) take part; entries 5 to 7 ride
			// along with tile 0.
			if (this.wallSprites != null
					&& (level == 2 || level == 4 || level == 6 || level == 8
							|| level == 10 || level == 12 || level == 14)) {
				for (int i = 0; i < this.wallSprites.length; ++i) {
					if (i <= 4) {
						// Reaching the left edge starts a drag and pushes the player right by the
						// tile's step, once per tile, so up to 10 px per frame with steps of 2.
						if (this.playerSprite.x + this.playerSprite.dx <= 0) {
							this.dragging = true;
							this.playerSprite.x += this.wallSprites[i].collisionMargin;
						}
						// A tile starting at x -20 with step 2 moves 2 px per dragging frame. Once
						// it sits at 18, 18 + 2 reaches 20, so its step becomes 0 and dragging
						// clears before it moves again.
						if (this.wallSprites[i].x
								+ this.wallSprites[i].collisionMargin >= 20) {
							this.wallSprites[i].collisionMargin = 0;
							this.dragging = false;
						}
						// Outside a drag, a step that would bring the player's right edge within 5
						// px of the tile's right edge is cancelled.
						if (!this.dragging
								&& this.playerSprite.x
										+ this.playerSprite.frames[this.playerSprite.currentFrame][2]
										+ this.playerSprite.dx >= this.wallSprites[i].x
										+ this.wallSprites[i].frames[this.wallSprites[i].currentFrame][2]
										- 5) {
							this.playerSprite.dx = 0;
						}
						// During a drag each tile shifts by its step. Tile 0 also carries the
						// player, guns, launcher and food by the same amount, so they keep their
						// places relative to the column.
						if (this.dragging) {
							this.wallSprites[i].x += this.wallSprites[i].collisionMargin;
							if (i == 0) {
								this.playerSprite.x += this.wallSprites[i].collisionMargin;
								this.wallSprites[5].x += this.wallSprites[i].collisionMargin;
								this.wallSprites[6].x += this.wallSprites[i].collisionMargin;
								this.wallSprites[7].x += this.wallSprites[i].collisionMargin;
								this.foodSprite.x += this.wallSprites[i].collisionMargin;
								// After carrying, a horizontal step that would take the player
								// within 5 px of either side of tile 0 is cancelled.
								if (this.playerSprite.x + this.playerSprite.dx <= this.wallSprites[i].x + 5) {
									this.playerSprite.dx = 0;
								}
								if (this.playerSprite.x
										+ this.playerSprite.frames[this.playerSprite.currentFrame][2]
										+ this.playerSprite.dx >= this.wallSprites[i].x
										+ this.wallSprites[i].frames[this.wallSprites[i].currentFrame][2]
										- 5) {
									this.playerSprite.dx = 0;
								}
							}
						} else if (!this.dragging
								&& this.wallSprites[i].x
										+ this.wallSprites[i].collisionMargin >= 20) {
							// Horizontal steps are cancelled while the tile's x plus its step is
							// at or past 20.
							this.playerSprite.dx = 0;
						} else if (!this.dragging
								&& this.playerSprite.x + this.playerSprite.dx <= this.wallSprites[i].x + 5
								&& this.wallSprites[i].x > 0) {
							// A step left to within 5 px of a tile that is on screen is also
							// cancelled.
							this.playerSprite.dx = 0;
						}
					}
				}
			}
			// Odd levels drag the column in two phases. wallPhase 0 drags it right when the player
			// hits the left edge, and wallPhase 1 drags it back left when the player nears the
			// right side.
			if (this.wallSprites != null
					&& (level == 1 || level == 3 || level == 5 || level == 7
							|| level == 9 || level == 11 || level == 13 || level == 15)) {
				for (int i = 0; i < this.wallSprites.length; ++i) {
					if (i < this.wallSprites.length) {
						if (this.playerSprite.x + this.playerSprite.dx <= 0
								&& this.wallPhase == 0) {
							this.dragging = true;
						}
						// Tiles start at x -40. With step 2, a tile reaches 18 after 29 dragging
						// frames, when 18 + 2 meets 20; its step becomes 0 and phase 1 begins.
						if (this.dragging
								&& this.wallSprites[i].x
										+ this.wallSprites[i].collisionMargin >= 20
								&& this.wallPhase == 0) {
							this.wallSprites[i].collisionMargin = 0;
							this.dragging = false;
							this.wallPhase = 1;
						}
						if (!this.dragging
								&& this.playerSprite.x
										+ this.playerSprite.frames[this.playerSprite.currentFrame][2]
										+ this.playerSprite.dx >= this.wallSprites[i].x
										+ this.wallSprites[i].frames[this.wallSprites[i].currentFrame][2]
										- 5 && this.wallPhase == 0) {
							this.playerSprite.dx = 0;
						}
						// Phase 0 drag: tiles shift right, and tile 0 carries the player and the
						// food.
						if (this.dragging && this.wallPhase == 0) {
							this.wallSprites[i].x += this.wallSprites[i].collisionMargin;
							if (i == 0) {
								this.playerSprite.x += this.wallSprites[i].collisionMargin;
								this.foodSprite.x += this.wallSprites[i].collisionMargin;
								if (this.playerSprite.x + this.playerSprite.dx <= this.wallSprites[i].x + 5) {
									this.playerSprite.dx = 0;
								}
							}
						}
						if (!this.dragging
								&& this.playerSprite.x + this.playerSprite.dx <= this.wallSprites[i].x + 5
								&& this.wallSprites[i].x > 0
								&& this.wallPhase == 1) {
							this.playerSprite.dx = 0;
						}
						// Phase 1 starts a leftward drag when the player's right edge would reach
						// screenWidth - 104 (136 on a 240-wide screen), setting every tile's step
						// to -2.
						if (this.wallPhase == 1
								&& !this.dragging
								&& this.playerSprite.x
										+ this.playerSprite.frames[this.playerSprite.currentFrame][2]
										+ this.playerSprite.dx >= GameScreen.screenWidth - 40 - 64) {
							this.dragging = true;
							for (int j = 0; j < this.wallSprites.length; ++j) {
								this.wallSprites[j].collisionMargin = -2;
							}
						}
						// Phase 1 drag: tiles move left 2 px per frame, and tile 0 carries the
						// player and the food. At x -40 or below, the tile ends the drag, restores
						// step 2 and returns to phase 0.
						if (this.wallPhase == 1 && this.dragging) {
							this.wallSprites[i].x += this.wallSprites[i].collisionMargin;
							if (i == 0) {
								this.playerSprite.x += this.wallSprites[i].collisionMargin;
								this.foodSprite.x += this.wallSprites[i].collisionMargin;
								if (this.playerSprite.x
										+ this.playerSprite.frames[this.playerSprite.currentFrame][2]
										+ this.playerSprite.dx >= this.wallSprites[i].x
										+ this.wallSprites[i].frames[this.wallSprites[i].currentFrame][2]
										- 5) {
									this.playerSprite.dx = 0;
								}
							}
							if (this.wallSprites[i].x <= -40) {
								this.dragging = false;
								this.wallPhase = 0;
								for (int j = 0; j < this.wallSprites.length; ++j) {
									this.wallSprites[j].collisionMargin = 2;
								}
							}
						}
					}
				}
			}
			// Clamps y to 0 .. screenHeight - frame height before the move.
			if (this.playerSprite.y <= 0) {
				this.playerSprite.y = 0;
			}
			if (this.playerSprite.y >= GameScreen.screenHeight
					- this.playerSprite.frames[this.playerSprite.currentFrame][3]) {
				this.playerSprite.y = GameScreen.screenHeight
						- this.playerSprite.frames[this.playerSprite.currentFrame][3];
			}
			this.playerSprite.move();
			this.playerSprite.draw(this.bufferGraphics);
			// Every shot's velocity is set from the cannon frame on each frame, including shots
			// already in flight, so changing the aim turns them too. The speed is 12 px per frame
			// on each moving axis.
			if (this.playerBallSprites != null) {
				if (this.cannonSprite.currentFrame == 0) {
					for (int i = 0; i < this.playerBallSprites.length; ++i) {
						this.playerBallSprites[i].dy = -12;
						this.playerBallSprites[i].dx = 0;
					}
				}
				if (this.cannonSprite.currentFrame == 1) {
					for (int i = 0; i < this.playerBallSprites.length; ++i) {
						this.playerBallSprites[i].dy = -12;
						this.playerBallSprites[i].dx = -12;
					}
				}
				if (this.cannonSprite.currentFrame == 3) {
					for (int i = 0; i < this.playerBallSprites.length; ++i) {
						this.playerBallSprites[i].dx = -12;
						this.playerBallSprites[i].dy = 12;
					}
				}
				if (this.cannonSprite.currentFrame == 5) {
					for (int i = 0; i < this.playerBallSprites.length; ++i) {
						this.playerBallSprites[i].dx = 12;
						this.playerBallSprites[i].dy = 12;
					}
				}
				if (this.cannonSprite.currentFrame == 7) {
					for (int i = 0; i < this.playerBallSprites.length; ++i) {
						this.playerBallSprites[i].dx = 12;
						this.playerBallSprites[i].dy = -12;
					}
				}
			}
		}
	}

	/**
	 * Places the cannon at the player's position plus (11, -3) and draws it. drawGame calls this
	 * after updatePlayer, so the cannon tracks the moved player, while updatePlayerBalls earlier
	 * in the frame spawns from the cannon's previous position.
	 */
	private void drawCannon() {
		if (this.cannonSprite != null) {
			this.cannonSprite.x = this.playerSprite.x + 11;
			this.cannonSprite.y = this.playerSprite.y - 3;
			this.cannonSprite.draw(this.bufferGraphics);
		}
	}

	/**
	 * Fires at most one shot per call, from the first free slot. It then moves and draws the shots
	 * and frees those that leave the screen.
	 */
	public void updatePlayerBalls() {
		for (int i = 0; i < this.playerBallSprites.length; ++i) {
			// A shot fires only while inGame is set, a cannon exists and spawnTicks is a multiple
			// of spawnInterval - 1. With the default of 4, that is ticks 0, 3, 6 and so on.
			if (!this.playerBallSprites[i].visible
					&& this.inGame
					&& this.cannonSprite != null
					&& this.spawnTicks % (this.spawnInterval - 1) == 0) {
				// The shot is centered on the cannon frame: for a 16-wide cannon at x 21 and a
				// 6-wide shot, x = 21 + 8 - 3 = 26.
				this.playerBallSprites[i].x = this.cannonSprite.x
						+ this.cannonSprite.frames[this.cannonSprite.currentFrame][2]
						/ 2
						- this.playerBallSprites[i].frames[this.playerBallSprites[i].currentFrame][2]
						/ 2;
				this.playerBallSprites[i].y = this.cannonSprite.y
						+ this.cannonSprite.frames[this.cannonSprite.currentFrame][3]
						/ 2
						- this.playerBallSprites[i].frames[this.playerBallSprites[i].currentFrame][3]
						/ 2;
				this.playerBallSprites[i].visible = true;
				break;
			}
		}
		for (int i = 0; i < this.playerBallSprites.length; ++i) {
			if (this.playerBallSprites[i].visible) {
				this.playerBallSprites[i].move();
				this.playerBallSprites[i].draw(this.bufferGraphics);
				if (this.playerBallSprites[i].x < 0
						|| this.playerBallSprites[i].x > GameScreen.screenWidth
						|| this.playerBallSprites[i].y < 0
						|| this.playerBallSprites[i].y > GameScreen.screenHeight) {
					this.playerBallSprites[i].visible = false;
				}
			}
		}
	}

	/**
	 * Tests every visible player shot against each visible enemy, and in the same pass against the
	 * launcher and the food. After the pass, it returns hidden enemies to the top when few remain.
	 */
	private void handleCollisions() {
		if (this.playerSprite != null && this.enemySprites != null) {
			int visibleEnemies = 0;
			for (int i = 0; i < this.enemySprites.length; ++i) {
				if (this.enemySprites[i].visible) {
					++visibleEnemies;
					for (int j = 0; j < this.playerBallSprites.length; ++j) {
						if (this.playerBallSprites[j].visible
								&& this.enemySprites[i].visible) {
							// A hit uses up the shot and adds one to the enemy's hit count.
							if (this.playerBallSprites[j]
									.collidesWith(this.enemySprites[i])) {
								++this.enemySprites[i].collisionMargin;
								this.playerBallSprites[j].visible = false;
							}
							// Checked on even levels only, since the wall arrays of other levels
							// lack index 7. A hit moves the launcher to y 200, from where
							// moveWalls scrolls it down and wraps it to the top.
							if (this.wallSprites != null
									&& (level == 2 || level == 4 || level == 6
											|| level == 8 || level == 10
											|| level == 12 || level == 14)
									&& this.playerBallSprites[j]
											.collidesWith(this.wallSprites[7])) {
								this.playerBallSprites[j].visible = false;
								this.wallSprites[7].y = 200;
							}
							// These tests sit inside the enemy loop, so the food can be hit only
							// while at least one enemy is visible. A hit sends the food below the
							// screen, where updateFood soon hides it.
							if (this.foodSprite != null
									&& this.playerBallSprites[j]
											.collidesWith(this.foodSprite)) {
								this.foodSprite.y = GameScreen.screenHeight + 10;
								this.playerBallSprites[j].visible = false;
								++this.foodSprite.collisionMargin;
								// Every second food hit restores a life, up to 5, and not after
								// death.
								if (this.foodSprite.collisionMargin == 2) {
									this.foodSprite.collisionMargin = 0;
									if (this.lives < 5 && !this.playerDead) {
										++this.lives;
									}
								}
							}
							// The second hit kills: the enemy hides, its counter resets for the
							// respawn, killCount rises and the explosion is drawn at it.
							if (this.enemySprites[i].collisionMargin == 2) {
								this.enemySprites[i].collisionMargin = 0;
								this.enemySprites[i].visible = false;
								++this.killCount;
								this.showExplosionAt(i);
							}
						}
					}
				}
			}
			// visibleEnemies counts those visible at the start of this pass. With 4 or fewer, every
			// hidden one returns above the screen at (10 + 20k, -10 - 20k), for example (70, -70)
			// for k = 3.
			if (visibleEnemies <= 4) {
				for (int k = 0; k < this.enemySprites.length; ++k) {
					if (!this.enemySprites[k].visible) {
						this.enemySprites[k].x = 10 + k * 20;
						this.enemySprites[k].y = -10 - k * 20;
						this.enemySprites[k].visible = true;
					}
				}
			}
		}
	}

	/**
	 * Five enemy-ball hits cost one life. While hitAnimation is 1 the player is in the hit
	 * animation and further hits are ignored.
	 */
	private void checkEnemyBallHit(final int n) {
		if (this.enemyBallSprites[n].visible
				&& this.enemyBallSprites[n].collidesWith(this.playerSprite)
				&& this.playerSprite.hitAnimation == 0) {
			// The count is capped at 5, the value that costs a life just below.
			if (this.playerSprite.collisionMargin < 5) {
				++this.playerSprite.collisionMargin;
			}
			this.enemyBallSprites[n].visible = false;
		}
		// collideFlydiskBall and collideBossBall raise the same counter, so hits from all sources
		// add up toward the five.
		if (this.playerSprite.collisionMargin == 5) {
			this.playerSprite.hitAnimation = 1;
			this.playerSprite.collisionMargin = 0;
			--this.lives;
		}
	}

	/**
	 * Runs the hit animation while hitAnimation is 1. deathTimer counts frames, and the six-frame
	 * sprite cycles until tick 19. At tick 21 (about 2 s) everything is reset. inGame stays false
	 * from the first tick until that reset, which stops new player shots.
	 */
	private void animatePlayer() {
		if (this.playerSprite != null) {
			if (this.playerSprite.hitAnimation == 1) {
				++this.deathTimer;
				if (this.deathTimer < 6) {
					this.inGame = false;
				}
			}
			if (this.deathTimer < 20 && this.playerSprite.hitAnimation == 1) {
				this.playerSprite.currentFrame = (this.playerSprite.currentFrame + 1)
						% 6;
			}
			if (this.deathTimer > 20) {
				this.playerSprite.currentFrame = 0;
				this.deathTimer = 0;
				this.playerSprite.hitAnimation = 0;
				this.inGame = true;
			}
		}
	}

	// 飞碟炮弹从炮台位置发射，击中玩家后移出屏幕
	private void updateFlydiskShots() {
		// Active on even levels only. The shot moves and is drawn each frame; when it is past x
		// -40, it is re-placed at the launcher position plus (5, 12).
		if (this.flydiskShots != null
				&& this.wallSprites != null
				&& (level == 2 || level == 4 || level == 6 || level == 8
						|| level == 10 || level == 12 || level == 14)) {
			for (int i = 0; i < this.flydiskShots.length; ++i) {
				if (this.flydiskShots[i].visible) {
					if (this.flydiskShots[i].x < -40) {
						this.flydiskShots[i].x = this.wallSprites[7].x + 5;
						this.flydiskShots[i].y = this.wallSprites[7].y + 12;
					}
					// Hitting the player only moves the shot to x -40; no counter or life changes
					// here. The next move takes it to -48, so the frame after that relaunches it.
					if (this.flydiskShots[i].collidesWith(this.playerSprite)) {
						this.flydiskShots[i].x = -40;
					}
				}
				this.flydiskShots[i].move();
				this.flydiskShots[i].draw(this.bufferGraphics);
			}
		}
	}

	/**
	 * Outside the hit animation, touching a visible enemy costs a whole life at once. The enemy
	 * hides with an explosion, but killCount does not change.
	 */
	private void checkEnemyCollisions() {
		if (this.enemySprites != null) {
			for (int i = 0; i < this.enemySprites.length; ++i) {
				if (this.enemySprites[i].visible
						&& this.enemySprites[i].collidesWith(this.playerSprite)
						&& this.playerSprite.hitAnimation == 0) {
					--this.lives;
					this.enemySprites[i].visible = false;
					this.showExplosionAt(i);
				}
			}
		}
	}

	/**
	 * Advances the shared explosion animation by one step (the same 1, 2, 3, then 3, 2, 1, 0 cycle
	 * as in handleGameOver) and draws it centered on enemy n.
	 */
	private void showExplosionAt(final int n) {
		if (this.explosionSprite.currentFrame != -1) {
			if (this.explosionSprite.collisionMargin < 3) {
				this.explosionSprite.currentFrame += 1;
				++this.explosionSprite.collisionMargin;
			} else if (this.explosionSprite.currentFrame == 0) {
				this.explosionSprite.currentFrame = 3;
			} else {
				--this.explosionSprite.currentFrame;
			}
		}
		// Centering example: an enemy at x 40 with a 20-wide frame and a 30-wide explosion frame
		// gives x 40 + 10 - 15 = 35.
		this.explosionSprite.x = this.enemySprites[n].x
				+ this.enemySprites[n].frames[this.enemySprites[n].currentFrame][2]
				/ 2
				- this.explosionSprite.frames[this.explosionSprite.currentFrame][2]
				/ 2;
		this.explosionSprite.y = this.enemySprites[n].y
				+ this.enemySprites[n].frames[this.enemySprites[n].currentFrame][3]
				/ 2
				- this.explosionSprite.frames[this.explosionSprite.currentFrame][3]
				/ 2;
		this.explosionSprite.draw(this.bufferGraphics);
	}

	/**
	 * Draws the level title image, unless the game is won, and the level number below its center.
	 */
	private void drawLevelTitle() {
		if (this.levelImage == null) {
			this.levelImage = loadImage("gameLevel");
		}
		this.bufferGraphics.setFont(GameScreen.smallFont);
		this.bufferGraphics.setColor(255, 255, 255);
		if (this.levelImage != null && !this.gameWon) {
			this.bufferGraphics
					.drawImage(this.levelImage, (GameScreen.screenWidth - this.levelImage
							.getWidth()) / 2, (GameScreen.screenHeight - this.levelImage
							.getHeight()) / 2 - 20, 0);
		}
		// Both coordinates come from the width of "1". On a 240 by 320 screen with a 6-px digit,
		// the number starts at x 117, y 134, and a two-digit level extends rightward from there.
		this.bufferGraphics
				.drawString(String.valueOf(this.level), (GameScreen.screenWidth - GameScreen.smallFont
						.stringWidth("1")) / 2, (GameScreen.screenHeight - GameScreen.smallFont
						.stringWidth("1")) / 2 - 1 - 20 - 2, 0);
	}

	/**
	 * Limits player movement during an even-level boss stage and counts hits on the boss.
	 */
	private void updateEvenBossStage() {
		if (this.playerSprite != null && this.bottomWallSprites != null) {
			// At the left edge the step becomes 1 px to the right instead of stopping.
			if (this.playerSprite.x + this.playerSprite.dx <= 2) {
				this.playerSprite.dx = 1;
			}
			if (this.playerSprite.x
					+ this.playerSprite.frames[this.playerSprite.currentFrame][2]
					+ this.playerSprite.dx >= GameScreen.screenWidth) {
				this.playerSprite.dx = 0;
			}
			// The player cannot move above the top of floor tile 0. At the bottom, y is clamped
			// rather than the step being cancelled.
			if (this.playerSprite.y + this.playerSprite.dy <= this.bottomWallSprites[0].y) {
				this.playerSprite.dy = 0;
			}
			if (this.playerSprite.y
					+ this.playerSprite.frames[this.playerSprite.currentFrame][3]
					+ this.playerSprite.dy >= GameScreen.screenHeight) {
				this.playerSprite
						.y = GameScreen.screenHeight
						- this.playerSprite.frames[this.playerSprite.currentFrame][3];
			}
		}
		if (this.playerSprite != null && this.bottomWallSprites != null
				&& this.boss1Sprite != null) {
			// Each colliding shot is used up and adds one hit. At exactly 150 the boss hides,
			// bossDefeated is set and levelEndPhase freezes the boss shots.
			for (int i = 0; i < this.playerBallSprites.length; ++i) {
				if (this.playerBallSprites[i]
						.collidesWith(this.boss1Sprite)) {
					this.playerBallSprites[i].visible = false;
					++this.boss1Sprite.collisionMargin;
				}
				if (this.boss1Sprite.collisionMargin == 150) {
					this.boss1Sprite.visible = false;
					this.bossDefeated = true;
					this.levelEndPhase = 1;
				}
			}
			// After defeat, endFlydiskPhase runs each frame. bossStage is set false here, but
			// updateBossStage sets it again from killCount at the start of the next frame, so this
			// method keeps being called until the level changes.
			if (this.bossDefeated) {
				this.bossStage = false;
				this.flydiskBallSprites = null;
				this.endFlydiskPhase();
			}
		}
	}

	/**
	 * Limits player movement to the floor tile during an odd-level boss stage and counts hits on
	 * the boss.
	 */
	private void updateOddBossStage() {
		if (this.playerSprite != null && this.wallLouSprite != null) {
			if (this.playerSprite.x + this.playerSprite.dx <= 0) {
				this.playerSprite.dx = 0;
			}
			// Horizontal steps stop at the left screen edge and 5 px inside the floor tile's right
			// edge; vertical steps stop at the tile's top and at the screen bottom.
			if (this.playerSprite.x
					+ this.playerSprite.frames[this.playerSprite.currentFrame][2]
					+ this.playerSprite.dx >= this.wallLouSprite.x
					+ this.wallLouSprite.frames[this.wallLouSprite.currentFrame][2]
					- 5) {
				this.playerSprite.dx = 0;
			}
			if (this.playerSprite.y + this.playerSprite.dy <= this.wallLouSprite.y) {
				this.playerSprite.dy = 0;
			}
			if (this.playerSprite.y
					+ this.playerSprite.frames[this.playerSprite.currentFrame][3]
					+ this.playerSprite.dy >= GameScreen.screenHeight) {
				this.playerSprite.dy = 0;
			}
		}
		if (this.playerSprite != null && this.bossSprite != null
				&& this.playerBallSprites != null) {
			// Hits are counted as for the even boss, but 80 hits defeat this one.
			for (int i = 0; i < this.playerBallSprites.length; ++i) {
				if (this.playerBallSprites[i]
						.collidesWith(this.bossSprite)) {
					this.playerBallSprites[i].visible = false;
					++this.bossSprite.collisionMargin;
				}
				if (this.bossSprite.collisionMargin == 80) {
					this.bossSprite.visible = false;
					this.bossDefeated = true;
					this.levelEndPhase = 1;
				}
			}
			if (this.bossDefeated) {
				this.bossStage = false;
				this.bossBallSprites = null;
				this.endBossPhase();
			}
		}
	}

	/**
	 * Advances the bomb animation by one step (1, 2, 3, then cycling 3, 2, 1, 0, counted by the
	 * bomb's own collisionMargin) and draws it centered on the given sprite.
	 */
	private void positionBomb(final Sprite sprite) {
		if (this.bombSprite.currentFrame != -1) {
			if (this.bombSprite.collisionMargin < 3) {
				this.bombSprite.currentFrame += 1;
				++this.bombSprite.collisionMargin;
			} else if (this.bombSprite.currentFrame == 0) {
				this.bombSprite.currentFrame = 3;
			} else {
				--this.bombSprite.currentFrame;
			}
		}
		this.bombSprite.x = sprite.x + sprite.frames[sprite.currentFrame][2]
				/ 2 - this.bombSprite.frames[this.bombSprite.currentFrame][2]
				/ 2;
		this.bombSprite.y = sprite.y + sprite.frames[sprite.currentFrame][3] / 2
				- this.bombSprite.frames[this.bombSprite.currentFrame][3] / 2;
		this.bombSprite.draw(this.bufferGraphics);
	}

	/**
	 * Called from updateOddBossStage while bossDefeated is set. It draws the bomb over the boss,
	 * and after 20 frames with lives left it drops the boss and the bomb and sets levelClear. With
	 * no lives left, levelClear is never set here.
	 */
	private void endBossPhase() {
		++this.timer;
		this.positionBomb(this.bossSprite);
		if (this.timer > 20 && this.lives > 0) {
			this.bossSprite = null;
			this.boss1Sprite = null;
			this.bombSprite = null;
			this.bombImage = null;
			this.levelClear = true;
			this.timer = 0;
			this.bossDefeated = false;
		}
	}

	/**
	 * Even-level counterpart of endBossPhase: the bomb is centered on boss1Sprite, with the same
	 * 20-frame wait and clean-up.
	 */
	private void endFlydiskPhase() {
		++this.timer;
		this.positionBomb(this.boss1Sprite);
		if (this.timer > 20 && this.lives > 0) {
			this.bossSprite = null;
			this.boss1Sprite = null;
			this.bombSprite = null;
			this.bombImage = null;
			this.levelClear = true;
			this.timer = 0;
			this.bossDefeated = false;
		}
	}

	/**
	 * Counts frames after a level is cleared. It plays the sound on frame 3, and on frame 11
	 * raises the level and rebuilds it. The boss, its shots and the food are dropped on every
	 * frame of the wait.
	 */
	private void advanceLevel() {
		if (this.levelClear && !this.playerDead) {
			++this.timer;
			this.boss1Sprite = null;
			this.flydiskBallSprites = null;
			this.foodSprite = null;
			this.bossStage = false;
			if (this.levelImage == null) {
				this.levelImage = loadImage("gameLevel");
			}
			if (this.sound != null && this.timer == 3 && this.lives > 0) {
				this.sound.play();
			}
			if (this.timer > 10) {
				this.levelClear = false;
				this.timer = 0;
				this.levelEndPhase = 0;
				++this.level;
				// Past level 15 the game is won. The method returns before clearing or rebuilding,
				// and drawPassGame shows the ending from the next frame.
				if (this.level > 15) {
					this.gameWon = true;
					return;
				}
				// Clearing comes first because setupLevel only creates items whose fields are
				// null.
				this.clearLevelSprites();
				this.setupLevel();
			}
		}
	}

	/**
	 * Shows the ending image for 21 frames, then drops it, resets to the menu and clears painted
	 * so keys wait for the first menu frame.
	 */
	private void drawPassGame() {
		if (this.gameWon) {
			if (this.passGameImage == null) {
				this.passGameImage = loadImage("passgame");
			}
			if (this.passGameImage != null) {
				this.bufferGraphics
						.drawImage(this.passGameImage,
								(GameScreen.screenWidth - this.passGameImage
										.getWidth()) / 2,
								(GameScreen.screenHeight - this.passGameImage
										.getHeight()) / 2, 0);
			}
			++this.timer;
			if (this.timer > 20) {
				this.timer = 0;
				this.gameWon = false;
				this.passGameImage = null;
				this.resetToMenu();
				this.painted = false;
				this.state = 1;
				this.menuMode = 0;
				this.loadProgress = 0;
			}
		}
	}

	/**
	 * Same five-hit rule as enemy balls, but hitAnimation is not set, so no hit animation starts.
	 */
	private void collideFlydiskBall(final int n) {
		// A hit moves the shot to x -80, where it stays until the volley is re-placed, and adds to
		// the shared hit count.
		if (this.flydiskBallSprites[n].collidesWith(this.playerSprite)) {
			this.flydiskBallSprites[n].x = -80;
			++this.playerSprite.collisionMargin;
		}
		if (this.playerSprite.collisionMargin == 5) {
			--this.lives;
			this.playerSprite.collisionMargin = 0;
		}
	}

	/**
	 * The boss-ball version of the same rule, skipped while the boss or its shots are null.
	 */
	private void collideBossBall(final int n) {
		if (this.bossSprite != null
				&& this.bossBallSprites != null) {
			if (this.bossBallSprites[n]
					.collidesWith(this.playerSprite)) {
				this.bossBallSprites[n].x = -80;
				++this.playerSprite.collisionMargin;
			}
			if (this.playerSprite.collisionMargin == 5) {
				--this.lives;
				this.playerSprite.collisionMargin = 0;
			}
		}
	}

	/**
	 * Removes the normal-play walls and enemies. The boss stage calls it every frame, which keeps
	 * them null.
	 */
	private void clearSprites() {
		this.wallSprites = null;
		this.enemyBallSprites = null;
		this.enemySprites = null;
	}

	/**
	 * Decides whether the boss stage is on and runs it. Even levels get a sliding floor, a flying
	 * boss with six shots and updateEvenBossStage; odd levels get a sinking floor tile, another
	 * boss with six shots and updateOddBossStage. Sprites are built on first use and moved each
	 * frame.
	 */
	private void updateBossStage() {
		// killCount is only reset by resetToMenu, so this threshold is cumulative: 70 * level +
		// 10. That means 80 kills for level 1, 150 in total by level 2, and 220 by level 3. Several
		// kills can land in one frame, so the count may pass the threshold without meeting it.
		if (this.killCount >= this.level * 60 + 20 + (this.level - 1) * 10) {
			this.bossStage = true;
		}
		if (this.bossStage
				&& (level == 2 || level == 4 || level == 6 || level == 8
						|| level == 10 || level == 12 || level == 14)) {
			// Each frame of the boss stage drops the regular sprites and the food, so none of them
			// are drawn or collide.
			this.clearSprites();
			this.foodSprite = null;
			this.foodImage = null;
			this.updateEvenBossStage();
			// The floor is built once, and the same step moves the player to x 50 near the bottom.
			if (this.bottomWallSprites == null) {
				this.playerSprite.x = 50;
				this.playerSprite.y = GameScreen.screenHeight
						- this.playerSprite.frames[this.playerSprite.currentFrame][3]
						- 10;
				try {
					(this.bottomWallSprites = new Sprite[4])[0] = new Sprite(
							this.wallImage, 1);
					// Two tiles start just off the left edge moving right 6 px per frame, and two
					// start just off the right edge moving left, in two rows near the bottom.
					this.bottomWallSprites[0].x = -this.wallImage.getWidth();
					this.bottomWallSprites[0].y = GameScreen.screenHeight
							- 2 * this.wallImage.getHeight() + 20;
					this.bottomWallSprites[0].dx = 6;
					(this.bottomWallSprites[1] = new Sprite(this.wallImage, 1)).x = -this.wallImage
							.getWidth();
					this.bottomWallSprites[1].y = GameScreen.screenHeight
							- this.wallImage.getHeight() + 10;
					this.bottomWallSprites[1].dx = 6;
					(this.bottomWallSprites[2] = new Sprite(this.wallImage, 1)).x = GameScreen.screenWidth;
					this.bottomWallSprites[2].y = GameScreen.screenHeight
							- 2 * this.wallImage.getHeight() + 20;
					this.bottomWallSprites[2].dx = -6;
					(this.bottomWallSprites[3] = new Sprite(this.wallImage, 1)).x = GameScreen.screenWidth;
					this.bottomWallSprites[3].y = GameScreen.screenHeight
							- this.wallImage.getHeight() + 10;
					this.bottomWallSprites[3].dx = -6;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			if (this.bottomWallSprites != null && this.wallImage != null) {
				for (int i = 0; i < this.bottomWallSprites.length; ++i) {
					// Left tiles (0, 1) stop when their right edge is exactly at mid-screen, and
					// right tiles stop when their left edge is. Starting from -width at 6 px per
					// frame, a left tile's right edge is at 6k, so on a 240-wide screen it meets
					// 120 after 20 frames; the equality test needs mid-screen to be such a
					// multiple.
					if (i % 4 == 0 || i % 4 == 1) {
						if (this.bottomWallSprites[i].x
								+ this.wallImage.getWidth() == GameScreen.screenWidth / 2) {
							this.bottomWallSprites[i].dx = 0;
						}
					} else if (this.bottomWallSprites[i].x == GameScreen.screenWidth / 2) {
						this.bottomWallSprites[i].dx = 0;
					}
					this.bottomWallSprites[i].move();
					this.bottomWallSprites[i].draw(this.bufferGraphics);
				}
			}
			// Levels 2, 4 and 6 use one boss image and levels 8 to 14 another, each loaded once.
			if (level == 2 || level == 4 || level == 6) {
				if (this.boss1Image == null) {
					this.boss1Image = loadImage("flydisk1");
				}
			} else if ((level == 8 || level == 10 || level == 12 || level == 14)
					&& this.boss1Image == null) {
				this.boss1Image = loadImage("flydisk3");
			}
			// The boss starts 50 px above the top and descends 2 px per frame.
			if (this.boss1Sprite == null) {
				try {
					(this.boss1Sprite = new Sprite(this.boss1Image, 1)).x = 40;
					this.boss1Sprite.y = -this.boss1Image.getHeight() - 50;
					this.boss1Sprite.dy = 2;
				} catch (Exception ex2) {
					ex2.printStackTrace();
				}
			}
			if (this.boss1Sprite != null) {
				// When the next step would reach y 10, the boss switches from descending to moving
				// right; the dy == 2 test makes this happen only once. Afterwards it bounces
				// between x 10 and screenWidth - 10.
				if (this.boss1Sprite.y + this.boss1Sprite.dy >= 10
						&& this.boss1Sprite.dy == 2) {
					this.boss1Sprite.dx = 2;
					this.boss1Sprite.dy = 0;
				}
				if (this.boss1Sprite.x
						+ this.boss1Sprite.frames[this.boss1Sprite.currentFrame][2]
						+ this.boss1Sprite.dx >= GameScreen.screenWidth - 10) {
					this.boss1Sprite.dx = -2;
				}
				if (this.boss1Sprite.x + this.boss1Sprite.dx <= 10) {
					this.boss1Sprite.dx = 2;
				}
				this.boss1Sprite.move();
				this.boss1Sprite.draw(this.bufferGraphics);
			}
			if (this.flydiskBallImage == null) {
				this.flydiskBallImage = loadImage("flydiskBall");
			}
			// Six shots in three pairs around the boss center: 0 and 1 move down-left (dx -2), 2
			// and 3 down-right (dx 2), and 4 and 5 straight down, all at dy 4.
			if (this.flydiskBallSprites == null) {
				try {
					(this.flydiskBallSprites = new Sprite[6])[0] = new Sprite(
							this.flydiskBallImage, 4);
					this.flydiskBallSprites[0].currentFrame = 1;
					this.flydiskBallSprites[1] = new Sprite(
							this.flydiskBallImage, 4);
					this.flydiskBallSprites[1].currentFrame = 1;
					this.flydiskBallSprites[2] = new Sprite(
							this.flydiskBallImage, 4);
					this.flydiskBallSprites[2].currentFrame = 2;
					this.flydiskBallSprites[3] = new Sprite(
							this.flydiskBallImage, 4);
					this.flydiskBallSprites[3].currentFrame = 2;
					this.flydiskBallSprites[4] = new Sprite(
							this.flydiskBallImage, 4);
					this.flydiskBallSprites[4].currentFrame = 3;
					this.flydiskBallSprites[5] = new Sprite(
							this.flydiskBallImage, 4);
					this.flydiskBallSprites[5].currentFrame = 3;
					for (int i = 0; i < this.flydiskBallSprites.length; ++i) {
						// Pair 0 and 1 starts 20 px left of the boss center and 10 px below it,
						// with ball 1 one shot width to the right and one height up. With the
						// center at x 80, ball 0 starts at x 60.
						if (i == 0 || i == 1) {
							this.flydiskBallSprites[i].x = this.boss1Sprite.x
									+ this.boss1Sprite.frames[this.boss1Sprite.currentFrame][2]
									/ 2
									- 20
									+ i
									* this.flydiskBallSprites[i].frames[this.flydiskBallSprites[i].currentFrame][2];
							this.flydiskBallSprites[i].y = this.boss1Sprite.y
									+ this.boss1Sprite.frames[this.boss1Sprite.currentFrame][3]
									/ 2
									+ 10
									- i
									* this.flydiskBallSprites[i].frames[this.flydiskBallSprites[i].currentFrame][3];
							this.flydiskBallSprites[i].dx = -2;
							this.flydiskBallSprites[i].dy = 4;
						} else if (i == 4 || i == 5) {
							this.flydiskBallSprites[i].x = this.boss1Sprite.x
									+ this.boss1Sprite.frames[this.boss1Sprite.currentFrame][2]
									/ 2
									- this.flydiskBallSprites[i].frames[this.flydiskBallSprites[i].currentFrame][2]
									/ 2 - 2;
							this.flydiskBallSprites[i].y = this.boss1Sprite.y
									+ this.boss1Sprite.frames[this.boss1Sprite.currentFrame][3]
									/ 2
									- (5 - i)
									* this.flydiskBallSprites[i].frames[this.flydiskBallSprites[i].currentFrame][3];
							this.flydiskBallSprites[i].dx = 0;
							this.flydiskBallSprites[i].dy = 4;
						} else if (i == 2 || i == 3) {
							this.flydiskBallSprites[i].x = this.boss1Sprite.x
									+ this.boss1Sprite.frames[this.boss1Sprite.currentFrame][2]
									/ 2
									+ 10
									- (3 - i)
									* this.flydiskBallSprites[i].frames[this.flydiskBallSprites[i].currentFrame][2];
							this.flydiskBallSprites[i].y = this.boss1Sprite.y
									+ this.boss1Sprite.frames[this.boss1Sprite.currentFrame][3]
									/ 2
									+ 10
									- (3 - i)
									* this.flydiskBallSprites[i].frames[this.flydiskBallSprites[i].currentFrame][3];
							this.flydiskBallSprites[i].dx = 2;
							this.flydiskBallSprites[i].dy = 4;
						}
					}
				} catch (Exception ex3) {
					ex3.printStackTrace();
				}
			}
			// Boss shots update only while the boss exists and levelEndPhase is 0.
			if (this.flydiskBallSprites != null && this.boss1Sprite != null
					&& this.levelEndPhase == 0) {
				for (int i = 0; i < this.flydiskBallSprites.length; ++i) {
					if (this.flydiskBallSprites[i].visible) {
						this.collideFlydiskBall(i);
						// Ball 5 is re-placed last in the loop, so this test stays true for the
						// whole pass, and every visible shot restarts from the boss together.
						if (this.flydiskBallSprites[5].y > GameScreen.screenHeight) {
							if (i == 0 || i == 1) {
								this.flydiskBallSprites[i].x = this.boss1Sprite.x
										+ this.boss1Sprite.frames[this.boss1Sprite.currentFrame][2]
										/ 2
										- 20
										+ i
										* this.flydiskBallSprites[i].frames[this.flydiskBallSprites[i].currentFrame][2];
								this.flydiskBallSprites[i].y = this.boss1Sprite.y
										+ this.boss1Sprite.frames[this.boss1Sprite.currentFrame][3]
										/ 2
										+ 10
										- i
										* this.flydiskBallSprites[i].frames[this.flydiskBallSprites[i].currentFrame][3];
								// Later volleys spread at dx -1 and 1 instead of the first
								// volley's 2.
								this.flydiskBallSprites[i].dx = -1;
								this.flydiskBallSprites[i].dy = 4;
							} else if (i == 4 || i == 5) {
								this.flydiskBallSprites[i].x = this.boss1Sprite.x
										+ this.boss1Sprite.frames[this.boss1Sprite.currentFrame][2]
										/ 2
										- this.flydiskBallSprites[i].frames[this.flydiskBallSprites[i].currentFrame][2]
										/ 2 - 2;
								this.flydiskBallSprites[i].y = this.boss1Sprite.y
										+ this.boss1Sprite.frames[this.boss1Sprite.currentFrame][3]
										/ 2
										- (5 - i)
										* this.flydiskBallSprites[i].frames[this.flydiskBallSprites[i].currentFrame][3];
								this.flydiskBallSprites[i].dx = 0;
								this.flydiskBallSprites[i].dy = 4;
							} else if (i == 2 || i == 3) {
								this.flydiskBallSprites[i].x = this.boss1Sprite.x
										+ this.boss1Sprite.frames[this.boss1Sprite.currentFrame][2]
										/ 2
										+ 10
										- (3 - i)
										* this.flydiskBallSprites[i].frames[this.flydiskBallSprites[i].currentFrame][2];
								this.flydiskBallSprites[i].y = this.boss1Sprite.y
										+ this.boss1Sprite.frames[this.boss1Sprite.currentFrame][3]
										/ 2
										+ 10
										- (3 - i)
										* this.flydiskBallSprites[i].frames[this.flydiskBallSprites[i].currentFrame][3];
								this.flydiskBallSprites[i].dx = 1;
								this.flydiskBallSprites[i].dy = 4;
							}
						}
						this.flydiskBallSprites[i].move();
						this.flydiskBallSprites[i].draw(this.bufferGraphics);
					}
				}
			}
		}
		// The odd-level boss stage is built the same way, with one floor tile instead of sliding
		// tiles.
		if (this.bossStage
				&& (level == 1 || level == 3 || level == 5 || level == 7
						|| level == 9 || level == 11 || level == 13 || level == 15)) {
			this.clearSprites();
			this.foodSprite = null;
			this.foodImage = null;
			this.updateOddBossStage();
			if (level == 1 || level == 5 || level == 7 || level == 13
					|| level == 15) {
				if (this.wallLouImage == null) {
					this.wallLouImage = loadImage("lou2");
				}
			} else if ((level == 3 || level == 9 || level == 11)
					&& this.wallLouImage == null) {
				this.wallLouImage = loadImage("lou1");
			}
			// The floor tile is built once, and the same step moves the player to x screenWidth /
			// 2 - 40, just above the bottom.
			if (this.wallLouSprite == null) {
				this.playerSprite.x = GameScreen.screenWidth / 2 - 10 - 30;
				this.playerSprite.y = GameScreen.screenHeight
						- this.playerSprite.frames[this.playerSprite.currentFrame][3]
						- 5;
				try {
					(this.wallLouSprite = new Sprite(this.wallLouImage, 1)).x = 0;
					// The floor tile starts at screenHeight - 80 and sinks 1 px per frame until
					// screenHeight - 50, 30 frames later.
					this.wallLouSprite.y = GameScreen.screenHeight - 80;
					this.wallLouSprite.dy = 1;
				} catch (Exception ex4) {
					ex4.printStackTrace();
				}
			}
			if (this.wallLouSprite != null) {
				if (this.wallLouSprite.y >= GameScreen.screenHeight - 50) {
					this.wallLouSprite.dy = 0;
				}
				this.wallLouSprite.move();
				this.wallLouSprite.draw(this.bufferGraphics);
			}
			// Levels 1, 3 and 5 use one boss image and levels 7 to 15 another.
			if (level == 1 || level == 3 || level == 5) {
				if (this.bossImage == null) {
					this.bossImage = loadImage("flydisk4");
				}
			} else if ((level == 7 || level == 9 || level == 11 || level == 13 || level == 15)
					&& this.bossImage == null) {
				this.bossImage = loadImage("flydisk2");
			}
			if (this.bossSprite == null) {
				try {
					(this.bossSprite = new Sprite(this.bossImage, 1)).x = 40;
					this.bossSprite.y = -this.bossImage.getHeight() - 50;
					this.bossSprite.dy = 2;
				} catch (Exception ex5) {
					ex5.printStackTrace();
				}
			}
			if (this.flydiskBallImage2 == null) {
				this.flydiskBallImage2 = loadImage("flydiskBall");
			}
			// Six shots in three columns, 15 px left of, at, and 15 px right of the boss center,
			// with each pair one shot height apart vertically. All fall 8 px per frame, and widths
			// and heights come from ball 0's frame.
			if (this.bossBallSprites == null) {
				try {
					(this.bossBallSprites = new Sprite[6])[0] = new Sprite(
							this.flydiskBallImage2, 4);
					this.bossBallSprites[0].currentFrame = 3;
					this.bossBallSprites[0].x = this.bossSprite.x
							+ this.bossSprite.frames[this.bossSprite.currentFrame][2]
							/ 2 - 15
							- this.bossBallSprites[0].frames[this.bossBallSprites[0].currentFrame][2]
							/ 2;
					this.bossBallSprites[0].y = this.bossSprite.y
							+ this.bossSprite.frames[this.bossSprite.currentFrame][3]
							/ 2
							- this.bossBallSprites[0].frames[this.bossBallSprites[0].currentFrame][3];
					this.bossBallSprites[0].dy = 8;
					(this.bossBallSprites[1] = new Sprite(
							this.flydiskBallImage2, 4)).currentFrame = 3;
					this.bossBallSprites[1].x = this.bossSprite.x
							+ this.bossSprite.frames[this.bossSprite.currentFrame][2]
							/ 2 - 15
							- this.bossBallSprites[0].frames[this.bossBallSprites[0].currentFrame][2]
							/ 2;
					this.bossBallSprites[1].y = this.bossSprite.y
							+ this.bossSprite.frames[this.bossSprite.currentFrame][3]
							/ 2
							+ this.bossBallSprites[0].frames[this.bossBallSprites[0].currentFrame][3]
							* 1;
					this.bossBallSprites[1].dy = 8;
					(this.bossBallSprites[2] = new Sprite(
							this.flydiskBallImage2, 4)).currentFrame = 3;
					this.bossBallSprites[2].x = this.bossSprite.x
							+ this.bossSprite.frames[this.bossSprite.currentFrame][2]
							/ 2
							- this.bossBallSprites[0].frames[this.bossBallSprites[0].currentFrame][2]
							/ 2;
					this.bossBallSprites[2].y = this.bossSprite.y
							+ this.bossSprite.frames[this.bossSprite.currentFrame][3]
							/ 2;
					this.bossBallSprites[2].dy = 8;
					(this.bossBallSprites[3] = new Sprite(
							this.flydiskBallImage2, 4)).currentFrame = 3;
					this.bossBallSprites[3].x = this.bossSprite.x
							+ this.bossSprite.frames[this.bossSprite.currentFrame][2]
							/ 2
							- this.bossBallSprites[0].frames[this.bossBallSprites[0].currentFrame][2]
							/ 2;
					this.bossBallSprites[3].y = this.bossSprite.y
							+ this.bossSprite.frames[this.bossSprite.currentFrame][3]
							/ 2
							+ this.bossBallSprites[0].frames[this.bossBallSprites[0].currentFrame][3]
							* 1;
					this.bossBallSprites[3].dy = 8;
					(this.bossBallSprites[4] = new Sprite(
							this.flydiskBallImage2, 4)).currentFrame = 3;
					this.bossBallSprites[4].x = this.bossSprite.x
							+ this.bossSprite.frames[this.bossSprite.currentFrame][2]
							/ 2
							+ 15
							- this.bossBallSprites[0].frames[this.bossBallSprites[0].currentFrame][2]
							/ 2;
					this.bossBallSprites[4].y = this.bossSprite.y
							+ this.bossSprite.frames[this.bossSprite.currentFrame][3]
							/ 2
							- this.bossBallSprites[0].frames[this.bossBallSprites[0].currentFrame][3];
					this.bossBallSprites[4].dy = 8;
					(this.bossBallSprites[5] = new Sprite(
							this.flydiskBallImage2, 4)).currentFrame = 3;
					this.bossBallSprites[5].x = this.bossSprite.x
							+ this.bossSprite.frames[this.bossSprite.currentFrame][2]
							/ 2
							+ 15
							- this.bossBallSprites[0].frames[this.bossBallSprites[0].currentFrame][2]
							/ 2;
					this.bossBallSprites[5].y = this.bossSprite.y
							+ this.bossSprite.frames[this.bossSprite.currentFrame][3]
							/ 2
							+ this.bossBallSprites[0].frames[this.bossBallSprites[0].currentFrame][3]
							* 1;
					this.bossBallSprites[5].dy = 8;
				} catch (Exception ex6) {
					ex6.printStackTrace();
				}
			}
			// Boss shots update only while the boss is visible and levelEndPhase is 0; each
			// visible shot is tested against the player first.
			if (this.bossBallSprites != null && this.bossSprite != null
					&& this.bossSprite.visible && this.levelEndPhase == 0) {
				for (int i = 0; i < this.bossBallSprites.length; ++i) {
					if (this.bossBallSprites[i].visible) {
						this.collideBossBall(i);
						// While ball 2 is below the screen, the shots reached in the loop are
						// re-placed in the same three columns, stacking upward from the boss
						// center. dy is left at 8.
						if (this.bossBallSprites[2].y > GameScreen.screenHeight) {
							if (i == 0 || i == 1) {
								this.bossBallSprites[i].x = this.bossSprite.x
										+ this.bossSprite.frames[this.bossSprite.currentFrame][2]
										/ 2
										- 15
										- this.bossBallSprites[i].frames[this.bossBallSprites[i].currentFrame][2]
										/ 2;
								this.bossBallSprites[i].y = this.bossSprite.y
										+ this.bossSprite.frames[this.bossSprite.currentFrame][3]
										/ 2
										- i
										* this.bossBallSprites[i].frames[this.bossBallSprites[i].currentFrame][3];
							} else if (i == 2 || i == 3) {
								this.bossBallSprites[i].x = this.bossSprite.x
										+ this.bossSprite.frames[this.bossSprite.currentFrame][2]
										/ 2
										- this.bossBallSprites[i].frames[this.bossBallSprites[i].currentFrame][2]
										/ 2;
								this.bossBallSprites[i].y = this.bossSprite.y
										+ this.bossSprite.frames[this.bossSprite.currentFrame][3]
										/ 2
										- (3 - i)
										* this.bossBallSprites[i].frames[this.bossBallSprites[i].currentFrame][3];
							} else if (i == 4 || i == 5) {
								this.bossBallSprites[i].x = this.bossSprite.x
										+ this.bossSprite.frames[this.bossSprite.currentFrame][2]
										/ 2
										+ 15
										- this.bossBallSprites[i].frames[this.bossBallSprites[i].currentFrame][2]
										/ 2;
								this.bossBallSprites[i].y = this.bossSprite.y
										+ this.bossSprite.frames[this.bossSprite.currentFrame][3]
										/ 2
										- (5 - i)
										* this.bossBallSprites[i].frames[this.bossBallSprites[i].currentFrame][3];
							}
						}
						this.bossBallSprites[i].move();
						this.bossBallSprites[i].draw(this.bufferGraphics);
					}
				}
			}
			// Same entry and bounce as the even boss. It is drawn after its shots, so it covers
			// them.
			if (this.bossSprite != null) {
				if (this.bossSprite.y + this.bossSprite.dy >= 10
						&& this.bossSprite.dy == 2) {
					this.bossSprite.dx = 2;
					this.bossSprite.dy = 0;
				}
				if (this.bossSprite.x
						+ this.bossSprite.frames[this.bossSprite.currentFrame][2]
						+ this.bossSprite.dx >= GameScreen.screenWidth - 10) {
					this.bossSprite.dx = -2;
				}
				if (this.bossSprite.x + this.bossSprite.dx <= 10) {
					this.bossSprite.dx = 2;
				}
				this.bossSprite.move();
				this.bossSprite.draw(this.bufferGraphics);
			}
		}
	}

	/**
	 * In-game quit prompt shown while quitPrompt is set. Option 0 (resume) is framed at the image's
	 * top, and option 1 (back to menu) 23 px lower. handleGameKey gives the options these
	 * meanings.
	 */
	public void drawQuitButton() {
		if (this.quitImage == null) {
			this.quitImage = loadImage("quit");
		}
		// The image is anchored to the bottom-right corner, 5 px above the bottom.
		this.bufferGraphics.drawImage(this.quitImage,
				GameScreen.screenWidth - this.quitImage.getWidth(),
				GameScreen.screenHeight - this.quitImage.getHeight() - 5, 0);
		this.bufferGraphics.setColor(255, 255, 255);
		if (GameScreen.exitSelection == 0) {
			this.bufferGraphics.setStrokeStyle(Graphics.DOTTED);
			this.bufferGraphics.setColor(238, 244, 68);
			// Two nested rectangles: MIDP drawRect covers width + 1 by height + 1, so 41 by 21
			// gives a 42 by 22 frame, and the second call adds an inner one.
			this.bufferGraphics.drawRect(
					GameScreen.screenWidth - this.quitImage.getWidth(),
					GameScreen.screenHeight - this.quitImage.getHeight() - 5,
					41, 21);
			this.bufferGraphics
					.drawRect(GameScreen.screenWidth - this.quitImage.getWidth()
							+ 1, GameScreen.screenHeight
							- this.quitImage.getHeight() - 5 + 1, 40, 20);
		} else if (GameScreen.exitSelection == 1) {
			this.bufferGraphics.setStrokeStyle(Graphics.DOTTED);
			this.bufferGraphics.setColor(238, 244, 68);
			this.bufferGraphics.drawRect(
					GameScreen.screenWidth - this.quitImage.getWidth(),
					GameScreen.screenHeight - this.quitImage.getHeight() - 5
							+ 23, 41, 21);
			this.bufferGraphics
					.drawRect(GameScreen.screenWidth - this.quitImage.getWidth()
							+ 1, GameScreen.screenHeight
							- this.quitImage.getHeight() - 5 + 24, 40, 20);
		}
	}

	/**
	 * Drops the game images and sprites and resets level, killCount, flags and timer, so the next
	 * game starts from nothing. It also closes the music player, which resetGameState recreates.
	 */
	public void resetToMenu() {
		this.bossDefeated = false;
		this.playerSprite = null;
		this.ballImage = null;
		this.levelImage = null;
		this.wallSprites = null;
		this.wallImage = null;
		this.explodeImage = null;
		this.explosionSprite = null;
		this.lifeImage = null;
		this.numImage = null;
		this.levelNumberSprite = null;
		this.cannonSprite = null;
		this.enemySprites = null;
		this.foodSprite = null;
		this.foodImage = null;
		this.enemyBallSprites = null;
		this.enemy1Image = null;
		this.enemy2Image = null;
		this.enemyBallImage = null;
		this.flydiskShots = null;
		this.gameOverImage = null;
		this.passGameImage = null;
		this.bottomWallSprites = null;
		this.timer = 0;
		this.boss1Image = null;
		this.bossImage = null;
		this.boss1Sprite = null;
		this.flydiskBallSprites = null;
		this.flydiskBallImage = null;
		this.playerBallSprites = null;
		this.cannonBallImage = null;
		this.hostImage = null;
		this.enemy3Image = null;
		this.gameBackImage = null;
		this.dragging = false;
		this.wallPhase = 0;
		this.killCount = 0;
		this.level = 1;
		this.playerDead = false;
		this.levelClear = false;
		this.bossSprite = null;
		this.wallLouImage = null;
		this.wallLouSprite = null;
		this.bossBallSprites = null;
		this.bossStage = false;
		this.bombImage = null;
		this.bombSprite = null;
		if (this.sound != null) {
			this.sound.close();
			this.sound = null;
		}
	}

	// 呈现
	public void paint(final Graphics graphics1) {
		// Draws the current state into the back buffer, then copies it to the screen. Exceptions
		// are printed so that a failing frame does not end painting.
		try {
			// 切换刷新
			switch (this.state) {
				case 0: { // 闪屏
					this.drawFlashScreen(this.bufferGraphics);
					break;
				}
				case 1: { // 帮助与菜单共用
					this.drawMenuScreen(this.bufferGraphics);
					this.drawResumeHint();
					break;
				}
				case 2: {
					drawGame(this.bufferGraphics);
					break;
				}
				default: {
					break;
				}
			}
			// Marks that this state has drawn at least once; keyPressed checks it.
			this.painted = true;

			// 处理后关闭缓冲区,真正的显示屏
			graphics1.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
			// The clip is widened to the whole screen first so the entire buffer is copied.
			graphics1.drawImage(backBuffer, 0, 0, 0);
		} catch (Exception ex) {
			// 打印异常
			ex.printStackTrace();
		}
	}

	/**
	 * Draws the loading text and bar during the first 10 play frames.
	 */
	private void drawLoading() {
		if (this.loadProgress < 10) {
			final int textY = GameScreen.screenHeight / 2 + 20;
			this.bufferGraphics.setColor(0, 0, 0);
			this.bufferGraphics.drawString("加载中", GameScreen.screenWidth / 2, textY,
					Graphics.HCENTER | Graphics.TOP);
			final int barY = textY + (this.fontHeight + 4);
			this.bufferGraphics.setColor(16777215);
			this.bufferGraphics.fillRect(23, barY, GameScreen.screenWidth - 46, 7);
			this.bufferGraphics.setColor(29372);
			// The fill width is loadProgress tenths of the bar: at 5 on a 240-wide screen, 5 * 194
			// / 10 = 97 px.
			this.bufferGraphics.fillRect(24, barY, this.loadProgress
					* (GameScreen.screenWidth - 46) / 10, 7);
			this.bufferGraphics.setColor(0);
			this.bufferGraphics.drawRect(23, barY - 1, GameScreen.screenWidth - 46, 8);
		}
	}

	/**
	 * Centers the level background; nothing is drawn if it failed to load.
	 */
	private void drawBackground() {
		if (this.gameBackImage != null) {
			this.bufferGraphics
					.drawImage(this.gameBackImage, (GameScreen.screenWidth - this.gameBackImage
							.getWidth()) / 2, (GameScreen.screenHeight - this.gameBackImage
							.getHeight()) / 2, 0);
		}
	}

	// 重写键盘
	public void keyPressed(final int keyCode) {
		// Routes a key to the handler for the current state; exceptions are printed.
		try {
			// Keys that arrive before the first frame of a state are dropped.
			if (!this.painted) {
				return;
			}
			System.out.println(new StringBuffer().append("keyCode: ")
					.append(keyCode).toString());
			switch (this.state) {
				case 0: {
					// Any key skips the splash and releases its images.
					this.stateTicks = 0;
					this.flashImage = null;
					this.mainImage = null;
					this.state = 1;
					break;
				}
				case 1: {
					// Menu keys wait until the logo intro ends (logoProgress 150). After
					// hideNotify, only key 5 is accepted, and it only clears the pause.
					if (this.logoProgress >= 150) {
						if (!this.pausedByHide) {
							this.handleMenuKey(keyCode);
						}
						if (this.pausedByHide && keyCode == KEY_NUM5) {
							this.pausedByHide = false;
						}
					}
					break;
				}
				case 2: {
					this.handleGameKey(keyCode);
					break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * On the main menu, up/left and down/right move the highlight with wrap-around, and select,
	 * back and 5 activate the item. On the sound screen, up or down toggles SoundPlayer.enabled.
	 * On help and about, up and down scroll. Select or menu closes a sub-screen.
	 */
	private void handleMenuKey(final int keyCode) {
		if (keyCode == GameScreen.keyUp) {
			if (this.menuMode == 2 || this.menuMode == 3) {
				--this.scrollOffset;
			} else if (this.menuMode == 1) {
				SoundPlayer.enabled = !SoundPlayer.enabled;
			}
		}
		// Example: from item 4, down wraps to 0.
		if ((keyCode == GameScreen.keyRight || keyCode == GameScreen.keyDown)
				&& this.menuMode == 0) {
			this.menuIndex = (this.menuIndex + 1) % 5;
		}
		if (keyCode == GameScreen.keyDown) {
			if (this.menuMode == 2 || this.menuMode == 3) {
				++this.scrollOffset;
			} else if (this.menuMode == 1) {
				SoundPlayer.enabled = !SoundPlayer.enabled;
			}
		}
		// From item 0, up wraps to 4.
		if ((keyCode == GameScreen.keyLeft || keyCode == GameScreen.keyUp)
				&& this.menuMode == 0) {
			--this.menuIndex;
			if (this.menuIndex < 0) {
				this.menuIndex = 4;
			}
		}
		if (keyCode == GameScreen.keySelect || keyCode == GameScreen.keyBack
				|| keyCode == KEY_NUM5) {
			if (this.menuIndex == GameScreen.menuItemStart) {
				// Starting a game moves to state 2 and loads level 1. painted is cleared so play
				// keys wait for the first game frame.
				this.painted = false;
				this.state = 2;
				this.resetGameState();
				this.setupLevel();
			} else if (this.menuIndex == GameScreen.menuItemHelp) {
				// Opening a sub-screen returns at once, so the same select press does not fall
				// into the close test below and shut it again.
				if (this.menuMode == 0) {
					this.menuMode = 2;
					return;
				}
				if (this.menuMode == 0) {
					this.helpText = null;
				}
			} else if (this.menuIndex == GameScreen.menuItemSound) {
				if (this.menuMode == 0) {
					this.menuMode = 1;
					return;
				}
			} else if (this.menuIndex == GameScreen.menuItemAbout) {
				if (this.menuMode == 0) {
					this.menuMode = 3;
					return;
				}
				if (this.menuMode == 0) {
					this.helpText = null;
				}
			} else if (this.menuIndex == GameScreen.menuItemExit) {
				// Stopping the loop first makes run() end after its current pass.
				GameScreen.running = false;
				TheMIDlet.exit();
			}
		}
		// Closing a sub-screen clears helpText, which help and about share, so the next sub-screen
		// wraps its own text. It also resets scrolling.
		if (keyCode == GameScreen.keyMenu || keyCode == GameScreen.keySelect) {
			if (this.menuIndex == GameScreen.menuItemHelp && this.menuMode == 2) {
				this.menuMode = 0;
				this.helpText = null;
				this.scrollOffset = 0;
			}
			if (this.menuIndex == GameScreen.menuItemSound && this.menuMode == 1) {
				this.menuMode = 0;
				this.helpText = null;
				this.scrollOffset = 0;
			}
			if (this.menuIndex == GameScreen.menuItemAbout && this.menuMode == 3) {
				this.menuMode = 0;
				this.helpText = null;
				this.scrollOffset = 0;
			}
		}
	}

	/**
	 * Handles play keys. Back opens the quit prompt, and the prompt then takes up, down and
	 * select; otherwise direction keys set the player's velocity, and 1, 3, 7, 9 and up set the
	 * aim.
	 */
	private void handleGameKey(int keyCode) {
		if (keyCode == GameScreen.keyBack && !this.quitPrompt) {
			this.quitPrompt = true;
			// keyCode is replaced with a value that no test below matches, so this same press does
			// not also confirm the prompt.
			keyCode = 1119;
		}
		// Back or select confirms: 0 resumes and 1 returns to the menu through resetToMenu.
		// keyCode is replaced again so the press does nothing more.
		if (this.quitPrompt && (keyCode == GameScreen.keyBack || keyCode == GameScreen.keySelect)) {
			keyCode = 1118;
			if (GameScreen.exitSelection == 0) {
				this.quitPrompt = false;
				this.pausedByHide = false;
			} else if (GameScreen.exitSelection == 1) {
				this.resetToMenu();
				this.pausedByHide = false;
				this.painted = false;
				this.state = 1;
				this.menuMode = 0;
				this.loadProgress = 0;
			}
		}
		// Up or 2 and down or 8 toggle between the two choices, wrapping.
		if (this.quitPrompt) {
			if (keyCode == GameScreen.keyUp || keyCode == KEY_NUM2) {
				--GameScreen.exitSelection;
				if (GameScreen.exitSelection < 0) {
					GameScreen.exitSelection = 1;
				}
			}
			if (keyCode == GameScreen.keyDown || keyCode == KEY_NUM8) {
				++GameScreen.exitSelection;
				if (GameScreen.exitSelection > 1) {
					GameScreen.exitSelection = 0;
				}
			}
		}
		// Movement needs a visible, living player outside the hit animation, with no quit prompt
		// and no level clear in progress.
		if (!this.quitPrompt && this.playerSprite != null
				&& this.playerSprite.visible && !this.levelClear
				&& !this.playerDead && this.playerSprite.hitAnimation == 0) {
			if (keyCode == GameScreen.keyLeft || keyCode == KEY_NUM4) {
				this.moveKeyHeld = 1;
				// Left moves 3 px per frame and right 2. Each direction key also zeroes the other
				// axis, so movement is along one axis at a time.
				this.playerSprite.dx = -3;
				this.playerSprite.dy = 0;
			}
			if (keyCode == GameScreen.keyRight || keyCode == KEY_NUM6) {
				this.moveKeyHeld = 1;
				this.playerSprite.dx = 2;
				this.playerSprite.dy = 0;
			}
			// Up also aims the cannon up (frame 0) with shot frame 4.
			if (keyCode == GameScreen.keyUp || keyCode == KEY_NUM2) {
				this.moveKeyHeld = 1;
				this.cannonSprite.currentFrame = 0;
				if (this.playerBallSprites != null) {
					for (int i = 0; i < this.playerBallSprites.length; ++i) {
						this.playerBallSprites[i].currentFrame = 4;
					}
				}
				this.playerSprite.dx = 0;
				this.playerSprite.dy = -3;
			}
			if (keyCode == GameScreen.keyDown || keyCode == KEY_NUM8) {
				this.moveKeyHeld = 1;
				this.playerSprite.dx = 0;
				this.playerSprite.dy = 3;
			}
		}
		// Diagonal aim keys work even during the hit animation, as long as the player is alive and
		// the level is not cleared.
		if (!this.quitPrompt && this.playerSprite != null
				&& this.cannonSprite != null && !this.levelClear
				&& !this.playerDead) {
			// Key 1 aims up-left (cannon 1, shot frame 2), 3 up-right (7, 1), 7 down-left (3, 3)
			// and 9 down-right (5, 0); updatePlayer turns the cannon frame into shot velocity.
			if (keyCode == KEY_NUM1) {
				this.cannonSprite.currentFrame = 1;
				if (this.playerBallSprites != null) {
					for (int i = 0; i < this.playerBallSprites.length; ++i) {
						this.playerBallSprites[i].currentFrame = 2;
					}
				}
			}
			if (keyCode == KEY_NUM3) {
				this.cannonSprite.currentFrame = 7;
				if (this.playerBallSprites != null) {
					for (int i = 0; i < this.playerBallSprites.length; ++i) {
						this.playerBallSprites[i].currentFrame = 1;
					}
				}
			}
			if (keyCode == KEY_NUM7) {
				this.cannonSprite.currentFrame = 3;
				if (this.playerBallSprites != null) {
					for (int i = 0; i < this.playerBallSprites.length; ++i) {
						this.playerBallSprites[i].currentFrame = 3;
					}
				}
			}
			if (keyCode == KEY_NUM9) {
				this.cannonSprite.currentFrame = 5;
				if (this.playerBallSprites != null) {
					for (int i = 0; i < this.playerBallSprites.length; ++i) {
						this.playerBallSprites[i].currentFrame = 0;
					}
				}
			}
		}
	}

	// 按键弹起后
	public void keyReleased(final int keyCode) {
		// Releasing any direction key during play stops the player on both axes and ends the walk
		// cycle.
		if (this.state == 2 && this.playerSprite != null
				&& this.playerSprite.visible) {
			if (keyCode == GameScreen.keyLeft || keyCode == KEY_NUM4) {
				this.moveKeyHeld = 0;
				this.playerSprite.dx = 0;
				this.playerSprite.dy = 0;
			}
			if (keyCode == GameScreen.keyRight || keyCode == KEY_NUM6) {
				this.moveKeyHeld = 0;
				this.playerSprite.dx = 0;
				this.playerSprite.dy = 0;
			}
			if (keyCode == GameScreen.keyUp || keyCode == KEY_NUM2) {
				this.moveKeyHeld = 0;
				this.playerSprite.dx = 0;
				this.playerSprite.dy = 0;
			}
			if (keyCode == GameScreen.keyDown || keyCode == KEY_NUM8) {
				this.moveKeyHeld = 0;
				this.playerSprite.dx = 0;
				this.playerSprite.dy = 0;
			}
		}
	}

	/**
	 * Frame loop: each pass advances the counters, repaints, waits for the paint to finish and
	 * sleeps so that a pass takes about 100 ms.
	 */
	public void run() {
		long currentTimeMillis = 0L;
		long currentTimeMillis2 = 0L;
		while (GameScreen.running) {
			// 毫秒时间
			currentTimeMillis2 = System.currentTimeMillis();

			if (!this.paused) {
				this.animTicks++;
				this.spawnTicks++;

				// Both counters wrap together after 100, so spawnTicks stays within 0 .. 100.
				if (this.animTicks > 100) {
					this.animTicks = 0;
					this.spawnTicks = 0;
				}

				// 刷新
				this.repaint();
				// serviceRepaints blocks until paint has run, so the sleep below accounts for the
				// whole frame.
				this.serviceRepaints();
			}

			// 毫秒时差
			currentTimeMillis = System.currentTimeMillis();

			// Sleeps for what remains of 100 ms: a frame that took 30 ms sleeps 70 ms, and one
			// that took 120 ms sleeps 0.
			try {

				// 100L 此值执行速度 越大刷新时间越长

				Thread.sleep((100L - (currentTimeMillis - currentTimeMillis2) <= 0L) ? 0L
						: (100L - (currentTimeMillis - currentTimeMillis2)));

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	// 读取图片
	private Image loadImage(final String name) {
		// Loads /name.png from the application resources. On failure it prints an error and
		// returns null, so callers test for null.
		System.out.println(new StringBuffer().append("load image ")
				.append(name).append(" !").toString());
		Image image = null;
		try {
			image = Image.createImage(new StringBuffer().append("/").append(
					name).append(".png").toString());
		} catch (Exception ex) {
			image = null;
			System.out.println(new StringBuffer().append("load image ")
					.append(name).append(" error !").toString());
		}
		return image;
	}

	/**
	 * Splash: 14 frames of the first image and 10 of the second, then it releases both and moves
	 * to the menu state.
	 */
	private void drawFlashScreen(final Graphics graphics) {

		if (null == this.flashImage) {
			this.flashImage = this.loadImage("flash");
		}
		if (null == this.mainImage) {
			this.mainImage = this.loadImage("m");
		}

		this.stateTicks++;

		// stateTicks is raised before the tests, so the first call counts 1. Frame 25 draws
		// nothing new and switches the state.
		if (this.stateTicks < 15) {
			graphics.drawImage(this.mainImage, (GameScreen.screenWidth - this.mainImage
					.getWidth()) / 2, (GameScreen.screenHeight - this.mainImage
					.getHeight()) / 2, 0);
		}
		else if (this.stateTicks < 25) {
			graphics.drawImage(this.flashImage, (GameScreen.screenWidth - this.flashImage
					.getWidth()) / 2, (GameScreen.screenHeight - this.flashImage
					.getHeight()) / 2, 0);
		} else {
			// 重置时间
			this.stateTicks = 0;
			this.flashImage = null;
			this.mainImage = null;

			++this.state;
		}
	}

	/**
	 * Fills the background, then draws either the main menu with its intro animation or one of the
	 * three sub-screens, chosen by menuMode.
	 */
	private void drawMenuScreen(final Graphics graphics) {

		// 填充背景色
		graphics.setColor(7, 11, 20);
		graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);

		// 常态菜单事件
		if (this.menuMode == 0) {
			if (null == this.logoImage) {
				this.logoImage = this.loadImage("logotao");
			}
			if (null == this.arrowImage) {
				this.arrowImage = this.loadImage("jiantou_");
			}
			if (null == this.unusedImage2) {
			}
			if (null == this.logoTextImage) {
				this.logoTextImage = this.loadImage("logozi");
			}
			if (null == this.logoBackImage) {
				this.logoBackImage = this.loadImage("logoback");
			}

			// logoSlide is set to 120 every frame, so the tests against 90 and 120 below hold, and
			// the backdrop halves sit at y 55 and 182.
			this.logoSlide = 120;
			if (this.logoSlide < 120) {
				this.logoSlide += 30;
			}
			// Intro trace: logoStep reaches 4 on the fourth frame, and logoProgress rises by 25
			// per frame from that same frame, reaching 150 on the ninth.
			if (this.logoSlide >= 120 && this.logoStep < 4) {
				++this.logoStep;
			}
			if (this.logoSlide >= 120 && this.logoStep >= 4
					&& this.logoProgress < 150) {
				this.logoProgress += 25;
			}

			// 顶尖
			this.drawClipped(this.bufferGraphics, this.logoBackImage, 0, 0,
					GameScreen.screenWidth, this.logoBackImage.getHeight() / 2, 0, 0,
					-65 + this.logoSlide, 0);
			// 底尖
			this.drawClipped(this.bufferGraphics, this.logoBackImage, 0,
					this.logoBackImage.getHeight() / 2, GameScreen.screenWidth,
					this.logoBackImage.getHeight() / 2, 0, 0, 302 - this.logoSlide,
					0);

			// The title text image is drawn at a fixed (26, 68).
			if (this.logoSlide >= 90) {
				graphics.drawImage(this.logoTextImage, 26, 68, 0);
			}
			if (this.logoSlide >= 120 && this.logoProgress < 150
					&& this.logoStep >= 2) {
				// From the second frame until logoProgress reaches 150, the logo's top slice (55
				// rows) moves up and its lower slice moves down from mid-screen by logoProgress,
				// with dark fill beyond them. At 50 on a 320-high screen, the top slice sits at y
				// 55 and the lower one at y 210.
				this.drawClipped(this.bufferGraphics, this.logoImage, 0, 0, 240, 55, 0,
						0, 0 + GameScreen.screenHeight / 2 - 55
								- this.logoProgress, 0);
				this.drawClipped(this.bufferGraphics, this.logoImage, 0, 55, 240, 76, 0,
						0, GameScreen.screenHeight / 2 + this.logoProgress, 0);
				this.bufferGraphics.setColor(34, 43, 43);
				this.bufferGraphics.fillRect(0, 0, GameScreen.screenWidth,
						GameScreen.screenHeight / 2 - 55 - this.logoProgress);
				this.bufferGraphics.fillRect(0, GameScreen.screenHeight / 2
						+ 55 + this.logoProgress, GameScreen.screenWidth,
						GameScreen.screenHeight / 2);
			}

			// Once the intro ends, the logo sits at the top with its lower slice at the backdrop's
			// height, and the arrows beside the cursor jitter by 1 px every two frames.
			if (this.logoProgress >= 150) {
				this.drawClipped(this.bufferGraphics, this.logoImage, 0, 0, 240, 55, 0,
						0, 0, 0);
				this.drawClipped(this.bufferGraphics, this.logoImage, 0, 55, 240, 76, 0,
						0, this.logoBackImage.getHeight(), 0);
				this.drawClipped(this.bufferGraphics, this.arrowImage, 0, 0, 6, 11, 0,
						51 - this.animTicks / 2 % 2, 286, 0);
				this.drawClipped(this.bufferGraphics, this.arrowImage, 6, 0, 6, 11, 0,
						183 + this.animTicks / 2 % 2, 286, 0);
			}

			// The menu strip and the cursor sprite are made on first use; the cursor is shown only
			// after the intro.
			if (this.menuImage == null) {
				this.menuImage = this.loadImage("menu");
			}

			// 建立光标
			this.setupMenuCursor();
			if (this.logoProgress >= 150) {
				this.drawMenuCursor(graphics);
			}
		} else if (this.menuMode == 1) {
			this.drawSoundSettings(graphics);
		} else if (this.menuMode == 2) {
			this.drawHelpScreen(graphics);
		} else if (this.menuMode == 3) {
			this.drawAboutScreen(graphics);
		}

	}

	/**
	 * Builds the cursor once from menuImage and replaces its five frame rectangles. Entry 1 steps
	 * through 0, 22, 44, 66, 88, and entries 2 and 3 (read elsewhere here as width and height) are
	 * 55 by 22, with the last one 21 high.
	 */
	private void setupMenuCursor() {
		if (this.menuCursorSprite == null) {
			try {
				(this.menuCursorSprite = new Sprite(this.menuImage, 5)).frames[0][0] = 0;
				this.menuCursorSprite.frames[0][1] = 0;
				this.menuCursorSprite.frames[0][2] = 55;
				this.menuCursorSprite.frames[0][3] = 22;
				this.menuCursorSprite.frames[1][0] = 0;
				this.menuCursorSprite.frames[1][1] = 22;
				this.menuCursorSprite.frames[1][2] = 55;
				this.menuCursorSprite.frames[1][3] = 22;
				this.menuCursorSprite.frames[2][0] = 0;
				this.menuCursorSprite.frames[2][1] = 44;
				this.menuCursorSprite.frames[2][2] = 55;
				this.menuCursorSprite.frames[2][3] = 22;
				this.menuCursorSprite.frames[3][0] = 0;
				this.menuCursorSprite.frames[3][1] = 66;
				this.menuCursorSprite.frames[3][2] = 55;
				this.menuCursorSprite.frames[3][3] = 22;
				this.menuCursorSprite.frames[4][0] = 0;
				this.menuCursorSprite.frames[4][1] = 88;
				this.menuCursorSprite.frames[4][2] = 55;
				this.menuCursorSprite.frames[4][3] = 21;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Draws the sound screen. The current setting is white with a '*' to its left and the other is
	 * grey; both labels align on the width of the first.
	 */
	private void drawSoundSettings(final Graphics graphics) {
		this.bufferGraphics.setColor(1, 1, 1);
		this.bufferGraphics.fillRect(0, 0, GameScreen.screenWidth,
				GameScreen.screenHeight);
		this.bufferGraphics.setFont(GameScreen.smallFont);
		this.bufferGraphics.setColor(0x6464FF);
		this.bufferGraphics.drawString(
				"声音设置",
				GameScreen.screenWidth / 2
						- GameScreen.smallFont.stringWidth("帮助信息") / 2, 6, 0);
		this.bufferGraphics.drawString("____________",
				GameScreen.screenWidth / 2
						- GameScreen.smallFont.stringWidth("____________") / 2,
				15, 0);
		if (SoundPlayer.enabled) {
			this.bufferGraphics.setColor(255, 255, 255);
			this.bufferGraphics.drawString(
					"打开声音",
					(GameScreen.screenWidth - GameScreen.smallFont
							.stringWidth("打开声音")) / 2,
					GameScreen.screenHeight / 2 - 15, 0);
			this.bufferGraphics
					.drawString(
							"*",
							(GameScreen.screenWidth - GameScreen.smallFont
									.stringWidth("打开声音")) / 2 - 8,
							GameScreen.screenHeight / 2 - 13, 0);
			this.bufferGraphics.setColor(200, 200, 200);
			this.bufferGraphics.drawString(
					"关闭声音",
					(GameScreen.screenWidth - GameScreen.smallFont
							.stringWidth("打开声音")) / 2,
					GameScreen.screenHeight / 2 + 5, 0);
		} else {
			this.bufferGraphics.setColor(200, 200, 200);
			this.bufferGraphics.drawString(
					"打开声音",
					(GameScreen.screenWidth - GameScreen.smallFont
							.stringWidth("打开声音")) / 2,
					GameScreen.screenHeight / 2 - 15, 0);
			this.bufferGraphics.setColor(255, 255, 255);
			this.bufferGraphics.drawString(
					"关闭声音",
					(GameScreen.screenWidth - GameScreen.smallFont
							.stringWidth("打开声音")) / 2,
					GameScreen.screenHeight / 2 + 5, 0);
			this.bufferGraphics
					.drawString(
							"*",
							(GameScreen.screenWidth - GameScreen.smallFont
									.stringWidth("打开声音")) / 2 - 8,
							GameScreen.screenHeight / 2 + 7, 0);
		}
	}

	/**
	 * Wraps the help text once, to screenWidth - 18 px, then draws the title, the rule and 11
	 * lines from y 35 at the stored scroll position.
	 */
	private void drawHelpScreen(final Graphics graphics) {
		try {
			if (this.helpText == null) {
				final String s = new StringBuffer()
						.append("[游戏名称]\n坦克大决战-金属狂潮\n").append("[游戏介绍]\n")
						.append("人类与机器之间正进行着一场毁灭性的战争，把握人类未来命运的重担就落在了你的身上，快去摧毁所有的终结者和他们的邪恶阴谋吧，去挑战幕后的阴影。")
						.toString();
				this.helpText = this.wrapText(new StringBuffer().append(s)
						.append("\n[操作指南]\n1.数字键4(左):向左移动\n2.数字键6(右):向右移动\n")
						.append("3.数字键2(上):向上移动\n4.数字键8(下):向下移动\n数字键1:左上方发炮\n")
						.append("数字键3:右上方发炮\n数字键7:左下方发炮\n数字键9:右下方发炮\n")
						.toString(), GameScreen.screenWidth - 18, GameScreen.smallFont);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// 帮助信息
		this.bufferGraphics.setFont(GameScreen.smallFont);
		this.bufferGraphics.setColor(0x6464FF);
		this.bufferGraphics.drawString(
				"帮助信息",
				GameScreen.screenWidth / 2
						- GameScreen.smallFont.stringWidth("帮助信息") / 2, 8, 0);
		this.bufferGraphics.drawString("____________",
				GameScreen.screenWidth / 2
						- GameScreen.smallFont.stringWidth("____________") / 2,
				15, 0);
		// The clamped value is stored back, so repeated presses cannot scroll past either end.
		this.scrollOffset = this.drawScrollText(this.helpText, 35, 11,
				this.scrollOffset, GameScreen.smallFont, true);
	}

	/**
	 * Same layout as the help screen, with the about text: 9 lines from y 40.
	 */
	private void drawAboutScreen(final Graphics graphics) {
		try {
			if (this.helpText == null) {
				final String s = new StringBuffer()
						.append("示例出品方发行\n")
						.append("客服电话: 0000000000\n").toString();
				this.helpText = this.wrapText(
						new StringBuffer().append(s).append("客服邮箱: support@game.example\n")
								.toString(), GameScreen.screenWidth - 18,
						GameScreen.smallFont);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		this.bufferGraphics.setFont(GameScreen.smallFont);
		this.bufferGraphics.setColor(0x6464FF);
		this.bufferGraphics.drawString(
				"关于信息",
				GameScreen.screenWidth / 2
						- GameScreen.smallFont.stringWidth("关于信息") / 2, 8, 0);
		this.bufferGraphics.drawString("____________",
				GameScreen.screenWidth / 2
						- GameScreen.smallFont.stringWidth("____________") / 2,
				15, 0);
		this.scrollOffset = this.drawScrollText(this.helpText, 40, 9,
				this.scrollOffset, GameScreen.smallFont, true);
	}

	/**
	 * Draws lineCount lines from y = top, fontHeight + 2 px apart, from firstLine. It returns that
	 * clamped to 0 .. length - 2 for the caller to store back, so the last line can never be the
	 * top line. The array needs at least two lines: with one, the upper clamp gives -1.
	 */
	private int drawScrollText(final String[] array, final int top,
			final int lineCount, int firstLine, final Font font, final boolean b) {
		this.bufferGraphics.setFont(font);
		if (firstLine <= 0) {
			firstLine = 0;
		} else if (b && this.scrollSpareImage2 == null) {
		}
		if (firstLine >= array.length - 1 - 1) {
			firstLine = array.length - 1 - 1;
		} else if (b && this.scrollSpareImage == null) {
		}
		this.bufferGraphics.setColor(255, 255, 255);
		// Line spacing uses smallFont's height whatever font is passed: with a 13-px font, lines
		// sit at top, top + 15, top + 30.
		for (int i = 0; i < lineCount; ++i) {
			if (i + firstLine < array.length) {
				this.bufferGraphics.drawString(array[i + firstLine], 10, top + i
						* (GameScreen.smallFont.getHeight() + 2), 0);
			}
		}
		return firstLine;
	}

	/**
	 * Drops the menu images and text. drawGame calls it on every play frame, and the menu reloads
	 * them when it is shown again.
	 */
	public void releaseMenuResources() {
		this.helpText = null;
		this.scrollSpareImage = null;
		this.scrollSpareImage2 = null;
		this.logoBackImage = null;
		this.spareImage2 = null;
		this.menuImage = null;
		this.menuCursorSprite = null;
		this.logoImage = null;
		this.arrowImage = null;
		this.logoTextImage = null;
	}

	/**
	 * Draws the cursor frame that matches menuIndex. Every case uses the same spot, (screenWidth /
	 * 2 - 27, 280), which is x 93 on a 240-wide screen.
	 */
	private void drawMenuCursor(final Graphics graphics) {
		// 安装字体
		this.bufferGraphics.setFont(GameScreen.smallFont);
		this.bufferGraphics.setColor(0, 0, 0);
		switch (this.menuIndex) {
			case 0: {
				this.menuCursorSprite.currentFrame = 0;
				this.menuCursorSprite.x = GameScreen.screenWidth / 2 - 27;
				this.menuCursorSprite.y = 290 - 10;
				this.menuCursorSprite.draw(this.bufferGraphics);
			}
				break;
			case 1: {
				this.menuCursorSprite.currentFrame = 1;
				this.menuCursorSprite.x = GameScreen.screenWidth / 2 - 27;
				this.menuCursorSprite.y = 290 - 10;
				this.menuCursorSprite.draw(this.bufferGraphics);
			}
				break;
			case 2: {
				this.menuCursorSprite.currentFrame = 2;
				this.menuCursorSprite.x = GameScreen.screenWidth / 2 - 27;
				this.menuCursorSprite.y = 290 - 10;
				this.menuCursorSprite.draw(this.bufferGraphics);
			}
				break;
			case 3: {
				this.menuCursorSprite.currentFrame = 3;
				this.menuCursorSprite.x = GameScreen.screenWidth / 2 - 27;
				this.menuCursorSprite.y = 290 - 10;
				this.menuCursorSprite.draw(this.bufferGraphics);
			}
				break;
			case 4: {
				this.menuCursorSprite.currentFrame = 4;
				this.menuCursorSprite.x = GameScreen.screenWidth / 2 - 27;
				this.menuCursorSprite.y = 290 - 10;
				this.menuCursorSprite.draw(this.bufferGraphics);
			}
				break;
			default:
				break;
		}
	}

	/**
	 * Per-frame play step. For the first 10 frames only the loading bar and level title are shown.
	 * After that, updates run in drawing order, so later calls paint on top. While quitPrompt is set
	 * nothing moves, and the quit prompt is drawn over the frozen last frame.
	 */
	private void drawGame(final Graphics graphics) {
		// Menu assets are released on every play frame; after the first, this only nulls fields
		// that are already null.
		this.releaseMenuResources();
		if (!this.quitPrompt) {
			// Because loadProgress does not count while the prompt is up, a prompt opened during
			// loading leaves the remaining loading frames for after resuming.
			++this.loadProgress;
		}
		if (this.loadProgress <= 10) {
			this.drawBackground();
			this.drawLoading();
			this.drawLevelTitle();
		}
		if (this.loadProgress > 10 && !this.quitPrompt) {
			this.drawBackground();
			this.moveWalls();
			this.updateFlydiskShots();
			this.updateBossStage();
			this.launchEnemyBalls();
			this.updateEnemyBalls();
			this.updateEnemies();
			this.updatePlayerBalls();
			this.updateFood();
			this.drawLives();
			this.drawLevelNumber();
			this.animatePlayer();
			this.updatePlayer();
			// Levels above 1 also show the title for the first 12 frames after setupLevel.
			if (this.level > 1) {
				++this.levelTicks;
				if (this.levelTicks < 13) {
					this.drawLevelTitle();
				}
			}
			// The cannon is hidden during the hit animation.
			if (this.playerSprite.hitAnimation == 0) {
				this.drawCannon();
			}
			// Collisions use the positions after this frame's moves. Game over is checked right
			// after them, so a life lost now starts the sequence in the same frame.
			this.handleCollisions();
			this.checkEnemyCollisions();
			this.handleGameOver();
			this.drawPassGame();
			this.advanceLevel();
		}
		if (this.quitPrompt) {
			this.drawQuitButton();
		}
	}

	private void drawMessage(final String line1, final String line2) {
		this.bufferGraphics.setFont(GameScreen.smallFont);
		this.bufferGraphics.setColor(187, 171, 93);
		this.bufferGraphics.fillRect(0, 84, GameScreen.screenWidth, 3);
		this.bufferGraphics.setColor(103, 102, 100);
		this.bufferGraphics.fillRect(0, 87, GameScreen.screenWidth,
				GameScreen.screenHeight - 87);
		this.bufferGraphics.setColor(255, 255, 255);
		this.bufferGraphics.drawString(line1, 2, 90, 0);
		this.bufferGraphics.drawString(line2, 2, 105, 0);
	}

	// 在 (x, y) 处裁剪绘制图片中 (srcX, srcY) 起、宽 width 高 height 的区域，transform 选择翻转方式
	public void drawClipped(final Graphics graphics, final Image image, final int srcX,
			final int srcY, final int width, final int height, final int unused,
			final int x, final int y, final int transform) {
		// Every mode clips to width x height at (x, y) and restores the full-screen clip afterwards.
		if (transform == 0) {
			// Drawing the image offset by the source corner puts that region under the clip: srcY
			// 55 at y 182 draws the image from y 127, so row 55 lands at y 182.
			graphics.setClip(x, y, width, height);
			graphics.drawImage(image, x - srcX, y - srcY, 0);
			graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		}
		if (transform == 1) {
			graphics.setClip(x, y, width, height);
			// After the flip, source columns srcX .. srcX + width lie imageWidth - srcX - width from
			// the left, hence this x. Example: with a 100-wide image, srcX = 10, width = 20 and x =
			// 50, the image is drawn at -20, so the mirrored columns fill 50 to 70.
			DirectUtils.getDirectGraphics(graphics).drawImage(image,
					x + srcX + width - image.getWidth(), y - srcY, 0, DirectGraphics.FLIP_HORIZONTAL);
			graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		}
		if (transform == 2) {
			graphics.setClip(x, y, width, height);
			DirectUtils.getDirectGraphics(graphics).drawImage(image,
					x + srcX + width - image.getWidth(), y - srcY, 0, DirectGraphics.ROTATE_180);
			graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		}
		if (transform == 3) {
			graphics.setClip(x, y, width, height);
			DirectUtils.getDirectGraphics(graphics).drawImage(image,
					x + srcX + width - image.getWidth(), y - srcY, 0, DirectGraphics.FLIP_VERTICAL);
			graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		}
	}

	// 按换行符或最大宽度 maxWidth 把文本拆成多行
	public String[] wrapText(final String s, final int maxWidth, final Font font) {
		// Builds lines character by character, measuring each character with the font, and returns
		// them in order.
		final Vector vector = new Vector();
		int lineCount = 0;
		final int length = s.length();
		int i = 0;
		do {
			int lineWidth = 0;
			boolean newline = false;
			final int beginIndex = i;
			for (; i < length; ++i) {
				// A newline ends the line, is consumed and is left out of it: the text ab,
				// newline, cd gives the lines ab and cd.
				if (s.charAt(i) == '\n') {
					++i;
					newline = true;
					break;
				}
				lineWidth += font.stringWidth(new StringBuffer().append("")
						.append(s.charAt(i)).toString());
				// A character pushing the width past maxWidth ends the line without being consumed,
				// so it starts the next line. If a single character is wider than maxWidth, the line
				// stays empty and i never advances. maxWidth must thus exceed the widest character.
				if (lineWidth > maxWidth) {
					break;
				}
			}
			// An empty string still yields one empty line, since the loop body runs once. A
			// trailing newline adds no empty line after it.
			++lineCount;
			if (newline) {
				vector.addElement(s.substring(beginIndex, i - 1));
			} else {
				vector.addElement(s.substring(beginIndex, i));
			}
		} while (i < length);
		// lineCount matches the vector's size, so copyInto fills the array exactly.
		final String[] array = new String[lineCount];
		vector.copyInto(array);
		return array;
	}
}
