/*
 * Boots the game MIDlet once inside a headless MicroEmulator and gives tests a remote control over
 * it. start must run before anything else: it launches the emulator on a daemon thread, waits
 * until GameMID.canvas is set, then starts a second daemon thread that records each change of the
 * menu's state into startStates until state 0 is seen. key sends input straight to the canvas,
 * while padKey goes through the emulator's display, and both then sleep for a number of frames.
 * The reflective get, set and call helpers reach private members and turn every reflection failure
 * into an AssertionError, so a test fails instead of erroring.
 */
package game.birdhunt;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.Rectangle;

/** Starts GameMID once in MicroEmulator, headless, and drives it as the phone does. */
final class GameHost {
    /** MenuView's states from the start to the sound prompt, each change once. */
    static final List<Integer> startStates = new Vector<>();

    private GameHost() {
    }

    static synchronized void start() {
        if (GameMID.canvas != null) {
            return;
        }
        // The headless launcher runs for the life of the MIDlet, so it gets its own daemon thread
        // that does not hold the JVM open; the system class loader flag makes the MIDlet classes
        // the same ones the tests read through GameMID's statics, and the device starts at 320 by
        // 240.
        Thread host = new Thread(() -> Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "320", "240", "game.birdhunt.GameMID"}));
        host.setDaemon(true);
        host.start();
        await("the MIDlet starts", () -> GameMID.canvas != null, 20000);
        // last starts at -1, so the first state seen is always recorded; only changes are added,
        // so a run through 21, 22, 20 and 0 gives exactly those four entries, and the thread ends
        // once 0 is recorded.
        Thread watch = new Thread(() -> {
            int last = -1;
            while (last != 0) {
                int now = GameScreen.controller.state;
                if (now != last) {
                    startStates.add(now);
                    last = now;
                }
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        watch.setDaemon(true);
        watch.start();
    }

    static GameScreen canvas() {
        return GameMID.canvas;
    }

    static MenuView menu() {
        return GameScreen.controller;
    }

    static HuntScreen world() {
        return GameMID.canvas.world;
    }

    /** Presses and releases a key, as GameScreen gets it, then lets two frames pass. */
    static void key(int code) {
        canvas().keyPressed(code);
        canvas().keyReleased(code);
        frames(2);
    }

    /** A key pressed or released on the phone's keypad, through the host's display. */
    static void padKey(int code, boolean down) {
        // Unlike key, press and release are separate calls, so a test can hold a key down across
        // frames, as t04 does to make a held key scroll.
        DisplayAccess display = MIDletBridge.getMIDletAccess(GameMID.instance).getDisplayAccess();
        if (down) {
            display.keyPressed(code);
        } else {
            display.keyReleased(code);
        }
        frames(1);
    }

    static void resize(int width, int height) {
        DeviceDisplayImpl display = (DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay();
        // Both the display and paintable rectangles get the new size before sizeChanged tells the
        // MIDlet's display about it.
        display.setDisplayRectangle(new Rectangle(0, 0, width, height));
        display.setDisplayPaintable(new Rectangle(0, 0, width, height));
        MIDletBridge.getMIDletAccess(GameMID.instance).getDisplayAccess().sizeChanged();
    }

    static void frames(int count) {
        try {
            // A frame here is a fixed 50 ms of sleep: frames(2) waits 100 ms and frames(25) waits
            // 1.25 s.
            Thread.sleep(50L * count);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static void await(String what, BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked before the deadline, so a condition that already holds returns
        // at once without sleeping.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting: " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static Object get(Object target, String name) {
        try {
            return field(target.getClass(), name).get(target);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static int getInt(Object target, String name) {
        // Going through Number lets byte, short and int fields all be read, such as score, which
        // the tests write as a byte.
        return ((Number) get(target, name)).intValue();
    }

    static void set(Object target, String name, Object value) {
        try {
            field(target.getClass(), name).set(target, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Matches on name and argument count only, searching just the target's own class, and invokes
     * whichever match reflection lists first.
     */
    static Object call(Object target, String name, Object... args) {
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                try {
                    m.setAccessible(true);
                    return m.invoke(target, args);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    private static Field field(Class<?> type, String name) {
        // Walks from the runtime class up through each superclass, so inherited private fields are
        // found as well.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new AssertionError("no field " + name);
    }
}
