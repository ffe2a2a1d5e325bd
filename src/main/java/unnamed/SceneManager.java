package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Routes tick, update, paint and pointer events to the scene chosen by state: 5 titleScene, 6
 * menuScene, 7 gameScene, 8 scoreScene.
 */
public class SceneManager implements DelayConstants {

	MainCanvas game;
	public int  state;

	public static boolean runFinished = false;

	private static int counters[];

	public LocaleManager settings;

	PlayScreen titleScene;
	GameScreen menuScene;
	GameScene gameScene;
	NumberSortScreen scoreScene;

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
		
		// Starts on state 5, so titleScene must be built through setSceneId(1) before the first
		// tick or paint.
		state = 5;

		settings = LocaleManager.getInstance();
		
		random = new Random();

		loadResources();

	}

	public void loadResources() {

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
	 * A mode outside 0 to 3 yields 0 instead of throwing.
	 */
	public static int getCounter(int mode) {
		for (int j = 0; j < 4; j++) {

			if (j == mode)
				return counters[j];
		}

		return 0;
	}

	/**
	 * A mode outside 0 to 3 is ignored.
	 */
	public static void setCounter(int mode, int value) {
		for (int j = 0; j < 4; j++) {

			if (j == mode)
				counters[j] = value;
		}
	}

	public void resetGame() {

		game.stage.active = true;

		// Counters are static, so every caller of getCounter sees this reset.
		counters = new int[4];

		for (int i = 0; i < 4; i++)
			counters[i] = 0;

		backIcon = ImageBank.getImage(ImageBank.BACK_ICON);
	}

	public void tick() {

		switch (state) {
		case 5:
			titleScene.updateInput();
			break;

		case 6:
			menuScene.handleInput();
			break;

		case 7:
			gameScene.update();
			break;
		case 8:
			scoreScene.handleKeys();
			break;
		}

	}

	public void update(long timestamp) {

		switch (state) {
		case 5:
			titleScene.update(timestamp);
			break;

		case 6:
			menuScene.update(timestamp);
			break;

		case 7:
			gameScene.tick(timestamp);
			break;

		case 8:
			scoreScene.tick(timestamp);

			break;
		}

	}

	public void paint(Graphics g) {

		switch (state) {

		case 5:
			titleScene.paint(g);

			// Drawn after the scene so it stays on top, bottom-right with a 2-pixel right margin;
			// a 40-pixel-wide icon lands at x = 318.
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
			menuScene.paint(g);

			if (menuScene.stage == 3) {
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

			scoreScene.render(g);

			if (scoreScene.state == 3)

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
	 * Only builds the scene; state is left unchanged and must be switched separately.
	 */
	public void setSceneId(int sceneId) {

		this.sceneId = sceneId;

		switch (sceneId) {

		case 1:

			titleScene = new PlayScreen(this);
			break;

		case 2:
			menuScene = new GameScreen(this);
			break;

		case 3:
			gameScene = new GameScene(this);
			break;

		case 4:
			scoreScene = new NumberSortScreen(this);
			break;

		}

	}

	/**
	 * Disposing a scene never built, or disposing it twice, throws NullPointerException.
	 */
	public void disposeScene(int scene_num) {

		switch (scene_num) {

		case 1:
			titleScene.release();
			titleScene = null;
			break;

		case 2:
			menuScene.release();
			menuScene = null;
			break;
		case 3:
			gameScene.releaseImages();
			gameScene = null;
			break;
		case 4:
			scoreScene.releaseResources();
			scoreScene = null;
			break;

		}

		System.gc();

	}

	void pointerPressed(int x, int y) {

		switch (state) {

		case 5:
			titleScene.onDrag(x, y);
			break;

		case 6:
			menuScene.handlePointerMoved(x, y);
			break;
		case 7:
			gameScene.onDrag(x, y);
			break;
		case 8:
			scoreScene.onPointerDragged(x, y);
			break;
		}

	}

	/**
	 * The input step runs right after the release rather than waiting for the next tick; state 8
	 * only records the position.
	 */
	void pointerReleased(int x, int y) {

		switch (state) {

		case 5:
			titleScene.onPress(x, y);
			titleScene.updateInput();
			break;

		case 6:
			menuScene.handlePointerPressed(x, y);
			menuScene.handleInput();
			break;

		case 7:
			gameScene.onPointerPressed(x, y);
			gameScene.update();
			break;

		case 8:
			scoreScene.rememberPointer(x, y);
			break;

		}

	}

	void pointerDragged(int x, int y) {

		switch (state) {

		case 5:
			titleScene.onRelease(x, y);
			titleScene.updateInput();

			if (PlayScreen.state == 3) {
			}

			break;

		case 6:
			menuScene.handlePointerReleased(x, y);
			menuScene.handleInput();
			break;
		case 7:
			gameScene.onPointerReleased(x, y);
			gameScene.update();
			break;

		case 8:
			scoreScene.handleTap(x, y);
			break;

		}

	}

}
