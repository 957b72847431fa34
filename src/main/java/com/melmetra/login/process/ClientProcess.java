/*
 * Mutable holder for everything needed to launch a client process: the starter type that runs it,
 * the JRE, JVM parameters, system properties, working and webrenderer directories, classpath, main
 * class and client arguments. Builders fill it through the setters and starters read it back; it
 * performs no validation of its own.
 */
package com.melmetra.login.process;

import com.melmetra.login.process.arguments.ClientArguments;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class ClientProcess {

    private ClientProcessStarterType starterType;
    private Path jreDirectory;
    /**
     * Null until set, unlike the classpath list, so readers of this and the system property list
     * must handle a missing value.
     */
    private List<String> jvmParameters;
    private List<String> systemProperties;
    private Path workingDirectory;
    private Path webrendererDirectory;
    /**
     * Starts empty and grows one path at a time through addClasspathFiles; the getter hands out
     * this same list, so changes made through it affect the process.
     */
    private List<Path> classpathFiles = new ArrayList<>();
    private String mainClassName;
    private ClientArguments clientArguments;

    public ClientProcessStarterType getStarterType() {
        return starterType;
    }

    public void setStarterType(ClientProcessStarterType starterType) {
        this.starterType = starterType;
    }

    public Path getJreDirectory() {
        return jreDirectory;
    }

    public void setJreDirectory(Path jreDirectory) {
        this.jreDirectory = jreDirectory;
    }

    public List<String> getJvmParameters() {
        return jvmParameters;
    }

    public void setJvmParameters(List<String> jvmParameters) {
        this.jvmParameters = jvmParameters;
    }

    public List<String> getSystemProperties() {
        return systemProperties;
    }

    public void setSystemProperties(List<String> systemProperties) {
        this.systemProperties = systemProperties;
    }

    public Path getWorkingDirectory() {
        return workingDirectory;
    }

    public void setWorkingDirectory(Path workingDirectory) {
        this.workingDirectory = workingDirectory;
    }

    public Path getWebrendererDirectory() {
        return webrendererDirectory;
    }

    public void setWebrendererDirectory(Path webrendererDirectory) {
        this.webrendererDirectory = webrendererDirectory;
    }

    public List<Path> getClasspathFiles() {
        return classpathFiles;
    }

    public void addClasspathFiles(Path classpathFile) {
        this.classpathFiles.add(classpathFile);
    }

    public String getMainClassName() {
        return mainClassName;
    }

    public void setMainClassName(String mainClassName) {
        this.mainClassName = mainClassName;
    }

    public ClientArguments getClientArguments() {
        return clientArguments;
    }

    public void setClientArguments(ClientArguments clientArguments) {
        this.clientArguments = clientArguments;
    }

}
