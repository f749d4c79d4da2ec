import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet named in the JAD. It creates the GameCanvas once, shows it, and runs its frame loop
 * while the MIDlet is active.
 */
public final class RaceMIDlet extends MIDlet {
	private GameCanvas gameCanvas;

	protected void startApp() {
		// startApp runs again after pauseApp. The canvas and its statics are kept, and only the
		// loop restarts.
		if (gameCanvas == null) {
			gameCanvas = new GameCanvas(this);
		}
		Display.getDisplay(this).setCurrent(gameCanvas);
		gameCanvas.start();
	}

	protected void pauseApp() {
		gameCanvas.stop();
	}

	protected void destroyApp(boolean unconditional) {
		gameCanvas.stop();
	}
}
