/*
 * Stand-in for the online-audio open SDK's download failure, handed to IDoSomethingProgress.fail.
 */
package com.ximalaya.ting.android.sdkdownloader.exception;

public class AddDownloadException extends Exception {
    public AddDownloadException(String message) {
        super(message);
    }
}
