/*
 * Runs one URL-to-file download on a ThreadManager thread and reports to a listener on the main
 * thread. start() moves the job to WAITING and queues download(), which connects, fixes the sizes,
 * streams into the .tmp file and renames it when complete. The state fields are volatile because
 * the worker writes them while getProgress and start() read them from other threads. pause() only
 * raises a flag that the loop checks after each block. That check and start() share the job's
 * lock, so a start() that withdraws a pause cannot be lost.
 */
package cn.draritro.tools.download2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.draritro.tools.FileUtils;
import cn.draritro.tools.thread.ThreadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL to a file. The bytes go to "<file>.tmp", renamed to the file when complete, so the
 * file exists only whole. pause() stops after the current block; start() again resumes from what
 * the .tmp holds (HTTP Range), or starts over when the server does not resume.
 */
public class DownloadJob {

    /**
     * These values are kept in state and passed to onDownloadStateChanged; only WAITING and
     * DOWNLOADING count as running for start().
     */
    public static final int STATE_NEW = 0;
    public static final int STATE_WAITING = 1;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_DONE = 4;
    public static final int STATE_FAILED = 5;

    private final Context context;
    private final String url;
    private final File file;
    private final int id;
    private int type;
    private String name;
    private DownloadJobListener listener;
    /**
     * Every callback is posted through a main-looper Handler, so the listener may touch views and
     * receives reports in the order they were posted.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile int state = STATE_NEW;
    private volatile boolean pauseRequested;
    private volatile long downloadedSize;
    /**
     * -1 means the size is unknown; download() sets it from each response.
     */
    private volatile long totalSize = -1;

    public DownloadJob(Context context, String url, File file, int id) {
        this.context = context;
        this.url = url;
        this.file = file;
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDownloadJobListener(DownloadJobListener listener) {
        this.listener = listener;
    }

    /**
     * Percent of the file received, 0 while the size is unknown.
     */
    public int getProgress() {
        // DONE always reads as 100, even when the server never sent a length.
        if (state == STATE_DONE) {
            return 100;
        }
        // Multiplying before dividing keeps whole percents, and long arithmetic avoids overflow
        // for large files. For example, 750000 of 1000000 bytes gives 75.
        return totalSize > 0 ? (int) (downloadedSize * 100 / totalSize) : 0;
    }

    /**
     * Starts or resumes; while still running it only withdraws a pause not yet taken.
     */
    public synchronized void start() {
        // While a run is queued or active, no second worker is queued; clearing the flag cancels a
        // pause the loop has not yet acted on.
        if (state == STATE_WAITING || state == STATE_DOWNLOADING) {
            pauseRequested = false;
            return;
        }
        pauseRequested = false;
        // State is set before the task is queued and inside the lock, so a second start() right
        // after sees WAITING and does not queue a second worker.
        setState(STATE_WAITING);
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                download();
            }
        });
    }

    public void pause() {
        // Takes effect only at the next block the loop writes, so a pause during WAITING stops
        // after the first block. A pause while idle is cleared by the next start().
        pauseRequested = true;
    }

    private void download() {
        // The .tmp sits beside the file in the same folder, so renameTo stays within one file
        // system.
        File tmp = new File(file.getPath() + ".tmp");
        HttpURLConnection conn = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            // Bytes kept from an earlier session. For example, 400000 bytes are asked for again as
            // Range "bytes=400000-".
            long offset = tmp.isFile() ? tmp.length() : 0;
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(30 * 1000);
            if (offset > 0) {
                conn.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int code = conn.getResponseCode();
            // 206: the server resumes, and Content-Length covers only the rest, so the total is
            // offset plus length. For example, 400000 + 600000 gives 1000000. A length of -1
            // leaves the total unknown.
            if (code == HttpURLConnection.HTTP_PARTIAL) {
                long length = conn.getContentLength();
                totalSize = length >= 0 ? offset + length : -1;
            } else if (code == HttpURLConnection.HTTP_OK) {
                // 200: the server sent the whole file despite the Range, so counting restarts at 0
                // and the .tmp is overwritten, because append is false below.
                offset = 0;
                totalSize = conn.getContentLength();
            } else {
                // 416 is Range Not Satisfiable. Any other error code keeps the .tmp for the next
                // attempt.
                if (code == 416) {
                    // the kept part is not part of the file (any more): the next start begins anew
                    tmp.delete();
                }
                throw new java.io.IOException("HTTP " + code);
            }
            // Counting starts at the kept bytes, so progress and onDownloading include earlier
            // sessions.
            downloadedSize = offset;
            setState(STATE_DOWNLOADING);
            in = conn.getInputStream();
            // Appends only when resuming; a fresh start replaces any old .tmp.
            out = new FileOutputStream(tmp, offset > 0);
            byte[] buf = new byte[16 * 1024];
            int lastProgress = -1;
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                downloadedSize += n;
                // Reports only when the whole percent changes, so a large file posts about 100
                // size reports, not one for every 16 KB block. With an unknown size the progress
                // stays 0, and only the first block is reported.
                int progress = getProgress();
                if (progress != lastProgress) {
                    lastProgress = progress;
                    reportSize(downloadedSize);
                }
                // The unlocked read is a cheap test on every block. The second read under the lock
                // makes the decision atomic with start(), which may clear the flag at the same
                // moment. Returning keeps the .tmp for a resume, and the finally block closes the
                // streams.
                if (pauseRequested) {
                    synchronized (this) {
                        if (pauseRequested) {
                            setState(STATE_PAUSED);
                            return;
                        }
                    }
                }
            }
            // Closed before the rename so that every byte has reached the file; setting out to
            // null keeps the finally block from closing it twice.
            out.close();
            out = null;
            // When the server gave a length, a short stream fails and the .tmp keeps what arrived
            // for a resume. With an unknown length, any end of stream counts as complete.
            if (totalSize > 0 && downloadedSize < totalSize) {
                throw new java.io.IOException("incomplete " + downloadedSize + "/" + totalSize);
            }
            // The old file is removed first, because renameTo may not replace an existing target.
            file.delete();
            if (!tmp.renameTo(file)) {
                throw new java.io.IOException("cannot rename to " + file);
            }
            // Makes the size known after a download of unknown length, so the final report and
            // getProgress agree.
            totalSize = downloadedSize;
            reportSize(downloadedSize);
            setState(STATE_DONE);
        } catch (Exception e) {
            // Every failure ends here as FAILED, including HTTP errors, timeouts and a failed
            // rename; a later start() resumes from whatever the .tmp holds.
            Log.w("kkk_tools", "download failed: " + url + " " + e);
            setState(STATE_FAILED);
        } finally {
            FileUtils.close(in);
            FileUtils.close(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void setState(final int newState) {
        // state is written before the post, so getProgress and start() see the new state at once,
        // while the listener hears of it later on the main thread.
        state = newState;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the post runs, so a listener set or removed in the
                // meantime decides who hears the report.
                if (listener != null) {
                    listener.onDownloadStateChanged(DownloadJob.this, newState);
                }
            }
        });
    }

    private void reportSize(final long size) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDownloading(DownloadJob.this, size);
                }
            }
        });
    }
}
