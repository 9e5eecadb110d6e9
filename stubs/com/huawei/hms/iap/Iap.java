/*
 * Stand-in for the Huawei HMS in-app purchase (IAP) SDK, which no registry serves. Billing needs
 * a signed-in HUAWEI ID account (else 60050, resolved by the sign-in screen). The purchase
 * "screen" is an Intent naming the product and payload; handed back to
 * parsePurchaseResultInfoFromIntent it answers UNPAID (60000, cancelled) unless a test has
 * called setPaid(true): then it answers 0 with the purchase (state 0), which stays owned until
 * consumed. Buying a product that is owned and not consumed fails with 60051.
 */
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Iap {

    public static final String ACTION_PURCHASE = "com.huawei.hms.iap.PURCHASE";
    public static final int SUCCESS = 0;
    public static final int NOT_SIGNED_IN = 60050;
    public static final int CANCELLED = 60000;
    public static final int PRODUCT_OWNED = 60051;
    public static final int NOT_OWNED = 1;

    private static boolean paid = false;
    /** Purchases paid and not yet consumed, as their JSON data. */
    private static final List<String> owned = new ArrayList<String>();

    private final Activity activity;

    private Iap(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns this class itself, where HMS IAP's getIapClient returns an IapClient.
     */
    public static Iap getIapClient(Activity activity) {
        return new Iap(activity);
    }

    /** For tests only: whether the purchase screen answers paid (default: unpaid). */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public Task<IsEnvReadyResult> isEnvReady() {
        if (HuaweiIdAuthManager.getSignedIn() == null) {
            Intent signIn = new HuaweiIdAuthService(activity).getSignInIntent();
            return Task.forException(new IapApiException(new Status(NOT_SIGNED_IN, signIn)));
        }
        return Task.forResult(new IsEnvReadyResult());
    }

    /**
     * Echoes the requested ids back with no prices or titles, where HMS IAP answers with the
     * store's product details.
     */
    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        return Task.forResult(new ProductInfoResult(new ArrayList<String>(req.getProductIds())));
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        synchronized (owned) {
            for (String data : owned) {
                if (req.getProductId().equals(optProductId(data))) {
                    return Task.forException(new IapApiException(new Status(PRODUCT_OWNED, null)));
                }
            }
        }
        Intent screen = new Intent(ACTION_PURCHASE)
                .putExtra("productId", req.getProductId())
                .putExtra("developerPayload", req.getDeveloperPayload());
        return Task.forResult(new PurchaseIntentResult(new Status(SUCCESS, screen)));
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        if (!paid || !ACTION_PURCHASE.equals(data.getAction())) {
            return new PurchaseResultInfo(CANCELLED, null, null);
        }
        try {
            String purchase = new JSONObject()
                    .put("orderId", UUID.randomUUID().toString())
                    .put("productId", data.getStringExtra("productId"))
                    .put("developerPayload", data.getStringExtra("developerPayload"))
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("purchaseState", 0)
                    .toString();
            synchronized (owned) {
                owned.add(purchase);
            }
            return new PurchaseResultInfo(SUCCESS, purchase, signature(purchase));
        } catch (Exception e) {
            return new PurchaseResultInfo(CANCELLED, null, null);
        }
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        synchronized (owned) {
            for (String data : owned) {
                try {
                    if (new InAppPurchaseData(data).getPurchaseToken().equals(req.getPurchaseToken())) {
                        owned.remove(data);
                        return Task.forResult(new ConsumeOwnedPurchaseResult());
                    }
                } catch (Exception ignored) {
                }
            }
        }
        return Task.forException(new IapApiException(new Status(NOT_OWNED, null)));
    }

    /**
     * Ignores the request's price type and returns every unconsumed purchase made in this process,
     * since owned lives only in memory; HMS IAP filters by price type and keeps purchases on its
     * servers across restarts.
     */
    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        List<String> data = new ArrayList<String>();
        List<String> signatures = new ArrayList<String>();
        synchronized (owned) {
            for (String purchase : owned) {
                data.add(purchase);
                signatures.add(signature(purchase));
            }
        }
        return Task.forResult(new OwnedPurchasesResult(data, signatures));
    }

    /** The stand-in store holds no signing key: a purchase's "signature" only names it. */
    private static String signature(String purchase) {
        return "unsigned:" + purchase.hashCode();
    }

    private static String optProductId(String purchase) {
        try {
            return new JSONObject(purchase).optString("productId");
        } catch (Exception e) {
            return null;
        }
    }
}
