package com.tallarix.camera.device;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.device.GearFrame;

/**
 * Frame holding the camera server. It always contains a CameraServerDevice at
 * slot 0 ("device management") plus one CameraDevice per configured camera.
 * The frame counts as online as soon as any of its devices is online.
 */
public class CameraFrame extends GearFrame {
	
	private boolean isOnline = false;
	private int status = 0;
	private String statusText = "Ok";
	
	public CameraFrame() {
		super(new ConnectionSettings(new String[][] {
			{"node-name", "Ross Video ACID Cameras"}
		}));
		
		// Both constructors add the management device first; it is created with slot 0, so camera
		// devices take slots from 1.
		addDevice(new CameraServerDevice(this));
	}
	
	public CameraFrame(ConnectionSettings settings) {
		super(settings);
		addDevice(new CameraServerDevice(this));
	}

	@Override
	public String getHardwareIdentifier() {
		return null;
	}
	
	public String getStatusText() {
		return this.statusText;
	}
	
	public int getStatus() {
		return this.status;
	}

	@Override
	public String getPrimaryIdentifier() {
		return "com.tallarix.internal.camera";
	}

	@Override
	public String[] getSecondaryIdentifiers() {
		return null;
	}
	
	/**
	 * Online as soon as any device in the table reports online; an empty table gives false. The
	 * status fields above are not consulted.
	 */
	public boolean isOnline() {
		for (Device d: getDevices()) {
			if (d.isOnline()) {
				return true;
			}
		}
		return false;
	}
}
