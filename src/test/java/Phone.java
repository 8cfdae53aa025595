import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Vector;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/**
 * Test helper: runs the real MIDlet in MicroEmulator's Headless host and drives it through the
 * canvas's own key methods, as the phone does.
 */
final class Phone {

    /** What the MIDlet asked of the phone: "vibrate 200", "platformRequest <url>", "notifyDestroyed". */
    static final List<String> requests = new Vector<String>();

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
        watch();
        waitFor(() -> field(GameCanvas2.class, "gameThread") != null);
        waitForScreen(screen);
    }

    /** Exits, lets the old game loop end, and starts again with the same record store file. */
    static void restart() {
        Thread loop = (Thread) field(GameCanvas2.class, "gameThread");
        GameCanvas2.midlet.exit();
        waitFor(() -> !loop.isAlive());
        start(1, "file");
    }

    /** A first start: English, sound on, then the logos, up to the main menu (screen 4). */
    static void toMainMenu() {
        start(1);
        sleep(1000);
        keys("55");
        waitForScreen(4);
        sleep(1500);
    }

    /** From the main menu: Play, hero (keys), then a game mode (keys), up to the level (screen 6). */
    static void toLevel(String hero, String mode) {
        keys("5" + hero + "5" + mode);
        waitForScreen(6);
        sleep(500);
    }

    /** Records the phone's vibrate, platformRequest and notifyDestroyed calls in requests. */
    private static void watch() {
        final Device device = DeviceFactory.getDevice();
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
            new Class<?>[] {Device.class}, (proxy, method, args) -> {
                if (method.getName().equals("vibrate")) {
                    requests.add("vibrate " + args[0]);
                }
                return method.invoke(device, args);
            }));
        final MicroEmulator emulator = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
            new Class<?>[] {MicroEmulator.class}, (proxy, method, args) -> {
                if (method.getName().equals("platformRequest")) {
                    requests.add("platformRequest " + args[0]);
                    return false;
                }
                if (method.getName().equals("notifyDestroyed")) {
                    requests.add("notifyDestroyed");
                }
                return method.invoke(emulator, args);
            }));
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

    static void waitForPage(int page) {
        waitFor(() -> GameScreen.currentPage == page);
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

    /** A text as a menu shows it: text id mode + arg, formatted by GameScreen.buildTextLabel. */
    static String shown(int mode, int arg) {
        return text((TextLabel) call(GameScreen.class, "buildTextLabel", null, mode, arg));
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

    /** A private static field's value. */
    static Object field(Class<?> owner, String name) {
        try {
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        }
        catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Calls a private static method whose parameters are ints, booleans or objects. */
    static Object call(Class<?> owner, String name, Object... args) {
        for (Method m : owner.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                try {
                    m.setAccessible(true);
                    return m.invoke(null, args);
                }
                catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("no method " + name);
    }
}
