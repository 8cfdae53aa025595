import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.file.Files;

import org.junit.Test;

/** A first start shows the language page of menu 2; a later start skips it. */
public class StartTest {

    @Test
    public void firstStartShowsTheLanguagePageAndALaterStartTheSoundPage() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("phone").toString());
        Phone.start(1, "file");
        assertEquals(0, GameScreen.currentPage);
        Phone.sleep(1000);
        Phone.keys("55");
        Phone.waitForScreen(2);
        Phone.restart();
        assertEquals(1, GameScreen.currentPage);
        // a stop and a quick start leave one game loop: the old one ends
        Thread old = (Thread) Phone.field(GameCanvas2.class, "gameThread");
        SoundManager.screen.stop();
        SoundManager.screen.start();
        old.join(2000);
        assertFalse(old.isAlive());
    }
}
