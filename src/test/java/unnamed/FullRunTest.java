/*
 * Drives a whole run through the Harness input helpers. From the main menu it enters a name and
 * plays each of the four games to time up with a chosen score. It then checks the total on the
 * score card and where that total lands in the high-score table, or that it misses the table.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import com.ralsano.midlet.GameMIDlet;

/**
 * Play from the main menu: name entry, the four games in a row, the score card, then the
 * high-score table or the "not in the top five" page.
 */
public class FullRunTest extends Harness {

	/** Plays the running game to its end, with the given score on the clock at time up. */
	void finishGame(int score) throws Exception {
		toPlay();
		set(scene(), "score", score);
		// Saved before timeUp so the wait below can see SceneManager move to the next game. After
		// the fourth game, canvas.state 3 ends the wait instead.
		int sceneState = canvas.sceneManager.state;
		timeUp();
		until("next game", () -> canvas.state == 3 || canvas.sceneManager.state != sceneState);
	}

	@Test
	public void strongRunIsSavedUnderTheTypedName() throws Exception {
		toMainMenu();
		key(-5);
		assertEquals(9, Globals.state);
		tap(100, 330);
		until("name box", () -> GameMIDlet.display.getCurrent() instanceof TextBox);
		TextBox box = (TextBox) GameMIDlet.display.getCurrent();
		box.setString("zed");
		// Sends the text box's OK command straight to the stage, as pressing Submit would.
		canvas.stage.commandAction(new Command("Submit", Command.OK, 0), box);
		until("back on the canvas", () -> canvas.isShown());
		assertEquals(9, Globals.state);
		for (int i = 0; i < 3; i++)
			key(-4);
		key('*');
		key(-6);
		assertEquals("ZED", Globals.playerName);
		assertEquals(5, canvas.sceneManager.state);
		int[] scores = { 1000, 1500, 1200, 1800 };
		for (int i = 0; i < 4; i++)
			finishGame(scores[i]);
		assertEquals(12, Globals.state);
		for (int i = 0; i < 4; i++)
			assertEquals(scores[i], SceneManager.getCounter(i));
		// The total is 1000 + 1500 + 1200 + 1800 = 5500.
		assertEquals(5500, get(canvas.stage, "totalScore"));
		until("board in place", () -> canvas.stage.scrollY >= 10);
		key(-6);
		assertEquals(2, Globals.state);
		frame();
		ScoreTable table = Globals.getScoreStore(canvas.stage);
		// 5500 falls between the defaults Tomas 6000 and Keiko 5000, so ZED takes row 3. Keiko
		// moves to row 4 and Pavel's 4000 is pushed out.
		assertEquals("ZED", table.getName(3));
		assertEquals("5500", table.getScoreText(3));
		assertEquals("Keiko", table.getName(4));
		key(-6);
		assertEquals(0, Globals.state);
		assertEquals(1, canvas.stage.nextSelected);
	}

	@Test
	public void emptyNameAndLowTotalShowTheNotInTopFivePage() throws Exception {
		toMainMenu();
		key(-5);
		// Submitting without typing anything gives the default name BUDDY.
		key(-6);
		assertEquals("BUDDY", Globals.playerName);
		for (int i = 0; i < 4; i++)
			finishGame(0);
		until("board in place", () -> canvas.stage.scrollY >= 10);
		tap(20, 620);
		assertEquals(14, Globals.state);
		// A total of 0 is below every default score, the lowest being 4000, so the run never
		// reaches the table.
		assertTrue(!ScoreTable.reachedTop);
		key(-6);
		assertEquals(0, Globals.state);
		assertEquals(1, canvas.stage.nextSelected);
	}
}
