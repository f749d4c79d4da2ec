/*
 * Drives a fresh phone through the race menus with key presses and frame steps, then checks static
 * state on RaceScreen, MenuScreens and GameCanvas, plus private fields read by name through the
 * phone. Each step depends on the screen the earlier presses left open, so the order of presses
 * and frame counts is part of what these tests pin down.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

// The way into a race, pause, and the progress kept on the phone
@RunWith(FreshPhone.class)
public class RaceMenuTest {
	@Test
	public void levelAndSubLevelScreensLeadThroughLoadingIntroAndHintToTheRace() throws Exception {
		Phone phone = Phone.start();
		phone.toMenu();
		phone.press(Phone.FIRE);
		assertEquals(0, RaceScreen.screenState);
		phone.raceUntil(1, 40);
		phone.frames(1);
		// The boat race is locked
		phone.press(Phone.DOWN);
		// DOWN leaves the highlight at 0 because the next entry is locked; the soft key then still
		// picks race 0 and lands on menu screen 3.
		assertEquals(0, RaceScreen.menuHighlight);
		phone.press(Phone.RIGHT_SOFT);
		assertEquals(0, GameCanvas.selectedRace);
		assertEquals(3, MenuScreens.screenId);
		phone.press(Phone.FIRE);
		phone.raceUntil(1, 40);
		phone.frames(1);
		phone.press(Phone.FIRE);
		assertEquals(10, RaceScreen.screenState);
		phone.frames(12);
		// Sub levels 2 and 3 are locked
		phone.press(Phone.DOWN);
		assertEquals(0, RaceScreen.subCursor);
		phone.press(Phone.RIGHT_SOFT);
		assertEquals(1, RaceScreen.screenState);
		phone.frames(1);
		phone.press(Phone.FIRE);
		phone.frames(12);
		phone.press(Phone.FIRE);
		phone.raceUntil(2, 40);
		// From state 2 the right soft key returns to the sub-level screen, state 10.
		phone.press(Phone.RIGHT_SOFT);
		assertEquals(10, RaceScreen.screenState);
		phone.frames(12);
		phone.press(Phone.FIRE);
		phone.raceUntil(2, 40);
		phone.press(Phone.FIRE);
		// Two FIRE presses step from subState 1 to race state 3 at level 1.
		assertEquals(1, phone.getInt(RaceScreen.class, "subState"));
		phone.press(Phone.FIRE);
		assertEquals(3, RaceScreen.screenState);
		assertEquals(1, MenuScreens.raceLevel);
	}

	@Test
	public void pauseResumesStartsANewGameOrLeavesForTheMainMenuWhichResumes() throws Exception {
		Phone phone = Phone.start();
		phone.toMenu();
		phone.toBullRace(1);
		phone.frames(40);
		// Three UP presses before pausing set the speed that the resumed race reports as 3.
		phone.press(Phone.UP, 3);
		phone.press(Phone.RIGHT_SOFT);
		assertEquals(4, RaceScreen.screenState);
		phone.press(Phone.FIRE);
		phone.raceUntil(3, 40);
		assertEquals(3, phone.getInt(RaceScreen.class, "speed"));
		// NEW GAME goes back to the level screen
		phone.press(Phone.RIGHT_SOFT);
		phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		phone.fromLevelScreen(1);
		phone.frames(40);
		phone.press(Phone.UP, 2);
		// timeLeft is taken at pause time so the check at the end shows RESUME keeps the race's
		// time.
		int timeLeft = phone.getInt(RaceScreen.class, "timeLeft");
		phone.press(Phone.RIGHT_SOFT);
		phone.press(Phone.UP);
		phone.press(Phone.FIRE);
		assertEquals(0, GameCanvas.selectedRace);
		assertEquals(3, MenuScreens.screenId);
		assertEquals("RESUME", ((String[]) phone.get(MenuScreens.class, "menuItems"))[0]);
		phone.press(Phone.FIRE);
		phone.raceUntil(3, 40);
		// Speed 2 matches the two UP presses after NEW GAME, so the earlier 3 did not carry over.
		assertEquals(2, phone.getInt(RaceScreen.class, "speed"));
		assertEquals(timeLeft, phone.getInt(RaceScreen.class, "timeLeft"));
	}

	@Test
	public void winningASubLevelOpensTheNextOneAlsoAfterARestart() throws Exception {
		Phone phone = Phone.start();
		phone.toMenu();
		phone.toBullRace(1);
		// drive repeats while the state stays 3, capped at 3000 calls so an unending race fails at
		// the assert rather than hanging.
		for (int i = 0; i < 3000 && RaceScreen.screenState == 3; i++) {
			phone.drive();
		}
		assertEquals(8, RaceScreen.screenState);
		phone.press(Phone.RIGHT_SOFT);
		assertEquals(2, MenuScreens.raceLevel);
		phone.raceUntil(2, 40);
		phone.frames(1);
		phone.restart();
		phone.toMenu();
		// raceLevel 2 is still there after the restart.
		assertEquals(2, MenuScreens.raceLevel);
		phone.press(Phone.FIRE);
		phone.raceUntil(1, 40);
		phone.frames(1);
		phone.press(Phone.FIRE);
		phone.frames(12);
		phone.press(Phone.DOWN, 2);
		// Two DOWN presses leave subCursor at 1, so sub level 2 is open while 3 stays locked.
		assertEquals(1, RaceScreen.subCursor);
		phone.press(Phone.FIRE);
		phone.raceUntil(2, 40);
		assertEquals(2, MenuScreens.raceLevel);
	}
}
