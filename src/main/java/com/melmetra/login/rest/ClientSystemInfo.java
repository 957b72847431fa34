/*
 * JAXB bean bound by field: each private field is written as the XML element named in its
 * annotation, and the getters and setters serve only Java code. All thirteen values are unchecked
 * strings, and by default a field left null is left out of the XML rather than sent as an empty
 * element.
 */
package com.melmetra.login.rest;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Describes the loader and the machine it runs on. Every login request carries one, and all values
 * are plain strings as the client read them.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "clientSystemInfo")
public class ClientSystemInfo {

    /**
     * Renaming a field leaves the XML unchanged as long as the annotation keeps its name; changing
     * the annotation changes the element the server receives.
     */
    @XmlElement(name = "loaderVersion")
    private String loaderVersion;

    @XmlElement(name = "loaderArchType")
    private String loaderArchType;

    @XmlElement(name = "hostName")
    private String hostName;

    @XmlElement(name = "encoding")
    private String encoding;

    @XmlElement(name = "operatingSystem")
    private String operatingSystem;

    @XmlElement(name = "systemArchitecture")
    private String systemArchitecture;

    @XmlElement(name = "osVersion")
    private String osVersion;

    /**
     * Stored as given; nothing here compares or parses versions.
     */
    @XmlElement(name = "javaVersion")
    private String javaVersion;

    @XmlElement(name = "javaVendor")
    private String javaVendor;

    @XmlElement(name = "webstartVersion")
    private String webstartVersion;

    @XmlElement(name = "timezone")
    private String timezone;

    /**
     * Held as text, not as a Locale, so no format is enforced here.
     */
    @XmlElement(name = "locale")
    private String locale;

    /**
     * Free text as well; nothing here parses it or checks its form.
     */
    @XmlElement(name = "screenSize")
    private String screenSize;

    /**
     * JAXB needs this no-argument constructor to build an instance when reading XML.
     */
    public ClientSystemInfo() {
    }

    public String getLoaderVersion() {
        return loaderVersion;
    }

    public void setLoaderVersion(String loaderVersion) {
        this.loaderVersion = loaderVersion;
    }

    public String getLoaderArchType() {
        return loaderArchType;
    }

    public void setLoaderArchType(String loaderArchType) {
        this.loaderArchType = loaderArchType;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public String getOperatingSystem() {
        return operatingSystem;
    }

    public void setOperatingSystem(String operatingSystem) {
        this.operatingSystem = operatingSystem;
    }

    public String getSystemArchitecture() {
        return systemArchitecture;
    }

    public void setSystemArchitecture(String systemArchitecture) {
        this.systemArchitecture = systemArchitecture;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getJavaVersion() {
        return javaVersion;
    }

    public void setJavaVersion(String javaVersion) {
        this.javaVersion = javaVersion;
    }

    public String getJavaVendor() {
        return javaVendor;
    }

    public void setJavaVendor(String javaVendor) {
        this.javaVendor = javaVendor;
    }

    public String getWebstartVersion() {
        return webstartVersion;
    }

    public void setWebstartVersion(String webstartVersion) {
        this.webstartVersion = webstartVersion;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getLocale() {
        return locale;
    }

    /**
     * The setters overwrite without checks; passing null removes the element from the next
     * marshalled XML.
     */
    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getScreenSize() {
        return screenSize;
    }

    public void setScreenSize(String screenSize) {
        this.screenSize = screenSize;
    }
}
