import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** No lives left ends the game; a ranking score asks for a name, then the table. */
public class GameOverTest {

    /** The last life is lost to a free monster. */
    private static void loseLastLife(int score) {
        Game.player[14] = score;
        Game.player[17] = 0;
        Game.player[22] = 0;
        Game.enemies[13] = 0;
        Game.enemies[0] = Game.player[0];
        Game.enemies[1] = Game.player[1];
        Phone.waitForScreen(9);
        Phone.sleep(300);
    }

    @Test
    public void gameOverEntersANameThenShowsTheTable() {
        Phone.toMainMenu();
        Phone.toLevel("", "5");
        loseLastLife(5000);
        assertEquals(13, GameScreen.currentPage);
        assertEquals(0, GameScreen.newEntryRank);
        // the cursor stops at the ends (4 at the first letter); the letter wraps (8 from A is a space)
        Phone.keys("48");
        assertEquals(0, GameScreen.regs[121]);
        assertEquals(" AA", Phone.shown(50, 0));
        Phone.keys("22622");
        Phone.keys("5");
        Phone.waitForPage(12);
        assertEquals("BCA", Phone.shown(50, 0));
        byte[] record = ResourceLoader.loadRecord("BBF");
        int names = 3 + 256 * 4 + 5 * 10;
        assertEquals('B', ResourceLoader.readShort(record, names, false));
        assertEquals(5000, ResourceLoader.readInt(record, names + 6));
        Phone.press('5');
        Phone.waitForPage(3);
        Phone.press('5');
        Phone.waitForScreen(6);
        assertEquals(6, Game.player[17]);
        assertEquals(0, Game.player[14]);
        // a score that does not rank shows the table at once; quit goes to the main menu
        loseLastLife(100);
        assertEquals(12, GameScreen.currentPage);
        Phone.press('5');
        Phone.waitForPage(3);
        Phone.keys("85");
        Phone.waitForScreen(4);
        // arcade: game over, then the main menu's table
        Phone.sleep(1500);
        Phone.keys("8");
        Phone.toLevel("", "85");
        loseLastLife(700);
        assertEquals(2, GameScreen.currentPage);
        Phone.press('5');
        Phone.waitForScreen(11);
        Phone.waitForScreen(4);
        assertEquals(15, GameScreen.currentPage);
        Phone.keys("5");
        Phone.waitForPage(13);
        assertEquals("AAA", Phone.shown(50, 0));
        assertEquals("700", Phone.shown(45, 0));
        assertEquals("600", Phone.shown(45, 1));
    }
}
