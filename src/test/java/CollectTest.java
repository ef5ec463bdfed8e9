/*
 * Wins level one by touching the last purple bubble, then checks that level two starts with a
 * target of 8 bubbles, one monster and a cleared count, and that record 1 now holds 2.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CollectTest extends GameTest {
    @Test
    public void reachingTheTargetWinsSavesTheLevelReachedAndPlaysTheNextLevel() throws Exception {
        play(1);
        collectLastBubble();
        waitState(27); // the win banner
        waitPlaying();
        assertEquals(2, number("level"));
        assertEquals(8, number(FlyGameCanvas.class, "totalBubbles"));
        assertEquals(1, list("monsters").size());
        assertEquals(0, number("collectedCount"));
        assertEquals("2", record(1));
    }
}
