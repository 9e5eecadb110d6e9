/*
 * Small file helpers built on Java streams. Text is written as bytes (UTF-8 by default) and read
 * back as UTF-8, and the cache helpers only place a name under the app's cache folder before
 * calling these. Failures become false or null rather than exceptions, except in readAll, which
 * passes read errors to its caller. Every stream opened here is closed through close, which
 * ignores errors. The class also checks whether a permission is held.
 */
package cn.draritro.tools;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    public static boolean hasPermission(Context context, String permission) {
        // checkCallingOrSelfPermission grants when either this app or the process calling in over
        // IPC holds the permission; outside an IPC call it checks this app only.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Writes the text to that file in the app's cache folder, replacing it.
     */
    public static boolean write2AppCache(Context context, String fileName, String content) {
        return writeStringToFile(content, new File(context.getCacheDir(), fileName).getAbsolutePath(), false, null);
    }

    /**
     * The text of that file in the app's cache folder, null when it is absent.
     */
    public static String get2AppCache(Context context, String fileName) {
        File file = new File(context.getCacheDir(), fileName);
        // isFile keeps a folder of that name, or a missing file, from being read; a read failure
        // still gives null through readFile.
        return file.isFile() ? readFile(file.getAbsolutePath()) : null;
    }

    /**
     * Writes or appends the text, making missing folders. A null charset means UTF-8.
     */
    public static boolean writeStringToFile(String content, String path, boolean append, String charset) {
        // Null content is refused before any file is touched, so an existing file stays as it was.
        if (content == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            File file = new File(path);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                // The result of mkdirs is not looked at; if the folder still cannot be made, the
                // stream constructor below throws and the method returns false.
                dir.mkdirs();
            }
            out = new FileOutputStream(file, append);
            // An unknown charset name throws UnsupportedEncodingException, which is caught below
            // as false; by then the file is already open, and it has been emptied unless
            // appending.
            out.write(charset == null ? content.getBytes(StandardCharsets.UTF_8) : content.getBytes(charset));
            out.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on success and on failure alike; out is still null if the constructor threw,
            // which close accepts.
            close(out);
        }
    }

    /**
     * The file's text (UTF-8), null when it cannot be read.
     */
    public static String readFile(String path) {
        byte[] bytes = readBytes(new File(path));
        // readBytes already reports every failure as null, so only decoding is left; bytes that
        // are not valid UTF-8 are replaced, not rejected.
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * The file's bytes, null when it cannot be read.
     */
    public static byte[] readBytes(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return readAll(in);
        } catch (Exception e) {
            return null;
        } finally {
            close(in);
        }
    }

    public static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads in 8 KB blocks until read returns -1, so a 20000-byte stream takes reads of 8192,
        // 8192 and 3616. The stream is not closed here; the caller owns it.
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
            }
        }
    }
}
