import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the game in MicroEmulator (headless, memory RMS), with the MIDlet loaded by the
 * emulator's own class loader, and reads the game through that loader. Keys go in through the device.
 */
public class Phone {
    /**
     * Device key codes for the arrows, fire and the two soft keys, passed unchanged to keyPressed.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private static ClassLoader loader;

    /**
     * Runs the emulator headless on a 240x320 screen with record stores held in memory, so nothing
     * persists from one run to the next. Properties come from stubs/game.jad.
     */
    public static void start() throws Exception {
        Headless.main(new String[] {"--quiet", "--resizableDevice", "240", "320", "--rms", "memory",
                "--propertiesjad", "stubs/game.jad", "--appclasspath", "target/classes", "GameMidlet"});
        long end = System.currentTimeMillis() + 20000;
        while (MIDletBridge.getCurrentMIDlet() == null || !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("GameMidlet")) {
            if (System.currentTimeMillis() > end) throw new AssertionError("GameMidlet did not start");
            Thread.sleep(50);
        }
        // The game's classes must be looked up through this loader. The test's own loader would
        // give separate classes with separate statics.
        loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
    }

    /** Starts the game and answers the music prompt (no music), leaving it on the main menu. */
    public static void startToMenu() throws Exception {
        startToMenu(false);
    }

    /** Starts the game through the splash, the logos and the loading, and answers the music prompt. */
    public static void startToMenu(boolean music) throws Exception {
        // Page 26 follows the loading, page 53 is the music prompt, and page 7 is the main menu.
        // SOFT_LEFT on the prompt turns music on.
        start();
        waitForPage(26, 30000);
        key(FIRE);
        waitForPage(53, 3000);
        key(music ? SOFT_LEFT : SOFT_RIGHT);
        waitForPage(7, 3000);
    }

    public static Class type(String name) throws Exception {
        return Class.forName(name, true, loader);
    }

    public static Object get(String className, String field) throws Exception {
        return get(type(className), null, field);
    }

    public static Object get(Object target, String field) throws Exception {
        return get(target.getClass(), target, field);
    }

    /**
     * Only fields declared on that exact class are found, not inherited ones; setAccessible opens
     * private fields.
     */
    private static Object get(Class type, Object target, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(target);
    }

    /**
     * Calls the first static method whose name and argument count match. Overloads with the same
     * count are not told apart, and boxed arguments are unboxed by invoke.
     */
    public static Object call(String className, String method, Object... args) throws Exception {
        for (Method m : type(className).getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    /**
     * Same as call, on an instance: only methods declared on the target's own runtime class are
     * searched.
     */
    public static Object invoke(Object target, String method, Object... args) throws Exception {
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    public static Object game() throws Exception {
        return get("GameMidlet", "game");
    }

    /** Moves the main menu's selection to an item, the way a player does, with DOWN. */
    public static void menu(final int item) throws Exception {
        waitForPage(7, 3000);
        while (((Integer) get("GameCanvas", "selection")).intValue() != item) {
            waitUntil("the menu animation", 3000, new Check() {
                public boolean ok() throws Exception {
                    return ((Boolean) get(game(), "menuSettled")).booleanValue();
                }
            });
            key(DOWN);
        }
    }

    /** True once the game has closed and the emulator has gone back to its launcher. */
    public static boolean closed() {
        // Also true when no MIDlet is current at all.
        return MIDletBridge.getCurrentMIDlet() == null || !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("GameMidlet");
    }

    /** From the main menu: 天籁村, normal (false) or auto (true) mode, to the song list. */
    public static void openSongList(boolean auto) throws Exception {
        // Page 39 is the mode choice; the first entry is normal mode and DOWN selects auto.
        menu(0);
        key(FIRE);
        waitForPage(39, 3000);
        if (auto) {
            key(DOWN);
        }
        key(FIRE);
        waitForPage(38, 3000);
    }

    /**
     * The check runs before the first sleep, so a condition that already holds returns at once.
     * Polls every 10 ms and fails naming what it waited for.
     */
    public static void waitUntil(String what, long millis, Check check) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(10);
        }
    }

    public interface Check {
        boolean ok() throws Exception;
    }

    /** Runs a step on the phone's event thread, between two of the game's frames. */
    public static void betweenFrames(final Check step) throws Exception {
        final Object[] outcome = new Object[1];
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
            public void run() {
                try {
                    outcome[0] = Boolean.valueOf(step.ok());
                } catch (Exception e) {
                    outcome[0] = e;
                }
            }
        });
        waitUntil("the step", 3000, new Check() {
            public boolean ok() {
                return outcome[0] != null;
            }
        });
        if (outcome[0] instanceof Exception) throw (Exception) outcome[0];
    }

    public static int page() throws Exception {
        return ((Integer) get("GameCanvas", "currentPage")).intValue();
    }

    public static Object current() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    /** Presses and releases a key as the phone does; the game sees it on its next frame. */
    public static void key(int code) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        Thread.sleep(120);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
        Thread.sleep(250);
    }

    /**
     * The timeout message reports the page actually reached.
     */
    public static void waitForPage(int page, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (page() != page) {
            if (System.currentTimeMillis() > end) throw new AssertionError("page " + page() + ", expected " + page);
            Thread.sleep(40);
        }
    }
}
