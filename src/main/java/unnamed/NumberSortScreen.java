/*
 * Runs a timed number-ordering minigame as a four-state screen: state 1 and state 2 show scrolling
 * instruction text, state 3 is play, and state 4 slides in a results panel before handing control
 * back. newRound deals five numbers from numberSets, and the player must pick them in ascending
 * order by key or tap. Each pick goes through checkPick. tick runs the countdown, resolves the
 * round and switches states, while render draws whichever state is current. The constructor calls
 * loadResources, which calls newRound, so the value tables are filled before the first render or
 * input call.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class NumberSortScreen { 
	
	 
    /**
     * Reached as game.game for sound, stage, state, pause and vibration. It is set to null once
     * state 4 finishes, so nothing may tick this screen after that.
     */
    SceneManager game;
    /**
     * Screen phase: 1 and 2 are instruction menus, 3 is play, and 4 is the results slide. Every
     * switch in handleKeys, tick, render and the pointer methods branches on it.
     */
    public int state;

    /**
     * Replaced with a new menu whenever the screen moves from state 1 to state 2. Key and drag
     * handlers steer it through its scrollingUp and scrollingDown flags.
     */
    ScrollingTextMenu menu;

    public LocaleManager strings;
    private Image upArrow;
    private Image downArrow;
    private Image continueButton;
    private Image cursorImage;
    /**
     * Built from a sheet cut into nine equal-width frames. It plays in states 1 and 2 while dirty
     * is set.
     */
    TiledAnimation animation;
    Image sheet;

    private Random random = new Random();

    /**
     * True from the tick that sees feedback 0 or 1 until newRound runs. While it is set, key and
     * tap picks are ignored.
     */
    private boolean resolving;
    /**
     * Stops the countdown in tick once time reaches zero. It is cleared again when play starts.
     */
    private boolean timeUp;
    /**
     * Carries leftover milliseconds between ticks. Both the 300 ms menu animation steps and the
     * 500 ms round-resolve step use it.
     */
    private long frameRemainder;

    private int score = 0;
    /**
     * Seconds left in play. tick decrements it once per second, and at zero the screen moves to
     * state 4.
     */
    private int timeLeft;
    /**
     * Field initializers run in order, so this takes score's initial 0 and reads "0". checkPick
     * refreshes it after each scoring round.
     */
    String scoreText = "" + score;
    String timeText;
    private int rowIndex;
    /**
     * Index into sortedValues of the value the player must pick next. It runs from 0 to 5, and 5
     * means the round is complete.
     */
    private int nextIndex;
    private int swapTemp;
    Image correctImage;
    Image wrongImage;

    private final int[][] numberSets = {
        {12, 18, 35, -25, -3},
        {43, 15, 17, -35, -12},
        {-5, 32, -2, 50, 30},
        {19, 43, 25, 50, 21},
        {-7, -27, 23, -49, 14},
        {31, -20, -45, 29, -23},
        {23, -32, -2, 27, 2},
        {17, -10, 47, 9, -14},
        {27, 24, -34, 22, -1},
        {19, -5, 23, -23, -34},
        {-32, 35, 23, -27, 47},
        {-23, -4, 37, 33, 29},
        {-33, -35, -14, 50, 57},
        {-20, 21, 4, -23, 14},
        {-7, 13, 45, -35, 26},
        {38, 10, 7, 11, 43},
        {25, 17, -14, 0, 40},
        {53, -28, 24, 16, 10},
        {10, -42, -33, 17, 11},
        {-6, 35, -15, 13, 50},
        {12, -10, 15, -31, 35},
        {-4, 40, -34, 17, 59},
        {29, 41, 17, -21, 50},
        {-9, 35, 7, 33, 53},
        {22, 19, 34, 26, -27},
        {-15, -43, 57, -32, 17},
        {32, 65, 89, -44, -12},
        {13, 37, -15, 19, 49},
        {-18, 39, -47, 24, 28},
        {-3, -26, -13, 22, 35},
        {19, 34, -37, -16, -3},
        {27, -5, -2, 24, -47},
        {-11, -2, -7, 6, -36},
        {-6, 13, 28, -15, -33},
        {23, -32, -7, 14, -20},
        {-37, -8, 56, 29, -17},
        {-49, 23, 1, 15, 9},
        {-29, 50, 16, -9, -32},
        {-47, 36, 12, 43, 27},
        {-1, -29, 33, 42, 37},
        {32, -23, 4, -11, 15},
        {16, 12, -35, 8, -31},
        {18, 37, 13, 45, 2},
        {31, 0, -4, -8, -24},
        {-29, 17, 38, -7, 9},
        {-26, 24, 7, 35, -8},
        {8, 23, -6, 14, -10},
        {45, 23, -19, -13, -24},
        {-25, 0, 9, -3, 2},
        {9, -3, 25, -5, -17},
        {65, -7, -18, 13, -11},
        {4, -3, -11, 16, 0},
        {26, 45, 0, -34, -23},
        {9, -18, -5, -36, 5},
        {45, 32, -12, -41, -13},
        {14, -35, -21, 8, -43},
        {7, -2, -6, 9, 3},
        {6, 8, -7, 0, -27},
        {17, -4, -25, 5, 13},
        {-4, 6, 36, 22, -39},
        {32, -4, 51, -18, 19},
        {-7, 16, -31, 29, 13},
        {-8, 14, -12, 11, 0},
        {16, -19, 23, 8, -4},
        {27, 4, -14, -11, 12},
        {56, 14, -16, -5, 38},
        {28, 3, 17, -14, -19},
        {8, -10, -38, 56, 30},
        {35, -27, 19, -13, 0},
        {4, -19, 36, -2, 29},
    };

    // Values of the current round; -50 marks a value that was already picked
    private final int[] values = new int[5];
    /**
     * Text of each value, drawn by drawTiles and used for the cursor width. It is not changed when
     * a value is marked -50.
     */
    private final String[] labels = new String[5];
    /**
     * Copy of values sorted ascending by sortValues. It gives the required pick order.
     */
    private final int[] sortedValues = new int[5];
    /**
     * newRound fills this with 0..4 in order, so the pick loops in handleKeys and handleTap match
     * only at i == selected.
     */
    private final int[] positions = new int[5];
    /**
     * Fixed screen x and y of the five number tiles, indexed like values. render, drawTiles and
     * handleTap all use them.
     */
    private final int[] tileX = {250, 110, 245, 120, 255};
    private final int[] tileY = {180, 260, 290, 370, 400};

    /**
     * Counter used only while newRound fills positions.
     */
    private int count = 0;
    /**
     * Counts 500 ms steps while a round is resolving. The first step ends the wait and deals a new
     * round.
     */
    private int waitTicks;
    /**
     * -1 means no result yet, 0 means a wrong pick, and 1 means all five were picked in order.
     * render draws the matching mark, and tick turns 0 or 1 into resolving.
     */
    private int feedback;
    private Image panelImage;
    /**
     * Tile index under the cursor, 0..4. Key movement skips tiles marked -50.
     */
    private int selected = 0;
    private TiledAnimation resultPanel;
    /**
     * Ticks spent in state 4. At 50 the screen finishes.
     */
    private int slideFrames = 0;
    /**
     * Vertical offset of the sliding score panel in state 4. It grows by 12 per tick until it
     * reaches 213 plus the result tile height.
     */
    private int slideY;
    /**
     * Time the last round was completed. Cursor movement by held keys waits 500 ms past it.
     */
    private long roundEndTime;

    String menuTitle;
    
    /**
     * Millisecond remainder for the 100 ms panel shake in the last five seconds.
     */
    private long timeRemainder;
    /**
     * Y offset of the score panel and its text in state 3. It toggles between 1 and 5 to shake the
     * panel near timeout.
     */
    private int panelY=1;
    /**
     * Set by any scroll input. While true, the menu animation in states 1 and 2 keeps stepping
     * until it wraps at frame 8.
     */
    private boolean dirty=true;
    /**
     * When the countdown last dropped a second. It is reset when play starts so the first second
     * is counted from then.
     */
    private long lastSecondTime;
    boolean threadStarted=false;
    /**
     * Set by the first state 3 render. tick restarts music only after this, so playback does not
     * begin before the play screen is shown.
     */
    boolean drawn=false;
    /**
     * Last pointer position stored by rememberPointer. onPointerDragged compares against touchY to
     * pick a scroll direction.
     */
    private int touchX, touchY;
    /**
     * Set by handleTap when a tap lands on a tile, and then used to run a pick.
     */
    private boolean tileTouched;

    /**
     * With practiceMode the screen starts at state 2 with 30 seconds; otherwise it starts at
     * state 1 with 60 seconds.
     */
    public NumberSortScreen(SceneManager game) {
        this.game = game;

        if (Config.practiceMode) {
            timeLeft = 30;
            state = 2;
        } else {
            timeLeft = 60;
            state = 1;
        }
        // Text form of the starting time (30 or 60) shown on the score panel.
        timeText = "" + timeLeft;
        strings = LocaleManager.getInstance();
        resolving = false;
        
        waitTicks = 0;
        feedback = -1;
        // Loads images and deals the first round, so values and labels are ready before any
        // render.
        loadResources();
    }

    public void loadResources() {
        downArrow = ImageBank.getImage(ImageBank.DOWN_ARROW);
        upArrow = ImageBank.getImage(ImageBank.UP_ARROW);
        continueButton = ImageBank.getImage(ImageBank.OK_BUTTON);
        cursorImage = ImageBank.getImage(ImageBank.CURSOR);
        panelImage = ImageBank.getImage(ImageBank.SCORE_PANEL);
        sheet = ImageBank.getImage(ImageBank.ANIMATION_SHEET);
        // The sheet is split into nine equal tiles across its width. For example, a 900-pixel-wide
        // sheet gives 100-pixel frames.
        animation = new TiledAnimation(sheet, sheet.getWidth() / 9, sheet.getHeight());
        
        // animation keeps its own reference to the sheet, so the field is no longer needed.
        sheet = null;

        // Failure to load the marks is only printed. render also wraps their drawing in a try.
        try {
            correctImage = ImageBank.getImage(ImageBank.CORRECT_MARK);
            wrongImage = ImageBank.getImage(ImageBank.WRONG_MARK);
        } catch (Exception e1) {
            System.out.println("Exception in sprite  W  or R");
        }

        // Deals the first five numbers now so the play state never sees empty arrays.
        newRound();

        if (Config.practiceMode) {
            menu = new ScrollingTextMenu(strings.getString(34), (byte) 11,
                    8, 120, 345, 120);
        } else {
            // Outside practice mode, stored counter 2 picks the intro text: 1700 or more selects
            // string 52, and anything lower selects string 53.
            if (SceneManager.getCounter(2) >= 1700) {
                menuTitle = strings.getString(52);
            } else {
                menuTitle = strings.getString(53);

            }
            menu = new ScrollingTextMenu(menuTitle, (byte) 11,
                    8, 120, 345, 120);
        }   
        // Arrows are attached after construction. Every menu built later in this file repeats this
        // call.
        menu.setArrows(upArrow, downArrow);
        slideY = 0;
        slideFrames = 0;
    }

    /**
     * Polled input for the current state. Presses move through the instruction states, held keys
     * scroll or move the cursor, and in play a held select key submits the tile under the cursor.
     */
    public void handleKeys() {
        switch (state) {
            case 1:
                // Any of the three confirm keys leaves the first instruction page. The new menu
                // shows string 34, and dirty is set so the animation replays.
                if (MainCanvas.wasKeyPressed(131072)
                        || MainCanvas.wasKeyPressed(16)
                        || MainCanvas.wasKeyPressed(1024)) {
                    dirty=true;
                    state = 2;
                    menu = new ScrollingTextMenu(strings.getString(34), (byte) 11,
                            8, 120, 345, 120);
                    menu.setArrows(upArrow, downArrow);
                    timeUp = false;
                    MainCanvas.resetKeys();
                }

                // Held-key scrolling maps each direction pair to the menu flags. Releasing the
                // keys clears them on the next poll.
                if (MainCanvas.isKeyHeld(2) || MainCanvas.isKeyHeld(8192)) {
                    menu.scrollingDown = true;
                    dirty = true;
                } else {
                    menu.scrollingDown = false;                   
                }
                if (MainCanvas.isKeyHeld(1) || MainCanvas.isKeyHeld(128)) {
                    menu.scrollingUp = true;
                    dirty = true;
                } else {
                    menu.scrollingUp = false;
                }
                break;

            case 2:
                // Confirm starts play. It sets the timing bases, loads and seeks music track 2 and
                // loops it, then clears keys so the press is not read again as a pick.
                if (MainCanvas.wasKeyPressed(131072)
                        || MainCanvas.wasKeyPressed(16)
                        || MainCanvas.wasKeyPressed(1024)) {
                    state = 3;
                    game.timestamp = System.currentTimeMillis();
                    timeUp = false;
                    lastSecondTime = System.currentTimeMillis();
                    game.game.sound.loadTrack((byte)2);
                    game.game.sound.seek(100000L);
                    game.game.sound.playTrack((byte)2, -1);
                    System.gc();
                    MainCanvas.resetKeys();
                }
                
                if (MainCanvas.isKeyHeld(2) || MainCanvas.isKeyHeld(8192)) {
                    menu.scrollingDown = true;
                    dirty = true;
                } else {
                    menu.scrollingDown = false;                   
                }
                if (MainCanvas.isKeyHeld(1) || MainCanvas.isKeyHeld(128)) {
                    menu.scrollingUp = true;
                    dirty = true;
                } else {
                    menu.scrollingUp = false;
                }
                break;

            case 3:
                // Held rather than pressed, so a held key resubmits each poll. A repeat on a tile
                // already marked -50 is ignored by the check just below.
                if (MainCanvas.isKeyHeld(16)
                        || MainCanvas.isKeyHeld(1024)) {
                    if (values[selected] == -50) {
                        break;
                    }
                    if (!resolving) {
                        // With positions holding 0..4, checkPick runs once for the selected tile.
                        // A true result means the round is complete and starts the 500 ms cursor
                        // hold.
                        for (int i = 0; i < 5; i++) {
                            if (positions[i] == selected) {
                                if (checkPick(values[selected])) {
                                    roundEndTime = System.currentTimeMillis();
                                    break;
                                }
                            }
                        }
                    }
                } else if (MainCanvas.isKeyHeld(2) || MainCanvas.isKeyHeld(8192)) {
                    // A held key moves the cursor on every tick once more than 500 ms have passed
                    // since roundEndTime. roundEndTime is set only when a round is finished. The
                    // inner loop skips tiles already marked -50 and wraps around at both ends.
                    if (System.currentTimeMillis() - roundEndTime > 500) {
                        if (selected < values.length - 1) {
                            selected++;
                        } else {
                            selected = 0;
                        }
                        while (values[selected] == -50) {
                            if (selected < values.length - 1) {
                                selected++;
                            } else {
                                selected = 0;
                            }
                        }
                    }
                } else if (MainCanvas.isKeyHeld(1) || MainCanvas.isKeyHeld(128)) {
                    // Moves the cursor up with the same wrap and skip as moving down. For example,
                    // from 0 with tile 4 already picked, it lands on 3.
                    if (System.currentTimeMillis() - roundEndTime > 500) {
                        if (selected > 0) {
                            selected--;
                        } else {
                            selected = values.length - 1;
                        }
                        while (values[selected] == -50) {
                            if (selected > 0) {
                                selected--;
                            } else {
                                selected = values.length - 1;
                            }
                        }
                    }
                } else if (MainCanvas.wasKeyPressed(262144)) {
                    if (MainCanvas.musicOn) {
                        game.game.sound.stop();
                    }

                    game.game.pauseGame();
                }
                // Every key state is cleared after each play-state poll, so a press counts only
                // once per poll.
                MainCanvas.resetKeys();
                break;
            case 4:
                break;
        }

    }

    /**
     * Advances time for the current state: menu scroll and animation in states 1 and 2, the
     * countdown and round resolution in play, and the results slide and final hand-off in state 4.
     */
    public void tick(long deltaMillis) {
        switch (state) {
            case 1:
                menu.update(deltaMillis);
                if(dirty)
                {
                	// Converts elapsed time to 300 ms steps, keeping the remainder. For example, a
                	// remainder of 200 plus a 150 ms delta gives 1 step and a new remainder of 50.
                	// At most one frame advances per tick, however many steps fit.
                	long steps=(deltaMillis +frameRemainder) / 300;
                	frameRemainder+= deltaMillis -  (steps * 300);
                	if(steps > 0L)
                	{
                		animation.nextFrame();
                		// Frame 8 is the last of the nine, so the animation resets and stops until
                		// the next scroll sets dirty.
                		if (animation.frameIndex == 8) {
                			animation.setFrame(0);
                			dirty=false; 
                		}
                	}
                }

                break;

            case 2:
                menu.update(deltaMillis);
                if(dirty)
                {
                	long steps=(deltaMillis +frameRemainder) / 300;
                	frameRemainder+= deltaMillis -  (steps * 300);
                	if(steps > 0L)
                	{
                		animation.nextFrame();
                		if (animation.frameIndex == 8) {
                			animation.setFrame(0);
                			dirty=false; 
                		}
                	}
                }

                break;

            case 3:
            	
                // Restarts track 2 from the seek point whenever it has stopped. It does so only
                // when no resume is pending and a play frame has been drawn.
                if(game.game.sound.isPlaying() == false && game.game.stage.resumeRequested == false && drawn==true)
                {
                	game.game.sound.seek(100000L);
                    game.game.sound.playTrack((byte)2, -1);
                }

                // A pending result blocks further picks until the resolve step below deals a new
                // round.
                if (feedback == 1) {
                    resolving = true;
                } else if (feedback == 0) {
                    resolving = true;
                }
                // In the last five seconds, a tick that completes no 100 ms step draws the panel
                // at 5, and one that does draws it at 1, which makes the panel jitter.
                if(timeLeft<=5)
                {
                	long steps=(deltaMillis+timeRemainder) / 100;
                	timeRemainder += deltaMillis -  (steps * 100);
                	if(steps==0)
                	{
                		panelY=5;
                	}else{
                		panelY=1;
                	}
                }
                    if (timeUp == false) {
                        // Counts down at most one second per tick, once more than 1000 ms have
                        // passed. A pending resume flag is cleared here when music is on.
                        if (System.currentTimeMillis() - lastSecondTime > 1000) {
                            if (MainCanvas.musicOn) {
                                if (game.game.stage.resumeRequested == true) {
                                    game.game.stage.resumeRequested = false;
                                }
                            }
                            lastSecondTime = System.currentTimeMillis();
                            timeLeft--;
                            if (timeLeft == 5 && MainCanvas.vibrationOn) {
                                game.game.vibrate();
                            }
                            if (timeLeft < 10) {
                                // Pads single digits so the panel always shows two characters. For
                                // example, 7 becomes "07".
                                timeText = "0" + timeLeft;
                            } else {
                                timeText = "" + timeLeft;
                            }
                        }

                        // At zero, music switches to track 3, the result panel is built, the score
                        // is stored in counter 3, and the screen moves to state 4.
                        if (timeLeft == 0) {
                            if (MainCanvas.musicOn) {
                                game.game.sound.stopPlayback((byte)2);
                                game.game.sound.loadTrack((byte)3);
                            }
                            Image image = ImageBank.getImage(ImageBank.RESULT_SHEET);
                            // The result sheet holds six frames stacked vertically, each the full
                            // sheet width.
                            resultPanel = new TiledAnimation(image, image.getWidth(), image.getHeight() / 6);
                            
                        	image=null;
                            // Centers the panel on a 360-pixel-wide screen. For example, a
                            // 300-pixel panel goes at x = 30, with y fixed at 213.
                            resultPanel.setPosition((360 - resultPanel.getImageWidth()) / 2,
                                    213);
                            slideFrames = 0;
                            slideY = 0;
                            timeUp = true;
                            SceneManager.setCounter(3, score);
                            state = 4;
                            
                        }
                    }

                if (resolving) {
                    if (!timeUp) {
                        // Waits one 500 ms step, sharing frameRemainder, and then deals a new
                        // round. This happens after a wrong pick as well as a finished one.
                        long steps=(deltaMillis+ frameRemainder) / 500;
                        frameRemainder += deltaMillis -  (steps * 500);
                        if(steps > 0L)
                        {
                            waitTicks++;
                        }
                        // Any counted step ends the wait at once, so the delay is one step and not
                        // several.
                        if (waitTicks > 0) {
                            waitTicks = 0;
                            feedback = -1;
                            resolving = false;
                            newRound();
                        }
                    }
                }
                break;

            case 4:
                
                // Starts MusicLoopTask when music is on and threadStarted is false.
                if (!threadStarted) {
    				if (MainCanvas.musicOn) {
    					
    					new Thread(new MusicLoopTask(this)).start();
     				}
    			}
                
                // Runs for 50 ticks. The panel first slides down 12 pixels per tick to 213 plus
                // the result tile height, then the result animation plays.
                if (slideFrames < 50) {
                    slideFrames++;
                    if (slideY < 213 + resultPanel.getTileHeight()) {
                        slideY += 12;

                        // slideY is 12 only on the first slide step, so vibration fires once.
                        if (slideY == 12) {
                        	if(MainCanvas.vibrationOn)
                        	{
                                game.game.vibrate();
                        	}
                        }
                        
                    } else {

                        // Advance the result animation every second frame until frame 5
                        if (slideFrames % 2 == 0) {
                            // On even ticks the result animation steps forward and is held at
                            // frame 5, the last of its six frames.
                            if (resultPanel.frameIndex < 5) {
                                resultPanel.nextFrame();
                            } else {
                                resultPanel.setFrame(5);
                            }
                        }
                    }
                    // With practiceMode set, this runs on each of the 50 ticks.
                    if (Config.practiceMode) {
                        game.resetGame();
                        SceneManager.setCounter(3, score);
                        game.game.stage.prepareGame();
                    }

                } else {
                    // After 50 ticks the run is marked finished, track 3 stops, and the outer game
                    // moves to state 3 with Globals.state 12. Outside practice mode the score is
                    // also stored and the stage prepared.
                    SceneManager.runFinished = true;
                    if (MainCanvas.musicOn) {
                        game.game.sound.stopPlayback((byte)3);
                    }

                    if (Config.practiceMode) {
                        game.game.state = 3;
                        Globals.state = 12;
                    } else {
                        SceneManager.setCounter(3, score);
                        game.game.stage.prepareGame();
                        game.game.state = 3;
                        Globals.state = 12;
                    }
                    // Dropping game and releasing all images means this screen must not be ticked
                    // or drawn again.
                    game = null;
                    ImageBank.releaseAll();
                    System.gc();
                }
                break;
        }	
    }

    /**
     * Draws the current state. Menus show the background, animation, menu text and continue
     * button. Play shows the panel, the tiles, a cursor over the selected tile and the feedback
     * mark. State 4 shows the sliding panel and then the result animation.
     */
    public void render(Graphics g) {
        switch (state) {
            case 1:
                g.drawImage(ImageBank.getImage(ImageBank.MENU_BACKGROUND), 0, 0,
                        0);
                
                
                animation.setPosition(266, 540);
                animation.paint(g);            
                menu.paint(g);
                g.drawImage(continueButton, 2, 640
                        - continueButton.getHeight(), 0);
                break;
            case 2:
                g.drawImage(ImageBank.getImage(ImageBank.MENU_BACKGROUND), 0, 0,
                        0);
                BitmapFont.drawString(g, strings.getString(47), (360 - BitmapFont.stringWidth(strings.getString(47),
                        (byte) 6)) / 2, 120
                        - (BitmapFont.fontHeight(6) + 5), 6);
                
                animation.setPosition(266, 540);
                animation.paint(g);
                menu.paint(g);
                g.drawImage(continueButton, 2, 640
                        - continueButton.getHeight(), 0);
                break;
            case 3:
            	drawn=true;
                g.drawImage(ImageBank.getImage(ImageBank.GAME_BACKGROUND), 0, 0,
                        0);
                // The panel and both numbers are offset by panelY, so the countdown shake moves
                // them together.
                g.drawImage(panelImage, 0, panelY, 0);

              
                BitmapFont.drawString(g, timeText, 56, 27 + panelY, 4);

                BitmapFont.drawString(g, scoreText, 165, 27 + panelY, 4);
                
                drawTiles(g);
                // Centers the cursor horizontally on the label. For example, a 60-pixel cursor
                // over a 20-pixel label gives x = tileX - 20. y is raised by half the cursor
                // height.
                g.drawImage(cursorImage, tileX[selected]
                        - (cursorImage.getWidth() - BitmapFont.stringWidth(labels[selected], (byte) 3))
                        / 2, tileY[selected]
                        - cursorImage.getHeight() / 2, 6);
                
                // The marks may have failed to load in loadResources, so drawing them is guarded.
                try
               {
            	   if (feedback == 0) {
            		   g.drawImage(wrongImage, 150, 250, 0);
            	   } else if (feedback == 1) {
            		   g.drawImage(correctImage, 150, 250, 0);

            	   }
               }catch (Exception e) {
            	   System.out.println("images  "+e);
			}
                break;
            case 4:
                g.drawImage(ImageBank.getImage(ImageBank.GAME_BACKGROUND), 0, 0,
                        0);
                // The panel and its numbers follow slideY down the screen in state 4.
                g.drawImage(ImageBank.getImage(ImageBank.SCORE_PANEL), 0, slideY, 0);
                
                BitmapFont.drawString(g, timeText, 56, 27 + slideY, 4);
                
                BitmapFont.drawString(g, scoreText, 165, 27 + slideY, 4);
                
                // The result panel appears only once the slide has passed 213 plus one result tile
                // height.
                if (slideY > 213 + resultPanel.getTileHeight()) {
                    resultPanel.paint(g);
                }

                break;
        }

    }

    /**
     * Deals a round from a random row. values, labels and sortedValues each get a copy of the row,
     * positions gets 0..4, and nextIndex resets so picking starts from the smallest value.
     */
    public void newRound() {
        rowIndex = random.nextInt();
        // Folds the random int into a row index. For example, -7 becomes 7, and 7 %
        // numberSets.length selects that row.
        rowIndex = Math.abs(rowIndex) % numberSets.length;

        count = 0;
        for (int i = 0; i < 5; i++) {
            values[i] = numberSets[rowIndex][i];
            labels[i] = "" + numberSets[rowIndex][i];
            sortedValues[i] = numberSets[rowIndex][i];
            positions[i] = count;

            count++;
        }
        // Sorts the copy so sortedValues gives the required order, while values keeps the
        // on-screen order.
        sortValues();
        nextIndex = 0;
    }

    /**
     * Exchange sort of the five entries into ascending order. Each pass i swaps in any smaller
     * later value. For example, {12, 18, 35, -25, -3} becomes {-25, -3, 12, 18, 35}.
     */
    private void sortValues() {
        for (int i = 0; i < 4; i++) {
            for (int j = (i + 1); j < 5; j++) {
                if (sortedValues[i] > sortedValues[j]) {
                    swapTemp = sortedValues[i];
                    sortedValues[i] = sortedValues[j];
                    sortedValues[j] = swapTemp;
                }
            }
        }
    }

    /**
     * Drops references so the collector can reclaim them. render and handleTap use strings,
     * continueButton, animation and labels, so the screen must not be drawn or driven after this.
     */
    public void releaseResources() {
        strings = null;
        upArrow = null;
        downArrow = null;
        continueButton = null;
        animation = null;
        sheet = null;
        random = null;
        scoreText = null;
        timeText = null;
        for (int i = 0; i < labels.length; i++) {
            labels[i] = null;
        }
        resultPanel = null;
        menuTitle = null;

    }

    /**
     * Checks a pick against the next required value. A match marks the selected tile -50 and
     * advances nextIndex, and the fifth match sets feedback 1, adds 100 and returns true. A
     * mismatch sets feedback 0, which ends the round with no points.
     */
    private boolean checkPick(int value) {
        if (value == sortedValues[nextIndex]) {
            // -50 marks the tile as taken. No row in numberSets holds -50, so the mark cannot
            // clash with a real value.
            values[selected] = -50;
            nextIndex++;

            // nextIndex reaches 5 only after all five values were matched in order.
            if (nextIndex > sortedValues.length - 1) {
                feedback = 1;
                score += 100;
                scoreText = "" + score;
                
                return true;
            }
        } else {
            // One wrong pick is enough. For example, in the row sorted as {-25, -3, 12, 18, 35},
            // picking 12 first sets feedback 0, and tick deals a new round after its 500 ms step.
            feedback = 0;
        }
        return false;
    }

    /**
     * Draws each tile not yet picked. The selected tile uses font code 8 and the others use 3.
     */
    private void drawTiles(Graphics g) {
        for (int i = 0; i < 5; i++) {
            if (values[i] != -50) {
                if (selected == i) {
                    BitmapFont.drawString(g, labels[i], tileX[i],
                            tileY[i], 8);
                } else {
                    BitmapFont.drawString(g, labels[i], tileX[i],
                            tileY[i], 3);
                }
            }
        }
    }

    
    /**
     * Turns a drag inside the menu box (x 20..340, y 140..230) into scrolling in states 1 and 2.
     * It compares against the y stored by rememberPointer.
     */
    void onPointerDragged(int x, int y) {
        {
            switch (state) {
                case 1:
                    if (x > 20 && x < 20 + 320) {
                        if (y > 140 && y < 140 + 90) {
                            // Dragging downward (y larger than the stored y) scrolls up, and
                            // dragging upward scrolls down. Equal y changes nothing.
                            if (y > touchY) {
                                menu.scrollingUp = true;
                                menu.scrollingDown = false;
                                dirty = true;
                            }

                            if (y < touchY) {
                                menu.scrollingUp = false;
                                menu.scrollingDown = true;
                                dirty = true;
                            }
                        }
                    }
                    break;

                case 2:
                    if (x > 20 && x < 20 + 320) {
                        if (y > 140 && y < 140 + 90) {
                            if (y > touchY) {
                                menu.scrollingUp = true;
                                menu.scrollingDown = false;
                                dirty = true;
                            }

                            if (y < touchY) {
                                menu.scrollingDown = true;
                                menu.scrollingUp = false;
                                dirty = true;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Stores the reference point that onPointerDragged measures drags from.
     */
    void rememberPointer(int x, int y) {

        touchX = x;
        touchY = y;
    }

    /**
     * Handles a tap for the current state. In the menus, a tap on the continue button in the
     * bottom-left corner advances. In play, a tap selects and submits a tile or hits the pause
     * area.
     */
    void handleTap(int x, int y) {

        switch (state) {
            case 1:
                // The continue button is drawn at x 2 with its bottom edge at y 640, and the hit
                // box matches that rectangle exclusive of its edges.
                if (x > 2 && x < 2 + continueButton.getWidth()) {
                    if (y > 640 - continueButton.getHeight()
                            && y < 640) {
                        state = 2;

                        dirty=true;
                        state = 2;
                        menu = new ScrollingTextMenu(strings.getString(34), (byte) 11,
                                8, 120, 345, 120);
                        menu.setArrows(upArrow, downArrow);

                        MainCanvas.resetKeys();
                    }
                }
                MainCanvas.resetKeys();
                break;
            case 2:
                if (x > 2 && x < 2 + continueButton.getWidth()) {
                    if (y > 640 - continueButton.getHeight()
                            && y < 640) {
                        // Unlike the key path, this only loads track 2. tick's restart check
                        // starts playback once the first play frame has been drawn.
                        state = 3;
                        timeUp = false;
                        lastSecondTime = System.currentTimeMillis();
                        game.game.sound.loadTrack((byte)2);
                        System.gc();
                    }
                }
                break;
            case 3:
                tileTouched = false;
                // Hit box per tile: x from tileX+15 to tileX+25 plus the text width, and y from
                // tileY-5 to tileY+5 plus the font height. For example, for tile 0 with 20-pixel
                // text, x must lie between 265 and 295. The first tile that matches wins.
                if (x > tileX[0] - 5 + 20
                        && x < tileX[0] + 5 + 20
                        + BitmapFont.stringWidth(String.valueOf(values[0]),
                        (byte) 3)
                        && y > tileY[0] - 5
                        && y < tileY[0] + 5 + BitmapFont.fontHeight(3)) {
                    selected = 0;
                    tileTouched=true;
                } else if (x > tileX[1] - 5 + 20
                        && x < tileX[1] + 5 + 20
                        + BitmapFont.stringWidth(String.valueOf(values[1]),
                        (byte) 3)
                        && y > tileY[1] - 5
                        && y < tileY[1] + 5 + BitmapFont.fontHeight(3)) {
                    selected = 1;
                    tileTouched=true;
                } else if (x > tileX[2] - 5 + 20
                        && x < tileX[2] + 5 + 20
                        + BitmapFont.stringWidth(String.valueOf(values[2]),
                        (byte) 3)
                        && y > tileY[2] - 5
                        && y < tileY[2] + 5 + BitmapFont.fontHeight(3)) {
                    selected = 2;
                    tileTouched=true;
                } else if (x > tileX[3] - 5 + 20
                        && x < tileX[3] + 5 + 20
                        + BitmapFont.stringWidth(String.valueOf(values[3]),
                        (byte) 3)
                        && y > tileY[3] - 5
                        && y < tileY[3] + 5 + BitmapFont.fontHeight(3)) {
                    selected = 3;
                    tileTouched=true;
                } else if (x > tileX[4] - 5 + 20
                        && x < tileX[4] + 5 + 20
                        + BitmapFont.stringWidth(String.valueOf(values[4]),
                        (byte) 3)
                        && y > tileY[4] - 5
                        && y < tileY[4] + 5 + BitmapFont.fontHeight(3)) {
                    selected = 4;
                    tileTouched=true;
                } else if (x > 310 && x < 358 && y > 590 && y < 638) {

                    // Taps in the 48-pixel square near the bottom-right corner (x 310..358, y
                    // 590..638) pause the game, stopping music first if enabled.
                    if (MainCanvas.musicOn) {
                        game.game.sound.stop();
                    }
                    game.game.pauseGame();
                }
                
                // Tapping a tile already picked changes only the cursor and leaves without
                // resetting keys.
                if (tileTouched && values[selected] == -50) {
                    break;
                }
                // A tapped tile is submitted straight away, as the select key does. It is ignored
                // while a result is still resolving.
                if (tileTouched && !resolving) {
					for (int i = 0; i < 5; i++) {
						if (positions[i] == selected) {
							if (checkPick(values[selected])) {
								roundEndTime = System.currentTimeMillis();
								break;
							}
						}
					}
					tileTouched = false;
				}
                 
                // Keys are cleared after every play-state tap so a key press in the same poll
                // cannot make a second pick.
                MainCanvas.resetKeys();
                break;
            default:
                break;
        }
    }
}
