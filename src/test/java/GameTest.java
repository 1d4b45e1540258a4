/*
 * Tests the game screen's splash, menu pages, loading, levels, collisions, quit prompt and sound
 * by calling paint and keyPressed directly, with the frame thread stopped in setup, so every frame
 * and key is counted exactly. All tests share one screen. menu() and play() bring its fields back,
 * through reflection, to the main menu or to a fresh level 1. Collision tests skip the frames:
 * they place sprites by hand and call the game's collision methods by name, so nothing moves
 * between placing and checking.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The game alone, in an emulator of its own, with its frame thread stopped: each test runs the
 * frames itself, one paint a frame, and presses keys between them as the emulator does.
 */
public class GameTest {
	/**
	 * Shared by every test, and the game keeps its fields between them, so each test rebuilds the
	 * state it reads through menu(), play() or direct field writes.
	 */
	private static GameScreen screen;
	/**
	 * Only a target for paint: pixel() reads the game's own back buffer, never this image.
	 */
	private static Graphics graphics;

	@BeforeClass
	public static void startTheGameAndTakeOverItsFrames() throws Exception {
		Emulator.start("TheMIDlet");
		screen = Emulator.screen();
		// Clearing the static flag ends the game's frame loop, and the join waits for that thread
		// to finish, so no frame of its own slips in between the ones the tests paint.
		GameScreen.running = false;
		((Thread) Emulator.get(screen, "thread")).join();
		graphics = Image.createImage(240, 320).getGraphics();
	}

	private static void frames(int count) {
		for (int i = 0; i < count; i++) {
			screen.paint(graphics);
		}
	}

	private static void press(int key) {
		screen.keyPressed(key);
	}

	private static int number(String field) throws Exception {
		return Emulator.getInt(screen, field);
	}

	private static boolean is(String field) throws Exception {
		return Emulator.is(screen, field);
	}

	private static Object get(String field) throws Exception {
		return Emulator.get(screen, field);
	}

	private static void set(String field, Object value) throws Exception {
		Emulator.set(screen, field, value);
	}

	private static Sprite sprite(String field) throws Exception {
		return (Sprite) get(field);
	}

	private static Sprite[] sprites(String field) throws Exception {
		return (Sprite[]) get(field);
	}

	private static int pixel(int x, int y) throws Exception {
		return Emulator.pixel(screen, x, y);
	}

	/** The main menu after its intro, as a finished game leaves it, with the cursor on start. */
	private static void menu() throws Exception {
		// The byte casts match the field's type, since Field.set does not narrow an Integer into a
		// byte field and would throw. Sound is turned back on because a test may have left it off.
		// The ten frames run before any test reads the menu.
		Emulator.call(screen, "resetToMenu");
		set("state", (byte) 1);
		set("menuMode", 0);
		set("menuIndex", 0);
		set("pausedByHide", false);
		SoundPlayer.enabled = true;
		frames(10);
	}

	/** Level 1 after its loading frames, started from the menu. */
	private static void play() throws Exception {
		// Select on the first item starts loading, and the enemies first move on the eleventh
		// frame after it, as the loading test shows, so eleven frames leave level 1 running.
		menu();
		press(-5);
		frames(11);
	}

	/** Moves every enemy out of the way, with only the food and the given sprite left to hit. */
	private static void clearField() throws Exception {
		// Parked to the right and above the top so no enemy meets the shots or touches placed by
		// hand.
		for (Sprite enemy : sprites("enemySprites")) {
			enemy.x = 200;
			enemy.y = -100;
		}
		sprite("foodSprite").visible = false;
	}

	private static void shoot(Sprite target) throws Exception {
		// Only the first player shot is used, put on the target's own position so the two always
		// overlap.
		Sprite shot = sprites("playerBallSprites")[0];
		shot.visible = true;
		shot.x = target.x;
		shot.y = target.y;
	}

	private static void framesUntil(Emulator.Condition condition) throws Exception {
		// Bounded so that a state which never comes fails the test instead of hanging it.
		for (int frame = 1; frame <= 100; frame++) {
			frames(1);
			if (condition.holds()) {
				return;
			}
		}
		throw new AssertionError("not within 100 frames");
	}

	@Test
	public void splashShowsMThenFlashThenTheMenuAfterTwentyFiveFramesAndAnyKeySkipsIt() throws Exception {
		set("state", (byte) 0);
		set("stateTicks", 0);
		// Trace: after frame 1 the m image is shown; by frame 15 the flash image; at frame 24 the
		// state is still 0, and frame 25 turns it to 1, the menu.
		frames(1);
		assertEquals(Emulator.colour("m"), pixel(120, 160));
		frames(14);
		assertEquals(Emulator.colour("flash"), pixel(120, 160));
		frames(9);
		assertEquals(0, number("state"));
		frames(1);
		assertEquals(1, number("state"));

		set("state", (byte) 0);
		frames(1);
		// A number key (55, key 7) on the splash switches to the menu at once, with no frame
		// needed.
		press(55);
		assertEquals(1, number("state"));
	}

	@Test
	public void menuCursorMovesOnAndSelectOpensTheItem() throws Exception {
		menu();
		// The menu image is checked near the bottom, after the ten frames of menu().
		assertEquals(Emulator.colour("menu"), pixel(100, 285));
		// The cursor sprite takes the new item as its frame only when a frame is painted, hence
		// the frame before the check.
		press(-2);
		frames(1);
		assertEquals(1, sprite("menuCursorSprite").currentFrame);
		press(-5);
		assertEquals(1, number("menuMode"));
	}

	@Test
	public void menuIndexWrapsBothWaysAndSelectLeftSoftKeyOrFiveOpen() throws Exception {
		menu();
		// Five items, 0 to 4: up and left step back, down and right step on, and both wrap, so up
		// from 0 gives 4 and right from 4 gives 0.
		press(-1);
		assertEquals(4, number("menuIndex"));
		press(-4);
		assertEquals(0, number("menuIndex"));
		press(-3);
		assertEquals(4, number("menuIndex"));
		press(-2);
		assertEquals(0, number("menuIndex"));
		// Two downs reach item 2, which the left soft key opens as mode 2. The right soft key
		// closes it with the index still 2, so one down and key 5 (53) open item 3.
		press(-2);
		press(-2);
		press(-6);
		assertEquals(2, number("menuMode"));
		press(-7);
		press(-2);
		press(53);
		assertEquals(3, number("menuMode"));
	}

	@Test
	public void soundPageTogglesWithUpAndDownAndClosesWithSelectOrRightSoftKey() throws Exception {
		menu();
		press(-2);
		press(-5);
		frames(1);
		assertEquals(1, number("menuMode"));
		// The sound page's pixel at (2, 2) reads 0x010101 only after a frame is painted.
		assertEquals(0x010101, pixel(2, 2));
		// Up turns the static SoundPlayer.enabled off and down turns it on, each with one key and
		// no frame.
		press(-1);
		assertFalse(SoundPlayer.enabled);
		press(-2);
		assertTrue(SoundPlayer.enabled);
		press(-7);
		assertEquals(0, number("menuMode"));
		// The index is still 1, so the first select reopens the sound page and the second closes
		// it.
		press(-5);
		press(-5);
		assertEquals(0, number("menuMode"));
	}

	@Test
	public void helpTextIsWrappedToTheScreenScrollsAndCloses() throws Exception {
		menu();
		press(-2);
		press(-2);
		press(-5);
		frames(1);
		// The wrapped lines exist only after the page's first paint; each must fit in 222 pixels
		// in the small plain system font.
		String[] lines = (String[]) get("helpText");
		assertTrue(lines.length > 11);
		for (String line : lines) {
			assertTrue(line, Font.getFont(0, 0, 8).stringWidth(line) <= 222);
		}
		press(-2);
		frames(1);
		assertEquals(1, number("scrollOffset"));
		// The right soft key closes the page and also clears helpText and scrollOffset, so the
		// next page starts unwrapped and at its top.
		press(-7);
		assertEquals(0, number("menuMode"));
		assertNull(get("helpText"));
		assertEquals(0, number("scrollOffset"));
	}

	@Test
	public void scrollingStopsAtTheTopAndWithTwoLinesLeft() throws Exception {
		menu();
		set("menuIndex", 2);
		press(-5);
		frames(1);
		// Up at offset 0 leaves the offset at 0.
		press(-1);
		frames(1);
		assertEquals(0, number("scrollOffset"));
		// The last offset keeps two lines on screen: with 20 lines it is 18, and the three extra
		// downs past it must leave it there.
		int last = ((String[]) get("helpText")).length - 2;
		for (int i = 0; i < last + 3; i++) {
			press(-2);
			frames(1);
		}
		assertEquals(last, number("scrollOffset"));
	}

	@Test
	public void aboutPageShowsTheAboutTextAndCloses() throws Exception {
		menu();
		set("menuIndex", 3);
		press(-5);
		frames(1);
		String[] lines = (String[]) get("helpText");
		// The about page reuses helpText, here exactly three lines, the third matched by its
		// opening characters.
		assertEquals(3, lines.length);
		assertTrue(lines[2].startsWith("客服邮箱"));
		press(-5);
		assertEquals(0, number("menuMode"));
	}

	@Test
	public void hiddenMenuWaitsForFiveAndHiddenPlayOpensTheQuitPrompt() throws Exception {
		menu();
		// While hidden in the menu, the frame paints black at the left edge and keys other than 5
		// are dropped, so down leaves index 0. Key 5 (53) brings the drawing back, and down then
		// moves to 1.
		screen.hideNotify();
		frames(1);
		assertEquals(0, pixel(2, 160));
		press(-2);
		assertEquals(0, number("menuIndex"));
		press(53);
		frames(1);
		assertNotEquals(0, pixel(2, 160));
		press(-2);
		assertEquals(1, number("menuIndex"));

		// Hidden during play, the level stops: loadProgress does not change over two frames, and
		// the quit prompt image appears at the bottom right.
		play();
		screen.hideNotify();
		int progress = number("loadProgress");
		frames(2);
		assertEquals(progress, number("loadProgress"));
		assertEquals(Emulator.colour("quit"), pixel(220, 300));
	}

	@Test
	public void startShowsTheLoadingBarAndTitleForTenFramesThenLevelOne() throws Exception {
		menu();
		press(-5);
		assertEquals(2, number("state"));
		frames(1);
		// The bar's top row is 160 + 20 + the font height + 4; with a font 16 high that is row
		// 200, and row 203 must be the colour 29372.
		int bar = 160 + 20 + Font.getFont(0, 0, 8).getHeight() + 4;
		assertEquals(29372, pixel(30, bar + 3));
		assertEquals(Emulator.colour("gameLevel"), pixel(75, 130));
		Sprite enemy = sprites("enemySprites")[0];
		int y = enemy.y;
		// The enemy holds its place through the first ten loading frames and moves on the
		// eleventh, the count play() relies on.
		frames(9);
		assertEquals(y, enemy.y);
		frames(1);
		assertNotEquals(y, enemy.y);
		assertEquals(1, number("level"));
	}

	@Test
	public void levelNumberShowsOneDigitUpToNineAndTwoFromTen() throws Exception {
		// Called by name to draw without a frame. Level 5 draws one digit, frame 5 at x 3, and
		// leaves x 12 free; level 12 leaves the sprite on the units digit, frame 2 at x 10, with
		// digits drawn at both x 5 and x 12.
		play();
		set("level", 5);
		Emulator.call(screen, "drawLevelNumber");
		Sprite digits = sprite("levelNumberSprite");
		assertEquals(5, digits.currentFrame);
		assertEquals(3, digits.x);
		assertNotEquals(Emulator.colour("num"), pixel(12, 5));
		set("level", 12);
		Emulator.call(screen, "drawLevelNumber");
		assertEquals(2, digits.currentFrame);
		assertEquals(10, digits.x);
		assertEquals(Emulator.colour("num"), pixel(5, 5));
		assertEquals(Emulator.colour("num"), pixel(12, 5));
	}

	@Test
	public void movementIsRefusedInTheHitAnimationAfterTheLevelIsClearedAndAfterDeath() throws Exception {
		play();
		Sprite player = sprite("playerSprite");
		Sprite cannon = sprite("cannonSprite");
		// While hitAnimation is non-zero, key 6 sets no speed, yet key 1 still turns the cannon to
		// frame 1. A cleared level blocks both moving and aiming (key 3 leaves frame 1), death
		// blocks moving, and with neither, key 6 sets dx to 2.
		player.hitAnimation = 1;
		press(54);
		assertEquals(0, player.dx);
		press(49);
		assertEquals(1, cannon.currentFrame);
		player.hitAnimation = 0;
		set("levelClear", true);
		press(54);
		press(51);
		assertEquals(0, player.dx);
		assertEquals(1, cannon.currentFrame);
		set("levelClear", false);
		set("playerDead", true);
		press(54);
		assertEquals(0, player.dx);
		set("playerDead", false);
		press(54);
		assertEquals(2, player.dx);
	}

	@Test
	public void anEnemyDiesOnTheSecondHitAndCountsAsAKill() throws Exception {
		play();
		clearField();
		Sprite enemy = sprites("enemySprites")[0];
		enemy.x = 100;
		// The first shot only spends itself: the enemy stays visible and killCount is unchanged;
		// the second hides the enemy and adds one kill.
		enemy.y = 100;
		int kills = number("killCount");
		shoot(enemy);
		Emulator.call(screen, "handleCollisions");
		assertTrue(enemy.visible);
		assertFalse(sprites("playerBallSprites")[0].visible);
		assertEquals(kills, number("killCount"));
		shoot(enemy);
		Emulator.call(screen, "handleCollisions");
		assertFalse(enemy.visible);
		assertEquals(kills + 1, number("killCount"));
	}

	@Test
	public void fiveEnemyShotsCostOneLifeATouchCostsOneAtOnceAndTheHitAnimationShields() throws Exception {
		play();
		clearField();
		Sprite player = sprite("playerSprite");
		Sprite shot = sprites("enemyBallSprites")[0];
		// Each pass puts the enemy shot on the player and runs one check. Lives read 5 before each
		// of the five hits and 4 after the fifth, which also starts the hit animation.
		for (int hit = 1; hit <= 5; hit++) {
			assertEquals(5, number("lives"));
			shot.visible = true;
			shot.x = player.x;
			shot.y = player.y;
			Emulator.call(screen, "checkEnemyBallHit", 0);
		}
		assertEquals(4, number("lives"));
		assertEquals(1, player.hitAnimation);
		// A sixth shot during the animation must leave the player's collisionMargin at 0.
		shot.visible = true;
		Emulator.call(screen, "checkEnemyBallHit", 0);
		assertEquals(0, player.collisionMargin);

		Sprite enemy = sprites("enemySprites")[0];
		enemy.x = player.x;
		enemy.y = player.y;
		// A touching enemy costs nothing while hitAnimation is 1; once it is 0 the same touch
		// costs one life at once and hides the enemy.
		Emulator.call(screen, "checkEnemyCollisions");
		assertEquals(4, number("lives"));
		player.hitAnimation = 0;
		Emulator.call(screen, "checkEnemyCollisions");
		assertEquals(3, number("lives"));
		assertFalse(enemy.visible);
	}

	@Test
	public void everySecondHitOnTheFoodGivesALifeButNeverMoreThanFive() throws Exception {
		play();
		clearField();
		Sprite food = sprite("foodSprite");
		set("lives", 3);
		// From 3 lives the expected values run 3, 4, 4, 5: only even hits add a life. The two
		// extra hits, which would make 6, leave 5.
		for (int hit = 1; hit <= 4; hit++) {
			food.visible = true;
			food.x = 150;
			food.y = 150;
			shoot(food);
			Emulator.call(screen, "handleCollisions");
			assertEquals(hit < 2 ? 3 : hit < 4 ? 4 : 5, number("lives"));
		}
		for (int hit = 1; hit <= 2; hit++) {
			food.visible = true;
			food.y = 150;
			shoot(food);
			Emulator.call(screen, "handleCollisions");
		}
		assertEquals(5, number("lives"));
	}

	@Test
	public void bossComesAtEightyKillsOnLevelOneAndEightyHitsBuildLevelTwo() throws Exception {
		play();
		set("killCount", 80);
		// Reaching 80 kills on level 1 brings bossSprite on the next frame. A collisionMargin of
		// 79 means one shot completes the 80 hits, after which the boss hides and the bomb sprite
		// shows frame 1.
		frames(1);
		Sprite boss = sprite("bossSprite");
		assertNotNull(boss);
		boss.collisionMargin = 79;
		shoot(boss);
		frames(1);
		assertFalse(boss.visible);
		assertEquals(1, sprite("bombSprite").currentFrame);
		// Taken before the level changes, so the check below reads this player, which must have
		// left REALIZED, that is, been started.
		Player music = (Player) Emulator.get(get("sound"), "player");
		framesUntil(() -> number("level") == 2);
		assertNotEquals(Player.REALIZED, music.getState());
		// Level 2 is built with 8 walls and 7 enemies, and its background and wall images are
		// identified by their single colours.
		assertEquals(8, sprites("wallSprites").length);
		assertEquals(Emulator.colour("gameback"), Emulator.pixel((Image) get("gameBackImage"), 0, 0));
		assertEquals(Emulator.colour("boli"), Emulator.pixel(sprites("wallSprites")[0].image, 0, 0));
		assertEquals(7, sprites("enemySprites").length);
	}

	@Test
	public void bossThresholdIsSeventyKillsALevelPlusTenAndTheEvenBossTakes150Hits() throws Exception {
		// The threshold is 70 × level + 10: 79 kills on level 1 (threshold 80) and 149 on level 2
		// (threshold 150) bring no boss, while 150 does.
		play();
		set("killCount", 79);
		frames(1);
		assertFalse(is("bossStage"));
		set("level", 2);
		// This pair rebuilds the field for the level just set, without the loading frames.
		Emulator.call(screen, "clearLevelSprites");
		Emulator.call(screen, "setupLevel");
		set("killCount", 149);
		frames(1);
		assertFalse(is("bossStage"));
		set("killCount", 150);
		frames(1);
		// Level 2's boss is boss1Sprite. A margin of 148 needs two more hits to reach 150, so it
		// survives the first shot and falls to the second.
		Sprite boss = sprite("boss1Sprite");
		boss.collisionMargin = 148;
		shoot(boss);
		frames(1);
		assertTrue(boss.visible);
		shoot(boss);
		frames(1);
		assertFalse(boss.visible);
		assertTrue(is("bossDefeated"));

		// Two enemies that die in one frame take the count past the threshold, not onto it.
		play();
		set("killCount", 79);
		clearField();
		Sprite[] enemies = sprites("enemySprites");
		// Two enemies 40 pixels apart, each already hit once and each met by its own shot, so one
		// call kills both and takes 79 straight to 81.
		for (int i = 0; i < 2; i++) {
			enemies[i].visible = true;
			enemies[i].x = 60 + 40 * i;
			enemies[i].y = 100;
			enemies[i].collisionMargin = 1;
			Sprite shot = sprites("playerBallSprites")[i];
			shot.visible = true;
			shot.x = enemies[i].x;
			shot.y = enemies[i].y;
		}
		Emulator.call(screen, "handleCollisions");
		assertEquals(81, number("killCount"));
		frames(1);
		assertTrue(is("bossStage"));
		assertNotNull(sprite("bossSprite"));
	}

	@Test
	public void gameOverShowsTheExplosionImageAndMusicThenTheMenuAndANewGameStartsAfresh() throws Exception {
		play();
		set("lives", 0);
		// Trace: the frame after lives reach 0 shows explosion frame 1; at frame 21 the game-over
		// image is up; the music must reach CLOSED before 13 more frames bring back the menu in
		// mode 0.
		frames(1);
		assertEquals(1, sprite("explosionSprite").currentFrame);
		frames(20);
		assertEquals(Emulator.colour("gameover"), pixel(120, 160));
		Player music = (Player) Emulator.get(get("sound"), "player");
		frames(2);
		// CLOSED means the music has ended, as the last SoundPlayer test shows.
		Emulator.waitFor("the music to play and end", () -> music.getState() == Player.CLOSED);
		frames(13);
		assertEquals(1, number("state"));
		assertEquals(0, number("menuMode"));
		frames(1);
		// A new game from this menu starts on level 1 with 5 lives, so nothing of the lost game
		// carries over.
		press(-5);
		frames(11);
		assertEquals(1, number("level"));
		assertEquals(5, number("lives"));
	}

	@Test
	public void clearingLevelFifteenShowsThePassImageThenTheMenu() throws Exception {
		// Clearing level 15 sets gameWon within 100 frames, the next frame shows the pass image,
		// and a later return to the menu clears gameWon.
		play();
		set("level", 15);
		set("levelClear", true);
		framesUntil(() -> is("gameWon"));
		frames(1);
		assertEquals(Emulator.colour("passgame"), pixel(120, 160));
		framesUntil(() -> number("state") == 1);
		assertFalse(is("gameWon"));
	}

	@Test
	public void quitPromptFreezesPlayAndConfirmsResumeOrBackToTheMenu() throws Exception {
		play();
		// The left soft key opens the quit prompt. Play freezes, key 6 sets no speed, and key 8
		// moves the choice so that select goes back to the menu. Opened and confirmed at once
		// instead, select resumes play.
		press(-6);
		int progress = number("loadProgress");
		frames(2);
		assertEquals(progress, number("loadProgress"));
		press(54);
		assertEquals(0, sprite("playerSprite").dx);
		press(56);
		press(-5);
		assertEquals(1, number("state"));

		play();
		press(-6);
		press(-5);
		assertFalse(is("quitPrompt"));
		progress = number("loadProgress");
		frames(1);
		// loadProgress grows by one each play frame, so one frame after resuming it must be one
		// higher.
		assertEquals(progress + 1, number("loadProgress"));
	}

	@Test
	public void quitChoiceWrapsBothWaysAndTheBackPressThatOpensThePromptDoesNotConfirmIt() throws Exception {
		play();
		// exitSelection is static and survives between tests, so it is set first. The left soft
		// key that opens the prompt leaves it open, in state 2. With two choices, down, key 2, up
		// and key 8 each switch between 0 and 1.
		GameScreen.exitSelection = 1;
		press(-6);
		assertTrue(is("quitPrompt"));
		assertEquals(2, number("state"));
		press(-2);
		assertEquals(0, GameScreen.exitSelection);
		press(50);
		assertEquals(1, GameScreen.exitSelection);
		press(-1);
		assertEquals(0, GameScreen.exitSelection);
		press(56);
		press(56);
		assertEquals(0, GameScreen.exitSelection);
	}

	@Test
	public void soundPlayerPlaysOnlyWhenSoundIsOnAndCloseReleasesIt() throws Exception {
		// Made outside the game. A loaded player is REALIZED; play leaves it so while sound is off
		// and starts it only when sound is on; close nulls the field and closes the player.
		SoundPlayer sound = new SoundPlayer("/return.mid");
		Player player = (Player) Emulator.get(sound, "player");
		assertEquals(Player.REALIZED, player.getState());
		SoundPlayer.enabled = false;
		sound.play();
		assertEquals(Player.REALIZED, player.getState());
		SoundPlayer.enabled = true;
		sound.play();
		assertNotEquals(Player.REALIZED, player.getState());
		sound.close();
		assertNull(Emulator.get(sound, "player"));
		assertEquals(Player.CLOSED, player.getState());
	}

	@Test
	public void closeAfterAFailedLoadOrAfterTheMusicHasEndedDoesNotThrow() throws Exception {
		// A missing resource leaves the player null, and close must still return. Close after the
		// music ended, when the player has already reached CLOSED, must return too and clear the
		// field.
		SoundPlayer missing = new SoundPlayer("/missing.mid");
		assertNull(Emulator.get(missing, "player"));
		missing.close();
		SoundPlayer sound = new SoundPlayer("/result.mid");
		Player player = (Player) Emulator.get(sound, "player");
		SoundPlayer.enabled = true;
		sound.play();
		Emulator.waitFor("the music to end", () -> player.getState() == Player.CLOSED);
		sound.close();
		assertNull(Emulator.get(sound, "player"));
	}
}
