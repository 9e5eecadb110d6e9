/*
 * Value object for one cached media order: the row MediaOrderDbUtils stores and PollingUtils
 * updates. Only queryCount and status change after construction, and those two fields are written
 * back to the database on each poll.
 */
package cn.draritro.gamesdk.fuse.media;

/**
 * 缓存订单: an order made while media tracking is on, kept (MediaOrderDbUtils) and polled
 * (PollingUtils) until the SDK server reports it paid, so the media platform hears of the payment.
 */
public class CacheOrderInfo {

    private String orderId;
    private String price;
    /** when the order was made (ms, as text) */
    private String createTime;
    /** how often its status has been asked */
    private int queryCount;
    /** 0 not paid yet, 1 paid */
    private int status;

    public CacheOrderInfo(String orderId, String price, String createTime, int queryCount, int status) {
        this.orderId = orderId;
        this.price = price;
        this.createTime = createTime;
        this.queryCount = queryCount;
        this.status = status;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPrice() {
        return price;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getQueryCount() {
        return queryCount;
    }

    public void setQueryCount(int queryCount) {
        this.queryCount = queryCount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * 订单轮询结果: the order was found paid.
     */
    public interface CacheOrderCallback {
        /**
         * PollingUtils calls this at most once per polling run, after the order has been set to
         * status 1 and already deleted from the cache.
         */
        void onOrderFinish(CacheOrderInfo orderInfo);
    }
}
