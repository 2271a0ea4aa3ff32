/*
 * Serializable data holder for one employee shown by EmployeesAdapter, with plain getters and
 * setters and no validation. Its fields are package-private, so the adapter reads title and
 * full_name directly and uses the rest to fill Intent extras.
 */
package com.elvatec.chatfind.adapters;

import com.elvatec.chatfind.api.models.ChatContact;

import java.io.Serializable;

public class EmployeeInformation implements Serializable {
    String email;
    /**
     * Kept as text; EmployeesAdapter treats "true" in any letter case as email messaging, and
     * null, empty or any other value as instant messaging.
     */
    String ghost;
    String profile_img;
    String full_name;
    String employee_id;
    String person_id;
    String workplace_id;
    String title;
    String firstName;
    String lastName;

    /**
     * Serializing an instance also serializes this field, so ChatContact must be Serializable too.
     * EmployeesAdapter reads tags and email from it on each click, so it must be non-null.
     */
    ChatContact chatContact;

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

    public String getProfile_img() {
        return profile_img;
    }

    public void setProfile_img(String profile_img) {
        this.profile_img = profile_img;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getEmployee_id() {
        return employee_id;
    }

    public void setEmployee_id(String employee_id) {
        this.employee_id = employee_id;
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

    public ChatContact getChatContact() {
        return chatContact;
    }

    public void setChatContact(ChatContact chatContact) {
        this.chatContact = chatContact;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

}
