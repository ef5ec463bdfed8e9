import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class EndTest extends GameTest {
    @Test
    public void clearingLevelSixShowsTheBossThenTheEndingThenTheMenu() {
        play(6);
        collectLastBubble();
        // State 4 follows clearing level six and loads the boss image.
        waitState(4);
        assertNotNull(get(FlyGameCanvas.class, "bossImage"));
        set(game, "stateTimer", 310); // arranged: the boss scene near its end
        waitState(5);
        assertNotNull(list("storyLines"));
        set(game, "levelStartTime", (int) (System.currentTimeMillis() - 25000)); // arranged: 25 s of text
        // The ending returns to the main menu, state 36.
        waitState(36);
    }
}
