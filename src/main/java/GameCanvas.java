import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas with the game's frame loop, 20 frames a second. Each frame, step() runs
 * update then paint of the menus while selectedRace is 0, or of the race otherwise, into a 128 by
 * 128 buffer that paint() shows. The keys are gathered between frames into the three masks.
 */
final class GameCanvas extends Canvas implements Runnable {
	protected static int keysPressed; // Keys pressed since the last frame
	protected static int keysHeld; // Keys down now
	protected static int keysReleased; // Keys released since the last frame
	protected static int selectedRace; // 0 while the menus run, 1 while the race runs
	protected static RaceMIDlet midlet;
	protected static MenuScreens menuScreens;
	protected RaceScreen raceScreen;
	private int nextPressed;
	private int nextReleased;
	/**
	 * paint() draws this at the top left and fills the rest of the screen black.
	 */
	private Image buffer = Image.createImage(128, 128);
	private volatile Thread loop;

	// Constructor
	public GameCanvas(RaceMIDlet raceMidlet) {
		setFullScreenMode(true);
		midlet = raceMidlet;
		selectedRace = 0;
		menuScreens = new MenuScreens(this);
	}

	// Start the frame loop
	public final void start() {
		loop = new Thread(this);
		loop.start();
	}

	// Stop the frame loop, waiting for the frame in progress unless called from it
	public final void stop() {
		Thread running = loop;
		loop = null;
		// A thread joining itself would never return. Called from the loop, stop() just returns,
		// and the loop ends at its next check.
		if (running != null && running != Thread.currentThread()) {
			try {
				running.join();
			} catch (InterruptedException err) {
			}
		}
	}

	public void run() {
		// The loop ends once stop() clears loop or start() replaces it with a new thread.
		while (loop == Thread.currentThread()) {
			long frameStart = System.currentTimeMillis();
			step();
			repaint();
			serviceRepaints();
			// A 50 ms budget gives 20 frames a second. A frame that overruns starts the next at
			// once, with no catching up.
			long wait = 50 - (System.currentTimeMillis() - frameStart);
			if (wait > 0) {
				try {
					Thread.sleep(wait);
				} catch (InterruptedException err) {
				}
			}
		}
	}

	/**
	 * One frame: takes the keys gathered since the last frame, then runs update and paint of the
	 * screen that is current.
	 */
	public final void step() {
		// Uses the same lock as keyPressed and keyReleased, so a key event lands in this frame or
		// the next and is never lost.
		synchronized (this) {
			keysPressed = nextPressed;
			keysReleased = nextReleased;
			nextPressed = 0;
			nextReleased = 0;
		}
		if (selectedRace == 0) {
			menuScreens.updateScreen();
		} else {
			raceScreen.update();
		}
		Graphics graphics = buffer.getGraphics();
		// This is read again after update, so a screen that update switches to is painted in the
		// same frame.
		if (selectedRace == 0) {
			menuScreens.paintScreen(graphics);
		} else {
			raceScreen.paint(graphics);
		}
	}

	// Empty all key masks
	public final synchronized void clearKeys() {
		keysPressed = 0;
		// Clearing keysHeld makes a key still down count as up until it is pressed again.
		keysHeld = 0;
		keysReleased = 0;
		nextPressed = 0;
		nextReleased = 0;
	}

	protected void paint(Graphics graphics) {
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, getWidth(), getHeight());
		graphics.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	protected synchronized void keyPressed(int keyCode) {
		nextPressed |= keyBit(keyCode);
		keysHeld |= keyBit(keyCode);
	}

	protected synchronized void keyReleased(int keyCode) {
		nextReleased |= keyBit(keyCode);
		keysHeld &= ~keyBit(keyCode);
	}

	// The mask bit of a key: digits 1 << digit, then the soft, clear and star keys, then game actions
	private int keyBit(int keyCode) {
		// Digits are matched before game actions. A digit that a device also maps to a game action
		// gives only its digit bit, 0x1 to 0x200.
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
			return 1 << (keyCode - KEY_NUM0);
		}
		switch (keyCode) {
		case -6:
			return 0x8000;
		case -7:
			return 0x10000;
		case -8:
			return 0x20000;
		case KEY_STAR:
			return 0x40000;
		}
		switch (getGameAction(keyCode)) {
		case UP:
			return 0x400;
		case DOWN:
			return 0x800;
		case LEFT:
			return 0x1000;
		case RIGHT:
			return 0x2000;
		case FIRE:
			return 0x4000;
		}
		// An unknown key gives 0 and changes no mask.
		return 0;
	}
}
