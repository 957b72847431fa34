/*
 * Narrows the inherited validator to targets that supply a validation role.
 */
package com.melmetra.login.ui.dialog;

public abstract class DialogValidator<T extends DialogValidatable> extends AbstractValidator<T> {

}
