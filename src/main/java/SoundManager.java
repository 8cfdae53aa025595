import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * Sound manager (game input, sound).
 */
final class SoundManager {
  
  /** Key state. */
  public static int keyState;
  /** Sound state (on/off). */
  private static boolean soundOn;
  /** Vibration state (on/off). */
  private static boolean vibrateOn;
  /** Maximum queue size. */
  private static final int MAX_QUEUE_SIZE=3;
  
  /** Number of media players. */
  private static int trackCount;
  /** Track to restart on resume (-1: none). */
  private static int queuedTrack;
  /** Current track (-1: none). */
  private static int currentTrack;
  /** Playback options of the track to restart on resume. */
  private static int queuedOptions;
  /** Flag set when playback was paused or resumed. */
  private static boolean restartRequested;
  /** Set while the current track plays: MicroEmulator's players always report state 0. */
  private static boolean playing;

  /** Audio player collection. */
  private static Player[] players;
  /** List of sound resources. */
  private static String[] resourcePaths;
  /** Player sound format identifiers (0 - WAV, 1 - MIDI). */
  private static int[] playerTypes;
  
  /** Queue. */
  private static int[] queue;
  /** Queue size. */
  private static int queueSize;
  
  /** Key state masks indexed by key code. */
  private static short[] keyMasks;
  /** MIDlet instance. */
  private static MIDlet midlet;

 
  public static GameCanvas2 screen;
 
  /** Audio file extensions. */
  private static final String[] FILE_SUFFIXES={
    ".wav",
    ".mid"
  };
  
  /** Audio file MIME types. */
  private static final String[] MIME_TYPES={
    "audio/x-wav",
    "audio/midi"
  };
  
  /**
   * Initializes the sound manager.
   *
   * @param midlet the MIDlet instance
   * @param screen the screen
   */
  public static void init(MIDlet midlet,GameCanvas2 screen) {
    SoundManager.midlet=midlet;
    SoundManager.screen=screen;
    // Key codes are looked up by their low byte, so 256 entries cover every index; unmapped keys
    // have mask 0 and change nothing.
    keyMasks=new short[256];
    keyMasks[Canvas.KEY_NUM2]=4;
    keyMasks[Canvas.KEY_NUM8]=8;
    keyMasks[Canvas.KEY_NUM4]=1;
    keyMasks[Canvas.KEY_NUM6]=2;
    keyMasks[Canvas.KEY_NUM5]=16;
    
    keyMasks[Canvas.KEY_NUM1]=512;
    keyMasks[Canvas.KEY_NUM3]=1024;
    keyMasks[Canvas.KEY_NUM7]=2048;
    keyMasks[Canvas.KEY_NUM9]=4096;
    // KEY_NUM0 shares bit 16 with KEY_NUM5.
    keyMasks[Canvas.KEY_NUM0]=16;
    
    keyMasks[Canvas.KEY_STAR] =64;
    keyMasks[Canvas.KEY_POUND]=32;
    
    // Other key codes (low byte)
    keyMasks[2]=1;
    keyMasks[5]=2;
    keyMasks[1]=4;
    keyMasks[6]=8;
    keyMasks[248]=16;
    keyMasks[0]=128;
    
  }
  
  /**
   * Called whenever a key event is dispatched.
   *
   * @param key the key code
   * @param pressed flag indicating that the key was pressed (as opposed to being released)
   */
  public static void setKeyState(int key,boolean pressed) {
    if (pressed) {
      keyState|=keyMasks[key & 0xff];
    }
    else {
      // Releasing a key clears its whole mask, so releasing KEY_NUM0 also clears bit 16 while
      // KEY_NUM5 is held.
      keyState&=~keyMasks[key & 0xff];
    }
  }
  
  /**
   * Repaints the game screen.
   */
  public static void repaint() {
    if (GameCanvas2.graphics==null) {
      // Graphics are fetched once and cached; screen must be a FullScreenCanvas.
      GameCanvas2.graphics=((FullScreenCanvas)screen).getCanvasGraphics();
    }
    screen.paint(GameCanvas2.graphics);
    screen.flushGraphics();
  }
  
  /**
   * Handles the "game paused" condition.
   *
   * @param flags the pause reason code (1 or 3)
   * @return <code>true</code> if the condition was handled
   */
  public static boolean stopPlayback(int flags) {
    // Codes other than 1 and 3 change nothing and return false. Clearing keyState stops keys held
    // at pause from staying down.
    boolean processed=false;
    if (flags==1) {
      keyState=0;
      restartRequested=true;
      stopCurrent();
      processed=true;
    }
    else if (flags==3) {
      keyState=0;
      restartRequested=true;
      stopCurrent();
      processed=true;
    }
    return processed;
  }
  
  /**
   * Handles the "game resumed" condition.
   *
   * @param flags the resume reason code (1 or 3)
   * @return <code>true</code> if the condition was handled
   */
  public static boolean resumeQueued(int flags) {
    boolean processed=false;
    if (flags==1) {
      keyState=0;
      restartRequested=true;
      // playTrack ignores track -1, so nothing starts when no track is remembered.
      playTrack(queuedTrack,queuedOptions);
      processed=true;
    }
    else if (flags==3) {
      keyState=0;
      restartRequested=true;
      playTrack(queuedTrack,queuedOptions);
      processed=true;
    }
    return processed;
  }
  
  /**
   * Returns and clears the flag set by the pause and resume handlers.
   * 
   * @return the flag
   */
  public static boolean consumeRestart() {
    // The flag is read and cleared in one call, so only the first caller after a pause or resume
    // sees true.
    boolean result=restartRequested;
    restartRequested=false;
    return result;
  }
  
  /**
   * Returns the sound state (on/off).
   *
   * @return <code>true</code> if sound is enabled
   */
  public static boolean isSoundOn() {
    return soundOn;
  }
  
  /**
   * Sets the sound state (on/off).
   *
   * @param soundOn <code>true</code> to turn on sound, <code>false</code> to turn it off
   */
  public static void setSoundOn(boolean soundOn) {
    SoundManager.soundOn=soundOn;
    if (!soundOn) {
      stopCurrent();
    }
  }
  
  /**
   * Sets the vibration state (on/off).
   *
   * @param vibrateOn <code>true</code> to turn on vibration, <code>false</code> to turn it off
   */
  public static void setVibrationOn(boolean vibrateOn) {
    SoundManager.vibrateOn=vibrateOn;
  }
  
  /**
   * Plays an audio track.
   *
   * @param track the track index
   * @param options playback options: 
   * <ul>
   *   <li>bit 1 - repeat</li>
   *   <li>bit 2 - remember the track so that it is restarted on resume</li>
   *   <li>bit 3 - if the current media is playing, queue an new track</li>
   * </ul>
   */
  public static void playTrack(int track,int options) {
    // Option values 2, 4 and 8 mean loop, remember and queue; for example, 6 loops and remembers.
    // If sound is off or the track is out of range, nothing changes.
    if (soundOn && track>=0 && track<trackCount) {
      if ((options & 4)!=0) {
        queuedTrack=track;
        queuedOptions=options;
      }
      else {
        queuedTrack=-1;
      }
      startPlayer(track,(options & 2)!=0,(options & 8)!=0);
    }
  }
  
  /**
   * Loads audio resources.
   *
   * @param fileNames file names of the resources to load
   * @param maxQueueSize not used
   */
  public static void load(String[] fileNames,int maxQueueSize) {
    stopCurrent();
    release();
    queuedTrack=-1;
    currentTrack=-1;
    // There are always 11 slots. The queue array has one more slot than MAX_QUEUE_SIZE.
    players=new Player[11];
    resourcePaths=new String[11];
    playerTypes=new int[11];
    queue=new int[4];
    queueSize=0;
    for (int i=0; i<11; i++) {
      // The WAV file is tried before MIDI, and the first player created wins. A missing resource
      // or name throws inside the try and leaves the slot null.
      for (int j=0; j<2; j++) {
        try {
          resourcePaths[i]="/" + fileNames[i] + FILE_SUFFIXES[j];
          // The phone throws on a missing resource; MicroEmulator would make a silent player.
          InputStream in=midlet.getClass().getResourceAsStream(resourcePaths[i]);
          players[i]=in==null ? null : Manager.createPlayer(in,MIME_TYPES[j]);
          playerTypes[i]=j;
        }
        catch (Exception e) {
          resourcePaths[i]=null;
          players[i]=null;
        }
        if (players[i]!=null) {
          break;
        }
      }
    }
    // The count is 11 even when some slots are null; startPlayer skips null players.
    trackCount=11;
  }
  
  /**
   * Stops the current audio track and releases the corresponding player.
   */
  public static void stopCurrent() {
    playing=false;
    // The remembered track (queuedTrack) is kept, so that resumeQueued restarts it after a pause.
    try {
      if (currentTrack>=0 && players[currentTrack]!=null) {
        players[currentTrack].stop();
        // Deallocate rather than close keeps the player usable, and pending queue entries are
        // dropped.
        players[currentTrack].deallocate();
      }
      currentTrack=-1;
      queueSize=0;
    }
    catch (Exception e) {
    }
  }
  
  /**
   * Releases all audio players.
   */
  public static void release() {
    queuedTrack=-1;
    // On the first load, trackCount is 0, so this loop does not touch the null array.
    for (int i=0; i<trackCount; i++) {
      // A slot may hold a player already closed; its failure does not keep the rest open.
      try {
        if (players[i]!=null) {
          players[i].stop();
          players[i].close();
        }
      }
      catch (Exception e) {
      }
    }
  }
  
  public static void vibrate(int duration) {
    if (!vibrateOn) {
      return;
    }
    Display.getDisplay(midlet).vibrate(duration);
  }
  
  /**
   * Starts a player.
   *
   * @param track the track index
   * @param loop <code>true</code> to play the track repeatedly
   * @param queueExisting if the current media is playing, queue instead of stopping it
   */
  private static void startPlayer(int track,boolean loop,boolean queueExisting) {
    if (!soundOn) {
      return;
    }
    if (players[track]!=null) {
      try {
        // A playing track is never interrupted; the new track is queued (option 8, at most 3) or
        // dropped.
        if (currentTrack>=0 && (playing || players[currentTrack].getState()==Player.STARTED)) {
          if (queueExisting && queueSize<MAX_QUEUE_SIZE) {
            queue[queueSize]=track;
            queueSize++;
          }
          return;
        }
        if (currentTrack>=0) {
          players[currentTrack].stop();
          players[currentTrack].deallocate();
          players[currentTrack].close();
          currentTrack=-1;
        }
        // Recreate the player
        if (playerTypes[track]==0) {
          players[track].close();
          players[track]=Manager.createPlayer(midlet.getClass().getResourceAsStream(resourcePaths[track]),
              MIME_TYPES[0]);
          players[track].addPlayerListener(new SoundQueueListener());
          players[track].realize();
        }
        else {
          players[track].close();
          players[track]=Manager.createPlayer(midlet.getClass().getResourceAsStream(resourcePaths[track]),
              MIME_TYPES[1]);
        }
        players[track].prefetch();
        if (loop) {
          players[track].setLoopCount(-1);
        }
        players[track].start();
        // Only reached after start succeeds; on an exception no track is current.
        currentTrack=track;
        playing=true;
      }
      catch (Exception e) {
      }
    }
  }

   static int resetPending(int track) {
      // The argument is ignored, and the method always returns -1.
      playing=false;
      return queuedTrack=-1;
  }

   static int getQueueSize() {
      return queueSize;
    }
    
    static int[] getQueue() {
      return queue;
    }

    static void playImmediate(int track, boolean loop, boolean queueExisting) {
        // The loop and queue flags are ignored, so queued tracks never loop.
        startPlayer(track, false, false);
    }

    /** True for the player of the current track; an ended or stopped one is not. */
    static boolean isCurrent(Player player) {
        return currentTrack>=0 && players[currentTrack]==player;
    }

    static int dequeue() {
        // This returns the size before the decrement.
        return queueSize--;
    }
}
