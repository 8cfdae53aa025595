import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

/** Tracks play and loop, queue up to three, a remembered track restarts after a resume. */
public class SoundTest {

    private static int current() {
        return (Integer) Phone.field(SoundManager.class, "currentTrack");
    }

    private static Player player(int track) {
        return ((Player[]) Phone.field(SoundManager.class, "players"))[track];
    }

    @Test
    public void tracksLoopQueueAndResume() {
        Phone.toMainMenu();
        assertEquals(0, current());
        Phone.sleep(1500);
        assertEquals(0, current());
        assertTrue((Boolean) Phone.field(SoundManager.class, "playing"));
        // queued behind a playing track: three at most, played in order as each ends
        SoundManager.stopCurrent();
        SoundManager.playTrack(4, 0);
        for (int track = 5; track <= 8; track++) {
            SoundManager.playTrack(track, 8);
        }
        assertEquals(3, SoundManager.getQueueSize());
        assertEquals(4, current());
        Phone.waitFor(() -> current() == 5);
        assertEquals(6, SoundManager.getQueue()[0]);
        Phone.waitFor(() -> current() == 7);
        assertEquals(0, SoundManager.getQueueSize());
        // a remembered track (option 4) restarts when the game resumes
        SoundManager.stopCurrent();
        SoundManager.playTrack(1, 6);
        GameCanvas2.interrupt(1);
        Phone.waitFor(() -> current() == 1);
        Phone.sleep(500);
        assertEquals(1, current());
        // sound off stops the track, and nothing plays
        SoundManager.setSoundOn(false);
        assertEquals(-1, current());
        SoundManager.playTrack(0, 2);
        assertEquals(-1, current());
        // a missing file leaves its slot empty
        SoundManager.load(new String[] {"theme", "nothing", "death", "fire", "jump", "lose", "pickup", "pop", "start",
            "unlocked", "win"}, 11);
        assertNull(player(1));
        SoundManager.setSoundOn(true);
        SoundManager.playTrack(1, 0);
        assertEquals(-1, current());
    }
}
