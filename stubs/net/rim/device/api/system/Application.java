// Stand-in for the phone's own OS API (net.rim.device.api.system), which no registry serves:
// only the members FullScreenCanvas calls. The OS's part, delivering a global event, is done by
// calling the listener's eventOccurred directly.
package net.rim.device.api.system;

import java.util.Vector;

public class Application {

    private static final Application application = new Application();

    /** Listeners registered with addGlobalEventListener. */
    private final Vector listeners = new Vector();

    /** How many times the application asked to go to the background. */
    public int backgroundRequests;

    public static Application getApplication() {
        return application;
    }

    public void addGlobalEventListener(GlobalEventListener listener) {
        listeners.addElement(listener);
    }

    /** Asks the OS to send the application to the background; here it is only counted. */
    public void requestBackground() {
        backgroundRequests++;
    }
}
