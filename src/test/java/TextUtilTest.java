/*
 * Checks TextUtil's three jobs on the running game: wrapping text to a font width, reading a
 * resource index of names and lengths, and keeping the level record and the top five scores in the
 * store cz.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The text, index and record store rules; the running game supplies the fonts and the record store. */
public class TextUtilTest extends GameTest {
    @Test
    public void wrapTextBreaksAtNewlinesAndDelimitersWithinTheWidthKeepingAllTheText() {
        Font font = Font.getFont(0, 0, 8);
        String text = "one two three four five six seven eight nine\nten eleven";
        // The width holds exactly the first three words with their spaces, so a wrapped line can
        // never be wider than that.
        int width = font.stringWidth("one two three ");
        Vector<?> lines = TextUtil.wrapText(text, font, width, " ");
        String joined = "";
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            assertTrue(line, font.stringWidth(line) <= width);
            // Every line but the last ends on its delimiter, except the one broken by the newline,
            // which ends on nine; the newline itself appears in no line.
            assertTrue(line, i == lines.size() - 1 || line.endsWith(" ") || line.endsWith("nine"));
            joined += line;
        }
        assertTrue(lines.contains("ten eleven"));
        // The lines joined together equal the text without its newline, so no character is lost or
        // doubled by the wrap.
        assertEquals(text.replace("\n", ""), joined);
    }

    @Test
    public void readTextReadsNamesAndLengthsAndOffsetsFollowTheHeader() {
        TextUtil index = new TextUtil();
        index.readText("/index.bin");
        assertArrayEquals(new String[] {"a.png", "bb.png", "ccc.png"}, index.readResult);
        // Each name adds 6 and its length to the header, so a.png adds 6 + 5 = 11. The first file
        // then starts at 1 + 11 + 12 + 13 = 37, and each later offset adds the lengths before it:
        // 37 + 10 = 47 and 37 + 30 = 67.
        int header = 1 + (6 + 5) + (6 + 6) + (6 + 7);
        assertArrayEquals(new int[][] {{header, 10}, {header + 10, 20}, {header + 30, 5}},
                (int[][]) get(index, "offsets"));
    }

    @Test
    public void initCreatesTheLevelRecordSaveLevelKeepsItAndSaveKeepsTheTopFiveBeside() throws Exception {
        TextUtil store = game.musicPlayer;
        // Deleting cz first makes init create the store afresh, with the level record at 0.
        RecordStore.deleteRecordStore("cz");
        store.init();
        store.flush();
        assertEquals("0", record(1));
        store.saveLevel(1, "4");
        store.flush();
        assertEquals("4", record(1));
        // Setting the field to 0 before init shows that the stored 4 is read back over it.
        store.levelCount = "0";
        store.init();
        store.flush();
        assertEquals("4", store.levelCount);
        // A second TextUtil writes scores into the same store, and record 1 with the level must
        // survive beside them.
        TextUtil scores = new TextUtil(); // as the name form's OK does: init, flush, save
        scores.init();
        scores.flush();
        scores.save("ann&5");
        scores.init();
        scores.flush();
        scores.save("b&b&9");
        assertEquals("4", record(1));
        // b&b&9 was saved last yet sits above ann&5, so the scores are ranked rather than kept in
        // saving order. The slots not yet filled hold *&0.
        assertEquals("b&b&9", record(2));
        assertEquals("ann&5", record(3));
        assertEquals("*&0", record(6));
    }
}
