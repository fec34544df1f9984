/*
 * Keeps one process-wide ResponseLogin in an eagerly built singleton; every call to the setter
 * also resets the shared API interface.
 */
package com.ixviro.utils;

import com.ixviro.responseAPI.ResponseLogin;
import com.ixviro.retrofitCommon.ApiGlobalAccess;

public class GlobalClass {

    private static GlobalClass instance = new GlobalClass();

    public static GlobalClass getInstance(){
        return instance;
    }

    private GlobalClass(){}

    public ResponseLogin loginCredentials;

    public ResponseLogin getLoginCredentials() {
        return loginCredentials;
    }

    public void setLoginCredentials(ResponseLogin loginCredentials) {
        this.loginCredentials = loginCredentials;
        // Runs after the assignment, so anything the reset reads already sees the new credentials.
        ApiGlobalAccess.resetApiInterface();
    }
}
