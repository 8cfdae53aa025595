import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules a level rests on: landing on tiles, monsters turning at ledges, losing a life. */
public class GameRulesTest {

    @Test
    public void landingLedgesAndLives() {
        Phone.toMainMenu();
        Phone.toLevel("", "5");
        for (int i = 1; i < Game.enemyCount; i++) {
            Game.enemies[i * 21 + 13] = 3;
        }
        // the player drops onto the platform of row 29 (columns 2..12) and stands on its top
        Game.player[0] = (5 * 16 + 8) << 8;
        Game.player[1] = (27 * 16) << 8;
        Phone.waitFor(() -> Game.player[1] == 29 * 16 << 8);
        Phone.sleep(300);
        assertEquals(29 * 16 << 8, Game.player[1]);
        assertEquals(0, Game.player[6]);
        // a monster walking right on that platform turns at its end (column 12)
        Game.enemies[0] = (11 * 16 + 8) << 8;
        Game.enemies[1] = (29 * 16) << 8;
        Game.enemies[12] = 1;
        Phone.waitFor(() -> Game.enemies[12] == -1);
        assertTrue(Game.enemies[0] < 13 * 16 << 8);
        assertEquals(29 * 16 << 8, Game.enemies[1]);
        // touched by a free monster: one life less, then blinking protects
        Game.player[0] = Game.enemies[0];
        Phone.waitFor(() -> Game.player[17] == 5);
        assertTrue(Game.player[22] > 40);
        Phone.sleep(500);
        assertEquals(5, Game.player[17]);
        Phone.waitFor(() -> Game.player[22] == 0);
    }
}
