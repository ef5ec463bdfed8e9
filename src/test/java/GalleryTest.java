/*
 * In the gallery, 6 steps the chosen level up to the level reached, and 5 loads that level's
 * background. Only a second 5 drops the background, and right soft then leaves for the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class GalleryTest extends GameTest {
    @Test
    public void fiveShowsTheChosenLevelsSceneryAndFiveAgainClosesIt() {
        game.musicPlayer.levelCount = "2";
        toMenu();
        // With a level reached, the gallery entry can be chosen; two presses of 2 move up to it
        // before 5 opens it.
        press(50);
        press(50);
        press(53);
        waitState(40);
        press(54);
        press(54);
        assertEquals(2, number("level"));
        press(53);
        Image background = (Image) get(FlyGameCanvas.class, "backgroundImage");
        int[] pixel = new int[1];
        background.getRGB(pixel, 0, 1, 0, 0, 1, 1);
        // Masking with 0xffffff drops the alpha byte that getRGB returns, so only the colour of
        // the corner pixel is compared.
        assertEquals(0x64b4e6, pixel[0] & 0xffffff); // bg2.png
        press(RIGHT_SOFT); // the scenery stays until 5
        assertEquals(40, state());
        press(53);
        // The second 5 releases the static background image, so the field reads null.
        assertNull(get(FlyGameCanvas.class, "backgroundImage"));
        press(RIGHT_SOFT);
        waitState(36);
    }
}
