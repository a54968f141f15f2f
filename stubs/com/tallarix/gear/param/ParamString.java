// Stand-in for the host's framework: a text param.
package com.tallarix.gear.param;

import com.tallarix.gear.device.Device;

public class ParamString extends Param<String> {

	public ParamString(ObjectID oid, Device device, String defaultValue) {
		super(oid, device, defaultValue);
	}

	@Override
	public Object toSimpleObject(Object value) {
		return value == null ? null : value.toString();
	}

	@Override
	protected Object[] newArray(int length) {
		return new String[length];
	}
}
