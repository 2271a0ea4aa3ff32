/*
 * Holds one short link string; the no-arg constructor leaves it null for a setter or deserializer
 * to fill.
 */
package com.elvatec.chatfind.api.models;

public class Shortlink {
    String shortlink;

    public Shortlink() {
    }

    public Shortlink(String shortlink) {
        this.shortlink = shortlink;
    }

    public String getShortlink() {
        return shortlink;
    }

    public void setShortlink(String shortlink) {
        this.shortlink = shortlink;
    }
}
