/*
 * Draws each game frame from the static state held in Game. The camera eases toward a tracked
 * point, and a tiled background is kept in a wrapping off-screen image. The level's objects,
 * pickups, enemies, player and bosses follow, and the HUD is drawn last. loadAssets (types 0 and
 * 1), loadTiles, loadRoadSprites and initTileCache fill the static sprite, label and cache fields
 * that renderWorld reads; unloadAssets clears them and resets loadedLevel so the next loadTiles
 * loads again. renderWorld keeps the last camera position in tileCache, so each frame only the
 * tile columns and rows that scrolled into view are repainted.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All-static renderer for a 360 by 400 screen: camera, scrolling tile cache, objects and HUD.
 */
final class WorldView {

    /**
     * Row length of Game.overlayHeights, copied from Game.overlayStride masked to 0..255 by
     * initTileCache; overlay indexes step by this value, while map indexes step by tileCache[2].
     */
    private static int stride;

    public static Animation charSprite;

    public static Animation bbSprite;

    /**
     * Nine enemy animations loaded from /en00 to /en08 and indexed by the enemy kind, plus one
     * when the enemy state is 20.
     */
    private static Animation[] enemySprites;

    private static Animation itemSprites;

    private static Animation pickupSprites;

    public static Animation[] doorSprites;

    private static Animation headSprite;

    public static Animation headEffectSprite;

    public static Animation cgSprite;

    public static Animation[] roadSprites;

    public static Animation roadOverlaySprite;

    private static Sprite stripImage;

    private static Animation bSwSprite;

    private static Animation hudSprite;

    public static Animation mapSprite;

    public static Animation chaseSprite;

    /**
     * Advanced once per renderWorld call in level modes 1 and 2; each chase piece adds its own
     * even offset to it, so neighbouring pieces animate out of step.
     */
    private static int animFrame;

    /**
     * Advanced once per frame while the HUD is shown, and passed as the frame of the animated
     * power-up icons.
     */
    private static int hudTick;

    /**
     * Fixed-point x at trackPoints[trackIndex] and y at trackIndex + 1; the camera centres on this
     * pair, so trackIndex must leave room for both entries.
     */
    public static int[] trackPoints;

    public static int trackIndex;

    /**
     * While true, renderWorld either snaps the camera onto its target and clears this flag, or, in
     * scenes 47, 48 and 28, keeps it set and eases slowly.
     */
    public static boolean firstFrame = true;

    /**
     * Eased camera position in pixels, carried between frames; viewX and viewY are derived from it
     * and then clamped to the map.
     */
    private static int smoothX;

    private static int smoothY;

    /**
     * Top-left of the visible map in pixels, set once per renderWorld call and subtracted from
     * every world position drawn after it; it is negative when the map is narrower or shorter than
     * the screen, which centres the map.
     */
    private static int viewX;

    private static int viewY;

    private static Animation uiSprite;

    private static TextLabel scoreText;

    private static TextLabel coinText;

    private static TextLabel ammoText;

    private static TextLabel timerText;

    /**
     * Icon indexes for renderLines: row i above 0 uses entry 2i-1 on the left and entry 2i on the
     * right.
     */
    private static int[] tileOrder = new int[]{0, 1, 2, 5, 6, 3, 4, 7, 8};

    /**
     * Setting this makes the next renderWorld treat the view as having crossed 9 columns, which
     * exceeds the limit of 8 and repaints the whole cache; renderWorld clears it again.
     */
    public static boolean forceRedraw = false;

    /**
     * Screen width and height plus 15 pixels, passed through Game.alignToTile in the static block.
     */
    private static final int cacheWidth;

    private static final int cacheHeight;

    /**
     * One 16-pixel tile larger than the aligned cache size in each dimension; these are the
     * wrapping image's size and the values initTileCache stores in tileCache[10] and [11].
     */
    private static final int paddedWidth;

    private static final int paddedHeight;

    /**
     * Four slots of 12 ints, slot n at n * 12: layer, flags (low 6 bits a frame index, bit 0x80
     * skips empty cells), layer width and height in tiles, last drawn view x and y, screen origin
     * x and y, screen area width and height, then cache image width and height. renderWorld reads
     * only slot 0, and null means initTileCache has not run.
     */
    private static int[] tileCache = null;

    /**
     * Four entries, but initTileCache only creates entry 0, the wrapping background image;
     * tileGraphics[0] draws into it, and a null there makes renderWorld paint tiles straight to
     * the screen.
     */
    private static Image[] tileImages;

    private static Graphics[] tileGraphics;

    private static int tileImageCount;

    /**
     * Tile strip images indexed by frame; loadTiles allocates two entries and loads only entry 0,
     * and renderWorld draws every cell inside the layer from entry 0.
     */
    private static Image[] tileFrames;

    /**
     * Level whose tiles and map sprite are currently loaded; the value -1, from the static block
     * or unloadAssets, makes loadTiles load on its next call.
     */
    private static int loadedLevel;

    /**
     * Type 0 loads the level sprites, type 1 builds the HUD text buffers, and other types do
     * nothing. Any Exception or Error is caught and only sets GameCanvas2.initError to 1. Sprites
     * assigned before the failure stay set.
     */
    public static void loadAssets(int type) {
        try {
            switch (type) {
                case 0: {
                    hudSprite = Animation.load("/hud");
                    stripImage = Sprite.load("/strip.png", new boolean[]{true, true, true, true});
                    itemSprites = Animation.load("/items");
                    pickupSprites = Animation.load("/pck");
                    doorSprites = new Animation[6];
                    // loadAssets fills only entries 0 and 5 of the six door slots, and those are
                    // the two renderWorld draws with.
                    doorSprites[0] = Animation.loadAllPalettes("/door", 5);
                    doorSprites[5] = Animation.load("/de");
                    // Character and bubble sprites depend on Game.characterIndex, so a change of
                    // character needs reloadCharSprites or another type 0 load.
                    charSprite = Animation.load(new StringBuffer().append("/char").append(Game.characterIndex).toString());
                    bbSprite = Animation.load(new StringBuffer().append("/bb").append(Game.characterIndex).toString());
                    enemySprites = new Animation[9];
                    int i = 0;
                    while (i < 9) {
                        enemySprites[i] = Animation.load(new StringBuffer().append("/en0").append(i).toString());
                        ++i;
                    }
                    headSprite = Animation.load("/hd");
                    headEffectSprite = Animation.load("/hde");
                    bSwSprite = Animation.load("/b_sw");
                    cgSprite = Animation.load("/cg");
                    uiSprite = Animation.load("/ui");
                }
                default: {
                }
            }
            // Type 0 has finished loading and returns here; only type 1 builds the labels.
            try {
                switch (type) {
                    case 0: {
                        return;
                    }
                    case 1: {
                        // Label sizes match the digit loops in renderWorld: 8 score digits, 6
                        // digits for pickup values, and two digits written after the fixed "x "
                        // prefix of the coin and ammo labels.
                        scoreText = new TextLabel(8, 8);
                        scoreText.setLength(8);
                        coinText = new TextLabel(4, 4);
                        coinText.setLength(4);
                        coinText.setCharAt(0, 'x');
                        coinText.setCharAt(1, ' ');
                        ammoText = new TextLabel(4, 4);
                        ammoText.setLength(4);
                        ammoText.setCharAt(0, 'x');
                        ammoText.setCharAt(1, ' ');
                        timerText = new TextLabel(6, 6);
                        timerText.setLength(6);
                    }
                    default: {
                    }
                }
                return;
            }
            catch (Exception e) {
                GameCanvas2.initError = 1;
                return;
            }
            catch (OutOfMemoryError e) {
                GameCanvas2.initError = 1;
                return;
            }
            catch (Error e) {
                GameCanvas2.initError = 1;
            }
            return;
        }
        catch (Exception e) {
            GameCanvas2.initError = 1;
            return;
        }
        catch (OutOfMemoryError e) {
            GameCanvas2.initError = 1;
            return;
        }
        catch (Error e) {
            GameCanvas2.initError = 1;
        }
    }

    /**
     * Drops every reference set by loadAssets, loadTiles, initTileCache and loadRoadSprites, then
     * requests a collection with System.gc. With tileCache null, the next initTileCache allocates
     * the slots and creates a new cache image. With loadedLevel at -1, the next loadTiles reloads
     * the tile strip and map sprite.
     */
    public static void unloadAssets() {
        int i;
        WorldView.hudSprite = null;
        WorldView.stripImage = null;
        WorldView.itemSprites = null;
        WorldView.pickupSprites = null;
        WorldView.doorSprites = null;
        WorldView.charSprite = null;
        WorldView.bbSprite = null;
        if (enemySprites != null) {
            i = 0;
            while (i < 9) {
                enemySprites[i] = null;
                ++i;
            }
        }
        enemySprites = null;
        WorldView.headSprite = null;
        WorldView.headEffectSprite = null;
        WorldView.bSwSprite = null;
        WorldView.cgSprite = null;
        WorldView.uiSprite = null;
        if (tileFrames != null) {
            tileFrames[1] = null;
            tileFrames[0] = null;
        }
        tileFrames = null;
        loadedLevel = -1;
        scoreText = null;
        coinText = null;
        ammoText = null;
        timerText = null;
        // The image and graphics arrays are emptied only while tileCache exists, since
        // initTileCache creates all three together.
        if (tileCache != null) {
            i = 0;
            while (i < 4) {
                tileGraphics[i] = null;
                tileImages[i] = null;
                ++i;
            }
            tileCache = null;
        }
        roadSprites = null;
        System.gc();
    }

    /**
     * Draws one frame onto g, each layer over the earlier ones: black fill, tiles, black band,
     * level objects, boss gate, pickups, switches, enemies, bubbles, player, boss head and
     * effects, road rider and parts, chase wall and chasers, HUD, then side icons on screen 6.
     * Besides camera and cache fields, it advances frame counters in Game.objects and
     * Game.bossState, can move bossState[16] from 1 to 2, and rewrites the HUD labels. An
     * exception in the tile pass is swallowed, and the rest of the frame is still drawn.
     */
    public static void renderWorld(Graphics g) {
        // camera follows the tracked point, limited by the level bounds
        int px = Game.fixedToPixel(trackPoints[trackIndex]);
        // Subtracting half the 360 by 400 screen puts the tracked point at the screen centre; a
        // point at pixel (500, 300) gives a target top-left of (320, 100).
        int py = Game.fixedToPixel(trackPoints[trackIndex + 1]);
        int tX = px - 180;
        int tY = py - 200;
        // Each bound is in fixed point and is ignored when negative. A limit applies only when the
        // screen still fits inside the map on that side, so a bound too close to the map edge is
        // skipped rather than scrolling past the map.
        if (Game.boundLeft >= 0 && tX < Game.fixedToPixel(Game.boundLeft) && Game.fixedToPixel(Game.boundLeft) + 360 < Game.tileToPixel(Game.mapColumns)) {
            tX = Game.fixedToPixel(Game.boundLeft);
        }
        if (Game.boundTop >= 0 && tY < Game.fixedToPixel(Game.boundTop) && Game.fixedToPixel(Game.boundTop) + 400 < Game.tileToPixel(Game.mapRows)) {
            tY = Game.fixedToPixel(Game.boundTop);
        }
        if (Game.boundRight >= 0 && tX + 360 > Game.fixedToPixel(Game.boundRight) && Game.fixedToPixel(Game.boundRight) - 360 >= 0) {
            tX = Game.fixedToPixel(Game.boundRight) - 360;
        }
        if (Game.boundTop >= 0 && tY + 400 > Game.fixedToPixel(Game.boundBottom) && Game.fixedToPixel(Game.boundBottom) - 400 >= 0) {
            tY = Game.fixedToPixel(Game.boundBottom) - 400;
        }
        // In scenes 47, 48 and 28 the camera moves only 1/32 of the remaining distance, and tX is
        // replaced by the new smooth value, so the quarter step below finds no gap; firstFrame
        // stays set in this branch. Any other scene jumps straight to the target once and then
        // clears the flag.
        if (firstFrame) {
            if (Game.sceneId == 47 || Game.sceneId == 48 || Game.sceneId == 28) {
                if (smoothX != tX) {
                    tX = smoothX += (tX - smoothX) >> 5;
                }
                if (smoothY != tY) {
                    tY = smoothY += (tY - smoothY) >> 5;
                }
            } else {
                smoothX = tX;
                smoothY = tY;
                firstFrame = false;
            }
        }
        // Normal easing covers a quarter of the gap per frame; from 0 toward 320 it goes 80, 140,
        // 185. Because >> rounds down, a positive gap under 4 moves nothing and the camera rests
        // up to 3 pixels short, while a negative gap always moves at least one pixel.
        if (smoothX != tX) {
            smoothX += (tX - smoothX) >> 2;
        }
        if (smoothY != tY) {
            smoothY += (tY - smoothY) >> 2;
        }
        viewX = smoothX;
        viewY = smoothY;
        // Negative positions are clamped to 0 first, but the narrow-map branch below can make them
        // negative again.
        if (viewX < 0) {
            viewX = 0;
        }
        if (viewY < 0) {
            viewY = 0;
        }
        // A map narrower than the screen is centred: a 320-pixel map gives viewX = (320 - 360) >>
        // 1 = -20, so map x 0 lands on screen x 20. Otherwise the right edge is clamped so nothing
        // past the map shows.
        if (Game.tileToPixel(Game.mapColumns) < 360) {
            viewX = (Game.tileToPixel(Game.mapColumns) - 360) >> 1;
        } else if (viewX + 360 > Game.tileToPixel(Game.mapColumns)) {
            viewX = Game.tileToPixel(Game.mapColumns) - 360;
        }
        if (Game.tileToPixel(Game.mapRows) < 400) {
            viewY = (Game.tileToPixel(Game.mapRows) - 400) >> 1;
        } else if (viewY + 400 > Game.tileToPixel(Game.mapRows)) {
            viewY = Game.tileToPixel(Game.mapRows) - 400;
        }
        g.setColor(0);
        g.setClip(0, 0, 360, 400);
        g.fillRect(0, 0, 360, 400);
        try {
            g.setClip(0, 0, 360, 400);
            int lastX = WorldView.viewX;
            int lastY = WorldView.viewY;
            int nowX = lastX;
            int nowY = lastY;
            Graphics screen = g;
            // without a cache image the tiles are drawn straight to the screen
            int unbuffered = 0;
            Graphics target;
            int offX;
            int offY;
            int cols;
            int rows;
            int wrapWidth;
            int wrapHeight;
            // Without the cache image, every frame is a full repaint: cols is set to 9 to force
            // it, and the wrap width and height are the screen area, with the height rounded up to
            // whole tiles.
            if ((target = tileGraphics[0]) == null) {
                offX = tileCache[6] - Game.tileOffset(nowX);
                offY = tileCache[7] - Game.tileOffset(nowY);
                cols = 9;
                rows = 0;
                target = screen;
                unbuffered = 1;
                wrapWidth = tileCache[8];
                wrapHeight = Game.tileToPixel(Game.pixelToTile(tileCache[9] + 16 - 1)) + 1;
            } else {
                // offX and offY fold the view position into the cache image; that point is shown
                // at the screen origin. cols and rows count tile columns and rows crossed since
                // the position saved in tileCache[4] and [5]. The sign is dropped here and
                // recovered later by comparing positions.
                offX = nowX % tileCache[10];
                offY = nowY % tileCache[11];
                cols = Game.pixelToTile(nowX) - Game.pixelToTile(tileCache[4]);
                rows = Game.pixelToTile(nowY) - Game.pixelToTile(tileCache[5]);
                if (cols < 0) {
                    cols = -cols;
                }
                if (rows < 0) {
                    rows = -rows;
                }
                wrapWidth = tileCache[10];
                wrapHeight = tileCache[11];
            }
            if (forceRedraw) {
                cols = 9;
                forceRedraw = false;
            }
            // Moving more than 8 tiles either way becomes a full repaint done by the row pass
            // alone: no columns, and enough rows to cover wrapHeight rounded up to whole tiles.
            if (cols > 8 || rows > 8) {
                cols = 0;
                rows = Game.pixelToTile(wrapHeight + 16 - 1);
            }
            // redraw the columns that scrolled into view
            if (cols > 0) {
                int destX = Game.alignToTile(offX);
                int destY = Game.alignToTile(offY);
                int tileX = Game.pixelToTile(nowX);
                int tileY;
                int mapIndex = (tileY = Game.pixelToTile(nowY)) * tileCache[2] + tileX;
                int overlayIndex = tileY * stride + tileX;
                // Scrolling right exposes columns at the right edge, so the destination moves to
                // the last cols columns of the screen span, wrapping by the cache width, and the
                // map index, overlay index and tileX skip the same count. Scrolling left needs no
                // shift, because the new columns start at the view origin.
                if (nowX > tileCache[4]) {
                    if ((destX += Game.alignToTile(tileCache[8] + 16 - 1) - Game.tileToPixel(cols - 1)) >= tileCache[10]) {
                        destX -= tileCache[10];
                    }
                    int skip = Game.pixelToTile(tileCache[8] + 16 - 1) - (cols - 1);
                    mapIndex += skip;
                    overlayIndex += skip;
                    tileX += skip;
                }
                // tile starts as the frame from the low 6 bits of the flags and is used for cells
                // outside the layer; the first cell inside the layer switches it to frame 0 for
                // the rest of the pass. Flag bit 0x80 skips cells whose value is 0, including
                // every cell outside the layer, which leaves the old cache content there.
                int tile = tileCache[1] & 0x3f;
                int skipEmpty = (tileCache[1] & 0x80) != 0 ? 1 : 0;
                int colMap = mapIndex;
                int colOverlay = overlayIndex;
                int startRow = tileY;
                int col = 0;
                while (col < cols) {
                    // Indexes start one row above and advance at the top of the loop; each new
                    // column is repainted over the full cache height, pixelToTile(tileCache[11])
                    // cells, with destY wrapping back to 0.
                    int cellMap = colMap - tileCache[2];
                    int cellOverlay = colOverlay - stride;
                    int row = startRow;
                    row--;
                    for (int left = Game.pixelToTile(tileCache[11]); left > 0; left--) {
                        cellMap += tileCache[2];
                        cellOverlay += stride;
                        row++;
                        int overlayHeight = 0;
                        int height;
                        // Both height arrays are read at index + 2. A cell's value v picks which
                        // band of the strip image shows through the 16 by 16 clip, because the
                        // strip is drawn tileToPixel(v) pixels higher; with 16-pixel tiles, v = 3
                        // shows the band starting at strip y 48.
                        if (tileX >= 0 && row >= 0 && tileX < tileCache[2] && row < tileCache[3]) {
                            if (Game.overlayHeights[0] != null) {
                                overlayHeight = Game.tileToPixel(Game.overlayHeights[0][cellOverlay + 2]);
                            }
                            height = Game.tileToPixel(Game.tileHeights[tileCache[0]][cellMap + 2]);
                            tile = 0;
                        } else {
                            overlayHeight = 0;
                            height = 0;
                        }
                        if (height > 0 || skipEmpty == 0) {
                            target.setClip(destX, destY, 16, 16);
                            // The overlay is drawn first, so the base layer ends on top of it.
                            if (overlayHeight > 0) {
                                target.drawImage(tileFrames[tile], destX, destY - overlayHeight, Graphics.TOP | Graphics.LEFT);
                            }
                            target.drawImage(tileFrames[tile], destX, destY - height, Graphics.TOP | Graphics.LEFT);
                        }
                        destY += 16;
                        if (destY >= tileCache[11]) {
                            destY = 0;
                        }
                    }
                    tileX++;
                    destX += 16;
                    if (destX >= tileCache[10]) {
                        destX = 0;
                    }
                    col++;
                    colMap++;
                    colOverlay++;
                }
            }
            // redraw the rows that scrolled into view
            if (rows > 0) {
                int startX;
                int startY;
                int destX;
                int destY;
                // Unbuffered rows are painted straight at the screen offset and wrap back to it;
                // buffered rows start at the view origin snapped to the tile grid in the cache and
                // wrap to 0.
                if (unbuffered != 0) {
                    startX = offX;
                    startY = offY;
                    destX = startX;
                    destY = startY;
                } else {
                    startX = 0;
                    startY = 0;
                    destX = Game.tileToPixel(Game.pixelToTile(offX));
                    destY = Game.tileToPixel(Game.pixelToTile(offY));
                }
                int tileX = Game.pixelToTile(nowX);
                int tileY;
                int mapIndex = (tileY = Game.pixelToTile(nowY)) * tileCache[2] + tileX;
                int overlayIndex = tileY * stride + tileX;
                // Scrolling down in the cache exposes rows at the bottom, so destY moves down to
                // the last rows rows, wrapping by the cache height, and the indexes skip that many
                // map rows.
                if (nowY > tileCache[5] && unbuffered == 0) {
                    if ((destY += Game.alignToTile(tileCache[9] + 16 - 1) - Game.tileToPixel(rows - 1)) >= tileCache[11]) {
                        destY -= tileCache[11];
                    }
                    int skip = Game.pixelToTile(tileCache[9] + 16 - 1) - (rows - 1);
                    mapIndex += skip * tileCache[2];
                    overlayIndex += skip * stride;
                    tileY += skip;
                }
                int tile = tileCache[1] & 0x3f;
                int skipEmpty = (tileCache[1] & 0x80) != 0 ? 1 : 0;
                int firstX = destX;
                // When the first column lies left of 0, as with a centred narrow map, the wrap
                // target becomes that negative x, so the loop below can still return to exactly
                // firstX.
                if (startX != firstX && firstX < 0) {
                    startX = firstX;
                }
                int rowMap = mapIndex;
                int rowOverlay = overlayIndex;
                int firstTileX = tileX;
                int row = 0;
                while (row < rows) {
                    int cellMap = rowMap;
                    cellMap--;
                    int cellOverlay = rowOverlay;
                    cellOverlay--;
                    // Each row is painted across the whole wrap width: x runs right from firstX,
                    // wraps to startX on reaching wrapWidth, and stops when it is back at firstX.
                    // This ends only if stepping by 16 from startX reaches firstX again, so both
                    // must sit on the same 16-pixel grid.
                    int x = firstX;
                    int column = firstTileX - 1;
                    do {
                        cellMap++;
                        cellOverlay++;
                        column++;
                        int overlayHeight = 0;
                        int height;
                        if (column >= 0 && tileY >= 0 && column < tileCache[2] && tileY < tileCache[3]) {
                            if (Game.overlayHeights[0] != null) {
                                overlayHeight = Game.tileToPixel(Game.overlayHeights[0][cellOverlay + 2]);
                            }
                            height = Game.tileToPixel(Game.tileHeights[tileCache[0]][cellMap + 2]);
                            tile = 0;
                        } else {
                            overlayHeight = 0;
                            height = 0;
                        }
                        if (height > 0 || skipEmpty == 0) {
                            target.setClip(x, destY, 16, 16);
                            if (overlayHeight > 0) {
                                target.drawImage(tileFrames[tile], x, destY - overlayHeight, Graphics.TOP | Graphics.LEFT);
                            }
                            target.drawImage(tileFrames[tile], x, destY - height, Graphics.TOP | Graphics.LEFT);
                        }
                        x += 16;
                        if (x >= wrapWidth) {
                            x = startX;
                        }
                    } while (x != firstX);
                    tileY++;
                    destY += 16;
                    if (destY >= wrapHeight) {
                        destY = startY;
                    }
                    row++;
                    rowMap += tileCache[2];
                    rowOverlay += stride;
                }
            }
            // the cache image wraps around, so it is drawn in four parts
            if (unbuffered == 0) {
                // The four copies put cache point (offX, offY) at the screen origin and repeat the
                // image one cache width to the right and one cache height down, so the wrapped
                // part fills the gap. With offX 100, the first copy shows cache x 100 onward, and
                // the second supplies cache x 0 onward directly after it.
                screen.setClip(tileCache[6], tileCache[7], tileCache[8], tileCache[9]);
                screen.drawImage(tileImages[0], tileCache[6] - offX, tileCache[7] - offY, Graphics.TOP | Graphics.LEFT);
                screen.drawImage(tileImages[0], tileCache[6] - offX + tileCache[10], tileCache[7] - offY, Graphics.TOP | Graphics.LEFT);
                screen.drawImage(tileImages[0], tileCache[6] - offX, tileCache[7] - offY + tileCache[11], Graphics.TOP | Graphics.LEFT);
                screen.drawImage(tileImages[0], tileCache[6] - offX + tileCache[10], tileCache[7] - offY + tileCache[11], Graphics.TOP | Graphics.LEFT);
            }
            // Saved after painting, so the next frame measures its scroll from this view; an
            // exception earlier in the pass skips this store.
            tileCache[4] = nowX;
            tileCache[5] = nowY;
        }
        catch (Exception e) {
        }
        g.setColor(0);
        g.setClip(0, 0, 360, 400);
        // This blacks out the band below a short map. A 320-pixel map fills y 360 to 400.
        g.fillRect(0, (400 + Game.tileToPixel(Game.mapRows)) / 2, 360, (400 - Game.tileToPixel(Game.mapRows)) / 2);
        g.setClip(0, 0, 360, 400);
        // Chase modes hide objects behind the chase line: mode 1 clips to the part of the screen
        // right of the line, and mode 2 to the part above it.
        if (Game.levelMode == 1) {
            g.setClip(Game.fixedToPixel(Game.chaseLine) - viewX, 0, 360 - (Game.fixedToPixel(Game.chaseLine) - viewX), 400);
        }
        if (Game.levelMode == 2) {
            g.setClip(0, 0, 360, Game.fixedToPixel(Game.chaseLine) - viewY);
        }
        // Each object uses 22 ints: fixed x and y at 0 and 1, frame at 4, animation at 6, type at
        // 16. Types 9 and up, except 14, use the map sprite. Types 5 to 8 use the pickup sprite
        // while field 13 is 0. The rest use door sprites chosen by field 17, then type 14, then
        // doorSprites[5].
        for (int i = 0; i < Game.objectCount; i++) {
            int base = i * 22;
            int ox = Game.fixedToPixel(Game.objects[base]);
            int oy = Game.fixedToPixel(Game.objects[base + 1]);
            int frame = Game.objects[base + 4];
            int anim = Game.objects[base + 6];
            if (Game.objects[base + 16] >= 5 && Game.objects[base + 16] != 14) {
                if (Game.objects[base + 16] >= 9) {
                    if (Game.objects[base + 16] == 9 || Game.objects[base + 16] == 12) {
                        ox += 8;
                    }
                    if (Game.objects[base + 16] == 11) {
                        ox -= 16;
                        oy += 8;
                    }
                    if (anim != 0) {
                        mapSprite.drawFrame(g, ox - viewX + 32 - 8, oy - viewY + 32, anim, frame, 6, 0, 0, 0);
                    }
                    // Field 21 is a length in 16-pixel parts; after the first part, count minus 1
                    // more are drawn, each 16 pixels further right, so a value of 3 adds parts at
                    // +16 and +32.
                    if (Game.objects[base + 21] > 0) {
                        for (int part = 0; part < Game.objects[base + 21] - 1; part++) {
                            ox += 16;
                            mapSprite.drawFrame(g, ox - viewX + 32 - 8, oy - viewY + 32, anim, frame, 6, 0, 20, 0);
                        }
                    }
                } else if (Game.objects[base + 13] == 0) {
                    pickupSprites.draw(g, ox - viewX - 12, oy - viewY - 24, frame, 0);
                }
            } else if (Game.objects[base + 17] != 0) {
                int doorAnim;
                // Field 17 minus 1, with 4 folded to 0, becomes the seventh drawFrame argument in
                // level mode 7 only; other modes pass 4. Field 17 = 5 gives 0 in mode 7. A
                // positive field 15 adds a frame one 48-pixel step higher, with animation 12 drawn
                // as 7.
                if ((doorAnim = Game.objects[base + 17] - 1) == 4) {
                    doorAnim = 0;
                }
                if (Game.levelMode != 7) {
                    doorAnim = 4;
                }
                doorSprites[0].drawFrame(g, ox - viewX + 4, oy - viewY + 6 - 48, anim, frame, 6, doorAnim, 17, 0);
                if (Game.objects[base + 15] > 0) {
                    int topAnim;
                    if ((topAnim = Game.objects[base + 15]) == 12) {
                        topAnim = 7;
                    }
                    doorSprites[0].drawFrame(g, ox - viewX, oy - viewY + 6 - 48 - 48, topAnim, frame, 6, doorAnim, 17, 0);
                }
            } else if (Game.objects[base + 16] == 14) {
                doorSprites[0].drawFrame(g, ox - viewX + 4 - 24, oy - viewY + 6 - 48, anim, frame, 6, 4, 20, 0);
                if (Game.objects[base + 15] > 0) {
                    int topAnim;
                    if ((topAnim = Game.objects[base + 15]) == 12) {
                        topAnim = 7;
                    }
                    doorSprites[0].drawFrame(g, ox - viewX, oy - viewY + 6 - 48 - 48, topAnim, frame, 6, 4, 17, 0);
                }
            } else {
                doorSprites[5].drawFrame(g, ox - viewX + 4, oy - viewY + 6 - 48, anim, frame, 6, 0, 17, 0);
            }
        }
        // Mode 3 reads a gate position from fields 18 and 19 of object slot 30 (base 660), and a
        // rider from that slot's position, frame and animation; the rider's frame field is
        // advanced on every draw. bossState[16] runs the gate: in state 0 it shows animation 1
        // with overlay 3, in state 1 animation 1 with overlay 4 played once, and in state 2
        // animation 2 with no overlay.
        if (Game.levelMode == 3) {
            int cgX = Game.fixedToPixel(Game.objects[678]) - viewX;
            int cgY = Game.fixedToPixel(Game.objects[679]) - Game.tileToPixel(2) - viewY;
            cgSprite.draw(g, cgX, cgY, 0, 0);
            int riderX = Game.fixedToPixel(Game.objects[660]) - viewX;
            int riderY = Game.fixedToPixel(Game.objects[661]) - viewY - 5;
            int anim = Game.objects[666];
            int frame = Game.objects[664]++;
            if (anim != 0) {
                // A non-zero rider animation is drawn 9 pixels higher.
                riderY -= 9;
            }
            roadSprites[0].draw(g, riderX, riderY, anim, frame);
            int gateX = Game.fixedToPixel(Game.objects[678]) - viewX;
            int gateY = Game.fixedToPixel(Game.objects[679]) - Game.tileToPixel(2) - viewY;
            if (Game.bossState[16] < 2) {
                anim = 1;
            } else if (Game.bossState[16] == 2) {
                anim = 2;
            }
            cgSprite.draw(g, gateX, gateY, anim, Game.bossState[17]++);
            if (Game.bossState[16] < 1) {
                anim = 3;
            } else if (Game.bossState[16] == 1) {
                anim = 4;
                // The check runs before the draw, so the overlay counter bossState[18] must reach
                // the sequence length of animation 4 before the gate moves to state 2 and both
                // counters restart from 0.
                if (Game.bossState[18] >= cgSprite.getSequenceSize(4)) {
                    Game.bossState[16] = 2;
                    Game.bossState[18] = 0;
                    Game.bossState[17] = 0;
                }
            }
            if (Game.bossState[16] < 2) {
                cgSprite.draw(g, gateX, gateY, anim, Game.bossState[18]++);
            }
        }
        // 20 pickups of 17 ints each; field 13 is 0 when hidden and 3 when the pickup shows its
        // value from field 16 as text. Otherwise kinds below 50 draw that item frame, kinds 50 to
        // 99 use the table below for frame and lift, and kinds of 100 or more draw nothing.
        for (int i = 0; i < 20; i++) {
            int base = i * 17;
            if (Game.pickups[base + 13] != 0) {
                int ix = Game.fixedToPixel(Game.pickups[base]);
                int iy = Game.fixedToPixel(Game.pickups[base + 1]);
                int kind = Game.pickups[base + 14];
                if (Game.pickups[base + 13] != 3) {
                    if (kind >= 50) {
                        if (kind < 100) {
                            int frameIndex;
                            int lift;
                            // Kind 53 draws pickup frame 8 raised 13 pixels; kinds 54 to 99 share
                            // frame 7 raised 24.
                            if (kind == 51) {
                                frameIndex = 4;
                                lift = 14;
                            } else if (kind == 52) {
                                frameIndex = 6;
                                lift = 16;
                            } else if (kind == 50) {
                                frameIndex = 5;
                                lift = 16;
                            } else if (kind == 53) {
                                frameIndex = 8;
                                lift = 13;
                            } else {
                                frameIndex = 7;
                                lift = 24;
                            }
                            pickupSprites.draw(g, ix - viewX - 6, iy - viewY - lift, frameIndex, 0);
                        }
                    } else {
                        itemSprites.draw(g, ix - viewX - 12, iy - viewY - 24, kind, 0);
                    }
                } else {
                    int value = Game.pickups[base + 16];
                    // Digits are written right to left into the 6-character label; after the units
                    // digit, a value worn down to 0 gives blanks, so 250 reads "   250" and 0
                    // reads "     0".
                    for (int digit = 0; digit < 6; digit++) {
                        char c = value <= 0 && digit != 0 ? ' ' : (char) (48 + value % 10);
                        timerText.setCharAt(timerText.length() - digit - 1, c);
                        value /= 10;
                    }
                    GameScreen.drawLabelWithClip(g, ix - viewX - 16, iy - viewY - 28, 0, timerText, 0, 6, 0, 0, 17);
                }
            }
        }
        if (Game.levelMode == 6) {
            // Four switches of 12 ints each; field 8 equal to 2 hides a switch.
            for (int i = 0; i < 4; i++) {
                int base = i * 12;
                int sx = Game.fixedToPixel(Game.switches[base]);
                int sy = Game.fixedToPixel(Game.switches[base + 1]);
                int frame = Game.switches[base + 4];
                if (Game.switches[base + 8] != 2) {
                    bSwSprite.draw(g, sx - viewX, sy - viewY, Game.switches[base + 6], frame);
                }
            }
        }
        // Enemies use 21 ints: field 13 is a state in which 3 means not drawn, field 12 of -1
        // mirrors the sprite, and state 20 uses the next sprite in enemySprites, so the kind plus
        // one must stay below 9.
        for (int i = 0; i < Game.enemyCount; i++) {
            int base = i * 21;
            if (Game.enemies[base + 13] != 3) {
                int ex = Game.fixedToPixel(Game.enemies[base]);
                int ey = Game.fixedToPixel(Game.enemies[base + 1]);
                int frame = Game.enemies[base + 4];
                int flip = 0;
                int kind = Game.enemies[base + 14];
                if (Game.enemies[base + 12] == -1) {
                    flip = 4;
                }
                if (Game.enemies[base + 13] == 20) {
                    kind++;
                }
                // In states 2 and 5 some kinds are lowered by part of a frame height: kind 1 by a
                // third of animation 4's first frame, kinds 2 to 4 by half of it, and kinds 6 and
                // 7 by half of animation 5's.
                if (Game.enemies[base + 13] == 2 || Game.enemies[base + 13] == 5) {
                    if (Game.enemies[base + 14] == 1) {
                        ey += enemySprites[kind].getFrameHeight(4, 0, 6) / 3;
                    } else if (Game.enemies[base + 14] != 0) {
                        if (Game.enemies[base + 14] == 4 || Game.enemies[base + 14] == 2 || Game.enemies[base + 14] == 3) {
                            ey += enemySprites[kind].getFrameHeight(4, 0, 6) / 2;
                        } else if (Game.enemies[base + 14] == 6 || Game.enemies[base + 14] == 7) {
                            ey += enemySprites[kind].getFrameHeight(5, 0, 6) / 2;
                        }
                    }
                }
                enemySprites[kind].draw(g, ex - viewX - 16, ey - viewY - 27, Game.enemies[base + 6], frame, flip, 0);
            }
        }
        // Ten bubbles of 18 ints each, drawn while bit 0 of field 13 is set.
        for (int i = 0; i < 10; i++) {
            int base = i * 18;
            if ((Game.bubbles[base + 13] & 1) != 0) {
                int frame = Game.bubbles[base + 4];
                int bx = Game.fixedToPixel(Game.bubbles[base]);
                int by = Game.fixedToPixel(Game.bubbles[base + 1]);
                bbSprite.draw(g, bx - viewX - 16, by - viewY - 27, Game.bubbles[base + 6], frame);
            }
        }
        int playerX = Game.fixedToPixel(Game.player[0]);
        int playerY = Game.fixedToPixel(Game.player[1]);
        int playerFrame = Game.player[4];
        int playerFlip = 0;
        if (Game.player[12] == -1) {
            playerFlip = 4;
        }
        // the player blinks while invulnerable
        if (Game.player[22] <= 0 || (Game.player[22] >> 2 & 1) == 0) {
            // A positive player[22] hides the sprite whenever bit 2 is set; 5 hides it and 3 shows
            // it, so runs of four consecutive values alternate.
            charSprite.draw(g, playerX - viewX - 16, playerY - viewY - 27, Game.player[6], playerFrame, playerFlip, 0);
        }
        // Stage 2 pins the head at the screen centre with animation 1; modes 3 and 6 follow the
        // boss position, and a negative boss animation hides the head. bossState[4] advances as
        // its frame on every draw. Up to 30 effects of 16 ints follow, active while field 14 is
        // non-zero.
        if (Game.stage == 2 || Game.levelMode == 3 || Game.levelMode == 6) {
            int headX;
            int headY;
            int headAnim;
            if (Game.stage == 2) {
                headX = 180;
                headY = 200;
                headAnim = 1;
            } else {
                headX = Game.fixedToPixel(Game.bossState[0]) - viewX;
                headY = Game.fixedToPixel(Game.bossState[1]) - viewY;
                headAnim = Game.bossState[6];
            }
            if (headAnim >= 0) {
                headSprite.draw(g, headX, headY, headAnim, Game.bossState[4]++);
            }
            for (int i = 0; i < 30; i++) {
                int base = i << 4;
                if (Game.headEffects[base + 14] != 0) {
                    int fx = Game.fixedToPixel(Game.headEffects[base]);
                    int fy = Game.fixedToPixel(Game.headEffects[base + 1]);
                    int anim = Game.headEffects[base + 6];
                    int frame = Game.headEffects[base + 4];
                    int drawX = fx - viewX;
                    int drawY = fy - viewY;
                    headEffectSprite.drawFrame(g, drawX, drawY, anim, frame, 6, 0, 3, 0);
                }
            }
        }
        // Mode 6 draws the road rider with the sprite chosen by roadRider[13], an index into the
        // four rider sprites loadRoadSprites loads for type 6, then up to 15 road parts of 15
        // ints.
        if (Game.levelMode == 6) {
            if (Game.roadRider[14] != 0) {
                int kind = Game.roadRider[13];
                int rx = Game.fixedToPixel(Game.roadRider[0]) - viewX;
                int ry = Game.fixedToPixel(Game.roadRider[1]) - viewY;
                int frame = Game.roadRider[4];
                int anim = Game.roadRider[6];
                roadSprites[kind].draw(g, rx, ry - 12, anim, frame);
            }
            for (int i = 0; i < 15; i++) {
                int base = i * 15;
                if (Game.roadParts[base + 13] != 0) {
                    int rx = Game.fixedToPixel(Game.roadParts[base]) - viewX;
                    int ry = Game.fixedToPixel(Game.roadParts[base + 1]) - viewY;
                    int frame = Game.roadParts[base + 4];
                    int anim = Game.roadParts[base + 6];
                    roadOverlaySprite.draw(g, rx, ry, anim, frame, 3, 0);
                }
            }
        }
        int chaseOffset = 0;
        int frameStep = 0;
        // Chase modes clip to the map area, centred like the view when the map is smaller than the
        // screen; a 320-pixel-wide map clips x to 20..340.
        if (Game.levelMode == 1 || Game.levelMode == 2) {
            int clipX = 0;
            int clipY = 0;
            int clipWidth = 360;
            int clipHeight = 400;
            if (Game.tileToPixel(Game.mapColumns) < 360) {
                clipX = (360 - Game.tileToPixel(Game.mapColumns)) / 2;
                clipWidth = Game.tileToPixel(Game.mapColumns);
            }
            if (Game.tileToPixel(Game.mapRows) < 400) {
                clipY = (400 - Game.tileToPixel(Game.mapRows)) / 2;
                clipHeight = Game.tileToPixel(Game.mapRows);
            }
            g.setClip(clipX, clipY, clipWidth, clipHeight);
            animFrame++;
            // Mode 1 stacks chase frames down the chase line from y 0, each a frame height lower
            // and two frames further on. It stops once past 400 plus a step, so a 50-pixel step
            // draws nine pieces, at 0 to 400. Mode 2 runs the same way across the line from x 0,
            // up to 360 plus a step.
            if (Game.levelMode == 1) {
                int step = chaseSprite.getFrameHeight(1, 0, 6);
                int edgeX = Game.fixedToPixel(Game.chaseLine) - viewX;
                do {
                    chaseSprite.draw(g, edgeX, chaseOffset, 1, animFrame + frameStep, 6, Game.characterIndex);
                    chaseOffset += step;
                    frameStep += 2;
                } while (chaseOffset < step + 400);
            } else if (Game.levelMode == 2) {
                int edgeY = Game.fixedToPixel(Game.chaseLine) - viewY;
                int step = chaseSprite.getFrameWidth(0, 0, 6);
                do {
                    chaseSprite.draw(g, chaseOffset, edgeY, 0, animFrame + frameStep, 6, Game.characterIndex);
                    chaseOffset += step;
                    frameStep += 2;
                } while (chaseOffset <= step + 360);
            }
            // Up to 30 chasers of 22 ints each, drawn while field 13 is non-zero.
            for (int i = 0; i < 30; i++) {
                int base = i * 22;
                if (Game.chasers[base + 13] != 0) {
                    int cx = Game.fixedToPixel(Game.chasers[base]) - viewX;
                    int cy = Game.fixedToPixel(Game.chasers[base + 1]) - viewY;
                    chaseSprite.draw(g, cx, cy, Game.chasers[base + 6], Game.chasers[base + 4], 6, Game.characterIndex);
                }
            }
        }
        // The HUD is skipped while GameScreen.currentPage is 12 or 13.
        if (GameScreen.currentPage != 12 && GameScreen.currentPage != 13) {
            int barY = 20 + Integer.parseInt("0");
            // hudHidden hides the strip and score but not the counters or icons, and the score
            // digits are rebuilt either way.
            hudTick++;
            if (!Game.hudHidden) {
                stripImage.draw(g, 0, 0, 0, Game.characterIndex, 0, 0);
            }
            int score = Game.player[14];
            // The score fills 8 characters like pickup values: the units digit always shows, and
            // leading zeros are blank.
            for (int digit = 0; digit < 8; digit++) {
                char c = score <= 0 && digit != 0 ? ' ' : (char) (48 + score % 10);
                scoreText.setCharAt(scoreText.length() - digit - 1, c);
                score /= 10;
            }
            if (!Game.hudHidden) {
                GameScreen.drawLabelWithClip(g, 25, 2, 0, scoreText, 0, 8, 0, 0, 20);
            }
            int coins = Game.player[17];
            // Only the two lowest coin digits fit after the "x " prefix: 7 shows as "x  7" and 123
            // as "x 23".
            for (int digit = 0; digit < 2; digit++) {
                char c = coins <= 0 && digit != 0 ? ' ' : (char) (48 + coins % 10);
                coinText.setCharAt(coinText.length() - digit - 1, c);
                coins /= 10;
            }
            // The coin counter sits 5 pixels below the strip, and its text starts 8 pixels left of
            // the icon's right edge; counterBlink blinks the text the same way player[22] blinks
            // the player.
            int counterY = stripImage.getHeight(0) + 5;
            if (Game.levelMode != 8) {
                hudSprite.drawFrame(g, 45, counterY + 10, 5 + Game.characterIndex, 0, 6, 0, 20, 0);
                if (Game.counterBlink <= 0 || (Game.counterBlink >> 2 & 1) == 0) {
                    GameScreen.drawLabelWithClip(g, 37 + hudSprite.getFrameWidth(5 + Game.characterIndex, 0, 6), counterY, 0, coinText, 0, 4, 0, 0, 20);
                }
            }
            if (Game.powerUpActive) {
                switch (Game.powerUpType) {
                    case 0: {
                        hudSprite.drawFrame(g, 175, 24, 3, hudTick, 6, 0, 20, 0);
                        int count = Game.powerUpCount;
                        for (int digit = 0; digit < 2; digit++) {
                            char c = count <= 0 && digit != 0 ? ' ' : (char) (48 + count % 10);
                            ammoText.setCharAt(ammoText.length() - digit - 1, c);
                            count /= 10;
                        }
                        GameScreen.drawLabelWithClip(g, 165, 19 + hudSprite.getFrameHeight(3, 0, 6) + 3, 0, ammoText, 0, 4, 0, 0, 20);
                        break;
                    }
                    case 1: {
                        hudSprite.drawFrame(g, 180, 24, 3, hudTick, 6, 0, 20, 0);
                        hudSprite.drawFrame(g, 180, 24, 4, hudTick, 6, 0, 20, 0);
                        break;
                    }
                    case 2: {
                        hudSprite.drawFrame(g, 180, 24, 0, hudTick, 6, 0, 20, 0);
                        // The gauge frame is 8 minus 8 * timer / 525 in integer steps: 525 gives
                        // 0, 0 gives 8, and 262 gives 8 - 2096 / 525 = 5.
                        int gauge = 8 - 8 * Game.powerUpTimer / 525;
                        hudSprite.drawFrame(g, 180, 24, 1, gauge, 6, 0, 20, 0);
                        break;
                    }
                    case 3: {
                        hudSprite.drawFrame(g, 180, 24, 2, hudTick, 6, 0, 20, 0);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            } else if (Game.shieldTimer > 0) {
                hudSprite.drawFrame(g, 180, 24, 0, hudTick, 6, 0, 20, 0);
                // The shield gauge uses 200 as full, so shieldTimer 100 gives frame 4.
                int gauge = 8 - 8 * Game.shieldTimer / 200;
                hudSprite.drawFrame(g, 180, 24, 1, gauge, 6, 0, 20, 0);
            }
            // Boss health bar for mode 6: segments from -1 up to bossState[20] sit 62 pixels apart
            // from x 40, all 60 wide except the last, which is bossState[19] / 50 of 60.
            // bossState[20] = 1 and bossState[19] = 25 give full bars at x 40 and 102 and a
            // 30-pixel bar at 164.
            if (Game.levelMode == 6) {
                g.setClip(0, 0, 360, 400);
                g.setColor(16711680);
                for (int segment = -1; segment <= Game.bossState[20]; segment++) {
                    int width;
                    if (segment < Game.bossState[20]) {
                        width = 60;
                    } else {
                        width = 60 * Game.bossState[19] / 50;
                    }
                    g.fillRect(40 + (segment + 1) * 62, barY, width, 10);
                }
            }
            if (Game.messageTimer > 0) {
                GameScreen.drawMessage(g);
            }
        }
        // Side icons go over the HUD, only while GameCanvas2 reports screen 6.
        if (GameCanvas2.getScreen() == 6) {
            GameScreen.drawSideIcons(g);
        }
    }

    /**
     * Configures one of four cache slots from Game's layer tables: layer index, flags, layer size
     * in tiles masked to 0..255, the screen area 0, 0, 360, 400, and Integer.MAX_VALUE as the last
     * view position. The first call allocates the arrays and marks every slot's layer -1. The
     * wrapping image is created only while tileImages[0] is null; it is cleared to black, and its
     * size is stored in tileCache[10] and [11]. stride is shared by all slots and reset on each
     * call.
     */
    public static void initTileCache(int slot, int flags, int layer, boolean flag) {
        if (tileCache == null) {
            tileCache = new int[48];
            for (int i = 0; i < 48; i += 12) {
                tileCache[i] = -1;
            }
            tileImages = new Image[4];
            tileGraphics = new Graphics[4];
        }
        int base = slot * 12;
        tileCache[base + 1] = flags;
        tileCache[base] = layer;
        tileCache[base + 2] = Game.layerWidths[layer] & 255;
        tileCache[base + 3] = Game.layerHeights[layer] & 255;
        tileCache[base + 4] = Integer.MAX_VALUE;
        tileCache[base + 5] = Integer.MAX_VALUE;
        tileCache[base + 6] = 0;
        tileCache[base + 7] = 0;
        tileCache[base + 8] = 360;
        tileCache[base + 9] = 400;
        WorldView.stride = Game.overlayStride & 255;
        int width = WorldView.paddedWidth;
        int height = WorldView.paddedHeight;
        if (WorldView.tileImages[0] == null) {
            WorldView.tileCache[10] = width;
            WorldView.tileCache[11] = height;
            WorldView.tileImages[0] = Image.createImage(width, height);
            WorldView.tileGraphics[0] = WorldView.tileImages[0].getGraphics();
            WorldView.tileGraphics[0].setClip(0, 0, width, height);
            WorldView.tileGraphics[0].setColor(0);
            WorldView.tileGraphics[0].fillRect(0, 0, width, height);
        }
    }

    /**
     * Loads the tile strip and map sprite into tileFrames[0] and mapSprite only when level differs
     * from loadedLevel, while chaseSprite is loaded again on every call for the current character.
     * The old strip reference is dropped before the new one loads. When Animation.load returns
     * null for the level's map sprite, /ma1 is used instead.
     */
    public static void loadTiles(int level) {
        WorldView.tileImageCount = 2;
        if (tileFrames == null) {
            tileFrames = new Image[WorldView.tileImageCount];
        }
        WorldView.chaseSprite = Animation.loadWithPalette("/chase", Game.characterIndex, 4);
        if (loadedLevel != level) {
            WorldView.tileFrames[0] = null;
            WorldView.tileFrames[0] = ResourceLoader.loadImage(new StringBuffer().append("/tiles").append(level).append(".png").toString());
            WorldView.mapSprite = Animation.load(new StringBuffer().append("/ma").append(level).toString());
            if (WorldView.mapSprite == null) {
                WorldView.mapSprite = Animation.load("/ma1");
            }
            loadedLevel = level;
        }
    }

    /**
     * Reloads the character and bubble sprites for the current Game.characterIndex, dropping each
     * old reference first so the old and new sprites are not both referenced during loading.
     */
    public static void reloadCharSprites() {
        charSprite = null;
        charSprite = Animation.load(new StringBuffer().append("/char").append(Game.characterIndex).toString());
        bbSprite = null;
        bbSprite = Animation.load(new StringBuffer().append("/bb").append(Game.characterIndex).toString());
    }

    /**
     * Draws four rows of ui icons 160 pixels apart from y 80, one at x 20 and one at x 340. Row 0
     * uses icon 0 on both sides, and row i uses tileOrder[2i-1] on the left and tileOrder[2i] on
     * the right, so row 2 shows 5 and 6. The right-hand icons pass an extra argument 8 to draw.
     */
    public static void renderLines(Graphics g) {
        g.setClip(0, 0, 360, 400);
        g.setColor(0xFF0000);
        int sx1 = 0;
        int sx2 = 0;
        int i = 0;
        while (i < 4) {
            if (i > 0) {
                sx1 = tileOrder[(i << 1) - 1];
            }
            uiSprite.draw(g, 20, i * 160 + 80, sx1, 0);
            if (i > 0) {
                sx2 = tileOrder[i << 1];
            }
            uiSprite.draw(g, 340, i * 160 + 80, sx2, 0, 8, 0);
            ++i;
        }
    }

    /**
     * Type 3 loads one rider sprite for the current character, read by renderWorld in level mode
     * 3; type 6 loads rider sprites /rs0 to /rs3 and the road part overlay for mode 6; any other
     * type clears both fields.
     */
    public static void loadRoadSprites(int type) {
        if (type == 3) {
            WorldView.roadSprites = new Animation[1];
            WorldView.roadSprites[0] = Animation.load(new StringBuffer().append("/rs").append(Game.characterIndex).toString());
        } else {
            int i;
            if (type == 6) {
                WorldView.roadSprites = new Animation[4];
                i = 0;
                while (i < 4) {
                    WorldView.roadSprites[i] = Animation.load(new StringBuffer().append("/rs").append(i).toString());
                    ++i;
                }
                WorldView.roadOverlaySprite = Animation.load("/rso");
            } else {
                WorldView.roadSprites = null;
                WorldView.roadOverlaySprite = null;
            }
        }
    }

    static {
        // The cache is the screen plus 15 pixels, aligned by Game.alignToTile, then padded by one
        // 16-pixel tile; loadedLevel starts at -1 so the first loadTiles loads.
        cacheWidth = Game.alignToTile(375);
        cacheHeight = Game.alignToTile(415);
        paddedWidth = WorldView.cacheWidth + 16;
        paddedHeight = WorldView.cacheHeight + 16;
        WorldView.loadedLevel = -1;
    }
}
