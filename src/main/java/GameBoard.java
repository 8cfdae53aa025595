import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * The game's rules, called by the shell (GameCanvas2) and the menus (GameScreen): levels of
 * platforms where the player blows bubbles that trap the monsters, then pops them for points.
 * Positions are Game's fixed point (8 fraction bits); a thing's position is the middle of its
 * feet.
 */
final class GameBoard {

    public static boolean arcadeMode;
    public static boolean practiceMode;
    public static boolean practiceStarted;
    /** Set when the level was cleared in under FAST_FRAMES frames. */
    public static boolean fastMode;
    /** Arcade speed, chosen in regs[15] on the in-game menu's page 5. */
    public static int difficulty;
    public static int speedSetting;
    public static int worldIndex;
    public static int levelNumber;
    public static int pendingSlot;
    public static int currentSlot;
    /** Monsters still in the level. */
    public static int activeCount;
    /** The score the level restarts with. */
    public static int score;
    public static boolean soundOn;
    public static boolean bossActive;
    public static boolean playing;
    /** Text id of the message shown while Game.messageTimer runs. */
    public static int messageId;
    public static boolean levelFinished;
    public static boolean continueFlag;
    /** Set by the pause key; the next frame opens the pause menu (screen 7). */
    public static boolean pauseMenuShown;
    public static int unlockedLevel;
    /** Per hero: walking speed, jump speed, bubble range, bubble rate. */
    public static int[] characterStats = {64, 0x880, 6, 150, 112, 0x880, 3, 300, 80, 0x900, 11, 200, 96, 0x8C0, 9, 250};

    private static final int GRAVITY = 0x80;
    private static final int MAX_FALL = 0x800;
    private static final int BUBBLE_SPEED = 0x400;
    private static final int FAST_FRAMES = 900;
    /** Lives at the start of a game, as the menu's restart gives them. */
    private static final int LIVES = 6;

    /** The levels of the loaded world, each its rows of text. */
    private static Vector levels;
    private static int startX;
    private static int startY;
    private static int frames;
    private static int cooldown;

    /**
     * Step 0 of loading screen 5 picks the world and level of a new game, step 1 loads them and
     * step 3 starts the level.
     */
    public static void loadStage(int step) {
        switch (step) {
            case 0:
                Game.levelMode = 0;
                Game.player[17] = LIVES;
                score = 0;
                levelNumber = 0;
                pendingSlot = 0;
                difficulty = 0;
                if (arcadeMode) {
                    worldIndex = MathUtil.randomBetween(7, 10);
                } else if (practiceMode) {
                    if (practiceStarted) {
                        worldIndex = GameScreen.settings[10];
                        practiceStarted = false;
                    }
                } else {
                    firstLevelNotDone();
                }
                break;
            case 1:
                loadWorld(worldIndex);
                loadLevel(levelNumber);
                break;
            case 3:
                startLevel(true);
                break;
            default:
                break;
        }
    }

    /** Story: the first level, world by world, not yet marked complete (the first when all are). */
    private static void firstLevelNotDone() {
        for (int world = 0; world < 4; world++) {
            loadWorld(world);
            for (int level = 0; level < levels.size(); level++) {
                if (!GameScreen.isLevelComplete(world, level)) {
                    worldIndex = world;
                    levelNumber = level;
                    return;
                }
            }
        }
        worldIndex = 0;
    }

    /** Reads /level&lt;world&gt;.txt: levels of text rows, separated by blank lines. */
    public static void loadWorld(int world) {
        worldIndex = world;
        if (arcadeMode) {
            speedSetting = difficulty = GameScreen.regs[15];
        }
        levels = new Vector();
        byte[] data = ResourceLoader.loadBytes("/level" + world + ".txt");
        Vector rows = new Vector();
        int start = 0;
        for (int i = 0; i <= data.length; i++) {
            if (i == data.length || data[i] == '\n') {
                if (i > start) {
                    rows.addElement(new String(data, start, i - start));
                } else if (rows.size() > 0) {
                    levels.addElement(rows);
                    rows = new Vector();
                }
                start = i + 1;
            }
        }
        if (rows.size() > 0) {
            levels.addElement(rows);
        }
    }

    /**
     * Builds level n of the loaded world: '1'..'9' are tiles, 'P' the player's start, 'a'..'d'
     * monsters of kinds 0, 2, 4 and 6.
     */
    public static void loadLevel(int level) {
        levelNumber = level;
        pendingSlot = level;
        Vector rows = (Vector) levels.elementAt(level);
        int w = ((String) rows.elementAt(0)).length();
        int h = rows.size();
        int[] cells = new int[2 + w * h];
        cells[0] = w;
        cells[1] = h;
        int monsters = 0;
        for (int y = 0; y < h; y++) {
            String row = (String) rows.elementAt(y);
            for (int x = 0; x < w; x++) {
                char c = row.charAt(x);
                if (c >= '1' && c <= '9') {
                    cells[2 + y * w + x] = c - '0';
                } else if (c >= 'a' && c <= 'd') {
                    monsters++;
                }
            }
        }
        Game.tileHeights[0] = cells;
        Game.overlayHeights[0] = null;
        Game.layerWidths[0] = Game.mapColumns = Game.overlayStride = w;
        Game.layerHeights[0] = Game.mapRows = h;
        Game.enemies = new int[monsters * 21];
        Game.enemyCount = 0;
        for (int y = 0; y < h; y++) {
            String row = (String) rows.elementAt(y);
            for (int x = 0; x < w; x++) {
                char c = row.charAt(x);
                int fx = Game.tileToPixel(x) + 8 << 8;
                int fy = Game.tileToPixel(y + 1) << 8;
                if (c == 'P') {
                    startX = fx;
                    startY = fy;
                } else if (c >= 'a' && c <= 'd') {
                    int base = 21 * Game.enemyCount++;
                    Game.enemies[base] = fx;
                    Game.enemies[base + 1] = fy;
                    Game.enemies[base + 12] = (x & 1) == 0 ? 1 : -1;
                    Game.enemies[base + 14] = (c - 'a') * 2;
                }
            }
        }
        activeCount = Game.enemyCount;
        for (int i = 0; i < Game.bubbles.length; i++) {
            Game.bubbles[i] = 0;
        }
        for (int i = 0; i < Game.pickups.length; i++) {
            Game.pickups[i] = 0;
        }
    }

    /**
     * Puts the player at the level's start and hands the world to WorldView; a fresh start also
     * sets the score to the one the level restarts with.
     */
    public static void startLevel(boolean fresh) {
        if (fresh) {
            Game.player[14] = score;
        }
        Game.player[0] = startX;
        Game.player[1] = startY;
        Game.player[2] = 0;
        Game.player[3] = 0;
        Game.player[12] = 1;
        Game.player[22] = 0;
        levelFinished = false;
        playing = true;
        frames = 0;
        soundOn = SoundManager.isSoundOn();
        if (!arcadeMode && worldIndex < 4) {
            GameScreen.settings[50] = worldIndex * 10 + levelNumber;
        }
        WorldView.trackPoints = Game.player;
        WorldView.trackIndex = 0;
        WorldView.loadTiles(worldIndex);
        WorldView.initTileCache(0, 0, 0, true);
        WorldView.firstFrame = true;
        WorldView.forceRedraw = true;
        sound(8);
    }

    /**
     * After the level-end page: the next level, the next world after a world's last level; past
     * the last level of the story (or of the practice world) the game is over, won.
     */
    public static void resumeGame() {
        score = Game.player[14];
        if (levelNumber + 1 < levels.size()) {
            loadLevel(levelNumber + 1);
        } else if (!practiceMode && worldIndex < 3) {
            loadWorld(worldIndex + 1);
            loadLevel(0);
            sound(9);
        } else {
            playing = false;
            GameCanvas2.setScreen(9);
            return;
        }
        startLevel(false);
    }

    /** Plays the level again from its start. */
    public static void reset() {
        loadLevel(levelNumber);
        startLevel(true);
    }

    /** At the level's end: no message, no blinking, the bubble ready. */
    public static void resetGameState() {
        Game.messageTimer = 0;
        Game.player[22] = 0;
        cooldown = 0;
    }

    public static void unloadLevel() {
        playing = false;
        levels = null;
        Game.enemies = new int[0];
        Game.enemyCount = 0;
        Game.tileHeights[0] = null;
    }

    /** Shows text id message for ticks frames. */
    public static void showMessage(int message, int ticks) {
        messageId = message;
        Game.messageTimer = ticks;
    }

    /** A key press: in a level, the pause key asks for the pause menu. */
    public static void processKeySequence(int key) {
        if (GameCanvas2.getScreen() == 6 && key == Canvas.KEY_POUND) {
            pauseMenuShown = true;
        }
    }

    private static void sound(int track) {
        if (soundOn) {
            SoundManager.playTrack(track, 0);
        }
    }

    /** The tile at a pixel, 0 outside the map. */
    private static int cell(int x, int y) {
        int col = Game.pixelToTile(x);
        int row = Game.pixelToTile(y);
        if (x < 0 || y < 0 || col >= Game.mapColumns || row >= Game.mapRows) {
            return 0;
        }
        return Game.tileHeights[0][2 + row * Game.mapColumns + col];
    }

    /**
     * Moves a record (x, y, vx, vy at 0..3) one frame: gravity, then a landing on the tile under
     * its feet when it falls onto one; tiles are passed from below. Returns true when standing.
     */
    private static boolean fall(int[] r, int base) {
        r[base + 3] = MathUtil.min(r[base + 3] + GRAVITY, MAX_FALL);
        int x = Game.fixedToPixel(r[base]);
        int before = Game.fixedToPixel(r[base + 1]);
        r[base + 1] += r[base + 3];
        int after = Game.fixedToPixel(r[base + 1]);
        int top = Game.alignToTile(after);
        if (r[base + 3] >= 0 && before <= top && (cell(x - 6, top) != 0 || cell(x + 6, top) != 0)) {
            r[base + 1] = top << 8;
            r[base + 3] = 0;
            return true;
        }
        return false;
    }

    /** Keeps x inside the map's walls; returns true when it was pushed back. */
    private static boolean wall(int[] r, int base) {
        int min = Game.tileToPixel(1) + 8 << 8;
        int max = Game.tileToPixel(Game.mapColumns - 1) - 8 << 8;
        if (r[base] < min || r[base] > max) {
            r[base] = r[base] < min ? min : max;
            return true;
        }
        return false;
    }

    private static boolean touches(int[] a, int ai, int[] b, int bi, int reach) {
        return Math.abs(a[ai] - b[bi]) < reach << 8 && Math.abs(a[ai + 1] - b[bi + 1]) < reach << 8;
    }

    /** One frame of a level (screen 6). */
    public static void update(boolean handleInput) {
        if (pauseMenuShown) {
            pauseMenuShown = false;
            GameCanvas2.setScreen(7);
            return;
        }
        if (!playing) {
            return;
        }
        frames++;
        if (Game.messageTimer > 0) {
            Game.messageTimer--;
        }
        updatePlayer(handleInput ? SoundManager.keyState | GameCanvas2.lastKeys : 0, handleInput ? GameCanvas2.lastKeys : 0);
        updateBubbles();
        updateEnemies();
        updatePickups();
        if (activeCount == 0 && playing && !pickupsLeft()) {
            finishLevel();
        }
    }

    private static void updatePlayer(int held, int pressed) {
        int[] p = Game.player;
        int stats = Game.characterIndex << 2;
        p[2] = 0;
        if ((held & 1) != 0) {
            p[2] = -characterStats[stats] * 5;
            p[12] = -1;
        } else if ((held & 2) != 0) {
            p[2] = characterStats[stats] * 5;
            p[12] = 1;
        }
        p[0] += p[2];
        wall(p, 0);
        boolean standing = fall(p, 0);
        if (standing && (pressed & 4) != 0) {
            p[3] = -characterStats[stats + 1];
            sound(4);
        }
        if (cooldown > 0) {
            cooldown--;
        }
        if ((pressed & 0x50) != 0 && cooldown == 0) {
            blow(stats);
        }
        p[4]++;
        p[6] = cooldown > 6 ? 4 : !standing ? (p[3] < 0 ? 2 : 3) : p[2] != 0 ? 1 : 0;
        if (p[22] > 0) {
            p[22]--;
        }
    }

    /** A bubble from the player's mouth, flying the way the player faces. */
    private static void blow(int stats) {
        for (int i = 0; i < 10; i++) {
            int base = i * 18;
            if ((Game.bubbles[base + 13] & 1) == 0) {
                Game.bubbles[base] = Game.player[0] + Game.player[12] * (12 << 8);
                Game.bubbles[base + 1] = Game.player[1] - (8 << 8);
                Game.bubbles[base + 2] = Game.player[12] * BUBBLE_SPEED;
                Game.bubbles[base + 3] = 0;
                Game.bubbles[base + 4] = 0;
                Game.bubbles[base + 6] = 0;
                Game.bubbles[base + 13] = 1;
                Game.bubbles[base + 15] = 8 + characterStats[stats + 2];
                Game.bubbles[base + 16] = 120;
                cooldown = 12 - characterStats[stats + 3] / 48;
                sound(3);
                return;
            }
        }
    }

    private static void updateBubbles() {
        int[] b = Game.bubbles;
        for (int i = 0; i < 10; i++) {
            int base = i * 18;
            if ((b[base + 13] & 1) == 0) {
                continue;
            }
            b[base + 4]++;
            if (b[base + 15] > 0) {
                b[base] += b[base + 2];
                if (wall(b, base) || --b[base + 15] == 0) {
                    b[base + 15] = 0;
                    b[base + 6] = 1;
                }
            } else if (Game.fixedToPixel(b[base + 1]) > 40) {
                b[base + 1] -= 0x80;
            }
            if (--b[base + 16] == 0) {
                b[base + 13] = 0;
                continue;
            }
            for (int e = 0; e < Game.enemyCount; e++) {
                int eb = e * 21;
                if (Game.enemies[eb + 13] == 0 && touches(b, base, Game.enemies, eb, 16)) {
                    Game.enemies[eb + 13] = 20;
                    Game.enemies[eb + 15] = 240 - difficulty * 40;
                    Game.enemies[eb + 6] = 0;
                    b[base + 13] = 0;
                    break;
                }
            }
        }
    }

    private static void updateEnemies() {
        int[] e = Game.enemies;
        for (int i = 0; i < Game.enemyCount; i++) {
            int base = i * 21;
            e[base + 4]++;
            if (e[base + 13] == 3) {
                continue;
            }
            if (e[base + 13] == 20) {
                if (Game.fixedToPixel(e[base + 1]) > 56) {
                    e[base + 1] -= 0x60;
                }
                if (--e[base + 15] == 0) {
                    e[base + 13] = 0;
                    e[base + 3] = 0;
                }
            } else {
                e[base] += e[base + 12] * (0x100 + difficulty * 0x60);
                boolean turn = wall(e, base);
                if (fall(e, base) && cell(Game.fixedToPixel(e[base]) + e[base + 12] * 10, Game.fixedToPixel(e[base + 1])) == 0 || turn) {
                    e[base + 12] = -e[base + 12];
                }
            }
            if (touches(Game.player, 0, e, base, 16)) {
                if (e[base + 13] == 20) {
                    pop(base);
                } else if (Game.player[22] <= 0) {
                    loseLife();
                }
            }
        }
    }

    /** A trapped monster touched: it is gone, scores 100 and drops fruit (a gem from the bigger ones). */
    private static void pop(int base) {
        Game.enemies[base + 13] = 3;
        activeCount--;
        Game.player[14] += 100;
        sound(7);
        for (int i = 0; i < 20; i++) {
            int pb = i * 17;
            if (Game.pickups[pb + 13] == 0) {
                int kind = Game.enemies[base + 14] >= 4 ? MathUtil.randomBetween(50, 54) : MathUtil.random(8);
                Game.pickups[pb] = Game.enemies[base];
                Game.pickups[pb + 1] = Game.enemies[base + 1];
                Game.pickups[pb + 3] = -0x300;
                Game.pickups[pb + 13] = 1;
                Game.pickups[pb + 14] = kind;
                Game.pickups[pb + 15] = 300;
                Game.pickups[pb + 16] = kind >= 50 ? 1000 : (kind + 1) * 100;
                return;
            }
        }
    }

    private static void loseLife() {
        Game.player[17]--;
        Game.player[22] = 60;
        sound(2);
        if (Game.player[17] < 0) {
            playing = false;
            sound(5);
            GameCanvas2.setScreen(9);
        }
    }

    private static void updatePickups() {
        int[] k = Game.pickups;
        for (int i = 0; i < 20; i++) {
            int base = i * 17;
            if (k[base + 13] == 1) {
                fall(k, base);
                if (touches(Game.player, 0, k, base, 16)) {
                    Game.player[14] += k[base + 16];
                    k[base + 13] = 3;
                    k[base + 15] = 30;
                    sound(6);
                } else if (--k[base + 15] == 0) {
                    k[base + 13] = 0;
                }
            } else if (k[base + 13] == 3) {
                k[base + 1] -= 0x100;
                if (--k[base + 15] == 0) {
                    k[base + 13] = 0;
                }
            }
        }
    }

    private static boolean pickupsLeft() {
        for (int i = 0; i < 20; i++) {
            if (Game.pickups[i * 17 + 13] != 0) {
                return true;
            }
        }
        return false;
    }

    /** Every monster popped and every fruit gone: the level is done. */
    private static void finishLevel() {
        playing = false;
        levelFinished = true;
        fastMode = frames < FAST_FRAMES;
        if (!arcadeMode && worldIndex < 4) {
            unlockedLevel = MathUtil.max(unlockedLevel, worldIndex * 10 + levelNumber + 1);
            GameScreen.markLevelComplete(worldIndex, levelNumber);
        }
        sound(10);
        GameCanvas2.setScreen(10);
    }
}
