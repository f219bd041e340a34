/*
 * Static helpers for local files: reading a file into memory up to a byte cap, resolving a
 * playlist-relative path against the file that names it, recognizing file: URLs, checking
 * existence and trailing separators, and querying external storage state. IOExceptions from reads
 * are rethrown unchecked through sneakyThrow rather than declared, so callers see them as runtime
 * failures.
 */
package com.mivorio.dev315366.app310068;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtils {
    static ByteArrayInputStream readFile(String path, int maxBytes) {
        if (path == null) {
            return null;
        }
        // try-with-resources closes the file even when readBytes throws; a null path returns null
        // before any stream is opened.
        try (FileInputStream input = new FileInputStream(path)) {
            return new ByteArrayInputStream(readBytes(input, maxBytes));
        } catch (IOException e) {
            // A missing file arrives here as FileNotFoundException and leaves the method
            // undeclared.
            throw sneakyThrow(e);
        }
    }

    public static String resolvePath(String relativeFile, String absoluteFile) {
        if (relativeFile == null) {
            return "";
        }
        // A file: URL is already absolute, so it is returned as given rather than joined to a
        // directory.
        if (isFileUrl(relativeFile)) {
            return relativeFile;
        }
        String parentDirectory = "";
        if (absoluteFile != null) {
            int lastSeparator = absoluteFile.lastIndexOf(File.separator);
            // Requires the separator past index 0, so "/list.m3u" yields no parent; with
            // "/x/list.m3u" and "a.mp3" the separator sits at 2, the parent is "/x" and the result
            // is "/x/a.mp3".
            if (lastSeparator > 0) {
                parentDirectory = absoluteFile.substring(0, lastSeparator);
            }
        }
        // A null absoluteFile or one with no usable parent gives "", not the bare relative name.
        return (parentDirectory == null || parentDirectory.length() <= 0)
                ? ""
                : parentDirectory + File.separator + relativeFile;
    }

    public static boolean isExternalStorageReadable() {
        String mediaState = Environment.getExternalStorageState();
        // Readable covers both mounted states, while isExternalStorageWritable below accepts only
        // the fully mounted one.
        return Environment.MEDIA_MOUNTED.equals(mediaState) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(mediaState);
    }

    public static boolean isFileUrl(String path) {
        // The length check keeps substring(0, 5) in range; the prefix test ignores case.
        return path != null && path.length() > 4 && "file:".equalsIgnoreCase(path.substring(0, 5));
    }

    private static byte[] readBytes(InputStream input, int maxBytes) {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] data = new byte[8192];
            while (true) {
                int bytesRead = input.read(data);
                if (bytesRead == -1) {
                    break;
                }
                buffer.write(data, 0, bytesRead);
                // A maxBytes of 0 or less reads to end of stream; the cap is tested only after a
                // chunk is written, so the result can overshoot by up to one 8192-byte read, e.g.
                // a cap of 10000 may return 16384 bytes.
                if (maxBytes > 0 && buffer.size() >= maxBytes) {
                    break;
                }
            }
            return buffer.toByteArray();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean fileExists(String path) {
        if (path == null || path.length() <= 0) {
            return false;
        }
        return new File(path.replaceFirst("file://", "/")).exists();
    }

    public static String appendSeparator(String path) {
        if (path == null) {
            return File.separator;
        }
        // An empty path gives lastIndexOf -1, which equals length - 1, so "" comes back unchanged
        // rather than as a separator.
        if (path.lastIndexOf(File.separatorChar) != path.length() - 1) {
            path = path + File.separator;
        }
        return path;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates as is; the method never
        // returns, and its RuntimeException return type only lets callers write "throw
        // sneakyThrow(e)".
        throw (T) thrown;
    }
}
