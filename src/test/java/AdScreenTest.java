import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** The shipped MIDlet, with the ad screen in front, in an emulator of its own. */
public class AdScreenTest {
	@Test
	public void adScreenComesFirstThenTheSplashAndAResumeKeepsTheGame() throws Exception {
		Emulator.start("ExtendTorpedoMidlet");
		Emulator.waitFor("the ad screen", () -> Emulator.current() instanceof AdvertTorpedoLi);
		AdvertTorpedoLi ad = (AdvertTorpedoLi) Emulator.current();
		assertTrue(ad.isStartScreen());

		ad.keyPressed(-5);
		GameScreen screen = Emulator.screen();
		assertFalse(ad.isStartScreen());
		Emulator.waitFor("the splash image", () -> Emulator.pixel(screen, 120, 160) == Emulator.colour("m"));
		assertEquals(0, Emulator.getInt(screen, "state"));

		MIDletAccess access = MIDletBridge.getMIDletAccess(TheMIDlet.instance);
		access.pauseApp();
		access.startApp();
		// Twice: a change of screen queues the hiding of the old one behind it.
		Emulator.flushEvents();
		Emulator.flushEvents();
		assertSame(screen, Emulator.current());
	}
}
