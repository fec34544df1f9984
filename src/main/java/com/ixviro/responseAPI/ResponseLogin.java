package com.ixviro.responseAPI;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Logged-in user as the login replies send it in "data"; kept as JSON in the preferences.
 */
public class ResponseLogin {

    /**
     * Boxed, so a missing "id" reads as null rather than 0.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("auth_key")
    @Expose
    private String auth_key;
    // Transient: Gson leaves it out, so the password is never written to the preferences.
    @SerializedName("pass")
    @Expose
    private transient String pass;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getAuth_key() {
        return auth_key;
    }

    /**
     * Only a setter: the password can be given but is never read back, and being transient it is
     * lost on every Gson round trip.
     */
    public void setPass(String pass) {
        this.pass = pass;
    }
}
