/*
 * Plays the first steps of a level through real key events while steering the enemy table by hand
 * so the outcome does not depend on timing. Game.enemies holds one 21-int record per enemy, and
 * slot 13 holds the state the test waits on. It walks right and jumps, sets up one monster beside
 * the player, traps it, pops it, and then checks that the fruit's value reaches both the score and
 * its drawn label.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Walk, jump, blow a bubble that traps a monster, pop it, collect its fruit. */
public class PlayTest {

    @Test
    public void walkJumpTrapPopAndCollect() {
        Phone.toMainMenu();
        Phone.toLevel("", "5");
        final int x = Game.player[0];
        final int y = Game.player[1];
        SoundManager.screen.keyPressed('6');
        // Positions keep 8 fractional bits, so 10 << 8 = 2560 is ten whole units to the right of
        // the start.
        Phone.waitFor(() -> Game.player[0] > x + (10 << 8));
        SoundManager.screen.keyReleased('6');
        assertEquals(1, Game.player[12]);
        assertTrue((Integer) Phone.field(WorldView.class, "viewX") >= 0);
        Phone.press('2');
        Phone.waitFor(() -> Game.player[1] < y);
        // Waits for slot 6 to drop to 0 after the jump before the test goes on.
        Phone.waitFor(() -> Game.player[6] == 0);
        // a monster walks up to the player and is caught in a bubble
        for (int i = 1; i < Game.enemyCount; i++) {
            // Each other enemy gets state 3, the same state the popped monster ends in, so only
            // enemy 0 stays in play.
            Game.enemies[i * 21 + 13] = 3;
        }
        GameBoard.activeCount = 1;
        Game.enemies[1] = Game.player[1];
        // The monster stands at the player's height, 34 units to the right, facing back with -1.
        Game.enemies[12] = -1;
        Game.enemies[0] = Game.player[0] + (34 << 8);
        Phone.press('5');
        // State 20 means the bubble has caught the monster.
        Phone.waitFor(() -> Game.enemies[13] == 20);
        SoundManager.screen.keyPressed('6');
        // Walking right into the trapped monster pops it, which moves it to state 3 and drops
        // activeCount from 1 to 0.
        Phone.waitFor(() -> Game.enemies[13] == 3);
        SoundManager.screen.keyReleased('6');
        assertEquals(0, GameBoard.activeCount);
        Phone.waitFor(() -> Game.pickups[13] == 3);
        int value = Game.pickups[16];
        assertTrue(value >= 100);
        // The score is the fruit's value plus the 100 scored before it was collected; a fruit
        // worth 100 gives 200.
        assertEquals(100 + value, Game.player[14]);
        Phone.sleep(200);
        // The sleep lets the world view redraw scoreText, and trim drops any padding around the
        // number.
        String score = Phone.text((TextLabel) Phone.field(WorldView.class, "scoreText")).trim();
        assertEquals(String.valueOf(100 + value), score);
    }
}
