// Stand-in for the host's framework: marks a device that a person may always remove.
package com.tallarix.gear.device;

public interface IAlwaysRemovableDevice {
}
