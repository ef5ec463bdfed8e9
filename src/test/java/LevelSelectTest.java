/*
 * With level three reached, 4 and 6 move the chosen level between 1 and 3 without passing either
 * end. Right soft and reopening keep the choice, and 5 plays it: level two, with a target of 8
 * bubbles.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LevelSelectTest extends GameTest {
    @Test
    public void fourAndSixStayWithinTheLevelReachedAndFivePlaysTheLevel() {
        game.musicPlayer.levelCount = "3";
        toMenu();
        open(1);
        waitState(74);
        // Each pair is a key and the level expected after it; 4 at level 1 and 6 at level 3 change
        // nothing.
        int[][] keysAndLevels = {{52, 1}, {54, 2}, {54, 3}, {54, 3}, {52, 2}};
        for (int[] step : keysAndLevels) {
            press(step[0]);
            assertEquals(step[1], number("level"));
        }
        press(RIGHT_SOFT);
        waitState(36);
        open(1);
        waitState(74);
        press(53);
        waitPlaying();
        assertEquals(2, number("level"));
        assertEquals(8, number(FlyGameCanvas.class, "totalBubbles"));
    }
}
