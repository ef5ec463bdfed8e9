/*
 * Starts a new game through loading and the flight to the story, then skips the story with right
 * soft. Level one must then start with 2 lives left and a target of 5 bubbles.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest extends GameTest {
    @Test
    public void newGameLoadsFliesTellsTheStoryThatRightSoftSkipsAndPlaysLevelOne() {
        newGameToStory();
        assertTrue(list("storyLines").size() > 1);
        press(RIGHT_SOFT);
        waitState(3);
        assertEquals(1, number("level"));
        assertEquals(2, number("livesLeft"));
        assertEquals(5, number(FlyGameCanvas.class, "totalBubbles"));
    }
}
