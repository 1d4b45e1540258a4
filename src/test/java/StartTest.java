import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The game alone, started in an emulator of its own. */
public class StartTest {
	@Test
	public void theGameAloneShowsItsSplashAtOnce() throws Exception {
		Emulator.start("TheMIDlet");
		GameScreen screen = Emulator.screen();
		assertEquals(0, Emulator.getInt(screen, "state"));
		Emulator.waitFor("the splash image", () -> Emulator.pixel(screen, 120, 160) == Emulator.colour("m"));
	}
}
