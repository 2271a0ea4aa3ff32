/*
 * Read-only value for one settings row: a drawable resource id, which SettingsAdapter passes to
 * setImageResource, plus a label and an integer id, all fixed at construction.
 */
package com.elvatec.chatfind.adapters;

public class SettingsMenuItems {
    private int icon;
    private String name;
    private int _id;

    public SettingsMenuItems(int icon, String name, int _id) {
        this.icon = icon;
        this.name = name;
        this._id = _id;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public int get_id() { return  _id; }
}
