/*
 * Declares a one-method callback reporting a boolean status.
 */
package com.ixviro.callBackInterface;

public interface CallBack {
    void callBackResponse(boolean status);
}
