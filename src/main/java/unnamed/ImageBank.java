/*
 * Keeps a lazily filled cache of game images keyed by integer id, where id n is read from the
 * resource /img/n.png. getImage loads an image on a cache miss and afterwards returns the cached
 * Image. The release methods clear one slot or the whole array, so the next getImage for those ids
 * reloads from the jar. loadGroup pairs a release with preloads for the screen that follows. All
 * state is one static array shared by every caller.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Every picture of the game, by id. Image id is the PNG /img/id.png in the jar; it is loaded on
 * first use and kept until it is released. Ids 24-35 and 72-77 (GameScreen's pieces) and 39-44
 * (GameScene's tiles) are computed by their callers.
 */
public class ImageBank {

	public static final int MAIN_BACKGROUND = 0;
	public static final int SUB_BACKGROUND = 1;
	public static final int MESSAGE_BACKGROUND = 2;
	public static final int ALT_BACKGROUND = 3;
	public static final int SCORE_BACKGROUND = 4;
	public static final int SCORE_BOARD = 5;
	public static final int SCORE_FRAME = 6;
	public static final int SPRITE_SMALL = 7;
	public static final int SPRITE_SHEET = 8;
	public static final int ARROW_UP = 9;
	public static final int ARROW_UP_PRESSED = 10;
	public static final int ARROW_DOWN = 11;
	public static final int ARROW_DOWN_PRESSED = 12;
	public static final int BUTTON = 13;
	public static final int BUTTON_PRESSED = 14;
	public static final int BUTTON_BLINK = 15;
	public static final int SOFT_LEFT = 16;
	public static final int SOFT_RIGHT = 17;
	public static final int BACK_BUTTON = 18;
	public static final int LETTER = 19;
	public static final int LETTER_DIM = 20;
	public static final int TOP_RIGHT_ICON = 21;
	public static final int BOTTOM_LEFT_ICON = 22;
	public static final int INTRO_IMAGE = 23;
	public static final int GAME_IMAGE = 36;
	public static final int MENU_BACKGROUND = 37;
	public static final int BACK_ICON = 38;
	public static final int IMAGE_1 = 45;
	public static final int IMAGE_2 = 46;
	public static final int IMAGE_3 = 47;
	public static final int IMAGE_4 = 48;
	public static final int UP_ARROW = 49;
	public static final int DOWN_ARROW = 50;
	public static final int SLIDER_DOWN_ARROW = 51;
	public static final int SLIDER_UP_ARROW = 52;
	public static final int CORNER_ICON = 53;
	public static final int TILE_IMAGE = 54;
	public static final int REEL_IMAGE = 55;
	public static final int POINTER_IMAGE = 56;
	public static final int BUTTON_STRIP = 57;
	public static final int CLOUD_LEFT = 58;
	public static final int CLOUD_RIGHT = 59;
	public static final int PANEL_IMAGE = 60;
	public static final int BANNER_IMAGE = 61;
	public static final int TOP_BAR = 62;
	public static final int BOTTOM_BAR = 63;
	public static final int POPUP_IMAGE = 64;
	public static final int GAME_BACKGROUND = 65;
	public static final int OK_BUTTON = 66;
	public static final int CURSOR = 67;
	public static final int SCORE_PANEL = 68;
	public static final int ANIMATION_SHEET = 69;
	public static final int CORRECT_MARK = 70;
	public static final int WRONG_MARK = 71;
	public static final int RESULT_SHEET = 78;
	public static final int IMG_FULL = 79;
	public static final int IMG_SELECTOR = 80;
	public static final int IMG_COIN = 81;
	public static final int IMG_GAUGE = 82;
	public static final int IMG_SLIDE = 83;
	public static final int IMG_CORRECT = 84;
	public static final int IMG_WRONG = 85;
	public static final int IMG_MASCOT = 86;
	public static final int IMG_UP_ARROW = 87;
	public static final int IMG_DOWN_ARROW = 88;
	public static final int IMG_BACK = 89;
	public static final int IMG_REEL = 90;
	public static final int IMG_BACKGROUND = 91;
	public static final int IMG_PANEL = 92;
	public static final int IMG_BANNER = 93;
	public static final int BUTTON_SHEET = 94;
	public static final int SCREEN_BACKGROUND = 95;
	public static final int PAGE_UP_ARROW = 96;
	public static final int PAGE_DOWN_ARROW = 97;
	public static final int MASCOT = 98;
	public static final int SUCCESS = 99;
	public static final int FAIL = 100;
	public static final int BAR = 101;
	public static final int FINALE = 102;
	public static final int TITLE_BACKGROUND = 103;

	/**
	 * Size of the cache, so valid ids are 0 to 103. An id outside that range makes getImage throw
	 * ArrayIndexOutOfBoundsException before any load is tried.
	 */
	private static final int COUNT = 104;

	/**
	 * One slot per id, where null means never loaded or released. releaseImages replaces the whole
	 * array rather than clearing slots one by one.
	 */
	private static Image[] images = new Image[COUNT];

	/**
	 * Returns the cached image, loading it first when it was never loaded or was released. A
	 * missing resource throws.
	 */
	public static Image getImage(int id) {
		if (images[id] == null) {
			try {
				// The path is built from the decimal id, so id 37 reads /img/37.png.
				images[id] = Image.createImage("/img/" + id + ".png");
			} catch (IOException e) {
				// The checked IOException becomes an unchecked one, so callers need no try block,
				// but a missing file ends the caller's work. The slot stays null, so a later call
				// tries the load again.
				throw new RuntimeException("No image " + id);
			}
		}
		return images[id];
	}

	/**
	 * Same result as getImage, since both names reach the same cache slot.
	 */
	public static Image loadImage(int id) {
		return getImage(id);
	}

	/**
	 * Builds a new Image from a region of src with a MIDP Sprite transform. The result is not
	 * cached, so each call allocates a new image.
	 */
	public static Image cropImage(Image src, int x, int y, int w, int h, int transform) {
		return Image.createImage(src, x, y, w, h, transform);
	}

	public static int getImageHeight(int id) {
		// Loads the image if needed just to read its height, so this call also fills the cache.
		return getImage(id).getHeight();
	}

	/**
	 * Called when the screen shown by the group's image ends (the intro, then the title): drops
	 * that image and loads the pictures of the screen that follows.
	 */
	public static void loadGroup(int group) {
		// The group id is itself an image id. Its slot is cleared first, so the finished screen's
		// image can be reclaimed before the next images load.
		releaseImage(group);
		// After the intro only GAME_IMAGE is preloaded. Any other group, such as the title,
		// preloads the main background and the button and arrow images.
		if (group == INTRO_IMAGE) {
			// The return values are dropped, because these calls are made only to fill the cache.
			getImage(GAME_IMAGE);
		} else {
			getImage(MAIN_BACKGROUND);
			getImage(BUTTON);
			getImage(BUTTON_PRESSED);
			getImage(ARROW_UP);
			getImage(ARROW_DOWN);
		}
	}

	public static void releaseImage(int id) {
		// Only the reference is dropped, so the next getImage(id) reloads the image from the jar.
		images[id] = null;
	}

	public static void releaseImages() {
		// A fresh array clears every slot at once. Images already returned to callers stay
		// referenced by them.
		images = new Image[COUNT];
	}

	public static void releaseAll() {
		// Same effect as releaseImages.
		releaseImages();
	}
}
