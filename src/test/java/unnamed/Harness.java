/*
 * Starts the MIDlet once per JVM in MicroEmulator's headless host and gives tests key presses,
 * screen checks, waits and reflective field access. Helpers that use the display go through
 * midlet(), so the first of them to run starts the host. Key helpers flush the event queue after
 * sending keys, so a test sees the key's effect on return; changes made by the game thread are
 * polled with waitFor instead. Standard output is copied into a buffer that tests search for
 * printed sounds and vibra.
 */
package unnamed;

import static org.junit.Assert.fail;

import com.dralelio.mobile.Fly_SubmarineN40.Fly_SubmarineN40;

import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet once per JVM in MicroEmulator's Headless host and drives it with keys,
 * as ../shared/PROJECT.md describes. Everything printed is kept, so tests can see the sounds and
 * vibra that the Nokia stand-ins report.
 */
public class Harness {

    public static final String MIDLET = "com.dralelio.mobile.Fly_SubmarineN40.Fly_SubmarineN40";
    /**
     * Soft keys and arrows are sent as negative codes, and number keys as characters such as '5'.
     */
    public static final int SOFT1 = -6, SOFT2 = -7, UP = -1, DOWN = -2, RIGHT = -4;
    /**
     * Limit in milliseconds for every waitFor and flush.
     */
    private static final long TIMEOUT = 30000;
    /**
     * A StringBuffer, because the MIDlet's threads write to it while tests read it.
     */
    private static final StringBuffer printed = new StringBuffer();
    private static Fly_SubmarineN40 midlet;

    /**
     * synchronized, so two threads can't both start the host.
     */
    public static synchronized Fly_SubmarineN40 midlet() {
        if (midlet == null) {
            final PrintStream console = System.out;
            // Each byte goes both to the real console and to printed, cast to char, so only
            // single-byte text reads back as printed; autoflush is on.
            System.setOut(new PrintStream(new OutputStream() {
                public void write(int b) {
                    console.write(b);
                    printed.append((char) b);
                }
            }, true));
            System.setProperty("java.awt.headless", "true");
            // Record stores are kept in memory, so each JVM starts with empty stores. The MIDlet
            // is loaded by the system class loader, so its classes are the same ones the tests
            // cast to.
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", MIDLET});
            // Headless.main may return before the MIDlet exists, so the instance and then its
            // first screen are waited for.
            waitFor("the MIDlet", () -> Fly_SubmarineN40.getInstance() != null);
            midlet = Fly_SubmarineN40.getInstance();
            waitFor("the first screen", () -> current() != null);
        }
        return midlet;
    }

    /**
     * Polls the condition every 5 ms and fails the test with the description once TIMEOUT has
     * passed.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt is rethrown unchecked, so the test errors instead of waiting on.
                throw new RuntimeException(e);
            }
        }
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet()).getDisplayAccess();
    }

    public static Displayable current() {
        return Display.getDisplay(midlet()).getCurrent();
    }

    /**
     * Matches by simple class name, so screens can be checked without importing their classes;
     * with no current screen it returns false.
     */
    public static boolean showing(String screenClass) {
        Displayable d = current();
        return d != null && d.getClass().getSimpleName().equals(screenClass);
    }

    /** Waits until every event queued so far, keys and screen changes, has been handled. */
    public static void flush() {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially runs the countdown after the events already queued, so a return means those
        // have been handled.
        Display.getDisplay(midlet()).callSerially(done::countDown);
        try {
            if (!done.await(TIMEOUT, TimeUnit.MILLISECONDS)) {
                fail("event queue stuck");
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A full press and release followed by flush, so the key's effect has landed when press
     * returns.
     */
    public static void press(int key) {
        display().keyPressed(key);
        display().keyReleased(key);
        flush();
    }

    /**
     * Leaves the key down across game frames, for keys the game acts on while held; release ends
     * it.
     */
    public static void hold(int key) {
        display().keyPressed(key);
        flush();
    }

    public static void release(int key) {
        display().keyReleased(key);
        flush();
    }

    /** Shows the main menu, after the splash screens if they are still running. */
    public static void toMainMenu() {
        midlet();
        waitFor("the splash screens to end", () -> !showing("SplashScreen"));
        // The menu is shown even if it is already up. The wait for menuType 0 excludes the in-game
        // menu, which shares the MainMenu class.
        midlet.showMainMenu();
        waitFor("the main menu", () -> showing("MainMenu") && num(current(), "menuType") == 0);
    }

    /** From the main menu, moves down to item index and selects it with 5. */
    public static void choose(int index) {
        Displayable menu = current();
        // Moves only with DOWN, relying on each press moving selected by one; with wrap-around,
        // any item from 0 to 5 is reached.
        while (num(menu, "selected") != index) {
            press(DOWN);
        }
        press('5');
    }

    public static SubmarineCanvas game() {
        return (SubmarineCanvas) get(midlet(), "game");
    }

    /** Starts a new game from the main menu and closes the "New destination:" panel. */
    public static SubmarineCanvas startPlaying() {
        final SubmarineCanvas old = game();
        if (old != null) {
            // Tests leave games midway. Stop the old thread first, with no score to submit, so
            // that it can't run on into the new game.
            set(old, "resultFlag", Boolean.FALSE);
            // requestStop takes no arguments, so empty type and argument arrays are passed.
            call(get(old, "gameThread"), "requestStop", new Class[0], new Object[0]);
            final Thread thread = (Thread) get(old, "gameThread");
            waitFor("the old game thread to end", () -> !thread.isAlive());
        }
        toMainMenu();
        choose(0);
        // Phase 1, sub-phase 9 is the destination panel shown at the start; key 1 closes it, and
        // phase 0 is play.
        waitFor("the destination map", () -> current() == game() && num(game(), "phase") == 1
                && num(game(), "subPhase") == 9);
        press('1');
        waitFor("level start", () -> num(game(), "phase") == 0);
        return game();
    }

    public static int printedLength() {
        return printed.length();
    }

    public static String printedSince(int mark) {
        return printed.substring(mark);
    }

    static Field field(Object target, String name) {
        // Walks up the class chain, so inherited fields are found too; the first match wins, so a
        // subclass field hides one of the same name above it.
        for (Class c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException(name);
    }

    public static Object get(Object target, String name) {
        try {
            return field(target, name).get(target);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Any numeric field is widened to long, so byte, int and long fields compare the same way.
     */
    public static long num(Object target, String name) {
        return ((Number) get(target, name)).longValue();
    }

    public static void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public static Object call(Object target, String name, Class[] types, Object[] args) {
        try {
            // Unlike field, this looks only in the target's own class, so inherited methods are
            // not found; any failure, including one thrown by the method, is rethrown unchecked.
            Method m = target.getClass().getDeclaredMethod(name, types);
            m.setAccessible(true);
            return m.invoke(target, args);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
