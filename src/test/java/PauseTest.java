/*
 * Starts a level, pauses it with '#' (screen 7, page 1) and resumes it with '5'. It then moves the
 * player and plants values in player slots 14 and 17, so that restarting from the pause menu can
 * be seen to reset them. Finally it quits through the pause menu, passing screen 3 on the way to
 * the main menu at screen 4.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The pause key opens the pause menu over the world: resume, restart, quit. */
public class PauseTest {

    @Test
    public void pauseResumeRestartAndQuit() {
        Phone.toMainMenu();
        Phone.toLevel("", "5");
        int startX = Game.player[0];
        Phone.press('#');
        Phone.waitForScreen(7);
        assertEquals(1, GameScreen.currentPage);
        Phone.press('5');
        Phone.waitForScreen(6);
        // The key is held for 400 ms, longer than press's 150 ms, so the player walks away from
        // startX.
        SoundManager.screen.keyPressed('6');
        Phone.sleep(400);
        SoundManager.screen.keyReleased('6');
        Game.player[14] = 500;
        Game.player[17] = 2;
        Phone.press('#');
        Phone.waitForScreen(7);
        Phone.keys("85");
        Phone.waitForScreen(6);
        assertEquals(startX, Game.player[0]);
        assertEquals(0, Game.player[14]);
        // After a restart, slot 17 reads 6 and not the planted 2.
        assertEquals(6, Game.player[17]);
        Phone.press('#');
        Phone.waitForScreen(7);
        // Four '8's move down to the quit entry before '5' selects it.
        Phone.keys("88885");
        Phone.waitForScreen(3);
        Phone.waitForScreen(4);
        assertEquals(1, GameScreen.currentPage);
    }
}
