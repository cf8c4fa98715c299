/*
 * Downloads a URL into a file as a background task. The body goes first to a temporary file next
 * to the destination, with a .dwnld suffix, and that file is renamed to the destination path only
 * after the whole body has been copied. The oldest files in the cache directory are deleted until
 * its total size fits the cache limit: before copying when the server gives a length, after
 * copying when it does not. A known length also sets progress and max for a progress bar;
 * otherwise progress stays indeterminate. deliverResult then opens the file or shows an error on
 * the DownloadFileActivity.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.app.Activity;
import android.util.Log;

import com.dalralia.android.common.adl.ui.datatable.ApiException;
import com.dalralia.android.common.errors.ErrorMessages;
import com.dalralia.android.common.errors.HttpRequests;
import com.dalralia.android.common.errors.StoreException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.xml.sax.SAXException;

final class FileDownloadTask extends BackgroundTask {
    private String url;
    private String destinationPath;
    private File cacheDirectory;
    private File destinationFile;

    public FileDownloadTask(File cacheDirectory, String url, String destinationPath) {
        this.cacheDirectory = cacheDirectory;
        this.url = url;
        this.destinationPath = destinationPath;
    }

    @Override
    public final void run() throws ApiException, IOException, ParserConfigurationException, JSONException, SAXException, StoreException {
        // Download the file into a temporary file first
        File tempFile = null;
        try {
            // Until the rename succeeds, this temp file is deleted by the outer finally block on
            // any failure.
            tempFile = new File(destinationPath + ".dwnld");
            Log.d(DownloadFileActivity.TAG, "Download starting: " + url);
            HttpEntity entity = HttpRequests.fetchEntity(url);
            long contentLength = entity.getContentLength();
            InputStream in = entity.getContent();
            try {
                FileOutputStream out = new FileOutputStream(tempFile);
                try {
                    byte[] buf = new byte[4*1024];
                    // HttpEntity.getContentLength is negative when the length is unknown, for
                    // example with a chunked response, so the body is streamed with a running size
                    // check instead.
                    if (contentLength < 0) {
                        long copied = 0;
                        while (true) {
                            int n = in.read(buf);
                            if (n < 0)
                                break;
                            copied += n;
                            out.write(buf, 0, n);
                            // The size check runs after the write, so up to one more 4 KiB buffer
                            // past the limit reaches the temp file before the exception; the temp
                            // file is then deleted.
                            if (copied > MAX_REMOTE_FILE_SIZE)
                                throw new StoreException("File is too large");
                        }
                        out.flush();

                        // The file size is unknown: size 0 deletes the oldest files while the
                        // usage of the directory is over the max
                        makeRoom(0);
                    }
                    else {
                        // The length is known, make sure to have enough space by deleting the
                        // oldest files
                        if (contentLength > MAX_REMOTE_FILE_SIZE)
                            throw new StoreException("File is too large");
                        // Room is made for the full expected size before any byte is written; for
                        // example, with 500 MiB cached and a 20 MiB download, the oldest files go
                        // until the cached total plus 20 MiB is at most 512 MiB.
                        makeRoom(contentLength);

                        setProgress(0);
                        // The int cast cannot overflow because contentLength has just been capped
                        // at 128 MiB.
                        setMax((int)contentLength);
                        long total = 0;
                        while (total < contentLength) {
                            long toRead = contentLength - total;
                            if (toRead > buf.length)
                                toRead = buf.length;
                            // Each read asks for no more than the bytes still expected, so copying
                            // stops at the announced length even if the stream has more.
                            int n = in.read(buf, 0, (int)toRead);
                            if (n < 0)
                                throw new IOException("Stream was prematurely closed.  Read" + total + " bytes.  Expected " + contentLength + " bytes.");
                            out.write(buf, 0, n);
                            // Progress is set before total grows, so it lags by one chunk; once
                            // the task is finished, getProgress reports max instead.
                            setProgress((int)total);
                            total += n;
                        }
                    }
                } finally {
                    try { out.close(); } catch (IOException ioe2) {}
                }
            }
            finally {
                try { in.close(); } catch (IOException ioe) {}
            }

            // Rename the file
            destinationFile = new File(destinationPath);
            // File.renameTo reports failure by returning false rather than throwing, so it is
            // turned into an IOException here.
            if (!tempFile.renameTo(destinationFile))
                throw new IOException("Cannot rename file: " + tempFile.getAbsolutePath());
            // Nulling tempFile tells the finally block that the file was renamed and must be kept.
            tempFile = null;
            Log.d(DownloadFileActivity.TAG, "Download completed");
        }
        finally {
            // Make sure the temp file is deleted on error
            if (tempFile != null)
                tempFile.delete();
        }
    }

    @Override
    public final void deliverResult(Activity activity) {
        DownloadFileActivity dfa = (DownloadFileActivity)activity;
        if (getError() == null) {
            DownloadFileActivity.hideMessage(dfa);
            // destinationFile is assigned before the rename, and any failure there sets an error,
            // so it is non-null on this branch.
            dfa.openFile(destinationFile);
        }
        else {
            String msg = ErrorMessages.getUserMessage(getError());
            DownloadFileActivity.displayMessage(dfa, msg);
        }
    }

    /**
     * Sums the sizes of the files listed in the cache directory. It then deletes the file with the
     * smallest lastModified, relisting the directory each pass, until the total plus size fits
     * MAX_CACHE_SIZE. For example, files of 300, 200 and 100 MiB with size 0 give 600 > 512; if
     * the 300 MiB file is oldest, it is deleted and 300 fits.
     */
    private void makeRoom(long size) {
        File[] files = cacheDirectory.listFiles();
        long totalLength = 0;
        for (File file: files)
            totalLength += file.length();
        // The totalLength > 0 test ends the loop once every counted byte has been subtracted, so a
        // request larger than the limit on its own stops there.
        while (totalLength > 0 && totalLength + size > MAX_CACHE_SIZE) {
            // Get the oldest file
            File oldest = null;
            // On equal timestamps, the first file listed is kept as the oldest.
            for (File file: cacheDirectory.listFiles())
                if (oldest == null || oldest.lastModified() > file.lastModified())
                    oldest = file;
            if (oldest != null) {
                totalLength -= oldest.length();
                oldest.delete();
            }
            else
                break; // cannot get the oldest file
        }
    }

    /** Max size in bytes of the remote file that will be returned to the user */
    private static final int MAX_REMOTE_FILE_SIZE = 128*1024*1024; // 128M

    /** Max size in bytes of all cache files */
    private static final int MAX_CACHE_SIZE = 512*1024*1024; // 512M
}
