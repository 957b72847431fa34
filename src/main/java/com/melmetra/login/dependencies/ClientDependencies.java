package com.melmetra.login.dependencies;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * class to holds all defined client dependencies like JRE, jars, jvm options, and the main class
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "clientDependencies")
public class ClientDependencies
{
    /**
     * Element names are the XML names, so renaming a field alone keeps the XML format unchanged.
     */
    @XmlElement(name = "clientVersion")
    private String clientVersion;

    /**
     * Null when no JRE version was configured; the property writer then omits the key.
     */
    @XmlElement(name = "jreVersion")
    private String jreVersion;

    /**
     * Null when the bundle property is absent or blank, and the property writer then writes none
     * of its keys.
     */
    @XmlElement(name = "jreUpdateFile")
    private FileDependency jreUpdateFile;

    /**
     * Optional; left null when the property is blank.
     */
    @XmlElement(name = "webrendererVersion")
    private String webrendererVersion;

    @XmlElement(name = "webrendererUpdateFile")
    private FileDependency webrendererUpdateFile;

    @XmlElement(name = "clientResourcesFile")
    private FileDependency clientResourcesFile;

    /**
     * Filled in the order of the numeric suffixes of the property keys.
     */
    @XmlElement(name = "jvmParameters")
    private List<String> jvmParameters;

    /**
     * Each entry is one trimmed, non-blank property value; blank values are dropped when read.
     */
    @XmlElement(name = "systemProperties")
    private List<String> systemProperties;

    /**
     * Holds only entries whose filename is set; hash and size come from the sibling keys ending in
     * .sha1 and .filesize.
     */
    @XmlElement(name = "classpathJars")
    private List<FileDependency> classpathJars;

    /**
     * Not read from the properties but passed in separately, and never written back by
     * createProperties.
     */
    @XmlElement(name = "repositoryURL")
    private String repositoryURL;

    @XmlElement(name = "repositoryPath")
    private String repositoryPath;

    /**
     * Mandatory when created from properties; createProperties writes it without a null check.
     */
    @XmlElement(name = "mainClassname")
    private String mainClassname;
    
    /**
     * returns the version string of the client
     * @return version string of the client
     */
    public String getClientVersion()
    {
        return clientVersion;
    }

    /**
     * sets the version string of the client
     * @param clientVersion version string of the client
     */
    public void setClientVersion(String clientVersion)
    {
        this.clientVersion = clientVersion;
    }

    /**
     * returns the version string of the JRE
     * @return version string of the JRE
     */
    public String getJreVersion()
    {
        return jreVersion;
    }

    /**
     * sets the version string of the JRE
     * @param jreVersion version string of the JRE
     */
    public void setJreVersion(String jreVersion)
    {
        this.jreVersion = jreVersion;
    }

    /**
     * returns the update file for the JRE
     * @return update file for the JRE
     */
    public FileDependency getJreUpdateFile()
    {
        return jreUpdateFile;
    }

    /**
     * sets the update file for the JRE
     * @param jreUpdateFile update file for the JRE
     */
    public void setJreUpdateFile(FileDependency jreUpdateFile)
    {
        this.jreUpdateFile = jreUpdateFile;
    }

    /**
     * returns the version string of the web renderer
     * @return version string of the web renderer
     */
    public String getWebrendererVersion()
    {
        return webrendererVersion;
    }

    /**
     * sets the version string of the web renderer
     * optional
     * @param webrendererVersion version string of the web renderer
     */
    public void setWebrendererVersion(String webrendererVersion)
    {
        this.webrendererVersion = webrendererVersion;
    }

    /**
     * returns the update file for the web renderer library
     * @return update file for the web renderer library
     */
    public FileDependency getWebrendererUpdateFile()
    {
        return webrendererUpdateFile;
    }

    /**
     * set the update file for the web renderer library
     * @param webrendererUpdateFile update file for the web renderer library
     */
    public void setWebrendererUpdateFile(FileDependency webrendererUpdateFile)
    {
        this.webrendererUpdateFile = webrendererUpdateFile;
    }

    /**
     * returns the update file for the client resources
     * @return update file for the client resources
     */
    public FileDependency getClientResourcesFile()
    {
        return clientResourcesFile;
    }

    /**
     * sets the update file for the client resources
     * @param clientResourcesFile update file for the client resources
     */
    public void setClientResourcesFile(FileDependency clientResourcesFile)
    {
        this.clientResourcesFile = clientResourcesFile;
    }

    /**
     * returns a list of additional jvm parameters
     * @return list of additional jvm parameters
     */
    public List<String> getJvmParameters()
    {
        return jvmParameters;
    }

    /**
     * sets a list of additional jvm parameters
     * @param jvmParameters list of additional jvm parameters
     */
    public void setJvmParameters(List<String> jvmParameters)
    {
        this.jvmParameters = jvmParameters;
    }

    /**
     * returns a list of additional system properties
     * optional
     * @return list of additional system properties
     */
    public List<String> getSystemProperties()
    {
        return systemProperties;
    }

    /**
     * set a list of additional system properties
     * @param systemProperties list of additional system properties
     */
    public void setSystemProperties(List<String> systemProperties)
    {
        this.systemProperties = systemProperties;
    }

    /**
     * returns the list of jars to add to the classpath
     * @return list of jars to add to the classpath
     */
    public List<FileDependency> getClasspathJars()
    {
        return classpathJars;
    }

    /**
     * sets the list of jars to add to the classpath
     * @param classpathJars list of jars to add to the classpath
     */
    public void setClasspathJars(List<FileDependency> classpathJars)
    {
        this.classpathJars = classpathJars;
    }

    /**
     * returns the repository server URL
     * @return repository server URL
     */
    public String getRepositoryURL()
    {
        return repositoryURL;
    }

    /**
     * sets the repository server URL
     * @param repositoryURL repository server URL
     */
    public void setRepositoryURL(String repositoryURL)
    {
        this.repositoryURL = repositoryURL;
    }

    /**
     * returns the repository server path
     * @return repository server path
     */
    public String getRepositoryPath()
    {
        return repositoryPath;
    }

    /**
     * sets the repository server path
     * @param repositoryPath repository server path
     */
    public void setRepositoryPath(String repositoryPath)
    {
        this.repositoryPath = repositoryPath;
    }

    /**
     * returns the name of the main class to execute
     * @return name of the main class to execute
     */
    public String getMainClassname()
    {
        return mainClassname;
    }

    /**
     * sets the name of the main class to execute
     * @param mainClassname name of the main class to execute
     */
    public void setMainClassname(String mainClassname)
    {
        this.mainClassname = mainClassname;
    }
}
