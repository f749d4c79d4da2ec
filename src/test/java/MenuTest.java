/*
 * Checks the main menu, the text pages, the TOP SCORE table and the exit screen by pressing keys
 * and reading MenuScreens' statics. The menu index wraps both ways across items 0 to 5. Restarting
 * the MIDlet within a test keeps the record store, which the save checks depend on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.microemu.MIDletBridge;
import org.junit.Test;
import org.junit.runner.RunWith;

// The main menu, the text pages, TOP SCORE and EXIT
@RunWith(FreshPhone.class)
public class MenuTest {
	@Test
	public void mainMenuWrapsAndOpensEachItem() throws Exception {
		Phone phone = Phone.start();
		phone.toMenu();
		phone.press(Phone.UP);
		assertEquals(5, MenuScreens.menuIndex);
		phone.press(Phone.DOWN);
		assertEquals(0, MenuScreens.menuIndex);
		// Each pass presses digit 8 once and returns to screen 3 with the back key, so pass n is
		// expected to open item n; pages holds the screen id expected for items 1 to 5.
		int pages[] = {4, 5, 7, 9, 10};
		for (int item = 1; item <= 5; item++) {
			phone.press(Phone.digit(8));
			phone.press(Phone.FIRE);
			assertEquals(pages[item - 1], MenuScreens.screenId);
			phone.press(Phone.RIGHT_SOFT);
			assertEquals(3, MenuScreens.screenId);
		}
		// Five presses of digit 2 move back up to item 0, and digit 5 is then expected to open it
		// directly and start a race.
		phone.press(Phone.digit(2), 5);
		phone.press(Phone.digit(5));
		assertEquals(1, GameCanvas.selectedRace);
	}

	@Test
	public void textPagesScrollWhileUpOrDownIsHeld() throws Exception {
		Phone phone = Phone.start();
		phone.toMenu();
		phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		// Centred lines show left of x 50 too
		assertTrue(phone.drawnIn(0, 45, 50, 50));
		int scrollMax = phone.getInt(MenuScreens.class, "scrollMax");
		assertTrue(scrollMax > 0);
		phone.hold(Phone.DOWN);
		phone.frames(2);
		// Two frames with DOWN held move the page by -12, 6 pixels a frame. The 100 frames after
		// that reach -scrollMax and stop there.
		assertEquals(-12, phone.getInt(MenuScreens.class, "scrollOffset"));
		phone.frames(100);
		assertEquals(-scrollMax, phone.getInt(MenuScreens.class, "scrollOffset"));
		phone.release(Phone.DOWN);
		phone.hold(Phone.UP);
		phone.frames(100);
		assertEquals(0, phone.getInt(MenuScreens.class, "scrollOffset"));
	}

	@Test
	public void topScoreShowsTheTableSavedOnThePhone() throws Exception {
		Phone phone = Phone.start();
		phone.toMenu();
		MenuScreens.saveData.submitScore(0, 70, "ann");
		// restart keeps the record store, so the row written by submitScore is expected to be
		// loaded back when the MIDlet starts again.
		phone.restart();
		phone.toMenu();
		phone.toTopScore();
		assertEquals(7, MenuScreens.screenId);
		assertEquals("ann", MenuScreens.saveData.names[0]);
		assertEquals(70, MenuScreens.saveData.scores[0]);
		assertEquals("empty", MenuScreens.saveData.names[1]);
	}

	@Test
	public void exitNoReturnsAndYesSavesTheRaceLevelAndEndsTheMidlet() throws Exception {
		Phone phone = Phone.start();
		phone.toMenu();
		phone.press(Phone.UP);
		phone.press(Phone.FIRE);
		assertEquals(10, MenuScreens.screenId);
		phone.press(Phone.RIGHT_SOFT);
		assertEquals(3, MenuScreens.screenId);
		// This is set on the menu static, not in saveData, so the checks after the restart show
		// that the left soft key on the exit screen saves it before the MIDlet ends.
		MenuScreens.raceLevel = 2;
		phone.press(Phone.FIRE);
		assertSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
		phone.press(Phone.LEFT_SOFT);
		assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
		phone.restart();
		phone.frames(1);
		assertEquals(2, MenuScreens.saveData.raceLevel);
		assertEquals(2, MenuScreens.raceLevel);
	}
}
