/*
 * Checks that 2 and 8 wrap around the main menu and pass over entries 1 and 6. It then checks that
 * 5 on entry 5 opens the about screen and that left soft opens settings.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainMenuTest extends GameTest {
    @Test
    public void eightAndTwoWrapPassingLockedEntriesFiveOpensAboutLeftSoftOpensSettings() {
        toMenu();
        // From 0, 2 wraps up to 7. 8 then goes 0, 2, 3, 4, 5 and on to 7, and 2 from 7 goes back
        // to 5.
        int[][] keysAndIndexes = {{50, 7}, {56, 0}, {56, 2}, {56, 3}, {56, 4}, {56, 5}, {56, 7}, {50, 5}};
        for (int[] step : keysAndIndexes) {
            press(step[0]);
            assertEquals(step[1], menuIndex());
        }
        press(53);
        waitState(37); // 关于我们
        press(RIGHT_SOFT);
        waitState(36);
        press(56);
        press(56);
        press(LEFT_SOFT);
        waitState(39); // 游戏设置
    }
}
