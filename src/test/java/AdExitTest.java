import static org.junit.Assert.assertNotSame;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The shipped MIDlet left from its ad screen by the exit key, in an emulator of its own. */
public class AdExitTest {
	@Test
	public void rightSoftKeyOnTheAdScreenEndsTheMidlet() throws Exception {
		Emulator.start("ExtendTorpedoMidlet");
		Emulator.waitFor("the ad screen", () -> Emulator.current() instanceof AdvertTorpedoLi);
		MIDlet midlet = TheMIDlet.instance;
		((AdvertTorpedoLi) Emulator.current()).keyPressed(-7);
		Emulator.waitFor("the MIDlet to end", () -> MIDletBridge.getMIDletContext(midlet) == null);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
