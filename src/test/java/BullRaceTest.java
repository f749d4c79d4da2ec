/*
 * Runs bull races through the menus and checks the countdown, the keys, overtaking, the time-out,
 * mud, the bonus, immunity and the fruit fight against the rival. started reaches a race of the
 * given sub level just after GO. The other scenes are built by writing RaceScreen's private
 * fields, such as hazardSlot, spawnCounter and the fruit positions, and then running one frame so
 * the race acts on them. FreshPhone gives each test fresh statics, so saveData changes made in one
 * test do not reach another.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

// The bull race, its hazards, bonus, immunity and fruit fight
@RunWith(FreshPhone.class)
public class BullRaceTest {
	@Test
	public void countdownKeysOvertakingAndTimeOut() throws Exception {
		Phone phone = Phone.start();
		phone.toMenu();
		phone.toBullRace(1);
		// Counted from where toBullRace leaves the race, on entering state 3: 28 frames keep
		// raceStarted false and the 29th sets it, which is why started runs 30 frames.
		phone.frames(28);
		assertFalse((Boolean) phone.get(RaceScreen.class, "raceStarted"));
		phone.frames(1);
		assertTrue((Boolean) phone.get(RaceScreen.class, "raceStarted"));
		phone.press(Phone.UP, 3);
		phone.press(Phone.DOWN);
		assertEquals(2, phone.getInt(RaceScreen.class, "speed"));
		phone.holdFor(Phone.RIGHT, 2);
		assertEquals(74, phone.getInt(RaceScreen.class, "playerX"));
		phone.holdFor(Phone.LEFT, 1);
		assertEquals(69, phone.getInt(RaceScreen.class, "playerX"));
		// Driving on overtakes carts, 50 points and one place each
		for (int i = 0; i < 300; i++) {
			phone.drive();
		}
		// Each overtaking is expected to add 50 points and gain one place from 22nd. Comparing the
		// score with (22 - place) * 50 therefore also checks that no other points came in; for
		// example, 18th place means 4 carts passed and 200 points.
		int place = phone.getInt(RaceScreen.class, "racePosition");
		assertTrue(place < 22);
		assertEquals((22 - place) * 50, phone.getInt(RaceScreen.class, "score"));
		// Standing still until the time runs out loses the race
		phone.press(Phone.DOWN, 8);
		phone.raceUntil(7, 3000);
		assertEquals(0, phone.getInt(RaceScreen.class, "timeLeft"));
	}

	@Test
	public void mudInTheCartsLaneSlowsItAndTheOtherLaneDoesNot() throws Exception {
		Phone phone = started(1);
		phone.press(Phone.UP, 4);
		// Hazard slot 0 lies in the right lane, at x 88
		phone.set(RaceScreen.class, "hazardSlot", (byte) 0);
		phone.set(RaceScreen.class, "spawnCounter", 1);
		phone.set(RaceScreen.class, "hazardY", 50);
		// This first frame, with the cart away from x 88, must not crash.
		phone.frames(1);
		assertFalse((Boolean) phone.get(RaceScreen.class, "crashed"));
		// hazardY is set back to 50 so the hazard is at the same height when the cart is moved
		// into its lane.
		phone.set(RaceScreen.class, "hazardY", 50);
		phone.set(RaceScreen.class, "playerX", 88);
		phone.frames(1);
		assertTrue((Boolean) phone.get(RaceScreen.class, "crashed"));
		// The crash is expected to drop the speed to 1.
		assertEquals(1, phone.getInt(RaceScreen.class, "speed"));
	}

	// A phone in a bull race of the sub level, just after GO
	private static Phone started(int subLevel) throws Exception {
		Phone phone = Phone.start();
		phone.toMenu();
		MenuScreens.saveData.raceLevel = subLevel;
		phone.toBullRace(subLevel);
		phone.frames(30);
		return phone;
	}

	// The bonus (hazard slot 2) or the immunity (slot 5) right at the cart
	private static void pickupAtTheCart(Phone phone, int slot) throws Exception {
		phone.set(RaceScreen.class, "hazardSlot", (byte) slot);
		phone.set(RaceScreen.class, "spawnCounter", 1);
		phone.set(RaceScreen.class, "bonusFrames", 1);
		phone.set(RaceScreen.class, "bonusPosX", 64);
		phone.set(RaceScreen.class, "bonusPosY", 60);
		phone.frames(1);
	}

	@Test
	public void aBonusInSubLevelTwoIsWorthAHundred() throws Exception {
		Phone phone = started(2);
		phone.press(Phone.UP);
		int score = phone.getInt(RaceScreen.class, "score");
		pickupAtTheCart(phone, 2);
		assertTrue((Boolean) phone.get(RaceScreen.class, "bonusCollected"));
		// The points are checked 14 frames after the pickup rather than at once, when
		// bonusCollected is expected to have cleared again.
		phone.frames(14);
		assertEquals(score + 100, phone.getInt(RaceScreen.class, "score"));
		assertFalse((Boolean) phone.get(RaceScreen.class, "bonusCollected"));
	}

	@Test
	public void immunityInSubLevelThreeLetsTheCartThroughHazardsForAWhile() throws Exception {
		Phone phone = started(3);
		phone.press(Phone.UP, 4);
		pickupAtTheCart(phone, 5);
		assertTrue((Boolean) phone.get(RaceScreen.class, "immunityActive"));
		// This is the same mud setup that crashes the cart in the mud test, so the check that
		// follows isolates the effect of immunity; after 110 more frames immunity is expected to
		// have run out.
		phone.set(RaceScreen.class, "hazardSlot", (byte) 0);
		phone.set(RaceScreen.class, "hazardY", 50);
		phone.set(RaceScreen.class, "playerX", 88);
		phone.frames(1);
		assertFalse((Boolean) phone.get(RaceScreen.class, "crashed"));
		phone.frames(110);
		assertFalse((Boolean) phone.get(RaceScreen.class, "immunityActive"));
	}

	@Test
	public void aThrownFruitHitsTheRivalByItsOwnSizeAndTheLastHitOpensTheBoatRace() throws Exception {
		Phone phone = started(3);
		phone.press(Phone.UP);
		// The fruit fight, with the rival standing at y 10 and one hit left to win
		phone.set(RaceScreen.class, "rivalPhase", true);
		phone.set(RaceScreen.class, "rivalY", 10);
		phone.set(RaceScreen.class, "rivalX", 64);
		phone.set(RaceScreen.class, "rivalHealth", 4);
		phone.frames(1);
		phone.set(RaceScreen.class, "moveRight", false);
		phone.set(RaceScreen.class, "rivalThrowTicks", 1);
		phone.set(RaceScreen.class, "crashTimer", (byte) 0);
		// The player's fruit 3 (12 px) reaches the rival's edge; the rival's fruit 0 (6 px) would not
		phone.set(RaceScreen.class, "rivalFruitKind", (byte) 0);
		phone.set(RaceScreen.class, "playerFruitKind", (byte) 3);
		phone.set(RaceScreen.class, "playerFruitTicks", 1);
		phone.set(RaceScreen.class, "bonusDrop", true);
		phone.set(RaceScreen.class, "playerFruitX", 72);
		phone.set(RaceScreen.class, "playerFruitY", 30);
		int score = phone.getInt(RaceScreen.class, "score");
		phone.frames(1);
		// One hit takes health from 4 to 2 here. It is expected to end the fight in state 8 and
		// add 500 points.
		assertEquals(2, phone.getInt(RaceScreen.class, "rivalHealth"));
		assertEquals(8, RaceScreen.screenState);
		assertEquals(score + 500, phone.getInt(RaceScreen.class, "score"));
		// Leaving state 8 with the right soft key is expected to save playerLevel 2. The game then
		// comes back to the level screen, state 2, with MenuScreens.playerLevel at 2, so the boat
		// race opens without the manual write that BoatRaceTest makes.
		phone.press(Phone.RIGHT_SOFT);
		assertEquals(2, MenuScreens.saveData.playerLevel);
		phone.raceUntil(2, 40);
		assertEquals(2, MenuScreens.playerLevel);
	}
}
