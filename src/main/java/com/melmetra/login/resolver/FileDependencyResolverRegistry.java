/*
 * Builds the full resolver list for a client in a fixed order: JRE, Webrenderer, one resolver per
 * classpath jar, one per jar found in the extension directory, then resources. Only the extension
 * step touches the file system. A missing directory yields no extension resolvers, and an
 * unreadable one may yield only some. The list therefore always holds at least the three fixed
 * resolvers plus one per classpath jar.
 */
package com.melmetra.login.resolver;

import com.melmetra.login.LoaderContext;
import com.melmetra.login.dependencies.ClientDependencies;
import com.melmetra.login.dependencies.FileDependency;

import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class FileDependencyResolverRegistry {

    private static final Logger logger = LoggerFactory.getLogger(FileDependencyResolverRegistry.class);

    public static List<FileDependencyResolver> getResolverList(ResolverContext resolverContext,
            ClientDependencies clientDependencies) {
        List<FileDependencyResolver> resolverList = new ArrayList<>();
        resolverList.add(getJreResolver(resolverContext, clientDependencies));
        resolverList.add(getWebrendererResolver(resolverContext, clientDependencies));
        resolverList.addAll(getJarResolvers(resolverContext, clientDependencies));
        resolverList.addAll(getExtJarResolvers());
        resolverList.add(getResourceResolver(resolverContext, clientDependencies));
        return resolverList;
    }

    private static JreFileDependencyResolver getJreResolver(ResolverContext resolverContext,
            ClientDependencies clientDependencies) {
        return new JreFileDependencyResolver(resolverContext, clientDependencies);
    }

    private static WebrendererFileDependencyResolver getWebrendererResolver(ResolverContext resolverContext,
            ClientDependencies clientDependencies) {
        return new WebrendererFileDependencyResolver(resolverContext, clientDependencies);
    }

    private static List<JarFileDependencyResolver> getJarResolvers(ResolverContext resolverContext,
            ClientDependencies clientDependencies) {

        // Every jar resolver shares the same lib directory candidates, read once from
        // LoaderContext.
        Path[] libDirPaths = LoaderContext.getLibDirPaths();
        List<JarFileDependencyResolver> resolverList = new ArrayList<>();
        for (FileDependency jarDependency : clientDependencies.getClasspathJars()) {
            resolverList.add(new JarFileDependencyResolver(resolverContext, libDirPaths, jarDependency));
        }

        return resolverList;
    }

    private static List<ExtJarFileDependencyResolver> getExtJarResolvers() {

        List<ExtJarFileDependencyResolver> resolverList = new ArrayList<>();
        Path extJarsDirPath = LoaderContext.getExtJarsDirPath();
        // A missing path, or one that is not a directory, skips the walk and leaves the list
        // empty.
        if (Files.exists(extJarsDirPath) && Files.isDirectory(extJarsDirPath)) {
            try {
                // A depth of 2 reaches files directly in the folder and in its immediate
                // subfolders. The empty option set means symbolic links are not followed.
                Files.walkFileTree(extJarsDirPath, new HashSet(0), 2, new SimpleFileVisitor<Path>() {
                    @Override
                    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                        // The directory test is needed because walkFileTree passes directories
                        // found at the depth limit to visitFile. The .jar test ignores case, so
                        // X.JAR also matches.
                        if (!Files.isDirectory(file) && file.getFileName().toString().toLowerCase().endsWith(".jar")) {
                            resolverList.add(new ExtJarFileDependencyResolver(file));
                        }
                        return FileVisitResult.CONTINUE;
                    }
                });
            } catch (AccessDeniedException x) {
                logger.warn("Failed to search for ext jars, directory unaccessable!");
            } catch (IOException x) {
                // Other I/O errors are logged at error level and keep the same partial result.
                logger.error(x.getMessage(), x);
            }
        }
        return resolverList;
    }

    private static ResourceFileDependencyResolver getResourceResolver(ResolverContext resolverContext,
            ClientDependencies clientDependencies) {
        return new ResourceFileDependencyResolver(resolverContext, clientDependencies);
    }
}
