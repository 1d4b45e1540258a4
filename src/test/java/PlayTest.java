/*
 * Plays level 1 through key presses while the game's own frame thread runs, so every check waits
 * on the clock for an effect to appear instead of counting frames. It covers walking, aiming the
 * shots, enemies falling and shooting, walls scrolling, the life and level icons, and walls being
 * dragged.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Level 1 played through the keys while the game's own frame thread runs. */
public class PlayTest {
	private static boolean any(Sprite[] sprites) {
		for (int i = 0; i < sprites.length; i++) {
			if (sprites[i].visible) {
				return true;
			}
		}
		return false;
	}

	/** Presses the key again while a hit animation has refused it, as a player would. */
	private static boolean hold(GameScreen screen, int key) throws Exception {
		// A press is not held. When a hit animation refused it, dx stays 0 and the key is pressed
		// again. The method always returns true so the waitFor condition goes on to its position
		// check.
		if (((Sprite) Emulator.get(screen, "playerSprite")).dx == 0) {
			screen.keyPressed(key);
		}
		return true;
	}

	@Test
	public void playerMovesAimsAndShootsEnemiesFallAndShootWallsScrollAndDrag() throws Exception {
		Emulator.start("TheMIDlet");
		GameScreen screen = Emulator.screen();
		Emulator.skipToMenu(screen);
		screen.keyPressed(-5);
		Emulator.waitFor("level 1", () -> Emulator.getInt(screen, "loadProgress") > 10);

		Sprite player = (Sprite) Emulator.get(screen, "playerSprite");
		int x = player.x;
		Emulator.waitFor("the player to walk right", () -> hold(screen, 54) && player.x > x);
		screen.keyReleased(54);
		assertEquals(0, player.dx);
		Emulator.waitFor("a shot", () -> any((Sprite[]) Emulator.get(screen, "playerBallSprites")));
		screen.keyPressed(51);
		Sprite[] shots = (Sprite[]) Emulator.get(screen, "playerBallSprites");
		// Key 3 aims the shots up and right, 12 pixels a frame on each axis.
		Emulator.waitFor("shots up and right", () -> shots[0].dx == 12 && shots[0].dy == -12);

		Sprite enemy = ((Sprite[]) Emulator.get(screen, "enemySprites"))[0];
		int y = enemy.y;
		Emulator.waitFor("an enemy to fall", () -> enemy.y != y);
		Emulator.waitFor("an enemy shot", () -> any((Sprite[]) Emulator.get(screen, "enemyBallSprites")));
		Sprite wall = ((Sprite[]) Emulator.get(screen, "wallSprites"))[0];
		int wallY = wall.y;
		Emulator.waitFor("the walls to scroll", () -> wall.y != wallY);
		Emulator.waitFor("the lives", () -> Emulator.pixel(screen, 235, 10) == Emulator.colour("life"));
		Emulator.waitFor("the level number", () -> Emulator.pixel(screen, 5, 5) == Emulator.colour("num"));

		Emulator.waitFor("the walls to be dragged", () -> hold(screen, 52) && wall.x > -40);
	}
}
