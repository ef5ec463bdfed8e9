/*
 * Drops the hero below the screen until every life is gone. It then checks that 是 replays the same
 * level with 2 lives again and that 否 goes to the main menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LoseTest extends GameTest {
    /** Arranges the hero below the screen, life after life, until the lose banner shows. */
    private static void loseAllLives() {
        // The first two falls cost a life each, leaving livesLeft at 1 and then 0, and the hero
        // drops in from above the screen each time. The third fall shows the lose banner, state
        // 26.
        for (int lives = 1; lives >= 0; lives--) {
            hero().y = 330;
            int left = lives;
            waitFor("the hero dropping in again", () -> number("livesLeft") == left && number("heroState") == 11 && hero().y < 0);
        }
        hero().y = 330;
        waitState(26);
        waitState(99); // 是否继续本关?
    }

    @Test
    public void eachFallCostsALifeThenYesReplaysTheLevelAndNoGoesToTheMenu() {
        play(1);
        loseAllLives();
        press(53); // 是
        waitPlaying();
        assertEquals(2, number("livesLeft"));
        assertEquals(1, number("level"));
        loseAllLives();
        // 8 moves the question's choice from 是 down to 否.
        press(56);
        press(53); // 否
        waitState(36);
    }
}
