/*
 * Checks the rules beneath the jobs inside the same running emulator, so that the game's statics,
 * fonts and resources are in place, mostly on objects the test builds itself rather than on the
 * live hunt. Private fields and methods are reached through GameHost's reflection helpers. One
 * test briefly puts a new HuntScreen into the canvas so that new birds are built against it, and
 * restores the live world in a finally block.
 */
package game.birdhunt;

import static game.birdhunt.GameHost.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that the jobs rest on, on the game's own objects in the running host. */
public class RulesTest {
    @BeforeClass
    public static void startGame() {
        start();
    }

    @Test
    public void stagesPastTheTableGrowWithTheStageAndTheKindStillAlternates() {
        HuntScreen hunt = new HuntScreen((byte) 1);
        assertEquals(3, getInt(hunt, "turn"));
        set(hunt, "levelText", "16");
        // With the level text at "16", reset moves to stage 17, past the table: turn 4 with a
        // target of 34 and 36 bullets. The next reset, stage 18, gives turn 3 with 35 and 37, so
        // target and bullets grow by one a stage while the two bird counts swap.
        call(hunt, "reset", false);
        assertEquals("17", get(hunt, "levelText"));
        assertEquals(4, getInt(hunt, "turn"));
        assertEquals(Arrays.asList(34, 36, 7, 5, 5), Arrays.asList(getInt(hunt, "target"), getInt(hunt, "bullets"),
                getInt(hunt, "wBirds"), getInt(hunt, "bBirds"), getInt(hunt, "netsLeft")));
        assertEquals(GameConfig.birdSpeed + 4, Bird.maxSpeed);
        call(hunt, "reset", false);
        assertEquals(3, getInt(hunt, "turn"));
        assertEquals(Arrays.asList(35, 37, 5, 7, 6), Arrays.asList(getInt(hunt, "target"), getInt(hunt, "bullets"),
                getInt(hunt, "wBirds"), getInt(hunt, "bBirds"), getInt(hunt, "netsLeft")));
    }

    @Test
    public void birdFliesInIsHitOnceInTheMiddleHalfAndFacesItsFlight() {
        // The swap below must happen while the menu is showing, so that the live hunt is not
        // updated while the canvas points at the lab world.
        assertEquals("the menu leaves the world alone", 0, canvas().gameState);
        HuntScreen lab = new HuntScreen((byte) 1);
        lab.bBirdImage = GameUtil.loadImage("/b_bird.png");
        HuntScreen live = world();
        // New birds read the canvas's world, so the lab world with only the bird image loaded
        // stands in while 40 birds are built, and the finally block restores the live one.
        canvas().world = lab;
        Bird bird;
        try {
            bird = new Bird((byte) 0);
            for (int i = 0; i < 40; i++) {
                Bird other = new Bird((byte) 0);
                int x = getInt(other, "x");
                int y = getInt(other, "y");
                int dx = getInt(other, "dx");
                int dy = getInt(other, "dy");
                // Takes the velocity component toward the screen for whichever edge the bird
                // starts beyond: dx from the left, -dx from the right, dy from the top, otherwise
                // -dy from the bottom.
                int inward = x < 0 ? dx : x >= ScreenSize.screenWidth ? -dx : y < 0 ? dy : -dy;
                assertTrue("a new bird flies into the screen: " + x + "," + y + " by " + dx + "," + dy, inward > 0);
            }
        } finally {
            canvas().world = live;
        }
        int x = getInt(bird, "x");
        int y = getInt(bird, "y");
        int quarter = getInt(bird, "frameWidth") / 4;
        // With q a quarter of the frame width, x+q lies on the left edge that isInside leaves out,
        // so it misses; x+3q, y+3q is the included bottom-right corner and hits; the centre then
        // misses only because the bird was already hit.
        assertFalse(bird.checkHit(x + quarter, y + 2 * quarter));
        assertTrue(bird.checkHit(x + 3 * quarter, y + 3 * quarter));
        assertFalse(bird.checkHit(x + 2 * quarter, y + 2 * quarter));

        int[][] flights = {{-1, 0}, {0, -1}, {1, 0}, {0, 1}, {-1, -1}, {1, -1}, {-1, 1}, {1, 1}, {-4, -1}, {-1, -4}};
        // The angle counts from flying left at 0, with straight up at 6 and right at 12; a
        // downward flight gives negative values. The last two pairs check a shallow slope and a
        // steep one.
        int[] angles = {0, 6, 12, -6, 3, 9, -3, -9, 1, 6};
        for (int i = 0; i < flights.length; i++) {
            set(bird, "dx", flights[i][0]);
            set(bird, "dy", flights[i][1]);
            assertEquals(Arrays.toString(flights[i]), angles[i], ((Number) call(bird, "computeAngle")).intValue());
        }
    }

    @Test
    public void scrollableTextWrapsOnSpacesAndNewLinesAndClampsTheScroll() {
        Font font = GameConfig.smallFont;
        String text = "one two three four five six seven eight nine ten\nend";
        // The width fits exactly "one two three ", so wrapping happens at that point.
        int width = font.stringWidth("one two three ");
        ScrollableText area = new ScrollableText(text, 0, 0, width, font.getHeight() * 2, font);
        Vector lines = (Vector) get(area, "lines");
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            assertTrue(line, font.stringWidth(line) <= width);
            // Every line except the last two ends in its space; those two are the line that ends
            // at the newline and "end".
            assertTrue(line, i >= lines.size() - 2 || line.endsWith(" "));
            joined.append(line);
        }
        assertTrue(((String) lines.elementAt(lines.size() - 2)).endsWith(" ten"));
        assertEquals("end", lines.lastElement());
        // Joining the lines gives the text with only the newline missing, so wrapping drops no
        // spaces.
        assertEquals(text.replace("\n", ""), joined.toString());

        area.scroll(-5);
        assertEquals(0, getInt(area, "scrollOffset"));
        area.scroll(10000);
        assertEquals(lines.size() * (font.getHeight() + 2) - font.getHeight() * 2, getInt(area, "scrollOffset"));
    }

    @Test
    public void isInsideLeavesOutTheTopAndLeftEdgesOnly() {
        // For a box at 10,10 sized 20 by 20, points on x or y 10 are out, 30 (the far edge) is in,
        // and 31 is out.
        assertFalse(GameUtil.isInside(10, 15, 10, 10, 20, 20));
        assertFalse(GameUtil.isInside(15, 10, 10, 10, 20, 20));
        assertTrue(GameUtil.isInside(11, 11, 10, 10, 20, 20));
        assertTrue(GameUtil.isInside(30, 30, 10, 10, 20, 20));
        assertFalse(GameUtil.isInside(31, 15, 10, 10, 20, 20));
        assertFalse(GameUtil.isInside(15, 31, 10, 10, 20, 20));
    }

    @Test
    public void loadImageReadsTheResourceStoredBackwards() {
        Image logo = GameUtil.loadImage("/logo1.png");
        // Only the decoded size is checked: 200 by 100 shows that loadImage produced a readable
        // image from the resource.
        assertEquals(200, logo.getWidth());
        assertEquals(100, logo.getHeight());
    }
}
