package com.velderio.ssp.ax.math;

public final class AxisAngleToMatrix {
    private static void buildRotationMatrix(Vector3 axis, double sincTheta, double versTheta, Matrix3 out) {
        final double xsq = axis.x * axis.x;
        final double ysq = axis.y * axis.y;
        final double zsq = axis.z * axis.z;

        // fill in diagonal elements
        out.set(0,0, 1.0f - versTheta * (ysq + zsq));
        out.set(1,1, 1.0f - versTheta * (zsq + xsq));
        out.set(2,2, 1.0f - versTheta * (xsq + ysq));

        out.set(0,1, axis.x*axis.y*versTheta - sincTheta*axis.z);
        out.set(1,0, axis.x*axis.y*versTheta + sincTheta*axis.z);

        out.set(0,2, axis.x*axis.z*versTheta + sincTheta*axis.y);
        out.set(2,0, axis.x*axis.z*versTheta - sincTheta*axis.y);

        out.set(1,2, axis.y*axis.z*versTheta - sincTheta*axis.x);
        out.set(2,1, axis.y*axis.z*versTheta + sincTheta*axis.x);
    }

    /**
     * axisAndAngle is the axis scaled by the angle, and thetaSq holds its squared length. A zero
     * vector gives the identity.
     */
    public static void expMapToMatrix(final Vector3 axisAndAngle, Matrix3 outMatrix) {
        final double thetaSq = Vector3.dot(axisAndAngle, axisAndAngle);

        double sincTheta, versTheta;

        // Below 1e-8 (an angle under 1e-4 rad) the series are cut to 1 − θ²/6 and 1/2. The float
        // literals are 1/6 and 1/24.
        if (thetaSq < 1.0e-8) {
            // use Taylor's expansions of sinc function
            sincTheta = 1.0f - (0.1666666716337204f * (thetaSq));
            versTheta = 0.5f;
        } else if (thetaSq < 1.0e-6) {
            final double thetaSqOver6 = 0.1666666716337204f * thetaSq;
            // use Taylor's expansions of sinc function
            sincTheta = 1.0f - thetaSqOver6*(1.0f - thetaSqOver6);
            // use Taylor's expansions of cos function
            versTheta = 0.5f - 0.0416666679084301f * thetaSq;

        } else {
            // For an angle of 1 rad: sin(1)/1 ≈ 0.841 and (1 − cos 1)/1 ≈ 0.460.
            final double invTheta =  1.0f / (Math.sqrt(thetaSq));

            // exact form, fairly expensive
            sincTheta = (Math.sin(Math.sqrt(thetaSq))) * invTheta;
            versTheta = invTheta * invTheta * (1.0f - Math.cos(Math.sqrt(thetaSq)));
        }

        // These weights, sin a / a on the skew terms and (1 − cos a)/a² on the K² terms, let the
        // unscaled vector yield a rotation by a.
        buildRotationMatrix(axisAndAngle, sincTheta, versTheta, outMatrix);
    }
}
