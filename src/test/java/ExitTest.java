/*
 * Checks both ways out of the exit screen: right soft returns to the main menu, and right soft on
 * the last screen ends the MIDlet without any platform request.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest extends GameTest {
    @Test
    public void exitScreenGoesBackOrOnToTheLastScreenWhoseRightSoftEnds() {
        toMenu();
        open(7);
        waitState(43);
        press(RIGHT_SOFT);
        waitState(36);
        press(50);
        press(53);
        waitState(43);
        press(LEFT_SOFT);
        waitState(44);
        press(RIGHT_SOFT);
        waitEnded();
        assertTrue(requests.isEmpty());
    }
}
