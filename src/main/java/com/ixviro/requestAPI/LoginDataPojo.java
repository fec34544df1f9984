package com.ixviro.requestAPI;

/**
 * Element of the "data" list of LoginPojo and RegisterPojo; no member of it is read.
 */
public class LoginDataPojo {
}
