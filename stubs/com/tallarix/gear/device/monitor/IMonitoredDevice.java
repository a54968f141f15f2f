// Stand-in for the host's framework: a device the monitor pool polls.
package com.tallarix.gear.device.monitor;

public interface IMonitoredDevice {
	boolean tickOnline();

	boolean serviceDevice();
}
