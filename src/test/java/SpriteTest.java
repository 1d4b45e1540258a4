/*
 * Tests Sprite's frame cutting, drawing, movement and three collision modes, and GameScreen's
 * wrapText and drawClipped, on RGB images built in code so every pixel's colour is known. The
 * emulator is started only to obtain a screen; no frames are driven. The collision cases fix the
 * edges: shapes that merely touch do not collide, and one pixel of overlap does.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Sprite and the drawing helpers of GameScreen, on the images of a running emulator. */
public class SpriteTest {
	private static final int RED = 0xFF0000, GREEN = 0x00FF00, BLUE = 0x0000FF, WHITE = 0xFFFFFF;
	private static GameScreen screen;

	@BeforeClass
	public static void startTheEmulator() throws Exception {
		Emulator.start("TheMIDlet");
		screen = Emulator.screen();
	}

	private static Image image(int width, int height, int... colours) {
		int[] rgb = new int[width * height];
		for (int i = 0; i < rgb.length; i++) {
			rgb[i] = 0xFF000000 | colours[i % colours.length];
		}
		return Image.createRGBImage(rgb, width, height, false);
	}

	private static Sprite square(int x, int y) throws Exception {
		Sprite sprite = new Sprite(image(10, 10, RED), 1);
		sprite.x = x;
		sprite.y = y;
		return sprite;
	}

	private static Image canvas() {
		Image canvas = Image.createImage(240, 320);
		Graphics g = canvas.getGraphics();
		g.setColor(WHITE);
		g.fillRect(0, 0, 240, 320);
		return canvas;
	}

	@Test
	public void framesAreCutFromAStripDrawnClippedAndMoved() throws Exception {
		// A 30 x 10 strip in three 10-pixel bands (red, green, blue), cut into 3 frames, so frame
		// 1 is {x 10, y 0, width 10, height 10}.
		int[] strip = new int[30 * 10];
		for (int i = 0; i < strip.length; i++) {
			strip[i] = 0xFF000000 | (i % 30 < 10 ? RED : i % 30 < 20 ? GREEN : BLUE);
		}
		Sprite sprite = new Sprite(Image.createRGBImage(strip, 30, 10, false), 3);
		assertArrayEquals(new int[] {10, 0, 10, 10}, sprite.frames[1]);
		sprite.currentFrame = 1;
		sprite.x = 50;
		sprite.y = 50;
		Image canvas = canvas();
		// Frame 1 at (50, 50) fills 50 to 59 with green and nothing beyond, so only one frame is
		// drawn.
		sprite.draw(canvas.getGraphics());
		assertEquals(GREEN, Emulator.pixel(canvas, 50, 50));
		assertEquals(GREEN, Emulator.pixel(canvas, 59, 59));
		assertEquals(WHITE, Emulator.pixel(canvas, 49, 50));
		assertEquals(WHITE, Emulator.pixel(canvas, 60, 50));
		sprite.dx = 3;
		sprite.dy = -2;
		// move adds dx and dy once, so (50, 50) becomes (53, 48), and the sprite now overlaps a
		// square at (60, 45) in columns 60 to 62 and rows 48 to 54.
		sprite.move();
		assertEquals(53, sprite.x);
		assertEquals(48, sprite.y);
		assertTrue(sprite.collidesWith(square(60, 45)));
	}

	@Test
	public void spritesCollideOnlyPastTheirEdgesByPixelAreaRectangleAndCircle() throws Exception {
		Sprite a = square(0, 0);
		// By pixel area, squares at x 0 and x 10 only touch; at x 9 they share one column, 10
		// pixels. With pixelThreshold 10 that no longer counts and x 8, 20 pixels, is needed.
		assertFalse(a.collidesWith(square(10, 0)));
		assertTrue(a.collidesWith(square(9, 0)));
		a.pixelThreshold = 10;
		assertFalse(a.collidesWith(square(9, 0)));
		assertTrue(a.collidesWith(square(8, 0)));

		assertFalse(a.collidesWith(square(0, 10), Sprite.RECT));
		assertTrue(a.collidesWith(square(0, 9), Sprite.RECT));
		// hitOffsetY 2 and hitHeight 3 cut a's box to rows 2 to 4, so a square from row 5 misses
		// and one from row 4 hits.
		a.hitOffsetY = 2;
		a.hitHeight = 3;
		assertFalse(a.collidesWith(square(0, 5), Sprite.RECT));
		assertTrue(a.collidesWith(square(0, 4), Sprite.RECT));

		// Circles of radius 5 miss with x 10 apart and hit with x 9 apart.
		a.radius = 5;
		Sprite b = square(10, 0);
		b.radius = 5;
		assertFalse(a.collidesWith(b, Sprite.CIRCLE));
		b.x = 9;
		assertTrue(a.collidesWith(b, Sprite.CIRCLE));
	}

	@Test
	public void spritesCollideWithImagesOnlyPastTheirEdges() throws Exception {
		Image block = image(10, 10, BLUE);
		Sprite a = square(0, 0);
		assertFalse(a.collidesWithImage(block, 10, 0));
		assertTrue(a.collidesWithImage(block, 9, 0));
		assertFalse(a.collidesWithImage(block, 0, 10, Sprite.RECT));
		assertTrue(a.collidesWithImage(block, 0, 9, Sprite.RECT));
		// The hit box starts at the offset, as against sprites.
		a.hitOffsetY = 2;
		// The block covers rows -8 to 1, overlapping the plain square but not a box that starts at
		// row 2.
		assertFalse(a.collidesWithImage(block, 0, -8, Sprite.RECT));
		assertTrue(a.collidesWithImage(block, 0, 9, Sprite.RECT));
		a.radius = 10;
		assertFalse(a.collidesWithImage(block, 10, 0, Sprite.CIRCLE));
		assertTrue(a.collidesWithImage(block, 9, 0, Sprite.CIRCLE));
	}

	@Test
	public void invisibleSpritesNeverCollide() throws Exception {
		Sprite a = square(0, 0);
		Sprite b = square(0, 0);
		b.visible = false;
		assertFalse(a.collidesWith(b, Sprite.RECT));
		assertFalse(b.collidesWith(a, Sprite.RECT));
		assertFalse(b.collidesWithImage(image(10, 10, BLUE), 0, 0, Sprite.RECT));
	}

	@Test
	public void wrapTextSplitsAtNewlinesAndAtTheWidth() throws Exception {
		Font font = Font.getFont(0, 0, 8);
		// A trailing newline adds no empty line, while empty text still gives one empty line.
		assertArrayEquals(new String[] {"ab", "cd"}, screen.wrapText("ab\ncd\n", 200, font));
		assertArrayEquals(new String[] {""}, screen.wrapText("", 200, font));
		// Text with no spaces must still be split to the width, and the join shows no character is
		// lost or added.
		String text = "WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW";
		int width = font.stringWidth("WWWWW");
		String[] lines = screen.wrapText(text, width, font);
		assertTrue(lines.length > 1);
		StringBuffer joined = new StringBuffer();
		for (String line : lines) {
			assertTrue(font.stringWidth(line) <= width);
			joined.append(line);
		}
		assertEquals(text, joined.toString());
	}

	@Test
	public void drawClippedDrawsARegionPlainMirroredRotatedOrFlipped() throws Exception {
		// Top row red, green, blue, white; bottom row blue, blue, red, red.
		int[] rgb = {RED, GREEN, BLUE, WHITE, BLUE, BLUE, RED, RED};
		for (int i = 0; i < rgb.length; i++) {
			rgb[i] |= 0xFF000000;
		}
		Image image = Image.createRGBImage(rgb, 4, 2, false);
		// The corners top left, top right, bottom left and bottom right for each mode.
		int[][] expected = {
			{RED, WHITE, BLUE, RED},
			{WHITE, RED, RED, BLUE},
			{RED, BLUE, WHITE, RED},
			{BLUE, RED, RED, WHITE},
		};
		// Mode 0 draws plainly, 1 mirrors left-right, 2 turns 180 degrees and 3 flips top-bottom;
		// mode 1, for example, makes the top row white, blue, green, red.
		for (int mode = 0; mode < 4; mode++) {
			Image canvas = Image.createImage(240, 320);
			Graphics g = canvas.getGraphics();
			screen.drawClipped(g, image, 0, 0, 4, 2, 0, 10, 10, mode);
			int[] corners = {Emulator.pixel(canvas, 10, 10), Emulator.pixel(canvas, 13, 10),
					Emulator.pixel(canvas, 10, 11), Emulator.pixel(canvas, 13, 11)};
			assertArrayEquals("mode " + mode, expected[mode], corners);
			// The clip is the full 240 width again afterwards, so drawClipped leaves the caller's
			// clip as it was.
			assertEquals(240, g.getClipWidth());
		}
		Image canvas = canvas();
		// Region x 1, width 2, mirrored: green, blue become blue, green at columns 10 and 11, and
		// column 12 stays white.
		screen.drawClipped(canvas.getGraphics(), image, 1, 0, 2, 2, 0, 10, 10, 1);
		assertEquals(BLUE, Emulator.pixel(canvas, 10, 10));
		assertEquals(GREEN, Emulator.pixel(canvas, 11, 10));
		assertEquals(WHITE, Emulator.pixel(canvas, 12, 10));
	}
}
