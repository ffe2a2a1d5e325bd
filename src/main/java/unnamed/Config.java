/*
 * Runs a screen of four buttons laid out two by two, driven by keys or by touch. Keys move a
 * cursor over indexes 0 to 3, where 0 and 1 are the top row, and a confirm key picks cursor + 1.
 * For touch, handlePress flags the button under the finger so that paint draws its highlighted
 * frame, and handleRelease picks that button only if the release lands on it too. Picking button n
 * sets practiceMode, gives the owner's scene manager scene id n and state 4 + n, and sets
 * owner.state to 4.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Config implements DelayConstants {

	MainCanvas owner;

	public int choice;
	private Image background;
	private Image cornerIcon;
	private Image sheet;
	private TiledAnimation buttonSprite;
	
	// Button positions (x, y) for 4 buttons
	private final int[] buttonX = { 28, 206, 28, 206 };
	private final int[] buttonY = { 166, 166, 398, 398 };

	private int cursor = 0;

	public boolean firstPressed = false;
	public boolean secondPressed = false;
	public boolean thirdPressed = false;
	public boolean fourthPressed = false;
	
	int optionCount = 4;
	/**
	 * Static, so every instance shares it; this class only ever sets it to true, on each confirmed
	 * choice.
	 */
	public static boolean practiceMode = false;
	private long lastTouchTime;

	public Config(MainCanvas owner) {
		this.owner = owner;
		loadImages();
	}

	public void loadImages() {

		this.background = ImageBank.loadImage(ImageBank.SLIDER_UP_ARROW);
		this.cornerIcon = ImageBank.loadImage(ImageBank.BACK_ICON);

		this.sheet = ImageBank.loadImage(ImageBank.BUTTON_SHEET);
		// The sheet holds four frames stacked vertically, each as wide as the sheet and a quarter
		// of its height; frame i is the highlighted look of button i.
		this.buttonSprite = new TiledAnimation(sheet, sheet.getWidth(), sheet.getHeight() / 4);

		this.sheet = null;

	}

	public void handleInput() {
		// key masks as reported by MainCanvas
		if (MainCanvas.isKeyHeld(262144)) {
			Globals.state = 0;
		} else if (MainCanvas.isKeyHeld(4) || MainCanvas.isKeyHeld(2048)) {
			// Steps forward through 0..3, wrapping 3 back to 0.
			if (cursor < optionCount - 1) {
				cursor++;
			} else {
				cursor = 0;
			}
		} else if (MainCanvas.isKeyHeld(8) || MainCanvas.isKeyHeld(512)) {
			if (cursor > 0) {
				cursor --;
			} else {
				cursor = optionCount - 1;
			}
		} else if (MainCanvas.isKeyHeld(1) || MainCanvas.isKeyHeld(128)) {
			// Moves up one row in the same column, and from the top row wraps to the bottom:
			// cursor 1 gives 4 - (2 - 1) = 3, and cursor 0 gives 2.
			int temp = cursor - 2;
			if (temp < 0) {
				cursor =  optionCount - (2 - cursor % 2);
			} else {
				cursor = temp;
			}
		} else if (MainCanvas.isKeyHeld(2) || MainCanvas.isKeyHeld(8192)) {
			// Moves down one row; from the bottom row, cursor % 2 keeps the column, so 3 becomes 1
			// and 2 becomes 0.
			int temp = cursor + 2;
			if (temp > optionCount - 1) {
				cursor %= 2;
			} else {
				cursor = temp;
			}
		}
		else if (MainCanvas.isKeyHeld(131072) || MainCanvas.isKeyHeld(16) || MainCanvas.isKeyHeld(1024)) {
							// Maps cursor 0..3 to choice 1..4, the same numbering handleRelease
							// uses.
							choice = cursor + 1;
			try {
				switch (choice) {
				case 1: {
					practiceMode = true;	
					owner.sceneManager.state  =  5;
					owner.sceneManager.setSceneId(1);
					owner.state = 4;
					break;
				}
				case 2: {
					practiceMode = true;
					owner.sceneManager.setSceneId(2);
					owner.sceneManager.state  =  6;
					owner.state = 4;
					break;
				}
				case 3: {
					practiceMode = true;
					owner.sceneManager.setSceneId(3);
					owner.sceneManager.state  =  7;
					owner.state = 4;
					break;
				}
				case 4: {
					practiceMode = true;
					owner.sceneManager.setSceneId(4);
					owner.sceneManager.state  =  8;
					owner.state = 4;
					break;
				}
				
				}
			   }
					catch (Exception e) {
				System.out.println("Exception:::::  " + owner.sceneManager);
			}
		}
		MainCanvas.resetKeys();
	}

	public void update(long dT) {
	}
	 
	public void paint(Graphics g) {
		try {
			g.drawImage(ImageBank.loadImage(ImageBank.SCREEN_BACKGROUND), 0, 0, 0);
			
			if(firstPressed) {
				System.out.println(firstPressed+":: inside if ifTouch1+::");
			    buttonSprite.setFrame(0 );
			    buttonSprite.setPosition(buttonX[0], buttonY[0]);
			    buttonSprite.paint(g);
			}

			if(secondPressed) {
			    buttonSprite.setFrame( 1);
			    buttonSprite.setPosition(buttonX[1], buttonY[1]);
			    buttonSprite.paint(g);
			}
			if(thirdPressed) {
			    buttonSprite.setFrame( 2 );
			    buttonSprite.setPosition(buttonX[2], buttonY[2]);
			    buttonSprite.paint(g);
			}
			if(fourthPressed) {
			    buttonSprite.setFrame( 3 );
			    buttonSprite.setPosition(buttonX[3], buttonY[3]);
			    buttonSprite.paint(g);
			}
			// Places the back icon in the bottom-right corner of a 360 by 640 area with a 2 pixel
			// right margin; handleRelease tests nearly the same rectangle.
			g.drawImage(cornerIcon, 360 - (cornerIcon.getWidth() + 2), 640 - cornerIcon.getHeight(), 0);
		} catch (Exception e) {
			System.out.println(" Exception ==  " + e);
		}
	}

	/**
	 * Records the touch time and flags at most one button. The hit boxes are one tile wide and
	 * high, with corners at (40,150), (220,150), (40,385) and (220,385), edges excluded, and the
	 * first box that contains the point wins.
	 */
	void handlePress(int x, int y) {
	    long now = System.currentTimeMillis();
	    lastTouchTime = now;

	    int btnW = buttonSprite.getTileWidth();    
	    int btnH = buttonSprite.getTileHeight(); 
	    
	    if (x > 40 && x < 40 + btnW && y > 150 && y < 150 + btnH) {
	        firstPressed = true;
	    } else if (x > 220 && x < 220 + btnW && y > 150 && y < 150 + btnH) {
	        secondPressed = true;
	    } else if (x > 40 && x < 40 + btnW && y > 385 && y < 385 + btnH) {
	        thirdPressed = true;
	    } else if (x > 220 && x < 220 + btnW && y > 385 && y < 385 + btnH) {
	        fourthPressed = true;
	    }
	}

	private boolean firstReleased = false;
	private boolean secondReleased = false;
	private boolean thirdReleased = false;
	private boolean fourthReleased = false;
	/**
	 * A choice needs both the pressed flag and a release inside the same box: pressing button 1
	 * and releasing over button 2 leaves secondPressed false, so choice stays 0. All pressed flags
	 * are then cleared so paint stops highlighting, and the choice is applied as in handleInput.
	 */
	void handleRelease(int x, int y) {
	    // Each release chooses anew; a choice made earlier is not applied again.
	    choice = 0;
	    // A release on the back icon sets Globals.state to 0, the same result as the first key
	    // test in handleInput.
	    if (x > 360 - cornerIcon.getWidth() && x < 358 && y > 640 - cornerIcon.getHeight() && y < 640) {
	    	Globals.state = 0;
	    }
	    else if (x > 40 && x < 40 + buttonSprite.getTileWidth() && y > 150 && y < 150 + buttonSprite.getTileHeight()) {
	       firstReleased = true;
	       if (firstReleased && firstPressed) {
		    	choice = 1;
			}
	       firstPressed = false;
	    } else if (x > 220 && x < 220 + buttonSprite.getTileWidth() && y > 150 && y < 150 + buttonSprite.getTileHeight()) {
	    	   secondReleased = true;
		       if (secondReleased  && secondPressed) {
			    	choice = 2;
				}
		       secondPressed = false;

	    } else if (x > 40 && x < 40 + buttonSprite.getTileWidth() && y > 385 && y < 385 + buttonSprite.getTileHeight()) {
	    	thirdReleased = true;
	        if (thirdReleased && thirdPressed) {
	    		choice = 3;
	    	}
	    } else if (x > 220 && x < 220 + buttonSprite.getTileWidth() && y > 385 && y < 385 + buttonSprite.getTileHeight()) {
	        fourthReleased = true;
	        if (fourthReleased && fourthPressed) {
		    	choice = 4;
			}
	       fourthPressed = false;
	    }  
	    firstPressed = false;
	    secondPressed = false;
	    thirdPressed = false;
	    fourthPressed = false;


	    try {
			switch (choice) {
			case 1: {
				practiceMode = true;
				owner.sceneManager.setSceneId(1);
				owner.sceneManager.state  =    5;
				owner.state = 4;
				break;
			}
			case 2: {
				practiceMode = true;
				owner.sceneManager.setSceneId(2);
				owner.sceneManager.state  =   6;
				owner.state = 4;
				break;
			}
			case 3: {
				practiceMode = true;
				owner.sceneManager.setSceneId(3);
				owner.sceneManager.state  =   7;
				owner.state = 4;
				break;
			}
			case 4: {
				practiceMode = true;
				owner.sceneManager.setSceneId(4);
				owner.sceneManager.state  =   8;
				owner.state = 4;
				break;
			}
		}
		}
		catch (Exception e) {
			System.out.println("Exception:::::  " + e);
		}
	    
	}
}
