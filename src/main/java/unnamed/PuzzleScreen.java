/*
 * Runs a timed arithmetic round in which the player picks which of four operators joins two shown
 * numbers. The static state field drives three methods in step: update reads input, tick advances
 * time and changes state, and render draws. State 1 shows a greeting dialog, 2 a scrolling intro,
 * 4 slides the puzzle panel in, 3 is play against a countdown, and 5 shows the result panel and
 * then leaves the screen. Elapsed time is added to carry fields and spent in fixed steps.
 * newPuzzle builds each question, checkAnswer scores a pick against it, and about one second later
 * the next question replaces it.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PuzzleScreen {

    // References
    private GameApp game;

    // Timing
    private long tickCarry;
    /**
     * Each carry keeps the time left over below one step. tickCarry is shared by the timer
     * animation in states 1 and 2 and by the panel slide in state 4; phaseCarry drives the bar
     * sprite in state 3.
     */
    private long phaseCarry;

    // Game state
    public static int state;
    /**
     * Whole seconds left in the round. It is set to 30 or 60 by the constructor and lowered once
     * per wall-clock second in state 3; reaching 0 ends the round.
     */
    private int countdown;
    private int score;
    private boolean finished;
    /**
     * While true, states 1 and 2 step the timer sprite every 300 units of tick until it reaches
     * frame 8. Confirm and held scroll keys set it back to true.
     */
    private boolean timerAnimating = true;
    /**
     * Set after any operator pick. Together with choice being no longer -1 it blocks further picks
     * and starts the one-second wait before the next puzzle.
     */
    private boolean pendingAnswer;
    private int feedback = -1; // 0=wrong, 1=right, -1=none

    // Puzzle data
    private LocaleResources resources;
    private Random random;
    private int mode;   // 0=add, 1=sub, 2=mul, 3=div
    private int leftNum;
    private int rightNum;
    /**
     * Holds the result of leftNum and rightNum under mode. It is only displayed; the player is
     * scored on the operator, not on this number.
     */
    private int answer;
    private String leftText = null;
    private String rightText = null;
    private String equalsText = null;
    private String answerText = null;

    // Answer display
    private int choice = -1; // -1=no input, 0-3=chosen operator

    // Images
    private Image bgImage;
    /**
     * The four quarters of one sheet. Their order matches mode 0 to 3 in drawAnswer and the legend
     * in render, so the sheet layout decides which picture stands for each operator.
     */
    private Image quadTopLeft;
    private Image quadTopRight;
    private Image quadBottomLeft;
    private Image quadBottomRight;
    private Image tileImage;
    /**
     * Three frames stacked vertically; state 3 advances it one frame per 300 units of tick.
     */
    private AnimatedSprite barSprite;
    private Image barImage;
    /**
     * Nine frames laid side by side across the sheet width; states 1 and 2 run it up to frame 8
     * and then reset it to 0.
     */
    private AnimatedSprite timer;
    private Image timerSheet;
    private Image backImage;
    private Image menuImageA;
    private Image menuImageB;
    private Image correctImage;
    private Image wrongImage;

    // UI text
    private String timeText;
    private String scoreText;
    private ScrollText introText;

    // Panel transition state
    private int leftX;
    /**
     * leftX and rightY form the clip origin for the state 4 slide. leftX starts one panel width to
     * the right of 100 and moves left; rightY starts one panel height above 36 and moves down.
     * Both stop at the panel's fixed draw position (100,36), moving by widthStep and heightStep.
     */
    private int rightY;
    private int widthStep;
    private int heightStep;

    // Shake effect
    private long shakeCarry;
    /**
     * Vertical offset applied to the track image and to the clock and score text in state 3. It is
     * 1 normally and flickers to 5 during the last five seconds.
     */
    private int shakeOffset = 1;

    // Answer delay and game over flow
    private long startTime;
    private long secondCarry;
    private int secondTicks;
    /**
     * Counts ticks, not time, spent in state 5; after 60 ticks the screen is left.
     */
    private int counter;
    private AnimatedSprite panel;
    /**
     * Drop distance of the track image and the clock and score text in state 5, growing by 5 per
     * tick.
     */
    private int panelY;

    /**
     * Marks that the game-over track has been requested, so later ticks in state 5 skip the
     * request.
     */
    private boolean sentFlag;

    /*
     * Constructor
     */
    public PuzzleScreen(GameApp game) {
        this.counter = 0;
        this.countdown = 60;
        this.secondTicks = 0;
        this.game = game;
        this.random = new Random();

        // score is still 0 here, so the text starts as "0".
        this.scoreText = "" + score;

        // Load quadrant background image and crop into 4 pieces
        this.bgImage = Assets.getImage(Assets.IMG_QUAD_SHEET);
        // Integer halves: with an odd width or height, the last column or row of the sheet falls
        // outside all four pieces.
        int halfW = bgImage.getWidth() / 2;
        int halfH = bgImage.getHeight() / 2;
        this.quadTopLeft = Assets.crop(
                bgImage, 0, 0, halfW, halfH,
                0);
        this.quadTopRight = Assets.crop(
                bgImage, halfW, 0, halfW, halfH,
                0);
        this.quadBottomLeft = Assets.crop(
                bgImage, 0, halfH, halfW, halfH,
                0);
        this.quadBottomRight = Assets.crop(
                bgImage, halfW, halfH, halfW, halfH,
                0);

        // Load question tile
        this.tileImage = Assets.getImage(Assets.IMG_TILE);

        // Load animated progress bar sprite
        this.barImage = Assets.getImage(Assets.IMG_BAR_SHEET);
        this.barSprite = new AnimatedSprite(
                barImage,
                barImage.getWidth(),
                barImage.getHeight() / 3);
        this.barImage = null;

        // Load animated game over panel sprite
        Image panelSheet = Assets.getImage(Assets.IMG_TIMER_SHEET);
        // Six frames stacked vertically; state 5 steps through them up to frame 5.
        this.panel = new AnimatedSprite(
                panelSheet,
                panelSheet.getWidth(),
                panelSheet.getHeight() / 6);

        // Load answer feedback overlay images
        try {
            // A load failure here is ignored and construction continues.
            this.correctImage = Assets.getImage(Assets.IMG_CORRECT);
            this.wrongImage = Assets.getImage(Assets.IMG_WRONG);
        } catch (Exception ex) {
        }

        // Generate first puzzle
        newPuzzle();

        // Set after newPuzzle; only render reads it.
        this.equalsText = "=";

        // Load animated timer digits
        this.timerSheet = Assets.getImage(Assets.IMG_DIGITS);
        // Frame width is a ninth of the sheet width, so the digits sheet must hold nine equal
        // columns.
        this.timer = new AnimatedSprite(
                timerSheet,
                timerSheet.getWidth() / 9,
                timerSheet.getHeight());
        this.timerSheet = null;

        // Load UI chrome images
        this.menuImageB = Assets.getImage(Assets.IMG_OPTION_B);
        this.menuImageA = Assets.getImage(Assets.IMG_OPTION_A);
        this.backImage = Assets.getImage(Assets.IMG_BOTTOM_LEFT);

        // Set countdown for game mode vs puzzle mode
        this.countdown = 60;
        this.resources = LocaleResources.getInstance();

        // Coming from MenuScreen's confirm gives a 30-second round that starts straight at the
        // intro text in state 2. Otherwise the round lasts 60 seconds and starts at the greeting
        // dialog in state 1.
        if (MenuScreen.selected) {
            this.countdown = 30;
            state = 2;
            this.introText = new ScrollText(
                    resources.getString(31),
                    (byte) 11, -3, 36, 215, 47);
            this.introText.setArrows(menuImageA, menuImageB);
        } else {
            this.countdown = 60;
            state = 1;
        }

        // Both possible starting values have two digits, so no zero padding is needed here.
        this.timeText = "" + countdown;
    }

    /*
     * Input handler per state
     */
    public final void update() {
        // Only input is handled here; all timing and state changes driven by the clock happen in
        // tick.
        switch (state) {
        // Puzzle mode
        case 1:
            // A confirm moves to state 2 and builds the intro text there; the timer animation
            // restarts for the new page.
            if (MainCanvas.isPressed(131072)
                    || MainCanvas.isPressed(16)
                    || MainCanvas.isPressed(1024)) {
                this.timerAnimating = true;
                state = 2;
                this.introText = new ScrollText(
                        resources.getString(31),
                        (byte) 11, -3, 36, 215, 47);
                this.introText.setArrows(menuImageA, menuImageB);
                MainCanvas.clearInput();
            }
            // These held-key checks still run in the same call after a confirm, and they always
            // act on MenuScreen2's shared greeting dialog, not on this screen's intro text.
            if (MainCanvas.isHeld(2)
                    || MainCanvas.isHeld(8192)) {
                MenuScreen2.greetingDialog.autoScroll = true;
                MenuScreen2.greetingDialog.updateDirection();
                this.timerAnimating = true;
            } else {
                MenuScreen2.greetingDialog.autoScroll = false;
            }
            if (MainCanvas.isHeld(1)
                    || MainCanvas.isHeld(128)) {
                MenuScreen2.greetingDialog.scrollEnabled = true;
                MenuScreen2.greetingDialog.updateDirection();
                this.timerAnimating = true;
            } else {
                MenuScreen2.greetingDialog.scrollEnabled = false;
            }
            break;

        // Transition to game - skip on input
        case 2:
            // A confirm starts the slide. Start offsets and step sizes come from the panel image
            // size: for a 120x80 panel, leftX is 220, rightY is -44, widthStep is 24 and
            // heightStep is 10.
            if (MainCanvas.isPressed(131072)
                    || MainCanvas.isPressed(16)
                    || MainCanvas.isPressed(1024)) {
                state = 4;
                this.leftX = 100 + Assets.getImage(
                        Assets.IMG_PANEL).getWidth();
                this.rightY = 36 - Assets.getImage(
                        Assets.IMG_PANEL).getHeight();
                this.widthStep = Assets.getImage(
                        Assets.IMG_PANEL).getWidth() / 5;
                this.heightStep = Assets.getImage(
                        Assets.IMG_PANEL).getHeight() / 8;
                // States 3 to 5 never draw the intro text, the help images or the timer, so these
                // references are dropped here; the timer must not be used after this point.
                this.introText.release();
                Assets.releaseAll();
                this.backImage = null;
                this.menuImageB = null;
                this.menuImageA = null;
                this.timer = null;
                System.gc();
                System.currentTimeMillis();
                MainCanvas.clearInput();
            }
            if (MainCanvas.isHeld(2)
                    || MainCanvas.isHeld(8192)) {
                this.introText.autoScroll = true;
                this.introText.updateDirection();
                this.timerAnimating = true;
            } else {
                this.introText.autoScroll = false;
            }
            if (MainCanvas.isHeld(1)
                    || MainCanvas.isHeld(128)) {
                this.introText.scrollEnabled = true;
                this.introText.updateDirection();
                this.timerAnimating = true;
            } else {
                this.introText.scrollEnabled = false;
            }
            break;

        //Gameplay state
            case 3:
            //If menu button was pressed , return main manu
            if (MainCanvas.isPressed(262144)) {
                // This is the same key code MenuScreen treats as its menu key. The navigator is
                // paused only when fastMode is set, before the canvas returns to the menu.
                if (MainCanvas.fastMode) {
                    this.game.canvas.navigator.pause();
                }
                this.game.canvas.returnToMenu();
            } else {
                //If a answer key has been pressed evaluate the response for the puzzle
                if (!MainCanvas.isPressed(131072)
                        && !MainCanvas.isPressed(16)
                        && !MainCanvas.isPressed(1024)) {
                    if (MainCanvas.isPressed(64)) {
                        if (this.choice == -1) {
                            this.choice = 0;
                            this.checkAnswer();
                            this.pendingAnswer = true;
                        }
                    } else if (MainCanvas.isPressed(128)) {
                        if (this.choice == -1) {
                            this.choice = 1;
                            this.checkAnswer();
                            this.pendingAnswer = true;
                        }
                    } else if (MainCanvas.isPressed(256)) {
                        if (this.choice == -1) {
                            this.choice = 2;
                            this.checkAnswer();
                            this.pendingAnswer = true;
                        }
                    } else if (MainCanvas.isPressed(512)
                            && this.choice == -1) {
                        this.choice = 3;
                        this.checkAnswer();
                        this.pendingAnswer = true;
                    }
                }
            }
            // Input is cleared on every state 3 update; states 1 and 2 clear it only after a
            // confirm.
            MainCanvas.clearInput();
        default:
            break;
        }
    }

    /*
     * Main game loop - dispatches to current state
     */
    public final void tick(long tick) {
        // tick is added to a carry and divided by the step length, so it is treated as elapsed
        // time in the same unit as those steps.
        switch (state) {
        // Puzzle mode - update dialog and timer animation
        case 1:
            MenuScreen2.greetingDialog.advance(tick);
            if (this.timerAnimating) {
                // Carry example: with tickCarry 250 and tick 100, frameDelta is 1 and the carry
                // becomes 50. Only one frame is advanced even when frameDelta is larger than 1.
                long frameDelta = (tickCarry + tick) / 300L;
                tickCarry = tickCarry
                        + tick - frameDelta * 300L;
                if (frameDelta > 0L) {
                    this.timer.nextFrame();
                    // Reaching frame 8 wraps to 0 and stops the animation, so it plays once each
                    // time timerAnimating is set.
                    if (this.timer.frame == 8) {
                        this.timer.frame = 0;
                        this.timerAnimating = false;
                    }
                }
                return;
            }
            break;

        // Transition to game - scroll the intro text
        case 2:
            this.introText.advance(tick);
            if (this.timerAnimating) {
                long frameDelta = (tickCarry + tick) / 300L;
                tickCarry = tickCarry
                        + tick - frameDelta * 300L;
                if (frameDelta > 0L) {
                    this.timer.nextFrame();
                    if (this.timer.frame == 8) {
                        this.timer.frame = 0;
                        this.timerAnimating = false;
                    }
                }
                return;
            }
            break;

        //Gameplay state
            case 3:
            if (!this.finished) {
                MainCanvas.active = true;
                // The bar sprite steps once for each 300 units of tick carried, independently of
                // the one-second clock.
                long frameDelta = (phaseCarry + tick) / 300L;
                phaseCarry = phaseCarry
                        + tick - frameDelta * 300L;
                if (frameDelta > 0L) {
                    this.barSprite.nextFrame();
                }

                //check for timer, shake can redraw faster if clock is down to 5
                if (this.countdown <= 5) {
                    long gameDelta = (shakeCarry + tick) / 100L;
                    shakeCarry = shakeCarry
                            + tick - gameDelta * 100L;
                    if (gameDelta == 0L) {
                        this.shakeOffset = 5;
                    } else {
                        this.shakeOffset = 1;
                    }
                    // This runs on each tick while the clock shows 5, as long as
                    // MainCanvas.enabled is set.
                    if (this.countdown == 5
                            && MainCanvas.enabled) {
                        this.game.canvas.startLoading();
                    }
                }

                //Update timer every second
                if (System.currentTimeMillis()
                        - MainCanvas.lastTick > 1000L) {
                    //Restart the music if flagged, otherwise unmute and rewind it
                    if (MainCanvas.fastMode && MainCanvas.active
                            && this.game.canvas.game.buttonUpImage) {
                        this.game.canvas.navigator.load((byte) 2);
                        this.game.canvas.navigator.prepare();
                        this.game.canvas.navigator.resume();
                        this.game.canvas.game.buttonUpImage = false;
                    } else if (MainCanvas.fastMode) {
                        this.game.canvas.navigator.unmute();
                        this.game.canvas.navigator.rewind(0L);
                    }
                    MainCanvas.lastTick = System.currentTimeMillis();
                    this.countdown--;
                    // Values under 10 get one leading zero, so 9 shows as "09".
                    if (this.countdown < 10)
                        this.timeText =
                                "0" + this.countdown;
                    else
                        this.timeText =
                                "" + this.countdown;
                    if (this.countdown == 5) {
                        this.startTime =
                                System.currentTimeMillis();
                    }
                }

                //Update gameplay when timer hits 0
                if (this.countdown == 0) {
                    //Stop the audio and log the score
                    if (MainCanvas.fastMode) {
                        this.game.canvas.navigator.load((byte) 3);
                        this.game.canvas.navigator.stop();
                    }
                    GameApp.recordScore(0, this.score);
                    System.currentTimeMillis();
                    this.panel.setPosition(
                            (320
                                    - this.panel.getWidth()) / 2,
                            80);
                    this.counter = 0;
                    this.panelY = 0;
                    this.finished = true;
                    state = 5;
                    MainCanvas.active = false;
                }
            }

            //After an answer, wait a second and show the next puzzle
            if (this.pendingAnswer && !this.finished) {
                long frameDelta = (secondCarry + tick) / 1000L;
                secondCarry = secondCarry
                        + tick - frameDelta * 1000L;
                if (frameDelta > 0L) {
                    this.secondTicks++;
                }
                if (this.secondTicks > 0) {
                    this.secondTicks = 0;
                    this.feedback = -1;
                    this.choice = -1;
                    this.pendingAnswer = false;
                    this.newPuzzle();
                }
            }
            // Returning here keeps state 3 from reaching the default branch.
            return;

        // Transition to state 3 - slide panel in
        case 4: {
            // Each 100-unit step moves both edges, snapping to the target once within one step.
            // With the 120x80 example, leftX goes 220, 196, 172, 148, 124, 100 and rightY goes
            // -44, -34 and so on up to 26, then 36, so play starts after eight steps.
            long frameDelta = (tickCarry + tick) / 100L;
            tickCarry = tickCarry
                    + tick - frameDelta * 100L;
            if (frameDelta > 0L) {
                if (this.leftX > 100 + this.widthStep) {
                    this.leftX -= this.widthStep;
                } else {
                    this.leftX = 100;
                }
                if (this.rightY < 36 - this.heightStep) {
                    this.rightY += this.heightStep;
                } else {
                    this.rightY = 36;
                }
                // Play starts only after both edges arrive. Music track 2 starts here when
                // fastMode is set.
                if (this.leftX <= 100 && this.rightY >= 36) {
                    state = 3;
                    // lastTick is reset so the first countdown second is measured from the moment
                    // play begins, not from before the slide.
                    MainCanvas.lastTick =
                            System.currentTimeMillis();
                    if (MainCanvas.fastMode) {
                        this.game.canvas.navigator.load((byte) 2);
                        this.game.canvas.navigator.prepare();
                        this.game.canvas.navigator.resume();
                    }
                }
            }
            return;
        }

        // Game over - slide panel in, score, transition to menu or result
        case 5:
            // Track 3 is requested again until the navigator reports that it is playing.
            if (!this.sentFlag && MainCanvas.fastMode) {
                while (!game.canvas.navigator.isPlaying()) {
                    this.game.canvas.navigator.play((byte) 3, 1);
                    this.sentFlag = true;
                }
            }
            // For the first 60 ticks the track image drops by 5 per tick until it passes 80 plus
            // the panel height; after that, every fifth tick advances the panel frame, which stops
            // at 5. The tick on which panelY first becomes 5 can return early after startLoading.
            if (this.counter < 60) {
                this.counter++;
                if (this.panelY < 80 + this.panel.getHeight()) {
                    this.panelY += 5;
                    if (this.panelY == 5
                            && MainCanvas.enabled) {
                        this.game.canvas.startLoading();
                        return;
                    }
                } else if (this.counter % 5 == 0) {
                    if (this.panel.frame < 5)
                        this.panel.nextFrame();
                    else
                        this.panel.frame = 5;
                    return;
                }
            } else {
                // The exit depends on the static menu flag: the menu path restarts the game and
                // returns the canvas to state 3 with MenuScreen2 in state 12, and the other path
                // switches the game to scene 2. Both record the score again.
                if (MenuScreen.selected) {
                    this.game.restart();
                    GameApp.recordScore(0, this.score);
                    this.game.canvas.state = 3;
                    MenuScreen2.state = 12;
                    this.game.canvas.game.loadImages();
                } else {
                    this.game.setScene(2);
                    this.game.scene = 6;
                    GameApp.recordScore(0, this.score);
                }
                if (MainCanvas.fastMode) {
                    this.game.canvas.navigator.stop();
                }
                this.game.clearScene(1);
                Assets.releaseAll();
                // game is set to null here, so this instance must not be ticked again afterwards.
                this.game = null;
                System.gc();
            }
        default:
            break;
        }
    }

    /*
     * Render current state
     */
    public final void render(Graphics graphics) {
        // Uses the same state numbers as tick and update, so each state's drawing matches what
        // tick prepares for it.
        switch (state) {
        // Puzzle mode - timer with greeting dialog
        case 1:
            graphics.drawImage(
                    Assets.getImage(Assets.IMG_BACKGROUND),
                    0, 0, 0);
            this.timer.setPosition(220, 174);
            this.timer.draw(graphics);
            MenuScreen2.greetingDialog.render(graphics);
            graphics.drawImage(this.backImage,
                    2, 240 - this.backImage.getHeight(), 0);
            return;

        // Transition to game - intro text with header
        case 2:
            graphics.drawImage(
                    Assets.getImage(Assets.IMG_BACKGROUND),
                    0, 0, 0);
            // The header x is (320 - 2 * width) / 3; for a width of 60 that gives 66. Its y places
            // it one font height plus 5 above the intro area, which starts at 36.
            TextRenderer.draw(graphics,
                    resources.getString(44),
                    (320
                            - (TextRenderer.width(
                                    resources.getString(
                                            44),
                                    (byte) 6) << 1))
                            / 3,
                    36 - (TextRenderer.height(6) + 5),
                    6);
            this.timer.setPosition(220, 174);
            this.timer.draw(graphics);
            this.introText.render(graphics);
            graphics.drawImage(this.backImage,
                    2, 240 - this.backImage.getHeight(), 0);
            return;

        //Gameplay
            case 3:
            graphics.drawImage(
                    Assets.getImage(Assets.IMG_BACKGROUND_ALT),
                    0, 0, 0);
            this.barSprite.setPosition(76, 28);
            this.barSprite.draw(graphics);
            // Drawing the track at the shake offset makes it jump during the last five seconds.
            graphics.drawImage(
                    Assets.getImage(Assets.IMG_TRACK),
                    0, shakeOffset, 0);
            graphics.drawImage(
                    Assets.getImage(Assets.IMG_PANEL),
                    100, 36, 0);
            //Draw equasion
            TextRenderer.draw(graphics,
                    this.leftText, 116, 108, 3);
            // The equation runs left to right from x 116: the left number, a 7-pixel gap, the
            // tile, a 7-pixel gap, the right number, then "=" and the answer, each after a further
            // 7-pixel gap.
            TextRenderer.draw(graphics,
                    this.rightText,
                    116
                            + TextRenderer.width(this.leftText, (byte) 3)
                            + 14 + this.tileImage.getWidth(),
                    108, 3);
            TextRenderer.draw(graphics,
                    this.equalsText,
                    116
                            + TextRenderer.width(this.leftText, (byte) 3)
                            + 21 + this.tileImage.getWidth()
                            + TextRenderer.width(this.rightText, (byte) 3), 108,
                    3);
            TextRenderer.draw(graphics,
                    this.answerText,
                    116
                            + TextRenderer.width(this.leftText, (byte) 3)
                            + 28 + this.tileImage.getWidth()
                            + TextRenderer.width(this.rightText, (byte) 3)
                            + TextRenderer.width(this.equalsText, (byte) 3), 108,
                    3);
            //Draw  Time
            TextRenderer.draw(graphics,
                    this.timeText, 23 + (11 - TextRenderer.width(
                            this.timeText, (byte) 4) / 2),
                    12 + this.shakeOffset, 4);
            //Draw score
            TextRenderer.draw(graphics,
                    this.scoreText, 57 + (29 - TextRenderer.width(this.scoreText, (byte) 4) / 2),
                    12 + 1 + this.shakeOffset, 4);

            //Operator choices
            graphics.drawImage(this.quadTopLeft, 15, 190, 0);
            // The legend lays the four quarters out left to right at 30-pixel spacing in mode
            // order 0 to 3, the same order as the keys mapped to choices in update.
            graphics.drawImage(this.quadTopRight, 45, 190, 0);
            graphics.drawImage(this.quadBottomLeft, 75, 190, 0);
            graphics.drawImage(this.quadBottomRight, 105, 190, 0);

            // Once an answer is picked, the true operator replaces the tile and a right or wrong
            // overlay is added. Anchor 20 on the tile is TOP|LEFT in MIDP, the same placement as
            // the 0 used elsewhere.
            if (this.feedback == 0) {
                drawAnswer(graphics);
                graphics.drawImage(this.wrongImage, 134, 73, 0);
            } else if (this.feedback == 1) {
                drawAnswer(graphics);
                graphics.drawImage(this.correctImage, 134, 73, 0);
            } else {
                graphics.drawImage(this.tileImage,
                        TextRenderer.width(this.leftText, (byte) 3) + 116
                                + 7,
                        103, 20);
            }
            return;

        // Transition to state 3 - panel sliding in
        case 4:
            graphics.drawImage(
                    Assets.getImage(Assets.IMG_BACKGROUND_ALT),
                    0, 0, 0);
            this.barSprite.setPosition(76, 28);
            this.barSprite.draw(graphics);
            graphics.drawImage(
                    Assets.getImage(Assets.IMG_TRACK),
                    0, 1, 0);
            // The clip starts at (leftX, rightY), so only the part of the panel to the right of
            // and below that point shows; as the point moves to (100,36) the whole panel appears.
            // The clip is then reset to the full 320x240 area.
            graphics.setClip(this.leftX, this.rightY,
                    100 + Assets.getImage(
                                    Assets.IMG_PANEL).getWidth(),
                    36 + Assets.getImage(
                                    Assets.IMG_PANEL).getHeight());
            graphics.drawImage(
                    Assets.getImage(Assets.IMG_PANEL),
                    100, 36, 0);
            graphics.setClip(0, 0,
                    320,
                    240);
            return;

        // Game over - score panel sliding down
        case 5:
            graphics.drawImage(
                    Assets.getImage(Assets.IMG_BACKGROUND_ALT),
                    0, 0, 0);
            this.barSprite.setPosition(76, 28);
            this.barSprite.draw(graphics);
            graphics.drawImage(
                    Assets.getImage(Assets.IMG_PANEL),
                    100, 36, 0);
            // The track image and the clock and score text drop together by panelY, and the result
            // panel appears only once panelY passes 110.
            graphics.drawImage(
                    Assets.getImage(Assets.IMG_TRACK),
                    0, this.panelY, 0);
            TextRenderer.draw(graphics,
                    this.timeText, 23 + (11 - TextRenderer.width(
                            this.timeText, (byte) 4) / 2),
                    12 + this.panelY,
                    4);
            TextRenderer.draw(graphics,
                    this.scoreText,
                    57 + (29 - TextRenderer.width(this.scoreText, (byte) 4) / 2),
                    12 + 1 + this.panelY,
                    4);
            if (this.panelY > 110)
                this.panel.draw(graphics);
            return;
        default:
            return;
        }
    }

    /*
     * Release resources and clear game data
     */
    public final void release() {
        // After this call, render and newPuzzle must not run, since they dereference the fields
        // cleared here.
        this.resources = null;
        this.random = null;
        this.bgImage = null;
        this.quadTopLeft = null;
        this.quadTopRight = null;
        this.quadBottomLeft = null;
        this.quadBottomRight = null;
        this.tileImage = null;
        this.leftText = null;
        this.rightText = null;
        this.equalsText = null;
        this.answerText = null;
        this.timer = null;
        this.timerSheet = null;
        this.scoreText = null;
        this.timeText = null;
        this.backImage = null;
        this.menuImageA = null;
        this.menuImageB = null;
        this.panel = null;
    }

    /*
     * Generate a new math puzzle
     */
    private void newPuzzle() {
        this.feedback = -1;   // Clear previous feedback
        try {
            this.leftNum = this.random.nextInt();
            // Both operands end in 0 to 98, and a zero is replaced (the left by 9, the right by
            // 3), so each starts in 1 to 98.
            this.leftNum = Math.abs(this.leftNum) % 99;
            this.rightNum = this.random.nextInt();
            this.rightNum = Math.abs(this.rightNum) % 99;
            if (this.leftNum == 0)
                this.leftNum = 9;
            if (this.rightNum == 0)
                this.rightNum = 3;

            this.mode = 0;
            this.mode = this.random.nextInt();
            // mode is 0 to 3 and also serves as the correct choice for checkAnswer.
            this.mode = Math.abs(this.mode) % 4;

            switch (this.mode) {
            //Addition
                case 0:
                this.answer = this.leftNum + this.rightNum;
                // A sum of 100 or more halves both operands with integer division: 70 + 45 = 115
                // becomes 35 + 22 = 57. Even 98 + 98 drops to 49 + 49 = 98, so sums always stay
                // under 100.
                if (this.answer >= 100) {
                    this.leftNum /= 2;
                    this.rightNum /= 2;
                }
                this.answer = this.leftNum + this.rightNum;
                break;

            //Subtraction
                case 1:
                // Otherwise the operands are swapped by addition and subtraction without a
                // temporary, so the result is never negative: 12 and 40 become 40 - 12 = 28. Equal
                // operands give 0.
                if (this.leftNum > this.rightNum) {
                    this.answer = this.leftNum - this.rightNum;
                } else {
                    this.leftNum += this.rightNum;
                    this.rightNum = this.leftNum - this.rightNum;
                    this.leftNum -= this.rightNum;
                    this.answer = this.leftNum - this.rightNum;
                }
                break;

            //Multiplication
                case 2:
                // A product of 100 or more divides the larger operand by the smaller, turning a
                // quotient of 1 into 3 or 5, and does this once more if needed: 40 x 7 becomes 5 x
                // 7 = 35, and 12 x 12 becomes 12 x 5 = 60. Any 0 or 1 left over falls back to 18 x
                // 3.
                if (this.leftNum * this.rightNum >= 100) {
                    if (this.leftNum > this.rightNum) {
                        this.leftNum /= this.rightNum;
                        if (this.leftNum == 1) {
                            this.leftNum = 3;
                        }
                    } else {
                        this.rightNum /= this.leftNum;
                        if (this.rightNum == 1)
                            this.rightNum = 5;
                    }
                    if (this.leftNum * this.rightNum >= 100) {
                        if (this.leftNum > this.rightNum) {
                            this.leftNum /= this.rightNum;
                        } else {
                            this.rightNum /= this.leftNum;
                        }
                    }
                    if (this.leftNum == 1 || this.rightNum == 1
                            || this.leftNum == 0 || this.rightNum == 0) {
                        this.leftNum = 18;
                        this.rightNum = 3;
                    }
                    this.answer = this.leftNum * this.rightNum;

                } else if (this.leftNum == 1 || this.rightNum == 1
                        || this.leftNum == 0 || this.rightNum == 0) {
                    this.leftNum = 18;
                    this.rightNum = 3;
                }
                // Recomputed on both paths; small products with a 0 or 1 operand also become 18 x
                // 3 = 54.
                this.answer = this.leftNum * this.rightNum;
                break;

            //Division
                case 3:
                // Division keeps the left operand a multiple of the right one, so the answer is
                // whole. The larger value becomes the dividend and is rounded down to a multiple;
                // below 50 it is then scaled by a random factor of 0 to 2, 0 to 3 or 0 to 5 by
                // size. For example, 47 and 10 gives 40, which times 0 falls back to 18 / 3.
                if (this.rightNum > this.leftNum) {
                    // Swap so leftNum >= rightNum
                    int temp = this.rightNum;
                    this.rightNum = this.leftNum;
                    this.leftNum = temp;
                    if (this.leftNum % this.rightNum != 0) {
                        this.leftNum -= this.leftNum % this.rightNum;
                        if (this.leftNum > 33 && this.leftNum < 50) {
                            this.leftNum *= Math.abs(
                                    this.random.nextInt()) % 3;
                        } else if (this.leftNum >= 20 && this.leftNum <= 33) {
                            this.leftNum *= Math.abs(
                                    this.random.nextInt()) % 4;
                        } else if (this.leftNum < 20) {
                            this.leftNum *= Math.abs(
                                    this.random.nextInt()) % 6;
                        }
                        if (this.leftNum == 1 || this.rightNum == 1
                                || this.leftNum == 0 || this.rightNum == 0) {
                            this.leftNum = 18;
                            this.rightNum = 3;
                        }
                        this.answer = this.leftNum / this.rightNum;
                    } else {
                        if (this.leftNum == 1 || this.rightNum == 1
                                || this.leftNum == 0 || this.rightNum == 0) {
                            this.leftNum = 18;
                            this.rightNum = 3;
                        }
                        this.answer = this.leftNum / this.rightNum;
                    }
                } else if (this.leftNum % this.rightNum != 0) {
                    // Same rounding without a swap: 77 and 9 gives 72, which at 50 or more is
                    // kept, so the answer is 8.
                    this.leftNum -= this.leftNum % this.rightNum;
                    if (this.leftNum > 33 && this.leftNum < 50) {
                        this.leftNum *= Math.abs(
                                this.random.nextInt()) % 3;
                    } else if (this.leftNum >= 20 && this.leftNum <= 33) {
                        this.leftNum *= Math.abs(
                                this.random.nextInt()) % 4;
                    } else if (this.leftNum < 20) {
                        this.leftNum *= Math.abs(
                                this.random.nextInt()) % 6;
                    }
                    if (this.leftNum == 1 || this.rightNum == 1
                            || this.leftNum == 0 || this.rightNum == 0) {
                        this.leftNum = 18;
                        this.rightNum = 3;
                    }
                    this.answer = this.leftNum / this.rightNum;
                } else {
                    if (this.leftNum == 1 || this.rightNum == 1
                            || this.leftNum == 0 || this.rightNum == 0) {
                        this.leftNum = 18;
                        this.rightNum = 3;
                    }
                    this.answer = this.leftNum / this.rightNum;
                }
                break;
            }

            // The texts start empty inside the try, and a zero prefix is added below for values
            // under 10.
            this.leftText = "";
            this.rightText = "";
            this.answerText = "";
        } catch (Exception ex) {
            System.out.println(
                    "Ex======= " + ex);
        }

        // Format display text with leading zero for single digits
        if (this.leftNum < 10)
            this.leftText = "0";
        if (this.rightNum < 10)
            this.rightText = "0";
        if (this.answer < 10)
            this.answerText = "0";

        // The number is appended to the "" or "0" prefix chosen above, so 7 shows as "07" and 0 as
        // "00".
        this.leftText = this.leftText + this.leftNum;
        this.rightText = this.rightText + this.rightNum;
        this.answerText = this.answerText + this.answer;
    }

    /*
     * Compare player choice against the puzzle's operator
     */
    private void checkAnswer() {
        // Only the operator is checked. A right pick adds 100 and refreshes scoreText; a wrong
        // pick changes no score and only sets the feedback.
        if (this.choice == this.mode) {
            this.feedback = 1;
            this.score += 100;
            this.scoreText = "" + this.score;
        } else {
            this.feedback = 0;
        }
    }

    /*
     * Draw the correct operator between the operands
     */
    private void drawAnswer(Graphics g) {
        // Draws the quarter for the puzzle's true mode just after the left number at y 108, so the
        // shown operator is the correct one whatever the player picked.
        switch (mode) {
        case 0:
            g.drawImage(quadTopLeft,
                    116
                            + TextRenderer.width(leftText, (byte) 3)
                            + 14,
                    108, 0);
            break;
        case 1:
            g.drawImage(quadTopRight,
                    116
                            + TextRenderer.width(leftText, (byte) 3)
                            + 14,
                    108, 0);
            break;
        case 2:
            g.drawImage(quadBottomLeft,
                    116
                            + TextRenderer.width(leftText, (byte) 3)
                            + 14,
                    108, 0);
            break;
        case 3:
            g.drawImage(quadBottomRight,
                    116
                            + TextRenderer.width(leftText, (byte) 3)
                            + 14,
                    108, 0);
            break;
        }
    }
}
