import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SoundQueueListener implements PlayerListener {
  
  /**
   * When a track ends, the oldest queued track starts and the remaining entries shift down one
   * slot.
   */
  public final void playerUpdate(Player player,String event,Object eventData) {
    try {
      // A player that was stopped or replaced also reports END_OF_MEDIA here (MicroEmulator).
      if (event.equals(PlayerListener.END_OF_MEDIA) && SoundManager.isCurrent(player)) {
        SoundManager.resetPending(-1);
        // check if there is a player pending
        if (SoundManager.getQueueSize() > 0) {
          SoundManager.playImmediate(SoundManager.getQueue()[0],false,false);

          // Remove the queue top!
          if (SoundManager.getQueueSize() > 1) {
            for (int i = 1; i < SoundManager.getQueueSize(); i++)
              SoundManager.getQueue()[i - 1] = SoundManager.getQueue()[i];
          }
          // Example: queue [a,b,c] with size 3 plays a, becomes [b,c,c], and size drops to 2.
          SoundManager.dequeue();
        }
      }
    }
    catch (Exception e) {}
  }
  
}
