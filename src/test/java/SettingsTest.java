/*
 * In settings, left soft turns the music on until the player has started and the emulator's sound
 * output grows. A second left soft turns it off, drops the player and sets the label back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Test;

public class SettingsTest extends GameTest {
    @Test
    public void leftSoftTurnsTheMusicOnThroughTheSoundDeviceAndOff() {
        toMenu();
        open(3);
        waitState(39);
        // The emulator writes its audio to target/sound.raw, so growth in that file shows sound
        // reaching the device.
        File sound = new File("target/sound.raw");
        press(LEFT_SOFT);
        // the label turns after play returns: ［音效：关］
        waitFor("the music on and started", () -> FlyGameCanvas.musicOn && started() && number("soundIndex") == 1);
        // The length is taken only once the music has started, so only writes made after that
        // count.
        long written = sound.length();
        waitFor("the sound device written to", () -> sound.length() > written);
        press(LEFT_SOFT);
        // Turning the music off takes effect at once, so these checks need no wait.
        assertFalse(FlyGameCanvas.musicOn);
        assertNull(get(game.musicPlayer, "player"));
        assertEquals(0, number("soundIndex")); // ［音效：开］
        press(RIGHT_SOFT);
        waitState(36);
    }
}
