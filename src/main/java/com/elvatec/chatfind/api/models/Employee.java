/*
 * Serializable model that links a person id to a workplace id, with title, names, email, type,
 * hidden and ghost flags, and an embedded ChatContact. toString renders the whole object as JSON
 * through Gson.
 */
package com.elvatec.chatfind.api.models;

import com.google.gson.Gson;

import java.io.Serializable;

public class Employee implements Serializable {
    public enum EMPLOYEE_TYPE {admin, staff}

    /**
     * Holds the enum constant's name, "admin" or "staff", once setType is called; it is null
     * before that.
     */
    String type;
    /**
     * Defaults to "0" and changes only through setHidden; the constructor leaves it alone.
     */
    String hidden = "0";
    String _id;
    String person_id;
    String workplace_id;
    String title;
    String last_name;
    String first_name;
    String email;
    String ghost;
    /**
     * The same field is reached through both getContact/setContact and getPerson/setPerson.
     */
    ChatContact person;

    /**
     * Leaves email, ghost and type null; hidden keeps its "0" default.
     */
    public Employee(String id, String person_id, String workplace_id, String title, String first_name, String last_name, ChatContact person) {
        this._id = id;
        this.person_id = person_id;
        this.workplace_id = workplace_id;
        this.title = title;
        this.person = person;
        this.last_name = last_name;
        this.first_name = first_name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGhost() {
        return ghost;
    }

    public void setGhost(String ghost) {
        this.ghost = ghost;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getPerson_id() {
        return person_id;
    }

    public void setPerson_id(String person_id) {
        this.person_id = person_id;
    }

    public String getWorkplace_id() {
        return workplace_id;
    }

    public void setWorkplace_id(String workplace_id) {
        this.workplace_id = workplace_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ChatContact getContact() {
        return person;
    }

    public void setContact(ChatContact person) {
        this.person = person;
    }


    /**
     * Stores the enum name rather than the enum, so getType returns a String. A null argument
     * throws NullPointerException at type.name().
     */
    public void setType(EMPLOYEE_TYPE type) {
        this.type = type.name();
    }

    public String getType() {
        return type;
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

    public void setHidden(String hidden) {
        this.hidden = hidden;
    }

    public String getHidden() {
        return hidden;
    }

    public ChatContact getPerson() {
        return person;
    }

    public void setPerson(ChatContact person) {
        this.person = person;
    }

    @Override
    public String toString() {
        // Builds a new Gson on each call and serializes every non-transient field, including the
        // nested ChatContact.
        return new Gson().toJson(this);
    }
}
