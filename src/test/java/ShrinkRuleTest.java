/*
 * Sets a ridden bubble to size 32 and records each size it passes through until the hero is
 * dropped. The first eight sizes must run from 32 down to 25, and the bubble must then be reset at
 * the bottom.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class ShrinkRuleTest extends GameTest {
    @Test
    public void aRiddenBubbleShrinksFrom32To25ThenDropsTheHeroAndIsReset() {
        play(1);
        Bubble bubble = ride();
        bubble.size = 32;
        Vector<Integer> sizes = new Vector<Integer>();
        waitFor("the hero dropped", () -> {
            // A size is recorded only when it differs from the last one seen, so the vector holds
            // each distinct size in order.
            if (sizes.isEmpty() || sizes.lastElement() != bubble.size) {
                sizes.add(bubble.size);
            }
            return number("selectedBubble") == -1;
        });
        assertEquals("[32, 31, 30, 29, 28, 27, 26, 25]", sizes.subList(0, 8).toString());
        assertEquals(11, number("heroState"));
        assertTrue(bubble.y > 250);
        // The reset bubble gets a size from 30 to 32 again, not the 25 it shrank to.
        assertTrue(bubble.size >= 30 && bubble.size <= 32);
    }
}
