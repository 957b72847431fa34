package com.melmetra.login.dependencies;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * one file of the client dependencies, found by its name below the repository
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "fileDependency")
public class FileDependency
{
    @XmlElement(name = "filename")
    private String filename;

    /**
     * SHA-1 of the file as 40 lowercase hex characters; null means the file is not checked.
     */
    @XmlElement(name = "sha1Hash")
    private String sha1Hash;

    /**
     * Size in bytes, null when unknown; it is only used to show the download progress.
     */
    @XmlElement(name = "filesize")
    private Long filesize;

    /**
     * JAXB needs a no-argument constructor to create instances while unmarshalling.
     */
    public FileDependency()
    {
    }

    public String getFilename()
    {
        return filename;
    }

    public void setFilename(String filename)
    {
        this.filename = filename;
    }

    public String getSha1Hash()
    {
        return sha1Hash;
    }

    public void setSha1Hash(String sha1Hash)
    {
        this.sha1Hash = sha1Hash;
    }

    public Long getFilesize()
    {
        return filesize;
    }

    /**
     * A boxed Long, so null (unknown) stays distinct from a size of 0.
     */
    public void setFilesize(Long filesize)
    {
        this.filesize = filesize;
    }
}
