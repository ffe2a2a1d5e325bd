/*
 * Sends per-frame input, timed updates, painting and pointer events to one of four scene objects.
 * setSceneId builds a scene for ids 1 to 4, and disposeScene releases it and drops the reference.
 * The state field alone chooses which scene receives calls, so the matching scene must exist
 * before state selects it. The four counters are static and shared through getCounter and
 * setCounter, and both loadResources and resetGame replace them with zeros.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Routes tick, update, paint and pointer events to the scene chosen by state: 5 playScreen, 6
 * gameScreen, 7 gameScene, 8 numberSortScreen.
 */
public class SceneManager implements DelayConstants {

	MainCanvas game;
	public int  state;

	public static boolean runFinished = false;

	/**
	 * Static, so every SceneManager instance and the static accessors share one array; it starts
	 * null until loadResources or resetGame runs.
	 */
	private static int counters[];

	public LocaleManager strings;

	PlayScreen playScreen;
	GameScreen gameScreen;
	GameScene gameScene;
	NumberSortScreen numberSortScreen;

	public int sceneId;

	private Image backIcon;

	public Image image1;
	public Image image2;
	public Image image3;
	public Image image4;

	private static int MODE_FIRST = 0;
	private static int MODE_SECOND = 1;
	private static int MODE_THIRD = 2;
	private static int MODE_FOURTH = 3;
	Random random;

	int delay = FixedMath.fixedDiv(200,1000);
	private int tickCount = 0;

	private int pending = 0;

	public long timestamp;

	int phase = 0;

	public SceneManager(MainCanvas game) {
		
		this.game = game;
		
		// Starts on state 5, so playScreen must be built through setSceneId(1) before the first
		// tick or paint.
		state = 5;

		strings = LocaleManager.getInstance();
		
		random = new Random();

		loadResources();

	}

	public void loadResources() {

		// A new array drops any counts left from an earlier load.
		counters = new int[4];

		for (int i = 0; i < 4; i++)
			counters[i] = 0;

		backIcon = ImageBank.getImage(ImageBank.BACK_ICON);

		image1 = ImageBank.getImage(ImageBank.IMAGE_1);
		image2 = ImageBank.getImage(ImageBank.IMAGE_2);
		image3 = ImageBank.getImage(ImageBank.IMAGE_3);
		image4 = ImageBank.getImage(ImageBank.IMAGE_4);

	}

	/**
	 * Scans indices 0 to 3 for mode, so any mode outside that range gives 0 instead of throwing;
	 * for example, getCounter(4) returns 0.
	 */
	public static int getCounter(int mode) {
		for (int j = 0; j < 4; j++) {

			if (j == mode)
				return counters[j];
		}

		return 0;
	}

	/**
	 * Writes only when mode is 0 to 3, and other values are ignored; for example, setCounter(-1,
	 * 5) changes nothing.
	 */
	public static void setCounter(int mode, int value) {
		for (int j = 0; j < 4; j++) {

			if (j == mode)
				counters[j] = value;
		}
	}

	/**
	 * Activates the canvas stage and zeroes all four counters, but reloads only the back icon, so
	 * the four scene images from loadResources are kept.
	 */
	public void resetGame() {

		game.stage.active = true;

		counters = new int[4];

		for (int i = 0; i < 4; i++)
			counters[i] = 0;

		backIcon = ImageBank.getImage(ImageBank.BACK_ICON);
	}

	/**
	 * Per-frame input step for the current scene; states other than 5 to 8 do nothing.
	 */
	public void tick() {

		switch (state) {
		case 5:
			playScreen.updateInput();
			break;

		case 6:
			gameScreen.handleInput();
			break;

		case 7:
			gameScene.update();
			break;
		case 8:
			numberSortScreen.handleKeys();
			break;
		}

	}

	/**
	 * Passes the caller's timestamp on to the current scene; the timestamp field is not written
	 * here.
	 */
	public void update(long timestamp) {

		switch (state) {
		case 5:
			playScreen.update(timestamp);
			break;

		case 6:
			gameScreen.update(timestamp);
			break;

		case 7:
			gameScene.tick(timestamp);
			break;

		case 8:
			numberSortScreen.tick(timestamp);

			break;
		}

	}

	/**
	 * After the scene paints, the back icon is drawn over it when that scene reports state 3. It
	 * sits 2 pixels from the right of a 360 by 640 area and flush with the bottom, so a 40 by 30
	 * icon lands at (318, 610).
	 */
	public void paint(Graphics g) {

		switch (state) {

		case 5:
			playScreen.paint(g);

			// PlayScreen.state is read through the class, so it is static, unlike the other
			// scenes' instance state fields.
			if (PlayScreen.state == 3)
				g
						.drawImage(
								backIcon,
								360
										- (backIcon.getWidth() + 2),
								640 - backIcon.getHeight(),
								0);

			break;

		case 6:
			gameScreen.paint(g);

			if (gameScreen.state == 3) {
				g
						.drawImage(
								backIcon,
								360
										- (backIcon.getWidth() + 2),
								640 - backIcon.getHeight(),
								0);
			}

			break;

		case 7:

			gameScene.render(g);

			if (gameScene.state == 3) {

				g
						.drawImage(
								backIcon,
								360
										- (backIcon.getWidth() + 2),
								640 - backIcon.getHeight(),
								0);
			}
			break;

		case 8:

			numberSortScreen.render(g);

			if (numberSortScreen.state == 3)

				g
						.drawImage(
								backIcon,
								360
										- (backIcon.getWidth() + 2),
								640 - backIcon.getHeight(),
								0);

			break;


		}

	}

	/**
	 * Records the id and builds a fresh scene, but does not change state, so callers switch state
	 * separately; ids outside 1 to 4 build nothing.
	 */
	public void setSceneId(int sceneId) {

		this.sceneId = sceneId;

		switch (sceneId) {

		case 1:

			playScreen = new PlayScreen(this);
			break;

		case 2:
			gameScreen = new GameScreen(this);
			break;

		case 3:
			gameScene = new GameScene(this);
			break;

		case 4:
			numberSortScreen = new NumberSortScreen(this);
			break;

		}

	}

	/**
	 * Calls the scene's own release method first, so that scene must exist; System.gc then asks
	 * the VM to reclaim what was dropped.
	 */
	public void disposeScene(int scene) {

		switch (scene) {

		case 1:
			playScreen.release();
			playScreen = null;
			break;

		case 2:
			gameScreen.release();
			gameScreen = null;
			break;
		case 3:
			gameScene.releaseImages();
			gameScene = null;
			break;
		case 4:
			numberSortScreen.releaseResources();
			numberSortScreen = null;
			break;

		}

		System.gc();

	}

	/**
	 * Drag positions go straight to the scene, with no extra input step, unlike press and release.
	 */
	void pointerDragged(int x, int y) {

		switch (state) {

		case 5:
			playScreen.onDrag(x, y);
			break;

		case 6:
			gameScreen.handlePointerMoved(x, y);
			break;
		case 7:
			gameScene.onDrag(x, y);
			break;
		case 8:
			numberSortScreen.onPointerDragged(x, y);
			break;
		}

	}

	/**
	 * The input step runs right after the press rather than waiting for the next tick; state 8
	 * only records the position.
	 */
	void pointerPressed(int x, int y) {

		switch (state) {

		case 5:
			playScreen.onPress(x, y);
			playScreen.updateInput();
			break;

		case 6:
			gameScreen.handlePointerPressed(x, y);
			gameScreen.handleInput();
			break;

		case 7:
			gameScene.onPointerPressed(x, y);
			gameScene.update();
			break;

		case 8:
			numberSortScreen.rememberPointer(x, y);
			break;

		}

	}

	/**
	 * States 5 to 7 run their input step right after the release so the result appears without
	 * waiting for a tick.
	 */
	void pointerReleased(int x, int y) {

		switch (state) {

		case 5:
			playScreen.onRelease(x, y);
			playScreen.updateInput();

			if (PlayScreen.state == 3) {
			}

			break;

		case 6:
			gameScreen.handlePointerReleased(x, y);
			gameScreen.handleInput();
			break;
		case 7:
			gameScene.onPointerReleased(x, y);
			gameScene.update();
			break;

		case 8:
			numberSortScreen.handleTap(x, y);
			break;

		}

	}

}
