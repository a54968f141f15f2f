// Stand-in for the host's framework: a param of a device, holding one value or an array of them,
// with its access, constraint and listeners.
package com.tallarix.gear.param;

import com.tallarix.gear.device.Device;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class Param<T> {

	public enum UpdateType { Init, SetResponse, Report }

	private final ObjectID oid;
	private final Device device;
	private volatile int access = 1;
	private volatile Constraint constraint;
	protected Object[] values;
	private final List<ParamListener> listeners = new CopyOnWriteArrayList<ParamListener>();

	protected Param(ObjectID oid, Device device, Object defaultValue) {
		this.oid = oid;
		this.device = device;
		this.values = new Object[] { defaultValue };
	}

	public ObjectID getOid() {
		return oid;
	}

	public Device getDevice() {
		return device;
	}

	public Constraint getConstraint() {
		return constraint;
	}

	public void setConstraint(Constraint constraint) {
		this.constraint = constraint;
	}

	/**
	 * Only while the current constraint is old.
	 */
	public synchronized boolean replaceConstraint(Constraint old, Constraint replacement) {
		if (constraint != old) {
			return false;
		}
		constraint = replacement;
		return true;
	}

	/**
	 * Takes the param out of its device.
	 */
	public void close() {
		if (device != null) {
			device.removeParam(this);
		}
	}

	public void addParamListener(ParamListener l) {
		listeners.add(l);
	}

	public int getAccess() {
		return access;
	}

	public void setAccess(int access) {
		this.access = access;
	}

	@SuppressWarnings("unchecked")
	public synchronized T getValue() {
		return values.length > 0 ? (T) values[0] : null;
	}

	@SuppressWarnings("unchecked")
	public synchronized T getValue(int index) {
		return index < values.length ? (T) values[index] : null;
	}

	public String getValueAsString() {
		Object v = getValue();
		return v == null ? null : v.toString();
	}

	public synchronized int getElementCount() {
		return values.length;
	}

	/**
	 * Turns one value (text or number) into the param's type; null stays null.
	 */
	public abstract Object toSimpleObject(Object value) throws ParameterEncodingException;

	/**
	 * Turns an array's elements, or a single value, into an array of the param's type.
	 */
	public Object toSimpleArray(Object value) throws ParameterEncodingException {
		Object[] in = value instanceof Object[] ? (Object[]) value : new Object[] { value };
		Object[] out = newArray(in.length);
		for (int i = 0; i < in.length; i++) {
			out[i] = toSimpleObject(in[i]);
		}
		return out;
	}

	protected abstract Object[] newArray(int length);

	public void setValue(Device d, Object value, int index, UpdateType type) throws ParameterEncodingException {
		Object converted = toSimpleObject(value);
		Object old;
		synchronized (this) {
			if (index >= values.length) {
				values = Arrays.copyOf(values, index + 1);
			}
			old = values[index];
			values[index] = converted;
		}
		if (!Objects.equals(old, converted)) {
			valueChanged(old, converted);
		}
	}

	/**
	 * An array replaces every element; a single value sets element 0.
	 */
	public void setValue(Device d, Object value, UpdateType type) throws ParameterEncodingException {
		if (!(value instanceof Object[])) {
			setValue(d, value, 0, type);
			return;
		}
		Object[] converted = (Object[]) toSimpleArray(value);
		Object[] old;
		synchronized (this) {
			old = values;
			values = converted;
		}
		if (!Arrays.equals(old, converted)) {
			valueChanged(old.length > 0 ? old[0] : null, converted.length > 0 ? converted[0] : null);
		}
	}

	/**
	 * What the host calls for a person's edit: the value, turned into the param's type, goes to
	 * the device.
	 */
	public void requestChange(Object value) throws ParameterEncodingException {
		device.requestParamChange(this, value instanceof Object[] ? toSimpleArray(value) : toSimpleObject(value));
	}

	protected void valueChanged(Object old, Object value) {
		for (ParamListener l : listeners) {
			l.paramChanged(this);
		}
		if (device != null) {
			device.paramValueChanged(this, old, value);
		}
	}

	@Override
	public String toString() {
		Object[] v;
		synchronized (this) {
			v = values.clone();
		}
		return v.length == 1 ? String.valueOf(v[0]) : Arrays.toString(v);
	}
}
