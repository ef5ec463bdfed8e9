/*
 * Lands the hero on an island in level three. It then checks that the hero rides along, that 2
 * jumps it up off the island, and that walking off the edge drops it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IslandRuleTest extends GameTest {
    /** Arranges the island just under the falling hero and waits for the landing. */
    private static void land(Sprite hero, Sprite island) {
        // The island is only moved while the hero falls, so the next frames bring the hero down
        // onto the island's top rather than up into it.
        waitFor("the hero falling", () -> hero.velocityY > 0 && number("heroState") == 11);
        hero.y = 100;
        island.x = hero.x - 5;
        // The island is placed 62 pixels under the hero and 5 to its left, close enough that
        // landing happens within a frame or two.
        island.y = hero.y + 62;
        waitFor("the hero on the island", () -> number("heroState") == 18);
    }

    @Test
    public void theHeroLandsOnAnIslandFromAboveAndStaysUntilTwoOrWalkingOff() {
        play(3);
        Sprite hero = hero();
        Sprite island = (Sprite) list("islands").get(0);
        land(hero, island);
        sleep(300);
        assertEquals(18, number("heroState"));
        // A riding hero stays 59 pixels above the island's y. One pixel of slack covers a read
        // taken between the two moves.
        assertEquals(island.y - 59, hero.y, 1); // both move one a frame
        press(50);
        assertEquals(11, number("heroState"));
        assertTrue(hero.velocityY < 0); // a jump
        land(hero, island);
        game.keyPressed(52);
        // Holding 4 walks the hero left. Once its x is 32 or more left of the island's x, it is
        // falling again, in state 11.
        waitFor("the hero off the island's edge", () -> number("heroState") == 11 && island.x - hero.x >= 32);
        game.keyReleased(52);
    }
}
