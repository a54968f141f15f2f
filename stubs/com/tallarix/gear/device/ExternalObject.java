// Stand-in for the host's framework: a resource a device hands the host (a view, an image).
package com.tallarix.gear.device;

public class ExternalObject {

	private final int id;
	private final String type;
	private final byte[] bytes;
	private boolean showStatus = false;

	public ExternalObject(int id, String type, byte[] bytes) {
		this.id = id;
		this.type = type;
		this.bytes = bytes;
	}

	public int getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public boolean isShowStatus() {
		return showStatus;
	}

	public void setShowStatus(boolean showStatus) {
		this.showStatus = showStatus;
	}
}
