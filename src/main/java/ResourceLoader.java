/*
 * Reads whole class-path resources and images, keeps one record per named record store, and packs
 * integers into byte arrays. init must run first, because loadBytes, and loadImage through it,
 * reach resources via the kept MIDlet's class. A missing resource or store, or any exception,
 * comes back as null, or as false from saveRecord, so callers test the result and need not catch
 * anything.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Class-path resources, the record store, and byte order helpers.
 */
final class ResourceLoader {

    private static MIDlet midlet;

    public static void init(MIDlet midlet) {
        ResourceLoader.midlet = midlet;
    }

    /**
     * Reads a whole class-path resource; null when it is missing or cannot be read.
     */
    public static byte[] loadBytes(String path) {
        InputStream in = null;
        try {
            in = midlet.getClass().getResourceAsStream(path);
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            // Copies 1 KB at a time until read returns -1 at the end of the stream, so the
            // resource's size never has to be known in advance.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
        catch (Exception e) {
            return null;
        }
        finally {
            // A failing close is ignored, so it cannot replace the bytes or the null already being
            // returned.
            try {
                if (in != null) {
                    in.close();
                }
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * Loads an image resource; null when it is missing.
     */
    public static Image loadImage(String path) {
        byte[] data = loadBytes(path);
        if (data == null) {
            return null;
        }
        try {
            // Bytes that do not decode as an image throw, and that also becomes null.
            return Image.createImage(data, 0, data.length);
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the one record of the named record store; null when there is none.
     */
    public static byte[] loadRecord(String name) {
        RecordStore rs = null;
        try {
            // With false, a missing store throws instead of being created, which ends in null.
            rs = RecordStore.openRecordStore(name, false);
            if (rs.getNumRecords() == 0) {
                return null;
            }
            // After one addRecord the record's ID is 1 and getNextRecordID is 2, so 2 - 1 reads
            // that record.
            return rs.getRecord(rs.getNextRecordID() - 1);
        }
        catch (Exception e) {
            return null;
        }
        finally {
            close(rs);
        }
    }

    /**
     * Stores the first length bytes of data as the one record of the named record store.
     *
     * @return true on success
     */
    public static boolean saveRecord(String name, byte[] data, int length) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(name, true);
            if (rs.getNumRecords() == 0) {
                // The first save adds the record; later saves overwrite it, so the store never
                // holds more than one.
                rs.addRecord(data, 0, length);
            } else {
                rs.setRecord(rs.getNextRecordID() - 1, data, 0, length);
            }
            return true;
        }
        catch (Exception e) {
            return false;
        }
        finally {
            close(rs);
        }
    }

    private static void close(RecordStore rs) {
        try {
            if (rs != null) {
                rs.closeRecordStore();
            }
        }
        catch (Exception e) {
        }
    }

    public static short readShort(byte[] data, int pos, boolean littleEndian) {
        if (littleEndian) {
            // Bytes 0x34 0x12 give 0x1234 little-endian and 0x3412 big-endian; the cast to short
            // makes anything above 0x7FFF negative.
            return (short) ((data[pos] & 0xFF) | (data[pos + 1] & 0xFF) << 8);
        }
        return (short) ((data[pos] & 0xFF) << 8 | (data[pos + 1] & 0xFF));
    }

    /** Big-endian, the order saveSettings writes. */
    public static int readInt(byte[] data, int pos) {
        // Masking with 0xFF stops sign extension, so a byte 0x80 adds 128 rather than -128.
        return (data[pos] & 0xFF) << 24 | (data[pos + 1] & 0xFF) << 16 | (data[pos + 2] & 0xFF) << 8 | (data[pos + 3] & 0xFF);
    }

    public static void writeShort(byte[] data, int pos, short value) {
        // Always writes big-endian, the order readShort reads when littleEndian is false.
        data[pos] = (byte) (value >> 8);
        data[pos + 1] = (byte) value;
    }

    public static void writeInt(byte[] data, int pos, int value) {
        data[pos] = (byte) (value >>> 24);
        data[pos + 1] = (byte) (value >> 16);
        data[pos + 2] = (byte) (value >> 8);
        data[pos + 3] = (byte) value;
    }
}
