/*
 * Stand-in for the online-audio open SDK's download progress callback (called on the main looper).
 */
package com.ximalaya.ting.android.sdkdownloader.downloadutil;

public interface IDoSomethingProgress<T extends Exception> {
    void begin();

    void success();

    void fail(T exception);
}
