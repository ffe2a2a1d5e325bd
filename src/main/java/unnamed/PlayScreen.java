/*
 * Runs a timed arithmetic quiz screen as a state machine keyed on state: 1 shows a greeting
 * dialog, 2 a scrolling text reel, 4 wipes the reel panel into view, 3 is play, and 5 slides the
 * banner and a result sprite before leaving the screen. In play, the player picks which of four
 * operators turns the two shown numbers into the shown result. The owner is expected to call
 * updateInput or the touch handlers, then update with the elapsed ms, then paint; all of them
 * branch on the same state. generateNumbers and newRound build each question, pickAnswer scores
 * it, and a countdown (60, or 30 in practice mode) ends the game.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * The PlayScreen class completes the play process, the point where the
 * user can play the game
 * 
 * */
public class PlayScreen {
	SceneManager app;
	/**
	 * Static, so every PlayScreen shares this one value. Values 1 to 5 select the branch in
	 * updateInput, update, onRelease, onDrag and paint.
	 */
	public static int state  ;
	ScrollingTextMenu reel;
	public LocaleManager texts;
public	PlayScreen(SceneManager app)
	{
	this.app=app;
	
	 // random must exist before loadImages, because loadImages calls newRound, which draws numbers
	 // from it.
	 random=new Random();
	// The arrows loaded here are passed to the reel just below. loadImages also sets countdown to
	// 60, which both branches below then overwrite.
	this.loadImages();
	texts = LocaleManager.getInstance();
	// Practice mode skips the greeting (state 1) and starts at the text reel with a 30-count timer
	// instead of 60.
	if(Config.practiceMode)
	{
		countdown=30;
		state=2;
		reel=new ScrollingTextMenu(texts.getString(31),(byte)11,8,120,345,120);
		reel.setArrows(upArrow,downArrow);		
		
	}
	else
	{
		countdown=60;
		state=1;		
	}
	timeText=""+countdown;
	}
	/**
	 * Grows by 100 for each correct answer in pickAnswer. It is written out through
	 * SceneManager.setCounter when the game ends.
	 */
	public int score=0;
	Random random;
	/**
	 * Index 0 to 3 of the chosen operator button, or -1 while no answer has been given this round.
	 * Every answer path checks for -1, so only the first choice in a round counts.
	 */
	private int selected=-1;
	
	private Image fullImage,topLeftImage,topRightImage,bottomLeftImage,bottomRightImage;
	private Image coinImage;

	/**
	 * Carry of leftover milliseconds, shared by the mascot steps in states 1 and 2 (300 ms period)
	 * and the wipe in state 4 (100 ms period).
	 */
	private long tickAccum;
	/**
	 * Carry toward whole seconds, used only for the short pause after an answer.
	 */
	private long secondAccum;
	/**
	 * Left operand, right operand and result of the current question. They are set by
	 * generateNumbers and turned into text by newRound.
	 */
	private int numA;
	private int numB;
	private int sum;
	/**
	 * Drawn left to right in play as textA, operator slot, textB, textC, textD. textC is set to
	 * "=" once in loadImages.
	 */
	String textA=null;
	String textB=null;
	String textC=null;
	String textD=null;
	TiledAnimation mascot;
	private TiledAnimation gauge,slideSprite;
	Image mascotSheet;
	/**
	 * Seconds left in play. It is decremented in update and shown zero-padded through timeText.
	 */
	public int countdown = 60;
	/**
	 * Counts whole seconds after an answer. The round restarts as soon as it becomes positive.
	 */
	private int pauseTicks = 0;
 private boolean finished,answered;
 /**
  * Outcome of the current answer: -1 for none yet, 0 for wrong, 1 for right. paint uses it to
  * choose between the coin and the operator plus the right or wrong image.
  */
 private int result=-1;
String scoreText=""+score;
String timeText;
private Image gaugeImage;
private Image continueButton;
private Image upArrow,downArrow;
/**
 * Wall time when the countdown reached 5. elapsedMs measures from it when the timer hits zero.
 */
private long fiveSecondMark;
private long elapsedMs;
private int endTick = 0;
/**
 * The wipe starts with its corner at (45 + reel width, 123 - reel height) and moves by these steps
 * toward (45, 123).
 */
private int slideY,wipeX,wipeY,wipeStepX,wipeStepY;
Image correctImage,wrongImage;
private long gaugeAccum;
private long shakeAccum;
/**
 * Vertical offset of the banner and its texts. It is 1 normally and jumps to 5 in some frames of
 * the last five seconds to make the banner shake.
 */
private int offsetY = 1;
/**
 * While true, the mascot plays one cycle of frames in states 1 and 2. Input sets it again.
 */
private boolean needsRedraw = true;
/**
 * Highlight flags for the four operator buttons while a finger is down. They are drawn by paint
 * and cleared on release.
 */
private boolean pickedA,pickedB,pickedC,pickedD;
private Image selectorImage;
	public void loadImages()
	{	
		   fullImage = ImageBank.loadImage(ImageBank.IMG_FULL);	        
	        // Cuts the full image into four equal quadrants that become the operator buttons.
	        // Quadrant order (top-left, top-right, bottom-left, bottom-right) matches kind 0 to 3
	        // in drawOperator and the button order in paint.
	        topLeftImage=ImageBank.cropImage(fullImage, 0, 0, fullImage.getWidth()/2, fullImage.getHeight()/2,0);
	        topRightImage=ImageBank.cropImage(fullImage, fullImage.getWidth()/2, 0, fullImage.getWidth()/2, fullImage.getHeight()/2,0);
	        bottomLeftImage=ImageBank.cropImage(fullImage, 0, fullImage.getHeight()/2, fullImage.getWidth()/2, fullImage.getHeight()/2,0);
	        bottomRightImage=ImageBank.cropImage(fullImage, fullImage.getWidth()/2,  fullImage.getHeight()/2, fullImage.getWidth()/2, fullImage.getHeight()/2,0);	
	        selectorImage = ImageBank.loadImage(ImageBank.IMG_SELECTOR);
	        coinImage = ImageBank.loadImage(ImageBank.IMG_COIN);
	        gaugeImage=ImageBank.loadImage(ImageBank.IMG_GAUGE);
		// The gauge sheet holds three frames stacked vertically. The slide sheet below holds six.
		gauge=new TiledAnimation(gaugeImage,gaugeImage.getWidth(),
				gaugeImage.getHeight()/3);
		gaugeImage=null;
		Image slideImage=ImageBank.loadImage(ImageBank.IMG_SLIDE);
		slideSprite=new TiledAnimation(slideImage,slideImage.getWidth(),
				slideImage.getHeight()/6);
		try
		{
			correctImage=ImageBank.loadImage(ImageBank.IMG_CORRECT);
			wrongImage=ImageBank.loadImage(ImageBank.IMG_WRONG);
		}
		catch(Exception e)
		{
			System.out.println("Exception in sprite  W  or R");
		}
		
		   // Builds the first question here, so textA, textB and textD are not null when play is
		   // first painted.
		   newRound();
		    textC="=";
			mascotSheet=ImageBank.loadImage(ImageBank.IMG_MASCOT);
			// The mascot sheet is nine frames wide, so frames run 0 to 8. That is why update wraps
			// at frame 8.
			mascot  =new TiledAnimation(mascotSheet,mascotSheet.getWidth()/9,mascotSheet.getHeight());
			mascotSheet=null;
		    downArrow = ImageBank.loadImage(ImageBank.IMG_DOWN_ARROW);
			upArrow = ImageBank.loadImage(ImageBank.IMG_UP_ARROW);
		    continueButton = ImageBank.loadImage(ImageBank.IMG_BACK);
		    // Overwritten by the constructor right after this method returns.
		    countdown = 60;
	}
	
	
	/*
     * updateInput() method relates to the input process, getting the inputs
     * according to each state of the screen
     * 
     * */
	public void updateInput()
	{
		switch (state) {
		case 1:
			// Any of the three confirm codes leaves the greeting for the text reel. resetKeys
			// keeps the same press from also counting in the next state.
			if (MainCanvas.wasKeyPressed(131072)||MainCanvas.wasKeyPressed(16)||MainCanvas.wasKeyPressed(1024)) {
				needsRedraw = true;
				state = 2;
				reel=new ScrollingTextMenu(texts.getString(31),(byte)11,8,120,345,120);
				reel.setArrows(upArrow,downArrow);
				MainCanvas.resetKeys();
			}
			// A held key scrolls the greeting dialog. Releasing it clears the flag, so scrolling
			// lasts only while the key is held.
			if(MainCanvas.isKeyHeld(2)||MainCanvas.isKeyHeld(8192))
			{
				Globals.greetingDialog.scrollingDown=true;
				needsRedraw = true;
			}
			else
			{
				Globals.greetingDialog.scrollingDown=false;
			}
			if(MainCanvas.isKeyHeld(1)||MainCanvas.isKeyHeld(128))
			{
				Globals.greetingDialog.scrollingUp=true;
				needsRedraw = true;
			}
			else
			{
				Globals.greetingDialog.scrollingUp=false;
			}
			break;
		case 2:
			if (MainCanvas.wasKeyPressed(131072)||MainCanvas.wasKeyPressed(16)||MainCanvas.wasKeyPressed(1024)) {
				// Confirming the reel starts the wipe into play. The wipe start corner and the
				// per-step moves are one fifth of the reel width and one eighth of its height. The
				// menu, images and mascot are then dropped before play begins.
				state = 4;
				wipeX = 45 + ImageBank.loadImage(ImageBank.IMG_REEL).getWidth();			
				wipeY = 123 - ImageBank.loadImage(ImageBank.IMG_REEL).getHeight();
				wipeStepX = ImageBank.loadImage(ImageBank.IMG_REEL).getWidth() /5;
				wipeStepY = ImageBank.loadImage(ImageBank.IMG_REEL).getHeight() / 8;
				reel.release();
				ImageBank.releaseImages();
				continueButton=null;
				 downArrow = null;
				 upArrow = null;
				 mascot = null;
				System.gc();
				app.timestamp = System.currentTimeMillis();
				MainCanvas.resetKeys();
			}
			if(MainCanvas.isKeyHeld(2)||MainCanvas.isKeyHeld(8192))
			{
				reel.scrollingDown=true;
				needsRedraw = true;
			}
			else
			{
				reel.scrollingDown=false;
			}
			if(MainCanvas.isKeyHeld(1)||MainCanvas.isKeyHeld(128))
			{
				reel.scrollingUp=true;
				needsRedraw = true;
			}
			else
			{
				reel.scrollingUp=false;
			}
			break;
		case 3:
			// In play, this key pauses the game and stops music when music is on. The next branch
			// matches the confirm codes and does nothing, so they cannot fall into the answer keys
			// below.
			if(MainCanvas.wasKeyPressed(262144))
			{
				if (MainCanvas.musicOn) {
					app.game.sound.stop();
				}
				app.game.pauseGame();
			}
			else if (MainCanvas.wasKeyPressed(131072)||MainCanvas.wasKeyPressed(16)||MainCanvas.wasKeyPressed(1024)) {
				
			}
			else if(MainCanvas.wasKeyPressed(64))
			{
				// Four key codes map to answers 0 to 3 in button order. Only the first answer of a
				// round is taken, and answered starts the short pause in update.
				if(selected==-1)
				{
					selected=0;																				
					pickAnswer();
					answered=true;
				}
			}
			else if(MainCanvas.wasKeyPressed(128))
			{
				if(selected==-1)
				{
					selected=1;																				
					pickAnswer();
					answered=true;
				}
			}
			else if(MainCanvas.wasKeyPressed(256))
			{
				if(selected==-1)
				{
					selected=2;																				
					pickAnswer();
					answered=true;
				}
			}
			else if(MainCanvas.wasKeyPressed(512))
			{
				if(selected==-1)
				{
					selected=3;																				
					pickAnswer();
					answered=true;
				}
			}

			// Clears keys on every play frame, so a press that no branch handled is not seen
			// again.
			MainCanvas.resetKeys();
			break;
			
		}
		
		
	}
	/*
     * update() method is responsible for updating the game objects
     * according to the current state of the screen
     * 
     * */
	private long lastSecondMs;
	 boolean threadStarted = false,drawn=false;
	/**
	 * Advances the current state by elapsed milliseconds. Period counting in each state keeps any
	 * remainder for the next call.
	 */
	public void update(long elapsed)
	{
		   switch (state)
           {
			case 1:
			Globals.greetingDialog.update(elapsed);
			if(needsRedraw){
			// elapsed (ms since the last update) is accumulated; whole 300 ms periods are taken out and
			// the rest kept. Example: 250 carried plus 100 gives one step and leaves 50. The
			// sprite moves at most one frame per call.
			long steps = (tickAccum + elapsed) / 300;
			tickAccum = (tickAccum + elapsed) - steps * 300;		        
					if (steps > 0) {
					mascot.nextFrame();
					// One full cycle of nine frames per redraw request. At the last frame the
					// mascot returns to frame 0 and stops until input sets needsRedraw again.
					if(mascot.frameIndex==8)
					{
						mascot.setFrame(0);
						needsRedraw =false;
					}
				}
			}
			break;
			case 2:
			reel.update(elapsed);
			if(needsRedraw){
			long steps = (tickAccum + elapsed) / 300;
			tickAccum = (tickAccum + elapsed) - steps * 300;		        
					if (steps > 0) {
					mascot.nextFrame();
					if(mascot.frameIndex==8)
					{
						mascot.setFrame(0);
						needsRedraw =false;
					}
				}
			}
			break;
			case 3:
				// drawn is set by the first paint of play, so this restart waits until play
				// is on screen.
				if (!app.game.sound.isPlaying() && !app.game.stage.resumeRequested && drawn) {
					app.game.sound.seek(100000);
					app.game.sound.playTrack((byte) 2, -1);
				}
				if(!finished)
				{
				{
					// Advances the gauge one frame for each call in which at least 300 ms have
					// built up.
					long steps = (gaugeAccum + elapsed) / 300;
					gaugeAccum = (gaugeAccum + elapsed) - steps * 300;		        
							if (steps > 0) {
							gauge.nextFrame();
						}
				if(countdown <= 5)																//last 5 seconds action	
				{
					// When the 100 ms carry has not yet completed a period the banner drops to 5,
					// and when it does it returns to 1. This gives a shake in the last five
					// seconds.
					long steps1 = (shakeAccum + elapsed) / 100;
					shakeAccum = (shakeAccum + elapsed) - steps1 * 100;
					if (steps1 == 0)
						offsetY = 5;
					else
						offsetY = 1;
				}
				// The countdown uses wall time rather than elapsed. A second is counted once more
				// than 1000 ms have passed since lastSecondMs, which the wipe sets when play
				// begins.
				if(System.currentTimeMillis()-lastSecondMs > 1000)														//Game timer
				{					
					// On the first tick after a resume request, reloads and restarts track 2 from
					// the same offset, then clears the request.
					if (MainCanvas.musicOn)
						if (app.game.stage.resumeRequested) {
							app.game.sound.loadTrack((byte) 2);
							app.game.sound.seek(100000);
							app.game.sound.playTrack((byte) 2, -1);
							app.game.stage.resumeRequested = false;
						}
					countdown--;
					lastSecondMs = System.currentTimeMillis();
					if(countdown < 10)
					{
					// Pads single digits, so 7 shows as "07".
					timeText="0"+countdown;
					}
					else
					{
						timeText=""+countdown;
					}
					if (countdown == 5) {
						fiveSecondMark = System.currentTimeMillis();						
						if (MainCanvas.vibrationOn)
							app.game.vibrate();
					}					
				}
				// At zero the score is saved, the end slide sprite is centred on the 360-wide
				// screen at y 213, the slide counters are reset, and state 5 begins. finished
				// stops all further play updates.
				if(countdown==0)																											
				{
					if (MainCanvas.musicOn) {
						app.game.sound.loadTrack((byte) 3);
						app.game.sound.stopPlayback((byte) 2);					
					}
						SceneManager.setCounter(0, score);
						elapsedMs = System.currentTimeMillis() - fiveSecondMark;
						slideSprite.setPosition((360-slideSprite.getImageWidth())/2, 213);		
						endTick = 0;
						slideY = 0;
						finished = true;
						state = 5;												
				}
				
				}
				}
				// After an answer, waits until a whole second has built up in secondAccum, then
				// clears the answer flags and builds a new question. Since the carry is kept, the
				// pause is 1000 minus the carried remainder in ms.
				if(answered && !finished)
				{										
						long steps1 = (secondAccum + elapsed) / 1000;
						secondAccum = (secondAccum + elapsed) - steps1 * 1000;		        
								if (steps1 > 0) {
								pauseTicks ++;
							
							}
						if(result==1)
						{
							
						}
						else if(result==0)
						{
							
						}
						if(pauseTicks>0)
						{																				
							pauseTicks =0;
							result=-1;
							selected=-1;
							answered=false;
							newRound();																						
						}
				}
				break;
			case 4:
				 // Each 100 ms step moves the wipe corner left and down, snapping to (45, 123)
				 // when less than a full step remains. Example: reel width 250 gives start x 295
				 // and step 50. x then goes 245, 195, 145, 95, and then snaps to 45.
				 long steps1 = (tickAccum + elapsed) / 100;
				 tickAccum = (tickAccum + elapsed) - steps1 * 100;
				   if (steps1 > 0) {
					if(wipeX > 45 + wipeStepX)
					{
						wipeX -= wipeStepX;
					}
					else
					{
						wipeX = 45;
					}
					if(wipeY < 123 - wipeStepY)
					{
						wipeY += wipeStepY;
					}
					else
					{
						wipeY = 123;
					}									 
					
					// When both edges arrive, play starts. The second timer is set so the first
					// countdown tick comes about a second later.
					if(wipeX<= 45 && wipeY>= 123)
					{
						state = 3;
						lastSecondMs = System.currentTimeMillis();
						app.game.sound.loadTrack((byte) 2);
					}
				}
				break;
			case 5:
				if (!threadStarted && MainCanvas.musicOn) {
					new Thread(new InputPollTask(this)).start();
				}
				// Runs for 50 calls. Each call moves the banner down 12 until it passes 213 plus
				// the sprite tile height, with a vibration on the first move. After that, every
				// second call advances the result sprite until frame 5.
				if(endTick<50)
					{
						endTick++;
						if(slideY< 213+slideSprite.getTileHeight())
						{
							 slideY+=12;
							if (slideY == 12 && MainCanvas.vibrationOn) {
								app.game.vibrate();
							}
						}
						else
						{
							if(endTick % 2==0)
							{
								if(slideSprite.frameIndex<5)
								slideSprite.nextFrame();
								else
									slideSprite.setFrame(5);

							}
						}
						if(Config.practiceMode)
						{
							app.resetGame();
							SceneManager.setCounter(0, score);
							app.game.stage.prepareGame();
						}
					}
					else
					{
						// After the 50 calls, stops the end track, then goes to practice play
						// again or to scene 2 with app state 6. It then disposes this scene and
						// drops app.
						if (MainCanvas.musicOn) {
							app.game.sound.stopPlayback((byte) 3);
							app.game.sound.release();
						}
						if(Config.practiceMode)
						{
							app.game.state = 3;
							Globals.state = 12;
							app.game.stage.prepareGame();
						}
						else
						{
							app.setSceneId(2);
							app.state = 6; 
							SceneManager.setCounter(0, score);
							
						}
						app.disposeScene(1);
						ImageBank.releaseImages();
						app =null;
					}
				break;
			}
		
	}
void	onPress(int x,int  y)
	{
	
		
		// Records the touch point only inside the scrolling text area. onDrag compares later y
		// values against this press point, not the previous drag point.
		if(x >20 && x< 340 && y>140 && y<230)
		{
			lastTouchX = x;
			lastTouchY = y;
		}
		switch (state) {
		case 3:
			// Each button accepts either of two stacked rectangles. A press only highlights it;
			// the answer is taken in onRelease.
			if((x>58 && x<98 && y>483 && y<533) || (x>59 && x<99 && y>535 && y<590))
			{
				pickedA=true;
			}
			else if(x>120 && x<160 && y>483 && y<533|| (x>119 && x<159 && y>535 && y<590))
			{
				pickedB=true;
			}
			else if(x>182 && x<222 && y>483 && y<533 || (x>179 && x<219 && y>535 && y<590))
			{
				pickedC=true;
			}
			else if(x>244 && x<284 && y>483 && y>483 && y<533 || (x>239 && x<279 && y>535 && y<590))
			{
				pickedD=true;
			}			
			break;
	}
	}
	private int lastTouchX,lastTouchY;
	void onRelease(int x,int  y)
	{
		switch (state) {
		case 1:
			// Releasing on the back button, drawn at the bottom-left of the 640-high screen, moves
			// from greeting to reel. In state 2 the same button starts the wipe, as the confirm
			// key does in updateInput.
			if(x > 2 && x< 2+continueButton.getWidth() && y > 640-continueButton.getHeight() && y<640)
			{
				needsRedraw = true;
				state = 2;
				reel=new ScrollingTextMenu(texts.getString(31),(byte)11,8,120,345,120);
				reel.setArrows(upArrow,downArrow);
			}			
			break;
		case 2:
			if(x > 2 && x< 2+continueButton.getWidth() && y > 640-continueButton.getHeight() && y<640)
			{
				state = 4;
				wipeX = 45 + ImageBank.loadImage(ImageBank.IMG_REEL).getWidth();			
				wipeY = 123 - ImageBank.loadImage(ImageBank.IMG_REEL).getHeight();
				wipeStepX = ImageBank.loadImage(ImageBank.IMG_REEL).getWidth() /5;
				wipeStepY = ImageBank.loadImage(ImageBank.IMG_REEL).getHeight() / 8;
				reel.release();
				ImageBank.releaseImages();
				continueButton=null;
				 downArrow = null;
				 upArrow = null;
				 mascot = null;
				System.gc();
			}
			MainCanvas.resetKeys();
			break;
		case 3:
			
			// The square at the bottom-right pauses play.
			if(x>310 && x<358 && y >590 && y<638)
			{
				if (MainCanvas.musicOn) {
					app.game.sound.stop();
				}
				app.game.pauseGame();
			}
			else if (MainCanvas.wasKeyPressed(131072)||MainCanvas.wasKeyPressed(16)||MainCanvas.wasKeyPressed(1024)) {
				
			}
			else if((x>49 && x<89 && y>483 && y<533) || (x>59 && x<99 && y>535 && y<590))
			{
				if(selected==-1)
				{
					pickedA=false;
					pickedB=false;
					pickedC=false;
					pickedD=false;
					selected=0;																				
					pickAnswer();
					answered=true;
				}
			}
			else if((x>120 && x<160 && y>483 && y<533) || (x>119 && x<159 && y>535 && y<590))
			{
				if(selected==-1)
				{
					pickedA=false;
					pickedB=false;
					pickedC=false;
					pickedD=false;
					selected=1;																				
					pickAnswer();
					answered=true;
				}
			}
			else if((x>182 && x<222 && y>483 && y<533) || (x>179 && x<219 && y>535 && y<590))
			{
				if(selected==-1)
				{
					pickedA=false;
					pickedB=false;
					pickedC=false;
					pickedD=false;
					selected=2;																				
					pickAnswer();
					answered=true;
				}
			}
			else if((x>244 && x<284 && y>483 && y<533)|| (x>239 && x<279 && y>535 && y<590))	
			{				
				if(selected==-1)
				{
					pickedA=false;
					pickedB=false;
					pickedC=false;
					pickedD=false;
					selected=3;
					pickAnswer();
					answered=true;
				}
			}			
			// Clears every highlight on any release in play, whether or not an answer was taken.
			pickedA=false;
			pickedB=false;
			pickedC=false;
			pickedD=false;
			break;
			
	}		
      
	}
	
	public void onDrag(int x,int  y)
	{
		try {
			switch (state) {
			case 1:

				if (x > 20 && x < 340 && y > 140 && y < 230) {
					// Dragging below the press point sets scrollingUp, and dragging above it sets
					// scrollingDown.
					if (y > lastTouchY) {
						Globals.greetingDialog.scrollingDown = false;
						Globals.greetingDialog.scrollingUp = true;
						needsRedraw = true;
					}
					if (y < lastTouchY) {
						Globals.greetingDialog.scrollingUp = false;

						Globals.greetingDialog.scrollingDown = true;
					}
					needsRedraw = true;
				}
				break;
			case 2:

				if (x > 20 && x < 340 && y > 140 && y < 230) {
					if (y > lastTouchY) {
						reel.scrollingDown = false;
						reel.scrollingUp = true;
						needsRedraw = true;
					}
					if (y < lastTouchY) {
						reel.scrollingUp = false;
						
						reel.scrollingDown = true;
						needsRedraw = true;
					}
				}
				break;
			case 3:

				if ((x > 48 && x < 88 && y > 483 && y < 533)
						|| (x > 39 && x < 79 && y > 535 && y < 575)) {
					// While any button is highlighted, dragging over a button clears that button's
					// highlight.
					if (pickedA || pickedB || pickedC || pickedD) {
						pickedA = false;
						
					}
				} else if ((x > 110 && x < 150 && y > 483 && y < 533)
						|| (x > 99 && x < 139 && y > 535 && y < 575)) {
					if (pickedA || pickedB || pickedC || pickedD) {
						pickedB = false;
						
					}
				} else if ((x > 172 && x < 212 && y > 483 && y > 483 && y < 533)
						|| (x > 159 && x < 199 && y > 535 && y < 575)) {
					if (pickedA || pickedB || pickedC || pickedD) {
						pickedC = false;
						
					}
				} else if ((x > 234 && x < 274 && y > 483 && y > 483 && y < 533)
						|| (x > 219 && x < 259 && y > 535 && y < 575)) {
					if (pickedA || pickedB || pickedC || pickedD) {
						pickedD = false;
						
					}

				}
				break;
			}
		}
		catch(Exception e)
		{
			System.out.println("Exception Here::::: : : : "+e);
		}
	}
	/**
	 * Draws the current state. Images come from ImageBank on each call, except the quadrants, coin
	 * and sprites held in fields.
	 */
	public void paint(Graphics g)
	{
		switch (state) {
		case 1:			
			g.drawImage(ImageBank.loadImage(ImageBank.IMG_BACKGROUND), 0, 0, 0);	
			mascot.setPosition(266, 540);
			mascot.paint(g);
			Globals.greetingDialog.paint(g);
			g.drawImage(continueButton, 2,640-continueButton.getHeight() , 0);
			break;		
		case 2:
			g.drawImage(ImageBank.loadImage(ImageBank.IMG_BACKGROUND), 0, 0, 0);
			BitmapFont.drawString(g,texts.getString(44),(360-BitmapFont.stringWidth(texts.getString(44),(byte)6))/2 ,(120-(BitmapFont.fontHeight(6)+5)),6);
			mascot.setPosition(266, 540);
			mascot.paint(g);
			reel.paint(g);
			g.drawImage(continueButton, 2,640-continueButton.getHeight() , 0);
			break;
		case 3:
			// Marks that play has been painted, which lets update start the play music.
			drawn = true;
		g.drawImage(ImageBank.loadImage(ImageBank.IMG_PANEL),0,0,0);
		g.drawImage(ImageBank.loadImage(ImageBank.IMG_BANNER),0,offsetY,0);
		gauge.setPosition(2, 135);
		gauge.paint(g);
		g.drawImage(ImageBank.loadImage(ImageBank.IMG_REEL),45,123,0);
		BitmapFont.drawString(g,textA,75,250,3);
		// Lays out the equation with 12-pixel gaps. Example: textA 30 wide and coin 20 wide puts
		// textA at 75, the operator slot at 117 and textB at 149.
		BitmapFont.drawString(g,textB,75+24+coinImage.getWidth()+BitmapFont.stringWidth(textA,(byte)3),250,3);
		BitmapFont.drawString(g,textC,75+36+coinImage.getWidth()+BitmapFont.stringWidth(textA,(byte)3)+BitmapFont.stringWidth(textB,(byte)3),250,3);
		BitmapFont.drawString(g,textD,75+48+coinImage.getWidth()+BitmapFont.stringWidth(textA,(byte)3)+BitmapFont.stringWidth(textB,(byte)3)+BitmapFont.stringWidth(textC,(byte)3),250,3);
		BitmapFont.drawString(g,timeText,56,27+offsetY,4);
		BitmapFont.drawString(g,scoreText,165,27+offsetY,4);					
		g.drawImage(topLeftImage,48,488,0);	
		g.drawImage(topRightImage,110,488,0);	
		g.drawImage(bottomLeftImage,172,488,0);	
		g.drawImage(bottomRightImage,234,488,0);
				// The selector sits left of the highlighted button, centred vertically at y 562.
				if (pickedA) {
				g.drawImage(selectorImage, 39, 562, Graphics.VCENTER
						| Graphics.LEFT);
			} else if (pickedB) {
				g.drawImage(selectorImage, 99, 562, Graphics.VCENTER
						| Graphics.LEFT);
			} else if (pickedC) {
				g.drawImage(selectorImage, 159, 562, Graphics.VCENTER
						| Graphics.LEFT);
			} else if (pickedD) {
				g.drawImage(selectorImage, 219, 562, Graphics.VCENTER
						| Graphics.LEFT);
			}
		if(result==0)
		{
			drawOperator(g);
			g.drawImage(wrongImage,150,250,0);
		}
		else if(result==1)
		{
			drawOperator(g);
			g.drawImage(correctImage,150,250,0);
		}
		else
		{
		// Before an answer the coin fills the operator slot; afterwards drawOperator shows the
		// real operator there.
		g.drawImage(coinImage,75+12+BitmapFont.stringWidth(textA,(byte)3),245,Graphics.TOP|Graphics.LEFT);
		
		}
		break;
		case 4:
			g.drawImage(ImageBank.loadImage(ImageBank.IMG_PANEL),0,0,0);
			g.drawImage(ImageBank.loadImage(ImageBank.IMG_BANNER),0,1,0);
			gauge.setPosition(2, 135);
			gauge.paint(g);
			// Clips drawing to a rectangle starting at the wipe corner. As wipeX falls and wipeY
			// rises, more of the reel is shown.
			g.setClip(wipeX, wipeY, 45 + ImageBank.loadImage(ImageBank.IMG_REEL).getWidth(), 123 + ImageBank.loadImage(ImageBank.IMG_REEL).getHeight());
			g.drawImage(ImageBank.loadImage(ImageBank.IMG_REEL),45,123,0);
			break;
			
		case 5:
		g.drawImage(ImageBank.loadImage(ImageBank.IMG_PANEL),0,0,0);
		gauge.setPosition(2, 135);
		gauge.paint(g);
		g.drawImage(ImageBank.loadImage(ImageBank.IMG_REEL),45,123,0);
		g.drawImage(ImageBank.loadImage(ImageBank.IMG_BANNER),0,slideY,0);		
		BitmapFont.drawString(g,timeText,56,27+slideY,4);
		BitmapFont.drawString(g,scoreText,165,27+slideY,4);
		// The result sprite appears only after the banner has slid past 213 plus the tile height.
		if(slideY> 213+slideSprite.getTileHeight())
		{
			slideSprite.paint(g);
		}
		break;
		}
	}
	/**
	 * Drops this screen's references. The play sprites gauge and slideSprite are not among them.
	 */
	public void release()
		{
			texts=null;
		 random=null;
		
		 fullImage = null;
		 
		
		 topLeftImage=null;
		topRightImage=null;
		bottomLeftImage=null;
		bottomRightImage=null;
		 coinImage=null;
		textA=null;
		textB=null;
		textC=null;
		 textD=null;
		 mascot=null;
		 mascotSheet=null;
		scoreText=null;
		timeText=null;
		continueButton=null;
		upArrow=null;
		downArrow=null;
		 slideSprite=null;
		 
		}

	/**
	 * Zero-pads each single-digit value. generateNumbers leaves the texts empty, so numA 7 becomes
	 * "07" and numA 42 stays "42".
	 */
	public void newRound()
	{		
		result=-1;	
		generateNumbers();																																					
		if(numA<10)
		{
			textA="0";
		}
		if(numB<10)
		{
			textB="0";
		}
		if(sum<10) {
			textD="0";
		}
		textA=textA+numA;
		textB=textB+numB;
		textD=textD+sum;
	}
	public void generateNumbers()
	{
		try {
			 // Operands start in 0 to 98. A zero becomes 9 for numA and 3 for numB.
			 numA = random.nextInt();
			 numA = Math.abs(numA);
			 numA = numA % 99;
			 numB = random.nextInt();
			 numB = Math.abs(numB);
			 numB = numB % 99;
			if(numA == 0)
			{
				numA = 9;
			}
			if(numB == 0)
			{
				numB = 3;
			}						
			int div2 = 0;
			// kind 0 to 3 picks the operator. It is also the index of the correct button, which
			// pickAnswer checks.
			kind=random.nextInt();
			kind=Math.abs(kind);
			kind=kind%4;
			switch (kind) {
			case 0:				//addition
				sum = numA + numB;
				// Keeps sums below 100 by halving both operands. Example: 60 + 70 = 130, so the
				// operands become 30 + 35 = 65.
				if (sum >= 100) {
					numA = numA / 2;
					numB = numB / 2;
				}
				sum = numA + numB;			
				break;
			case 1:				//subtraction
				if(numA>numB)
				{
				sum = numA-numB;
				}
				else
				{
					// Swaps the operands without a temporary, so the result is not negative.
					// Example: 12 and 40 become 40 - 12 = 28. Equal operands give 0.
					numA = numA+numB;
					numB = numA-numB;
					numA = numA-numB;
					sum = numA-numB;		
				}				
				break;
			case 2:				//multiplication
				// For products of 100 or more, divides the larger operand by the smaller, up to
				// twice. Example: 40 × 7 gives 40 / 7 = 5, and 5 × 7 = 35. A factor of 1 becomes 3
				// or 5, and any leftover 0 or 1 falls back to 18 × 3 = 54.
				if(numA*numB>=100)
				{
					if(numA>numB)
					{
						numA = numA/numB;
						if(numA==1)
						{
							numA=3;
						}
					}
					else
					{
						numB= numB/numA;
						if(numB==1)
						{
							numB=5;
						}
					}		
					if (numA * numB >= 100) {
						if (numA > numB)
							numA = numA / numB;
						else 
							numB= numB/numA;							
					}
					if (numA == 1 || numB == 1 || numA == 0 || numB == 0) {
						numA = 18;
						numB = 3;
					}
					sum = numA*numB;
				}
				else
				{
					if (numA == 1 || numB == 1 || numA == 0 || numB == 0) {
						numA = 18;
						numB = 3;
					}
					sum = numA*numB;
				}				
				break;
			case 3:				//division
				div2 = 0;
				// Division first makes numA the larger operand. If it is not divisible, numA is
				// rounded down to a multiple of numB and then scaled by a random factor, so the
				// quotient is whole.
				if(numB>numA)
				{
					int swap = numB;
					numB = numA;
					numA  = swap;
					if(numA%numB==0)
					{
						if (numA == 1 || numB == 1 || numA == 0 || numB == 0) {
							numA = 18;
							numB = 3;
						}
						sum = numA/numB;
					}
					else
					{
						// Example: 45 and 7 give 45 - 3 = 42. That lies in 34 to 49, so it is
						// multiplied by 0, 1 or 2. A result of 0 then falls back to 18 / 3 = 6,
						// while 84 gives 84 / 7 = 12. Values of 50 or more are not scaled.
						numA = numA-(numA%numB);																				
						if(numA>33 && numA<50)
						{
							div2 = Math.abs(random.nextInt());
							div2 = div2%3;
							numA = div2*numA;
						}
						else if(numA>=20 && numA<=33)
						{
							div2 = Math.abs(random.nextInt());
							div2 = div2%4;
							numA = div2*numA;								
						}
						else if(numA<20)
						{
							div2 = Math.abs(random.nextInt());
							div2 = div2%6;
							numA = div2*numA;								
						}
						if(numA==1 || numB==1 || numA==0 || numB==0)
						{
							numA=18;
							numB=3;
						}
						sum = numA/numB;
					}
				}
				else
				{
					if(numA%numB==0)
					{
						if (numA == 1 || numB == 1 || numA == 0 || numB == 0) {
							numA = 18;
							numB = 3;
						}
						sum = numA/numB;
					}
					else 
					{
						numA = numA-(numA%numB);								
						if(numA>33 && numA<50)
						{
							div2 = Math.abs(random.nextInt());
							div2 = div2%3;
							numA = div2*numA;
						}
						else if(numA>=20 && numA<=33)
						{
							div2 = Math.abs(random.nextInt());
							div2 = div2%4;
							numA = div2*numA;								
						}
						else if(numA<20)
						{
							div2 = Math.abs(random.nextInt());
							div2 = div2%6;
							numA = div2*numA;								
						}
						if (numA == 1 || numB == 1 || numA == 0 || numB == 0) {
							numA = 18;
							numB = 3;
						}
						sum = numA / numB;
					}
				}																					
				break;
			}										
			// Empties the texts so newRound can pad them. textC keeps its "=".
			textA="";
			textB="";
			textD="";
			
		}
		catch (Exception e) {
			System.out.println("Ex======= "+e);
		}
	}
	private int kind;
	private void pickAnswer()																										//checks for the correct answer 	
	{
		// Correct when the chosen button index equals kind. Each correct answer adds 100 and
		// refreshes the score text.
		if(selected == kind)
		{
			result=1;
			score += 100;
			scoreText=""+score;
		}
		else
		{
			result=0;
		}
	}
	/**
	 * Draws the quadrant for kind in the operator slot, at the same position where the coin sits
	 * before an answer.
	 */
	private void drawOperator(Graphics g)																								//draws the image of the correct operator
	{
		switch (kind) {
		case 0:
			g.drawImage(topLeftImage,75+12+BitmapFont.stringWidth(textA,(byte)3),245,0);
			break;
		case 1:
			g.drawImage(topRightImage,75+12+BitmapFont.stringWidth(textA,(byte)3),245,0);
			break;
		case 2:
			g.drawImage(bottomLeftImage,75+12+BitmapFont.stringWidth(textA,(byte)3),245,0);
			break;
		case 3:
			g.drawImage(bottomRightImage,75+12+BitmapFont.stringWidth(textA,(byte)3),245,0);
			break;
		}
	}	
}
