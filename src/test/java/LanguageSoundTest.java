/*
 * Starts with language 1, chooses with 85 and then 5, and checks the sound label reads Ton, sound
 * is on, and record BBF holds 1 in its first two bytes and in the int at offset 3.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The second language, then sound on; both are saved and the logos follow. */
public class LanguageSoundTest {

    @Test
    public void choosingTheSecondLanguageAndSoundOnSavesBothAndShowsTheLogos() {
        Phone.start(1);
        Phone.sleep(1000);
        Phone.keys("85");
        Phone.waitFor(() -> GameScreen.currentPage == 1);
        assertEquals("Ton", Phone.text(SoundPlayer.getString(2, null)));
        Phone.press('5');
        Phone.waitForScreen(2);
        assertTrue(SoundManager.isSoundOn());
        byte[] record = ResourceLoader.loadRecord("BBF");
        assertEquals(1, record[0]);
        assertEquals(1, record[1]);
        assertEquals(1, ResourceLoader.readInt(record, 3));
    }
}
