/*
 * Plays races to a loss or submits scores directly, then checks the result screens, multi-tap name
 * entry and the TOP SCORE rows in MenuScreens.saveData. The helper loseOnTime runs a race for 30
 * frames and forces timeLeft down to 1 so the race ends on time, landing in state 7. Private
 * fields such as nameBuffer and menuItems are read by name through the phone.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

// The result screens, name entry and the TOP SCORE table
@RunWith(FreshPhone.class)
public class ResultsTest {
	private static void loseOnTime(Phone phone) throws Exception {
		phone.frames(30);
		phone.set(RaceScreen.class, "timeLeft", 1);
		phone.raceUntil(7, 50);
	}

	@Test
	public void aLostRaceRestartsOrEndsInTheMenu() throws Exception {
		Phone phone = Phone.start();
		phone.toMenu();
		phone.toBullRace(1);
		loseOnTime(phone);
		phone.press(Phone.LEFT_SOFT);
		phone.raceUntil(2, 40);
		phone.press(Phone.FIRE, 2);
		assertEquals(3, RaceScreen.screenState);
		// LEFT_SOFT on the loss screen restarted the race; timeLeft of 150 shows it did not keep
		// the forced 1.
		assertEquals(150, phone.getInt(RaceScreen.class, "timeLeft"));
		loseOnTime(phone);
		phone.press(Phone.RIGHT_SOFT);
		phone.frames(1);
		assertEquals(0, GameCanvas.selectedRace);
		assertEquals(3, MenuScreens.screenId);
		// The right soft key ends in the main menu, whose first item is START RACE with no race to
		// resume.
		assertEquals("START RACE", ((String[]) phone.get(MenuScreens.class, "menuItems"))[0]);
	}

	@Test
	public void aScoreThatBeatsTheTableIsNamedSavedAndKeptAfterARestart() throws Exception {
		Phone phone = Phone.start();
		phone.toMenu();
		phone.toBullRace(1);
		// A score of 120 beats the empty table, so losing opens name entry (screen 12) instead of
		// the menu.
		phone.set(RaceScreen.class, "score", 120);
		loseOnTime(phone);
		phone.press(Phone.RIGHT_SOFT);
		phone.frames(1);
		assertEquals(12, MenuScreens.screenId);
		// Three taps of key 2 inside the multi-tap window cycle a, b, c and leave one c; key 3
		// then starts a new letter.
		phone.press(Phone.digit(2), 3);
		assertEquals("c", phone.get(MenuScreens.class, "nameBuffer").toString());
		phone.press(Phone.digit(3));
		assertEquals("cd", phone.get(MenuScreens.class, "nameBuffer").toString());
		phone.press(Phone.LEFT_SOFT);
		assertEquals(13, MenuScreens.screenId);
		phone.press(Phone.RIGHT_SOFT);
		phone.restart();
		phone.toMenu();
		phone.toTopScore();
		assertEquals(7, MenuScreens.screenId);
		assertEquals("cd", MenuScreens.saveData.names[0]);
		assertEquals(120, MenuScreens.saveData.scores[0]);
	}

	@Test
	public void onlyAHigherScoreQualifiesAndMovesTheLowerRowsDown() throws Exception {
		Phone phone = Phone.start();
		phone.toMenu();
		// Scores go in as 30, 40 then 50, yet the rows checked below end sorted with 50 first.
		MenuScreens.saveData.submitScore(0, 30, "c");
		MenuScreens.saveData.submitScore(0, 40, "b");
		MenuScreens.saveData.submitScore(0, 50, "a");
		GameCanvas.menuScreens.checkHighScore(0);
		assertEquals(3, MenuScreens.screenId);
		// 0 does not qualify and stays on screen 3; 40 ties b but beats c, so name entry opens.
		GameCanvas.menuScreens.checkHighScore(40);
		assertEquals(12, MenuScreens.screenId);
		phone.press(Phone.digit(9));
		phone.press(Phone.LEFT_SOFT);
		// The new row w sits below the equal b, c moves to fourth and the fifth row stays empty
		// with 0.
		String names[] = {"a", "b", "w", "c", "empty"};
		int scores[] = {50, 40, 40, 30, 0};
		for (int row = 0; row < 5; row++) {
			assertEquals(names[row], MenuScreens.saveData.names[row]);
			assertEquals(scores[row], MenuScreens.saveData.scores[row]);
		}
	}

	@Test
	public void nameEntryTakesEightCharactersAndDeletesSafely() throws Exception {
		Phone phone = Phone.start();
		phone.toMenu();
		GameCanvas.menuScreens.checkHighScore(10);
		// Clear and * on an empty name change nothing
		phone.press(Phone.CLEAR);
		phone.press(Phone.STAR);
		assertEquals("", phone.get(MenuScreens.class, "nameBuffer").toString());
		// The same key again after the multi-tap window appends
		phone.press(Phone.digit(2));
		phone.frames(20);
		phone.press(Phone.digit(2));
		assertEquals("aa", phone.get(MenuScreens.class, "nameBuffer").toString());
		// Keys 3 to 8, one tap each, add their first letters and fill the name to eight
		// characters.
		for (int key = 3; key <= 8; key++) {
			phone.press(Phone.digit(key));
		}
		assertEquals("aadgjmpt", phone.get(MenuScreens.class, "nameBuffer").toString());
		// A ninth character is refused once eight are held.
		phone.press(Phone.digit(9));
		assertEquals(8, ((StringBuffer) phone.get(MenuScreens.class, "nameBuffer")).length());
		// STAR and CLEAR each delete one character here, taking aadgjmpt to aadgjm.
		phone.press(Phone.STAR);
		phone.press(Phone.CLEAR);
		assertEquals("aadgjm", phone.get(MenuScreens.class, "nameBuffer").toString());
		// CANCEL leaves without saving
		phone.press(Phone.RIGHT_SOFT);
		assertEquals(3, MenuScreens.screenId);
		// Row 0 stays at 0, so the 10 was never submitted.
		assertTrue(MenuScreens.saveData.scores[0] == 0);
	}
}
