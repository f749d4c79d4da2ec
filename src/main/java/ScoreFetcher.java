import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Talks to the score server over HTTP at the address in the JAD attribute Score-URL. Mode 0
 * downloads the hall of fame and hands the reply to MenuScreens.parseHighScores. Mode 1 sends the
 * player's name and last score.
 */
final class ScoreFetcher extends Thread {
	private static ScoreFetcher current; // The fetch whose reply is still wanted
	private int mode;
	/**
	 * cancel() reads this from another thread.
	 */
	private volatile HttpConnection connection;

	// Constructor
	public ScoreFetcher(int mode) {
		this.mode = mode;
		synchronized (ScoreFetcher.class) {
			// The newest fetch becomes current, so any older one still running has its reply
			// dropped.
			current = this;
		}
	}

	public void run() {
		InputStream in = null;
		try {
			String url = GameCanvas.midlet.getAppProperty("Score-URL");
			if (mode == 1) {
				url += "?name=" + MenuScreens.playerName + "&score=" + MenuScreens.lastScore;
			}
			connection = (HttpConnection) Connector.open(url);
			in = connection.openInputStream();
			StringBuffer reply = new StringBuffer();
			int c;
			while ((c = in.read()) != -1) {
				// Each byte becomes one char, so only single-byte text reads as sent.
				reply.append((char) c);
			}
			// Same lock as cancel(), so no reply is parsed after cancel() returns.
			synchronized (ScoreFetcher.class) {
				// A mode 1 reply is read and discarded.
				if (mode == 0 && current == this) {
					MenuScreens.parseHighScores(reply.toString());
				}
			}
		} catch (Exception err) {
			System.out.println(" SCORE SERVER " + err);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (connection != null) {
					connection.close();
				}
			} catch (Exception err) {
			}
		}
	}

	// Stop the running fetch: its connection is closed and a late reply is dropped
	public static final void cancel() {
		synchronized (ScoreFetcher.class) {
			if (current != null && current.connection != null) {
				try {
					current.connection.close();
				} catch (Exception err) {
				}
			}
			// A reply that still arrives is dropped, because current no longer names that fetch.
			current = null;
		}
	}
}
