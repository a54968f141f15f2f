/*
 * Represents one networked camera as a device in a frame: it builds the parameter tree from
 * bundled JSON templates, opens a socket through a CommandSender, and turns parameter change
 * requests into camera messages or local setting updates. connect resets the state and calls
 * initCamera, which rebuilds the params, restores persisted settings, attaches internalUpdates to
 * a set of watched params and replays each one once, then starts the connection.
 * setDeviceInitialized (package-private, also reached from checkConnection) applies model-specific
 * constraint changes once the device is ready. Tally events drive the tally params, raw camera
 * messages fan out to registered listeners, and a DeviceMonitor calls tickOnline for heartbeats.
 */
package com.tallarix.camera.device;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.common.connection.util.GenericConnection;
import com.tallarix.common.connection.util.StringParseUtils;
import com.tallarix.common.tally.ITallyListener;
import com.tallarix.common.tally.TallyEvent;
import com.tallarix.common.tally.TallyEventTSL5;
import com.tallarix.common.tally.TallyService;
import com.tallarix.common.util.NamedChoice;
import com.tallarix.common.util.json.JsonParserUtils;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.device.ExternalObject;
import com.tallarix.gear.device.ExternalObjectException;
import com.tallarix.gear.device.IAlwaysRemovableDevice;
import com.tallarix.gear.device.json.JsonDeviceLink;
import com.tallarix.gear.device.monitor.DeviceMonitor;
import com.tallarix.gear.device.monitor.IMonitoredDevice;
import com.tallarix.gear.param.Constraint;
import com.tallarix.gear.param.ConstraintIntChoice;
import com.tallarix.gear.param.ConstraintIntRange;
import com.tallarix.gear.param.OIDUtils;
import com.tallarix.gear.param.ObjectID;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParamInt;
import com.tallarix.gear.param.ParamListener;
import com.tallarix.gear.param.ParamNumber;
import com.tallarix.gear.param.ParamString;
import com.tallarix.gear.param.ParameterEncodingException;
import com.tallarix.gear.util.ExternalObjectCreator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

public class CameraDevice extends Device implements IAlwaysRemovableDevice, IMonitoredDevice, ITallyListener {	
	/**
	 * Callback for raw bytes from the camera; slot is this device's slot number, filled in by
	 * messageReceived.
	 */
	public interface ICameraMessageListener {
		void messageReceived(int slot, byte[] data);
	}	
	
	/**
	 * Also stores persisted values (address, port, node-name, ui-color, tally-id); user changes
	 * are written back with setPersistentSetting so the next initCamera restores them.
	 */
	private ConnectionSettings cameraSettings;
	/**
	 * Null before initCamera builds it and after close; initCamera closes any previous sender
	 * before building a new one.
	 */
	private CommandSender cs; 
	/**
	 * Changed through setDeviceInitialized, and cleared directly by connect, reboot and
	 * refreshAll; while false, requestParamChange echoes the current value instead of sending
	 * anything.
	 */
	private boolean initialized = false;
	/**
	 * Id currently subscribed with TallyService, -1 when none; paramChanged removes the old
	 * subscription before adding the new one.
	 */
	private int tallyID = -1;
	/**
	 * A copy-on-write set, so listeners can be added or removed while messages are being
	 * dispatched, and the same listener is held only once.
	 */
	private Collection<ICameraMessageListener> messageListeners = new CopyOnWriteArraySet<ICameraMessageListener>();
	/**
	 * Both shutter constraints are loaded in initCamera, and paramChanged compares them by
	 * identity, so these exact instances must be the ones installed on paintbox.shutter.variable.
	 */
	private Constraint ntscShutterSpeeds;
	private Constraint palShutterSpeeds;
	/**
	 * Registered with dmp while non-null; startDeviceMonitor skips registration if one already
	 * exists, so repeated connects keep a single monitor.
	 */
	private DeviceMonitor monitor;

	/**
	 * One shared instance, so the same listener can be attached to every watched param and route
	 * all of them to paramChanged.
	 */
	private ParamListener internalUpdates = new ParamListener() {
		@Override
		public void paramChanged(Param<?> param) {
			CameraDevice.this.paramChanged(param);
		}		
	};
	
	public CameraDevice(int slotNum, CameraFrame frame, ConnectionSettings cameraSettings) {
		super(slotNum, frame);
		
		// initCamera catches its own exceptions before it reaches its frame registration, so the
		// call below still adds the device when initialization fails.
		connect(cameraSettings);		
		
		frame.addDevice(this);
	}
	
	/**
	 * Example: with the slot shown, slot name "S1", device name "Cam" and no address setting, the
	 * result is "S1: Cam (unknown)".
	 */
	public String getLongName() {
		String ip = cameraSettings != null ? cameraSettings.getSetting("address") : null;
		if (ip == null) {
			ip = "unknown";
		}
		
		final String displayName = getDeviceName();  // This is "official" name
		return (isSlotNumberVisible() ? getSlotName() + ": " : "") + displayName + " (" + ip + ")";
	}
	
	/**
	 * Get a representation of connection 
	 * @return {@link ConnectionSettings} object, or <code>null</code>
	 */
	public ConnectionSettings getConnectionSettings() {
		return cameraSettings;
	}
	
	/**
	 * Persists the new address on the existing settings object, so cameraSettings must already be
	 * non-null, and then rebuilds everything through connect.
	 */
	public void connect(String ip) {
		cameraSettings.setPersistentSetting("address", ip);
		connect(cameraSettings);
	}

	public void connect(ConnectionSettings cameraSettings) {
		this.cameraSettings = cameraSettings;
		
		// Marks the device offline and not initialized before rebuilding, so it stays so until the
		// new connection reports and the model-specific setup runs again on the rebuilt params.
		initialized = false;
		setOnline(false);
		// Starts the monitor only on the first connect; later connects reuse the one already
		// registered.
		startDeviceMonitor();		
		initCamera();		
	}

	/**
	 * Acts only on transitions, so a repeated call with the same value returns without notifying
	 * anyone. Going to true applies per-model constraint changes chosen by product name, then runs
	 * doInitDevice; either transition ends with a status notification.
	 */
	void setDeviceInitialized(boolean value) {
		if (initialized == value) {
			return;
		}
		initialized = value;
		if (initialized) {
			String prodName = getParamValue(OIDUtils.getFrom(261), null);  // Get product name
			if ("AC-H200-UCHR".equals(prodName)) {
				// Fix the master gain parameter -- this camera has a min of -6 instead of -3
				Param<?> mastergainPreset = getParam(OIDUtils.getFrom("paintbox.mastergain.preset"));
				if (mastergainPreset != null && mastergainPreset.getConstraint() instanceof ConstraintIntRange) {
					ConstraintIntRange cir = (ConstraintIntRange) mastergainPreset.getConstraint();
					// Replaces the range only while its minimum is still -3, so a later pass
					// leaves an already-widened range alone. Example: a range of -3 up to max
					// becomes -6 up to the same max, with minimum display -6 and the same max
					// display, step size and precision.
					if (cir.getMinval().intValue() == -3) {
						ConstraintIntRange newCir = new ConstraintIntRange(-6, cir.getMaxval().intValue(), -6, cir.getMaxDisplay().intValue(), cir.getStepSize().intValue());
						newCir.setRealPrecision(cir.getRealPrecision());
						mastergainPreset.replaceConstraint(cir, newCir);
					}
				}
			}
			else if ("AC-Z50-UCHR".equals(prodName) || "DK-Z50".equals(prodName)) {
				// Restrict the SDI and monitor output choices
				Param<?> sdiOutput = getParam(OIDUtils.getFrom("paintbox.sdi_out"));
				Param<?> monitorOutput = getParam(OIDUtils.getFrom("paintbox.mon_out"));
				if (sdiOutput != null && sdiOutput.getConstraint() instanceof ConstraintIntChoice) {
					ConstraintIntChoice choices = new ConstraintIntChoice(
							new NamedChoice(0, "1080i"),
							new NamedChoice(1, "480i (16:9)"),
							new NamedChoice(2, "480i (4:3)"));
					// The template's choice list is replaced outright, and both outputs get the
					// same three entries, values 0 to 2.
					sdiOutput.replaceConstraint(sdiOutput.getConstraint(), choices);
				}
				if (monitorOutput != null && monitorOutput.getConstraint() instanceof ConstraintIntChoice) {
					ConstraintIntChoice choices = new ConstraintIntChoice(
							new NamedChoice(0, "1080i"),
							new NamedChoice(1, "480i (16:9)"),
							new NamedChoice(2, "480i (4:3)"));
					monitorOutput.replaceConstraint(monitorOutput.getConstraint(), choices);					
				}
				// Remove the HDR parameters
				Param<?> hdrParam = locateParam("paintbox.hdr.on");
				// Each HDR param is closed only if it is found, so models whose template lacks one
				// are unaffected.
				if (hdrParam != null) {
					hdrParam.close();
				}
				hdrParam = locateParam("paintbox.hdr.select");
				if (hdrParam != null) {
					hdrParam.close();
				}
			}
			
			// Runs after the per-model changes so that doInitDevice sees the adjusted constraints
			// and the reduced param set.
			doInitDevice();
		}
		notifyStatusChanged();
	}	
	
	/**
	 * Reads a classpath resource, resolved relative to this class, into memory in 1024-byte
	 * chunks, decodes it as UTF-8 and parses the JSON into a map.
	 */
	protected Map<String, Object> loadJsonFile(String path) throws IOException {
		InputStream is = null;
		try {	
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			is = CameraDevice.class.getResourceAsStream(path);
			byte[] inBytes = new byte[1024];
			int read = is.read(inBytes);
			while (read >= 0) {
				baos.write(inBytes, 0, read);
				read = is.read(inBytes);
			}
			is.close();
			return JsonParserUtils.getDefault().jsonToMap(new String(baos.toByteArray(), "UTF-8"));
		}
		finally {
			if (is != null) {
				is.close();
			}
		}		
	}
	
	/**
	 * Does nothing once the device is closed. The steps run in a fixed order: close the old
	 * sender, rebuild params from the template, load the shutter constraints, restore persisted
	 * settings, hook up and replay the watched params, then open the connection. Any exception is
	 * printed and the remaining steps are skipped.
	 */
	public void initCamera() {
		if (isClosed()) {
			return;
		}
		if (cs != null) {
			cs.close();
			cs = null;
		}			
		try {			
			Map<String, Object> retMap = loadJsonFile("templates/DeviceTemplate.ogjson");
			Object payload = retMap.get("payload");
			// Only a map payload defines the parameter tree; any other payload is skipped without
			// error.
			if (payload instanceof Map<?, ?>) {
				JsonDeviceLink.getDefault().initDevice(this, (Map) payload);
			}						
			
			Map<String, Object> ntscConstraint = loadJsonFile("templates/shutter-vars-ntsc.json");
			ntscShutterSpeeds = JsonDeviceLink.getDefault().deserializeConstraint(2, ntscConstraint);
			Map<String, Object> palConstraint = loadJsonFile("templates/shutter-vars-pal.json");
			palShutterSpeeds = JsonDeviceLink.getDefault().deserializeConstraint(2, palConstraint);
			
			
			// Persisted values are written with UpdateType.Init before the listeners are attached;
			// the replay below still picks up the restored tally id.
			if (cameraSettings.hasSetting("node-name")) {
				final Param<?> nameOverride = getParam(OIDUtils.getFrom(65281));
				if (nameOverride instanceof ParamString) {
					nameOverride.setValue(this, cameraSettings.getSetting("node-name"), 0, Param.UpdateType.Init);
				}
			}
			if (cameraSettings.hasSetting("ui-color")) {
				final Param<?> uiColor = getParam(OIDUtils.getFrom("params.ui.bg_color"));
				if (uiColor instanceof ParamString) {
					uiColor.setValue(this, cameraSettings.getSetting("ui-color"), 0, Param.UpdateType.Init);
				}
			}
			if (cameraSettings.hasSetting("tally-id")) {
				final Param<?> tallyID = getParam(OIDUtils.getFrom("tally.id"));
				if (tallyID instanceof ParamInt) {
					tallyID.setValue(this, StringParseUtils.parseInt(cameraSettings.getSetting("tally-id")), 0, Param.UpdateType.Init);
				}
			}									
			
			// Each watched param gets the shared listener plus one immediate paramChanged call, so
			// access flags, the shutter constraint and the tally subscription match values already
			// loaded, not just later changes.
			Param<?> p = getParam(OIDUtils.getFrom("tally.id"));
			if (p != null) {
				p.addParamListener(internalUpdates);
				paramChanged(p);
			}
			p = getParam(OIDUtils.getFrom("paintbox.whitebalance.mode"));
			if (p != null) {
				p.addParamListener(internalUpdates);
				paramChanged(p);
			}
			p = getParam(OIDUtils.getFrom("paintbox.scene.save_selection"));
			if (p != null) {
				p.addParamListener(internalUpdates);
				paramChanged(p);
			}
			p = getParam(OIDUtils.getFrom("paintbox.scan_rate"));
			if (p != null) {
				p.addParamListener(internalUpdates);
				paramChanged(p);
			}
			p = getParam(OIDUtils.getFrom("paintbox.iris.control"));
			if (p != null) {
				p.addParamListener(internalUpdates);
				paramChanged(p);
			}
			p = getParam(OIDUtils.getFrom("paintbox.control.iris.on"));
			if (p != null) {
				p.addParamListener(internalUpdates);
				paramChanged(p);
			}
			p = getParam(OIDUtils.getFrom("paintbox.hdr.on"));
			if (p != null) {
				p.addParamListener(internalUpdates);
				paramChanged(p);
			}
			
			if (cs == null) {			
				// The port is parsed with Integer.parseInt, so a missing or non-numeric port
				// setting throws here and is caught below, leaving the device without a sender.
				GenericConnection connection = new GenericConnection(cameraSettings.getSetting("address"), Integer.parseInt(cameraSettings.getSetting("port"))) {			
					@Override
					protected void socketException(Exception ex) {
						// After the base handling, checkConnection marks the device offline when
						// the sender is gone or disconnected.
						super.socketException(ex);
						CameraDevice.this.checkConnection();
					}
					
				};				
				cs = new CommandSender(CameraDevice.this, connection);
				connection.start();
			}
			
			getFrame().addDevice(CameraDevice.this);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * When no connected sender exists, this marks initialization done, which runs the model setup
	 * if it is a transition, and then reports the device offline.
	 */
	public void checkConnection() {
		if (cs == null || !cs.isConnected()) {			
			setDeviceInitialized(true);
			setOnline(false);
		}
	}
	
	/**
	 * Called when a ParamRequest (non-indexed param change) is broadcast for a param belonging to this device.
	 *
	 * @param param The param whose value needs to be modified
	 * @param newValue The new value to modify a param to
	 * @throws ParameterEncodingException
	 */
	@Override
	public void requestParamChange(Param<?> param, Object newValue) throws ParameterEncodingException {		
		// After toSimpleArray, only element 0 of a String or Number array is forwarded to the
		// indexed overload. Values of any other type get no response.
		newValue = param.toSimpleArray(newValue);
		if (newValue instanceof String[]) {
			final String[] nv = (String[]) newValue;
			requestParamChange(param, 0, nv[0]);
		}
		else if (newValue instanceof String) {
			requestParamChange(param, 0, newValue);
		}
		else if (newValue instanceof Number[]) {
			final Number[] nv = (Number[]) newValue;
			requestParamChange(param, 0, nv[0]);
		}
		else if (newValue instanceof Number) {
			requestParamChange(param, 0, newValue);
		}			
	}

	protected boolean isControlEnabled() {
		// Returns false only when paintbox.control.on exists and its index-0 value does not equal
		// Integer 1; if the param is absent, control counts as enabled.
		ParamNumber controlParam = (ParamNumber) getParam(OIDUtils.getFrom("paintbox.control.on"));
		if (controlParam != null && !Integer.valueOf(1).equals(controlParam.getValue(0))) {
			return false;
		}
		return true;
	}
	
	/**
	 * Called when an IndexedParamRequestMessage is broadcast for a param belonging to this device.
	 *
	 * @param param The param whose value needs to be modified
	 * @param index The index value of the param to be modified
	 * @param newValue The new value to modify a param to
	 * @throws ParameterEncodingException
	 */
	@Override
	public void requestParamChange(Param<?> param, int index, Object newValue) throws ParameterEncodingException {
		// A null value or an uninitialized device gets an echo of the current value, so the
		// requesting display reverts.
		if (newValue == null || !isInitialized()) {
			param.setValue(this, param.getValue(), Param.UpdateType.SetResponse);
			return;
		}
		
		boolean reconnect = false;
		final String str = param.getOid().toString();
		
		// The control switch itself is exempt from this check, so it can always be turned back on.
		if (!str.equals("paintbox.control.on") && !isControlEnabled()) {
			// Send them the original value because we don't want to change the display
			param.setValue(this, param.getValue(index), index, Param.UpdateType.SetResponse);
			return;
		}
		// Numeric params go through ProtocolParamAdapter first. Every returned request is sent
		// even if one of them flags a reject; the reject flag only decides which value is echoed.
		// Example: two requests, one rejecting, means the old value is echoed and both are sent. A
		// null result falls through to the OID switch.
		if (param instanceof ParamNumber) {
			Number iVal = (Number) param.toSimpleObject(newValue);
			ProtocolParamAdapter ppa = ProtocolParamAdapter.getDefault();
			
			CameraParamChangeRequest[] messages = ppa.getCameraMessageForParam(this, param.getOid(), iVal);
			if (messages != null) {
				boolean reject = false;
				for (CameraParamChangeRequest req : messages) {
					reject = req.isRejectChange() || reject;
				}
				if (reject) {
					// Send them the original value because we don't want to change the display
					param.setValue(this, param.getValue(index), index, Param.UpdateType.SetResponse);
				}
				else {
					param.setValue(this, newValue, index, Param.UpdateType.SetResponse);
				}
				for (CameraParamChangeRequest req : messages) {
					cs.sendParamChange(req);
				}
				if (reconnect) {
					connect(cameraSettings);
				}
				return;
			}
		}
		// Three states: null means this method sends no response, true echoes newValue, false
		// echoes the current value.
		Boolean set = null;
		switch (str) {
		case "paintbox.scene.load_selection":
			Number iVal = (Number) param.toSimpleObject(newValue);
			// For -1 or above, both load commands and a full refresh are sent. The param is then
			// reported as -2 whatever was requested; for example, asking for 3 sends the commands
			// and the param shows -2.
			if (iVal.intValue() >= -1) {
				cs.sendParamChange(new CameraParamChangeRequest(param.getOid(), 0, new byte[] {0x60, 1, iVal.byteValue()}, true, false));
				cs.sendParamChange(new CameraParamChangeRequest(param.getOid(), 0, new byte[] {0x13, 4}, true, false));
				cs.refreshAll(false);
			}
			newValue = -2;
			set = true;
			break;
		case "paintbox.control.on":
		case "paintbox.scene.save_selection":
		case "params.ethernet.ip":
		case "params.ethernet.subnet":
		case "params.ethernet.gateway":
			set = true;
			break;
		// Apply and cancel only trigger sender actions; the param keeps its current value.
		case "params.ethernet.apply":
			cs.applyIPParameters();
			set = false;
			break;
		case "params.ethernet.cancel":
			cs.refreshIPParameters();
			set = false;
			break;
		case "tally.id":
			set = true;
			// Stored as a string so that initCamera restores it on the next connect; the
			// subscription itself changes when the setValue below fires paramChanged.
			cameraSettings.setPersistentSetting("tally-id", newValue.toString());
			break;
		case "paintbox.scene.save":
			Number iVal2 = (Number) param.toSimpleObject(newValue);
			// A save happens only for value 1, and only when save_selection holds 0 to 8; for
			// example, selection 4 sends a request ending in byte 4. The save param never keeps
			// the new value.
			if (iVal2.intValue() == 1) {
				Param<?> p = getParam(OIDUtils.getFrom("paintbox.scene.save_selection"));
				if (p instanceof ParamInt) {
					int pVal = ((Number) p.getValue(0)).intValue();
					if (pVal >= 0 && pVal <= 8) {
						cs.sendParamChange(new CameraParamChangeRequest(param.getOid(), 0, new byte[]{0x61, 1, (byte) pVal}, true, false));
					}
				}				
			}
			set = false;
		}		
		// These checks run after the switch. OID 65281 and the background colour are persisted so
		// that initCamera can reapply them.
		if (param instanceof ParamString) {
			if (param.getOid().equals(OIDUtils.getFrom(65281))) {
				set = true;
				cameraSettings.setPersistentSetting("node-name", newValue.toString());
			}
			if (param.getOid().equals(OIDUtils.getFrom("params.ui.bg_color"))) {
				set = true;
				cameraSettings.setPersistentSetting("ui-color", newValue.toString());
			}
		}		
		// An OID matched by nothing above gets no SetResponse at all from this method.
		if (set != null) {
			if (!set) {
				param.setValue(this, param.getValue(index), index, Param.UpdateType.SetResponse);
			}
			else {
				param.setValue(this, newValue, index, Param.UpdateType.SetResponse);
			}
		}
	}

	/**
	 * Asks a device to rebuild a parameter's metadata
	 *
	 * @param oid The id of the parameter to rebuild
	 * @return <code>true</code> iff the rebuild was successful
	 */
	@Override
	public boolean rebuildParameter(ObjectID oid) {
		// No parameter can be rebuilt on demand; this always reports failure.
		return false;
	}


	/**
	 * Serves bundled templates and images by external object id, with resources resolved relative
	 * to CameraServerDevice. Ids 244 and 247 pick their image from the manufacturer param. Unknown
	 * ids return null, and an IOException is printed and also yields null.
	 */
	public ExternalObject getExternalObject(int oid, boolean storeInCache, boolean forceRefresh) throws ExternalObjectException {
		try {
			ExternalObject eo;
			switch (oid) {
			case 2:
				eo = (ExternalObjectCreator.getDefault().createExternalObject(oid, "xml", CameraServerDevice.class.getResource("templates/TreeDefinition.xml")));				
				ExternalObjectCreator.getDefault().setShowStatus(eo, true);
				return eo;
			case 5:
				eo = (ExternalObjectCreator.getDefault().createExternalObject(oid, "xml", CameraServerDevice.class.getResource("templates/Basic-UI.grid")));
				ExternalObjectCreator.getDefault().setShowStatus(eo, true);
				return eo;
			case 6:
				eo = (ExternalObjectCreator.getDefault().createExternalObject(oid, "xml", CameraServerDevice.class.getResource("templates/RCP-UI.grid")));
				ExternalObjectCreator.getDefault().setShowStatus(eo, true);
				return eo;
			case 10:
				eo = (ExternalObjectCreator.getDefault().createExternalObject(oid, "xml", CameraServerDevice.class.getResource("templates/widget-descriptors.xml")));
				break;
			case 244:
				if ("Hitachi".equals(getParamValue(OIDUtils.getFrom("params.manufacturer"), 0, null))) {
					eo = (ExternalObjectCreator.getDefault().createExternalObject(oid, "image-data", CameraServerDevice.class.getResource("templates/hitachi_large.png")));
					ExternalObjectCreator.getDefault().setShowStatus(eo, false);
					return eo;
				}
				eo = (ExternalObjectCreator.getDefault().createExternalObject(oid, "image-data", CameraServerDevice.class.getResource("templates/acidcam_large.png")));
				ExternalObjectCreator.getDefault().setShowStatus(eo, false);
				return eo;
			case 245:
				eo = (ExternalObjectCreator.getDefault().createExternalObject(oid, "image-data", CameraServerDevice.class.getResource("templates/gamma_correction_16.png")));
				ExternalObjectCreator.getDefault().setShowStatus(eo, true);
				return eo;
			case 246:
				eo = (ExternalObjectCreator.getDefault().createExternalObject(oid, "image-data", CameraServerDevice.class.getResource("templates/gamma_correction_16.png")));
				ExternalObjectCreator.getDefault().setShowStatus(eo, true);
				return eo;
			case 247:
				if ("Hitachi".equals(getParamValue(OIDUtils.getFrom("params.manufacturer"), 0, null))) {
					eo = (ExternalObjectCreator.getDefault().createExternalObject(oid, "image-data", CameraServerDevice.class.getResource("templates/hitachi_large_dark.png")));
					ExternalObjectCreator.getDefault().setShowStatus(eo, false);
					return eo;
				}
				eo = (ExternalObjectCreator.getDefault().createExternalObject(oid, "image-data", CameraServerDevice.class.getResource("templates/acidcam_large_dark.png")));
				ExternalObjectCreator.getDefault().setShowStatus(eo, false);
				return eo;
			default:
				return null;
			}
			return eo;
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}					
	}
	
	/**
	 * Gets the external object without storing it in the cache
	 * @param oid The id of the external object
	 * @return The external object, or <code>null</code> if unknown
	 * @throws ExternalObjectException
	 */
	public ExternalObject getExternalObject(int oid) throws ExternalObjectException {
		return getExternalObject(oid, false);
	}
	public ExternalObject getExternalObject(int oid, boolean storeInCache) throws ExternalObjectException {
		return getExternalObject(oid, storeInCache, false);
	}

	public void reboot() throws IOException {
		// Clears the flag and notifies observers before rebuilding, so they see the device as not
		// ready until setDeviceInitialized(true) runs again.
		initialized = false;
		notifyDeviceChanged();
		notifyStatusChanged();
		
		initCamera();
	}

	public void refreshAll() {
		// A full refresh is requested only when the device is online and connected, and only then
		// does initialized drop to false. Change and status notifications are sent in every case.
		if (isOnline() && cs != null && cs.isConnected()) {
			initialized = false;
			cs.refreshAll(true);
		}
		notifyDeviceChanged();
		notifyStatusChanged();
	}

	/**
	 * Get whether this device is initialized
	 * @return <code>true</code> iff initialization is complete
	 */
	@Override
	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * Called when the device is discarded.
	 */
	@Override
	public void close() {
		// Order: close the sender, drop the tally subscription (called even when tallyID is -1),
		// unregister the monitor, then run the base close.
		if (cs != null) {
			cs.close();
			cs = null;
		}
		TallyService.getGlobalService().removeTallyListener(tallyID, this);
		stopDevice();		
		super.close();
	}	

	

	/**
	 * Dispatches on the OID string and adjusts access on dependent params. Each setAccess call
	 * happens only when the access actually differs. Example: whitebalance.mode 1 gives the three
	 * gain params access 1, and any other mode gives 0; iris control behaves the same way.
	 */
	protected void paramChanged(Param<?> param) {			
		if (param.getOid().toString().equals("paintbox.control.iris.on")) {
			int access = 1;
			if (((Number) param.getValue(0)).intValue() == 1) {
				access = 1;
			}
			else {
				access = 0;
			}
			Param<?> p = getParam(OIDUtils.getFrom("paintbox.iris.auto_on"));
			if (p != null && p.getAccess() != access) {
				p.setAccess(access);
			}
			p = getParam(OIDUtils.getFrom("paintbox.iris.control"));
			if (p != null && p.getAccess() != access) {
				p.setAccess(access);
			}
			p = getParam(OIDUtils.getFrom("paintbox.black.master_black"));
			if (p != null && p.getAccess() != access) {
				p.setAccess(access);
			}				
		}
		else if (param.getOid().toString().equals("paintbox.whitebalance.mode")) {
			int access = 1;
			if (((Number) param.getValue(0)).intValue() == 1) {
				access = 1;
			}
			else {
				access = 0;
			}
			Param<?> p = getParam(OIDUtils.getFrom("paintbox.whitebalance.gain.r"));
			if (p != null && p.getAccess() != access) {
				p.setAccess(access);
			}
			p = getParam(OIDUtils.getFrom("paintbox.whitebalance.gain.g"));
			if (p != null && p.getAccess() != access) {
				p.setAccess(access);
			}
			p = getParam(OIDUtils.getFrom("paintbox.whitebalance.gain.b"));
			if (p != null && p.getAccess() != access) {
				p.setAccess(access);
			}	 
		}
		else if (param.getOid().toString().equals("paintbox.scene.save_selection")) {
			if (param instanceof ParamInt) {			
				// A selection of 0 or above gives the save param access 1; a negative selection,
				// such as -1, gives 0.
				int access = (((Number) param.getValue(0)).intValue() >= 0) ? 1 : 0;
				Param<?> p = getParam(OIDUtils.getFrom("paintbox.scene.save"));
				if (p != null && p.getAccess() != access) {
					p.setAccess(access);
				}
			}
		}
		else if (param.getOid().toString().equals("paintbox.scan_rate")) {
			if (param instanceof ParamInt) {			
				Param<?> shutterVar = getParam(OIDUtils.getFrom("paintbox.shutter.variable"));
				if (shutterVar != null) {
					int scanRate = ((Number) param.getValue(0)).intValue();
					// Scan rates 0 and 2 select the NTSC list and 1 selects the PAL list; any
					// other value leaves the current constraint. The identity check avoids
					// reinstalling the same instance.
					if (scanRate == 0 || scanRate == 2) {
						if (shutterVar.getConstraint() != ntscShutterSpeeds) {
							shutterVar.replaceConstraint(shutterVar.getConstraint(), ntscShutterSpeeds);
						}						
					}
					else if (scanRate == 1) {
						if (shutterVar.getConstraint() != palShutterSpeeds) {
							shutterVar.replaceConstraint(shutterVar.getConstraint(), palShutterSpeeds);
						}	
					}
				}
			}
		}
		else if (param.getOid().toString().equals("tally.id")) {
			if (param instanceof ParamInt) {			
				int newID = ((Number) param.getValue(0)).intValue();
				// Unsubscribes the old id first. Only a non-negative id is subscribed; for a
				// negative one, an event built from the new id is passed straight to tallyUpdate
				// instead.
				if (tallyID != newID) {
					TallyService.getGlobalService().removeTallyListener(tallyID, this);
					tallyID = newID;
					if (tallyID >= 0) {
						TallyService.getGlobalService().addTallyListener(tallyID, this);
					}
					else {						
						tallyUpdate(new TallyEventTSL5(-1, tallyID));
					}
				}
			}
		}
		else if (param.getOid().toString().equals("paintbox.hdr.on")) {
			// With HDR on (value 1), hdr.select gets access 1 and every gamma and knee param
			// listed below gets 0; any other value reverses this.
			int hdrAccess = 1;
			int gammaAccess = 1;
			if (((Number) param.getValue(0)).intValue() == 1) {
				hdrAccess = 1;
				gammaAccess = 0;
			}
			else {
				hdrAccess = 0;
				gammaAccess = 1;
			}
			Param<?> p = getParam(OIDUtils.getFrom("paintbox.hdr.select"));
			if (p != null && p.getAccess() != hdrAccess) {
				p.setAccess(hdrAccess);
			}
			p = getParam(OIDUtils.getFrom("paintbox.gamma.r"));
			if (p != null && p.getAccess() != gammaAccess) {
				p.setAccess(gammaAccess);
			}
			p = getParam(OIDUtils.getFrom("paintbox.gamma.g"));
			if (p != null && p.getAccess() != gammaAccess) {
				p.setAccess(gammaAccess);
			}	
			p = getParam(OIDUtils.getFrom("paintbox.gamma.b"));
			if (p != null && p.getAccess() != gammaAccess) {
				p.setAccess(gammaAccess);
			}			
			p = getParam(OIDUtils.getFrom("paintbox.gamma.total"));
			if (p != null && p.getAccess() != gammaAccess) {
				p.setAccess(gammaAccess);
			}
			p = getParam(OIDUtils.getFrom("paintbox.gamma.table"));
			if (p != null && p.getAccess() != gammaAccess) {
				p.setAccess(gammaAccess);
			}
			p = getParam(OIDUtils.getFrom("paintbox.ugamma.table"));
			if (p != null && p.getAccess() != gammaAccess) {
				p.setAccess(gammaAccess);
			}
			p = getParam(OIDUtils.getFrom("paintbox.knee.total"));
			if (p != null && p.getAccess() != gammaAccess) {
				p.setAccess(gammaAccess);
			}
			p = getParam(OIDUtils.getFrom("paintbox.knee.r"));
			if (p != null && p.getAccess() != gammaAccess) {
				p.setAccess(gammaAccess);
			}
			p = getParam(OIDUtils.getFrom("color_knee_g_knee"));
			if (p != null && p.getAccess() != gammaAccess) {
				p.setAccess(gammaAccess);
			}
			p = getParam(OIDUtils.getFrom("paintbox.knee.b"));
			if (p != null && p.getAccess() != gammaAccess) {
				p.setAccess(gammaAccess);
			}	
			p = getParam(OIDUtils.getFrom("paintbox.knee.slope.total"));
			if (p != null && p.getAccess() != gammaAccess) {
				p.setAccess(gammaAccess);
			}					
		}
	}	

	public void addMessageListener(ICameraMessageListener cl) {
		messageListeners.add(cl);
	}
	
	public void removeMessageListener(ICameraMessageListener cl) {
		messageListeners.remove(cl);
	}

	public CommandSender getCommandSender() {
		return cs;
	}
	
	public void messageReceived(byte[] inBytes) {
		if (messageListeners.isEmpty()) {
			return;
		}
		
		// Iterates over a snapshot array, and each listener is called on the caller's thread with
		// this device's slot.
		for (ICameraMessageListener l : messageListeners.toArray(new ICameraMessageListener[0])) {
			l.messageReceived(getSlot(), inBytes);
		}
	}
	
	@Override
	public void initDevice() {
		
	}

	/**
	 * Registers the monitor with dmp only once; stopDevice clears the field, so a later start
	 * registers a new monitor.
	 */
	protected void startDeviceMonitor() {
		if (monitor != null) {
			return;
		}
		monitor = new DeviceMonitor(this);
		if (monitor != null) {
			dmp.addDevice(monitor);
		}		
	}
	
	protected void stopDevice() {
		if (monitor != null) {
			dmp.removeDevice(monitor);
			monitor = null;
		}
	}
	
	/**
	 * Sends a heartbeat to the camera and reports its online status
	 * @return Whether camera is online
	 */
	@Override
	public boolean tickOnline() {
		// Sends a heartbeat when a sender exists, but the result is the current isOnline flag,
		// which is set elsewhere, not the outcome of this heartbeat.
		if (cs != null) {
			cs.heartbeat();
		}
		return isOnline();
	}
	
	@Override
	public boolean serviceDevice() {
		return false;
	}
	
	@Override
	public void tallyUpdate(TallyEvent e) {
		// Events for other ids are ignored. The text becomes "Tally" when empty, otherwise "Tally:
		// " plus the text. Red or green is on if either side is lit, and these go through
		// requestParamChange, so they pass the initialization and control checks and the protocol
		// adapter. Encoding exceptions are discarded.
		if (e.getId() != tallyID) {
			return;
		}
		
		try {
			
			Param<?> p = getParam(OIDUtils.getFrom("tally.text"));
			if (p instanceof ParamString) {			
				String text = e.getText();
				if (text == null || text.isEmpty()) {
					text = "Tally";
				}
				else {
					text = "Tally: " + text;
				}
				p.setValue(this, text, 0, Param.UpdateType.Report);
			}
			
			p = getParam(OIDUtils.getFrom("tally.redtally.on"));
			if (p instanceof ParamInt) {			
				Integer newValue = ((e.isRedLeft() || e.isRedRight()) ? 1 : 0);
				requestParamChange(p, 0, newValue);
			}

			p = getParam(OIDUtils.getFrom("tally.greentally.on"));
			if (p instanceof ParamInt) {			
				Integer newValue = ((e.isGreenLeft() || e.isGreenRight()) ? 1 : 0);
				requestParamChange(p, 0, newValue);
			}			
		}
		catch (ParameterEncodingException e1) {
		}
	}
}
