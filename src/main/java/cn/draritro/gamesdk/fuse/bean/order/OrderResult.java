/*
 * Parses the order answer into an OrderResult whose data holds the order fields. Null or non-JSON
 * text gives null; valid JSON without a data object gives a result whose data is null, so callers
 * must check both.
 */
package cn.draritro.gamesdk.fuse.bean.order;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK server's order answer: the order under "data". Null when the answer is no JSON.
 */
public class OrderResult {

    public OrderData data;

    public static OrderResult parse(String json) {
        try {
            JSONObject answer = new JSONObject(json);
            OrderResult result = new OrderResult();
            JSONObject order = answer.optJSONObject("data");
            if (order != null) {
                result.data = new OrderData();
                // Missing order fields become empty strings, so an answer without product_id reads
                // as empty rather than null.
                result.data.orderId = order.optString("order_id");
                result.data.orderSign = order.optString("order_sign");
                result.data.notifyUrl = order.optString("notify_url");
                result.data.productId = order.optString("product_id");
            }
            return result;
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static class OrderData {
        public String orderId;
        public String orderSign;
        /** where the channel's pay result is noticed (PayOrderCache) */
        public String notifyUrl;
        /** the channel's product id, when the server maps one */
        public String productId;
    }
}
