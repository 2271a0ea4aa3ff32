package com.elvatec.chatfind.tags;

/**
 * A tag given to a person, post or wallet, known only by its text.
 */
public class Tag {

    /**
     * Fixed at construction, with no setter. There is no equals, so two tags with the same text
     * are different objects.
     */
    private String name;

    public Tag(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
