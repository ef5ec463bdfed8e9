/*
 * Writes level 2 into record 1 of the store cz and reloads it through init and flush, as at start.
 * In the main menu, the level selection entry and the gallery entry must then be reachable.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SavedProgressTest extends GameTest {
    @Test
    public void aStoredLevelIsReadBackAtStartAndUnlocksLevelSelectAndGallery() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // writeUTF matches record() in GameTest, which reads each record back with readUTF.
        new DataOutputStream(bytes).writeUTF("2");
        RecordStore store = RecordStore.openRecordStore("cz", false);
        store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
        game.musicPlayer.init(); // as initScreen does at start
        game.musicPlayer.flush();
        assertEquals("2", game.musicPlayer.levelCount);
        toMenu();
        // With a level reached, 8 stops at entry 1 rather than passing over it.
        press(56);
        assertEquals(1, menuIndex()); // 选择关卡
        // Three presses of 2 go from 1 through 0 and 7 to 6, the gallery entry.
        press(50);
        press(50);
        press(50);
        assertEquals(6, menuIndex()); // 我的画廊
    }
}
