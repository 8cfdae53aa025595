/*
 * Sets a setting, chooses exit from the main menu, then checks that the MIDlet asked to end, the
 * setting reached record BBF, and the game thread stopped.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Exit saves the record and ends the MIDlet. */
public class ExitTest {

    @Test
    public void exitSavesAndEndsTheMidlet() {
        Phone.toMainMenu();
        GameScreen.settings[52] = 42;
        Phone.keys("88888885");
        Phone.waitFor(() -> Phone.requests.contains("notifyDestroyed"));
        // Settings are read as four-byte ints after three bytes, so settings[52] is at 3 + 52 * 4.
        assertEquals(42, ResourceLoader.readInt(ResourceLoader.loadRecord("BBF"), 3 + 52 * 4));
        Phone.sleep(300);
        assertTrue(Phone.field(GameCanvas2.class, "gameThread") == null);
    }
}
