/*
 * Inserts scores into the default table: 450 goes above the 400 it beats, a tying 400 goes below
 * the stored 400 and pushes the last row out, and a third 400 no longer ranks, so newEntryRank is
 * -1.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The rules the menus rest on: the high-score table's ranks. */
public class MenuRulesTest {

    /**
     * Pairs each shown name with settings[75 + i], so ranks 0 to 4 map to settings 75 to 79.
     */
    private static String table() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            s.append(Phone.shown(50, i)).append(' ').append(GameScreen.settings[75 + i]).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void aScoreTakesTheFirstRankItBeatsAndTiesGoBelow() {
        Phone.toMainMenu();
        GameScreen.insertHighScore(450, true);
        assertEquals(2, GameScreen.newEntryRank);
        assertEquals("aaa 600 bbb 500 AAA 450 ccc 400 ddd 300", table());
        GameScreen.insertHighScore(400, true);
        assertEquals(4, GameScreen.newEntryRank);
        assertEquals("aaa 600 bbb 500 AAA 450 ccc 400 AAA 400", table());
        GameScreen.insertHighScore(400, true);
        assertEquals(-1, GameScreen.newEntryRank);
        assertEquals("aaa 600 bbb 500 AAA 450 ccc 400 AAA 400", table());
        // The table's changes leave settings[70] at 600.
        assertEquals(600, GameScreen.settings[70]);
    }
}
