import javax.microedition.lcdui.Graphics;

/**
 * The More Games overlay (screen 8).
 */
final class OverlayScreen {

    public OverlayScreen(int width, int height) {
    }

    public void setResources(Object[] resources) {
    }

    public void loadData(byte[] data) {
    }

    public boolean isReady() {
        return false;
    }

    public void open() {
    }

    public boolean isActive() {
        return false;
    }

    public void update() {
    }

    public void paint(Graphics g) {
    }

    public void handleKey(int keyCode) {
    }
}
