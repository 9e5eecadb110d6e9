/*
 * Wraps Volley requests for the SDK and turns every reply, success or failure, into a ResultInfo
 * handed to the caller's IRequestCallback. postEncrypted is the main path: it AES-encrypts the
 * JSON body under a fresh 16-character key, RSA-encrypts that key, posts both as form fields p and
 * ts, and on reply decrypts the data field the same way in reverse. The other helpers send plain
 * GET or JSON POST requests or download images. Every request uses a 10-second initial timeout
 * with one retry and is queued through RequestQueueHolder, built on the application context.
 * buildErrorInfo gives every error listener one shape: code -1 with a JSON string in msg.
 */
package cn.draritro.gamesdk.fuse.http;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.draritro.gamesdk.base.cipher.AesTools;
import cn.draritro.gamesdk.base.cipher.RsaTools;
import cn.draritro.gamesdk.base.entity.ResultInfo;
import cn.draritro.gamesdk.base.inter.IRequestCallback;
import cn.draritro.gamesdk.base.util.Logger;
import cn.draritro.gamesdk.base.util.Utils;
import cn.draritro.gamesdk.base.util.log.LogMode;
import cn.draritro.gamesdk.base.util.log.RunLogManager;
import cn.draritro.gamesdk.fuse.util.TipsFuseDialog;
import cn.draritro.tools.encryption.Md5Utils;
import cn.draritro.tools.volley.VolleyRequest;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VolleyHttp {

    //auth认证弹框展示一次即可
    private static boolean authDialogShown = false;

    /**
     * 加密请求
     *
     * @param url
     * @param jsonObject
     * @param callback
     */
    public static void postEncrypted(final Context context, final String url, final JSONObject jsonObject, final IRequestCallback callback,LogMode usedModule) {
        // Adds ext_ad to the caller's own object when RequestApi.constants carries it. Any
        // exception while building or queueing is caught below, and then the callback is never
        // called.
        try {
            if(RequestApi.constants!=null&&RequestApi.constants.ext_ad !=null){
                // 广告需要的额外数据
                jsonObject.put("ext_ad",RequestApi.constants.ext_ad);
            }
            final String logLabel = RunLogManager.getRequestLabel(url);
            String logTag;
            // The timestamp only labels this request's log lines so a request and its response can
            // be matched.
            String randomTime = "" + System.currentTimeMillis();

            String pString = null;
            String tString = null;
            final StringBuffer sb = new StringBuffer();
            // A new key for each request; the server can recover it only from ts. The reply is not
            // decrypted with this key, since it carries its own ts.
            String random = randomString(16);
            // p is the AES ciphertext of the whole body, including common and ext_ad.
            pString = AesTools.encrypt(random, jsonObject.toString());
            pString = URLEncoder.encode(pString);
            sb.append("&p=" + pString);
            // The random key is RSA-encrypted with the public key from RsaTools and URL-encoded
            // like p.
            tString = RsaTools.encryptByPublicKey(random);
            tString = URLEncoder.encode(tString);
            sb.append("&ts=" + tString);

            logTag = "logTag " + randomTime + "：";
            Logger.logHandler("请求地址：" + url + "\n");
            Logger.logHandler("请求参数：" + jsonObject.toString() + "\n");
            Logger.d(usedModule,"请求参数：" + jsonObject.toString(),logLabel);
            Logger.d(usedModule, logTag + "url=" + url + sb.toString(),logLabel);
            // Volley reads these through the getParams override and sends them as the POST form
            // body.
            HashMap<String, String> params = new HashMap<>();
            params.put("p", pString);
            params.put("ts", tString);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    String responseString = (String) response;
                    ResultInfo resultInfo = new ResultInfo();
                    try {
                        if (!TextUtils.isEmpty(responseString)) {
                            JSONObject responseJson = new JSONObject(responseString);
                            // msg and code are required: a reply missing either throws, and the
                            // catch reports code -1 with a parse-error message.
                            resultInfo.msg = responseJson.getString("msg");
                            resultInfo.code = responseJson.getInt("code");
                            /**
                             * 返回401时弹框提示, 确认后退出应用
                             */
                            if (!authDialogShown&&resultInfo.code == 401 && context instanceof Activity) {
                                authDialogShown = true;
                                TipsFuseDialog tipsDialog = new TipsFuseDialog(context);//创建一个Dialog
                                tipsDialog.setContentText(resultInfo.msg);
                                tipsDialog.setRightText("确认");
                                tipsDialog.setRightListener(new View.OnClickListener() {
                                    @Override public void onClick(View view) {
                                        tipsDialog.dismiss();
                                        //退出
                                        ((Activity)context).finish();
                                        System.exit(0);
                                    }
                                });
                                tipsDialog.show();
                            }
                            // data is optional; when present it must be an object holding d and
                            // ts, which decryptResponse turns back into a plaintext string.
                            if (Utils.hasJsonKey(responseJson, "data")) {
                                resultInfo.data = decryptResponse(responseJson.getJSONObject("data"));
                            }
                        } else {
                            resultInfo.msg = "请求接口出错";
                            resultInfo.code = -1;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        resultInfo.msg = "解析数据出错";
                        resultInfo.code = -1;
                    }

                    Logger.logHandler("\n返回内容：" + resultInfo.toString());
                    Logger.d(usedModule, logTag + " postByVolley " + resultInfo.toString(), logLabel);
                    // callback is null for the calls whose replies are ignored, such as
                    // refreshToken and reportRoleInfo.
                    if (callback != null) {
                        callback.onResponse(resultInfo);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ResultInfo resultInfo = buildErrorInfo(error);
                    if (callback != null) {
                        callback.onResponse(resultInfo);
                    }
                }
            }) {

                @Override
                protected Map getParams() throws AuthFailureError {
                    return getParamMap();
                }

                protected HashMap<String, String> getParamMap() throws AuthFailureError {
                    return params;
                }
            };
            //设置超时，重连机制
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));
            // The queue is reached through the application context, so it does not hold on to an
            // Activity.
            RequestQueueHolder.getInstance(context.getApplicationContext()).addToRequestQueue(stringRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverse of the request scheme: ts is RSA-decrypted with the public key to get the AES key,
     * which then decrypts d. Any missing field or failed step throws into the caller's catch,
     * giving code -1.
     */
    private static String decryptResponse(JSONObject responseJson)throws Exception{
        String data = responseJson.getString("d");
        String tKey = responseJson.getString("ts");
        tKey = RsaTools.decryptByPublicKey(tKey);
        data = AesTools.decrypt(tKey, data);
        return data;
    }

    /**
     * 包裹一层json
     *
     * @param url
     * @param jsonObject
     * @param callback
     */
    public static void postJson(Context context, String url, JSONObject jsonObject,
            final IRequestCallback callback) {
        // Sends the JSON as the raw body with no encryption. Every successful reply becomes code 0
        // with the whole reply JSON as data, whatever fields it holds.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url,
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonResponse) {
                ResultInfo resultInfo = new ResultInfo();
                resultInfo.msg = "";
                resultInfo.code = 0;
                resultInfo.data = jsonResponse.toString();
                if (callback != null) {
                    callback.onResponse(resultInfo);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ResultInfo resultInfo = buildErrorInfo(error);
                if (callback != null) {
                    callback.onResponse(resultInfo);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");

                return headers;
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));
        RequestQueueHolder.getInstance(context.getApplicationContext()).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * GET with no body and no encryption; the caller parses the raw text itself, as fetchHost
     * does.
     */
    public static void getString(Context context, String url,final IRequestCallback callback,LogMode usedModule) {
        Logger.d(usedModule,"url："+url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                String responseString = (String) response;
                ResultInfo resultInfo = new ResultInfo();
                resultInfo.msg = "";
                resultInfo.code = 0;
                resultInfo.data = responseString;
                if (callback != null) {
                    callback.onResponse(resultInfo);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ResultInfo resultInfo = buildErrorInfo(error);
                if (callback != null) {
                    callback.onResponse(resultInfo);
                }
            }
        });
        //禁用缓存
        stringRequest.setShouldCache(false);
        //设置超时，重连机制
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));
        RequestQueueHolder.getInstance(context.getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * 包裹一层json
     *
     * @param url
     * @param jsonObject
     * @param callback
     */
    public static void postSignedJson(Context context, String url, final JSONObject jsonObject,
            final IRequestCallback callback) {
        // Maps the reply's error, err_msg and result fields onto code, msg and data; if any of
        // them is missing the result is code -1.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url,
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonResponse) {
                ResultInfo resultInfo = new ResultInfo();
                try{
                    resultInfo.code = jsonResponse.getInt("error");
                    resultInfo.msg = jsonResponse.getString("err_msg");
                    resultInfo.data = jsonResponse.getString("result");
                    Log.d("media_report",  "返回参数:" + resultInfo.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    resultInfo.msg = "解析数据出错";
                    resultInfo.code = -1;
                }
                if (callback != null) {
                    callback.onResponse(resultInfo);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ResultInfo resultInfo = buildErrorInfo(error);
                if (callback != null) {
                    callback.onResponse(resultInfo);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Authorization is the MD5 of the body text followed by a fixed suffix, recomputed
                // each time Volley asks for the headers.
                String auth = Md5Utils.encodeByMD5(jsonObject.toString() + "SIGN_SECRET_PLACEHOLDER");
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                headers.put("Authorization", auth);
                return headers;
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));
        RequestQueueHolder.getInstance(context.getApplicationContext()).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * 客户端上报
     *
     * @param url
     * @param jsonObject
     * @param callback
     */
    public static void postReport(Context context, String url, JSONObject jsonObject,
            final IRequestCallback callback) {
        // Replies are only logged and errors are ignored; no ResultInfo is built in either case.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url,
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonResponse) {
                Log.d("media_report",  "客户端上报打点返回参数:" + jsonResponse.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return new HashMap<>();
            }
        };
        jsonObjectRequest.setRetryPolicy(
                new DefaultRetryPolicy(10 * 1000, 1, 1.0f));
        RequestQueueHolder.getInstance(context.getApplicationContext()).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * A null path from VolleyRequest means the download failed (code -1); otherwise data holds the
     * local file path.
     */
    public static void downloadImage(Context context, String imgUrl, IRequestCallback callback) {
        VolleyRequest.downImageFile(context, imgUrl, new cn.draritro.tools.volley.IRequestCallback() {
            @Override
            public void onResponse(String path) {
                if (callback != null) {
                    ResultInfo resultInfo = new ResultInfo();
                    if (path == null) {
                        resultInfo.code = -1;
                        resultInfo.msg = "down error";
                    } else {
                        resultInfo.code = 0;
                        resultInfo.msg = "down success";
                        resultInfo.data = path;
                    }
                    callback.onResponse(resultInfo);
                }
            }

            @Override public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onResponse(buildErrorInfo(error));
                }
            }
        });
    }

    /**
     * Each character is drawn uniformly from 62 letters and digits with SecureRandom, so length 16
     * gives 62^16, about 4.7 × 10^28, possible keys; length 0 returns an empty string.
     */
    public static String randomString(int length) {
        String base = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        SecureRandom random = new SecureRandom();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }

    /**
     * msg carries a JSON string, not plain text. With an HTTP response, status_code is that
     * response's int code and msg is the exception message; with none (timeout or no connection),
     * status_code is the string "400". E.g. a 500 reply gives
     * {"status_code":500,"msg":…,"data":""}, and code is always -1.
     */
    private static ResultInfo buildErrorInfo(VolleyError error) {
        ResultInfo resultInfo = new ResultInfo();
        JSONObject errorInfoJson = new JSONObject();
        try {

            //错误格式：{"status_code":..,"msg":..,"data":""}
            String msg;
            if (error.networkResponse != null) {
                Logger.d("postByApplicationJson onErrorResponse = " + error.networkResponse.statusCode);
                msg = error.getMessage();

                try {
                    errorInfoJson.put("status_code", error.networkResponse.statusCode);
                    errorInfoJson.put("msg", msg);
                    errorInfoJson.put("data", "");
                } catch(Exception e){
                    e.printStackTrace();
                }
            } else {
                errorInfoJson.put("status_code", "400");
                errorInfoJson.put("msg", "网络异常");
                errorInfoJson.put("data", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        resultInfo.msg = errorInfoJson.toString();
        resultInfo.code = -1;

        return resultInfo;
    }


}
