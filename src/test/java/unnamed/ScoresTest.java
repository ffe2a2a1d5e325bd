/*
 * Checks the high-score table against the record store. A deleted store comes back with five
 * default rows, and an inserted score is read back by a second table in rank order. A practice run
 * leaves the saved rows as they were.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The high-score table: first run, ranking, the record store, and practice kept out of it. */
public class ScoresTest extends Harness {

	String[] rows(ScoreTable table) {
		String[] rows = new String[table.getRecordCount()];
		for (int i = 0; i < rows.length; i++)
			rows[i] = table.getName(i) + " " + table.getScoreText(i);
		return rows;
	}

	@Test
	public void firstRunShowsTheDefaultsAndSavedScoresAreKept() throws Exception {
		ScoreTable.closeStore();
		// The store is closed first, because MIDP RMS refuses to delete a store that is still
		// open. The next open then behaves as a first run.
		RecordStore.deleteRecordStore(ScoreTable.storeName);
		newCanvas();
		toMainMenu();
		tap(190, 520);
		tap(190, 520);
		tap(180, 270);
		assertEquals(2, Globals.state);
		frame();
		ScoreTable table = Globals.getScoreStore(canvas.stage);
		String[] defaults = { "Ivo 8000", "Mara 7000", "Tomas 6000", "Keiko 5000", "Pavel 4000" };
		assertEquals(defaults.length, rows(table).length);
		for (int i = 0; i < 5; i++)
			assertEquals(defaults[i], rows(table)[i]);

		table.insertScore(6, "ANA", 7500);
		ScoreTable reread = new ScoreTable();
		// A second table reading the store shows that the insert was written, not just kept in
		// memory.
		reread.reload();
		String[] saved = { "Ivo 8000", "ANA 7500", "Mara 7000", "Tomas 6000", "Keiko 5000" };
		for (int i = 0; i < 5; i++)
			assertEquals(saved[i], rows(reread)[i]);
		RecordStore store = RecordStore.openRecordStore(ScoreTable.storeName, false);
		// The store holds one record per row, so five remain after the push-out.
		assertEquals(5, store.getNumRecords());
	}

	@Test
	public void practiceIsNeverSaved() throws Exception {
		ScoreTable table = Globals.getScoreStore(canvas.stage);
		table.reload();
		String[] before = rows(table);
		toMainMenu();
		startPractice(4);
		toPlay();
		set(scene(), "score", 9000);
		// Even a 9000 total, which would top the table, must not be saved in practice.
		timeUp();
		until("score card", () -> Globals.state == 12);
		until("board in place", () -> canvas.stage.scrollY >= 10);
		key(-6);
		assertEquals(0, Globals.state);
		// Leaving the score card ends practice mode.
		assertFalse(Config.practiceMode);
		key(-2);
		key(-2);
		key(-5);
		assertEquals(2, Globals.state);
		frame();
		String[] after = rows(table);
		assertEquals(before.length, after.length);
		for (int i = 0; i < before.length; i++)
			assertEquals(before[i], after[i]);
	}
}
