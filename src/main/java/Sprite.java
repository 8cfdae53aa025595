import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames cut from one indexed PNG, with one image per palette. A palette is applied by
 * rewriting the PNG's PLTE chunk. A name ending in .png is a single frame; a .spr file holds a
 * frame count (one byte), per frame x, y, w and h (big-endian shorts), a palette count and a
 * colour count (one byte each), the palettes as RGB triplets, and then the PNG.
 */
final class Sprite {

    /** Colour of the text drawn with the last selected palette (its first colour). */
    static int selectedColour = 0xFFFFFF;

    private static int[] crcTable;

    private Image[] images;
    private int[] firstColours;
    private int[] frames;
    /** The file the images were built from, and where its PNG starts. */
    private byte[] source;
    private int sourceOffset;

    private Sprite(int[] frames, int paletteCount) {
        this.frames = frames;
        images = new Image[paletteCount];
        firstColours = new int[paletteCount];
    }

    public static Sprite load(String path) {
        return load(path, null);
    }

    /**
     * Loads a sprite with the palettes its file holds; only those flagged in palettesWanted are
     * built (all when it is null).
     */
    public static Sprite load(String path, boolean[] palettesWanted) {
        byte[] data = ResourceLoader.loadBytes(path);
        if (data == null) {
            return null;
        }
        try {
            if (path.endsWith(".png")) {
                Sprite sprite = new Sprite(null, 1);
                sprite.build(0, data, 0, data, -1, 0);
                return sprite;
            }
            int count = data[0] & 0xFF;
            int pos = 1;
            int[] frames = new int[count * 4];
            for (int i = 0; i < frames.length; i++, pos += 2) {
                frames[i] = ResourceLoader.readShort(data, pos, false);
            }
            int palettes = data[pos++] & 0xFF;
            int colours = data[pos++] & 0xFF;
            int png = pos + palettes * colours * 3;
            Sprite sprite = new Sprite(frames, MathUtil.max(palettes, 1));
            for (int i = 0; i < sprite.images.length; i++) {
                if (palettesWanted == null || i < palettesWanted.length && palettesWanted[i]) {
                    sprite.build(i, data, png, data, palettes > 0 ? pos + i * colours * 3 : -1, colours);
                }
            }
            return sprite;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Loads a sprite and builds one image for each of count palettes of colours RGB triplets,
     * found in pal from offset on.
     */
    public static Sprite loadWithPalettes(String path, byte[] pal, int offset, int colours, int count, boolean all) {
        Sprite plain = load(path, new boolean[]{true});
        if (plain == null) {
            return null;
        }
        byte[] png = plain.source;
        Sprite sprite = new Sprite(plain.frames, count);
        try {
            for (int i = 0; i < count; i++) {
                sprite.build(i, png, plain.sourceOffset, pal, offset + i * colours * 3, colours);
            }
        }
        catch (Exception e) {
            return null;
        }
        return sprite;
    }

    /** Creates the image of palette index from the PNG at png[start..], its PLTE replaced. */
    private void build(int index, byte[] png, int start, byte[] pal, int palOffset, int colours) {
        source = png;
        sourceOffset = start;
        byte[] copy = new byte[png.length - start];
        System.arraycopy(png, start, copy, 0, copy.length);
        int pos = 8;
        while (pos + 8 <= copy.length) {
            int length = ResourceLoader.readInt(copy, pos);
            if (copy[pos + 4] == 'P' && copy[pos + 5] == 'L' && copy[pos + 6] == 'T' && copy[pos + 7] == 'E') {
                if (palOffset >= 0) {
                    System.arraycopy(pal, palOffset, copy, pos + 8, MathUtil.min(colours * 3, length));
                    ResourceLoader.writeInt(copy, pos + 8 + length, crc(copy, pos + 4, length + 4));
                }
                firstColours[index] = (copy[pos + 8] & 0xFF) << 16 | (copy[pos + 9] & 0xFF) << 8 | copy[pos + 10] & 0xFF;
                break;
            }
            pos += length + 12;
        }
        images[index] = Image.createImage(copy, 0, copy.length);
        if (frames == null) {
            frames = new int[]{0, 0, images[index].getWidth(), images[index].getHeight()};
        }
    }

    private static int crc(byte[] data, int offset, int length) {
        if (crcTable == null) {
            crcTable = new int[256];
            for (int n = 0; n < 256; n++) {
                int c = n;
                for (int k = 0; k < 8; k++) {
                    c = (c & 1) != 0 ? 0xEDB88320 ^ c >>> 1 : c >>> 1;
                }
                crcTable[n] = c;
            }
        }
        int c = -1;
        for (int i = offset; i < offset + length; i++) {
            c = crcTable[(c ^ data[i]) & 0xFF] ^ c >>> 8;
        }
        return ~c;
    }

    /**
     * Draws a frame with a palette; a palette that was not built falls back to the first one
     * that was. The anchor takes the MIDP Graphics bits, 0 meaning TOP | LEFT.
     */
    public void draw(Graphics g, int x, int y, int frame, int palette, int anchor, int unused) {
        Image image = palette >= 0 && palette < images.length ? images[palette] : null;
        for (int i = 0; image == null && i < images.length; i++) {
            image = images[i];
        }
        if (image == null) {
            return;
        }
        int w = frames[frame * 4 + 2];
        int h = frames[frame * 4 + 3];
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= w / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= w;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= h / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= h;
        }
        g.drawRegion(image, frames[frame * 4], frames[frame * 4 + 1], w, h, 0, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public int getWidth(int frame) {
        return frames[frame * 4 + 2];
    }

    public int getHeight(int frame) {
        return frames[frame * 4 + 3];
    }

    /**
     * Makes palette p the one text is drawn with and returns its colour.
     */
    public Object selectPalette(int p) {
        selectedColour = firstColours[p < images.length ? p : 0];
        return new Integer(selectedColour);
    }

    public void release() {
        for (int i = 0; i < images.length; i++) {
            images[i] = null;
        }
    }
}
