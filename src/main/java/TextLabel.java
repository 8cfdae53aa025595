/**
 * A growable string of chars, reused for the texts the menus and the HUD draw.
 */
final class TextLabel {

    /**
     * The text is the first count chars of chars; slots past count are spare capacity and may
     * still hold old chars after setLength shrinks or format rewrites the text.
     */
    char[] chars;
    int count;
    /**
     * The least number of slots ensure adds when it enlarges, so appending one char at a time
     * reallocates only once every growth chars.
     */
    private int growth;

    public TextLabel() {
        this(16, 16);
    }

    public TextLabel(int capacity, int growth) {
        chars = new char[capacity];
        this.growth = growth;
    }

    /**
     * Capacity is exactly the text's length, so the append below fills it without reallocating.
     */
    public TextLabel(String text) {
        this(text.length(), 16);
        append(text);
    }

    /**
     * Copies length chars from offset on into a fresh array, so later changes to text do not show
     * in this label.
     */
    public TextLabel(char[] text, int offset, int length) {
        this(length, 16);
        System.arraycopy(text, offset, chars, 0, length);
        count = length;
    }

    /**
     * Grows to the larger of the needed length and capacity plus growth, copying only the first
     * count chars: capacity 16 and growth 16 give 32 for a need of 20, but 40 for a need of 40.
     */
    private void ensure(int length) {
        if (length > chars.length) {
            char[] grown = new char[MathUtil.max(length, chars.length + growth)];
            System.arraycopy(chars, 0, grown, 0, count);
            chars = grown;
        }
    }

    public TextLabel append(String text) {
        ensure(count + text.length());
        text.getChars(0, text.length(), chars, count);
        count += text.length();
        return this;
    }

    public TextLabel appendLabel(TextLabel text) {
        ensure(count + text.count);
        System.arraycopy(text.chars, 0, chars, count, text.count);
        count += text.count;
        return this;
    }

    /**
     * end is exclusive: on "abcdef", substring(1, 4) gives "bcd".
     */
    public TextLabel substring(int start, int end) {
        return new TextLabel(chars, start, end - start);
    }

    /**
     * Replaces each placeholder %0 to %9 with the argument of that number, in place.
     */
    public TextLabel format(TextLabel[] args) {
        // The output is written back into chars from index 0 while appendLabel may replace the
        // array, so the input is read from this snapshot.
        char[] source = new char[count];
        System.arraycopy(chars, 0, source, 0, count);
        int length = count;
        count = 0;
        for (int i = 0; i < length; i++) {
            int n;
            // A '%' needs a digit after it; a '%' at the end or before any other char is copied as
            // is. With args[1] holding "12", "%1 pts" becomes "12 pts"; a missing or null argument
            // drops the placeholder, and i++ skips its digit.
            if (source[i] == '%' && i + 1 < length && (n = source[i + 1] - '0') >= 0 && n <= 9) {
                if (n < args.length && args[n] != null) {
                    appendLabel(args[n]);
                }
                i++;
            } else {
                ensure(count + 1);
                chars[count++] = source[i];
            }
        }
        return this;
    }

    /**
     * Growing pads with spaces; shrinking only lowers count.
     */
    public void setLength(int length) {
        ensure(length);
        for (int i = count; i < length; i++) {
            chars[i] = ' ';
        }
        count = length;
    }

    /**
     * Both accessors check only the array bounds, not count.
     */
    public void setCharAt(int index, char c) {
        chars[index] = c;
    }

    public char charAt(int index) {
        return chars[index];
    }

    public int length() {
        return count;
    }
}
