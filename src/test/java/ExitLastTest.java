/*
 * Opens main menu entry 7 and confirms with left soft on two screens in turn. The MIDlet is then
 * destroyed after exactly one platform request.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExitLastTest extends GameTest {
    @Test
    public void leftSoftOnTheLastScreenAsksForTheAddressAndEnds() {
        toMenu();
        open(7);
        waitState(43);
        press(LEFT_SOFT);
        waitState(44);
        press(LEFT_SOFT);
        waitEnded();
        assertEquals(1, requests.size());
    }
}
