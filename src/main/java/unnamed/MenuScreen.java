/*
 * Runs a 2x2 option menu. tick turns one key press per call into a move of the highlighted index
 * or a confirm, and render draws the background, two help images in the bottom corners and a
 * selector sprite placed from that index. Confirming any option sets the static selected flag,
 * puts the owner into state 4 and hands the option number to the owner's scene holder.
 * PuzzleScreen later reads that flag to pick its round length and starting state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen implements Settings {

    // References
    private MainCanvas owner;

    // Images
    private Image helpLeft;
    private Image helpRight;
    private Image sheet;
    /**
     * Sprite cut from one sheet into four full-width frames stacked vertically; render sets its
     * frame to the highlighted index, so frame order in the sheet must follow the grid order.
     */
    private AnimatedSprite selector;

    // Menu cursor position
    private final int[] columnX = {32, 193, 32, 193};
    /**
     * columnX and rowY share the option index: 0 is top-left (32,31), 1 top-right (193,31), 2
     * bottom-left (32,155) and 3 bottom-right (193,155).
     */
    private final int[] rowY = {31, 31, 155, 155};

    // UI state
    private int index = 0;    // Currently highlighted option
    private int count = 4;    // Total options (2x2 grid)
    private int cursor;       // Selected option number (1-based)

    /**
     * Static, so it outlives this screen; every confirm sets it to true and nothing here resets
     * it.
     */
    public static boolean selected = false;

    /*
     * Constructor
     */
    public MenuScreen(MainCanvas owner) {
        this.owner = owner;
        this.helpLeft = Assets.getImage(Assets.IMG_BOTTOM_LEFT);
        this.helpRight = Assets.getImage(Assets.IMG_BOTTOM_RIGHT);
        Image tempSheet = Assets.getImage(Assets.IMG_SELECTOR_SHEET);
        // Frame height is a quarter of the sheet height, so the sheet must hold exactly four
        // stacked frames for the selector to line up.
        this.selector = new AnimatedSprite(tempSheet,
                tempSheet.getWidth(),
                tempSheet.getHeight() / 4);
        this.sheet = null;
    }

    /*
     * Input handler - navigate grid, select option
     */
    public final void tick() {
        // The checks form one else-if chain, so at most one key acts per tick, and the earlier
        // checks win when several are pressed together.
        if (MainCanvas.isPressed(262144)) {
            // Menu key pressed
            MenuScreen2.state = 0;

        } else if (MainCanvas.isPressed(4)
                || MainCanvas.isPressed(2048)) {
            // Next option (wrap around)
            if (this.index < this.count - 1) {
                this.index++;
            } else {
                this.index = 0;
            }

        } else if (MainCanvas.isPressed(8)
                || MainCanvas.isPressed(512)) {
            // Previous option (wrap around)
            if (this.index > 0) {
                this.index--;
            } else {
                this.index = this.count - 1;
            }

        } else if (MainCanvas.isPressed(1)
                || MainCanvas.isPressed(128)) {
            // Move up a row (2-column grid)
            int next = this.index - 2;
            if (next < 0) {
                // Wrapping upward keeps the column: from index 0, next is -2, so it becomes 4 - (2
                // - 0) = 2; from index 1 it becomes 4 - (2 - 1) = 3.
                next = this.count - (2 - this.index % 2);
            }
            this.index = next;

        } else if (MainCanvas.isPressed(2)
                || MainCanvas.isPressed(8192)) {
            // Move down a row (2-column grid)
            int next = this.index + 2;
            if (next > this.count - 1) {
                // Wrapping downward also keeps the column: from index 2, next is 4, which is past
                // 3, so it becomes 2 % 2 = 0; from index 3 it becomes 1.
                next = this.index % 2;
            }
            this.index = next;

        } else if (MainCanvas.isPressed(131072)
                || MainCanvas.isPressed(16)
                || MainCanvas.isPressed(1024)) {
            // Confirm selection
            this.cursor = this.index + 1;
            try {
                // Every case has the same shape: setScene receives the 1-based option number and
                // scene is set to that number plus 4. For example, option 3 gives setScene(3) and
                // scene 7.
                switch (this.cursor) {
                case 1:
                    MenuScreen.selected = true;
                    this.owner.state = 4;
                    this.owner.scenes.setScene(1);
                    this.owner.scenes.scene = 5;
                    break;

                case 2:
                    MenuScreen.selected = true;
                    this.owner.state = 4;
                    this.owner.scenes.setScene(2);
                    this.owner.scenes.scene = 6;
                    break;

                case 3:
                    MenuScreen.selected = true;
                    this.owner.state = 4;
                    this.owner.scenes.setScene(3);
                    this.owner.scenes.scene = 7;
                    break;

                case 4:
                    MenuScreen.selected = true;
                    this.owner.state = 4;
                    this.owner.scenes.setScene(4);
                    this.owner.scenes.scene = 8;
                    break;
                }
            } catch (Exception ex) {
                // A failure is only logged, and the menu stays on the current index.
                System.out.println(
                        "Exception:::::  "
                                + this.owner.scenes);
            }
        }
        // Input is cleared on every tick, even when no branch matched, so a held key counts as a
        // single press.
        MainCanvas.clearInput();
    }

    /*
     * Render menu background, help text, and selector
     */
    public final void render(Graphics g) {
        try {
            g.drawImage(
                    Assets.getImage(Assets.IMG_MENU_BACKGROUND),
                    0, 0, 0);
            // The help images are anchored to the bottom corners of the 320x240 area with a
            // 2-pixel side margin; the right one is offset by its own width.
            g.drawImage(this.helpLeft,
                    2, 240 - this.helpLeft.getHeight(), 0);
            g.drawImage(this.helpRight,
                    320 - (this.helpRight.getWidth() + 2),
                    240 - this.helpRight.getHeight(), 0);
            this.selector.frame = this.index;
            this.selector.setPosition(
                    this.columnX[this.index],
                    this.rowY[this.index]);
            this.selector.draw(g);
        } catch (Exception ex) {
            System.out.println(
                    " Exception ==  " + ex);
        }
    }
}
