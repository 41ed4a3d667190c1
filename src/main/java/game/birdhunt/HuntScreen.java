/*
 * Runs one bird-hunting round on a MIDP canvas: reset builds a level's target, bullet count and
 * bird mix, update advances a state machine once per tick, paint draws what the current state
 * shows, and keyPressed turns keys into aiming, firing and pause-menu actions. The field state
 * picks the phase: 1 is the blinking level intro, 0 is live play, 2 is the level-cleared slide
 * that ends in reset(false), and 6 is the slide shown when shots or time run out. Birds are never
 * created directly; spawnBird queues a delayed entry, update turns it into a Bird, and drawScene
 * requeues one of the same variant whenever a bird's draw reports it finished. Hits score by
 * variant, with the sign set by turn, and reaching target moves to state 2.
 */
package game.birdhunt;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HuntScreen{ //猎鸟界面
	Image groundDay;
	Image groundNight;
	Image borderTile;//边界背景图
	Image hudLeft;
	Image hudRight;
	Image crosshair;	
	private int aimX;//准星坐标
	private int aimY;
	int aimWidth;
	int aimHeight;
	Image timeBanner;
	Image digitSheet;
	Image labelIcon;
	Image fontImage;
	int charWidth;
	int charHeight;
	Image bBirdImage;
	Image wBirdImage;
	Image transitionSheet;
	Image netSprite;
	Image bulletIcon;
	Image counterBackground;
	Image levelDigits;
	Image scoreDigits;
	/**
	 * Mode passed in by the caller: 1 uses the level table and level label, other values show a
	 * countdown timer, and 3 and 4 grow the round on each reset.
	 */
	private byte level;
	/**
	 * Either 3 or 4; picks day or night ground, which half of hudRight shows, and which variant
	 * scores: with 3 variant 1 adds points and variant 0 subtracts, with 4 the reverse.
	 */
	private byte turn;
	boolean paused = false;
	/**
	 * Starts at 1 so a new screen opens on the intro.
	 */
	byte state = 1;
	byte savedState;
	boolean flipped = false;
	/**
	 * The aim point is latched into fireX and fireY at key press, and update consumes it on its
	 * next tick before clearing this flag, so one press gives one shot.
	 */
	private boolean firing = false;
	private int fireX;
	private int fireY;
	/**
	 * Wall-clock start of live play, set when the intro ends and pushed forward by the pause
	 * length on resume.
	 */
	private long startTime;
	private int timeLeft = 0;
	private int totalTime = 60;
	long pauseStart = 0L;
	/**
	 * Level number kept as text; reset(false) adds one, a new game sets "1", and for level 1 it
	 * also indexes the config table.
	 */
	private String levelText = "1";
	private byte score = 0;
	private int target = 10;
	/**
	 * Shots counted so far, net hits excluded; reaching bullets ends the round in state 6.
	 */
	private int shots = 0;
	private int bullets = 15;
	private int wBirds = 3;
	private int bBirds = 3;
	/**
	 * Vertical offset of the transition banner, eased from a fifth of the screen height toward
	 * zero in states 2 and 6.
	 */
	private int slideOffset = 0;
	private int phaseTick = 0;
	/**
	 * netTicks counts play ticks, nextSpawn is the tick at which the next net appears, and
	 * netsLeft limits nets in level 1.
	 */
	private int netTicks = 0;
	private int netsLeft = 1;
	private int nextSpawn = 0;
	private int menuIndex = 0;
	boolean leaving = false;
	/**
	 * birds holds live Bird objects; spawnQueue holds int[]{delay, variant}; nets holds int[]{x,
	 * y, ticksLeft, frame}; popups alternates an int[]{x, y, rise} with its String.
	 */
	private Vector birds;
	private Vector spawnQueue;
	private Vector nets;
	private Vector popups;
	boolean upHeld = false;
	boolean downHeld = false;
	boolean leftHeld = false;
	boolean rightHeld = false;
	boolean keyHeld = false;

	public HuntScreen(byte level){
		this.level = level;
		reset(true);
	}

	/**
	 * Prepares a round: newGame true starts from level "1" with default counts, false moves to the
	 * next level and keeps the counts that levels 3 and 4 grow from.
	 */
	private void reset(boolean newGame) {
		this.aimX = ScreenSize.screenWidth / 2;
		this.aimY = ScreenSize.screenHeight / 2 + 50;
		if(newGame){
			this.levelText = "1";
			// Set to 4 because level 1 flips it below, so the first table level plays with turn 3;
			// levels 3 and 4 overwrite it.
			this.turn = 4;
			if(this.level != 1){
				this.target = 8;
				this.bullets = 15;
				this.wBirds = 2;
				this.bBirds = 2;
				this.totalTime = 60;
			}
		}else {
			this.levelText = String.valueOf(Integer.parseInt(this.levelText) + 1);
		}

		if(this.birds == null){
			this.birds = new Vector();
			this.spawnQueue = new Vector();
			this.nets = new Vector();
			this.popups = new Vector();
		}else {
			this.birds.removeAllElements();
			this.spawnQueue.removeAllElements();
			this.nets.removeAllElements();
			this.popups.removeAllElements();
		}

		this.state = 1;
		System.out.println("当前等级:" + this.levelText);
		this.shots = 0;
		this.score = 0;
		this.menuIndex = 0;
		this.phaseTick = 0;
		// Taken before the switch adds five seconds for levels 3 and 4; e.g. totalTime 60 becomes
		// 65, the intro shows 60, and update's 65 - 0 - 5 also gives 60.
		this.timeLeft = this.totalTime;
		this.netTicks = 0;
		this.firing = false;
		Random random = new Random();
		// The first net appears 50 to 99 play ticks in.
		this.nextSpawn = 50 + random.nextInt(50);
		switch (this.level){
			case 1:
				int levelIndex = Integer.parseInt(this.levelText) - 1;
				// Each row is {target, bullets, variant 1 count, variant 0 count, nets, bird max
				// speed}; rows alternate the majority variant so that, with turn flipping each
				// level, the variant that scores is the majority.
				int[][] levelConfig= {
						{9, 17, 9, 1, 1, GameConfig.birdSpeed},
						{9, 17, 1, 9, 1, GameConfig.birdSpeed},
						{10, 17, 9, 1, 1, GameConfig.birdSpeed + GameConfig.speedStep},
						{10, 17, 1, 9, 1, GameConfig.birdSpeed + GameConfig.speedStep},
						{11, 17, 8, 2, 2, GameConfig.birdSpeed + GameConfig.speedStep},
						{11, 17, 2, 8, 2, GameConfig.birdSpeed + (GameConfig.speedStep << 1)},
						{13, 18, 8, 2, 2, GameConfig.birdSpeed + (GameConfig.speedStep << 1)},
						{13, 18, 2, 8, 2, GameConfig.birdSpeed + (GameConfig.speedStep << 1)},
						{14, 18, 7, 3, 4, GameConfig.birdSpeed + GameConfig.speedStep * 3},
						{14, 18, 3, 7, 4, GameConfig.birdSpeed + GameConfig.speedStep * 3},
						{15, 19, 7, 3, 4, GameConfig.birdSpeed + GameConfig.speedStep * 3},
						{15, 19, 3, 7, 4, GameConfig.birdSpeed + GameConfig.speedStep * 3},
						{16, 19, 6, 4, 5, GameConfig.birdSpeed + GameConfig.speedStep * 3},
						{16, 20, 4, 6, 5, GameConfig.birdSpeed + GameConfig.speedStep * 3},
						{18, 20, 6, 4, 5, GameConfig.birdSpeed + GameConfig.speedStep * 3},
						{18, 20, 4, 6, 5, GameConfig.birdSpeed + GameConfig.speedStep * 3}
				};
				// Past the 16 rows, counts keep growing from the last row: levelText "17" gives
				// index 16, target 18 + 16 = 34, bullets 20 + 16 = 36 and netsLeft 5 + 16 - 16 =
				// 5, with speed fixed at four steps over the base; the variant counts read turn
				// before the flip below.
				if(levelIndex >= levelConfig.length){
					this.target = (byte)(levelConfig[levelConfig.length - 1][0] + levelIndex);
					this.bullets = (byte)(levelConfig[levelConfig.length - 1][1] + levelIndex);
					this.wBirds = (byte)(5 + (this.turn == 3? 2 : 0));
					this.bBirds = (byte)(5 + (this.turn == 4? 2 : 0));
					this.netsLeft = levelConfig[levelConfig.length - 1][4] + levelIndex - 16;
					Bird.maxSpeed = GameConfig.birdSpeed + (GameConfig.speedStep << 2);
				}else {
					this.target = levelConfig[levelIndex][0];
					this.bullets = levelConfig[levelIndex][1];
					this.wBirds = levelConfig[levelIndex][2];
					this.bBirds = levelConfig[levelIndex][3];
					this.netsLeft = levelConfig[levelIndex][4];
					Bird.maxSpeed = levelConfig[levelIndex][5];
				}

				// Flipping after the counts are set makes consecutive levels alternate ground, HUD
				// half and scoring variant.
				if(this.turn ==3){//根据之前的状态变化回合状态
					this.turn = 4;
					break;
				}else {
					this.turn = 3;
					break;
				}

			case 2:
			default:
				break;
			case 3:
				this.turn = 3;
				// Builds on the previous round: target grows by one or two, bullets by one, and
				// the round lasts five seconds longer.
				this.target += random.nextInt(2) +1;
				this.bullets += 1;
				this.wBirds++;
				if(this.wBirds > 8){
					this.wBirds = 8;
				}

				this.totalTime += 5;
				// One speed step per ten extra seconds: totalTime 75 gives (75 - 60) / 5 / 2 = 1
				// step, while 65 still gives 0.
				Bird.maxSpeed = GameConfig.birdSpeed + (this.totalTime - 60) / 5 / 2 * GameConfig.speedStep;
				break;
			case 4:
				this.turn = 4;
				this.target += random.nextInt(2) +1;
				this.bullets += 1;
				this.bBirds++;
				if(this.bBirds > 8){
					this.bBirds = 8;
				}
				this.totalTime += 5;
				Bird.maxSpeed = GameConfig.birdSpeed + (this.totalTime - 60) / 5 / 2 * GameConfig.speedStep;
				break;
		}

		int i;
		// One queue entry per bird; each enters play after its own random delay.
		for(i = 0; i < this.wBirds; i++){
			this.spawnBird(random, (byte)1);
		}

		for(i = 0; i < this.bBirds; i++){
			this.spawnBird(random, (byte)0);
		}

	}

	/**
	 * Draws the pause menu over the canvas scene when paused, otherwise what the current state
	 * shows; state 3 and unknown states draw nothing.
	 */
	public final void paint(Graphics g){
		if(this.paused){
			GameMID.canvas.paintScene(g);
			GameScreen.controller.drawFrame(g);
			int defaultY = GameScreen.controller.frameY;
			int frameW = ScreenSize.screenWidth;
			int frameH = GameConfig.menuTitleHeight;
			GameScreen.controller.drawMenuItem(g, 0, defaultY, frameW, frameH, 6);
			defaultY += frameH;
			// The area under the title is split into six slots and the four entries start one slot
			// down, leaving the first slot empty.
			int itemH = (GameScreen.controller.frameHeight - GameConfig.menuTitleHeight - GameConfig.menuBorder) / 6;
			int itemZero = defaultY + itemH;
			GameScreen.controller.optionsPanel.drawFrame(g, 0, itemZero + 0*itemH, frameW, itemH, 7,  this.menuIndex == 0);
			GameScreen.controller.optionsPanel.drawFrame(g, 0, itemZero + 1*itemH, frameW, itemH, 4, this.menuIndex == 1);
			GameScreen.controller.optionsPanel.drawFrame(g, 0, itemZero + 2*itemH, frameW, itemH, 5, this.menuIndex == 2);
			GameScreen.controller.optionsPanel.drawFrame(g, 0, itemZero + 3*itemH, frameW, itemH, 6, this.menuIndex == 3);
			GameScreen.controller.drawSoftKeys(g, 0, 1);
		}else {
			switch (this.state){
				case 0:
					this.drawScene(g);
					GameScreen.controller.paintSlide(g);
					break;
				case 1:
					this.drawScene(g);
					// 闪烁：这几段帧内不绘制关卡信息
					if((this.phaseTick <= 30 || this.phaseTick >= 35) && (this.phaseTick <= 40 || this.phaseTick >= 43) && (this.phaseTick <= 46 || this.phaseTick >= 48)){
						if(this.level == 1){
							// counterBackground is three stacked strips; the top strip sits beside
							// the level number, and the other two frame the target number on the
							// next row.
							int x = (ScreenSize.screenWidth - this.counterBackground.getWidth() - this.levelText.length() * this.charWidth) / 2;
							int y = (ScreenSize.screenHeight * 2) / 5;
							int w = this.counterBackground.getWidth();
							int h = this.counterBackground.getHeight() / 3;
							g.setClip(x, y, w, h);
							g.drawImage(this.counterBackground, x, y, 0);
							drawText(g, x + w, y, this.levelText, 1, this.levelDigits.getWidth() / 10, this.levelDigits.getWidth(), this.levelDigits);
							String targetText = String.valueOf(this.target);
							int digitW = this.scoreDigits.getWidth() / 10;
							int x2 = (ScreenSize.screenWidth - 2 * this.counterBackground.getWidth() - targetText.length() * digitW) / 2;
							int y2 = y + (h + 2);
							g.setClip(x2, y2, w, h);
							// Drawing the sheet h pixels higher brings its middle strip into the
							// clip; 2 * h higher brings the bottom strip, placed after the target
							// digits.
							g.drawImage(this.counterBackground, x2, y2 - h, 0);
							drawText(g, x2 + w, y2 + (h - this.scoreDigits.getHeight()) / 2, targetText, 1, digitW, this.scoreDigits.getHeight(), this.scoreDigits);
							g.setClip(x2 + w + targetText.length() * digitW, y2, w, h);
							g.drawImage(this.counterBackground, x2 + w + targetText.length() * digitW, y2 - 2 * h, 0);
						}else {
							// In timed modes the countdown takes the level number's place, and the
							// target row sits below the banner and its digits.
							int x = (ScreenSize.screenWidth - this.timeBanner.getWidth()) / 2;
							int y = (ScreenSize.screenHeight * 2) / 5;
							this.drawTimer(g, x, y);
							String targetText = String.valueOf(this.target);
							int digitW = this.scoreDigits.getWidth() / 10;
							int x2 = (ScreenSize.screenWidth - 2 * this.counterBackground.getWidth() - targetText.length() * digitW) / 2;
							int y2 = y + (this.digitSheet.getHeight() + this.timeBanner.getHeight() + 2);
							int w = this.counterBackground.getWidth();
							int h = this.counterBackground.getHeight() / 3;
							g.setClip(x2, y2, w, h);
							g.drawImage(this.counterBackground, x2, y2 - h, 0);
							drawText(g, x2 + w, y2 + (h - this.scoreDigits.getHeight()) / 2, targetText, 1, digitW, this.scoreDigits.getHeight(), this.scoreDigits);
							g.setClip(x2 + w + targetText.length() * digitW, y2, w, h);
							g.drawImage(this.counterBackground, x2 + w + targetText.length() * digitW, y2 - 2 * h, 0);
						}
					}
					break;
				case 2:
					this.drawScene(g);
					this.drawTransition(g, 1);
					break;
				case 4:
				case 5:
					this.drawScene(g);
					break;
				case 6:
					this.drawScene(g);
					this.drawTransition(g, 0);
					GameScreen.controller.paintSlide(g);
					break;
				case 3:
				default:
					break;
			}
		}

	}

	private void drawScene(Graphics g) {
		GameMID.canvas.drawBackdrop(g);
		if (this.turn == 3) {
			g.drawImage(this.groundDay, 0, ScreenSize.screenHeight - this.groundDay.getHeight(), 0);
		} else {
			g.drawImage(this.groundNight, 0, ScreenSize.screenHeight - this.groundNight.getHeight(), 0);
		}

		for(int i = 0; i < this.birds.size(); ++i) {
			Bird bird;
			// A finished bird is dropped and a delayed one of the same variant queued, so each
			// variant's live-plus-queued count never changes; i steps back so the next element is
			// not skipped.
			if ((bird = (Bird)this.birds.elementAt(i)).draw(g)) {
				this.birds.removeElementAt(i);
				--i;
				this.spawnBird(null, bird.variant);
			}
		}

		for(int i = 0; i < this.nets.size(); ++i) {
			int[] net = (int[])this.nets.elementAt(i);
			// Only the top row of the two-by-two net sheet is drawn; net[3] cycles 0 to 3 and
			// net[3] / 2 picks the column, so each frame shows for two ticks.
			int frameW = this.netSprite.getWidth() / 2;
			int frameH = this.netSprite.getHeight() / 2;
			g.setClip(net[0], net[1], frameW, frameH);
			g.drawImage(this.netSprite, net[0] - frameW * (net[3] / 2), net[1], 0);
			++net[3];
			if (net[3] > 3) {
				net[3] = 0;
			}

			// A net starting with net[2] = 40 is drawn 41 times before removal.
			--net[2];
			if (net[2] < 0) {
				this.nets.removeElementAt(i);
				--i;
			}
		}

		// The crosshair sheet holds two frames side by side; the clip shows one frame centred on
		// the aim and flipped shifts the sheet left to show the second.
		g.setClip(this.aimX - this.aimWidth / 2, this.aimY - this.aimHeight / 2, this.aimWidth, this.aimHeight);
		if (this.flipped) {
			g.drawImage(this.crosshair, this.aimX - this.aimWidth / 2 - this.aimWidth, this.aimY - this.aimHeight / 2, 0);
		} else {
			g.drawImage(this.crosshair, this.aimX - this.aimWidth / 2, this.aimY - this.aimHeight / 2, 0);
		}

		GameScreen.resetClip(g);
		int gameBorderTopH = borderTile.getHeight();
		int topHeight = GameConfig.topBorderHeight;

		// borderTile supplies every edge: its top topHeight rows form the top bar, a
		// quarter-height slice below them is tiled down the sides, and its lower part forms the
		// bottom bar.
		g.setClip(0, 0, ScreenSize.screenWidth, topHeight);
		g.drawImage(this.borderTile, 0, 0, 0);
		if (this.level != 1) {
			g.setClip(0, 0, this.hudLeft.getWidth(), this.hudLeft.getHeight());
			g.drawImage(this.hudLeft, 0, 0, 0);
		}

		int width = this.hudRight.getWidth();
		int h = this.hudRight.getHeight() / 2;
		g.setClip(ScreenSize.screenWidth - width, 0, width, h);
		if (this.turn == 3) {
			g.drawImage(this.hudRight, ScreenSize.screenWidth - width, 0, 0);
		} else {
			g.drawImage(this.hudRight, ScreenSize.screenWidth - width, 0 - h, 0);
		}

		g.setClip(0, ScreenSize.screenHeight - (gameBorderTopH - topHeight - gameBorderTopH / 4), ScreenSize.screenWidth, gameBorderTopH - topHeight - gameBorderTopH / 4);
		g.drawImage(this.borderTile, 0, ScreenSize.screenHeight - gameBorderTopH, 0);
		int baseY = 0;
		int tileY = topHeight;
		int tileHeight = gameBorderTopH / 4;

		// 用边框图中段平铺两侧边框
		for(int rows = (ScreenSize.screenHeight - topHeight * 2) / tileHeight + 1; rows > 0; --rows) {
			g.setClip(0, baseY + tileY, ScreenSize.screenWidth, tileHeight);
			g.drawImage(this.borderTile, 0, baseY + tileY - topHeight, 0);
			tileY += tileHeight;
		}

		if (this.level != 1) {
			this.drawTimer(g, GameConfig.timerX, GameConfig.timerY);
		} else {
			this.drawLabel(g, true, this.levelText);
		}

		this.drawLabel(g, false, String.valueOf(this.score));

		// Pair i is the int[] at 2i and its text at 2i + 1; each frame lifts the text one pixel,
		// and removing index 2i twice drops both halves once the rise exceeds the glyph height.
		for(int i = 0; i < this.popups.size() / 2; ++i) {
			int[] popup = (int[])this.popups.elementAt(i << 1);
			drawText(g, popup[0], popup[1] - popup[2], (String)this.popups.elementAt((i << 1) + 1), 0, this.charWidth, this.charHeight, this.fontImage);
			++popup[2];
			if (popup[2] > this.charHeight) {
				this.popups.removeElementAt(i << 1);
				this.popups.removeElementAt(i << 1);
				--i;
			}
		}

	}

	private void drawTimer(Graphics g, int x, int y) {
		GameScreen.resetClip(g);
		int charWidth = this.digitSheet.getWidth() / 11;
		int charHeight = this.digitSheet.getHeight();
		g.drawImage(this.timeBanner, x, y, 0);
		x += (this.timeBanner.getWidth() - charWidth * 5) / 2;
		y += this.timeBanner.getHeight();
		// timeLeft is in seconds: 75 gives minute digits 0 and 1 and second digits 75 % 60 / 10 =
		// 1 and 5, shown as 01:15.
		int minuteTens = this.timeLeft % 6000 / 600;
		int minuteOnes = this.timeLeft % 600 / 60;
		int secondTens = this.timeLeft % 60 / 10;
		int secondOnes = this.timeLeft % 10;
		int digitX = x;

		g.setClip(digitX, y, charWidth, charHeight);
		// Shifting the sheet left by digit * charWidth lands the wanted cell in the one-cell clip.
		g.drawImage(this.digitSheet, digitX - minuteTens * charWidth, y, 0);
		digitX += charWidth;
		g.setClip(digitX, y, charWidth, charHeight);
		g.drawImage(this.digitSheet, digitX - minuteOnes * charWidth, y, 0);
		digitX += charWidth;
		// 第 10 格为分隔符
		g.setClip(digitX, y, charWidth, charHeight);
		g.drawImage(this.digitSheet, digitX - charWidth * 10, y, 0);
		digitX += charWidth;
		g.setClip(digitX, y, charWidth, charHeight);
		g.drawImage(this.digitSheet, digitX - secondTens * charWidth, y, 0);
		digitX += charWidth;
		g.setClip(digitX, y, charWidth, charHeight);
		g.drawImage(this.digitSheet, digitX - secondOnes * charWidth, y, 0);
		GameScreen.resetClip(g);
	}

	/**
	 * labelIcon's top half labels the level and its bottom half the score; the pair is centred
	 * with its number, and the score version also draws the bullet bar.
	 */
	private void drawLabel(Graphics g, boolean levelLabel, String strNum){
		int labelX = (ScreenSize.screenWidth - this.labelIcon.getWidth() - strNum.length() * this.charWidth) / 2;
		int y = levelLabel? GameConfig.topY : GameConfig.bottomY;
		int width = this.labelIcon.getWidth();
		int h = this.labelIcon.getHeight() / 2;
		g.setClip(labelX, y, width, h);
		g.drawImage(this.labelIcon, labelX, y - (levelLabel? 0 : 1) * h, 0);
		drawText(g, labelX + width + 3, y + (h - this.charHeight) / 2, strNum, 1, this.charWidth, this.charHeight, this.fontImage);
		if(!levelLabel){
			int barY = y + h;
			// Icon and bar are centred together horizontally, and the bar is centred vertically
			// between the label and the screen bottom.
			int iconX = ScreenSize.screenWidth / 2 - (this.bulletIcon.getWidth() + GameConfig.bulletBarWidth) / 2;
			int y1 = barY + ((ScreenSize.screenHeight - barY - GameConfig.bulletBarHeight) / 2);
			g.drawImage(this.bulletIcon, iconX, y1 + (GameConfig.bulletBarHeight - this.bulletIcon.getHeight()) / 2, 0);
			// 绘制剩余射击次数条
			int barX = iconX + (this.bulletIcon.getWidth() + 2);
			g.setColor(0xff0000);
			g.fillRect(barX, y1, GameConfig.bulletBarWidth, GameConfig.bulletBarHeight);
			g.setColor(0xfff220);
			// Each shot removes bulletBarWidth / bullets pixels of yellow, rounded down: a
			// 100-pixel bar with 15 bullets loses 6 per shot, so 5 shots leave 70; when shots
			// equals bullets only red remains.
			int w = GameConfig.bulletBarWidth / bullets;
			if(this.bullets != this.shots) {
				g.fillRect(barX, y1, GameConfig.bulletBarWidth - w * this.shots, GameConfig.bulletBarHeight);
			}
		}
	}

	/**
	 * Two banners are stacked in transitionSheet; state 6 draws frame 0 and state 2 frame 1, at
	 * two fifths of the screen height plus the slide offset.
	 */
	private void drawTransition(Graphics g, int frame) {
		int width = this.transitionSheet.getWidth();
		int h = this.transitionSheet.getHeight() / 2;
		int x = (ScreenSize.screenWidth - width) / 2;
		int y1 = (ScreenSize.screenHeight * 2) / 5 + this.slideOffset;
		g.setClip(x, y1, width, h);
		g.drawImage(this.transitionSheet, x, y1 - frame * h, 0);
	}

	/**
	 * Glyph sheet layout is digits 0 to 9 then '+' and '-', one clipped cell per character; align
	 * 2 centres on the point, 3 right-aligns, other values draw rightward from it.
	 */
	private static void drawText(Graphics g, int targetX, int targetY, String str, int align, int charWidth, int charHeight, Image image) {
		if(str == null){
			return;
		}

		if(align == 2) {
			targetX -= charWidth * str.length() >> 1;
			targetY -= charHeight >> 1;
		} else if(align == 3) {
			targetX -= charWidth * str.length();
		}

		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			g.setClip(targetX + i * charWidth, targetY, charWidth, charHeight);
			// These offsets leave out i * charWidth, so they pick the right cell only as the first
			// character, which is where addScore puts them.
			if(ch == '+') {
				g.drawImage(image, targetX - charWidth * 10, targetY, 0);
			} else if (ch == '-') {
				g.drawImage(image, targetX - charWidth * 11, targetY, 0);
			} else {
				g.drawImage(image, targetX + i * charWidth - (ch - '0') * charWidth, targetY, 0);
			}
		}

		// 恢复系统剪裁区域
		GameScreen.resetClip(g);
	}

	public final void update(){
		if(!this.paused){
			switch (this.state){
				case 0:
					if(this.level != 1) {
						// Whole seconds since play began, minus five more: with totalTime 65 the
						// first tick shows 60.
						this.timeLeft = this.totalTime - ((int)((System.currentTimeMillis() - this.startTime) / 1000L)) - 5;
						if (this.timeLeft <= 0) {
							this.state = 6;
							this.phaseTick = 0;
							this.slideOffset = ScreenSize.screenHeight / 5;
							GameScreen.controller.startSlide(6);
						}
					}

					if (this.firing) {
						int netHit = 0;

						// A hit in the middle half of a net's frame kills every bird and scores
						// all of them, and does not count as a shot.
						for(int i = 0; i < this.nets.size(); ++i) {
							int[] net = (int[])this.nets.elementAt(i);
							int netW = this.netSprite.getWidth() / 2;
							int netH = this.netSprite.getHeight() / 2;
							if(GameUtil.isInside(this.aimX, this.aimY, net[0] + netW / 4, net[1] + netH / 4, netW / 2, netH / 2)) {
								// 打中网：所有鸟被击落
								int otherCount = 0;
								int zeroCount = 0;

								for(int j = 0; j < this.birds.size(); ++j) {
									Bird bird;
									(bird = (Bird)this.birds.elementAt(j)).kill();
									if (bird.variant == 0) {
										++zeroCount;
									} else {
										++otherCount;
									}
								}

								if (this.turn == 3) {
									this.addScore(otherCount - zeroCount);
								} else {
									this.addScore(zeroCount - otherCount);
								}

								this.nets.removeElementAt(i);
								--i;
								netHit = 1;
							}
						}

						// The score change is scoring-variant hits minus the others: turn 3 with
						// two variant 1 and one variant 0 hit gives +1.
						if (netHit == 0) {
							++this.shots;
							int otherCount = 0;
							int zeroCount = 0;

							for(int i = 0; i < this.birds.size(); ++i) {
								Bird bird;
								if ((bird = (Bird)this.birds.elementAt(i)).checkHit(this.fireX, this.fireY)) {
									if (bird.variant ==0){
										++zeroCount;
									}else {
										++otherCount;
									}
								}
							}

							if (this.turn == 3) {
								this.addScore(otherCount - zeroCount);
							} else {
								this.addScore(zeroCount - otherCount);
							}

							// The state != 2 test stops a shot that just reached the target
							// through addScore from becoming an out-of-shots ending.
							if(this.shots >= this.bullets && this.state != 2) {
								this.state = 6;
								this.phaseTick = 0;
								this.slideOffset = ScreenSize.screenHeight / 5;
								GameScreen.controller.startSlide(6);
							}
						}

						this.firing = false;
					}

					// A queued delay of d becomes a live Bird on tick d + 1.
					for(int i = 0; i < this.spawnQueue.size(); ++i) {
						int[] pending;//{倒计时, 鸟的种类}
						--(pending = (int[])this.spawnQueue.elementAt(i))[0];
						if(pending[0] < 0) {
							Bird bird = new Bird((byte)pending[1]);
							this.birds.addElement(bird);
							this.spawnQueue.removeElementAt(i);
						}
					}

					// Level 1 spawns at most netsLeft nets at least 100 ticks apart; other modes
					// spawn without limit at least 200 ticks apart.
					if(this.level == 1) {
						if (this.netsLeft > 0) {
							this.trySpawnNet(100);
						}
					} else {
						this.trySpawnNet(200);
					}

					if (this.upHeld || this.downHeld || this.leftHeld || this.rightHeld) {
						int step = GameConfig.aimStep;
						// Bounds are tested before stepping, so the aim may pass a bound by less
						// than one step; the bottom bound keeps it above the bottom HUD.
						if (this.upHeld && this.aimY > 0) {
							this.aimY -= step;
						}

						if (this.downHeld && this.aimY < ScreenSize.screenHeight - GameConfig.bottomHudHeight) {
							this.aimY += step;
						}

						if(this.leftHeld && this.aimX > this.aimWidth / 2) {
							this.aimX -= step;
						}

						if(this.rightHeld && this.aimX + this.aimWidth / 2 < ScreenSize.screenWidth) {
							this.aimX += step;
						}
					}
					break;
				case 1:
					this.phaseTick++;
					if(this.phaseTick > 50){
						this.state = 0;
						this.startTime = System.currentTimeMillis();
					}
					break;
				case 2:
					// Eases the banner in: a tenth of the remaining offset per tick while it is 10
					// or more, then 2 per tick; an overshoot below zero is clamped next.
					if(this.slideOffset < 10){
						this.slideOffset -= 2;
					}else {
						this.slideOffset -= this.slideOffset / 10;
					}

					if(this.slideOffset <= 0) {
						this.slideOffset = 0;
						this.phaseTick++;
						// After the banner settles, eleven more ticks pass before the next level
						// is built.
						if(this.phaseTick > 10) {
							this.reset(false);
							this.state = 1;
							this.paused = false;
							this.slideOffset = 0;
						}
					}
					break;
				case 6:
					// Unlike state 2 this only slides the banner in and waits; leaving state 6
					// goes through keys and the controller.
					if(this.slideOffset > 0) {
						if(this.slideOffset < 10) {
							this.slideOffset -= 2;
						} else {
							this.slideOffset -= this.slideOffset / 10;
						}
					}
					break;
				default:
					break;
			}

		}
	}
	/**
	 * Once netTicks reaches nextSpawn, adds a net in the middle half of the playfield width and
	 * height living 40 to 79 frames, then schedules the next minGap to minGap + 99 ticks later.
	 */
	private void trySpawnNet(int minGap) {
		this.netTicks++;
		if(this.netTicks >= this.nextSpawn){
			Random random = new Random();
			// 网：x、y、剩余帧数、动画帧
			int[] net = new int[4];
			net[0] = ScreenSize.screenWidth / 4 + random.nextInt(ScreenSize.screenWidth / 2);
			net[1] = (ScreenSize.screenHeight - GameConfig.bottomHudHeight) / 4 + random.nextInt((ScreenSize.screenHeight - GameConfig.bottomHudHeight) / 2);
			net[2] = 40 + random.nextInt(40);
			this.nets.addElement(net);
			this.nextSpawn = random.nextInt(100) + minGap + this.netTicks;
			System.out.println("有网:" + net[0] + ":" + net[1] + " :" + this.netTicks + "下一次:" + this.nextSpawn);
			this.netsLeft--;
		}
	}

	/**
	 * Zero does nothing; a drop below zero is clamped to zero with no popup, otherwise a signed
	 * popup is queued at the score label.
	 */
	private void addScore(int score) {
		if(score != 0){
			this.score += score;
			if (this.score < 0) {
				this.score = 0;
			} else {
				//依据得分显示+ - XXX
				String text = score < 0? "-" + Math.abs(score) : "+" + score;
				int[] popup = new int[3];
				popup[0] = ScreenSize.screenWidth / 2 + this.labelIcon.getWidth() / 2 + (score < 0? this.charWidth : 0);
				popup[1] = GameConfig.bottomY;
				this.popups.addElement(popup);
				this.popups.addElement(text);
				// State 2 starts without a controller slide, unlike state 6.
				if(this.score >= this.target) {
					this.state = 2;
					this.phaseTick = 0;
					this.slideOffset = ScreenSize.screenHeight / 5;
				}
			}
		}
	}

	/**
	 * The delay is 1 to 50 ticks; a null random gets a fresh Random so drawScene can requeue
	 * without one.
	 */
	private void spawnBird(Random random, byte variant) {
		if(random == null){
			random = new Random();
		}

		this.spawnQueue.addElement(new int[]{random.nextInt(50) + 1, variant});
	}

	public final void keyPressed(int keyCode) {
		if (this.paused) {
			//暂停的时候
			switch (keyCode) {
				case -7:
					return;
				case -6:
					this.paused = false;
					GameScreen.controller.setMusicEnabled(true);
					// Shifting startTime by the pause length keeps paused time out of the
					// countdown.
					this.startTime += System.currentTimeMillis() - this.pauseStart;
					return;
				case -5:
				case Canvas.KEY_NUM5:
					// Choice 0 restarts a new game; choices 1 and 2 set leaving and hand the
					// controller states 2 and 4; choice 3 sets the canvas to state 12, sub-state
					// 10.
					switch (this.menuIndex) {
						case 0:
							//重新开始
							this.reset(true);
							this.paused = false;
							this.slideOffset = 0;
							GameScreen.controller.setMusicEnabled(true);
							return;
						case 1:
							this.leaving = true;
							GameScreen.controller.savedOption = GameScreen.controller.volumeLevel;
							GameScreen.controller.loadImages(4);
							GameMID.canvas.gameState = 0;
							GameScreen.controller.state = 2;
							return;
						case 2:
							this.leaving = true;
							GameScreen.controller.createMenuWidget(1);
							GameMID.canvas.gameState = 0;
							GameScreen.controller.state = 4;
							return;
						case 3:
							GameMID.canvas.subState = 10;
							GameMID.canvas.gameState = 12;
							GameScreen.controller.state = 0;
							return;
						default:
							return;
					}
				case -3:
				case Canvas.KEY_NUM4:
					return;
				case -2:
				case Canvas.KEY_NUM8:
					this.menuIndex++;
					if(this.menuIndex > 3) {
						this.menuIndex = 0;
					}
					break;
				case -1:
				case Canvas.KEY_NUM2:
					this.menuIndex--;
					if(this.menuIndex < 0) {
						this.menuIndex = 3;
					}
					break;
				default:
					break;
			}

		} else {
			switch (this.state) {
				case 0:
				case 6:
					switch (keyCode){
						case -7:
						default:
							return;
						case -6:
							// The right soft key first answers a controller slide in slideState 4
							// or 5, and pauses only when neither is showing.
							if(GameScreen.controller.slideState == 4){
								GameScreen.controller.startSlide(8);
								return;
							}

							if(GameScreen.controller.slideState == 5){
								GameScreen.controller.startSlide(6);
								return;
							}

							this.paused = true;
							this.pauseStart = System.currentTimeMillis();
							GameScreen.controller.startSlide(7);
							GameScreen.controller.setMusicEnabled(false);
							return;
						case -5:
						case Canvas.KEY_NUM5:
							// Only one shot can be pending; presses are ignored until update
							// consumes the previous one.
							if(!this.firing){
								this.flipped = true;
								this.firing = true;
								this.fireX = this.aimX;
								this.fireY = this.aimY;
								return;
							}
							return;
						case -4:
						case Canvas.KEY_NUM6:
							// This method only sets the held flags; update moves the aim one step
							// each tick while any is true.
							this.rightHeld = true;
							return;
						case -3:
						case Canvas.KEY_NUM4:
							this.leftHeld = true;
							return;
						case -2:
						case Canvas.KEY_NUM8:
							this.downHeld = true;
							return;
						case -1:
						case Canvas.KEY_NUM2:
							this.upHeld = true;
							return;
					}
				default:
					break;
			}
		}

	}
}
