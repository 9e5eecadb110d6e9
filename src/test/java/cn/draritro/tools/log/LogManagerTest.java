/*
 * Checks that RequestApi.uploadLog posts a multipart body holding the p and ts fields in base64
 * form, the task id, the user id and a file part named after the task. HostFuse is pointed at the
 * local SdkServer, and RequestApi.init runs before the upload.
 */
package cn.draritro.tools.log;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.draritro.gamesdk.base.util.Config;
import cn.draritro.gamesdk.fuse.http.HostFuse;
import cn.draritro.gamesdk.fuse.http.RequestApi;
import cn.draritro.gamesdk.server.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogManagerTest {

    @Test
    public void uploadLogSendsTheLogFileWithTheEncryptedBody() throws Exception {
        SdkServer server = SdkServer.start();
        server.reset();
        HostFuse.setBaseHost(server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        RequestApi.init(app, new Config());
        RequestApi.uploadLog(app, "100001", 7, 1);
        long end = System.currentTimeMillis() + 20000;
        // The upload finishes off the test thread, so the test polls for up to 20 s.
        while (server.uploadedLogs.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        String body = server.uploadedLogs.get(0);
        // (?s) lets .* cross the body's line breaks. p and ts must be runs of base64 characters at
        // least 24 and 100 long.
        assertTrue(body, body.matches("(?s).*name=\"p\"\r\n\r\n[A-Za-z0-9+/=]{24,}\r\n.*"));
        assertTrue(body, body.matches("(?s).*name=\"ts\"\r\n\r\n[A-Za-z0-9+/=]{100,}\r\n.*"));
        assertTrue(body, body.contains("name=\"task_id\"\r\n\r\n7\r\n"));
        assertTrue(body, body.contains("name=\"user_id\"\r\n\r\n100001\r\n"));
        // The file name follows the task id: task 7 gives log_7.log.
        assertTrue(body, body.contains("name=\"file\"; filename=\"log_7.log\""));
    }
}
