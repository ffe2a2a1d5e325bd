/*
 * Drives the whole program as one full-screen 360x640 canvas, advancing through its `state` field:
 * 0 offers a music choice under a text menu, 1 plays a timed intro strip, 2 shows a blinking
 * title, 3 hands control to `stage` and 4 hands it to `sceneManager`. A background thread calls
 * `update(60L)` and `repaint()` every loop, and `paint` routes drawing through `render`, using an
 * offscreen image when the platform does not double buffer. Key events are folded into static bit
 * masks that other classes query, while pointer and visibility events are forwarded according to
 * the current state. Hiding the canvas calls `pause`, which ends the loop thread and may switch to
 * the stage's pause menu, and showing it calls `resume`, which restarts music and a fresh thread.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainCanvas extends Canvas implements Runnable, DelayConstants
{   
	/**
	 * Written once per second by `run` from `frameCount`, so it holds the number of loops counted
	 * in the previous second.
	 */
	private int fps;
		private boolean suppressInput;

		private int frameCount;
		
		/**
		 * Starts at 0, so the first loop's check against 1000 ms is true at once and begins the
		 * first one-second window.
		 */
		private long fpsTimer = 0L;
		
		private long frameStart;
		
		private long frameTime;
		
		private long lastTick;
		
		private long deltaTime;
		
		private long stateStartTime = 0L;
		
		public Thread thread;
		
		boolean doubleBuffered;
		
		Graphics offscreenGraphics;
		
		Image offscreenImage;
		
		/**
		 * Holds only the mask of the most recent press, because `keyPressed` assigns rather than
		 * ORs; `clearKey` removes bits from it.
		 */
		public static int pressedKeys;
		
		/**
		 * Accumulates every pressed mask and loses bits only when `keyReleased` masks them out, or
		 * all at once in `resetKeys`.
		 */
		public static int heldKeys;
		
		public static int releasedKeys;
		
		ScrollingTextMenu menu;
		
		String titleText;
		
		String subtitleText;
		
		/**
		 * 0 music choice, 1 intro, 2 title, 3 stage, 4 scene manager; `update`, `render` and the
		 * pointer handlers all switch on it.
		 */
		int state;
		
		public LocaleManager strings;
		
		Image introImage;
		
		Image titleImage;
		
		MidiPlayer sound;
		
		public static boolean musicOn;
		
		public static boolean vibrationOn = true;
		
		public Globals stage;
		
		SceneManager sceneManager;
		
		/**
		 * Carries the milliseconds left over from the 300 ms blink period between calls of
		 * `update` in state 2.
		 */
		private long tickRemainder;
		
		private boolean blinkOn;
		
		int rowCount;
		
		int columnCount;
		
		/**
		 * Cell index into the intro sheet, raised by `advanceScroll` and capped at 5.
		 */
		int scrollOffset = 0;
		
		int steps;
		
		int stepRemainder;
		
	public MainCanvas() 
	{
		this.setFullScreenMode(true);
		// When the platform does not double buffer, every frame is drawn into a 360x640 offscreen
		// image and copied to the screen in one `drawImage`, which avoids visible partial redraws.
		this.doubleBuffered = isDoubleBuffered();
		if(!this.doubleBuffered)
		{
			this.offscreenImage = Image.createImage(360, 640);
			this.offscreenGraphics = this.offscreenImage.getGraphics();
		}
		// The font and strings are loaded before the menu is built, because the menu measures and
		// wraps its text with them.
		BitmapFont.loadFont();
		strings = LocaleManager.getInstance();
		strings.loadResources();
		state = 0;
		
		sound = new MidiPlayer();
		menu = new ScrollingTextMenu(strings.getString(3), 
				(byte) 10, 340);

		titleText = strings.getString(4);
		subtitleText = strings.getString(5);

		// Centers the menu; with width 340 the left edge is (360 - 340) / 2 = 10.
		menu.setPosition((360 - menu.getWidth()) / 2,
				(640 - menu.getHeight()) / 2);
		sceneManager = new SceneManager(this);
		stage = new Globals(this);
	}
	
	/**
	 * Only in state 4 does it restart music, choosing the track from the active sub-screen (by
	 * `sceneManager.state`) and that sub-screen's own state; other states only get the thread
	 * back.
	 */
	public void resume() 
	{
		if (state == 4) {
               if (sceneManager.state == 5) {
                      if (sceneManager.playScreen.state == 3) {
                              sound.playTrack((byte) 2, -1);
                      }
                      if (sceneManager.playScreen.state == 5) {
                              sound.playLooped((byte) 3, 1);
                      }
               }
               else if(sceneManager.state==6)
               {
            	   if(sceneManager.gameScreen.state == 3)
           	   {
                      sound.playTrack((byte) 2, -1);
           	   }
            	   if(sceneManager.gameScreen.state == 4)
            	   {
            		   sound.playLooped((byte) 3, 1);
            	   }
               }
               else if(sceneManager.state==7)
               {
            	   if(sceneManager.gameScene.state==3)
            		   sound.playTrack((byte) 2, -1);
            	   if(sceneManager.gameScene.state==4)
            		   sound.playLooped((byte) 3, 1);
               }
               else if(sceneManager.state==8)
               {
            	   if(sceneManager.numberSortScreen.state==3)
            		   sound.playTrack((byte) 2, -1);
            	   if(sceneManager.numberSortScreen.state==4)
            		   sound.playLooped((byte) 3, 1);
               }
               
        } else if(state == 2)
        {

        }
        
        // `pause` sets `thread` to null, which ends the running loop, so a fresh thread is made
        // here; `lastTick` and `fpsTimer` are reset so the first frame measures from now.
        if(thread==null)
        {
                thread = new Thread(this);
                lastTick =  System.currentTimeMillis();
                fpsTimer = 0L;
                thread.start();
        }

        
	}
	
	public void pause()
	{
		// Clearing the field ends `run`, whose loop only continues while its own thread is still
		// the one stored here.
		thread = null;
        if (state == 4) {
        	if(sceneManager.state==5)
        	{
        		if(sceneManager.playScreen.state == 5)
        			sound.stop();
        		// Any sub-screen state other than 3 returns here, so the switch into the stage
        		// pause menu below happens only from state 3 or when `sceneManager.state` is none
        		// of 5 to 8.
        		if(sceneManager.playScreen.state != 3)
        			return;
        		sound.stop();
        	} 
        	else if(sceneManager.state==6)
        	{
        		if(sceneManager.gameScreen.state == 4)
            		sound.stop();
        		if(sceneManager.gameScreen.state != 3)
        			return;
        		sound.stop();
        	}
        	else if(sceneManager.state==7)
        	{
        		if(sceneManager.gameScene.state==4)
        			sound.stop();
        		if(sceneManager.gameScene.state!=3)
        			return;
        		sound.stop();
        	}
        	else if(sceneManager.state==8)
        	{
        		if(sceneManager.numberSortScreen.state==4)
        			sound.stop();
        		if(sceneManager.numberSortScreen.state!=3)
        			return;
        		sound.stop();
        	}
            // Moves to the stage and sets the shared `Globals.state` to 10 before `init`, so the
            // stage starts in that sub-state.
            this.state=3;
            Globals.state=10;
            stage.init();
            stage.pauseIndex=0;
            // Rebuilds the pause cursor around index 0: selected 1, previous -1, next 2.
            stage.pauseSelected=stage.pauseIndex+1;
            stage.prevPause=stage.pauseIndex-1;
            stage.nextPause=stage.pauseSelected+1;
        }
        else if(state==2)
        {
                if(sound!=null)sound.stopPlayback((byte)0);
        }
       
        // Whatever the state, leftover touch flags on the stage and its chooser are cleared so a
        // touch in progress when the canvas was hidden does not act later.
        if(stage!=null){
        
        	stage.touchedPlay =false;
        	stage.touchedOption =false;
        	stage.touchedExit = false;
        	
        	if(stage.chooser!=null){            	
             stage.chooser.firstPressed = false;
             stage.chooser.secondPressed = false;
             stage.chooser.thirdPressed = false;
             stage.chooser.fourthPressed = false;
            }
        }
		
	}
	
	public void run()
	{
    	Thread thisThread=Thread.currentThread();
    	int timePassed=20;
    	// Compares against the field each loop so setting `thread` to null or to a new thread
    	// stops this one after its current pass.
    	while(thisThread==thread)
    	{
        	try
            {
            	this.frameStart = System.currentTimeMillis();
                this.deltaTime = System.currentTimeMillis() - this.lastTick;
                // Each pass advances the logic by a fixed 60 ms, whatever the measured
                // `deltaTime`, and then sleeps a fixed 20 ms.
                update(60L);
                this.repaint();
                // Counts loops per wall-clock second: after more than 1000 ms the count becomes
                // `fps` and restarts.
                if(System.currentTimeMillis() - this.fpsTimer > 1000L)
                {
                	this.fpsTimer = System.currentTimeMillis();
                    this.fps = this.frameCount;
                    this.frameCount = 0;
                } 
                else
                {
                    this.frameCount++;
                }
                
                lastTick = System.currentTimeMillis();
                
                this.frameTime = System.currentTimeMillis() - this.frameStart;
                Thread.sleep(timePassed);
            } 
            catch (Exception ex) 
            {
            	ex.printStackTrace();
            
            }
    	}

	}
	
	public void update(long elapsed)
	{
		switch(this.state)
		{
		// The intro lasts 3000 ms from stateStartTime. Then the next image group is loaded, the
		// title screen (state 2) begins and the intro image is dropped, which paint no longer draws.
		case 1:
			advanceScroll(50L);
			if (System.currentTimeMillis() - stateStartTime > 3000L) {
				ImageBank.loadGroup(ImageBank.INTRO_IMAGE);
				titleImage = ImageBank.getImage(ImageBank.GAME_IMAGE);
				state = 2;
				introImage = null;
			}
			break;
		case 2:
			// Blinks the title text every 300 ms of logic time; at 60 ms per call the remainder
			// goes 60, 120, 180, 240, then 300 yields one step and remainder 0, so `blinkOn`
			// toggles every fifth call.
			long total = elapsed + tickRemainder;
			long steps = total / 300L;
			tickRemainder = total - steps * 300L;
			if (steps > 0L) {
				if (this.blinkOn) {
					this.blinkOn = false;
				} else {
					this.blinkOn = true;
				}
			}
			break;
		case 3:
			stage.update();
			stage.advanceTime(elapsed);
			break;
		case 4:
			sceneManager.tick();
			sceneManager.update(elapsed);
			break;
		}
	}
	public void paint(Graphics g)
	{
		if(this.doubleBuffered)
		{
			render(g);
			} 
		else
		{
			render(this.offscreenGraphics);
			g.drawImage(this.offscreenImage, 0, 0, 0);
			}
	}
	
	/**
	 * Accumulates time into 200 ms steps: called with 50, `stepRemainder` goes 50, 100, 150, then
	 * on the fourth call the total reaches 200, `steps` is 1, the remainder returns to 0 and
	 * `scrollOffset` rises by one, up to 5.
	 */
	public void advanceScroll(long deltaTime) {
		steps = (int) (deltaTime + stepRemainder) / 200;
		stepRemainder += (int) (deltaTime - (steps * 200));
		if ((steps > 0) && (scrollOffset < 5)) {
			++scrollOffset;
		}
	}

	/**
	 * Draws one 317x141 cell of introImage at (x, y), picked by scrollOffset in row-major
	 * order. The sheet must be at least one cell wide and high, or the modulo divides by zero.
	 * With 2 columns, offset 3 shows column 1, row 1.
	 */
	public void drawScrollingTile(Graphics g, int x, int y)
	{
		
		g.setColor(0xffffff);
		g.fillRect(0, 0, 360, 640);
		// Row and column counts are whole 141 and 317 pixel cells; the sheet is shifted left and
		// up so the chosen cell lands inside the clip set below.
		rowCount = introImage.getHeight() / 141;
		columnCount = introImage.getWidth() / 317;
		g.setClip(x, y, 317, 141);
		g.drawImage(introImage, x - (scrollOffset % columnCount) * 317, y
				- ((scrollOffset / columnCount) % rowCount) * 141, 0);
		// Restores the full-screen clip so later drawing in the same frame is not limited to the
		// tile.
		g.setClip(0, 0, 360, 640);
	}
	public void render(Graphics g)
	{
	    // Every frame starts by clearing to black, so each state draws over a blank screen.
	    g.setColor(0x000000);
		g.fillRect(0, 0, 360, 640);
		switch(this.state)
		{
		case 0:

			if(menu!=null)
				this.menu.paint(g);
			// Two icons are drawn at the bottom corners; `pointerReleased` in state 0 tests the
			// same rectangles to pick music on or off.
			g.drawImage(ImageBank.getImage(ImageBank.TOP_RIGHT_ICON), 360 - (ImageBank.getImage(ImageBank.TOP_RIGHT_ICON).getWidth() + 2), 640 - (ImageBank.getImage(ImageBank.TOP_RIGHT_ICON).getHeight()), 0);
			g.drawImage(ImageBank.getImage(ImageBank.BOTTOM_LEFT_ICON), 2, 640- (ImageBank.getImage(ImageBank.BOTTOM_LEFT_ICON).getHeight()), 0);
			break;
		case 1:
			drawScrollingTile(g, 32, 250);
		
			break;
		case 2:
			g.drawImage(titleImage, 0, 0, 0);
			if (this.blinkOn) {
				BitmapFont.drawString(g, strings.getString(56), (360 - BitmapFont.stringWidth(strings.getString(56),(byte) 11)) /2, 640- BitmapFont.fontHeight((byte) 11) - 10,
						(byte) 11);
			}
			// This check runs on every repaint, so the track is started as soon as music was
			// requested and nothing is playing.
			if (musicOn && !this.sound.isPlaying() && !suppressInput)
			{
				// Stops and reloads track 0 before playing it with -1, so a stale player is
				// replaced rather than resumed.
				this.sound.stopPlayback((byte) 0);
				this.sound.loadTrack((byte) 0);
				this.sound.playTrack((byte) 0, -1);
			}
			break;
		case 3:
			stage.render(g);
			break;
			case 4:
				g.setClip(0, 0, 360, 640);
				sceneManager.paint(g);
				break;
		}
	}
	

	protected void hideNotify() {

		pause();

	}

	protected void showNotify() {

		resume();
		
		if (state == 2) 
		{
	
		}	
	}
	
	
	  public void keyPressed(int keycode)
	  {
		  System.out.println("Key code "+keycode);
		  // Printing every key code aids matching device codes to the masks in `keyCodeToMask`.
		  pressedKeys = keyCodeToMask(keycode);
		  heldKeys|=pressedKeys;
	  }

	  public void keyReleased(int keycode)
	  {
		  releasedKeys = keyCodeToMask(keycode);
		  // Every mask carries the high bit, so any release also clears that bit from `heldKeys`.
		  heldKeys &=(~releasedKeys);
	  }
	  
	  /**
	   * Maps a key code to a single-bit mask; codes not listed keep mask 0, so they return only
	   * the high bit 0x80000000, which is ORed into every result.
	   */
	  public static int keyCodeToMask(int c) {

	 	  int mask = 0;

	 	  switch (c) {

	 	  case -1: // Dpad Up
	 	   mask = 0x00000001;
	 	    break;

	 	  case -2: // Dpad Down
	 	    mask = 0x00000002;
	 	    break;

	 	  case -3: // Dpad Left
	 	    mask = 0x00000008;
	 	    break;

	 	  case -4: // Dpad Right
	 	    mask = 0x00000004;
	 	    break;

	 	  case -5: // Dpad Center
	 	    mask = 0x00000010;
	 	    break;

	 	  case -6:
	 	    mask = 0x00020000;
	 	    break;

	 	  case -7:
	 	    mask = 0x00040000;
	 	    break;

	 	  case -8:
	 	    mask = 0x00080000;
	 	    break;

	 	  case '1': // 1
	 	    mask = 0x00000040;
	 	    break;

	 	  case '2': // 2
	 	    mask = 0x00000080;
	 	    break;

	 	  case '3': // 3
	 	    mask = 0x00000100;
	 	    break;

	 	  case '4': // 4
	 	    mask = 0x00000200;
	 	    break;

	 	  case '5': // 5
	 	    mask = 0x00000400;
	 	    break;

	 	  case '6': // 6
	 	    mask = 0x00000800;
	 	    break;

	 	  case '7': // 7
	 	    mask = 0x00001000;
	 	    break;

	 	  case '8': // 8
	 	    mask = 0x00002000;
	 	    break;

	 	  case '9': // 9
	 	    mask = 0x00004000;
	 	    break;

	 	  case '0': // 0
	 	    mask = 0x00000020;
	 	    break;

	 	  case '#': // #
	 	    mask = 0x00010000;
	 	    break;

	 	  case '*': // *
	 	    mask = 0x00008000;
	 	    break;
	 	  }

	 	  return 0x80000000 | mask;
	 	}
      
      public static boolean isKeyHeld(int key)
      {
          // True if any bit of `key` is held, so passing several masks ORed together tests for any
          // of them.
          return (heldKeys & key) != 0; 
      }
      
      public static boolean wasKeyPressed(int key)
      {
          return (pressedKeys & key) != 0;
      }
      
      public static void clearKey(int key)
      {
          // Consumes a press so later checks in the same frame see it as handled; held state is
          // left untouched.
          pressedKeys &= (~key);
      }

      public static void resetKeys()
      {
     	 MainCanvas.pressedKeys = 0;
     	 MainCanvas.heldKeys = 0;

     	 MainCanvas.releasedKeys = 0;
       }

     public void vibrate()
     {
         try
         {
             // Vibration runs on its own thread so the caller is not blocked; a failure to start
             // it is ignored.
             new Thread(new VibrateTask(this)).start();
         }
         catch (Exception e)
         {

         }
     }
     
	/**
	 * Moves from the scene manager to the stage pause menu, resetting the pause cursor and marking
	 * each existing sub-screen as not drawn or not playing so it redraws or restarts on return.
	 */
	public void pauseGame()
	{
		switch(this.state)
        {
             case 4:
             	this.stage.pauseIndex=0;
     			this.stage.pauseSelected=this.stage.pauseIndex+1;
     			this.stage.prevPause=this.stage.pauseIndex-1;
     			this.stage.nextPause=this.stage.pauseSelected+1;
     			if(this.sceneManager!=null)
     			{
     				if(this.sceneManager.playScreen!=null)this.sceneManager.playScreen.drawn=false;
     				if(this.sceneManager.gameScreen!=null)this.sceneManager.gameScreen.playing=false;
     				if(this.sceneManager.gameScene!=null)this.sceneManager.gameScene.playing=false;
     				if(this.sceneManager.numberSortScreen!=null)this.sceneManager.numberSortScreen.drawn=false;
     			}
     			this.state=3;
     			this.stage.state=10;
     			this.stage.init();
                     break;
             case 2:
                    
                     break;
        }		
	}

	/**
	 * Drags go to the drag handlers of the stage and of the scene manager.
	 */
	protected void pointerDragged(int x, int y) {
        switch(this.state)
        {
        case 3:
           // After a drag in state 3 the stage is updated at once, not just on the next loop.
           stage.pointerDragged(x, y);
           stage.update();
           
        	break;
        case 4:
			sceneManager.pointerDragged(x, y);
			break;
        }
}

	protected void pointerPressed(int x, int y) {
		  switch (state) {
		  case 3:
			  // In stage sub-state 11, a touch inside the bottom-left icon area also sets the play
			  // screen's state, 2 in practice mode and 1 otherwise, before the touch reaches the
			  // stage.
			  if (Globals.state == 11) {
				  if (x > 2 && x < (360
						  - (ImageBank.getImage(ImageBank.BOTTOM_LEFT_ICON).getWidth()) - 240)
						  && y > 640
							  - ImageBank.getImage(ImageBank.BOTTOM_LEFT_ICON)
									  .getHeight() + 2 && y < 638) {
					  if (Config.practiceMode) {
						  sceneManager.playScreen.state = 2;
					  } else {
						  sceneManager.playScreen.state = 1;
					  }
				  }
			  }
			  stage.pointerPressed(x, y);
			  break;
		  case 4:
			  sceneManager.pointerPressed(x, y);
			  break;
		  }
	}

	protected void pointerReleased(int x, int y) {
		switch (this.state) {
			case 0:
			try {
				// The bottom-left icon starts with music on; the bottom-right icon below
				// starts without it. Both release the menu and move to state 1, so this branch is
				// not reached again once menu is null.
				if (x > 2
						&& x < ImageBank.getImage(ImageBank.BOTTOM_LEFT_ICON).getWidth()
						&& y < 638
						&& y > 640
							- (ImageBank.getImage(ImageBank.BOTTOM_LEFT_ICON)
									.getHeight())
						) {
					musicOn = true;
					introImage = ImageBank.getImage(ImageBank.INTRO_IMAGE);
					state = 1;
					stateStartTime = System.currentTimeMillis();
					menu.release();
					menu = null;
					ImageBank.getImage(ImageBank.MENU_BACKGROUND);
				}
				else if ((x > 360
						- (ImageBank.getImage(ImageBank.TOP_RIGHT_ICON).getWidth()))
						&& x < 358
						&& y > 640
							- (ImageBank.getImage(ImageBank.TOP_RIGHT_ICON)
									.getHeight()) && y < 638
						) {
					musicOn = false;
					introImage = ImageBank.getImage(ImageBank.INTRO_IMAGE);
					state = 1;
					stateStartTime = System.currentTimeMillis();
					menu.release();
					menu = null;
					ImageBank.getImage(ImageBank.MENU_BACKGROUND);
				}
			} catch (Exception e) {
				System.out
						.println("Exception in CANVAS_STATE_SOUND_SCREEN=== "
								+ e);
			}
			break;
			case 2:
				// Any touch on the screen leaves the title: the stage is initialised, music
				// released, the title image dropped and the game image group loaded, then a
				// collection is requested to free the title's memory.
				if (x > 0 && x < 360 && y > 0 && y < 640) {
					// Initialise the stage menu before switching to it

					stage.init();
					state = 3;
					sound.release();
					titleImage = null;
					ImageBank.loadGroup(ImageBank.GAME_IMAGE);
					System.gc();
				}
				break;
			case 3:

				stage.pointerReleased(x, y);
				stage.update();

				break;
		// Releases go to the scene manager.s release handler, followed by a tick.
		case 4:
			sceneManager.pointerReleased(x, y);
			sceneManager.tick();
			break;
		}
	}
}
