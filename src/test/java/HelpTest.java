/*
 * Opens a help topic whose text has more lines than fit on the page, then checks that 8 and 2 move
 * the scroll offset by one page of lines, that the arrow flags follow it, and that 6 and 4 change
 * regs[3].
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Help topics of wrapped text; 4/6 change the topic's page, 2/8 page through the text. */
public class HelpTest {

    /**
     * Both helpers read private GameScreen fields by name through Phone.field, so renaming those
     * fields breaks this test.
     */
    private static int value(String name) {
        return (Integer) Phone.field(GameScreen.class, name);
    }

    private static boolean arrow(String name) {
        return (Boolean) Phone.field(GameScreen.class, name);
    }

    @Test
    public void helpTextWrapsPagesAndChangesTopic() {
        Phone.toMainMenu();
        Phone.keys("88855");
        Phone.waitForPage(10);
        Phone.sleep(200);
        assertEquals(85, GameScreen.regs[2]);
        int lines = value("visibleLines");
        assertTrue(value("scrollLineCount") > lines);
        assertFalse(arrow("hasUpArrow"));
        assertTrue(arrow("hasDownArrow"));
        Phone.press('8');
        assertEquals(lines, value("scrollOffset"));
        assertTrue(arrow("hasUpArrow"));
        Phone.press('2');
        assertEquals(0, value("scrollOffset"));
        // 6 from 1 gives 0 and 4 from 0 gives 1, so the page index wraps both ways over two
        // values.
        Phone.press('6');
        assertEquals(1, GameScreen.regs[3]);
        Phone.press('6');
        assertEquals(0, GameScreen.regs[3]);
        Phone.press('4');
        assertEquals(1, GameScreen.regs[3]);
    }
}
