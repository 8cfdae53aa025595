/*
 * Plants progress values, opens the reset page with "8888885" and confirms it. It then reads the
 * saved "BBF" record to check that the progress was cleared. Last, it steps through pages 16 and
 * 0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Reset asks, then clears the completion bits and the saved progress, and saves. */
public class ResetTest {

    @Test
    public void resetAsksThenClearsProgressAndSaves() {
        Phone.toMainMenu();
        GameScreen.settings[53] = 7;
        GameScreen.settings[55] = 1;
        GameScreen.settings[50] = 2;
        GameBoard.unlockedLevel = 3;
        Phone.keys("8888885");
        Phone.waitForPage(11);
        // The question page (11) changes nothing, so settings[53] still holds 7.
        assertEquals(7, GameScreen.settings[53]);
        Phone.press('5');
        Phone.waitForPage(6);
        byte[] record = ResourceLoader.loadRecord("BBF");
        // Ints start after three leading bytes, so offset 3 + 50 * 4 = 203 holds settings[50],
        // reset to -1.
        assertEquals(-1, ResourceLoader.readInt(record, 3 + 50 * 4));
        for (int world = 0; world < 4; world++) {
            // The last 16 bytes are four ints, one per world, and must all be 0 after the reset.
            assertEquals(0, ResourceLoader.readInt(record, record.length - 16 + 4 * world));
        }
        assertEquals(0, record[record.length - 17]);
        Phone.press('5');
        Phone.waitForPage(16);
        Phone.press('5');
        Phone.waitForPage(0);
    }
}
