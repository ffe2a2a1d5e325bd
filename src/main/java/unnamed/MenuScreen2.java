/*
 * Runs the menu screens of a 320x240 game as one state machine keyed on the static state field.
 * update() turns key presses read from MainCanvas into moves between states. render(g) draws the
 * screen for the current state, and updateTime(elapsed) drives timed effects such as blinking,
 * dialog scrolling, saving a score and sliding the score board. The constructor loads saved high
 * scores, and initialize() must run before the menu screens are drawn, because it loads the images
 * and localized labels that render reads. resetGame() prepares the score board sprite and total
 * before state 12 is shown, and confirming a name in state 9 starts the game and drops the menu
 * images and labels, which initialize() reloads when the score board is left.
 */
package unnamed;

import com.ralsano.midlet.GameMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * state and subState are static, so every instance of this class sees the same current screen and
 * the same previous screen.
 */
public final class MenuScreen2
{
    public int selectedIndex;    //First visible menu item
    /**
     * Index into a label array for the row being drawn, after the loop counter has wrapped past
     * the array end; it is set only inside the drawing loops.
     */
    private int drawIndex;
    public int nextIndex;        //Highlighted menu item
    /**
     * Pixel gap between the menu bars and the button; it also feeds each menu's text row step.
     */
    private int itemSpacing;
    /**
     * Y of the top menu bar; the main menu's down arrow sits this far (plus two pixels) above the
     * bottom edge.
     */
    private int topMargin;
    /**
     * Bar and button sizes are measured from the MENU_BAR and MENU_BUTTON images in initialize()
     * and stay zero until it runs.
     */
    private int barHeight;
    private int buttonHeight;
    private StringBuffer nameBuffer;                         //String buffer for storing temporary high score name
    /**
     * Letters a name slot cycles through; index 0 is the '_' that marks an empty slot, so indexes
     * 1 to 26 are the letters.
     */
    private StringBuffer charset;
    private MainCanvas game;
    /**
     * Seven main menu labels, indexed the same way as the nextIndex cases that state 0 acts on.
     */
    private String[] strings;
    /**
     * Options labels: index 0 is the reset entry, index 1 carries the fastMode flag's suffix and
     * index 2 the enabled flag's suffix.
     */
    private String[] strings2;                              //Variable to store various strings from text resource
    private String title;
    private int barWidth;
    private int buttonWidth;
    /**
     * Rows drawn per menu; the main menu also subtracts it from its row step.
     */
    private int visibleItems;
    /**
     * Counts calls in the help state so that its dialog advances on every fourth call.
     */
    private int tickCount;
    /**
     * Public and static, so other classes can read or set it; update, render and updateTime all
     * switch on it.
     */
    public  static int state;                               //Current MIDlet State
    /**
     * Set to the number of the state being left on each move; state 2 tests it for 12 to choose
     * which soft key is drawn and which key leaves.
     */
    private static int subState;                               //Stores previous state
    /**
     * Name confirmed in state 9; updateTime stores it with a new high score in state 2.
     */
    private static String enteredName;                             //Stores name in text
    private Image arrowUpPressed;
    private Image arrowDownPressed;
    private Image arrowUp;
    private Image arrowDown;
    private Image nameCell;
    private Image nameArrow;
    private Image leftSoftKey;
    private Image rightSoftKey;
    public  int scrollY;
    /**
     * Per-slot index into charset for each of the six name characters.
     */
    private int[] charIndex;
    /**
     * Name slot under the cursor, kept within 0 to 5 by the name entry code.
     */
    private int cursorPos;
    /**
     * Pieces of the About and exit dialog text, rebuilt each time one of those dialogs opens.
     */
    private String headerText;
    private String appVersion;
    private String versionText;
    /**
     * Milliseconds left over after the last whole timer step; the blink timers and the game-over
     * animation share it, so a remainder carries over when the state changes.
     */
    private int blinkAccum;
    /**
     * Fixed-point scroll speed of the score board, taken from Settings.TIMEOUT.
     */
    private int tickSpeed;
    /**
     * Scrolling text box of whichever dialog state is active; it is replaced on each entry and
     * released on some exits.
     */
    private ScrollText dialog;
    private HighScores highScores;
    private String separator;
    /**
     * Set while an up or down key is held so that one hold moves the selection by only one item;
     * cleared on the first update where neither key is held.
     */
    private boolean keyHeld;
    /**
     * Toggled by updateTime in states 0, 3 and 10 to flash the highlighted button between its lit
     * and plain images.
     */
    private boolean blink;
    /**
     * Sum of the four GameApp scores, set by resetGame() and shown as the last score board row.
     */
    private int finalScore;
    /**
     * Set to true when the pause menu resumes play; nothing in this class clears it.
     */
    public boolean resumePending;
    private String scoreText;
    /**
     * Limits the state 2 record update to one run per visit; every path into state 2 sets it false
     * first.
     */
    private boolean scoreSaved;
    /**
     * Two-frame score board sprite built in resetGame(); frame 1 is shown once the board has slid
     * far enough down.
     */
    private AnimatedSprite sprite;
    /**
     * Game-over animation cut from a sheet nine frames wide.
     */
    private AnimatedSprite animator;
    /**
     * Sub menu that state 7 hands its input handling and drawing to.
     */
    private MenuScreen stageMenu;
    /**
     * Fixed-point scroll distance still owed to the score board; the whole part is applied each
     * update and the fraction is kept.
     */
    private int accumulator;
    private Image sheetImage;
    /**
     * While true, state 14 steps the game-over animation; it turns off after the last frame and
     * back on when state 14 is left.
     */
    private boolean animating;
    /**
     * Greeting dialog built when a name is confirmed; static and visible within the package.
     */
    static ScrollText greetingDialog;
    private static String greeting;
    private static String emptyName;                             //Stores empty name for high scores
    /**
     * Shares its name with the class, so in this class the name LocaleResources used in an
     * expression resolves to this field rather than to the type.
     */
    private LocaleResources LocaleResources;

    /**
     * Sets layout defaults and the starting screen, then loads the saved high scores; images and
     * labels wait for initialize().
     */
    public MenuScreen2(MainCanvas game)
    {
        strings = null;                       //Variable to store various strings from text resource
        strings2 = null;
        visibleItems=3;
        topMargin=40;
        separator = " ";
        blinkAccum=0;
        keyHeld = false;
        animating = true;
        tickCount=0;
        itemSpacing=2;
        selectedIndex=0;                      //First visible item in menu
        // The highlight starts one row below the first visible row, which is the row the button
        // sits behind.
        nextIndex=selectedIndex+1;            //Highlighted item in the menu
        charset=new StringBuffer("_ABCDEFGHIJKLMNOPQRSTUVWXYZ");  //Character set for name
        charIndex=new int[6];
        // Starts the score board fully above the screen; it slides down from here in state 12.
        scrollY=-240;
        // Six underscores, one per name slot, meaning every slot is empty.
        MenuScreen2.emptyName="______";
        this.game=game;
        // subState -1 means no screen has been left yet; state 0 is the main menu.
        MenuScreen2.subState=-1;
        MenuScreen2.state=0;
        // Creates the record store and loads its records so the high score screen has entries to
        // show.
        if(highScores==null)
        {
            highScores=new HighScores();
        }
        highScores.readRecords();
        LocaleResources=LocaleResources.getInstance();
    }

    /**
     * Loads the images and localized labels that the menu screens draw. It runs before the first
     * render and again when the score board is left, because confirming a name releases these
     * references.
     */
    public final void initialize()
    {

        //Menu buttons
        arrowDownPressed = Assets.getImage(Assets.ARROW_DOWN_PRESSED);
        arrowUpPressed = Assets.getImage(Assets.ARROW_UP_PRESSED);
        arrowUp = Assets.getImage(Assets.ARROW_UP);
        arrowDown = Assets.getImage(Assets.ARROW_DOWN);
        nameCell = Assets.getImage(Assets.NAME_CELL);
        nameArrow = Assets.getImage(Assets.NAME_ARROW);

        leftSoftKey = Assets.getImage(Assets.LEFT_SOFTKEY);
        rightSoftKey = Assets.getImage(Assets.RIGHT_SOFTKEY);
        // These sizes drive the layout arithmetic in render and drawSubMenu.
        barHeight = Assets.getImage(Assets.MENU_BAR).getHeight();
        buttonHeight = Assets.getImage(Assets.MENU_BUTTON).getHeight();
        barWidth = Assets.getImage(Assets.MENU_BAR).getWidth();
        buttonWidth = Assets.getImage(Assets.MENU_BUTTON).getWidth();

        // Labels in the order the main menu's nextIndex cases act on, from 0 to 6.
        strings=new String[7];
        strings[0]=LocaleResources.getString(2);
        strings[1]=LocaleResources.getString(20);
        strings[2]=LocaleResources.getString(14);
        strings[3]=LocaleResources.getString(15);
        strings[4]=LocaleResources.getString(16);
        strings[5]=LocaleResources.getString(17);
        strings[6]=LocaleResources.getString(18);

        strings2 = new String[3];
        // A toggle label ends with string 23 when its flag is set and with string 24 when it is
        // clear; update rewrites it whenever the flag flips.
        if(MainCanvas.fastMode)
        {
            strings2[1] = LocaleResources.getString(21) + separator +LocaleResources.getString(23);
        }
        else
        {
            strings2[1] = LocaleResources.getString(21) + separator +LocaleResources.getString(24);
        }
        if(MainCanvas.enabled)
        {
            strings2[2] = LocaleResources.getString(22)  + separator + LocaleResources.getString(23);
        }
        else
        {
            strings2[2] = LocaleResources.getString(22)  + separator + LocaleResources.getString(24);
        }
        strings2[0] = LocaleResources.getString(28);
        title= LocaleResources.getString(7);

        // Pause menu labels: 0 and 1 are fixed, 2 follows enabled and 3 follows fastMode, which is
        // the reverse of the options order.
        subMenuItems=new String[4];
        this.subMenuItems[1]= LocaleResources.getString(38);
        if(MainCanvas.fastMode)
        {
            subMenuItems[3]= LocaleResources.getString(21) +separator+LocaleResources.getString(23);
        }
        else
        {
            subMenuItems[3]= LocaleResources.getString(21) +separator+LocaleResources.getString(24);
        }
        if(MainCanvas.enabled)
        {
            subMenuItems[2]= LocaleResources.getString(22) +separator+LocaleResources.getString(23);
        }
        else
        {
            subMenuItems[2]= LocaleResources.getString(22) +separator+LocaleResources.getString(24);
        }
        subMenuItems[0]= LocaleResources.getString(9);

        tickSpeed=Settings.TIMEOUT;
        // A new sub menu is made on every call, so its own state restarts each time initialize()
        // runs.
        stageMenu=new MenuScreen(game);
        sheetImage=Assets.getImage(Assets.GAME_OVER_ANIMATION);
        // Each animation frame is one ninth of the sheet width and the full sheet height; the
        // local reference is dropped once the sprite has the image.
        animator=new AnimatedSprite(sheetImage,sheetImage.getWidth()/9,sheetImage.getHeight());
        sheetImage = null;
        // Places the board one score-background height above the top; resetGame() later sets it to
        // -240 before the board is shown.
        scrollY=-Assets.getHeight(Assets.SCORE_BACKGROUND);
    }


    /**
     * Draws three of the four pause labels centred on x = 160, starting at selectedIndex and
     * wrapping past the end, so the middle row is nextIndex. Example: with selectedIndex 3 the
     * rows are labels 3, 0 and 1, and label 0 sits on the button.
     */
    private void drawSubMenu(Graphics g) {

        int stringWidth = 0;
        // The first row starts half a bar below the top bar's upper edge, plus the gap.
        int y = topMargin + itemSpacing + barHeight / 2;


        for (int i = selectedIndex; i < selectedIndex + visibleItems; i++) {
            drawIndex = i;

            // Counters 4 and 5 wrap around to labels 0 and 1.
            if (i == 4)
                drawIndex = 0;
            if (i == 5)
                drawIndex = 1;

            // Centring subtracts half the string width in font 6 from the screen centre.
            stringWidth = TextRenderer.stringWidth(subMenuItems[drawIndex], (byte) 6);

            TextRenderer.drawString(g, subMenuItems[drawIndex],
                    160 - stringWidth / 2,
                    y,
                    6
            );

            // The row step is the button height plus the gap, less five pixels.
            y += buttonHeight + itemSpacing - 5;
        }
    }
    /**
     * Pause menu labels, filled by initialize() and rewritten by the pause toggles.
     */
    private String[] subMenuItems;

    //Key masks: 131072, 16 and 1024 select; 262144 goes back; 1/128 up; 2/8192 down
    public final void update()
    {
        switch(state)
        {
            case 0: //Main menu
                // Select acts on the highlighted item nextIndex; each case records 0 as the state
                // left and opens that item's screen.
                if (MainCanvas.isPressed(131072) || MainCanvas.isPressed(16) || MainCanvas.isPressed(1024))
                {
                    switch(nextIndex)
                    {
                        case 0:
                            subState=0;
                            // Item 0 opens state 6.
                            state=6;
                            break;
                        case 1:
                            // Item 1 hands control to the stage sub menu, which handles its own
                            // input.
                            state=7;
                            break;
                        case 2:
                            subState=0;
                            state=9;
                            // Starts name entry with all six slots empty; the buffer is sized for
                            // six characters.
                            nameBuffer=new StringBuffer(6);
                            nameBuffer.append(emptyName);
                            break;
                        case 3:
                            subState=0;
                            state=1;
                            // The dialog is 300 wide and 150 high, centred across the screen and
                            // placed a third of the spare height down: with height 150, y = 90 / 3
                            // + 10 = 40.
                            dialog=new ScrollText(LocaleResources.getString(10), (byte) 9, 0, 20, 300, 150);
                            dialog.setOrigin((320 - dialog.width) / 2,(240 - dialog.height) / 3 + 10);
                            break;
                        case 4:
                            subState=0;
                            state=2;
                            // Makes updateTime re-read the records when the high score screen
                            // opens.
                            scoreSaved=false;
                            break;
                        case 5:
                            // The options list opens with its first item highlighted.
                            selectedIndex=0;
                            nextIndex=selectedIndex + 1;
                            subState=0;
                            state=3;
                            break;
                        case 6:
                            subState=0;
                            state=4;
                            appVersion = "" + LocaleResources.getString(26);
                            // The header joins string 26, the MIDlet-Version application property
                            // and string 27.
                            versionText =GameMIDlet.instance.getAppProperty("MIDlet-Version");
                            headerText = appVersion + " |" + "v" +versionText + LocaleResources.getString(27);
                            dialog=new ScrollText(headerText, (byte) 9, 0, 20, 300, 150);
                            dialog.setOrigin((320 - dialog.width) / 2,(240 - dialog.height) / 3 + 5);
                            dialog.highlightFont = (byte) 9;
                            break;
                        default:
                            break;
                    }

                    // Drops the press so that the new state does not see it next frame.
                    MainCanvas.clearInput();
                    return;
                }
                // Up moves the window back one item, wrapping 0 to 6, and keeps nextIndex =
                // (selectedIndex + 1) mod 7. Example: selectedIndex 0 becomes 6 and nextIndex
                // becomes 0.
                if (MainCanvas.isHeld(1) || MainCanvas.isHeld(128))
                {
                    // keyHeld allows one step per hold; it is reset only when neither direction is
                    // held.
                    if(!keyHeld)
                    {
                        keyHeld=true;
                        if (selectedIndex > 0)
                            selectedIndex--;
                        else
                            selectedIndex = 6 ;

                        if (selectedIndex < 6 )
                        {
                            nextIndex = selectedIndex + 1;
                        }
                        else
                        {
                            nextIndex = 0;
                        }
                    }
                    return;
                }
                // Down wraps 6 to 0. Testing the old nextIndex still gives (selectedIndex + 1) mod
                // 7: from 5 and 6 the pair becomes 6 and 0, and from 6 and 0 it becomes 0 and 1.
                if (MainCanvas.isHeld(2) || MainCanvas.isHeld(8192))
                {
                    if(!keyHeld)
                    {
                        keyHeld=true;
                        if (selectedIndex < 6)
                            selectedIndex++;
                        else
                            selectedIndex = 0;

                        if (nextIndex < 6)
                        {
                            nextIndex = selectedIndex + 1;
                        }
                        else
                        {
                            nextIndex = 0;
                        }
                    }
                    return;
                }
                // No direction key is held this frame, so the next press may move the selection
                // again.
                keyHeld=false;
                return;

            case 1: //Help
                // Any exception from the dialog is dropped and the frame ends as normal.
                try
                {
                    // Back frees the text background image and returns to the main menu.
                    if (MainCanvas.isPressed(262144))
                    {
                        subState=1;
                        state=0;
                        Assets.release(Assets.TEXT_BACKGROUND);
                        System.gc();
                        MainCanvas.clearInput();
                        return;
                    }

                    // Holding down sets autoScroll and holding up sets scrollEnabled; each flag is
                    // cleared while its key is up, and both call updateDirection while held.
                    if ( MainCanvas.isHeld(2) || MainCanvas.isHeld(8192))
                    {
                        dialog.autoScroll=true;
                        dialog.updateDirection();
                    }
                    else
                    {
                        dialog.autoScroll=false;
                    }

                    if ( MainCanvas.isHeld(1) || MainCanvas.isHeld(128))
                    {
                        dialog.scrollEnabled=true;
                        dialog.updateDirection();
                    }
                    else
                    {
                        dialog.scrollEnabled=false;
                    }
                }
                catch(Exception e)
                {
                }
                return;

            case 2: //High scores
                // When the list was reached from the score board, only select leaves, returning
                // with item 1 highlighted. Otherwise back leaves with item 4 highlighted and item
                // 3 at the top.
                if (subState!=12)
                {
                    if (MainCanvas.isPressed(262144))        //back button clicked
                    {
                        nextIndex=4;
                        selectedIndex=nextIndex - 1;
                        subState=2;        //save previous state for reference
                        state=0;             //move to 'menu screen'
                    }
                }
                else if (MainCanvas.isPressed(131072) || MainCanvas.isPressed(16) || MainCanvas.isPressed(1024))
                {
                    nextIndex=1;
                    selectedIndex=nextIndex - 1;
                    subState=2;
                    state=0;
                }
                // Input is cleared on every frame in this state, whether or not a key was used.
                MainCanvas.clearInput();
                return;

            case 3: //Options
                // Back returns to the main menu with the options item 5 highlighted.
                if (MainCanvas.isPressed(262144))
                { //Back button clicked
                    subState=3;
                    state=0;
                    nextIndex=5;
                    selectedIndex=nextIndex - 1;
                    System.gc();
                    return;
                }
                if (MainCanvas.isPressed(131072) || MainCanvas.isPressed(16) || MainCanvas.isPressed(1024))
                {
                    switch(nextIndex)
                    {
                        case 0: //Reset high scores
                            // The confirmation text uses font 10 and width 200; state 8 handles
                            // the answer.
                            dialog=new ScrollText(LocaleResources.getString(8), (byte) 10, 200);
                            dialog.setOrigin((320 - dialog.width)/ 2, (240- dialog.height)/ 3);
                            subState=3;
                            state=8;
                            break;
                        case 1:
                            // Each toggle flips its flag and rewrites its label with the matching
                            // suffix.
                            if(MainCanvas.fastMode)
                            {
                                MainCanvas.fastMode=false;
                                strings2[nextIndex] = LocaleResources.getString(21) +separator+LocaleResources.getString(24);
                                break;
                            }
                            MainCanvas.fastMode=true;
                            strings2[nextIndex] = LocaleResources.getString(21)  + separator+LocaleResources.getString(23);
                            // Turning fastMode on also sets the navigator to level 1.
                            game.navigator.setSelectedLevel((byte) 1);
                            game.navigator.init((byte) 1, 1);
                            break;
                        case 2: //Vibration On - Off
                            if(MainCanvas.enabled)
                            {
                                MainCanvas.enabled=false;
                                strings2[nextIndex] = LocaleResources.getString(22) +separator+LocaleResources.getString(24);
                                break;
                            }
                            MainCanvas.enabled=true;
                            strings2[nextIndex]=LocaleResources.getString(22) +separator+LocaleResources.getString(23);
                            // Turning enabled on also vibrates the display for 200 ms.
                            GameMIDlet.display.vibrate(200);
                            break;
                        default:
                            break;
                    }
                    MainCanvas.clearInput();
                    return;
                }
                // Options navigation wraps over three items the same way as the main menu, keeping
                // nextIndex = (selectedIndex + 1) mod 3.
                if (MainCanvas.isHeld(1) || MainCanvas.isHeld(128))
                {
                    if(!keyHeld)
                    {
                        keyHeld=true;
                        if (selectedIndex > 0)
                            selectedIndex--;
                        else
                            selectedIndex = 2;

                        if (selectedIndex < 2 )
                        {
                            nextIndex = selectedIndex + 1;
                        }
                        else
                        {
                            nextIndex = 0;
                        }
                    }
                    return;
                }
                if (MainCanvas.isHeld(2) || MainCanvas.isHeld(8192))
                {
                    if(!keyHeld)
                    {
                        keyHeld=true;

                        if (selectedIndex < 2)
                            selectedIndex++;
                        else
                            selectedIndex = 0;

                        if (nextIndex < 2)
                        {
                            nextIndex = selectedIndex + 1;
                        }
                        else
                        {
                            nextIndex = 0;
                        }
                    }
                    return;
                }
                keyHeld=false;
                return;

            case 4: //About
                // Back releases the dialog and returns to the main menu.
                if (MainCanvas.isPressed(262144))
                {
                    subState=4;
                    state=0;
                    dialog.release();
                    System.gc();
                    MainCanvas.clearInput();
                    return;
                }

                // Unlike help, the About screen only sets the scroll flags and does not call
                // updateDirection.
                if ( MainCanvas.isHeld(2) || MainCanvas.isHeld(8192))
                {
                    dialog.autoScroll=true;
                }
                else
                {
                    dialog.autoScroll=false;
                }

                if ( MainCanvas.isHeld(1) || MainCanvas.isHeld(128))
                {
                    dialog.scrollEnabled=true;
                    return;
                }
                dialog.scrollEnabled=false;
                return;

            case 5:
                // Scrolls the same way as state 4, but back clears only its own key instead of all
                // input.
                if (MainCanvas.isPressed(262144))
                {
                    subState=5;
                    state=0;
                    dialog.release();
                    System.gc();
                    MainCanvas.clearKey(262144);
                    return;
                }

                if ( MainCanvas.isHeld(2) || MainCanvas.isHeld(8192))
                {
                    dialog.autoScroll=true;
                }
                else
                {
                    dialog.autoScroll=false;
                }

                if ( MainCanvas.isHeld(1) || MainCanvas.isHeld(128))
                {
                    dialog.scrollEnabled=true;
                    return;
                }
                dialog.scrollEnabled=false;
                return;

            case 6: //Title screen
                // Back returns to the main menu. Select builds the text for state 13 from strings
                // 41, 26 and 42 and the application version.
                if (MainCanvas.isPressed(262144))
                {
                    subState=6;
                    state=0;
                }
                else if (MainCanvas.isPressed(131072) || MainCanvas.isPressed(16) || MainCanvas.isPressed(1024))
                {
                    appVersion = LocaleResources.getString(41) + " " + LocaleResources.getString(26);
                    versionText =GameMIDlet.instance.getAppProperty("MIDlet-Version");
                    headerText = appVersion + " |" + "v" +versionText + LocaleResources.getString(42);
                    // The dialog is 200 wide and 240 high in font 10.
                    dialog=new ScrollText(headerText, (byte) 10, 0, 0, 200, 240);
                    dialog.setOrigin((320 - dialog.width) / 2,(240 - dialog.height) / 3 + 10);
                    subState=6;
                    state=13;
                }
                MainCanvas.clearInput();
                return;

            case 7:
                // The stage sub menu reads its own input.
                stageMenu.tick();
                return;

            case 8: //Reset high scores confirmation
                // Back returns to options and leaves the records unchanged.
                if (MainCanvas.isPressed(262144))
                {
                    subState=8;
                    state=3;
                    dialog.release();
                    System.gc();
                }
                else if (MainCanvas.isPressed(131072) || MainCanvas.isPressed(16) || MainCanvas.isPressed(1024))
                {
                    // Select rewrites the records with their defaults and opens the list;
                    // scoreSaved false makes updateTime read the new records.
                    if (highScores == null)
                        highScores = new HighScores();
                    highScores.initDefaults();        //Init records
                    subState=8;
                    state=2;
                    scoreSaved=false;
                }
                MainCanvas.clearInput();
                return;

            case 9:
                updateNameEntry();
                return;

            case 10: //Pause menu
                // In the pause menu back does nothing; only select and the direction keys act.
                if (!MainCanvas.isPressed(262144))
                {
                    if (MainCanvas.isPressed(131072) || MainCanvas.isPressed(16) || MainCanvas.isPressed(1024))
                    {
                        switch(nextIndex)
                        {
                            case 0:
                                // Item 0 asks for confirmation in state 11 before leaving the
                                // game.
                                dialog=new ScrollText(LocaleResources.getString(39), (byte) 10, 200);
                                dialog.setOrigin((320 - dialog.width)/ 2, (240- dialog.height)/ 3);
                                subState=10;
                                state=11;
                                break;
                            case 1: //Resume
                                try
                                {
                                    // Resume hands control back to the game by setting its state
                                    // to 4.
                                    game.state = 4;
                                    resumePending = true;
                                }
                                catch(Exception e)
                                {
                                    System.out.println("Exception in resume:  " + e);
                                }
                                // For scenes 5 to 8, if that stage is at the tested phase, the
                                // navigator is set to level 3 before play resumes.
                                switch(game.scenes.current)
                                {
                                    case 5:
                                        if (FirstStage.phase == 5)
                                        {
                                            game.navigator.setSelectedLevel((byte) 3);
                                            game.navigator.init((byte) 3, -1);
                                        }
                                        break;
                                    case 6:
                                        if (game.scenes.secondStage.phase == 4)
                                        {
                                            game.navigator.setSelectedLevel((byte) 3);
                                            game.navigator.init((byte) 3, -1);
                                        }
                                        break;
                                    case 7:
                                        if (game.scenes.thirdStage.phase == 4)
                                        {
                                            game.navigator.setSelectedLevel((byte) 3);
                                            game.navigator.init((byte) 3, -1);
                                        }
                                        break;
                                    case 8:
                                        if (game.scenes.fourthStage.phase == 4)
                                        {
                                            game.navigator.setSelectedLevel((byte) 3);
                                            game.navigator.init((byte) 3, -1);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 2: //Vibration On - Off
                                // Same vibration toggle as in options, but it writes the pause
                                // label at index 2.
                                if(MainCanvas.enabled)
                                {
                                    MainCanvas.enabled=false;
                                    subMenuItems[nextIndex] = LocaleResources.getString(22) +separator+LocaleResources.getString(24);
                                    break;
                                }
                                MainCanvas.enabled=true;
                                subMenuItems[nextIndex]=LocaleResources.getString(22) +separator+LocaleResources.getString(23);
                                GameMIDlet.display.vibrate(200);
                                break;
                            case 3:
                                // Same fastMode toggle as in options, writing the pause label at
                                // index 3; turning it on also resets the navigator to level 1.
                                if(MainCanvas.fastMode)
                                {
                                    MainCanvas.fastMode=false;
                                    subMenuItems[nextIndex] = LocaleResources.getString(21) +separator+LocaleResources.getString(24);
                                    break;
                                }
                                MainCanvas.fastMode=true;
                                subMenuItems[nextIndex] = LocaleResources.getString(21)  + separator+LocaleResources.getString(23);
                                game.navigator.setSelectedLevel((byte) 1);
                                game.navigator.init((byte) 1, 1);
                                break;
                            default:
                                break;
                        }
                        MainCanvas.clearInput();
                        return;
                    }
                    // Pause navigation wraps over four items, keeping nextIndex = (selectedIndex +
                    // 1) mod 4.
                    if (MainCanvas.isHeld(1) || MainCanvas.isHeld(128))
                    {
                        if(!keyHeld)
                        {
                            keyHeld=true;
                            if (selectedIndex > 0)
                                selectedIndex--;
                            else
                                selectedIndex = 3;

                            if (selectedIndex < 3)
                            {
                                nextIndex = selectedIndex + 1;
                            }
                            else
                            {
                                nextIndex = 0;
                            }
                        }
                        return;
                    }
                    if (MainCanvas.isHeld(2) || MainCanvas.isHeld(8192))
                    {
                        if(!keyHeld)
                        {
                            keyHeld=true;
                            if (selectedIndex < 3)
                                selectedIndex++;
                            else
                                selectedIndex = 0;

                            if (nextIndex < 3)
                            {
                                nextIndex = selectedIndex + 1;
                            }
                            else
                            {
                                nextIndex = 0;
                            }
                        }
                        return;
                    }
                    keyHeld=false;
                    return;
                }
                return;

            case 11: //Quit to main menu confirmation
                // Back returns to the pause menu with its first item at the top.
                if (MainCanvas.isPressed(262144))
                {
                    subState=11;
                    state=10;
                    selectedIndex=0;
                    nextIndex=selectedIndex + 1;
                }
                else if (MainCanvas.isPressed(131072) || MainCanvas.isPressed(16) || MainCanvas.isPressed(1024))
                {
                    // Copies the pause toggle labels into the options list so that both screens
                    // show the same settings.
                    strings2[1] = subMenuItems[3];
                    strings2[2] = subMenuItems[2];

                    scoreSaved=false;
                    subState=11;              //Save previous state
                    state=0;                   //Go to menu state
                    nextIndex=1;
                    selectedIndex=nextIndex - 1;
                    cursorPos = 0;
                    // Marks the game inactive and clears the stage selection flag, then shows the
                    // main menu with item 1 highlighted.
                    MainCanvas.active = false;
                    if (MenuScreen.selected )
                    {
                        MenuScreen.selected = false;
                    }
                }
                MainCanvas.clearInput();
                return;

            case 12: //Score board
                // Select counts only once scrollY has reached -20, so a press during the slide is
                // ignored.
                if ((MainCanvas.isPressed(131072) || MainCanvas.isPressed(16) || MainCanvas.isPressed(1024))
                        && scrollY >= -20)
                {
                    // Reloads the menu images and labels that were released when the name was
                    // confirmed.
                    this.initialize();
                    subState=12;
                    // A total above getTopScore() goes to the high score list, where updateTime
                    // stores it. A run flagged by MenuScreen.selected returns to the menu, and any
                    // other run shows game over with string 54.
                    if(highScores.getTopScore()<finalScore && !MenuScreen.selected)
                    {
                        state=2;
                    }
                    else if(MenuScreen.selected)
                    {
                        state=0;
                        nextIndex=1;
                        selectedIndex= nextIndex - 1;
                        MenuScreen.selected=false;
                    }
                    else
                    {
                        state=14;
                        dialog=new ScrollText(LocaleResources.getString(54), (byte) 9, -3, 36, 215, 47);
                    }
                    cursorPos=0;
                    scoreSaved=false;
                    sprite=null;
                    // The score board images are released once the board is left; resetGame() must
                    // build a new sprite before state 12 is drawn again.
                    Assets.release(Assets.SCORE_BACKGROUND);
                    Assets.release(Assets.SCORE_BOARD);
                    Assets.release(Assets.SCORE_FRAME);
                    Assets.release(Assets.SCORE_SPRITE);
                    System.gc();
                }
                MainCanvas.clearInput();
                return;

            case 13: //Exit
                // Select closes the score store and exits the game.
                if (MainCanvas.isPressed(131072) || MainCanvas.isPressed(16) || MainCanvas.isPressed(1024))
                {
                    HighScores.close();
                    GameMIDlet.instance.exitGame();
                    System.gc();
                }
                else if (MainCanvas.isPressed(2) || MainCanvas.isPressed(8192))
                {
                    dialog.nextLine();
                }
                else if (MainCanvas.isPressed(1) || MainCanvas.isPressed(128))
                {
                    dialog.firstLine--;
                    if (dialog.firstLine < 0)
                        dialog.firstLine = 0;
                }
                MainCanvas.clearInput();
                return;

            case 14: //Game over
                // Select returns to the menu with item 1 highlighted and turns the animation back
                // on for the next game over.
                if (MainCanvas.isPressed(131072) || MainCanvas.isPressed(16) || MainCanvas.isPressed(1024))
                {
                    subState=14;
                    state=0;
                    nextIndex=1;
                    selectedIndex=nextIndex - 1;
                    animating=true;
                    cursorPos=0;
                }
                MainCanvas.clearInput();
                break;

            default:
                break;
        }
    }

    /**
     * Draws the current state on a 320x240 screen, first filling it with black so that each state
     * draws over a clean frame; a state without a case shows only black.
     */
    public final void render(Graphics g)
    {
        int y=0;
        int stringWidth=0;

        g.setColor(0);
        g.fillRect(0, 0, 320, 240);
        switch(state)
        {
            case 0:
                g.drawImage(Assets.getImage(Assets.MENU_BACKGROUND), 0, 0, 0);

                // Each arrow uses its pressed image while its direction key is held.
                if ( !MainCanvas.isHeld(2) && !MainCanvas.isHeld(8192))
                {
                    g.drawImage(arrowDown, (320 - arrowDownPressed.getWidth()) / 2 + 1, 240 - topMargin - 2, 0);
                }
                else
                {
                    g.drawImage(arrowDownPressed, (320 - arrowDownPressed.getWidth()) / 2 + 1, 240 - topMargin - 2, 0);
                }

                if ( !MainCanvas.isHeld(1) && !MainCanvas.isHeld(128))
                {
                    g.drawImage(arrowUp, (320 - arrowUpPressed.getWidth()) / 2 + 1, topMargin - arrowUpPressed.getHeight(), 0);
                }
                else
                {
                    g.drawImage(arrowUpPressed, (320 - arrowUpPressed.getWidth()) / 2 + 3, topMargin - arrowUpPressed.getHeight(), 0);
                }

                // Layout: the top bar is at topMargin, the button (lit or plain by blink) is below
                // it, and the second bar is below the button, so the middle text row lands on the
                // button.
                g.drawImage(Assets.getImage(Assets.MENU_BAR), (320 - barWidth) / 2, topMargin, 0);
                //Highlighted item blinks
                if(blink)
                {
                    g.drawImage(Assets.getImage(Assets.MENU_BUTTON_LIT), (320 - buttonWidth) / 2 , topMargin + itemSpacing + barHeight, 0);
                }
                else
                {
                    g.drawImage(Assets.getImage(Assets.MENU_BUTTON), (320 - buttonWidth) / 2 , topMargin + itemSpacing + barHeight, 0);
                }
                g.drawImage(Assets.getImage(Assets.MENU_BAR), (320 - barWidth) / 2, topMargin + (itemSpacing << 1) + barHeight + buttonHeight, 0);

                // The first row is centred in the top bar using the font 9 height; each later row
                // is buttonHeight + itemSpacing - visibleItems lower.
                y = topMargin + (barHeight - TextRenderer.fontHeight(9)) / 2;
                for (int i = selectedIndex; i < selectedIndex + visibleItems; i++) {
                    drawIndex = i;

                    // Counters 7 and 8 wrap to labels 0 and 1; with selectedIndex 6 the rows are
                    // labels 6, 0 and 1.
                    if (i == 7)
                        drawIndex = 0;
                    if (i == 8)
                        drawIndex = 1;

                    stringWidth = TextRenderer.stringWidth(strings[drawIndex], (byte) 6);

                    TextRenderer.drawString(g, strings[drawIndex],
                            160 - stringWidth / 2,
                            y,
                            6
                            );

                    y += buttonHeight + itemSpacing - visibleItems;

                }
                g.drawImage(leftSoftKey , 2, 240 - leftSoftKey.getHeight() + 2, 0);
                return;

            case 1: //Help
                // The help title is centred in font 1 at y = 15 above the scrolling dialog.
                g.drawImage(Assets.getImage(Assets.TEXT_BACKGROUND), 0, 0, 0);
                TextRenderer.drawString(g, LocaleResources.getString(15),
                        (320 - TextRenderer.stringWidth(LocaleResources.getString(15), (byte) 1)) / 2,
                        15,
                        1);
                dialog.render(g);
                g.drawImage(rightSoftKey , 320 - (rightSoftKey.getWidth() + 2), 240 - rightSoftKey.getHeight() + 2, 0);
                return;

            case 2: //High scores
                g.drawImage(Assets.getImage(Assets.TEXT_BACKGROUND), 0, 0, 0);
                //Draw top title
                TextRenderer.drawString(g,
                        LocaleResources.getString(16),
                        (320 - TextRenderer.stringWidth(LocaleResources.getString(16), (byte) 1)) / 2,
                        25,
                        1
                        );

                // From the score board the left soft key is shown, matching the select key that
                // leaves; otherwise the right soft key is shown for back.
                if(subState!=12)
                {
                    g.drawImage(rightSoftKey , 320 - (rightSoftKey.getWidth() + 2), 240 - rightSoftKey.getHeight(), 0);
                }
                else
                {
                    g.drawImage(leftSoftKey , 2, 240 - leftSoftKey.getHeight(), 0);
                }
                //Drawing 5 scores
                for( int i=0; (i<highScores.getCount()) && (i<5); i++ )
                {
                    // Rows sit at y = 30 + (i + 2) * 24, which is 78 for the first and 174 for the
                    // fifth, with names at x = 32 and scores at x = 240; at most five rows are
                    // drawn.
                    TextRenderer.drawString(g, highScores.getName(i), 32, 30 + ((i+2) * 240 / 10), 6);
                    TextRenderer.drawString(g, highScores.getScoreText(i), 240, 30 + ((i+2) * 240 / 10), 6);
                    //Draw line
                    g.drawLine(20, 30 + ((i+2) * 240 / 10) + TextRenderer.fontHeight(6) + 5, 300, 30 + ((i+2) * 240/10) + TextRenderer.fontHeight(6)+5 );
                }
                return;

            case 3: //Options
                g.drawImage(Assets.getImage(Assets.MENU_BACKGROUND), 0, 0, 0);
                TextRenderer.drawString(g, LocaleResources.getString(17),
                        (320 - TextRenderer.stringWidth(LocaleResources.getString(17), (byte) 2)) / 2,
                        15,
                        2);

                if ( !MainCanvas.isHeld(2) && !MainCanvas.isHeld(8192))
                {
                    g.drawImage(arrowDown, (320 - arrowDownPressed.getWidth()) / 2 + 1, 240 - topMargin + 4, 0);
                }
                else
                {
                    g.drawImage(arrowDownPressed, (320 - arrowDownPressed.getWidth()) / 2 + 4, 240 - topMargin + 4, 0);
                }

                if ( !MainCanvas.isHeld(1) && !MainCanvas.isHeld(128))
                {
                    g.drawImage(arrowUp, (320 - arrowUpPressed.getWidth()) / 2 + 1, topMargin - arrowUpPressed.getHeight() + 9, 0);
                }
                else
                {
                    g.drawImage(arrowUpPressed, (320 - arrowUpPressed.getWidth()) / 2 + 4, topMargin - arrowUpPressed.getHeight() + 9, 0);
                }

                // Options place the bars and button lower than the main menu: four gaps below
                // topMargin for the top bar, and three gaps plus three pixels past the bar for the
                // button.
                g.drawImage(Assets.getImage(Assets.MENU_BAR), (320 - barWidth) / 2, topMargin + (itemSpacing << 2), 0);
                if(blink)
                {
                    g.drawImage(Assets.getImage(Assets.MENU_BUTTON_LIT), (320 - buttonWidth) / 2 , topMargin + 3 + itemSpacing * 3 + barHeight, 0);
                }
                else
                {
                    g.drawImage(Assets.getImage(Assets.MENU_BUTTON), (320 - buttonWidth) / 2 , topMargin + 3 + itemSpacing * 3  + barHeight, 0);
                }
                g.drawImage(Assets.getImage(Assets.MENU_BAR), (320 - barWidth) / 2, topMargin + (itemSpacing << 2) + barHeight + buttonHeight + 3, 0);

                // Text rows start three pixels lower than in the pause menu to follow the lowered
                // button.
                y = topMargin + itemSpacing + (barHeight / 2) + 3;
                for (int i = selectedIndex; i < selectedIndex + visibleItems; i++) {
                    drawIndex = i;

                    // Counters 3 and 4 wrap around to labels 0 and 1.
                    if (i == 3)
                        drawIndex = 0;
                    if (i == 4)
                        drawIndex = 1;

                    // Label 0 takes two lines: strings2[0] seven pixels above the row and string
                    // 16 six pixels below it.
                    if(drawIndex==0)
                    {
                        TextRenderer.drawString(g,
                                strings2[drawIndex],
                                160 - TextRenderer.stringWidth(strings2[drawIndex], (byte) 6) / 2,
                                y - 7,
                                6
                                );
                        TextRenderer.drawString(g, LocaleResources.getString(16),
                                160 - TextRenderer.stringWidth(LocaleResources.getString(16), (byte) 6) / 2,
                                y + 6,
                                6
                                );
                    }
                    else
                    {
                        TextRenderer.drawString(g,
                                strings2[drawIndex],
                                160 - TextRenderer.stringWidth(strings2[drawIndex], (byte) 6) / 2,
                                y,
                                6
                                );
                    }

                    y += buttonHeight + itemSpacing - 5;
                }

                g.drawImage(leftSoftKey , 2, 240 - leftSoftKey.getHeight(), 0);
                g.drawImage(rightSoftKey , 320 - (rightSoftKey.getWidth() + 2), 240 - rightSoftKey.getHeight() + 2, 0);
                return;

            case 4: //About
                g.drawImage(Assets.getImage(Assets.TEXT_BACKGROUND), 0, 0, 0);
                TextRenderer.drawString(g, LocaleResources.getString(18),
                        (320 - TextRenderer.stringWidth(LocaleResources.getString(18), (byte) 1)) / 2,
                        15,
                        1);
                dialog.render(g);
                g.drawImage(rightSoftKey , 320 - (rightSoftKey.getWidth() + 2), 240 - rightSoftKey.getHeight(), 0);
                return;

            case 6: //Title screen
                g.drawImage(Assets.getImage(Assets.DIALOG_BACKGROUND), 0, 0, 0);
                // The title is centred across the screen in font 10, 40 pixels above the line that
                // would centre it vertically.
                TextRenderer.drawString(g, title, (320 - TextRenderer.stringWidth(title, (byte) 10)) / 2, 120 - TextRenderer.fontHeight(10) - 40, 10);
                g.drawImage(Assets.getImage(Assets.DIALOG_SOFTKEY), 320 - (Assets.getImage(Assets.DIALOG_SOFTKEY).getWidth() + 2), 240 - Assets.getImage(Assets.DIALOG_SOFTKEY).getHeight() + 2, 0);
                g.drawImage(leftSoftKey , 2 , 240 - leftSoftKey.getHeight() + 2, 0);
                return;

            case 7:
                stageMenu.render(g);
                return;

            case 8: //Reset high scores confirmation
                g.drawImage(Assets.getImage(Assets.DIALOG_BACKGROUND), 0, 0, 0);
                dialog.render(g);
                g.drawImage(Assets.getImage(Assets.DIALOG_SOFTKEY), 320 - (Assets.getImage(Assets.DIALOG_SOFTKEY).getWidth() + 2), 240 - Assets.getImage(Assets.DIALOG_SOFTKEY).getHeight(), 0);
                g.drawImage(leftSoftKey , 2 , 240 - leftSoftKey.getHeight(), 0);
                return;

            case 9: //Name entry
            {
                g.drawImage(Assets.getImage(Assets.TEXT_BACKGROUND), 0, 0, 0);
                TextRenderer.drawString(g,
                        LocaleResources.getString(29),
                        (320 - TextRenderer.stringWidth(LocaleResources.getString(29), (byte) 7)) / 2,
                        60,
                        7
                        );

                // lineWidth is the left x of the six-cell row centred across the screen, and
                // cellHeight is the y that centres one line of font 7 vertically.
                int lineWidth=(320 - (nameCell.getWidth() * 6)) / 2;
                int cellHeight=(240 - TextRenderer.fontHeight(7))/2;
                // The arrow marks the cursor slot above the row, and the cell image marks it
                // below.
                g.drawImage(nameArrow, lineWidth + cursorPos * nameArrow.getWidth(), 120 - (TextRenderer.fontHeight(7) / 2) - 10, 0);
                g.drawImage(nameCell, lineWidth + cursorPos * nameCell.getWidth(), cellHeight + 19, 0);
                g.setColor(0xffffff);
                // Fills a white strip behind all six slots before the characters are drawn.
                g.fillRect(lineWidth,  cellHeight, nameCell.getWidth() * 6, TextRenderer.fontHeight(7));

                for(int i=0; i< 6; i++)
                {
                    // Each character is centred in its slot by half the spare cell width.
                    TextRenderer.drawChar( nameBuffer.charAt(i),
                            (byte) 7,
                            lineWidth + (nameCell.getWidth() - TextRenderer.charWidth(nameBuffer.charAt(i), (byte) 7)) / 2 + (i * nameCell.getWidth()),
                            cellHeight +2
                            );
                }
                TextRenderer.drawString(g,
                        LocaleResources.getString(43),
                        (320 - TextRenderer.stringWidth(LocaleResources.getString(43), (byte) 7)) / 2,
                        180,
                        7
                        );

                g.drawImage(leftSoftKey , 2 , 240 - leftSoftKey.getHeight() , 0);
                g.drawImage(rightSoftKey , 320 - (rightSoftKey.getWidth() + 2), 240 - rightSoftKey.getHeight() , 0);
                return;
            }

            case 10: //Pause menu
                g.drawImage(Assets.getImage(Assets.MENU_BACKGROUND), 0, 0, 0);
                TextRenderer.drawString(g, LocaleResources.getString(55),
                        (320 - TextRenderer.stringWidth(LocaleResources.getString(55), (byte) 2)) / 2,
                        15,
                        2);

                if ( !MainCanvas.isHeld(2) && !MainCanvas.isHeld(8192))
                {
                    // The pause menu's arrows and bars use the options layout, with the down arrow
                    // at exactly topMargin above the bottom.
                    g.drawImage(arrowDown, (320 - arrowDownPressed.getWidth()) / 2 + 1, 240 - topMargin, 0);
                }
                else
                {
                    g.drawImage(arrowDownPressed, (320 - arrowDownPressed.getWidth()) / 2 + 1, 240 - topMargin, 0);
                }

                if ( !MainCanvas.isHeld(1) && !MainCanvas.isHeld(128))
                {
                    g.drawImage(arrowUp, (320 - arrowUpPressed.getWidth()) / 2 + 1, topMargin - arrowUpPressed.getHeight() + 9, 0);
                }
                else
                {
                    g.drawImage(arrowUpPressed, (320 - arrowUpPressed.getWidth()) / 2 + 3, topMargin - arrowUpPressed.getHeight() + 9, 0);
                }

                g.drawImage(Assets.getImage(Assets.MENU_BAR), (320 - barWidth) / 2, topMargin + (itemSpacing << 2), 0);
                if(blink)
                {
                    g.drawImage(Assets.getImage(Assets.MENU_BUTTON_LIT), (320 - buttonWidth) / 2 , topMargin + 3 + itemSpacing * 3 + barHeight, 0);
                }
                else
                {
                    g.drawImage(Assets.getImage(Assets.MENU_BUTTON), (320 - buttonWidth) / 2 , topMargin + 3 + itemSpacing * 3 + barHeight, 0);
                }
                g.drawImage(Assets.getImage(Assets.MENU_BAR), (320 - barWidth) / 2, topMargin + (itemSpacing << 2) + barHeight + buttonHeight + 2, 0);
                // The pause labels come from subMenuItems, which drawSubMenu wraps over four
                // entries.
                drawSubMenu(g);
                g.drawImage(leftSoftKey , 2, 240 - leftSoftKey.getHeight(), 0);
                return;

            case 11: //Quit to main menu confirmation
                g.drawImage(Assets.getImage(Assets.DIALOG_BACKGROUND), 0, 0, 0);
                dialog.render(g);
                g.drawImage(Assets.getImage(Assets.DIALOG_SOFTKEY), 320 - (Assets.getImage(Assets.DIALOG_SOFTKEY).getWidth() + 2), 240 - Assets.getImage(Assets.DIALOG_SOFTKEY).getHeight(), 0);
                g.drawImage(leftSoftKey , 2 , 240 - leftSoftKey.getHeight(), 0);
                return;

            case 12: //Score board
            {
                g.drawImage(Assets.getImage(Assets.SCORE_BACKGROUND), 0, 0, 0);
                // The board is drawn at scrollY, so the scrolling in updateTime moves the board
                // and its score rows together.
                g.drawImage(Assets.getImage(Assets.SCORE_BOARD), 9, scrollY, 0);

                int j;
                for(j = 0; j < 4; j++)
                {
                    // One row for each of the four GameApp scores.
                    int scr= GameApp.getScore(j);

                    // While MenuScreen.selected is set, a zero score shows as '_'.
                    if(MenuScreen.selected && scr==0)
                    {
                        scoreText="_";
                    }
                    else
                    {
                        scoreText = "" + scr;    //Convert to text
                    }
                    // Rows are 21 pixels apart, starting 69 pixels below the board top.
                    TextRenderer.drawString(g, scoreText, 148, 69 + scrollY + j * 21, 6);
                }

                // The total uses j after the loop ends at 4, so it sits 75 + 80 = 155 pixels below
                // the board top.
                scoreText = "" + finalScore;    //Convert to text
                TextRenderer.drawString(g, scoreText, 148, 75 + scrollY + j * 20, 6);

                g.drawImage(Assets.getImage(Assets.SCORE_FRAME), 0, 0, 0);
                // The sprite sits in the bottom-right corner; it is made by resetGame() and set to
                // null by releaseImages() and by leaving this state.
                sprite.setPosition(320 - sprite.getWidth(), 240 - sprite.getHeight());
                sprite.paint(g);
                g.drawImage(Assets.getImage(Assets.LEFT_SOFTKEY), 2 , 240 - Assets.getImage(Assets.LEFT_SOFTKEY).getHeight() + 2, 0);
                return;
            }

            case 13: //Exit
                g.drawImage(Assets.getImage(Assets.DIALOG_BACKGROUND), 0, 0, 0);
                dialog.render(g);
                g.drawImage(leftSoftKey , 2 , 240 - leftSoftKey.getHeight(), 0);
                return;

            case 14: //Game over
                g.drawImage(Assets.getImage(Assets.GAME_OVER_BACKGROUND), 0, 0, 0);
                dialog.render(g);
                // The game-over animation is drawn at a fixed point, 220 by 174.
                animator.setPosition(220, 174);
                animator.paint(g);
                g.drawImage(leftSoftKey , 2 , 240 - leftSoftKey.getHeight(), 0);
                break;

            default:
                break;
        }
    }

    /**
     * Advances timed effects for the current state by elapsedTime milliseconds; states without a
     * case do nothing.
     */
    public final void updateTime(long elapsedTime)
    {
        switch(state)
        {
            case 0:
            {
                //Timer for blinking menu items
                long numReps=(elapsedTime + blinkAccum) / 250L;    //blink every 250ms
                // Keeps the remainder below one period: with blinkAccum 200 and elapsedTime 120,
                // numReps is 1 and blinkAccum becomes 70. However many periods have passed, blink
                // flips only once.
                blinkAccum=(int)(blinkAccum + (elapsedTime - (numReps * 250L)));
                if (numReps > 0)
                {
                    if(blink)
                    {
                        blink=false;
                    }
                    else
                    {
                        blink=true;
                    }
                }
                return;
            }
            case 1:
                // The help dialog advances on every fourth call, and it gets only that call's
                // elapsed time.
                if (tickCount == 3) {
                    dialog.advance(elapsedTime);
                    tickCount = 0;
                    return;
                }
                tickCount++;
                return;

            case 2:
                // Runs once per visit. A finished game with a nonzero total and newHighScore still
                // set inserts enteredName at place count + 1, or at place 6 when five records
                // exist. Clearing newHighScore stops a second insert.
                if(!scoreSaved)
                {
                    if(GameApp.gameCompleted && HighScores.newHighScore && finalScore != 0)
                    {
                        highScores.readRecords();

                        int pos;
                        if(highScores.getCount()<5)
                        {
                            pos=highScores.getCount() +1;
                        }
                        else
                        {
                            pos=6;
                        }
                        highScores.insertScore(pos, enteredName, finalScore);

                        HighScores.newHighScore=false;
                    }

                    // Re-reads the records so that render shows the stored list.
                    highScores.readRecords();
                    scoreSaved=true;
                }
                break;

            case 3:
            {
                long numReps=(elapsedTime + blinkAccum) / 250L;    //blink every 250ms
                blinkAccum=(int)(blinkAccum + (elapsedTime - (numReps * 250L)));
                if (numReps > 0)
                {
                    if(blink)
                    {
                        blink=false;
                    }
                    else
                    {
                        blink=true;
                    }
                }
                return;
            }
            case 4:
                dialog.advance(elapsedTime);
                return;

            case 5:
                dialog.advance(elapsedTime);
                return;

            case 6:
                return;

            case 7:
                return;

            case 8:
                return;

            case 10:
            {
                // Same 250 ms blink timer as in states 0 and 3.
                long numReps=(elapsedTime + blinkAccum) / 250L;    //blink every 250ms
                blinkAccum=(int)(blinkAccum + (elapsedTime - (numReps * 250L)));
                if (numReps > 0)
                {
                    if(blink)
                    {
                        blink=false;
                    }
                    else
                    {
                        blink=true;
                    }
                }
                return;
            }
            case 12:
            {
                //Fixed-point scrolling of the score board
                accumulator += MathUtil.multiply(tickSpeed, MathUtil.toFixed((int)elapsedTime));
                // Whole pixels owed this update; the subtraction below leaves only the fraction in
                // accumulator.
                int dY = MathUtil.toInt(accumulator);

                // Scrolling stops once scrollY is 10 or more, but the owed distance is still
                // drained each update.
                if (scrollY < 10)
                {
                    scrollY += dY;
                    // Switches the sprite to frame 1 once the board's bottom edge is at least 120
                    // pixels down the screen.
                    if (scrollY >= -Assets.getHeight(Assets.SCORE_BOARD) + 120)
                        sprite.frame=1;
                }
                accumulator = MathUtil.subtract(accumulator, MathUtil.toFixed(dY));
                return;
            }
            case 14:
                // Steps at most one frame per update and needs 300 ms per frame; reaching frame 8
                // resets the animation to frame 0 and stops it, leaving frame 0 on screen.
                if (animating)
                {
                    long numReps=(elapsedTime + blinkAccum) / 300L;
                    blinkAccum=(int)(blinkAccum + (elapsedTime - (numReps * 300L)));
                    if (numReps > 0)
                    {
                        animator.nextFrame();
                        if (animator.frame == 8)
                        {
                            animator.frame = 0;
                            animating = false;
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Edits the six-slot name in state 9. Up and down cycle the slot's letter, left and right move
     * the cursor, and key 32768 blanks a slot. Back abandons the entry, and select confirms the
     * name and starts the game.
     */
    private void updateNameEntry()
    {
        // 129 combines the up masks 1 and 128. There is no keyHeld guard here, so each update that
        // sees the key held steps the letter again.
        if (MainCanvas.isHeld(129))
        {
            // From an empty slot, up jumps to the last charset letter; otherwise it steps back,
            // wrapping below 0 to the end. Example: 'A' at 1 goes to '_' at 0, and the next step
            // jumps to 'Z'.
            if (nameBuffer.charAt(cursorPos) == '_')
            {
                charIndex[cursorPos] = (charset.length() - 1);
                nameBuffer.setCharAt(cursorPos, charset.charAt(charIndex[cursorPos]));
            }
            else
            {
                charIndex[cursorPos]--;

                if (charIndex[cursorPos] < 0)
                    charIndex[cursorPos] = (charset.length() - 1);

                nameBuffer.setCharAt(cursorPos, charset.charAt(charIndex[cursorPos]));
            }
        }
        else if (MainCanvas.isHeld(8194))
        {
            // From an empty slot, down starts at 'A' (index 1); otherwise it steps forward,
            // wrapping past 'Z' to '_' at 0.
            if (nameBuffer.charAt(cursorPos) == '_')
            {
                charIndex[cursorPos] = 1;
                nameBuffer.setCharAt(cursorPos, charset.charAt(charIndex[cursorPos]));
            }
            else
            {
                charIndex[cursorPos]++;

                if (charIndex[cursorPos] >= charset.length())
                    charIndex[cursorPos] = 0;

                nameBuffer.setCharAt(cursorPos, charset.charAt(charIndex[cursorPos]));
            }
        }
        //User moves left and right along length of name
        else if (MainCanvas.isPressed(520))
        {
            // Left stops at slot 0.
            cursorPos--;

            if (cursorPos < 0)
                cursorPos = 0;
        }
        else if (MainCanvas.isPressed(2052))
        {
            // Right moves only off a filled slot, so the cursor cannot go past an empty slot, and
            // it stops at slot 5.
            if (nameBuffer.charAt(cursorPos) != '_')
            {
                cursorPos++;

                if (cursorPos >= 6)
                    cursorPos = 5;
            }
        }
        //Delete the character under the cursor
        else if (MainCanvas.isPressed(32768))
        {
            // Blanks the slot and steps left; setLength(6) keeps the buffer six characters long.
            nameBuffer.setCharAt(cursorPos, '_');
            nameBuffer.setLength(6);

            cursorPos--;

            if (cursorPos < 0)
                cursorPos = 0;
        }
        else if (!MainCanvas.isPressed(131072) && !MainCanvas.isPressed(16) && !MainCanvas.isPressed(1024))
        {
            // Back abandons entry, drops the name, the greeting and the buffer, and returns to the
            // menu.
            if (MainCanvas.isPressed(262144))
            {
                subState= 9;
                state=0;                   //Go to menu state
                cursorPos = 0;
                enteredName = null;
                greetingDialog = null;
                nameBuffer = null;
            }
        }
        else
        {
            // Select turns each '_' into a space and trims, so 'BOB___' becomes 'BOB'. The
            // conversion runs only when the first '_' is past slot 0.
            if (nameBuffer != null)
            {
                enteredName = nameBuffer.toString();

                if (enteredName.indexOf('_') > 0)
                {
                    for (int i = 0; i<6; i++)
                    {
                        if (nameBuffer.charAt(i)=='_')
                        {
                            // Deleting and then inserting at the same index keeps the buffer
                            // length at six, so the loop's indexes stay valid.
                            nameBuffer.deleteCharAt(i);
                            nameBuffer.insert(i, ' ');
                        }
                    }
                }

                enteredName = nameBuffer.toString().trim();
            }

            // A name left as six '_' is replaced with the fixed name BUDDY.
            if (enteredName.equals("______"))
            {
                enteredName = "BUDDY";
            }

            // The greeting joins 'Hi', the name and string 30 with the separators that ScrollText
            // receives.
            greeting=  "Hi" + "|~" + enteredName + "|" + " " + LocaleResources.getString(30) ;

            greetingDialog =new ScrollText( "" + greeting ,
                    (byte) 11, -3, 36, 215,47 );

            greetingDialog.setArrows(nameArrow, nameCell);
            greetingDialog.highlightFont=0;
            // Hands over to the game: sets its state to 4, starts scene 1 and marks scene 5 as
            // current, then drops the menu resources. initialize() must run before the menu is
            // drawn again.
            game.state=4;
            game.scenes.start(1);
            subState = 9;
            game.scenes.current = 5;
            releaseImages();
            System.gc();
        }
        MainCanvas.clearInput();
    }

    /**
     * Prepares the score board for state 12. It clears the scroll remainder, turns the one-time
     * high score insert back on, builds a two-frame sprite (half the image width each), places the
     * board at -240 and totals the four scores.
     */
    public final void resetGame()
    {
        accumulator=0;
        HighScores.newHighScore=true;
        Image img=Assets.getImage(Assets.SCORE_SPRITE);
        sprite=new AnimatedSprite(img,img.getWidth()/2, img.getHeight());
        scrollY=-240;
        finalScore=0;
        for(int j=0; j<4; j++)
        {
            finalScore+= GameApp.getScore(j);                    //The sum of user scores
        }
    }

    /**
     * Drops references to the menu labels, images, sprites and dialog text so that they can be
     * collected. The label arrays stay allocated with null entries, while subMenuItems, the layout
     * sizes and stageMenu are kept.
     */
    private void releaseImages()
    {
        for(int i=0; i< strings.length; i++)
        {
            strings[i]=null;
        }
        for(int i=0; i< strings2.length; i++)
        {
            strings2[i]=null;
        }

        arrowUpPressed=null;
        arrowUp=null;
        arrowDownPressed=null;
        arrowDown=null;
        leftSoftKey=null;
        rightSoftKey=null;
        nameArrow=null;
        nameCell=null;
        appVersion=null;
        versionText=null;
        headerText=null;
        sprite=null;
        scoreText=null;
        animator=null;
    }
}
