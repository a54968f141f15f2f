// Stand-in for the host's framework: a frame's devices by slot.
package com.tallarix.gear.device;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

public class DeviceTable implements Iterable<Device> {

	private final TreeMap<Integer, Device> bySlot = new TreeMap<Integer, Device>();

	/**
	 * Null for an empty slot.
	 */
	public synchronized Device get(int slot) {
		return bySlot.get(slot);
	}

	synchronized boolean put(Device device) {
		return bySlot.put(device.getSlot(), device) != device;
	}

	synchronized boolean remove(Device device) {
		return bySlot.remove(device.getSlot(), device);
	}

	/**
	 * In slot order, over a copy, so devices may come and go meanwhile.
	 */
	@Override
	public synchronized Iterator<Device> iterator() {
		return new ArrayList<Device>(bySlot.values()).iterator();
	}
}
