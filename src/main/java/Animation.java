/*
 * Loads a sprite sheet and a matching binary animation file under one base path, then picks which
 * sprite frame to draw for a sequence, a direction and a time. The static loaders normalise the
 * path and read both parts, and they build an instance only when both load. Each draw or size
 * query goes through pickFrame. pickFrame finds the nearest direction that has frames and turns
 * the time into a frame slot, either clamped or wrapped. It then passes the sprite frame number on
 * to the sprite.
 */
import javax.microedition.lcdui.Graphics;

public final class Animation
{
    private static final boolean DEBUG = false;
    private Sprite sprite;
    /**
     * Per sequence, slot 0 holds flags, control type, time per frame and frame count. Slots 1 to 8
     * hold the sprite frame numbers for one direction each, or null where the file gave none.
     */
    private int[][][] frames;

    public static Animation load(String path)
    {
        // The single true flag goes to Sprite.load as its palette selection.
        return loadWithPalettes(path, new boolean[]{true});
    }
    
    public static Animation loadWithPalette(String path, int palette, int unused)
    {   
        boolean[] flags = new boolean[4];
        // palette must be 0..3, or this throws ArrayIndexOutOfBoundsException.
        flags[palette] = true;
        return loadWithPalettes(path, flags);
    }
    
    public static Animation loadAllPalettes(String path, int unused)
    {
        // Five flags, all true, one more than loadWithPalette allows.
        boolean[] flags = new boolean[5];
        for (int i = 0; i < 5; i++) flags[i] = true;
        return loadWithPalettes(path, flags);
    }
    
    private static Animation loadWithPalettes(String path, boolean[] flags)
    {
        Animation anim = null;
        
        // Normalises to a base name: "walk" and "/walk.anim" both become "/walk", and then
        // "/walk.spr" and "/walk.anim" are read.
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        if (path.endsWith(".anim")) {
            path = path.substring(0, path.length() - ".anim".length());
        }
        if (DEBUG) Settings.log("Create animation: " + path);
        Sprite spriteData = Sprite.load(path + ".spr", flags);
        int[][][] animData = readAnimationData(path + ".anim");
        
        // Returns null unless both the sprite and the animation data loaded.
        if (spriteData != null && animData != null) {
            anim = new Animation(spriteData, animData);
            if (DEBUG) Settings.log("...ok!");
        } else if (DEBUG) {
            if (spriteData == null) Settings.log("ERROR: Unable to load sprite data for animation: " + path);
            if (animData == null) Settings.log("ERROR: Unable to load animation data for animation: " + path);
        }
        
        return anim;
    }

    private Animation(Sprite sprite, int[][][] frames)
    {
        this.sprite = sprite;
        this.frames = frames;
    }

    public final void draw(Graphics graphics, int x, int y, int seq, int time)
    {
        draw(graphics, x, y, seq, time, 6, 0);
    }

    public final void draw(Graphics graphics, int x, int y, int seq, int time, int direction, int palette)
    {
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so x and y place the frame's top-left corner.
        drawFrame(graphics, x, y, seq, time, direction, palette, 20, 0);
    }

    public final void drawFrame(Graphics graphics, int x, int y, int seq, int time, int direction, int palette, int anchor, int unused)
    {
        int frame;
        // pickFrame gives -1 for an out-of-range sequence or one with no directions, and then
        // nothing is drawn.
        if ((frame = pickFrame(seq, time, direction)) != -1)
        {
            sprite.draw(graphics, x, y, frame, palette, anchor, 0);
        }
    }

    public final int getSequenceSize(int seq)
    {
        // The time the whole sequence spans, in the units of the time argument: 4 frames at 3 per
        // frame give 12.
        return frames[seq][0][3] * frames[seq][0][2];
    }

    public final int getFrameWidth(int seq, int unused1, int unused2)
    {
        int frame;
        // Measures the first frame of direction 6, or of the nearest direction with frames, and
        // gives -1 when there is none.
        if ((frame = pickFrame(seq, 0, 6)) != -1)
        {
            return sprite.getWidth(frame);
        }
        return -1;
    }

    public final int getFrameHeight(int seq, int unused1, int unused2)
    {
        int frame;
        if ((frame = pickFrame(seq, 0, 6)) != -1)
        {
            return sprite.getHeight(frame);
        }
        return -1;
    }

    private int pickFrame(int seq, int time, int dir)
    {
        // Negative sequences return -1 silently, and only indices past the end log a warning.
        if (seq < 0 || seq >= frames.length)
        {
            if (seq >= 0)
            {
                Settings.log("Warning: invalid animation sequence requested: " + seq + ", seq count: " + frames.length);
            }
            return -1;
        }

        int offset = 0;
        int[] frame = null;
                
        // Search the nearest direction that has frames
        do
        {
            // Tries offset steps either way round the 8 directions, wrapping with & 7, and prefers
            // dir + offset. For dir 0 at offset 1, slotA is 2 and slotB is 1 + (-1 & 7) = 8.
            int slotA = 1 + ((dir + offset) & 7);
            int slotB = 1 + ((dir - offset) & 7);
            
            if (frames[seq][slotA] != null)
            {
                frame = frames[seq][slotA];
            }
            else if (frames[seq][slotB] != null)
            {
                frame = frames[seq][slotB];
            }
            else
            {
                // At offset 4 both sides meet at the opposite direction, so all eight slots have
                // been tried.
                if (offset >= 4)
                {
                    return -1;       
                }
                ++offset;
            }
        } while (frame == null);
        
        // A time per frame of 0 in the file makes this division throw ArithmeticException.
        int index = time / frames[seq][0][2];
        int frameCount = frames[seq][0][3];

        // With 3 per frame and 4 frames, time 20 gives index 6. One shot clamps that to slot 3,
        // and loop gives 6 % 4 = 2.
        switch (frames[seq][0][1])
        {            
        case 0: /* One shot -> Clamp */
            return frame[MathUtil.min(index, frameCount - 1)];
        case 1: /* Loop -> Wrap */
            return frame[index % frameCount];
        default:
            // An unknown control type yields sprite frame 0 rather than -1, so drawFrame still
            // draws.
            Settings.log("Unknown control type: " + frames[seq][0][1]);
            return 0;
        }
    }

    private static int[][][] readAnimationData(String path)
    {
        int pos = 0;
        int[][][] result;
        int version;
        
        byte[] data = ResourceLoader.loadBytes(path);
        
        if (DEBUG) Settings.log("Load file: " + path);

        if (data == null)
        {
            if (DEBUG) Settings.log("Error: unable to load file data.");
            return null;
        }
        
        if (DEBUG) Settings.log(path + " data loaded - " + data.length + " bytes");

        if (DEBUG) Settings.log("Load header:");

        // Byte 0 is the file type, two bytes are skipped, and the next byte is the version.
        // Version 2 and later put one more byte before the count.
        int type = data[pos++] & 0xFF;
        pos += 2;

        version = data[pos++] & 0xFF;

        if (type == 0xDD)
        {
            if (DEBUG) Settings.log("This is a valid AnimationBuilder file, version: " + version);
        }
        else if (DEBUG)
        {
            Settings.log("Not an AnimationBuilder file!)");
            return null;
        }

        if (version >= 2)
        {
            ++pos;
        }
        
        short animCount = ResourceLoader.readShort(data, pos, true);
        pos += 2;
        
        result = new int[animCount][][];

        // Skips two bytes, one two-byte entry per animation, and two more bytes, which brings pos
        // to the first animation record.
        pos += 2;
        pos += animCount * 2;
        pos += 2;

        if (DEBUG) Settings.log("Number of animations in file: " + animCount);
        if (DEBUG) Settings.log("Load animations (including sequences):");
        
        for (int anim = 0; anim < animCount; ++anim)
        {
            // The set bits of the flags byte, counted by MathUtil.countBits, give how many
            // direction blocks follow the fixed part of the record.
            int flags = data[pos++] & 0xFF;
            int directionCount = MathUtil.countBits(flags);
            pos++;
            
            int control = data[pos++] & 0xFF;
            pos += 2;
            int timePerFrame = data[pos++] & 0xFF;
            
            short frameCount = ResourceLoader.readShort(data, pos, true);
            pos += 2;
            result[anim] = new int[9][];
            result[anim][0] = new int[4];
            result[anim][0][0] = flags;
            result[anim][0][1] = control;
            result[anim][0][2] = timePerFrame;
            result[anim][0][3] = frameCount;
            if (DEBUG) Settings.log("animation " + anim + " control type: " + control  + ", frame count: " + frameCount);
            for (int s = 1; s <= directionCount; ++s)
            {
                // The direction byte is read signed and raised by one, so directions 0 to 7 land
                // in slots 1 to 8 and slot 0 keeps the header. Each block lists frameCount
                // unsigned sprite frame numbers.
                int slot = data[pos++] + 1;
                result[anim][slot] = new int[frameCount];
                for (int f = 0; f < frameCount; ++f)
                {
                    result[anim][slot][f] = data[pos++] & 0xFF;
                }
            }
        }

        return result;
    }
}
