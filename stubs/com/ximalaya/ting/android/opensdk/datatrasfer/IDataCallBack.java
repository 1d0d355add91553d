/*
 * Stand-in for the online-audio open SDK's request callback: CommonRequest calls one of the two
 * methods on the main looper.
 */
package com.ximalaya.ting.android.opensdk.datatrasfer;

public interface IDataCallBack<T> {
    void onSuccess(T object);

    /** code: the reply's "ret" or HTTP status, or -1 when the server could not be reached or read. */
    void onError(int code, String message);
}
