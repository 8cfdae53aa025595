/*
 * Runs the MIDlet lifecycle around one GameCanvas2: it is created at construction, shown, started
 * and resumed in startApp, interrupted on pause, and stopped with sound released on destroy.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class ProjectMain extends MIDlet {
  private static GameCanvas2 screen;
  public static Display display;
  
  public ProjectMain() {
    screen=new GameCanvas2(this);
  }
  
  public void startApp() {
    display=Display.getDisplay(this);
    if (screen!=null) {
      display.setCurrent(screen);
      screen.start();
      screen.resume(1);
    }
  }
  
  public void pauseApp() {
    GameCanvas2.interrupt(1);
  }
  
  public final void exit() {
    destroyApp(true);
    notifyDestroyed();
  }
  
  protected void destroyApp(boolean unconditional) {
    if (screen!=null) {
      screen.stop();
    }
    SoundManager.release();
    // Once this is null, any later startApp skips showing the screen.
    screen=null;
  }
  
}
