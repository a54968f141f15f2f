// Stand-in for the host's framework: the pool's handle on one monitored device.
package com.tallarix.gear.device.monitor;

public class DeviceMonitor {

	private final IMonitoredDevice device;

	public DeviceMonitor(IMonitoredDevice device) {
		this.device = device;
	}

	public IMonitoredDevice getDevice() {
		return device;
	}
}
