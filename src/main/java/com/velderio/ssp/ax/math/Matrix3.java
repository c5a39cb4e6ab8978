/*
 * A 3x3 matrix of doubles kept in one row-major array, with identity, column fill, in-place
 * transpose and a product written into a third matrix.
 */
package com.velderio.ssp.ax.math;

public final class Matrix3 {

    /**
     * Entry (row, col) sits at index row * 3 + col.
     */
    private final double[] m = new double[9];

    public final double get(int row, int col) {
        return m[row * 3 + col];
    }

    public final void set(int row, int col, double value) {
        m[row * 3 + col] = value;
    }

    public final void setIdentity() {
        for (int i = 0; i < 9; i++) {
            // Indices 0, 4 and 8 are the diagonal, and they are the only ones where i % 4 == 0.
            m[i] = (i % 4 == 0) ? 1.0f : 0.0f;
        }
    }

    public final void setColumn(int col, Vector3 vec) {
        set(0, col, vec.x);
        set(1, col, vec.y);
        set(2, col, vec.z);
    }

    public final void transpose() {
        for (int row = 0; row < 3; row++) {
            for (int col = row + 1; col < 3; col++) {
                double tmp = get(row, col);
                set(row, col, get(col, row));
                set(col, row, tmp);
            }
        }
    }

    /**
     * out = a * b; out must not be a or b.
     */
    public static void multiply(Matrix3 a, Matrix3 b, Matrix3 out) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // Each entry is the dot product of a row of a with a column of b; if out were a,
                // entries still to be read would already be overwritten.
                out.set(row, col, a.get(row, 0) * b.get(0, col)
                        + a.get(row, 1) * b.get(1, col)
                        + a.get(row, 2) * b.get(2, col));
            }
        }
    }
}
