package com.galrinia.utility;

/**
 * Answer of the cancel-booking request made by Cancel_Adapter: the server's raw reply with the
 * reason that was sent, or the error.
 */
public interface CancellationCallback {
    void onSuccessResult(String result, String reason);

    void onErrorResult(String error);
}
