/*
 * Starts a new game with the second hero, passes page 4 and screen 5 to world 0, level 0 with its
 * tiles, sprite, three enemies and six lives; then leaves and starts practice, which lands in
 * world 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Hero, game mode, loading screen, then the first level runs. */
public class NewGameTest {

    @Test
    public void aNewGameLoadsTheChosenHeroAndLevel() {
        Phone.toMainMenu();
        // 6 moves to the next hero, setting characterIndex to 1 and regs[100] to 7.
        Phone.keys("56");
        assertEquals(1, Game.characterIndex);
        assertEquals(7, GameScreen.regs[100]);
        Phone.press('5');
        Phone.waitForPage(4);
        Phone.press('5');
        Phone.waitForScreen(5);
        Phone.waitForScreen(6);
        assertEquals(0, GameBoard.worldIndex);
        assertEquals(0, GameBoard.levelNumber);
        assertNotNull(Game.tileHeights[0]);
        assertNotNull(WorldView.charSprite);
        assertEquals(3, Game.enemyCount);
        // player[17] counts lives, as the other tests lose them one by one from it.
        assertEquals(6, Game.player[17]);
        assertTrue(GameBoard.playing);
        assertTrue(GameCanvas2.isResumeAvailable());
        // practice, in the world chosen
        Phone.keys("#88885");
        Phone.waitForScreen(4);
        Phone.sleep(1500);
        Phone.keys("855885885");
        Phone.waitForScreen(6);
        assertTrue(GameBoard.practiceMode);
        assertEquals(2, GameBoard.worldIndex);
        assertEquals(0, GameBoard.levelNumber);
    }
}
