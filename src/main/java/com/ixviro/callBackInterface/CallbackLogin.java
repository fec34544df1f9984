package com.ixviro.callBackInterface;

/**
 * Login callback carrying a flag, the entered email and password, and the button it came from.
 */
public interface CallbackLogin {
    void responseLogin(boolean isSuccess, Object emailPhone, Object password, String fromWhere);
}
