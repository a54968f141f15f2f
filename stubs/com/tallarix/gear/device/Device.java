// Stand-in for the host's framework: a device in a frame slot, with its params, names, state and
// listeners.
package com.tallarix.gear.device;

import com.tallarix.gear.device.monitor.DeviceMonitorPool;
import com.tallarix.gear.param.OIDUtils;
import com.tallarix.gear.param.ObjectID;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParamTable;
import com.tallarix.gear.param.ParameterEncodingException;
import com.tallarix.gear.param.structs.ParamStruct;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class Device {

	/**
	 * The host's device monitor pool, shared by all devices.
	 */
	protected static final DeviceMonitorPool dmp = DeviceMonitorPool.getDefault();

	private final int slot;
	private final GearFrame frame;
	private final Map<ObjectID, Param<?>> params = new LinkedHashMap<ObjectID, Param<?>>();
	private final List<DeviceListener2> listeners = new CopyOnWriteArrayList<DeviceListener2>();
	private volatile boolean online = false;
	private volatile boolean closed = false;

	public Device(int slot, GearFrame frame) {
		this.slot = slot;
		this.frame = frame;
	}

	public int getSlot() {
		return slot;
	}

	protected GearFrame getFrame() {
		return frame;
	}

	// params

	/**
	 * Drops every param, for a template to build them afresh.
	 */
	public void clearParams() {
		synchronized (params) {
			params.clear();
		}
	}

	public void addParam(Param<?> param) {
		synchronized (params) {
			params.put(param.getOid(), param);
		}
	}

	public void removeParam(Param<?> param) {
		synchronized (params) {
			params.remove(param.getOid(), param);
		}
	}

	public Param<?> getParam(ObjectID oid) {
		synchronized (params) {
			return params.get(oid);
		}
	}

	/**
	 * A param of the device or a field of a struct param's row.
	 */
	public Param<?> locateParam(ObjectID oid) {
		Param<?> p = getParam(oid);
		if (p != null) {
			return p;
		}
		for (Param<?> s : getParams().getOrderedParams(false)) {
			if (s instanceof ParamStruct && (p = ((ParamStruct) s).getField(oid)) != null) {
				return p;
			}
		}
		return null;
	}

	protected Param<?> locateParam(String oid) {
		return locateParam(OIDUtils.getFrom(oid));
	}

	public <T> T getParamValue(ObjectID oid, T defaultValue) {
		return getParamValue(oid, 0, defaultValue);
	}

	@SuppressWarnings("unchecked")
	protected <T> T getParamValue(ObjectID oid, int index, T defaultValue) {
		Param<?> p = getParam(oid);
		Object value = p == null ? null : p.getValue(index);
		return value == null ? defaultValue : (T) value;
	}

	public ParamTable getParams() {
		synchronized (params) {
			return new ParamTable(params.values());
		}
	}

	/**
	 * Called by a param of this device after its value changed; a new 0xFF01 name is told to the
	 * listeners as the "DeviceName" property.
	 */
	public void paramValueChanged(Param<?> param, Object oldValue, Object newValue) {
		if (param.getOid().equals(OIDUtils.getFrom(0xFF01))) {
			for (DeviceListener2 l : listeners) {
				l.propertyUpdated("DeviceName", oldValue, newValue);
			}
		}
	}

	// names

	/**
	 * The 0xFF01 name when set, else the product name.
	 */
	public String getDeviceName() {
		String name = getParamValue(OIDUtils.getFrom(0xFF01), "");
		return name.isEmpty() ? getBaseName() : name;
	}

	/**
	 * The product name (0x105).
	 */
	public String getBaseName() {
		return getParamValue(OIDUtils.getFrom(0x105), "");
	}

	protected String getSlotName() {
		return "Slot " + slot;
	}

	protected boolean isSlotNumberVisible() {
		return true;
	}

	public String getLongName() {
		return (isSlotNumberVisible() ? getSlotName() + ": " : "") + getDeviceName();
	}

	/**
	 * The frame's primary identifier followed by the slot.
	 */
	public String getPrimaryIdentifier() {
		return frame.getPrimaryIdentifier() + slot;
	}

	// state

	/**
	 * A change tells the listeners deviceChanged.
	 */
	public void setOnline(boolean online) {
		if (this.online != online) {
			this.online = online;
			notifyDeviceChanged();
		}
	}

	public boolean isOnline() {
		return online;
	}

	public boolean isClosed() {
		return closed;
	}

	/**
	 * Takes the device out of its frame, then tells the listeners deviceClosed.
	 */
	public void close() {
		closed = true;
		frame.removeDevice(this);
		for (DeviceListener2 l : listeners.toArray(new DeviceListener2[0])) {
			l.deviceClosed(this);
		}
	}

	// listeners

	public void addDeviceListener(DeviceListener2 l) {
		listeners.add(l);
	}

	public void removeDeviceListener(DeviceListener2 l) {
		listeners.remove(l);
	}

	protected void notifyStatusChanged() {
		for (DeviceListener2 l : listeners) {
			l.statusChanged(this);
		}
	}

	protected void notifyDeviceChanged() {
		for (DeviceListener2 l : listeners) {
			l.deviceChanged(this);
		}
	}

	/**
	 * The end of a device's initialization.
	 */
	protected void doInitDevice() {
		notifyDeviceChanged();
	}

	// what the host asks of a device

	public void requestParamChange(Param<?> param, Object newValue) throws ParameterEncodingException {
		requestParamChange(param, 0, newValue);
	}

	public abstract void requestParamChange(Param<?> param, int index, Object newValue) throws ParameterEncodingException;

	public abstract void initDevice();

	public abstract boolean rebuildParameter(ObjectID oid);

	public abstract boolean isInitialized();

	public abstract void reboot() throws IOException;

	public abstract void refreshAll();

	public abstract ExternalObject getExternalObject(int oid, boolean storeInCache, boolean forceRefresh) throws ExternalObjectException;

	public ExternalObject getExternalObject(int oid) throws ExternalObjectException {
		return getExternalObject(oid, false);
	}

	public ExternalObject getExternalObject(int oid, boolean storeInCache) throws ExternalObjectException {
		return getExternalObject(oid, storeInCache, false);
	}
}
