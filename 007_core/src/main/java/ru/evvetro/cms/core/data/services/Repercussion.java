/*
 * Holds one message string, set in the constructor and returned unchanged by getText.
 */
package ru.evvetro.cms.core.data.services;

public class Repercussion {
    private String message = "";

    public Repercussion(String message) {
        this.message = message;
    }

    public String getText(){
        return message;
    }
}
