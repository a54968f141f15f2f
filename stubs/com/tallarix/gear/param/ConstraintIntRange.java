// Stand-in for the host's framework: an int range with its display range and step.
package com.tallarix.gear.param;

public class ConstraintIntRange extends Constraint {

	private final int min;
	private final int max;
	private final int minDisplay;
	private final int maxDisplay;
	private final int step;
	private int realPrecision = 0;

	public ConstraintIntRange(int min, int max, int minDisplay, int maxDisplay, int step) {
		this.min = min;
		this.max = max;
		this.minDisplay = minDisplay;
		this.maxDisplay = maxDisplay;
		this.step = step;
	}

	public Number getMinval() {
		return min;
	}

	public Number getMaxval() {
		return max;
	}

	public Number getMaxDisplay() {
		return maxDisplay;
	}

	public Number getStepSize() {
		return step;
	}

	public int getRealPrecision() {
		return realPrecision;
	}

	public void setRealPrecision(int realPrecision) {
		this.realPrecision = realPrecision;
	}

	@Override
	public String toString() {
		return "range " + min + ".." + max + " (display " + minDisplay + ".." + maxDisplay + ", step " + step + ")";
	}
}
