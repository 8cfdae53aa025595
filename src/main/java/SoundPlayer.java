import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The text engine: languages from /hdr, text banks, and drawing with the system font.
 * /hdr holds one line per language: its code, then tab-separated indexed strings (0 to 4 the
 * language names, 5 the title). Text bank n of a language is /&lt;code&gt;&lt;n&gt;.txt, one
 * "id TAB text" line per string, in UTF-8.
 */
final class SoundPlayer {

    private static MIDlet midlet;
    private static String[][] header;
    private static int language;
    private static String[] texts = new String[0];
    private static Graphics graphics;
    private static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    private static int spacing;
    /** Bit 1: text takes the colour of the palette selected last; clear, the caller's colour. */
    private static int mode = 3;

    public static void setMidlet(MIDlet midlet) {
        SoundPlayer.midlet = midlet;
    }

    /** The lines of a UTF-8 text. */
    static String[] lines(byte[] data) {
        String text;
        try {
            text = new String(data, "UTF-8");
        }
        catch (Exception e) {
            text = new String(data);
        }
        java.util.Vector list = new java.util.Vector();
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            list.addElement(text.substring(start, end));
            start = end + 1;
        }
        String[] result = new String[list.size()];
        list.copyInto(result);
        return result;
    }

    private static String[] split(String line) {
        java.util.Vector list = new java.util.Vector();
        int start = 0;
        int end;
        while ((end = line.indexOf('\t', start)) >= 0) {
            list.addElement(line.substring(start, end));
            start = end + 1;
        }
        list.addElement(line.substring(start));
        String[] result = new String[list.size()];
        list.copyInto(result);
        return result;
    }

    public static void loadHeader(byte[] data) {
        String[] rows = lines(data);
        header = new String[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            header[i] = split(rows[i]);
        }
    }

    /** A stored language that the header does not hold falls back to language 0. */
    public static int resolveLanguage(int language) {
        return language >= 0 && language < header.length ? language : 0;
    }

    public static void setLanguage(int language) {
        SoundPlayer.language = resolveLanguage(language);
    }

    /** Loads text bank n in the current language. */
    public static void loadTextBank(int n) {
        byte[] data = ResourceLoader.loadBytes("/" + header[language][0] + n + ".txt");
        String[] rows = data == null ? new String[0] : lines(data);
        int count = 0;
        for (int i = 0; i < rows.length; i++) {
            count = MathUtil.max(count, Integer.parseInt(split(rows[i])[0]) + 1);
        }
        texts = new String[count];
        for (int i = 0; i < rows.length; i++) {
            String[] cells = split(rows[i]);
            texts[Integer.parseInt(cells[0])] = cells[1];
        }
    }

    private static TextLabel fill(TextLabel reuse, String text) {
        if (reuse == null) {
            reuse = new TextLabel();
        }
        reuse.setLength(0);
        if (text != null) {
            reuse.append(text);
        }
        return reuse;
    }

    /** Text id of the loaded bank; an id the bank does not hold gives an empty text. */
    public static TextLabel getString(int id, TextLabel reuse) {
        return fill(reuse, id >= 0 && id < texts.length ? texts[id] : null);
    }

    /** Indexed string of the header: 0 to 4 the language names, 5 the title. */
    public static TextLabel getIndexedString(int language, int index, TextLabel reuse) {
        String[] row = header[resolveLanguage(language)];
        return fill(reuse, index + 1 < row.length ? row[index + 1] : null);
    }

    public static void setGraphics(Graphics g) {
        graphics = g;
    }

    public static void setSpacing(int spacing) {
        SoundPlayer.spacing = spacing;
    }

    /** Mode 3 colours text with the selected palette (menus); mode 1 leaves the colour to the caller (More Games). */
    public static void setMode(int mode) {
        SoundPlayer.mode = mode;
    }

    public static void drawString(TextLabel text, int start, int length, int x, int y, int anchor) {
        graphics.setFont(font);
        if ((mode & 2) != 0) {
            graphics.setColor(Sprite.selectedColour);
        }
        if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) == 0) {
            anchor |= Graphics.TOP;
        }
        if ((anchor & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER)) == 0) {
            anchor |= Graphics.LEFT;
        }
        graphics.drawChars(text.chars, start, length, x, y, anchor);
    }

    public static int getWidth(TextLabel text) {
        return getSubstringWidth(text, 0, text.length());
    }

    public static int getSubstringWidth(TextLabel text, int start, int length) {
        return font.charsWidth(text.chars, start, length);
    }

    public static int getLineHeight() {
        return font.getHeight() + spacing;
    }

    /**
     * Wraps text into lines no wider than width, breaking at spaces and always at breakChar.
     * Entry 0 of the result is the line count n, entries 1 to n the line starts, and entry n + 1
     * the end of the text.
     */
    public static short[] wrapLines(TextLabel text, int start, int length, short[] lines, int width, short breakChar) {
        char[] c = text.chars;
        int end = start + length;
        int count = 0;
        int lineStart = start;
        while (lineStart < end) {
            int pos = lineStart;
            int lastSpace = -1;
            while (pos < end && c[pos] != breakChar) {
                if (pos > lineStart && font.charsWidth(c, lineStart, pos - lineStart + 1) > width) {
                    if (lastSpace > lineStart) {
                        pos = lastSpace;
                    }
                    break;
                }
                if (c[pos] == ' ') {
                    lastSpace = pos;
                }
                pos++;
            }
            if (count + 3 > lines.length) {
                short[] grown = new short[lines.length * 2];
                System.arraycopy(lines, 0, grown, 0, lines.length);
                lines = grown;
            }
            lines[++count] = (short) lineStart;
            lineStart = pos < end && (c[pos] == breakChar || c[pos] == ' ') ? pos + 1 : pos;
        }
        lines[count + 1] = (short) end;
        lines[0] = (short) count;
        return lines;
    }

    /** Draws count lines of a wrapLines result, starting with entry first. */
    public static void drawLines(TextLabel text, short[] lines, int first, int count, int x, int y, int anchor) {
        for (int i = 0; i < count; i++) {
            int start = lines[first + i];
            int end = lines[first + i + 1];
            while (end > start && (text.chars[end - 1] == ' ' || text.chars[end - 1] == '|')) {
                end--;
            }
            drawString(text, start, end - start, x, y + i * getLineHeight(), anchor);
        }
    }
}
