/*
 * Checks that 5 on the start screen opens the main menu, state 36.
 */
import org.junit.Test;

public class StartTest extends GameTest {
    @Test
    public void fiveOnTheStartScreenOpensTheMainMenu() {
        press(53);
        waitState(36);
    }
}
