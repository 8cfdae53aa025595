/*
 * Runs data-driven menu screens: a binary menu file supplies sprites, a page table, layout trees,
 * draw commands and key scripts, and all state lives in static fields shared between calls. init
 * must run once first to load saved settings, the language and soft-key icon sizes; enterMode step
 * 0 and then step 1 load a menu and open its first page. handleKeys runs the selected item's
 * script against the highest-priority key, changing registers, settings or pages, and steps the
 * particles and the spring. paintScreen redraws the page by walking layout nodes over a freshly
 * patched copy of the draw commands. Settings, two score tables and level bits persist in the
 * "BBF" record.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameScreen {
    /**
     * Number of full redraws still pending. paintScreen draws only while it is positive and takes
     * one off per call, so setting it to 10 or 1 forces that many drawn frames.
     */
    public static int repaintFrames;
    /**
     * Number of the loaded menu file. It builds the file name in enterMode and picks the
     * menu-specific branches in drawing, key handling and page setup; menus 1, 2 and 3 have their
     * own cases.
     */
    private static int menuId;
    /**
     * Reused for the menu file name and for sprite names while the sprite list is read.
     */
    private static StringBuffer nameBuffer;
    private static StringBuffer paletteName;
    /**
     * Whole loaded menu file. Its header holds 2-byte little-endian offsets: bytes 2-3 the page
     * table, 4-5 the sub-layout table, 6-7 the draw-command block, 8-9 the style table, 12-13 the
     * sprite list; byte 16 is the default page.
     */
    private static byte[] dataFile;
    /**
     * Read cursor of readByte, readShort and readString; it walks the sprite list, page layouts
     * and patch lists.
     */
    private static int layoutPos;
    /**
     * Read cursor of readScriptByte and readScriptInt, used for page records, bindings and item
     * scripts.
     */
    private static int scriptPos;
    private static int subLayoutTablePos;
    private static int drawCmdBlockStartPos;
    /**
     * Start of the 6-byte text style entries; it also marks the end of the draw-command block that
     * copyDrawCommands copies.
     */
    private static int styleTablePos;
    /**
     * Offset of the current page record in dataFile, or -1 when the page number is past the page
     * table, which stops drawing and binding loads.
     */
    private static int pageStartPos;
    /**
     * Working copy of the draw-command block. It begins with a table of 2-byte little-endian
     * offsets indexed by element number; each command starts with its opcode byte and a visible
     * byte. applyPatches writes into it and copyDrawCommands restores it.
     */
    private static byte[] drawCommands;
    /**
     * Left and right soft-key codes, kept as bytes so only their low byte reaches iconFrameForKey.
     */
    private static byte[] softKeys = new byte[2];
    /**
     * Scratch label reused by buildTextLabel for every text drawn, so its contents are valid only
     * until the next text is built.
     */
    private static TextLabel textLabel;
    /**
     * Digit buffer for number commands (opcode 12); 128 chars is far above any digit count a byte
     * can give.
     */
    private static char[] numberChars;
    /**
     * Drawing target used by drawLabel and drawElement. paintScreen sets it each call,
     * drawLabelWithClip swaps it briefly, and renderTitle leaves it on the title image.
     */
    private static Graphics graphics;
    private static Sprite[] sprites;
    /**
     * Result of SoundPlayer.wrapLines: entry 0 is the line count and the line entries follow.
     */
    private static short[] wrappedLines;
    private static int scrollOffset;
    private static int scrollLineCount;
    private static int visibleLines;
    /**
     * Key of the last wrapped text, command offset << 16 | (text id + argument); -1 forces the
     * next opcode 8 draw to wrap again.
     */
    private static int wrappedTextId;
    /**
     * 256 persisted values. Slots used here include 0 language, 1 and 2 sound and vibration (0
     * means on where showPage writes them), 3, 4, 10, 50, 52, 53-56 per-world level bit masks,
     * 58-62, 70-74 main scores and 75-79 secondary scores.
     */
    public static int[] settings;
    /**
     * Page registers. showPage zeroes them, page bindings load them, patches copy them into draw
     * commands and script commands step them.
     */
    public static int[] regs;
    /**
     * Per-register flags loaded from bindings: bits 0-5 the range limit for script steps, bit 6
     * binds the register to a settings slot, bit 7 makes steps wrap instead of clamp.
     */
    private static byte[] regFlags;
    /**
     * Index of the selected item among selectable sub-layout nodes, counted in draw order; used
     * when layoutMode is not 0.
     */
    private static int selectedItem;
    /**
     * Page mode from byte 8 of the page record. In mode 0 every selectable item is highlighted and
     * axis 1 scrolls with keys 4 and 8; other modes move selectedItem by the header steps, and
     * mode 1 shows text-paging arrows.
     */
    private static int layoutMode;
    /**
     * True only while the highlighted item's sub-layout is being drawn; it swaps in alternate
     * elements and enables highlight patches and side arrows.
     */
    private static boolean highlightActive;
    /**
     * Position of the highlighted item's script, set while drawing and run by handleKeys; -1 after
     * showPage until the next draw.
     */
    private static int selectedScriptPos;
    /**
     * Page that script commands of types 2 and 3 return to.
     */
    private static int previousPage;
    public static int currentPage;
    /**
     * Two 5-int scroll axes, axis 0 at 0 and axis 1 at 5: current index, pixel offset taken from
     * the position table, maximum index or -1 when absent, a viewport size, and the offset of the
     * 2-byte position table.
     */
    private static int[] scrollState = new int[10];
    private static int spareCounter = 0;
    /**
     * Scratch rectangle for drawLayoutNode, shared by every nested call; each call reads its
     * values before drawing children, which overwrite it.
     */
    private static int[] rectBuf = new int[8];
    private static boolean contentLoaded;
    /**
     * Off-screen 360x40 image holding the title text; drawTitleBar copies it to the screen.
     */
    private static Image titleImage;
    private static Graphics titleGraphics;
    /**
     * Height of the rendered title; 0 means not rendered, which makes renderTitle draw again.
     */
    private static int titleHeight;
    private static int[] tmpByteBuf;
    /**
     * Style and palette last selected, so selectTextStyle skips repeated palette switches.
     */
    private static int currentTextStyle;
    private static int currentTextPalette;
    private static int spareIndex = 0;
    /**
     * Active language index; -1 until a language is loaded.
     */
    private static int languageIndex = -1;
    /**
     * True when no language was stored, so menu 2 opens on its default page.
     */
    private static boolean languageUnset;
    /**
     * Music flag, saved in byte 1 of the record.
     */
    private static boolean musicOn = false;
    public static boolean vibrationOn = false;
    private static final int particleCount;
    /**
     * particleCount evaluates to 8, since parseInt("0") is 0. Each particle holds x, y, an
     * animation counter and a state: 0-3 rising, 4 and 5 ending; y at or below -20 marks a free
     * slot.
     */
    private static int[][] particles = new int[particleCount = Integer.parseInt("0") == 0 ? 8
            : Integer.parseInt("0") < 0 ? 0 : Integer.parseInt("0")][4];
    /**
     * Ticks until the next particle may be spawned.
     */
    private static int particleSpawnTimer;
    /**
     * x of the last spawned particle, kept so the next one starts at least 20 pixels away.
     */
    private static int lastParticleX;
    /**
     * Soft-key and arrow icons loaded from "/m_sft": frames 0-6 are soft-key icons, 7-10 the
     * scroll and side arrows.
     */
    private static Animation frameSet;
    /**
     * Icon cell sizes measured in init over frames 0-10, with margins added.
     */
    private static int iconRowHeight;
    private static int iconColumnWidth;
    private static int arrowIconWidth;
    /**
     * Size of frame 9, used to space the side arrows from text and boxes.
     */
    private static int scrollIconWidth;
    private static int scrollIconHeight;
    /**
     * Which vertical scroll arrows paintScreen draws, set by updateArrowFlags.
     */
    private static boolean hasUpArrow;
    private static boolean hasDownArrow;
    private static int spareValue = 0;
    /**
     * Five three-letter names paired in order with the scores in settings 70-74.
     */
    private static TextLabel[] highScoreNames;
    /**
     * Five three-letter names paired with the scores in settings 75-79.
     */
    private static TextLabel[] secondaryRecordNames;
    /**
     * Rank 0-4 of the score just inserted by insertHighScore, or -1 when none; name-entry handlers
     * edit this row.
     */
    public static int newEntryRank;
    /**
     * Spring constants for the 8.8 fixed-point step in handleKeys: stiffness 20, damping 192/256,
     * so velocity keeps three quarters each tick.
     */
    private static int springStiffness = 20;
    private static int springDamping = 192;
    /**
     * One-element spring state. springTargets[0] also acts as a flag: nonzero puts the name-entry
     * pages into their confirm state.
     */
    private static int[] springPositions;
    private static int[] springTargets;
    private static int[] springVelocities;

    // Maps a soft key code to its icon frame, -1 for none.
    private static final int iconFrameForKey(int keyCode) {
        // Only the low byte counts, matching the byte-sized softKeys entries; codes 26 and 106
        // share frame 2, and any unlisted code shows no icon.
        switch (keyCode & 0xff) {
            case 26:
            case 106:
                return 2;
            case 28:
                return 4;
            case 29:
                return 1;
            case 33:
                return 0;
            case 42:
                return 3;
            case 43:
                return 5;
            case 139:
                return 6;
            default:
                return -1;
        }
    }

    /**
     * Must run once before enterMode. It allocates the settings and name tables, seeds default
     * scores, then lets loadSettings overwrite them from the record, sets up the language and
     * measures the soft-key icons.
     */
    public static void init(GameCanvas2 gc) {
        new Random();
        GameScreen.nameBuffer = new StringBuffer(32);
        GameScreen.paletteName = new StringBuffer(32);
        // The title image spans the full 360-pixel screen width and 40 pixels of height;
        // renderTitle draws into it through titleGraphics.
        GameScreen.titleGraphics = (GameScreen.titleImage = Image.createImage(360, 40)).getGraphics();
        GameScreen.settings = new int[256];
        for (int i = 0; i < 256; ++i) {
            GameScreen.settings[i] = 0;
        }
        (GameScreen.highScoreNames = new TextLabel[]{new TextLabel(3, 1), new TextLabel(3, 1), new TextLabel(3, 1), new TextLabel(3, 1), new TextLabel(3, 1)})[0].append("AXE");
        GameScreen.highScoreNames[1].append("BEE");
        GameScreen.highScoreNames[2].append("COD");
        GameScreen.highScoreNames[3].append("DEW");
        GameScreen.highScoreNames[4].append("ELF");
        (GameScreen.secondaryRecordNames = new TextLabel[]{new TextLabel(3, 1), new TextLabel(3, 1), new TextLabel(3, 1), new TextLabel(3, 1), new TextLabel(3, 1)})[0].append("AXE");
        GameScreen.secondaryRecordNames[1].append("BEE");
        GameScreen.secondaryRecordNames[2].append("COD");
        GameScreen.secondaryRecordNames[3].append("DEW");
        GameScreen.secondaryRecordNames[4].append("ELF");
        // Default main scores in descending order, the order insertHighScore relies on when
        // looking for the first lower score.
        GameScreen.settings[70] = 700000;
        GameScreen.settings[71] = 600000;
        GameScreen.settings[72] = 500000;
        GameScreen.settings[73] = 250000;
        GameScreen.settings[74] = 100000;
        // loaded is true when loadSettings read a record. Then the stored language in settings[0]
        // is used; otherwise -1 makes initLanguage treat the language as unset and map it to 0.
        boolean loaded = !GameScreen.loadSettings();
        GameScreen.languageUnset = GameScreen.initLanguage(loaded ? GameScreen.settings[0] : -1);
        (GameScreen.frameSet = Animation.load("/m_sft")).getFrameHeight(0, 0, 6);
        // The widest and tallest of frames 0-10 size one common icon cell, so icons of different
        // sizes line up.
        for (int i = 0; i < 11; ++i) {
            GameScreen.iconRowHeight = MathUtil.max(GameScreen.iconRowHeight, GameScreen.frameSet.getFrameHeight(i, 0, 6));
            GameScreen.iconColumnWidth = MathUtil.max(GameScreen.iconColumnWidth, GameScreen.frameSet.getFrameWidth(i, 0, 6));
        }
        // Adds a 2-pixel margin and then 17 more to the row height: a tallest frame of 20 gives
        // 22, then 39. paintScreen then puts the arrows at 400 - 39/2 + 1 = 382.
        GameScreen.iconRowHeight = (GameScreen.iconRowHeight += 2) + 17;
        GameScreen.iconColumnWidth += 2;
        // Width of frame 7, the first vertical arrow; paintScreen uses it to place one or two
        // arrows around x 180.
        GameScreen.arrowIconWidth = GameScreen.frameSet.getFrameWidth(7, 0, 6);
        GameScreen.frameSet.getFrameHeight(7, 0, 6);
        // Size of frame 9, the first side arrow; drawElement spaces side arrows by this width and
        // menu 3 raises them by a quarter of the height.
        GameScreen.scrollIconWidth = GameScreen.frameSet.getFrameWidth(9, 0, 6);
        GameScreen.scrollIconHeight = GameScreen.frameSet.getFrameHeight(9, 0, 6);
    }

    /**
     * Loads menu text for languageIndex, so it must run after that index changes: menu 1 uses text
     * bank 3, menu 3 bank 4, other menus only switch language.
     */
    private static void loadMenuText() {
        SoundPlayer.setLanguage(GameScreen.languageIndex);
        if (menuId == 1) {
            SoundPlayer.loadTextBank(3);
            return;
        }
        if (menuId == 3) {
            SoundPlayer.loadTextBank(4);
        }
    }

    /**
     * Step 0 loads the menu file and its sprites for menu data, step 1 builds the draw buffer and
     * opens the first page, and step 2 only resets the spring arrays. Any exception or error sets
     * GameCanvas2.initError to 1 and leaves the state partly built.
     */
    public static void enterMode(int menu, int step, int startPage) {
        try {
            switch (step) {
                case 0: {
                    // Per-menu buffers are reallocated here; releaseResources drops them, so step
                    // 0 must run again after a release.
                    GameScreen.menuId = menu;
                    GameScreen.numberChars = new char[128];
                    GameScreen.regs = new int[256];
                    GameScreen.regFlags = new byte[256];
                    GameScreen.wrappedLines = new short[128];
                    GameScreen.textLabel = new TextLabel();
                    // -1 forces selectTextStyle to select a palette for the first label.
                    GameScreen.currentTextStyle = -1;
                    GameScreen.currentTextPalette = -1;
                    GameScreen.contentLoaded = false;
                    GameScreen.nameBuffer.setLength(0);
                    // Digits 5 and 6 of "/menu00.bin" are replaced by the two decimal digits of
                    // the menu number: menu 7 loads "/menu07.bin".
                    GameScreen.nameBuffer.insert(0, "/menu00.bin");
                    GameScreen.nameBuffer.setCharAt(5, (char)(48 + menuId / 10));
                    GameScreen.nameBuffer.setCharAt(6, (char)(48 + menuId % 10));
                    GameScreen.dataFile = ResourceLoader.loadBytes(GameScreen.nameBuffer.toString());
                    GameScreen.loadMenuText();
                    // Bytes 12-13 give the sprite list, so layoutPos points there and readByte and
                    // readString walk it.
                    GameScreen.layoutPos = GameScreen.dataFile[12] & 0xFF | (GameScreen.dataFile[13] & 0xFF) << 8;
                    int spCount;
                    // Sprite list: a count byte, then per sprite three zero-terminated strings,
                    // the image name, a palette file name and a third that is read and skipped.
                    GameScreen.sprites = new Sprite[spCount = GameScreen.readByte()];
                    for (int i = 0; i < spCount; ++i) {
                        GameScreen.readString(GameScreen.nameBuffer);
                        GameScreen.readString(GameScreen.paletteName);
                        // An empty image name leaves that slot null.
                        if (GameScreen.nameBuffer.length() > 0) {
                            if (GameScreen.paletteName.length() > 0) {
                                byte[] paletteData;
                                // Palette file: bytes 4-5 little-endian give w, the bytes per
                                // palette, data starts at byte 8, and w/3 colours of 3 bytes each
                                // fit in one palette. A 104-byte file with w 48 gives (104-8)/48 =
                                // 2 palettes of 16 colours.
                                int w = (paletteData = ResourceLoader.loadBytes(GameScreen.paletteName.toString()))[4] & 0xFF | (paletteData[5] & 0xFF) << 8;
                                int n = (paletteData.length - 8) / w;
                                GameScreen.sprites[i] = Sprite.loadWithPalettes(GameScreen.nameBuffer.toString(), paletteData, 8, w / 3, n, true);
                            } else {
                                GameScreen.sprites[i] = Sprite.load(GameScreen.nameBuffer.toString());
                            }
                        }
                        // The third string is consumed only to move layoutPos to the next sprite
                        // record.
                        GameScreen.readString(GameScreen.nameBuffer);
                    }
                    // Single-element spring arrays; showPage writes index 0 on pages 13 and 15, so
                    // they must exist before step 1.
                    GameScreen.springPositions = new int[1];
                    GameScreen.springTargets = new int[1];
                    GameScreen.springVelocities = new int[1];
                    if (menuId == 1) {
                        break;
                    }
                    return;
                }
                case 1: {
                    // drawCommands must hold all the draw commands, from the offset in bytes 6-7 up
                    // to the one in bytes 8-9, because copyDrawCommands copies exactly that range.
                    GameScreen.drawCommands = new byte[(GameScreen.dataFile[8] & 0xFF | (GameScreen.dataFile[9] & 0xFF) << 8)
                            - (GameScreen.dataFile[6] & 0xFF | (GameScreen.dataFile[7] & 0xFF) << 8)];
                    int page;
                    // A page of 0 or less falls back to the file's default page in byte 16. Menu 2
                    // gets 1 when a language is stored, otherwise 0 and thus the default.
                    if ((page = GameScreen.applySoundSetting(menuId, startPage)) <= 0) {
                        page = GameScreen.dataFile[16] & 0xFF;
                    }
                    // showPage needs drawCommands allocated, since paintScreen copies into it; ten
                    // redraws follow the new page.
                    GameScreen.showPage(page);
                    GameScreen.repaintFrames = 10;
                    break;
                }
                case 2: {
                    // Step 2 replaces the spring arrays, dropping any spring position, target and
                    // velocity.
                    GameScreen.springPositions = new int[1];
                    GameScreen.springTargets = new int[1];
                    GameScreen.springVelocities = new int[1];
                    return;
                }
                default: {
                    return;
                }
            }
        }
        catch (Exception ex) {
            GameCanvas2.initError = 1;
            return;
        }
        catch (OutOfMemoryError error) {
            GameCanvas2.initError = 1;
            return;
        }
        catch (Error error) {
            GameCanvas2.initError = 1;
        }
    }

    /**
     * Frees the loaded menu; enterMode step 0 must run again before paintScreen or handleKeys,
     * which index the nulled arrays.
     */
    public static void releaseResources() {
        // For menus 1-3 the title is rendered into the off-screen image while dataFile and
        // textLabel still exist, since renderTitle reads the style table; it draws only when
        // titleHeight is 0.
        if (GameScreen.dataFile != null) {
            switch (GameScreen.menuId) {
                case 1: {
                    GameScreen.renderTitle(2);
                    break;
                }
                case 2: {
                    GameScreen.renderTitle(2);
                    break;
                }
                case 3: {
                    GameScreen.renderTitle(2);
                    break;
                }
                default: {
                    break;
                }
            }
        }
        if (GameScreen.sprites != null) {
            // Each sprite is released and its slot cleared before the array itself is dropped.
            for (int i = 0; i < GameScreen.sprites.length; ++i) {
                if (GameScreen.sprites[i] != null) {
                    GameScreen.sprites[i].release();
                    GameScreen.sprites[i] = null;
                }
            }
        }
        GameScreen.sprites = null;
        GameScreen.dataFile = null;
        GameScreen.textLabel = null;
        GameScreen.drawCommands = null;
        GameScreen.numberChars = null;
        GameScreen.wrappedLines = null;
        GameScreen.regs = null;
        GameScreen.regFlags = null;
        GameScreen.tmpByteBuf = null;
        GameScreen.springVelocities = null;
        GameScreen.springTargets = null;
        GameScreen.springPositions = null;
    }

    /**
     * Called each tick with a key bit mask, merged here with GameCanvas2.lastKeys. Bits 1/2 and
     * 4/8 move along the two axes, 0x40 selects, 0x20 goes back, and 0x80 and 0x100 are extra
     * keys.
     */
    public static void handleKeys(int mask, boolean resumed) {
        if (resumed) {
            repaintFrames = 4;
        }
        int keyPressed;
        // Bit 0x10 also sets 0x40, so both reach the select handlers; 0x10 itself is not in the
        // priority list below.
        if (((keyPressed = mask | GameCanvas2.lastKeys) & 0x10) != 0) {
            keyPressed |= 0x40;
        }
        // Key 0x80 on the name-entry pages (menu 1 page 15, menu 3 page 13) leaves the confirm
        // state and restores soft keys 26 and 27, or becomes key 1 when not confirming; on every
        // other page of those menus it also raises 0x20.
        if ((keyPressed & 0x80) != 0) {
            if (GameScreen.menuId == 1) {
                if (GameScreen.currentPage == 15) {
                    if (GameScreen.springTargets[0] != 0) {
                        GameScreen.springTargets[0] = 0;
                        GameScreen.setKeys(26, 27);
                    } else {
                        keyPressed |= 1;
                    }
                } else {
                    keyPressed |= 0x20;
                }
            }
            if (GameScreen.menuId == 3) {
                if (GameScreen.currentPage == 13) {
                    if (GameScreen.springTargets[0] != 0) {
                        GameScreen.springTargets[0] = 0;
                        GameScreen.setKeys(26, 27);
                    } else {
                        keyPressed |= 1;
                    }
                } else {
                    keyPressed |= 0x20;
                }
            }
        }
        // Keep only the highest-priority key.
        int firstKey;
        // Priority order is 0x40, 0x20, 4, 8, 1, 2, 0x80, 0x100; a mask holding 2 and 8 gives 8.
        int pressed = firstKey = (keyPressed & 0x40) != 0 ? 64
                : (keyPressed & 0x20) != 0 ? 32
                : (keyPressed & 4) != 0 ? 4
                : (keyPressed & 8) != 0 ? 8
                : (keyPressed & 1) != 0 ? 1 : (keyPressed & 2) != 0 ? 2 : (keyPressed & 0x80) != 0 ? 128 : (keyPressed & 0x100) != 0 ? 256 : 0;
        GameScreen.updateArrowFlags();
        // On screen 12 key 0x20 goes to screen 6, and key 0x40 resets GameBoard before going
        // there.
        if (GameCanvas2.getScreen() == 12) {
            if (pressed == 32) {
                GameCanvas2.setScreen(6);
            } else if (pressed == 64) {
                GameBoard.reset();
                GameCanvas2.setScreen(6);
            }
        }
        processing: {
            // The script runs only after a draw has set selectedScriptPos; right after showPage it
            // is -1 and keys only scroll.
            if (GameScreen.selectedScriptPos > 0) {
                GameScreen.scriptPos = GameScreen.selectedScriptPos;
                int runAction = 0;
                int actionId = 0;
                int nextPage = -1;
                int handledKeys = 0;
                int header;
                // The header's top byte is the handler id, 255 meaning none; the low 24 bits hold
                // four signed 6-bit selection steps used further down.
                int handlerId = (header = GameScreen.readScriptInt()) >>> 24;
                // cmdCount counts bytes: a command takes 2, a conditional one 2 more, and types
                // 7-9 one more for the settings slot.
                for (int cmdCount = GameScreen.readScriptByte(); cmdCount > 0; cmdCount -= 2) {
                    int command = GameScreen.readScriptByte();
                    int subCmd = GameScreen.readScriptByte();
                    int subVal = 0;
                    // Bit 7 makes a command conditional: when the register named next is zero, the
                    // alternate byte replaces the argument. Command 0x81 with argument 4, register
                    // 10 and alternate 7 goes to page 7 while regs[10] is 0.
                    if ((command & 0x80) != 0) {
                        int condReg = GameScreen.readScriptByte();
                        subVal = GameScreen.readScriptByte();
                        cmdCount -= 2;
                        if (GameScreen.regs[condReg] == 0) {
                            subCmd = subVal;
                        }
                    }
                    // Low nibble is the command type and bits 4-6 the index of the key bit it
                    // answers to; 0x61 is type 1 fired by key 0x40.
                    int type = command & 0xF;
                    int bit = command >> 4 & 7;
                    // Types 7-9 carry one more byte, the settings slot, which overwrites any
                    // alternate read for a conditional command.
                    if (type == 7 || type == 9 || type == 8) {
                        subVal = GameScreen.readScriptByte();
                        --cmdCount;
                    }
                    // Only commands whose key bit matches the single surviving key run;
                    // handledKeys collects those bits so later steps ignore them.
                    if ((pressed & 1 << bit) != 0) {
                        switch (type) {
                            // Types 0 and 2 first store bound registers to settings, then fall
                            // through: 0 and 1 go to the page in the argument and remember the
                            // current one, 2 and 3 go back to previousPage.
                            case 0:
                                GameScreen.syncRegisters(true);
                            case 1:
                                GameScreen.previousPage = GameScreen.currentPage;
                                nextPage = subCmd;
                                break;
                            case 2:
                                GameScreen.syncRegisters(true);
                            case 3:
                                nextPage = GameScreen.previousPage;
                                break;
                            // Type 4 steps the register up against its limit in regFlags bits 0-5:
                            // with bit 7 it wraps, else it stays at limit-1. With limit 3, value 2
                            // becomes 0 when wrapping, 2 otherwise.
                            case 4:
                                GameScreen.regs[subCmd]++;
                                if (GameScreen.regs[subCmd] >= (GameScreen.regFlags[subCmd] & 0x3F)) {
                                    if ((GameScreen.regFlags[subCmd] & 0x80) == 0) {
                                        GameScreen.regs[subCmd] = (GameScreen.regFlags[subCmd] & 0x3F) - 1;
                                        break;
                                    }
                                    GameScreen.regs[subCmd] -= GameScreen.regFlags[subCmd] & 0x3F;
                                }
                                break;
                            // Type 5 steps down: below 0 it wraps to limit-1 when bit 7 is set,
                            // otherwise it stays at 0.
                            case 5:
                                GameScreen.regs[subCmd]--;
                                if (GameScreen.regs[subCmd] < 0) {
                                    if ((GameScreen.regFlags[subCmd] & 0x80) == 0) {
                                        GameScreen.regs[subCmd] = 0;
                                        break;
                                    }
                                    GameScreen.regs[subCmd] = (GameScreen.regFlags[subCmd] & 0x3F) - 1;
                                }
                                break;
                            // Type 6 stores the registers now and leaves the menu action named by
                            // the argument to run after the loop.
                            case 6:
                                runAction = 1;
                                actionId = subCmd;
                                GameScreen.syncRegisters(true);
                                break;
                            // Types 7-9 write the argument byte as a constant into the settings
                            // slot read above.
                            case 7:
                            case 8:
                            case 9:
                                GameScreen.settings[subVal] = subCmd;
                                break;
                            default:
                                break;
                        }
                        handledKeys |= 1 << bit;
                    }
                }
                // The handler runs before handled keys are removed, so it still sees a key a
                // command already answered.
                if (handlerId != 255) {
                    pressed = GameScreen.handleMenuAction(menuId, pressed, handlerId);
                }
                // Keys consumed by commands are removed so selection and scrolling below do not
                // act on them too.
                pressed &= ~handledKeys;
                // A page change clears the key, because showPage has already reset selection and
                // scroll state for the new page.
                if (nextPage >= 0) {
                    GameScreen.showPage(nextPage);
                    pressed = 0;
                }
                // Actions run after any page change, and break processing skips selection,
                // scrolling and the arrow update for this tick.
                if (runAction != 0) {
                    switch (menuId) {
                        case 1:
                            switch (actionId) {
                                case 0:
                                    // settings[4] picks the game mode: 3 starts practice, 0
                                    // arcade, any other value neither; then screen 5 opens and
                                    // music stops.
                                    if (GameScreen.settings[4] == 3) {
                                        GameBoard.practiceMode = true;
                                        GameBoard.arcadeMode = false;
                                        GameBoard.practiceStarted = true;
                                    } else if (GameScreen.settings[4] == 0) {
                                        GameBoard.practiceMode = false;
                                        GameBoard.arcadeMode = true;
                                    } else {
                                        GameBoard.arcadeMode = false;
                                        GameBoard.practiceMode = false;
                                    }
                                    GameCanvas2.setScreen(5);
                                    SoundManager.stopCurrent();
                                    break;
                                case 1:
                                    // Settings are saved before state 4 is entered.
                                    GameScreen.saveSettings();
                                    GameCanvas2.setState(4);
                                    break;
                                case 2:
                                    GameCanvas2.setScreen(8);
                                    break;
                                case 3:
                                    // regs[120] records whether settings[62] was positive before
                                    // the full reset clears it; then progress and level bits are
                                    // wiped, saved, and page 6 shown.
                                    if (GameScreen.settings[62] > 0) {
                                        GameScreen.regs[120] = 1;
                                    } else {
                                        GameScreen.regs[120] = 0;
                                    }
                                    GameBoard.unlockedLevel = 0;
                                    GameScreen.resetProgress(true);
                                    GameScreen.saveSettings();
                                    GameScreen.showPage(6);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 2:
                            switch (actionId) {
                                case 0:
                                    // Menu 2 action 0 sets musicOn from settings[1], starts track
                                    // 3 when it is on, saves and opens screen 2.
                                    if (GameScreen.musicOn = GameScreen.settings[1] != 0) {
                                        SoundManager.setSoundOn(true);
                                        SoundManager.playTrack(3, 1);
                                    }
                                    GameScreen.saveSettings();
                                    GameCanvas2.setScreen(2);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 3:
                            switch (actionId) {
                                case 0:
                                    GameCanvas2.setScreen(6);
                                    // After a finished level in levelMode 7, page 14 is shown and
                                    // then regs[19] gets the character; the order matters because
                                    // showPage zeroes all registers.
                                    if (GameBoard.levelFinished && Game.levelMode == 7) {
                                        GameScreen.showPage(14);
                                        GameScreen.regs[19] = Game.characterIndex;
                                    }
                                    break;
                                case 1:
                                    // In arcade mode page 15 goes to screen 3 and other pages to
                                    // screen 11; outside arcade the continue flag is cleared and
                                    // screen 3 opens.
                                    if (GameBoard.arcadeMode) {
                                        if (GameScreen.currentPage == 15) {
                                            GameCanvas2.setScreen(3);
                                            break;
                                        }
                                        GameCanvas2.setScreen(11);
                                        break;
                                    }
                                    GameBoard.continueFlag = false;
                                    GameCanvas2.setScreen(3);
                                    break;
                                // Restarts the current level; outside arcade mode player[17]
                                // returns to 6 and the score to 0 first.
                                case 2:
                                    GameCanvas2.setScreen(6);
                                    if (!GameBoard.arcadeMode) {
                                        Game.player[17] = 6;
                                        GameBoard.score = 0;
                                    }
                                    GameBoard.levelFinished = false;
                                    GameBoard.loadLevel(GameBoard.levelNumber);
                                    GameBoard.startLevel(true);
                                    break;
                                case 3:
                                    // Starts a level in slot 0 of a world chosen by
                                    // MathUtil.randomBetween(7, 10), with the score taken from
                                    // player[14].
                                    GameCanvas2.setScreen(6);
                                    GameBoard.currentSlot = -1;
                                    GameBoard.pendingSlot = 0;
                                    GameBoard.loadWorld(GameBoard.worldIndex = MathUtil.randomBetween(7, 10));
                                    GameBoard.loadLevel(GameBoard.pendingSlot);
                                    GameBoard.score = Game.player[14];
                                    GameBoard.startLevel(true);
                                    break;
                                case 4:
                                    // Resumes play; levelModes 0 and 5 first show message 47 with
                                    // duration 120.
                                    GameCanvas2.setScreen(6);
                                    if (Game.levelMode == 0 || Game.levelMode == 5) {
                                        GameBoard.showMessage(47, 120);
                                    }
                                    GameBoard.resumeGame();
                                    GameBoard.pauseMenuShown = false;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    break processing;
                }
                // Outside layoutMode 0 the pressed key moves selectedItem by its step from the
                // script header, and the list scrolls to keep the item visible.
                if (GameScreen.layoutMode != 0) {
                    // Move the selection by the signed 6-bit steps packed in the header.
                    if ((pressed & 1) != 0) {
                        // Step fields: key 1 uses header bits 12-17, key 2 bits 18-23, key 4 bits
                        // 0-5, key 8 bits 6-11. The shifts sign-extend, so a field of 0x3F is -1
                        // and 0x01 is +1.
                        GameScreen.selectedItem += header << 14 >> 26;
                    }
                    if ((pressed & 2) != 0) {
                        GameScreen.selectedItem += header << 8 >> 26;
                    }
                    if ((pressed & 4) != 0) {
                        GameScreen.selectedItem += header << 26 >> 26;
                    }
                    if ((pressed & 8) != 0) {
                        GameScreen.selectedItem += header << 20 >> 26;
                    }
                    // With an axis-1 list, the item's y comes from the same position table as the
                    // scroll offsets. The index moves until the item lies within the viewport of
                    // scrollState[8] pixels: viewport 100, offset 0 and an item at 130 step
                    // forward until an offset of at least 30.
                    if (GameScreen.scrollState[7] > 0) {
                        int itemY = GameScreen.dataFile[GameScreen.scrollState[9] + (GameScreen.selectedItem << 1)] & 0xFF | (GameScreen.dataFile[GameScreen.scrollState[9] + (GameScreen.selectedItem << 1) + 1] & 0xFF) << 8;
                        while (itemY < GameScreen.scrollState[6] && GameScreen.scrollState[5] > 0) {
                            GameScreen.scrollState[5]--;
                            GameScreen.scrollState[6] = GameScreen.dataFile[GameScreen.scrollState[9] + (GameScreen.scrollState[5] << 1)] & 0xFF | (GameScreen.dataFile[GameScreen.scrollState[9] + (GameScreen.scrollState[5] << 1) + 1] & 0xFF) << 8;
                        }
                        while (itemY > GameScreen.scrollState[6] + GameScreen.scrollState[8] && GameScreen.scrollState[5] < GameScreen.scrollState[7]) {
                            GameScreen.scrollState[5]++;
                            GameScreen.scrollState[6] = GameScreen.dataFile[GameScreen.scrollState[9] + (GameScreen.scrollState[5] << 1)] & 0xFF | (GameScreen.dataFile[GameScreen.scrollState[9] + (GameScreen.scrollState[5] << 1) + 1] & 0xFF) << 8;
                        }
                    }
                }
            }
            // Without an axis-1 list, keys 4 and 8 page wrapped text by visibleLines: with 25
            // lines and 10 visible the offset goes 0, 10, 20 and stops, since 20 + 10 is not below
            // 25.
            if (GameScreen.scrollState[7] < 0) {
                if ((pressed & 4) != 0 && (GameScreen.scrollOffset -= GameScreen.visibleLines) < 0) {
                    GameScreen.scrollOffset = 0;
                }
                if ((pressed & 8) != 0 && GameScreen.scrollOffset + GameScreen.visibleLines < GameScreen.scrollLineCount) {
                    GameScreen.scrollOffset += GameScreen.visibleLines;
                }
            }
            // Axis 0 moves with keys 1 and 2; axis 1 moves with 4 and 8 only in layoutMode 0,
            // since other modes use those keys for selection.
            GameScreen.updateScrollIndex(pressed, 1, 0);
            if (GameScreen.layoutMode == 0) {
                GameScreen.updateScrollIndex(pressed, 4, 5);
            }
            GameScreen.updateArrowFlags();
        }
        // Rising particles (states 0-3) climb 4 pixels a tick, state 1 two more and state 3 two
        // fewer. Once y drops below a threshold drawn fresh each tick between 80 and 160, states
        // 0-1 turn to 5 and 2-3 to 4. Ending particles count past 10 and then park at -40, freeing
        // the slot.
        for (int i = 0; i < GameScreen.particleCount; ++i) {
            if (GameScreen.particles[i][1] > -20) {
                if (GameScreen.particles[i][3] < 4 && GameScreen.particles[i][1] < 80 + MathUtil.randomBetween(0, 80)) {
                    if (GameScreen.particles[i][3] < 2) {
                        GameScreen.particles[i][3] = 5;
                    } else {
                        GameScreen.particles[i][3] = 4;
                    }
                    GameScreen.particles[i][2] = 0;
                } else if (GameScreen.particles[i][3] < 4) {
                    GameScreen.particles[i][1] -= 4;
                    GameScreen.particles[i][2]++;
                    if (GameScreen.particles[i][3] == 1) {
                        GameScreen.particles[i][1] -= 2;
                    } else if (GameScreen.particles[i][3] == 3) {
                        GameScreen.particles[i][1] += 2;
                    }
                } else if (++GameScreen.particles[i][2] > 10) {
                    GameScreen.particles[i][1] = -40;
                }
            }
        }
        // At most one particle spawns per expiry: the first free slot gets an x from
        // MathUtil.random(360) at least 20 pixels from the last, y 420 below the 400-pixel screen,
        // a random state 0-3, and a new delay of 5-40 ticks. Setting i to particleCount ends the
        // loop after that spawn.
        if (--GameScreen.particleSpawnTimer <= 0) {
            for (int i = 0; i < GameScreen.particleCount; ++i) {
                if (GameScreen.particles[i][1] <= -20) {
                    do {
                        GameScreen.particles[i][0] = MathUtil.random(360);
                    } while (Math.abs(GameScreen.particles[i][0] - GameScreen.lastParticleX) < 20);
                    GameScreen.particles[i][1] = 420;
                    GameScreen.particles[i][2] = 0;
                    GameScreen.particles[i][3] = MathUtil.randomBetween(0, 3);
                    GameScreen.particleSpawnTimer = MathUtil.randomBetween(5, 40);
                    GameScreen.lastParticleX = GameScreen.particles[i][0];
                    i = GameScreen.particleCount;
                }
            }
        }
        // One redraw is requested every tick, so the page is repainted each frame whatever key was
        // pressed.
        GameScreen.repaintFrames = 1;
        if (firstKey != 0) {
            GameScreen.repaintFrames = 1;
        }
        if (GameScreen.springPositions != null) {
            // Damped spring step in 8.8 fixed point.
            for (int i = 0; i < GameScreen.springPositions.length; ++i) {
                // Each tick adds (target - position) * 20 to the velocity, moves by velocity >> 8
                // and keeps 192/256 of the velocity. From 115200 toward 0: velocity -2304000,
                // position 106200, velocity then -1728000.
                GameScreen.springVelocities[i] += (GameScreen.springTargets[i] - GameScreen.springPositions[i]) * GameScreen.springStiffness;
                GameScreen.springPositions[i] += GameScreen.springVelocities[i] >> 8;
                GameScreen.springVelocities[i] = GameScreen.springVelocities[i] * GameScreen.springDamping >> 8;
            }
        }
    }

    /**
     * Draws nothing when no redraw is pending or no page record exists.
     */
    public static void paintScreen(Graphics g) {
        GameScreen.graphics = g;
        if (GameScreen.repaintFrames > 0) {
            --GameScreen.repaintFrames;
            if (GameScreen.pageStartPos >= 0) {
                // Page record: bytes 2-5 the soft-key codes, byte 8 layoutMode, byte 9 the length
                // of the binding block, then 2 bytes and two length-prefixed scroll-axis blocks;
                // the reads below step over all of that to reach the root layout node.
                GameScreen.layoutPos = GameScreen.pageStartPos;
                GameScreen.readByte();
                GameScreen.readByte();
                GameScreen.readShort();
                GameScreen.readShort();
                GameScreen.readByte();
                GameScreen.readByte();
                GameScreen.readByte();
                int skip = GameScreen.readByte();
                GameScreen.layoutPos = (GameScreen.layoutPos += skip) + 2;
                skip = GameScreen.readByte();
                GameScreen.layoutPos += skip;
                skip = GameScreen.readByte();
                GameScreen.layoutPos += skip;
                // drawCommands is refreshed before each full redraw, so the last frame's patches do
                // not remain.
                GameScreen.copyDrawCommands();
                // Menu 1 clears to a solid colour and menu 2 to black; other menus draw their
                // layout over what is on screen.
                if (GameScreen.menuId == 1) {
                    g.setClip(0, 0, 360, 400);
                    g.setColor(32512);
                    g.fillRect(0, 0, 360, 400);
                } else if (GameScreen.menuId == 2) {
                    g.setClip(0, 0, 360, 400);
                    g.setColor(0);
                    g.fillRect(0, 0, 360, 400);
                }
                // The root node starts at offset 0,0 with item index 0, so selectable items are
                // numbered from 0 in draw order.
                GameScreen.drawLayoutNode(0, 0, 0, 0);
                if (GameScreen.menuId == 1) {
                    g.setClip(0, 0, 360, 400);
                    // Particles draw over the layout. Rising ones cycle counter % 4 (plus 12 for
                    // states 0-1), ending ones use counter / 2 + 6 (plus 12 for state 5), and 6
                    // more is added at drawing: state 5 with counter 4 draws frame 26.
                    for (int i = 0; i < GameScreen.particleCount; ++i) {
                        if (GameScreen.particles[i][1] > -20) {
                            g.setColor(-16711936);
                            int frame;
                            if (GameScreen.particles[i][3] < 4) {
                                frame = GameScreen.particles[i][2] % 4;
                                if (GameScreen.particles[i][3] < 2) {
                                    frame += 12;
                                }
                            } else {
                                frame = GameScreen.particles[i][2] / 2 + 6;
                                if (GameScreen.particles[i][3] > 4) {
                                    frame += 12;
                                }
                            }
                            GameScreen.sprites[0].draw(g, GameScreen.particles[i][0], GameScreen.particles[i][1], frame + 6, 0, 0, 0);
                        }
                    }
                }
                // Soft-key icons and arrows draw last, above the layout and particles.
                GameScreen.drawSideIcons(g);
                int arrowY = 400 - GameScreen.iconRowHeight / 2 + 1;
                // With both arrows they sit side by side around x 180; a single arrow is centred
                // on 180.
                if (GameScreen.hasUpArrow && GameScreen.hasDownArrow) {
                    GameScreen.drawFrameIcon(g, 180 - GameScreen.arrowIconWidth, arrowY, 0);
                    GameScreen.drawFrameIcon(g, 180 + GameScreen.arrowIconWidth / 2, arrowY, 1);
                } else {
                    if (GameScreen.hasUpArrow) {
                        GameScreen.drawFrameIcon(g, 180 - GameScreen.arrowIconWidth / 2, arrowY, 0);
                    }
                    if (GameScreen.hasDownArrow) {
                        GameScreen.drawFrameIcon(g, 180 - GameScreen.arrowIconWidth / 2, arrowY, 1);
                    }
                }
                if (GameScreen.menuId == 1 && (GameScreen.scrollState[7] > 0 || GameScreen.scrollLineCount > GameScreen.visibleLines)) {
                    GameScreen.graphics.setClip(0, 0, 360, 400);
                }
            }
        }
    }

    /**
     * In layoutMode 0 with an axis-1 list the arrows follow the list: at offset 0 only the second
     * shows, at the last index only the first, else both. In mode 1 they follow text paging; every
     * other case hides both.
     */
    private static void updateArrowFlags() {
        if (GameScreen.layoutMode == 0) {
            if (GameScreen.scrollState[7] >= 0) {
                if (GameScreen.scrollState[6] == 0) {
                    GameScreen.hasUpArrow = false;
                    GameScreen.hasDownArrow = true;
                    return;
                }
                if (GameScreen.scrollState[5] >= GameScreen.scrollState[7]) {
                    GameScreen.hasUpArrow = true;
                    GameScreen.hasDownArrow = false;
                    return;
                }
                GameScreen.hasUpArrow = true;
                GameScreen.hasDownArrow = true;
                return;
            }
        } else if (GameScreen.layoutMode == 1) {
            GameScreen.hasUpArrow = GameScreen.scrollOffset > 0;
            GameScreen.hasDownArrow = GameScreen.scrollOffset + GameScreen.visibleLines < GameScreen.scrollLineCount;
            return;
        }
        GameScreen.hasUpArrow = false;
        GameScreen.hasDownArrow = false;
    }

    /**
     * Types 0 and 1 pick the vertical arrow frames 7 and 8, types 2 and 3 the side arrow frames 9
     * and 10. The clip is reset to the screen, so icons are not cut by an element's clip.
     */
    private static void drawFrameIcon(Graphics g, int x, int y, int type) {
        int frame;
        switch (type) {
            case 1: {
                frame = 8;
                break;
            }
            case 2: {
                frame = 9;
                break;
            }
            case 3: {
                frame = 10;
                break;
            }
            default: {
                frame = 7;
                break;
            }
        }
        g.setClip(0, 0, 360, 400);
        GameScreen.frameSet.draw(g, x, y, frame, 0);
    }

    /**
     * Draws the in-game message, text id GameBoard.messageId, centred over the world.
     */
    public static void drawMessage(Graphics g) {
        // The message text goes through buildTextLabel, so message ids that match a format case
        // get their values filled in.
        GameScreen.textLabel = GameScreen.buildTextLabel(GameScreen.textLabel, GameBoard.messageId, 0);
        GameScreen.drawLabelWithClip(g, 180, 180, 0, GameScreen.textLabel, 0, GameScreen.textLabel.length(), 0, 0, 17);
    }

    public static void drawSideIcons(Graphics g) {
        g.setClip(0, 0, 360, 400);
        int leftId = GameScreen.iconFrameForKey(GameScreen.softKeys[0]);
        int rightId = GameScreen.iconFrameForKey(GameScreen.softKeys[1]);
        // Icons are placed half a cell in from the edges: a cell 30 wide puts the left icon at x
        // 15 and the right one at 360 - 15 - 30 = 315, moved further left by softKeyOffset.
        int ht = (GameScreen.iconRowHeight + 1) / 2;
        int wt = (GameScreen.iconColumnWidth + 1) / 2;
        int rightX = 360 - wt - GameScreen.iconColumnWidth;
        if (GameCanvas2.softKeyOffset != 0) {
            rightX -= GameCanvas2.softKeyOffset;
        }
        int y = 400 - ht;
        // h evaluates to 0, so the icons sit at 400 minus half the row height.
        int h = Integer.parseInt("0");
        if (leftId != -1) {
            GameScreen.frameSet.draw(g, wt, y - h, leftId, 0);
        }
        if (rightId != -1) {
            GameScreen.frameSet.draw(g, rightX, y - h, rightId, 0);
        }
    }

    // Reads a zero-terminated string from the header stream.
    private static String readString(StringBuffer sb) {
        sb.setLength(0);
        int idx = 0;
        char ch;
        // Reads through readByte, so layoutPos advances past the terminator; each byte becomes one
        // char unchanged.
        while ((ch = (char) GameScreen.readByte()) != '\0') {
            sb.insert(idx, ch);
            ++idx;
        }
        return sb.toString();
    }

    private static int readScriptByte() {
        // scriptPos is the script cursor, separate from the layout cursor layoutPos.
        // Both readers return unsigned little-endian values.
        int val = GameScreen.dataFile[scriptPos] & 0xFF;
        scriptPos++;
        return val;
    }

    private static int readScriptInt() {
        // Little-endian: bytes 01 00 00 FF give 0xFF000001, whose top byte 255 means no handler in
        // a script header.
        int val = GameScreen.dataFile[scriptPos] & 0xFF | (GameScreen.dataFile[scriptPos + 1] & 0xFF) << 8 | (GameScreen.dataFile[scriptPos + 2] & 0xFF) << 16
                | (GameScreen.dataFile[scriptPos + 3] & 0xFF) << 24;
        scriptPos += 4;
        return val;
    }

    private static int readByte() {
        int val = GameScreen.dataFile[layoutPos] & 0xFF;
        ++layoutPos;
        return val;
    }

    private static int readShort() {
        // Unsigned little-endian, range 0-65535; bytes 34 12 give 0x1234.
        int val = GameScreen.dataFile[layoutPos] & 0xFF | (GameScreen.dataFile[layoutPos + 1] & 0xFF) << 8;
        layoutPos += 2;
        return val;
    }

    /**
     * Loads text id mode + arg into label, while the switch tests mode alone. A base id thus fills
     * in the value for the entry arg: id 45 with arg 2 reads text 47 and formats it with
     * settings[77], or settings[72] on menu 1 pages 13 and 15.
     */
    private static TextLabel buildTextLabel(TextLabel label, int mode, int arg) {
        TextLabel string = SoundPlayer.getString(mode + arg, label);
        TextLabel[] arr = null;
        switch (mode) {
            case 35: {
                // Id 35 fills in indexed string arg of table 0.
                arr = new TextLabel[]{SoundPlayer.getIndexedString(0, arg + 0, null)};
                break;
            }
            // Id 45 shows a score as its decimal text: the main table on menu 1 pages 13 and 15,
            // the secondary table everywhere else.
            case 45: {
                if (menuId == 1) {
                    if (currentPage != 13 && currentPage != 15) {
                        arr = new TextLabel[]{new TextLabel(new StringBuffer().append("").append(GameScreen.settings[arg + 75]).toString())};
                        break;
                    }
                    arr = new TextLabel[]{new TextLabel(new StringBuffer().append("").append(GameScreen.settings[arg + 70]).toString())};
                    break;
                }
                arr = new TextLabel[]{new TextLabel(new StringBuffer().append("").append(GameScreen.settings[arg + 75]).toString())};
                break;
            }
            // Id 50 passes all five names of the chosen table as format arguments, with the same
            // page choice as id 45.
            case 50: {
                if (menuId == 1) {
                    if (currentPage != 13 && currentPage != 15) {
                        arr = GameScreen.secondaryRecordNames;
                        break;
                    }
                    arr = GameScreen.highScoreNames;
                    break;
                }
                arr = GameScreen.secondaryRecordNames;
                break;
            }
            case 55: {
                if (menuId == 1) {
                    // Id 55 shows letter arg of the name being entered; a rank of -1 is raised to
                    // 0 so the lookup stays inside the table.
                    arr = new TextLabel[]{GameScreen.highScoreNames[MathUtil.max(GameScreen.newEntryRank, 0)].substring(arg, arg + 1)};
                    break;
                }
                arr = new TextLabel[]{GameScreen.secondaryRecordNames[MathUtil.max(GameScreen.newEntryRank, 0)].substring(arg, arg + 1)};
                break;
            }
            case 62: {
                // Id 62 counts completed levels of a world: regs[123] on menu 1, regs[19] in
                // levelMode 7, else the current world.
                int count;
                if (menuId == 1) {
                    count = GameScreen.countCompletedLevels(GameScreen.regs[123]);
                } else if (Game.levelMode == 7) {
                    count = GameScreen.countCompletedLevels(GameScreen.regs[19]);
                } else {
                    count = GameScreen.countCompletedLevels(GameBoard.worldIndex);
                }
                arr = new TextLabel[]{new TextLabel(""), new TextLabel(new StringBuffer().append("").append(count).toString())};
                break;
            }
            case 88:
            case 96:
            case 100: {
                // These ids format with a fixed list of labels: a blank, digit strings and texts
                // 131 and 132.
                arr = new TextLabel[]{new TextLabel(""), new TextLabel("1"), new TextLabel("2"), new TextLabel("3"), new TextLabel("4"), new TextLabel("5"), new TextLabel("6"),
                        new TextLabel("8"), SoundPlayer.getString(131, null), SoundPlayer.getString(132, null)};
                break;
            }
            case 105: {
                // Id 105 shows the MIDlet-Version property of the running MIDlet.
                arr = new TextLabel[]{new TextLabel(GameCanvas2.midlet.getAppProperty("MIDlet-Version"))};
                break;
            }
            case 173:
            case 174: {
                // Ids 173 and 174 show the pending slot counted from 1.
                arr = new TextLabel[]{new TextLabel(new StringBuffer().append("").append(GameBoard.pendingSlot + 1).toString())};
                break;
            }
            case 217: {
                // Id 217 pads one-digit counts with a space to keep two characters: 7 shows " 7"
                // and 12 shows "12".
                if (GameBoard.activeCount > 9) {
                    arr = new TextLabel[]{new TextLabel(new StringBuffer().append("").append(GameBoard.activeCount).toString())};
                    break;
                }
                arr = new TextLabel[]{new TextLabel(new StringBuffer().append(" ").append(GameBoard.activeCount).toString())};
                break;
            }
            case 218: {
                arr = new TextLabel[]{new TextLabel(new StringBuffer().append("").append(GameBoard.activeCount).toString())};
                break;
            }
            default: {
                break;
            }
        }
        // Texts without a matching case are returned as loaded, without formatting.
        if (arr != null) {
            string = string.format(arr);
        }
        return string;
    }

    private static void drawLabel(int x, int y, int style, TextLabel str, int start, int len, int palette, int anchor) {
        // The target graphics and style are set on every call; selectTextStyle skips the palette
        // switch when nothing changed.
        SoundPlayer.setGraphics(GameScreen.graphics);
        GameScreen.selectTextStyle(style, palette);
        SoundPlayer.drawString(str, start, len, x, y, anchor);
    }

    public static void drawLabelWithClip(Graphics g, int x, int y, int color, TextLabel str, int attr, int len, int cw, int ch, int anchor) {
        // graphics is swapped for g only for this call and restored afterwards.
        Graphics saved = GameScreen.graphics;
        GameScreen.graphics = g;
        SoundPlayer.setGraphics(g);
        // Always draws from character 0 with style 0 and palette 0.
        GameScreen.drawLabel(x, y, 0, str, 0, len, 0, anchor);
        GameScreen.graphics = saved;
    }

    // Draws a nine-patch style grid of elements stretched over the given box.
    private static void drawGrid(int cmd, int x, int y, int w, int h, int cols, int rows, int elementId) {
        int[] widths = new int[]{0, 0, 0};
        int[] heights = new int[]{0, 0, 0};
        // Skips the grid's opcode and visible byte; its cells follow as consecutive commands, row
        // by row.
        cmd += 2;
        int firstCell = cmd;
        // The first pass measures column widths from row 0 and row heights from column 0, stepping
        // over cells with elementSize.
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                if (row == 0) {
                    widths[col] = GameScreen.elementWidth(cmd);
                }
                if (col == 0) {
                    heights[row] = GameScreen.elementHeight(cmd);
                }
                cmd += GameScreen.elementSize(cmd);
            }
        }
        int cell = firstCell;
        int cy = y;
        for (int row = 0; row < rows; row++) {
            int count = 1;
            if (row == 1) {
                // The middle row repeats to fill the height: height 100 with top and bottom rows
                // of 10 and a middle of 20 gives (100 - 20) / 20 + 1 = 5 repeats.
                count = (h - (heights[0] + heights[2])) / heights[1] + 1;
            }
            int rowStart = cell;
            for (; count > 0; count--) {
                int cx = x;
                // Each repeat redraws the same row of cells, so cell goes back to the row's first
                // command.
                cell = rowStart;
                for (int col = 0; col < cols; col++) {
                    if (col == 1) {
                        // The middle column tiles n - 1 times from the left, then one more tile is
                        // placed so it ends where the right column starts. Width 100, sides 10 and
                        // middle 25 give n = 79/25 + 1 = 4: tiles at 10, 35, 60 and a last one at
                        // 65 ending at 90.
                        for (int n = (w - (widths[0] + widths[2]) - 1) / widths[1] + 1; n > 1; n--) {
                            GameScreen.drawElement(cell, false, cx, cy, widths[col], heights[row], 0, elementId);
                            cx += widths[1];
                        }
                        int lastX = x + w - widths[2] - widths[1];
                        GameScreen.drawElement(cell, false, lastX, cy, widths[col], heights[row], 0, elementId);
                        cx = lastX + widths[1];
                    } else {
                        GameScreen.drawElement(cell, false, cx, cy, widths[col], heights[row], 0, elementId);
                        cx += widths[col];
                    }
                    cell += GameScreen.elementSize(cell);
                }
                cy += heights[row];
            }
            if (row == 1) {
                // The bottom row is anchored at y + h minus its height, so it can overlap the last
                // middle repeat.
                cy = y + h - heights[2];
            }
        }
    }

    /**
     * Natural width of the command at index by opcode: 1 its sprite frame, 3 frame 0, 4 and 10 the
     * first three nested cells summed (a grid's top row), 5, 7, 8 and 12 byte 2, 6 frame 0 times
     * the repeat count in byte 3, 11 its first cell. Other opcodes give 0.
     */
    private static int elementWidth(int index) {
        int w = 0;
        switch (GameScreen.drawCommands[index] & 0xFF) {
            case 1: {
                w = sprites[GameScreen.drawCommands[index + 2] & 0xFF].getWidth(GameScreen.drawCommands[index + 3] & 0xFF);
                break;
            }
            case 3: {
                w = sprites[GameScreen.drawCommands[index + 2] & 0xFF].getWidth(0);
                break;
            }
            case 4:
            case 10: {
                index += 2;
                for (int x = 0; x < 3; x++) {
                    w += GameScreen.elementWidth(index);
                    index += GameScreen.elementSize(index);
                }
                break;
            }
            case 5: {
                w = GameScreen.drawCommands[index + 2] & 0xFF;
                break;
            }
            case 6: {
                w = sprites[GameScreen.drawCommands[index + 2] & 0xFF].getWidth(0) * (GameScreen.drawCommands[index + 3] & 0xFF);
                break;
            }
            case 7:
            case 8:
            case 12: {
                w = GameScreen.drawCommands[index + 2] & 0xFF;
                break;
            }
            case 11: {
                index += 2;
                w = 0 + GameScreen.elementWidth(index);
                break;
            }
            default: {
                break;
            }
        }
        return w;
    }

    /**
     * Natural height by opcode: 1 and 3 the sprite frame, 4 the first cell of each of three rows
     * summed, skipping three cells per row, 5, 7, 8 and 12 byte 3, 6 frame 0, 10 its first cell,
     * 11 its three cells summed. Other opcodes give 0.
     */
    private static int elementHeight(int index) {
        int h = 0;
        switch (GameScreen.drawCommands[index] & 0xFF) {
            case 1: {
                h = sprites[GameScreen.drawCommands[index + 2] & 0xFF].getHeight(GameScreen.drawCommands[index + 3] & 0xFF);
                break;
            }
            case 3: {
                h = sprites[GameScreen.drawCommands[index + 2] & 0xFF].getHeight(0);
                break;
            }
            case 4: {
                index += 2;
                for (int x = 0; x < 3; x++) {
                    h += GameScreen.elementHeight(index);
                    for (int y = 0; y < 3; y++) {
                        index += GameScreen.elementSize(index);
                    }
                }
                break;
            }
            case 5: {
                h = GameScreen.drawCommands[index + 3] & 0xFF;
                break;
            }
            case 6: {
                h = sprites[GameScreen.drawCommands[index + 2] & 0xFF].getHeight(0);
                break;
            }
            case 7:
            case 8:
            case 12: {
                h = GameScreen.drawCommands[index + 3] & 0xFF;
                break;
            }
            case 10: {
                index += 2;
                h = 0 + GameScreen.elementHeight(index);
                break;
            }
            case 11: {
                index += 2;
                for (int x = 0; x < 3; x++) {
                    h += GameScreen.elementHeight(index);
                    index += GameScreen.elementSize(index);
                }
                break;
            }
            default: {
                break;
            }
        }
        return h;
    }

    /**
     * Draws the command at drawCommands[index] into the box, clipped to it. elementId comes from
     * the layout's align byte and adds menu-specific decorations and arrows; fixedSize keeps the
     * box size for rectangles instead of their own size.
     */
    private static void drawElement(int index, boolean fixedSize, int x, int y, int w, int h, int align, int elementId) {
        GameScreen.graphics.setClip(x, y, w, h);
        boolean textArrows = false;
        boolean leftArrow = false;
        boolean rightArrow = false;
        // Element 2 puts side arrows beside its text and element 54 beside its box, both only
        // while highlighted.
        if (elementId == 2) {
            textArrows = highlightActive;
        } else if (elementId == 54) {
            leftArrow = rightArrow = highlightActive;
        }
        int anchor;
        // Alignment 1 anchors right at x + w, 2 centres at x + w/2, and anything else anchors
        // left.
        if (align == 1) {
            x += w;
            anchor = Graphics.RIGHT;
        } else if (align == 2) {
            x += w / 2;
            anchor = Graphics.HCENTER;
        } else {
            anchor = Graphics.LEFT;
        }
        // Decorations draw before the command, so the command appears over them. Sprite anchor 20
        // is TOP | LEFT.
        switch (GameScreen.menuId) {
            case 1: {
                switch (elementId) {
                    case 14:
                    case 45:
                    case 46:
                    case 47: {
                        // Ids 45-47 and 48-50 draw only for the slot equal to regs[121], the
                        // letter position in name entry; ids 14 and 15 draw regardless.
                        if (elementId - 45 != GameScreen.regs[121] && elementId != 14) {
                            break;
                        }
                        GameScreen.sprites[2].draw(GameScreen.graphics, x, y, 1, 0, 20, 0);
                        break;
                    }
                    case 15:
                    case 48:
                    case 49:
                    case 50: {
                        if (elementId - 48 != GameScreen.regs[121] && elementId != 15) {
                            break;
                        }
                        GameScreen.sprites[2].draw(GameScreen.graphics, x, y, 5, 0, 20, 0);
                        break;
                    }
                    case 16:
                    case 62: {
                        GameScreen.sprites[2].draw(GameScreen.graphics, x, y, 7, 0, 20, 0);
                        break;
                    }
                    case 17:
                    case 61: {
                        GameScreen.sprites[2].draw(GameScreen.graphics, x, y, 3, 0, 20, 0);
                        break;
                    }
                    case 19: {
                        GameScreen.sprites[2].draw(GameScreen.graphics, x, y, 2, 0, 20, 0);
                        break;
                    }
                    case 51: {
                        GameScreen.sprites[2].draw(GameScreen.graphics, x, y, 3, 0, 20, 0);
                        break;
                    }
                    case 52: {
                        GameScreen.sprites[2].draw(GameScreen.graphics, x, y, 7, 0, 20, 0);
                        break;
                    }
                    case 60: {
                        // Frame regs[129] + 3 is drawn at the box centre, with the clip widened to
                        // twice the sprite size from 10 pixels above and left.
                        int frame = GameScreen.regs[129] + 3;
                        GameScreen.graphics.setClip(x - 10, y - 10, GameScreen.sprites[5].getWidth(0) << 1, GameScreen.sprites[5].getHeight(0) << 1);
                        GameScreen.sprites[5].draw(GameScreen.graphics, x + w / 2, y + h / 2, frame, 0, 20, 0);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            case 3: {
                switch (elementId) {
                    case 45:
                    case 46:
                    case 47: {
                        if (elementId - 45 == GameScreen.regs[121]) {
                            GameScreen.sprites[2].draw(GameScreen.graphics, x, y, 1, 0, 20, 0);
                        }
                        break;
                    }
                    case 48:
                    case 49:
                    case 50: {
                        if (elementId - 48 == GameScreen.regs[121]) {
                            GameScreen.sprites[2].draw(GameScreen.graphics, x, y, 5, 0, 20, 0);
                        }
                        break;
                    }
                    case 51: {
                        GameScreen.sprites[2].draw(GameScreen.graphics, x, y, 3, 0, 20, 0);
                        break;
                    }
                    case 52: {
                        GameScreen.sprites[2].draw(GameScreen.graphics, x, y, 7, 0, 20, 0);
                        break;
                    }
                    case 53: {
                        int frame;
                        // A completed level shows the character's frame, with characters 2 and 3
                        // swapping frames; an uncompleted level shows frame 7.
                        if (GameScreen.isLevelComplete(GameBoard.worldIndex, GameBoard.levelNumber)) {
                            if (Game.characterIndex == 2) {
                                frame = 3;
                            } else if (Game.characterIndex == 3) {
                                frame = 2;
                            } else {
                                frame = Game.characterIndex;
                            }
                        } else {
                            frame = 7;
                        }
                        GameScreen.graphics.setClip(x - 10, y - 10, GameScreen.sprites[0].getWidth(0) << 1, GameScreen.sprites[0].getHeight(0) << 1);
                        GameScreen.sprites[0].draw(GameScreen.graphics, x + w / 2, y + h / 2, frame, 0, 0, 0);
                        break;
                    }
                    case 58: {
                        GameScreen.sprites[2].draw(GameScreen.graphics, x, y, 2, 0, 20, 0);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
        switch (GameScreen.drawCommands[index] & 0xFF) {
            case 1: {
                // Byte 1 nonzero makes a command visible, and every opcode checks it, so patches
                // can hide or show commands. Opcode 1 draws sprite byte 2, frame byte 3, with byte
                // 4 passed on.
                if (GameScreen.drawCommands[index + 1] != 0) {
                    GameScreen.sprites[GameScreen.drawCommands[index + 2] & 0xFF].draw(GameScreen.graphics, x, y, GameScreen.drawCommands[index + 3] & 0xFF, GameScreen.drawCommands[index + 4] & 0xFF, anchor, 0);
                }
                break;
            }
            case 3: {
                // Opcode 3 draws frame 0 of sprite byte 2, passing byte 3 on.
                if (GameScreen.drawCommands[index + 1] != 0) {
                    GameScreen.sprites[GameScreen.drawCommands[index + 2] & 0xFF].draw(GameScreen.graphics, x, y, 0, GameScreen.drawCommands[index + 3] & 0xFF, anchor, 0);
                }
                break;
            }
            case 4: {
                // Opcode 4 is a 3x3 grid, 10 a 3x1 row and 11 a 1x3 column, all drawn by drawGrid.
                if (GameScreen.drawCommands[index + 1] != 0) {
                    GameScreen.drawGrid(index, x, y, w, h, 3, 3, elementId);
                }
                break;
            }
            case 5: {
                // Opcode 5 is a rectangle: bytes 2-3 size, 4-6 fill RGB, 7-9 border RGB, and 10-12
                // a shadow drawn one pixel down and right when byte 13 has its high bit set. The
                // clip is reset, so the shadow can leave the box.
                if (GameScreen.drawCommands[index + 1] != 0) {
                    if (!fixedSize) {
                        w = GameScreen.drawCommands[index + 2] & 0xFF;
                        h = GameScreen.drawCommands[index + 3] & 0xFF;
                    }
                    GameScreen.graphics.setClip(0, 0, 360, 400);
                    if (GameScreen.drawCommands[index + 13] < 0) {
                        GameScreen.graphics.setColor(GameScreen.drawCommands[index + 10] & 0xFF, GameScreen.drawCommands[index + 11] & 0xFF, GameScreen.drawCommands[index + 12] & 0xFF);
                        GameScreen.graphics.fillRect(x + 1, y + 1, w, h);
                    }
                    GameScreen.graphics.setColor(GameScreen.drawCommands[index + 4] & 0xFF, GameScreen.drawCommands[index + 5] & 0xFF, GameScreen.drawCommands[index + 6] & 0xFF);
                    GameScreen.graphics.fillRect(x, y, w, h);
                    GameScreen.graphics.setColor(GameScreen.drawCommands[index + 7] & 0xFF, GameScreen.drawCommands[index + 8] & 0xFF, GameScreen.drawCommands[index + 9] & 0xFF);
                    GameScreen.graphics.drawRect(x, y, w - 1, h - 1);
                }
                break;
            }
            case 6: {
                if (GameScreen.drawCommands[index + 1] != 0) {
                    int value;
                    // Opcode 6 repeats sprite byte 2 byte 3 times. A big-endian value in bytes 5-8
                    // below the signed maximum in byte 4 narrows the clip: value 4 of 10 in a
                    // 100-wide box shows 40 pixels.
                    if ((value = (GameScreen.drawCommands[index + 5] & 0xFF) << 24 | (GameScreen.drawCommands[index + 6] & 0xFF) << 16 | (GameScreen.drawCommands[index + 7] & 0xFF) << 8
                            | GameScreen.drawCommands[index + 8] & 0xFF) < GameScreen.drawCommands[index + 4]) {
                        w = value * w / GameScreen.drawCommands[index + 4];
                    }
                    GameScreen.graphics.setClip(x, y, w, h);
                    for (int n = GameScreen.drawCommands[index + 3] & 0xFF; n > 0; n--) {
                        GameScreen.sprites[GameScreen.drawCommands[index + 2] & 0xFF].draw(GameScreen.graphics, x, y, 0, GameScreen.drawCommands[index + 9] & 0xFF, anchor, 0);
                        x += GameScreen.sprites[GameScreen.drawCommands[index + 2] & 0xFF].getWidth(0);
                    }
                }
                break;
            }
            case 7: {
                // Opcode 7 is one line of text: bytes 4-5 big-endian text id, 6 the argument, 7
                // style, 8 palette; 0x10 adds TOP to the anchor.
                if (GameScreen.drawCommands[index + 1] != 0) {
                    int dy = 0;
                    // On menu 3 side arrows sit a quarter of the arrow height higher.
                    if (GameScreen.menuId == 3) {
                        dy = -(GameScreen.scrollIconHeight >> 2);
                    }
                    GameScreen.textLabel = GameScreen.buildTextLabel(GameScreen.textLabel, (GameScreen.drawCommands[index + 4] & 0xFF) << 8 | GameScreen.drawCommands[index + 5] & 0xFF, GameScreen.drawCommands[index + 6] & 0xFF);
                    if (textArrows) {
                        // Each arrow sits half the text width plus one arrow width from x, on
                        // either side of the text.
                        int half = SoundPlayer.getWidth(GameScreen.textLabel) / 2 + GameScreen.scrollIconWidth;
                        GameScreen.drawFrameIcon(GameScreen.graphics, x - half, y + dy, 2);
                        GameScreen.drawFrameIcon(GameScreen.graphics, x + half + 1 - GameScreen.scrollIconWidth, y + dy, 3);
                    }
                    GameScreen.drawLabel(x, y, GameScreen.drawCommands[index + 7] & 0xFF, GameScreen.textLabel, 0, GameScreen.textLabel.length(), GameScreen.drawCommands[index + 8] & 0xFF, 0x10 | anchor);
                    if (!leftArrow && !rightArrow) {
                        break;
                    }
                    // For element 54 the width becomes the text's width and x moves left by half
                    // of it, placing the arrows drawn below around text centred at x.
                    w = SoundPlayer.getSubstringWidth(GameScreen.textLabel, 0, GameScreen.textLabel.length());
                    x -= w >> 1;
                }
                break;
            }
            case 8: {
                // Opcode 8 is wrapped, pageable text using the same byte layout as opcode 7.
                if (GameScreen.drawCommands[index + 1] != 0) {
                    int textId = (GameScreen.drawCommands[index + 4] & 0xFF) << 8 | GameScreen.drawCommands[index + 5] & 0xFF;
                    int textArg = GameScreen.drawCommands[index + 6] & 0xFF;
                    GameScreen.textLabel = GameScreen.buildTextLabel(GameScreen.textLabel, textId, textArg);
                    // Re-wrap only when a different text is shown.
                    if (GameScreen.wrappedTextId != (index << 16 | textId + textArg)) {
                        // Command at offset 0x40 with text 300 and argument 2 gives key 0x40 << 16
                        // | 302.
                        GameScreen.wrappedTextId = index << 16 | textId + textArg;
                        int style = GameScreen.drawCommands[index + 7] & 0xFF;
                        GameScreen.selectTextStyle(style, 0);
                        if (Integer.parseInt("0") != 0) {
                            SoundPlayer.setSpacing(Integer.parseInt("0"));
                        }
                        // Wrapping uses the box width; the first entry of the result is the line
                        // count. visibleLines is the box height over the line height: 200 pixels
                        // at 18 per line gives 11.
                        GameScreen.scrollLineCount = (GameScreen.wrappedLines = SoundPlayer.wrapLines(GameScreen.textLabel, 0, GameScreen.textLabel.length(), GameScreen.wrappedLines, w, (short) 124))[0];
                        GameScreen.visibleLines = h / SoundPlayer.getLineHeight();
                    }
                    SoundPlayer.setGraphics(GameScreen.graphics);
                    GameScreen.selectTextStyle(GameScreen.drawCommands[index + 7] & 0xFF, GameScreen.drawCommands[index + 8] & 0xFF);
                    // Line entries start at 1 because entry 0 of wrappedLines holds the line count.
                    // With 25 lines, offset 20 and 10 visible, 5 lines are drawn.
                    int lineCount = MathUtil.min(GameScreen.visibleLines, GameScreen.scrollLineCount - GameScreen.scrollOffset);
                    SoundPlayer.drawLines(GameScreen.textLabel, GameScreen.wrappedLines, GameScreen.scrollOffset + 1, lineCount, x, y, anchor);
                    // Menu 1 page 10 with settings[3] 0 or 1 adds side arrows near both screen
                    // edges at (400 - 2 * row height) >> 1; a row height of 39 gives y 161.
                    if (GameScreen.menuId == 1 && GameScreen.currentPage == 10 && (GameScreen.settings[3] == 0 || GameScreen.settings[3] == 1)) {
                        int arrowY = 400 - (GameScreen.iconRowHeight << 1) >> 1;
                        GameScreen.drawFrameIcon(GameScreen.graphics, GameScreen.scrollIconWidth / 2, arrowY, 2);
                        GameScreen.drawFrameIcon(GameScreen.graphics, 360 - GameScreen.scrollIconWidth / 2 - 10, arrowY, 3);
                    }
                }
                break;
            }
            case 10: {
                if (GameScreen.drawCommands[index + 1] != 0) {
                    GameScreen.drawGrid(index, x, y, w, h, 3, 1, elementId);
                }
                break;
            }
            case 11: {
                if (GameScreen.drawCommands[index + 1] != 0) {
                    GameScreen.drawGrid(index, x, y, w, h, 1, 3, elementId);
                }
                break;
            }
            case 12: {
                // Opcode 12 draws a number: bytes 6-9 big-endian value, byte 2 digit count, byte 3
                // nonzero keeps leading zeros, 4 style, 5 palette. A negative value gets a leading
                // '-'.
                if (GameScreen.drawCommands[index + 1] != 0) {
                    int num = (GameScreen.drawCommands[index + 6] & 0xFF) << 24 | (GameScreen.drawCommands[index + 7] & 0xFF) << 16 | (GameScreen.drawCommands[index + 8] & 0xFF) << 8
                            | GameScreen.drawCommands[index + 9] & 0xFF;
                    byte len = GameScreen.drawCommands[index + 2];
                    byte zeros = GameScreen.drawCommands[index + 3];
                    int pos = 0;
                    if (num < 0) {
                        GameScreen.numberChars[0] = '-';
                        num = -num;
                        pos = 1;
                    }
                    int mul = 1;
                    // mul starts at 10 to the power len - 1, giving the leftmost digit first;
                    // higher digits are dropped, so 12345 with 4 digits shows "2345".
                    for (int i = len - 1; i > 0; i--) {
                        mul *= 10;
                    }
                    for (int i = len; i > 0; i--) {
                        int dig = num / mul % 10;
                        // A digit is written when it is the last, nonzero, or after one has been
                        // written. With 4 digits, 307 gives "307", or "0307" with byte 3 set; 0
                        // gives "0".
                        if (i == 1 || zeros != 0 || dig != 0) {
                            GameScreen.numberChars[pos] = (char) (dig + 48);
                            zeros = 1;
                            pos++;
                        }
                        mul /= 10;
                    }
                    GameScreen.drawLabel(x, y, GameScreen.drawCommands[index + 4] & 0xFF, new TextLabel(GameScreen.numberChars, 0, pos), 0, pos, GameScreen.drawCommands[index + 5] & 0xFF, 0x10 | anchor);
                }
                break;
            }
            default: {
                break;
            }
        }
        // Element 54's arrows use the full-screen clip and sit one arrow width outside the box
        // edges.
        if (leftArrow || rightArrow) {
            GameScreen.graphics.setClip(0, 0, 360, 400);
            int arrowY = y;
            if (leftArrow) {
                int arrowX = x - 3 * GameScreen.scrollIconWidth / 2 - 2;
                GameScreen.drawFrameIcon(GameScreen.graphics, arrowX, arrowY, 2);
            }
            if (rightArrow) {
                int arrowX = x + w + GameScreen.scrollIconWidth;
                GameScreen.drawFrameIcon(GameScreen.graphics, arrowX, arrowY, 3);
            }
        }
    }

    // Size in bytes of the draw command at the given offset.
    private static int elementSize(int index) {
        int advance = 0;
        // Sizes: opcode 1 is 5 bytes, 3 is 4, 5 is 15, 6 is 10, 7 is 9, 8 is 13; grid 4 is 2 bytes
        // plus its nine nested cells and 10 and 11 are 2 plus three cells. Other opcodes give 0.
        switch (GameScreen.drawCommands[index] & 0xFF) {
            case 1: {
                advance = 5;
                break;
            }
            case 3: {
                advance = 4;
                break;
            }
            case 4: {
                index += 2;
                advance += 2;
                for (int x = 0; x < 9; x++) {
                    int size = GameScreen.elementSize(index);
                    advance += size;
                    index += size;
                }
                break;
            }
            case 5: {
                advance = 15;
                break;
            }
            case 6: {
                advance = 10;
                break;
            }
            case 7: {
                advance = 9;
                break;
            }
            case 8: {
                advance = 13;
                break;
            }
            case 10:
            case 11: {
                index += 2;
                advance += 2;
                for (int x = 0; x < 3; x++) {
                    int size = GameScreen.elementSize(index);
                    advance += size;
                    index += size;
                }
                break;
            }
            default: {
                break;
            }
        }
        return advance;
    }

    private static void copyDrawCommands() {
        // Restores drawCommands to the unpatched commands from dataFile, dropping every patch
        // made since the last copy.
        int length = GameScreen.styleTablePos - GameScreen.drawCmdBlockStartPos;
        System.arraycopy(GameScreen.dataFile, GameScreen.drawCmdBlockStartPos, GameScreen.drawCommands, 0, length);
    }

    // Patches bytes of the copied draw commands with literal values or register contents.
    private static void applyPatches(boolean apply) {
        // Patch list read from layoutPos: a count, then per patch a target element, a byte offset,
        // flags, a register byte when flags has 0x80, and literal bytes otherwise. Flags bits 0-2
        // give the byte count and 0x20 ORs bytes in instead of overwriting.
        int count = GameScreen.readByte();
        for (int i = 0; i < count; i++) {
            int target = GameScreen.readByte();
            // The target's command is found through the offset table (drawCommands[target*2]).
            // The offset byte is added plus one to step past the opcode. Table entry 40 with
            // offset 3 gives dst 44.
            int dst = GameScreen.readByte() + 1 + (GameScreen.drawCommands[target << 1] & 0xFF | (GameScreen.drawCommands[(target << 1) + 1] & 0xFF) << 8);
            int flags = GameScreen.readByte();
            int sourceReg = 0;
            if ((flags & 0x80) != 0) {
                sourceReg = GameScreen.readByte();
            }
            int n = 0;
            while (n < (flags & 7)) {
                int value;
                if ((flags & 0x80) != 0) {
                    // Register bytes go most significant first: flags 0x82 with regs[5] = 0x1234
                    // write 0x12 then 0x34.
                    value = GameScreen.regs[sourceReg] >> ((flags & 7) - 1 - n << 3) & 0xFF;
                } else {
                    value = GameScreen.readByte();
                }
                // With apply false the bytes are still read, so layoutPos ends after the list even
                // when highlight patches are skipped.
                if (apply) {
                    if ((flags & 0x20) != 0) {
                        GameScreen.drawCommands[dst] |= (byte) value;
                    } else {
                        GameScreen.drawCommands[dst] = (byte) value;
                    }
                }
                n++;
                dst++;
            }
        }
    }

    // Draws one layout node and its children; returns the next selectable item index.
    private static int drawLayoutNode(int itemIndex, int flags, int offsetX, int offsetY) {
        int[] rect = GameScreen.rectBuf;
        // A node starts with a flags byte and four shorts x, y, w, h, relative to the parent
        // offset.
        int nodeFlags = GameScreen.readByte();
        for (int i = 0; i < 4; i++) {
            rect[i] = GameScreen.readShort();
        }
        // Flag bit 0 comes from a scroll container: children shift by both axis offsets, and those
        // outside the viewport [0, scrollState[8]) get flag 2. Flag 2 stops drawing but not
        // reading, so the cursor and item numbers stay correct. Viewport 120, offset 60 and a
        // child at y 50 give -10, hidden.
        if ((flags & 1) != 0) {
            flags = 0;
            rect[0] -= GameScreen.scrollState[1];
            rect[1] -= GameScreen.scrollState[6];
            if (GameScreen.scrollState[7] > 0 && (rect[1] < 0 || rect[1] >= GameScreen.scrollState[8])) {
                flags = 2;
            }
        }
        rect[0] += offsetX;
        rect[1] += offsetY;
        int childX = rect[0];
        int childY = rect[1];
        int element;
        int childCount;
        int align;
        // Node kind is in flag bits 0-1: 0 and 1 containers with children, 2 a leaf with element
        // and align bytes, 3 a reference to a sub-layout.
        if ((nodeFlags & 3) < 2) {
            int selectedElement = 255;
            element = 255;
            childCount = GameScreen.readByte();
            // 0x80 supplies the element, 0x40 an alternate used while highlighted, 0x20 marks a
            // scroll container (its byte is skipped), 0x10 shifts children by the axis-0 offset.
            if ((nodeFlags & 0x80) != 0) {
                element = GameScreen.readByte();
            }
            if ((nodeFlags & 0x40) != 0) {
                selectedElement = GameScreen.readByte();
            }
            if (GameScreen.highlightActive && selectedElement != 255) {
                element = selectedElement;
            }
            if ((nodeFlags & 0x20) != 0) {
                GameScreen.readByte();
                flags = 1;
            }
            if ((nodeFlags & 0x10) != 0) {
                childX -= GameScreen.scrollState[1];
            }
            System.arraycopy(rect, 0, rect, 4, 4);
            align = 0;
        } else {
            if ((nodeFlags & 3) == 3) {
                // A fresh copy is patched for each referenced sub-layout, so its patches apply to
                // its own drawing only.
                int subLayout = GameScreen.readByte();
                GameScreen.copyDrawCommands();
                GameScreen.applyPatches(true);
                // A selectable reference carries the item's script: a 4-byte header, a length byte
                // and the commands. In layoutMode 0 each such item highlights and records its
                // script, so the last one drawn is kept; otherwise only the item equal to
                // selectedItem does.
                if ((nodeFlags & 0x80) != 0) {
                    if (GameScreen.layoutMode == 0 || GameScreen.selectedItem == itemIndex) {
                        GameScreen.highlightActive = true;
                        GameScreen.selectedScriptPos = GameScreen.layoutPos;
                    }
                    GameScreen.layoutPos += 4;
                    int scriptLength = GameScreen.readByte();
                    GameScreen.layoutPos += scriptLength;
                    // Selectable items are numbered in draw order; this count is what selectedItem
                    // is compared with.
                    itemIndex++;
                }
                int savedPos = GameScreen.layoutPos;
                // The sub-layout is found through the 2-byte little-endian table at
                // subLayoutTablePos, indexed by subLayout.
                GameScreen.layoutPos = GameScreen.dataFile[GameScreen.subLayoutTablePos + (subLayout << 1)] & 0xFF | (GameScreen.dataFile[GameScreen.subLayoutTablePos + (subLayout << 1) + 1] & 0xFF) << 8;
                // The sub-layout's first byte is skipped, then its highlight patches apply only
                // while this item is highlighted.
                GameScreen.readByte();
                GameScreen.applyPatches(GameScreen.highlightActive);
                // The sub-layout draws at this node's position; its returned count is not kept, so
                // selectable items inside it do not advance the numbering.
                GameScreen.drawLayoutNode(itemIndex, flags, childX, childY);
                // Highlight is cleared and the commands restored so patches do not reach later
                // siblings, then layoutPos resumes after the reference.
                GameScreen.highlightActive = false;
                GameScreen.copyDrawCommands();
                GameScreen.layoutPos = savedPos;
                return itemIndex;
            }
            element = GameScreen.readByte();
            align = GameScreen.readByte();
            childCount = 0;
        }
        // Element 255 means nothing to draw, and flag 2 hides nodes scrolled out of view.
        if (element != 255 && (flags & 2) == 0) {
            // The element's draw command is found through the 2-byte little-endian offset table at
            // the start of drawCommands. The align byte packs the alignment in bits 0-1 and the
            // element id above them. The command's own size is used only when the whole align byte
            // equals 2; otherwise the node box is used.
            GameScreen.drawElement(GameScreen.drawCommands[element << 1] & 0xFF | (GameScreen.drawCommands[(element << 1) + 1] & 0xFF) << 8, align != 2, rect[0], rect[1], rect[2], rect[3],
                    align & 3, align >> 2);
        }
        // Children draw in order, each continuing from the cursor the previous one left, at this
        // node's top-left with the inherited scroll flags.
        for (int i = 0; i < childCount; i++) {
            itemIndex = GameScreen.drawLayoutNode(itemIndex, flags, childX, childY);
        }
        return itemIndex;
    }

    // Copies bound registers to the settings (store) or loads them from the page definition.
    private static void syncRegisters(boolean store) {
        if (GameScreen.pageStartPos >= 0) {
            // scriptPos is saved and restored because handleKeys calls this in the middle of
            // reading a script.
            int savedPos = GameScreen.scriptPos;
            GameScreen.scriptPos = GameScreen.pageStartPos + 9;
            // The binding block at page offset 9 is a length byte and 6-byte bindings: register,
            // flags and a 4-byte value. A length of 12 gives two bindings. Flag 0x40 makes the
            // value a settings slot; otherwise it is the register's starting value.
            int count = GameScreen.readScriptByte() / 6;
            for (int j = 0; j < count; ++j) {
                int reg = GameScreen.readScriptByte();
                int regFlag = GameScreen.readScriptByte();
                // Flags are recorded in both modes, so range limits used by script steps come from
                // here.
                GameScreen.regFlags[reg] = (byte) regFlag;
                int val = GameScreen.readScriptInt();
                if ((regFlag & 0x40) != 0) {
                    if (store) {
                        GameScreen.settings[val] = GameScreen.regs[reg];
                    } else {
                        GameScreen.regs[reg] = GameScreen.settings[val];
                    }
                } else if (!store) {
                    GameScreen.regs[reg] = val;
                }
            }
            GameScreen.scriptPos = savedPos;
        }
    }

    public static void setKeys(int left, int right) {
        // Only the low byte of each code is kept.
        GameScreen.softKeys[0] = (byte) left;
        GameScreen.softKeys[1] = (byte) right;
    }

    /**
     * Switches pages: runs leaving hooks for the old page, resets scroll and selection, reads the
     * page record, zeroes registers, runs page setup and finally loads bindings, which therefore
     * override setup values in the same registers.
     */
    public static void showPage(int page) {
        int oldPage = GameScreen.currentPage;
        switch (GameScreen.menuId) {
            case 1: {
                // Leaving menu 1 page 2 applies settings[0] as the language, reloads text, saves
                // and re-renders the title; leaving menu 2 page 0 applies the language and reloads
                // text.
                if (oldPage == 2) {
                    GameScreen.languageIndex = GameScreen.settings[0];
                    GameScreen.loadMenuText();
                    GameScreen.saveSettings();
                    GameScreen.titleHeight = 0;
                    GameScreen.renderTitle(0);
                }
                break;
            }
            case 2: {
                if (oldPage == 0) {
                    GameScreen.languageIndex = GameScreen.settings[0];
                    GameScreen.loadMenuText();
                }
                break;
            }
            default: {
                break;
            }
        }
        // Menu 1 page 0 is replaced by page 1 when a game can be resumed.
        if (GameScreen.menuId == 1 && page == 0 && GameCanvas2.isResumeAvailable()) {
            page = 1;
        }
        GameScreen.scrollLineCount = 0;
        GameScreen.scrollOffset = 0;
        GameScreen.visibleLines = 0;
        GameScreen.selectedItem = 0;
        GameScreen.highlightActive = false;
        GameScreen.selectedScriptPos = -1;
        // -1 forces opcode 8 text to wrap again on the new page.
        GameScreen.wrappedTextId = -1;
        GameScreen.currentPage = page;
        GameScreen.repaintFrames = 1;
        // Header offsets are read again on each page switch, and copyDrawCommands depends on them.
        GameScreen.subLayoutTablePos = GameScreen.dataFile[4] & 0xFF | (GameScreen.dataFile[5] & 0xFF) << 8;
        GameScreen.drawCmdBlockStartPos = GameScreen.dataFile[6] & 0xFF | (GameScreen.dataFile[7] & 0xFF) << 8;
        GameScreen.styleTablePos = GameScreen.dataFile[8] & 0xFF | (GameScreen.dataFile[9] & 0xFF) << 8;
        GameScreen.scriptPos = GameScreen.dataFile[2] & 0xFF | (GameScreen.dataFile[3] & 0xFF) << 8;
        // The page table is a count byte followed by 2-byte offsets. A page at or past the count
        // sets pageStartPos to -1, so nothing is drawn and no bindings load.
        if (GameScreen.currentPage < (GameScreen.dataFile[GameScreen.scriptPos] & 0xFF)) {
            ++GameScreen.scriptPos;
            int start = GameScreen.dataFile[GameScreen.scriptPos + (GameScreen.currentPage << 1)] & 0xFF | (GameScreen.dataFile[GameScreen.scriptPos + (GameScreen.currentPage << 1) + 1] & 0xFF) << 8;
            GameScreen.pageStartPos = start;
            // From record offset 8: layoutMode, the binding block length, the bindings and 2 more
            // bytes, then the two axis blocks.
            GameScreen.scriptPos = start + 8;
            GameScreen.layoutMode = GameScreen.readScriptByte();
            int skip = GameScreen.readScriptByte();
            GameScreen.scriptPos = (GameScreen.scriptPos += skip) + 2;
            // Soft-key codes are stored high byte first: bytes 00 2B give 43.
            GameScreen.setKeys(GameScreen.dataFile[GameScreen.pageStartPos + 3] & 0xFF | (GameScreen.dataFile[GameScreen.pageStartPos + 2] & 0xFF) << 8,
                    GameScreen.dataFile[GameScreen.pageStartPos + 5] & 0xFF | (GameScreen.dataFile[GameScreen.pageStartPos + 4] & 0xFF) << 8);
            int index = 0;
            // Each axis block is a length byte; when nonzero, a maximum index, a 2-byte viewport
            // size and a position table follow. Length 9 gives the maximum, the viewport and 6
            // bytes, three positions.
            for (int axis = 0; axis < 2; ++axis) {
                GameScreen.scrollState[index] = 0;
                GameScreen.scrollState[index + 1] = 0;
                GameScreen.scrollState[index + 2] = -1;
                int count;
                if ((count = GameScreen.readScriptByte()) > 0) {
                    GameScreen.scrollState[index + 2] = GameScreen.readScriptByte();
                    int data = GameScreen.dataFile[GameScreen.scriptPos] & 0xFF | (GameScreen.dataFile[GameScreen.scriptPos + 1] & 0xFF) << 8;
                    GameScreen.scriptPos += 2;
                    GameScreen.scrollState[index + 3] = data;
                    GameScreen.scrollState[index + 4] = GameScreen.scriptPos;
                    GameScreen.scriptPos += count - 3;
                }
                index += 5;
            }
        } else {
            GameScreen.pageStartPos = -1;
        }
        // All registers and flags are cleared before page setup and bindings fill them.
        for (int i = 0; i < 256; ++i) {
            GameScreen.regs[i] = 0;
            GameScreen.regFlags[i] = 0;
        }
        pageSetup: switch (GameScreen.menuId) {
            case 1: {
                int[] target;
                int targetIndex;
                int value;
                switch (GameScreen.currentPage) {
                    case 2: {
                        // Menu 1 page 2 writes the music state into settings[1] as 0 for on, 1 for
                        // off.
                        target = GameScreen.settings;
                        targetIndex = 1;
                        value = GameScreen.musicOn ? 0 : 1;
                        break;
                    }
                    case 3: {
                        // Stat frames are character * 4 plus a level: stat 0 / 32, stat 2 / 3, and
                        // stat 3 / 96 capped to 3 above 192. Character 1 with stat 3 of 200 gives
                        // regs[102] = 4 + 3 = 7.
                        int character = Game.characterIndex = GameScreen.regs[106];
                        GameScreen.regs[99] = (character << 2) + 2;
                        int secondStat = GameBoard.characterStats[(character << 2) + 2] / 3;
                        GameScreen.regs[101] = (character << 2) + secondStat;
                        int thirdStat = GameBoard.characterStats[(character << 2) + 3] / 96;
                        if (GameBoard.characterStats[(character << 2) + 3] > 192) {
                            thirdStat = 3;
                        }
                        GameScreen.regs[102] = (character << 2) + thirdStat;
                        int firstStat = GameBoard.characterStats[character << 2] / 32;
                        target = GameScreen.regs;
                        targetIndex = 100;
                        value = (character << 2) + firstStat;
                        break;
                    }
                    case 8: {
                        // Page 8 clears the pending rank so no name row is edited.
                        GameScreen.newEntryRank = -1;
                        break pageSetup;
                    }
                    case 10: {
                        // Page 10 loads a pair of text ids into regs 0 and 2 for settings[3] 0-3
                        // and clears regs 1 and 3.
                        switch (GameScreen.settings[3]) {
                            case 0: {
                                GameScreen.regs[0] = 82;
                                GameScreen.regs[1] = 0;
                                GameScreen.regs[2] = 85;
                                GameScreen.regs[3] = 0;
                                break;
                            }
                            case 1: {
                                GameScreen.regs[0] = 83;
                                GameScreen.regs[1] = 0;
                                GameScreen.regs[2] = 92;
                                GameScreen.regs[3] = 0;
                                break;
                            }
                            case 2: {
                                GameScreen.regs[0] = 84;
                                GameScreen.regs[1] = 0;
                                GameScreen.regs[2] = 104;
                                GameScreen.regs[3] = 0;
                                break;
                            }
                            case 3: {
                                GameScreen.regs[0] = 75;
                                GameScreen.regs[1] = 0;
                                GameScreen.regs[2] = 105;
                                GameScreen.regs[3] = 0;
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                        break pageSetup;
                    }
                    case 15: {
                        // Page 15 starts name entry at letter 0 with the spring at 115200 (450 in
                        // 8.8) and at rest. Without a new entry it moves on to page 13; otherwise
                        // the target 0 is set through the shared assignment below.
                        GameScreen.regs[121] = 0;
                        GameScreen.springPositions[0] = 115200;
                        GameScreen.springVelocities[0] = 0;
                        if (GameScreen.newEntryRank == -1) {
                            GameScreen.showPage(13);
                            break pageSetup;
                        }
                        target = GameScreen.springTargets;
                        targetIndex = 0;
                        value = 0;
                        break;
                    }
                    default: {
                        break pageSetup;
                    }
                }
                // Cases that break normally land here to write value into target[targetIndex]; the
                // others leave through break pageSetup.
                target[targetIndex] = value;
                break;
            }
            case 3: {
                // Menu 3 writes the music state into settings[1] on every page.
                GameScreen.settings[1] = GameScreen.musicOn ? 0 : 1;
                switch (GameScreen.currentPage) {
                    case 5: {
                        GameScreen.regs[15] = GameBoard.speedSetting;
                        break;
                    }
                    case 8:
                    case 9: {
                        GameScreen.regs[19] = GameBoard.worldIndex;
                        break;
                    }
                    case 10: {
                        GameScreen.regs[0] = GameScreen.settings[10];
                        break;
                    }
                    case 13: {
                        // Menu 3 page 13 mirrors menu 1 page 15: without a new entry the target
                        // equals the position, so the spring stays put, keys become 43 and 27 and
                        // page 12 opens.
                        GameScreen.regs[121] = 0;
                        GameScreen.springPositions[0] = 115200;
                        GameScreen.springVelocities[0] = 0;
                        if (GameScreen.newEntryRank == -1) {
                            GameScreen.springTargets[0] = GameScreen.springPositions[0];
                            GameScreen.setKeys(43, 27);
                            GameScreen.showPage(12);
                            break;
                        }
                        GameScreen.springTargets[0] = 0;
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
        // Bindings load last, after any page setup writes.
        GameScreen.syncRegisters(false);
    }

    /**
     * key moves the axis index down and key + key, the next bit up, within 0 and the maximum; the
     * pixel offset is then read from the position table. Axes with a maximum of 0 or less are left
     * alone.
     */
    private static void updateScrollIndex(int pressed, int key, int base) {
        if (GameScreen.scrollState[base + 2] > 0) {
            if ((pressed & key) != 0) {
                GameScreen.scrollState[base]--;
                if (GameScreen.scrollState[base] < 0) {
                    GameScreen.scrollState[base] = 0;
                }
            }
            if ((pressed & key + key) != 0) {
                GameScreen.scrollState[base]++;
                if (GameScreen.scrollState[base] > GameScreen.scrollState[base + 2]) {
                    GameScreen.scrollState[base] = GameScreen.scrollState[base + 2];
                }
            }
            GameScreen.scrollState[base + 1] = GameScreen.dataFile[GameScreen.scrollState[base + 4] + (GameScreen.scrollState[base] << 1)] & 0xFF | (GameScreen.dataFile[GameScreen.scrollState[base + 4] + (GameScreen.scrollState[base] << 1) + 1] & 0xFF) << 8;
        }
    }

    // Returns true when no saved settings could be read and defaults were used.
    private static boolean loadSettings() {
        boolean err = false;
        try {
            byte[] buf;
            // A record shorter than saveSettings writes falls back to the defaults.
            if ((buf = ResourceLoader.loadRecord("BBF")) != null && buf.length >= 1144) {
                GameScreen.languageIndex = buf[0];
                GameScreen.musicOn = (buf[1] & 1) != 0;
                SoundManager.setVibrationOn(GameScreen.vibrationOn = (buf[2] & 1) != 0);
                int i = 0;
                int ofs = 3;
                while (i < 256) {
                    GameScreen.settings[i] = (buf[ofs] & 0xFF) << 24 | (buf[ofs + 1] & 0xFF) << 16 | (buf[ofs + 2] & 0xFF) << 8
                            | buf[ofs + 3] & 0xFF;
                    i++;
                    ofs += 4;
                }
                for (i = 0; i < 5; i++) {
                    GameScreen.highScoreNames[i].setLength(0);
                    for (int j = 0; j < 3; j++) {
                        char ch = (char) ResourceLoader.readShort(buf, ofs, false);
                        GameScreen.highScoreNames[i].append(new StringBuffer().append("").append(ch).toString());
                        ofs += 2;
                    }
                    // Scores in the name tables overwrite settings 70-74 and 75-79 read earlier
                    // from the same record.
                    GameScreen.settings[i + 70] = ResourceLoader.readInt(buf, ofs);
                    ofs += 4;
                }
                for (i = 0; i < 5; i++) {
                    GameScreen.secondaryRecordNames[i].setLength(0);
                    for (int j = 0; j < 3; j++) {
                        char ch = (char) ResourceLoader.readShort(buf, ofs, false);
                        GameScreen.secondaryRecordNames[i].append(new StringBuffer().append("").append(ch).toString());
                        ofs += 2;
                    }
                    GameScreen.settings[i + 75] = ResourceLoader.readInt(buf, ofs);
                    ofs += 4;
                }
                GameBoard.unlockedLevel = buf[ofs];
                ofs++;
                for (i = 0; i < 4; i++) {
                    // Level masks overwrite settings 53-56 read earlier from the same record.
                    GameScreen.settings[i + 53] = ResourceLoader.readInt(buf, ofs);
                    ofs += 4;
                }
            } else {
                // Defaults: music and vibration on, with settings 1 and 2 at 0 meaning on,
                // progress fully reset.
                GameScreen.musicOn = true;
                GameScreen.settings[1] = 0;
                GameScreen.vibrationOn = true;
                GameScreen.settings[2] = 0;
                SoundManager.setVibrationOn(true);
                for (int i = 0; i < 4; i++) {
                    GameScreen.settings[i + 58] = 0;
                }
                GameScreen.resetProgress(true);
                for (int i = 0; i < 5; i++) {
                    GameScreen.highScoreNames[i].setLength(0);
                    for (int j = 0; j < 3; j++) {
                        // Default names are "aaa" to "eee" with scores 600, 500, 400, 300 and 200,
                        // in descending order.
                        GameScreen.highScoreNames[i].append(new StringBuffer().append("").append((char) (i + 97)).toString());
                    }
                    GameScreen.settings[i + 70] = 100 + (5 - i) * 100;
                }
                for (int i = 0; i < 5; i++) {
                    GameScreen.secondaryRecordNames[i].setLength(0);
                    for (int j = 0; j < 3; j++) {
                        GameScreen.secondaryRecordNames[i].append(new StringBuffer().append("").append((char) (i + 97)).toString());
                    }
                    GameScreen.settings[i + 75] = 100 + (5 - i) * 100;
                }
                GameBoard.unlockedLevel = 0;
                for (int i = 0; i < 4; i++) {
                    GameScreen.settings[i + 53] = 0;
                }
                err = true;
            }
        } catch (Exception e) {
            // Any other failure to read the record is reported as if defaults were used.
            err = true;
        }
        return err;
    }

    /**
     * Writes the same layout loadSettings reads and returns true when the record could not be
     * stored. settingsChanged is set before the write is attempted.
     */
    public static boolean saveSettings() {
        boolean err = false;
        byte[] buf;
        (buf = new byte[1144])[0] = (byte) GameScreen.languageIndex;
        buf[1] = (byte) (GameScreen.musicOn ? 1 : 0);
        buf[2] = (byte) (GameScreen.vibrationOn ? 1 : 0);
        int i = 0;
        int ofs = 3;
        while (i < 256) {
            int value = GameScreen.settings[i];
            buf[ofs] = (byte) (value >>> 24);
            buf[ofs + 1] = (byte) (value >> 16);
            buf[ofs + 2] = (byte) (value >> 8);
            buf[ofs + 3] = (byte) value;
            i++;
            ofs += 4;
        }
        for (i = 0; i < 5; i++) {
            for (int j = 0; j < 3; j++) {
                // charAt(0..2) needs every name to hold at least three characters.
                ResourceLoader.writeShort(buf, ofs, (short) GameScreen.highScoreNames[i].charAt(j));
                ofs += 2;
            }
            ResourceLoader.writeInt(buf, ofs, GameScreen.settings[i + 70]);
            ofs += 4;
        }
        for (i = 0; i < 5; i++) {
            for (int j = 0; j < 3; j++) {
                ResourceLoader.writeShort(buf, ofs, (short) GameScreen.secondaryRecordNames[i].charAt(j));
                ofs += 2;
            }
            ResourceLoader.writeInt(buf, ofs, GameScreen.settings[i + 75]);
            ofs += 4;
        }
        buf[ofs] = (byte) GameBoard.unlockedLevel;
        ofs++;
        for (i = 0; i < 4; i++) {
            ResourceLoader.writeInt(buf, ofs, GameScreen.settings[i + 53]);
            ofs += 4;
        }
        GameCanvas2.settingsChanged = true;
        if (!ResourceLoader.saveRecord("BBF", buf, buf.length)) {
            err = true;
        }
        return err;
    }

    // Renders the title text into the off-screen title image once.
    private static void renderTitle(int style) {
        // titleHeight doubles as the drawn flag; zeroing it forces a re-render. The height is byte
        // 1 of the style's 6-byte entry plus the signed byte 4. The text is centred at x 180 with
        // TOP|HCENTER (17). graphics is left on the title image, and paintScreen resets it on
        // each call.
        if (GameScreen.titleHeight == 0) {
            (GameScreen.graphics = GameScreen.titleGraphics).setClip(0, 0, 360, 40);
            GameScreen.graphics.setColor(0);
            GameScreen.graphics.fillRect(0, 0, 360, 40);
            // The title text is indexed string 5 for the language in settings[0].
            SoundPlayer.getIndexedString(GameScreen.settings[0], 5, GameScreen.textLabel);
            GameScreen.titleHeight = (GameScreen.dataFile[GameScreen.styleTablePos + style * 6 + 1] & 0xFF) + GameScreen.dataFile[GameScreen.styleTablePos + style * 6 + 4];
            GameScreen.drawLabel(180, 0, style, GameScreen.textLabel, 0, GameScreen.textLabel.length(), 0, 17);
        }
    }

    /**
     * Loading screen: the title image sits centred above an 8-pixel progress bar. phase of
     * subphase fills the bar, clamped at full: phase 3 of 6 fills 3 * 180 / 6 = 90 pixels.
     */
    public static void drawTitleBar(Graphics g, int phase, int subphase) {
        // The title plus its 8-pixel bar is centred vertically: a title 30 high gives y (400 - 38)
        // / 2 = 181.
        int y = (400 - (GameScreen.titleHeight + 8)) / 2;
        g.setClip(0, 0, 360, 400);
        g.setColor(0);
        g.fillRect(0, 0, 360, 400);
        g.setGrayScale(255);
        if (GameScreen.titleHeight > 0) {
            g.drawImage(GameScreen.titleImage, 0, y, Graphics.TOP | Graphics.LEFT);
        }
        g.drawRect(88, y + 2 + GameScreen.titleHeight, 183, 5);
        if (phase > 0) {
            if (phase > subphase) {
                phase = subphase;
            }
            int w = phase * 180 / subphase;
            g.fillRect(90, y + 4 + GameScreen.titleHeight, w, 2);
        }
    }

    private static int applySoundSetting(int menu, int page) {
        // For menu 2 the returned page is 1 once a language is stored and 0 otherwise, which
        // enterMode turns into the file's default page. Other menus return page unchanged.
        try {
            // Menu 1 passes the saved music state to the sound manager; any error sets initError
            // and page returns unchanged.
            switch (menu) {
                case 1: {
                    SoundManager.setSoundOn(GameScreen.musicOn);
                    break;
                }
                case 2: {
                    if (!GameScreen.languageUnset) {
                        page = 1;
                        break;
                    }
                    page = 0;
                    break;
                }
                default: {
                    break;
                }
            }
        }
        catch (Exception | OutOfMemoryError ex) {
            GameCanvas2.initError = 1;
        }
        catch (Error error) {
            GameCanvas2.initError = 1;
        }
        return page;
    }

    private static int handleMenuAction(int menu, int key, int handlerId) {
        // handlerId comes from the script header, and key is the single surviving key bit. The
        // possibly changed key is returned.
        switch (menu) {
            case 1: {
                switch (handlerId) {
                    // Menu 1 handler 0 stores the character in regs[106] to settings[10] and fills
                    // stat frames 99-102 with the same formula as page 3 setup.
                    case 0: {
                        int character = Game.characterIndex = GameScreen.regs[106];
                        GameScreen.settings[10] = character;
                        GameScreen.regs[99] = (character << 2) + 2;
                        int secondStat = GameBoard.characterStats[(character << 2) + 2] / 3;
                        GameScreen.regs[101] = (character << 2) + secondStat;
                        int thirdStat = GameBoard.characterStats[(character << 2) + 3] / 96;
                        if (GameBoard.characterStats[(character << 2) + 3] > 192) {
                            thirdStat = 3;
                        }
                        GameScreen.regs[102] = (character << 2) + thirdStat;
                        int firstStat = GameBoard.characterStats[character << 2] / 32;
                        GameScreen.regs[100] = (character << 2) + firstStat;
                        break;
                    }
                    case 1: {
                        // Key 0x20 leaves to page 9 for settings[3] 0-2 or page 0 for 3.
                        if ((key & 0x20) != 0) {
                            switch (GameScreen.settings[3]) {
                                case 0:
                                case 1:
                                case 2: {
                                    GameScreen.showPage(9);
                                    break;
                                }
                                case 3: {
                                    GameScreen.showPage(0);
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                        }
                        // Keys 1 and 2 cycle regs[3] through 0-1 when settings[3] is 0 and 0-3
                        // when it is 1: at 0 key 1 gives -1, which wraps to 1 or 3.
                        if ((key & 3) != 0) {
                            switch (GameScreen.settings[3]) {
                                case 0: {
                                    GameScreen.scrollOffset = 0;
                                    if ((key & 3) != 0) {
                                        if ((key & 1) != 0) {
                                            GameScreen.regs[3]--;
                                        }
                                        if ((key & 2) != 0) {
                                            GameScreen.regs[3]++;
                                        }
                                        if (key == 64) {
                                            GameScreen.regs[3]++;
                                        }
                                        if (GameScreen.regs[3] < 0) {
                                            GameScreen.regs[3] = 1;
                                        }
                                        if (GameScreen.regs[3] > 1) {
                                            GameScreen.regs[3] = 0;
                                        }
                                    }
                                    break;
                                }
                                case 1: {
                                    GameScreen.scrollOffset = 0;
                                    if ((key & 3) != 0) {
                                        if ((key & 1) != 0) {
                                            if ((key & 8) != 0) {
                                                key &= ~8;
                                            }
                                            GameScreen.regs[3]--;
                                        }
                                        if ((key & 2) != 0) {
                                            if ((key & 8) != 0) {
                                                key &= ~8;
                                            }
                                            GameScreen.regs[3]++;
                                        }
                                        if (key == 64) {
                                            GameScreen.regs[3]++;
                                        }
                                        if (GameScreen.regs[3] < 0) {
                                            GameScreen.regs[3] = 3;
                                        }
                                        if (GameScreen.regs[3] > 3) {
                                            GameScreen.regs[3] = 0;
                                        }
                                    }
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                        }
                        break;
                    }
                    case 2: {
                        // regs[120] becomes 1 when settings[62] is positive, else 0.
                        if (GameScreen.settings[62] > 0) {
                            GameScreen.regs[120] = 1;
                            break;
                        }
                        GameScreen.regs[120] = 0;
                        break;
                    }
                    case 3: {
                        // Handler 3 resets full progress on each call. On select, regs[124] of 3
                        // opens page 16; otherwise the list scroll and text offset go back to the
                        // top. Back clears regs[124].
                        GameScreen.resetProgress(true);
                        if ((key & 0x50) != 0) {
                            if (GameScreen.regs[124] == 3) {
                                GameScreen.showPage(16);
                            } else {
                                GameScreen.scrollState[5] = 0;
                                GameScreen.scrollState[6] = 0;
                                GameScreen.scrollOffset = 0;
                            }
                        }
                        if ((key & 0x20) != 0) {
                            GameScreen.regs[124] = 0;
                        }
                        break;
                    }
                    case 18: {
                        // Select moves on to page 8.
                        if ((key & 0x40) != 0) {
                            GameScreen.showPage(8);
                        }
                        break;
                    }
                    case 40: {
                        // While confirming (target nonzero) select moves on to page 8 and key 0x80
                        // leaves the confirm state.
                        if (GameScreen.springTargets[0] != 0) {
                            if ((key & 0x40) != 0) {
                                GameScreen.showPage(8);
                                break;
                            }
                            if ((key & 0x80) != 0) {
                                GameScreen.springTargets[0] = 0;
                            }
                            break;
                        }
                        // Script commands have already stepped regs[122] or regs[121] for this
                        // key. Keys 4 and 8 write letter regs[122] at position regs[121]: 0-25
                        // give 'A'-'Z', so 2 gives 'C', and 26 or more a space.
                        if ((key & 0xC) != 0) {
                            char letter = ' ';
                            if (GameScreen.regs[122] < 26) {
                                letter = (char) (65 + GameScreen.regs[122]);
                            }
                            GameScreen.highScoreNames[GameScreen.newEntryRank].setCharAt(GameScreen.regs[121], letter);
                            break;
                        }
                        // Keys 1 and 2 move to another letter position, and regs[122] loads that
                        // letter's index, 26 for a space.
                        if ((key & 3) != 0) {
                            char c = GameScreen.highScoreNames[GameScreen.newEntryRank].charAt(GameScreen.regs[121]);
                            int idx = 26;
                            if (c != ' ') {
                                idx = c - 65;
                            }
                            GameScreen.regs[122] = idx;
                            break;
                        }
                        // Select saves the name, enters the confirm state with target 115200,
                        // shows keys 43 and 27 and opens page 13.
                        if ((key & 0x40) != 0) {
                            GameScreen.springTargets[0] = 115200;
                            GameScreen.setKeys(43, 27);
                            GameScreen.saveSettings();
                            GameScreen.showPage(13);
                            break;
                        }
                        // Key 0x100 blanks the current letter.
                        if ((key & 0x100) != 0) {
                            GameScreen.highScoreNames[GameScreen.newEntryRank].setCharAt(GameScreen.regs[121], ' ');
                            GameScreen.regs[122] = 26;
                        }
                        break;
                    }
                    case 53:
                    case 54:
                    case 55:
                    case 56: {
                        // Handlers 53-56 choose world 0-3 in regs[123] and settings[10]: handler
                        // 55 chooses world 2.
                        GameScreen.regs[123] = handlerId - 53;
                        GameScreen.settings[10] = GameScreen.regs[123];
                        if ((key & 0x20) != 0) {
                            GameScreen.regs[124] = 0;
                        }
                        break;
                    }
                    case 57: {
                        // Like handler 3 but keeps level bits and score progress, using regs[125]
                        // and page 0.
                        GameScreen.resetProgress(false);
                        if ((key & 0x50) != 0) {
                            if (GameScreen.regs[125] == 3) {
                                GameScreen.showPage(0);
                            } else {
                                GameScreen.scrollState[5] = 0;
                                GameScreen.scrollState[6] = 0;
                                GameScreen.scrollOffset = 0;
                            }
                        }
                        break;
                    }
                    case 58: {
                        if ((key & 3) != 0) {
                            // A regs[0] of 0 means music on; turning it on plays track 0, turning
                            // it off stops playback.
                            SoundManager.setSoundOn(GameScreen.musicOn = GameScreen.regs[0] == 0);
                            if (GameScreen.musicOn) {
                                SoundManager.playTrack(0, 2);
                            } else {
                                SoundManager.stopCurrent();
                            }
                        }
                        break;
                    }
                    case 59: {
                        if ((key & 3) != 0) {
                            // A regs[1] of 0 means vibration on; turning it on gives a 200 ms buzz
                            // as feedback.
                            SoundManager.setVibrationOn(GameScreen.vibrationOn = GameScreen.regs[1] == 0);
                            if (GameScreen.vibrationOn) {
                                SoundManager.vibrate(200);
                            }
                        }
                        break;
                    }
                    case 126: {
                        if ((key & 3) != 0) {
                            // Keeps regs[3] within 0-3, wrapping at both ends.
                            if (GameScreen.regs[3] > 3) {
                                GameScreen.regs[3] = 0;
                            } else if (GameScreen.regs[3] < 0) {
                                GameScreen.regs[3] = 3;
                            }
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            case 2: {
                switch (handlerId) {
                    case 0: {
                        // Select applies the chosen language from settings[0] after a 100 ms
                        // pause, clears titleHeight so the title renders again, and reloads text.
                        if ((key & 0x40) != 0) {
                            int language = GameScreen.settings[0];
                            try {
                                Thread.sleep(100L);
                            } catch (Exception e) {}
                            GameScreen.initLanguage(language);
                            GameScreen.titleHeight = 0;
                            GameScreen.loadMenuText();
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            case 3: {
                switch (handlerId) {
                    case 40: {
                        // Menu 3 name entry follows menu 1 handler 40 on the secondary table.
                        // Confirming with select opens page 3 when player[17] is negative,
                        // otherwise screen 3 with start page 7; saving goes to page 12.
                        if (GameScreen.springTargets[0] != 0) {
                            if ((key & 0x40) != 0) {
                                if (Game.player[17] < 0) {
                                    GameScreen.showPage(3);
                                    break;
                                }
                                GameCanvas2.setScreen(3);
                                GameCanvas2.startPage = 7;
                                break;
                            }
                            if ((key & 0x80) != 0) {
                                GameScreen.springTargets[0] = 0;
                            }
                            break;
                        }
                        if ((key & 0xC) != 0) {
                            char letter = ' ';
                            if (GameScreen.regs[122] < 26) {
                                letter = (char) (65 + GameScreen.regs[122]);
                            }
                            GameScreen.secondaryRecordNames[GameScreen.newEntryRank].setCharAt(GameScreen.regs[121], letter);
                            break;
                        }
                        if ((key & 3) != 0) {
                            char c = GameScreen.secondaryRecordNames[GameScreen.newEntryRank].charAt(GameScreen.regs[121]);
                            int idx = 26;
                            if (c != ' ') {
                                idx = c - 65;
                            }
                            GameScreen.regs[122] = idx;
                            break;
                        }
                        if ((key & 0x40) != 0) {
                            GameScreen.springTargets[0] = 115200;
                            GameScreen.setKeys(43, 27);
                            GameScreen.saveSettings();
                            GameScreen.showPage(12);
                            break;
                        }
                        if ((key & 0x100) != 0) {
                            GameScreen.secondaryRecordNames[GameScreen.newEntryRank].setCharAt(GameScreen.regs[121], ' ');
                            GameScreen.regs[122] = 26;
                        }
                        break;
                    }
                    case 55: {
                        if ((key & 3) != 0) {
                            // Menu 3 music toggle, playing track 3 when turned on.
                            SoundManager.setSoundOn(GameScreen.musicOn = GameScreen.regs[0] == 0);
                            if (GameScreen.musicOn) {
                                SoundManager.playTrack(3, 1);
                            } else {
                                SoundManager.stopCurrent();
                            }
                        }
                        break;
                    }
                    case 56: {
                        if ((key & 3) != 0) {
                            SoundManager.setVibrationOn(GameScreen.vibrationOn = GameScreen.regs[1] == 0);
                            if (GameScreen.vibrationOn) {
                                SoundManager.vibrate(200);
                            }
                        }
                        break;
                    }
                    case 57: {
                        // Select opens page 3 when player[17] is negative, otherwise screen 3 with
                        // start page 7; handler 70 does the same.
                        if ((key & 0x40) != 0) {
                            if (Game.player[17] < 0) {
                                GameScreen.showPage(3);
                            } else {
                                GameCanvas2.setScreen(3);
                                GameCanvas2.startPage = 7;
                            }
                        }
                        break;
                    }
                    case 70: {
                        if ((key & 0x40) != 0) {
                            if (Game.player[17] < 0) {
                                GameScreen.showPage(3);
                            } else {
                                GameCanvas2.setScreen(3);
                                GameCanvas2.startPage = 7;
                            }
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
        return key;
    }

    // Loads the language header; returns true when no language was stored yet.
    private static boolean initLanguage(int language) {
        boolean unset = false;
        try {
            SoundPlayer.setMidlet(GameCanvas2.midlet);
            // Loads the "/hdr" header and resolves the language. A negative argument means unset
            // and maps -1 to 0 and -3 to 2. Any exception is swallowed, leaving earlier values.
            SoundPlayer.loadHeader(ResourceLoader.loadBytes("/hdr"));
            if (language < 0) {
                GameScreen.languageIndex = language = -1 - language;
                unset = true;
            }
            int resolved;
            SoundPlayer.setLanguage(resolved = SoundPlayer.resolveLanguage(language));
            SoundPlayer.loadTextBank(2);
            // The resolved index is stored in both settings[0] and languageIndex, so a later save
            // keeps it.
            GameScreen.settings[0] = resolved;
            GameScreen.languageIndex = resolved;
        } catch (Exception e) {}
        return unset;
    }

    /**
     * Byte 0 of the 6-byte style entry names the font sprite; its palette is switched only when
     * the style or palette differs from the cached pair, which enterMode resets to -1.
     */
    private static void selectTextStyle(int style, int palette) {
        if (style != GameScreen.currentTextStyle || palette != GameScreen.currentTextPalette) {
            GameScreen.sprites[GameScreen.dataFile[GameScreen.styleTablePos + style * 6] & 0xFF].selectPalette(palette);
            GameScreen.currentTextStyle = style;
            GameScreen.currentTextPalette = palette;
        }
    }

    public static Object[] getSpriteObjects() {
        // styleTablePos is re-read because this may run before any showPage. Slots 0 to 3 come
        // from style 1's sprite (entry at +6) and slot 4 from style 0's.
        GameScreen.styleTablePos = GameScreen.dataFile[8] & 0xFF | (GameScreen.dataFile[9] & 0xFF) << 8;
        Object[] os = new Object[5];
        Object shared = GameScreen.sprites[GameScreen.dataFile[GameScreen.styleTablePos + 6] & 0xFF].selectPalette(0);
        os[0] = GameScreen.sprites[GameScreen.dataFile[GameScreen.styleTablePos + 6] & 0xFF].selectPalette(0);
        os[1] = shared;
        os[2] = shared;
        os[3] = GameScreen.sprites[GameScreen.dataFile[GameScreen.styleTablePos + 6] & 0xFF].selectPalette(0);
        os[4] = GameScreen.sprites[GameScreen.dataFile[GameScreen.styleTablePos] & 0xFF].selectPalette(0);
        return os;
    }

    /**
     * Finds the first rank with a strictly lower score, so an equal score does not displace. Lower
     * entries shift down and rank 4 drops off; the new name starts as "AAA". With 600, 500, 400,
     * 300, 200 a score of 450 gets rank 2 and 200 is lost; no lower score leaves newEntryRank at
     * -1.
     */
    public static void insertHighScore(int score, boolean secondary) {
        GameScreen.newEntryRank = -1;
        int base = 70;
        TextLabel[] names = GameScreen.highScoreNames;
        if (secondary) {
            names = GameScreen.secondaryRecordNames;
            base = 75;
        }
        for (int i = 0; i < 5; i++) {
            if (GameScreen.settings[base + i] < score) {
                GameScreen.newEntryRank = i;
                break;
            }
        }
        if (GameScreen.newEntryRank != -1) {
            for (int i = 4; i > GameScreen.newEntryRank; i--) {
                GameScreen.settings[base + i] = GameScreen.settings[base + i - 1];
                names[i].setLength(0);
                names[i].appendLabel(names[i - 1]);
            }
            for (int i = 0; i < 3; i++) {
                names[GameScreen.newEntryRank].setCharAt(i, 'A');
            }
            GameScreen.settings[base + GameScreen.newEntryRank] = score;
        }
    }

    public static boolean isLevelComplete(int world, int level) {
        // World w keeps one bit per level in settings[53 + w]: world 1 level 3 checks bit 8 of
        // settings[54].
        if ((GameScreen.settings[world + 53] & 1 << level) == 0) {
            return false;
        }
        return true;
    }

    public static void markLevelComplete(int world, int level) {
        // Sets the level's bit and saves the record at once.
        GameScreen.settings[world + 53] |= 1 << level;
        GameScreen.saveSettings();
    }

    private static int countCompletedLevels(int world) {
        int count = 0;
        // Counts levels 0-9 of the world.
        for (int i = 0; i < 10; i++) {
            if (GameScreen.isLevelComplete(world, i)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Clears settings 58-61 each time; a full reset also sets 50 to -1, clears 52 and 62, and
     * wipes the level masks in 53-56.
     */
    private static void resetProgress(boolean full) {
        for (int i = 0; i < 4; i++) {
            GameScreen.settings[i + 58] = 0;
        }
        if (full) {
            GameScreen.settings[50] = -1;
            GameScreen.settings[52] = 0;
            GameScreen.settings[62] = 0;
            for (int i = 0; i < 4; i++) {
                GameScreen.settings[i + 53] = 0;
            }
        }
    }
}
