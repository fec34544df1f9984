package com.ixviro.callBackInterface;

/**
 * Callback carrying a success flag, a payload and an action tag.
 */
public interface CallBackResponse {
    void response(boolean isSuccess, Object data, String action);
}
