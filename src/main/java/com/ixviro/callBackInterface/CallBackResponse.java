package com.ixviro.callBackInterface;

/**
 * Callback carrying a success flag, a payload and a message.
 */
public interface CallBackResponse {
    void response(boolean isSuccess, Object data, String message);
}
