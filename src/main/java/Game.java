/**
 * The world model that WorldView draws: fixed point with 8 fraction bits, 16-pixel tiles.
 */
final class Game {

    public static int[] player = new int[24];
    public static int[] bubbles = new int[10 * 18];
    public static int[] enemies = new int[0];
    public static int enemyCount;
    public static int[] pickups = new int[20 * 17];
    public static int[] objects = new int[31 * 22];
    public static int objectCount;
    public static int[] headEffects = new int[30 * 16];
    public static int[] switches = new int[4 * 12];
    public static int[] chasers = new int[30 * 22];
    public static int[] roadParts = new int[15 * 15];
    public static int[] roadRider = new int[15];
    public static int[] bossState = new int[21];
    /** Per layer: width and height in tiles, then one cell per tile (a tile index, 0 empty). */
    public static int[][] tileHeights = new int[1][];
    public static int[][] overlayHeights = new int[1][];
    public static int[] layerWidths = new int[1];
    public static int[] layerHeights = new int[1];
    public static int overlayStride;
    public static int mapColumns;
    public static int mapRows;
    /** Camera bounds in fixed point, -1 when off. */
    public static int boundLeft = -1;
    public static int boundTop = -1;
    public static int boundRight = -1;
    public static int boundBottom = -1;
    public static int levelMode;
    public static int sceneId;
    public static int stage;
    public static int characterIndex;
    public static boolean hudHidden;
    public static int counterBlink;
    public static boolean powerUpActive;
    public static int powerUpType;
    public static int powerUpCount;
    public static int powerUpTimer;
    public static int shieldTimer;
    public static int messageTimer;
    public static int chaseLine;

    public static int fixedToPixel(int value) {
        return value >> 8;
    }

    public static int tileToPixel(int tile) {
        return tile << 4;
    }

    public static int pixelToTile(int pixel) {
        return pixel >> 4;
    }

    /** Rounds down to a multiple of 16. */
    public static int alignToTile(int pixel) {
        return pixel & ~15;
    }

    public static int tileOffset(int pixel) {
        return pixel & 15;
    }
}
