import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The main menu's items move with 2/8, open with 5 or *, and # comes back. */
public class MainMenuTest {

    /** Opens page from the current page by pressing keys, then # leads to back. */
    private static void visit(String keys, int page, int back) {
        Phone.keys(keys);
        Phone.waitForPage(page);
        Phone.press('#');
        Phone.waitForPage(back);
    }

    @Test
    public void everyPageTheMenuLinksOpensAndLeadsBack() {
        Phone.toMainMenu();
        Phone.press('2');
        visit("5", 3, 0);
        visit("8*", 2, 0);
        visit("885", 13, 0);
        visit("8885", 9, 0);
        visit("88885", 10, 0);
        visit("8888885", 11, 0);
        visit("55", 4, 3);
        visit("5885", 5, 4);
        Phone.keys("##");
        visit("8885", 9, 0);
        Phone.keys("8885");
        visit("5", 10, 9);
        Phone.press('#');
        Phone.waitForPage(0);
        Phone.keys("885");
        visit("5", 8, 0);
        Phone.keys("8888885");
        Phone.waitForPage(11);
        Phone.keys("85");
        assertEquals(0, GameScreen.currentPage);
    }
}
