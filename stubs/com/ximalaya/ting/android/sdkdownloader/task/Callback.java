/*
 * Stand-in for the online-audio open SDK's download task callback: only its cancel exception type
 * is used.
 */
package com.ximalaya.ting.android.sdkdownloader.task;

public interface Callback {
    class CancelledException extends RuntimeException {
        public CancelledException(String message) {
            super(message);
        }
    }
}
