import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/**
 * Starts the MIDlet Main once per JVM, in-process through MicroEmulator's Headless,
 * and drives its live canvas as the phone does.
 */
public abstract class GameTest {
    /**
     * Soft key codes as this device reports them. Digit keys are sent as character codes: 50 is 2,
     * 53 is 5, 56 is 8.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;
    /** The menus and the start, exit and continue screens: they clear the keys every frame. */
    private static final List<Integer> CLEARING_STATES = Arrays.asList(36, 43, 44, 55, 98, 99);
    /**
     * Shared by every test: the MIDlet starts once, so each test begins wherever the last one left
     * the game.
     */
    static FlyGameCanvas game;
    /** What the MIDlet asked the phone to open (platformRequest). */
    static final Vector<String> requests = new Vector<String>();

    @BeforeClass
    public static void startPhone() {
        // Only the first test class starts the phone; later classes reuse the running canvas.
        if (game == null) {
            // Every message the emulator raises is recorded; platformRequest calls are seen this
            // way.
            Message.addListener((level, title, text, e) -> requests.add(title + ": " + text));
            // The screen is 240 by 320, which the touch corners and the line width checks rely on.
            Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "Main"});
            // Waits for the start screen, state 98.
            waitFor("the start screen", () -> Main.gameCanvas != null && state() == 98);
            game = Main.gameCanvas;
        }
    }

    static void toMenu() {
        // 5 takes the start screen to the main menu, state 36.
        press(53);
        waitState(36);
    }

    /** From the main menu: moves the choice down to the entry and opens it with 5. */
    static void open(int entry) {
        // At most eight steps down. Locked entries are skipped, so the choice may never land on
        // entry, and 5 then opens wherever it stopped.
        for (int i = 0; i < 8 && menuIndex() != entry; i++) {
            press(56);
        }
        press(53);
    }

    /** Arranges the level reached and the chosen level, then plays it from 选择关卡. */
    static void play(int level) {
        game.musicPlayer.levelCount = "" + level;
        toMenu();
        open(1);
        // State 74 is the level select.
        waitState(74);
        set(game, "level", (byte) level);
        // 5 plays the level set just above, not the one the choice showed.
        press(53);
        waitPlaying();
    }

    /** Waits for a level set up and in play. */
    static void waitPlaying() {
        // State 3 alone is not enough: the hero is only set once the level is built.
        waitFor("a level in play", () -> state() == 3 && hero() != null);
    }

    /** 开始游戏 from the start screen, through the loading screen and the flight, to the story. */
    static void newGameToStory() {
        toMenu();
        press(53);
        // The loader thread must still be alive, so state 0 is caught while loading rather than
        // after.
        waitFor("the level screen while loading", () -> state() == 0 && ((Thread) get(game, "loaderThread")).isAlive());
        waitState(89);
        waitFor("purple bubbles rising", () -> {
            Object[] items = list("collectibles").toArray();
            // Purple bubbles moving up (negative velocityY) mark the flight, state 89, before the
            // story.
            return items.length > 0 && ((Sprite) items[0]).velocityY < 0;
        });
        // 88 is the story screen.
        waitState(88);
    }

    /** Arranges bubble 0 under the falling hero and waits for the hero to ride it. */
    static Bubble ride() {
        Sprite hero = hero();
        Bubble bubble = (Bubble) list("bubbles").get(0);
        waitFor("the hero riding", () -> {
            // Only while falling (state 11, moving down) is the hero put at y 150 with bubble 0 40
            // pixels below. This is redone each frame until the hero catches it.
            if (number("heroState") == 11 && hero.velocityY > 0) {
                hero.y = 150;
                bubble.x = hero.x;
                bubble.y = hero.y + 40;
            }
            // selectedBubble is the index of the bubble ridden, or -1 when none is.
            return number("selectedBubble") == 0;
        });
        return bubble;
    }

    /** Arranges all but one purple bubble held, then one touching the hero (held where it stands meanwhile). */
    static void collectLastBubble() {
        set(game, "collectedCount", (byte) (number(FlyGameCanvas.class, "totalBubbles") - 1));
        Sprite hero = hero();
        waitFor("a purple bubble", () -> {
            // Held at y 100 and not falling while waiting, so no life is lost before a purple
            // bubble appears.
            hero.y = 100;
            hero.velocityY = 0;
            return !list("collectibles").isEmpty();
        });
        Sprite item = (Sprite) list("collectibles").get(0);
        item.x = hero.x;
        // 15 pixels under the hero, close enough to touch it on the next frame.
        item.y = hero.y + 15;
    }

    /** The music's player is there and playing (it is set once the game loop's play returns). */
    static boolean started() {
        Player player = (Player) get(game.musicPlayer, "player");
        return player != null && player.getState() == Player.STARTED;
    }

    static void waitEnded() {
        // The MIDlet counts as ended once the bridge no longer holds a Main.
        waitFor("the MIDlet destroyed", () -> !(MIDletBridge.getCurrentMIDlet() instanceof Main));
    }

    static void waitFor(String what, BooleanSupplier seen) {
        // Each wait gets 40 s. Running out fails the test, naming what was never seen.
        long deadline = System.currentTimeMillis() + 40000;
        while (!seen.getAsBoolean()) {
            assertTrue("never saw " + what, System.currentTimeMillis() < deadline);
            // Polls every 20 ms.
            sleep(20);
        }
    }

    static void waitState(int state) {
        waitFor("state " + state + " (now " + state() + ")", () -> state() == state);
    }

    /**
     * Presses and releases a key as a thumb does: held for a few frames. The menus and the
     * start, exit and continue screens clear the keys every frame, and so lose a key pressed
     * between the loop's read and its clear: a press that changed nothing there is made again.
     */
    static void press(int key) {
        // At most three presses. On a clearing screen, a key that changes neither state nor choice
        // is sent three times in all.
        for (int tries = 0; tries < 3; tries++) {
            int state = state(), index = menuIndex();
            game.keyPressed(key);
            // Held 220 ms, spanning several frames, so the loop reads it at least once.
            sleep(220);
            game.keyReleased(key);
            sleep(150);
            // Outside the clearing states one press is taken as read. Inside them, a change of
            // state or menu choice shows it landed.
            if (!CLEARING_STATES.contains(state) || state() != state || menuIndex() != index) {
                return;
            }
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static int menuIndex() {
        return number(FlyGameCanvas.class, "menuIndex");
    }

    static Sprite hero() {
        return (Sprite) get(game, "hero");
    }

    static Vector<?> list(String name) {
        return (Vector<?>) get(game, name);
    }

    static int number(String name) {
        return number(game, name);
    }

    static int number(Object owner, String name) {
        return ((Number) get(owner, name)).intValue();
    }

    /** A record of the record store "cz": 1 is the level reached, 2 to 6 the top five. */
    static String record(int id) throws Exception {
        // false: the store must already exist; this never creates it.
        RecordStore store = RecordStore.openRecordStore("cz", false);
        try {
            // Each record is a single writeUTF string.
            return new DataInputStream(new ByteArrayInputStream(store.getRecord(id))).readUTF();
        } finally {
            store.closeRecordStore();
        }
    }

    static int state() {
        // Reads Main.gameCanvas rather than game, so it works in startPhone before game is
        // assigned.
        return number(Main.gameCanvas, "gameState");
    }

    private static Field field(Object owner, String name) {
        // A Class owner means a static field of that class.
        Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        // Walks up the superclasses, so a field declared in Sprite is found from a Bubble.
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // No class up the chain declares the name.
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
