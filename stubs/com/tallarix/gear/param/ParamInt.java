// Stand-in for the host's framework: an int param; its values are kept as Integer.
package com.tallarix.gear.param;

import com.tallarix.gear.device.Device;

public class ParamInt extends ParamNumber {

	public ParamInt(ObjectID oid, Device device, Number defaultValue) {
		super(oid, device, defaultValue == null ? null : defaultValue.intValue());
	}

	@Override
	public Object toSimpleObject(Object value) throws ParameterEncodingException {
		Number n = toNumber(value);
		return n == null ? null : n.intValue();
	}

	@Override
	protected Object[] newArray(int length) {
		return new Integer[length];
	}
}
