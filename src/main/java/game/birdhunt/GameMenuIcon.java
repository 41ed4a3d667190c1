/*
 * Draws one cell of the menu sprite sheet, which is split into 2 columns and 8 rows: index picks
 * the row, and selected picks the right column instead of the left. The cell is centred vertically
 * in the h-high slot, and the clip is restored afterwards.
 */
package game.birdhunt;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenuIcon
{
     private Image image;
     private int frameWidth;
     private int frameHeight;
     byte birdPage;
     byte page;
     int selectedRow;
     
     public GameMenuIcon()
     {
    	 birdPage=2;
    	 page=1;
    	 selectedRow=0;
         image=GameUtil.loadImage("/gamemenu.png");
         
         frameWidth=image.getWidth()/2;
         frameHeight=image.getHeight()/8;
     }
     
     public final void drawFrame(Graphics g,int x,int y,int w,int h,int index,boolean selected)
     {
       //the frame is always centred horizontally from the left screen edge
       x=(w-frameWidth)>>1;
       y+=(h-frameHeight)>>1;     

       g.setClip(x,y,frameWidth,frameHeight);
       if(selected){
          // Shifting the sheet left by one frame width brings the right column into the clip.
          g.drawImage(image,x-frameWidth,y-index*frameHeight,0);
        }else{
          g.drawImage(image,x,y-index*frameHeight,0);
        }

       GameScreen.resetClip(g);
     }
}
