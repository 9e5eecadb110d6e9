/*
 * Keeps an encrypted copy of the utma in a tiny PNG under the shared Pictures folder and reads the
 * newest one back. synUtma2Public first asks parseUtmaByLastModifyImage for the current value and
 * writes only when it differs. It then encrypts with AesUtil, wraps the text in a PNG through
 * buildPng and writeChunk, and saves it either as a plain file or through MediaStore. Reading runs
 * the other way: readLastImage picks the newest image, readTextChunk finds the utma text chunk and
 * AesUtil decrypts it. Both sides ask MediaStoreUtils.externalStorageLegacyEnable which storage
 * route to take.
 */
package cn.draritro.tools.mediastore;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import cn.draritro.tools.AesUtil;
import cn.draritro.tools.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * From Android 10 on, the device's shared copy of the utma is a small image in the shared
 * pictures ("Pictures/3kwan/utma_<time>.png"), since images outlive the app there and can be found
 * again after a reinstall. The encrypted utma sits in the PNG's "utma" text chunk. A reinstalled
 * app may not overwrite the old image, so each change adds a new one and the newest counts.
 */
public class DeviceIdImageUtils {

    /**
     * Folder under Pictures. Both publicDir and the MediaStore RELATIVE_PATH are built from it, so
     * the plain-file route and the MediaStore route point at the same place.
     */
    private static final String DIR = "3kwan";

    /**
     * Readers match only names starting with this. The writer follows it with
     * System.currentTimeMillis() and ".png".
     */
    private static final String PREFIX = "utma_";

    /**
     * Used for both encryption and decryption, so images written under a different key would no
     * longer give back the stored utma.
     */
    private static final String KEY = "gzzjyd20130722!@";

    /**
     * The standard eight-byte PNG file signature. buildPng writes it first, and readTextChunk
     * rejects any input that does not start with it.
     */
    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};

    /**
     * The utma of the newest such image, null when there is none or it cannot be read.
     */
    public static String parseUtmaByLastModifyImage(Context context) {
        // Every failure in reading, parsing or decrypting ends in the catch and becomes null, so
        // callers treat a broken image the same as no image.
        try {
            byte[] png = readLastImage(context);
            if (png == null) {
                return null;
            }
            String enc = readTextChunk(png, "utma");
            // A missing or empty chunk gives null without calling the decrypter.
            return TextUtils.isEmpty(enc) ? null : new AesUtil().getDesString(enc, KEY);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Adds an image holding the utma unless the newest one already holds it. Below Android 10 the
     * shared copy is UtmaUtils' file, so nothing is written.
     */
    public static void synUtma2Public(Context context, String utma) {
        if (Build.VERSION.SDK_INT < 29 || TextUtils.isEmpty(utma)) {
            return;
        }
        // A null read (no image, no permission, unreadable file) never equals the non-empty utma
        // here, so in those cases a new image is written.
        if (utma.equals(parseUtmaByLastModifyImage(context))) {
            return;
        }
        // The millisecond time in the name keeps successive writes from colliding on one name.
        String name = PREFIX + System.currentTimeMillis() + ".png";
        OutputStream out = null;
        try {
            // Encryption and PNG assembly happen before the branch, so both storage routes write
            // the same bytes.
            byte[] png = buildPng(new AesUtil().getEncString(utma, KEY));
            if (MediaStoreUtils.externalStorageLegacyEnable()) {
                // Without the write permission the method returns silently; the finally block
                // still runs with out still null.
                if (!FileUtils.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    return;
                }
                File dir = publicDir();
                // The result of mkdirs is ignored. If the folder cannot be made, the
                // FileOutputStream constructor throws and the catch logs it.
                dir.mkdirs();
                out = new FileOutputStream(new File(dir, name));
                out.write(png);
            } else {
                ContentResolver resolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                // The trailing slash matters: readLastImage matches RELATIVE_PATH with "=" against
                // this exact string.
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + DIR + "/");
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    return;
                }
                out = resolver.openOutputStream(uri);
                if (out != null) {
                    out.write(png);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit, including the early returns inside the try.
            FileUtils.close(out);
        }
    }

    /**
     * Plain-file counterpart of the MediaStore RELATIVE_PATH used in the other branch.
     */
    private static File publicDir() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), DIR);
    }

    /**
     * Returns the raw bytes of the newest utma image, or null when there is none, the folder is
     * unreadable or the read permission is missing.
     */
    private static byte[] readLastImage(Context context) throws Exception {
        if (MediaStoreUtils.externalStorageLegacyEnable()) {
            if (!FileUtils.hasPermission(context, "android.permission.READ_EXTERNAL_STORAGE")) {
                return null;
            }
            // listFiles gives null when the folder does not exist, which leaves last null and the
            // result null.
            File[] files = publicDir().listFiles();
            File last = null;
            if (files != null) {
                for (File f : files) {
                    // Newest lastModified wins, and equal times fall back to the larger name. For
                    // example, utma_17.png and utma_18.png with the same time pick utma_18.png.
                    if (f.getName().startsWith(PREFIX) && (last == null || f.lastModified() > last.lastModified()
                            || f.lastModified() == last.lastModified() && f.getName().compareTo(last.getName()) > 0)) {
                        last = f;
                    }
                }
            }
            return last == null ? null : FileUtils.readBytes(last);
        }
        ContentResolver resolver = context.getContentResolver();
        // Only the id column is fetched, and rows are ordered by DATE_MODIFIED descending, so the
        // first row is the newest match.
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.RELATIVE_PATH + "=? AND " + MediaStore.Images.Media.DISPLAY_NAME + " LIKE ?",
                new String[]{Environment.DIRECTORY_PICTURES + "/" + DIR + "/", PREFIX + "%"},
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // Builds the item's content URI from the row id in column 0.
            Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + cursor.getLong(0));
            InputStream in = resolver.openInputStream(uri);
            try {
                return in == null ? null : FileUtils.readAll(in);
            } finally {
                FileUtils.close(in);
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * A 1x1 grey PNG with a text chunk "utma" holding the value.
     */
    private static byte[] buildPng(String text) throws Exception {
        // Chunks go in the order the PNG format needs: signature, IHDR, then the text chunk, IDAT
        // and IEND.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(PNG_SIGNATURE);
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        // Width 1 and height 1, each a big-endian int. Then bit depth 8, colour type 0
        // (greyscale), and compression, filter and interlace methods 0.
        d.writeInt(1);
        d.writeInt(1);
        d.write(new byte[]{8, 0, 0, 0, 0});
        writeChunk(png, "IHDR", ihdr.toByteArray());
        // The tEXt body is the keyword, a NUL, then the text, all as Latin-1. readTextChunk splits
        // at the first NUL to get them back.
        writeChunk(png, "tEXt", ("utma\0" + text).getBytes(StandardCharsets.ISO_8859_1));
        Deflater deflater = new Deflater();
        // The single scanline is filter byte 0 plus one 8-bit grey sample. It is zlib-compressed,
        // as IDAT requires.
        deflater.setInput(new byte[]{0, (byte) 0x80});
        deflater.finish();
        byte[] buf = new byte[64];
        // Two input bytes compress to far fewer than 64, so one deflate call yields all of it, and
        // n is the compressed length.
        int n = deflater.deflate(buf);
        // Frees the deflater's native memory at once instead of waiting for finalisation.
        deflater.end();
        byte[] idat = new byte[n];
        System.arraycopy(buf, 0, idat, 0, n);
        writeChunk(png, "IDAT", idat);
        writeChunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    /**
     * Writes length, type, data, then a CRC-32 over type and data, all big-endian through
     * DataOutputStream.
     */
    private static void writeChunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] typeBytes = type.getBytes(StandardCharsets.ISO_8859_1);
        d.write(typeBytes);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        // The cast keeps the low 32 bits, which is the whole CRC.
        d.writeInt((int) crc.getValue());
    }

    /**
     * The text of the PNG's tEXt chunk with that keyword, null when absent or not a PNG.
     */
    private static String readTextChunk(byte[] png, String keyword) {
        if (png.length < 8) {
            return null;
        }
        for (int i = 0; i < 8; i++) {
            if (png[i] != PNG_SIGNATURE[i]) {
                return null;
            }
        }
        int pos = 8;
        // At least 8 bytes, length plus type, must remain before a chunk header is read.
        while (pos + 8 <= png.length) {
            // Big-endian 32-bit length, with each byte masked to stay unsigned.
            int len = ((png[pos] & 0xff) << 24) | ((png[pos + 1] & 0xff) << 16) | ((png[pos + 2] & 0xff) << 8) | (png[pos + 3] & 0xff);
            String type = new String(png, pos + 4, 4, StandardCharsets.ISO_8859_1);
            // A length with the top bit set reads as negative. A chunk whose data plus 4-byte CRC
            // runs past the end also stops the walk. For example, at pos 8 with len 13 the array
            // needs at least 33 bytes.
            if (len < 0 || pos + 12 + len > png.length) {
                return null;
            }
            if (type.equals("tEXt")) {
                String chunk = new String(png, pos + 8, len, StandardCharsets.ISO_8859_1);
                int zero = chunk.indexOf('\0');
                // zero > 0 skips chunks with an empty keyword. The first matching tEXt chunk wins,
                // and its CRC is not checked.
                if (zero > 0 && chunk.substring(0, zero).equals(keyword)) {
                    return chunk.substring(zero + 1);
                }
            }
            // Skips the 4-byte length, 4-byte type, the data and the 4-byte CRC.
            pos += 12 + len;
        }
        return null;
    }
}
