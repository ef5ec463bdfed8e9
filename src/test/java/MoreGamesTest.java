/*
 * Opening main menu entry 2 makes one platform request for the more-games address, reported
 * through the emulator's message listener, and the MIDlet then ends.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MoreGamesTest extends GameTest {
    @Test
    public void moreGamesAsksThePhoneToOpenTheAddressAndEnds() {
        toMenu();
        open(2);
        waitEnded();
        assertEquals(1, requests.size());
        assertTrue(requests.get(0), requests.get(0).contains("http://moregames.example/go"));
    }
}
