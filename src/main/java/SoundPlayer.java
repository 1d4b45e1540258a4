import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer {
	public static boolean enabled = true;
	private VolumeControl volumeControl;
	private Player player;

	public SoundPlayer(String name) {
		this.player = loadPlayer(name);
	}

	public void play() {
		this.startPlayer(this.player);
	}

	public Player loadPlayer(String name) {
		Player tempPlayer = null;
		try {
			tempPlayer = Manager.createPlayer(getClass().getResourceAsStream(
					name), "audio/midi");
			tempPlayer.realize();
			// Stays null if the player offers no VolumeControl.
			this.volumeControl = (VolumeControl) tempPlayer.getControl("VolumeControl");
		} catch (Exception e) {
			e.printStackTrace();
			// On any load failure player stays null, and play() then does nothing because
			// startPlayer skips null players.
			tempPlayer = null;
		}
		return tempPlayer;
	}

	public void close() {
		// After a failed load or a previous close player is null, and a player that has closed
		// itself at the end of its music refuses stop(); each step catches what it throws.
		try {
			this.player.stop();
		} catch (Exception e) {
			System.out.println("Sounds.close() error0");
		}
		try {
			this.player.deallocate();
		} catch (Exception e) {
			System.out.println("Sounds.close() error1");
		}
		try {
			this.player.close();
		} catch (Exception e) {
			System.out.println("Sounds.close() error2");
		}
		this.player = null;
	}

	public void startPlayer(Player player) {
		// enabled is static, so it mutes every SoundPlayer at once.
		if (null != player && enabled) {
			try {
				player.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
