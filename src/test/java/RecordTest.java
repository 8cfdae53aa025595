/*
 * Uses a file record store under a fresh user.home, so the first start behaves as a first run. It
 * sets choices, high scores, level completion and the unlocked level, then restarts the MIDlet and
 * checks that every value came back. It then overwrites "BBF" with a record too short to hold
 * everything and restarts again. That must bring back the defaults and the language page.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.Test;

/** The record "BBF" keeps the choices, the tables and the progress over a restart. */
public class RecordTest {

    private static String name(String table, int i) {
        return Phone.text(((TextLabel[]) Phone.field(GameScreen.class, table))[i]);
    }

    @Test
    public void theRecordSurvivesARestartAndAShortOneFallsBackToTheDefaults() throws Exception {
        // A new temporary user.home gives the "file" store an empty record, so the language page
        // appears first.
        System.setProperty("user.home", Files.createTempDirectory("phone").toString());
        Phone.start(1, "file");
        Phone.sleep(1000);
        // The keys "8585" make the menu choices that leave settings[0] at 1 and musicOn false
        // after the restart.
        Phone.keys("8585");
        Phone.waitForScreen(2);
        GameScreen.vibrationOn = false;
        GameScreen.settings[2] = 1;
        // The boolean chooses the table: 900 goes into the table that starts at settings[70], and
        // 450 into the one around settings[77].
        GameScreen.insertHighScore(900, false);
        GameScreen.insertHighScore(450, true);
        GameBoard.unlockedLevel = 4;
        GameScreen.markLevelComplete(1, 2);
        Phone.restart();
        assertEquals(1, GameScreen.settings[0]);
        assertFalse((Boolean) Phone.field(GameScreen.class, "musicOn"));
        assertFalse(GameScreen.vibrationOn);
        assertEquals(1, GameScreen.settings[2]);
        assertEquals(900, GameScreen.settings[70]);
        assertEquals("AAA", name("highScoreNames", 0));
        assertEquals("aaa", name("highScoreNames", 1));
        assertEquals(450, GameScreen.settings[77]);
        assertEquals(400, GameScreen.settings[78]);
        // Only world 1, level 2 was marked, so its neighbour, level 1, must stay incomplete.
        assertTrue(GameScreen.isLevelComplete(1, 2));
        assertFalse(GameScreen.isLevelComplete(1, 1));
        assertEquals(4, GameBoard.unlockedLevel);
        // a record that ends early: the defaults, and the language page again
        ResourceLoader.saveRecord("BBF", new byte[100], 100);
        Phone.restart();
        assertEquals(0, GameScreen.currentPage);
        assertEquals(600, GameScreen.settings[70]);
        assertEquals("aaa", name("highScoreNames", 0));
        assertEquals(200, GameScreen.settings[79]);
        assertFalse(GameScreen.isLevelComplete(1, 2));
        assertEquals(-1, GameScreen.settings[50]);
    }
}
