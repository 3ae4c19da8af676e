// Plain stand-in for MPAndroidChart (com.github.mikephil.charting), not the real library:
// the real one is served only from JitPack, which this build cannot reach. Written from the
// app's calls only.
package com.github.mikephil.charting.animation;

/** Easing curves for chart animations; the stand-in does not animate, so only the names exist. */
public enum Easing {
    EaseInOutQuad
}
