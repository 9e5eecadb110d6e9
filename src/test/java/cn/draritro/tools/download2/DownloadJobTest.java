package cn.draritro.tools.download2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import cn.draritro.gamesdk.server.SdkServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadJobTest {

    private SdkServer server;
    private Application app;
    private byte[] apk;
    private final List<Integer> states = new ArrayList<>();
    private final List<Long> sizes = new ArrayList<>();

    @Before
    public void setUp() {
        server = SdkServer.start();
        server.reset();
        app = RuntimeEnvironment.getApplication();
        apk = new byte[100 * 1024];
        for (int i = 0; i < apk.length; i++) {
            // The byte at each position is (i * 31) cut to a byte, so content varies with
            // position. A resume from the wrong offset would fail the byte-for-byte comparison.
            apk[i] = (byte) (i * 31);
        }
        server.putFile("game.apk", apk);
    }

    private DownloadJob run(String url, File file) throws Exception {
        DownloadJob job = new DownloadJob(app, url, file, 1);
        job.setDownloadJobListener(new DownloadJobListener() {
            @Override
            public void onDownloading(DownloadJob downloadJob, long downloadSize) {
                sizes.add(downloadSize);
            }

            @Override
            public void onDownloadStateChanged(DownloadJob downloadJob, int newState) {
                states.add(newState);
            }
        });
        job.start();
        long end = System.currentTimeMillis() + 20000;
        // The listener is called through the main looper, so idling lets it run. The loop gives up
        // after 20 s.
        while (System.currentTimeMillis() < end && !states.contains(4) && !states.contains(5)) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return job;
    }

    @Test
    public void resumesWhatAnEarlierRunLeft() throws Exception {
        File file = new File(app.getFilesDir(), "apks/resume.apk");
        file.getParentFile().mkdirs();
        // Leaves the first 40000 bytes in the .tmp file, as an earlier run that stopped partway
        // would.
        Files.write(new File(file.getPath() + ".tmp").toPath(), Arrays.copyOf(apk, 40000));
        run(server.fileUrl("game.apk"), file);
        assertEquals(Arrays.asList(1, 2, 4), states);
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // The first progress report is already above 40000, so the kept part was counted, not
        // fetched again.
        assertTrue(sizes.get(0) > 40000);
    }

    @Test
    public void aRefusedRangeDropsTheKeptPart() throws Exception {
        File file = new File(app.getFilesDir(), "apks/refused.apk");
        File tmp = new File(file.getPath() + ".tmp");
        file.getParentFile().mkdirs();
        // The .tmp file is one byte longer than the 102400-byte payload, so resuming asks for a
        // range that starts past the file's end.
        Files.write(tmp.toPath(), new byte[apk.length + 1]);
        run(server.fileUrl("game.apk"), file);
        assertEquals(Arrays.asList(1, 5), states);
        // After the refusal neither the kept part nor the target file remains.
        assertFalse(tmp.exists());
        assertFalse(file.exists());
    }
}
