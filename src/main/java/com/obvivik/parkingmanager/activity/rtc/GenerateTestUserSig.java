package com.obvivik.parkingmanager.activity.rtc;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.zip.Deflater;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds the signature ("UserSig") the video-call service asks for when entering a room, on the
 * device, from the app id and secret key below. For testing only: a real deployment gets the
 * signature from its server and keeps the key off the device.
 */
public class GenerateTestUserSig {

    /** Must equal RTC2Activity.SDK_APP_ID. */
    public static final int SDKAPPID = 0;

    /** Signature lifetime in seconds (7 days). */
    public static final int EXPIRETIME = 604800;

    /** Placeholder: the app's secret key from the video-call console goes here. */
    public static final String SECRETKEY = "PLACEHOLDER_SECRET_KEY";

    public static String genTestUserSig(String userId) {
        return genTLSSignature(SDKAPPID, userId, EXPIRETIME, SECRETKEY);
    }

    /**
     * JSON of TLS.ver, TLS.identifier, TLS.sdkappid, TLS.expire, TLS.time and TLS.sig (a base64
     * HMAC-SHA256 of those fields), deflated and base64-encoded with '+', '/', '=' replaced by
     * '*', '-', '_'. Returns "" if signing fails.
     */
    private static String genTLSSignature(long sdkAppId, String userId, long expire, String secretKey) {
        long currTime = System.currentTimeMillis() / 1000;
        try {
            JSONObject sigDoc = new JSONObject();
            sigDoc.put("TLS.ver", "2.0");
            sigDoc.put("TLS.identifier", userId);
            sigDoc.put("TLS.sdkappid", sdkAppId);
            sigDoc.put("TLS.expire", expire);
            sigDoc.put("TLS.time", currTime);
            sigDoc.put("TLS.sig", hmacSha256(sdkAppId, userId, currTime, expire, secretKey));

            Deflater compressor = new Deflater();
            compressor.setInput(sigDoc.toString().getBytes(StandardCharsets.UTF_8));
            compressor.finish();
            ByteArrayOutputStream compressed = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            while (!compressor.finished()) {
                int length = compressor.deflate(buffer);
                compressed.write(buffer, 0, length);
            }
            compressor.end();
            return base64EncodeUrl(compressed.toByteArray());
        } catch (JSONException | NoSuchAlgorithmException | InvalidKeyException e) {
            return "";
        }
    }

    private static String hmacSha256(long sdkAppId, String identifier, long currTime, long expire,
                                     String secretKey)
            throws NoSuchAlgorithmException, InvalidKeyException {
        String content = "TLS.identifier:" + identifier + "\n"
                + "TLS.sdkappid:" + sdkAppId + "\n"
                + "TLS.time:" + currTime + "\n"
                + "TLS.expire:" + expire + "\n";
        Mac hmac = Mac.getInstance("HmacSHA256");
        hmac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] digest = hmac.doFinal(content.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(digest, Base64.NO_WRAP);
    }

    private static String base64EncodeUrl(byte[] input) {
        return Base64.encodeToString(input, Base64.NO_WRAP)
                .replace('+', '*')
                .replace('/', '-')
                .replace('=', '_');
    }
}
