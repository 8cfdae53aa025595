/*
 * Starts a level with a track playing, pauses the MIDlet and checks that the track stops and play
 * comes back on screen 7; then sends two events to the sound screen's listener, and only the
 * second asks the application into the background.
 */
import static org.junit.Assert.assertEquals;

import net.rim.device.api.system.Application;

import org.junit.Test;

/** The phone pauses the MIDlet, or sends its global event; play comes back paused. */
public class InterruptTest {

    @Test
    public void aPauseOrTheGlobalEventStopsTheSoundAndPlayComesBackInThePauseMenu() {
        Phone.toMainMenu();
        Phone.toLevel("", "5");
        SoundManager.playTrack(0, 2);
        assertEquals(0, (int) (Integer) Phone.field(SoundManager.class, "currentTrack"));
        GameCanvas2.midlet.pauseApp();
        assertEquals(3, (int) (Integer) Phone.field(GameCanvas2.class, "state"));
        assertEquals(-1, (int) (Integer) Phone.field(SoundManager.class, "currentTrack"));
        Phone.waitForScreen(7);
        assertEquals(2, (int) (Integer) Phone.field(GameCanvas2.class, "state"));
        Phone.press('5');
        Phone.waitForScreen(6);
        // This event id is ignored, leaving backgroundRequests at 0.
        SoundManager.screen.eventOccurred(1L, 0, 0, null, null);
        assertEquals(0, Application.getApplication().backgroundRequests);
        SoundManager.screen.eventOccurred(5961289116197897667L, 0, 0, null, null);
        assertEquals(1, Application.getApplication().backgroundRequests);
        Phone.waitForScreen(7);
    }
}
