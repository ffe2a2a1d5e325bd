/*
 * Runs each game through one shared script, play. It starts the game from the practice chooser and
 * gives a right answer, then a wrong one, through a per-game Answer callback. It then checks the
 * score before and after time up. Each callback reads the scene's private answer fields and picks
 * input that is right or wrong on purpose. Two more tests cover how the sound task ends and taps
 * that miss the tiles.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * Each of the four games from the practice chooser: a right answer scores 100, a wrong one does
 * not, and time up writes the game's counter and ends on the score card.
 */
public class GamesTest extends Harness {

	/**
	 * Gives one answer to the running scene, where right chooses whether the answer should score.
	 */
	interface Answer {
		void give(boolean right) throws Exception;
	}

	void play(int game, Answer answer) throws Exception {
		toMainMenu();
		startPractice(game);
		assertEquals(4, canvas.state);
		// Scene states 5 to 8 hold games 1 to 4, so game n runs in state 4 + n.
		assertEquals(4 + game, canvas.sceneManager.state);
		toPlay();
		answer.give(true);
		assertEquals("100", get(scene(), "scoreText"));
		answer.give(false);
		// The score is unchanged after the wrong answer, so a miss takes nothing away.
		assertEquals("100", get(scene(), "scoreText"));
		timeUp();
		// Counters are indexed from 0, so game n writes counter n - 1.
		assertEquals(100, SceneManager.getCounter(game - 1));
		until("score card", () -> canvas.state == 3 && Globals.state == 12);
		assertEquals(100, get(canvas.stage, "totalScore"));
	}

	@Test
	public void operatorQuiz() throws Exception {
		play(1, right -> {
			Object s = scene();
			until("new sum", () -> ((Integer) get(s, "selected")).intValue() == -1);
			int kind = ((Integer) get(s, "kind")).intValue();
			// Digit keys 1 to 4 pick operator kinds 0 to 3. (kind + 1) % 4 is always a different
			// kind, so kind 3 gives key 1.
			key('1' + (right ? kind : (kind + 1) % 4));
		});
	}

	@Test
	public void shapeMatch() throws Exception {
		play(2, right -> {
			Object s = scene();
			until("new pieces", () -> ((Integer) get(s, "choice")).intValue() == -1);
			int code = ((Integer) get(s, "answerCode")).intValue();
			// For codes 1 to 3, code % 3 + 1 is a different code: 1 gives 2, 2 gives 3 and 3 gives
			// 1.
			key('0' + (right ? code : code % 3 + 1));
		});
	}

	@Test
	public void codeMemory() throws Exception {
		play(3, right -> {
			GameScene s = canvas.sceneManager.gameScene;
			int[] code = (int[]) get(s, "codeDigits");
			int[] answer = (int[]) get(s, "answerDigits");
			// A right answer takes three picks, one per answer digit. A wrong answer stops after
			// the first pick.
			for (int step = 0; step < (right ? 3 : 1); step++) {
				until("code hidden", () -> !((Boolean) get(s, "answering")).booleanValue()
						&& ((Integer) get(s, "lastResult")).intValue() != 0
						&& !((Boolean) get(s, "waiting")).booleanValue());
				int slot = 0;
				// Finds the first slot whose digit equals this step's answer digit when right, or
				// differs from it when wrong.
				while ((code[slot] == answer[step]) != right)
					slot++;
				key('1' + slot);
			}
			until("next code", () -> ((Integer) get(s, "lastResult")).intValue() == -1);
		});
	}

	@Test
	public void numberOrder() throws Exception {
		play(4, right -> {
			NumberSortScreen s = canvas.sceneManager.numberSortScreen;
			until("new numbers", () -> ((Integer) get(s, "nextIndex")).intValue() == 0);
			int[] values = (int[]) get(s, "values");
			int[] sorted = (int[]) get(s, "sortedValues");
			int[] tileX = (int[]) get(s, "tileX");
			int[] tileY = (int[]) get(s, "tileY");
			// A right answer taps all five numbers in sorted order. A wrong answer taps one tile
			// that does not hold the smallest value.
			for (int n = 0; n < (right ? 5 : 1); n++) {
				int i = 0;
				while ((values[i] == sorted[n]) != right)
					i++;
				// The offset puts the tap inside the tile rather than on its corner.
				tap(tileX[i] + 22, tileY[i] + 8);
			}
		});
	}

	@Test
	public void timeUpSoundTaskEndsWithMusicOff() throws Exception {
		canvas.sceneManager.setSceneId(4);
		// Runs the task on a thread of its own. With music off, the task must return within the
		// two-second join.
		Thread task = new Thread(new MusicLoopTask(canvas.sceneManager.numberSortScreen));
		task.start();
		task.join(2000);
		assertFalse(task.isAlive());
	}

	@Test
	public void numberOrderTapOffTilesAfterPickedTile() throws Exception {
		toMainMenu();
		startPractice(4);
		toPlay();
		NumberSortScreen s = canvas.sceneManager.numberSortScreen;
		until("new numbers", () -> ((Integer) get(s, "nextIndex")).intValue() == 0);
		int[] values = (int[]) get(s, "values");
		int[] sorted = (int[]) get(s, "sortedValues");
		int i = 0;
		while (values[i] != sorted[0])
			i++;
		int x = ((int[]) get(s, "tileX"))[i] + 22, y = ((int[]) get(s, "tileY"))[i] + 8;
		tap(x, y);
		// A second tap on the tile already picked must not count again, so nextIndex stays 1.
		tap(x, y);
		key(-2);
		// A tap away from the tiles must neither advance nextIndex nor set feedback.
		tap(180, 100);
		assertEquals(1, ((Integer) get(s, "nextIndex")).intValue());
		assertEquals(-1, ((Integer) get(s, "feedback")).intValue());
	}
}
