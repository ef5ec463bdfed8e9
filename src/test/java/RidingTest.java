/*
 * In level one, 4 walks the hero left and a ridden bubble carries it up. Holding 8 adds 2 to the
 * bubble's speed, 2 jumps off and resets the bubble, and 5 spends the held bubbles on a flight.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RidingTest extends GameTest {
    @Test
    public void fourSixMoveRideTwoJumpsOffEightHoldsTheBubbleFiveFloats() {
        play(1);
        Sprite hero = hero();
        int x = hero.x;
        game.keyPressed(52);
        sleep(300);
        // Holding 4 sets a horizontal speed of -6; the release sets it back to 0 at once, with no
        // frames of slowing.
        assertEquals(-6, hero.velocityX);
        assertTrue(hero.x < x);
        game.keyReleased(52);
        assertEquals(0, hero.velocityX);

        Bubble bubble = ride();
        int y = hero.y;
        waitFor("the hero carried up", () -> hero.y < y);
        // The speed is read while riding, so the +2 from holding 8 and its return on release are
        // measured against the ridden value.
        int speed = bubble.velocityY;
        game.keyPressed(56);
        sleep(300);
        assertEquals(speed + 2, bubble.velocityY);
        game.keyReleased(56);
        assertEquals(speed, bubble.velocityY);

        press(50);
        assertEquals(11, number("heroState"));
        assertEquals(-1, number("selectedBubble"));
        assertTrue(bubble.y > 250); // the bubble left behind is reset at the bottom

        set(game, "collectedCount", (byte) 1);
        // With one bubble held, 5 spends it: the hero goes to state 17 with the fly image and the
        // count drops to 0, until falling resumes in state 11.
        press(53);
        assertEquals(17, number("heroState"));
        assertEquals(0, number("collectedCount"));
        assertSame(get(FlyGameCanvas.class, "heroFlyImage"), hero.image);
        waitFor("falling again", () -> number("heroState") == 11);
    }
}
