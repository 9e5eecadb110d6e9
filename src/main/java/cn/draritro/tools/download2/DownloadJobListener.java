package cn.draritro.tools.download2;

/**
 * A download's reports, delivered on the main thread.
 */
public interface DownloadJobListener {

    /**
     * Bytes of the file received so far (earlier sessions included).
     */
    void onDownloading(DownloadJob downloadJob, long downloadSize);

    /**
     * One of DownloadJob's STATE_ values.
     */
    void onDownloadStateChanged(DownloadJob downloadJob, int newState);
}
