/*
 * Runs the menu layer of the program on a fixed 360 by 640 screen as a state machine keyed on the
 * static Globals.state, with one case per screen: main menu, scrolling text panels, score table,
 * options, exit and reset prompts, name entry, pause menu with its quit prompt, the end-of-run
 * score card and closing messages. The frame loop is expected to call update for keys, advanceTime
 * for timers and render for drawing, while pointerPressed, pointerDragged and pointerReleased give
 * the same screens touch control. A screen change usually records in Globals.exitCode the number
 * of the screen being left (0 when leaving the main menu), and later screens read it to choose
 * their soft key and route. init must run before any menu is drawn, because it loads the images
 * and localized labels that releaseResources drops when play starts. Player names come from a
 * six-slot letter editor or a TextBox, and scores go into a ScoreTable.
 */
package unnamed;

import com.ralsano.midlet.GameMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

/**
 * Implements CommandListener itself so that the TextBox opened by showNameBox reports its Submit
 * and Exit commands back here, where commandAction hands the display back to the canvas.
 */
public class Globals implements CommandListener {

    // shared canvas + UI state
    MainCanvas canvas;
    /**
     * Number of the screen being shown, 0 to 14. It is static, so every Globals instance and every
     * other class reading Globals.state share one value, and the constructor resets it to 0 for
     * all of them.
     */
    public static int     state;
    /**
     * Number of the screen last left, or 0 when the main menu was left; -1 until the first change.
     * State 2 compares it with 12 to tell an arrival from the score card from one out of the
     * menus, and picks its exit key and soft image from that.
     */
    public static int     exitCode;
    /**
     * The single scrolling text panel shared by states 1, 4, 5, 8, 11, 13 and 14. Each way into
     * those states builds a new one, and render and advanceTime work on whichever is current, so
     * it must be set before any of those states is entered.
     */
    ScrollingTextMenu    dialog;
    /**
     * Localized string 7, filled by init and drawn centred on the state 6 prompt.
     */
    private String        exitQuestion;
    public LocaleManager strings;

    // localized menu item arrays
    String[] menuItems    = null;
    /**
     * Three option labels: index 0 the music toggle, 1 the vibration toggle, and 2 string 28,
     * which drawOptionsMenu draws with string 16 underneath.
     */
    String[] optionItems  = null;
    /**
     * Four pause labels: 0 string 38 (resume), 1 vibration, 2 music, 3 string 9 (quit prompt).
     */
    String[] pauseItems   = null;

    // cached button/arrow images
    private Image arrowUp;
    private Image arrowUpPressed;
    private Image arrowDown;
    private Image arrowDownPressed;
    private Image softLeftImage;
    private Image softRightImage;
    private Image letterImageDim;
    private Image letterImage;

    // menu drawing parameters
    int  visibleCount = 3;
    /**
     * Vertical space between buttons; the buttons sit at menuTop, menuTop + itemGap + itemHeight
     * and menuTop + 2 * itemGap + itemHeight + smallItemHeight.
     */
    int  itemGap = 20;
    /**
     * y of the top button. The arrows are placed from it: the up arrow ends 5 px above it and the
     * down arrow starts at 640 - menuTop + 5, which is 490 with the default 155.
     */
    int  menuTop = 155;
    int  counter = 0;
    /**
     * Sizes of the BUTTON image; the small pair comes from BUTTON_PRESSED. Pressed buttons are
     * centred on smallItemWidth, idle ones on itemWidth, and the text rows step by
     * smallItemHeight.
     */
    int  itemHeight;
    int  smallItemHeight;
    int  itemWidth;
    int  smallItemWidth;
    
    /**
     * Top visible main-menu row, 0 to 6. Keyed actions use the row below it, nextSelected; the
     * options screen reuses both fields as its 0 to 2 cursor.
     */
    public int  selected = 0;
    private int  drawIndex;
    /**
     * Middle main-menu row: selected + 1, wrapping to 0 when selected is 6. The confirm key in
     * state 0 acts on this entry.
     */
    public int  nextSelected = selected + 1;
    private String titleText;
    private String versionText;
    private String infoText;
    /**
     * Pressed look of the up arrow in render. It is set by pointerPressed and cleared by
     * pointerReleased.
     */
    private boolean arrowUpHeld = false;
    /**
     * Pressed look of the down arrow in render, and also the one-press latch for both up and down
     * keys in update: a held key moves the cursor once, and the latch clears only on a frame with
     * neither direction held.
     */
    private boolean arrowDownHeld = false;

    // animations and scroll state
    TiledAnimation animSprite;
    /**
     * Scratch text for the score card numbers, rebuilt on each render of state 12.
     */
    private String drawText;
    /**
     * Set by init and cleared by advanceTime once the score board has scrolled to mid-screen.
     */
    public boolean active = true;
    /**
     * Fixed-point speed per frame, copied from DelayConstants.SCROLL_SPEED by init and used only
     * to scroll the score card.
     */
    private int    scrollBase;
    /**
     * Fixed-point scroll carry for the score card. Whole pixels are taken out each frame and the
     * rest stays for the next one.
     */
    private int    scrollPos;
    /**
     * Vertical offset of the score board image. prepareGame starts it at -640; advanceTime raises
     * it until it reaches 10, and the confirm key only works after that.
     */
    public int     scrollY = -640;

    // the practice chooser (2x2 game menu)
    Config chooser;

    // player name and score tracking
    public static String       playerName;
    private ScoreTable  scoreStore;
    /**
     * Sum of the four SceneManager counters, computed by prepareGame and compared with the lowest
     * stored score when the score card is left.
     */
    private int        totalScore;
    /**
     * False on every way into state 2. The first advanceTime there saves and reloads the table and
     * sets the flag, so each visit saves only once.
     */
    private boolean    ready;
    /**
     * Toggled by advanceTime every 250 ms in states 0, 3 and 10. A pressed button is drawn with
     * BUTTON_BLINK while it is true and with BUTTON_PRESSED while it is false.
     */
    private boolean    blink;
    /**
     * Banner on the state 14 screen, cut from a sheet of nine equal-width frames.
     */
    TiledAnimation bannerSprite;
    Image  spriteImage;
    /**
     * True while the state 14 banner is still playing. advanceTime clears it after one pass, and
     * leaving state 14 sets it again so the next visit replays the banner.
     */
    private boolean    animating = true;

    // touch input tracking
    private int    touchX;
    private int    touchY;
    boolean flag = false;
    /**
     * Main-menu entries under the top and bottom buttons, computed on release as nextSelected - 1
     * and nextSelected + 1 with wrap over 0 to 6; the two option fields hold fixed indices 0 and
     * 2.
     */
    private int    prevSelected;
    private int    bottomSelected;
    private int    prevOptionSelected;
    private int    nextOptionSelected;

    /**
     * Pause rows: pauseIndex is the top visible row (0 to 3), pauseSelected the middle one, and
     * prevPause and nextPause the rows under the top and bottom buttons on touch.
     */
    int    prevPause;
    int    nextPause;
    int    pauseSelected;
    int    pauseIndex;

    /**
     * Set by pointerPressed over the top, middle or bottom button, drawn as pressed by render, and
     * required by pointerReleased before a button acts. That way a release fires only on a button
     * that was also pressed, and a drag cancels it.
     */
    public boolean touchedPlay     = false;
    public boolean touchedItem     = false;
    public boolean touchedOption   = false;
    public boolean touchedExit     = false;
    /**
     * Set on release over a button just before they are tested, so the matching touchedItem,
     * touchedOption or touchedExit flag alone decides whether the button acts.
     */
    private boolean touchedFirst    = false;
    private boolean touchedSecond   = false;
    private boolean touchedThird    = false;

    /**
     * First row drawn by drawOptionsMenu; it is only ever assigned 0, so all three option rows are
     * always drawn.
     */
    private int optionScroll = 0;
    private int optionSelected;

    /**
     * Set with canvas.state = 4 when the pause menu resumes play, for the frame loop to read.
     */
    public boolean resumeRequested;
    String space = " ";
    /**
     * Milliseconds left over from the 250 ms blink and 300 ms banner timers. A single counter is
     * shared by states 0, 3, 10 and 14, so a remainder carries over from one screen to the next.
     */
    long   accumulatedMs = 0L;

    private int frameCount = 0;

    // name entry
    StringBuffer nameBuffer;
    /**
     * Slot being edited on the name screen, 0 to 5. Cancelling, leaving the score card and leaving
     * state 14 reset it to 0.
     */
    int nameCursor;
    /**
     * Letters cycled by up and down: index 0 is '_' (the blank), 1 to 26 are A to Z, 27 characters
     * in all.
     */
    final StringBuffer alphabet   = new StringBuffer("_ABCDEFGHIJKLMNOPQRSTUVWXYZ");
    /**
     * Per-slot index into alphabet, so up and down step from the letter last chosen for that slot.
     */
    int[]  letterIndices = new int[6];

    /**
     * Six blanks, the starting content of the name buffer and the value that means no name was
     * entered.
     */
    public static String blankName = "______";

    // dialogs
    ScrollingTextMenu helpDialog;

    /**
     * Greeting built once a name is confirmed: "Hi|~", the name, "|", a space and string 30. It is
     * held statically together with its panel.
     */
    public static String greetingText;
    static ScrollingTextMenu greetingDialog;

    public TextBox nameBox;
    private Command exitCommand;
    private Command submitCommand;
    /**
     * Cleared each time showNameBox opens the TextBox.
     */
    public boolean nameSubmitted = false;

    /**
     * Binds the menu to its canvas and loads the stored score table; images and labels are not
     * loaded until init.
     */
    public Globals(MainCanvas canvas) {
        this.canvas = canvas;
        // Both fields are static, so building a Globals resets the screen state for every class
        // that reads them.
        Globals.exitCode = -1;
        Globals.state = 0;
        if (scoreStore == null) {
            scoreStore = new ScoreTable();
        }
        // Reload fills the table from storage so that getLowestScore and drawScores have data
        // before any score is saved.
        scoreStore.reload();
        strings = LocaleManager.getInstance();
    }

    /**
     * Loads what every menu screen needs and rebuilds the label arrays from the current music and
     * vibration flags. It runs again after play, because releaseResources empties these fields.
     */
    public void init() {
        active = true;
        // Arrow, letter and soft-key images are cached here because render and the pointer hit
        // tests read their sizes every frame.
        arrowDown = ImageBank.getImage(ImageBank.ARROW_DOWN);
        arrowUp = ImageBank.getImage(ImageBank.ARROW_UP);
        arrowUpPressed = ImageBank.getImage(ImageBank.ARROW_UP_PRESSED);
        arrowDownPressed = ImageBank.getImage(ImageBank.ARROW_DOWN_PRESSED);
        letterImage = ImageBank.getImage(ImageBank.LETTER);
        letterImageDim = ImageBank.getImage(ImageBank.LETTER_DIM);
        softLeftImage = ImageBank.getImage(ImageBank.SOFT_LEFT);
        softRightImage = ImageBank.getImage(ImageBank.SOFT_RIGHT);
        // Button sizes drive both the drawn positions and the touch hit areas, so they are taken
        // from the images rather than fixed.
        itemHeight = ImageBank.getImage(ImageBank.BUTTON).getHeight();
        smallItemHeight = ImageBank.getImage(ImageBank.BUTTON_PRESSED).getHeight();
        itemWidth = ImageBank.getImage(ImageBank.BUTTON).getWidth();
        smallItemWidth = ImageBank.getImage(ImageBank.BUTTON_PRESSED).getWidth();
        // menuItems index 6 is string 2 and indices 0 to 5 are strings 20, 14, 15, 16, 17 and 18;
        // update and pointerReleased switch on these positions.
        String[] items;
        items = new String[7];
        items[6] = strings.getString(2);
        items[0] = strings.getString(20);
        items[1] = strings.getString(14);
        items[2] = strings.getString(15);
        items[3] = strings.getString(16);
        items[4] = strings.getString(17);
        items[5] = strings.getString(18);
        menuItems = items;
        // Each toggle label is its name string, a space, then string 23 when on or string 24 when
        // off. Every toggle in update and pointerReleased rewrites the label in the same form.
        items = new String[3];
        if (MainCanvas.musicOn == true) {
            items[0] = (new StringBuffer()).append(strings.getString(21)).append(space).append(strings.getString(23)).toString();
        } else {
            items[0] = (new StringBuffer()).append(strings.getString(21)).append(space).append(strings.getString(24)).toString();
        }
        if (MainCanvas.vibrationOn) {
            items[1] = (new StringBuffer()).append(strings.getString(22)).append(space).append(strings.getString(23)).toString();
        } else {
            items[1] = (new StringBuffer()).append(strings.getString(22)).append(space).append(strings.getString(24)).toString();
        }
        items[2] = strings.getString(28);
        optionItems = items;
        // The exit question is cached here because render draws it in state 6 without a dialog.
        exitQuestion = strings.getString(7);
        items = new String[4];
        // Pause order is 0 string 38, 1 vibration, 2 music, 3 string 9. Options order is 0 music, 1
        // vibration, 2 string 28. The two toggles sit at different indices in the two arrays.
        items[0] = strings.getString(38);
        if (MainCanvas.musicOn == true) {
            items[2] = (new StringBuffer()).append(strings.getString(21)).append(space).append(strings.getString(23)).toString();
        } else {
            items[2] = (new StringBuffer()).append(strings.getString(21)).append(space).append(strings.getString(24)).toString();
        }
        if (MainCanvas.vibrationOn) {
            items[1] = (new StringBuffer()).append(strings.getString(22)).append(space).append(strings.getString(23)).toString();
        } else {
            items[1] = (new StringBuffer()).append(strings.getString(22)).append(space).append(strings.getString(24)).toString();
        }
        items[3] = strings.getString(9);
        pauseItems = items;
        // The scroll speed is fixed once per init from DelayConstants.SCROLL_SPEED.
        scrollBase = DelayConstants.SCROLL_SPEED;
        // A new chooser each time, so whatever it held from an earlier visit to state 7 is
        // dropped.
        chooser = new Config(canvas);
        spriteImage = ImageBank.getImage(ImageBank.SPRITE_SHEET);
        // Each banner frame is one ninth of the sheet width and the full sheet height.
        bannerSprite = new TiledAnimation(spriteImage, spriteImage.getWidth() / 9, spriteImage.getHeight());
        // Only the sprite is kept; the field that held the sheet is cleared.
        spriteImage = null;
        // Starts the board one SCORE_BACKGROUND height above the screen; prepareGame later sets it
        // to -640 before the score card runs.
        scrollY = -ImageBank.getImageHeight(ImageBank.SCORE_BACKGROUND);
    }

    /**
     * Draws the three visible main-menu labels, centred on x = 180, starting at selected. The
     * middle one is the entry that confirm picks.
     */
    public void drawMainMenu(Graphics g) {
        // Centres the font-6 text vertically inside the top button: with a 60 px button and a 20
        // px font the first row sits at 155 + 20 = 175.
        int y = menuTop + (itemHeight - BitmapFont.fontHeight(6)) / 2;
        int row = 1;
        int i = selected;
        // Row indices run past 6 and are folded back: 7 becomes 0 and 8 becomes 1, so selected 6
        // shows items 6, 0 and 1, and selected 5 shows 5, 6 and 0.
        while (i < selected + visibleCount) {
            drawIndex = i;
            if (i == 7) {
                drawIndex = 0;
            }
            if (i == 8) {
                drawIndex = 1;
            }
            String entryText = menuItems[drawIndex];
            int x = 180 - BitmapFont.stringWidth(menuItems[drawIndex], (byte) 6) / 2;
            BitmapFont.drawString(g, entryText, x, y, 6);
            // Each row moves down smallItemHeight + itemGap - visibleCount + 4, which is
            // smallItemHeight + 21 with the defaults.
            y += smallItemHeight + itemGap - visibleCount + 4;
            i++;
        }
    }

    /**
     * Draws the three option labels in fixed order; nothing moves with the cursor, because
     * optionScroll stays 0 and the loop ends at visibleCount.
     */
    public void drawOptionsMenu(Graphics g) {
        int y = menuTop + (itemHeight - BitmapFont.fontHeight(9)) / 2;
        int i = optionScroll;
        while (i < visibleCount) {
            drawIndex = i;
            // Entry 2 is drawn as two lines, its label 7 px above the row centre and string 16 12
            // px below it, so the two-line label sits inside one button.
            if (drawIndex == 2) {
                BitmapFont.drawString(g, optionItems[drawIndex], 180 - BitmapFont.stringWidth(optionItems[drawIndex], (byte) 6) / 2, y - 7, 6);
                BitmapFont.drawString(g, strings.getString(16), 180 - BitmapFont.stringWidth(strings.getString(16), (byte) 6) / 2, y + 12, 6);
            } else {
                BitmapFont.drawString(g, optionItems[drawIndex], 180 - BitmapFont.stringWidth(optionItems[drawIndex], (byte) 6) / 2, y, 6);
            }
            y += smallItemHeight + itemGap - visibleCount + 4;
            i++;
        }
    }

    /**
     * Draws three of the four pause labels starting at pauseIndex, wrapping row 4 to item 0 and
     * row 5 to item 1; pauseIndex 3 shows items 3, 0 and 1, and the middle one is pauseSelected.
     */
    public void drawPauseMenu(Graphics g) {
        int y = menuTop + (itemHeight - BitmapFont.fontHeight(9)) / 2;
        int i = pauseIndex;
        while (i < pauseIndex + visibleCount) {
            drawIndex = i;
            if (i == 4) {
                drawIndex = 0;
            }
            if (i == 5) {
                drawIndex = 1;
            }
            BitmapFont.drawString(g, pauseItems[drawIndex], 180 - BitmapFont.stringWidth(pauseItems[drawIndex], (byte) 6) / 2, y, 6);
            y += smallItemHeight + itemGap - visibleCount + 4;
            i++;
        }
    }

    // per-state key handling; key masks: 131072/16/1024 confirm,
    // 262144 back, 1/128 up, 2/8192 down
    public void update() {

        // Handles one frame of keys for the current screen. Masks 131072, 16 and 1024 confirm,
        // 262144 goes back, 1 and 128 move up, 2 and 8192 move down. Most branches end with
        // resetKeys so that one press is handled only once.
        switch (Globals.state) {
        // Main menu: confirm acts on nextSelected, the middle row, and not on selected, the top
        // row.
        case 0:
            if (MainCanvas.wasKeyPressed(131072)
                || MainCanvas.wasKeyPressed(16)
                || MainCanvas.wasKeyPressed(1024)) {

                switch (nextSelected) {
                // Entry 0 opens the practice chooser; exitCode is left unchanged on this path.
                case 0:
                    Globals.state = 7;
                    break;
                case 1:
                    Globals.exitCode = 0;
                    Globals.state = 9;
                    // prepareNameEntry must run before state 9 is drawn, because drawNameEntry
                    // reads nameBuffer and helpDialog.
                    prepareNameEntry();
                    break;
                case 2:
                    Globals.exitCode = 0;
                    Globals.state = 1;
                    // A 320 by 528 panel of string 10, centred: x = (360 - 320) / 2 = 20 if the
                    // panel keeps that width.
                    dialog = new ScrollingTextMenu(
                        strings.getString(10),
                        (byte) 9, 0, 0, 320, 528);
                    dialog.setPosition(
                        (360 - dialog.getWidth()) / 2,
                        (640 - dialog.getHeight()) / 2);
                    break;
                case 3:
                    Globals.exitCode = 0;
                    Globals.state = 2;
                    ready = false;
                    break;
                case 4:
                    // The options screen reuses the main-menu cursor, so it is reset to 0 with
                    // nextSelected 1 before entry.
                    selected = 0;
                    nextSelected = selected + 1;
                    Globals.exitCode = 0;
                    Globals.state = 3;
                    break;
                case 5:
                    Globals.exitCode = 0;
                    Globals.state = 4;
                    // The text joins the title, " |", "v", the MIDlet-Version application property
                    // from the MIDlet descriptor, and string 27. StringBuffer appends "null" if
                    // the property is absent.
                    titleText = (new StringBuffer())
                        .append("")
                        .append(strings.getString(26))
                        .toString();
                    versionText = GameMIDlet.instance
                        .getAppProperty("MIDlet-Version");
                    infoText = (new StringBuffer()).append(titleText)
                        .append(" |")
                        .append("v")
                        .append(versionText)
                        .append(strings.getString(27))
                        .toString();
                    dialog = new ScrollingTextMenu(infoText,
                        (byte) 9, 0, 0, 300, 300);
                    // Placed a third of the way across and two thirds of the way down the free
                    // space: a 300 by 300 panel lands at x = 20, y = 226.
                    dialog.setPosition(
                        (360 - dialog.getWidth()) / 3,
                        (640 - dialog.getHeight()) * 2 / 3);
                    dialog.setHighlightFont((byte) 9);
                    break;
                case 6:
                    Globals.exitCode = 0;
                    Globals.state = 6;
                    break;
                case 7:
                    Globals.exitCode = 0;
                    Globals.state = 5;
                    dialog = new ScrollingTextMenu(
                        strings.getString(25),
                        (byte) 9, 0, 0, 200, 208);
                    dialog.setPosition(
                        (360 - dialog.getWidth()) / 2,
                        (640 - dialog.getHeight()) / 2);
                    dialog.setHighlightFont((byte) 0);
                    break;
                default:
                    break;
                }
                MainCanvas.resetKeys();
                break;
            }
            // Up wraps the top row from 0 to 6 and keeps nextSelected one below it: selected 3
            // becomes 2 with nextSelected 3; selected 0 becomes 6 with nextSelected 0.
            if (MainCanvas.isKeyHeld(1)
                || MainCanvas.isKeyHeld(128)) {
                // The latch makes a held key step once; it clears only when a frame passes with
                // neither direction held.
                if (arrowDownHeld) {
                    break;
                }
                arrowDownHeld = true;
                if (selected > 0) {
                    selected--;
                } else {
                    selected = 6;
                }
                if (selected < 6) {
                    nextSelected = selected + 1;
                } else {
                    nextSelected = 0;
                }
                break;
            }
            // Down wraps the top row from 6 to 0: selected 5 becomes 6 and, as nextSelected was 6,
            // nextSelected becomes 0; from 6 it becomes 0 with nextSelected 1.
            if (MainCanvas.isKeyHeld(2)
                || MainCanvas.isKeyHeld(8192)) {
                if (arrowDownHeld) {
                    break;
                }
                arrowDownHeld = true;
                if (selected < 6) {
                    selected++;
                } else {
                    selected = 0;
                }
                if (nextSelected < 6) {
                    nextSelected = selected + 1;
                } else {
                    nextSelected = 0;
                }
                break;
            }
            // Reached only when no confirm, up or down was seen, so the next press of either
            // direction will act.
            arrowDownHeld = false;
            break;
        // Text panel of string 10: back returns to the main menu and frees SUB_BACKGROUND. Up and
        // down set scroll flags that stay set until the other direction is pressed; dialog.update
        // applies them in advanceTime.
        case 1:
            if (MainCanvas.wasKeyPressed(262144)) {
                Globals.exitCode = 1;
                Globals.state = 0;
                ImageBank.releaseImage(ImageBank.SUB_BACKGROUND);
                System.gc();
                MainCanvas.resetKeys();
                break;
            }
            if (MainCanvas.isKeyHeld(2)
                || MainCanvas.isKeyHeld(8192)) {
                dialog.scrollingDown = true;
                dialog.scrollingUp = false;
            }
            if (MainCanvas.isKeyHeld(1)
                || MainCanvas.isKeyHeld(128)) {
                dialog.scrollingUp = true;
                dialog.scrollingDown = false;
            }
            break;
        // Score table: when reached from the score card (exitCode 12) only confirm leaves, with
        // nextSelected 1. From anywhere else only back leaves, with nextSelected 3, so the score
        // entry is back in the middle row.
        case 2:
            if (Globals.exitCode != 12) {
                if (MainCanvas.wasKeyPressed(262144)) {
                    nextSelected = 3;
                    selected = nextSelected - 1;
                    Globals.exitCode = 2;
                    Globals.state = 0;
                }
            } else if (MainCanvas.wasKeyPressed(131072)
                || MainCanvas.wasKeyPressed(16)
                || MainCanvas.wasKeyPressed(1024)) {
                nextSelected = 1;
                selected = nextSelected - 1;
                Globals.exitCode = 2;
                Globals.state = 0;
            }
            // Keys are cleared every frame here, so a press that did not leave the table is
            // dropped.
            MainCanvas.resetKeys();
            break;
        // Options: back returns with nextSelected 4 and selected 3, putting the options entry in
        // the middle row of the main menu.
        case 3:
            if (MainCanvas.wasKeyPressed(262144)) {
                Globals.exitCode = 3;
                Globals.state = 0;
                nextSelected = 4;
                selected = nextSelected - 1;
                System.gc();
                MainCanvas.resetKeys();
                break;
            }
            if (MainCanvas.wasKeyPressed(131072)
                || MainCanvas.wasKeyPressed(16)
                || MainCanvas.wasKeyPressed(1024)) {
                // Confirm acts on nextSelected: 0 is music, 1 is vibration and 2 the prompt of
                // string 8.
                switch (nextSelected) {
                case 0:
                    // Turning music off stops track 1 only when the player exists. Turning it on loads
                    // and starts track 1 unconditionally.
                    if (MainCanvas.musicOn == true) {
                        MainCanvas.musicOn = false;
                        optionItems[nextSelected] = (new StringBuffer())
                            .append(strings.getString(21))
                            .append(space)
                            .append(strings.getString(24))
                            .toString();
                        if (canvas.sound != null) {
                            canvas.sound
                                .stopPlayback((byte) 1);
                        }
                    } else {
                        MainCanvas.musicOn = true;
                        optionItems[nextSelected] = (new StringBuffer())
                            .append(strings.getString(21))
                            .append(space)
                            .append(strings.getString(23))
                            .toString();
                        // Turning music on loads track 1 before playing it, because it may have
                        // been stopped or never loaded.
                        canvas.sound
                            .loadTrack((byte) 1);
                        canvas.sound.playTrack((byte) 1,
                            1);
                    }
                    break;
                case 1: {
                    if (MainCanvas.vibrationOn) {
                        MainCanvas.vibrationOn = false;
                        optionItems[nextSelected] = (new StringBuffer())
                            .append(strings.getString(22))
                            .append(space)
                            .append(strings.getString(24))
                            .toString();
                    } else {
                        MainCanvas.vibrationOn = true;
                        optionItems[nextSelected] = (new StringBuffer())
                            .append(strings.getString(22))
                            .append(space)
                            .append(strings.getString(23))
                            .toString();
                        // Vibration switched on is confirmed with a 200 ms vibration.
                        GameMIDlet.display.vibrate(200);
                    }
                    break;
                }
                case 2:
                    // A panel of string 8, font 10, width 200, centred across and a third of the
                    // way down the free space; confirming it resets the scores.
                    dialog = new ScrollingTextMenu(
                        strings.getString(8),
                        (byte) 10, 200);
                    dialog.setPosition(
                        (360 - dialog.getWidth()) / 2,
                        (640 - dialog.getHeight()) / 3);
                    Globals.exitCode = 3;
                    Globals.state = 8;
                    break;
                default:
                    break;
                }
                MainCanvas.resetKeys();
                break;
            }
            // Up cycles the options cursor over three rows: selected 0 becomes 2 with nextSelected
            // 0; selected 2 becomes 1 with nextSelected 2.
            if (MainCanvas.isKeyHeld(1)
                || MainCanvas.isKeyHeld(128)) {
                if (arrowDownHeld) {
                    break;
                }
                arrowDownHeld = true;
                if (selected > 0) {
                    selected--;
                } else {
                    selected = 2;
                }
                if (selected < 2) {
                    nextSelected = selected + 1;
                } else {
                    nextSelected = 0;
                }
                break;
            }
            // Down: selected 2 becomes 0, and since nextSelected was 0 it becomes 1; selected 1
            // becomes 2 with nextSelected 0.
            if (MainCanvas.isKeyHeld(2)
                || MainCanvas.isKeyHeld(8192)) {
                if (arrowDownHeld) {
                    break;
                }
                arrowDownHeld = true;
                if (selected < 2) {
                    selected++;
                } else {
                    selected = 0;
                }
                if (nextSelected < 2) {
                    nextSelected = selected + 1;
                } else {
                    nextSelected = 0;
                }
                break;
            }
            arrowDownHeld = false;
            break;
        // Panel with the version text: back frees the dialog and returns to the main menu; up and
        // down scroll it.
        case 4:
            if (MainCanvas.wasKeyPressed(262144)) {
                Globals.exitCode = 4;
                Globals.state = 0;
                dialog.release();
                System.gc();
                MainCanvas.resetKeys();
                break;
            }
            if (MainCanvas.isKeyHeld(2)
                || MainCanvas.isKeyHeld(8192)) {
                dialog.scrollingDown = true;
                dialog.scrollingUp = false;
            }
            if (MainCanvas.isKeyHeld(1)
                || MainCanvas.isKeyHeld(128)) {
                dialog.scrollingUp = true;
                dialog.scrollingDown = false;
            }
            break;
        // Panel of string 25: back frees the dialog and clears only the back key, leaving other
        // key states for the main menu.
        case 5:
            if (MainCanvas.wasKeyPressed(262144)) {
                Globals.exitCode = 5;
                Globals.state = 0;
                dialog.release();
                System.gc();
                MainCanvas.clearKey(262144);
                break;
            }
            if (MainCanvas.isKeyHeld(2)
                || MainCanvas.isKeyHeld(8192)) {
                dialog.scrollingDown = true;
                dialog.scrollingUp = false;
            }
            if (MainCanvas.isKeyHeld(1)
                || MainCanvas.isKeyHeld(128)) {
                dialog.scrollingUp = true;
                dialog.scrollingDown = false;
            }
            break;
        // Exit prompt: back returns to the main menu; confirm builds the closing text from strings
        // 41, 26, the version and 42, and moves to state 13, where the program quits.
        case 6:
            if (MainCanvas.wasKeyPressed(262144)) {
                Globals.exitCode = 6;
                Globals.state = 0;
            } else if (MainCanvas.wasKeyPressed(131072)
                || MainCanvas.wasKeyPressed(16)
                || MainCanvas.wasKeyPressed(1024)) {
                titleText = (new StringBuffer())
                    .append(strings.getString(41))
                    .append(" ")
                    .append(strings.getString(26))
                    .toString();
                versionText = GameMIDlet.instance
                    .getAppProperty("MIDlet-Version");
                infoText = (new StringBuffer()).append(titleText)
                    .append(" |")
                    .append("v")
                    .append(versionText)
                    .append(strings.getString(42))
                    .toString();
                // A 340 by 450 panel, centred across and a third of the way down the free space: x
                // = 10, y = 63 if it keeps that size.
                dialog = new ScrollingTextMenu(infoText,
                    (byte) 10, 0, 0, 340, 450);
                dialog.setPosition(
                    (360 - dialog.getWidth()) / 2,
                    (640 - dialog.getHeight()) / 3);
                Globals.exitCode = 6;
                Globals.state = 13;
            }
            MainCanvas.resetKeys();
            break;
        // The chooser reads the keys itself while state is 7.
        case 7:
            chooser.handleInput();
            break;
        // Reset prompt: back returns to options and frees the dialog. Confirm resets the table to
        // defaults and opens the score table with ready false, so the next advanceTime reloads it
        // before it is drawn.
        case 8:
            if (MainCanvas.wasKeyPressed(262144)) {
                Globals.exitCode = 8;
                Globals.state = 3;
                dialog.release();
                System.gc();
            } else if (MainCanvas.wasKeyPressed(131072)
                || MainCanvas.wasKeyPressed(16)
                || MainCanvas.wasKeyPressed(1024)) {
                Globals.exitCode = 8;
                Globals.state = 2;
                ready = false;
                scoreStore.resetDefaults();
            }
            MainCanvas.resetKeys();
            break;
        case 9:
            updateNameEntry();
            break;
        // Pause menu: back is ignored, and on that frame the keys are not reset.
        case 10:
            if (MainCanvas.wasKeyPressed(262144)) {
                break;
            }
            if (MainCanvas.wasKeyPressed(131072)
                || MainCanvas.wasKeyPressed(16)
                || MainCanvas.wasKeyPressed(1024)) {
                // Confirm acts on pauseSelected, the middle row: 0 resume, 1 vibration, 2 music, 3
                // quit prompt.
                switch (pauseSelected) {
                case 0:
                    try {
                        // canvas.state 4 hands the frame loop back to play; unlike the touch path,
                        // no track is restarted here.
                        canvas.state = 4;
                        resumeRequested = true;
                    } catch (Exception ex) {
                        System.out.println(
                            (new StringBuffer()).append(
                                "Exception in resume:  ").append(ex)
                            .toString());
                    }
                    break;
                case 1:
                    if (MainCanvas.vibrationOn) {
                        MainCanvas.vibrationOn = false;
                        // Only pauseItems is rewritten; the matching optionItems label keeps its
                        // old text until the touch quit path or init rebuilds it.
                        pauseItems[pauseSelected] = (new StringBuffer())
                            .append(strings.getString(22))
                            .append(space)
                            .append(strings.getString(24))
                            .toString();
                    } else {
                        MainCanvas.vibrationOn = true;
                        pauseItems[pauseSelected] = (new StringBuffer())
                            .append(strings.getString(22))
                            .append(space)
                            .append(strings.getString(23))
                            .toString();
                        GameMIDlet.display.vibrate(200);
                    }
                    break;
                case 2:
                    if (MainCanvas.musicOn == true) {
                        MainCanvas.musicOn = false;
                        pauseItems[pauseSelected] = (new StringBuffer())
                            .append(strings.getString(21))
                            .append(space)
                            .append(strings.getString(24))
                            .toString();
                        if (canvas.sound != null) {
                            canvas.sound
                                .stopPlayback((byte) 1);
                        }
                    } else {
                        MainCanvas.musicOn = true;
                        pauseItems[pauseSelected] = (new StringBuffer())
                            .append(strings.getString(21))
                            .append(space)
                            .append(strings.getString(23))
                            .toString();
                        canvas.sound
                            .loadTrack((byte) 1);
                        canvas.sound.playTrack((byte) 1,
                            1);
                    }
                    break;
                case 3:
                    // Quit prompt of string 39; confirming it in state 11 returns to the main
                    // menu.
                    dialog = new ScrollingTextMenu(
                        strings.getString(39),
                        (byte) 10, 200);
                    dialog.setPosition(
                        (360 - dialog.getWidth()) / 2,
                        (640 - dialog.getHeight()) / 2);
                    Globals.exitCode = 10;
                    Globals.state = 11;
                    break;
                default:
                    break;
                }
                MainCanvas.resetKeys();
                break;
            }
            // Up cycles the pause rows over four items: pauseIndex 0 becomes 3 with pauseSelected
            // 0; pauseIndex 2 becomes 1 with pauseSelected 2.
            if (MainCanvas.isKeyHeld(1)
                || MainCanvas.isKeyHeld(128)) {
                if (arrowDownHeld) {
                    break;
                }
                arrowDownHeld = true;
                if (pauseIndex > 0) {
                    pauseIndex--;
                } else {
                    pauseIndex = 3;
                }
                if (pauseIndex < 3) {
                    pauseSelected = pauseIndex + 1;
                } else {
                    pauseSelected = 0;
                }
                break;
            }
            // Down: pauseIndex 3 becomes 0, and since pauseSelected was 0 it becomes 1; pauseIndex
            // 1 becomes 2 with pauseSelected 3.
            if (MainCanvas.isKeyHeld(2)
                || MainCanvas.isKeyHeld(8192)) {
                if (arrowDownHeld) {
                    break;
                }
                arrowDownHeld = true;
                if (pauseIndex < 3) {
                    pauseIndex++;
                } else {
                    pauseIndex = 0;
                }
                if (pauseSelected < 3) {
                    pauseSelected = pauseIndex + 1;
                } else {
                    pauseSelected = 0;
                }
                break;
            }
            arrowDownHeld = false;
            break;
        // Quit prompt: back returns to the pause menu with its rows reset, so items 0, 1 and 2
        // show and resume is the middle one.
        case 11:
            if (MainCanvas.wasKeyPressed(262144)) {
                Globals.exitCode = 11;
                Globals.state = 10;
                pauseIndex = 0;
                pauseSelected = pauseIndex + 1;
                prevPause = pauseIndex - 1;
                nextPause = pauseSelected + 1;
            } else if (MainCanvas.wasKeyPressed(131072)
                || MainCanvas.wasKeyPressed(16)
                || MainCanvas.wasKeyPressed(1024)) {
                ready = false;
                if (Config.practiceMode) {
                    Config.practiceMode = false;
                }
                // Back to the main menu, as the touch path does.
                Globals.exitCode = 11;
                Globals.state = 0;
                System.gc();
                // The main menu comes back scrolled to the top, showing entries 0, 1 and 2.
                selected = 0;
                nextSelected = selected + 1;
                prevSelected = nextSelected - 1;
                bottomSelected = nextSelected + 1;
            }
            MainCanvas.resetKeys();
            break;
        // Score card: confirm is accepted only once advanceTime has scrolled the board to y 10 or
        // beyond.
        case 12:
            if ((MainCanvas.wasKeyPressed(131072)
                || MainCanvas.wasKeyPressed(16)
                || MainCanvas.wasKeyPressed(1024)) && scrollY >= 10) {
                // init runs first because the labels and images it loads were released when play
                // began, and the score table or dialog shown next need them.
                init();
                Globals.exitCode = 12;
                // The routes are as follows. A total above the lowest stored score, with no
                // practiceMode, goes to the score table, where advanceTime saves it.
                // practiceMode goes straight back to the main menu. Anything else shows the
                // dialog built from string 54.
                if (scoreStore.getLowestScore() < totalScore && !Config.practiceMode) {
                    Globals.state = 2;
                } else if (Config.practiceMode) {
                    Globals.state = 0;
                    selected = 0;
                    nextSelected = selected + 1;
                    prevSelected = nextSelected - 1;
                    bottomSelected = nextSelected + 1;
                    Config.practiceMode = false;
                } else {
                    Globals.state = 14;
                    dialog = new ScrollingTextMenu(
                        strings.getString(54),
                        (byte) 9, 0, 120, 350, 120);
                }
                // Only the high-score table saves the total; elsewhere it is dropped.
                ScoreTable.reachedTop = Globals.state == 2;
                // The score card images and sprite are dropped here, so prepareGame must rebuild
                // animSprite before state 12 is drawn again.
                nameCursor = 0;
                ready = false;
                animSprite = null;
                ImageBank.releaseImage(ImageBank.SCORE_BACKGROUND);
                ImageBank.releaseImage(ImageBank.SCORE_BOARD);
                ImageBank.releaseImage(ImageBank.SCORE_FRAME);
                ImageBank.releaseImage(ImageBank.SPRITE_SMALL);
                System.gc();
            }
            MainCanvas.resetKeys();
            break;
        // Closing message: confirm closes the score store and quits the MIDlet; up and down step
        // the text one unit at a time.
        case 13:
            if (MainCanvas.wasKeyPressed(131072)
                || MainCanvas.wasKeyPressed(16)
                || MainCanvas.wasKeyPressed(1024)) {
                ScoreTable.closeStore();
                GameMIDlet.instance.quitApp();
                System.gc();
            } else if (MainCanvas.wasKeyPressed(2)
                || MainCanvas.wasKeyPressed(8192)) {
                dialog.stepDown();
            } else if (MainCanvas.wasKeyPressed(1)
                || MainCanvas.wasKeyPressed(128)) {
                dialog.stepUp();
            }
            MainCanvas.resetKeys();
            break;
        // After the state 14 message, confirm returns to the main menu with nextSelected 1 and
        // rearms the banner for the next visit.
        case 14:
            if (MainCanvas.wasKeyPressed(131072)
                || MainCanvas.wasKeyPressed(16)
                || MainCanvas.wasKeyPressed(1024)) {
                Globals.exitCode = 14;
                Globals.state = 0;
                nextSelected = 1;
                selected = nextSelected - 1;
                animating = true;
                nameCursor = 0;
            }
            MainCanvas.resetKeys();
            break;
        default:
            break;
        }
    }

    // per-state drawing dispatch
    public void render(Graphics g) {
        // Clears the whole 360 by 640 screen to black, then draws the current screen. Every
        // position below is fixed to that size.
        g.setColor(0x000000);
        g.fillRect(0, 0, 360, 640);

        switch (Globals.state) {
        case 0:
            // Main menu: background, arrows, then three buttons and the text last, so the labels
            // sit on top of the buttons.
            g.drawImage(ImageBank.getImage(ImageBank.MAIN_BACKGROUND), 0,
                0, 0);
            if (arrowUpHeld) {
                g.drawImage(arrowUpPressed, (360 - arrowUp.getWidth())
                    / 2, menuTop - arrowUp.getHeight() - 5, 0);
            } else {
                g.drawImage(arrowUp, (360 - arrowUp.getWidth()) / 2,
                    menuTop - arrowUp.getHeight() - 5, 0);
            }
            if (arrowDownHeld) {
                g.drawImage(arrowDownPressed,
                    (360 - arrowDown.getWidth()) / 2, 640 - menuTop + 5,
                    0);
            } else {
                g.drawImage(arrowDown, (360 - arrowDown.getWidth()) / 2,
                    640 - menuTop + 5, 0);
            }
            // A pressed button is drawn with BUTTON_BLINK or BUTTON_PRESSED, flipping every 250 ms
            // with blink, and is centred on the pressed image's width.
            if (touchedItem) {
                if (blink) {
                    g.drawImage(
                        ImageBank.getImage(ImageBank.BUTTON_BLINK),
                        (360 - smallItemWidth) / 2, menuTop, 0);
                } else {
                    g.drawImage(
                        ImageBank.getImage(ImageBank.BUTTON_PRESSED),
                        (360 - smallItemWidth) / 2, menuTop, 0);
                }
            } else {
                g.drawImage(ImageBank.getImage(ImageBank.BUTTON),
                    (360 - itemWidth) / 2, menuTop, 0);
            }
            // The middle button sits at menuTop + itemGap + itemHeight, 235 for a 60 px button
            // with the default gap.
            if (touchedOption) {
                if (blink) {
                    g.drawImage(
                        ImageBank.getImage(ImageBank.BUTTON_BLINK),
                        (360 - smallItemWidth) / 2, menuTop + itemGap
                            + itemHeight, 0);
                } else {
                    g.drawImage(
                        ImageBank.getImage(ImageBank.BUTTON_PRESSED),
                        (360 - smallItemWidth) / 2, menuTop + itemGap
                            + itemHeight, 0);
                }
            } else {
                g.drawImage(ImageBank.getImage(ImageBank.BUTTON),
                    (360 - itemWidth) / 2, menuTop + itemGap
                        + itemHeight, 0);
            }
            // The bottom button sits below the middle one by its pressed height plus itemGap, at
            // menuTop + 2 * itemGap + itemHeight + smallItemHeight.
            if (touchedExit) {
                if (blink) {
                    g.drawImage(
                        ImageBank.getImage(ImageBank.BUTTON_BLINK),
                        (360 - smallItemWidth) / 2, menuTop + itemGap
                            * 2 + itemHeight + smallItemHeight, 0);
                } else {
                    g.drawImage(
                        ImageBank.getImage(ImageBank.BUTTON_PRESSED),
                        (360 - smallItemWidth) / 2, menuTop + itemGap
                            * 2 + itemHeight + smallItemHeight, 0);
                }
            } else {
                g.drawImage(ImageBank.getImage(ImageBank.BUTTON),
                    (360 - itemWidth) / 2, menuTop + itemGap * 2
                        + itemHeight + smallItemHeight, 0);
            }
            drawMainMenu(g);
            break;
        // Text panel with heading string 15 at y 50 and the right soft key, which pointerReleased
        // treats as back.
        case 1: {
            g.drawImage(ImageBank.getImage(ImageBank.SUB_BACKGROUND), 0,
                0, 0);
            String heading = strings.getString(15);
            BitmapFont.drawString(g, heading,
                (360 - BitmapFont.stringWidth(strings
                    .getString(15),
                    (byte) 1)) / 2, 50,
                1);
            g.drawImage(softRightImage,
                360 - (softRightImage.getWidth() + 2),
                640 - softRightImage.getHeight(), 0);
            dialog.paint(g);
            break;
        }
        // Score table with heading string 16 at y 60. After the score card the left soft key is
        // shown, because confirm leaves; from the menus it is the right one, for back.
        case 2: {
            g.drawImage(ImageBank.getImage(ImageBank.SUB_BACKGROUND), 0,
                0, 0);
            String heading = strings.getString(16);
            BitmapFont.drawString(g, heading,
                (360 - BitmapFont.stringWidth(strings
                    .getString(16),
                    (byte) 1)) / 2, 60,
                1);
            if (Globals.exitCode != 12) {
                g.drawImage(softRightImage,
                    360 - (softRightImage.getWidth() + 2),
                    640 - softRightImage.getHeight(), 0);
            } else {
                g.drawImage(softLeftImage, 2, 640 - softLeftImage
                    .getHeight(), 0);
            }
            drawScores(g);
            break;
        }
        // Options screen: the same three-button layout as the main menu under heading string 17,
        // with the fixed option labels.
        case 3:
            g.drawImage(ImageBank.getImage(ImageBank.MAIN_BACKGROUND), 0,
                0, 0);
            BitmapFont.drawString(g, strings.getString(17),
                (360 - BitmapFont.stringWidth(strings
                    .getString(17), (byte) 2)) / 2,
                45, 2);
            if (touchedItem) {
                if (blink) {
                    g.drawImage(
                        ImageBank.getImage(ImageBank.BUTTON_BLINK),
                        (360 - smallItemWidth) / 2, menuTop, 0);
                } else {
                    g.drawImage(
                        ImageBank.getImage(ImageBank.BUTTON_PRESSED),
                        (360 - smallItemWidth) / 2, menuTop, 0);
                }
            } else {
                g.drawImage(ImageBank.getImage(ImageBank.BUTTON),
                    (360 - itemWidth) / 2, menuTop, 0);
            }
            if (touchedOption) {
                if (blink) {
                    g.drawImage(
                        ImageBank.getImage(ImageBank.BUTTON_BLINK),
                        (360 - smallItemWidth) / 2, menuTop + itemGap
                            + itemHeight, 0);
                } else {
                    g.drawImage(
                        ImageBank.getImage(ImageBank.BUTTON_PRESSED),
                        (360 - smallItemWidth) / 2, menuTop + itemGap
                            + itemHeight, 0);
                }
            } else {
                g.drawImage(ImageBank.getImage(ImageBank.BUTTON),
                    (360 - itemWidth) / 2, menuTop + itemGap
                        + itemHeight, 0);
            }
            if (touchedExit) {
                if (blink) {
                    g.drawImage(
                        ImageBank.getImage(ImageBank.BUTTON_BLINK),
                        (360 - smallItemWidth) / 2, menuTop + itemGap
                            * 2 + itemHeight + smallItemHeight, 0);
                } else {
                    g.drawImage(
                        ImageBank.getImage(ImageBank.BUTTON_PRESSED),
                        (360 - smallItemWidth) / 2, menuTop + itemGap
                            * 2 + itemHeight + smallItemHeight, 0);
                }
            } else {
                g.drawImage(ImageBank.getImage(ImageBank.BUTTON),
                    (360 - itemWidth) / 2, menuTop + itemGap * 2
                        + itemHeight + smallItemHeight, 0);
            }
            drawOptionsMenu(g);
            g.drawImage(softRightImage,
                360 - (softRightImage.getWidth() + 2),
                640 - softRightImage.getHeight(), 0);
            break;
        // Version text panel with heading string 18 and the right soft key.
        case 4: {
            g.drawImage(ImageBank.getImage(ImageBank.SUB_BACKGROUND), 0,
                0, 0);
            String heading = strings.getString(18);
            BitmapFont.drawString(g, heading,
                (360 - BitmapFont.stringWidth(strings
                    .getString(18),
                    (byte) 1)) / 2, 50,
                1);
            dialog.paint(g);
            g.drawImage(softRightImage,
                360 - (softRightImage.getWidth() + 2),
                640 - softRightImage.getHeight(), 0);
            break;
        }
        case 5:
            g.drawImage(ImageBank.getImage(ImageBank.SUB_BACKGROUND), 0,
                0, 0);
            BitmapFont.drawString(g, strings.getString(19),
                (360 - BitmapFont.stringWidth(strings
                    .getString(19),
                    (byte) 1)) / 2, 50,
                1);
            dialog.paint(g);
            g.drawImage(softRightImage,
                360 - (softRightImage.getWidth() + 2),
                640 - softRightImage.getHeight(), 0);
            break;
        // Exit prompt: question at y 213 in font 10, back button at the bottom right, confirm soft
        // key at the bottom left.
        case 6:
            g.drawImage(
                ImageBank.getImage(ImageBank.MESSAGE_BACKGROUND), 0, 0,
                0);
            BitmapFont.drawString(g, exitQuestion,
                (360 - BitmapFont
                    .stringWidth(exitQuestion, (byte) 10))
                    / 2,
                213, 10);
            g.drawImage(ImageBank.getImage(ImageBank.BACK_BUTTON),
                360 - (ImageBank.getImage(ImageBank.BACK_BUTTON)
                    .getWidth() + 2),
                640 - ImageBank.getImage(ImageBank.BACK_BUTTON)
                    .getHeight(), 0);
            g.drawImage(softLeftImage, 2, 640 - softLeftImage
                .getHeight(), 0);
            break;
        case 7:
            chooser.paint(g);
            break;
        // Reset prompt: the same framing as the exit prompt around the current dialog.
        case 8:
            g.drawImage(
                ImageBank.getImage(ImageBank.MESSAGE_BACKGROUND), 0, 0,
                0);
            dialog.paint(g);
            g.drawImage(ImageBank.getImage(ImageBank.BACK_BUTTON),
                360 - (ImageBank.getImage(ImageBank.BACK_BUTTON)
                    .getWidth() + 2),
                640 - ImageBank.getImage(ImageBank.BACK_BUTTON)
                    .getHeight(), 0);
            g.drawImage(softLeftImage, 2, 640 - softLeftImage
                .getHeight(), 0);
            break;
        // Name entry: instruction text, letter strip, and both soft keys (left submits, right
        // cancels).
        case 9:
            g.drawImage(ImageBank.getImage(ImageBank.SUB_BACKGROUND), 0,
                0, 0);
            drawNameEntry(g);
            g.drawImage(softLeftImage, 2, 640 - softLeftImage
                .getHeight(), 0);
            g.drawImage(softRightImage,
                360 - (softRightImage.getWidth() + 2),
                640 - softRightImage.getHeight(), 0);
            break;
        // Pause menu: the main menu layout with heading string 55 and the pause labels.
        case 10:
            g.drawImage(ImageBank.getImage(ImageBank.MAIN_BACKGROUND), 0,
                0, 0);
            BitmapFont.drawString(g, strings.getString(55),
                (360 - BitmapFont.stringWidth(strings
                    .getString(55),
                    (byte) 2)) / 2, 45,
                2);
            if (arrowUpHeld) {
                g.drawImage(arrowUpPressed, (360 - arrowUp.getWidth())
                    / 2, menuTop - arrowUp.getHeight() - 5, 0);
            } else {
                g.drawImage(arrowUp, (360 - arrowUp.getWidth()) / 2,
                    menuTop - arrowUp.getHeight() - 5, 0);
            }
            if (arrowDownHeld) {
                g.drawImage(arrowDownPressed,
                    (360 - arrowDown.getWidth()) / 2, 640 - menuTop + 5,
                    0);
            } else {
                g.drawImage(arrowDown, (360 - arrowDown.getWidth()) / 2,
                    640 - menuTop + 5, 0);
            }
            if (touchedItem) {
                if (blink) {
                    g.drawImage(
                        ImageBank.getImage(ImageBank.BUTTON_BLINK),
                        (360 - smallItemWidth) / 2, menuTop, 0);
                } else {
                    g.drawImage(
                        ImageBank.getImage(ImageBank.BUTTON_PRESSED),
                        (360 - smallItemWidth) / 2, menuTop, 0);
                }
            } else {
                g.drawImage(ImageBank.getImage(ImageBank.BUTTON),
                    (360 - itemWidth) / 2, menuTop, 0);
            }
            if (touchedOption) {
                if (blink) {
                    g.drawImage(
                        ImageBank.getImage(ImageBank.BUTTON_BLINK),
                        (360 - smallItemWidth) / 2, menuTop + itemGap
                            + itemHeight, 0);
                } else {
                    g.drawImage(
                        ImageBank.getImage(ImageBank.BUTTON_PRESSED),
                        (360 - smallItemWidth) / 2, menuTop + itemGap
                            + itemHeight, 0);
                }
            } else {
                g.drawImage(ImageBank.getImage(ImageBank.BUTTON),
                    (360 - itemWidth) / 2, menuTop + itemGap
                        + itemHeight, 0);
            }
            if (touchedExit) {
                if (blink) {
                    g.drawImage(
                        ImageBank.getImage(ImageBank.BUTTON_BLINK),
                        (360 - smallItemWidth) / 2, menuTop + itemGap
                            * 2 + itemHeight + smallItemHeight, 0);
                } else {
                    g.drawImage(
                        ImageBank.getImage(ImageBank.BUTTON_PRESSED),
                        (360 - smallItemWidth) / 2, menuTop + itemGap
                            * 2 + itemHeight + smallItemHeight, 0);
                }
            } else {
                g.drawImage(ImageBank.getImage(ImageBank.BUTTON),
                    (360 - itemWidth) / 2, menuTop + itemGap * 2
                        + itemHeight + smallItemHeight, 0);
            }
            drawPauseMenu(g);
            break;
        case 11:
            g.drawImage(
                ImageBank.getImage(ImageBank.MESSAGE_BACKGROUND), 0, 0,
                0);
            dialog.paint(g);
            g.drawImage(ImageBank.getImage(ImageBank.BACK_BUTTON),
                360 - (ImageBank.getImage(ImageBank.BACK_BUTTON)
                    .getWidth() + 2),
                640 - ImageBank.getImage(ImageBank.BACK_BUTTON)
                    .getHeight(), 0);
            g.drawImage(softLeftImage, 2, 640 - softLeftImage
                .getHeight(), 0);
            break;
        // Score card: the fixed background first, then the board at scrollY, then SCORE_FRAME over
        // both, so the board appears to slide under the frame.
        case 12: {
            g.drawImage(
                ImageBank.getImage(ImageBank.SCORE_BACKGROUND), 0, 0, 0);
            g.drawImage(ImageBank.getImage(ImageBank.SCORE_BOARD), 0,
                scrollY, 0);
            int i = 0;
            while (i < 4) {
                int count = SceneManager.getCounter(i);
                // Counters that are zero show as "_" once Config.practiceMode is set.
                if (Config.practiceMode && count == 0) {
                    drawText = "_";
                } else {
                    drawText = (new StringBuffer()).append("").append(count)
                        .toString();
                }
                BitmapFont.drawString(g, drawText, 240,
                    152 + scrollY + i * 37, 6);
                i++;
            }
            // The loop leaves i at 4, so the total is drawn at 150 + scrollY + 148, which is 308
            // when scrollY is 10.
            drawText = (new StringBuffer()).append("").append(totalScore)
                .toString();
            BitmapFont.drawString(g, drawText, 240, 150 + scrollY + i
                * 37, 6);
            g.drawImage(ImageBank.getImage(ImageBank.SCORE_FRAME), 0,
                0, 0);
            g.drawImage(ImageBank.getImage(ImageBank.SOFT_LEFT), 2,
                640 - ImageBank.getImage(ImageBank.SOFT_LEFT)
                    .getHeight(), 0);
            // The sprite is pinned to the bottom right corner; it exists only between prepareGame
            // and leaving state 12.
            animSprite.setPosition(360 - animSprite.getTileWidth(),
                640 - animSprite.getTileHeight());
            animSprite.paint(g);
            break;
        }
        case 13:
            g.drawImage(
                ImageBank.getImage(ImageBank.MESSAGE_BACKGROUND), 0, 0,
                0);
            dialog.paint(g);
            g.drawImage(softLeftImage, 2, 640 - softLeftImage
                .getHeight(), 0);
            break;
        // State 14 message with the banner at 266, 540 and the left soft key.
        case 14:
            g.drawImage(ImageBank.getImage(ImageBank.ALT_BACKGROUND), 0,
                0, 0);
            dialog.paint(g);
            bannerSprite.setPosition(266, 540);
            bannerSprite.paint(g);
            g.drawImage(softLeftImage, 2, 640 - softLeftImage
                .getHeight(), 0);
            break;
        default:
            break;
        }
    }

    // drive timed events the frame loop requests
    public void advanceTime(long elapsedMs) {
        long jumps;

        // Runs the timers of the current screen. elapsedMs is the time since the last frame;
        // screens without a case here have no timed behaviour.
        switch (Globals.state) {
        case 0:
            // Whole 250 ms periods are taken out and the rest is kept: with 200 ms carried and 100
            // ms elapsed, jumps is 1 and the carry becomes 50.
            jumps = (elapsedMs + accumulatedMs) / 250L;
            accumulatedMs += elapsedMs - jumps * 250L;
            // blink flips once per frame at most, however many periods passed.
            if (jumps > 0L) {
                if (blink) {
                    blink = false;
                } else {
                    blink = true;
                }
            }
            break;
        case 1:
            dialog.update(elapsedMs);
            break;
        // Saves and reloads the table once on entering the score table; ready stops later frames
        // from doing it again.
        case 2:
            if (!ready) {
                saveScore();
                ready = true;
            }
            break;
        case 3:
            jumps = (elapsedMs + accumulatedMs) / 250L;
            accumulatedMs += elapsedMs - jumps * 250L;
            if (jumps > 0L) {
                if (blink) {
                    blink = false;
                } else {
                    blink = true;
                }
            }
            break;
        case 4:
            dialog.update(elapsedMs);
            break;
        case 5:
            dialog.update(elapsedMs);
            break;
        case 7:
            chooser.update(elapsedMs);
            break;
        case 10:
            jumps = (elapsedMs + accumulatedMs) / 250L;
            accumulatedMs += elapsedMs - jumps * 250L;
            if (jumps > 0L) {
                if (blink) {
                    blink = false;
                } else {
                    blink = true;
                }
            }
            // While paused the sound is polled every frame.
            canvas.sound.stopClock();
            break;
        case 12:
            // The per-frame speed is scrollBase times 100 in fixed point, added to scrollPos; only
            // its whole-pixel part moves the board.
            scrollPos += FixedMath.fixedMul(scrollBase,
                FixedMath.toFixed(100));
            int step = FixedMath.fixedToInt(scrollPos);
            // The board moves only while scrollY is below 10, so it stops at the first value at or
            // past 10: with a step of 3 it goes from 8 to 11 and stays there.
            if (scrollY < 10) {
                scrollY += step;
                // The test is scrollY + board height >= 320, met once the bottom edge of the board
                // reaches mid-screen. From then on the sprite shows frame 1 and active is false.
                if (scrollY >= -ImageBank
                    .getImageHeight(ImageBank.SCORE_BOARD) + 320) {
                    animSprite.setFrame(1);
                    active = false;
                }
            }
            // Subtracting the whole step moved this frame leaves the fractional part in scrollPos
            // for the next frame.
            scrollPos = FixedMath.fixedSub(scrollPos,
                FixedMath.toFixed(step));
            break;
        case 14:
            // The banner steps one frame each 300 ms. On reaching frame 8 it returns to frame 0
            // and stops until state 14 is left.
            if (animating) {
                jumps = (elapsedMs + accumulatedMs) / 300L;
                accumulatedMs += elapsedMs - jumps * 300L;
                if (jumps > 0L) {
                    bannerSprite.nextFrame();
                    if (bannerSprite.frameIndex == 8) {
                        bannerSprite.setFrame(0);
                        animating = false;
                    }
                }
            }
            break;
        default:
            // no timed behavior
            break;
        }
    }

    // prepares the name entry screen
    public void prepareNameEntry()
    {
        // The instruction text spans the full 360 px width at y 233, just above the letter strip
        // at 320.
        helpDialog = new ScrollingTextMenu(strings.getString(29), (byte) 7, 360);
        helpDialog.setPosition(0, 233);
        // Each visit starts from six blanks. The cursor is not reset here; the exits from the
        // other screens reset it.
        nameBuffer = new StringBuffer(6);
        nameBuffer.append(blankName);
    }

    // up/down cycle the letter, left/right move between the six slots,
    // confirm applies the name, back leaves the screen
    public void updateNameEntry()
    {
        // 129 is 1 + 128, the two up masks together. On a blank slot up jumps to Z (index 26);
        // otherwise it steps back one letter, wrapping from the blank at 0 to Z.
        if(MainCanvas.isKeyHeld(129))
        {
            if(nameBuffer.charAt(nameCursor) == 95)
            {
                letterIndices[nameCursor] = alphabet.length() - 1;
                nameBuffer.setCharAt(nameCursor, alphabet.charAt(letterIndices[nameCursor]));
            } else
            {
                // From A (index 1) one up gives the blank at 0; the next up sees the blank and
                // jumps to Z.
                letterIndices[nameCursor]--;
                if(letterIndices[nameCursor] < 0)
                    letterIndices[nameCursor] = alphabet.length() - 1;
                nameBuffer.setCharAt(nameCursor, alphabet.charAt(letterIndices[nameCursor]));
            }
        } else
        if(MainCanvas.isKeyHeld(8194))
        {
            if(nameBuffer.charAt(nameCursor) == 95)
            {
                letterIndices[nameCursor] = 1;
                nameBuffer.setCharAt(nameCursor, alphabet.charAt(letterIndices[nameCursor]));
            } else
            {
                letterIndices[nameCursor]++;
                if(letterIndices[nameCursor] >= alphabet.length())
                    letterIndices[nameCursor] = 0;
                nameBuffer.setCharAt(nameCursor, alphabet.charAt(letterIndices[nameCursor]));
            }
        } else
        if(MainCanvas.wasKeyPressed(520))
        {
            nameCursor--;
            if(nameCursor < 0)
                nameCursor = 0;
        } else
        if(MainCanvas.wasKeyPressed(2052))
        {
            if(nameBuffer.charAt(nameCursor) != 95)
            {
                nameCursor++;
                if(nameCursor >= 6)
                    nameCursor = 5;
                // A shorter name from the TextBox gets a blank slot for the cursor.
                if(nameCursor == nameBuffer.length())
                    nameBuffer.append('_');
            }
        } else
        if(MainCanvas.wasKeyPressed(32768))
        {
            // Clearing writes '_' into the current slot and steps back one, never below slot 0.
            // Blanks fill the buffer back to the six slots that drawNameEntry walks.
            nameBuffer.setCharAt(nameCursor, '_');
            while(nameBuffer.length() < 6)
                nameBuffer.append('_');
            nameCursor--;
            if(nameCursor < 0)
                nameCursor = 0;
        } else
        if(!MainCanvas.wasKeyPressed(131072)
            && !MainCanvas.wasKeyPressed(16) && !MainCanvas.wasKeyPressed(1024))
        {
            // Back discards the name and buffer and returns to the main menu; prepareNameEntry
            // rebuilds the buffer on the next visit.
            if(MainCanvas.wasKeyPressed(262144))
            {
                Globals.exitCode = 9;
                Globals.state = 0;
                nameCursor = 0;
                playerName = null;
                nameBuffer = null;
            }
        } else
        {
            // On confirm, blanks after a first letter become spaces and are trimmed: "AB____"
            // gives "AB". A name that starts with a blank skips the replacement and keeps its
            // underscores.
            if(nameBuffer != null)
            {
                playerName = nameBuffer.toString();
                if(playerName.indexOf('_') > 0)
                {
                    for(int i = 0; i < 6; i++)
                        if(nameBuffer.charAt(i) == 95)
                        {
                            nameBuffer.deleteCharAt(i);
                            nameBuffer.insert(i, ' ');
                        }
                }
                playerName = nameBuffer.toString().trim();
            }
            // An untouched buffer is exactly "______", because its first character is a blank, so
            // it is replaced by "BUDDY".
            if(playerName.equals("______"))
                playerName = "BUDDY";
            greetingText = (new StringBuffer()).append("Hi|~").append(playerName).append("|").append(" ").append(strings.getString(30)).toString();
            greetingDialog = new ScrollingTextMenu((new StringBuffer()).append("").append(greetingText).toString(), (byte) 11, 8, 120, 345, 120);
            // The greeting panel uses the dim and lit letter images as its arrows and font 0 for
            // highlighted text.
            greetingDialog.setArrows(letterImageDim, letterImage);
            greetingDialog.setHighlightFont((byte) 0);
            // Handing over to gameplay needs canvas.sceneManager already set, and the scene built
            // before canvas.state lets the frame loop run it. The menu strings and images are
            // released right after, so init() must precede the next menu visit.
            canvas.sceneManager.setSceneId(1);
            Globals.exitCode = 9;
            canvas.sceneManager.state = 5;
            canvas.state = 4;
            releaseResources();
            System.gc();
        }
        // Keys are cleared every frame here, so a held key does not repeat: each letter step needs
        // a new press of up or down.
        MainCanvas.resetKeys();
    }

    // six letter slots on a white strip
    public void drawNameEntry(Graphics g)
    {
        // Draws the instruction text and a white strip six letter slots wide at y 320, then each
        // character centred in its slot: with 40 px slots the strip starts at x 60.
        helpDialog.paint(g);
        int x = (360 - letterImage.getWidth() * 6) / 2;
        g.setColor(0xffffff);
        g.fillRect(x, 320, letterImage.getWidth() * 6, BitmapFont.fontHeight(7));
        // Only the characters present are drawn; after a shorter name from the TextBox, fewer
        // slots show letters.
        for(int i = 0; i < nameBuffer.length(); i++)
        {
            BitmapFont.drawChar(nameBuffer.charAt(i), (byte) 7, x + (letterImage.getWidth() - BitmapFont.charWidth(nameBuffer.charAt(i), (byte) 7)) / 2 + i * letterImage.getWidth(), 320);
        }
    }

    /**
     * Called by advanceTime on the first frame of state 2; it always ends with a reload so that
     * drawScores shows the stored table.
     */
    public void saveScore()
    {
        // A score is stored only when prepareGame has raised reachedTop, runFinished is set,
        // and the total is non-zero. Clearing reachedTop afterwards keeps the same score from
        // being inserted on a later visit.
        if(SceneManager.runFinished && ScoreTable.reachedTop && totalScore != 0)
        {
            // The table is reloaded before counting so that the slot is chosen from the stored
            // records, not from a stale copy.
            scoreStore.reload();
            int slot;
            // The slot passed is one past the record count while fewer than five are stored, and 6
            // once five are: 3 records give slot 4, 5 records give slot 6.
            if(scoreStore.getRecordCount() < 5)
                slot = scoreStore.getRecordCount() + 1;
            else
                slot = 6;
            scoreStore.insertScore(slot, playerName, totalScore);
            ScoreTable.reachedTop = false;
        }
        scoreStore.reload();
    }

    /**
     * Handles a drag for the current screen: over a button it drops the press so that the release
     * does nothing, and in states 1 and 5 it sets the panel's scroll direction.
     */
    protected void pointerDragged(int x, int y)
    {
        switch(Globals.state)
        {
        case 0:
            if(x > (360 - itemWidth) / 2 && x < 180 + itemWidth / 2 && y > menuTop && y < menuTop + itemHeight)
                touchedItem = false;
            else if(x > (360 - itemWidth) / 2 && x < 180 + itemWidth / 2 && y > menuTop + itemGap + itemHeight && y < menuTop + itemGap + itemHeight + smallItemHeight)
                touchedOption = false;
            else if(x > (360 - itemWidth) / 2 && x < 180 + itemWidth / 2 && y > menuTop + 2 * itemGap + 2 * itemHeight && y < menuTop + 2 * itemGap + 2 * itemHeight + smallItemHeight)
                touchedExit = false;
            break;
        case 1:
            // Inside the band from y 90 to 230, dragging below the press point scrolls up and
            // above it scrolls down; a drag at the same height changes nothing.
            if(x > 0 && x < 360 && y > 90 && y < 230)
            {
                if(y > touchY)
                {
                    dialog.scrollingUp = true;
                    dialog.scrollingDown = false;
                } else
                if(y < touchY)
                {
                    dialog.scrollingDown = true;
                    dialog.scrollingUp = false;
                }
            }
            break;
        case 3:
            if(x > (360 - itemWidth) / 2 && x < 180 + itemWidth / 2 && y > menuTop && y < menuTop + itemHeight)
                touchedItem = false;
            else if(x > (360 - itemWidth) / 2 && x < 180 + itemWidth / 2 && y > menuTop + itemGap + itemHeight && y < menuTop + itemGap + itemHeight + smallItemHeight)
                touchedOption = false;
            else if(x > (360 - itemWidth) / 2 && x < 180 + itemWidth / 2 && y > menuTop + 2 * itemGap + 2 * itemHeight && y < menuTop + 2 * itemGap + 2 * itemHeight + smallItemHeight)
                touchedExit = false;
            break;
        case 5:
            // Dragging below the press point scrolls up, and above it scrolls down. Dragging at the
            // same height sets both flags.
            if(x > 0 && x < 360 && y > 90 && y < 230)
            {
                if(y > touchY)
                {
                    dialog.scrollingDown = false;
                } else
                {
                    dialog.scrollingDown = true;
                }
                if(y < touchY)
                {
                    dialog.scrollingUp = false;
                } else
                {
                    dialog.scrollingUp = true;
                }
            }
            break;
        case 10:
            if(x > (360 - itemWidth) / 2 && x < 180 + itemWidth / 2 && y > menuTop && y < menuTop + itemHeight)
                touchedItem = false;
            else if(x > (360 - itemWidth) / 2 && x < 180 + itemWidth / 2 && y > menuTop + itemGap + itemHeight && y < menuTop + itemGap + itemHeight + smallItemHeight)
                touchedOption = false;
            else if(x > (360 - itemWidth) / 2 && x < 180 + itemWidth / 2 && y > menuTop + 2 * itemGap + 2 * itemHeight && y < menuTop + 2 * itemGap + 2 * itemHeight + smallItemHeight)
                touchedExit = false;
            break;
        default:
            break;
        }
        // All three touch flags are cleared on every drag, so a press never stays latched into
        // the next gesture.
        touchedItem = false;
        touchedOption = false;
        touchedExit = false;
    }

    /**
     * Records a press. On the main and pause menus it lights an arrow or marks a button; in states
     * 1 and 5 it stores the press point; in state 7 it passes the press to the chooser.
     */
    protected void pointerPressed(int x, int y)
    {
        if(Globals.state == 0 || Globals.state == 0 || Globals.state == 10)
            if(x > (360 - arrowUp.getWidth()) / 2 + 15 && x < 180 + arrowUp.getWidth() / 2 + 15 && y > menuTop - arrowUp.getHeight() - 20 && y < menuTop - 20)
                arrowUpHeld = true;
            else
            if(x > (360 - arrowDown.getWidth()) / 2 + 15 && x < 180 + arrowDown.getWidth() / 2 + 15 && y > 640 - menuTop + 15 && y < 640 - menuTop + 15 + arrowDown.getHeight())
                arrowDownHeld = true;
        switch(Globals.state)
        {
        case 0:
            // Press hit areas are inset from the drawn button: 35 px on the left and 10 on the
            // right, with the heights trimmed. pointerReleased then uses the full button span.
            if(x > (360 - itemWidth) / 2 + 35 && x < 180 + itemWidth / 2 - 10 && y > menuTop && y < menuTop + itemHeight - 20)
                touchedItem = true;
            else if(x > (360 - itemWidth) / 2 + 35 && x < 180 + itemWidth / 2 - 10 && y > menuTop + itemGap + itemHeight && y < menuTop + itemGap + itemHeight + smallItemHeight - 17)
                touchedOption = true;
            else if(x > (360 - itemWidth) / 2 + 35 && x < 180 + itemWidth / 2 - 10 && y > menuTop + 2 * itemGap + 2 * itemHeight + 17 && y < menuTop + 2 * itemGap + 2 * itemHeight + smallItemHeight - 7)
                touchedExit = true;
            break;
        case 3:
            if(x > (360 - itemWidth) / 2 + 35 && x < 180 + itemWidth / 2 - 10 && y > menuTop && y < menuTop + itemHeight - 20)
                touchedItem = true;
            else if(x > (360 - itemWidth) / 2 + 35 && x < 180 + itemWidth / 2 - 10 && y > menuTop + itemGap + itemHeight && y < menuTop + itemGap + itemHeight + smallItemHeight - 17)
                touchedOption = true;
            else if(x > (360 - itemWidth) / 2 + 35 && x < 180 + itemWidth / 2 - 10 && y > menuTop + 2 * itemGap + 2 * itemHeight + 17 && y < menuTop + 2 * itemGap + 2 * itemHeight + smallItemHeight - 7)
                touchedExit = true;
            break;
        case 1:
        case 5:
            // Help and state 5 record the press point that pointerDragged compares against.
            touchX = x;
            touchY = y;
            break;
        // The chooser does its own hit testing while state is 7.
        case 7:
            chooser.handlePress(x, y);
            break;
        case 10:
            if(x > (360 - itemWidth) / 2 + 35 && x < 180 + itemWidth / 2 - 10 && y > menuTop && y < menuTop + itemHeight - 20)
                touchedItem = true;
            else if(x > (360 - itemWidth) / 2 + 35 && x < 180 + itemWidth / 2 - 10 && y > menuTop + itemGap + itemHeight && y < menuTop + itemGap + itemHeight + smallItemHeight - 17)
                touchedOption = true;
            else if(x > (360 - itemWidth) / 2 + 35 && x < 180 + itemWidth / 2 - 10 && y > menuTop + 2 * itemGap + 2 * itemHeight + 17 && y < menuTop + 2 * itemGap + 2 * itemHeight + smallItemHeight - 7)
                touchedExit = true;
            break;
        default:
            break;
        }
    }

    /**
     * Acts on a release for the current screen. Menu buttons act only when pointerPressed marked
     * the same button, and soft keys act on their drawn corner, mirroring the key actions in
     * update.
     */
    protected void pointerReleased(int x, int y)
    {
        switch(Globals.state)
        {
        case 0:
            // The top button's release area runs from 20 px above menuTop to 20 px above the
            // button's bottom edge, and starts at the pressed image's left edge.
            if(x > (360 - smallItemWidth) / 2 && x < 180 + itemWidth / 2 && y > menuTop - 20 && y < menuTop + itemHeight - 20)
            {
                touchedFirst = true;
                if(touchedItem && touchedFirst)
                {
                    // The top button holds the row above the middle one: nextSelected - 1,
                    // wrapping 0 to 6, which equals selected. With nextSelected 0 it acts on entry
                    // 6.
                    if(nextSelected == 0)
                        prevSelected = 6;
                    else
                        prevSelected = nextSelected - 1;
                    switch(prevSelected)
                    {
                    case 0:
                        Globals.state = 7;
                        break;
                    case 1:
                        Globals.exitCode = 0;
                        Globals.state = 9;
                        prepareNameEntry();
                        break;
                    case 2:
                        Globals.exitCode = 0;
                        Globals.state = 1;
                        // Touch panels are 320 by 450, centred across and placed 30 px above the
                        // bottom edge, whereas the keyed ones are centred both ways.
                        dialog = new ScrollingTextMenu(strings.getString(10), (byte) 9, 0, 0, 320, 450);
                        dialog.setPosition((360 - dialog.getWidth()) / 2, 640 - dialog.getHeight() - 30);
                        break;
                    case 3:
                        Globals.exitCode = 0;
                        Globals.state = 2;
                        ready = false;
                        break;
                    case 4:
                        // The options row fields are set to their fixed 0, 1 and 2; unlike the
                        // keyed path, selected and nextSelected are left as they were.
                        optionScroll = 0;
                        optionSelected = optionScroll + 1;
                        prevOptionSelected = optionSelected - 1;
                        nextOptionSelected = optionSelected + 1;
                        Globals.exitCode = 0;
                        Globals.state = 3;
                        break;
                    case 5:
                        Globals.exitCode = 0;
                        Globals.state = 4;
                        titleText = (new StringBuffer()).append("").append(strings.getString(26)).toString();
                        versionText = GameMIDlet.instance.getAppProperty("MIDlet-Version");
                        infoText = (new StringBuffer()).append(titleText).append(" |").append("v").append(versionText).append(strings.getString(27)).toString();
                        dialog = new ScrollingTextMenu(infoText, (byte) 9, 0, 0, 320, 450);
                        dialog.setPosition((360 - dialog.getWidth()) / 2, 640 - dialog.getHeight() - 30);
                        dialog.setHighlightFont((byte) 9);
                        break;
                    case 6:
                        Globals.exitCode = 0;
                        Globals.state = 6;
                        break;
                    case 7:
                        Globals.exitCode = 0;
                        Globals.state = 5;
                        dialog = new ScrollingTextMenu(strings.getString(25), (byte) 9, 0, 0, 200, 208);
                        dialog.setPosition((360 - dialog.getWidth()) / 2, (640 - dialog.getHeight()) / 2);
                        dialog.setHighlightFont((byte) 0);
                        break;
                    default:
                        break;
                    }
                }
                touchedItem = false;
                break;
            }
            // The middle button acts on nextSelected, the same entry that confirm picks.
            if(x > (360 - smallItemWidth) / 2 && x < 180 + itemWidth / 2 && y > menuTop + itemGap + itemHeight && y < menuTop + itemGap + itemHeight + smallItemHeight)
            {
                touchedPlay = true;
                touchedSecond = true;
                if(touchedOption && touchedSecond)
                    switch(nextSelected)
                    {
                    case 0:
                        Globals.state = 7;
                        break;
                    case 1:
                        Globals.exitCode = 0;
                        Globals.state = 9;
                        prepareNameEntry();
                        break;
                    case 2:
                        Globals.exitCode = 0;
                        Globals.state = 1;
                        dialog = new ScrollingTextMenu(strings.getString(10), (byte) 9, 0, 0, 320, 450);
                        dialog.setPosition((360 - dialog.getWidth()) / 2, 640 - dialog.getHeight() - 30);
                        break;
                    case 3:
                        Globals.exitCode = 0;
                        Globals.state = 2;
                        ready = false;
                        break;
                    case 4:
                        optionScroll = 0;
                        optionSelected = optionScroll + 1;
                        prevOptionSelected = optionSelected - 1;
                        nextOptionSelected = optionSelected + 1;
                        Globals.exitCode = 0;
                        Globals.state = 3;
                        break;
                    case 5:
                        Globals.exitCode = 0;
                        Globals.state = 4;
                        titleText = (new StringBuffer()).append("").append(strings.getString(26)).toString();
                        versionText = GameMIDlet.instance.getAppProperty("MIDlet-Version");
                        infoText = (new StringBuffer()).append(titleText).append(" |").append("v").append(versionText).append(strings.getString(27)).toString();
                        dialog = new ScrollingTextMenu(infoText, (byte) 9, 0, 0, 320, 450);
                        dialog.setPosition((360 - dialog.getWidth()) / 2, 640 - dialog.getHeight() - 30);
                        dialog.setHighlightFont((byte) 9);
                        break;
                    case 6:
                        Globals.exitCode = 0;
                        Globals.state = 6;
                        break;
                    case 7:
                        Globals.exitCode = 0;
                        Globals.state = 5;
                        dialog = new ScrollingTextMenu(strings.getString(25), (byte) 9, 0, 0, 200, 208);
                        dialog.setPosition((360 - dialog.getWidth()) / 2, (640 - dialog.getHeight()) / 2);
                        dialog.setHighlightFont((byte) 0);
                        break;
                    default:
                        break;
                    }
                touchedOption = false;
            } else
            if(x > (360 - smallItemWidth) / 2 && x < 180 + itemWidth / 2 && y > menuTop + 2 * itemGap + 2 * itemHeight && y < menuTop + 2 * itemGap + 2 * itemHeight + smallItemHeight)
            {
                touchedPlay = true;
                touchedThird = true;
                if(touchedExit && touchedThird)
                {
                    // The bottom button holds the row below the middle one: nextSelected + 1,
                    // wrapping 6 to 0. With nextSelected 5 it acts on entry 6.
                    if(nextSelected == 6)
                        bottomSelected = 0;
                    else
                        bottomSelected = nextSelected + 1;
                    switch(bottomSelected)
                    {
                    case 0:
                        Globals.state = 7;
                        break;
                    case 1:
                        Globals.exitCode = 0;
                        Globals.state = 9;
                        prepareNameEntry();
                        break;
                    case 2:
                        Globals.exitCode = 0;
                        Globals.state = 1;
                        dialog = new ScrollingTextMenu(strings.getString(10), (byte) 9, 0, 0, 320, 450);
                        dialog.setPosition((360 - dialog.getWidth()) / 2, 640 - dialog.getHeight() - 30);
                        break;
                    case 3:
                        Globals.exitCode = 0;
                        Globals.state = 2;
                        ready = false;
                        break;
                    case 4:
                        optionScroll = 0;
                        optionSelected = optionScroll + 1;
                        prevOptionSelected = optionSelected - 1;
                        nextOptionSelected = optionSelected + 1;
                        Globals.exitCode = 0;
                        Globals.state = 3;
                        break;
                    case 5:
                        Globals.exitCode = 0;
                        Globals.state = 4;
                        titleText = (new StringBuffer()).append("").append(strings.getString(26)).toString();
                        versionText = GameMIDlet.instance.getAppProperty("MIDlet-Version");
                        infoText = (new StringBuffer()).append(titleText).append(" |").append("v").append(versionText).append(strings.getString(27)).toString();
                        dialog = new ScrollingTextMenu(infoText, (byte) 9, 0, 0, 320, 450);
                        dialog.setPosition((360 - dialog.getWidth()) / 2, 640 - dialog.getHeight() - 30);
                        dialog.setHighlightFont((byte) 9);
                        break;
                    case 6:
                        Globals.exitCode = 0;
                        Globals.state = 6;
                        break;
                    case 7:
                        Globals.exitCode = 0;
                        Globals.state = 5;
                        dialog = new ScrollingTextMenu(strings.getString(25), (byte) 9, 0, 0, 200, 208);
                        dialog.setPosition((360 - dialog.getWidth()) / 2, (640 - dialog.getHeight()) / 2);
                        dialog.setHighlightFont((byte) 0);
                        break;
                    default:
                        break;
                    }
                }
                touchedExit = false;
            } else
            if(x > (360 - arrowUp.getWidth()) / 2 + 15 && x < 180 + arrowUp.getWidth() / 2 + 15 && y > menuTop - arrowUp.getHeight() - 15 && y < menuTop - 15)
            {
                // Both arrow looks are cleared, whichever arrow was lit.
                if(!arrowUpHeld)
                {
                    arrowUpHeld = false;
                } else
                {
                    arrowUpHeld = false;
                    arrowDownHeld = false;
                }
                // The menu steps one row up, with the same wrap as the up key in update.
                if(selected > 0)
                    selected--;
                else
                    selected = 6;
                if(selected < 6)
                    nextSelected = selected + 1;
                else
                    nextSelected = 0;
            } else
            if(x > (360 - arrowDown.getWidth()) / 2 + 15 && x < 180 + arrowDown.getWidth() / 2 + 15 && y > 640 - menuTop + 15 && y < 640 - menuTop + 15 + arrowDown.getHeight())
            {
                if(!arrowDownHeld)
                {
                    arrowDownHeld = false;
                } else
                {
                    arrowUpHeld = false;
                    arrowDownHeld = false;
                }
                // The menu steps one row down, with the same wrap as the down key in update.
                if(selected < 6)
                    selected++;
                else
                    selected = 0;
                if(nextSelected < 6)
                    nextSelected = selected + 1;
                else
                    nextSelected = 0;
            }
            // All three press flags are cleared after any release, so a later release cannot use
            // an old press.
            touchedItem = false;
            touchedOption = false;
            touchedExit = false;
            break;
        case 1:
            // The right soft key area runs from 360 - (width + 2) to 358 across the bottom image
            // height; a release there is back.
            if(x > 360 - (softRightImage.getWidth() + 2) && x < 358 && y > 640 - softRightImage.getHeight() && y < 640)
            {
                Globals.exitCode = 1;
                Globals.state = 0;
                ImageBank.releaseImage(ImageBank.SUB_BACKGROUND);
                System.gc();
            }
            break;
        case 2:
            // After the score card the left soft key leaves; from the menus the right one does,
            // matching the soft image that render drew.
            if(Globals.exitCode != 12)
            {
                if(x > 360 - (softRightImage.getWidth() + 2) && x < 358 && y > 640 - softRightImage.getHeight() && y < 640)
                {
                    Globals.exitCode = 2;
                    Globals.state = 0;
                }
            } else
            if(x > 2 && x < ImageBank.getImage(ImageBank.SOFT_LEFT).getWidth() && y < 638 && y > 640 - ImageBank.getImage(ImageBank.SOFT_LEFT).getHeight())
            {
                Globals.exitCode = 2;
                Globals.state = 0;
            }
            break;
        case 3:
            // The right soft key returns to the main menu; unlike the keyed back, it does not set
            // the cursor to the options entry.
            if(x > 360 - (softRightImage.getWidth() + 2) && x < 358 && y > 640 - softRightImage.getHeight() && y < 640)
            {
                Globals.exitCode = 3;
                Globals.state = 0;
            }
            // In options the buttons map to fixed entries. The top button is music,
            // prevOptionSelected (0). The middle is vibration, optionSelected (1). The bottom is the
            // reset prompt, nextOptionSelected (2).
            if(x > (360 - itemWidth) / 2 && x < 180 + itemWidth / 2 && y > menuTop && y < menuTop + itemHeight)
            {
                touchedFirst = true;
                if(touchedItem && touchedFirst)
                {
                    // The top button toggles music and rewrites optionItems[0], the label shown at
                    // the top.
                    if(MainCanvas.musicOn == true)
                    {
                        MainCanvas.musicOn = false;
                        if(MainCanvas.musicOn == true)
                            canvas.sound.release();
                        optionItems[prevOptionSelected] = (new StringBuffer()).append(strings.getString(21)).append(space).append(strings.getString(24)).toString();
                        if(canvas.sound != null)
                            canvas.sound.stopPlayback((byte) 1);
                    } else
                    {
                        MainCanvas.musicOn = true;
                        optionItems[prevOptionSelected] = (new StringBuffer()).append(strings.getString(21)).append(space).append(strings.getString(23)).toString();
                        canvas.sound.loadTrack((byte) 1);
                        canvas.sound.playTrack((byte) 1, 1);
                    }
                    touchedItem = false;
                }
            } else
            if(x > (360 - smallItemWidth) / 2 && x < 180 + itemWidth / 2 && y > menuTop + itemGap + itemHeight && y < menuTop + itemGap + itemHeight + smallItemHeight)
            {
                touchedSecond = true;
                if(touchedOption && touchedSecond)
                {
                    System.out.println((new StringBuffer()).append("selected Option").append(optionItems[optionSelected]).toString());
                    // The middle button toggles vibration and rewrites optionItems[1].
                    if(MainCanvas.vibrationOn)
                    {
                        MainCanvas.vibrationOn = false;
                        optionItems[optionSelected] = (new StringBuffer()).append(strings.getString(22)).append(space).append(strings.getString(24)).toString();
                    } else
                    {
                        MainCanvas.vibrationOn = true;
                        optionItems[optionSelected] = (new StringBuffer()).append(strings.getString(22)).append(space).append(strings.getString(23)).toString();
                        // By touch, vibration switched on is confirmed by VibrateTask (700 ms)
                        // rather than 200 ms.
                        canvas.vibrate();
                    }
                }
                touchedOption = false;
            } else
            if(x > (360 - smallItemWidth) / 2 && x < 180 + itemWidth / 2 && y > menuTop + 2 * itemGap + 2 * itemHeight && y < menuTop + 2 * itemGap + 2 * itemHeight + smallItemHeight)
            {
                touchedThird = true;
                if(touchedExit && touchedThird)
                {
                    System.out.println((new StringBuffer()).append("selected Option").append(optionItems[nextOptionSelected]).toString());
                    // The touch prompt is 300 px wide, against 200 on the keyed path, and is
                    // placed a third of the way down.
                    dialog = new ScrollingTextMenu(strings.getString(8), (byte) 10, 300);
                    dialog.setPosition((360 - dialog.getWidth()) / 2, (640 - dialog.getHeight()) / 3);
                    Globals.exitCode = 3;
                    Globals.state = 8;
                }
                touchedExit = false;
            }
            touchedItem = false;
            touchedOption = false;
            touchedExit = false;
            break;
        // The right soft key frees the panel and returns to the main menu, as back does in update.
        case 4:
            if(x > 360 - (softRightImage.getWidth() + 2) && x < 358 && y > 640 - softRightImage.getHeight() && y < 640)
            {
                Globals.exitCode = 4;
                Globals.state = 0;
                dialog.release();
                System.gc();
                MainCanvas.resetKeys();
            }
            break;
        case 5:
            if(x > 360 - (softRightImage.getWidth() + 2) && x < 358 && y > 640 - softRightImage.getHeight() && y < 640)
            {
                Globals.exitCode = 5;
                Globals.state = 0;
                dialog.release();
                System.gc();
                MainCanvas.resetKeys();
            }
            break;
        case 6:
            // Back button area at the bottom right returns to the main menu; the left soft key
            // builds the closing text and moves to state 13, as confirm does in update.
            if(x > 360 - ImageBank.getImage(ImageBank.BACK_BUTTON).getWidth() && x < 358 && y > 640 - ImageBank.getImage(ImageBank.BACK_BUTTON).getHeight() && y < 638)
            {
                Globals.exitCode = 6;
                Globals.state = 0;
            } else
            if(x > 2 && x < ImageBank.getImage(ImageBank.SOFT_LEFT).getWidth() && y < 638 && y > 640 - ImageBank.getImage(ImageBank.SOFT_LEFT).getHeight())
            {
                titleText = (new StringBuffer()).append(strings.getString(41)).append(" ").append(strings.getString(26)).toString();
                versionText = GameMIDlet.instance.getAppProperty("MIDlet-Version");
                infoText = (new StringBuffer()).append(titleText).append(" |").append("v").append(versionText).append(strings.getString(42)).toString();
                dialog = new ScrollingTextMenu(infoText, (byte) 10, 0, 0, 340, 450);
                dialog.setPosition((360 - dialog.getWidth()) / 2, (640 - dialog.getHeight()) / 3);
                Globals.exitCode = 6;
                Globals.state = 13;
            }
            MainCanvas.resetKeys();
            break;
        // The chooser does its own hit testing while state is 7.
        case 7:
            chooser.handleRelease(x, y);
            break;
        case 8:
            // Both hit areas are 20 px larger than their images toward the centre of the screen.
            if(x > 360 - ImageBank.getImage(ImageBank.BACK_BUTTON).getWidth() - 20 && x < 358 && y > 640 - ImageBank.getImage(ImageBank.BACK_BUTTON).getHeight() - 20 && y < 638)
            {
                Globals.exitCode = 8;
                Globals.state = 3;
            } else
            if(x > 2 && x < ImageBank.getImage(ImageBank.SOFT_LEFT).getWidth() + 20 && y < 638 && y > 640 - ImageBank.getImage(ImageBank.SOFT_LEFT).getHeight() - 20)
            {
                (new Thread(new InitTask(this))).start();
                Globals.exitCode = 8;
                Globals.state = 2;
                ready = false;
            }
            MainCanvas.resetKeys();
            break;
        case 9:
            // A tap on the letter strip (y 320 to 340) opens the TextBox for the name, the left
            // soft key submits the buffer, and the right soft key cancels as back does.
            if(x > (360 - letterImage.getWidth() * 6) / 2 && x < (360 + letterImage.getWidth() * 6) / 2 && y > 320 && y < 340)
            {
                showNameBox();
            }
            else if(x > 2 && x < 2 + softLeftImage.getWidth() && y > 640 - softLeftImage.getHeight() && y < 640)
            {
                submitName();
            }
            else if(x > 360 - (softRightImage.getWidth() + 2) && x < 358 && y > 640 - softRightImage.getHeight() && y < 638)
            {
                Globals.exitCode = 9;
                Globals.state = 0;
                nameCursor = 0;
                playerName = null;
                nameBuffer = null;
            }
            break;
        case 10:
            // Pause buttons map to rows as on the main menu: top is prevPause (pauseSelected - 1,
            // wrapping 0 to 3), middle is pauseSelected, bottom is nextPause.
            if(x > (360 - smallItemWidth) / 2 && x < 180 + itemWidth / 2 && y > menuTop && y < menuTop + itemHeight)
            {
                touchedFirst = true;
                if(touchedFirst && touchedItem)
                {
                    if(pauseSelected == 0)
                        prevPause = 3;
                    else
                        prevPause = pauseSelected - 1;
                    switch(prevPause)
                    {
                    case 0:
                        try
                        {
                            canvas.state = 4;
                            resumeRequested = true;
                        }
                        catch(Exception ex)
                        {
                            System.out.println((new StringBuffer()).append("Exception in resume:  ").append(ex).toString());
                        }
                        // Resuming by touch restarts track 3, looping with -1, when the active
                        // scene, chosen by sceneManager.state 5 to 8, is itself in its playing
                        // state.
                        switch(canvas.sceneManager.state)
                        {
                        case 5:
                            if(PlayScreen.state == 5)
                            {
                                canvas.sound.loadTrack((byte) 3);
                                canvas.sound.playTrack((byte) 3, -1);
                            }
                            break;

                        case 6:
                            if(canvas.sceneManager.gameScreen.state == 4)
                            {
                                canvas.sound.loadTrack((byte) 3);
                                canvas.sound.playTrack((byte) 3, -1);
                            }
                            break;

                        case 7:
                            if(canvas.sceneManager.gameScene.state == 4)
                            {
                                canvas.sound.loadTrack((byte) 3);
                                canvas.sound.playTrack((byte) 3, -1);
                            }
                            break;

                        case 8:
                            if(canvas.sceneManager.numberSortScreen.state == 4)
                            {
                                canvas.sound.loadTrack((byte) 3);
                                canvas.sound.playTrack((byte) 3, -1);
                            }
                            break;

                        default:
                            break;
                        }
                        break;
                    case 1:
                        if(MainCanvas.vibrationOn)
                        {
                            MainCanvas.vibrationOn = false;
                            pauseItems[prevPause] = (new StringBuffer()).append(strings.getString(22)).append(space).append(strings.getString(24)).toString();
                        } else
                        {
                            MainCanvas.vibrationOn = true;
                            pauseItems[prevPause] = (new StringBuffer()).append(strings.getString(22)).append(space).append(strings.getString(23)).toString();
                            canvas.vibrate();
                        }
                        break;
                    case 2:
                        if(MainCanvas.musicOn == true)
                        {
                            MainCanvas.musicOn = false;
                            pauseItems[prevPause] = (new StringBuffer()).append(strings.getString(21)).append(space).append(strings.getString(24)).toString();
                            if(canvas.sound != null)
                                canvas.sound.stopPlayback((byte) 1);
                        } else
                        {
                            MainCanvas.musicOn = true;
                            pauseItems[prevPause] = (new StringBuffer()).append(strings.getString(21)).append(space).append(strings.getString(23)).toString();
                            canvas.sound.loadTrack((byte) 1);
                            canvas.sound.playTrack((byte) 1, 1);
                        }
                        break;
                    case 3:
                        // Before the quit prompt each existing scene has its drawn or playing flag
                        // cleared, so that a later start draws and plays it again.
                        if(canvas.sceneManager != null)
                        {
                            if(canvas.sceneManager.playScreen != null)
                                canvas.sceneManager.playScreen.drawn = false;
                            if(canvas.sceneManager.gameScreen != null)
                                canvas.sceneManager.gameScreen.playing = false;
                            if(canvas.sceneManager.gameScene != null)
                                canvas.sceneManager.gameScene.playing = false;
                            if(canvas.sceneManager.numberSortScreen != null)
                                canvas.sceneManager.numberSortScreen.drawn = false;
                        }
                        // Pause toggles rewrote only pauseItems, so the option labels are rebuilt
                        // from the current flags before the menus are seen again.
                        if(MainCanvas.musicOn)
                            optionItems[0] = (new StringBuffer()).append(strings.getString(21)).append(space).append(strings.getString(23)).toString();
                        else
                            optionItems[0] = (new StringBuffer()).append(strings.getString(21)).append(space).append(strings.getString(24)).toString();
                        if(MainCanvas.vibrationOn)
                            optionItems[1] = (new StringBuffer()).append(strings.getString(22)).append(space).append(strings.getString(23)).toString();
                        else
                            optionItems[1] = (new StringBuffer()).append(strings.getString(22)).append(space).append(strings.getString(24)).toString();
                        dialog = new ScrollingTextMenu(strings.getString(39), (byte) 10, 300);
                        dialog.setPosition((360 - dialog.getWidth()) / 2, (640 - dialog.getHeight()) / 3);
                        // The main menu cursor is reset to the top here, since confirming the
                        // prompt lands on the main menu.
                        selected = 0;
                        nextSelected = selected + 1;
                        prevSelected = nextSelected - 1;
                        bottomSelected = nextSelected + 1;
                        Globals.exitCode = 10;
                        Globals.state = 11;
                        break;
                    default:
                        break;
                    }
                    touchedItem = false;
                }
            } else
            if(x > (360 - smallItemWidth) / 2 && x < 180 + itemWidth / 2 && y > menuTop + itemGap + itemHeight && y < menuTop + itemGap + itemHeight + smallItemHeight)
            {
                touchedSecond = true;
                if(touchedSecond && touchedOption)
                {
                    switch(pauseSelected)
                    {
                    case 0:
                        try
                        {
                            canvas.state = 4;
                            resumeRequested = true;
                        }
                        catch(Exception ex)
                        {
                            System.out.println((new StringBuffer()).append("Exception in resume:  ").append(ex).toString());
                        }
                        switch(canvas.sceneManager.state)
                        {
                        case 5:
                            if(PlayScreen.state == 5)
                            {
                                canvas.sound.loadTrack((byte) 3);
                                canvas.sound.playTrack((byte) 3, -1);
                            }
                            break;

                        case 6:
                            if(canvas.sceneManager.gameScreen.state == 4)
                            {
                                canvas.sound.loadTrack((byte) 3);
                                canvas.sound.playTrack((byte) 3, -1);
                            }
                            break;

                        case 7:
                            if(canvas.sceneManager.gameScene.state == 4)
                            {
                                canvas.sound.loadTrack((byte) 3);
                                canvas.sound.playTrack((byte) 3, -1);
                            }
                            break;

                        case 8:
                            if(canvas.sceneManager.numberSortScreen.state == 4)
                            {
                                canvas.sound.loadTrack((byte) 3);
                                canvas.sound.playTrack((byte) 3, -1);
                            }
                            break;

                        default:
                            break;
                        }
                        break;
                    case 1:
                        if(MainCanvas.vibrationOn)
                        {
                            MainCanvas.vibrationOn = false;
                            pauseItems[pauseSelected] = (new StringBuffer()).append(strings.getString(22)).append(space).append(strings.getString(24)).toString();
                        } else
                        {
                            MainCanvas.vibrationOn = true;
                            pauseItems[pauseSelected] = (new StringBuffer()).append(strings.getString(22)).append(space).append(strings.getString(23)).toString();
                            canvas.vibrate();
                        }
                        break;
                    case 2:
                        if(MainCanvas.musicOn == true)
                        {
                            MainCanvas.musicOn = false;
                            pauseItems[pauseSelected] = (new StringBuffer()).append(strings.getString(21)).append(space).append(strings.getString(24)).toString();
                            if(canvas.sound != null)
                                canvas.sound.stopPlayback((byte) 1);
                        } else
                        {
                            MainCanvas.musicOn = true;
                            pauseItems[pauseSelected] = (new StringBuffer()).append(strings.getString(21)).append(space).append(strings.getString(23)).toString();
                            canvas.sound.loadTrack((byte) 1);
                            canvas.sound.playTrack((byte) 1, 1);
                        }
                        break;
                    case 3:
                        if(canvas.sceneManager != null)
                        {
                            if(canvas.sceneManager.playScreen != null)
                                canvas.sceneManager.playScreen.drawn = false;
                            if(canvas.sceneManager.gameScreen != null)
                                canvas.sceneManager.gameScreen.playing = false;
                            if(canvas.sceneManager.gameScene != null)
                                canvas.sceneManager.gameScene.playing = false;
                            if(canvas.sceneManager.numberSortScreen != null)
                                canvas.sceneManager.numberSortScreen.drawn = false;
                        }
                        if(MainCanvas.musicOn)
                            optionItems[0] = (new StringBuffer()).append(strings.getString(21)).append(space).append(strings.getString(23)).toString();
                        else
                            optionItems[0] = (new StringBuffer()).append(strings.getString(21)).append(space).append(strings.getString(24)).toString();
                        if(MainCanvas.vibrationOn)
                            optionItems[1] = (new StringBuffer()).append(strings.getString(22)).append(space).append(strings.getString(23)).toString();
                        else
                            optionItems[1] = (new StringBuffer()).append(strings.getString(22)).append(space).append(strings.getString(24)).toString();
                        dialog = new ScrollingTextMenu(strings.getString(39), (byte) 10, 300);
                        dialog.setPosition((360 - dialog.getWidth()) / 2, (640 - dialog.getHeight()) / 3);
                        selected = 0;
                        nextSelected = selected + 1;
                        prevSelected = nextSelected - 1;
                        bottomSelected = nextSelected + 1;
                        Globals.exitCode = 10;
                        Globals.state = 11;
                        break;
                    default:
                        break;
                    }
                }
                touchedOption = false;
            } else
            if(x > (360 - smallItemWidth) / 2 && x < 180 + itemWidth / 2 && y > menuTop + 2 * itemGap + 2 * itemHeight && y < menuTop + 2 * itemGap + 2 * itemHeight + smallItemHeight)
            {
                touchedThird = true;
                if(touchedThird && touchedExit)
                {
                    // The bottom button takes the row after pauseSelected, wrapping 3 to 0: with
                    // pauseSelected 2 it acts on the quit prompt.
                    if(pauseSelected == 3)
                        nextPause = 0;
                    else
                        nextPause = pauseSelected + 1;
                    switch(nextPause)
                    {
                    case 0:
                        try
                        {
                            canvas.state = 4;
                            resumeRequested = true;
                        }
                        catch(Exception ex)
                        {
                            System.out.println((new StringBuffer()).append("Exception in resume:  ").append(ex).toString());
                        }
                        switch(canvas.sceneManager.state)
                        {
                        case 5:
                            if(PlayScreen.state == 5)
                            {
                                canvas.sound.loadTrack((byte) 3);
                                canvas.sound.playTrack((byte) 3, -1);
                            }
                            break;

                        case 6:
                            if(canvas.sceneManager.gameScreen.state == 4)
                            {
                                canvas.sound.loadTrack((byte) 3);
                                canvas.sound.playTrack((byte) 3, -1);
                            }
                            break;

                        case 7:
                            if(canvas.sceneManager.gameScene.state == 4)
                            {
                                canvas.sound.loadTrack((byte) 3);
                                canvas.sound.playTrack((byte) 3, -1);
                            }
                            break;

                        case 8:
                            if(canvas.sceneManager.numberSortScreen.state == 4)
                            {
                                canvas.sound.loadTrack((byte) 3);
                                canvas.sound.playTrack((byte) 3, -1);
                            }
                            break;

                        default:
                            break;
                        }
                        break;
                    case 1:
                        if(MainCanvas.vibrationOn)
                        {
                            MainCanvas.vibrationOn = false;
                            pauseItems[nextPause] = (new StringBuffer()).append(strings.getString(22)).append(space).append(strings.getString(24)).toString();
                        } else
                        {
                            MainCanvas.vibrationOn = true;
                            pauseItems[nextPause] = (new StringBuffer()).append(strings.getString(22)).append(space).append(strings.getString(23)).toString();
                            canvas.vibrate();
                        }
                        break;
                    case 2:
                        if(MainCanvas.musicOn == true)
                        {
                            MainCanvas.musicOn = false;
                            pauseItems[nextPause] = (new StringBuffer()).append(strings.getString(21)).append(space).append(strings.getString(24)).toString();
                            if(canvas.sound != null)
                                canvas.sound.stopPlayback((byte) 1);
                        } else
                        {
                            MainCanvas.musicOn = true;
                            pauseItems[nextPause] = (new StringBuffer()).append(strings.getString(21)).append(space).append(strings.getString(23)).toString();
                            canvas.sound.loadTrack((byte) 1);
                            canvas.sound.playTrack((byte) 1, 1);
                        }
                        break;
                    case 3:
                        if(canvas.sceneManager != null)
                        {
                            if(canvas.sceneManager.playScreen != null)
                                canvas.sceneManager.playScreen.drawn = false;
                            if(canvas.sceneManager.gameScreen != null)
                                canvas.sceneManager.gameScreen.playing = false;
                            if(canvas.sceneManager.gameScene != null)
                                canvas.sceneManager.gameScene.playing = false;
                            if(canvas.sceneManager.numberSortScreen != null)
                                canvas.sceneManager.numberSortScreen.drawn = false;
                        }
                        if(MainCanvas.musicOn)
                            optionItems[0] = (new StringBuffer()).append(strings.getString(21)).append(space).append(strings.getString(23)).toString();
                        else
                            optionItems[0] = (new StringBuffer()).append(strings.getString(21)).append(space).append(strings.getString(24)).toString();
                        if(MainCanvas.vibrationOn)
                            optionItems[1] = (new StringBuffer()).append(strings.getString(22)).append(space).append(strings.getString(23)).toString();
                        else
                            optionItems[1] = (new StringBuffer()).append(strings.getString(22)).append(space).append(strings.getString(24)).toString();
                        dialog = new ScrollingTextMenu(strings.getString(39), (byte) 10, 300);
                        dialog.setPosition((360 - dialog.getWidth()) / 2, (640 - dialog.getHeight()) / 3);
                        Globals.exitCode = 10;
                        Globals.state = 11;
                        break;
                    default:
                        break;
                    }
                }
                touchedExit = false;
            } else
            if(x > (360 - arrowUp.getWidth()) / 2 + 15 && x < 180 + arrowUp.getWidth() / 2 + 15 && y > menuTop - arrowUp.getHeight() - 15 && y < menuTop - 15)
            {
                if(!arrowUpHeld)
                {
                    arrowUpHeld = false;
                } else
                {
                    arrowUpHeld = false;
                    arrowDownHeld = false;
                }
                System.out.println((new StringBuffer()).append("pauseSelectedIndex:L:>?L").append(pauseIndex).toString());
                if(pauseIndex > 0)
                    pauseIndex--;
                else
                    pauseIndex = 3;
                if(pauseIndex < 3)
                    pauseSelected = pauseIndex + 1;
                else
                    pauseSelected = 0;
            } else
            if(x > (360 - arrowDown.getWidth()) / 2 + 15 && x < 180 + arrowDown.getWidth() / 2 + 15 && y > 640 - menuTop + 15 && y < 640 - menuTop + 15 + arrowDown.getHeight())
            {
                if(!arrowDownHeld)
                {
                    arrowDownHeld = false;
                } else
                {
                    arrowUpHeld = false;
                    arrowDownHeld = false;
                }
                if(pauseIndex < 3)
                    pauseIndex++;
                else
                    pauseIndex = 0;
                if(pauseSelected < 3)
                    pauseSelected = pauseIndex + 1;
                else
                    pauseSelected = 0;
            }
            touchedItem = false;
            touchedOption = false;
            touchedExit = false;
            break;
        case 11:
            // The back button at the bottom right returns to the pause menu with its rows reset so
            // that resume is in the middle.
            if(x > 360 - ImageBank.getImage(ImageBank.BACK_BUTTON).getWidth() && x < 358 && y > 640 - ImageBank.getImage(ImageBank.BACK_BUTTON).getHeight() && y < 638)
            {
                Globals.exitCode = 11;
                Globals.state = 10;
                pauseIndex = 0;
                pauseSelected = pauseIndex + 1;
                prevPause = pauseIndex - 1;
                nextPause = pauseSelected + 1;
                break;
            }
            // The left soft area's right edge is 360 - image width - 260: for a 60 px image it
            // spans x 3 to 39.
            if(x > 2 && x < 360 - ImageBank.getImage(ImageBank.SOFT_LEFT).getWidth() - 260 && y > 640 - ImageBank.getImage(ImageBank.SOFT_LEFT).getHeight() + 2 && y < 638)
            {
                ready = false;
                Globals.exitCode = 11;
                Globals.state = 0;
                if(Config.practiceMode)
                    Config.practiceMode = false;
                selected = 0;
                nextSelected = selected + 1;
                prevSelected = nextSelected - 1;
                bottomSelected = nextSelected + 1;
            }
            break;
        case 12:
            // Same as confirm on the score card in update, except that it does not wait for the
            // board to finish scrolling.
            if(x > 2 && x < ImageBank.getImage(ImageBank.SOFT_LEFT).getWidth() && y < 638 && y > 640 - ImageBank.getImage(ImageBank.SOFT_LEFT).getHeight())
            {
                init();
                Globals.exitCode = 12;
                if(scoreStore.getLowestScore() < totalScore && !Config.practiceMode)
                {
                    Globals.state = 2;
                } else
                if(Config.practiceMode)
                {
                    Globals.state = 0;
                    System.out.println("STATE_SCORE_CARD+=======1");
                    selected = 0;
                    Config.practiceMode = false;
                    nextSelected = selected + 1;
                    prevSelected = nextSelected - 1;
                    bottomSelected = nextSelected + 1;
                } else
                {
                    Globals.state = 14;
                    dialog = new ScrollingTextMenu(strings.getString(54), (byte) 9, 0, 120, 350, 120);
                }
                ScoreTable.reachedTop = Globals.state == 2;
                nameCursor = 0;
                ready = false;
                animSprite = null;
                ImageBank.releaseImage(ImageBank.SCORE_BACKGROUND);
                ImageBank.releaseImage(ImageBank.SCORE_BOARD);
                ImageBank.releaseImage(ImageBank.SCORE_FRAME);
                ImageBank.releaseImage(ImageBank.SPRITE_SMALL);
                System.gc();
            }
            break;
        case 13:
            // The left soft key closes the score store and quits, as confirm does in update.
            if(x > 2 && x < ImageBank.getImage(ImageBank.SOFT_LEFT).getWidth() && y < 638 && y > 640 - ImageBank.getImage(ImageBank.SOFT_LEFT).getHeight())
            {
                ScoreTable.closeStore();
                GameMIDlet.instance.quitApp();
                System.gc();
            }
            break;
        case 14:
            // Uses the same narrow left soft area as the quit prompt and returns to the main menu
            // with its cursor at the top.
            if(x > 2 && x < 360 - ImageBank.getImage(ImageBank.SOFT_LEFT).getWidth() - 260 && y > 640 - ImageBank.getImage(ImageBank.SOFT_LEFT).getHeight() + 2 && y < 638)
            {
                Globals.exitCode = 14;
                Globals.state = 0;
                animating = true;
                nameCursor = 0;
                selected = 0;
                nextSelected = selected + 1;
                prevSelected = nextSelected - 1;
                bottomSelected = nextSelected + 1;
            }
            break;
        default:
            break;
        }
    }

    // prepares the score card: sprite, scroll offset and total score
    public void prepareGame()
    {
        // Must run before state 12 is shown: it builds the sprite that render and advanceTime use
        // there and computes the total that decides the route out.
        scrollPos = 0;
        // Raised here so that saveScore can store this run; the exit from state 12 clears it
        // unless the score table is next.
        ScoreTable.reachedTop = true;
        Image spriteImg = ImageBank.getImage(ImageBank.SPRITE_SMALL);
        // The small sprite sheet holds two frames side by side; advanceTime switches to frame 1
        // when the board reaches mid-screen.
        animSprite = new TiledAnimation(spriteImg, spriteImg.getWidth() / 2, spriteImg.getHeight());
        // The board starts a full screen height above view and scrolls down from there.
        scrollY = -640;
        totalScore = 0;
        for(int i = 0; i < 4; i++)
        {
            totalScore += SceneManager.getCounter(i);
        }
    }

    private void drawScores(Graphics g)
    {
        // Draws at most five rows, each 64 px below the last from y 181 (row 0) to 437 (row 4),
        // with the name at x 36, the score at x 270 and a rule 5 px under the text.
        for(int i = 0; i < scoreStore.getRecordCount() && i < 5; i++)
        {
            BitmapFont.drawString(g, scoreStore.getName(i), 36, 53 + (i + 2) * 640 / 10, 6);
            BitmapFont.drawString(g, scoreStore.getScoreText(i), 270, 53 + (i + 2) * 640 / 10, 6);
            g.drawLine(20, 53 + (i + 2) * 640 / 10 + BitmapFont.fontHeight(6) + 5, 340, 53 + (i + 2) * 640 / 10 + BitmapFont.fontHeight(6) + 5);
        }
    }

    // drop cached assets
    public void releaseResources()
    {
        // Empties the menu and option labels and drops the cached images and sprites so they can
        // be collected during play. Every menu screen needs init again before it is drawn.
        for(int i = 0; i < menuItems.length; i++)
            menuItems[i] = null;

        for(int i = 0; i < optionItems.length; i++)
            optionItems[i] = null;

        arrowUp = null;
        arrowUpPressed = null;
        arrowDown = null;
        arrowDownPressed = null;
        softLeftImage = null;
        softRightImage = null;
        letterImageDim = null;
        letterImage = null;
        titleText = null;
        versionText = null;
        infoText = null;
        animSprite = null;
        drawText = null;
        bannerSprite = null;
    }

    public void showNameBox()
    {
        try
        {
            // The box is limited to six characters, the number of letter slots; this object
            // receives its commands.
            nameBox = new TextBox("Player Name", "", 6, 1048576);
            // commandAction tells the two commands apart by their labels, so the labels here and
            // there must match.
            exitCommand = new Command("Exit", 7, 0);
            submitCommand = new Command("Submit", 1, 0);
            nameSubmitted = false;
            nameBox.addCommand(exitCommand);
            nameBox.addCommand(submitCommand);
            nameBox.setCommandListener(this);
            GameMIDlet.display.setCurrent(nameBox);
        }
        catch(Exception ex)
        {
            System.out.println((new StringBuffer()).append("exception in  enterplayer  Ex").append(ex).toString());
        }
    }

    public void commandAction(Command c, Displayable d)
    {
        try
        {
            // Submit puts the upper-cased name in front of the buffer and cuts off the rest: "Tom"
            // on "______" gives "TOM______", then "TOM". An empty or all-space entry becomes
            // "BUDDY".
            if(c.getLabel().equals("Submit"))
            {
                if(nameBox != null)
                    playerName = nameBox.getString();
                if(playerName.trim().equals(""))
                    playerName = "BUDDY";
                nameBuffer.insert(0, playerName.toUpperCase());
                nameBuffer.delete(playerName.length(), nameBuffer.length());
                nameCursor = 0;
                Globals.state = 9;
            } else
            if(c.getLabel().equals("Exit"))
            {
                // Exit puts six blanks back into the buffer, so a later confirm turns it into
                // "BUDDY".
                playerName = "______";
                nameBuffer.insert(0, playerName.toUpperCase());
                nameBuffer.delete(playerName.length(), nameBuffer.length());
                Globals.state = 9;
            }
            // The canvas is shown again with canvas.state 3 and the name screen active, and is
            // repainted so that the new buffer appears at once.
            GameMIDlet.display.setCurrent(canvas);
            canvas.state = 3;
            Globals.state = 9;
            canvas.repaint();
        }
        catch(Exception ex)
        {
            System.out.println((new StringBuffer()).append("exce in submit: : : :").append(ex).toString());
        }
    }

    /**
     * Touch version of the keyed confirm. The buffer is taken as it stands, underscores included,
     * and only the all-blank "______" is replaced by "BUDDY" before play starts.
     */
    public void submitName()
    {
        if(nameBuffer != null)
            playerName = nameBuffer.toString();
        if(playerName.equals("______"))
            playerName = "BUDDY";
        greetingText = (new StringBuffer()).append("Hi|~").append(playerName).append("|").append(" ").append(strings.getString(30)).toString();
        greetingDialog = new ScrollingTextMenu((new StringBuffer()).append("").append(greetingText).toString(), (byte) 11, 8, 120, 345, 120);
        greetingDialog.setArrows(letterImageDim, letterImage);
        greetingDialog.setHighlightFont((byte) 0);
        canvas.sceneManager.setSceneId(1);
        Globals.exitCode = 9;
        canvas.sceneManager.state = 5;
        canvas.state = 4;
        // Releasing resources right after handing over means init must run before any menu is
        // drawn again.
        releaseResources();
        System.gc();
    }

    /**
     * Static access to an instance's score table for code that holds the Globals object.
     */
    static ScoreTable getScoreStore(Globals stage)
    {
        return stage.scoreStore;
    }

    /**
     * Replaces an instance's score table and returns the new one, so a caller can assign and use
     * it in one expression.
     */
    static ScoreTable setScoreStore(Globals stage, ScoreTable newStore)
    {
        stage.scoreStore = newStore;
        return newStore;
    }
}
