/*
 * Derives identifiers from the app and its signing certificate using an MD5 helper. getDeviceCode
 * and getDeviceFingerprint build the same value: the app id and Umeng channel joined by an
 * underscore, hashed with the key "by", with 16 characters kept. The signature path takes the
 * first signing certificate, parses it as X.509 and hashes its encoding. getSignatureToken then
 * hashes that result again, keyed with a salt taken from the package name.
 */
package com.rensavan.schurter.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.garmetra.basebusiness.util.Md5Util;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class SignatureUtil {

    public static String getDeviceCode(Context context) {
        String deviceId = BrowserUtils.getAppId(context);
        String vmi = AppHelper.getUmengChannel(context);

        String text = deviceId + "_" + vmi;
        String byteSign;
        byteSign = Md5Util.getInstance().md5WithKey(text, "by");
        // Keeps the 16 characters at indexes 8 through 23, so the digest string must be at least
        // 24 characters long or substring throws.
        byteSign = byteSign.substring(8, 24);
        return byteSign;
    }

    public static String getSignatureHash(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Only the first signer's certificate is used. Any lookup failure makes this method
            // return an empty string.
            Signature sig = info.signatures[0];
            return hashCertificate(sig.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getSignatureToken(Context context) {
        // This value is empty if the signature lookup failed, and it is still salted and hashed
        // below.
        String signatureString = getSignatureHash(context);
        // The salt is the package name without its first two characters, for example
        // "com.rensavan.schurter" becomes "m.bycookie.schurter".
        String salt = context.getPackageName().substring(2);
        String token = Md5Util.getInstance().md5WithKey(signatureString, salt);
        return token;
    }

    public static String getDeviceFingerprint(Context context) {
        String deviceId = BrowserUtils.getAppId(context);
        String vmi = AppHelper.getUmengChannel(context);

        String text = deviceId + "_" + vmi;
        String byteSign;
        byteSign = Md5Util.getInstance().md5WithKey(text, "by");
        byteSign = byteSign.substring(8, 24);
        return byteSign;
    }

    public static String hashCertificate(byte[] certificateBytes) {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // Parsing rejects bytes that are not an X.509 certificate, and that failure returns an
            // empty string.
            X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(certificateBytes));
            return Md5Util.getInstance().hashBytes(cert.getEncoded());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

}
