package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.microemu.app.Headless;

import com.ralsano.midlet.GameMIDlet;

/**
 * Boots the MIDlet once in MicroEmulator (headless, record store in memory), then gives each test
 * a canvas built as GameMIDlet builds it. The test is the frame loop: frame() runs one update(60)
 * and one render, as MainCanvas.run does.
 */
public abstract class Harness {

	static MainCanvas midletCanvas;
	static Graphics g;
	MainCanvas canvas;

	@BeforeClass
	public static void boot() throws Exception {
		if (midletCanvas != null)
			return;
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
				"--resizableDevice", "360", "640", "--propertiesjad", System.getProperty("jad"),
				"com.ralsano.midlet.GameMIDlet" });
		for (int i = 0; i < 100 && midletCanvas == null; i++) {
			Thread.sleep(50);
			midletCanvas = (MainCanvas) GameMIDlet.display.getCurrent();
		}
		stop(midletCanvas);
		g = Image.createImage(360, 640).getGraphics();
	}

	/**
	 * A new canvas, made current as GameMIDlet.startApp does. The canvas it replaces is paused
	 * on the way, so the shared flags are set back to a first start afterwards.
	 */
	@Before
	public void newCanvas() throws Exception {
		show(new MainCanvas());
		Globals.state = 0;
		MainCanvas.resetKeys();
		MainCanvas.musicOn = false;
		MainCanvas.vibrationOn = true;
		Config.practiceMode = false;
		SceneManager.runFinished = false;
		ScoreTable.reachedTop = false;
	}

	/** Never started: while it is the canvas' thread, resume() starts no frame loop of its own. */
	static final Thread PARKED = new Thread();

	/** Makes c current and the canvas under test, with no frame loop of its own running. */
	void show(MainCanvas c) throws Exception {
		canvas = c;
		GameMIDlet.display.setCurrent(c);
		for (int i = 0; i < 100 && !c.isShown(); i++)
			Thread.sleep(20);
		Thread.sleep(50);
		stop(c);
	}

	static void stop(MainCanvas c) {
		Thread t = c.thread;
		c.thread = PARKED;
		try {
			if (t != null && t != PARKED)
				t.join();
		} catch (InterruptedException e) {
		}
	}

	void frame() {
		stop(canvas);
		canvas.update(60);
		canvas.render(g);
	}

	void frames(int n) {
		for (int i = 0; i < n; i++)
			frame();
	}

	/** A finger down and up at one point, then a frame. */
	void tap(int x, int y) {
		canvas.pointerPressed(x, y);
		canvas.pointerReleased(x, y);
		frame();
	}

	/** A key down for one frame, then up for one frame. */
	void key(int code) {
		canvas.keyPressed(code);
		frame();
		canvas.keyReleased(code);
		frame();
	}

	/** Runs frames, 20 ms apart as in MainCanvas.run, until the condition holds (at most 5 s). */
	void until(String what, Condition c) throws Exception {
		for (int i = 0; i < 250; i++) {
			if (c.holds())
				return;
			frame();
			Thread.sleep(20);
		}
		throw new AssertionError("never: " + what);
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	/** Reads a field the scene keeps to itself (the right answer, the time left). */
	static Object get(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static void set(Object o, String name, Object value) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	/** Sound prompt (music off), intro and title, as a person taps through them. */
	void toMainMenu() throws InterruptedException {
		tap(340, 620);
		Thread.sleep(3100);
		frames(2);
		tap(180, 300);
	}

	/** From the main menu: practice (entry 0), then game 1..4 on the 2x2 chooser by keys. */
	void startPractice(int game) throws Exception {
		key(-1);
		key(-5);
		if (game == 2 || game == 4)
			key(-4);
		if (game >= 3)
			key(-2);
		key(-5);
	}

	/** Confirms the text pages by key until the running scene is in play. */
	void toPlay() throws Exception {
		for (int i = 0; i < 4 && playState() != 3; i++)
			key(-5);
		until("play", () -> playState() == 3);
	}

	int playState() throws Exception {
		Object s = scene();
		return ((Integer) get(s, "state")).intValue();
	}

	/** The scene in play, as SceneManager.state picks it. */
	Object scene() {
		SceneManager sm = canvas.sceneManager;
		switch (sm.state) {
		case 5:
			return sm.playScreen;
		case 6:
			return sm.gameScreen;
		case 7:
			return sm.gameScene;
		default:
			return sm.numberSortScreen;
		}
	}

	/** Leaves one second on the clock and runs frames until the round has ended. */
	void timeUp() throws Exception {
		Object s = scene();
		set(s, s instanceof PlayScreen ? "countdown" : s instanceof NumberSortScreen ? "timeLeft" : "secondsLeft", new Integer(1));
		until("time up", () -> playState() != 3);
	}
}
