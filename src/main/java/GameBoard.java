/**
 * The game's rules, called by the shell (GameCanvas2) and the menus (GameScreen).
 */
final class GameBoard {

    public static boolean arcadeMode;
    public static boolean practiceMode;
    public static boolean practiceStarted;
    public static boolean fastMode;
    public static int difficulty;
    public static int speedSetting;
    public static int worldIndex;
    public static int levelNumber;
    public static int pendingSlot;
    public static int currentSlot;
    public static int activeCount;
    public static int score;
    public static boolean soundOn;
    public static boolean bossActive;
    public static boolean playing;
    public static int lastKey;
    public static boolean levelFinished;
    public static boolean continueFlag;
    public static boolean pauseMenuShown;
    public static int unlockedLevel;
    public static int[] characterStats = new int[16];

    public static void loadStage(int step) {
    }

    public static void update(boolean handleInput) {
    }

    public static void processKeySequence(int key) {
    }

    public static void loadWorld(int world) {
    }

    public static void loadLevel(int level) {
    }

    public static void startLevel(boolean fresh) {
    }

    public static void resumeGame() {
    }

    public static void reset() {
    }

    public static void resetGameState() {
    }

    public static void unloadLevel() {
    }

    public static void pressKey(int message, int ticks) {
    }
}
