/*
 * Checks the rotation helpers against known cases: the map from rotation vector to matrix, its
 * inverse in each angle range, slerp between two directions, and the edge cases of Vector3 cross,
 * orthogonalTo and normalize. apply multiplies a matrix by a column vector, so each matrix is
 * checked by what it does to a vector.
 */
package com.velderio.ssp.ax.math;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RotationTest {
    private static final double EPS = 1e-9;

    private static Vector3 vec(double x, double y, double z) {
        Vector3 v = new Vector3();
        v.set(x, y, z);
        return v;
    }

    private static Vector3 apply(Matrix3 m, Vector3 v) {
        return vec(m.get(0, 0) * v.x + m.get(0, 1) * v.y + m.get(0, 2) * v.z,
                m.get(1, 0) * v.x + m.get(1, 1) * v.y + m.get(1, 2) * v.z,
                m.get(2, 0) * v.x + m.get(2, 1) * v.y + m.get(2, 2) * v.z);
    }

    private static void assertVec(double x, double y, double z, Vector3 v, double eps) {
        assertEquals(x, v.x, eps);
        assertEquals(y, v.y, eps);
        assertEquals(z, v.z, eps);
    }

    /**
     * An eps of 0.0 demands an exact identity, not just a close one.
     */
    private static void assertIdentity(Matrix3 m, double eps) {
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                assertEquals(r == c ? 1.0 : 0.0, m.get(r, c), eps);
            }
        }
    }

    @Test
    public void expMapToMatrixRotatesByTheVectorsLength() {
        Matrix3 m = new Matrix3();
        AxisAngleToMatrix.expMapToMatrix(vec(0, 0, Math.PI / 2), m);
        // A quarter turn about z takes (1,0,0) to (0,1,0), so the length of the vector is read as
        // the angle.
        assertVec(0, 1, 0, apply(m, vec(1, 0, 0)), EPS);

        AxisAngleToMatrix.expMapToMatrix(vec(0, 0, 0), m);
        assertIdentity(m, 0.0);

        // both series branches: angles of 5e-5 and 5e-4 rad about x
        for (double a : new double[] {5e-5, 5e-4}) {
            AxisAngleToMatrix.expMapToMatrix(vec(a, 0, 0), m);
            // A rotation by a about x has cos a at (1,1), sin a at (2,1) and -sin a at (1,2);
            // (0,0) must be exactly 1.
            assertEquals(Math.cos(a), m.get(1, 1), 1e-15);
            assertEquals(Math.sin(a), m.get(2, 1), 1e-15);
            assertEquals(-Math.sin(a), m.get(1, 2), 1e-15);
            assertEquals(1.0, m.get(0, 0), 0.0);
        }
    }

    @Test
    public void matrixToRotationVectorInvertsExpMapInEachBranch() {
        RotationInterpolator interpolator = new RotationInterpolator();
        Matrix3 m = new Matrix3();
        Vector3 out = new Vector3();
        Vector3 axis = vec(1, 2, -3);
        // Normalized so that rv = axis * angle has a length equal to the angle, which is what the
        // inverse must return.
        axis.normalize();
        // under 45°, between 45° and 135°, near 180°
        for (double angle : new double[] {0.3, 1.5, 3.0}) {
            Vector3 rv = vec(axis.x, axis.y, axis.z);
            rv.scale(angle);
            AxisAngleToMatrix.expMapToMatrix(rv, m);
            interpolator.matrixToRotationVector(m, out);
            assertVec(rv.x, rv.y, rv.z, out, 1e-6);
        }

        m.setIdentity();
        interpolator.matrixToRotationVector(m, out);
        assertVec(0, 0, 0, out, 0.0);
    }

    @Test
    public void slerpTurnsStartDirectionOntoEnd() {
        RotationInterpolator interpolator = new RotationInterpolator();
        Matrix3 m = new Matrix3();

        // (2,1,-1) has length √6; turned onto the direction (0,1,1)/√2 it keeps that length,
        // giving (0, √3, √3).
        interpolator.slerp(vec(2, 1, -1), vec(0, 3, 3), m);
        Vector3 turned = apply(m, vec(2, 1, -1));
        assertVec(0, Math.sqrt(3), Math.sqrt(3), turned, EPS);

        // Inputs that point the same way must give an exact identity.
        interpolator.slerp(vec(1, 2, 3), vec(2, 4, 6), m);
        assertIdentity(m, 0.0);

        Vector3 start = vec(1, 2, 3);
        // For opposite directions, start must come out as -start, within 1e-6.
        interpolator.slerp(start, vec(-2, -4, -6), m);
        assertVec(-1, -2, -3, apply(m, start), 1e-6);
    }

    @Test
    public void vectorCrossOrthogonalAndNormalize() {
        Vector3 a = vec(1, 0, 0);
        Vector3 out = new Vector3();
        Vector3.cross(a, vec(0, 1, 0), out);
        assertVec(0, 0, 1, out, 0.0);
        // With the output aliased to the first input, the result must still be the right cross
        // product.
        Vector3.cross(a, vec(0, 1, 0), a);
        assertVec(0, 0, 1, a, 0.0);

        Vector3 v = vec(3, -7, 2);
        Vector3.orthogonalTo(v, out);
        assertEquals(1.0, out.length(), EPS);
        assertEquals(0.0, Vector3.dot(v, out), EPS);

        Vector3 zero = new Vector3();
        zero.normalize();
        assertVec(0, 0, 0, zero, 0.0);
    }
}
