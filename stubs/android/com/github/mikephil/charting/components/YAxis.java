// Plain stand-in for MPAndroidChart (com.github.mikephil.charting), not the real library:
// the real one is served only from JitPack, which this build cannot reach. Written from the
// app's calls only.
package com.github.mikephil.charting.components;

/** A vertical axis; a LineChart has a left and a right one. */
public class YAxis extends AxisBase {
    /** Which of the two vertical axes a data set is scaled against. */
    public enum AxisDependency { LEFT, RIGHT }
}
