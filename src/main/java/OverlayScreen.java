import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The More Games overlay (screen 8): a list of other games read from /moregames.
 * /moregames is UTF-8 text: the first line is the overlay's title, then each entry takes three
 * lines (title, one line of text, address); an incomplete last entry is dropped.
 */
final class OverlayScreen {

    private static final int BACKGROUND = 0x101020;

    private int width;
    private int height;
    /** Colours: title (resource 4), entry text (0) and highlighted entry (3). */
    private int titleColour = 0xFFFFFF;
    private int textColour = 0xC0C0C0;
    private int highlightColour = 0xFFFF00;
    private String title = "";
    /** Three lines per entry: title, text, address. */
    private String[] entries = new String[0];
    private int count;
    private int selected;
    private int first;
    private int ticks;
    private boolean active;
    private final TextLabel label = new TextLabel(64, 16);

    public OverlayScreen(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Keeps the colours: [4] the title, [0] the entry text, [3] the highlighted entry. */
    public void setResources(Object[] resources) {
        titleColour = ((Integer) resources[4]).intValue();
        textColour = ((Integer) resources[0]).intValue();
        highlightColour = ((Integer) resources[3]).intValue();
    }

    /** Parses /moregames; missing data, or no complete entry, leaves it not ready. */
    public void loadData(byte[] data) {
        count = 0;
        String[] lines = data == null ? new String[0] : SoundPlayer.lines(data);
        if (lines.length < 4) {
            return;
        }
        title = lines[0];
        count = (lines.length - 1) / 3;
        entries = new String[count * 3];
        System.arraycopy(lines, 1, entries, 0, entries.length);
    }

    /** True when at least one entry was read. */
    public boolean isReady() {
        return count > 0;
    }

    /** Becomes active with the first entry selected. */
    public void open() {
        selected = 0;
        first = 0;
        ticks = 0;
        active = isReady();
    }

    public boolean isActive() {
        return active;
    }

    private int rowHeight() {
        return 2 * SoundPlayer.getLineHeight() + 10;
    }

    private int listTop() {
        return SoundPlayer.getLineHeight() + 20;
    }

    /** One frame: scrolls the selection into view and counts the blink. */
    public void update() {
        ticks++;
        int visible = MathUtil.max(1, (height - listTop() - 8) / rowHeight());
        if (selected < first) {
            first = selected;
        }
        else if (selected >= first + visible) {
            first = selected - visible + 1;
        }
    }

    /** Half of each of two colours. */
    private static int mix(int a, int b) {
        return (a >> 1 & 0x7F7F7F) + (b >> 1 & 0x7F7F7F);
    }

    private void text(Graphics g, String s, int colour, int x, int y, int anchor) {
        label.setLength(0);
        label.append(s);
        g.setColor(colour);
        SoundPlayer.drawString(label, 0, label.length(), x, y, anchor);
    }

    public void paint(Graphics g) {
        g.setClip(0, 0, width, height);
        g.setColor(BACKGROUND);
        g.fillRect(0, 0, width, height);
        SoundPlayer.setGraphics(g);
        int lineHeight = SoundPlayer.getLineHeight();
        text(g, title, titleColour, width / 2, 8, Graphics.TOP | Graphics.HCENTER);
        g.setColor(mix(titleColour, BACKGROUND));
        g.drawLine(8, lineHeight + 12, width - 9, lineHeight + 12);
        int row = rowHeight();
        int y = listTop();
        for (int i = first; i < count && y + row <= height; i++, y += row) {
            if (i == selected) {
                g.setColor(mix(mix(highlightColour, BACKGROUND), BACKGROUND));
                g.fillRect(8, y, width - 16, row - 4);
                g.setColor((ticks & 4) == 0 ? highlightColour : mix(highlightColour, BACKGROUND));
                g.drawRect(8, y, width - 17, row - 5);
            }
            int colour = i == selected ? highlightColour : textColour;
            text(g, entries[i * 3], colour, 16, y + 3, Graphics.TOP | Graphics.LEFT);
            text(g, entries[i * 3 + 1], colour, 16, y + 3 + lineHeight, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** 2 and 8 move, 5, 0 and * open the selected entry's address, # closes. */
    public void handleKey(int keyCode) {
        if (count == 0) {
            return;
        }
        if (keyCode == Canvas.KEY_NUM2) {
            selected = MathUtil.max(0, selected - 1);
        }
        else if (keyCode == Canvas.KEY_NUM8) {
            selected = MathUtil.min(count - 1, selected + 1);
        }
        else if (keyCode == Canvas.KEY_NUM5 || keyCode == Canvas.KEY_NUM0 || keyCode == Canvas.KEY_STAR) {
            try {
                GameCanvas2.midlet.platformRequest(entries[selected * 3 + 2]);
            }
            catch (Exception e) {
            }
        }
        else if (keyCode == Canvas.KEY_POUND) {
            active = false;
        }
    }
}
