/*
 * Taps at the bottom left and bottom right corners of the 240 by 320 screen open settings from the
 * main menu and go back, as left and right soft do.
 */
import org.junit.Test;

public class TouchTest extends GameTest {
    @Test
    public void tapsInTheBottomCornersActAsTheSoftKeys() {
        toMenu();
        press(56);
        press(56);
        game.pointerPressed(10, 310);
        waitState(39);
        game.pointerPressed(230, 310);
        waitState(36);
    }
}
