/*
 * Holds the hostname and username for the already-logged-in dialog. The setters route through
 * setValueAndFireEvent, keyed by the property constants, rather than assigning the fields.
 */
package com.melmetra.login.dialog;

import com.melmetra.login.ui.dialog.DialogModel;

public class AlreadyLoggedInModel extends DialogModel {

    /**
     * These strings are the property keys passed to setValueAndFireEvent.
     */
    public static final String PROPERTYNAME_HOSTNAME = "hostname";
    public static final String PROPERTYNAME_USERNAME = "username";

    private String hostname;
    private String username;

    public String getHostname() {
        return this.hostname;
    }

    public void setHostname(String hostname) {
        this.setValueAndFireEvent(PROPERTYNAME_HOSTNAME, hostname);
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.setValueAndFireEvent(PROPERTYNAME_USERNAME, username);
    }

}
