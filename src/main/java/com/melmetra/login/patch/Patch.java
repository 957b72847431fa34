/*
 * JAXB bean bound by field: each private field maps to the XML element named in its annotation,
 * and JAXB uses the public no-argument constructor to create instances when unmarshalling.
 */
package com.melmetra.login.patch;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One loader patch the server offers. The file size only feeds the size and progress shown.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "patch")
public class Patch
{

    @XmlElement(name = "url")
    private String url;

    @XmlElement(name = "version")
    private String version;

    /**
     * A primitive, so a missing fileSize element leaves 0 rather than null.
     */
    @XmlElement(name = "fileSize")
    private long fileSize;

    public Patch()
    {
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public long getFileSize()
    {
        return fileSize;
    }

    public void setFileSize(long fileSize)
    {
        this.fileSize = fileSize;
    }
}
