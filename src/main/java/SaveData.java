import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * What the game keeps on the phone: the player level (the furthest race opened), the race level
 * (the furthest bull race sub level opened) and the five rows of the TOP SCORE table. All of it is
 * one record in the record store named by the constructor.
 */
final class SaveData {
	protected int playerLevel; // 0 until a level is saved
	protected int raceLevel; // 0 until a level is saved
	protected String names[] = {"empty", "empty", "empty", "empty", "empty"};
	protected int scores[] = {0, 0, 0, 0, 0};
	private String storeName;

	// Constructor
	public SaveData(String storeName) {
		this.storeName = storeName;
	}

	// Read the saved record, if there is one
	public final void load() {
		try {
			RecordStore store = RecordStore.openRecordStore(storeName, true);
			// Only record 1 is used. An empty store leaves the defaults in place.
			if (store.getNumRecords() > 0) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				// Reads must follow save's write order: two ints, then five name and score pairs.
				playerLevel = in.readInt();
				raceLevel = in.readInt();
				for (int i = 0; i < names.length; i++) {
					names[i] = in.readUTF();
					scores[i] = in.readInt();
				}
			}
			store.closeRecordStore();
		} catch (Exception err) {
			// If the record is short, the fields read before the failure keep their new values and
			// the rest keep what they had.
			System.out.println(" ERROR LOADING " + storeName + " " + err);
		}
	}

	// Write everything as the one record
	public final void save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(playerLevel);
			out.writeInt(raceLevel);
			for (int i = 0; i < names.length; i++) {
				out.writeUTF(names[i]);
				out.writeInt(scores[i]);
			}
			byte data[] = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(storeName, true);
			if (store.getNumRecords() > 0) {
				// The first save adds the record, which in a new store gets ID 1, and later saves
				// overwrite it.
				store.setRecord(1, data, 0, data.length);
			} else {
				store.addRecord(data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception err) {
			System.out.println(" ERROR SAVING " + storeName + " " + err);
		}
	}

	// Put a score at position in the table, moving the lower rows down and dropping the last
	public final void submitScore(int position, int score, String name) {
		// position must be 0 to 4. For example, position 1 moves rows 1 to 3 down to 2 to 4, row 4
		// is lost, and position 4 only overwrites.
		for (int i = names.length - 1; i > position; i--) {
			names[i] = names[i - 1];
			scores[i] = scores[i - 1];
		}
		names[position] = name;
		scores[position] = score;
		save();
	}
}
