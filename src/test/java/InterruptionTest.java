import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.media.Player;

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
        Player player = (Player) get(game.musicPlayer, "player");
        assertEquals(Player.STARTED, player.getState());
    }
}
