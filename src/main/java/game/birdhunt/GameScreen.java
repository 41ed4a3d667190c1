/*
 * Runs the game on its own thread: each frame of at least 50 ms reads key states, then updates and
 * paints either the menu (state 0) or the hunt screen (state 1), or runs a timed loading sequence
 * (state 12, then 13) that swaps image sets between menu and game. A loading pass is driven by
 * subState, which is 1 for entering play and 10 for returning to the menu, and by the frame
 * counters stateTimer and stateFrames. Key callbacks remap letter keys and forward input by state,
 * while hideNotify and showNotify pause, mute and restore the world and the music. When the canvas
 * height equals the design width, all of this is suspended behind a message asking for portrait
 * mode.
 */
package game.birdhunt;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The game canvas that runs the main loop
 *
 */
public final class GameScreen extends GameCanvas implements Runnable {
    //Game state
    byte gameState;
    /**
     * Play screen that receives updates, paint calls and keys in state 1. The loading code fills
     * its image fields, so it must already be assigned before a pass with subState 1 starts. It is
     * set to null when loading back to the menu.
     */
    HuntScreen world;
    /**
     * Static, so every use of the class shares one menu controller; it is created in the
     * constructor before the loop thread starts.
     */
    static MenuView controller;
    /**
     * Start time of the current frame; run compares it with frameEndTime to cap the loop at one
     * frame per 50 ms.
     */
    private long lastFrameTime;
    private long frameEndTime;
    /**
     * True while the landscape warning is up. Both key handlers ignore input while it is set, and
     * run fetches a fresh Graphics once it clears.
     */
    private boolean sizeWarningShown = false;
    /**
     * Backdrop sprite sheet with two frames side by side; while it is null, the loading screen
     * calls loadImages again instead of drawing.
     */
    private Image backImage1;
    private Image backImage2;
    private Image loadingImage1;
    private Image loadingImage;
    /**
     * Target of the current loading pass: 1 loads the game images and enters play, 10 drops the
     * world and returns to the menu.
     */
    byte subState=1;
    /**
     * Frame count inside state 12. Values 0 to 9 pick which image group is released or loaded, and
     * once it passes 20 the state moves to 13.
     */
    private int stateTimer=0;
    /**
     * Frame count inside state 13; the pass ends after six frames.
     */
    private int stateFrames=0;

    /**
     * Creates a new instance of GameScreen
     *
     */
    protected GameScreen(boolean suppressKeyEvents) {
        // Passing false keeps the key event callbacks active, which keyPressed and keyReleased
        // depend on.
        super(false);
        setFullScreenMode(true);
        loadImages();
        controller = new MenuView(this);
        gameState = 0;// 0 menu, 1 game, 12 and 13 loading

        controller.state = 21;

        // The thread is started last, so the loop finds the images and the controller already set
        // up.
        Thread t = new Thread(this);
        t.start();
    }

    /**
     * The mainloop method
     *
     */
    public final void run() {
        Graphics g = getGraphics();

        //main loop
        for (;;) {
            lastFrameTime = System.currentTimeMillis();

            //the screen is turned to landscape mode
            if (getHeight() == ScreenSize.screenWidth) {
                // A new Graphics is taken on each pass because the canvas size has changed.
                g = getGraphics();
                g.setClip(0, 0, getWidth(), getHeight());
                paintLandscapeWarning(g,this);

                flushGraphics();

                sizeWarningShown = true;
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                continue;
            }

            if (sizeWarningShown) {
                //get a new graphics context after the warning
                g = getGraphics();

                sizeWarningShown = false;
            }

            //Get the state of keys
            int keyStates = getKeyStates();

            //Update the current state
            switch (gameState) {
                case 0:
                    controller.updateAnimation(keyStates);
                    break;
                case 1:
                    world.update();
                    break;
                default:
                    break;
            }

            //Draw background
            g.setClip(0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
            g.setColor(0xffffff);
            g.fillRect(0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);

            switch (gameState) {
                case 0:
                    controller.paintMainMenu(g);
                    controller.paintScreen(g);
                    break;
                case 1:
                    if (world != null) {
                        world.paint(g);
                    }
                    break;
                case 12:
                case 13:
                	
                	// The loading work for this frame is chosen by subState and by stateTimer.
                	// stateTimer is read before the counter below advances, so the first frame of
                	// a pass sees 0.
                	switch(subState){
                	  case 1:
                		  // The first frame releases the menu images, frames 1 to 9 each load one
                		  // group of game images, and frames 10 to 20 load nothing.
                		  if(stateTimer==0){
                       	   controller.releaseImages(9);
                          }else{
                      	  //load the game images one step per frame
                      	  switch(stateTimer){   
                    	    case 1:
                    		    world.groundDay = GameUtil.loadImage("/gameback_jungle.png");
                    		    world.groundNight = GameUtil.loadImage("/gameback_lake.png");
                    		    break;
                    	    case 2:
                    		  world.borderTile = GameUtil.loadImage("/gamekuang.png");
                    		  world.hudLeft = GameUtil.loadImage("/gamekuang_y1.png");
                    		  break;
                    	    case 3:
                    		  world.crosshair = GameUtil.loadImage("/aim.png");
                    		  // The crosshair sheet holds two frames side by side, so one frame is
                    		  // half the image width.
                    		  world.aimWidth = world.crosshair.getWidth()/2;
                    		  world.aimHeight = world.crosshair.getHeight();
                    		  world.hudRight = GameUtil.loadImage("/gamekuang_2.png");
                    	   break;
                    	    case 4:
                    		  world.timeBanner= GameUtil.loadImage("/time.png");
                    		  world.digitSheet= GameUtil.loadImage("/timenum.png");
                    		  break;
                    	  
                    	    case 5:
                    		world.labelIcon = GameUtil.loadImage("/pstate.png");
                    		world.scoreDigits= GameUtil.loadImage("/huntnum.png");
                    		world.levelDigits= GameUtil.loadImage("/stagenum.png");
                    		world.counterBackground= GameUtil.loadImage("/stage.png");
                    		  break;
                    	    case 6:
                    		  world.fontImage= GameUtil.loadImage("/undernum.png");
                    		  // The digit sheet is one row of 12 equal-width glyphs.
                    		  world.charWidth= world.fontImage.getWidth()/12;
                    		  world.charHeight= world.fontImage.getHeight();
                    		  break;
                    	    case 7:
                    		 world.bBirdImage = GameUtil.loadImage("/b_bird.png");
                    	      break;
                    	    case 8:
                    		  world.wBirdImage = GameUtil.loadImage("/w_bird.png");
                    	      break; 
                    	    case 9:
                    		  world.transitionSheet = GameUtil.loadImage("/clear.png");
                    		  world.netSprite = GameUtil.loadImage("/props.png");
                    		  world.bulletIcon= GameUtil.loadImage("/bullet.png");
                        	  break; 
                        }
                       }
                	  break;
                	  
                	case 10:
                		// Runs on the second frame of the pass: the world is dropped and the menu
                		// images are loaded back.
                		if(stateTimer==1){
                	     world=null;
                	     controller.loadImages(9);
                		} 
                    break;
                }
                	
                	
                    // State 12 lasts 21 frames (stateTimer 0 to 20); when the counter reaches 21
                    // the state becomes 13. No subState case matches 21, so nothing more is
                    // loaded.
                    if(gameState==12)
			        {
        			  stateTimer++;
        			  if(stateTimer>20)
        				  gameState=13;
        			}else{	
        			          stateFrames++;
        			
        			          // The pass ends after six frames in state 13, which is 27 frames in
        			          // all, at least 1.35 s at the 50 ms cap.
        			          if(stateFrames>5)
        			          {
        	                    switch(subState)
        	                    {
        	                      case 1:
        	                      gameState=1;
        	                      // Music is switched on as play starts.
        	                      controller.setMusicEnabled(true);
        		                  break;
        	                     case 10:	
        	                      gameState=0;
        	                      controller.state=0;
        	                      break;
        	                     }
        	                     // Both counters are reset so the next pass starts at frame 0;
        	                     // subState is left unchanged.
        	                     stateFrames=0;
        	                     stateTimer=0;                   
        	                   }
		                }
                    
                     // If the backdrop failed to load, this frame calls loadImages again instead
                     // of drawing.
                     if (backImage1 != null) {
                            paintScene(g);

                           // The loading banner is centred horizontally with its top at
                           // mid-screen; the animated icon goes 10 pixels above it.
                           int x = ((ScreenSize.screenWidth - loadingImage.getWidth()) >> 1);
                           int y =ScreenSize.screenHeight>>1 ;
                           g.drawImage(loadingImage,
                                    x,y,
                                    0);
                           int width =loadingImage1.getWidth()>>1 ;
                           int height = loadingImage1.getHeight() ;
                           x = (ScreenSize.screenWidth - width) >> 1;
                           y -= height + 10;
                           g.setClip(x, y,width,height);
                           // The icon sheet has two frames side by side, and (stateTimer / 2) % 2
                           // switches between them every two frames. For example, stateTimer 0 and
                           // 1 show the left frame, and 2 and 3 the right one.
                           g.drawImage(loadingImage1,
                                    x - ((stateTimer / 2) % 2) * width, y,
                                    0);
                           resetClip(g); 
                         }else
                         loadImages();       
                break;
            }

            //draw a black background to full screen
            if (getHeight() > ScreenSize.screenHeight) {
                g.setClip(0, 0, getWidth(), getHeight());
                g.setColor(0);
                g.fillRect(0, ScreenSize.screenHeight, getWidth(), getHeight() - ScreenSize.screenHeight);
            }

            flushGraphics();

            //Maximum frame rate
            frameEndTime = System.currentTimeMillis();

            try {
                // Sleeps for the rest of the 50 ms budget: a frame that took 20 ms sleeps 30, and
                // a slower frame goes straight to the next one.
                if (frameEndTime - lastFrameTime < 50) {
                    Thread.sleep(50 - (frameEndTime - lastFrameTime));
                }
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Each of the three lines is centred horizontally. The block is placed as if it were six font
     * heights tall, with lines two heights apart, so for a 320-pixel height and a 15-pixel font
     * the lines start at y 115, 145 and 175.
     */
    private static void paintLandscapeWarning(Graphics g, GameScreen screen)
    {
        int width = screen.getWidth();
        int height = screen.getHeight();
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        g.setFont(GameConfig.smallFont);
        g.setColor(0xffffff);
        String line1 = "This game doesn\u2019t support ";
        String line2 = "horizontal screen mode,please ";
        String line3 = "change to vertical screen mode.";
        int x = (width - GameConfig.smallFont.stringWidth(line1)) / 2;
        int y = (height - GameConfig.smallFont.getHeight() * 6) / 2;
        g.drawString(line1, x, y, 0);
        x = (width - GameConfig.smallFont.stringWidth(line2)) / 2;
        y += GameConfig.smallFont.getHeight() << 1;
        g.drawString(line2, x, y, 0);
        x = (width - GameConfig.smallFont.stringWidth(line3)) / 2;
        g.drawString(line3, x, y + (GameConfig.smallFont.getHeight() << 1), 0);
    }

    /**
     * The sky and sprites are drawn first, so the ground image, aligned to the bottom edge, covers
     * the lower part.
     */
    public final void paintScene(Graphics g)
    {
       drawBackdrop(g);
       g.drawImage(backImage2,0,ScreenSize.screenHeight-backImage2.getHeight(),0);   
    }

    /**
     * Fills the whole area sky blue, then places five sprites, two using frame 0 and three using
     * frame 1, at fractions of limitY, the top edge of the ground image. For example, with a width
     * of 320 the first sprite is centred at x 50.
     */
    public final void drawBackdrop(Graphics g)
    {
    	int limitY=ScreenSize.screenHeight-backImage2.getHeight();       
        g.setColor(0x6fecff);
        g.setClip(0,0,ScreenSize.screenWidth,ScreenSize.screenHeight);
    	g.fillRect(0,0,ScreenSize.screenWidth,ScreenSize.screenHeight);
        
        drawSprite(g,(ScreenSize.screenWidth>>2)-30,(limitY>>2)-10,0);
        drawSprite(g,(ScreenSize.screenWidth*3/4)+10,(limitY>>2)+10,0);
        
        drawSprite(g,ScreenSize.screenWidth>>1,limitY>>1,1);
        
        drawSprite(g,(ScreenSize.screenWidth>>2)-20,limitY*3/4-10,1);
        drawSprite(g,(ScreenSize.screenWidth*3/4)+50,limitY*3/4+20,1);
        
        resetClip(g);
    }

    /**
     * Clips to one frame centred on (x, y) and shifts the sheet left by index frames, so only that
     * frame shows; index 1 draws the right half.
     */
    private void drawSprite(Graphics g,int x,int y,int index)
    {
        int frameW=backImage1.getWidth()>>1;
        int frameH=backImage1.getHeight();   
        g.setClip(x-(frameW>>1),y-(frameH>>1),frameW,frameH);
        g.drawImage(backImage1,x-(frameW>>1)-index*frameW,y-(frameH>>1),0);            
    }

    /**
     * Restores the clip to the 320 by 240 design area after frame-clipped drawing; GameMenuIcon
     * also calls it.
     */
    public static void resetClip(Graphics g) {
        g.setClip(0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
    }

    protected final void keyPressed(int keyCode) {

        if (sizeWarningShown) {
            return;
        }

        //map the letter keys of a qwerty keypad to number keys
        switch (keyCode) {
            case 'r':
            case 'R':
                keyCode = KEY_NUM1;
                break;
            case 't':
            case 'T':
                keyCode = KEY_NUM2;
                break;
            case 'y':
            case 'Y':
                keyCode = KEY_NUM3;
                break;
            case 'f':
            case 'F':
                keyCode = KEY_NUM4;
                break;
            case 'g':
            case 'G':
                keyCode = KEY_NUM5;
                break;
            case 'h':
            case 'H':
                keyCode = KEY_NUM6;
                break;
            case 'b':
            case 'B':
                keyCode = KEY_NUM8;
                break;
        }

        // The menu state sends the mapped key to the controller, states 1 and 10 send it to the
        // world, and the loading states ignore it.
        switch (gameState) {
            case 0:
                controller.handleKey(keyCode);
                break;
            case 1:
            case 10:
                world.keyPressed(keyCode);
                break;
        }
    }

    protected final void keyReleased(int keyCode) {

        if (sizeWarningShown) {
            return;
        }

        //map the letter keys of a qwerty keypad to number keys
        switch (keyCode) {
            case 'r':
            case 'R':
                keyCode = KEY_NUM1;
                break;
            case 't':
            case 'T':
                keyCode = KEY_NUM2;
                break;
            case 'y':
            case 'Y':
                keyCode = KEY_NUM3;
                break;
            case 'f':
            case 'F':
                keyCode = KEY_NUM4;
                break;
            case 'g':
            case 'G':
                keyCode = KEY_NUM5;
                break;
            case 'h':
            case 'H':
                keyCode = KEY_NUM6;
                break;
            case 'b':
            case 'B':
                keyCode = KEY_NUM8;
                break;
        }

        // Any release clears the world's keyHeld flag, but the direction flags are cleared only
        // while world.state is 0. Codes -1 to -4 are handled alongside the number keys.
        switch (gameState) {
            case 0:
                controller.clearArrow();
                break;
            case 1:
            case 10:
                world.keyHeld = false;
                if (world.state == 0) {
                    switch (keyCode) {
                        case -4:
                        case KEY_NUM6: //right
                            world.rightHeld = false;
                            break;
                        case -3:
                        case KEY_NUM4: //left
                            world.leftHeld = false;
                            break;
                        case -2:
                        case KEY_NUM8: //down
                            world.downHeld = false;
                            break;
                        case -1:
                        case KEY_NUM2: //up
                            world.upHeld = false;
                            break;
                    }
                }
                break;
        }
        // The superclass receives the remapped code, not the original one.
        super.keyReleased(keyCode);
    }

    /**
     * Reverses hideNotify: a volume parked in savedOption is restored and the world returns to its
     * saved state. A world resumed in state 0 stays paused, and music restarts only when the
     * volume is on and the world is not paused.
     */
    protected final void showNotify() {
        if (gameState == 1) {
            if (controller.savedOption != 0) {
                controller.volumeLevel = controller.savedOption;
            }
            world.state=world.savedState;
            if (world.state == 0) {
                world.paused = true;
            }
            if (controller.volumeLevel != 0 && world.paused == false) {
                controller.setMusicEnabled(true);
            }
        } else if (gameState == 13 || gameState == 12) {
            if (controller.savedOption != 0) {
                controller.volumeLevel = controller.savedOption;
            }
            if (world != null) {
                world.state=world.savedState;
            }
        }
        super.showNotify();
    }

    /**
     * During play, saves world.state, records when a running game (state 0) was interrupted, stops
     * the music and pauses. During loading, sets savedState to 1 so showNotify later puts the
     * world in state 1, and moves the volume into savedOption with volumeLevel set to 0.
     */
    protected final void hideNotify() {
        if (gameState == 1) {
            world.savedState=world.state;
            if (world.state == 0) {
                world.pauseStart = System.currentTimeMillis();
            }
            if (controller.volumeLevel != 0) {
                controller.setMusicEnabled(false);
            }
            world.paused = true;
        } else if (gameState == 13 ||gameState == 12) {
            if (world != null) {
                world.savedState=1;
            }
            if (controller.volumeLevel != 0) {
                controller.savedOption = controller.volumeLevel;
                controller.volumeLevel = 0;
                if (world != null) {
                    world.paused = true;
                }
            }
        }
        super.hideNotify();
    }

    /**
     * Each image is loaded only while its field is null, so repeated calls from the loading screen
     * fetch only what is still missing. GameUtil.loadImage returns null when the resource is
     * absent.
     */
    private void loadImages() {
        if (backImage1 == null) {
            backImage1 = GameUtil.loadImage("/back_1.png");
        }
        if (backImage2 == null) {
            backImage2 = GameUtil.loadImage("/back_2.png");
        }
        if (loadingImage1 == null) {
            loadingImage1 = GameUtil.loadImage("/loading1.png");
        }
        if (loadingImage == null) {
            loadingImage = GameUtil.loadImage("/loading.png");
        }
    }
}
