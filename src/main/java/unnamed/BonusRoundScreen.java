package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bonus round screen with four states. States 1 and 2 show rules text. State 3 is a timed round
 * where the player picks the slot holding the image that matches the top icon. State 4 plays the
 * outro and then leaves.
 */
public final class BonusRoundScreen {
    private GameApp game;

    public int state;                 // 1–4, mode selector

    private ScrollText rules;         // rules text area
    private LocaleResources strings;  // localized strings

    // Common assets
    private Image btnUp, btnDown, footer;

    // Mode-1 assets
    private AnimatedSprite pulse;               // pulse ring animation
    private Image pulseSheet;
    private Image[] topIcons = new Image[6];    // icons shown beside the slots
    private Image[] reelIcons = new Image[6];   // images drawn in the slots

    // Round layout (changes each round)
    private Image topIcon, reel0, reel1, reel2;
    private int layout, variant;            // selects icon set / slot arrangement
    private Random rng;

    // Position of the top icon
    private int sideX = 0, sideY = 0;
    private Image timerImg;
    private AnimatedSprite timerSprite;     // animated strip at the bottom of the screen

    // Feedback and timing accumulators
    private boolean active;                 // true while the pick feedback is shown
    private long elapsedA, elapsedB, elapsedC;
    private int flashTicks;

    private int picked = -1;        // 1 = last pick was correct, 0 = wrong, -1 before the first pick
    private int correct = 0;        // slot (1–3) that holds reel0
    private int input = -1;          // slot the player picked, -1 until chosen

    private int score = 0;          // current round score (+100 per correct pick)
    private int timeLeft;           // seconds remaining on the countdown
    private boolean over;           // true when no countdown is running
    /**
     * Rebuilt only when score changes, so render does not build a string every frame.
     */
    private String scoreStr = new StringBuffer().append("").append(score).toString();
    private String timerStr;        // latest time string shown on the HUD

    // Slot positions
    private int lx = 95, rx = 54, cx = 129;
    /**
     * Slot 1 is (lx, ly), slot 2 is (rx, ry) and slot 3 is (cx, cy). Keys 64, 128 and 256 pick
     * them in that order in state 3.
     */
    private int ly = 146, ry = 188, cy = 188;

    // Celebration animation played on time-out
    private AnimatedSprite cheer;
    private int cheerFrames = 0;            // total ticks the outro plays (stops at 60)
    private int cy1;                             // Y offset of the HUD during the outro

    // Rules text for the current level
    private String rulesText;

    private Image rightMark, wrongMark;          // feedback icons shown after a pick
    private int hudY = 1;                        // Y offset of the HUD, shakes in the last seconds
    private boolean needsRedraw = true;          // keeps the pulse sprite animating
    private boolean soundPlayed = false;         // outro sound has been started
    private int previousLayout;

    public BonusRoundScreen(GameApp g) {
        game = g;
        if (MenuScreen.selected) {
            // Selected mode skips the first rules screen and gives 30 seconds. Otherwise play
            // starts on state 1 with 60 seconds.
            timeLeft = 30; state = 2; over = false;
        } else {
            timeLeft = 60; state = 1; over = true;
        }
        timerStr = new StringBuffer().append("").append(timeLeft).toString();
        strings = LocaleResources.getInstance();
        rng = new Random();
        loadAssets();
    }

    private void loadAssets() {
        btnDown = Assets.loadImage(Assets.ID_ARROW_DOWN);
        btnUp   = Assets.loadImage(Assets.ID_ARROW_UP);
        footer  = Assets.loadImage(Assets.ID_FOOTER);

        pulseSheet = Assets.loadImage(Assets.ID_PULSE);
        // The pulse sheet holds nine equal-width frames laid out horizontally.
        pulse = new AnimatedSprite(pulseSheet, pulseSheet.getWidth() / 9, pulseSheet.getHeight());
        pulseSheet = null;

        if (MenuScreen.selected) {
            rules = new ScrollText(strings.getString(32), (byte) 11, -3, 36, 215, 47);
        } else {
            // Rules text depends on the player's stored value
            if (GameApp.getStat(0) >= 1800) {
                // Which rules text is shown depends on whether stat 0 has reached 1800.
                rulesText = strings.getString(48);
            } else {
                rulesText = strings.getString(49);
            }
            rules = new ScrollText(rulesText, (byte) 11, -3, 36, 215, 47);
        }
        rules.setArrows(btnUp, btnDown);

        for (int i = 0; i < topIcons.length; i++) {
            // Top icons use asset ids 24–29 and reel icons ids 30–35, index for index.
            topIcons[i] = Assets.loadImage(i + 24);
        }
        for (int i = 0; i < reelIcons.length; i++) {
            reelIcons[i] = Assets.loadImage(i + 30);
        }

        try {
            rightMark = Assets.loadImage(Assets.ID_CORRECT_MARK);
            wrongMark = Assets.loadImage(Assets.ID_WRONG_MARK);
        } catch (Exception e) {
            System.out.println("Exception in sprite  W  or R");
        }

        timerImg = Assets.loadImage(Assets.ID_TIMER);
        // The timer sheet holds five equal-width frames laid out horizontally.
        timerSprite = new AnimatedSprite(timerImg, timerImg.getWidth() / 5, timerImg.getHeight());
        timerImg = null;

        // Must run after both icon arrays are loaded, since it copies entries from them.
        randomizeLayout();
        cy1 = 0;
        cheerFrames = 0;
    }


	// -------------------------------------------------------------------------
	//  Per-frame logic
	// -------------------------------------------------------------------------

    public void update() {
        // Reads keys for the current state; state 4 takes no input.
        switch (state) {
            case 1:
                // State 1: rules screen — a soft/select key switches to the second rules text
                if (MainCanvas.isPressed(131072) || MainCanvas.isPressed(16) || MainCanvas.isPressed(1024)) {
                    over = false;
                    needsRedraw = true;
                    // Swaps in the text that state 2 shows. System.gc then asks for the old text
                    // area to be reclaimed.
                    rules = new ScrollText(strings.getString(32), (byte) 11, -3, 36, 215, 47);
                    rules.setArrows(btnUp, btnDown);
                    state = 2;
                    System.gc();
                    MainCanvas.clearInput();
                }
                // Held keys 2/8192 and 1/128 drive scrolling in both rules states. Key 128 instead
                // picks slot 2 in state 3.
                if (MainCanvas.isHeld(2) || MainCanvas.isHeld(8192)) {
                    rules.autoScroll = true;
                    rules.updateDirection();
                    needsRedraw = true;
                } else {
                    rules.autoScroll = false;
                }
                if (MainCanvas.isHeld(1) || MainCanvas.isHeld(128)) {
                    rules.scrollEnabled = true;
                    rules.updateDirection();
                    needsRedraw = true;
                } else {
                    rules.scrollEnabled = false;
                }
                return;
            case 2:
                // State 2: second rules text — a soft/select key starts the game
                if (MainCanvas.isPressed(131072) || MainCanvas.isPressed(16) || MainCanvas.isPressed(1024)) {
                    over = false;
                    state = 3;
                    System.out.println(" GameCanvas.isSoundCheck=true;");
                    // lastTick is reset here so the first countdown second is measured from the
                    // moment play starts, not from when the screen opened.
                    MainCanvas.lastTick = System.currentTimeMillis();
                    System.currentTimeMillis();
                    if (MainCanvas.fastMode) {
                        game.canvas.navigator.load((byte) 2);
                        game.canvas.navigator.mute();
                        game.canvas.navigator.resume();
                    }
                    MainCanvas.clearInput();
                }
                if (MainCanvas.isHeld(2) || MainCanvas.isHeld(8192)) {
                    rules.autoScroll = true;
                    rules.updateDirection();
                    needsRedraw = true;
                } else {
                    rules.autoScroll = false;
                }
                if (MainCanvas.isHeld(1) || MainCanvas.isHeld(128)) {
                    rules.scrollEnabled = true;
                    rules.updateDirection();
                    needsRedraw = true;
                } else {
                    rules.scrollEnabled = false;
                }
                return;
            case 3:
                // State 3: active gameplay — player picks a slot
                if (MainCanvas.isPressed(64)) {
                    // Picks are accepted only while input is -1. It stays set until the feedback
                    // ends in tick.
                    if (input == -1) {
                        input = 1;
                        processPick();
                    }
                } else if (MainCanvas.isPressed(128)) {
                    if (input == -1) {
                        input = 2;
                        processPick();
                    }
                } else if (MainCanvas.isPressed(256)) {
                    if (input == -1) {
                        input = 3;
                        processPick();
                    }
                } else if (MainCanvas.isPressed(262144)) {
                    game.canvas.returnToMenu();
                    if (MainCanvas.fastMode) {
                        game.canvas.navigator.pause();
                    }
                }
                // Input is cleared every frame in this state, so a press counts for one frame
                // only. The else-if chain handles at most one key per frame.
                MainCanvas.clearInput();
                return;
            case 4:
                return;
            default:
                return;
        }
    }

    /**
     * Advances timers and animations by the elapsed time.
     */
    public void tick(long deltaTime) {
        long arrowSteps;

        switch (state) {
            case 1:
                // Rules screen: scroll the text and advance the pulse, as case 2 does
                rules.advance(deltaTime);
                if (needsRedraw) {
                    // Advance pulse sprite every 300 ms; stop once it reaches frame 8 and reset it to 0
                    long pulseSteps = (deltaTime + elapsedA) / 300L;
                    // The leftover time carries into the next call instead of being dropped.
                    // Example: elapsedA 250 plus deltaTime 120 gives 370 / 300 = 1 step and leaves
                    // 70. Only one frame is advanced even if several periods have passed.
                    elapsedA += deltaTime - pulseSteps * 300L;
                    if (pulseSteps > 0L) {
                        pulse.nextFrame();
                        // The sheet is cut into nine frames, so 8 is the last. Wrapping to 0 also
                        // stops the pulse until a scroll key sets needsRedraw again.
                        if (pulse.frame == 8) {
                            pulse.frame = 0;
                            needsRedraw = false;
                        }
                    }
                }
                return;
            case 2:
                // Scroll the rules text and advance the pulse
                rules.advance(deltaTime);
                if (needsRedraw) {
                    long pulseSteps = (deltaTime + elapsedA) / 300L;
                    elapsedA += deltaTime - pulseSteps * 300L;
                    if (pulseSteps > 0L) {
                        pulse.nextFrame();
                        if (pulse.frame == 8) {
                            pulse.frame = 0;
                            needsRedraw = false;
                        }
                    }
                }
                return;
            case 3:
                if (over) return;  // countdown is already finished, nothing to tick
                MainCanvas.active = true;
                // elapsedA is shared with the pulse timing of states 1 and 2, so any remainder
                // left from the rules screen carries into the first timer-strip step.
                arrowSteps = (deltaTime + elapsedA) / 200L;
                elapsedA += deltaTime - arrowSteps * 200L;
                if (arrowSteps > 0L) {
                    timerSprite.nextFrame();
                }
                if (timeLeft <= 5) {
                    // Last seconds: the HUD shakes, switching offset every 100 ms
                    long blinkSteps = (deltaTime + elapsedC) / 100L;
                    elapsedC += deltaTime - blinkSteps * 100L;
                    // The offset is 5 on frames that cross no 100 ms boundary and 1 on frames that
                    // do, so the shake pattern depends on the frame rate.
                    if (blinkSteps == 0L) {
                        hudY = 5;
                    } else {
                        hudY = 1;
                    }
                    if (timeLeft == 5 && MainCanvas.enabled) {
                        game.canvas.startLoading();
                    }
                }
                // The clock runs on wall time measured against MainCanvas.lastTick, not on
                // deltaTime, and drops at most one second per call.
                if (System.currentTimeMillis() - MainCanvas.lastTick > 1000L) {
                    // One second has elapsed — tick the clock
                    if (MainCanvas.fastMode && MainCanvas.active && game.canvas.game.buttonUpImage) {
                        // Reload and restart the music track
                        game.canvas.navigator.load((byte) 2);
                        game.canvas.navigator.mute();
                        game.canvas.navigator.resume();
                        game.canvas.game.buttonUpImage = false;
                    } else if (MainCanvas.fastMode) {
                        game.canvas.navigator.unmute();
                        game.canvas.navigator.rewind(0L);
                    }
                    MainCanvas.lastTick = System.currentTimeMillis();
                    --timeLeft;
                    // Single digits get a leading zero, so 7 shows as "07". Values of 10 and above
                    // are shown as they are.
                    if (timeLeft < 10) {
                        timerStr = new StringBuffer().append("0").append(timeLeft).toString(); // pad to 2 digits
                    } else {
                        timerStr = new StringBuffer().append("").append(timeLeft).toString();
                    }
                }
                // The score is recorded here and again when the screen is left. over keeps the
                // feedback block below from running once time is up.
                if (timeLeft == 0) {
                    // Time's up — start the celebration sprite, record the score
                    if (MainCanvas.fastMode) {
                        game.canvas.navigator.load((byte) 3);
                        game.canvas.navigator.stop();
                    }
                    Image cheerSheet = Assets.loadImage(Assets.ID_CHEER);
                    // The cheer sheet holds six frames stacked vertically. The sprite is centred
                    // on a 320-pixel-wide screen at y = 80.
                    cheer = new AnimatedSprite(cheerSheet, cheerSheet.getWidth(), cheerSheet.getHeight() / 6);
                    cheer.setPosition((320 - cheer.getWidth()) / 2, 80);
                    cheerFrames = 0;
                    cy1 = 0;
                    GameApp.recordResult(1, score);
                    over = true;
                    state = 4;
                    MainCanvas.active = false;
                }
                if (active && !over) {
                    // After 600 ms hide the feedback and start the next round
                    long flashSteps = (deltaTime + elapsedB) / 600L;
                    elapsedB += deltaTime - flashSteps * 600L;
                    if (flashSteps > 0L) {
                        ++flashTicks;
                    }
                    // One elapsed 600 ms period ends the feedback. The remainder stays in
                    // elapsedB, so a later feedback can last less than 600 ms.
                    if (flashTicks > 0) {
                        flashTicks = 0;
                        // Clearing input re-enables picks in update, and randomizeLayout sets up
                        // the next round.
                        input = -1;
                        randomizeLayout();
                        active = false;
                    }
                }
                return;
            case 4:
                if (!soundPlayed && MainCanvas.fastMode) {
                    // Play the cheer sound once; keep retrying until the navigator accepts it
                    while (!game.canvas.navigator.isPlaying()) {
                        // The loop repeats play until isPlaying reports true. soundPlayed keeps
                        // later ticks from starting the sound again.
                        game.canvas.navigator.play((byte) 3, 1);
                        soundPlayed = true;
                    }
                }
                // The screen leaves 60 ticks after time-out, whatever the slide or the cheer has
                // reached.
                if (cheerFrames >= 60) {
                    // Outro has played long enough — leave the screen
                    if (MenuScreen.selected) {
                        game.finishLevel();
                        GameApp.recordResult(1, score);
                        game.canvas.state = 3;
                        MenuScreen2.state = 12;
                        game.canvas.game.loadImages();
                    } else {
                        game.setMode(3);
                        game.nextScreen = 7;
                        GameApp.recordResult(1, score);
                    }
                    if (MainCanvas.fastMode) {
                        game.canvas.navigator.stop();
                    }
                    game.openScreen(2);
                    Assets.releaseAll();
                    // game is cleared here, so this instance must not be ticked again after
                    // leaving.
                    game = null;
                    System.gc();
                } else {
                    ++cheerFrames;
                    // The HUD moves 6 px per tick until it reaches the cheer's bottom edge (80
                    // plus one frame height). Only then do cheer frames advance.
                    if (cy1 < 80 + cheer.getHeight()) {
                        // Slide the HUD downward
                        cy1 += 6;
                        if (cy1 == 6 && MainCanvas.enabled) {
                            game.canvas.startLoading();
                        }
                    } else {
                        // One cheer frame every 5 ticks up to frame 5, which is then held.
                        if (cheerFrames % 5 == 0) {
                            if (cheer.frame < 5) {
                                cheer.nextFrame();
                            } else {
                                cheer.frame = 5;
                            }
                        }
                    }
                }
                return;
            default:
                return;
        }
    }


	// -------------------------------------------------------------------------
	//  Rendering
	// -------------------------------------------------------------------------

    public void render(Graphics g) {
        switch (state) {
            case 1:
                // State 1: rules — background, pulse indicator, rules text, footer
                g.drawImage(Assets.loadImage(Assets.ID_RULES_BACKGROUND), 0, 0, 0);
                pulse.setPosition(220, 174);
                pulse.render(g);
                rules.render(g);
                g.drawImage(footer, 2, 240 - footer.getHeight(), 0);
                return;
            case 2:
                // State 2: same layout as state 1 with a header text
                g.drawImage(Assets.loadImage(Assets.ID_RULES_BACKGROUND), 0, 0, 0);
                // The header x is (320 − 2w) / 3 for text width w; for w = 60 that is 66. The
                // header sits 5 px above y = 36.
                TextRenderer.drawText(g, strings.getString(45), (320 - (TextRenderer.measureText(strings.getString(45), (byte) 6) << 1)) / 3, 36 - (TextRenderer.fontHeight(6) + 5), 6);
                pulse.setPosition(220, 174);
                pulse.render(g);
                rules.render(g);
                g.drawImage(footer, 2, 240 - footer.getHeight(), 0);
                return;
            case 3:
                // State 3: active gameplay — HUD, top icon, slots, feedback mark
                g.drawImage(Assets.loadImage(Assets.ID_GAME_BACKGROUND), 0, 0, 0);
                g.drawImage(Assets.loadImage(Assets.ID_HUD), 0, hudY, 0);
                timerSprite.setPosition(0, 240 - timerSprite.getHeight());  // strip sits flush at screen bottom
                timerSprite.render(g);
                if (topIcon != null) {
                    g.drawImage(topIcon, sideX, sideY, 0);
                }
                // The timer text is centred on x = 34 and the score on x = 86. Example: a
                // 20-px-wide timer string starts at x = 24.
                TextRenderer.drawText(g, timerStr, 23 + (11 - TextRenderer.measureText(timerStr, (byte) 4) / 2), 12 + hudY, 4);
                TextRenderer.drawText(g, scoreStr, 57 + (29 - TextRenderer.measureText(scoreStr, (byte) 4) / 2), 13 + hudY, 4);

                // While feedback is active, show the mark for the last pick
                if (picked == 0 && active) {
                    g.drawImage(wrongMark, 134, 73, 0);  // "wrong" mark
                } else if (picked == 1 && active) {
                    g.drawImage(rightMark, 134, 73, 0);  // "correct" mark
                }

                // The variant decides which slot each image occupies; the slot holding
                // reel0 is the correct one. After a pick the picked slot is left out.
                correct = variant + 1;
                // Variant v puts reel0 in slot v + 1. All three images are drawn while input is
                // -1. After a pick, the image in the picked slot is left out, so it disappears
                // while the mark is shown.
                switch (variant) {
                    case 0:
                        if (input == -1) {
                            g.drawImage(reel0, lx, ly, 0);
                            g.drawImage(reel1, rx, ry, 0);
                            g.drawImage(reel2, cx, cy, 0);
                        } else if (input == 1) {
                            g.drawImage(reel1, rx, ry, 0);
                            g.drawImage(reel2, cx, cy, 0);
                        } else if (input == 2) {
                            g.drawImage(reel0, lx, ly, 0);
                            g.drawImage(reel2, cx, cy, 0);
                        } else if (input == 3) {
                            g.drawImage(reel0, lx, ly, 0);
                            g.drawImage(reel1, rx, ry, 0);
                        }
                        break;
                    case 1:
                        // Variant 1 swaps the slots of reel0 and reel1
                        if (input == -1) {
                            g.drawImage(reel0, rx, ry, 0);
                            g.drawImage(reel1, lx, ly, 0);
                            g.drawImage(reel2, cx, cy, 0);
                        } else if (input == 1) {
                            g.drawImage(reel0, rx, ry, 0);
                            g.drawImage(reel2, cx, cy, 0);
                        } else if (input == 2) {
                            g.drawImage(reel1, lx, ly, 0);
                            g.drawImage(reel2, cx, cy, 0);
                        } else if (input == 3) {
                            g.drawImage(reel0, rx, ry, 0);
                            g.drawImage(reel1, lx, ly, 0);
                        }
                        break;
                    case 2:
                        // Variant 2 puts reel0 in the third slot, reel1 in the first, reel2 in the second
                        if (input == -1) {
                            g.drawImage(reel0, cx, cy, 0);
                            g.drawImage(reel1, lx, ly, 0);
                            g.drawImage(reel2, rx, ry, 0);
                        } else if (input == 1) {
                            g.drawImage(reel0, cx, cy, 0);
                            g.drawImage(reel2, rx, ry, 0);
                        } else if (input == 2) {
                            g.drawImage(reel0, cx, cy, 0);
                            g.drawImage(reel1, lx, ly, 0);
                        } else if (input == 3) {
                            g.drawImage(reel2, rx, ry, 0);
                            g.drawImage(reel1, lx, ly, 0);
                        }
                        break;
                }
                return;
            case 4:
                // State 4: outro — HUD slides down, then the celebration is shown
                g.drawImage(Assets.loadImage(Assets.ID_GAME_BACKGROUND), 0, 0, 0);           // background
                g.drawImage(Assets.loadImage(Assets.ID_HUD), 0, cy1, 0);  // HUD strip slides in
                TextRenderer.drawText(g, timerStr, 23 + (11 - TextRenderer.measureText(timerStr, (byte) 4) / 2), 12 + cy1, 4);
                TextRenderer.drawText(g, scoreStr, 57 + (29 - TextRenderer.measureText(scoreStr, (byte) 4) / 2), 13 + cy1, 4);

                // Only draw the cheer once the HUD has slid past it
                if (cy1 >= 80 + cheer.getHeight()) {
                    // The cheer appears only after the HUD has slid below it.
                    cheer.render(g);
                }
                return;
        }
    }


	// -------------------------------------------------------------------------
	//  Cleanup
	// -------------------------------------------------------------------------

    /**
     * Drops image and string references to free heap memory.
     */
    public void release() {
        strings = null;
        // Both arrays have six entries, so one loop clears both.
        for (int i = 0; i < reelIcons.length; i++) {
            topIcons[i] = null;
            reelIcons[i] = null;
        }
        topIcon = null;
        reel0 = null;
        reel1 = null;
        reel2 = null;
        rng = null;
        scoreStr = null;
        timerStr = null;
        cheer = null;
        rulesText = null;
        timerSprite = null;
    }


	// ---- Helpers ---------------------------------------------------------------

    /**
     * Picks a new icon set (layout) and slot arrangement (variant) for the next round.
     */
    private void randomizeLayout() {
        previousLayout = layout;
        // Each roll is 0–2, so the sum is 0–4 and middle values are the most likely. The parity
        // bump below can lift it to 5.
        layout = Math.abs(rng.nextInt() % 3) + Math.abs(rng.nextInt() % 3);

        // Keep the sum of the previous and the new layout odd
        if ((previousLayout + layout) % 2 == 0) {
            // Bumping an even sum makes the new layout's parity differ from the previous one, so
            // the same layout never comes up twice in a row. Example: previous 2 and a roll of 4
            // sum to 6, which is even, so layout becomes 5. Layout 5 is only reached this way.
            // Since previousLayout starts at 0, the first round always gets an odd layout.
            ++layout;
        }

        // For layout k, the top icon is topIcons[k] and reel0 is reelIcons[k], so the correct
        // image always matches the top icon. reel1 and reel2 are the next two reel icons, wrapping
        // past index 5 (layout 4 uses 4, 5, 0).
        switch (layout) {
            case 0:
                topIcon = topIcons[0]; reel0 = reelIcons[0]; reel1 = reelIcons[1]; reel2 = reelIcons[2];
                sideX = 176; sideY = 50;
                break;
            case 1:
                topIcon = topIcons[1]; reel0 = reelIcons[1]; reel1 = reelIcons[2]; reel2 = reelIcons[3];
                sideX = 225; sideY = 56;
                break;
            case 2:
                topIcon = topIcons[2]; reel0 = reelIcons[2]; reel1 = reelIcons[3]; reel2 = reelIcons[4];
                sideX = 181; sideY = 120;
                break;
            case 3:
                topIcon = topIcons[3]; reel0 = reelIcons[3]; reel1 = reelIcons[4]; reel2 = reelIcons[5];
                sideX = 232; sideY = 78;
                break;
            case 4:
                topIcon = topIcons[4]; reel0 = reelIcons[4]; reel1 = reelIcons[5]; reel2 = reelIcons[0];
                sideX = 251; sideY = 56;
                break;
            case 5:
                topIcon = topIcons[5]; reel0 = reelIcons[5]; reel1 = reelIcons[0]; reel2 = reelIcons[1];
                sideX = 214; sideY = 88;
                break;
            default:
                break;
        }
        // variant (0–2) decides which slot holds reel0 for this round.
        variant = Math.abs(rng.nextInt() % 3);
    }

    /**
     * Called when the player picks a slot (1, 2, or 3).
     *
     * If the chosen slot is `correct`, the score increases by 100 and the top icon
     * is hidden. Either way the feedback display is started.
     */
    private void processPick() {
        // correct is set from variant only in render, so a pick is judged against the arrangement
        // drawn in the most recent frame.
        if (input == correct) {
            picked = 1;
            score += 100;
            scoreStr = new StringBuffer().append("").append(score).toString();
            // render skips the top icon while it is null.
            topIcon = null; // hide the top icon
        } else {
            picked = 0;  // wrong answer — still show the feedback icon
        }
        active = true;
    }

}
