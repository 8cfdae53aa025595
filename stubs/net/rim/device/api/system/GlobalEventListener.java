// Stand-in for the phone's own OS API (net.rim.device.api.system): the listener FullScreenCanvas
// implements to receive the OS's global events.
package net.rim.device.api.system;

public interface GlobalEventListener {

    void eventOccurred(long guid, int data0, int data1, Object object0, Object object1);
}
