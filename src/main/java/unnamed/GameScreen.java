/*
 * Runs one timed matching game screen: a title and intro text page, then a play phase where the
 * player picks which of three lower pieces matches the shown upper piece, then a sliding end
 * sequence. state selects the branch in handleInput, update, paint and the pointer handlers, and
 * the input handlers and update move it forward (1 title, 2 intro, 3 play, 4 end). shuffle lays
 * out a round, paintSlots stores the correct answer in answerCode, and registerAnswer scores a
 * choice against it; update then waits briefly before the next shuffle. The countdown runs off the
 * wall clock in update, and at zero the score goes to counter 1 before the end sequence hands
 * control back to owner.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen {

	/**
	 * Values of state; practice mode starts at GAME_INTRO, the normal game at GAME_TITLE.
	 */
	private static final int GAME_TITLE = 1;
	private static final int GAME_INTRO = 2;
	private static final int GAME_PLAY = 3;
	private static final int GAME_END = 4;

	SceneManager owner;
	public int state;

	ScrollingTextMenu slider;

	public LocaleManager strings;

	private Image upArrow;
	private Image downArrow;
	private Image continueButton;

	TiledAnimation mascot;
	Image spriteSheet;
	Image[] upperSprites = new Image[6];
	Image[] lowerSprites = new Image[6];
	Image[] highlightSprites = new Image[6];

	Image glowA, glowB, glowC;

	/**
	 * Set by a touch on a slot in handlePointerPressed; paintSlots shows that slot's glow only
	 * while the flag is set and pressTime is under 300 ms old.
	 */
	private boolean pressedA = false, pressedB = false, pressedC = false;

	private long pressTime;
	
	private Image targetPiece;
	private Image slotA, slotB, slotC;
	/**
	 * Index 0..5 into the three sprite arrays for the current round; shuffle keeps it different
	 * from previousPattern.
	 */
	private int pattern;

	int variant;
	private Random rng;
	private int selectX = 0, selectY = 0;

	private Image barImage;
	private TiledAnimation barSprite;

	private boolean choiceMade;

	private long frameClock;
	private long pauseClock;
	private int roundTicks;

	/**
	 * 1 after a correct choice, 0 after a wrong one, -1 before any; paint shows the matching
	 * result image while choiceMade is true.
	 */
	private int lastResult = -1;
	/**
	 * The choice number, 1 to 3, that is correct for the drawn layout; it is set in paintSlots, so
	 * a choice is judged against the layout painted last.
	 */
	private int answerCode = 0;
	/**
	 * -1 while the round awaits an answer, then 1, 2 or 3 for positions A, B and C; while it is
	 * set, further picks are ignored until update resets it.
	 */
	private int choice = -1;

	private int score = 00000;
	private int secondsLeft;

	/**
	 * While true, the play branch of update skips the countdown, the bar animation and the pause
	 * between rounds.
	 */
	private boolean timerStopped;

	String scoreText = "" + score;
	String timeText;

	/**
	 * Fixed top-left corners of positions A, B and C; the hit boxes used by the pointer handlers
	 * are built from them in shuffle.
	 */
	int slotAX = 145, slotBX = 67, slotCX = 190;
	int slotAY = 450, slotBY = 530, slotCY = 540;

	private TiledAnimation finaleSprite;

	private int endFrame = 0;
	private int endY;

	String titleText;
	TiledAnimation overlaySprite;

	Image successImage;
	Image failImage;

	/**
	 * Accumulator for the 100 ms blink of the top bar in the last five seconds.
	 */
	private long blinkClock;
	private int offsetY = 1;
	private boolean animating = true;
	/**
	 * Wall-clock start of the current second; update takes one off secondsLeft each time more than
	 * 1000 ms have passed since it.
	 */
	private long secondStart;

	/**
	 * Set by GameInputPollTask once it has started sound 3; until then update keeps starting that
	 * task in the end state while music is on.
	 */
	boolean threadStarted = false;
	/**
	 * Set when a play frame is painted; update only restarts a stopped play track after that.
	 */
	boolean playing = false;
	boolean idleFlag = false;

	int previousPattern;
	private int touchX, touchY;

	/**
	 * Right and bottom edges of the three slot hit boxes, derived in shuffle from the current
	 * pieces' sizes.
	 */
	private int slotCRight;
	private int slotBRight;
	private int slotARight;
	private int slotCBottom;
	private int slotBBottom;
	private int slotABottom;

	public GameScreen(SceneManager owner) {
		this.owner = owner;

		// Practice skips the title page and starts the clock at 30 seconds; the normal game shows
		// the title first with the timer held, then gives 60 seconds.
		if (Config.practiceMode) {
			secondsLeft = 30;
			state = 2;
			timerStopped = false;
		} else {
			secondsLeft = 60;
			state = 1;
			timerStopped = true;
		}

		timeText = "" + secondsLeft;

		strings = LocaleManager.getInstance();
		rng = new Random();

		loadImages();
	}

	public void loadImages() {

		downArrow = ImageBank.loadImage(ImageBank.PAGE_DOWN_ARROW);
		upArrow = ImageBank.loadImage(ImageBank.PAGE_UP_ARROW);
		continueButton = ImageBank.loadImage(ImageBank.BACK_BUTTON);

		spriteSheet = ImageBank.loadImage(ImageBank.MASCOT);
		// The mascot sheet holds nine frames side by side, each one ninth of its width; the frame
		// 8 check in update treats the last of them as the end of the loop.
		mascot = new TiledAnimation(spriteSheet, spriteSheet.getWidth() / 9,
				spriteSheet.getHeight());
		spriteSheet = null;

		if (Config.practiceMode) {
			slider = new ScrollingTextMenu(strings.getString(32),
					(byte) 11, 8, 120, 345, 120);
		} else {
			// Outside practice, counter 0 picks the title text: 1800 or more selects string 48,
			// anything lower string 49.
			if (SceneManager.getCounter(0) >= 1800)
				titleText = strings.getString(48);
			else
				titleText = strings.getString(49);
			slider = new ScrollingTextMenu(titleText, (byte) 11, 8, 120, 345, 120);
		}

		slider.setArrows(upArrow, downArrow);

		// Image ids come in blocks of six (upper pieces from 24, lower pieces from 30, highlights
		// from 72), so index i in each array belongs to the same pattern.
		for (int i = 0; i < upperSprites.length; i++) {
			upperSprites[i] = ImageBank.loadImage(24 + i);
		}

		for (int i = 0; i < lowerSprites.length; i++) {
			lowerSprites[i] = ImageBank.loadImage(30 + i);
		}

		for (int i = 0; i < highlightSprites.length; i++) {
			highlightSprites[i] = ImageBank.loadImage(72 + i);
		}

		try {
			successImage = ImageBank.loadImage(ImageBank.SUCCESS);
			failImage = ImageBank.loadImage(ImageBank.FAIL);
		} catch (Exception e) {
			System.out.println("Exception in sprite  W  or R");
		}

		barImage = ImageBank.loadImage(ImageBank.BAR);
		// The bar sheet has five frames side by side, stepped every 200 ms during play.
		barSprite = new TiledAnimation(barImage, barImage.getWidth() / 5,
				barImage.getHeight());
		barImage = null;

		// Prepares the first round so targetPiece, the slots and their hit boxes exist before the
		// first paint or touch.
		shuffle();

		endY = 0;
		endFrame = 0;
	}

	public void handleInput() {
		switch (state) {
		case GAME_TITLE:
			// Any of the three confirm keys leaves the title for the intro page, swapping the
			// slider text for string 32 and restarting the mascot animation.
			if (MainCanvas.wasKeyPressed(131072) || MainCanvas.wasKeyPressed(16)
					|| MainCanvas.wasKeyPressed(1024)) {
				timerStopped = false;
				animating = true;
				slider = new ScrollingTextMenu(
						strings.getString(32), (byte) 11, 8,
						120, 345, 120);
				slider.setArrows(upArrow, downArrow);
				state = GAME_INTRO;
				System.gc();
				MainCanvas.resetKeys();
			}

			// Held keys scroll only while down; every frame clears the flag again once the key is
			// up.
			if (MainCanvas.isKeyHeld(2) || MainCanvas.isKeyHeld(8192)) {
				slider.scrollingDown = true;
				animating = true;
			} else {
				slider.scrollingDown = false;
			}
			if (MainCanvas.isKeyHeld(1) || MainCanvas.isKeyHeld(128)) {
				slider.scrollingUp = true;
				animating = true;
			} else {
				slider.scrollingUp = false;
			}
			break;
		case GAME_INTRO:
			if (MainCanvas.wasKeyPressed(131072) || MainCanvas.wasKeyPressed(16)
					|| MainCanvas.wasKeyPressed(1024)) {
				// Starting play stamps both owner.timestamp and secondStart, so the first second
				// counts from this key press.
				timerStopped = false;
				state = GAME_PLAY;
				owner.timestamp = System.currentTimeMillis();
				secondStart = System.currentTimeMillis();
				owner.game.sound.loadTrack((byte) 2);
				MainCanvas.resetKeys();
			}

			if (MainCanvas.isKeyHeld(2) || MainCanvas.isKeyHeld(8192)) {
				slider.scrollingDown = true;
				animating = true;
			} else
				slider.scrollingDown = false;
			if (MainCanvas.isKeyHeld(1) || MainCanvas.isKeyHeld(128)) {
				slider.scrollingUp = true;
				animating = true;
			} else
				slider.scrollingUp = false;
			break;
		case GAME_PLAY:
			// Keys 64, 128 and 256 pick positions A, B and C; the else-if chain honours one key
			// per frame, and a pick is ignored while choice is still set from the previous one.
			if (MainCanvas.wasKeyPressed(64)) {
				if (choice == -1) {
					choice = 1;
					registerAnswer();
					}
			} else if (MainCanvas.wasKeyPressed(128)) {
				if (choice == -1) {
					choice = 2;
					registerAnswer();
					}
			} else if (MainCanvas.wasKeyPressed(256)) {
				if (choice == -1) {
					choice = 3;
					registerAnswer();
					}

			} else if (MainCanvas.wasKeyPressed(262144)) {
				// The pause key stops the sound first only when music is enabled, then hands over
				// to the game's pause.
				if (MainCanvas.musicOn)
					owner.game.sound.stop();
				owner.game.pauseGame();
			}

			// Keys are cleared on every play frame, so a press not consumed in this frame is lost.
			MainCanvas.resetKeys();
			break;
		case GAME_END:
			return;
		}
	}

	public void update(long delta) {
		switch (state) {
		case GAME_TITLE:
			slider.update(delta);

			if (animating) {
				// Fixed-step accumulator: steps counts whole 300 ms periods in delta plus the
				// carried remainder, and frameClock keeps what is left. Example: frameClock 250
				// and delta 100 give steps 1 and frameClock 50. The mascot moves at most one frame
				// per call, and after reaching frame 8 it is put back on frame 0 and stops.
				long steps = (delta + frameClock) / 300;
				frameClock += delta - steps * 300;
				if (steps > 0) {
					mascot.nextFrame();
					if (mascot.frameIndex == 8) {
						mascot.setFrame(0);
						animating = false;
					}
				}
			}
			break;
		case GAME_INTRO:
			slider.update(delta);

			if (animating) {
				long steps = (delta + frameClock) / 300;
				frameClock += delta - steps * 300;
				if (steps > 0) {
					mascot.nextFrame();
					if (mascot.frameIndex == 8) {
						mascot.setFrame(0);
						animating = false;
					}
				}
			}
			break;

		case GAME_PLAY: {

			// Restarts the play track once it has stopped, unless a resume is pending (the
			// one-second tick below handles that) or no play frame has been painted yet.
			if (!owner.game.sound.isPlaying() && !owner.game.stage.resumeRequested
					&& playing) {
				owner.game.sound.seek(10000);
				owner.game.sound.playTrack((byte) 2, -1);
			}

			if (!timerStopped) {
				// Same accumulator as the mascot with a 200 ms period, stepping the bar by one
				// frame.
				long steps = (delta + frameClock) / 200;
				frameClock += delta - steps * 200;

				if (steps > 0) {
					barSprite.nextFrame();
				}

				// In the last five seconds offsetY is 5 on calls where no 100 ms period completed
				// and 1 on calls where one did, so the top bar and its texts jump between the two
				// offsets.
				if (secondsLeft <= 5) {
					steps = (delta + blinkClock) / 100;
					blinkClock += delta - steps * 100;

					if (steps == 0) {
						offsetY = 5;
					} else {
						offsetY = 1;
					}
				}

				// Measured on the wall clock, not with delta, and at most one second is removed
				// per call even if more have passed.
				if (System.currentTimeMillis() - secondStart > 1000) {

					// A pending resume reloads and restarts the play track on the first tick after
					// the pause, then clears the request.
					if (MainCanvas.musicOn && owner.game.stage.resumeRequested) {
						owner.game.sound.loadTrack((byte) 2);
						owner.game.sound.seek(100000);
						owner.game.sound.playTrack((byte) 2,
								-1);

						owner.game.stage.resumeRequested = false;
					}

					secondStart = System.currentTimeMillis();
					secondsLeft--;
					// Vibration happens once, on the tick that reaches 5.
					if (secondsLeft == 5) {
						if (MainCanvas.vibrationOn)
						owner.game.vibrate();
					}

					// Two-digit display: 9 becomes "09", while 10 stays "10".
					if (secondsLeft < 10) {
						timeText = "0" + secondsLeft;
					} else {
						timeText = "" + secondsLeft;
					}
				}

				// At zero the play track is stopped, the finale strip (six frames stacked
				// vertically) is centred on the 360-pixel width at y 213, the score is stored in
				// counter 1 and state moves to the end; timerStopped then keeps the round-pause
				// block below from running.
				if (secondsLeft == 0) {
					if (MainCanvas.musicOn) {
						owner.game.sound
								.loadTrack((byte) 3);
						owner.game.sound
								.stopPlayback((byte) 2);
					}
					Image finale = ImageBank.loadImage(ImageBank.FINALE);
					finaleSprite = new TiledAnimation(finale, finale.getWidth(),
							finale.getHeight() / 6);

					finaleSprite
							.setPosition((360 - finaleSprite.getImageWidth()) / 2,
									213);
					endFrame = 0;
					endY = 0;
					SceneManager.setCounter(1,
							score);
					timerStopped = true;
					state = GAME_END;
				}

				// After a choice the next round starts once the 600 ms accumulator completes a
				// period; its remainder carries over from the last round, so the wait can be under
				// 600 ms. Resetting choice to -1 reopens input, and shuffle lays out the new
				// round.
				if (choiceMade && !timerStopped) {
					steps = (delta + pauseClock) / 600;
					pauseClock += delta - steps * 600;

					if (steps > 0) {
						roundTicks++;
					}

					if (lastResult == 1) { // success

					} else if (lastResult == 0) { // fail

					}

					if (roundTicks > 0) {
						roundTicks = 0;
						choice = -1;
						shuffle();
						choiceMade = false;
					}
				} else {
					return;
				}
			}
		}
			break;

		case GAME_END: {
			// This check repeats on each call until the task has set threadStarted.
			if (!threadStarted && MainCanvas.musicOn) {
				new Thread(new GameInputPollTask(this)).start();
			}

			// The end sequence lasts 50 update calls: the top bar slides down 12 pixels per call
			// until it passes y 213 plus one finale tile, then every second call steps the finale
			// strip until it rests on its last frame, 5.
			if (endFrame < 50) {
				endFrame++;
				if (endY < 213 + finaleSprite.getTileHeight()) {
					endY += 12;
					// endY equals 12 only after the first slide step, so this vibrates once.
					if (endY == 12) {
						if (MainCanvas.vibrationOn)
							owner.game.vibrate();
					}
				} else {
					if (endFrame % 2 == 0) {
						if (finaleSprite.frameIndex < 5)
							finaleSprite.nextFrame();
						else
							finaleSprite.setFrame(5);
					}
				}

				// In practice mode these calls run on each of the 50 end frames, resetting the
				// owner's game, storing the score in counter 1 and preparing the next game.
				if (Config.practiceMode) {
					owner.resetGame();
					SceneManager
							.setCounter(1,
									score);
					owner.game.stage.prepareGame();
				}
			} else {
				// After the 50th call the finale sound is stopped and released, control returns to
				// owner (practice: game state 3 and global state 12; otherwise scene 3, owner
				// state 7 and the score in counter 1), then scene 2 and the bank's images are
				// released.
				if (MainCanvas.musicOn) {
					owner.game.sound
							.stopPlayback((byte) 3);
					owner.game.sound.release();
				}

				if (Config.practiceMode) {
					owner.game.state = 3;
					Globals.state = 12;
				} else {
					owner.setSceneId(3);
					owner.state = 7;
					SceneManager
							.setCounter(1,
									score);
				}
				owner.disposeScene(2);

				ImageBank.releaseAll();
				// owner is cleared only after every use of it in this branch, and this screen is
				// finished from here on.
				owner = null;
				System.gc();
			}

		}
			break;

		}
	}

	public void paint(Graphics g) {
		switch (state) {
		case GAME_TITLE:
			g.drawImage(ImageBank.loadImage(ImageBank.TITLE_BACKGROUND), 0, 0,
					Graphics.TOP | Graphics.LEFT);

			mascot.setPosition(266, 540);
			mascot.paint(g);

			slider.paint(g);

			// The continue button sits at the bottom-left of a 640-pixel-high screen;
			// handlePointerReleased tests the same rectangle.
			g.drawImage(continueButton, 2, 640 - continueButton.getHeight(),
					Graphics.LEFT | Graphics.TOP);

			break;
		case GAME_INTRO:
			g.drawImage(ImageBank.loadImage(ImageBank.TITLE_BACKGROUND), 0, 0,
					Graphics.TOP | Graphics.LEFT);

			// String 45 is centred on the 360-pixel width, with its top one font height plus 5
			// pixels above y 120.
			BitmapFont.drawString(g, strings
					.getString(45), (360 - BitmapFont
					.stringWidth(strings.getString(45),
							(byte) 6)) / 2, 120
					- (BitmapFont.fontHeight(6) + 5), 6);

			mascot.setPosition(266, 540);
			mascot.paint(g);

			slider.paint(g);

			g.drawImage(continueButton, 2, 640 - continueButton.getHeight(),
					Graphics.LEFT | Graphics.TOP);

			break;
		case GAME_PLAY:
			// Marks that a play frame has been drawn, which update requires before restarting the
			// play track.
			playing = true;

			g.drawImage(ImageBank.loadImage(ImageBank.GAME_BACKGROUND), 0, 0,
					Graphics.TOP | Graphics.LEFT);
			// offsetY moves the top bar and both texts together, which produces the blink in the
			// last five seconds.
			g.drawImage(ImageBank.loadImage(ImageBank.TOP_BAR), 0, offsetY,
					Graphics.TOP | Graphics.LEFT);

			barSprite.setPosition(8, 416);
			barSprite.paint(g);

			// targetPiece is null after a correct answer until shuffle picks the next one, so the
			// solved piece is hidden during the round pause.
			if (targetPiece != null)
				g.drawImage(targetPiece, selectX, selectY, Graphics.LEFT
						| Graphics.TOP);

			BitmapFont.drawString(g, timeText, 56, 27 + offsetY, 4);
			
			BitmapFont.drawString(g, scoreText, 165, 27 + offsetY, 4);

			// A result image shows only during the pause between a choice and the next shuffle.
			if (lastResult == 0 && choiceMade) {
				g.drawImage(failImage, 150, 250, Graphics.TOP | Graphics.LEFT);
			} else if (lastResult == 1 && choiceMade) {
				g.drawImage(successImage, 150, 250, Graphics.TOP | Graphics.LEFT);
			}

			paintSlots(g);

			break;
		case GAME_END:
			g.drawImage(ImageBank.loadImage(ImageBank.GAME_BACKGROUND), 0, 0,
					Graphics.TOP | Graphics.LEFT);
			// In the end state the top bar and its texts follow endY as it slides down.
			g.drawImage(ImageBank.loadImage(ImageBank.TOP_BAR), 0, endY,
					Graphics.TOP | Graphics.LEFT);

			BitmapFont
			.drawString(g, timeText, 56, 27 + endY, 4);

			
			BitmapFont.drawString(g, scoreText, 165, 27 + endY, 4);

			// The finale is drawn only once the bar has slid past its tile.
			if (endY > 213 + finaleSprite.getTileHeight()) {
				finaleSprite.paint(g);
			}

			break;
		}
	}

	/**
	 * Draws the three lower pieces. variant decides where slotA, the piece matching targetPiece,
	 * sits: 0 at position A, 1 at B, 2 at C. After a choice, the chosen position shows its glow
	 * for 300 ms in place of its piece.
	 */
	private void paintSlots(Graphics g) {

		// registerAnswer compares a choice against the value set here on the most recent paint.
		answerCode = variant + 1;

		switch (variant) {
		case 0:
			if (choice == -1) {		
				g.drawImage(slotA, slotAX, slotAY, Graphics.LEFT | Graphics.TOP);
				g.drawImage(slotB, slotBX, slotBY, Graphics.LEFT | Graphics.TOP);
				g.drawImage(slotC, slotCX, slotCY, Graphics.LEFT | Graphics.TOP);	
			} else if (choice == 1) {
				
				// Key choices never set the pressed flags or pressTime, so the glow follows touch
				// input only.
				if (pressedA && System.currentTimeMillis() - pressTime < 300)
					g.drawImage(glowA, slotAX, slotAY, Graphics.LEFT
							| Graphics.TOP);
				g.drawImage(slotB, slotBX, slotBY, Graphics.LEFT | Graphics.TOP);
				g.drawImage(slotC, slotCX, slotCY, Graphics.LEFT | Graphics.TOP);
			} else if (choice == 2) {
				
				if (pressedB && System.currentTimeMillis() - pressTime < 300)
					g.drawImage(glowB, slotBX, slotBY, Graphics.LEFT
							| Graphics.TOP);
				g.drawImage(slotA, slotAX, slotAY, Graphics.LEFT | Graphics.TOP);
				g.drawImage(slotC, slotCX, slotCY, Graphics.LEFT | Graphics.TOP);	
			} else if (choice == 3) {
				
				if (pressedC && System.currentTimeMillis() - pressTime < 300)
					g.drawImage(glowC, slotCX, slotCY, Graphics.LEFT
							| Graphics.TOP);
				g.drawImage(slotA, slotAX, slotAY, Graphics.LEFT | Graphics.TOP);
				g.drawImage(slotB, slotBX, slotBY, Graphics.LEFT | Graphics.TOP);
			}
			break;
		case 1:
			if (choice == -1) {
				
				// variant 1 swaps positions A and B (slotA at B, slotB at A, slotC at C); each
				// glow below matches the piece drawn at that position.
				g.drawImage(slotA, slotBX, slotBY, Graphics.LEFT | Graphics.TOP);
				g.drawImage(slotB, slotAX, slotAY, Graphics.LEFT | Graphics.TOP);
				g.drawImage(slotC, slotCX, slotCY, Graphics.LEFT | Graphics.TOP);
			} else if (choice == 1) {				
				if (pressedA && System.currentTimeMillis() - pressTime < 300)
					g.drawImage(glowB, slotAX, slotAY, Graphics.LEFT
							| Graphics.TOP);
				g.drawImage(slotA, slotBX, slotBY, Graphics.LEFT | Graphics.TOP);
				g.drawImage(slotC, slotCX, slotCY, Graphics.LEFT | Graphics.TOP);
			} else if (choice == 2) {
				
				if (pressedB && System.currentTimeMillis() - pressTime < 300)
					g.drawImage(glowA, slotBX, slotBY, Graphics.LEFT
							| Graphics.TOP);
				g.drawImage(slotB, slotAX, slotAY, Graphics.LEFT | Graphics.TOP);
				g.drawImage(slotC, slotCX, slotCY, Graphics.LEFT | Graphics.TOP);	
			} else if (choice == 3) {
				
				if (pressedC && System.currentTimeMillis() - pressTime < 300)
					g.drawImage(glowC, slotCX, slotCY, Graphics.LEFT
							| Graphics.TOP);
				g.drawImage(slotA, slotBX, slotBY, Graphics.LEFT | Graphics.TOP);
				g.drawImage(slotB, slotAX, slotAY, Graphics.LEFT | Graphics.TOP);
			}
			break;
		case 2:
			if (choice == -1) {
				
				// variant 2 rotates the pieces: slotB at A, slotC at B and slotA at C.
				g.drawImage(slotA, slotCX, slotCY, Graphics.LEFT | Graphics.TOP);
				g.drawImage(slotB, slotAX, slotAY, Graphics.LEFT | Graphics.TOP);
				g.drawImage(slotC, slotBX, slotBY, Graphics.LEFT | Graphics.TOP);
			} else if (choice == 1) {
				
				if (pressedA && System.currentTimeMillis() - pressTime < 300)
					g.drawImage(glowB, slotAX, slotAY, Graphics.LEFT
							| Graphics.TOP);
				g.drawImage(slotA, slotCX, slotCY, Graphics.LEFT | Graphics.TOP);
				g.drawImage(slotC, slotBX, slotBY, Graphics.LEFT | Graphics.TOP);
			} else if (choice == 2) {
				
				if (pressedB && System.currentTimeMillis() - pressTime < 300)
					g.drawImage(glowC, slotBX, slotBY, Graphics.LEFT
							| Graphics.TOP);
				g.drawImage(slotA, slotCX, slotCY, Graphics.LEFT | Graphics.TOP);
				g.drawImage(slotB, slotAX, slotAY, Graphics.LEFT | Graphics.TOP);	
			} else if (choice == 3) {
				
				if (pressedC && System.currentTimeMillis() - pressTime < 300) {
					g.drawImage(glowA, slotCX, slotCY, Graphics.LEFT
							| Graphics.TOP);
				}
				g.drawImage(slotC, slotBX, slotBY, Graphics.LEFT | Graphics.TOP);
				g.drawImage(slotB, slotAX, slotAY, Graphics.LEFT | Graphics.TOP);	
			}
			break;
		}
	}

	public void release() {
		strings = null;

		// The bound taken from lowerSprites also clears upperSprites, since both hold six entries.
		for (int i = 0; i < lowerSprites.length; i++) {
			upperSprites[i] = null;
			lowerSprites[i] = null;
		}

		targetPiece = null;
		slotA = null;
		slotB = null;
		slotC = null;
		rng = null;
		scoreText = null;
		timeText = null;
		finaleSprite = null;
		titleText = null;
		overlaySprite = null;
		barSprite = null;
	}

	public void shuffle() {
		previousPattern = pattern;
		// Each term is the absolute remainder of a random int, so 0, 1 or 2; their sum is 0..4 and
		// the parity step can raise it to 5. Example: previous 2 and a draw of 4 give an even sum
		// of 6, so pattern becomes 5.
		pattern = Math.abs(rng.nextInt() % 3) + Math.abs(rng.nextInt() % 3);
		
		// a different parity than the previous pattern guarantees a new pattern
		if ((previousPattern + pattern) % 2 == 0)
			pattern++;
		
		// Pattern p uses upper sprite p, and lower and highlight sprites p, p+1 and p+2, wrapping
		// past 5. So slotA always matches targetPiece.
		switch (pattern) {
		case 0:
			targetPiece = upperSprites[0];
			slotA = lowerSprites[0];
			slotB = lowerSprites[1];
			slotC = lowerSprites[2];		
			glowA = highlightSprites[0];
			glowB = highlightSprites[1];
			glowC = highlightSprites[2];
			
			
			// selectX and selectY place targetPiece on the board for this pattern.
			selectX = 93;
			selectY = 178;
			
			break;
		case 1:
			targetPiece = upperSprites[1];
			slotA = lowerSprites[1];
			slotB = lowerSprites[2];
			slotC = lowerSprites[3];
			glowA = highlightSprites[1];
			glowB = highlightSprites[2];
			glowC = highlightSprites[3];
			
			
			selectX = 167;
			selectY = 178;
			break;
		case 2:
			targetPiece = upperSprites[2];
			slotA = lowerSprites[2];
			slotB = lowerSprites[3];
			slotC = lowerSprites[4];
			glowA = highlightSprites[2];
			glowB = highlightSprites[3];
			glowC = highlightSprites[4];
			
			selectX = 102;
			selectY = 273;
			break;
		case 3:
			targetPiece = upperSprites[3];
			slotA = lowerSprites[3];
			slotB = lowerSprites[4];
			slotC = lowerSprites[5];
			glowA = highlightSprites[3];
			glowB = highlightSprites[4];
			glowC = highlightSprites[5];
			
			selectX = 178;
			selectY = 224;
			break;
		case 4:
			targetPiece = upperSprites[4];
			slotA = lowerSprites[4];
			slotB = lowerSprites[5];
			slotC = lowerSprites[0];
			glowA = highlightSprites[4];
			glowB = highlightSprites[5];
			glowC = highlightSprites[0];
			
			selectX = 209;
			selectY = 192;
			break;
		case 5:
			targetPiece = upperSprites[5];
			slotA = lowerSprites[5];
			slotB = lowerSprites[0];
			slotC = lowerSprites[1];
			glowA = highlightSprites[5];
			glowB = highlightSprites[0];
			glowC = highlightSprites[1];
			
			selectX = 149;
			selectY = 225;
			break;
		}
		
		// Same absolute-remainder draw, giving 0, 1 or 2.
		variant = Math.abs(rng.nextInt() % 3);
		
		// Hit-box edges come from the fixed A, B and C corners plus the sizes of slotA, slotB and
		// slotC, wherever variant draws each piece; both pointer handlers test against them.
		slotARight = slotAX + slotA.getWidth();
		slotABottom = slotAY + slotA.getHeight();
		slotBRight = slotBX + slotB.getWidth();
		slotBBottom = slotBY + slotB.getHeight();
		slotCRight = slotCX + slotC.getWidth();
		slotCBottom = slotCY + slotC.getHeight();
	}

	private void registerAnswer() {
		// A match adds 100 to the score, refreshes scoreText and hides the target, and a miss only
		// records the result; either way choiceMade starts the pause in update that leads to the
		// next shuffle.
		if (choice == answerCode) {		
			lastResult = 1;
			score += 100;
			scoreText = "" + score;
			targetPiece = null;
		} else{
		lastResult = 0;
		}
		
		choiceMade = true;
	}

	void handlePointerMoved(int x, int y) {
		switch (state) {
		case 1:
			// Only drags inside the text area (x 20..340, y 140..230) scroll. Direction is
			// measured from touchY, which only a press sets, so a finger below its press point
			// scrolls up and one above it scrolls down.
			if (x > 20 && x < 340 && y > 140 && y < 230) {
				if (y > touchY) {
					slider.scrollingDown = false;
					slider.scrollingUp = true;
					animating = true;
				}
				
				if (y < touchY) {
					slider.scrollingDown = true;
					slider.scrollingUp = false;
					animating = true;
				}
			}
			
			return;
		case 2:
			if (x > 20 && x < 340 && y > 140 && y < 230) {
				if (y > touchY) {
					slider.scrollingUp = true;
					slider.scrollingDown = false;
					animating = true;
				}
				
				if (y < touchY) {
					slider.scrollingDown = true;
					slider.scrollingUp = false;
					animating = true;
				}
			}
			
			return;
		default:
			return;
		}
	}

	void handlePointerPressed(int x, int y) {
		touchX = x;
		touchY = y;
		
		switch (state) {
		
		case 3:
			// Hit boxes are inset 20 pixels on the left and 10 at the top and reach 10 pixels past
			// the right edge; slots are tested A, B, C and the first hit wins.
			if (x > slotAX + 20 && x < slotARight + 10 && y > slotAY + 10 && y < slotABottom) {
				pressedA = true;
			} else if (x > slotBX + 20 && x < slotBRight + 10 && y > slotBY + 10 && y < slotBBottom) {
				pressedB = true;
			} else if (x > slotCX + 20 && x < slotCRight + 10 && y > slotCY + 10 && y < slotCBottom) {
				pressedC = true;
			}
			
			// pressTime starts the 300 ms glow in paintSlots.
			if (pressedA || pressedB || pressedC)
				pressTime = System.currentTimeMillis();
			
			return;
		default:
	}
	}

	void handlePointerReleased(int x, int y) {
		switch (state) {
		case 1:
			// Releasing on the continue button leaves the title for the intro page, just as the
			// confirm keys do.
			if (x > 2 && x < 2 + continueButton.getWidth()
					&& y > 640 - continueButton.getHeight() && y < 640) {
				timerStopped = false;
				animating = true;
				slider = new ScrollingTextMenu(
						strings.getString(32), (byte) 11, 8,
						120, 345, 120);
				slider.setArrows(upArrow, downArrow);
				state = GAME_INTRO;
				System.gc();
				return;
			}
			MainCanvas.resetKeys();
			return;
		case 2:
			// Here the button area reaches 20 pixels further right and up, and starting play this
			// way also starts the play track at once, seeked to 10000, where the key path only
			// loads it.
			if (x > 2
					&& x < 2 + continueButton.getWidth() + 20
					&& y > 640 - continueButton.getHeight() - 20 && y < 640) {
				timerStopped = false;
				state = GAME_PLAY;
				secondStart = System.currentTimeMillis();
				owner.game.sound.loadTrack((byte) 2);
				owner.game.sound.seek(10000L);
				owner.game.sound.playTrack((byte) 2,
						-1);
			}
			MainCanvas.resetKeys();

			return;
		case 3: 
			// Same hit boxes as handlePointerPressed; a release on a slot picks it only while
			// choice is -1.
			if (x > slotAX + 20 && x < slotARight + 10 && y > slotAY + 10 && y < slotABottom) {
				if (choice == -1) {
					choice = 1;
					choiceMade = true;
					registerAnswer();
				}
			} else if (x > slotBX + 20 && x < slotBRight + 10 && y > slotBY + 10 && y < slotBBottom) {
				if (choice == -1) {
					choice = 2;
					choiceMade = true;
					registerAnswer();
				}
			} else if (x > slotCX + 20 && x < slotCRight + 10 && y > slotCY + 10 && y < slotCBottom) {
				if (choice == -1) {
					choice = 3;
					choiceMade = true;
					registerAnswer();
				}
			} else if (x > 310 && x < 358 && y > 590 && y < 638) {
				if (MainCanvas.musicOn)
					owner.game.sound.stop();
				owner.game.pauseGame();
			}
			
			MainCanvas.resetKeys();
			break;
		}
	}
}
