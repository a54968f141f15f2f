// Stand-in for the host's framework: told after a param's value changes.
package com.tallarix.gear.param;

public interface ParamListener {
	void paramChanged(Param<?> param);
}
