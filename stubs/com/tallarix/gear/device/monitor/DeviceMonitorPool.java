// Stand-in for the host's framework: while it holds monitors, polls each monitored device about
// once a second.
package com.tallarix.gear.device.monitor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceMonitorPool {

	private static final DeviceMonitorPool single = new DeviceMonitorPool();

	private final List<DeviceMonitor> monitors = new CopyOnWriteArrayList<DeviceMonitor>();
	private Thread poller;

	public static DeviceMonitorPool getDefault() {
		return single;
	}

	public synchronized void addDevice(DeviceMonitor monitor) {
		monitors.add(monitor);
		if (poller == null) {
			poller = new Thread(this::poll, "Device monitor");
			poller.setDaemon(true);
			poller.start();
		}
	}

	public void removeDevice(DeviceMonitor monitor) {
		monitors.remove(monitor);
	}

	private void poll() {
		while (true) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
			for (DeviceMonitor m : monitors) {
				try {
					m.getDevice().tickOnline();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
