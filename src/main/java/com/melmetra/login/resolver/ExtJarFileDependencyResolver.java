/*
 * Resolver for a jar found locally in the extension folder. analyze only adds the jar's absolute,
 * normalized path to the process classpath and returns true, and resolve does nothing.
 */
package com.melmetra.login.resolver;

import com.melmetra.login.process.ClientProcess;

import java.nio.file.Path;

public class ExtJarFileDependencyResolver implements FileDependencyResolver {

    private final Path extJarFilePath;

    public ExtJarFileDependencyResolver(Path extJarFilePath) {
        this.extJarFilePath = extJarFilePath.toAbsolutePath().normalize();
    }

    @Override
    public boolean analyze(ClientProcess process, boolean forceValidate, boolean forceResolve) throws ResolveException {
        process.addClasspathFiles(extJarFilePath);
        return true;
    }
    
    @Override
    public void resolve(ClientProcess process) throws ResolveException, InterruptedException {
    }
}
