/*
 * Package-wide mutable static settings that any class here can read or change: a small system
 * font, menu, backdrop and HUD layout coordinates, aim, speed and drift steps, score counters, a
 * sound flag and a sleep interval.
 */
package game.birdhunt;

import javax.microedition.lcdui.Font;

public final class GameConfig
{
  static {
      Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
  }
  /**
   * GameScreen uses this font to measure and draw the three centred lines of its landscape
   * warning.
   */
  static Font smallFont=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    static int scrollStep = 8;
    static int noiseColumns = 19;
    static int noiseRows = 15;
    static byte menuTitleHeight=36;
    static byte menuBorder=10;
    
    static int menuSlideStep=8;
    static int menuX = 122;
    static int menuY = 195;
    static byte menuSlideWidth = 80;
    static int bestScore = 0;
    static int hitCount = 0;
    
    static int backSlice0X = -13;
    static int backSlice0Y = 115; 
    static int backSlice1X=218;
    static int backSlice1Y=112; 
    static int backSlice2X=46;
    static int backSlice2Y=69; 
    static int backSlice4X=0;
    static int backSlice3Y=49;
    static int stageNumX=172; 
    static int backSlice4Y=84; 
    static int backSlice5X=217; 
    static int backSlice5Y=48; 
    static int bottomHudHeight=40; 
    static int topBorderHeight=48;

    static int timerX = 8;
    static int timerY=6;
    static int topY=10;
    static int bottomY=195;
    
    static int aimStep=8;
    static int bulletBarWidth=90;
    static int bulletBarHeight=10;
    static byte speedStep=1;
    static int birdSpeed=4;
    static int scoreBase=0;
    static int driftRange=3; 
 
    static boolean soundOn=true; 

    
    /**
     * GameUtil.sleep passes this many milliseconds to each Thread.sleep call and loops until the
     * requested time has passed, so a sleep can overrun by up to about one step.
     */
    static int sleepStep=10;
}
