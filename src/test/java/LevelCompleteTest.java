/*
 * Clears a level, then checks page 9, the saved completion and that continue starts level 1 with
 * its message; then in arcade mode checks page 5, the difficulty chosen, a random world from 7 to
 * 10 and that the score carries over.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A cleared level is marked complete, the level-end page shows, continue goes on. */
public class LevelCompleteTest {

    /**
     * Enemies take 21 ints each, so field 13 of enemy i is at i * 21 + 13.
     */
    private static void clearLevel() {
        for (int i = 0; i < Game.enemyCount; i++) {
            Game.enemies[i * 21 + 13] = 3;
        }
        GameBoard.activeCount = 0;
        Phone.waitForScreen(10);
    }

    @Test
    public void aClearedLevelIsSavedAndContinueStartsTheNextOrInArcadeARandomStage() {
        Phone.toMainMenu();
        Phone.toLevel("", "5");
        clearLevel();
        assertEquals(9, GameScreen.currentPage);
        assertTrue(GameScreen.isLevelComplete(0, 0));
        byte[] record = ResourceLoader.loadRecord("BBF");
        // Completion is saved at the end of the record: the int 16 bytes before the end and the
        // byte 17 before it both become 1.
        assertEquals(1, ResourceLoader.readInt(record, record.length - 16));
        assertEquals(1, record[record.length - 17]);
        Phone.press('5');
        Phone.waitForScreen(6);
        // a frame of the next level has run once the message counts down
        Phone.waitFor(() -> Game.messageTimer > 0 && Game.messageTimer < 120);
        assertEquals(1, GameBoard.levelNumber);
        assertEquals(47, GameBoard.messageId);
        assertEquals(4, Game.enemyCount);
        // arcade: the speed, then a random stage
        Phone.press('#');
        Phone.waitForScreen(7);
        Phone.keys("88885");
        Phone.waitForScreen(4);
        Phone.sleep(1500);
        Phone.keys("8");
        Phone.toLevel("", "85");
        assertTrue(GameBoard.arcadeMode);
        Game.player[14] = 300;
        clearLevel();
        assertEquals(5, GameScreen.currentPage);
        assertEquals(1, GameScreen.settings[53]);
        // After 65, difficulty is 1 and the score of 300 set before clearing is kept in the new
        // stage.
        Phone.keys("65");
        Phone.waitForScreen(6);
        assertEquals(1, GameBoard.difficulty);
        assertTrue(GameBoard.worldIndex >= 7 && GameBoard.worldIndex <= 10);
        assertEquals(0, GameBoard.levelNumber);
        assertEquals(300, Game.player[14]);
    }
}
