package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * High score
 */
public final class HighScores {
	
	/**
	 * Record store instance
 	 */
	private static RecordStore recordStore = null;

	/**
	 * Count number of record
 	 */
	private int recordCount;

	/**
	 * Name player added to new hight score
 	 */
	private String lastName;

	/**
	 * Score player added to new hight score
 	 */
	private int lastScore;

	/**
	 * Viewed name list
 	 */
	private String[] names = new String[6];

	/**
	 * Viewed score list
 	 */
	private int[] scores = new int[6];

	public static boolean newHighScore;

	/**
	 * RMS High score record store name
 	 */
	private static String storeName = "PlayersRecordStore";

	/**
	 * Class constructor
 	 */
	public HighScores() {
		openStore();
	}

	/**
	 * Open record store if it isn't open yet.
 	 */
	private static void openStore() {
		try {
			// Check if open; open if it isn't
			if (recordStore == null) {
				// Open player high score RMS
				recordStore = RecordStore.openRecordStore(storeName, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Exception in isOpenPlayerHighScoreRMS()");
		}
	}

	/**
	 * Get top score
	 *
	 * @return	score
 	 */
	public final int getTopScore() {
		// Returns the fifth entry, or 0 unless exactly five records were read.
		if (recordCount == 5) {
			return scores[4];	
		} else {
			return 0;
		}
	}

	/**
	 * Initialize default values for high scores
 	 */
	public final void initDefaults() {
		//write default high scores and names
		names[0] = "Nora";
		names[1] = "Felix";
		names[2] = "Greta";
		names[3] = "Omar";
		names[4] = "Ivy";

		scores[0] = 8000;	
		scores[1] = 7000;	
		scores[2] = 6000;
		scores[3] = 5000;
		scores[4] = 4000;
		
		//delete the existing store if any
		try {
			deleteStore();
		} catch (Exception e) {
			System.out.println("Error in record store " + e);
			e.printStackTrace();
		}
		
		//add default entries to high score store
		try {
			for (int i = 1; (i <= 5) && (i <= 5); i++) {
				writeRecord(names[(i - 1)], scores[(i - 1)]);
			}
		} catch (Exception e) {
			System.out.println("ERROR from: updatePlayerRecord()");
			e.printStackTrace();
		}
		
		//read initial records
		readRecords();
	}

	/**
	 * Close store
 	 */
	public static void closeStore() {
		// With a null store, the exception is caught and printed.
		try {
			// Close the RMS
			recordStore.closeRecordStore();
			recordStore = null;
		} catch (Exception e) {
			System.out.println("Exception in closePlayerHighScoreRMS " + e.toString());
		}
	}

	/**
	 * Write name and score
	 *
	 * @param plname	name
	 * @param plscore	score
 	 */
	private void writeRecord(String plname, int plscore) {
		// Record layout is the name as modified UTF-8, followed by the score as a 4-byte int.
		lastName = plname;
		lastScore = plscore;
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
			dataOutputStream.writeUTF(lastName);
			dataOutputStream.writeInt(lastScore);
			dataOutputStream.flush();
			byte[] byteArray = byteArrayOutputStream.toByteArray();
			recordStore.addRecord(byteArray, 0, byteArray.length);
			byteArrayOutputStream.reset();
			byteArrayOutputStream.close();
			dataOutputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}		

	/**
	 * Read records from store
 	 */
	public final void readRecords() {
		try {
			int rcount;
			int recordID;
			// Each record must fit in 100 bytes. The 2 length bytes and 4 score bytes leave 94
			// bytes for the encoded name. A larger record throws, and the catch below ends the
			// read.
			byte[] byteArray = new byte[100];
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArray);
			DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
			recordCount = recordStore.getNumRecords();
			// An empty store is filled with defaults. initDefaults calls this method again, and
			// that inner call fills the arrays, while this call's recordCount stays 0 and its loop
			// reads nothing.
			if (recordCount == 0) {
				initDefaults();
			}
			recordID = 1;
			rcount = recordID;
			// Reads record IDs 1 to min(count, 5). This relies on the IDs being contiguous from 1,
			// which holds because every write deletes and recreates the store.
			while ((rcount <= recordCount) && (rcount <= 5)) {
				recordStore.getRecord(rcount, byteArray, 0);
				names[(rcount - 1)] = dataInputStream.readUTF();
				scores[(rcount - 1)] = dataInputStream.readInt();
				rcount++;
				// Rewinds to the start of the buffer for the next record.
				byteArrayInputStream.reset();
			}
			
			byteArrayInputStream.close();
			dataInputStream.close();
		} catch (Exception e) {
			System.out.println("Error in deserializer : " + e.toString());
			e.printStackTrace();
		}
	}

	public final String getName(int idx) {
		return names[idx];
	}

	public final String getScoreText(int idx) {
		return String.valueOf(scores[idx]);
	}

	public final int getCount() {
		return recordCount;
	}

	/**
	 * Add to high score
 	 * @param tscore position of the new entry (1-based)
	 * @param name name
	 * @param score score
 	 */
	public final void insertScore(int tscore, String name, int score) {
		names[(tscore - 1)] = name;
		scores[(tscore - 1)] = score;
		// Slot tscore-1 acts as a carry, trading places with any earlier entry that is not higher.
		// With 8000..4000 and 6500 in slot 6, the result is 8000, 7000, 6500, 6000, 5000, 4000.
		for (int i = 1; (i < tscore) && (i < 6); i++) {
			// Set only when tscore is 6, the game has ended and the new score reaches the fifth
			// place. Nothing here clears it.
			if (i == 5 && GameApp.ended) {		
				if (scores[(i - 1)] <= score) {
					newHighScore = true;
				}
			}

			for (int j = i; (j <= tscore) && (j <= 6); j++) {			
				if (scores[(j - 1)] <= scores[(tscore - 1)]) {
					String tempName = names[(j - 1)];
					names[(j - 1)] = names[(tscore - 1)];
					names[(tscore - 1)] = tempName;
					int tempScore = scores[(j - 1)];
					scores[(j - 1)] = scores[(tscore - 1)];
					scores[(tscore - 1)] = tempScore;
				}
			}
		}
		// If the store never opened, only the in-memory lists change.
		if (recordStore != null) {
			//delete the existing store
			deleteStore();
			//add entries to high score store
			try {
				// Only the first min(tscore, 5) entries are written back, so slot 6 is never
				// stored.
				for (int i = 1; (i <= tscore) && (i <= 5); i++) {
					writeRecord(names[(i - 1)], scores[(i - 1)]);
				}
			} catch (Exception e) {
				System.out.println("ERROR from: updatePlayerRecord()");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Delete store
 	 */
	private static void deleteStore() {
		//delete the existing record store
		if (RecordStore.listRecordStores() != null) {
			// The store must be closed before it can be deleted. It is then reopened empty, so
			// record IDs start again at 1.
			try {
				//close previous high score record store
				closeStore();
				//delete previous high score record store
				RecordStore.deleteRecordStore(storeName);
				openStore();
			} catch (Exception e) {
				System.out.println("error in delete player " + e.toString());
				e.printStackTrace();
			}
		}
	}

}
