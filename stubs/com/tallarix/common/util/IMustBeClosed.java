// Stand-in for the host's framework: something that holds resources until closed.
package com.tallarix.common.util;

public interface IMustBeClosed {
	void close();
}
