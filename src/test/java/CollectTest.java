import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class CollectTest extends GameTest {
    @Test
    public void reachingTheTargetWinsSavesTheLevelReachedAndPlaysTheNextLevel() throws Exception {
        play(1);
        collectLastBubble();
        waitState(27); // the win banner
        waitFor("level 2 in play", () -> state() == 3 && hero() != null);
        assertEquals(2, number("level"));
        assertEquals(8, ((Number) get(FlyGameCanvas.class, "totalBubbles")).intValue());
        assertEquals(1, list("monsters").size());
        assertEquals(0, number("collectedCount"));
        RecordStore store = RecordStore.openRecordStore("cz", false);
        assertEquals("2", new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readUTF());
        store.closeRecordStore();
    }
}
