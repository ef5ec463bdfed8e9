/*
 * In level three, lays a monster, an island, the left cloud and the plant in turn over a bubble.
 * Each contact must send the bubble back to the bottom, and the monster's hit on a ridden bubble
 * drops the hero.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ObstacleRuleTest extends GameTest {
    private static void waitReset(Bubble bubble) {
        // A reset bubble goes back to the bottom, so a y past 250 on the 320-pixel screen marks
        // the reset.
        waitFor("the bubble reset at the bottom", () -> bubble.y > 250);
    }

    @Test
    public void monstersIslandsSideCloudsAndThePlantResetBubblesAndDropTheHero() {
        play(3);
        Bubble ridden = ride();
        game.keyPressed(56); // 8 held while the bubble is popped
        Sprite monster = (Sprite) list("monsters").get(0);
        // The monster is laid over the ridden bubble; the hit resets the bubble and leaves the
        // hero falling in state 11.
        monster.x = ridden.x;
        monster.y = ridden.y;
        waitReset(ridden);
        assertEquals(11, number("heroState"));
        game.keyReleased(56);
        Bubble next = ride();
        int speed = next.velocityY;
        game.keyPressed(56);
        sleep(300);
        // The key was released and pressed again, and the new ridden bubble takes the same +2
        // speed, so 8 held through a pop does not block the next ride.
        assertEquals(speed + 2, next.velocityY); // 8 holds the next bubble again
        game.keyReleased(56);

        Bubble bubble = (Bubble) list("bubbles").get(1);
        Sprite island = (Sprite) list("islands").get(0);
        // The island and bubble 1 are set to the same spot, away from the hero, so only the island
        // can cause the reset.
        bubble.x = island.x = 100;
        bubble.y = island.y = 150;
        waitReset(bubble);

        // The right cloud is moved far above the screen, so only the left cloud, set 5 pixels
        // above the bubble at the left edge, can touch it.
        Sprite cloud = (Sprite) get(game, "cloudLeft");
        ((Sprite) get(game, "cloudRight")).y = -180;
        bubble.x = 10;
        bubble.y = 150;
        cloud.y = 145;
        waitReset(bubble);

        Sprite plant = (Sprite) get(game, "plant");
        set(game, "plantSide", (byte) 0);
        // With plantSide 0 and the plant at x 0, y 120, the plant overlaps the bubble at x 5, y
        // 150.
        plant.x = 0;
        bubble.x = 5;
        bubble.y = 150;
        plant.y = 120;
        waitReset(bubble);
    }
}
