/*
 * Checks the online hall of fame and the score submit over real HTTP. The tests use either a
 * ScoreServer on a free local port or a bare socket that answers only when the test writes to it.
 * The fetch runs on its own thread, so the tests step frames and sleep until
 * MenuScreens.scoreLoaded turns true. They then read the parsed rows from highScoreNames and
 * highScoreScores. Each row in a reply is a name and a score, each followed by ~~.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import com.sun.net.httpserver.HttpServer;
import org.junit.Test;
import org.junit.runner.RunWith;

// The hall of fame and score submit, against the stand-in score server
@RunWith(FreshPhone.class)
public class OnlineScoresTest {
	private static String url(HttpServer server) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/scores";
	}

	// Frames until the reply has been parsed, a few seconds at most
	private static void waitForScores(Phone phone) throws Exception {
		for (int i = 0; i < 300 && !MenuScreens.scoreLoaded; i++) {
			phone.frames(1);
			Thread.sleep(10);
		}
		assertTrue(MenuScreens.scoreLoaded);
	}

	private static String[] names(Phone phone) throws Exception {
		return (String[]) phone.get(MenuScreens.class, "highScoreNames");
	}

	private static void openHallOfFame(Phone phone) {
		phone.toTopScore();
		phone.press(Phone.LEFT_SOFT);
		assertEquals(8, MenuScreens.screenId);
		// This second left soft key, on screen 8, is the press that is expected to start the fetch
		// that the tests then wait for.
		phone.press(Phone.LEFT_SOFT);
	}

	@Test
	public void hallOfFameShowsTheServersBestTen() throws Exception {
		HttpServer server = ScoreServer.start(0);
		try {
			Phone phone = Phone.start(url(server));
			phone.toMenu();
			openHallOfFame(phone);
			waitForScores(phone);
			// The server starts with no scores, so the first row is expected to read empty.
			assertEquals("empty", names(phone)[0]);
			// The rows show on the 128 px screen, below the title
			phone.frames(1);
			assertTrue(phone.drawnIn(0, 34, 128, 80));
			phone.press(Phone.RIGHT_SOFT);
			// These scores go straight to the server, not through the game. The reopened page is
			// expected to list them highest first, ann 40 above bob 30.
			new URL(url(server) + "?name=bob&score=30").openStream().close();
			new URL(url(server) + "?name=ann&score=40").openStream().close();
			openHallOfFame(phone);
			waitForScores(phone);
			assertEquals("ann", names(phone)[0]);
			assertEquals("40", ((String[]) phone.get(MenuScreens.class, "highScoreScores"))[0]);
			assertEquals("bob", names(phone)[1]);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void submitSendsTheNameJustEntered() throws Exception {
		HttpServer server = ScoreServer.start(0);
		try {
			Phone phone = Phone.start(url(server));
			phone.toMenu();
			// checkHighScore(300) is expected to open name entry. Digit 2 three times and then
			// digit 3 enter cd. The submit reaches the server on its own thread, so the loop polls
			// the server's listing until the row cd~~300~~ appears.
			GameCanvas.menuScreens.checkHighScore(300);
			phone.press(Phone.digit(2), 3);
			phone.press(Phone.digit(3));
			phone.press(Phone.LEFT_SOFT);
			assertEquals(13, MenuScreens.screenId);
			phone.press(Phone.LEFT_SOFT);
			assertEquals(3, MenuScreens.screenId);
			String reply = "";
			for (int i = 0; i < 300 && !reply.startsWith("cd~~300~~"); i++) {
				Thread.sleep(10);
				InputStream in = new URL(url(server)).openStream();
				reply = new String(in.readAllBytes());
				in.close();
			}
			assertEquals("cd~~300~~", reply);
			openHallOfFame(phone);
			waitForScores(phone);
			assertEquals("cd", names(phone)[0]);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void backDuringTheWaitLeavesAndALateReplyIsDropped() throws Exception {
		ServerSocket slow = new ServerSocket(0);
		Phone phone = Phone.start("http://127.0.0.1:" + slow.getLocalPort() + "/scores");
		phone.toMenu();
		openHallOfFame(phone);
		phone.frames(6);
		// The bare socket accepts the request but does not answer yet, so the fetch stays open
		// while back is pressed.
		Socket request = slow.accept();
		phone.frames(10);
		assertTrue(MenuScreens.fetchingScore);
		assertFalse(MenuScreens.scoreLoaded);
		phone.press(Phone.RIGHT_SOFT);
		assertEquals(3, MenuScreens.screenId);
		assertFalse(MenuScreens.fetchingScore);
		OutputStream out = request.getOutputStream();
		out.write("HTTP/1.0 200 OK\r\nContent-Length: 9\r\n\r\nann~~40~~".getBytes());
		out.close();
		// The sleep gives the fetch thread time to read the late reply before the checks that it
		// was dropped.
		Thread.sleep(300);
		assertFalse(MenuScreens.scoreLoaded);
		assertEquals("empty", names(phone)[0]);
		slow.close();
	}

	@Test
	public void withNoServerThePageKeepsWaitingAndBackStillWorks() throws Exception {
		// Phone.start() points Score-URL at port 1 on the local host. Through 30 frames the test
		// expects fetchingScore to stay true and scoreLoaded to stay false.
		Phone phone = Phone.start();
		phone.toMenu();
		openHallOfFame(phone);
		for (int i = 0; i < 30; i++) {
			phone.frames(1);
			Thread.sleep(10);
		}
		assertTrue(MenuScreens.fetchingScore);
		assertFalse(MenuScreens.scoreLoaded);
		phone.press(Phone.RIGHT_SOFT);
		assertEquals(3, MenuScreens.screenId);
	}

	@Test
	public void parsingClearsTheRowsTheReplyDoesNotFill() throws Exception {
		Phone phone = Phone.start();
		MenuScreens.parseHighScores("ann~~40~~bob~~30~~cy~~20~~");
		// A shorter reply must clear the rows that an earlier reply filled, leaving empty names
		// and -- scores.
		MenuScreens.parseHighScores("zed~~90~~");
		assertEquals("zed", names(phone)[0]);
		assertEquals("empty", names(phone)[1]);
		assertEquals("--", ((String[]) phone.get(MenuScreens.class, "highScoreScores"))[2]);
		// A reply of null~~null is expected to leave row 0 empty yet still set scoreLoaded.
		MenuScreens.parseHighScores("null~~null");
		assertEquals("empty", names(phone)[0]);
		assertTrue(MenuScreens.scoreLoaded);
	}
}
