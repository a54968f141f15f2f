// Stand-in for the host's framework: a number param; its values are kept as Float.
package com.tallarix.gear.param;

import com.tallarix.gear.device.Device;

public class ParamNumber extends Param<Number> {

	public ParamNumber(ObjectID oid, Device device, Number defaultValue) {
		super(oid, device, defaultValue);
	}

	@Override
	public Object toSimpleObject(Object value) throws ParameterEncodingException {
		Number n = toNumber(value);
		return n == null ? null : n.floatValue();
	}

	protected Number toNumber(Object value) throws ParameterEncodingException {
		if (value == null || value instanceof Number) {
			return (Number) value;
		}
		try {
			return Double.valueOf(value.toString().trim());
		} catch (NumberFormatException e) {
			throw new ParameterEncodingException(getOid() + ": not a number: " + value);
		}
	}

	@Override
	protected Object[] newArray(int length) {
		return new Float[length];
	}
}
