import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;

/**
 * The game on MicroEmulator's default device, as Headless sets it up, with the record store in
 * memory. The MIDlet's own frame loop is paused and the test steps its frames.
 */
final class Phone {
	/**
	 * -1 to -5 reach the game through getGameAction. -6 to -8 match the fixed codes in
	 * GameCanvas.keyBit.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, CLEAR = -8, STAR = Canvas.KEY_STAR;
	private static Common emulator;
	RaceMIDlet midlet;
	GameCanvas canvas;

	// A new phone, its record store empty; scoreUrl goes into the JAD as Score-URL
	static Phone start(String scoreUrl) throws Exception {
		File jad = File.createTempFile("game", ".jad");
		jad.deleteOnExit();
		FileWriter out = new FileWriter(jad);
		// MIDlet-1 names the class to start, and ScoreFetcher reads Score-URL.
		out.write("MIDlet-1: Race, , RaceMIDlet\nScore-URL: " + scoreUrl + "\n");
		out.close();
		// Headless keeps its Common private. Taking it lets the test drive the emulator directly.
		Field field = Headless.class.getDeclaredField("emulator");
		field.setAccessible(true);
		emulator = (Common) field.get(new Headless());
		ArrayList params = new ArrayList();
		// --rms memory keeps the record store in memory. --usesystemclassloader makes the MIDlet's
		// classes the ones the test reads.
		String args[] = {"--usesystemclassloader", "--rms", "memory", "--quiet", "RaceMIDlet", "--propertiesjad", jad.getPath()};
		for (int i = 0; i < args.length; i++) {
			params.add(args[i]);
		}
		emulator.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
		Phone phone = new Phone();
		phone.restart();
		return phone;
	}

	static Phone start() throws Exception {
		// Port 1 has nothing listening, so every score fetch fails.
		return start("http://127.0.0.1:1/scores");
	}

	// Start the MIDlet again, keeping the record store
	void restart() {
		// startApp starts the frame loop, and pauseApp stops it at once and waits for it. After
		// that, only the test steps frames.
		emulator.initMIDlet(true);
		midlet = (RaceMIDlet) MIDletBridge.getCurrentMIDlet();
		midlet.pauseApp();
		try {
			Field field = RaceMIDlet.class.getDeclaredField("gameCanvas");
			field.setAccessible(true);
			canvas = (GameCanvas) field.get(midlet);
		} catch (Exception err) {
			throw new AssertionError(err);
		}
	}

	void frames(int count) {
		for (int i = 0; i < count; i++) {
			canvas.step();
		}
	}

	// Press and release a key, then run one frame
	void press(int keyCode) {
		canvas.keyPressed(keyCode);
		// Both arrive before the step, so the frame sees a press and a release, and keysHeld is
		// already clear.
		canvas.keyReleased(keyCode);
		canvas.step();
	}

	void press(int keyCode, int times) {
		for (int i = 0; i < times; i++) {
			press(keyCode);
		}
	}

	void hold(int keyCode) {
		canvas.keyPressed(keyCode);
	}

	void release(int keyCode) {
		canvas.keyReleased(keyCode);
	}

	// Hold a key for count frames, then release it and run one more frame
	void holdFor(int keyCode, int count) {
		hold(keyCode);
		// count frames with the key down, then one more: holdFor(RIGHT, 2) runs 3 frames.
		frames(count);
		release(keyCode);
		frames(1);
	}

	static int digit(int digit) {
		// The MIDP key codes for 0 to 9 are consecutive, so digit(5) is KEY_NUM5.
		return Canvas.KEY_NUM0 + digit;
	}

	// Run frames until the menu screen or race state is reached, failing after max frames
	void menuUntil(int screenId, int max) {
		// Stops as soon as the screen is reached, possibly with no step at all.
		for (int i = 0; i < max && (GameCanvas.selectedRace != 0 || MenuScreens.screenId != screenId); i++) {
			canvas.step();
		}
		if (GameCanvas.selectedRace != 0 || MenuScreens.screenId != screenId) {
			throw new AssertionError("menu screen " + screenId + " not reached, at " + MenuScreens.screenId);
		}
	}

	void raceUntil(int state, int max) {
		for (int i = 0; i < max && (GameCanvas.selectedRace == 0 || RaceScreen.screenState != state); i++) {
			canvas.step();
		}
		if (GameCanvas.selectedRace == 0 || RaceScreen.screenState != state) {
			throw new AssertionError("race state " + state + " not reached, at " + RaceScreen.screenState);
		}
	}

	// A private field of the game: static, of the menus or of the current race
	Object get(Class type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		// For a static field the object is ignored. For RaceScreen, canvas.raceScreen must already
		// exist.
		return field.get(type == RaceScreen.class ? canvas.raceScreen : GameCanvas.menuScreens);
	}

	int getInt(Class type, String name) throws Exception {
		return ((Number) get(type, name)).intValue();
	}

	void set(Class type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(type == RaceScreen.class ? canvas.raceScreen : GameCanvas.menuScreens, value);
	}

	// The colour of a pixel of the last frame
	int pixel(int x, int y) throws Exception {
		Field field = GameCanvas.class.getDeclaredField("buffer");
		field.setAccessible(true);
		int rgb[] = new int[1];
		((javax.microedition.lcdui.Image) field.get(canvas)).getRGB(rgb, 0, 1, x, y, 1, 1);
		// The mask drops the alpha byte.
		return rgb[0] & 0xffffff;
	}

	// Whether the last frame has, in the rectangle, a pixel of another colour than the one at 0, 0
	boolean drawnIn(int x, int y, int width, int height) throws Exception {
		// The pixel at 0, 0 must show the background for this test to mean anything.
		int background = pixel(0, 0);
		for (int i = x; i < x + width; i++) {
			for (int j = y; j < y + height; j++) {
				if (pixel(i, j) != background) {
					return true;
				}
			}
		}
		return false;
	}

	// From the splash through intro, map and story to the main menu
	void toMenu() {
		// The splash reaches screen 2 within 100 frames. Five FIRE presses pass intro, map and
		// story, and the menu must then show at once.
		menuUntil(2, 100);
		press(FIRE, 5);
		menuUntil(3, 1);
	}

	// From the main menu to TOP SCORE
	void toTopScore() {
		// The menu wraps, so pressing UP always reaches item 3.
		while (MenuScreens.menuIndex != 3) {
			press(UP);
		}
		press(FIRE);
	}

	// From the main menu through the level and sub level screens to the start of a bull race
	void toBullRace(int subLevel) {
		press(FIRE);
		fromLevelScreen(subLevel);
	}

	void fromLevelScreen(int subLevel) {
		raceUntil(1, 50);
		frames(1);
		press(FIRE);
		frames(12);
		press(DOWN, subLevel - 1);
		press(FIRE);
		raceUntil(2, 50);
		press(FIRE, 2);
		raceUntil(3, 1);
	}

	private int steering;

	// Releases the key held so far, when it is not the one to hold now, and holds the new one
	private int holdOnly(int held, int key) {
		// The key is pressed only when it changes. Pressing it again every frame would set
		// keysPressed each time.
		if (key != held) {
			if (held != 0) {
				canvas.keyReleased(held);
			}
			if (key != 0) {
				canvas.keyPressed(key);
			}
		}
		return key;
	}

	/**
	 * One frame of a bull race driven to win: the cart keeps clear of the other carts, takes the
	 * rival when it can pass it without a crash, and in the fruit fight follows the rival and
	 * throws.
	 */
	void drive() throws Exception {
		int playerX = getInt(RaceScreen.class, "playerX");
		int playerY = getInt(RaceScreen.class, "playerY");
		int rivalX = getInt(RaceScreen.class, "rivalX");
		int rivalY = getInt(RaceScreen.class, "rivalY");
		boolean rivalPhase = Boolean.TRUE.equals(get(RaceScreen.class, "rivalPhase"));
		int key = UP;
		int side = 0;
		if (!rivalPhase) {
			int[][] carts = {{getInt(RaceScreen.class, "enemyX"), getInt(RaceScreen.class, "enemyY")}, {getInt(RaceScreen.class, "enemyX2"), getInt(RaceScreen.class, "enemyY2")}};
			for (int i = 0; i < carts.length; i++) {
				// A cart within y -30 to 95 and 34 px across is in the way. A cart to the left, or
				// dead ahead while the cart is on the left half, sends it RIGHT.
				if (carts[i][1] > -30 && carts[i][1] < 95 && Math.abs(carts[i][0] - playerX) < 34) {
					side = carts[i][0] < playerX || carts[i][0] == playerX && playerX < 64 ? RIGHT : LEFT;
				}
			}
		} else if (MenuScreens.raceLevel == 3) {
			// Follow the rival and throw
			side = rivalX > playerX + 3 ? RIGHT : rivalX < playerX - 3 ? LEFT : 0;
			key = FIRE;
		} else {
			// Wait at the left edge, above the rival, until it heads right; then pass it at speed
			side = LEFT;
			boolean headingLeft = Boolean.TRUE.equals(get(RaceScreen.class, "moveLeft"));
			// DOWN only when the rival is 12 to 45 px above the cart and heading left or left of x
			// 40.
			if (rivalY < playerY - 12 && rivalY > playerY - 45 && (headingLeft || rivalX < 40)) {
				key = DOWN;
			}
		}
		steering = holdOnly(steering, side);
		canvas.keyPressed(key);
		canvas.keyReleased(key);
		if (key == FIRE) {
			// UP goes with each throw, so the cart keeps its speed.
			canvas.keyPressed(UP);
			canvas.keyReleased(UP);
		}
		canvas.step();
	}

	private int lane;

	/**
	 * One frame of the boat race at full speed: the boat moves out of the way of a drum or log
	 * ahead of it, and into the way of a tube.
	 */
	void sail() throws Exception {
		int boatY = getInt(RaceScreen.class, "playerBoatY");
		int obstacleX = getInt(RaceScreen.class, "obstacleX");
		int obstacleY = getInt(RaceScreen.class, "obstacleY");
		boolean tube = getInt(RaceScreen.class, "obstacleKind") == 4;
		int key = 0;
		if (obstacleX > 0 && obstacleX < 160) {
			// The boat spans y + 14 to y + 22 and the obstacle spans obstacleY - 4 to obstacleY +
			// 14. They are in each other's way when these ranges overlap.
			boolean inWay = boatY + 22 >= obstacleY - 4 && boatY + 14 <= obstacleY + 14;
			if (tube && !inWay) {
				key = boatY + 18 < obstacleY + 5 ? DOWN : UP;
			} else if (!tube && inWay) {
				// Dodge up when there is room above, at 36 or lower, and the boat is already high
				// or the room below is gone past 79. Otherwise dodge down.
				key = obstacleY - 18 >= 36 && (boatY > obstacleY - 18 - 5 || obstacleY + 10 > 79) ? UP : DOWN;
			}
		}
		lane = holdOnly(lane, key);
		// RIGHT every frame keeps the boat at full speed.
		canvas.keyPressed(RIGHT);
		canvas.keyReleased(RIGHT);
		canvas.step();
	}
}
