/*
 * Checks that keys alone, with no pointer input, drive the main menu, name entry and the first
 * game. One pointer case checks the first game's answer buttons.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Keys with no touch at all: the frame loop's update runs the input step, so the soft keys, the
 * d-pad and the digits drive the screens.
 */
public class KeysTest extends Harness {

	@Test
	public void keysAloneBrowseEnterANameAndAnswer() throws Exception {
		toMainMenu();
		key(-2);
		assertEquals(2, canvas.stage.nextSelected);
		key(-1);
		key(-5);
		assertEquals(9, Globals.state);
		key(-2);
		key(-4);
		// The two '8' presses, then the move and one more '8', give the name AB checked below.
		key('8');
		key('8');
		key(-4);
		key('8');
		key('*');
		key(-6);
		assertEquals("AB", Globals.playerName);
		assertEquals(4, canvas.state);
		assertEquals(5, canvas.sceneManager.state);
		toPlay();
		Object quiz = scene();
		int kind = ((Integer) get(quiz, "kind")).intValue();
		// The right answer is key '1' + kind, as in GamesTest.
		key('1' + kind);
		assertEquals("100", get(quiz, "scoreText"));
	}

	@Test
	public void gameOneStartsFromTheChooserByKey() throws Exception {
		toMainMenu();
		startPractice(1);
		assertEquals(4, canvas.state);
		assertEquals(5, canvas.sceneManager.state);
		assertEquals(2, PlayScreen.state);
	}

	@Test
	public void operatorButtonUnmarksWhenTheFingerMovesOver() throws Exception {
		toMainMenu();
		startPractice(1);
		toPlay();
		Object quiz = scene();
		canvas.pointerPressed(260, 510);
		assertTrue(((Boolean) get(quiz, "pickedD")).booleanValue());
		// A drag of a few pixels away from the pressed point clears the mark with no release.
		canvas.pointerDragged(250, 505);
		assertFalse(((Boolean) get(quiz, "pickedD")).booleanValue());
	}
}
