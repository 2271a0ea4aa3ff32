/*
 * Gson data holder for a person. Its fields are filled from JSON or by the full constructor, which
 * sets every field except the two workplace ones and created_by_workplace. Because it is
 * Serializable, it can be passed whole inside an Intent or Bundle.
 */
package com.elvatec.chatfind.api.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Gson model of a person on the PHP API (a chat contact, or the person behind an Employee). The
 * field names are the JSON keys, in the underscore style of Employee.
 */
public class ChatContact implements Serializable {

    String _id;
    String created;
    String facebook_id;
    String profile_img;
    String first_name;
    String last_name;
    String email;
    String phone;
    String[] tags;
    String hidden;
    String updated;
    String password;
    /**
     * Raw ArrayList, so Gson picks the element types itself; this class has no getter for it.
     */
    ArrayList blocked;
    String workplace_position;
    /**
     * Filled only from JSON, because neither the constructor nor any setter touches the workplace
     * fields.
     */
    String workplace_name;
    /**
     * "1" when a workplace manager created this person while adding staff.
     */
    String created_by_workplace;

    /**
     * No-argument constructor for Gson and for callers that build the object through setters.
     */
    public ChatContact() {
    }

    /**
     * Leaves workplace_position, workplace_name and created_by_workplace null, so
     * isCreatedByWorkplace then returns false.
     */
    public ChatContact(String _id, String created, String facebook_id, String profile_img, String first_name,
                       String last_name, String email, String phone, String[] tags, String hidden, String updated,
                       String password, ArrayList blocked) {
        this._id = _id;
        this.created = created;
        this.facebook_id = facebook_id;
        this.profile_img = profile_img;
        this.first_name = first_name;
        this.last_name = last_name;
        this.email = email;
        this.phone = phone;
        this.tags = tags;
        this.hidden = hidden;
        this.updated = updated;
        this.password = password;
        this.blocked = blocked;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getProfile_img() {
        return profile_img;
    }

    public void setProfile_img(String profile_img) {
        this.profile_img = profile_img;
    }

    public String[] getTags() {
        return tags;
    }

    public String getFacebook_id() {
        return facebook_id;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getWorkplace_position() {
        return workplace_position;
    }

    public String getWorkplace_name() {
        return workplace_name;
    }

    /**
     * Stores the string "1", the only value isCreatedByWorkplace treats as true.
     */
    public void setCreatedByWorkplace() {
        this.created_by_workplace = "1";
    }

    public boolean isCreatedByWorkplace() {
        // Calling equals on the constant makes a null or absent field read as false; any other
        // value, such as "0" or "true", is also false.
        return "1".equals(created_by_workplace);
    }
}
