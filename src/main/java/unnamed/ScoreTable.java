/*
 * Keeps a five-entry high score table in a MIDP record store, one record per entry holding a UTF
 * name followed by an int score. The store handle is static and opened when the constructor runs;
 * reload reads records 1 to 5 into names and scores, writing defaults first when the store is
 * empty. insertScore places a new entry, sorts it into the arrays and rewrites the store from
 * scratch, so record ids stay 1 to 5 in rank order.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class ScoreTable {

	/**
	 * Shared by every instance; openStore opens it only when null, and closeStore clears it.
	 */
	private static RecordStore recordStore = null;
	/**
	 * Six slots: five ranked entries plus a spare that insertScore can use as the new entry's
	 * position.
	 */
	private String[] names = new String[6];
	public int[] scores = new int[6];
	private int recordCount;

	private String pendingName;
	private int pendingScore;
	
	public static boolean reachedTop;

	public static String storeName = "PlayersRecordStore";

	public static void openStore() {
		try {
			if (recordStore == null) {
				recordStore = RecordStore.openRecordStore(storeName, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Exception in isOpenPlayerHighScoreRMS()");
		}
	}

	/**
	 * The fifth score is the one to beat only when exactly five records were read; otherwise 0
	 * lets any score in.
	 */
	public int getLowestScore() {
		if (recordCount == 5)
			return scores[4];
		return 0;
	}

	public void resetDefaults() {
		names[0] = "Ivo";
		names[1] = "Mara";
		names[2] = "Tomas";
		names[3] = "Keiko";
		names[4] = "Pavel";
		
		scores[0] = 8000;
		scores[1] = 7000;
		scores[2] = 6000;
		scores[3] = 5000;
		scores[4] = 4000;

		// Deleting first means the five defaults are written to a fresh store with record ids 1 to
		// 5, the ids readRecords asks for.
		try {
			deleteStore();
		} catch (Exception e) {
			System.out.println("Error in record store " + e);
			e.printStackTrace();
		}

		int index = 5;

		try {
			for (int j = 1; j <= index && j <= 5; j++) {
				saveRecord(names[j - 1], scores[j - 1]);
			}
		} catch (Exception ex) {
			System.out.println("ERROR from: updatePlayerRecord()");
			ex.printStackTrace();
		}
		
		reload();
	}

	public ScoreTable() {
		openStore();
	}

	public static void closeStore() {
		try {
			recordStore.closeRecordStore();
			recordStore = null;
		} catch (Exception e) {
			System.out.println("Exception in closePlayerHighScoreRMS "
					+ e.toString());
		}
	}

	public void setPending(String name, int score) {
		pendingName = name;
		pendingScore = score;
	}

	public void saveRecord(String name, int score) {
		setPending(name, score);
		writeRecord();
	}

	public void reload() {
		readRecords();
	}

	public String getName(int index) {
		return names[index];
	}

	public String getScoreText(int index) {
		return String.valueOf(scores[index]);
	}

	public int getRecordCount() {
		return recordCount;
	}

	public void insertScore(int index, String name, int score) {
		names[index - 1] = name;
		scores[index - 1] = score;

		// Swap-based insertion: for each earlier slot, the inner loop swaps the new entry forward
		// past every entry not higher than it. Example: top five 8000 to 4000 and insertScore(6,
		// name, 6500) end as 8000, 7000, 6500, 6000, 5000, 4000, and only the first five are
		// rewritten.
		for (int j = 1; j < index && j < 6; j++) {
			// j reaches 5 only when index is 6, so reachedTop is set only then, after a finished
			// run, when the fifth score at that point beats the new one.
			if(j == 5 && SceneManager.runFinished && scores[j -1] > score){	
				reachedTop = true;
			}
			
			for (int k = j; k <= index && k <= 6; k++) {
				if (scores[k - 1] > scores[index - 1]) {
					continue;
				}
				String currentName = names[k - 1];
				names[k - 1] = names[index - 1];
				names[index - 1] = currentName;
				int currentScore = scores[k - 1];
				scores[k - 1] = scores[index - 1];
				scores[index - 1] = currentScore;
			}
		}

		if (recordStore != null) {

			deleteStore();

			try {
				for (int j = 1; j <= index && j <= 5; j++) {
					saveRecord(names[j - 1], scores[j - 1]);
				}
			} catch (Exception ex) {
				System.out.println("ERROR from: updatePlayerRecord()");
				ex.printStackTrace();
			}
		}
	}

	public void deleteStore() {

		// listRecordStores returns null when the MIDlet has no record stores, leaving nothing to
		// delete; otherwise the store is reopened empty.
		if (RecordStore.listRecordStores() != null) {
			try {
				closeStore();
				RecordStore.deleteRecordStore(storeName);
				openStore();
			} catch (Exception e) {
				System.out.println("error in delete player " + e.toString());
				e.printStackTrace();
			}
		}
	}

	public void writeRecord() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);

			// Each record is a writeUTF name followed by a 4-byte int, added under the store's
			// next record id.
			dos.writeUTF(pendingName);
			dos.writeInt(pendingScore);

			dos.flush();

			byte[] array = bos.toByteArray();
			recordStore.addRecord(array, 0, array.length);

			bos.reset();

			bos.close();
			dos.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void readRecords() {
		try {
			// A record longer than 100 bytes does not fit this buffer, so getRecord throws and the
			// read stops in the catch.
			byte[] array = new byte[100];

			ByteArrayInputStream bis = new ByteArrayInputStream(array);
			DataInputStream dis = new DataInputStream(bis);

			recordCount = recordStore.getNumRecords();
			
			// resetDefaults writes five records and calls back into this method, so recordCount is
			// 5 by the time the loop below runs.
			if(this.recordCount == 0){
				resetDefaults();
			}
			
			for (int j = 1; j <= recordCount && j <= 5; j++) {
				recordStore.getRecord(j, array, 0);

				names[j - 1] = dis.readUTF();
				scores[j - 1] = dis.readInt();

				// Each record is read into the same array, so the stream is rewound to its start
				// before the next one.
				bis.reset();
			}

			bis.close();
			dis.close();
		} catch (Exception e) {
			System.out.println("Error in deserializer : " + e.toString());
			e.printStackTrace();
		}
	}
}
