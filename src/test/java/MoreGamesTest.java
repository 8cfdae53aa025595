/*
 * Opens More Games from the main menu, chooses with 85 and checks the single platform request,
 * then # leads back to screen 4 with track 0; OverlayScreen is also fed null, empty and four-line
 * text.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** More Games lists /moregames, moves, asks the phone to open an address, and closes. */
public class MoreGamesTest {

    @Test
    public void moreGamesOpensAnAddressAndGoesBackWithTheTheme() {
        Phone.toMainMenu();
        Phone.keys("888885");
        Phone.waitForScreen(8);
        Phone.sleep(300);
        Phone.keys("85");
        assertEquals("[platformRequest http://localhost/games/space-hopper]", Phone.requests.toString());
        Phone.press('#');
        Phone.waitForScreen(4);
        Phone.sleep(300);
        assertEquals(0, (int) (Integer) Phone.field(SoundManager.class, "currentTrack"));
    }

    @Test
    public void missingOrEmptyDataLeavesItNotReady() {
        OverlayScreen overlay = new OverlayScreen(360, 400);
        overlay.loadData(null);
        assertFalse(overlay.isReady());
        overlay.loadData(new byte[0]);
        assertFalse(overlay.isReady());
        // Four newline-ended lines are enough for isReady to turn true.
        overlay.loadData("More\nOne\nLine\nhttp://localhost/one\n".getBytes());
        assertTrue(overlay.isReady());
    }
}
