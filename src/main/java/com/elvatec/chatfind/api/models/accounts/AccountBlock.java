/*
 * Holds one account-block record that Gson maps to and from JSON through the lowercase keys in the
 * SerializedName annotations, with plain getters and setters over seven fields. toString renders
 * the current field values back as that same JSON, so logging an instance shows its wire form.
 */
package com.elvatec.chatfind.api.models.accounts;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AccountBlock implements Serializable{

    /**
     * Boxed Long, unlike the primitive timestamps in other models here, so a response without this
     * key leaves it null rather than 0.
     */
    @SerializedName("createtimestamp")
    private Long createtimestamp;

    @SerializedName("accountid")
    private String accountid;

    @SerializedName("accountavatar")
    private String accountavatar;

    @SerializedName("accountname")
    private String accountname;

    @SerializedName("accounttype")
    private String accounttype;

    @SerializedName("blockinguserid")
    private String blockinguserid;

    @SerializedName("blockingaccounttype")
    private String blockingaccounttype;


    /**
     * Gson uses this no-argument constructor and then fills only the keys present in the JSON, so
     * absent ones stay null.
     */
    public AccountBlock() {}


    public Long getCreatetimestamp() {
        return createtimestamp;
    }

    public void setCreatetimestamp(Long createtimestamp) {
        this.createtimestamp = createtimestamp;
    }

    public String getAccountid() {
        return accountid;
    }

    public void setAccountid(String accountid) {
        this.accountid = accountid;
    }

    public String getAccountavatar() {
        return accountavatar;
    }

    public void setAccountavatar(String accountavatar) {
        this.accountavatar = accountavatar;
    }

    public String getAccountname() {
        return accountname;
    }

    public void setAccountname(String accountname) {
        this.accountname = accountname;
    }

    public String getAccounttype() {
        return accounttype;
    }

    public void setAccounttype(String accounttype) {
        this.accounttype = accounttype;
    }

    public String getBlockinguserid() {
        return blockinguserid;
    }

    public void setBlockinguserid(String blockinguserid) {
        this.blockinguserid = blockinguserid;
    }

    public String getBlockingaccounttype() {
        return blockingaccounttype;
    }

    public void setBlockingaccounttype(String blockingaccounttype) {
        this.blockingaccounttype = blockingaccounttype;
    }


    @Override
    public String toString() {
        // A plain Gson omits null fields, so an instance with only accountid set prints as a JSON
        // object with that one key.
        Gson g = new Gson();
        return g.toJson(this).toString() ;
    }
}
