/*
 * Steps a fresh phone from three splash images through menu screens 2, 14 and 15 to the main menu,
 * checking the centre pixel and MenuScreens state. On screen 15 storyPart counts story pages: the
 * right soft key and FIRE move forward, the left soft key moves back without going below 1, and
 * the right soft key on part 3 opens screen 3.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

// Splash, intro, map and the three story parts lead to the main menu
@RunWith(FreshPhone.class)
public class StartTest {
	@Test
	public void splashIntroMapAndStoryLeadToTheMainMenu() throws Exception {
		Phone phone = Phone.start();
		// The three splash images, about 25 frames each (placeholder colours)
		phone.frames(10);
		assertEquals(0x2878dc, phone.pixel(64, 64));
		phone.frames(25);
		assertEquals(0x3ca03c, phone.pixel(64, 64));
		phone.frames(25);
		assertEquals(0xdc3c28, phone.pixel(64, 64));
		phone.menuUntil(2, 20);
		phone.frames(30);
		assertEquals(2, MenuScreens.screenId);
		phone.press(Phone.FIRE);
		assertEquals(14, MenuScreens.screenId);
		phone.press(Phone.FIRE);
		assertEquals(15, MenuScreens.screenId);
		assertEquals(1, phone.getInt(MenuScreens.class, "storyPart"));
		phone.press(Phone.RIGHT_SOFT);
		assertEquals(2, phone.getInt(MenuScreens.class, "storyPart"));
		phone.press(Phone.LEFT_SOFT);
		phone.press(Phone.LEFT_SOFT);
		assertEquals(1, phone.getInt(MenuScreens.class, "storyPart"));
		phone.press(Phone.FIRE, 2);
		assertEquals(3, phone.getInt(MenuScreens.class, "storyPart"));
		phone.press(Phone.RIGHT_SOFT);
		assertEquals(3, MenuScreens.screenId);
	}
}
