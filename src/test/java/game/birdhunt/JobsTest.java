package game.birdhunt;

import static game.birdhunt.GameHost.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * The jobs of ../shared/jobs.md, one walk through the game as MicroEmulator runs it:
 * each test starts where the one before it left the game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {
    @BeforeClass
    public static void startGame() {
        start();
    }

    /** Job 1. */
    @Test
    public void t01startShowsBothLogosThenTheSoundPrompt() {
        // The watcher may still be running, so the check waits up to 20 s for state 0. The list
        // must then equal these four states exactly and in order, so an extra or repeated state
        // fails.
        await("the sound prompt", () -> startStates.contains(0), 20000);
        assertEquals(Arrays.asList(21, 22, 20, 0), startStates);
        assertEquals(true, get(menu(), "soundPromptShown"));
    }

    /** Job 2. */
    @Test
    public void t02soundPromptLeftKeepsRightTurnsOff() {
        // Only -7 answers the prompt with sound off, setting both the level and savedOption to 0;
        // -5 leaves the prompt up.
        key(-5);
        assertEquals(true, get(menu(), "soundPromptShown"));
        key(-7);
        assertEquals(false, get(menu(), "soundPromptShown"));
        assertEquals(0, menu().volumeLevel);
        assertEquals("the level that a show while loading brings back after sound off", 0, menu().savedOption);
        set(menu(), "soundPromptShown", true);
        // The prompt was re-armed by reflection with a nonzero level, so the -6 answer can be seen
        // to keep the level of 2 rather than set it.
        menu().volumeLevel = 2;
        key(-6);
        assertEquals(false, get(menu(), "soundPromptShown"));
        assertEquals(2, menu().volumeLevel);
        assertEquals(0, menu().state);
    }

    /** Job 3. */
    @Test
    public void t03mainMenuWrapsSlidesAndOpensAnItem() {
        assertEquals(1, getInt(menu(), "selectedItem"));
        // Pressed without release, so arrowDirection is still set while the key is held; from item
        // 1, -3 wraps to item 5 and starts a slide.
        canvas().keyPressed(-3);
        assertEquals(5, getInt(menu(), "selectedItem"));
        assertEquals(1, getInt(menu(), "arrowDirection"));
        assertTrue(getInt(menu(), "slideOffset") > 0);
        canvas().keyReleased(-3);
        assertEquals(0, getInt(menu(), "arrowDirection"));
        await("the slide", () -> getInt(menu(), "slideOffset") == 0, 2000);
        // -4 wraps from item 5 back to 1; the next -4 moves to item 2, which opens state 2.
        key(-4);
        assertEquals(1, getInt(menu(), "selectedItem"));
        key(-4);
        key(-5);
        assertEquals(2, menu().state);
        key(-6);
        assertEquals(0, menu().state);
        key(-3);
        assertEquals(1, getInt(menu(), "selectedItem"));
    }

    /** Job 10 from the main menu. */
    @Test
    public void t04aboutAndHelpShowTheTextsAndScroll() {
        GameTexts texts = new GameTexts();
        // Three -3 presses step back from item 1 through 5 and 4 to item 3, which opens the about
        // text in state 3.
        key(-3);
        key(-3);
        key(-3);
        key(-5);
        assertEquals(3, menu().state);
        assertEquals(texts.aboutText, get(get(menu(), "menuWidget"), "text"));
        key(-6);
        assertEquals(0, menu().state);
        key(-4);
        key(-5);
        assertEquals(4, menu().state);
        Object help = get(menu(), "menuWidget");
        assertEquals(texts.instructionsText, get(help, "text"));
        // One step of -2 scrolls 8 pixels and -1 scrolls back to 0.
        key(-2);
        assertEquals(8, getInt(help, "scrollOffset"));
        key(-1);
        assertEquals(0, getInt(help, "scrollOffset"));
        // Held for about five frames (250 ms), the key scrolls more than two single steps would,
        // so holding it keeps scrolling.
        padKey(-2, true);
        frames(5);
        padKey(-2, false);
        assertTrue(getInt(help, "scrollOffset") > 16);
        key(-6);
        assertEquals(0, menu().state);
        // From item 4, two -4 presses go to 5 and wrap to 1.
        key(-4);
        key(-4);
        assertEquals(1, getInt(menu(), "selectedItem"));
    }

    /** Job 15. */
    @Test
    public void t05portraitScreenShowsTheWarning() {
        // The finally block puts the landscape size back even if a check fails, so later tests are
        // not left in portrait.
        resize(240, 320);
        try {
            await("the warning", () -> (Boolean) get(canvas(), "sizeWarningShown"), 2000);
            frames(2);
            Image screen = (Image) get(canvas(), "offscreenBuffer");
            int[] pixel = new int[1];
            screen.getRGB(pixel, 0, 1, 0, 0, 1, 1);
            // The top-left pixel of the off-screen buffer must be black; the mask drops the alpha
            // byte before comparing.
            assertEquals(0, pixel[0] & 0xffffff);
            // Input is ignored while the warning is shown, so the selected item stays at 1.
            key(-4);
            assertEquals(1, getInt(menu(), "selectedItem"));
        } finally {
            resize(320, 240);
        }
        await("the game again", () -> !(Boolean) get(canvas(), "sizeWarningShown"), 2000);
        // Once the warning is gone, -4 moves to item 2 again, and -3 returns to item 1 for the
        // next test.
        key(-4);
        assertEquals(2, getInt(menu(), "selectedItem"));
        key(-3);
    }

    /** Job 4, to the second page; the start itself is the next test. */
    @Test
    public void t06modeChoicePagesAndGoesBack() {
        key(-5);
        assertEquals(7, menu().state);
        GameMenuIcon panel = menu().optionsPanel;
        assertEquals(1, panel.page);
        // Down from row 0 goes to 1 and then wraps to 0, and up from 0 wraps back to 1.
        key(-2);
        assertEquals(1, panel.selectedRow);
        key(-2);
        assertEquals(0, panel.selectedRow);
        key(-1);
        assertEquals(1, panel.selectedRow);
        key(-5);
        assertEquals(2, panel.page);
        assertEquals(0, panel.selectedRow);
        assertNull(world());
        // Backing out of page 2 returns to the main menu and resets the panel to page 1, so t07
        // reopens it on page 1 before reaching page 2 again.
        key(-6);
        assertEquals(0, menu().state);
        assertEquals(1, panel.page);
        key(-5);
        key(-2);
        key(-5);
        assertEquals(2, panel.page);
    }

    /** Jobs 4 and 5: the first bird of the Time page starts HuntScreen(3), loaded step by step. */
    @Test
    public void t07loadingThenTheHuntWithMusic() {
        // selectAndLoad records 12 and 13 on the way to the hunt state 1.
        assertEquals(Arrays.asList(12, 13, 1), selectAndLoad(1));
        assertEquals(3, getInt(world(), "level"));
        HuntScreen w = world();
        for (Object image : new Object[] {w.groundDay, w.groundNight, w.borderTile, w.hudLeft, w.crosshair, w.hudRight, w.timeBanner, w.digitSheet,
                w.labelIcon, w.scoreDigits, w.levelDigits, w.counterBackground, w.fontImage, w.bBirdImage, w.wBirdImage, w.transitionSheet, w.netSprite, w.bulletIcon}) {
            assertNotNull(image);
        }
        // The menu's second background image is let go during the hunt; t14 checks that it comes
        // back.
        assertNull(get(menu(), "mainBackImage2"));
        await("the music", () -> get(menu(), "musicPlayer") != null && player().getState() == Player.STARTED, 5000);
    }

    /** Job 7 with the first bird: HuntScreen(3). */
    @Test
    public void t08timeHuntCountsDownAddsRoundsAndEnds() {
        HuntScreen w = world();
        hunting(w);
        assertEquals(3, getInt(w, "turn"));
        assertEquals(65, getInt(w, "totalTime"));
        assertEquals(3, getInt(w, "wBirds"));
        // After 25 frames (about 1.25 s) the shown time left must have dropped.
        int left = getInt(w, "timeLeft");
        frames(25);
        assertTrue(getInt(w, "timeLeft") < left);
        // Reaching the target adds a round: totalTime goes from 65 to 70 and wBirds from 3 to 4.
        reachTarget(w, 1);
        assertEquals(70, getInt(w, "totalTime"));
        assertEquals(4, getInt(w, "wBirds"));
        set(w, "startTime", System.currentTimeMillis() - 70000L);
        // startTime has just been moved 70 s into the past, so the 70-second total has already run
        // out and the loop ends the hunt in state 6.
        await("time up", () -> w.state == 6, 2000);
        assertEquals(6, menu().slideState);
    }

    /** Job 8: the hint, the pause menu, Help from it and Restart. */
    @Test
    public void t09softKeyHintAndPauseMenu() {
        HuntScreen w = world();
        // The hint stays up for a while, so this waits up to 20 s for slideState 5.
        await("the hint hidden", () -> menu().slideState == 5, 20000);
        // The first -6 only brings the hint back (slideState 6), without pausing; the second one
        // pauses the game and opens the menu (slideState 7).
        key(-6);
        assertEquals(6, menu().slideState);
        assertFalse(w.paused);
        key(-6);
        assertTrue(w.paused);
        assertEquals(7, menu().slideState);
        // From index 0, -2 goes through 1, 2 and 3, then wraps to 0; -1 from 0 wraps back to 3.
        int[] walk = {1, 2, 3, 0};
        for (int index : walk) {
            key(-2);
            assertEquals(index, getInt(w, "menuIndex"));
        }
        key(-1);
        assertEquals(3, getInt(w, "menuIndex"));
        key(-6);
        assertFalse(w.paused);
        key(-6);
        assertTrue(w.paused);
        // The pause keeps index 3 from above, so one -1 lands on 2, and selecting it opens Help as
        // menu state 4.
        key(-1);
        key(-5);
        assertEquals(0, canvas().gameState);
        assertEquals(4, menu().state);
        key(-6);
        assertEquals(1, canvas().gameState);
        assertTrue(w.paused);
        // Two -1 presses from 2 reach 0; selecting it restarts the stage, with the level text back
        // at "1" and no shots.
        key(-1);
        key(-1);
        key(-5);
        assertFalse(w.paused);
        assertEquals(1, w.state);
        assertEquals("1", get(w, "levelText"));
        assertEquals(0, getInt(w, "shots"));
    }

    /** Job 16. */
    @Test
    public void t10qwertyLettersActAsNumberKeys() {
        HuntScreen w = world();
        hunting(w);
        char[] letters = {'h', 'f', 't', 'b'};
        String[] held = {"rightHeld", "leftHeld", "upHeld", "downHeld"};
        for (int i = 0; i < letters.length; i++) {
            // Letters are passed as their char codes, and each one sets its held flag only while
            // it is down.
            canvas().keyPressed(letters[i]);
            assertEquals(held[i], true, get(w, held[i]));
            canvas().keyReleased(letters[i]);
            assertEquals(held[i], false, get(w, held[i]));
        }
        int shots = getInt(w, "shots");
        shoot('g');
        assertEquals(shots + 1, getInt(w, "shots"));
    }

    /** Job 9 from the pause menu. */
    @Test
    public void t11volumeSetsKeepsAndRestores() {
        HuntScreen w = world();
        pauseMenu(w, 1);
        key(-5);
        assertEquals(0, canvas().gameState);
        assertEquals(2, menu().state);
        // 50 and 54 are the MIDP codes of the number keys 2 and 6. From level 2: -4 gives 3, -1
        // gives 4, key 2 gives 5, and key 6 stays at 5, the top.
        int[] keys = {-4, -1, 50, 54};
        int[] levels = {3, 4, 5, 5};
        for (int i = 0; i < keys.length; i++) {
            key(keys[i]);
            assertEquals(levels[i], menu().volumeLevel);
        }
        // Leaving with -6 drops the changes, so the level goes back to 2 and the paused hunt
        // returns.
        key(-6);
        assertEquals(2, menu().volumeLevel);
        assertEquals(1, canvas().gameState);
        assertTrue(w.paused);
        key(-5);
        keys = new int[] {-3, -2, 52, 56};
        // From 2: -3 gives 1, -2 gives 0, and keys 4 and 8 stay at 0, the bottom.
        levels = new int[] {1, 0, 0, 0};
        for (int i = 0; i < keys.length; i++) {
            key(keys[i]);
            assertEquals(levels[i], menu().volumeLevel);
        }
        // Three -4 presses raise the level from 0 to 3, and select keeps it.
        key(-4);
        key(-4);
        key(-4);
        key(-5);
        assertEquals(3, menu().volumeLevel);
        assertEquals(1, canvas().gameState);
        assertTrue(w.paused);
    }

    /** Job 13: level 3 plays at 60, off while paused. */
    @Test
    public void t12musicFollowsThePauseAtVolumeTimesTwenty() {
        HuntScreen w = world();
        LevelRecorder level = new LevelRecorder();
        set(get(menu(), "musicPlayer"), "volumeControl", level);
        // The recorder now sits in the player's place, so every level the game sets can be read
        // back.
        assertNotEquals(Player.STARTED, player().getState());
        key(-6);
        assertFalse(w.paused);
        assertEquals(Player.STARTED, player().getState());
        // Level 3 times 20 gives 60, and the player loops with a count of 9999.
        assertEquals(60, level.level);
        assertEquals(9999, getInt(player(), "iLoopCount"));
        pauseMenu(w, 0);
        assertEquals(0, level.level);
        assertNotEquals(Player.STARTED, player().getState());
        key(-6);
        assertEquals(60, level.level);
        assertEquals(Player.STARTED, player().getState());

        set(get(menu(), "musicPlayer"), "volumeControl", null); // a phone with no volume control
        // The volume control has just been set to null; pausing and resuming must still stop and
        // start the player without it.
        pauseMenu(w, 0);
        assertNotEquals(Player.STARTED, player().getState());
        key(-6);
        assertEquals(Player.STARTED, player().getState());
    }

    /** Job 14. */
    @Test
    public void t13hostPauseAndResume() throws Exception {
        HuntScreen w = world();
        MIDletAccess host = MIDletBridge.getMIDletAccess(GameMID.instance);
        // The host's pause sets the game's own pause flag and stops the music.
        host.pauseApp();
        assertTrue(w.paused);
        assertNotEquals(Player.STARTED, player().getState());
        // When the host resumes, the hunt keeps state 0 but stays paused and silent until the
        // player resumes with -6.
        host.startApp();
        assertEquals(0, w.state);
        assertTrue(w.paused);
        assertNotEquals(Player.STARTED, player().getState());
        key(-6);
        assertEquals(Player.STARTED, player().getState());
    }

    /** Job 12, with the host hiding and showing the game while it loads. */
    @Test
    public void t14mainMenuFromThePauseMenu() throws Exception {
        pauseMenu(world(), 3);
        key(-5);
        // Main menu from the pause menu lets the world go first, then shows the loading state 12.
        await("the hunt let go", () -> world() == null, 2000);
        assertEquals(12, canvas().gameState);
        // The host hides and shows the game while it loads; the volume of 3 must survive, and the
        // loading must still end in the menu.
        hideAndShow();
        assertEquals(3, menu().volumeLevel);
        await("the menu", () -> canvas().gameState == 0, 5000);
        assertEquals(0, menu().state);
        assertNotNull(get(menu(), "mainBackImage2"));
        // Pressed and released directly, then the test waits for the slide instead of a fixed
        // sleep; -3 afterwards goes back to item 1.
        canvas().keyPressed(-4);
        canvas().keyReleased(-4);
        await("the menu slides", () -> getInt(menu(), "slideOffset") == 0, 2000);
        assertEquals(2, getInt(menu(), "selectedItem"));
        key(-3);
    }

    /** Jobs 4 and 6: Stage starts HuntScreen(1), with the host hiding the game until the loading has ended. */
    @Test
    public void t15stageHuntScoresClearsAndEnds() throws Exception {
        // Item 1 opens the mode choice, and select on page 1 row 0 starts Stage at level 1, still
        // loading in state 12.
        key(-5);
        key(-5);
        HuntScreen w = world();
        assertEquals(1, getInt(w, "level"));
        assertEquals(12, canvas().gameState);
        MIDletAccess host = MIDletBridge.getMIDletAccess(GameMID.instance);
        // The host stays paused until loading has ended in state 1, then resumes; the hunt still
        // waits for -6 to start the music.
        host.pauseApp();
        await("the hunt", () -> canvas().gameState == 1, 5000);
        host.startApp();
        assertEquals(3, menu().volumeLevel);
        key(-6);
        assertEquals(Player.STARTED, player().getState());
        hunting(w);
        int x = getInt(w, "aimX");
        // Holding -4 for three frames moves the sight right; once released, aimX must stay put.
        canvas().keyPressed(-4);
        frames(3);
        assertTrue(getInt(w, "aimX") > x);
        canvas().keyReleased(-4);
        x = getInt(w, "aimX");
        frames(3);
        assertEquals(x, getInt(w, "aimX"));

        assertEquals(3, getInt(w, "turn"));
        // One right bird scores +1; a wrong bird takes the score from 1 to 0, and a second wrong
        // one leaves it at 0, since the score does not go below zero. Each of the three shots is
        // counted.
        shoot(-5, 1);
        assertEquals(1, getInt(w, "score"));
        assertEquals(1, getInt(w, "shots"));
        assertEquals("+1", lastPopup(w));
        shoot(-5, 0);
        assertEquals(0, getInt(w, "score"));
        assertEquals("-1", lastPopup(w));
        shoot(-5, 0);
        assertEquals(0, getInt(w, "score"));
        assertEquals(3, getInt(w, "shots"));

        holdStill(w);
        // Two birds of kind 1 and one of kind 0 under a net that starts 16 pixels up and left of
        // the sight: all three die, the score goes from 0 to 1 (two right, one wrong), and shots
        // stay at 3.
        List<Bird> birds = place(w, 1, 1, 0);
        Vector nets = (Vector) get(w, "nets");
        nets.addElement(new int[] {getInt(w, "aimX") - 16, getInt(w, "aimY") - 16, 60, 0});
        fire(w, -5);
        for (Bird bird : birds) {
            assertEquals(true, get(bird, "dead"));
        }
        assertEquals(1, getInt(w, "score"));
        assertEquals(3, getInt(w, "shots"));

        reachTarget(w, 1);
        assertEquals(4, getInt(w, "turn"));
        // Round 4 is the other bird: a target of 9, 17 bullets, 1 bird of kind 1 and 9 of kind 0.
        assertEquals(Arrays.asList(9, 17, 1, 9), Arrays.asList(getInt(w, "target"), getInt(w, "bullets"), getInt(w, "wBirds"), getInt(w, "bBirds")));
        set(w, "shots", getInt(w, "bullets") - 1);
        reachTarget(w, 0); // the last bullet that reaches the target clears the stage
        set(w, "shots", getInt(w, "bullets") - 1);
        // With one bullet left, a shot at an empty sky uses it up and ends the hunt in state 6.
        shoot(-5);
        assertEquals(6, w.state);
    }

    /** Job 7 with the second bird: HuntScreen(4), with the sound off and the host hiding and showing the game while it loads. */
    @Test
    public void t16timeHuntForTheOtherBird() throws Exception {
        toMainMenu();
        // Item 2 is the volume screen; three -3 presses lower the level from 3 to 0 before select
        // keeps it.
        key(-4);
        key(-5);
        for (int i = 0; i < 3; i++) {
            key(-3);
        }
        key(-5);
        assertEquals(0, menu().volumeLevel);
        // Back on item 1: select, row 1 on page 1 leads to page 2, and row 1 there starts the Time
        // hunt for the other bird at level 4.
        key(-3);
        key(-5);
        key(-2);
        key(-5);
        key(-2);
        key(-5);
        HuntScreen w = world();
        assertEquals(12, canvas().gameState);
        hideAndShow();
        assertEquals(1, w.state);
        assertEquals(0, menu().volumeLevel);
        assertEquals(4, getInt(w, "level"));
        assertEquals(4, getInt(w, "turn"));
        assertEquals(3, getInt(w, "bBirds"));
        await("the hunt", () -> canvas().gameState == 1, 5000);
        hunting(w);
        // Reaching the target with kind 0 adds one bird of that kind, from 3 to 4.
        reachTarget(w, 0);
        assertEquals(4, getInt(w, "bBirds"));
        toMainMenu();
    }

    /** Job 11. */
    @Test
    public void t17exitDialogReturnsOrQuits() {
        // -3 wraps from item 1 to 5, the exit dialog; after -6 the item is still 5, so -5 opens
        // the dialog again before -7 quits.
        key(-3);
        key(-5);
        assertEquals(5, menu().state);
        assertEquals(true, get(menu(), "exitDialogShown"));
        key(-6);
        assertEquals(0, menu().state);
        assertEquals(false, get(menu(), "exitDialogShown"));
        key(-5);
        assertEquals(false, get(GameMID.instance, "destroyed"));
        key(-7);
        assertEquals(true, get(GameMID.instance, "destroyed"));
    }

    /** Waits for the hunt to run: past its intro and not paused. */
    private static void hunting(HuntScreen w) {
        // Six seconds covers the hunt's intro before state 0.
        await("the hunt runs", () -> w.state == 0 && !w.paused, 6000);
    }

    /** Brings the score one short of the target, shoots a right bird of the kind, and waits for the next round to run. */
    private static void reachTarget(HuntScreen w, int kind) {
        // The next round's text is worked out before the shot, so the wait can compare against it,
        // e.g. "1" gives "2".
        String next = String.valueOf(Integer.parseInt((String) get(w, "levelText")) + 1);
        set(w, "score", (byte) (getInt(w, "target") - 1));
        // Score is one short of the target, so a single right bird reaches it, and the round at
        // once enters state 2.
        shoot(-5, kind);
        assertEquals(2, w.state);
        await("the next round", () -> next.equals(get(w, "levelText")), 5000);
        hunting(w);
    }

    /** The host hides the game and shows it again, as when a call comes in. */
    private static void hideAndShow() throws Exception {
        MIDletAccess host = MIDletBridge.getMIDletAccess(GameMID.instance);
        host.pauseApp();
        host.startApp();
    }

    /** Sets the game's own pause flag while a test places things, so that the loop leaves them alone. */
    private static void holdStill(HuntScreen w) {
        w.paused = true;
        // Two frames give the loop time to see the flag before the test moves things.
        frames(2);
    }

    /** Lets the hunt go on and fires with the key; waits until the loop has taken the shot. */
    private static void fire(HuntScreen w, int fireKey) {
        // The flag is cleared before the key so that the loop runs and takes the shot; waiting for
        // firing to drop makes the result visible.
        w.paused = false;
        key(fireKey);
        await("the shot", () -> !(Boolean) get(w, "firing"), 2000);
    }

    /** Clears the sky and puts birds of the given kinds under the sight. */
    private static List<Bird> place(HuntScreen w, int... kinds) {
        ((Vector) get(w, "birds")).removeAllElements();
        ((Vector) get(w, "spawnQueue")).removeAllElements();
        ((Vector) get(w, "nets")).removeAllElements();
        List<Bird> placed = new ArrayList<>();
        for (int kind : kinds) {
            // Each bird is centred on the sight using half its frame size, e.g. an aim of 160,120
            // and a 32-pixel frame put it at 144,104.
            Bird bird = new Bird((byte) kind);
            set(bird, "x", getInt(w, "aimX") - getInt(bird, "frameWidth") / 2);
            set(bird, "y", getInt(w, "aimY") - getInt(bird, "frameHeight") / 2);
            ((Vector) get(w, "birds")).addElement(bird);
            placed.add(bird);
        }
        return placed;
    }

    /** Fires with the key at birds of the given kinds under the sight, and nothing else in the sky. */
    private static void shoot(int fireKey, int... kinds) {
        HuntScreen w = world();
        holdStill(w);
        place(w, kinds);
        fire(w, fireKey);
    }

    private static String lastPopup(HuntScreen w) {
        // The newest popup text is the last element.
        Vector popups = (Vector) get(w, "popups");
        return (String) popups.lastElement();
    }

    /** Pauses the hunt, running or over, with the left soft key and walks the pause menu to the item. */
    private static void pauseMenu(HuntScreen w, int index) {
        await("the hunt runs or is over", () -> w.state == 0 || w.state == 6, 6000);
        // Up to three presses of -6, because the first one may only bring back the hint, as t09
        // shows.
        for (int tries = 0; !w.paused && tries < 3; tries++) {
            key(-6);
        }
        assertTrue(w.paused);
        // Four -2 steps are enough to reach any of indices 0 to 3 from any start, since they wrap.
        for (int tries = 0; getInt(w, "menuIndex") != index && tries < 4; tries++) {
            key(-2);
        }
        assertEquals(index, getInt(w, "menuIndex"));
    }

    private static void toMainMenu() {
        pauseMenu(world(), 3);
        // Index 3 leads through loading states 12 and 13 back to the menu at 0.
        assertEquals(Arrays.asList(12, 13, 0), selectAndLoad(0));
        assertEquals(0, menu().state);
    }

    /** Presses select and notes GameScreen's states, each change once, until the loading ends in the given one. */
    private static List<Integer> selectAndLoad(int end) {
        List<Integer> states = new ArrayList<>();
        // Press and release go straight to the canvas, without key's 100 ms sleep, so the first
        // loading state is not passed before polling begins.
        canvas().keyPressed(-5);
        canvas().keyReleased(-5);
        await("the loading", () -> {
            int now = canvas().gameState;
            // Only changes are added, so 12, 12, 13, 1 is recorded as 12, 13, 1.
            if (states.isEmpty() || states.get(states.size() - 1) != now) {
                states.add(now);
            }
            return now == end;
        }, 5000);
        return states;
    }

    private static Player player() {
        // The Player sits in the music player's private player field.
        return (Player) get(get(menu(), "musicPlayer"), "player");
    }

    /** The phone's volume control as the game sets it; MicroEmulator's own keeps no level. */
    private static final class LevelRecorder implements VolumeControl {
        /**
         * Starts at -1, so a level that has never been set can be told apart from a level of 0;
         * setLevel stores and returns the value as given, without clamping.
         */
        int level = -1;

        public int setLevel(int level) {
            this.level = level;
            return level;
        }

        public int getLevel() {
            return level;
        }

        public void setMute(boolean mute) {
        }

        public boolean isMuted() {
            return false;
        }
    }
}
