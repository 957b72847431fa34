/*
 * Carries what a client sends when it asks for login information, as an XML document rooted at
 * loginInfoRequest. FIELD access makes JAXB read and write the private fields directly, so the
 * element names come from the field annotations and the accessors serve only Java callers.
 */
package com.melmetra.login.rest;

import com.melmetra.login.auth.LoginServerType;

import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "loginInfoRequest")
public class LoginInfoRequest {

    /**
     * A primitive, so a missing loaderUpdatable element leaves it false after unmarshalling.
     */
    @XmlElement(name = "loaderUpdatable")
    private boolean loaderUpdatable;

    /**
     * The wrapper names one enclosing supportedLoginProtocols element, and each key is a
     * LoginServerType paired with an Integer value.
     */
    @XmlElementWrapper(name = "supportedLoginProtocols")
    private Map<LoginServerType, Integer> supportedLoginProtocols;

    @XmlElement(name = "selectedLocale")
    private String selectedLocale;

    /**
     * Written as repeated supportedLocales elements with no wrapper, so an empty list and a null
     * list both produce no elements.
     */
    @XmlElement(name = "supportedLocales")
    private List<String> supportedLocales;

    @XmlElement(name = "clientSystemInfo")
    private ClientSystemInfo clientSystemInfo;

    /**
     * JAXB needs this no-argument constructor to create instances when it unmarshals.
     */
    public LoginInfoRequest() {
    }

    public boolean isLoaderUpdatable() {
        return loaderUpdatable;
    }

    public void setLoaderUpdatable(boolean loaderUpdatable) {
        this.loaderUpdatable = loaderUpdatable;
    }

    public Map<LoginServerType, Integer> getSupportedLoginProtocols() {
        return supportedLoginProtocols;
    }

    public void setSupportedLoginProtocols(Map<LoginServerType, Integer> supportedLoginProtocols) {
        this.supportedLoginProtocols = supportedLoginProtocols;
    }

    public String getSelectedLocale() {
        return selectedLocale;
    }

    public void setSelectedLocale(String selectedLocale) {
        this.selectedLocale = selectedLocale;
    }

    public List<String> getSupportedLocales() {
        return supportedLocales;
    }

    public void setSupportedLocales(List<String> supportedLocales) {
        this.supportedLocales = supportedLocales;
    }

    public ClientSystemInfo getClientSystemInfo() {
        return clientSystemInfo;
    }

    public void setClientSystemInfo(ClientSystemInfo clientSystemInfo) {
        this.clientSystemInfo = clientSystemInfo;
    }
}
