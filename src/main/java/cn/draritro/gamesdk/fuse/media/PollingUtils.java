/*
 * Polls each cached order on its own Handler. The runnable waits POLL_INTERVAL, raises and stores
 * the query count, and asks the server. It then reposts itself until the answer says paid or the
 * count reaches MAX_QUERY_COUNT. The polling set holds the ids in flight and is shared by the
 * runnables, finish and pausePolling. Removing an id from that set also makes any late answer for
 * it be ignored.
 */
package cn.draritro.gamesdk.fuse.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.draritro.gamesdk.base.entity.ResultInfo;
import cn.draritro.gamesdk.base.inter.IRequestCallback;
import cn.draritro.gamesdk.base.inter.ImplCallback;
import cn.draritro.gamesdk.fuse.http.RequestApi;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * 订单轮询: asks the SDK server (RequestApi.queryOrderStatus) every POLL_INTERVAL ms whether a cached
 * order is paid, on the looper of the thread that started it. A paid order leaves the cache and is
 * answered with onOrderFinish; after MAX_QUERY_COUNT unpaid answers the order is given up.
 */
public class PollingUtils {

    /**
     * With 60 queries, a fresh order is polled for at least 60 × 5 s = 5 minutes, plus the time
     * each answer takes.
     */
    public static final long POLL_INTERVAL = 5 * 1000;
    public static final int MAX_QUERY_COUNT = 60;

    private static PollingUtils instance;

    /**
     * add returning false here is what rejects a second polling run for the same order id.
     */
    private final Set<String> polling = new HashSet<>();
    private final List<Handler> handlers = new ArrayList<>();

    public static synchronized PollingUtils getInstance() {
        if (instance == null) {
            instance = new PollingUtils();
        }
        return instance;
    }

    public synchronized void executePolling(Context context, final CacheOrderInfo orderInfo, ImplCallback implCallback,
                                            final CacheOrderInfo.CacheOrderCallback callback) {
        // Null orders, orders with an empty id and orders already being polled are dropped without
        // any callback.
        if (orderInfo == null || TextUtils.isEmpty(orderInfo.getOrderId()) || !polling.add(orderInfo.getOrderId())) {
            return;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The handler runs on the calling thread's looper, or on the main looper when that thread
        // has none; the rounds keep running only while that looper does.
        final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        handlers.add(handler);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Kept so the answer can repost this same runnable for the next round.
                final Runnable next = this;
                // The count is raised and stored before asking, and it continues from the stored
                // value. An order restored at 58 goes to 59 and then 60, so it gets two more
                // queries; one restored at 60 gets one more query, then it finishes.
                orderInfo.setQueryCount(orderInfo.getQueryCount() + 1);
                MediaOrderDbUtils.updateData(appContext, orderInfo);
                RequestApi.queryOrderStatus(appContext, orderInfo.getOrderId(), new IRequestCallback() {
                    @Override
                    public void onResponse(ResultInfo resultInfo) {
                        // pausePolling or an earlier finish removed the id, so a late answer must
                        // neither repost nor call back.
                        if (!isPolling(orderInfo.getOrderId())) {
                            return;
                        }
                        if (isPaid(resultInfo)) {
                            Log.d("media_report", "订单已支付: " + orderInfo.getOrderId());
                            orderInfo.setStatus(1);
                            finish(appContext, orderInfo);
                            if (callback != null) {
                                callback.onOrderFinish(orderInfo);
                            }
                        } else if (orderInfo.getQueryCount() >= MAX_QUERY_COUNT) {
                            // An order that is given up is also deleted from the cache, so it is
                            // not polled again on the next start.
                            finish(appContext, orderInfo);
                        } else {
                            handler.postDelayed(next, POLL_INTERVAL);
                        }
                    }
                });
            }
        }, POLL_INTERVAL);
    }

    /**
     * Stops every polling (the game leaves); the unpaid orders stay cached for the next start.
     */
    public synchronized void pausePolling() {
        for (Handler handler : handlers) {
            // This drops any pending round. A request already sent still answers, and the
            // isPolling check discards that answer.
            handler.removeCallbacksAndMessages(null);
        }
        handlers.clear();
        polling.clear();
    }

    private synchronized boolean isPolling(String orderId) {
        return polling.contains(orderId);
    }

    private synchronized void finish(Context context, CacheOrderInfo orderInfo) {
        polling.remove(orderInfo.getOrderId());
        MediaOrderDbUtils.deleteData(context, orderInfo.getOrderId());
    }

    /**
     * The server's answer data is {"status": 1} once the order is paid.
     */
    private static boolean isPaid(ResultInfo resultInfo) {
        if (resultInfo == null || resultInfo.code != 0 || TextUtils.isEmpty(resultInfo.data)) {
            return false;
        }
        try {
            return new JSONObject(resultInfo.data).optInt("status") == 1;
        } catch (Exception e) {
            return false;
        }
    }
}
