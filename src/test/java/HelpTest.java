/*
 * Opens the rules from main menu entry 4 and checks that every wrapped line fits 230 pixels in the
 * small font. It also checks that scrolling stops at the top and at the last five lines.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.junit.Test;

public class HelpTest extends GameTest {
    @Test
    public void theRulesFitTheScreenAndScrollWithinTheirBounds() {
        toMenu();
        open(4);
        waitState(38);
        Vector<?> lines = list("rulesLines");
        Font small = Font.getFont(0, 0, 8);
        for (Object line : lines) {
            assertTrue(line + " too wide", small.stringWidth((String) line) <= 230);
        }
        press(50);
        assertEquals(0, number("scrollOffset"));
        for (int i = 0; i < lines.size(); i++) {
            press(56);
        }
        // With 12 lines, for example, the offset stops at 5 - 12 = -7. A text of five lines or
        // fewer never scrolls, so bottom is 0.
        int bottom = Math.min(0, 5 - lines.size()); // the last five lines showing
        assertEquals(bottom, number("scrollOffset"));
        press(50);
        assertEquals(Math.min(0, bottom + 1), number("scrollOffset"));
        press(RIGHT_SOFT);
        waitState(36);
    }
}
