/*
 * Opens the About page from the main menu with 88885 and checks that page 10 shows the version
 * text, and that # leads back to page 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The About page shows the version the jad gives. */
public class AboutTest {

    @Test
    public void aboutShowsTheJadVersion() {
        Phone.toMainMenu();
        Phone.keys("88885");
        Phone.waitForPage(10);
        assertEquals(105, GameScreen.regs[2]);
        assertTrue(Phone.shown(GameScreen.regs[2], GameScreen.regs[3]).contains("Version 1.0.4"));
        Phone.press('#');
        Phone.waitForPage(0);
    }
}
