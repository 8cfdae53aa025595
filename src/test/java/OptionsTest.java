/*
 * Drives the options page from the main menu with the same key presses a phone would send, and
 * checks three toggles: sound, vibration and language. Sound off must stop the current track and
 * sound on must restart it. Turning vibration on must send exactly one request to the phone. A
 * language change must relabel the menu texts. Each choice must also reach the saved "BBF" record.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Music, vibration and language on the options page; all saved. */
public class OptionsTest {

    private static int currentTrack() {
        return (Integer) Phone.field(SoundManager.class, "currentTrack");
    }

    @Test
    public void musicVibrationAndLanguageChangeAndAreSaved() {
        Phone.toMainMenu();
        // toMainMenu starts with sound on, so track 0 is already playing here.
        assertEquals(0, currentTrack());
        Phone.keys("85");
        Phone.waitForPage(2);
        Phone.press('6');
        assertFalse(SoundManager.isSoundOn());
        // -1 in currentTrack means no track is playing.
        assertEquals(-1, currentTrack());
        Phone.press('4');
        assertTrue(SoundManager.isSoundOn());
        assertEquals(0, currentTrack());
        Phone.keys("86");
        assertFalse(GameScreen.vibrationOn);
        Phone.press('4');
        assertTrue(GameScreen.vibrationOn);
        // Phone.watch logs every vibrate call in requests, so this single entry shows that turning
        // vibration on vibrates once for 200 ms.
        assertEquals("[vibrate 200]", Phone.requests.toString());
        Phone.keys("86#");
        Phone.waitForPage(0);
        assertEquals("Spielen", Phone.text(SoundPlayer.getString(1, null)));
        assertEquals("Blasen-Party", Phone.text(SoundPlayer.getIndexedString(GameScreen.settings[0], 5, null)));
        // titleHeight is read by reflection and must be positive once the menu is rebuilt in the
        // new language.
        assertTrue((Integer) Phone.field(GameScreen.class, "titleHeight") > 0);
        byte[] record = ResourceLoader.loadRecord("BBF");
        // These three leading bytes come before the int table that ResetTest reads at offset 3 + 4
        // * index.
        assertEquals(1, record[0]);
        assertEquals(1, record[1]);
        assertEquals(1, record[2]);
    }
}
