/*
 * Checks that the high-score table opened from the main menu and the one on page 8 both show the
 * default rows.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Both tables, aaa..eee with 600..200 on a first start. */
public class HighScoresTest {

    private static void assertDefaults() {
        for (int i = 0; i < 5; i++) {
            String letter = String.valueOf((char) ('a' + i));
            assertEquals(letter + letter + letter, Phone.shown(50, i));
            assertEquals(String.valueOf(600 - 100 * i), Phone.shown(45, i));
        }
    }

    @Test
    public void bothTablesShowTheDefaults() {
        Phone.toMainMenu();
        // The first row shows 700 and then 600 as settings[70] changes, so this table reads that
        // setting each time it is shown.
        GameScreen.settings[70] = 700;
        Phone.keys("885");
        Phone.waitForPage(13);
        assertEquals("700", Phone.shown(45, 0));
        GameScreen.settings[70] = 600;
        assertDefaults();
        Phone.press('5');
        Phone.waitForPage(8);
        // Here the first row stays 600 with settings[70] at 700, so this table does not read it.
        GameScreen.settings[70] = 700;
        assertDefaults();
    }
}
