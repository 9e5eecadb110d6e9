/*
 * Produces a device identifier string called utma and keeps copies in the app cache, in a file on
 * external storage and through DeviceIdImageUtils, the two files AES-encrypted under one fixed
 * string key. getUtmaInfo reads the stored copies, prefers the app-cache value, fills in whichever
 * copy is missing, and creates a new value only when none is found: an MD5 of model, MAC address
 * and IMEI when an IMEI is usable, otherwise ar_ followed by a timestamp part and a random part.
 * makeUtmaInfo makes a fresh random value on each call and saves it to both files. setPrint
 * switches debug logging.
 */
package cn.draritro.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import cn.draritro.tools.device.DeviceInfoUtils;
import cn.draritro.tools.encryption.Md5Utils;
import cn.draritro.tools.mediastore.DeviceIdImageUtils;
import cn.draritro.tools.mediastore.MediaStoreUtils;

import java.io.File;

/**
 * 处理生成utma
 */
public class UtmaUtils {
    /**
     * When null, logDebug falls back to the tag kkk_tools.
     */
    private static String tag;

    /**
     * False until setPrint turns it on; logDebug prints nothing while it is false.
     */
    private static boolean debug;

    /**
     * An exception from the cache write skips the external write, and both failures are swallowed,
     * so callers cannot tell a save failed.
     */
    private static synchronized void saveUtma(Context context, String utma) {
        try {
            saveToAppCache(context, utma);
            saveToSdCard(context, utma);
        } catch (Exception e) {
        }
    }

    private static void logDebug(String msg) {
        if (debug) {
            if (tag != null) {
                Log.d(tag, msg);
            }else {
                Log.d("kkk_tools", msg);
            }
        }
    }
    
    private static void saveToAppCache(Context context, String utma) {
        if (!TextUtils.isEmpty(utma)) {
            FileUtils.write2AppCache(context, "UTMA_C.DAT",
                    new AesUtil().getEncString(utma, "gzzjyd20130722!@"));
        }
    }

    private static void saveToSdCard(Context context, String utma) {
        if (!FileUtils.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            logDebug("save utma failed, no write sd card permission ");
        } else if (!TextUtils.isEmpty(utma)) {
            // From API 29 without legacy external storage the file copy is skipped; on those
            // versions getUtmaInfo reads DeviceIdImageUtils instead of this file.
            if (Build.VERSION.SDK_INT >= 29 && !MediaStoreUtils.externalStorageLegacyEnable()) {
                return;
            }
            FileUtils.writeStringToFile(new AesUtil().getEncString(utma, "gzzjyd20130722!@"),
                    Environment.getExternalStorageDirectory() + "/Android/data/3kwan/" + "UTMA_C.DAT", false,
                    null);
        }
    }

    // 取出utmac
    private static String readFromAppCache(Context context, String fileName) {
        String tmp = FileUtils.get2AppCache(context, fileName);
        String desStr = "";
        if (!TextUtils.isEmpty(tmp)) {
            desStr = new AesUtil().getDesString(tmp, "gzzjyd20130722!@");
            return desStr;
        }
        return null;
    }

    /**
     * Returns null when storage is not mounted, read permission is missing, or the file is absent
     * or empty.
     */
    private static String readFromSdCard(Context context, String utmaFileName) {
        String desStr = null;
        if (SDCardUtils.isMounted()) {
            if (!FileUtils.hasPermission(context, "android.permission.READ_EXTERNAL_STORAGE")) {
                logDebug("get sd utma failed, no read sd card permission ");
            } else {
                String path = Environment.getExternalStorageDirectory() + "/Android/data/3kwan/" + utmaFileName;
                File file = new File(path);
                if (file.exists()) {
                    String tmp = FileUtils.readFile(path);
                    if (!TextUtils.isEmpty(tmp)) {
                        desStr = new AesUtil().getDesString(tmp, "gzzjyd20130722!@");
                    }
                }
            }

        }
        return desStr;
    }

    /**
     * 根据IMEI,mac,model取UTMA，没有则生成UTMA
     */
    public synchronized static String getUtmaInfo(Context context) {
        String utmaResult = null;
        String utmaCache = readFromAppCache(context, "UTMA_C.DAT");

        String utmaSDCard;
        if (Build.VERSION.SDK_INT < 29) {
            utmaSDCard = readFromSdCard(context, "UTMA_C.DAT");
        } else {
            // Only values starting with ar_ are kept from this source, so an MD5-style value read
            // here is discarded.
            utmaSDCard = DeviceIdImageUtils.parseUtmaByLastModifyImage(context);
            if (!TextUtils.isEmpty(utmaSDCard) && !utmaSDCard.startsWith("ar_")) {
                utmaSDCard = null;
            }
        }

        if (TextUtils.isEmpty(utmaCache) && TextUtils.isEmpty(utmaSDCard)) {
            logDebug("utmaCache & utmaSDCard = null");
            try {
                String imei = DeviceInfoUtils.getImei(context);
                // An empty IMEI, 0, or fifteen zeros counts as unusable and leads to a random
                // identifier.
                if (TextUtils.isEmpty(imei) || imei.equals("0") || imei.equals("000000000000000")) {
                    // Current Unix time in seconds, passed with 10 to
                    // StrUtils.getStringAppendLength before the random part is added.
                    String tmp = System.currentTimeMillis() / 1000 + "";

                    String utma = "ar_";
                    utma += StrUtils.getStringAppendLength(tmp, 10);
                    utma += StrUtils.getRandomString(19).toLowerCase();
                    utmaResult = utma;

                    logDebug("随机生成utma = " + utma);
                } else {
                    logDebug("new md5 imei");
                    StringBuilder sb = new StringBuilder();
                    sb.append(DeviceInfoUtils.getModel());
                    sb.append(DeviceInfoUtils.getMacAddress(context));
                    sb.append(imei);
                    // Model, MAC and IMEI are joined with no separator before hashing, so the
                    // result stays the same for the same device values.
                    utmaResult = Md5Utils.encodeByMD5(sb.toString());
                }

                // 储存utma、sdCard
                saveUtma(context, utmaResult);
                DeviceIdImageUtils.synUtma2Public(context, utmaResult);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {

            // When both copies exist the cache value wins even if the two differ, and neither copy
            // is rewritten.
            if (!TextUtils.isEmpty(utmaCache) && !TextUtils.isEmpty(utmaSDCard)) {
                logDebug("utmaCache & utmaSDCard not null, get utmaCache");
                logDebug("utmaCache = " + utmaCache + "\tutmaSDCard =" + utmaSDCard);
                utmaResult = utmaCache;
            } else {
                if (TextUtils.isEmpty(utmaCache) && !TextUtils.isEmpty(utmaSDCard)) {
                    LogUtils.d("utmaCache is null, utmaSDCard not null");
                    // save to cache
                    saveToAppCache(context, utmaSDCard);
                    DeviceIdImageUtils.synUtma2Public(context, utmaSDCard);
                    utmaResult = utmaSDCard;
                }

                if (!TextUtils.isEmpty(utmaCache) && TextUtils.isEmpty(utmaSDCard)) {
                    logDebug("utmaCache not null, utmaSDCard is null");
                    // save sdCard
                    saveToSdCard(context, utmaCache);
                    DeviceIdImageUtils.synUtma2Public(context, utmaCache);
                    utmaResult = utmaCache;
                }

            }

            if (utmaResult == null) {
                logDebug("utmaCache i& utmaSDCard not same, get utmaCache");
                if (utmaCache != null) {
                    utmaResult = utmaCache;
                } else {
                    utmaResult = utmaSDCard;
                }
            }

        }
        logDebug("getUtmaInfo utma = " + utmaResult);
        return utmaResult;
    }

    /**
     * 是否需要请求检测imei
     */
    public synchronized static boolean isRequestCheckImei(Activity context) {
        SharedPreferences preferences = context.getSharedPreferences("commonsdk_is_request_check_imei",
                Context.MODE_PRIVATE);
        return preferences.getBoolean("is_check_imei", true);
    }


    /**
     * 重新生成UTMA
     */
    public synchronized static String makeUtmaInfo(Context context) {
        String utmaResult = "";

        String tmp = System.currentTimeMillis() / 1000 + "";
        String utma = "ar_";
        utma += StrUtils.getStringAppendLength(tmp, 10);
        utma += StrUtils.getRandomString(19).toLowerCase();
        utmaResult = utma;
        logDebug("makeUtmaInfo 重新生成utma = " + utma);
        saveUtma(context, utmaResult);
        return utmaResult;
    }

    /**
     * Sets both fields each call; passing a null tag restores the default log tag.
     */
    public static void setPrint(boolean _debug, String _tag) {
        debug = _debug;
        tag = _tag;
    }
}
