package game.birdhunt;

import javax.microedition.lcdui.Font;

public final class GameConfig
{
  static {
      Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
  }
  static Font smallFont=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    static int margin = 8;
    static int rowHeight = 19;
    static int textOffsetY = 15;
    static byte spawnInterval=36;
    static byte maxBirds=10;
    
    static int frameSize=8;
    static int groundY = 122; //122
    static int hudTopY = 195; //195
    static byte menuSlideWidth = 80;
    static int bestScore = 0;
    static int hitCount = 0;
    
    static int backSliceX = -13;
    static int cursorCenterY = 115; 
    static int panelY=218;
    static int panelX=112; 
    static int gunX=46;
    static int gunY=69; 
    static int stageBase=0;
    static int stageX=49;
    static int stageNumX=172; 
    static int huntNumX=84; 
    static int statusY=217; 
    static int dogX=48; 
    static int dogY=40; 
    static int ducksX=48;

    static int reloadFrames = 8;
    static int numberSpacing=6;
    static int numberGap=10;
    static int bottomY=195;
    
    static int timerMargin=8;
    static int remainingX=90;
    static int remainingY=10;
    static byte stateFlag=1;
    static int birdSpeed=4;
    static int scoreBase=0;
    static int maxLives=3; 
 
    static boolean soundOn=true; 

    
    static int sleepStep=10;
}
