import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.media.Player;

import org.junit.Test;

public class SettingsTest extends GameTest {
    @Test
    public void leftSoftTurnsTheMusicOnThroughTheSoundDeviceAndOff() {
        toMenu();
        open(3);
        waitState(39);
        File sound = new File("target/sound.raw");
        press(LEFT_SOFT);
        assertTrue(FlyGameCanvas.musicOn);
        assertEquals(1, number("soundIndex")); // ［音效：关］
        Player player = (Player) get(game.musicPlayer, "player");
        assertEquals(Player.STARTED, player.getState());
        long written = sound.length();
        waitFor("the sound device written to", () -> sound.length() > written);
        press(LEFT_SOFT);
        assertFalse(FlyGameCanvas.musicOn);
        assertNull(get(game.musicPlayer, "player"));
        assertEquals(0, number("soundIndex")); // ［音效：开］
        press(RIGHT_SOFT);
        waitState(36);
    }
}
