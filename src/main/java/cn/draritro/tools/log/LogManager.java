/*
 * Answers a server's request for the app's log. On a ThreadManager thread it dumps logcat to a
 * file in the cache folder, encrypts the request body with a fresh 16-character AES key, wraps
 * that key with RSA, and posts everything as one multipart form. The steps depend on their order:
 * the log file must be written before post reads it, and the same key encrypts p and, once
 * RSA-wrapped, becomes ts. Every failure is only logged; the caller gets no result.
 */
package cn.draritro.tools.log;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import cn.draritro.tools.AesUtil;
import cn.draritro.tools.FileUtils;
import cn.draritro.tools.StrUtils;
import cn.draritro.tools.thread.ThreadManager;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.json.JSONObject;

/**
 * Uploads the app's log on the server's request.
 */
public class LogManager {

    private static final String TAG = "kkk_tools_log";

    /**
     * Collects this process's log (the whole buffer when uploadType is 1, else its last 1000
     * lines) into a file and posts it, on a background thread, to url as multipart form data:
     * the request body encrypted as p/ts (AES with a random key, the key RSA-encrypted with the
     * given public key, Base64 X.509), task_id, user_id and the file.
     */
    public static void uploadFile(final Context context, final int uploadType, final String taskId,
                                  final String url, final String userId, final JSONObject requestBody,
                                  final String publicKey) {
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // One file per task id under cache/kkk_log; writeStringToFile makes the folder
                    // and replaces an earlier file with the same id.
                    File file = new File(new File(context.getCacheDir(), "kkk_log"), "log_" + taskId + ".log");
                    FileUtils.writeStringToFile(readLog(uploadType), file.getAbsolutePath(), false, null);
                    // Sixteen ASCII letters and digits make 16 bytes of key material, and a new
                    // key is made for every upload.
                    String key = StrUtils.getRandomString(16);
                    String p = new AesUtil().getEncString(requestBody.toString(), key);
                    String ts = rsaEncrypt(key, publicKey);
                    int code = post(url, new String[][]{{"p", p}, {"ts", ts}, {"task_id", taskId},
                            {"user_id", userId == null ? "" : userId}}, file);
                    Log.d(TAG, "upload log, http " + code);
                } catch (Exception e) {
                    Log.e(TAG, "upload log failed: " + e);
                }
            }
        });
    }

    private static String readLog(int uploadType) {
        Process process = null;
        try {
            // -d dumps the buffer and exits instead of following it, and -v time adds a timestamp
            // to each line; -t 1000 keeps only the last 1000 lines.
            String[] cmd = uploadType == 1
                    ? new String[]{"logcat", "-d", "-v", "time"}
                    : new String[]{"logcat", "-d", "-v", "time", "-t", "1000"};
            process = Runtime.getRuntime().exec(cmd);
            // Reading to the end returns because logcat -d exits after its dump, which closes the
            // stream.
            return new String(FileUtils.readAll(process.getInputStream()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // No log reader on this system: the file goes up empty.
            return "";
        } finally {
            if (process != null) {
                // destroy ends the child process in every case, including after a failed read.
                process.destroy();
            }
        }
    }

    private static String rsaEncrypt(String text, String publicKey) throws Exception {
        // The key arrives as Base64 of an X.509 SubjectPublicKeyInfo. PKCS#1 v1.5 padding limits
        // the plaintext to the key size minus 11 bytes, for example 245 bytes for a 2048-bit key,
        // well above the 16-byte AES key.
        PublicKey key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // NO_WRAP keeps the Base64 on one line, so it goes into a form field unchanged.
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    private static int post(String url, String[][] fields, File file) throws Exception {
        // The current time in milliseconds makes the boundary different for each request. Every
        // part opens with "--" plus the boundary, and the body closes with "--", the boundary and
        // "--".
        String boundary = "----kkk" + System.currentTimeMillis();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        OutputStream out = null;
        InputStream in = null;
        try {
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            out = conn.getOutputStream();
            StringBuilder sb = new StringBuilder();
            for (String[] field : fields) {
                // Each text field becomes its own part: a name header, a blank line, then the
                // value, with CRLF line ends as multipart requires.
                sb.append("--").append(boundary).append("\r\n")
                        .append("Content-Disposition: form-data; name=\"").append(field[0]).append("\"\r\n\r\n")
                        .append(field[1]).append("\r\n");
            }
            sb.append("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(file.getName())
                    .append("\"\r\nContent-Type: text/plain\r\n\r\n");
            out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
            // readBytes gives null when the file cannot be read; the file part then goes up with
            // an empty body.
            byte[] bytes = FileUtils.readBytes(file);
            if (bytes != null) {
                out.write(bytes);
            }
            out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            // getResponseCode sends the request and waits for the reply. Below 400 the body is in
            // getInputStream, from 400 up in the error stream, which may be null.
            int code = conn.getResponseCode();
            in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                Log.d(TAG, new String(FileUtils.readAll(in), StandardCharsets.UTF_8));
            }
            // The code is returned for error replies too; uploadFile only logs it.
            return code;
        } finally {
            FileUtils.close(out);
            FileUtils.close(in);
            conn.disconnect();
        }
    }
}
