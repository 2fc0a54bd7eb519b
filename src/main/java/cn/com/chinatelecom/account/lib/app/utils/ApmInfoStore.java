/*
 * Builds a JSON object from an openId and appKey pair, RSA-encrypts it with a key parsed from an
 * embedded Base64 public key, and stores the Base64 ciphertext under "key_ued_apm_info" in a
 * private SharedPreferences file. saveApmInfo calls getPublicKey on every save, so the key is
 * parsed again each time.
 */
package cn.com.chinatelecom.account.lib.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.com.chinatelecom.account.crypto.RsaUtil;

import java.security.interfaces.RSAPublicKey;

import org.json.JSONObject;

public class ApmInfoStore {


    private static String prefsName = "cta_account_apm_sdk";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * 存储apm相关参数到缓存中（RSA加密后保存）
     * @param context
     * @param openId
     * @param appKey
     */
    public static void saveApmInfo(Context context, String openId, String appKey) {
        if (context == null || TextUtils.isEmpty("key_ued_apm_info")) return;
        // Both values are required. If either is null or empty, nothing is written and any earlier
        // stored value stays in place.
        if (TextUtils.isEmpty(openId)||TextUtils.isEmpty(appKey))return;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appKey",appKey);
            jsonObject.put("openId",openId);
            String infoStr = jsonObject.toString();
            String encryptInfo = RsaUtil.encryptToBase64(infoStr, getPublicKey());
            SharedPreferences prefs = getPrefs(context);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background. Failures in JSON building or encryption are only printed, and the old
            // value is left as it was.
            prefs.edit().putString("key_ued_apm_info", encryptInfo).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns null instead of throwing when the embedded key cannot be parsed.
     */
    public static RSAPublicKey getPublicKey(){
        RSAPublicKey publicKey = null;
        try{
            publicKey = (RSAPublicKey) RsaUtil.parsePublicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCp9yy48TufEwJuNBhLcz82u4eD1tgBCwmbtjXpRiHbVuLiUlo8InuBfYGfFfP0T6swSWIrfKv4LFPh+aX1IBXBXEwpgx1SCcyXn6gfY1qxa6V5kH/QHooVAWJdeExCiYmDMFzBfosOl9CrD7/C3tiA9eS9Yhp5ltOIsMfpkHz8aQIDAQAB");
        }catch (Exception e){
            e.printStackTrace();
            publicKey = null;
        }

        return publicKey;
    }

}
