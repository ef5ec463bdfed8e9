import static org.junit.Assert.assertEquals;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class CollectTest extends GameTest {
    @Test
    @SuppressWarnings("unchecked")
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

        // one short of the target, two purple bubbles taken in the same frame still win
        Sprite hero = hero();
        hero.y = 100;
        Image image = (Image) get(FlyGameCanvas.class, "charBubbleImage");
        Vector<Sprite> three = new Vector<Sprite>(); // a frame takes the first and the third
        for (int i = 0; i < 3; i++) {
            Sprite item = new Sprite(image, 27, 27);
            item.setPosition(hero.x, hero.y + 15);
            three.add(item);
        }
        set(game, "collectedCount", (byte) 7);
        ((Vector<Sprite>) list("collectibles")).addAll(0, three);
        waitState(27);
    }
}
