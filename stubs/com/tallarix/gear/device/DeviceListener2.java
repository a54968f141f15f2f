// Stand-in for the host's framework: told of a device's changes.
package com.tallarix.gear.device;

public interface DeviceListener2 {
	void statusChanged(Device device);

	void deviceChanged(Device device);

	void deviceClosed(Device device);

	void propertyUpdated(String propertyName, Object oldValue, Object newValue);
}
