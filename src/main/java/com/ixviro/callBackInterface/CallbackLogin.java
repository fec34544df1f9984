package com.ixviro.callBackInterface;

/**
 * Login callback carrying a flag, two payloads and a message.
 */
public interface CallbackLogin {
    void responseLogin(boolean isSuccess, Object data, Object data1, String message);
}
