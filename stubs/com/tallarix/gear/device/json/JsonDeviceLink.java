// Stand-in for the host's framework: builds a device's params from a template's payload. Each
// param is a map with "oid", "type" (2 int, 3 float, 4 text, 5 struct, whose "fields" map each
// field to its type), "value", and where given "access" and "constraint".
package com.tallarix.gear.device.json;

import com.tallarix.common.util.NamedChoice;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.param.Constraint;
import com.tallarix.gear.param.ConstraintIntChoice;
import com.tallarix.gear.param.ConstraintIntRange;
import com.tallarix.gear.param.OIDUtils;
import com.tallarix.gear.param.ObjectID;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParamInt;
import com.tallarix.gear.param.ParamNumber;
import com.tallarix.gear.param.ParamString;
import com.tallarix.gear.param.ParameterEncodingException;
import com.tallarix.gear.param.structs.ParamStruct;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JsonDeviceLink {

	private static final JsonDeviceLink single = new JsonDeviceLink();

	public static JsonDeviceLink getDefault() {
		return single;
	}

	/**
	 * Builds the device's params afresh from the payload's "params" list.
	 */
	@SuppressWarnings("unchecked")
	public void initDevice(Device device, Map<String, Object> payload) throws ParameterEncodingException {
		device.clearParams();
		for (Object o : (List<Object>) payload.get("params")) {
			Map<String, Object> def = (Map<String, Object>) o;
			ObjectID oid = OIDUtils.getFrom((String) def.get("oid"));
			int type = ((Number) def.get("type")).intValue();
			Object value = def.get("value");
			Param<?> p;
			switch (type) {
			case 2:
				p = new ParamInt(oid, device, (Number) value);
				break;
			case 3:
				p = new ParamNumber(oid, device, value == null ? null : ((Number) value).floatValue());
				break;
			case 5:
				Map<String, Integer> fields = new LinkedHashMap<String, Integer>();
				((Map<String, Object>) def.get("fields")).forEach((k, v) -> fields.put(k, ((Number) v).intValue()));
				p = new ParamStruct(oid, device, fields);
				break;
			default:
				p = new ParamString(oid, device, value == null ? null : value.toString());
				break;
			}
			if (def.get("access") instanceof Number) {
				p.setAccess(((Number) def.get("access")).intValue());
			}
			if (def.get("constraint") instanceof Map) {
				p.setConstraint(deserializeConstraint(type, (Map<String, Object>) def.get("constraint")));
			}
			device.addParam(p);
		}
	}

	/**
	 * {"type": "range", "min", "max", "minDisplay", "maxDisplay", "step"} or {"type": "choice",
	 * "choices": [{"value", "name"}, ...]}; null for anything else.
	 */
	@SuppressWarnings("unchecked")
	public Constraint deserializeConstraint(int paramType, Map<String, Object> map) {
		if ("range".equals(map.get("type"))) {
			ConstraintIntRange range = new ConstraintIntRange(intOf(map, "min"), intOf(map, "max"), intOf(map, "minDisplay"),
					intOf(map, "maxDisplay"), intOf(map, "step"));
			return range;
		}
		if ("choice".equals(map.get("type"))) {
			List<Object> list = (List<Object>) map.get("choices");
			NamedChoice[] choices = new NamedChoice[list.size()];
			for (int i = 0; i < choices.length; i++) {
				Map<String, Object> c = (Map<String, Object>) list.get(i);
				choices[i] = new NamedChoice(intOf(c, "value"), String.valueOf(c.get("name")));
			}
			return new ConstraintIntChoice(choices);
		}
		return null;
	}

	private static int intOf(Map<String, Object> map, String key) {
		return ((Number) map.get(key)).intValue();
	}
}
