package com.ixviro.defaultPojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Common part of every backend reply: status, message and error. Subclasses add their own "data",
 * so this class must not declare one.
 */
public class DefaultPojo {

    /**
     * A primitive, so a reply without a status key reads as false.
     */
    @SerializedName("status")
    @Expose
    private boolean status;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * This is null when the reply has no "error" object.
     */
    @SerializedName("error")
    @Expose
    private Error error;

    /**
     * Gson fills the fields after this no-argument constructor.
     */
    public DefaultPojo() {
    }

    public boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Error getError() {
        return error;
    }

    /**
     * The "error" object of a failed reply; code 1 on register means the e-mail is taken.
     */
    public static class Error {

        /**
         * A primitive, so a missing code reads as 0.
         */
        @SerializedName("code")
        @Expose
        private int code;
        @SerializedName("message")
        @Expose
        private String message;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
