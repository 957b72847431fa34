package com.melmetra.login.rest;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A message the server wants shown before the login goes on. A message without type, title or
 * text is skipped by the client.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "forcedMessage")
public class ForcedMessage {

    /**
     * Decides how the message is shown and whether the login goes on.
     */
    public enum MessageType {
        /**
         * JAXB maps each constant by its name, so renaming one changes the value accepted in the
         * XML.
         */
        INFO, WARNING, ERROR
    }

    @XmlElement(name = "type")
    private MessageType type;

    @XmlElement(name = "title")
    private String title;

    @XmlElement(name = "message")
    private String message;

    /**
     * No-arg constructor needed by JAXB when unmarshalling.
     */
    public ForcedMessage() {
    }

    public MessageType getType() {
        return type;
    }

    public void setType(MessageType type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
