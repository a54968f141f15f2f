// Stand-in for the host's framework: told of a frame's devices coming and going.
package com.tallarix.gear.device;

public interface GearFrameListener {
	void frameClosed(GearFrame frame, int closeReason);

	void statusChanged(GearFrame frame, int status, String message);

	void deviceRemoved(GearFrame frame, Device device);

	void deviceAdded(GearFrame frame, Device device);
}
