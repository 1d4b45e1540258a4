/*
 * Keeps the running MIDlet in a static field for exit to use and shows its one GameScreen on each
 * start; exit clears the game's running flag before destroying and releasing the instance.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class TheMIDlet extends MIDlet {
	public static TheMIDlet instance;
	
	public static Display display;
	private GameScreen canvas;
	
	public TheMIDlet() {
		instance = this;
		this.canvas = new GameScreen();
		display = Display.getDisplay(this);
	}
	
	public void startApp() {
		display.setCurrent(instance.canvas);
	}
	
	public void pauseApp() {
		
	}
	
	public void destroyApp(boolean unconditional) {
		
	}
	
	public static void exit() {
		GameScreen.running=false;
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}

}
