/*
 * Stand-in for the ad service's screen, which is not rebuilt here: a plain screen with no ads, no
 * network and nothing fetched. Any key leaves it for the game; the right soft key ends the MIDlet.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class AdvertTorpedoLi extends Canvas {
	private static AdvertTorpedoLi instance;
	private final ExtendTorpedoMidlet midlet;
	private boolean startScreen = true;

	private AdvertTorpedoLi(ExtendTorpedoMidlet midlet) {
		this.midlet = midlet;
	}

	public static AdvertTorpedoLi Instance(ExtendTorpedoMidlet midlet) {
		if (instance == null || instance.midlet != midlet) {
			instance = new AdvertTorpedoLi(midlet);
		}
		return instance;
	}

	/**
	 * True until the screen has been left.
	 */
	public boolean isStartScreen() {
		return startScreen;
	}

	protected void paint(Graphics g) {
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0, 0, 0);
		g.drawString("Ad screen (stand-in)", 4, 4, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * startOriginApp waits until the display shows the game, which the emulator changes on the
	 * thread that delivers this key, so it runs on a thread of its own.
	 */
	protected void keyPressed(int keyCode) {
		startScreen = false;
		if (keyCode == -7) {
			midlet.destroyOriginApp();
			midlet.notifyDestroyed();
		} else {
			new Thread(new Runnable() {
				public void run() {
					midlet.startOriginApp();
				}
			}).start();
		}
	}
}
