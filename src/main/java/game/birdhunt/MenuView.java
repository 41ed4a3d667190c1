/*
 * Runs the game's front-end screens from one integer state: two logo splashes that dissolve
 * through a grid of random cells, a sound prompt, a five-item main menu that slides sideways, a
 * volume screen, two scrolling text pages, a two-row mode panel and an exit confirmation.
 * paintMainMenu and paintScreen draw according to state. updateAnimation advances per-tick
 * animation such as the menu slide and the logo noise, and handleKey maps key codes to selection
 * changes and state changes. Most graphics are sprite sheets cut by clipping, so each screen needs
 * loadImages to have filled its image group first. paintSlide and startSlide run a separate step
 * machine for a hint image in the bottom-left corner, and setMusicEnabled turns volumeLevel into
 * player volume.
 */
package game.birdhunt;

import java.io.PrintStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The frame fields and the methods drawFrame, drawMenuItem and drawSoftKeys are also reached
 * through GameScreen.controller, so the mode panel screen draws with whichever instance that field
 * holds.
 */
public final class MenuView{

    /**
     * Sheets and backgrounds filled by loadImages groups. Some are set to null after use: the
     * logos once faded out, the sound prompt once dismissed, and the backgrounds in releaseImages.
     * Each must be reloaded before its screen is drawn again.
     */
    private Image logoImage1,
            logoImage2,
            mainBackImage,
            mainBackImage2,
            mainTitleImage,
            volumeImage,
            softLeftImage,
            softRightImage,
            soundToggleImage,
            exitImage;

    /**
     * Font for the scrolling text pages built in createMenuWidget.
     */
    private static Font menuFont = GameConfig.smallFont;

    /**
     * Current screen. 0 is the main menu, 2 volume, 3 the aboutText page, 4 the instructionsText
     * page, 5 exit confirmation and 7 the mode panel. 21 and 22 are the two logo splashes, and 20
     * is a one-tick step that updateAnimation turns into 0.
     */
    int state;

    /**
     * Grid width and height, used both to fill noiseGrid and to split the logo into cells when
     * painting a splash.
     */
    private int noiseCols = GameConfig.noiseColumns;

    private int noiseRows = GameConfig.noiseRows;

    // Random values per cell; cells above the threshold are painted over the logo
    private int[][] noiseGrid = new int[noiseRows][noiseCols];

    /**
     * Sheet of seven label rows, each itemHeight tall. Row n is shown by clipping to one row and
     * drawing the sheet n rows higher. Rows 0 to 4 are the main-menu items, and drawMenuItem also
     * picks rows as screen titles (1 to 4 and 6 in the calls here).
     */
    private Image menuTextImage;
    /**
     * Sheet of four arrow quadrants. The left column holds the left arrow and the right column the
     * right arrow. The lower row is drawn instead of the upper one for the side named by
     * arrowDirection.
     */
    private Image arrowImage;

    /**
     * Quadrant size of arrowImage; group 10 replaces these defaults with half its width and
     * height.
     */
    private int arrowHalfWidth  = 16;
    private int arrowHalfHeight = 22;
    /**
     * Extra horizontal space between each arrow and the menu or bar area; half of it is applied on
     * each side.
     */
    private int arrowGap        = 6;

    /**
     * 0 for none, 1 to show the left arrow's lower quadrant, 2 for the right one. Set by left or
     * right input and cleared by clearArrow.
     */
    private byte arrowDirection = 0;

    /**
     * Main-menu item from 1 to 5, wrapping at both ends; item n is label row n-1.
     */
    private int selectedItem = 1;

    /**
     * Pixel offset of the sliding menu label. A right or left press sets it to minus or plus
     * slideDistance, and each update tick moves it back toward 0 by slideStep.
     */
    private int slideOffset = 0;
    private int slideStep   = GameConfig.menuSlideStep;

    /**
     * Height of one label row, one seventh of menuTextImage.
     */
    private int itemHeight;
    /**
     * Width of the clipped label window, and the distance one slide travels.
     */
    private int slideDistance;

    /**
     * True while the exit confirmation is drawn over the main menu. Set when item 5 is chosen and
     * cleared by the -6 key in state 5.
     */
    private boolean exitDialogShown = false;

    /**
     * Starts true, so the first state-0 screen is the sound prompt; handleKey clears it on -6 or
     * -7.
     */
    private boolean soundPromptShown = true;

    /**
     * Backdrop for dialogs. Group 5 loads it only once and centres it, and frameX, frameY,
     * frameWidth and frameHeight all come from it.
     */
    private Image frameImage;

    private int frameX;
    int frameY;
    private int frameWidth;
    int frameHeight;

    /**
     * Scrolling text for states 3 and 4. createMenuWidget rebuilds it on each entry, and it is
     * dropped when the main menu is painted again.
     */
    private ScrollableText menuWidget;
    private int menuStep = GameConfig.scrollStep;

    /**
     * Created lazily by setMusicEnabled and then kept; its volume is set to 0 when music is off.
     */
    private MusicPlayer musicPlayer;

    /**
     * Mode panel holding page and selectedRow. It is created the first time menu item 1 is chosen
     * and reused after that.
     */
    GameMenuIcon optionsPanel;

    /**
     * Images that paintSlide animates in the bottom-left corner, both at x 4.
     */
    private Image scrollImage;
    private Image triangleImage;

    /**
     * Start time of a timed hold in paintSlide, with 0 meaning the hold has not started;
     * animOffset is the vertical pixel shift of the sliding image.
     */
    private long animStartTime = 0L;
    private int animOffset     = 0;

    /**
     * Step of paintSlide, 1 to 8. Step 5 draws nothing and waits for startSlide.
     */
    int slideState = 1;

    /**
     * Volume snapshot taken on entering the volume screen and restored when that screen is
     * cancelled with -6.
     */
    int savedOption = 2;
    /**
     * Music level from 0 to 5; setMusicEnabled maps it to player volume in steps of 20.
     */
    int volumeLevel = 2;

    private boolean noiseRising = true;

    /**
     * Dissolve level. Cells whose noise value exceeds it are painted over the logo, so a rising
     * threshold uncovers more of the logo; noiseRising gives the direction.
     */
    private int noiseThreshold = 1;

    /**
     * Fills each noise cell with GameUtil.randomOffset(0, 15), then loads the logo, frame,
     * background and sheet groups so the first screens can draw at once.
     */
    MenuView(GameScreen screen){
        int column = noiseCols - 1;
        int lastRow = noiseRows - 1;
        int row;
        int value;
        while(column >= 0){
            row = lastRow;
            while(row >= 0){
                value = GameUtil.randomOffset(0, 15);
                noiseGrid[row][column] = value;
                row--;
            }
            column--;
        }
        this.loadImages(1);
        this.loadImages(3);
        this.loadImages(5);
        this.loadImages(9);
        this.loadImages(10);
        state = 0;
    }

    /**
     * Background for states 0 and 5 once the sound prompt is gone; it draws nothing in any other
     * case.
     */
    final void paintMainMenu(Graphics g){
        g.setClip(0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
        switch(state){
            case 0:
            case 5:
                // While the prompt is up, paintScreen alone draws it over the scene.
                if(soundPromptShown){
                    return;
                }
                GameMID.canvas.paintScene(g);
                // mainBackImage2 is a strip of six equal-width slices, each placed at its own
                // configured position. For a 240-pixel strip each slice is 40 pixels wide, and the
                // fourth starts at source x 120.
                int sliceW           = mainBackImage2.getWidth() / 6;
                int backImageClipH   = mainBackImage2.getHeight();
                drawClippedImage(g, mainBackImage2, 0, 0, sliceW, backImageClipH, GameConfig.backSlice0X, GameConfig.backSlice0Y);
                drawClippedImage(g, mainBackImage2, sliceW, 0, sliceW, backImageClipH, GameConfig.backSlice1X, GameConfig.backSlice1Y);
                drawClippedImage(g, mainBackImage2, sliceW << 1, 0, sliceW, backImageClipH, GameConfig.backSlice2X, GameConfig.backSlice2Y);
                drawClippedImage(g, mainBackImage2, sliceW * 3, 0, sliceW, backImageClipH, 0, GameConfig.backSlice3Y);
                drawClippedImage(g, mainBackImage2, sliceW << 2, 0, sliceW, backImageClipH, GameConfig.backSlice4X, GameConfig.backSlice4Y);
                drawClippedImage(g, mainBackImage2, sliceW * 5, 0, sliceW, backImageClipH, GameConfig.backSlice5X, GameConfig.backSlice5Y);
                GameScreen.resetClip(g);
                // The second background sits centred along the bottom edge, and its top edge
                // bounds the title area.
                Image backImage1 = mainBackImage;
                int backImage1W  = backImage1.getWidth();
                int backImage1X  = 0 + (ScreenSize.screenWidth - backImage1W) / 2;
                int backImage1Y  = ScreenSize.screenHeight - backImage1.getHeight();
                g.drawImage(backImage1, backImage1X, backImage1Y, 0);
                Image mainImageH = mainTitleImage;
                // Subtraction binds tighter than >>, so this is (width - titleWidth) / 2. The
                // title is centred in the band above the background: a background top of 200 and a
                // title height of 80 give y 60. The result is clamped to 0 when the title is
                // taller than the band.
                int mainImageX   = ScreenSize.screenWidth - mainImageH.getWidth() >> 1;
                int mainImageY   = backImage1Y - mainImageH.getHeight() >> 1;
                if(mainImageY < 0){
                    mainImageY = 0;
                }
                g.drawImage(mainImageH, mainImageX, mainImageY, 0);
                return;
            case 20:
                return;
            default:
                return;
        }
    }

    /**
     * Draws the w-wide slice of img that starts at column srcX to position (x, y). The clip keeps
     * only the target rectangle and the image is shifted left by srcX, so source columns srcX to
     * srcX+w-1 land inside it. With srcX 80 and x 10, the image is drawn at x -70.
     */
    private static void drawClippedImage(Graphics gfx, Image img, int srcX, int srcY, int w, int h, int x, int y){
        gfx.setClip(x, y, w, h);
        gfx.drawImage(img, x - srcX, y, 0);
    }

    /**
     * Draws one soft-key image inset 3 pixels from a bottom corner. Mode 0 picks the bottom-left
     * corner and any other mode the bottom-right. Key 0 draws softLeftImage, key 1 softRightImage,
     * and other keys draw nothing.
     */
    final void drawSoftKeys(Graphics gfx, int mode, int key){
        GameScreen.resetClip(gfx);
        if(mode == 0){
            if(key == 0){
                gfx.drawImage(softLeftImage, 3, ScreenSize.screenHeight - 3, Graphics.BOTTOM | Graphics.LEFT);
                return;
            }
            if(key == 1){
                gfx.drawImage(softRightImage, 3, ScreenSize.screenHeight - 3, Graphics.BOTTOM | Graphics.LEFT);
                return;
            }
            return;
        }
        if(key == 0){
            gfx.drawImage(softLeftImage, ScreenSize.screenWidth - 3, ScreenSize.screenHeight - 3, Graphics.BOTTOM | Graphics.RIGHT);
            return;
        }
        if(key == 1){
            gfx.drawImage(softRightImage, ScreenSize.screenWidth - 3, ScreenSize.screenHeight - 3, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    /**
     * Foreground for every screen, switching on state. In states 0 and 5 it draws only the menu
     * and dialog, since the background comes from paintMainMenu; the other screens paint the scene
     * and frame themselves.
     */
    final void paintScreen(Graphics gfx){
        switch(state){
            case 0:
            case 5:
                // Until the prompt is answered, only the scene and a centred sound prompt image
                // are shown.
                if(soundPromptShown){
                    GameMID.canvas.paintScene(gfx);
                    int soundImgW = soundToggleImage.getWidth();
                    int soundImgX = ScreenSize.screenWidth - soundImgW >> 1;
                    int soundImgY = ScreenSize.screenHeight - soundToggleImage.getHeight() >> 1;
                    gfx.drawImage(soundToggleImage, soundImgX, soundImgY, 0);
                    return;
                }
                // Past the prompt its image is no longer needed, so the reference is dropped.
                soundToggleImage = null;
                int slideDist = slideDistance;
                int areaH     = itemHeight;
                int menuX     = GameConfig.menuX;
                int menuY     = GameConfig.menuY;
                // The arrows sit outside the label window, so they are drawn before the clip
                // narrows to it.
                drawArrows(gfx, menuX, menuY, slideDist, areaH);
                gfx.setClip(menuX, menuY, slideDist, areaH);
                // Centres the label sheet in the window. textY equals menuY because the window is
                // exactly one item high.
                int textX  = menuX + (slideDist - menuTextImage.getWidth() >> 1);
                int itemH  = itemHeight;
                int textY  = menuY + (areaH - itemH >> 1);
                int slide  = slideOffset;
                int selected = selectedItem;
                // Neighbouring items are drawn while the menu slides
                if(slide != 0){
                    // The previous item sits one window to the left: row selected-2, or row 4
                    // (item 5) when item 1 is selected.
                    if(selected - 2 >= 0){
                        gfx.drawImage(menuTextImage, textX - slideDist - slide, textY - (selected - 2) * itemH, 0);
                    } else{
                        gfx.drawImage(menuTextImage, textX - slideDist - slide, textY - itemH * 4, 0);
                    }
                }
                // Current item, row selectedItem-1, shifted by slideOffset. At rest slideOffset is
                // 0 and only this row shows.
                gfx.drawImage(menuTextImage, textX - slide, textY - (selectedItem - 1) * itemH, 0);
                // The next item sits one window to the right: row selectedItem, or row 0 (item 1)
                // when item 5 is selected. Pressing right from item 2 selects 3 with slideOffset
                // -slideDistance. Item 3 then starts just right of the window and item 2 stays at
                // its old place, and both move left as the offset returns to 0.
                if(slideOffset != 0){
                    if(selectedItem < 5){
                        gfx.drawImage(menuTextImage, textX + slideDist - slideOffset, textY - selectedItem * itemH, 0);
                    } else{
                        gfx.drawImage(menuTextImage, textX + slideDist - slideOffset, textY, 0);
                    }
                }
                // The exit dialog clears to white and repaints the scene and frame over the menu.
                // It then centres exitImage in the frame between the title band and the bottom
                // border, under title row 4.
                if(exitDialogShown){
                    GameScreen.resetClip(gfx);
                    gfx.setColor(0xffffff);
                    gfx.fillRect(0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
                    GameMID.canvas.paintScene(gfx);
                    drawFrame(gfx);
                    gfx.drawImage(exitImage, ScreenSize.screenWidth - exitImage.getWidth() >> 1, frameY + GameConfig.menuTitleHeight + (this.frameHeight - GameConfig.menuTitleHeight - GameConfig.menuBorder - exitImage.getHeight() >> 1), 0);
                    drawMenuItem(gfx, 0, frameY, ScreenSize.screenWidth, GameConfig.menuTitleHeight, 4);
                    // The two soft-key images go to opposite corners: softRightImage bottom-left
                    // and softLeftImage bottom-right.
                    drawSoftKeys(gfx, 0, 1);
                    drawSoftKeys(gfx, 1, 0);
                }
                // Leaving a text page returns here, so the scrolling text widget is released on
                // the first main-menu paint.
                if(menuWidget != null){
                    menuWidget = null;
                    return;
                }
                return;
            // Volume screen: title row 1, then five bars inside the frame. The bars are inset on
            // each side by the border plus one arrow width so the arrows fit beside them.
            case 2:
                GameMID.canvas.paintScene(gfx);
                drawFrame(gfx);
                drawMenuItem(gfx, 0, frameY, ScreenSize.screenWidth, GameConfig.menuTitleHeight, 1);
                int frameX_save        = frameX;
                int frameY_save        = frameY;
                int frameW             = frameImage.getWidth();
                int frameH_sav         = frameHeight;
                // volumeImage holds two halves side by side and each bar shows one half, so a bar
                // is half the image wide.
                int volumeImgW         = volumeImage.getWidth() >> 1;
                int volumeImgH         = volumeImage.getHeight();
                int volumeBarX         = frameX_save + (GameConfig.menuBorder + arrowHalfWidth);
                int volumeBarY         = frameY_save + (frameH_sav - volumeImgH >> 1);
                int volumeBarW         = frameW - (GameConfig.menuBorder << 1) - (arrowHalfWidth << 1);
                // Arrows are drawn level with the bottom arrowHalfHeight pixels of the bars.
                drawArrows(gfx, volumeBarX, volumeBarY + volumeImgH - arrowHalfHeight, volumeBarW, arrowHalfHeight);
                // Each bar is centred in its own fifth of the bar area.
                int columnSpacing      = volumeBarW / 5;
                int barTopX            = volumeBarX + (columnSpacing - volumeImgW >> 1);
                // Height step between bars, a fifth of two thirds of the image height, so bar i
                // loses (4 - i) steps from its top. With a 60-pixel image the step is 8: bar 4 is
                // full height and bar 0 loses 32.
                int barTopY            = (volumeImgH << 1) / 3 / 5;
                for(int volIndex = 0; volIndex < 5; volIndex++){
                    // Bars below volumeLevel show the right half of volumeImage, drawn one bar
                    // width to the left; the rest show the left half. Each bar is the top part of
                    // the image clipped short plus the image's bottom 5 rows. With a 60-pixel
                    // image, bar 0 is 23 + 5 = 28 pixels tall.
                    if(volIndex < volumeLevel){
                        gfx.setClip(barTopX + volIndex * columnSpacing, volumeBarY + barTopY * (4 - volIndex), volumeImgW, volumeImgH - barTopY * (4 - volIndex) - 5);
                        gfx.drawImage(volumeImage, barTopX + volIndex * columnSpacing - volumeImgW, volumeBarY + barTopY * (4 - volIndex), 0);
                        gfx.setClip(barTopX + volIndex * columnSpacing, volumeBarY + volumeImgH - 5, volumeImgW, 5);
                        gfx.drawImage(volumeImage, barTopX + volIndex * columnSpacing - volumeImgW, volumeBarY, 0);
                        continue;
                    }
                    gfx.setClip(barTopX + volIndex * columnSpacing, volumeBarY + barTopY * (4 - volIndex), volumeImgW, volumeImgH - barTopY * (4 - volIndex) - 5);
                    gfx.drawImage(volumeImage, barTopX + volIndex * columnSpacing, volumeBarY + barTopY * (4 - volIndex), 0);
                    gfx.setClip(barTopX + volIndex * columnSpacing, volumeBarY + volumeImgH - 5, volumeImgW, 5);
                    gfx.drawImage(volumeImage, barTopX + volIndex * columnSpacing, volumeBarY, 0);
                }
                drawSoftKeys(gfx, 0, 1);
                drawSoftKeys(gfx, 1, 0);
                return;
            // Text pages: the widget paints inside the frame in black, under title row 2 for state
            // 3 or row 3 for state 4, with a single soft key.
            case 3:
            case 4:
                GameMID.canvas.paintScene(gfx);
                drawFrame(gfx);
                gfx.setColor(0);
                if(menuWidget != null){
                    menuWidget.paint(gfx);
                }
                if(state == 3){
                    drawMenuItem(gfx, 0, frameY, ScreenSize.screenWidth, GameConfig.menuTitleHeight, 2);
                } else{
                    drawMenuItem(gfx, 0, frameY, ScreenSize.screenWidth, GameConfig.menuTitleHeight, 3);
                }
                drawSoftKeys(gfx, 0, 1);
                return;
            // Mode panel: the frame and title row 6 come from GameScreen.controller. The space
            // under the title is cut into three rows, and the two entries start half a row down.
            case 7:
                GameMenuIcon panel = optionsPanel;
                GameMID.canvas.paintScene(gfx);
                GameScreen.controller.drawFrame(gfx);
                int headerY = GameScreen.controller.frameY;
                int screenW = ScreenSize.screenWidth;
                int headerH = GameConfig.menuTitleHeight;
                GameScreen.controller.drawMenuItem(gfx, 0, headerY, screenW, headerH, 6);
                // A frame 200 high with title 40 and border 10 gives rows of 50, so the first
                // entry starts 25 pixels below the title.
                int rowH = (GameScreen.controller.frameHeight - GameConfig.menuTitleHeight - GameConfig.menuBorder) / 3;
                int firstRowY = headerY + headerH + rowH / 2;
                // Page 1 shows entries 0 and 1 and any other page entries 2 and 3; the entry at
                // selectedRow is highlighted.
                if(panel.page == 1){
                    panel.drawFrame(gfx, 0, firstRowY, screenW, rowH, 0, panel.selectedRow == 0);
                    panel.drawFrame(gfx, 0, firstRowY + rowH, screenW, rowH, 1, panel.selectedRow == 1);
                } else{
                    panel.drawFrame(gfx, 0, firstRowY, screenW, rowH, 2, panel.selectedRow == 0);
                    panel.drawFrame(gfx, 0, firstRowY + rowH, screenW, rowH, 3, panel.selectedRow == 1);
                }
                GameScreen.controller.drawSoftKeys(gfx, 0, 1);
                return;
            // Logo splash: the logo is centred on white, then each noise cell whose value exceeds
            // noiseThreshold is filled white over it. A low threshold therefore hides most of the
            // logo and a high one shows most of it.
            case 21:
                gfx.setColor(255, 255, 255);
                gfx.fillRect(0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
                int logoX = (ScreenSize.screenWidth - logoImage1.getWidth()) / 2;
                int logoY = (ScreenSize.screenHeight - logoImage1.getHeight()) / 2;
                gfx.drawImage(logoImage1, logoX, logoY, 0);
                for(int noiseX = noiseCols - 1; noiseX >= 0; noiseX--){
                    for(int noiseY = noiseRows - 1; noiseY >= 0; noiseY--){
                        if(noiseGrid[noiseY][noiseX] > noiseThreshold){
                            // Each cell is one noiseCols-th of the logo width and one noiseRows-th
                            // of its height, widened by 1 pixel so integer division leaves no
                            // gaps. A 100-pixel logo over 8 columns gives 12-pixel steps and
                            // 13-pixel fills.
                            gfx.fillRect(logoX + noiseX * logoImage1.getWidth() / noiseCols, logoY + noiseY * logoImage1.getHeight() / noiseRows, logoImage1.getWidth() / noiseCols + 1, logoImage1.getHeight() / noiseRows + 1);
                        }
                    }
                }
                return;
            // The same dissolve for the second logo, sharing noiseGrid and noiseThreshold.
            case 22:
                gfx.setColor(255, 255, 255);
                gfx.fillRect(0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
                int logo2X = (ScreenSize.screenWidth - logoImage2.getWidth()) / 2;
                int logo2Y = (ScreenSize.screenHeight - logoImage2.getHeight()) / 2;
                gfx.drawImage(logoImage2, logo2X, logo2Y, 0);
                for(int noiseX = noiseCols - 1; noiseX >= 0; noiseX--){
                    for(int noiseY = noiseRows - 1; noiseY >= 0; noiseY--){
                        if(noiseGrid[noiseY][noiseX] > noiseThreshold){
                            gfx.fillRect(logo2X + noiseX * logoImage2.getWidth() / noiseCols, logo2Y + noiseY * logoImage2.getHeight() / noiseRows, logoImage2.getWidth() / noiseCols + 1, logoImage2.getHeight() / noiseRows + 1);
                        }
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * Advances and draws the corner hint by one frame per call. The usual path runs through five
     * steps. Step 1 holds scrollImage 5 pixels above the bottom for 1.5 s, and in step 2 it sinks
     * 1 pixel per frame. In step 3 triangleImage rises 1 pixel per frame. Step 4 holds it for 1 s
     * and then sinks it 2 pixels per frame, and step 5 draws nothing.
     */
    public final void paintSlide(Graphics gfx){
        GameScreen.resetClip(gfx);
        int scrollImgH;
        Image scrollImgRef;
        int activeOffset;
        switch(slideState){
            case 1:
                // Timed holds record the time on their first frame and compare against it on later
                // frames.
                if(animStartTime == 0L){
                    animStartTime = System.currentTimeMillis();
                } else if(System.currentTimeMillis() - animStartTime > 1500L){
                    slideState = 2;
                    animStartTime = 0L;
                    animOffset = 0;
                }
                scrollImgRef = scrollImage;
                gfx.drawImage(scrollImage, 4, ScreenSize.screenHeight - scrollImgRef.getHeight() - 5, 0);
                return;
            case 2:
                animOffset++;
                scrollImgRef = scrollImage;
                scrollImgH = scrollImgRef.getHeight();
                gfx.drawImage(scrollImgRef, 4, ScreenSize.screenHeight - scrollImgH - 5 + animOffset, 0);
                // The image starts 5 pixels above the bottom, so it is off screen once the shift
                // reaches its height plus 5; a 20-pixel image leaves after 25 frames.
                if(animOffset >= scrollImage.getHeight() + 5){
                    slideState = 3;
                    animOffset = triangleImage.getHeight();
                    return;
                }
                return;
            // The triangle starts one full height below its resting place at the bottom edge and
            // rises back to it.
            case 3:
                animOffset--;
                scrollImgRef = triangleImage;
                scrollImgH = scrollImgRef.getHeight();
                gfx.drawImage(scrollImgRef, 4, ScreenSize.screenHeight - scrollImgH + animOffset, 0);
                if(animOffset <= 0){
                    animOffset = 0;
                    slideState = 4;
                    animStartTime = 0L;
                    return;
                }
                return;
            case 4:
                if(animStartTime == 0L){
                    animStartTime = System.currentTimeMillis();
                    gfx.drawImage(triangleImage, 4, ScreenSize.screenHeight - triangleImage.getHeight(), 0);
                    return;
                }
                // After the 1 s hold the triangle sinks 2 pixels per frame. Once it is fully off
                // screen step 5 begins, and scrollImage's height is stored for a later step 6.
                if(System.currentTimeMillis() - animStartTime > 1000L){
                    animOffset += 2;
                    scrollImgRef = triangleImage;
                    scrollImgH = scrollImgRef.getHeight();
                    gfx.drawImage(scrollImgRef, 4, ScreenSize.screenHeight - scrollImgH + animOffset, 0);
                    if(animOffset >= triangleImage.getHeight()){
                        slideState = 5;
                        animOffset = scrollImage.getHeight();
                        return;
                    }
                    return;
                }
                gfx.drawImage(triangleImage, 4, ScreenSize.screenHeight - triangleImage.getHeight(), 0);
                return;
            case 5:
                return;
            // Step 6 raises scrollImage 2 pixels per frame from one height below the screen. When
            // the shift reaches -5, its resting place 5 pixels above the bottom, step 7 takes
            // over.
            case 6:
                animOffset -= 2;
                scrollImgRef = scrollImage;
                scrollImgH = scrollImgRef.getHeight();
                gfx.drawImage(scrollImgRef, 4, ScreenSize.screenHeight - scrollImgH + animOffset, 0);
                if(animOffset <= -5){
                    slideState = 7;
                    animOffset = 0;
                    return;
                }
                return;
            // Step 7 holds scrollImage for 1.5 s and then restarts the cycle at step 1.
            case 7:
                if(animStartTime == 0L){
                    animStartTime = System.currentTimeMillis();
                } else if(System.currentTimeMillis() - animStartTime > 1500L){
                    slideState = 1;
                    animStartTime = 0L;
                    animOffset = 0;
                }
                scrollImgRef = scrollImage;
                gfx.drawImage(scrollImage, 4, ScreenSize.screenHeight - scrollImgRef.getHeight() - 5, 0);
                return;
            // Step 8 sinks the triangle 2 pixels per frame and hands over to step 6 once it is off
            // screen, so step 8 leads on through 6, 7 and 1 to step 5.
            case 8:
                animOffset += 2;
                scrollImgRef = triangleImage;
                activeOffset = scrollImgRef.getHeight();
                gfx.drawImage(scrollImgRef, 4, ScreenSize.screenHeight - activeOffset + animOffset, 0);
                int triH = triangleImage.getHeight();
                if(animOffset >= triH){
                    slideState = 6;
                    activeOffset = scrollImage.getHeight();
                    animOffset = activeOffset;
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Jumps paintSlide into step 6, 7 or 8 with that step's starting offset and a cleared hold
     * timer; other values are ignored. The parameter shadows the field, hence this.slideState.
     */
    public final void startSlide(int slideState){
        switch(slideState){
            case 6:
                this.slideState = 6;
                animStartTime = 0L;
                animOffset = scrollImage.getHeight();
                return;
            case 7:
                this.slideState = 7;
                animStartTime = 0L;
                return;
            case 8:
                this.slideState = 8;
                animStartTime = 0L;
                animOffset = 0;
                return;
            default:
                return;
        }
    }

    /**
     * Draws the left arrow just left of the pageW-wide area and the right arrow just right of it,
     * both vertically centred in pageH. Each is clipped to one arrowImage quadrant. The sheet is
     * shifted up one quadrant for the side named by arrowDirection, and left one quadrant for the
     * right arrow.
     */
    private void drawArrows(Graphics gfx, int menuX, int menuY, int pageW, int pageH){
        gfx.setClip(menuX - arrowHalfWidth - 3 - arrowGap / 2, menuY + (pageH - arrowHalfHeight >> 1), arrowHalfWidth, arrowHalfHeight);
        if(arrowDirection == 1){
            gfx.drawImage(arrowImage, menuX - arrowHalfWidth - 3 - arrowGap / 2, menuY + (pageH - arrowHalfHeight >> 1) - arrowHalfHeight, 0);
        } else{
            gfx.drawImage(arrowImage, menuX - arrowHalfWidth - 3 - arrowGap / 2, menuY + (pageH - arrowHalfHeight >> 1), 0);
        }
        gfx.setClip(menuX + pageW + 3 + arrowGap / 2, menuY + (pageH - arrowHalfHeight >> 1), arrowHalfWidth, arrowHalfHeight);
        if(arrowDirection == 2){
            gfx.drawImage(arrowImage, menuX + pageW + 3 + arrowGap / 2 - arrowHalfWidth, menuY + (pageH - arrowHalfHeight >> 1) - arrowHalfHeight, 0);
        } else{
            gfx.drawImage(arrowImage, menuX + pageW + 3 + arrowGap / 2 - arrowHalfWidth, menuY + (pageH - arrowHalfHeight >> 1), 0);
        }
        // Restores the full-screen clip so later drawing is not cut to the last arrow.
        GameScreen.resetClip(gfx);
    }

    /**
     * Draws label row item, centred horizontally within pageW and vertically in the pageH band
     * starting at startY. Item 4 shifts the sheet up 4 * itemHeight, so only that row falls inside
     * the one-row clip.
     */
    public final void drawMenuItem(Graphics gfx, int startX, int startY, int pageW, int pageH, int item){
        int menuCX = menuTextImage.getWidth();
        int menuX = pageW - menuCX >> 1;
        int menuY = startY + (pageH - itemHeight >> 1);
        gfx.setClip(menuX, menuY, menuCX, itemHeight);
        gfx.drawImage(menuTextImage, menuX, menuY - item * itemHeight, 0);
        GameScreen.resetClip(gfx);
    }

    public final void drawFrame(Graphics gfx){
        GameScreen.resetClip(gfx);
        gfx.drawImage(frameImage, frameX, frameY, 0);
    }

    /**
     * Runs once per tick with the current key-state bits in active; only states 0, 3, 4, 20, 21
     * and 22 change anything.
     */
    final void updateAnimation(int active){
        switch(state){
            case 0:
                // Moves slideOffset toward 0 by slideStep and clamps it so it lands exactly on 0.
                // With distance 100 and step 30 it goes -100, -70, -40, -10, 0.
                if(slideOffset > 0){
                    slideOffset -= slideStep;
                    if(slideOffset < 0){
                        slideOffset = 0;
                    }
                } else if(slideOffset < 0){
                    slideOffset += slideStep;
                    if(slideOffset > 0){
                        slideOffset = 0;
                    }
                }
                return;
            case 3:
            case 4:
                // active holds the pressed key bits
                if((active & GameCanvas.UP_PRESSED) != 0){
                    menuWidget.scroll(-menuStep);
                }
                // Held up or down keys scroll continuously here, on top of the single step
                // handleKey gives per press.
                if((active & GameCanvas.DOWN_PRESSED) != 0){
                    menuWidget.scroll(menuStep);
                }
                return;
            case 7:
                return;
            // Ends the splash sequence; the main menu begins on the next tick.
            case 20:
                state = 0;
                return;
            // The threshold climbs from its start to 15, GameUtil.sleep pauses 1200 ms at the top,
            // and then it falls to 0. On reaching 0 the splash advances from 21 to 22 or from 22
            // to 20, and the finished logo image is released. The next splash starts at 0, which
            // sets noiseRising back to true.
            case 21:
            case 22:
                if(noiseThreshold == 15){
                    GameUtil.sleep(1200L);
                    noiseRising = false;
                } else if(noiseThreshold == 0){
                    noiseRising = true;
                }
                if(noiseRising){
                    noiseThreshold++;
                } else{
                    noiseThreshold--;
                }
                if(noiseThreshold != 0){
                    return;
                }
                // Case 21 falls through to default only to return.
                switch(state){
                    case 21:
                        state = 22;
                        logoImage1 = null;
                    default:
                        return;
                    case 22:
                        state = 20;
                        logoImage2 = null;
                        return;
                }
            default:
                return;
        }
    }

    /**
     * Handles one key press by raw code. In these menus -1 and KEY_NUM2 act as up, -2 and KEY_NUM8
     * as down, -3 and KEY_NUM4 as left, -4 and KEY_NUM6 as right, and -5 and KEY_NUM5 as select.
     * -6 and -7 are the two other actions.
     */
    final void handleKey(int active){
        // The sound prompt takes only two keys: -7 turns sound off by zeroing both the level and
        // its snapshot, and -6 keeps the current level. Other keys are ignored until one of these
        // is pressed.
        if(state == 0 && soundPromptShown){
            if(active == -7){
                volumeLevel = 0;
                savedOption = 0;
                soundPromptShown = false;
                return;
            }
            if(active == -6){
                soundPromptShown = false;
            }
            return;
        }
        switch(state){
            case 0:
                switch(active){
                    case -7:
                        switch(state){
                            case 3:
                            case 4:
                            case 5:
                                state = 0;
                                return;
                            default:
                                return;
                        }
                    case -6:
                        if(state == 5){
                            GameMID.instance.notifyDestroyed();
                        }
                        return;
                    // Select: item 1 opens the mode panel, 2 the volume screen, 3 and 4 the text
                    // pages and 5 the exit confirmation. Any slide in progress is cut short.
                    case -5:
                    case Canvas.KEY_NUM5:
                        slideOffset = 0;
                        if(selectedItem == 1){
                            if(optionsPanel == null){
                                optionsPanel = new GameMenuIcon();
                            }
                            state = 7;
                            return;
                        }
                        switch(selectedItem){
                            case 2:
                                // The bar sheet is loaded on entry, and the current level is saved
                                // so -6 can cancel changes.
                                loadImages(4);
                                state = 2;
                                savedOption = volumeLevel;
                                return;
                            case 3:
                                createMenuWidget(0);
                                state = 3;
                                return;
                            case 4:
                                createMenuWidget(1);
                                state = 4;
                                return;
                            case 5:
                                exitDialogShown = true;
                                state = 5;
                                return;
                            default:
                                return;
                        }
                    // Right moves to the next item, wrapping from 5 to 1, and places the new label
                    // one slide distance to the right so it slides in.
                    case -4:
                    case Canvas.KEY_NUM6:
                        arrowDirection = 2;
                        selectedItem++;
                        if(selectedItem == 6){
                            selectedItem = 1;
                        }
                        slideOffset = -slideDistance;
                        return;
                    // Left wraps from 1 to 5 and places the new label one slide distance to the
                    // left.
                    case -3:
                    case Canvas.KEY_NUM4:
                        arrowDirection = 1;
                        selectedItem--;
                        if(selectedItem == 0){
                            selectedItem = 5;
                        }
                        slideOffset = slideDistance;
                        return;
                    case -2:
                    case Canvas.KEY_NUM8:
                        return;
                    case -1:
                    case Canvas.KEY_NUM2:
                        return;
                    default:
                        return;
                }
            // Volume screen: -7 and select keep the new level, while -6 restores the saved one. In
            // both cases, if a world exists and is flagged as leaving, the flag is cleared and
            // canvas gameState is set to 1 instead of returning to the main menu.
            case 2:
                switch(active){
                    case -7:
                    case -5:
                    case Canvas.KEY_NUM5:
                        savedOption = volumeLevel;
                        if(GameMID.canvas.world != null && GameMID.canvas.world.leaving){
                            GameMID.canvas.world.leaving = false;
                            GameMID.canvas.gameState = 1;
                            return;
                        }
                        state = 0;
                        return;
                    case -6:
                        volumeLevel = savedOption;
                        if(GameMID.canvas.world != null && GameMID.canvas.world.leaving){
                            GameMID.canvas.world.leaving = false;
                            GameMID.canvas.gameState = 1;
                            return;
                        }
                        state = 0;
                        return;
                    // Right or up raises the level by one and left or down lowers it, clamped to
                    // 0..5.
                    case -4:
                    case -1:
                    case Canvas.KEY_NUM2:
                    case Canvas.KEY_NUM6:
                        arrowDirection = 2;
                        volumeLevel++;
                        if(volumeLevel > 5){
                            volumeLevel = 5;
                        }
                        return;
                    case -3:
                    case -2:
                    case Canvas.KEY_NUM4:
                    case Canvas.KEY_NUM8:
                        arrowDirection = 1;
                        volumeLevel--;
                        if(volumeLevel < 0){
                            volumeLevel = 0;
                        }
                        return;
                    default:
                        return;
                }
            // Text pages: -6 leaves with the same world check as the volume screen, and up or down
            // scroll by one step.
            case 3:
            case 4:
                switch(active){
                    case -6:
                        if(GameMID.canvas.world != null && GameMID.canvas.world.leaving){
                            GameMID.canvas.world.leaving = false;
                            GameMID.canvas.gameState = 1;
                            return;
                        }
                        state = 0;
                        return;
                    case -2:
                    case Canvas.KEY_NUM8:
                        menuWidget.scroll(menuStep);
                        return;
                    case -1:
                    case Canvas.KEY_NUM2:
                        menuWidget.scroll(-menuStep);
                        return;
                    default:
                        return;
                }
            // Exit confirmation: -7 ends the MIDlet through notifyDestroyed, while -6 returns to
            // the menu and hides the dialog.
            case 5:
                if(active == -7){
                    GameMID.instance.notifyDestroyed();
                    return;
                }
                if(active == -6){
                    state = 0;
                    exitDialogShown = false;
                }
                return;
            // Mode panel with two rows per page and wrap-around; -7 and left do nothing.
            case 7:
                GameMenuIcon panel = optionsPanel;
                switch(active){
                    case -7:
                    case -3:
                    case Canvas.KEY_NUM4:
                        return;
                    // Back resets the panel to page 1 and sets GameScreen.controller's state to 0.
                    case -6:
                        panel.page = 1;
                        GameScreen.controller.state = 0;
                        return;
                    case -5:
                    case Canvas.KEY_NUM5:
                        // On page 1, row 1 opens page birdPage with row 0 selected, and row 0
                        // starts HuntScreen((byte)1). On other pages, rows 0 and 1 start
                        // HuntScreen((byte)3) and HuntScreen((byte)4).
                        if(panel.page == 1){
                            if(panel.selectedRow != 0){
                                panel.page = panel.birdPage;
                                panel.selectedRow = 0;
                                return;
                            }
                            GameMID.canvas.world = new HuntScreen((byte)1);
                        } else if(panel.selectedRow == 0){
                            GameMID.canvas.world = new HuntScreen((byte)3);
                        } else{
                            GameMID.canvas.world = new HuntScreen((byte)4);
                        }
                        // Starting a hunt sets canvas subState 1 and gameState 12, then resets the
                        // panel to page 1 and GameScreen.controller's state to 0.
                        GameMID.canvas.subState = 1;
                        GameMID.canvas.gameState = 12;
                        panel.page = 1;
                        GameScreen.controller.state = 0;
                        return;
                    case -2:
                    case Canvas.KEY_NUM8:
                        panel.selectedRow++;
                        if(panel.selectedRow > 1){
                            panel.selectedRow = 0;
                        }
                        return;
                    case -1:
                    case Canvas.KEY_NUM2:
                        panel.selectedRow--;
                        if(panel.selectedRow < 0){
                            panel.selectedRow = 1;
                        }
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    public final void clearArrow(){
        arrowDirection = 0;
    }

    /**
     * Builds the scrolling text inside the frame. It is inset by the border on left and right,
     * starts below the title band and stops above the bottom border. Mode 1 uses instructionsText
     * and any other mode aboutText. The frame fields must already be set by loadImages(5).
     */
    public final void createMenuWidget(int mode){
        GameTexts data = new GameTexts();
        if(mode == 1){
            menuWidget = new ScrollableText(data.instructionsText, frameX + GameConfig.menuBorder, frameY + GameConfig.menuTitleHeight, frameWidth - (GameConfig.menuBorder << 1), frameHeight - GameConfig.menuBorder - GameConfig.menuTitleHeight, menuFont);
            return;
        }
        menuWidget = new ScrollableText(data.aboutText, frameX + GameConfig.menuBorder, frameY + GameConfig.menuTitleHeight, frameWidth - (GameConfig.menuBorder << 1), frameHeight - GameConfig.menuBorder - GameConfig.menuTitleHeight, menuFont);
    }

    /**
     * Loads one image group by number: 1 the logos, 4 the volume bars, 5 the frame, 9 the
     * main-menu backgrounds, title and exit image, and 10 the soft keys, labels, arrows, sound
     * prompt and hint images.
     */
    final void loadImages(int group){
        if(group == 1){
            logoImage1 = GameUtil.loadImage("/logo1.png");
            logoImage2 = GameUtil.loadImage("/logo2.png");
            return;
        }
        if(group != 2 && group != 3){
            if(group == 4){
                volumeImage = GameUtil.loadImage("/volume.png");
                return;
            }
            if(group == 5){
                // The frame is loaded only once. Its size and screen-centred position feed
                // drawFrame, createMenuWidget and the dialog layouts.
                if(frameImage == null){
                    frameImage = GameUtil.loadImage("/kuang.png");
                    frameWidth = frameImage.getWidth();
                    frameHeight = frameImage.getHeight();
                    frameX = ScreenSize.screenWidth - frameWidth >> 1;
                    frameY = ScreenSize.screenHeight - frameHeight >> 1;
                    return;
                }
                return;
            } else if(group == 9){
                mainBackImage = GameUtil.loadImage("/mainback.png");
                mainBackImage2 = GameUtil.loadImage("/mainback2.png");
                mainTitleImage = GameUtil.loadImage("/mainstr.png");
                exitImage = GameUtil.loadImage("/exit.png");
                return;
            } else if(group == 10){
                Image softImgRef = GameUtil.loadImage("/softl.png");
                int softWidth = softImgRef.getWidth();
                int halfH = softImgRef.getHeight() >> 1;
                // The soft-key sheet is split in two: softLeftImage is the top half at two thirds
                // of the width, and softRightImage is the bottom half at full width.
                softLeftImage = Image.createImage(softImgRef, 0, 0, (softWidth << 1) / 3, halfH, 0);
                softRightImage = Image.createImage(softImgRef, 0, halfH, softWidth, halfH, 0);
                menuTextImage = GameUtil.loadImage("/menustr.png");
                // Seven label rows, so a 140-pixel sheet gives 20-pixel items.
                itemHeight = menuTextImage.getHeight() / 7;
                slideDistance = GameConfig.menuSlideWidth;
                arrowImage = GameUtil.loadImage("/arrow.png");
                // The arrow quadrant size comes from the loaded sheet and replaces the field
                // defaults.
                arrowHalfWidth = arrowImage.getWidth() >> 1;
                arrowHalfHeight = arrowImage.getHeight() >> 1;
                soundToggleImage = GameUtil.loadImage("/issound.png");
                scrollImage = GameUtil.loadImage("/softr.png");
                triangleImage = GameUtil.loadImage("/menu_triang.png");
                return;
            }
        }
    }

    /**
     * Prints a fixed log line ending in 9, then drops the main-menu backgrounds, title and exit
     * image. paintMainMenu and the exit dialog need group 9 loaded again after this.
     */
    final void releaseImages(int group){
        PrintStream out = System.out;
        StringBuffer buffer = new StringBuffer();
        buffer.append("\u6e05\u7a7a");
        buffer.append("menu");
        buffer.append("\u7684res");
        buffer.append(9);
        out.println(buffer.toString());
        mainBackImage = null;
        mainBackImage2 = null;
        mainTitleImage = null;
        exitImage = null;
    }

    /**
     * Applies volumeLevel to music. Level 0 forces music off; otherwise the player is created on
     * first use and set to level * 20, so level 3 gives 60. Turning music off mutes an existing
     * player instead of releasing it, and does nothing if no player was made.
     */
    public final void setMusicEnabled(boolean enabled){
        if(volumeLevel <= 0){
            enabled = false;
        }
        if(enabled){
            if(musicPlayer == null){
                musicPlayer = new MusicPlayer("/birdhunt.mid");
            }
            musicPlayer.setVolume(volumeLevel * 20);
            return;
        }
        if(musicPlayer != null){
            musicPlayer.setVolume(0);
        }
    }
}
