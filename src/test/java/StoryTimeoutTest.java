/*
 * Reaches the story and moves its start time 20 seconds back. Play, state 3, must then begin
 * without any key.
 */
import org.junit.Test;

public class StoryTimeoutTest extends GameTest {
    @Test
    public void theStoryEndsByItselfAfterTwentySeconds() {
        newGameToStory();
        set(game, "levelStartTime", (int) (System.currentTimeMillis() - 20000)); // arranged: 20 s passed
        waitState(3);
    }
}
