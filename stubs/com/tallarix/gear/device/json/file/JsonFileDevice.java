// Stand-in for the host's framework: a device holding the params of an .ogjson file, in a frame of
// its own.
package com.tallarix.gear.device.json.file;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.common.util.json.JsonParserUtils;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.device.ExternalObject;
import com.tallarix.gear.device.GearFrame;
import com.tallarix.gear.device.json.JsonDeviceLink;
import com.tallarix.gear.param.ObjectID;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParameterEncodingException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

public class JsonFileDevice extends Device {

	private JsonFileDevice(GearFrame frame) {
		super(0, frame);
	}

	@SuppressWarnings("unchecked")
	public static Device createDeviceWithFrame(File file) throws IOException {
		Map<String, Object> json = JsonParserUtils.getDefault().jsonToMap(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		GearFrame frame = new GearFrame(new ConnectionSettings(file.getName())) {
			@Override
			public String getPrimaryIdentifier() {
				return file.getName();
			}

			@Override
			public String getHardwareIdentifier() {
				return null;
			}

			@Override
			public String[] getSecondaryIdentifiers() {
				return null;
			}
		};
		JsonFileDevice device = new JsonFileDevice(frame);
		try {
			JsonDeviceLink.getDefault().initDevice(device, (Map<String, Object>) json.get("payload"));
		} catch (ParameterEncodingException e) {
			throw new IOException(e);
		}
		frame.addDevice(device);
		return device;
	}

	@Override
	public void requestParamChange(Param<?> param, int index, Object newValue) throws ParameterEncodingException {
		param.setValue(this, newValue, index, Param.UpdateType.SetResponse);
	}

	@Override
	public void initDevice() {
	}

	@Override
	public boolean rebuildParameter(ObjectID oid) {
		return false;
	}

	@Override
	public boolean isInitialized() {
		return true;
	}

	@Override
	public void reboot() {
	}

	@Override
	public void refreshAll() {
	}

	@Override
	public ExternalObject getExternalObject(int oid, boolean storeInCache, boolean forceRefresh) {
		return null;
	}
}
