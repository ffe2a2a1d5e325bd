/*
 * Runs a timed round in four states: two scrollable text pages, play, and an end sequence that
 * hands control to other game states. Keys arrive through update and touches through onDrag and
 * the onPointer methods, and both mostly change flags. tick advances timers, animations and the
 * countdown from elapsed milliseconds, and render draws the current state. In play, render also
 * writes panelShown, answering and playing, which tick reads on the following frame, so the two
 * alternate. shuffleCodes deals a paired code and answer, the answer tiles show briefly and then
 * hide, and checkAnswer scores the code digits the player picks in answer order.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScene {

    /**
     * Owning scene manager, reached through game.game for sound, pausing and vibration; state 4
     * sets it to null once the end sequence finishes.
     */
    SceneManager game;
    /**
     * Current phase: 1 and 2 are the text pages, 3 is play and 4 is the end sequence; update,
     * tick, render and the touch handlers each switch on it.
     */
    public int state;
    ScrollingTextMenu slider;
    public LocaleManager texts;
    private Image upArrow;
    private Image downArrow;
    private Image cornerIcon;
    private Image bannerImage;
    private Image pointerImage;
    private Image topBar;
    /**
     * Digit tiles: drawCode and drawChoices draw tiles[d - 1] for a digit d from 1 to 6.
     */
    Image[] tiles = new Image[6];
    private Image bottomBar;
    TiledAnimation tileSprite;
    /**
     * Result indicator: frame 0 while a code is in progress, 1 after all three digits match and 2
     * after a miss.
     */
    TiledAnimation reelSprite;
    TiledAnimation buttonSprite;
    private Image buttonStrip;
    private TiledAnimation pointerSprite;
    Image tileImage;
    private Image reelImage;
    /**
     * Millisecond remainder carried between ticks: states 1 and 2 use a 300 ms period for the tile
     * sprite, and play uses a 200 ms period for cloud drift.
     */
    private long frameTimer;
    /**
     * Remainder toward the next 5 ms step of the banner slide-in.
     */
    private long scrollTimer;
    /**
     * Remainder shared by the 700 ms result pause and the 800 ms preview; only one of them runs
     * per tick, and its leftover carries into the other.
     */
    private long answerTimer;
    private Image cloudLeft;
    private Image cloudRight;
    /**
     * Pixels the banner has slid left from x 360; render treats the slide as finished once 360 -
     * slideOffset is 10 or less, which is at 350.
     */
    private int slideOffset = 0;
    private int cloudLeftX = 0;
    private int cloudRightX = 0;
    /**
     * True once the slide-in has finished; render recomputes it on every play frame, and tick runs
     * the timer, preview and result pause only while it is set.
     */
    private boolean panelShown = true;
    String sliderLabel;
    /**
     * Three-digit entries whose digits, each 1 to 6, choose the code row tiles. shuffleCodes reads
     * this table and answerTable at the same index, so they form pairs and answerTable must be at
     * least as long.
     */
    private final int[] codeTable = {246, 645, 126, 453, 364, 521, 234, 135, 261, 256, 461, 254, 356, 241, 452, 435, 156, 312, 561, 451, 536, 412, 623, 413, 631, 513, 564, 523,
        654, 314, 163, 641, 125, 154, 625, 342, 243, 531, 621, 563, 431, 415, 143, 632, 132, 542, 162, 652
    };
    /**
     * Paired with codeTable by index; its digits give the order in which the player must pick, and
     * checkAnswer checks one digit per step.
     */
    private final int[] answerTable = {642, 465, 621, 543, 463, 251, 432, 513, 612, 526, 641, 452, 635, 412, 542, 534, 651, 231, 615, 154, 356, 214, 362, 314, 163, 135, 465, 352, 564, 413,
        631, 461, 251, 541, 562, 423, 342, 153, 261, 356, 341, 145, 413, 326, 321, 254, 216, 562
    };
    /**
     * Code row digits left to right, most significant first; the left, middle and right inputs
     * submit codeDigits[0], [1] and [2].
     */
    private int[] codeDigits = new int[3];
    private int[] answerDigits = new int[3];
    /**
     * Drawing cursors: drawCode and drawChoices advance these per tile and then restore codeStartX
     * and choiceStartX, so every frame starts from the left.
     */
    private int codeX;
    private int codeY;
    private int choiceX;
    private int answerValue;
    private int codeKey;
    /**
     * Number of answer digits matched for the current code (0 to 3); checkAnswer compares the next
     * pick with answerDigits[answerStep].
     */
    private int answerStep;
    /**
     * Number of leading answer tiles drawChoices draws while showChoices is set: 3 during the
     * preview, then 1 and 2 as picks match.
     */
    private int shownDigits = 3;
    /**
     * Counts completed 700 ms periods while a result shows; the first one ends the pause.
     */
    private int waitTicks;
    private int keyIndex;
    /**
     * Write position for the digit split in shuffleCodes, which fills from index 2 down.
     */
    private int digitIndex;
    /**
     * Choice tiles sit at x 25, 127 and 229 along y 350; code tiles sit at x 28, 138 and 248 along
     * y 620.
     */
    private int choiceStartX = 25;
    private int choiceY = 350;
    private int choiceSpacing = 102;
    private int codeStartX = 28;
    private int codeStartY = 620;
    private int codeSpacing = 110;
    /**
     * When set, render draws the answer tiles; the end of the 800 ms preview clears it, and each
     * correct pick sets it again.
     */
    private boolean showChoices = true;
    /**
     * Set while a new code's preview is pending; picks are ignored until the 800 ms preview ends
     * and clears it.
     */
    private boolean waiting = false;
    /**
     * Set by render once lastResult is 0 or 1; it blocks picks until tick finishes the 700 ms
     * result pause.
     */
    private boolean answering;
    private static final Random random = new Random();
    /**
     * -1 while a code is in progress, 0 after a wrong pick and 1 after a full match; it selects
     * the reel frame, and the result pause resets it to -1.
     */
    private int lastResult = -1;
    private int score;
    private int secondsLeft;
    /**
     * Built at field initialization while score is still 0, and rebuilt only when checkAnswer adds
     * points.
     */
    String scoreText = "" + score;
    String timeText;
    private boolean timerStopped;
    /**
     * Six-frame end popup; it stays null until time runs out, and only state 4 uses it.
     */
    private TiledAnimation popupSprite;
    /**
     * Counts state 4 ticks up to 50; endBarY is the top bar's y during the drop and grows 12 px
     * per tick.
     */
    private int endStep = 0;
    private int endBarY;
    TiledAnimation panelSprite;
    Image panelImage;
    /**
     * Top bar y in play: 1 normally, and 5 on ticks that do not finish a 100 ms period once 5 or
     * fewer seconds remain, which makes the bar jitter.
     */
    private int textY = 1;
    private long countTimer;
    /**
     * Requests one pass through the tile sprite's nine frames in states 1 and 2; tick clears it
     * when the sprite wraps back to frame 0.
     */
    private boolean dirty = true;
    /**
     * Which on-screen button is held: a press sets it, any release in play clears all three, and
     * render animates buttonSprite at that button.
     */
    private boolean pressedLeft = false;
    private boolean pressedMid = false;
    private boolean pressedRight = false;
    /**
     * Lets the first preview of play start the countdown clock and the music, once for this scene.
     */
    private boolean firstTick = true;
    /**
     * Wall-clock time of the last countdown step; the countdown uses System.currentTimeMillis
     * rather than delta.
     */
    private long lastSecondMillis;
    boolean threadStarted = false;
    /**
     * Set by render on every play frame; tick's music restart check requires it.
     */
    boolean playing = false;
    /**
     * Position of the last press; onDrag compares against touchY, so drag direction is measured
     * from the press point rather than from the previous drag event.
     */
    private int touchX;
    private int touchY;
    static boolean paused = false;

    public GameScene(SceneManager game) {
        this.game = game;
        // With practiceMode set, the round opens on the second text page with play flags already
        // set and 30 seconds. Otherwise it opens on the first page with 60 seconds.
        if (Config.practiceMode) {
            secondsLeft = 30;
            state = 2;
            timerStopped = false;
            waiting = true;
            panelShown = false;
        } else {
            secondsLeft = 60;
            state = 1;
            timerStopped = true;
        }
        timeText = "" + secondsLeft;
        // texts must be set before loadImages, which reads it to build the slider.
        texts = LocaleManager.getInstance();
        loadImages();
    }

    /**
     * Fetches the images, cuts the sprite strips into frames, builds the first page's slider,
     * resets the play cursors and deals a first code.
     */
    public void loadImages() {
        downArrow = ImageBank.getImage(ImageBank.SLIDER_DOWN_ARROW);
        upArrow = ImageBank.getImage(ImageBank.SLIDER_UP_ARROW);
        cornerIcon = ImageBank.getImage(ImageBank.CORNER_ICON);
        tileImage = ImageBank.getImage(ImageBank.TILE_IMAGE);
        // Frame grids: the tile strip is 9 frames across, the reel 3 across, the pointer 2 tall,
        // the buttons 3 across and the panel 3 tall.
        tileSprite = new TiledAnimation(tileImage, tileImage.getWidth() / 9, tileImage.getHeight());
        reelImage = ImageBank.getImage(ImageBank.REEL_IMAGE);
        reelSprite = new TiledAnimation(reelImage, reelImage.getWidth() / 3, reelImage.getHeight());
        pointerImage = ImageBank.getImage(ImageBank.POINTER_IMAGE);
        pointerSprite = new TiledAnimation(pointerImage, pointerImage.getWidth(), pointerImage.getHeight() / 2);
        buttonStrip = ImageBank.getImage(ImageBank.BUTTON_STRIP);
        buttonSprite = new TiledAnimation(buttonStrip, buttonStrip.getWidth() / 3, buttonStrip.getHeight());
        reelImage = null;
        tileImage = null;
        pointerImage = null;
        cloudLeft = ImageBank.getImage(ImageBank.CLOUD_LEFT);
        cloudRight = ImageBank.getImage(ImageBank.CLOUD_RIGHT);
        panelImage = ImageBank.getImage(ImageBank.PANEL_IMAGE);
        panelSprite = new TiledAnimation(panelImage, panelImage.getWidth(), panelImage.getHeight() / 3);
        panelImage = null;

        // Practice mode opens directly on text 33; otherwise the first page shows text 50 when
        // counter 1 is at least 2100, and text 51 below that.
        if (Config.practiceMode) {
            slider = new ScrollingTextMenu(texts.getString(33), (byte) 11, 8, 120, 345, 120);
        } else {
            if (SceneManager.getCounter(1) >= 2100) {
                sliderLabel = texts.getString(50);
            } else {
                sliderLabel = texts.getString(51);
            }
            slider = new ScrollingTextMenu(sliderLabel, (byte) 11, 8, 120, 345, 120);
        }
        slider.setArrows(upArrow, downArrow);
        bannerImage = ImageBank.getImage(ImageBank.BANNER_IMAGE);
        topBar = ImageBank.getImage(ImageBank.TOP_BAR);
        // Loaded from consecutive ImageBank ids starting at 39.
        for (int i = 0; i < tiles.length; i++) {
            tiles[i] = ImageBank.getImage(39 + i);
        }
        bottomBar = ImageBank.getImage(ImageBank.BOTTOM_BAR);
        codeX = codeStartX;
        codeY = codeStartY;
        answerStep = 0;
        digitIndex = 3;
        choiceX = choiceStartX;
        waitTicks = 0;
        answering = false;
        // Deals a code now, so play starts with a valid pair.
        shuffleCodes();
        endBarY = 0;
        endStep = 0;
    }

    // Picks a random code/answer pair and splits each into its three digits.
    public void shuffleCodes() {
        digitIndex = 2;
        shownDigits = 3;
        keyIndex = random.nextInt();
        keyIndex = Math.abs(keyIndex) % codeTable.length;
        codeKey = codeTable[keyIndex];
        answerValue = answerTable[keyIndex];
        // Takes off the last digit on each pass and writes right to left, so 246 gives codeDigits
        // {2, 4, 6}. Every table entry has three non-zero digits, so all three slots are written.
        while (codeKey != 0) {
            codeDigits[digitIndex] = codeKey % 10;
            digitIndex--;
            codeKey /= 10;
        }
        digitIndex = 2;
        while (answerValue != 0) {
            answerDigits[digitIndex] = answerValue % 10;
            digitIndex--;
            answerValue /= 10;
        }
        // Each new code opens with the full answer visible; the waiting flag set by callers lets
        // the 800 ms preview in tick hide it.
        showChoices = true;
    }

    /**
     * Reads key input once per frame. It changes the state and flags and leaves all timing to
     * tick.
     */
    public void update() {
        switch (state) {
            case 1:
                // Any of the three confirm keys leaves page one: page two gets a fresh slider with
                // text 33, and dirty restarts the tile animation.
                if (MainCanvas.wasKeyPressed(131072) || MainCanvas.wasKeyPressed(16) || MainCanvas.wasKeyPressed(1024)) {
                    state = 2;
                    dirty = true;
                    slider = new ScrollingTextMenu(texts.getString(33), (byte) 11, 8, 120, 345, 120);
                    slider.setArrows(upArrow, downArrow);
                    MainCanvas.resetKeys();
                }
                // Both scroll flags are rewritten every frame, so they last only while a key is
                // held.
                if ((MainCanvas.isKeyHeld(2) || MainCanvas.isKeyHeld(8192))) {
                    slider.scrollingDown = true;
                    dirty = true;
                } else {
                    slider.scrollingDown = false;
                }
                if ((MainCanvas.isKeyHeld(1) || MainCanvas.isKeyHeld(128))) {
                    slider.scrollingUp = true;
                    dirty = true;
                } else {
                    slider.scrollingUp = false;
                }
                break;
            case 2:
                // Confirm on page two starts play with the timer running, the banner slide pending
                // because panelShown is false, and waiting set, so the first preview runs once the
                // slide finishes.
                if (MainCanvas.wasKeyPressed(131072) || MainCanvas.wasKeyPressed(16) || MainCanvas.wasKeyPressed(1024)) {
                    state = 3;
                    timerStopped = false;
                    waiting = true;
                    panelShown = false;
                    System.gc();
                    MainCanvas.resetKeys();
                }
                if ((MainCanvas.isKeyHeld(2) || MainCanvas.isKeyHeld(8192))) {
                    slider.scrollingDown = true;
                    dirty = true;
                } else {
                    slider.scrollingDown = false;
                }
                if ((MainCanvas.isKeyHeld(1) || MainCanvas.isKeyHeld(128))) {
                    slider.scrollingUp = true;
                    dirty = true;
                } else {
                    slider.scrollingUp = false;
                }
                break;
            case 3:
                // Picks count only after the preview has hidden and before a result shows, and
                // never after a wrong pick. Each key submits the code digit at its own position.
                if (!answering && lastResult != 0 && !waiting) {
                    if (MainCanvas.wasKeyPressed(64)) {
                        checkAnswer(codeDigits[0]);
                    } else if (MainCanvas.wasKeyPressed(128)) {
                        checkAnswer(codeDigits[1]);
                    } else if (MainCanvas.wasKeyPressed(256)) {
                        checkAnswer(codeDigits[2]);
                    }
                }
                // The pause key stops the music first when music is on, then pauses the game.
                if (MainCanvas.wasKeyPressed(262144)) {
                    if (MainCanvas.musicOn) {
                        game.game.sound.stop();
                    }
                    game.game.pauseGame();
                }
                // Keys are cleared on every play frame, so a press that is not acted on in this
                // frame is dropped.
                MainCanvas.resetKeys();
                break;
            case 4:
                break;
        }
    }

    /**
     * Advances time-based state by delta milliseconds. Each periodic job keeps a remainder: count
     * is how many whole periods fit in delta plus the remainder, and the leftover carries forward.
     * With a 300 ms period, frameTimer 200 and delta 120 give count 1 and frameTimer 20. Only one
     * step is taken even when count exceeds 1.
     */
    public void tick(long delta) {
        switch (state) {
            case 1:
                slider.update(delta);
                if (dirty) {
                    long count = (delta + frameTimer) / 300;
                    frameTimer += (delta - (300 * count));
                    if (count > 0) {
                        tileSprite.nextFrame();
                        // Frames run 0 to 8: reaching 8 wraps to 0 within the same tick and ends
                        // the pass, so render never sees frame 8.
                        if (tileSprite.frameIndex == 8) {
                            tileSprite.setFrame(0);
                            dirty = false;
                        }
                    }
                }
                break;
            case 2:
                slider.update(delta);
                if (dirty) {
                    long count = (delta + frameTimer) / 300;
                    frameTimer += (delta - (300 * count));
                    if (count > 0) {
                        tileSprite.nextFrame();
                        if (tileSprite.frameIndex == 8) {
                            tileSprite.setFrame(0);
                            dirty = false;
                        }
                    }
                }
                break;
            case 3: {
                // Restarts the play music if it has stopped during play, unless a resume is
                // pending; the countdown step handles that case.
                if (game.game.sound.isPlaying() == false && game.game.stage.resumeRequested == false && playing == true && waiting && panelShown) {
                    game.game.sound.loadTrack((byte) 2);
                    game.game.sound.seek(100000);
                    game.game.sound.playTrack((byte) 2, -1);
                }
                long count = (delta + frameTimer) / 200;
                frameTimer += (delta - (200 * count));
                if (count > 0) {
                    cloudLeftX++;
                    cloudRightX++;
                }
                // Exactly one phase runs per tick: banner slide-in, result pause or code preview.
                // The slide moves 5 px on any tick with at least one 5 ms period. The pointer and
                // panel sprites animate only when more than 1 or more than 10 periods fit; with
                // delta 60 and no remainder, count is 12 and all three advance.
                if (!panelShown) {
                    count = (delta + scrollTimer) / 5;
                    scrollTimer += (delta - (5 * count));
                    if (count > 0) {
                        slideOffset += 5;
                    }
                    if (count > 1) {
                        pointerSprite.nextFrame();
                    }
                    if (count > 10) {
                        panelSprite.nextFrame();
                    }
                } else if (answering && panelShown) {
                    // After a result, the reel shows frame 1 for a full match or frame 2 for a
                    // miss until one 700 ms period completes. Then a new code is dealt, its
                    // preview begins and the reel returns to frame 0.
                    count = (delta + answerTimer) / 700;
                    answerTimer += (delta - (700 * count));
                    if (count > 0) {
                        waitTicks++;
                    }
                    if (lastResult == 1) {
                        reelSprite.setFrame(1);
                    } else if (lastResult == 0) {
                        reelSprite.setFrame(2);
                    }
                    if (waitTicks > 0) {
                        waitTicks = 0;
                        answering = false;
                        shuffleCodes();
                        waiting = true;
                        answerStep = 0;
                        lastResult = -1;
                        reelSprite.setFrame(0);
                    }
                } else if (waiting && panelShown) {
                    // The first preview after the slide sets the countdown clock, so countdown
                    // steps are measured from this moment and not from the text pages or the
                    // slide.
                    if (firstTick) {
                        lastSecondMillis = System.currentTimeMillis();
                        game.game.sound.loadTrack((byte) 2);
                        game.game.sound.seek(100000);
                        game.game.sound.playTrack((byte) 2, -1);
                        firstTick = false;
                    }
                    // When an 800 ms period completes, the choices hide and picks are accepted.
                    count = (delta + answerTimer) / 800;
                    answerTimer += (delta - (800 * count));
                    if (count > 0) {
                        showChoices = false;
                        waiting = false;
                    }
                }
                // The countdown runs while timerStopped is false. Entering play clears it and
                // running out of time sets it.
                if (!timerStopped && panelShown) {
                    // In the last five seconds the bar jitters: ticks that do not finish a 100 ms
                    // period put it at y 5, and ticks that do put it back at 1.
                    if (secondsLeft <= 5) {
                        count = (delta + countTimer) / 100;
                        countTimer += (delta - (100 * count));
                        if (count == 0) {
                            textY = 5;
                        } else {
                            textY = 1;
                        }
                    }
                    // At most one second is taken per tick, measured by wall clock from
                    // lastSecondMillis.
                    if (((System.currentTimeMillis() - lastSecondMillis) > 1000)) {
                        lastSecondMillis = System.currentTimeMillis();
                        secondsLeft--;
                        if (secondsLeft == 5 && MainCanvas.vibrationOn) {
                            game.game.vibrate();
                        }
                        // Pads to two digits, so 9 shows as 09.
                        if (secondsLeft < 10) {
                            timeText = "0" + secondsLeft;
                        } else {
                            timeText = "" + secondsLeft;
                        }
                        // A pending resume restarts the music at the next second step and then
                        // clears the request.
                        if (MainCanvas.musicOn && game.game.stage.resumeRequested) {
                            game.game.sound.loadTrack((byte) 2);
                            game.game.sound.seek(100000);
                            game.game.sound.playTrack((byte) 2, -1);
                            game.game.stage.resumeRequested = false;
                        }
                    }
                    // Time up: switch to track 3, build the six-frame popup centred horizontally
                    // in 360 px at y 213, store the score in counter 2, and enter state 4 with the
                    // timer stopped.
                    if (secondsLeft == 0) {
                        if (MainCanvas.musicOn) {
                            game.game.sound.loadTrack((byte) 3);
                            game.game.sound.stopPlayback((byte) 2);
                        }
                        Image popupImage = ImageBank.getImage(ImageBank.POPUP_IMAGE);
                        popupSprite = new TiledAnimation(popupImage, popupImage.getWidth(), popupImage.getHeight() / 6);
                        popupImage = null;
                        popupSprite.setPosition((360 - popupSprite.getImageWidth()) / 2, 213);
                        endStep = 0;
                        endBarY = 0;
                        SceneManager.setCounter(2, score);
                        timerStopped = true;
                        state = 4;
                    }
                }
                break;
            }
            case 4:
                if (!this.threadStarted && MainCanvas.musicOn) {
                    new Thread(new BackgroundTicker(this)).start();
                }
                // For 50 ticks the top bar drops 12 px per tick until it reaches y 213 plus the
                // popup's frame height; after that the popup advances one frame on every second
                // tick, up to frame 5. With a 60 px frame, the bar stops at 276 after 23 steps.
                if (endStep < 50) {
                    endStep++;
                    if (endBarY < 213 + popupSprite.getTileHeight()) {
                        endBarY += 12;
                        // endBarY equals 12 only on the first drop step, so the loop is started
                        // once.
                        if (endBarY == 12 && MainCanvas.vibrationOn) {
                            game.game.vibrate();
                        }
                    } else if (endStep % 2 == 0) {
                        if (popupSprite.frameIndex < 5) {
                            popupSprite.nextFrame();
                        } else {
                            popupSprite.setFrame(5);
                        }
                    }
                    // Practice mode resets and re-prepares the game on each of these ticks and
                    // stores the score again.
                    if (Config.practiceMode) {
                        game.resetGame();
                        SceneManager.setCounter(2, score);
                        game.game.stage.prepareGame();
                    }
                } else {
                    // After the 50th tick: stop the end track, route to scene 4 with state 8, or
                    // in practice mode set the outer states, then dispose this scene and release
                    // all images.
                    if (MainCanvas.musicOn) {
                        game.game.sound.stopPlayback((byte) 3);
                    }
                    if (!Config.practiceMode) {
                        game.setSceneId(4);
                        game.state = 8;
                        SceneManager.setCounter(2, score);
                    } else {
                        game.game.state = 3;
                        Globals.state = 12;
                    }
                    game.disposeScene(3);
                    game = null;
                    ImageBank.releaseAll();
                }
                break;
        }
    }

    /**
     * Draws the current state on a 360 by 640 layout. Anchors 0 and 20 place an image by its
     * top-left corner, 17 by its top centre, and 0x24 by its bottom-left corner.
     */
    public void render(Graphics graphics) {
        switch (state) {
            case 1:
                graphics.drawImage(ImageBank.getImage(ImageBank.MENU_BACKGROUND), 0, 0, 0);
                tileSprite.setPosition(266, 540);
                tileSprite.paint(graphics);
                slider.paint(graphics);
                graphics.drawImage(cornerIcon, 2, 640 - cornerIcon.getHeight(), 0);
                break;
            case 2:
                graphics.drawImage(ImageBank.getImage(ImageBank.MENU_BACKGROUND), 0, 0, 0);
                BitmapFont.drawString(graphics, texts.getString(46), (360 - BitmapFont.stringWidth(texts.getString(46), (byte) 6)) / 2, 120 - (BitmapFont.fontHeight(6) + 5), 6);
                tileSprite.setPosition(266, 540);
                tileSprite.paint(graphics);
                slider.paint(graphics);
                graphics.drawImage(cornerIcon, 2, 640 - cornerIcon.getHeight(), 0);
                break;
            case 3:
                playing = true;
                graphics.drawImage(ImageBank.getImage(ImageBank.GAME_BACKGROUND), 0, 0, 0);
                // Clouds drift 1 px per 200 ms. At the edge, x wraps to minus the image width and
                // that frame's draw is skipped. The right cloud is drawn 360 px left of its
                // counter, so it starts further off-screen.
                if (cloudLeftX < 360) {
                    graphics.drawImage(cloudLeft, cloudLeftX, 170 + cloudLeft.getHeight(), 20);
                } else {
                    cloudLeftX = -cloudLeft.getWidth();
                }
                if (cloudRightX < 720) {
                    graphics.drawImage(cloudRight, cloudRightX - 360, -50 + cloudRight.getHeight() + 170, 20);
                } else {
                    cloudRightX = -cloudRight.getWidth();
                }
                // While the slide runs, the banner, pointer and two panels are drawn shifted left
                // by slideOffset. Once 360 - slideOffset reaches 10, the banner settles at x 10
                // and panelShown turns true.
                if (360 - slideOffset > 10) {
                    graphics.drawImage(bannerImage, 360 - slideOffset, 165 + topBar.getHeight(), 17);
                    pointerSprite.setPosition(115 - slideOffset, 15 + topBar.getHeight() + 390);
                    pointerSprite.paint(graphics);
                    panelSprite.setPosition(130 - slideOffset, 160 + bannerImage.getHeight());
                    panelSprite.paint(graphics);
                    panelSprite.setPosition((bannerImage.getWidth() - 30) - slideOffset, 160 + bannerImage.getHeight());
                    panelSprite.paint(graphics);
                    panelShown = false;
                } else {
                    panelShown = true;
                    graphics.drawImage(bannerImage, 10, 165 + topBar.getHeight(), 17);
                }
                if (panelShown) {
                    graphics.drawImage(bottomBar, 0, 640 - bottomBar.getHeight() + 2, 0);
                    graphics.drawImage(topBar, 0, textY, 0);
                    // The texts follow textY here and endBarY in state 4, so they move with the top
                    // bar.
                    BitmapFont.drawString(graphics, timeText, 56, textY + 27, 4);
                    BitmapFont.drawString(graphics, scoreText, 165, textY + 27, 4);
                    graphics.setColor(255, 255, 214);
                    reelSprite.setPosition((360 - reelSprite.getTileWidth()) / 2, (640 - ((bottomBar.getHeight() * 4) / 5)) - reelSprite.getTileHeight());
                    reelSprite.paint(graphics);
                    if (showChoices) {
                        drawChoices(graphics, shownDigits);
                    }
                    // render, not checkAnswer, turns a result into the answering pause, so tick
                    // starts the 700 ms pause only after the result has been drawn once.
                    if (lastResult == 1) {
                        answering = true;
                    } else if (lastResult == 0) {
                        answering = true;
                    }
                    // A held button animates buttonSprite at its x (24, 134 or 244) and hides the
                    // sprite when it reaches frame 2. Only one button is drawn, with left checked
                    // first.
                    if (pressedLeft) {
                        if (buttonSprite.frameIndex < 3) {
                            buttonSprite.nextFrame();
                        }
                        buttonSprite.setPosition(24, 640 - bottomBar.getHeight() + 16);
                        buttonSprite.paint(graphics);
                        if (buttonSprite.frameIndex == 2) {
                            buttonSprite.setVisible(false);
                        }
                    } else if (pressedMid) {
                        if (buttonSprite.frameIndex < 3) {
                            buttonSprite.nextFrame();
                        }
                        buttonSprite.setPosition(134, 640 - bottomBar.getHeight() + 16);
                        buttonSprite.paint(graphics);
                        if (buttonSprite.frameIndex == 2) {
                            buttonSprite.setVisible(false);
                        }
                    } else if (pressedRight) {
                        if (buttonSprite.frameIndex < 3) {
                            buttonSprite.nextFrame();
                        }
                        buttonSprite.setPosition(244, 640 - bottomBar.getHeight() + 16);
                        buttonSprite.paint(graphics);
                        if (buttonSprite.frameIndex == 2) {
                            buttonSprite.setVisible(false);
                        }
                    }
                    drawCode(graphics);
                }
                break;
            case 4:
                // The end screen redraws the play scene with the banner settled and the top bar
                // and its texts at endBarY. The popup appears only once endBarY is strictly
                // greater than 213 plus its frame height.
                graphics.drawImage(ImageBank.getImage(ImageBank.GAME_BACKGROUND), 0, 0, 0);
                if (cloudLeftX < 360) {
                    graphics.drawImage(cloudLeft, cloudLeftX, 170 + cloudLeft.getHeight(), 20);
                } else {
                    cloudLeftX = -cloudLeft.getWidth();
                }
                if (cloudRightX < 720) {
                    graphics.drawImage(cloudRight, cloudRightX - 360, -50 + cloudRight.getHeight() + 170, 20);
                } else {
                    cloudRightX = -cloudRight.getWidth();
                }
                graphics.drawImage(bannerImage, 10, 165 + topBar.getHeight(), 17);
                graphics.drawImage(ImageBank.getImage(ImageBank.TOP_BAR), 0, endBarY, 0);
                graphics.drawImage(bottomBar, 0, 640 - bottomBar.getHeight(), 0);
                BitmapFont.drawString(graphics, timeText, 56, endBarY + 27, 4);
                BitmapFont.drawString(graphics, scoreText, 165, endBarY + 27, 4);
                if (endBarY > 213 + popupSprite.getTileHeight()) {
                    popupSprite.paint(graphics);
                }
                break;
        }
    }

    /**
     * Draws the first count answer tiles left to right from choiceStartX; a digit outside 1 to 6
     * draws nothing but still takes up its slot.
     */
    private void drawChoices(Graphics graphics, int count) {
        for (int i = 0; i < count; i++) {
            switch (answerDigits[i]) {
                case 1:
                    graphics.drawImage(this.tiles[0], choiceX, choiceY, 0x24);
                    break;
                case 2:
                    graphics.drawImage(this.tiles[1], choiceX, choiceY, 0x24);
                    break;
                case 3:
                    graphics.drawImage(this.tiles[2], choiceX, choiceY, 0x24);
                    break;
                case 4:
                    graphics.drawImage(this.tiles[3], choiceX, choiceY, 0x24);
                    break;
                case 5:
                    graphics.drawImage(this.tiles[4], choiceX, choiceY, 0x24);
                    break;
                case 6:
                    graphics.drawImage(this.tiles[5], choiceX, choiceY, 0x24);
                    break;
            }
            choiceX += choiceSpacing;
        }
        choiceX = choiceStartX;
    }

    /**
     * Uses the same digit-to-tile mapping as drawChoices and always draws three tiles at
     * codeStartX + 110 * i.
     */
    private void drawCode(Graphics graphics) {
        for (int i = 0; i < 3; i++) {
            switch (codeDigits[i]) {
                case 1:
                    graphics.drawImage(this.tiles[0], codeX, codeY, 0x24);
                    break;
                case 2:
                    graphics.drawImage(this.tiles[1], codeX, codeY, 0x24);
                    break;
                case 3:
                    graphics.drawImage(this.tiles[2], codeX, codeY, 0x24);
                    break;
                case 4:
                    graphics.drawImage(this.tiles[3], codeX, codeY, 0x24);
                    break;
                case 5:
                    graphics.drawImage(this.tiles[4], codeX, codeY, 0x24);
                    break;
                case 6:
                    graphics.drawImage(this.tiles[5], codeX, codeY, 0x24);
                    break;
            }
            codeX += codeSpacing;
        }
        codeX = codeStartX;
    }

    /**
     * Compares one picked digit with the next answer digit. A match advances answerStep and
     * reveals the matched prefix through shownDigits; the third match adds 100 points and sets
     * lastResult to 1. Any miss sets lastResult to 0, which blocks picks until the next code.
     * Example: for answer 642, picking 6 then 4 shows 1 and then 2 tiles, and picking 2 scores.
     */
    private void checkAnswer(int digit) {
        switch (answerStep) {
            case 0:
                if (digit == answerDigits[0]) {
                    answerStep++;
                    showChoices = true;
                    shownDigits = 1;
                } else {
                    lastResult = 0;
                }
                break;
            case 1:
                if (digit == answerDigits[1]) {
                    answerStep++;
                    showChoices = true;
                    shownDigits = 2;
                } else {
                    lastResult = 0;
                }
                break;
            case 2:
                if (digit == answerDigits[2]) {
                    answerStep++;
                    showChoices = true;
                    shownDigits = 3;
                    lastResult = 1;
                    score += 100;
                    scoreText = "" + score;
                } else {
                    lastResult = 0;
                }
                break;
        }
    }

    /**
     * Clears the scene's images, sprites, texts and strings so they can be reclaimed once the
     * scene is disposed.
     */
    public void releaseImages() {
        texts = null;
        upArrow = null;
        downArrow = null;
        cornerIcon = null;
        bannerImage = null;
        pointerImage = null;
        topBar = null;
        for (int i = 0; i < tiles.length; i++) {
            tiles[i] = null;
        }
        bottomBar = null;
        tileSprite = null;
        reelSprite = null;
        pointerSprite = null;
        tileImage = null;
        reelImage = null;
        scoreText = null;
        timeText = null;
        popupSprite = null;
        sliderLabel = null;
        panelSprite = null;
    }

    /**
     * Only drags inside x 20 to 340 and y 140 to 230 scroll the text pages. Moving below the press
     * point sets scrollingUp, and moving above it sets scrollingDown. update rewrites both flags
     * from the keys every frame.
     */
    void onDrag(int x, int y) {
        switch (this.state) {
            case 1:
                if (x > 20 && x < 340 && y > 140 && y < 230) {
                    if (y > touchY) {
                        slider.scrollingUp = true;
                        slider.scrollingDown = false;
                        dirty = true;
                    }
                    if (y < touchY) {
                        slider.scrollingUp = false;
                        slider.scrollingDown = true;
                        dirty = true;
                    }
                }
                break;
            case 2:
                if (x > 20 && x < 340 && y > 140 && y < 230) {
                    if (y > touchY) {
                        slider.scrollingUp = true;
                        slider.scrollingDown = false;
                        dirty = true;
                    }
                    if (y < touchY) {
                        slider.scrollingUp = false;
                        slider.scrollingDown = true;
                        dirty = true;
                    }
                }
                break;
        }
    }

    /**
     * Records the press point for onDrag. In play, the pause area and the three button areas are
     * checked; a button press only starts its highlight, and the pick itself is made on release.
     */
    void onPointerPressed(int x, int y) {
        touchX = x;
        touchY = y;
        switch (this.state) {
            case 3:
                if (x > 310 && x < 358 && y > 590 && y < 638) {
                    if (MainCanvas.musicOn) {
                        game.game.sound.stop();
                    }
                    game.game.pauseGame();
                } else if (x > 44 && x < 134 && y > 640 - bottomBar.getHeight() + 10 && y < 630) {
                    pressedLeft = true;
                    buttonSprite.setVisible(true);
                } else if (x > 154 && x < 244 && y > 640 - bottomBar.getHeight() + 10 && y < 630) {
                    pressedMid = true;
                    buttonSprite.setVisible(true);
                } else if (x > 264 && x < 354 && y > 640 - bottomBar.getHeight() + 10 && y < 630) {
                    pressedRight = true;
                    buttonSprite.setVisible(true);
                }
                if (x > 328 && x < 358 && y > 608 && y < 638) {
                    if (MainCanvas.musicOn) {
                        game.game.sound.stop();
                    }
                    game.game.pauseGame();
                }
                MainCanvas.resetKeys();
                break;
        }
    }

    /**
     * Touch counterpart of update: the corner icon area, widened by a 20 px margin, advances the
     * text pages. In play, a release over a button area submits that code digit under the same
     * conditions as the keys. Any exception thrown in these branches is caught and ignored.
     */
    void onPointerReleased(int x, int y) {
        try {
            switch (this.state) {
                case 1:
                    if (x > 2 && x < 2 + cornerIcon.getWidth() + 20 && y > 640 - cornerIcon.getHeight() - 20 && y < 640) {
                        state = 2;
                        slider = new ScrollingTextMenu(texts.getString(33), (byte) 11, 8, 120, 345, 120);
                        slider.setArrows(upArrow, downArrow);
                    }
                    break;
                case 2:
                    if (x > 2 && x < 2 + cornerIcon.getWidth() + 20 && y > 640 - cornerIcon.getHeight() - 20 && y < 640) {
                        state = 3;
                        timerStopped = false;
                        waiting = true;
                        panelShown = false;
                        System.gc();
                    }
                    MainCanvas.resetKeys();
                    break;
                case 3:
                    if (!answering && lastResult != 0 && !waiting) {
                        if (x > 44 && x < 134 && y > 640 - bottomBar.getHeight() + 10 && y < 630) {
                            pressedLeft = false;
                            checkAnswer(codeDigits[0]);
                        } else if (x > 154 && x < 244 && y > 640 - bottomBar.getHeight() + 10 && y < 630) {
                            pressedLeft = false;
                            checkAnswer(codeDigits[1]);
                        } else if (x > 264 && x < 354 && y > 640 - bottomBar.getHeight() + 10 && y < 630) {
                            pressedLeft = false;
                            checkAnswer(codeDigits[2]);
                        }
                    }
                    if (x > 328 && x < 358 && y > 608 && y < 638) {
                        if (MainCanvas.musicOn) {
                            game.game.sound.stop();
                        }
                        game.game.pauseGame();
                    }
                    MainCanvas.resetKeys();
                    // All press highlights end on any release in play, whether or not a pick was
                    // made.
                    pressedLeft = pressedMid = pressedRight = false;
                    break;
            }
        } catch (Exception e) {
        }
    }
}
