import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet Main once per JVM, in-process through MicroEmulator's Headless,
 * and drives its live canvas as the phone does.
 */
public abstract class GameTest {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static FlyGameCanvas game;

    @BeforeClass
    public static void startPhone() {
        if (game == null) {
            Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "Main"});
            waitFor("the start screen", () -> Main.gameCanvas != null && state() == 98);
            game = Main.gameCanvas;
        }
    }

    static void waitFor(String what, BooleanSupplier seen) {
        long deadline = System.currentTimeMillis() + 40000;
        while (!seen.getAsBoolean()) {
            assertTrue("never saw " + what, System.currentTimeMillis() < deadline);
            sleep(20);
        }
    }

    static void waitState(int state) {
        waitFor("state " + state + " (now " + state() + ")", () -> state() == state);
    }

    /** Presses and releases a key as a thumb does: held for a few frames. */
    static void press(int key) {
        game.keyPressed(key);
        sleep(220);
        game.keyReleased(key);
        sleep(150);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static int state() {
        return ((Number) get(Main.gameCanvas, "gameState")).intValue();
    }

    private static Field field(Object owner, String name) {
        Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        for (; c != null; c = c.getSuperclass()) {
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

    /** Reads a field, static when owner is a Class. */
    static Object get(Object owner, String name) {
        try {
            return field(owner, name).get(owner instanceof Class ? null : owner);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object owner, String name, Object value) {
        try {
            field(owner, name).set(owner instanceof Class ? null : owner, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
