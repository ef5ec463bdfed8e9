/*
 * Plays level one with a Random that always answers 0 and waits for weather events 3, 4 and 5 in
 * turn. Event 3 raises bubbleLimit by one, and 4 and 5 push bubbles and some purple bubbles
 * sideways by -2 and 2. After each event ends, weatherType is back to 1, the limit is restored and
 * no bubble drifts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

public class WeatherRuleTest extends GameTest {
    private static int limit() {
        return number(FlyGameCanvas.class, "bubbleLimit");
    }

    @Test
    public void rainShortensARideWindBlowsBubblesAndEachEventEndsByItself() {
        play(1);
        int limit = limit();
        // arranged: a Random that always answers 0 starts an event as soon as none is on
        set(game, "random", new Random() {
            @Override
            public int nextInt() {
                return 0;
            }
        });
        // An event other than the one awaited is cut short by setting its timer to 1, so the next
        // can start without waiting out its full length.
        for (int weather : new int[] {3, 4, 5}) {
            waitFor("weather " + weather, () -> {
                if (number("weatherType") != weather && number("eventTimer") > 1) {
                    set(game, "eventTimer", 1); // arranged: the other event near its end
                }
                return number("weatherType") == weather;
            });
            // The expected push is 0 for event 3, -2 for 4 and 2 for 5. Event 3 also makes the
            // limit one higher than at the level's start.
            int push = weather == 3 ? 0 : weather == 4 ? -2 : 2;
            assertEquals(weather == 3 ? limit + 1 : limit, limit());
            for (Object bubble : list("bubbles").toArray()) {
                assertEquals(push, ((Sprite) bubble).velocityX);
            }
            boolean blown = false;
            // Only some purple bubbles need to carry the push, so one match is enough.
            for (Object item : list("collectibles").toArray()) {
                blown |= ((Sprite) item).velocityX == push;
            }
            assertTrue(blown);
            set(game, "eventTimer", 1);
            // Once the event's timer runs out, weatherType goes back to 1, the limit returns to
            // its start value and every bubble's sideways speed is 0.
            waitFor("the event's end", () -> number("weatherType") == 1);
            assertEquals(limit, limit());
            for (Object bubble : list("bubbles").toArray()) {
                assertEquals(0, ((Sprite) bubble).velocityX);
            }
        }
    }
}
