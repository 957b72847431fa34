/*
 * Static helpers for zip archives, directory trees, HTTP downloads, SHA-1 checks and property
 * files. unzip extracts an archive and applies the stored Unix modes on Linux or Mac.
 * copyDirectory mirrors a tree and can grant missing owner access. downloadFile fetches an HTTP
 * resource and hands its stream to streamToFilePath, and the SHA-1 helpers can then verify the
 * written file. deleteIfExists swallows its failures while deleteDirectoryIfExists propagates
 * them, and properties are saved and loaded as UTF-8. The logger is the only state kept outside a
 * single call.
 */
package com.melmetra.login.util;

import com.melmetra.login.RuntimeInformation;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SeekableByteChannel;
import java.nio.charset.Charset;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileAttribute;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Formatter;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IOUtils {

    private static final Logger logger = LoggerFactory.getLogger(IOUtils.class);

    /**
     * On Linux or Mac each extracted entry gets the permission bits stored in the archive; on
     * other systems the platform defaults apply.
     */
    public static void unzip(final Path zipFilePath, final Path destFilePath) throws IOException {
    	final boolean isPosixSystem = RuntimeInformation.isLinux() || RuntimeInformation.isMac();
    	IOUtils.unzip(zipFilePath, destFilePath, isPosixSystem);
	}

    /**
     * Walks the entries in the order they sit in the archive file, creating directories and
     * streaming file contents through one reused 10 KB buffer. Any failure, including an entry
     * rejected as outside the destination, is logged and rethrown wrapped in an IOException, and
     * the archive is closed in every case.
     */
    @SuppressWarnings("unchecked")
	private static void unzip(final Path zipFilePath, final Path destFilePath, final boolean isPosixSystem) throws IOException {

        final ZipFile zipFile = new ZipFile(zipFilePath.toFile());

        final ByteBuffer buffer = ByteBuffer.allocate(10240);
        
        // CREATE together with TRUNCATE_EXISTING means a file already at the target is overwritten
        // rather than appended to or rejected.
        final Set<OpenOption> openOptions = new HashSet<>();
        openOptions.add(StandardOpenOption.CREATE);
        openOptions.add(StandardOpenOption.TRUNCATE_EXISTING);
        openOptions.add(StandardOpenOption.WRITE);
        
        try {
        	
            final Enumeration<ZipArchiveEntry> entries = zipFile.getEntriesInPhysicalOrder();
            
            while (entries.hasMoreElements()) {
                final ZipArchiveEntry entry = entries.nextElement();
                if (entry.isDirectory()) {
                		
                    final Path directory = destFilePath.resolve(entry.getName());
                    // reject entries that would end up outside of the destination directory
                    if (!directory.normalize().startsWith(destFilePath.normalize())) {
                        throw new IOException("Zip entry is outside of the target directory: " + entry.getName());
                    }
                    if (logger.isDebugEnabled()) {
                    	logger.debug(String.format("Creating directory %s", directory.toString()));
                    }
                    // createDirectories does not fail when the directory already exists, so it is
                    // fine if an earlier file entry already created it as a parent.
                    Files.createDirectories(directory);
                    
                    if (isPosixSystem) {
                    	// The permissions are set after creation, so they replace whatever
                    	// defaults the new directory was created with; for example mode 0755
                    	// becomes rwxr-xr-x.
                    	Files.setPosixFilePermissions(directory, getPosixPermissions(entry.getUnixMode()));
                    }
                    
                } else {
                	
                	final List<FileAttribute<?>> attributes = new ArrayList<>();
                	if (isPosixSystem) {
                		// For files the permissions are passed as a creation attribute, which the
                		// channel applies only when it creates the file; an existing file keeps
                		// its current permissions even though its content is truncated.
                		attributes.add(PosixFilePermissions.asFileAttribute(getPosixPermissions(entry.getUnixMode())));
                	}
                	
                    // Copy the file contents to the destination.
                    try (ReadableByteChannel reader = Channels.newChannel(zipFile.getInputStream(entry))) {
                    	
            			final Path targetFile = destFilePath.resolve(entry.getName());
            			// reject entries that would end up outside of the destination directory
            			if (!targetFile.normalize().startsWith(destFilePath.normalize())) {
            				throw new IOException("Zip entry is outside of the target directory: " + entry.getName());
            			}
            			if (logger.isDebugEnabled()) {
            				logger.debug(String.format("Extracting file %s to %s", entry.getName(), targetFile.toString()));
                        }
            			// Parent directories are created here because a file entry may come before
            			// its directory entry, or with no directory entry at all.
            			Files.createDirectories(targetFile.getParent());
            			
	                    try (SeekableByteChannel out = Files.newByteChannel(targetFile, openOptions, attributes.toArray(new FileAttribute[attributes.size()]))) {

							// The entry's declared size bounds the copy, and a size of zero or
							// less leaves an empty file. For 25,000 bytes the reads take up to
							// 10,240, then 10,240, then the limit drops to 4,520 so the last read
							// cannot run past the entry.
							long bytesLeft = entry.getSize();
							while (bytesLeft > 0L) {
								if (bytesLeft < buffer.limit()) {
									buffer.limit((int) bytesLeft);
								}
								// A read may return fewer bytes than the limit, and the loop then
								// repeats for the rest. A result of -1 ends the copy early if the
								// stream runs out before the declared size.
								final int count = reader.read(buffer);
								if (count == -1) {
									break;
								}
								buffer.flip();
								// A channel write may take only part of the buffer, so it repeats
								// until the buffer is drained before clear() restores the full
								// limit for the next read.
								do {
									out.write(buffer);
								} while (buffer.hasRemaining());
								buffer.clear();
								
								bytesLeft -= count;
							}
						}
                    }
                }
            }
            
        } catch (Throwable x) {
        	logger.error(x.getMessage(), x);
        	throw new IOException(x);
        } finally {
            zipFile.close();
        }
    }
    
    /**
     * Turns the low nine bits of a Unix mode into a permission set, one octal digit each for
     * owner, group and others. For file mode 0100644, i=3 keeps mode % 512 = 0644 and digit 6
     * gives rw-; i=2 leaves 044 and digit 4 gives r--; i=1 gives r--, so the string is rw-r--r--.
     * The first modulo discards higher bits such as the file type, and mode 0 yields an empty set.
     */
    protected static Set<PosixFilePermission> getPosixPermissions(int mode) {
    	
    	final StringBuilder result = new StringBuilder(9);
    	for (int i=3; i>=1; i--) {
    		
    		mode = (int) (mode%Math.pow(8, i));
    		final int digit = (int) (mode/Math.pow(8, i-1));
    		
    		if ((digit & 4) != 0) {
    			result.append("r");
			} else {
				result.append("-");
			}
    		if ((digit & 2) != 0) {
    			result.append("w");
			} else {
				result.append("-");
			}
    		if ((digit & 1) != 0) {
    			result.append("x");
			} else {
				result.append("-");
			}
    	}
    	
    	return PosixFilePermissions.fromString(result.toString());
    }
    
    /**
     * Mirrors the contents of srcDir into destDir; srcDir relativized against itself is empty, so
     * the root maps to destDir. Files already in the target are replaced, and files found only in
     * destDir stay. IOExceptions are logged and rethrown unchanged, while any other failure is
     * wrapped.
     */
    public static void copyDirectory(final Path srcDir, final Path destDir, final boolean setDestAccessible) throws IOException {
    	
    	final boolean isPosixSystem = RuntimeInformation.isLinux() || RuntimeInformation.isMac();

        try {
        	
			Files.walkFileTree(srcDir, new SimpleFileVisitor<Path>() {
			    @Override
			    public FileVisitResult preVisitDirectory(final Path dir, final BasicFileAttributes attrs) throws IOException {
			        Path newDir = destDir.resolve(srcDir.relativize(dir));
			        if (logger.isDebugEnabled()) {
			        	logger.debug(String.format("Copy directory %s", newDir));
			        }
			        // Copying a directory creates an empty directory only, so an existing one is kept.
			        // Its contents follow through visitFile, because preVisitDirectory runs before
			        // the children are visited.
			        if (!Files.isDirectory(newDir)) {
			        	Files.copy(dir, newDir, StandardCopyOption.REPLACE_EXISTING);
			        }
			        // Doing this before the children are visited means the directory already has
			        // owner write and execute when its files are copied in.
			        if (setDestAccessible) {
			        	ensureAccessible(newDir, true, isPosixSystem);
			        }
			        return FileVisitResult.CONTINUE;
			    }
			    @Override
			    public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs) throws IOException {
			    	Path newFile = destDir.resolve(srcDir.relativize(file));
			        if (logger.isDebugEnabled()) {
			        	logger.debug(String.format("Copy file %s to %s", file, newFile));
			        }
			        Files.copy(file, newFile, StandardCopyOption.REPLACE_EXISTING);
			        if (setDestAccessible) {
			        	ensureAccessible(newFile, false, isPosixSystem);
			        }
			        return FileVisitResult.CONTINUE;
			    }
			});
			
		} catch (IOException x) {
			logger.error(x.getMessage(), x);
			throw x;
		} catch (Throwable x) {
			logger.error(x.getMessage(), x);
			throw new IOException(x);
		}
	}

    /**
     * Only adds bits: it reads the current set and adds OWNER_WRITE when the path is not writable
     * and, for directories, OWNER_EXECUTE when it is not executable. Nothing is removed, and on
     * other systems the path is left as it is.
     */
    private static void ensureAccessible(final Path path, final boolean isDirectory, final boolean isPosixSystem) throws IOException {

    	if (isPosixSystem) {
    		
    		final boolean doSetWritable = !Files.isWritable(path);
    		final boolean doSetExecutable = isDirectory && !Files.isExecutable(path);
        	
        	if (doSetWritable || doSetExecutable) {
        		
        		if (logger.isDebugEnabled()) {
        			logger.debug(String.format("Set file accessible %s", path));
        		}
        		
        		final Set<PosixFilePermission> permissions = Files.getPosixFilePermissions(path);
        		if (doSetWritable) {
        			permissions.add(PosixFilePermission.OWNER_WRITE);
				}
        		if (doSetExecutable) {
        			permissions.add(PosixFilePermission.OWNER_EXECUTE);
				}
        		Files.setPosixFilePermissions(path, permissions);
        	}
    	}
	}

	/**
	 * destPath is the target path itself, not a directory to move into. Without replaceExisting,
	 * an existing target is left in place, srcFile stays where it is, and no error is raised.
	 */
	public static void move(final Path srcFile, final Path destPath, final boolean replaceExisting) throws IOException {
    	if (replaceExisting) {
    		Files.move(srcFile, destPath, StandardCopyOption.REPLACE_EXISTING);
    	} else {
    		try {
    			Files.move(srcFile, destPath);
    		} catch (FileAlreadyExistsException x) {
				if (logger.isDebugEnabled()) {
					logger.debug("Move file already exist: " + destPath.toString());
				}
			}
    	}
    }
    
    /**
     * The URI must open an HTTP or HTTPS connection for the cast to succeed. Only codes 200, 201
     * and 202 are accepted, and any other code is logged and thrown as a plain Exception. The
     * reported content length, which is -1 when the server sends none, is passed on as the
     * expected total for the monitor.
     */
    public static void downloadFile(final FileDownload fileDownload) throws InterruptedException, Exception {
            
            if (logger.isDebugEnabled()) {
                logger.debug("download url: " + fileDownload.getUri() + " target: " + fileDownload.getDownloadFilePath());
            }
            
            URL url = fileDownload.getUri().toURL();
            final HttpURLConnection httpConnection = (HttpURLConnection)url.openConnection();
            httpConnection.setInstanceFollowRedirects(true);
            
            final int responseCode = httpConnection.getResponseCode();
            switch (responseCode) {
            case 200:
            case 201:
            case 202:

                final InputStream inputStream = httpConnection.getInputStream();
                
                final long contentLengthBytes = httpConnection.getContentLengthLong();
                streamToFilePath(fileDownload, contentLengthBytes, inputStream);
                break;
                
            default:
            	final Exception x = new Exception("Failed to get file with uri: " + fileDownload.getUri() + ", http code : " + responseCode);
            	logger.error(x.getMessage(), x);
                throw x;
            }
    }

	/**
	 * Writes the stream to the download's target path and reports each chunk to the optional
	 * monitor. If a write fails or the monitor asks to stop, the partial file is deleted. A stop
	 * surfaces as InterruptedException only after both streams have been closed.
	 */
	public static void streamToFilePath(final FileDownload fileDownload, final long contentLengthBytes, final InputStream inputStream) throws InterruptedException, Exception {
		
		if (inputStream == null) {
			final Exception x = new Exception("Response input stream is not set, uri: " + fileDownload.getUri());
			logger.error(x.getMessage(), x);
			throw x;
		}
        
        final ProgressMonitor monitor = fileDownload.getMonitor();
		
		final byte[] buffer = new byte[8192];
		boolean interrupted = false;
		
		// The target already exists as the temp file made by FileDownloadBuilder.build, and
		// CREATE_NEW would refuse it, so it is removed first.
		IOUtils.deleteIfExists(fileDownload.getDownloadFilePath());
        try (BufferedOutputStream bos = new BufferedOutputStream(Files.newOutputStream(fileDownload.getDownloadFilePath(), StandardOpenOption.CREATE_NEW))) {
            try (BufferedInputStream bis = new BufferedInputStream(inputStream)) {
                int bytesRead;
                long downloadedBytes = 0L;
                while ((bytesRead = bis.read(buffer)) != -1) {
                    bos.write(buffer, 0, bytesRead);
                    downloadedBytes += bytesRead;
                    
                    if (monitor != null) {
                        // The monitor gets the chunk size, the running total and the expected
                        // total, e.g. (8192, 16384, 100000) after two full reads of a 100,000-byte
                        // body. The stop request is checked after every chunk.
                        monitor.setProgress(fileDownload, bytesRead, downloadedBytes, contentLengthBytes);
                        if (monitor.isInterrupted()) {
                            interrupted = true;
                            break;
                        }
                    }
                }
            }
        } catch (Exception x) {
            logger.error("Failed to download file: " + fileDownload.getUri(), x);
            // Deleting here means no partial file stays at the target path when the download
            // fails.
            IOUtils.deleteIfExists(fileDownload.getDownloadFilePath());
            throw x;
        }
        
        if (interrupted) {
            if (logger.isDebugEnabled()) {
                logger.error("Download of file '" + fileDownload.getUri() + "' is interrupted!");
            }
            IOUtils.deleteIfExists(fileDownload.getDownloadFilePath());
            throw new InterruptedException();
        }
	}
    
    /**
     * A null path is ignored, and an IOException is logged as a warning instead of being thrown,
     * so a failed delete does not abort the calling cleanup.
     */
    public static void deleteIfExists(final Path pathFile) {
        if (pathFile != null) {
            try {
                Files.deleteIfExists(pathFile);
            } catch (IOException x) {
                logger.warn("Failed to delete file: " + pathFile.toString(), x);
            }
        }
    }
    
    /**
     * Deletes the tree bottom-up: files in visitFile, and each directory in postVisitDirectory
     * once its children are gone. A path that does not exist is left alone, and other errors
     * propagate.
     */
    public static void deleteDirectoryIfExists(final Path dir) throws IOException {

		if (Files.exists(dir)) {
			Files.walkFileTree(dir, new SimpleFileVisitor<Path>() {
				@Override
				public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs) throws IOException {
					if (logger.isDebugEnabled()) {
						logger.debug(String.format("Deleting file %s", file));
					}
					Files.delete(file);
					return FileVisitResult.CONTINUE;
				}

				@Override
				public FileVisitResult postVisitDirectory(final Path dir, final IOException x) throws IOException {
					// x is the error from listing this directory, and rethrowing it stops the walk
					// instead of deleting a directory that may still hold entries.
					if (x != null) {
						throw x;
					}

					if (logger.isDebugEnabled()) {
						logger.debug(String.format("Deleting dir %s", dir));
					}

					// A directory that still reports entries is retried. After the first five
					// failures the method sleeps 50, 100, 150, 200 and 250 ms, and the sixth
					// failure is rethrown, which makes at most six attempts and 750 ms of waiting.
					int tries = 0;
					while (true) {
						try {
							Files.delete(dir);
							return FileVisitResult.CONTINUE;
						} catch (DirectoryNotEmptyException notEmpty) {
							if (++tries > 5) {
								throw notEmpty;
							}

							if (logger.isDebugEnabled()) {
								logger.debug(String.format("Failed to delete dir %s, try %d", dir, tries));
							}

							try {
								Thread.sleep(50 * tries);
							} catch (InterruptedException e) {
								Thread.currentThread().interrupt();
								throw notEmpty;
							}
						}
					}
				}
			});
		}
	}
    
    /**
     * Reads the file once through a DigestInputStream, which feeds every byte read into the SHA-1
     * digest. It then formats the 20-byte result as 40 lowercase hex characters; a byte of -1
     * prints as ff because %02x formats a Byte as unsigned.
     */
    public static String calculateSha1Hash(final Path filePath) throws Exception {
        
        final MessageDigest algorithm = MessageDigest.getInstance("SHA-1");
        try (DigestInputStream dis = new DigestInputStream(new BufferedInputStream(Files.newInputStream(filePath, StandardOpenOption.READ)), algorithm)) {
            // read through the digest stream till we hit the end
            while (dis.read() != -1);
        }
        
        final byte[] hash = algorithm.digest();
         
        try (Formatter formatter = new Formatter()) {
            for (byte b : hash) {
                formatter.format("%02x", b);
            }
            return formatter.toString();
        }
    }
    
    /**
     * Returns true only on an exact, case-sensitive match with the lowercase hex from
     * calculateSha1Hash, so an uppercase expected value fails. Any error, including an unreadable
     * file or a null expected hash, is logged and reported as false rather than thrown.
     */
    public static boolean tryCompareSha1Hash(final Path filePath, final String expectedSha1Hash) {

        try {
            final String calcSha1Hash = calculateSha1Hash(filePath);
            if (!expectedSha1Hash.equals(calcSha1Hash)) {
                if (logger.isDebugEnabled()) {
                    logger.debug("invalid hash value for file: " + filePath + ", expected: " + expectedSha1Hash + ", calculated: " + calcSha1Hash);
                }
                return false;
            }
            if (logger.isDebugEnabled()) {
                logger.debug("calculated hash value for file: " + filePath + ", sha1: " + calcSha1Hash + " matched successfully!");
            }
            
            return true;
            
        } catch (Exception x) {
            logger.warn(x.getMessage(), x);
            return false;
        }
    }
    
    /**
     * Writes UTF-8 and truncates any existing file, so the stored properties fully replace what
     * the file held before.
     */
    public static void saveProperties(final Properties props, final Path destPath, final String comment) throws IOException {
        
        try (Writer writer = Files.newBufferedWriter(destPath, Charset.forName("UTF-8"), StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING)) {
            props.store(writer, comment);
        }
    }
    
    /**
     * Reads with UTF-8 to match saveProperties, and a missing or unreadable file propagates as an
     * IOException.
     */
    public static Properties loadProperties(final Path propPath) throws IOException {
        
        final Properties props = new Properties();
        try (Reader reader = Files.newBufferedReader(propPath, Charset.forName("UTF-8"))) {
            props.load(reader);
            return props;
        }
    }
}
