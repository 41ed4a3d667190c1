/*
 * Represents one flying bird target. It enters from a random screen edge, flies straight,
 * periodically hovers while spinning and then picks a new heading, and can be hit and fall or be
 * marked dead and shown under a net. The owner calls draw once per frame, which paints the current
 * sprite cell and then calls update; a true result tells the caller to drop the bird. checkHit
 * starts the fall and kill starts the net animation. The sprite sheet is read as 7 heading columns
 * by 3 rows.
 */
package game.birdhunt;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Bird {
  /**
   * 0 selects the bBirdImage sheet and any other value selects the wBirdImage sheet.
   */
  byte variant = 0;
  private Image sprite;
  private int frameWidth;
  private int frameHeight;
  private int x;
  private int y;
  private byte frame = 0;
  /**
   * Heading code from -12 to 12 produced by computeAngle; draw maps it to a sheet column and a
   * transform.
   */
  private byte angle = 0;
  private byte initialAngle = 0;

  private int dx;
  private int dy;
  /**
   * Per-tick offset used only during the hover phase; with driftRange 10 it falls between -5 and
   * 4.
   */
  private byte driftX;
  private byte driftY;
  static int maxSpeed = GameConfig.birdSpeed;
  /**
   * With this at 0, each speed draw is rand.nextInt(maxSpeed), so it ranges from 0 to maxSpeed-1
   * and can be zero.
   */
  private static int minSpeed = 0;
  private static int driftRange = GameConfig.driftRange;

  private boolean spinning = false;
  /**
   * Counts update calls and drives the hover cycle and the off-screen grace period; kill resets it
   * to 0 for the net animation.
   */
  private int ticks = 0;
  private boolean hit = false;
  private boolean dead = false;

  private byte frameTimer = 0;

  public Bird(byte variant) {
    if (variant == 0) {
      sprite = GameMID.canvas.world.bBirdImage;
    } else {
      sprite = GameMID.canvas.world.wBirdImage;
    }
    // The sheet is a 7 by 3 grid, and integer division drops any leftover pixels.
    frameWidth = this.sprite.getWidth() / 7;
    frameHeight = this.sprite.getHeight() / 3;
    this.variant = variant;
    spawn();
  }

  private void spawn() {
    Random rand;

    // Retries until the velocity component that carries the bird in from its entry edge is
    // nonzero, since a zero draw would leave it parked on the border.
    do {
      rand = new Random();
      /** 从上下左右4个随机方向出现 */
      switch (rand.nextInt(4)) {
        case 0: {
          x = -frameWidth;
          dx = rand.nextInt(maxSpeed - minSpeed) + minSpeed;
          // Left entry: birds in the top third head down, the bottom third head up, and the middle
          // third pick a direction at random, so they cross the area above the HUD.
          int range = ScreenSize.screenHeight -GameConfig.bottomHudHeight;
          y = rand.nextInt(range);
          if(y<range/3){
              dy = rand.nextInt(maxSpeed - minSpeed) + minSpeed;
          }
          else if(y>=range/3 && y<range*2/3){
              if(rand.nextInt(2)==1){
                  dy = -(rand.nextInt(maxSpeed - minSpeed) + minSpeed);
              }
              else{
                  dy = rand.nextInt(maxSpeed - minSpeed) + minSpeed;
              }
          }
          else{
              dy = -(rand.nextInt(maxSpeed - minSpeed) + minSpeed);
          }
          break;
        }
        // Top and bottom entries apply the same thirds rule horizontally across the full screen
        // width.
        case 1: {
          y = -frameHeight;
          dy = rand.nextInt(maxSpeed - minSpeed) + minSpeed;
          int range = ScreenSize.screenWidth;
          x = rand.nextInt(range);
          if(x<range/3){
              dx = rand.nextInt(maxSpeed - minSpeed) + minSpeed;
          }
          else if(x>=range/3 && x<range*2/3){
              if(rand.nextInt(2)==1){
                  dx = -(rand.nextInt(maxSpeed - minSpeed) + minSpeed);
              }
              else{
                  dx = rand.nextInt(maxSpeed - minSpeed) + minSpeed;
              }
          }
          else{
              dx = -(rand.nextInt(maxSpeed - minSpeed) + minSpeed);
          }
          break;
        }
        case 2: {
          x = ScreenSize.screenWidth;
          dx = -(rand.nextInt(maxSpeed - minSpeed) + minSpeed);
          int range = ScreenSize.screenHeight -GameConfig.bottomHudHeight;
          y = rand.nextInt(range);
          if(y<range/3){
              dy = rand.nextInt(maxSpeed - minSpeed) + minSpeed;
          }
          else if(y>=range/3 && y<range*2/3){
              if(rand.nextInt(2)==1){
                  dy = -(rand.nextInt(maxSpeed - minSpeed) + minSpeed);
              }
              else{
                  dy = rand.nextInt(maxSpeed - minSpeed) + minSpeed;
              }
          }
          else{
              dy = -(rand.nextInt(maxSpeed - minSpeed) + minSpeed);
          }
          break;
        }
        case 3: {
          y = ScreenSize.screenHeight -GameConfig.bottomHudHeight;
          dy = -(rand.nextInt(maxSpeed - minSpeed) + minSpeed);
          int range = ScreenSize.screenWidth;
          x = rand.nextInt(range);
          if(x<range/3){
              dx = rand.nextInt(maxSpeed - minSpeed) + minSpeed;
          }
          else if(x>=range/3 && x<range*2/3){
              if(rand.nextInt(2)==1){
                  dx = -(rand.nextInt(maxSpeed - minSpeed) + minSpeed);
              }
              else{
                  dx = rand.nextInt(maxSpeed - minSpeed) + minSpeed;
              }
          }
          else{
              dx = -(rand.nextInt(maxSpeed - minSpeed) + minSpeed);
          }
          break;
        }
      }
     driftX = (byte) (rand.nextInt(driftRange) - driftRange/2);
     driftY = (byte) (rand.nextInt(driftRange) - driftRange/2);
      //确定角度

      angle =computeAngle();
      initialAngle = angle;
    } while (x < 0 || x >= ScreenSize.screenWidth ? dx == 0 : dy == 0);
  }

  public final boolean draw(Graphics g) {
    // Clipping to one frame means drawing the whole sheet, offset by the cell position, shows only
    // that cell.
    g.setClip(x, y, frameWidth, frameHeight);
    if(spinning){
      // While spinning, the middle column 3 is shown, and it is mirrored when drifting right.
      if(driftX>0){
        g.drawRegion(sprite, 3 * frameWidth, frame * frameHeight, frameWidth, frameHeight,
                       Sprite.TRANS_MIRROR, x, y, 0);
      }
      else{
        g.drawImage(sprite, x-3*frameWidth, y - frame * frameHeight, 0);
      }
    }
    else{
        // Angles 0 to 6 use their column directly; 7 to 12 mirror column 12-angle, so 11 shows
        // column 1 flipped; negative angles, which come from downward headings, reuse the columns
        // rotated.
        if(angle>=0 && angle<=6){g.drawImage(sprite, x-angle * frameWidth, y - frame * frameHeight, 0);}
       else if(angle>6 && angle<=12){g.drawRegion(sprite, (6-(angle-6)) * frameWidth, frame * frameHeight, frameWidth, frameHeight,
                       Sprite.TRANS_MIRROR, x, y, 0);}
        else if((angle<0)&&(angle>=-6)){g.drawRegion(sprite, (6+angle) * frameWidth, frame * frameHeight, frameWidth, frameHeight,
                       Sprite.TRANS_ROT270, x, y, 0);}
        else if((angle<-6)&&(angle>=-12)){g.drawRegion(sprite, (-6-angle) * frameWidth, frame * frameHeight, frameWidth, frameHeight,
                       Sprite.TRANS_MIRROR_ROT90, x, y, 0);}
        else {System.out.println("出错了:"+angle);}
        
    }
    
    if (dead) {
      int sx = GameMID.canvas.world.netSprite.getWidth() / 2;
      int sy = GameMID.canvas.world.netSprite.getHeight() / 2;
      // The net sheet is 2 by 2; ticks 0 to 3 step through row ticks/2 and column ticks%2, and
      // after 4 the last cell is held.
      int fx = ticks / 2;
      int fy = ticks % 2;
      if (ticks > 4) {
        fy = fx = 1;
      }

      /** 画网 */
      g.setClip(x + (frameWidth - sx) / 2, y + (frameHeight - sy) / 2, sx, sy);
      g.drawImage(GameMID.canvas.world.netSprite,
                  x + (frameWidth - sx) / 2 - fy * sx,
                  y + (frameHeight - sy) / 2 - fx * sy,
                  0);
    }

    // Painting happens before moving, so each call shows the position from the previous update.
    return update();
  }

  /** 更新位置,计算动画 */
  private boolean update() {
    ++ticks;
    if (dead) {
      if (ticks > 10) {
        return true;
      }
    } else if (hit) {
      // A hit bird falls with gravity. With dx = 3, checkHit sets dy to -30, so the bird rises 28,
      // 23, 18, 13, 8 and 3, then starts descending on the seventh update.
      y += dy + 2;
      dy += 5;
    } 
   else if((ticks%100)>50 && (ticks%100)<=90){
      spinning = true;
        x+=driftX;
        y+=driftY;
        if((ticks%100)==90){
            spinning = false;
            Random rand=new Random();
            dx=0;
            dy=0;
            // Redraws until at least one component is nonzero; each component gets a random sign.
            while(dx==0&&dy==0){
                dx=(rand.nextInt(2)==1?-1:1)*(rand.nextInt(maxSpeed-minSpeed)+minSpeed);
                dy=(rand.nextInt(2)==1?-1:1)*(rand.nextInt(maxSpeed-minSpeed)+minSpeed);
            }

            driftX = (byte) (rand.nextInt(driftRange) - driftRange/2);
            driftY = (byte) (rand.nextInt(driftRange) - driftRange/2);
            /** 计算图片角度 */
            angle=computeAngle();
            if(initialAngle>12||initialAngle<-12){System.out.println("----------------------------------------变的值有错吗?:"+initialAngle);}
        }
    } else {
      x += dx;
      y += dy;
    }

    // The 10-tick grace period lets a bird that spawns on a border move inside before this
    // off-screen test can remove it.
    if (ticks > 10 && (x < -frameWidth || y < -frameHeight
                       || x > ScreenSize.screenWidth
                       || y > ScreenSize.screenHeight-GameConfig.bottomHudHeight)) {
      return true;
    }

    /** 跳动图片 */
    if (frame != 2) {
      ++frameTimer;
      if (frameTimer > 2) {
        --frame;
        if (frame < 0) {
          frame = 1;
        }
        frameTimer = 0;
      }
    }
    return false;
  }
  
  /**计算角度*/
    private byte computeAngle(){
        byte result=0;
        if((dx==0)&&(dy>0)){result=-6;}
        else if((dx==0)&&(dy<0)){result=6;}
        else if((dy==0)&&(dx>0)){result=12;}
        else if((dy==0)&&(dx<0)){result=0;}
        else if((dx>0)&&(dy>0)){
            byte index=angleIndex(Math.abs(dy), Math.abs(dx));
            result=(byte) (-index-6);
        }
        else if((dx>0)&&(dy<0)){result=(byte)(12-angleIndex(dx, Math.abs(dy)));}
        else if((dx<0)&&(dy<0)){result=angleIndex(Math.abs(dx), Math.abs(dy));}
        else if((dx<0)&&(dy>0)){result=(byte)(angleIndex(Math.abs(dy), Math.abs(dx))-6);}
        return result;
    }
  /** 找到下标 */
    private static byte angleIndex(int x,int y){
        byte ai=0;
        int index;
        index=(y*10/x);
        if(index>0 && index<=3){ai=1;}
        else if(index>3 && index<=6){ai=2;}
      else if(index>6 && index<=10){ai=3;}
      else if(index>10 && index<=18){ai=4;}
      else if(index>18 && index<=38){ai=5;}
      else{ai=6;}
        return ai;
    }
  /** 判断是否击中鸟 */
  public final boolean checkHit(int x, int y) {
    // A bird that is already hit cannot score again.
    if (hit) {
      return false;
    }

    // Tests the shot point, made relative to the bird's top-left corner, against a box set a
    // quarter-frame in and half a frame wide and tall.
    hit = GameUtil.isInside(x - this.x, y - this.y,
                            frameWidth / 4 , frameHeight / 4 , frameWidth / 2,
                            frameHeight / 2);
    if (hit) {
      // Row 2 shows the hit pose; dy becomes an upward push ten times |dx|, which update then
      // pulls downward.
      frame = 2;

      //从屏幕掉下来
      dy = -Math.abs(dx) * 10;
    }
    return hit;
  }

  /** 标记为死亡,之后播放网的动画 */
  public final void kill() {
    // Resetting ticks restarts the net animation at its first cell; update removes the bird once
    // ticks passes 10.
    dead = true;
    frame = 2;
    ticks = 0;
  }
}
