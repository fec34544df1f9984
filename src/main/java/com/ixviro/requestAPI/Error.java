package com.ixviro.requestAPI;

/**
 * The "error" object of NewNewResponse, which names this class from its own package; no caller
 * reads its members.
 */
public class Error {
}
