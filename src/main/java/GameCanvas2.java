/*
 * Runs the game's main loop on its own thread and paints it on a full-screen canvas. The
 * constructor sets up sound, resources, the sine and arctangent tables and the random seed, then
 * starts on screen 0 in state 1. On each tick, run checks visibility to interrupt or resume. It
 * loads sounds once in state 1, advances the current screen through updateScreen in state 2, and
 * exits in state 4, then sleeps toward about 15 ticks a second. Key events from the host thread
 * collect in pendingKeys and SoundManager.keyState, which updateScreen consumes once per tick.
 * setState and setScreen clear the key state, and setScreen also primes the counters that
 * updateScreen and paint read.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameCanvas2 extends FullScreenCanvas implements Runnable
{
    public static final int ZERO = Integer.parseInt("0");
    /**
     * Time of the last press of key 2, 5, 1, 6 or -8. Together with softKeyHeld, it lets
     * updateScreen clear the key state 200 ms after such a press.
     */
    private static long lastSoftKeyTime = 0;
    private static boolean softKeyHeld = false;
    /**
     * Set when state 1 moves to 2. Key presses within 1000 ms of it are dropped, and run measures
     * the gap between ticks from it.
     */
    private static long stateStartTime;
    public static ProjectMain midlet;
    private static Thread gameThread;
    /**
     * Set by setState(1). Until then run skips its visibility checks and paint draws nothing.
     */
    private static boolean canPaint;
    private static int state;
    private static int screenId;
    /**
     * The logo that screen 2 paints centred, or null between logos.
     */
    private static Image splashImage;
    /**
     * -1 before the first logo; values 0 to 3 load /logo0.png to /logo3.png.
     */
    private static int logoIndex;
    private static int logoTime;
    /**
     * stateTimer, stateLimit, nextScreen and loadingMenu drive the loading screens 0, 3, 5 and 11.
     * setScreen sets them, updateScreen steps stateTimer from -2 up to stateLimit + 2 and then
     * switches to nextScreen, and loadingMenu is the mode passed to GameScreen.enterMode.
     */
    private static int stateTimer;
    private static int stateLimit;
    private static int nextScreen;
    private static int loadingMenu;
    /**
     * The page passed to enterMode while loading. Screen 11 sets it to 15, and it goes back to -1
     * when loading finishes.
     */
    public static int startPage = -1;
    /**
     * A nonzero value sends a loading screen's step counter back to -1, which restarts its
     * sequence on the next tick.
     */
    public static int transitionLock;
    private static long fpsWindowStart;
    private static int frameCounter;
    private static int fps;
    public static boolean showFps;
    private static long lastFrameTime;
    private static volatile boolean painting; // Re-entrancy guard
    /**
     * Keys pressed since the last tick, ORed together by keyPressed. updateScreen moves them into
     * lastKeys and clears them.
     */
    static int pendingKeys;
    public static int lastKeys;
    private static final String[] soundNames =
    {
        "theme", "boss", "death", "fire", "jump", "lose",
        "pickup", "pop", "start", "unlocked", "win"
    };

    /**
     * These two flags run countdown-based delays in updateScreen: first a sound reload, then a
     * restart of track 0 on screens 4 and 8.
     */
    private static boolean musicRestartPending = false;
    private static boolean soundReloadPending = false;
    private static int countdown = 20;

    /**
     * Only paint calls made with this Graphics draw the game, and any other call goes to
     * FullScreenCanvas.paint.
     */
    public static Graphics graphics;

    /**
     * Milliseconds since stateStartTime at the previous tick; the difference gives the gap between
     * ticks for the stall check.
     */
    private static int lastElapsed;
    /**
     * Waives the stall check for one tick, since run clears it on every tick.
     */
    public static boolean skipTimeout;
    private static boolean moreGamesLoaded;
    /**
     * Created while loading screen 3 or 11 and dropped at the start of every loading sequence, so
     * screen 8 needs one of those loads to have run last.
     */
    private static OverlayScreen moreGamesScreen;
    /** Set to 1 when loading a menu or the world fails. */
    public static int initError;
    /** Moves the right soft-key icon left by this many pixels. */
    public static int softKeyOffset;
    /** Set whenever saveSettings writes the record. */
    public static boolean settingsChanged;

    public static int getScreen()
    {
        return screenId;
    }

    /**
     * True while a started story game can be continued: its level is saved in settings[50],
     * which a full reset sets to -1.
     */
    public static boolean isResumeAvailable()
    {
        return GameScreen.settings[50] >= 0;
    }

    public GameCanvas2(ProjectMain midlet)
    {
        int i, b, j, s;

        GameCanvas2.midlet = midlet;
        SoundManager.init(midlet, this);

        ResourceLoader.init(midlet);

        // Initialize trigonometry tables
        byte[] sinData = ResourceLoader.loadBytes("/sintab.bin");
        int[] sinTable = null;

        // Builds 512 entries in two passes of 256, and the second pass stores the negatives of the
        // first, so entry 256 + k is -entry k. If /sintab.bin is missing, MathUtil.sinTable stays
        // null.
        if (sinData != null)
        {
            sinTable = new int[512];
            int index = 0;

            for (i = 0; i < 2; ++i)
            {
                int val = 0;
                int step = 2;
                int radians = 0;
                int ofs = 0;
                // Entries 0 to 127 read a big-endian 16-bit value at ofs 0, 2, up to 254, and
                // entry 128 is the peak 65536. The step then turns back, so entries 129 to 255
                // re-read offsets 254 down to 2 as a mirror; for example, entry 130 equals entry
                // 126. The file therefore needs at least 256 bytes.
                while (radians < 256)
                {
                    if (radians == 128)
                    {
                        val = 65536;
                        step = -step;
                    }
                    else
                    {
                        val = 0;
                        for (b = 0; b < 2; ++b)
                        {
                            val |= (sinData[ofs + b] & 0xff) << ((2 - b - 1) << 3);
                        }
                    }
                    // Add a second loop of values; on the second loop the
                    // values are negated
                    if (i == 1)
                    {
                        val = -val;
                    }
                    sinTable[index++] = val;
                    radians++;
                    ofs += step;
                }
            }
        }

        MathUtil.sinTable = sinTable;

        // Initialize arctangent table (the unpacked table is not kept)
        final byte[] atanData = ResourceLoader.loadBytes("/atan.bin");
        // /atan.bin needs at least 32 bytes: 8 base and step pairs at 0 to 15, a 64-bit mask at 16
        // to 23, and 8 bytes at 24 to 31 that become entries 512 to 519.
        final byte[] atanTable = new byte[520];

        // Copy the last 8 bytes
        System.arraycopy(atanData, 24, atanTable, 512, 8);

        // Uncompress the table: each pair is a start value and a step,
        // the bits starting at offset 16 tell when to add the step
        int dst = 0;
        // Each of the 8 pairs fills 64 entries, 512 in all. b and s restart at byte 16, bit 7, so
        // every pair reads the same mask, high bit first. The step is added after an entry is
        // stored, so base 10, step 1 and mask bits 1, 0 give 10, 11, 11, and byte sums wrap.
        for (j = 0; j < 16; j += 2)
        {
            final byte baseValue = atanData[(j)];
            final byte stepValue = atanData[(j + 1)];

            byte value = baseValue;
            for (b = 16, s = 7, i = 0; i < 64; ++i)
            {
                atanTable[dst + i] = value;
                if ((atanData[(b)] & (1 << (s))) != 0)
                {
                    value += stepValue;
                }

                if (--s < 0)
                {
                    s = 7;
                    ++b;
                }
            }

            dst += 64;
        }

        // A fixed seed is followed by 0 to 65535 calls to nextRandom, set by the low 16 bits of
        // the clock, so the starting point of the sequence depends on the time.
        MathUtil.randomSeed = -739132197L;
        long time = System.currentTimeMillis();

        // Advance the random generator by a time-dependent amount
        for (i = (int)time & 0xFFFF; i > 0; --i)
        {
            MathUtil.nextRandom();
        }

        GameScreen.init(this);
        // Starts on loading screen 0 in state 1, which also enables painting, so run loads the
        // sounds before any screen update.
        setScreen(0);
        setState(1);
    }

    public final synchronized void start()
    {
        // Only one loop thread is made; a call while one exists does nothing.
        if (gameThread == null)
        {
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    public final synchronized void stop()
    {
        // Clearing the field ends run's loop at its next check, after the current tick and its
        // sleep finish.
        gameThread = null;
    }

    // Handler methods definition
    public final void keyRepeated(int key)
    {
    }

    public final void keyReleased(int key)
    {
        // A release within 200 ms of the press is not passed to SoundManager, so a quick tap stays
        // set until updateScreen clears the key state once 200 ms have passed.
        if (key == 2 || key == 5 || key == 1 || key == 6 || key == -8)
        {
            softKeyHeld = true;
            // Ignore releases within 200 ms of the press
            if (System.currentTimeMillis() - lastSoftKeyTime < 200)
                return;
        }
        SoundManager.setKeyState(key, false);
    }

    public final void keyPressed(int key)
    {
        if (key == 2 || key == 5 || key == 1 || key == 6 || key == -8)
        {
            lastSoftKeyTime = System.currentTimeMillis();
            softKeyHeld = true;
        }
        else
        {
            // Any other key clears softKeyHeld, which turns that timed clearing off.
            softKeyHeld = false;
        }

        // Ignore key events during the first second after the state change
        if (System.currentTimeMillis() - stateStartTime < 1000)
        {
            return;
        }

        // Route events to More Games if active
        if (screenId == 8)
        {
            moreGamesScreen.handleKey(key);
            return;
        }

        // Pass key to SoundManager for handling
        SoundManager.setKeyState(key, true);
        // setState, setScreen or updateScreen may clear keyState before the tick reads it, so
        // pendingKeys keeps everything pressed since the last tick.
        pendingKeys |= SoundManager.keyState;

        GameBoard.processKeySequence(key);
    }

    // Other Canvas methods definition
    public final void pointerPressed(int x, int y)
    {
    }

    public final void pointerReleased(int x, int y)
    {
    }

    public final void pointerDragged(int x, int y)
    {
    }

    public final void hideNotify()
    {
        // A hidden canvas interrupts with reason 0, and showing it again resumes with reason 0.
        interrupt(0);
    }

    public final void showNotify()
    {
        resume(0);
    }

    public static void interrupt(int reason)
    {
        // Only state 2 can be interrupted, and only when SoundManager.stopPlayback returns true;
        // state 3 is the state that resume leaves.
        if (state == 2 && SoundManager.stopPlayback(reason))
        {
            setState(3);
        }
    }

    public final void resume(int reason)
    {
        // Leaving state 3 also needs SoundManager.resumeQueued to return true, and screen 6 then
        // switches to screen 7.
        if (state == 3 && SoundManager.resumeQueued(reason))
        {
            setState(2);
            if (screenId == 6)
            {
                setScreen(7);
            }
            else if (screenId == 4 || screenId == 8)
            {
                musicRestartPending = true;
                countdown = 20;
            }

            // After any successful resume, these lines leave soundReloadPending set with countdown
            // at 15. updateScreen then reloads the sounds 15 ticks later and, on screens 4 and 8,
            // restarts the music.
            countdown = 15;
            musicRestartPending = false;
            soundReloadPending = true;
        }

        // Runs whether or not the resume went ahead, putting this canvas back on the display.
        Display.getDisplay(midlet).setCurrent(this);
    }

    // THREADED PART
    public final void run()
    {
        // stop() sets gameThread to null, and start() may set a new one: either ends this loop.
        while (gameThread == Thread.currentThread())
        {
            // These checks use reason 3: a canvas hidden while running is interrupted, then
            // resumed once shown again.
            if (canPaint)
            {
                if (!isShown())
                {
                    interrupt(3);
                }
                else if (state == 3)
                {
                    resume(3);
                }
            }

            // State 1 lasts one pass: sounds load, the one-second key window starts, and the
            // switch to state 2 lets updateScreen run in the same pass.
            if (state == 1)
            {
                loadSounds();
                stateStartTime = System.currentTimeMillis();
                setState(2);
            }

            if (state == 2)
            {
                boolean resumed = SoundManager.consumeRestart();
                updateScreen(resumed);
            }

            if (state == 4)
            {
                // Exiting also clears gameThread, so the loop ends after this tick.
                midlet.exit();
                stop();
            }

            // timeDiff minus lastElapsed is the time between this tick and the previous one. A gap
            // over 2500 ms on any screen but 0, 3, 5 and 11 interrupts and at once resumes with
            // reason 2, going through the same steps as hiding and showing.
            int timeDiff = ((int)(System.currentTimeMillis() - stateStartTime));
            int stateDelta = timeDiff - lastElapsed;
            lastElapsed = timeDiff;

            // Time spent since the previous sleep ended, used to size this sleep.
            long duration = System.currentTimeMillis() - lastFrameTime;

            // Interrupt when the loop stalled for too long
            if (screenId != 0 && screenId != 3 && screenId != 5 && screenId != 11 && !skipTimeout && stateDelta > 2500)
            {
                interrupt(2);
                resume(2);
            }

            skipTimeout = false;

            // FPS Calculation
            if (System.currentTimeMillis() - fpsWindowStart >= 1000)
            {
                // fps counts loop ticks, not paint calls, over windows of at least 1000 ms.
                fps = frameCounter;
                frameCounter = 0;
                fpsWindowStart = System.currentTimeMillis();
            }
            frameCounter++;

            // Adaptive Sleep (Target 15 FPS)
            // 1000 / 15 = 66.67ms
            int targetFrameTime = 67;
            // A 40 ms tick sleeps 27 ms, and a tick of 67 ms or more still sleeps 1 ms.
            long sleep = targetFrameTime - duration;
            if (sleep < 1)
                sleep = 1; // Minimum sleep to yield CPU

            try
            {
                Thread.yield();
                if (sleep > 0)
                {
                    Thread.sleep(sleep);
                }
            }
            catch (Exception e)
            {
            }

            lastFrameTime = System.currentTimeMillis();
        }
    }

    // PAINTING PART
    public final void paint(Graphics g)
    {
        if (g != GameCanvas2.graphics)
        {
            // The host's own paint calls (MicroEmulator's flushGraphics makes one every frame,
            // on its event thread) show the frame the loop drew into the off-screen buffer, so
            // they never read the menus while the loop changes them.
            super.paint(g);
            return;
        }
        // painting drops a call that arrives while another paint is still drawing, and state 1
        // draws nothing.
        if (!canPaint || painting)
            return;
        painting = true;

        switch (state)
        {
        case 1:
            break;
        case 2:
        {
            switch (screenId)
            {
            case 0:
            case 3:
            case 11:
            {
                GameScreen.drawTitleBar(g, stateTimer, stateLimit);
                break;
            }
            case 7:
            case 9:
            case 10:
                // Screens 7, 9 and 10 set repaintFrames and fall through to screen 12's painting.
                // Screen 12 adds the world over the screen that 1 and 4 paint alone.
                GameScreen.repaintFrames = 2;
                // falls through
            case 12:
                WorldView.renderWorld(g);
                // falls through
            case 1:
            case 4:
            {
                GameScreen.paintScreen(g);
                break;
            }
            case 2:
            {
                // Splash Logo
                g.setGrayScale(0xFF);
                // Fills the 360 by 400 area white and centres the logo at its middle, (180, 200).
                g.setClip(0, 0, 360, 400);
                g.fillRect(0, 0, 360, 400);

                if (splashImage != null)
                {
                    g.drawImage(splashImage, 180, 200, Graphics.HCENTER | Graphics.VCENTER);
                }
                break;
            }

            case 5: // Loading
            {
                // Loading screen 5 draws the title bar with the step counter raised by 2 and the
                // limit lowered by 1.
                GameScreen.drawTitleBar(g, stateTimer + 2, stateLimit - 1);
                break;
            }

            case 6:
            {
                WorldView.renderWorld(g);
                break;
            }

            case 8: // More Games Overlay
            {
                if (moreGamesScreen.isActive())
                {
                    moreGamesScreen.paint(g);
                }
                break;
            }
            }

            // Draw FPS Counter
            if (showFps)
            {
                // A 48 by 16 black box at the top left, with the tick rate in white.
                g.setClip(0, 0, 360, 400);
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, 48, 16);
                g.setColor(255, 255, 255);
                g.drawString(new StringBuffer().append("").append(fps).append(" fps").toString(), 0, 0, Graphics.TOP | Graphics.LEFT);
            }

            break;
        }
        }

        painting = false;
    }

    public static void setState(int newState)
    {
        // Clearing keyState drops any key pressed before the state change.
        SoundManager.keyState = 0;
        state = newState;

        switch (newState)
        {
        case 1:
            canPaint = true;
            break;
        case 2:
            break;
        case 3:
            Settings.log("MACHINESTATE_INTERRUPT");
            break;
        }
    }

    public static void setScreen(int newScreen)
    {
        // Each screen change likewise starts with no key pressed.
        SoundManager.keyState = 0;
        screenId = newScreen;

        switch (newScreen)
        {
        // After one idle tick at -1, stateTimer 0 releases resources and runs step 0. Steps 1 to 3
        // follow, then two idle ticks, and at 6 the screen switches. Screen 0 leads to 1, screens
        // 3 and 11 lead to 4, and screen 5 leads to 6.
        case 0:
            stateTimer = -2;
            loadingMenu = 2;
            stateLimit = 4;
            nextScreen = 1;
            break;
        case 2:
            // logoIndex -1 makes the first tick release resources and load /logo0.png.
            logoIndex = -1;
            splashImage = null;
            break;
        case 3:
        case 11:
            stateTimer = -2;
            loadingMenu = 1;
            stateLimit = 4;
            nextScreen = 4;
            GameBoard.soundOn = false;
            if (newScreen == 11)
            {
                // Screen 11 loads its menu at page 15 after inserting the score held in
                // Game.player[14].
                startPage = 15;
                GameScreen.insertHighScore(Game.player[14], !GameBoard.arcadeMode);
            }
            break;
        case 4:
            if (SoundManager.isSoundOn())
            {
                SoundManager.playTrack(0, 2);
            }
            break;
        case 5: // Loading
            stateTimer = -2;
            loadingMenu = 3;
            stateLimit = 4;
            nextScreen = 6;
            break;
        case 6:
            SoundManager.stopCurrent();
            break;
        case 7:
            GameScreen.showPage(1);
            break;
        case 8: // More Games Overlay
            try
            {
                Thread.sleep(100);
            }
            catch (Exception e)
            {
            }
            // SoundPlayer goes to mode 1 while the overlay is open, and updateScreen sets mode 3
            // when it closes.
            SoundPlayer.setMode(1);
            moreGamesScreen.open();

            break;
        case 9:
            if (!GameBoard.arcadeMode)
            {
                GameScreen.insertHighScore(Game.player[14], true);
                // The score is cleared after insertion, so it cannot be inserted twice. Page 13
                // is shown when newEntryRank is 0 or more, and 12 otherwise.
                Game.player[14] = 0;
                if (GameScreen.newEntryRank >= 0)
                {
                    GameScreen.showPage(13);
                }
                else
                {
                    GameScreen.showPage(12);
                }
            }
            else
            {
                GameScreen.showPage(2);
            }
            break;
        case 10:
            if (GameBoard.arcadeMode)
            {
                GameScreen.regs[15] = GameBoard.difficulty;
                GameScreen.showPage(5);
                // Register 15 is written again after showPage(5), so it holds the difficulty once
                // the level has loaded.
                GameScreen.regs[15] = GameBoard.difficulty;
            }
            else
            {
                // Level modes 3 and 6 show no page here.
                if (Game.levelMode == 1 || Game.levelMode == 2)
                    GameScreen.showPage(10);
                else if (Game.levelMode == 3 || Game.levelMode == 6)
                {
                }
                else
                {
                    // Other modes show page 9 in fast mode and page 8 otherwise, then reset the
                    // game state and clear bossActive.
                    if (GameBoard.fastMode)
                        GameScreen.showPage(9);
                    else
                        GameScreen.showPage(8);
                    GameBoard.resetGameState();
                    GameBoard.bossActive = false;
                }
            }
            break;
        }
    }

    private static void updateScreen(boolean resumed)
    {
        // Unified Soft Key Release Logic
        if (System.currentTimeMillis() - lastSoftKeyTime > 200 && softKeyHeld)
        {
            SoundManager.keyState = 0;
        }

        SoundManager.repaint();

        // Only update lastKeys ONCE per tick from pending events
        lastKeys = pendingKeys;
        pendingKeys = 0;

        // Restart the music a while after resuming
        if (musicRestartPending)
        {
            // From 20, the track restarts on the 21st tick, when countdown drops below 0, and only
            // if the screen is then 4 or 8.
            countdown--;
            if (countdown < 0)
            {
                if (screenId == 4 || screenId == 8)
                {
                    SoundManager.playTrack(0, 2);
                }

                countdown = 20;
                musicRestartPending = false;
            }

        }
        else if (soundReloadPending)
        {
            // From 15, the sounds reload on the 15th tick, and on screens 4 and 8 the
            // music-restart countdown then takes over.
            countdown--;
            if (countdown == 0) // Only trigger once when it hits 0
            {
                loadSounds();
                if (screenId == 4 || screenId == 8)
                {
                    soundReloadPending = false;
                    musicRestartPending = true;
                    countdown = 20; // Reset for musicRestartPending
                }
            }
        }

        switch (screenId)
        {
        case 0: // Loading screens
        case 3:
        case 5:
        case 11:
        {
            stateTimer++;

            // At step 0 every loading screen releases menu, world and level data and drops the
            // overlay. Clearing transitionLock afterwards means only a lock set on a later step
            // has any effect.
            if (stateTimer == 0)
            {
                switch (screenId)
                {
                case 0:
                case 3:
                case 5:
                case 11:
                {
                    GameScreen.releaseResources();
                    WorldView.unloadAssets();
                    GameBoard.unloadLevel();
                    moreGamesScreen = null;
                    break;
                }
                default:
                    break;
                }

                transitionLock = 0;
            }

            // Back at -1, the next tick reaches 0 again and repeats the release step.
            if (transitionLock != 0)
            {
                // Locked: hold the timer
                stateTimer = -1;
                break;
            }

            // Loading finished -> Go to target
            if (stateTimer == stateLimit + 2)
            {
                startPage = -1;
                setScreen(nextScreen);
                break;
            }

            // Handle specific loading steps
            if (stateTimer >= 0 && stateTimer < stateLimit)
            {
                // stateTimer >> 2 is 0 for steps 0 to 3, and stateTimer & 3 passes the step number
                // itself, so with stateLimit 4 only case 0 is reached.
                switch (stateTimer >> 2)
                {
                case 0:
                {
                    switch (screenId)
                    {
                    case 0:
                        GameScreen.enterMode(loadingMenu, stateTimer & 3, startPage);
                        return;
                    case 3:
                    case 11:
                    {
                        GameScreen.enterMode(loadingMenu, stateTimer & 3, startPage);
                        // The overlay is rebuilt on each step 0 to 3 from GameScreen's sprite
                        // objects and /moregames, and moreGamesLoaded keeps whether the last one
                        // reported ready.
                        moreGamesScreen = new OverlayScreen(360, 400);

                        moreGamesScreen.setResources(GameScreen.getSpriteObjects());
                        moreGamesScreen.loadData(ResourceLoader.loadBytes("/moregames"));
                        moreGamesLoaded = moreGamesScreen.isReady();
                        return;
                    }
                    case 5:
                        GameScreen.enterMode(loadingMenu, stateTimer & 3, startPage);
                        // Screen 5 also loads stage and world data in four parts, one per step.
                        GameBoard.loadStage((stateTimer & 3));
                        WorldView.loadAssets((stateTimer & 3));
                        break;
                    default:
                        break;
                    }
                    break;
                }

                default:
                    break;
                }
            }
            break;
        }

        case 1:
        case 4:
        case 9:
        case 10:

            // Menu screens pass this tick's key state to GameScreen and then clear it, so each
            // press is handled once.
            GameScreen.handleKeys(SoundManager.keyState, resumed);

            SoundManager.keyState = 0;
            break;

        case 2: // Logo Screen
        {
            boolean fadeout = false;
            // Both times are truncated to int the same way, so the difference stays correct across
            // a wrap.
            int time = (int)System.currentTimeMillis() - logoTime;

            // Release resources when starting the sequence (first logo)
            if (logoIndex < 0)
            {
                GameScreen.releaseResources();
            }

            // Each logo shows for just over 3000 ms. After logo 3, logoIndex 4 ends the sequence
            // and switches to screen 3.
            if (time > 3000 || logoIndex < 0)
            { // Launch at start or after 3s
                logoIndex++;

                splashImage = null;

                if (logoIndex >= 4)
                { // End of logos (0, 1, 2, 3)
                    fadeout = true;
                }
                else
                {

                    // If loadImage returns null, paint shows only the white fill.
                    splashImage = ResourceLoader.loadImage("/logo" + logoIndex + ".png");
                }
                logoTime = (int)System.currentTimeMillis();
            }

            if (fadeout)
            {
                setScreen(3);
            }
            break;
        }

        case 6:
            GameBoard.update(true);

            // Rechecked so that setKeys is skipped if the screen changed during the board update.
            if (screenId == 6)
            {
                if ((GameScreen.currentPage == 6 || GameScreen.currentPage == 7) && ((GameBoard.playing || GameBoard.messageId == 0x1E || GameBoard.messageId == 0x2F || GameBoard.messageId == 7 || GameBoard.messageId == 0x0A || GameBoard.messageId == 0x0D || GameBoard.messageId == 0x1F || GameBoard.messageId == 0x01 || GameBoard.messageId == 0x02 || GameBoard.messageId == 0x03 || GameBoard.messageId == 0x04 || GameBoard.messageId == 0x22 || GameBoard.messageId == 0x23 || GameBoard.messageId == 0x24 || GameBoard.messageId == 0x25 || GameBoard.messageId == 0x05 || GameBoard.messageId == 0x08 || GameBoard.messageId == 0x0B || GameBoard.messageId == 0x0E || GameBoard.messageId == 0x35 || GameBoard.messageId == 0x10 || GameBoard.messageId == 0x33 || GameBoard.messageId == 0x21 || GameBoard.messageId == 0x32 || GameBoard.messageId == 0x34)))
                {
                    GameScreen.setKeys(0x2B, 0x8B);
                }
                else
                {
                    GameScreen.setKeys(0x1B, 0x8B);
                }
            }
            break;

        case 12:
            // Bit 0x20 returns to screen 6, and bit 0x40 resets the board first. The key state is
            // then cleared, so the screen-7 code below sees no keys and calls handleKeys with 0.
            if ((SoundManager.keyState & 0x20) != 0)
            {
                setScreen(6);
            }
            else if ((SoundManager.keyState & 0x40) != 0)
            {
                GameBoard.reset();
                setScreen(6);
            }
            SoundManager.keyState = 0;
            // falls through
        case 7:
            // On screen 7, bit 0x80 returns to screen 6, except on page 15, where it becomes 0x20
            // for GameScreen.
            if ((SoundManager.keyState & 0x80) != 0)
            {
                if (GameScreen.currentPage != 15)
                {
                    setScreen(6);
                }
                else
                {
                    SoundManager.keyState = 0x20;
                    GameScreen.handleKeys(SoundManager.keyState, resumed);
                }
            }
            else
            {
                GameScreen.handleKeys(SoundManager.keyState, resumed);
            }
            SoundManager.keyState = 0;
            break;

        case 8: // More Games Overlay
        {
            try
            {
                // These sleeps, 100 ms plus 80 more while the overlay is active, make each tick
                // longer than 67 ms, so run's own sleep drops to 1 ms.
                Thread.sleep(100);
            }
            catch (Exception e)
            {
            }

            if (moreGamesScreen.isActive())
            {
                try
                {
                    Thread.sleep(80);
                }
                catch (Exception e)
                {
                }

                moreGamesScreen.update();
            }
            else
            {
                // Once the overlay closes, SoundPlayer goes back to mode 3 and menu screen 4
                // resumes.
                SoundPlayer.setMode(3);
                setScreen(4);
            }
            break;
        }

        default:
            break;
        }
    }

    private static void loadSounds()
    {
        // Load the sound set: theme, boss, death, fire, jump, lose, pickup,
        // pop, start, unlocked, win
        SoundManager.load(soundNames, 11);
    }

    /**
     * True if the overlay built during the last menu load reported ready.
     */
    public static boolean isMoreGamesLoaded()
    {
        return moreGamesLoaded;
    }
}
