/*
 * Opens the pause menu with left soft and tries each entry. Resume returns to play, while settings
 * and help return to pause with right soft. At the return-to-menu question, right soft goes back
 * to pause and left soft goes to the main menu.
 */
import org.junit.Test;

public class PauseMenuTest extends GameTest {
    /**
     * Presses 8 the given number of times in the pause menu, then 5, and waits for the screen that
     * entry opens.
     */
    private static void pauseMenuEntry(int downs, int state) {
        for (int i = 0; i < downs; i++) {
            press(56);
        }
        press(53);
        waitState(state);
    }

    @Test
    public void pauseMenuResumesComesBackFromSettingsAndHelpAndAsksBeforeTheMenu() {
        play(1);
        press(LEFT_SOFT);
        waitState(55);
        pauseMenuEntry(0, 3); // 继续游戏
        press(LEFT_SOFT);
        waitState(55);
        pauseMenuEntry(1, 39); // 游戏设置
        press(RIGHT_SOFT);
        waitState(55);
        pauseMenuEntry(2, 38); // 游戏帮助
        press(RIGHT_SOFT);
        waitState(55);
        pauseMenuEntry(3, 2); // 返回菜单: 返回主菜单
        press(RIGHT_SOFT);
        waitState(55);
        pauseMenuEntry(3, 2);
        press(LEFT_SOFT);
        waitState(36);
    }
}
