/*
 * Adds the full list of logins the dialog offers to the dialog PM, held apart from the model's
 * chosen list.
 */
package com.melmetra.login.dialog;

import com.melmetra.login.frame.LoginSettings;
import com.melmetra.login.ui.dialog.DialogPM;

import java.util.List;

public class DeleteLoginPM extends DialogPM<DeleteLoginModel> {

    public DeleteLoginPM(DeleteLoginModel model) {
        super(model);
    }

   /**
    * Null until setDeletableLogins runs; the view reads it during construction, and setting it
    * fires no event.
    */
   private List<LoginSettings> deletableLogins;

   public void setDeletableLogins(List<LoginSettings> logins) {
	   this.deletableLogins = logins;
   }
   
   public List<LoginSettings> getDeletableLogins() {
	   return this.deletableLogins;
   }   
}
