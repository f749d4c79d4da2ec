/*
 * Drives the game into the boat race and checks steering, speed, obstacles, the finish and
 * sinking, each test on a fresh copy of the game under FreshPhone. toBoatRace opens the second
 * race by writing playerLevel into the save data before the level screen. obstacleAhead plants an
 * obstacle by writing RaceScreen's private fields through Phone.set and then running a frame. The
 * assertions read race state only through Phone.getInt and the static screenState, so the field
 * names used here must match RaceScreen.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

// The boat race
@RunWith(FreshPhone.class)
public class BoatRaceTest {
	private Phone toBoatRace() throws Exception {
		Phone phone = Phone.start();
		phone.toMenu();
		// Raised before FIRE leaves the menu, so the level screen that follows has a second entry
		// for the later DOWN press to reach.
		MenuScreens.saveData.playerLevel = 2;
		phone.press(Phone.FIRE);
		phone.raceUntil(1, 40);
		phone.frames(1);
		phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		phone.raceUntil(2, 40);
		phone.press(Phone.FIRE, 2);
		phone.raceUntil(3, 1);
		phone.frames(30);
		return phone;
	}

	// A drum or, kind 4, a tube in the lowest lane, right at the boat
	private void obstacleAhead(Phone phone, int kind) throws Exception {
		phone.set(RaceScreen.class, "obstacleKind", (byte) kind);
		phone.set(RaceScreen.class, "obstacleLane", (byte) 3);
		phone.set(RaceScreen.class, "obstacleTimer", 1);
		phone.set(RaceScreen.class, "obstacleX", 40);
		phone.frames(1);
	}

	@Test
	public void keysMoveTheBoatATubeRepairsItAndItWinsAtTheFinish() throws Exception {
		Phone phone = toBoatRace();
		assertEquals(2, MenuScreens.playerLevel);
		phone.press(Phone.RIGHT, 3);
		phone.press(Phone.LEFT);
		assertEquals(2, phone.getInt(RaceScreen.class, "boatSpeed"));
		// holdFor runs the given frames with the key down and then one more after release, so
		// these y values include that extra frame.
		phone.holdFor(Phone.UP, 1);
		assertEquals(73, phone.getInt(RaceScreen.class, "playerBoatY"));
		phone.holdFor(Phone.DOWN, 2);
		assertEquals(79, phone.getInt(RaceScreen.class, "playerBoatY"));
		// A drum damages the boat, a tube repairs it for 100 points
		obstacleAhead(phone, 0);
		phone.frames(8);
		assertEquals(1, phone.getInt(RaceScreen.class, "obstacleHits"));
		int score = phone.getInt(RaceScreen.class, "score");
		obstacleAhead(phone, 4);
		assertEquals(0, phone.getInt(RaceScreen.class, "obstacleHits"));
		assertEquals(score + 100, phone.getInt(RaceScreen.class, "score"));
		// Near the finish, with the rival waiting behind
		phone.set(RaceScreen.class, "playerMarkerX", 118);
		phone.set(RaceScreen.class, "finishY", 100);
		phone.set(RaceScreen.class, "rivalBoatX", -128);
		phone.set(RaceScreen.class, "rivalReady", true);
		phone.set(RaceScreen.class, "rivalAction", (byte) 1);
		phone.set(RaceScreen.class, "rivalStep", 1);
		// score is read before each press, so when the loop ends on the frame that leaves state 3
		// it holds the score from just before the finish, and the check isolates the 1000 for
		// winning.
		for (int i = 0; i < 400 && RaceScreen.screenState == 3; i++) {
			score = phone.getInt(RaceScreen.class, "score");
			phone.press(Phone.RIGHT);
		}
		assertEquals(8, RaceScreen.screenState);
		assertEquals(score + 1000, phone.getInt(RaceScreen.class, "score"));
		phone.press(Phone.RIGHT_SOFT);
		assertEquals(6, RaceScreen.screenState);
	}

	@Test
	public void eightHitsSinkTheBoatAndLoseTheRace() throws Exception {
		Phone phone = toBoatRace();
		phone.press(Phone.RIGHT);
		for (int hit = 1; hit <= 8; hit++) {
			obstacleAhead(phone, 0);
			phone.frames(8);
			assertEquals(hit, phone.getInt(RaceScreen.class, "obstacleHits"));
		}
		phone.raceUntil(7, 100);
	}
}
