package com.melmetra.login.process;

/**
 * <p>
 *     starts a client process
 * </p>
 */
public interface ClientProcessStarter {

    /**
     * Implementations report launch failures through StartProcessException.
     */
    void startClient(ClientProcess clientProcess) throws StartProcessException;

}
