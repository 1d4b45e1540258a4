import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Test helper: starts a MIDlet in MicroEmulator, in-process and headless, as a 240 x 320 device,
 * waits for what it shows and reaches into the game's own fields and methods.
 */
class Emulator {
	interface Condition {
		boolean holds() throws Exception;
	}

	static void start(String midlet) {
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
				"--resizableDevice", "240", "320", midlet});
	}

	static Displayable current() {
		return Display.getDisplay(TheMIDlet.instance).getCurrent();
	}

	/** Waits for the condition, with a deadline far above what a slow machine needs. */
	static void waitFor(String what, Condition condition) throws Exception {
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(10);
		}
	}

	static GameScreen screen() throws Exception {
		waitFor("the game screen", () -> current() instanceof GameScreen);
		return (GameScreen) current();
	}

	/** Skips the splash with a key and waits for the menu's intro to end, as a player would. */
	static void skipToMenu(GameScreen screen) throws Exception {
		waitFor("the splash to be drawn", () -> is(screen, "painted"));
		screen.keyPressed(-5);
		waitFor("the menu's intro", () -> getInt(screen, "logoProgress") >= 150);
	}

	/** Returns once the display has handled every event queued before this call. */
	static void flushEvents() throws Exception {
		final boolean[] done = {false};
		Display.getDisplay(TheMIDlet.instance).callSerially(() -> done[0] = true);
		waitFor("the display's events", () -> done[0]);
	}

	private static Field field(Object target, String name) throws Exception {
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	static Object get(Object target, String name) throws Exception {
		return field(target, name).get(target);
	}

	static int getInt(Object target, String name) throws Exception {
		return ((Number) get(target, name)).intValue();
	}

	static boolean is(Object target, String name) throws Exception {
		return (Boolean) get(target, name);
	}

	static void set(Object target, String name, Object value) throws Exception {
		field(target, name).set(target, value);
	}

	/** Calls the method of that name, which the game's classes declare only once. */
	static Object call(Object target, String name, Object... args) throws Exception {
		for (Method method : target.getClass().getDeclaredMethods()) {
			if (method.getName().equals(name)) {
				method.setAccessible(true);
				return method.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	/** The colour of what the game drew last at (x, y). */
	static int pixel(GameScreen screen, int x, int y) throws Exception {
		return pixel((Image) get(screen, "backBuffer"), x, y);
	}

	/** The one colour of a placeholder image. */
	static int colour(String image) throws Exception {
		return pixel(Image.createImage("/" + image + ".png"), 0, 0);
	}
}
