import org.microemu.app.Headless;

/**
 * Test helper: runs the real MIDlet in MicroEmulator's Headless host and drives it through the
 * canvas's own key methods, as the phone does.
 */
final class Phone {


    interface Condition {
        boolean holds();
    }

    /** Starts the MIDlet and waits until its canvas shows screen; the record store is in memory. */
    static void start(int screen) {
        start(screen, "memory");
    }

    /** Starts the MIDlet with the record store "memory" or "file" (kept under user.home). */
    static void start(int screen, String rms) {
        Headless.main(new String[] {"--rms", rms, "--appclassloader", "system", "--resizableDevice", "360", "400",
            "--propertiesjad", "ProjectMain.jad", "ProjectMain"});
        waitFor(() -> SoundManager.screen != null);
        waitForScreen(screen);
    }

    static void waitFor(Condition condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            sleep(20);
        }
    }

    static void waitForScreen(int screen) {
        waitFor(() -> GameCanvas2.getScreen() == screen);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        }
        catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static String text(TextLabel label) {
        return new String(label.chars, 0, label.length());
    }

    /** Presses a key and holds it over two frames of the game loop. */
    static void press(int key) {
        SoundManager.screen.keyPressed(key);
        sleep(150);
        SoundManager.screen.keyReleased(key);
        sleep(100);
    }

    /** Presses the keys of a string in turn: digits, '*' and '#'. */
    static void keys(String keys) {
        for (int i = 0; i < keys.length(); i++) {
            press(keys.charAt(i));
        }
    }
}
