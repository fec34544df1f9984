/*
 * Declares a click callback that passes one boolean status.
 */
package com.ixviro.callBackInterface;

public interface ClickListener {
    void onClick(boolean status);
}
