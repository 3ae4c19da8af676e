// Plain stand-in for VectorChildFinder (com.devs.vectorchildfinder), not the real library:
// the real one is served only from JitPack, which this build cannot reach. Written from the
// app's calls only (Utils.vectorToBitMapPrincipalMap).
package com.devs.vectorchildfinder;

/** Only the holder of VFullPath, the named path of a vector drawable. */
public class VectorDrawableCompat {

    /** One named <path> of the vector; keeps the fill colour it is given. */
    public static class VFullPath {
        private int fillColor;

        public VFullPath(int fillColor) {
            this.fillColor = fillColor;
        }

        public int getFillColor() {
            return fillColor;
        }

        public void setFillColor(int fillColor) {
            this.fillColor = fillColor;
        }
    }
}
