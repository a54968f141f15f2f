// Stand-in for the host's framework: a param whose value is an array of rows (maps of field
// values). Each row's fields are reachable as params <oid>.<row>.<field>.
package com.tallarix.gear.param.structs;

import com.tallarix.gear.device.Device;
import com.tallarix.gear.param.OIDUtils;
import com.tallarix.gear.param.ObjectID;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParamInt;
import com.tallarix.gear.param.ParamString;
import com.tallarix.gear.param.ParameterEncodingException;

import java.util.LinkedHashMap;
import java.util.Map;

public class ParamStruct extends Param<Object> {

	/**
	 * Field name to param type: 2 an int, anything else text.
	 */
	private final Map<String, Integer> fieldTypes;
	private volatile Map<ObjectID, Param<?>> fields = new LinkedHashMap<ObjectID, Param<?>>();

	public ParamStruct(ObjectID oid, Device device, Map<String, Integer> fieldTypes) {
		super(oid, device, null);
		this.fieldTypes = fieldTypes;
		this.values = new Object[0];
	}

	@Override
	public synchronized Object getValue() {
		return values.clone();
	}

	@Override
	public Object toSimpleObject(Object value) throws ParameterEncodingException {
		if (value != null && !(value instanceof Map)) {
			throw new ParameterEncodingException(getOid() + ": a row must be a map: " + value);
		}
		return value;
	}

	@Override
	protected Object[] newArray(int length) {
		return new Object[length];
	}

	@Override
	protected void valueChanged(Object old, Object value) {
		rebuildFields();
		super.valueChanged(old, value);
	}

	/**
	 * A field param of a row, or null.
	 */
	public Param<?> getField(ObjectID oid) {
		return fields.get(oid);
	}

	public Map<ObjectID, Param<?>> getFields() {
		return fields;
	}

	@SuppressWarnings("unchecked")
	private void rebuildFields() {
		Object[] rows;
		synchronized (this) {
			rows = values.clone();
		}
		Map<ObjectID, Param<?>> rebuilt = new LinkedHashMap<ObjectID, Param<?>>();
		for (int i = 0; i < rows.length; i++) {
			Map<String, Object> row = (Map<String, Object>) rows[i];
			for (Map.Entry<String, Integer> f : fieldTypes.entrySet()) {
				ObjectID id = OIDUtils.getFrom(getOid() + "." + i + "." + f.getKey());
				try {
					Param<?> p = makeField(id, row, f.getKey(), f.getValue());
					p.setValue(getDevice(), row.get(f.getKey()), UpdateType.Init);
					rebuilt.put(id, p);
				} catch (ParameterEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		fields = rebuilt;
	}

	/**
	 * A field param writes its changes back into its row.
	 */
	private Param<?> makeField(ObjectID id, Map<String, Object> row, String name, int type) {
		if (type == 2) {
			return new ParamInt(id, getDevice(), null) {
				@Override
				protected void valueChanged(Object old, Object value) {
					row.put(name, value);
					super.valueChanged(old, value);
				}
			};
		}
		return new ParamString(id, getDevice(), null) {
			@Override
			protected void valueChanged(Object old, Object value) {
				row.put(name, value);
				super.valueChanged(old, value);
			}
		};
	}
}
