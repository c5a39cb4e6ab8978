/*
 * Mutable three-component double vector with in-place operations, plus static helpers that write
 * into a caller-supplied output vector. orthogonalTo combines dominantAxisIndex, cross and
 * normalize to produce a unit perpendicular.
 */
package com.velderio.ssp.ax.math;

public final class Vector3 {

    public double x;
    public double y;
    public double z;

    public static void cross(Vector3 vec1, Vector3 vec2, Vector3 out) {
        // All three components are computed before set assigns them, so out may be the same object
        // as vec1 or vec2, which orthogonalTo relies on.
        out.set(vec1.y * vec2.z - vec1.z * vec2.y,
                vec1.z * vec2.x - vec1.x * vec2.z,
                vec1.x * vec2.y - vec1.y * vec2.x);
    }

    public final void setZero() {
        this.x = 0.0f;
        this.y = 0.0f;
        this.z = 0.0f;
    }

    public final void scale(double s) {
        this.x *= s;
        this.y *= s;
        this.z *= s;
    }

    public final void set(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Any index other than 0 or 1 writes z.
     */
    public final void setComponent(int i, double value) {
        if (i == 0) {
            this.x = value;
        } else if (i == 1) {
            this.y = value;
        } else {
            this.z = value;
        }
    }

    public final void copyFrom(Vector3 vec) {
        this.x = vec.x;
        this.y = vec.y;
        this.z = vec.z;
    }

    public final void normalize() {
        double len = length();
        // A zero vector is left as it is instead of being divided by zero.
        if (len != 0.0f) {
            scale(1.0f / len);
        }
    }

    public final double length() {
        return Math.sqrt(x * x + y * y + z * z);
    }

    public static double dot(Vector3 a, Vector3 b) {
        return a.x * b.x + a.y * b.y + a.z * b.z;
    }

    public static void add(final Vector3 vec1, final Vector3 vec2, final Vector3 out) {
        out.set(vec1.x + vec2.x,
                vec1.y + vec2.y,
                vec1.z + vec2.z);
    }

    public static void subtract(final Vector3 vec1, final Vector3 vec2, final Vector3 out) {
        out.set(vec1.x - vec2.x,
                vec1.y - vec2.y,
                vec1.z - vec2.z);
    }

    /**
     * Returns the index of the largest absolute component, and ties go to the later axis: (1,1,0)
     * gives 1 and (2,0,2) gives 2.
     */
    private static int dominantAxisIndex(final Vector3 vec1) {
        final double absx = Math.abs(vec1.x);
        final double absy = Math.abs(vec1.y);
        final double absz = Math.abs(vec1.z);

        if (absx > absy) {
            if(absx > absz) {
                return 0;
            }
        } else {
            if(absy > absz) {
                return 1;
            }
        }
        return 2;
    }

    public static void orthogonalTo(Vector3 vec1, Vector3 out) {
        // Picks a unit axis other than the dominant one (dominant 0→2, 1→0, 2→1), so the cross
        // product stays well away from zero. Example: (0,0,5) picks y and gives (−5,0,0), which
        // normalizes to (−1,0,0). A zero input stays zero.
        final int index = dominantAxisIndex(vec1) - 1;
        final int unitAxis = index < 0 ? 2 : index;
        out.setZero();
        out.setComponent(unitAxis, 1.0f);
        cross(vec1, out, out);
        out.normalize();
    }

    @Override
    public final String toString() {
        return "{ " + Double.toString(this.x) + ", "
                + Double.toString(this.y) + ", "
                + Double.toString(this.z) + " }";
    }
}
