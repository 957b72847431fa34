/*
 * A single operation that downloads the given file and may be interrupted.
 */
package com.melmetra.login.resolver;

import com.melmetra.login.util.FileDownload;

public interface StreamingDownloader
{
   void download(FileDownload fileDownload) throws InterruptedException, Exception;
}
