/*
 * Provides a full-screen GameCanvas that registers itself for device-wide events; on one event
 * GUID, while the current screen is shown, it pauses the game with reason 3 and sends the
 * application to the background.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import net.rim.device.api.system.Application;
import net.rim.device.api.system.GlobalEventListener;

abstract class FullScreenCanvas extends GameCanvas implements GlobalEventListener {
    
    public FullScreenCanvas() {
        // Passing false keeps key events delivered to the key callbacks.
        super(false);
        Application.getApplication().addGlobalEventListener(this);
                
        setFullScreenMode(true);
    }
    
    public void eventOccurred(long guid, int data0, int data1, Object object0, Object object1) {
        if (guid == 5961289116197897667L) {
            if (ProjectMain.display.getCurrent().isShown()) {
                // Pause the game and send the application to the background.
                GameCanvas2.interrupt(3);
                Application.getApplication().requestBackground();
            }
        }
    }
    
    /**
     * Exposes the protected off-screen buffer of the canvas to other classes.
     */
    public final Graphics getCanvasGraphics() {
        return getGraphics();
    }
    
   
}
