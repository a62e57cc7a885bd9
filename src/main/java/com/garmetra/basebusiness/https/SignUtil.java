/*
 * Request-signing helpers. Each sign method sorts the parameter keys and skips entries whose key
 * or value is empty. It joins the rest in a scheme-specific layout, digests the result with MD5,
 * HMAC-MD5 or HMAC-SHA1, and returns hex or Base64. The digest helpers md5, hmacMd5 and hmacBase64
 * are shared by the sign methods. buildTencentStringToSign relies on its TreeMap argument for key
 * order, and nothing is stored between calls.
 */
package com.garmetra.basebusiness.https;

import android.content.Context;
import android.util.Base64;

import com.garmetra.basebusiness.util.Md5Util;
import com.rensavan.schurter.util.AppHelper;
import com.rensavan.schurter.util.AppUtils;
import com.rensavan.schurter.util.StringUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class SignUtil {

    private static final String CHARSET = "UTF-8";

    /**
     * Gives two uppercase hex digits per byte: the & 0xFF maps negative bytes into 0..255, and a
     * single digit gets a leading zero, so byte -1 gives "FF" and byte 10 gives "0A".
     */
    public static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            String hex = Integer.toHexString(data[i] & 0xFF);
            if (hex.length() == 1) {
                sb.append("0");
            }
            sb.append(hex.toUpperCase());
        }
        return sb.toString();
    }

    /**
     * The UTF-8 bytes of key form the HMAC-MD5 key and the raw 16-byte MAC is returned. Algorithm
     * or key-spec failures are rethrown as an IOException carrying the original exception's text.
     */
    public static byte[] hmacMd5(String data, String key) throws IOException {
        byte[] rawHmac = null;
        try {
            Key secretKey = new SecretKeySpec(key.getBytes("utf-8"), "HmacMD5");
            Mac mac = Mac.getInstance(secretKey.getAlgorithm());
            mac.init(secretKey);
            byte[] rawBytes = data.getBytes("utf-8");
            rawHmac = mac.doFinal(rawBytes);
            return rawHmac;
        } catch (GeneralSecurityException e) {
            throw new IOException(e.toString());
        }
    }

    /**
     * Returns the raw 16-byte MD5 of the UTF-8 bytes with no encoding; callers such as
     * signByMethod hex it themselves.
     */
    public static byte[] md5(String data) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");

        return md.digest(data.getBytes("utf-8"));
    }

    /**
     * 构建传给服务器的信息：时间戳、版本、平台
     */
    public static String buildInfoJson(Context context) {

        // Any failure is printed and an empty string is returned instead of partial JSON. The
        // timestamp goes in as a number of epoch milliseconds, not as a string.
        try {
            JSONObject info = new JSONObject();
            info.put("timestamp", System.currentTimeMillis());
            info.put("version",AppHelper.getVersionName(context));
            info.put("platform", "android");
            return info.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 腾讯云cvm 接口
     * @param params
     * @return
     */
    public static String buildTencentStringToSign(TreeMap<String, Object> params) {
        // After the fixed method and host prefix come k=v pairs in ascending key order, each
        // followed by '&', and the final substring drops the last '&': {a=1, b=2} ends in
        // "?a=1&b=2". Values are appended raw through toString, so a null value throws. With an
        // empty map the substring removes the '?' instead.
        StringBuilder s2s = new StringBuilder("GETcvm.tencentcloudapi.com/?");
        // 签名时要求对参数进行字典排序，此处用TreeMap保证顺序
        for (String k : params.keySet()) {
            s2s.append(k).append("=").append(params.get(k).toString()).append("&");
        }
        return s2s.toString().substring(0, s2s.length() - 1);
    }

    /**
     * HMAC 签名后做 base64 编码
     * @param type HMAC 算法名
     */
    public static String hmacBase64(String value, String key, String type) throws Exception {
        // Both key and value are taken as UTF-8, and the key spec takes its algorithm name from
        // the Mac so the two always match. NO_WRAP keeps the Base64 result on one line with no
        // trailing newline.
        Mac mac = Mac.getInstance(type);
        SecretKeySpec secretKey = new SecretKeySpec(key.getBytes("UTF-8"), mac.getAlgorithm());
        mac.init(secretKey);
        byte[] buffer = mac.doFinal(value.getBytes("UTF-8"));
        return Base64.encodeToString(buffer, Base64.NO_WRAP);
    }

    /**
     * 获取 MD5 签名字符串（小写）
     */
    public static String signMd5(Map<String,String> requestParam, String appId) {
        // Each kept pair is written as key=URL-encoded value followed by '&', so {b=2, a="x y"}
        // signs "a=x+y&b=2&key=" plus appId; keys themselves are not encoded. The Md5Util result
        // is lower-cased. Any exception, including one from a null map, is printed and an empty
        // string is returned, so a failure shows up only as an empty signature.
        try {
            String[] keySet = requestParam.keySet().toArray(new String[0]);
            //排序
            Arrays.sort(keySet);
            StringBuilder temp = new StringBuilder();
            for (String key : keySet) {
                String value = requestParam.get(key);
                if (StringUtils.areBothNotEmpty(key,value)) {
                    temp.append(key).append("=");
                    temp.append(URLEncoder.encode(value, "UTF-8")).append("&");
                }
            }
            // Logged before the key is appended, so the log line holds only the parameter part.
            AppUtils.logInfo("lion key:" + temp.toString());
            temp.append("key="+appId);
            String signMd5 = Md5Util.getInstance().md5(temp.toString());
            return signMd5.toLowerCase();

        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 腾讯签名
     * @param requestParam 入参
     * @param appKey 签名key
     * @return
     */
    public static String signTencentAi(Map<String, String> requestParam, String appKey) throws Exception {
        // Uses the same layout as signMd5, but the suffix is app_key= plus appKey and the Md5Util
        // result is upper-cased. Exceptions propagate to the caller here instead of being caught.
        String[] keySet  = requestParam.keySet().toArray(new String[0]);
        Arrays.sort(keySet);
        StringBuilder temp = new StringBuilder();
        for (String key : keySet) {
            String value = requestParam.get(key);
            if (StringUtils.areBothNotEmpty(key,value)) {
                temp.append(key).append("=");
                temp.append(URLEncoder.encode(value, "UTF-8")).append("&");
            }
        }
        AppUtils.logInfo("tencent ai:" + temp.toString());
        temp.append("app_key=" + appKey);
        md5(temp.toString());
        String signMd5 = Md5Util.getInstance().md5(temp.toString());
        return  signMd5.toUpperCase();
    }

    /**
     * 腾讯接口 HMAC-SHA1 签名
     */
    public static String signHmacSha1(String domain,String requestType, Map<String, String> requestParam, String appId) throws Exception {
        // The signed text is requestType + domain + "/?" + the sorted, URL-encoded pairs without
        // the last '&'. For example GET, host h and {b=1, a=2} give "GETh/?a=2&b=1", and an empty
        // map leaves "GETh/?". appId's bytes are the HMAC-SHA1 key and the MAC comes back as
        // Base64.
        String[] keySet = requestParam.keySet().toArray(new String[0]);
        Arrays.sort(keySet);
        StringBuilder temp = new StringBuilder();
        for (String key : keySet) {
            String value = requestParam.get(key);
            if (StringUtils.areBothNotEmpty(key,value)) {
                temp.append(key).append("=");
                temp.append(URLEncoder.encode(value, "UTF-8")).append("&");
            }
        }
        String sigStr  = requestType + domain +"/?" + (temp.length() > 0 ? temp.substring(0, temp.length() - 1) : "");
        AppUtils.logInfo("tencent ai:" + sigStr);
        return hmacBase64(sigStr, appId, "HmacSHA1");
    }

    /**
     * 获取签名值
     * @param type "md5" 或 "hmac"
     */
    public static String signByMethod(Map<String, String> params, String appKey, String type) throws Exception {
        // Pairs are concatenated with no separators and no encoding. For "md5" the key wraps the
        // text on both sides, so key K with {a=1, b=2} digests "Ka1b2K"; for "hmac" only "a1b2" is
        // MACed with HMAC-MD5 under K. Any other type takes the md5 path without the leading key
        // and digests "a1b2K". The result is uppercase hex from toHex.
        String[] keySet = params.keySet().toArray(new String[0]);
        Arrays.sort(keySet);
        StringBuilder temp = new StringBuilder();

        if ("md5".equals(type)) {
            temp.append(appKey);
        }
        for (String key : keySet) {
            String value = params.get(key);
            if (StringUtils.areBothNotEmpty(key,value)) {
                temp.append(key).append(value);
            }
        }
        byte[] sign = null;

        if ("hmac".equals(type)) {
            sign = hmacMd5(temp.toString(), appKey);
        } else {
            temp.append(appKey);
            sign = md5(temp.toString());
        }
        return toHex(sign);
    }

}
