/*
 * Builds a sign-up body that Gson writes. The constructor sets the five fields every registration
 * carries. setFacebookid or setPassword then adds the credential that matches registrationtype.
 */
package com.elvatec.chatfind.api.models.accounts;

import com.google.gson.annotations.SerializedName;

/**
 * Sign-up request. registrationtype is "EMAIL" (with a password) or "FACEBOOK" (with a facebookid).
 */
public class UserRegisterPayload {
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("email")
    private String email;
    @SerializedName("firstname")
    private String firstname;
    @SerializedName("surname")
    private String surname;
    @SerializedName("registrationtype")
    private String registrationtype;
    /**
     * Null until setFacebookid is called, and Gson by default leaves null fields out, so the key
     * is absent from the body until then.
     */
    @SerializedName("facebookid")
    private String facebookid;
    @SerializedName("password")
    private String password;

    /**
     * The credential fields are not parameters here and stay null until their setters run.
     */
    public UserRegisterPayload(String avatar, String email, String firstname, String surname, String registrationtype) {
        this.avatar = avatar;
        this.email = email;
        this.firstname = firstname;
        this.surname = surname;
        this.registrationtype = registrationtype;
    }

    public void setFacebookid(String facebookid) {
        this.facebookid = facebookid;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
