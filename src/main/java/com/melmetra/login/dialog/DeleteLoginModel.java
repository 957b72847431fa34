/*
 * Holds the logins chosen for deletion as one list property, changed through setValueAndFireEvent.
 */
package com.melmetra.login.dialog;

import com.melmetra.login.frame.LoginSettings;
import com.melmetra.login.ui.dialog.DialogModel;

import java.util.ArrayList;
import java.util.List;

public class DeleteLoginModel extends DialogModel {

    public static final String PROPERTYNAME_DELETABLE_LOGINS = "deletableLogins";
    
    /**
     * Starts as an empty list, so the getter has a list to return before any set. The getter
     * returns the field directly.
     */
    private List<LoginSettings> deletableLogins = new ArrayList<>();
    
    public List<LoginSettings> getDeletableLogins() {
        return this.deletableLogins;
    }
    
    public void setDeletableLogins(List<LoginSettings> deletableLogins)
    {
    	this.setValueAndFireEvent(PROPERTYNAME_DELETABLE_LOGINS, deletableLogins);
    }
}
