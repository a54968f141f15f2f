// Stand-in for the host's framework: a frame holding devices by slot.
package com.tallarix.gear.device;

import com.tallarix.common.connection.ConnectionSettings;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class GearFrame {

	private final DeviceTable devices = new DeviceTable();
	private final List<GearFrameListener> listeners = new CopyOnWriteArrayList<GearFrameListener>();

	/**
	 * The host keeps the frame's settings; this stand-in has no use for them.
	 */
	public GearFrame(ConnectionSettings settings) {
	}

	/**
	 * Puts the device at its slot and tells the listeners; the same device again is kept once.
	 */
	public void addDevice(Device device) {
		if (devices.put(device)) {
			for (GearFrameListener l : listeners) {
				l.deviceAdded(this, device);
			}
		}
	}

	void removeDevice(Device device) {
		if (devices.remove(device)) {
			for (GearFrameListener l : listeners) {
				l.deviceRemoved(this, device);
			}
		}
	}

	public DeviceTable getDevices() {
		return devices;
	}

	public void addGearFrameListener(GearFrameListener l) {
		listeners.add(l);
	}

	public void removeGearFrameListener(GearFrameListener l) {
		listeners.remove(l);
	}

	public abstract String getPrimaryIdentifier();

	public abstract String getHardwareIdentifier();

	public abstract String[] getSecondaryIdentifiers();
}
