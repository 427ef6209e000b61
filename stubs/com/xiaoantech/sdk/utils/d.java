// Stand-in for the e-bike Bluetooth SDK's utilities (not served): a one-dimensional Kalman filter.
package com.xiaoantech.sdk.utils;

public class d {

    public static class a {
        private double errorEstimate;
        private final double processNoise;
        private final double measurementNoise;
        private double estimate;

        public a(double errorEstimate, double processNoise, double measurementNoise, double initialValue) {
            this.errorEstimate = errorEstimate;
            this.processNoise = processNoise;
            this.measurementNoise = measurementNoise;
            this.estimate = initialValue;
        }

        /** Takes a reading and returns the new estimate. */
        public double a(double measurement) {
            errorEstimate += processNoise;
            double gain = errorEstimate / (errorEstimate + measurementNoise);
            estimate += gain * (measurement - estimate);
            errorEstimate *= 1 - gain;
            return estimate;
        }

        public double a() {
            return errorEstimate;
        }
    }
}
