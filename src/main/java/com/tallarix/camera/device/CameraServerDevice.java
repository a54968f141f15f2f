/*
 * Runs the management device at slot 0 of a camera frame. initDevice builds its parameters from a
 * bundled JSON template, keeping the pass-through values across reloads, and then fills the
 * selector and camera-list struct params from the frame's device table. A frame listener and a
 * per-device listener both call rebuildDeviceList, so the list follows devices being added,
 * removed, changed or renamed. Edits arrive through requestParamChange: the add-camera fields are
 * staged and used when the add button is pressed, and row edits go to the camera in that row's
 * slot. Changes to the pass-through slot and enabled params are pushed to the RCPPassThrough.
 */
package com.tallarix.camera.device;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.common.connection.util.StringParseUtils;
import com.tallarix.common.util.json.JsonParserUtils;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.device.DeviceListener2;
import com.tallarix.gear.device.DeviceTable;
import com.tallarix.gear.device.ExternalObject;
import com.tallarix.gear.device.ExternalObjectException;
import com.tallarix.gear.device.GearFrame;
import com.tallarix.gear.device.GearFrameListener;
import com.tallarix.gear.device.json.JsonDeviceLink;
import com.tallarix.gear.param.OIDUtils;
import com.tallarix.gear.param.ObjectID;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.Param.UpdateType;
import com.tallarix.gear.param.ParamListener;
import com.tallarix.gear.param.ParameterEncodingException;
import com.tallarix.gear.param.structs.ParamStruct;
import com.tallarix.gear.util.ExternalObjectCreator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Management device at slot 0 of a camera server frame. It lists the camera
 * devices of the frame, adds and removes cameras, forwards name and address
 * changes to them and controls the RCP pass-through.
 */
public class CameraServerDevice extends Device {
	
	/**
	 * Sends updates of the params it is attached to (the pass-through slot and enabled params,
	 * from initDevice) into paramChanged.
	 */
	private ParamListener internalUpdates = new ParamListener() {

		@Override
		public void paramChanged(Param<?> param) {
			CameraServerDevice.this.paramChanged(param);
		}
	};
	
	/**
	 * Created in the constructor before initDevice runs, because initDevice calls paramChanged,
	 * which uses this object.
	 */
	private RCPPassThrough passThrough;

	/**
	 * Devices the device listener has been added to
	 */
	private Set<Device> knownDevices = new HashSet<Device>();
	/**
	 * Registered on the frame in the constructor and removed in close; only device additions and
	 * removals matter here.
	 */
	private GearFrameListener gfl = new GearFrameListener() {

		@Override
		public void frameClosed(GearFrame frame, int closeReason) {}
		
		@Override
		public void statusChanged(GearFrame frame, int status, String message) {}
		
		@Override
		public void deviceRemoved(GearFrame frame, Device device) {
			rebuildDeviceList();
		}

		@Override
		public void deviceAdded(GearFrame frame, Device device) {
			rebuildDeviceList();
		}
	};
	
	/**
	 * Listener on the frame's devices that keeps the device list up to date
	 */
	private DeviceListener2 dl = new DeviceListener2() {

		@Override
		public void statusChanged(Device device) {}

		@Override
		public void deviceChanged(Device device) {
			rebuildDeviceList();
		}

		@Override
		public void deviceClosed(Device device) {
			// Closed devices are skipped by rebuildDeviceList, so the listener is detached here
			// and the device is dropped from knownDevices under the same lock used elsewhere.
			device.removeDeviceListener(this);
			synchronized(knownDevices) {
				knownDevices.remove(device);
			}
		}

		@Override
		public void propertyUpdated(String propertyName, Object oldValue, Object newValue) {
			// Only a rename matters, because the name is the only device property copied into the
			// selector and list rows.
			if ("DeviceName".equals(propertyName)) {
				rebuildDeviceList();
			}
		}
		
	};
	
	public CameraServerDevice(GearFrame container) {
		// The server device takes slot 0, which is why getCamera never returns a device for slot
		// 0.
		super(0, container);
		
		this.passThrough = new RCPPassThrough(container);
		
		initDevice();
		
		// The frame listener is added only after the first initDevice and rebuildDeviceList have
		// run.
		container.addGearFrameListener(gfl);
	}
	
	@Override
	public void close() {
		GearFrame frame = getFrame();
		if (frame != null) {
			frame.removeGearFrameListener(gfl);
		}
		// Each device in knownDevices got dl exactly once in rebuildDeviceList, so one removal per
		// device detaches it.
		synchronized(knownDevices) {
			for (Device d : knownDevices) {
				d.removeDeviceListener(dl);
			}
			knownDevices.clear();
		}
		passThrough.close();
		super.close();
	}
	
	@Override
	public void initDevice() {
		
		// A closed device is not rebuilt, and no status notification is sent either.
		if (isClosed()) {
			return;
		}
		
		try {
			// aquire persistent values from existing values and restore after refresh
			Map<String, Object> save = savePersistentValues();
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The template is loaded relative to CameraDevice's class, which is in this same
			// package.
			InputStream is = CameraDevice.class.getResourceAsStream("templates/ControlTemplate.ogjson");
			byte[] inBytes = new byte[1024];
			int read = is.read(inBytes);
			// Copies the stream in 1024-byte chunks until read returns -1, so templates of any
			// size are read whole.
			while (read >= 0) {
				baos.write(inBytes, 0, read);
				read = is.read(inBytes);
			}
			is.close();
			
			String jsonString = new String(baos.toByteArray(), "UTF-8");
			
			Map<String, Object> retMap = JsonParserUtils.getDefault().jsonToMap(jsonString);
			Object payload = retMap.get("payload");
			// The device's params are built only when the template has a map under "payload";
			// otherwise the device keeps whatever params it already had.
			if (payload instanceof Map) {
				JsonDeviceLink.getDefault().initDevice(this, (Map<String, Object>) payload);
			}
			
			// after init, apply the save values
			restorePersistentValues(save);
			
			Param<?> param = getParam(OIDUtils.getFrom("params.pass_through_slot"));
			param.addParamListener(internalUpdates);
			// The listener only catches later changes, so calling paramChanged here applies the
			// restored slot to the pass-through right away.
			paramChanged(param);
			
			param = getParam(OIDUtils.getFrom("params.pass_through_enabled"));
			param.addParamListener(internalUpdates);
			// Same as for the slot: applies the restored enabled flag now.
			paramChanged(param);

			rebuildDeviceList();
			
			doInitDevice();
		} catch (Exception ex) {
			// Any failure while loading or applying the template is printed, and the status
			// notification below still goes out.
			ex.printStackTrace();
		}
		notifyStatusChanged();
	}
	
	public void rebuildDeviceList() {
		Param<?> selectorParam = getParam(OIDUtils.getFrom("params.camslots"));
		Param<?> listParam = getParam(OIDUtils.getFrom("params.cameralist"));
		// Both struct params must exist before any rows can be written, so before the template has
		// loaded this does nothing.
		if (!((Object) selectorParam instanceof ParamStruct) || !((Object) listParam instanceof ParamStruct)) {
			return;
		}
		ParamStruct deviceSelectorParam = (ParamStruct) (Object) selectorParam;
		ParamStruct deviceListParam = (ParamStruct) (Object) listParam;
		Collection<Map<String, Object>> selectorValues = new LinkedList<Map<String, Object>>();
		Collection<Map<String, Object>> listValues = new LinkedList<Map<String, Object>>();
		
		// The selector id is the camera's primary identifier with this many leading characters
		// dropped, e.g. 29 for CameraFrame's "com.tallarix.internal.camera".
		int frameIDOffset = getFrame().getPrimaryIdentifier().length();
		
		// Each pass adds both params' full row sets again from the device table, replacing the old
		// rows rather than patching them.
		DeviceTable dt = getFrame().getDevices();
		for (Device d: dt) {
			
			if (d.isClosed()) {
				//device is closed - ignore it
				continue;
			}
			
			synchronized (knownDevices) {
				// Set.add returns false for a device already seen, so each device gets dl only
				// once however often the list is rebuilt.
				if (knownDevices.add(d)) {
					d.addDeviceListener(dl);
				}
			}
			
			// Uninitialized or offline cameras appear only in the camera list, greyed and with
			// model "N/A", so they cannot be picked in the selector. Devices that are not
			// CameraDevice, such as this one, only get the listener.
			if (! d.isInitialized() || ! d.isOnline()) {
				//device not initialized or offline: list it without a selector entry
				if (d instanceof CameraDevice) {
					CameraDevice cd = (CameraDevice) d;
					Map<String, Object> newListValue = new HashMap<String, Object>();
					String name = cd.getDeviceName();
					newListValue.put("slot", cd.getSlot());
					newListValue.put("name", name);
					newListValue.put("ip", cd.getConnectionSettings().getSetting("address"));
					newListValue.put("port", StringParseUtils.parseInt(cd.getConnectionSettings().getSetting("port")));
					newListValue.put("model", "N/A");
					newListValue.put("status", "Not Initialized<#AAAAAA>");
					newListValue.put("remove", 0);
				
					listValues.add(newListValue);
				}
				continue;
			}
			
			if (d instanceof CameraDevice) {
				CameraDevice cd = (CameraDevice) d;

				// For example, a camera identifier that extends the frame's identifier gives a
				// selector id of just the trailing part.
				String primeID = cd.getPrimaryIdentifier().substring(frameIDOffset);
				String name = cd.getDeviceName();
				
				Map<String, Object> newSelectorValue = new HashMap<String, Object>();
				newSelectorValue.put("id", primeID);
				newSelectorValue.put("name", name);
				newSelectorValue.put("slot", cd.getSlot());
				selectorValues.add(newSelectorValue);
				
				Map<String, Object> newListValue = new HashMap<String, Object>();
				newListValue.put("slot", cd.getSlot());
				newListValue.put("name", name);
				newListValue.put("ip", cd.getConnectionSettings().getSetting("address"));
				newListValue.put("port", StringParseUtils.parseInt(cd.getConnectionSettings().getSetting("port")));
				newListValue.put("model", cd.getBaseName());
				newListValue.put("status", "Ok<#00FF00>");
				newListValue.put("remove", 0);

				listValues.add(newListValue);
				
				Param<?> passThrough = getParam(OIDUtils.getFrom("params.pass_through_slot"));
				// Only when the pass-through points at this camera's slot is it applied again, so
				// it follows the camera coming online.
				if (passThrough != null && ((Number) passThrough.getValue(0)).intValue() == d.getSlot()) {
					//pass-through device may have just been pulled up or removed: recheck
					paramChanged(passThrough);
				}
			}
		}
		
		// When no camera is online, the selector gets a blank row with slot "-1". If no camera
		// exists at all, the list gets a blank row with the default port 10001. This way neither
		// struct is written empty.
		if (selectorValues.isEmpty()) {
			Map<String, Object> newValue = new HashMap<String, Object>();
			newValue.put("id", "");
			newValue.put("name", "");
			newValue.put("slot", "-1");
			selectorValues.add(newValue);
			
			if (listValues.isEmpty()) {
				Map<String, Object> newListValue = new HashMap<String, Object>();
				newListValue.put("slot", 0);
				newListValue.put("name", "");
				newListValue.put("ip", "");
				newListValue.put("port", 10001);
				newListValue.put("model", "");
				newListValue.put("status", "");
				newListValue.put("remove", 0);
				listValues.add(newListValue);
			}
		}
		
		try {
			// Written as Report updates with this device as the source.
			deviceSelectorParam.setValue(this, selectorValues.toArray(), UpdateType.Report);
			deviceListParam.setValue(this, listValues.toArray(), UpdateType.Report);
		} catch (ParameterEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the digits just before the last dot, e.g. "params.cameralist.3.remove" gives "3",
	 * which is the row number in the camera list.
	 */
	private int getIndex(String strOid) {
		int index = strOid.lastIndexOf('.');
		--index;
		StringBuilder sb = new StringBuilder();
		while (index > 0 && Character.isDigit(strOid.charAt(index))) {
			sb.append(strOid.charAt(index));
			--index;
		}
		sb.reverse();
		index = Integer.parseInt(sb.toString());
		if (index >= 0) {
			return index;
		}
		return 0;
	}
	
	/**
	 * Resolves a list-row OID to the camera in that row's slot. A slot of 0 or less gives null, so
	 * the server device itself is never returned.
	 */
	protected CameraDevice getCamera(String oid) {
		int slot = getCameraSlot(oid);
		if (slot > 0) {
			return (CameraDevice) getFrame().getDevices().get(slot);
		}
		return null;
	}
	
	protected int getCameraSlot(String oid) {
		int removeIndex = getIndex(oid);
		if (removeIndex >= 0) {
			// The row's own "slot" field, not the row index, decides which device is meant,
			// because rows follow the device table order.
			ObjectID slotOid = OIDUtils.getFrom("params.cameralist." + removeIndex + ".slot");
			return ((Number) locateParam(slotOid).getValue(0)).intValue();
		}
		return -1;
	}
	
	@Override
	public void requestParamChange(Param<?> param, int index, Object newValue) throws ParameterEncodingException {
		
		// TRUE echoes newValue back as a SetResponse; branches that finish the action themselves
		// set it to null so nothing is echoed.
		Boolean set = Boolean.TRUE;
		
		String oid = param.getOid().toString();
		if (oid.equals("params.add_camera_slot")) {
			//value is just stored
		} else if (oid.equals("params.add_camera_name")) {
			//value is just stored
		} else if (oid.equals("params.add_camera_ip")) {
			//value is just stored
		} else if (oid.equals("params.add_camera_port")) {
			//value is just stored
		} else if (oid.equals("params.add_camera_button")) {
			set = null; //clears the button
			GearFrame gf = getFrame();
			if (gf instanceof CameraFrame) {
				// The add button uses the staged values. Slot 0 or less becomes 1.
				int slot = ((Number) locateParam(OIDUtils.getFrom("params.add_camera_slot")).getValue(0)).intValue();
				String name = locateParam(OIDUtils.getFrom("params.add_camera_name")).getValueAsString();
				String ip = locateParam(OIDUtils.getFrom("params.add_camera_ip")).getValueAsString();
				int port = ((Number) locateParam(OIDUtils.getFrom("params.add_camera_port")).getValue(0)).intValue();
				
				if (slot <= 0) {
					slot = 1;
				}

				//that is all the data used for this op - reset values for the next op
				locateParam(OIDUtils.getFrom("params.add_camera_slot")).setValue(this, 0, 0, UpdateType.Report);
				locateParam(OIDUtils.getFrom("params.add_camera_name")).setValue(this, "", 0, UpdateType.Report);
				locateParam(OIDUtils.getFrom("params.add_camera_ip")).setValue(this, "", 0, UpdateType.Report);
				locateParam(OIDUtils.getFrom("params.add_camera_port")).setValue(this, 10001, 0, UpdateType.Report);
				locateParam(OIDUtils.getFrom("params.add_camera_button")).setValue(this, null, 0, UpdateType.Report);
				
				DeviceTable dt = gf.getDevices();
				if (dt != null) {
					//find next available slot
					while (dt.get(slot) != null) {
						++slot;
					}
				}
				
				// Nothing is created unless both name and address are given; the port alone never
				// makes a camera.
				if (name != null && !name.isEmpty() && ip != null && !ip.isEmpty()) {
					//not empty: make a camera
					ConnectionSettings cs = new ConnectionSettings("MANUAL");
					cs.setPersistentSetting("equipmentType", "ross-camera");
					cs.setPersistentSetting("connectionType", "TCP");
					cs.setPersistentSetting("access", "full");
					cs.setPersistentSetting("node-name", name);
					cs.setPersistentSetting("address", ip);
					cs.setPersistentSetting("slot", Integer.toString(slot));
					cs.setPersistentSetting("node-id", ip + ":" + port);
					cs.setPersistentSetting("port", Integer.toString(port));
					cs.setTemporarySetting("valid", String.valueOf(true));
					
					new CameraDevice(slot, (CameraFrame) gf, cs);
					
					//rebuild the device list since a new device was added
					rebuildDeviceList();
				}
			}
		} else if (oid.endsWith(".remove")) {
			// Only the value 1 triggers removal. Any other value is stored like a normal edit.
			if (((Number) newValue).intValue() == 1) {
				//action! remove the device at this slot
				CameraDevice cd = getCamera(oid);
				if (cd != null) {
					cd.close();
				}

				rebuildDeviceList();
				// Not echoing keeps the field at the 0 that the rebuilt list just wrote.
				set = null; //reset "remove" field
			}
		} else if (oid.endsWith(".name")) {
			CameraDevice cd = getCamera(oid);
			if (cd != null) {
				// request change in camera device
				Param<?> nameParam = cd.locateParam(OIDUtils.getFrom(65281));
				if (nameParam != null) {
					((Param) nameParam).requestChange(newValue);
				}
			}
			
		} else if (oid.endsWith(".ip")) {
			CameraDevice cd = getCamera(oid);
			if (cd != null) {
				// An address edit makes the camera connect to the new address; the list value is
				// echoed now.
				cd.connect(newValue.toString());
			}
			
		}
		
		if (set != null) {
			if (set) {
				param.setValue(this, newValue, index, UpdateType.SetResponse);
			} else {
				if (index < param.getElementCount()) {
					param.setValue(this, param.getValue(index), index, UpdateType.SetResponse);
				}
			}
		}
	}
	
	@Override
	public boolean rebuildParameter(ObjectID oid) {
		// noop
		return false;
	}
	
	/**
	 * Returns the external object for the given OID, loaded from the bundled
	 * templates, or null if the OID is unknown or the resource cannot be read.
	 */
	@Override
	public ExternalObject getExternalObject(int oid, boolean storeInCache, boolean forceRefresh) throws ExternalObjectException {
		try {
			ExternalObject eo;
			switch (oid) {
			case 1:
				// Each known OID maps to a bundled resource next to this class; 245 and 246 give
				// the same image.
				eo = ExternalObjectCreator.getDefault().createExternalObject(oid, "image-data", CameraServerDevice.class.getResource("templates/acidcam_16.png"));
				ExternalObjectCreator.getDefault().setShowStatus(eo, true);
				return eo;
			case 2:
				eo = ExternalObjectCreator.getDefault().createExternalObject(oid, "xml", CameraServerDevice.class.getResource("templates/ServerTreeDefinition.xml"));
				ExternalObjectCreator.getDefault().setShowStatus(eo, true);
				return eo;
			case 5:
				eo = ExternalObjectCreator.getDefault().createExternalObject(oid, "xml", CameraServerDevice.class.getResource("templates/AllCameras.grid"));
				ExternalObjectCreator.getDefault().setShowStatus(eo, true);
				return eo;
			case 6:
				eo = ExternalObjectCreator.getDefault().createExternalObject(oid, "xml", CameraServerDevice.class.getResource("templates/AllCameras-RCP.grid"));
				ExternalObjectCreator.getDefault().setShowStatus(eo, true);
				return eo;
			case 7:
				eo = ExternalObjectCreator.getDefault().createExternalObject(oid, "xml", CameraServerDevice.class.getResource("templates/Server-UI.grid"));
				ExternalObjectCreator.getDefault().setShowStatus(eo, true);
				return eo;
				
			case 245:
				eo = ExternalObjectCreator.getDefault().createExternalObject(oid, "image-data", CameraServerDevice.class.getResource("templates/gamma_correction_16.png"));
				ExternalObjectCreator.getDefault().setShowStatus(eo, true);
				return eo;
				
			case 246:
				eo = ExternalObjectCreator.getDefault().createExternalObject(oid, "image-data", CameraServerDevice.class.getResource("templates/gamma_correction_16.png"));
				ExternalObjectCreator.getDefault().setShowStatus(eo, true);
				return eo;
				
			default:
				return null;
			}
		} catch (IOException ioEx) {
			// A resource that can't be read is printed, and the method returns null like an
			// unknown OID.
			ioEx.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Standard call to getExternalObject(oid, caching, forceRefresh) which passes
	 * "false" for the forceRefresh option.
	 */
	@Override
	public ExternalObject getExternalObject(int oid) throws ExternalObjectException {
		return getExternalObject(oid, false);
	}

	/**
	 * Standard call to getExternalObject(oid, caching, forceRefresh) which passes
	 * "false" for the forceRefresh option.
	 */
	@Override
	public ExternalObject getExternalObject(int oid, boolean storeInCache) throws ExternalObjectException {
		return getExternalObject(oid, storeInCache, false);
	}

	@Override
	public void reboot() throws IOException {
		// noop
	}
	
	@Override
	public void refreshAll() {
		// reinitialize the device from its template
		initDevice();
	}

	@Override
	public boolean isInitialized() {
		// Reported as initialized unconditionally, since its state comes from the bundled template
		// and not from hardware.
		return true;
	}

	
	protected void saveParamValue(String oid, Map<String, Object> save) throws ParameterEncodingException {
		// A missing param is skipped, so the saved map only has entries for params that exist.
		Param<?> param = getParam(OIDUtils.getFrom(oid));
		if (param != null) {
			// Only element 0 is saved, converted to a simple object so it can be restored after
			// the param objects are rebuilt.
			save.put(oid, param.toSimpleObject(param.getValue(0)));
		}
	}
	
	/**
	 * Collect the values of params that are preserved across a device
	 * init / refresh call.
	 */
	public Map<String, Object> savePersistentValues() throws ParameterEncodingException {
		// Insertion order is kept, so restorePersistentValues applies enabled, follow and slot in
		// that order.
		Map<String, Object> save = new LinkedHashMap<String, Object>();
		
		saveParamValue("params.pass_through_enabled", save);
		saveParamValue("params.pass_through_follow", save);
		saveParamValue("params.pass_through_slot", save);
		
		return save;
	}
	
	/**
	 * reset persistent values after an init call
	 * @param values
	 */
	public void restorePersistentValues(Map<String, Object> values) throws ParameterEncodingException {
		for (Entry<String, Object> entry: values.entrySet()) {
			Param<?> param = getParam(OIDUtils.getFrom(entry.getKey()));
			if (param != null) {
				// Set as a Report update. Because this runs before initDevice attaches
				// internalUpdates, it does not reach the pass-through; initDevice calls
				// paramChanged afterwards for that.
				param.setValue(this, param.toSimpleObject(entry.getValue()), UpdateType.Report);
			}
		}
	}
	
	protected void paramChanged(Param<?> param) {
		if (param == null) {
			return;
		}
		// Any other OID is ignored, which includes pass_through_follow.
		switch (param.getOid().toString()) {
			case "params.pass_through_slot":
				try {
					// The selected slot is passed with port 10001, the same default port used for
					// new cameras.
					passThrough.passThrough(((Number) param.getValue(0)).intValue(), 10001);
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case "params.pass_through_enabled":
				try {
					// Only the value 1 enables the pass-through; any other number disables it.
					passThrough.setEnabled(((Number) param.getValue(0)).intValue() == 1);
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
		}
	}
}
