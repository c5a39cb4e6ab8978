/*
 * Turns direction pairs into rotation matrices, and rotation matrices back into rotation vectors
 * (the axis scaled by the angle). slerp builds the 3×3 rotation that carries one direction onto
 * another and uses halfTurnMatrix when the two directions are opposite. matrixToRotationVector
 * inverts a rotation matrix and picks a numerically stable formula according to the angle. The
 * instance fields are scratch storage that every call overwrites, so one instance cannot serve
 * overlapping calls.
 */
package com.velderio.ssp.ax.math;

public final class RotationInterpolator {
    private Vector3 cross = new Vector3();
    private Vector3 midAxis = new Vector3();
    private Vector3 startVec = new Vector3();
    private Vector3 endVec = new Vector3();
    private Vector3 perpAxis = new Vector3();
    private Matrix3 startMatrix = new Matrix3();
    private Matrix3 endMatrix = new Matrix3();
    private Vector3 axisTmp = new Vector3();
    private Vector3 rotVec = new Vector3();

    /**
     * Builds I + a·K + b·K², where K is the cross-product matrix of axis, a is sincTheta (the skew
     * terms) and b is versTheta (the K² terms).
     */
    private static void buildRotationMatrix(Vector3 axis, double sincTheta, double versTheta, Matrix3 out) {

        final double xsq = axis.x * axis.x;
        final double ysq = axis.y * axis.y;
        final double zsq = axis.z * axis.z;

        // fill in diagonal elements
        out.set(0,0, 1.0f - versTheta*(ysq + zsq));
        out.set(1,1, 1.0f - versTheta*(zsq + xsq));
        out.set(2,2, 1.0f - versTheta*(xsq + ysq));

        out.set(0,1, axis.x*axis.y*versTheta - sincTheta*axis.z);
        out.set(1,0, axis.x*axis.y*versTheta + sincTheta*axis.z);

        out.set(0,2, axis.x*axis.z*versTheta + sincTheta*axis.y);
        out.set(2,0, axis.x*axis.z*versTheta - sincTheta*axis.y);

        out.set(1,2, axis.y*axis.z*versTheta - sincTheta*axis.x);
        out.set(2,1, axis.y*axis.z*versTheta + sincTheta*axis.x);
    }

    private void halfTurnMatrix(Vector3 rotAxis, Matrix3 out) {
        this.rotVec.copyFrom(rotAxis);

        final double scale = Math.PI /  rotVec.length();
        rotVec.scale(scale);

        // (1 - cos(pi)) / pi^2
        final double versTheta = 0.20264236728467558;

        buildRotationMatrix(rotVec, 0.0, versTheta, out);
    }

    public final void matrixToRotationVector(Matrix3 rotation, Vector3 rotationVector) {

        // From R = cosθ·I + (1−cosθ)nnᵀ + sinθ·K, the trace gives cosθ and the skew-symmetric part
        // gives sinθ·n.
        final double cosAngle = 0.5f*(rotation.get(0,0) + rotation.get(1,1) + rotation.get(2,2) - 1.0f);

        rotationVector.set( 0.5f*(rotation.get(2,1) - rotation.get(1,2)),
                0.5f*(rotation.get(0,2) - rotation.get(2,0)),
                0.5f*(rotation.get(1,0) - rotation.get(0,1)));

        final double sinAngle = rotationVector.length();

        double angle, scale;

        // Above cos 45° asin is used, below cos 135° the symmetric part is used, and acos is used
        // in between, so each formula runs where it is well conditioned. Example: a 90° turn about
        // z has trace 1, so cosAngle is 0 and the skew vector is (0,0,1). acos then gives π/2, and
        // the result is (0,0,π/2).
        if (cosAngle > 0.70710678118654752440) {
            // A zero skew vector in this range means the identity, and the zero vector is left as
            // the result.
            if (sinAngle > 0.0f) {
                angle = Math.asin(sinAngle);
                scale = angle / sinAngle;
                rotationVector.scale(scale);
            }
        } else if (cosAngle > -0.70710678118654752440) {
            angle = Math.acos(cosAngle);
            scale = angle / sinAngle;
            rotationVector.scale( scale );
        } else {
            // angle is close to 180 degrees
            angle = (Math.PI - Math.asin(sinAngle));

            // Near 180° the skew part vanishes, so the axis comes from the symmetric part. Here
            // d_i = (1−cosθ)n_i² and the averaged off-diagonal pairs are (1−cosθ)n_i·n_j, so the
            // row with the largest d_i is a well-scaled multiple of n.
            final double d0 = rotation.get(0,0) - cosAngle,
                    d1 = rotation.get(1,1) - cosAngle,
                    d2 = rotation.get(2,2) - cosAngle;

            final Vector3 r2 = this.axisTmp;

            if ((d0*d0 > d1*d1) && (d0*d0 > d2*d2)) {
                r2.set( d0, 0.5f*(rotation.get(1,0) + rotation.get(0,1)) , 0.5f*(rotation.get(0,2) + rotation.get(2,0)) );
            } else if (d1*d1 > d2*d2) {
                r2.set( 0.5f*(rotation.get(1,0) + rotation.get(0,1)), d1, 0.5f*(rotation.get(2,1) + rotation.get(1,2)) );
            } else {
                r2.set( 0.5f*(rotation.get(0,2) + rotation.get(2,0)), 0.5f*(rotation.get(2,1) + rotation.get(1,2)), d2 );
            }

            // The symmetric part fixes n only up to sign; aligning it with sinθ·n keeps the
            // direction of the rotation.
            if (Vector3.dot(r2, rotationVector) < 0.0f) {
                r2.scale(-1.0f);
            }

            r2.normalize();

            r2.scale(angle);

            rotationVector.copyFrom(r2);
        }
    }

    /**
     * Does not interpolate. It returns the rotation that turns startVector's direction onto
     * endVector's direction about their common perpendicular, and the inputs need not be unit
     * length.
     */
    public final void slerp(Vector3 startVector, Vector3 endVector, Matrix3 outMatrix) {

        // rotation axis is perpendicular to both vectors
        Vector3.cross(startVector, endVector, midAxis);

        // Check for collinear vectors
        final double cosRot = Vector3.dot(startVector, endVector);
        final double mlen = midAxis.length();

        // A zero cross product means the vectors are collinear. A zero input also lands here, and
        // since cosRot is then 0 it gives the identity.
        if ( mlen == 0.0f ) {
            if (cosRot >= 0.0f) {
                outMatrix.setIdentity();  // same direction - no rotation
            } else {
                // opposite directions - find orthogonal vector and do half turn
                Vector3.orthogonalTo(startVector, perpAxis);

                halfTurnMatrix(perpAxis, outMatrix);
            }

            return;
        }

        // The inputs are copied, so normalizing does not change the caller's vectors.
        startVec.copyFrom(startVector);
        endVec.copyFrom(endVector);

        // each basis has columns (vector, axis, axis x vector)
        midAxis.normalize();
        startVec.normalize();
        endVec.normalize();

        startMatrix.setColumn(0,startVec);
        startMatrix.setColumn(1,midAxis);

        // midAxis is perpendicular to both vectors, so both bases are orthonormal with the same
        // handedness.
        Vector3.cross(midAxis, startVec, cross);
        startMatrix.setColumn(2, cross);

        endMatrix.setColumn(0,endVec);
        endMatrix.setColumn(1,midAxis);

        Vector3.cross(midAxis, endVec, cross);
        endMatrix.setColumn(2, cross);

        // rotation = endBasis * transpose(startBasis)
        startMatrix.transpose();
        Matrix3.multiply(endMatrix, startMatrix, outMatrix);
    }

}
