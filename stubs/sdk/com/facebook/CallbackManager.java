/**
 * Stand-in for the Facebook callback manager. The Facebook sign-in stand-in answers its callback
 * directly and opens no activity, so there is never a result for this manager to take.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        private Factory() {
        }

        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
