// Stand-in for the host's framework: the params of a device, in template order.
package com.tallarix.gear.param;

import com.tallarix.gear.param.structs.ParamStruct;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ParamTable {

	private final List<Param<?>> params;

	public ParamTable(Collection<Param<?>> params) {
		this.params = new ArrayList<Param<?>>(params);
	}

	/**
	 * With includeFields, the rows' field params of struct params follow their struct.
	 */
	public List<Param<?>> getOrderedParams(boolean includeFields) {
		List<Param<?>> out = new ArrayList<Param<?>>();
		for (Param<?> p : params) {
			out.add(p);
			if (includeFields && p instanceof ParamStruct) {
				out.addAll(((ParamStruct) p).getFields().values());
			}
		}
		return out;
	}
}
