/*
 * Hides the canvas over the main menu with music on, which drops the player and shows state 100.
 * The canvas is then shown again, and any key brings back the menu and restarts the music.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class InterruptionTest extends GameTest {
    @Test
    public void anyKeyAfterAnInterruptionReturnsToTheScreenWithItsMusic() {
        toMenu();
        FlyGameCanvas.musicOn = true;
        game.hideNotify();
        assertEquals(100, state()); // 按任意键返回
        assertNull(get(game.musicPlayer, "player"));
        game.showNotify();
        press(52);
        waitState(36);
        waitFor("the music back and started", GameTest::started);
    }
}
