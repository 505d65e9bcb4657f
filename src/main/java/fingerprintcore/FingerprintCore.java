package fingerprintcore;

/**
 * The callbacks of a fingerprint identification (fingerprint.FingerprintHelper runs it).
 */
public interface FingerprintCore {

    interface IdentifyCallback {
        void onSucceed();

        /**
         * A finger that is not enrolled; availableTimes tries are left.
         */
        void onNotMatch(int availableTimes);

        /**
         * No tries left, or the sensor gave up; isDeviceLocked when it locked itself out.
         */
        void onFailed(boolean isDeviceLocked);

        /**
         * The sensor was locked out before the first try.
         */
        void onStartFailedByDeviceLocked();
    }

    interface ErrorCallback {
        void onError(Throwable e);
    }
}
