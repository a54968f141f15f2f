// Stand-in for the host's framework: what values a param allows.
package com.tallarix.gear.param;

public abstract class Constraint {
}
