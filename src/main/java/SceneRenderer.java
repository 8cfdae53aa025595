/*
 * Draws one frame of the game scene onto a 480×800 MIDP Graphics and owns the sprites, tile images
 * and text buffers used to do it. load(0) and load(1) load sprites and build the HUD text buffers,
 * loadTileset and loadSceneSprites add per-level art, and setupLayer must run before draw because
 * draw reads layerInfo and the back buffer it creates. Each draw call eases the camera towards a
 * target in GameState, then paints the tile layer, the entity arrays (objects, pickups, switches,
 * enemies, shots, player, boss, chase), and finally the HUD. The camera position and the last view
 * stored in layerInfo carry over between frames, so only tiles that scrolled in are repainted into
 * a wrapping back buffer. unload drops every reference so a later load starts from nothing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class SceneRenderer {
   /**
    * Row length of the background layer in tiles, masked to 0..255 by setupLayer; it steps
    * background indices the way layerInfo[2] steps tile-layer indices.
    */
   private static int backgroundStride;
   public static Sprite playerSprite;
   public static Sprite shotSprite;
   private static Sprite[] enemySprites;
   private static Sprite itemSprite;
   private static Sprite pickupSprite;
   public static Sprite[] doorSprites;
   private static Sprite headSprite;
   public static Sprite headEffectSprite;
   public static Sprite bossSceneSprite;
   public static Sprite[] sceneActorSprites;
   public static Sprite sceneActorShotSprite;
   private static Strip hudStrip;
   private static Sprite switchSprite;
   private static Sprite hudSprite;
   public static Sprite areaSprite;
   public static Sprite chaseSprite;
   private static int chaseFrame;
   private static int hudFrame;
   /**
    * Pairs of fixed-point coordinates; draw reads x at cameraTargetIndex and y at
    * cameraTargetIndex + 1.
    */
   public static int[] cameraTargets;
   public static int cameraTargetIndex;
   /**
    * While true, the next draw either snaps the smoothed camera to its target or, on stages 47, 48
    * and 28, keeps panning slowly and stays true.
    */
   public static boolean cameraReset = true;
   /**
    * Eased camera position kept between frames; cameraX/cameraY are this value after clamping to
    * the map.
    */
   private static int smoothCameraX;
   private static int smoothCameraY;
   private static int cameraX;
   private static int cameraY;
   private static Sprite uiSprite;
   private static TextBuffer scoreText;
   private static TextBuffer livesText;
   private static TextBuffer counterText;
   private static TextBuffer pickupText;
   /**
    * Animation indices for the side controls: row r uses entry 2r-1 on the left and 2r on the
    * right, so row 1 draws animations 1 and 2 and row 3 draws 3 and 4.
    */
   private static int[] uiFrames = new int[]{0, 1, 2, 5, 6, 3, 4, 7, 8};
   /**
    * Set by other code to force the next draw to repaint the whole tile layer instead of only the
    * scrolled-in strips.
    */
   public static boolean forceRedraw = false;
   private static final int alignedWidth = GameState.alignToTile(495);
   private static final int alignedHeight = GameState.alignToTile(815);
   /**
    * The back buffer is one tile wider and taller than the aligned area so a partly scrolled edge
    * tile always has room in it.
    */
   private static final int bufferWidth = alignedWidth + 16;
   private static final int bufferHeight = alignedHeight + 16;
   // per layer slot, 12 ints: layer, flags, width, height, last view x/y, clip x/y/w/h, buffer w/h
   private static int[] layerInfo = null;
   private static Image[] bufferImages;
   private static Graphics[] bufferGraphics;
   private static int tilesetCount;
   /**
    * Slot 0 holds the current level tileset, used as a vertical strip of 16×16 tiles; unload also
    * clears slot 1.
    */
   private static Image[] tilesetImages;
   /**
    * -1 means no tileset is loaded, so the next loadTileset call always loads.
    */
   private static int loadedTileset = -1;

   static {
      int[] spriteIndexTable = {0, 1, 1, 1, 1, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 10, 12, 11, 12, 13, 14, 15, 16, 17, 14, 17, 16, 18, 18, 18, 18, 18, 19, 20, 20, 20, 21, 19, 20, 20, 20, 21, 19, 20, 20, 20, 21, 22, 23, 23, 23, 24, 25, 26, 25, 25, 25, 25, 1, 18, 27, 28, 28, 28, 29, 23, 30, 18, 31, 0, 0, 1, 28, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 28, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
   }

   /**
    * Runs one loading step. Step 0 loads every sprite, including the player and shot art for
    * GameState.playerCharacter and the nine enemy sheets, then returns. Step 1 builds the
    * fixed-length text buffers that draw fills in place. Any exception or Error in either step is
    * caught and reported only through Engine.loadError = 1, so callers must check that flag
    * instead of expecting a throw.
    */
   public static void load(int step) {
      try {
         switch(step) {
         case 0:
            hudSprite = Sprite.load("/hud");
            hudStrip = Strip.load("/strip.png", new boolean[]{true, true, true, true});
            itemSprite = Sprite.load("/items");
            pickupSprite = Sprite.load("/pck");
            // Only slots 0 and 5 are filled here; draw uses just those two.
            doorSprites = new Sprite[6];
            doorSprites[0] = Sprite.load("/door", 5);
            doorSprites[5] = Sprite.load("/de");
            playerSprite = Sprite.load("/char" + GameState.playerCharacter);
            shotSprite = Sprite.load("/bb" + GameState.playerCharacter);
            enemySprites = new Sprite[9];

            for(int index = 0; index < 9; ++index) {
               enemySprites[index] = Sprite.load("/en0" + index);
            }

            headSprite = Sprite.load("/hd");
            headEffectSprite = Sprite.load("/hde");
            switchSprite = Sprite.load("/b_sw");
            bossSceneSprite = Sprite.load("/cg");
            uiSprite = Sprite.load("/ui");
            break;
         default:
            break;
         }

         try {
            switch(step) {
            case 0:
               // Step 0 ends here, so the text buffers are built only when step 1 is requested.
               return;
            case 1:
               scoreText = new TextBuffer(8, 8);
               scoreText.setLength(8);
               livesText = new TextBuffer(4, 4);
               livesText.setLength(4);
               // Lives and counter buffers start with "x " in positions 0 and 1; draw writes two
               // digits into positions 3 and 2 to show e.g. "x 3" or "x12".
               livesText.setCharAt(0, 'x');
               livesText.setCharAt(1, ' ');
               counterText = new TextBuffer(4, 4);
               counterText.setLength(4);
               counterText.setCharAt(0, 'x');
               counterText.setCharAt(1, ' ');
               pickupText = new TextBuffer(6, 6);
               pickupText.setLength(6);
               break;
            default:
               break;
            }
         } catch (Exception ex) {
            Engine.loadError = 1;
         } catch (OutOfMemoryError ex) {
            Engine.loadError = 1;
         } catch (Error ex) {
            Engine.loadError = 1;
         }
      } catch (Exception ex) {
         Engine.loadError = 1;
      } catch (OutOfMemoryError ex) {
         Engine.loadError = 1;
      } catch (Error ex) {
         Engine.loadError = 1;
      }

   }

   /**
    * Clears every reference this class holds, including the back buffer and layer table, and
    * resets loadedTileset to -1 so the next loadTileset reloads. System.gc is requested at the end
    * so the freed images can be reclaimed before the next load.
    */
   public static void unload() {
      hudSprite = null;
      hudStrip = null;
      itemSprite = null;
      pickupSprite = null;
      doorSprites = null;
      playerSprite = null;
      shotSprite = null;
      if (enemySprites != null) {
         for(int index = 0; index < 9; ++index) {
            enemySprites[index] = null;
         }
      }

      enemySprites = null;
      headSprite = null;
      headEffectSprite = null;
      switchSprite = null;
      bossSceneSprite = null;
      uiSprite = null;
      if (tilesetImages != null) {
         tilesetImages[1] = null;
         tilesetImages[0] = null;
      }

      tilesetImages = null;
      loadedTileset = -1;
      scoreText = null;
      livesText = null;
      counterText = null;
      pickupText = null;
      // The back buffer arrays are allocated together with layerInfo in setupLayer, so they are
      // only cleared when layerInfo exists.
      if (layerInfo != null) {
         for(int index = 0; index < 4; ++index) {
            bufferGraphics[index] = null;
            bufferImages[index] = null;
         }

         layerInfo = null;
      }

      sceneActorSprites = null;
      System.gc();
   }

   /**
    * Renders the whole scene. The order sets what overlaps what: tiles first, then level objects,
    * pickups, switches, enemies, shots, the player, boss and companion art, the chase wall, and
    * the HUD last.
    */
   public static void draw(Graphics graphics) {
      // The target is centred by subtracting half the 480×800 screen, so a target at pixel (1000,
      // 900) wants a view origin of (760, 500).
      int targetX = GameState.toPixels(cameraTargets[cameraTargetIndex]);
      int targetY = GameState.toPixels(cameraTargets[cameraTargetIndex + 1]);
      int wantedX = targetX - 240;
      int wantedY = targetY - 400;
      // Each bound applies only when it is non-negative and when the 480-pixel view still fits
      // inside the map from that bound, so a bound too close to the map edge is ignored.
      if (GameState.cameraMinX >= 0 && wantedX < GameState.toPixels(GameState.cameraMinX) && GameState.toPixels(GameState.cameraMinX) + 480 < GameState.tilesToPixels(GameState.mapWidth)) {
         wantedX = GameState.toPixels(GameState.cameraMinX);
      }

      if (GameState.cameraMinY >= 0 && wantedY < GameState.toPixels(GameState.cameraMinY) && GameState.toPixels(GameState.cameraMinY) + 800 < GameState.tilesToPixels(GameState.mapHeight)) {
         wantedY = GameState.toPixels(GameState.cameraMinY);
      }

      if (GameState.cameraMaxX >= 0 && wantedX + 480 > GameState.toPixels(GameState.cameraMaxX) && GameState.toPixels(GameState.cameraMaxX) - 480 >= 0) {
         wantedX = GameState.toPixels(GameState.cameraMaxX) - 480;
      }

      if (GameState.cameraMaxY >= 0 && wantedY + 800 > GameState.toPixels(GameState.cameraMaxY) && GameState.toPixels(GameState.cameraMaxY) - 800 >= 0) {
         wantedY = GameState.toPixels(GameState.cameraMaxY) - 800;
      }

      if (cameraReset) {
         // Outside the three slow-pan stages a reset jumps straight to the target, so entering a
         // level shows no sweep from the previous position.
         if (GameState.stage != 47 && GameState.stage != 48 && GameState.stage != 28) {
            smoothCameraX = wantedX;
            smoothCameraY = wantedY;
            cameraReset = false;
         } else {
            // slow pan towards the target on these stages
            if (smoothCameraX != wantedX) {
               // Shift binds looser than subtraction, so this adds (gap >> 5): a 320-pixel gap
               // moves 10 pixels. Because wantedX then equals smoothCameraX, the quarter-step
               // easing below does nothing during this pan.
               smoothCameraX += wantedX - smoothCameraX >> 5;
               wantedX = smoothCameraX;
            }

            if (smoothCameraY != wantedY) {
               smoothCameraY += wantedY - smoothCameraY >> 5;
               wantedY = smoothCameraY;
            }
         }
      }

      if (smoothCameraX != wantedX) {
         // Quarter-step easing: a gap of 100 moves 25 pixels this frame. An arithmetic shift
         // rounds down, so positive gaps of 1 to 3 add nothing and the view can stop up to 3
         // pixels short from below, while negative gaps always move at least one pixel.
         smoothCameraX += wantedX - smoothCameraX >> 2;
      }

      if (smoothCameraY != wantedY) {
         smoothCameraY += wantedY - smoothCameraY >> 2;
      }

      cameraX = smoothCameraX;
      cameraY = smoothCameraY;
      if (cameraX < 0) {
         cameraX = 0;
      }

      if (cameraY < 0) {
         cameraY = 0;
      }

      // A map narrower than the screen is centred: a 320-pixel map gives cameraX = -80, which puts
      // the map at screen x 80..400.
      if (GameState.tilesToPixels(GameState.mapWidth) < 480) {
         cameraX = (GameState.tilesToPixels(GameState.mapWidth) - 480) >> 1;
      } else if (cameraX + 480 > GameState.tilesToPixels(GameState.mapWidth)) {
         cameraX = GameState.tilesToPixels(GameState.mapWidth) - 480;
      }

      if (GameState.tilesToPixels(GameState.mapHeight) < 800) {
         cameraY = (GameState.tilesToPixels(GameState.mapHeight) - 800) >> 1;
      } else if (cameraY + 800 > GameState.tilesToPixels(GameState.mapHeight)) {
         cameraY = GameState.tilesToPixels(GameState.mapHeight) - 800;
      }

      // Clear to black so areas the tile layer does not cover (around small maps) stay black.
      graphics.setColor(0);
      graphics.setClip(0, 0, 480, 800);
      graphics.fillRect(0, 0, 480, 800);

      try {
         graphics.setClip(0, 0, 480, 800);
         int viewX = cameraX;
         int viewY = cameraY;
         boolean drawDirect = false;
         Graphics target;
         int offsetX;
         int offsetY;
         int columns;
         int rows;
         int wrapWidth;
         int wrapHeight;
         // Only slot 0 of layerInfo is drawn; indexes 0..11 below are that slot's fields.
         if ((target = bufferGraphics[0]) == null) {
            // no back buffer: draw every tile straight to the screen
            offsetX = layerInfo[6] - GameState.offsetInTile(viewX);
            offsetY = layerInfo[7] - GameState.offsetInTile(viewY);
            // Setting 9 columns makes the step below switch to a full redraw, since direct mode
            // has no earlier frame to reuse.
            columns = 9;
            rows = 0;
            target = graphics;
            drawDirect = true;
            wrapWidth = layerInfo[8];
            // The clip height rounded up to whole tiles plus one, so the row wrap test only fires
            // after the last visible row.
            wrapHeight = GameState.tilesToPixels(GameState.toTile(layerInfo[9] + 16 - 1)) + 1;
         } else {
            // back buffer: only redraw the columns and rows that scrolled in
            offsetX = viewX % layerInfo[10];
            offsetY = viewY % layerInfo[11];
            // Tile distance moved since the last frame, taken from the view stored in layerInfo[4]
            // and [5]; only this many columns and rows are repainted.
            columns = GameState.toTile(viewX) - GameState.toTile(layerInfo[4]);
            rows = GameState.toTile(viewY) - GameState.toTile(layerInfo[5]);
            if (columns < 0) {
               columns = -columns;
            }

            if (rows < 0) {
               rows = -rows;
            }

            wrapWidth = layerInfo[10];
            wrapHeight = layerInfo[11];
         }

         if (forceRedraw) {
            columns = 9;
            forceRedraw = false;
         }

         // A jump of more than 8 tiles on either axis (also caused by forceRedraw and by direct
         // mode) repaints every row instead, which covers the whole buffer or screen.
         if (columns > 8 || rows > 8) {
            columns = 0;
            rows = GameState.toTile(wrapHeight + 16 - 1);
         }

         // Column pass: repaints only the newly exposed columns, each for the full buffer height.
         // Direct mode never reaches here because its columns value is reset to 0 above.
         if (columns > 0) {
            int drawX = GameState.alignToTile(offsetX);
            int drawY = GameState.alignToTile(offsetY);
            int tileX = GameState.toTile(viewX);
            int tileY;
            int layerIndex = (tileY = GameState.toTile(viewY)) * layerInfo[2] + tileX;
            int backgroundIndex = tileY * backgroundStride + tileX;
            // Scrolling right exposes columns at the right edge, so the start jumps from the
            // view's first column to the last columns across the visible width, wrapping the
            // buffer x when it passes the buffer width.
            if (viewX > layerInfo[4]) {
               if ((drawX += GameState.alignToTile(layerInfo[8] + 16 - 1) - GameState.tilesToPixels(columns - 1)) >= layerInfo[10]) {
                  drawX -= layerInfo[10];
               }

               int skip = GameState.toTile(layerInfo[8] + 16 - 1) - (columns - 1);
               layerIndex += skip;
               backgroundIndex += skip;
               tileX += skip;
            }

            // Low 6 bits of the flags pick a tileset and bit 0x80 skips empty tiles; inside the
            // map the tileset index is reset to 0 before drawing.
            int tileset = layerInfo[1] & 0x3f;
            boolean skipEmpty = (layerInfo[1] & 0x80) != 0;
            int columnLayerIndex = layerIndex;
            int columnBackgroundIndex = backgroundIndex;

            for(int column = 0; column < columns; ++column) {
               int cellLayerIndex = columnLayerIndex - layerInfo[2];
               int cellBackgroundIndex = columnBackgroundIndex - backgroundStride;
               int cellTileY = tileY - 1;

               for(int remaining = GameState.toTile(layerInfo[11]); remaining > 0; --remaining) {
                  cellLayerIndex += layerInfo[2];
                  cellBackgroundIndex += backgroundStride;
                  ++cellTileY;
                  int backgroundTile = 0;
                  int tile;
                  // Cells outside the map draw tile 0 so stale buffer content is covered, unless
                  // the skip-empty flag is set.
                  if (tileX >= 0 && cellTileY >= 0 && tileX < layerInfo[2] && cellTileY < layerInfo[3]) {
                     if (GameState.backgroundLayers[0] != null) {
                        // Layer arrays are read at index + 2. Tile numbers are turned into pixel
                        // offsets into the tileset strip: drawing the image shifted up by that
                        // offset under a 16×16 clip shows exactly that tile.
                        backgroundTile = GameState.tilesToPixels(GameState.backgroundLayers[0][cellBackgroundIndex + 2]);
                     }

                     tile = GameState.tilesToPixels(GameState.tileLayers[layerInfo[0]][cellLayerIndex + 2]);
                     tileset = 0;
                  } else {
                     backgroundTile = 0;
                     tile = 0;
                  }

                  if (tile > 0 || !skipEmpty) {
                     target.setClip(drawX, drawY, 16, 16);
                     if (backgroundTile > 0) {
                        // The background tile is drawn first so the layer tile, drawn next, sits
                        // on top of it in the same cell; anchor 20 is TOP|LEFT.
                        target.drawImage(tilesetImages[tileset], drawX, drawY - backgroundTile, 20);
                     }

                     target.drawImage(tilesetImages[tileset], drawX, drawY - tile, 20);
                  }

                  drawY += 16;
                  if (drawY >= layerInfo[11]) {
                     drawY = 0;
                  }
               }

               ++tileX;
               drawX += 16;
               if (drawX >= layerInfo[10]) {
                  drawX = 0;
               }

               ++columnLayerIndex;
               ++columnBackgroundIndex;
            }
         }

         // Row pass: repaints newly exposed rows, or every row on a full redraw.
         if (rows > 0) {
            int wrapStartX;
            int wrapStartY;
            int startX;
            int drawY;
            // In direct mode rows run across the screen from the negative sub-tile offset; in
            // buffer mode they start at the tile-aligned buffer position and wrap at the buffer
            // edges.
            if (drawDirect) {
               wrapStartX = offsetX;
               wrapStartY = offsetY;
               startX = wrapStartX;
               drawY = wrapStartY;
            } else {
               wrapStartX = 0;
               wrapStartY = 0;
               startX = GameState.tilesToPixels(GameState.toTile(offsetX));
               drawY = GameState.tilesToPixels(GameState.toTile(offsetY));
            }

            int tileX = GameState.toTile(viewX);
            int tileY;
            int layerIndex = (tileY = GameState.toTile(viewY)) * layerInfo[2] + tileX;
            int backgroundIndex = tileY * backgroundStride + tileX;
            // Scrolling down exposes rows at the bottom, so the start skips ahead to the last rows
            // of the visible height; direct mode always draws from the top.
            if (viewY > layerInfo[5] && !drawDirect) {
               if ((drawY += GameState.alignToTile(layerInfo[9] + 16 - 1) - GameState.tilesToPixels(rows - 1)) >= layerInfo[11]) {
                  drawY -= layerInfo[11];
               }

               int skip = GameState.toTile(layerInfo[9] + 16 - 1) - (rows - 1);
               layerIndex += skip * layerInfo[2];
               backgroundIndex += skip * backgroundStride;
               tileY += skip;
            }

            int tileset = layerInfo[1] & 0x3f;
            boolean skipEmpty = (layerInfo[1] & 0x80) != 0;
            int firstX = startX;
            // If the first x is negative, wrapping back to 0 would never land on it again and the
            // do-while below would not end, so the wrap point becomes that start.
            if (wrapStartX != firstX && firstX < 0) {
               wrapStartX = firstX;
            }

            int rowLayerIndex = layerIndex;
            int rowBackgroundIndex = backgroundIndex;
            int rowTileX = tileX;

            for(int row = 0; row < rows; ++row) {
               int cellLayerIndex = rowLayerIndex - 1;
               int cellBackgroundIndex = rowBackgroundIndex - 1;
               int drawX = firstX;
               int cellTileX = rowTileX - 1;

               // Each row is drawn until drawX wraps back to its start. In direct mode with
               // offsetX -5 that is 31 tiles, from x -5 to 475; in buffer mode it is every tile
               // across the buffer width.
               do {
                  ++cellLayerIndex;
                  ++cellBackgroundIndex;
                  ++cellTileX;
                  int backgroundTile = 0;
                  int tile;
                  if (cellTileX >= 0 && tileY >= 0 && cellTileX < layerInfo[2] && tileY < layerInfo[3]) {
                     if (GameState.backgroundLayers[0] != null) {
                        backgroundTile = GameState.tilesToPixels(GameState.backgroundLayers[0][cellBackgroundIndex + 2]);
                     }

                     tile = GameState.tilesToPixels(GameState.tileLayers[layerInfo[0]][cellLayerIndex + 2]);
                     tileset = 0;
                  } else {
                     backgroundTile = 0;
                     tile = 0;
                  }

                  if (tile > 0 || !skipEmpty) {
                     target.setClip(drawX, drawY, 16, 16);
                     if (backgroundTile > 0) {
                        target.drawImage(tilesetImages[tileset], drawX, drawY - backgroundTile, 20);
                     }

                     target.drawImage(tilesetImages[tileset], drawX, drawY - tile, 20);
                  }

                  drawX += 16;
                  if (drawX >= wrapWidth) {
                     drawX = wrapStartX;
                  }
               } while(drawX != firstX);

               ++tileY;
               drawY += 16;
               if (drawY >= wrapHeight) {
                  drawY = wrapStartY;
               }

               rowLayerIndex += layerInfo[2];
               rowBackgroundIndex += backgroundStride;
            }
         }

         // The visible area may straddle the buffer's wrap point, so the buffer is drawn at four
         // offsets (shifted by its width, its height, or both) under the layer clip. With offsetX
         // 100, the first copy covers screen x 0 to width-100 and the second copy fills the rest.
         if (!drawDirect) {
            // the back buffer wraps around, so it is copied in four pieces
            graphics.setClip(layerInfo[6], layerInfo[7], layerInfo[8], layerInfo[9]);
            graphics.drawImage(bufferImages[0], layerInfo[6] - offsetX, layerInfo[7] - offsetY, 20);
            graphics.drawImage(bufferImages[0], layerInfo[6] - offsetX + layerInfo[10], layerInfo[7] - offsetY, 20);
            graphics.drawImage(bufferImages[0], layerInfo[6] - offsetX, layerInfo[7] - offsetY + layerInfo[11], 20);
            graphics.drawImage(bufferImages[0], layerInfo[6] - offsetX + layerInfo[10], layerInfo[7] - offsetY + layerInfo[11], 20);
         }

         // Recording the view lets the next frame repaint only the difference; if an exception
         // stops the pass, these stay unchanged and the next frame compares against the older
         // view.
         layerInfo[4] = viewX;
         layerInfo[5] = viewY;
      } catch (Exception ex) {
      }

      graphics.setColor(0);
      graphics.setClip(0, 0, 480, 800);
      // Blanks the band below a map shorter than the screen: a 640-pixel map fills from y 720 with
      // height 80. For taller maps the height is negative and nothing is drawn.
      graphics.fillRect(0, (800 + GameState.tilesToPixels(GameState.mapHeight)) / 2, 480, (800 - GameState.tilesToPixels(GameState.mapHeight)) / 2);
      graphics.setClip(0, 0, 480, 800);
      // In chase scenes, objects past the chase edge are hidden: type 1 clips to the right of the
      // edge, type 2 above it.
      if (GameState.sceneType == 1) {
         graphics.setClip(GameState.toPixels(GameState.chaseEdge) - cameraX, 0, 480 - (GameState.toPixels(GameState.chaseEdge) - cameraX), 800);
      }

      if (GameState.sceneType == 2) {
         graphics.setClip(0, 0, 480, GameState.toPixels(GameState.chaseEdge) - cameraY);
      }

      // Level objects are 22-int records: [0]/[1] fixed-point position, [4] frame, [6] animation,
      // [16] kind, [21] segment count, [15] top-piece animation, [17] door variant.
      for(int index = 0; index < GameState.objectCount; ++index) {
         int base = index * 22;
         int posX = GameState.toPixels(GameState.objectData[base]);
         int posY = GameState.toPixels(GameState.objectData[base + 1]);
         int frame = GameState.objectData[base + 4];
         int anim = GameState.objectData[base + 6];
         // Kinds 9 and up (except 14) use the area sprite, kinds 5 to 8 the pickup sprite;
         // everything else is drawn as a door.
         if (GameState.objectData[base + 16] >= 5 && GameState.objectData[base + 16] != 14) {
            if (GameState.objectData[base + 16] >= 9) {
               if (GameState.objectData[base + 16] == 9 || GameState.objectData[base + 16] == 12) {
                  posX += 8;
               }

               if (GameState.objectData[base + 16] == 11) {
                  posX -= 16;
                  posY += 8;
               }

               if (anim != 0) {
                  areaSprite.drawFrameAnchored(graphics, posX - cameraX + 32 - 8, posY - cameraY + 32, anim, frame, 6, 0, 0);
               }

               if (GameState.objectData[base + 21] > 0) {
                  // A count of n draws n-1 extra segments, each 16 pixels to the right of the
                  // previous one, after the first piece.
                  for(int segment = 0; segment < GameState.objectData[base + 21] - 1; ++segment) {
                     posX += 16;
                     areaSprite.drawFrameAnchored(graphics, posX - cameraX + 32 - 8, posY - cameraY + 32, anim, frame, 6, 0, 20);
                  }
               }
            } else if (GameState.objectData[base + 13] == 0) {
               pickupSprite.drawFrame(graphics, posX - cameraX - 12, posY - cameraY - 24, frame, 0);
            }
         } else if (GameState.objectData[base + 17] != 0) {
            int variant;
            // Variant 5 (stored 5, minus 1 gives 4) maps to 0, and any scene other than type 7
            // forces variant 4.
            if ((variant = GameState.objectData[base + 17] - 1) == 4) {
               variant = 0;
            }

            if (GameState.sceneType != 7) {
               variant = 4;
            }

            doorSprites[0].drawFrameAnchored(graphics, posX - cameraX + 4, posY - cameraY + 6 - 48, anim, frame, 6, variant, 17);
            if (GameState.objectData[base + 15] > 0) {
               int topAnim;
               if ((topAnim = GameState.objectData[base + 15]) == 12) {
                  topAnim = 7;
               }

               // The top piece is drawn 48 pixels above the door, and top animation 12 is shown as
               // animation 7.
               doorSprites[0].drawFrameAnchored(graphics, posX - cameraX, posY - cameraY + 6 - 48 - 48, topAnim, frame, 6, variant, 17);
            }
         } else if (GameState.objectData[base + 16] == 14) {
            doorSprites[0].drawFrameAnchored(graphics, posX - cameraX + 4 - 24, posY - cameraY + 6 - 48, anim, frame, 6, 4, 20);
            if (GameState.objectData[base + 15] > 0) {
               int topAnim;
               if ((topAnim = GameState.objectData[base + 15]) == 12) {
                  topAnim = 7;
               }

               doorSprites[0].drawFrameAnchored(graphics, posX - cameraX, posY - cameraY + 6 - 48 - 48, topAnim, frame, 6, 4, 17);
            }
         } else {
            doorSprites[5].drawFrameAnchored(graphics, posX - cameraX + 4, posY - cameraY + 6 - 48, anim, frame, 6, 0, 17);
         }
      }

      if (GameState.sceneType == 3) {
         // The boss scene reads object slot 30's record directly (660 = 30 × 22): +4 is its frame,
         // +6 its animation, and +18/+19 place the boss backdrop two tiles above that point.
         int backX = GameState.toPixels(GameState.objectData[678]) - cameraX;
         int backY = GameState.toPixels(GameState.objectData[679]) - GameState.tilesToPixels(2) - cameraY;
         bossSceneSprite.drawFrame(graphics, backX, backY, 0, 0);
         int actorX = GameState.toPixels(GameState.objectData[660]) - cameraX;
         int actorY = GameState.toPixels(GameState.objectData[661]) - cameraY - 5;
         int anim = GameState.objectData[666];
         // The frame counter is advanced in the shared array on every draw.
         int actorFrame = GameState.objectData[664]++;
         if (anim != 0) {
            actorY -= 9;
         }

         // Only sceneActorSprites[0] is used here, which loadSceneSprites(3) provides.
         sceneActorSprites[0].drawFrame(graphics, actorX, actorY, anim, actorFrame);
         int frontX = GameState.toPixels(GameState.objectData[678]) - cameraX;
         int frontY = GameState.toPixels(GameState.objectData[679]) - GameState.tilesToPixels(2) - cameraY;
         // bossState[16] is a phase: below 2 the front piece plays animation 1, at 2 it plays
         // animation 2, above 2 it keeps the actor's animation value.
         if (GameState.bossState[16] < 2) {
            anim = 1;
         } else if (GameState.bossState[16] == 2) {
            anim = 2;
         }

         bossSceneSprite.drawFrame(graphics, frontX, frontY, anim, GameState.bossState[17]++);
         if (GameState.bossState[16] < 1) {
            anim = 3;
         } else if (GameState.bossState[16] == 1) {
            anim = 4;
            // Phase 1 plays overlay animation 4 once; when its counter reaches the frame count,
            // the phase moves to 2 and both frame counters restart at 0.
            if (GameState.bossState[18] >= bossSceneSprite.frameCount(4)) {
               GameState.bossState[16] = 2;
               GameState.bossState[18] = 0;
               GameState.bossState[17] = 0;
            }
         }

         if (GameState.bossState[16] < 2) {
            bossSceneSprite.drawFrame(graphics, frontX, frontY, anim, GameState.bossState[18]++);
         }
      }

      // Twenty 17-int pickup records; [13] is the state (0 not drawn, 3 a floating score) and [14]
      // the kind.
      for(int index = 0; index < 20; ++index) {
         int base = index * 17;
         if (GameState.pickupData[base + 13] != 0) {
            int posX = GameState.toPixels(GameState.pickupData[base]);
            int posY = GameState.toPixels(GameState.pickupData[base + 1]);
            int kind = GameState.pickupData[base + 14];
            if (GameState.pickupData[base + 13] != 3) {
               // Kinds below 50 index the item sheet directly, 50 to 99 pick a pickup frame and a
               // height used to stand it on its position, and 100 and up are not drawn here.
               if (kind >= 50) {
                  if (kind < 100) {
                     int pickupFrame;
                     int pickupHeight;
                     if (kind == 51) {
                        pickupFrame = 4;
                        pickupHeight = 14;
                     } else if (kind == 52) {
                        pickupFrame = 6;
                        pickupHeight = 16;
                     } else if (kind == 50) {
                        pickupFrame = 5;
                        pickupHeight = 16;
                     } else if (kind == 53) {
                        pickupFrame = 8;
                        pickupHeight = 13;
                     } else {
                        pickupFrame = 7;
                        pickupHeight = 24;
                     }

                     pickupSprite.drawFrame(graphics, posX - cameraX - 6, posY - cameraY - pickupHeight, pickupFrame, 0);
                  }
               } else {
                  itemSprite.drawFrame(graphics, posX - cameraX - 12, posY - cameraY - 24, kind, 0);
               }
            } else {
               // floating score value
               int value = GameState.pickupData[base + 16];

               // Six digits are written right to left; digit 0 is always written, so 0 shows as "
               // 0", and higher digits become spaces once the value runs out: 305 becomes "
               // 305".
               for(int digit = 0; digit < 6; ++digit) {
                  char character = value <= 0 && digit != 0 ? ' ' : (char)(48 + value % 10);
                  pickupText.setCharAt(pickupText.length() - digit - 1, character);
                  value /= 10;
               }

               HudRenderer.drawText(graphics, posX - cameraX - 16, posY - cameraY - 28, 0, pickupText, 6, 17);
            }
         }
      }

      // Four 12-int switch records, drawn in scene type 6 unless their state [8] is 2.
      if (GameState.sceneType == 6) {
         for(int index = 0; index < 4; ++index) {
            int base = index * 12;
            int posX = GameState.toPixels(GameState.switchData[base]);
            int posY = GameState.toPixels(GameState.switchData[base + 1]);
            int frame = GameState.switchData[base + 4];
            if (GameState.switchData[base + 8] != 2) {
               switchSprite.drawFrame(graphics, posX - cameraX, posY - cameraY, GameState.switchData[base + 6], frame);
            }
         }
      }

      // Enemy records are 21 ints: [12] == -1 selects transform 4, [13] is the state (3 skips
      // drawing, 20 uses the next sprite sheet) and [14] the enemy type.
      for(int index = 0; index < GameState.enemyCount; ++index) {
         int base = index * 21;
         if (GameState.enemyData[base + 13] != 3) {
            int posX = GameState.toPixels(GameState.enemyData[base]);
            int posY = GameState.toPixels(GameState.enemyData[base + 1]);
            int frame = GameState.enemyData[base + 4];
            int transform = 0;
            int type = GameState.enemyData[base + 14];
            if (GameState.enemyData[base + 12] == -1) {
               transform = 4;
            }

            if (GameState.enemyData[base + 13] == 20) {
               ++type;
            }

            // In states 2 and 5 some types are drawn lower by part of a frame height (a third for
            // type 1, half for types 2 to 4, 6 and 7), based on that sheet's frames 4 or 5.
            if (GameState.enemyData[base + 13] == 2 || GameState.enemyData[base + 13] == 5) {
               if (GameState.enemyData[base + 14] == 1) {
                  posY += enemySprites[type].frameHeight(4) / 3;
               } else if (GameState.enemyData[base + 14] != 0) {
                  if (GameState.enemyData[base + 14] != 4 && GameState.enemyData[base + 14] != 2 && GameState.enemyData[base + 14] != 3) {
                     if (GameState.enemyData[base + 14] == 6 || GameState.enemyData[base + 14] == 7) {
                        posY += enemySprites[type].frameHeight(5) / 2;
                     }
                  } else {
                     posY += enemySprites[type].frameHeight(4) / 2;
                  }
               }
            }

            enemySprites[type].drawFrameTransformed(graphics, posX - cameraX - 16, posY - cameraY - 27, GameState.enemyData[base + 6], frame, transform, 0);
         }
      }

      // Ten 18-int shot records; bit 0 of [13] marks a live shot.
      for(int index = 0; index < 10; ++index) {
         int base = index * 18;
         if ((GameState.shotData[base + 13] & 1) != 0) {
            int frame = GameState.shotData[base + 4];
            int posX = GameState.toPixels(GameState.shotData[base]);
            int posY = GameState.toPixels(GameState.shotData[base + 1]);
            shotSprite.drawFrame(graphics, posX - cameraX - 16, posY - cameraY - 27, GameState.shotData[base + 6], frame);
         }
      }

      int playerX = GameState.toPixels(GameState.playerData[0]);
      int playerY = GameState.toPixels(GameState.playerData[1]);
      int playerFrame = GameState.playerData[4];
      int playerTransform = 0;
      if (GameState.playerData[12] == -1) {
         playerTransform = 4;
      }

      // blinks while the player is invulnerable
      if (GameState.playerData[22] <= 0 || (GameState.playerData[22] >> 2 & 1) == 0) {
         playerSprite.drawFrameTransformed(graphics, playerX - cameraX - 16, playerY - cameraY - 27, GameState.playerData[6], playerFrame, playerTransform, 0);
      }

      // The head is centred on screen in special mode 2; otherwise it follows the boss position in
      // bossState, and a negative animation hides it.
      if (GameState.specialMode == 2 || GameState.sceneType == 3 || GameState.sceneType == 6) {
         int headX;
         int headY;
         int headAnim;
         if (GameState.specialMode == 2) {
            headX = 240;
            headY = 400;
            headAnim = 1;
         } else {
            headX = GameState.toPixels(GameState.bossState[0]) - cameraX;
            headY = GameState.toPixels(GameState.bossState[1]) - cameraY;
            headAnim = GameState.bossState[6];
         }

         if (headAnim >= 0) {
            headSprite.drawFrame(graphics, headX, headY, headAnim, GameState.bossState[4]++);
         }

         // Thirty 16-int effect records (index << 4); [14] marks a live one.
         for(int index = 0; index < 30; ++index) {
            int base = index << 4;
            if (GameState.effectData[base + 14] != 0) {
               int posX = GameState.toPixels(GameState.effectData[base]);
               int posY = GameState.toPixels(GameState.effectData[base + 1]);
               int anim = GameState.effectData[base + 6];
               int frame = GameState.effectData[base + 4];
               int screenX = posX - cameraX;
               int screenY = posY - cameraY;
               headEffectSprite.drawFrameAnchored(graphics, screenX, screenY, anim, frame, 6, 0, 3);
            }
         }
      }

      if (GameState.sceneType == 6) {
         if (GameState.companionData[14] != 0) {
            // companionData[13] indexes the four sprites loaded by loadSceneSprites(6).
            int spriteIndex = GameState.companionData[13];
            int actorX = GameState.toPixels(GameState.companionData[0]) - cameraX;
            int actorY = GameState.toPixels(GameState.companionData[1]) - cameraY;
            int frame = GameState.companionData[4];
            int anim = GameState.companionData[6];
            sceneActorSprites[spriteIndex].drawFrame(graphics, actorX, actorY - 12, anim, frame);
         }

         for(int index = 0; index < 15; ++index) {
            int base = index * 15;
            if (GameState.companionShotData[base + 13] != 0) {
               int screenX = GameState.toPixels(GameState.companionShotData[base]) - cameraX;
               int screenY = GameState.toPixels(GameState.companionShotData[base + 1]) - cameraY;
               int frame = GameState.companionShotData[base + 4];
               int anim = GameState.companionShotData[base + 6];
               sceneActorShotSprite.drawFrameTransformed(graphics, screenX, screenY, anim, frame, 3, 0);
            }
         }
      }

      // The chase wall is clipped to the map area, so on maps smaller than the screen it does not
      // draw over the black margins.
      if (GameState.sceneType == 1 || GameState.sceneType == 2) {
         int offset = 0;
         int frameStep = 0;
         int clipX = 0;
         int clipY = 0;
         int clipWidth = 480;
         int clipHeight = 800;
         if (GameState.tilesToPixels(GameState.mapWidth) < 480) {
            clipX = (480 - GameState.tilesToPixels(GameState.mapWidth)) / 2;
            clipWidth = GameState.tilesToPixels(GameState.mapWidth);
         }

         if (GameState.tilesToPixels(GameState.mapHeight) < 800) {
            clipY = (800 - GameState.tilesToPixels(GameState.mapHeight)) / 2;
            clipHeight = GameState.tilesToPixels(GameState.mapHeight);
         }

         graphics.setClip(clipX, clipY, clipWidth, clipHeight);
         chaseFrame++;
         if (GameState.sceneType == 1) {
            int segmentHeight = chaseSprite.frameHeight(1);
            int edgeX = GameState.toPixels(GameState.chaseEdge) - cameraX;

            // Segments are stacked down the screen until one segment past the bottom is covered,
            // and each gets a frame 2 ahead of the last so the wall does not animate in lockstep.
            do {
               chaseSprite.drawFrameTransformed(graphics, edgeX, offset, 1, chaseFrame + frameStep, 6, GameState.playerCharacter);
               offset += segmentHeight;
               frameStep += 2;
            } while(offset < segmentHeight + 800);
         } else if (GameState.sceneType == 2) {
            int edgeY = GameState.toPixels(GameState.chaseEdge) - cameraY;
            int segmentWidth = chaseSprite.frameWidth(0);

            do {
               chaseSprite.drawFrameTransformed(graphics, offset, edgeY, 0, chaseFrame + frameStep, 6, GameState.playerCharacter);
               offset += segmentWidth;
               frameStep += 2;
            } while(offset <= segmentWidth + 480);
         }

         // Thirty 22-int chase records, drawn with the same sheet as the wall.
         for(int index = 0; index < 30; ++index) {
            int base = index * 22;
            if (GameState.chaseData[base + 13] != 0) {
               int screenX = GameState.toPixels(GameState.chaseData[base]) - cameraX;
               int screenY = GameState.toPixels(GameState.chaseData[base + 1]) - cameraY;
               chaseSprite.drawFrameTransformed(graphics, screenX, screenY, GameState.chaseData[base + 6], GameState.chaseData[base + 4], 6, GameState.playerCharacter);
            }
         }
      }

      // The HUD is skipped in menu states 12 and 13; the score text is still formatted only inside
      // this block.
      if (HudRenderer.menuState != 12 && HudRenderer.menuState != 13) {
         // The bar row sits at y 20.
         int barY = 20 + Integer.parseInt("0");
         hudFrame++;
         if (!GameState.hideScore) {
            hudStrip.draw(graphics, 0, 0, 0, GameState.playerCharacter, 0, 0);
         }

         int score = GameState.playerData[14];

         for(int digit = 0; digit < 8; ++digit) {
            char character = score <= 0 && digit != 0 ? ' ' : (char)(48 + score % 10);
            scoreText.setCharAt(scoreText.length() - digit - 1, character);
            score /= 10;
         }

         if (!GameState.hideScore) {
            HudRenderer.drawText(graphics, 25, 2, 0, scoreText, 8, 20);
         }

         int lives = GameState.playerData[17];

         for(int digit = 0; digit < 2; ++digit) {
            char character = lives <= 0 && digit != 0 ? ' ' : (char)(48 + lives % 10);
            livesText.setCharAt(livesText.length() - digit - 1, character);
            lives /= 10;
         }

         // The lives icon and count sit 5 pixels below the HUD strip; the count is shifted right
         // by the icon's width.
         int livesY = hudStrip.height(0) + 5;
         if (GameState.sceneType != 8) {
            hudSprite.drawFrameAnchored(graphics, 45, livesY + 10, 5 + GameState.playerCharacter, 0, 6, 0, 20);
            if (GameState.livesBlink <= 0 || (GameState.livesBlink >> 2 & 1) == 0) {
               HudRenderer.drawText(graphics, 37 + hudSprite.frameWidth(5 + GameState.playerCharacter), livesY, 0, livesText, 4, 20);
            }
         }

         if (GameState.eventActive) {
            switch(GameState.eventType) {
            case 0:
               hudSprite.drawFrameAnchored(graphics, 235, 24, 3, hudFrame, 6, 0, 20);
               int count = GameState.eventCount;

               for(int digit = 0; digit < 2; ++digit) {
                  char character = count <= 0 && digit != 0 ? ' ' : (char)(48 + count % 10);
                  counterText.setCharAt(counterText.length() - digit - 1, character);
                  count /= 10;
               }

               HudRenderer.drawText(graphics, 225, 19 + hudSprite.frameHeight(3) + 3, 0, counterText, 4, 20);
               break;
            case 1:
               hudSprite.drawFrameAnchored(graphics, 240, 24, 3, hudFrame, 6, 0, 20);
               hudSprite.drawFrameAnchored(graphics, 240, 24, 4, hudFrame, 6, 0, 20);
               break;
            case 2:
               hudSprite.drawFrameAnchored(graphics, 240, 24, 0, hudFrame, 6, 0, 20);
               // The gauge index runs from 0 at a full timer to 8 at zero: a timer of 262 gives 8
               // - 2096/525 = 8 - 3 = 5.
               int eventGauge = 8 - 8 * GameState.eventTimer / 525;
               hudSprite.drawFrameAnchored(graphics, 240, 24, 1, eventGauge, 6, 0, 20);
               break;
            case 3:
               hudSprite.drawFrameAnchored(graphics, 240, 24, 2, hudFrame, 6, 0, 20);
               break;
            default:
               break;
            }
         } else if (GameState.powerTimer > 0) {
            hudSprite.drawFrameAnchored(graphics, 240, 24, 0, hudFrame, 6, 0, 20);
            // Same gauge scaled to 200: a power timer of 100 shows index 4.
            int powerGauge = 8 - 8 * GameState.powerTimer / 200;
            hudSprite.drawFrameAnchored(graphics, 240, 24, 1, powerGauge, 6, 0, 20);
         }

         if (GameState.sceneType == 6) {
            graphics.setClip(0, 0, 480, 800);
            graphics.setColor(16711680);

            // bossState[20] full 80-pixel red bars plus one partial bar, spaced 82 pixels from x
            // 40. With [20] = 1 and [19] = 25, bars start at 40 and 122 (full) and 204 (40 wide);
            // the loop starts at -1, so one more full bar is drawn than [20].
            for(int bar = -1; bar <= GameState.bossState[20]; ++bar) {
               int barWidth;
               if (bar < GameState.bossState[20]) {
                  barWidth = 80;
               } else {
                  barWidth = 80 * GameState.bossState[19] / 50;
               }

               graphics.fillRect(40 + (bar + 1) * 82, barY, barWidth, 10);
            }
         }

         if (GameState.messageTimer > 0) {
            HudRenderer.drawMessage(graphics);
         }
      }

      if (Engine.getState() == 6) {
         HudRenderer.drawStateOverlay(graphics);
      }

   }

   /**
    * Fills the 12-int record for a layer slot, allocating the four-slot table (layer -1 marks an
    * unused slot) and the back buffer on first use. The last view is set to Integer.MAX_VALUE so
    * the next draw compares against a far-off position and repaints the whole layer.
    */
   public static void setupLayer(int slot, int flags, int layer, boolean flag) {
      if (layerInfo == null) {
         layerInfo = new int[48];

         for(int index = 0; index < 48; index += 12) {
            layerInfo[index] = -1;
         }

         bufferImages = new Image[4];
         bufferGraphics = new Graphics[4];
      }

      int base = slot * 12;
      layerInfo[base + 1] = flags;
      layerInfo[base] = layer;
      // Map sizes are masked to 0..255 tiles, which bounds every index computed from them in draw.
      layerInfo[base + 2] = GameState.layerWidths[layer] & 255;
      layerInfo[base + 3] = GameState.layerHeights[layer] & 255;
      layerInfo[base + 4] = Integer.MAX_VALUE;
      layerInfo[base + 5] = Integer.MAX_VALUE;
      layerInfo[base + 6] = 0;
      layerInfo[base + 7] = 0;
      // The clip defaults to the full 480×800 screen.
      layerInfo[base + 8] = 480;
      layerInfo[base + 9] = 800;
      backgroundStride = GameState.backgroundWidth & 255;
      int width = bufferWidth;
      int height = bufferHeight;
      // Only one back buffer exists; its size goes into slot 0's fields 10 and 11, which draw
      // reads, and is created once and cleared to black.
      if (bufferImages[0] == null) {
         layerInfo[10] = width;
         layerInfo[11] = height;
         bufferImages[0] = Image.createImage(width, height);
         bufferGraphics[0] = bufferImages[0].getGraphics();
         bufferGraphics[0].setClip(0, 0, width, height);
         bufferGraphics[0].setColor(0);
         bufferGraphics[0].fillRect(0, 0, width, height);
      }

   }

   /**
    * Loads art for a level. The chase sprite is reloaded on every call, while the tileset image
    * and area sprite are reloaded only when the number changes. A missing "/ma" sheet for the
    * tileset falls back to "/ma1".
    */
   public static void loadTileset(int tileset) {
      tilesetCount = 2;
      if (tilesetImages == null) {
         tilesetImages = new Image[tilesetCount];
      }

      chaseSprite = Sprite.load("/chase", GameState.playerCharacter, 4);
      if (loadedTileset != tileset) {
         // Dropping the old image before loading lets it be reclaimed during the load instead of
         // both being held at once.
         tilesetImages[0] = null;
         tilesetImages[0] = ImageLoader.loadImage("/tiles" + tileset + ".png");
         areaSprite = Sprite.load("/ma" + tileset);
         if (areaSprite == null) {
            areaSprite = Sprite.load("/ma1");
         }

         loadedTileset = tileset;
      }

   }

   /**
    * Reloads the player and shot sheets for the current GameState.playerCharacter; each old
    * reference is cleared before its load so it can be reclaimed first.
    */
   public static void reloadPlayerSprites() {
      playerSprite = null;
      playerSprite = Sprite.load("/char" + GameState.playerCharacter);
      shotSprite = null;
      shotSprite = Sprite.load("/bb" + GameState.playerCharacter);
   }

   /**
    * Draws four pairs of side controls at y 100, 300, 500 and 700, at x 20 on the left and x 460
    * on the right with transform 8; the first row uses animation 0 on both sides.
    */
   public static void drawEdgeControls(Graphics graphics) {
      graphics.setClip(0, 0, 480, 800);
      graphics.setColor(16711680);
      int anim = 0;

      for(int row = 0; row < 4; ++row) {
         if (row > 0) {
            anim = uiFrames[(row << 1) - 1];
         }

         uiSprite.drawFrame(graphics, 20, row * 200 + 100, anim, 0);
         if (row > 0) {
            anim = uiFrames[row << 1];
         }

         uiSprite.drawFrameTransformed(graphics, 460, row * 200 + 100, anim, 0, 8, 0);
      }

   }

   /**
    * Must match GameState.sceneType before draw runs. Type 3 needs one actor sheet chosen by the
    * player character, type 6 needs four actor sheets and the shot sheet, and every other scene
    * clears them.
    */
   public static void loadSceneSprites(int scene) {
      if (scene == 3) {
         sceneActorSprites = new Sprite[1];
         sceneActorSprites[0] = Sprite.load("/rs" + GameState.playerCharacter);
      } else {
         if (scene == 6) {
            sceneActorSprites = new Sprite[4];

            for(int index = 0; index < 4; ++index) {
               sceneActorSprites[index] = Sprite.load("/rs" + index);
            }

            sceneActorShotSprite = Sprite.load("/rso");
            return;
         }

         sceneActorSprites = null;
         sceneActorShotSprite = null;
      }

   }
}
