/*
 * Walks the start sequence, first on the MIDlet's own canvas and then on fresh ones. It then opens
 * each main menu entry and the screens behind it, by taps and by keys. Every test except the first
 * begins at the main menu through Harness.toMainMenu; the first checks the sound prompt, intro and
 * title states one by one. The last tests reach pause, quit and exit, and exit closes both the
 * MIDlet and the score store.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.ralsano.midlet.GameMIDlet;

/** The start, the main menu and the screens it opens, by touch and by keys. */
public class MenuTest extends Harness {

	@Test
	public void startWithMusicOnTheMidletsOwnCanvas() throws Exception {
		show(midletCanvas);
		assertEquals(0, canvas.state);
		frame();
		// Tapping the left of the prompt turns music on, while Harness.toMainMenu taps the right
		// side to leave it off.
		tap(20, 620);
		assertEquals(1, canvas.state);
		assertTrue(MainCanvas.musicOn);
		frames(3);
		assertEquals(1, canvas.state);
		// The intro lasts for a span of time, not a count of frames. Three frames keep state 1,
		// and only after 3.1 s does it move on.
		Thread.sleep(3100);
		frames(2);
		assertEquals(2, canvas.state);
		assertTrue(canvas.sound.isPlaying());
		tap(180, 300);
		assertEquals(3, canvas.state);
		assertEquals(0, Globals.state);
	}

	@Test
	public void startWithMusicOff() throws Exception {
		toMainMenu();
		assertFalse(MainCanvas.musicOn);
		assertFalse(canvas.sound.isPlaying());
		assertEquals(3, canvas.state);
		assertEquals(0, Globals.state);
	}

	@Test
	public void browseTheMainMenuAndOpenEveryEntry() throws Exception {
		toMainMenu();
		Globals menu = canvas.stage;
		tap(190, 120);
		// selected and nextSelected are kept apart: the tap near the top changes the first but
		// leaves the second at 0.
		assertEquals(6, menu.selected);
		assertEquals(0, menu.nextSelected);
		key(-2);
		key('8');
		key('2');
		assertEquals(1, menu.nextSelected);
		// Globals.state expected for each entry, indexed by entry % 7. Entry 7 wraps to index 0
		// and expects 7, and entry 1 expects 9.
		int[] opens = { 7, 9, 1, 2, 3, 4, 6 };
		for (int entry = 1; entry <= 7; entry++) {
			while (menu.nextSelected != entry % 7)
				tap(190, 520);
			tap(180, 270);
			assertEquals(opens[entry % 7], Globals.state);
			frame();
			// Key -7 returns each opened screen to the main menu.
			key(-7);
			assertEquals(0, Globals.state);
			frame();
		}
		key(-2);
		key(-5);
		assertEquals(9, Globals.state);
	}

	@Test
	public void helpScrollsBothWaysByDragAndByKeys() throws Exception {
		toMainMenu();
		tap(190, 520);
		tap(180, 270);
		assertEquals(1, Globals.state);
		ScrollingTextMenu help = canvas.stage.dialog;
		int top = help.textY;
		// Dragging up by 50 pixels lowers textY. The held frames let the scroll run.
		canvas.pointerPressed(180, 200);
		canvas.pointerDragged(180, 150);
		frames(20);
		int down = help.textY;
		assertTrue(down < top);
		canvas.pointerReleased(180, 150);
		canvas.pointerPressed(180, 150);
		canvas.pointerDragged(180, 200);
		frames(20);
		assertTrue(help.textY > down);
		canvas.pointerReleased(180, 200);
		// Holding -1 for 20 frames must raise textY above where holding -2 left it.
		canvas.keyPressed(-2);
		frames(20);
		canvas.keyReleased(-2);
		down = help.textY;
		canvas.keyPressed(-1);
		frames(20);
		canvas.keyReleased(-1);
		assertTrue(help.textY > down);
	}

	@Test
	public void aboutShowsTheVersionFromTheJad() throws Exception {
		toMainMenu();
		for (int i = 0; i < 4; i++)
			key(-2);
		key(-5);
		assertEquals(4, Globals.state);
		String text = (String) get(canvas.stage, "infoText");
		// The version comes from the jad passed through the jad system property at boot.
		assertTrue(text, text.indexOf("v1.0.0") > 0);
		// The about text must open with string 26 of the canvas's string table.
		assertTrue(text.startsWith(canvas.strings.getString(26)));
	}

	@Test
	public void optionsToggleMusicAndVibrationAndResetScores() throws Exception {
		toMainMenu();
		for (int i = 0; i < 3; i++)
			key(-2);
		key(-5);
		assertEquals(3, Globals.state);
		Globals options = canvas.stage;
		// The cursor starts on the vibration item, index 1. The first confirm turns vibration off
		// and the second turns it back on.
		key(-5);
		assertFalse(MainCanvas.vibrationOn);
		assertEquals("Vibration Off", options.optionItems[1]);
		key(-5);
		assertTrue(MainCanvas.vibrationOn);
		key(-1);
		key(-5);
		assertTrue(MainCanvas.musicOn);
		assertEquals("Music On", options.optionItems[0]);
		assertTrue(canvas.sound.isPlaying());
		key(-5);
		assertFalse(MainCanvas.musicOn);
		assertEquals("Music Off", options.optionItems[0]);
		assertFalse(canvas.sound.isPlaying());

		// Adds a row straight to the table, so the reset below has something to remove.
		ScoreTable table = Globals.getScoreStore(options);
		table.insertScore(6, "MAX", 9000);
		key(-1);
		key(-5);
		// From state 8, -6 resets the scores and shows the table in state 2.
		assertEquals(8, Globals.state);
		key(-6);
		assertEquals(2, Globals.state);
		frame();
		// The defaults come back: Ivo 8000 is on top, MAX is gone and five rows remain.
		assertEquals("Ivo", table.getName(0));
		assertEquals("8000", table.getScoreText(0));
		assertEquals(5, table.getRecordCount());
	}

	@Test
	public void pauseResumeAndQuitToTheMainMenu() throws Exception {
		toMainMenu();
		startPractice(2);
		toPlay();
		// -7 during play pauses to state 10. Then -1 and -5 resume the game and set
		// resumeRequested.
		key(-7);
		assertEquals(3, canvas.state);
		assertEquals(10, Globals.state);
		key(-1);
		key(-5);
		assertEquals(4, canvas.state);
		assertTrue(canvas.stage.resumeRequested);
		frames(3);
		// A tap at the bottom right pauses again, and a tap at 180, 190 resumes.
		tap(330, 615);
		assertEquals(10, Globals.state);
		tap(180, 190);
		assertEquals(4, canvas.state);
		frames(3);
		key(-7);
		key(-2);
		key(-2);
		key(-5);
		// Two steps down reach the quit page, state 11, and -6 confirms it back to the main menu.
		assertEquals(11, Globals.state);
		key(-6);
		assertEquals(0, Globals.state);
		frame();
		// A new game from the chooser must still start after quitting one mid-game.
		startPractice(3);
		assertEquals(7, canvas.sceneManager.state);
		toPlay();
	}

	@Test
	public void exitAsksThenClosesTheStoreAndTheMidlet() throws Exception {
		toMainMenu();
		tap(190, 120);
		tap(190, 120);
		tap(180, 270);
		assertEquals(6, Globals.state);
		key(-7);
		assertEquals(0, Globals.state);
		key(-5);
		assertEquals(6, Globals.state);
		key(-6);
		// Confirming exit shows a last page, state 13, that carries the version.
		assertEquals(13, Globals.state);
		assertTrue(((String) get(canvas.stage, "infoText")).indexOf("v1.0.0") > 0);
		key(-6);
		// After the final -6 the MIDlet has no context, and the static record store reference is
		// null.
		assertEquals(null, MIDletBridge.getMIDletContext(GameMIDlet.instance));
		java.lang.reflect.Field store = ScoreTable.class.getDeclaredField("recordStore");
		store.setAccessible(true);
		assertEquals(null, store.get(null));
	}
}
