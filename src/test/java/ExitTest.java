/*
 * Drives the menu through its keys to the exit item, then checks that the frame thread ends, the
 * static running flag is cleared and the MIDlet is destroyed.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The exit item of the menu, in an emulator of its own. */
public class ExitTest {
	@Test
	public void exitItemStopsTheFrameLoopAndEndsTheMidlet() throws Exception {
		Emulator.start("TheMIDlet");
		MIDlet midlet = TheMIDlet.instance;
		GameScreen screen = Emulator.screen();
		Thread frames = (Thread) Emulator.get(screen, "thread");
		Emulator.skipToMenu(screen);
		// Up from the first item wraps to the last item, which is exit.
		screen.keyPressed(-1);
		screen.keyPressed(-5);
		frames.join(5000);
		assertFalse(frames.isAlive());
		assertFalse(GameScreen.running);
		assertNull(MIDletBridge.getMIDletContext(midlet));
	}
}
