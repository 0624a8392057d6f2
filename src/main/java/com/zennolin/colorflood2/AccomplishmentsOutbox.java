/*
 * Holds six achievement flags, four progress counters and two high scores, and persists them in
 * app-private SharedPreferences as one AES-encrypted record. saveLocal writes every field as a
 * key=value pair joined by '&', with keys taken from string resources, encrypts that text, puts
 * the cipher's IV in front and stores the result as Base64. loadLocal reverses each step and
 * assigns every recognised key back to its field. The resource keys and the class key are shared
 * by both directions. isEmpty tells whether any field has left its initial value.
 */
package com.zennolin.colorflood2;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

 class AccomplishmentsOutbox {
    /**
     * Flags start false; saveLocal writes each as "1" or "0", and loadLocal sets a flag true only
     * when its stored value is exactly "1".
     */
    boolean mStepBeginner = false;
    boolean mStepIntermediate = false;
    boolean mStepMaster = false;
    boolean mDroidBeginner = false;
    boolean mDroidIntermediate = false;
    boolean mDroidMaster = false;
    /**
     * Counters start at 0 and are written as plain decimal text.
     */
    int mSmoothSteps = 0;
    int mPowerSteps = 0;
    int mTrueFloodRacer = 0;
    int mSuperFloodRacer = 0;
    /**
     * -1 means no high score is held; isEmpty treats only -1 as unset, so a score of 0 still
     * counts as content.
     */
    long mStepHighScore = -1;
    long mDroidHighScore = -1;

    /**
     * Returns true only when every one of the twelve fields still holds its initial value (false,
     * 0 or -1).
     */
    boolean isEmpty() {
        return !(mStepBeginner || mStepIntermediate || mStepMaster || mDroidBeginner || mDroidIntermediate ||
                mDroidMaster || mSmoothSteps != 0 || mPowerSteps != 0 || mTrueFloodRacer != 0 || mSuperFloodRacer != 0 ||
                mStepHighScore != -1 || mDroidHighScore != -1);
    }

    /**
     * Reassigned by both saveLocal and loadLocal on each call, so it is never needed before either
     * runs.
     */
    private SharedPreferences mSaveAchievements;
    /**
     * Base64 text of the AES key used by both encrypt and decrypt; the decoded byte length sets
     * the AES key size.
     */
    private static String key = "xhDHYPzSzOnlKOXhZe2ycA==";

    public void saveLocal(Context ctx) {
        // Builds twelve pairs in a fixed order, such as "<beginner key>=1&<intermediate
        // key>=0&...&<race score key>=-1". Keys must not contain '=' or '&', because loadLocal
        // splits on those characters.
        StringBuffer sb = new StringBuffer();
        sb.append(ctx.getString(R.string.achievement_step_challenge_beginner));
        sb.append("=");
        sb.append(mStepBeginner ? "1" : "0");
        sb.append("&");
        sb.append(ctx.getString(R.string.achievement_step_challenge_intermediate));
        sb.append("=");
        sb.append(mStepIntermediate ? "1" : "0");
        sb.append("&");
        sb.append(ctx.getString(R.string.achievement_step_challenge_master));
        sb.append("=");
        sb.append(mStepMaster ? "1" : "0");
        sb.append("&");
        sb.append(ctx.getString(R.string.achievement_flood_race_beginner));
        sb.append("=");
        sb.append(mDroidBeginner ? "1" : "0");
        sb.append("&");
        sb.append(ctx.getString(R.string.achievement_flood_race_intermediate));
        sb.append("=");
        sb.append(mDroidIntermediate ? "1" : "0");
        sb.append("&");
        sb.append(ctx.getString(R.string.achievement_flood_race_master));
        sb.append("=");
        sb.append(mDroidMaster ? "1" : "0");
        sb.append("&");
        sb.append(ctx.getString(R.string.achievement_smooth_steps));
        sb.append("=");
        sb.append("" + mSmoothSteps);
        sb.append("&");
        sb.append(ctx.getString(R.string.achievement_power_steps));
        sb.append("=");
        sb.append("" + mPowerSteps);
        sb.append("&");
        sb.append(ctx.getString(R.string.achievement_true_flood_racer));
        sb.append("=");
        sb.append("" + mTrueFloodRacer);
        sb.append("&");
        sb.append(ctx.getString(R.string.achievement_super_flood_racer));
        sb.append("=");
        sb.append("" + mSuperFloodRacer);
        sb.append("&");
        sb.append(ctx.getString(R.string.leaderboard_step_challenge_high_scores));
        sb.append("=");
        sb.append("" + mStepHighScore);
        sb.append("&");
        sb.append(ctx.getString(R.string.leaderboard_flood_race_high_scores));
        sb.append("=");
        sb.append("" + mDroidHighScore);

        String result = sb.toString();

        // The result holds the IV followed by the ciphertext, which is the layout decrypt expects.
        byte[] encrypted = encrypt(result);
        // loadLocal reads the same file name and key, so these must stay in step.
        mSaveAchievements = ctx.getSharedPreferences("achievement_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSaveAchievements.edit();
        // Encoded with Base64.DEFAULT, the same flag loadLocal decodes with.
        editor.putString("achievements", Base64.encodeToString(encrypted, Base64.DEFAULT));
        // commit writes to storage before returning.
        editor.commit();
    }

    /**
     * Fields keep their current values when nothing is stored (the "" default), and also for any
     * key that is absent from the record or not recognised.
     */
    public void loadLocal(Context ctx) {
        mSaveAchievements = ctx.getSharedPreferences("achievement_pref", Context.MODE_PRIVATE);
        String encrypted = mSaveAchievements.getString("achievements", "");
        if (!encrypted.equals("")) {
            // decrypt takes the first 16 bytes as the IV and the rest as ciphertext.
            String decrypted = decrypt(Base64.decode(encrypted, Base64.DEFAULT));
            String[] kvPairs = decrypted.split("&");
            for (String entry : kvPairs) {
                // An entry such as "key=" splits into one element, because split drops trailing
                // empty strings, so the check below skips it.
                String[] kv = entry.split("=");
                // A save that no longer decrypts gives "", an entry with no value: it is skipped.
                if (kv.length < 2)
                    continue;
                String key = kv[0];
                String value = kv[1];
                // Keys are matched against the same resources saveLocal used. The numeric branches
                // use Integer.parseInt, which throws NumberFormatException on non-numeric text;
                // that exception is not caught in this method.
                if (key.equals(ctx.getString(R.string.achievement_step_challenge_beginner)))
                    mStepBeginner = value.equals("1");
                else if (key.equals(ctx.getString(R.string.achievement_step_challenge_intermediate)))
                    mStepIntermediate = value.equals("1");
                else if (key.equals(ctx.getString(R.string.achievement_step_challenge_master)))
                    mStepMaster = value.equals("1");
                else if (key.equals(ctx.getString(R.string.achievement_flood_race_beginner)))
                    mDroidBeginner = value.equals("1");
                else if (key.equals(ctx.getString(R.string.achievement_flood_race_intermediate)))
                    mDroidIntermediate = value.equals("1");
                else if (key.equals(ctx.getString(R.string.achievement_flood_race_master)))
                    mDroidMaster = value.equals("1");
                else if (key.equals(ctx.getString(R.string.achievement_smooth_steps)))
                    mSmoothSteps = Integer.parseInt(value);
                else if (key.equals(ctx.getString(R.string.achievement_power_steps)))
                    mPowerSteps = Integer.parseInt(value);
                else if (key.equals(ctx.getString(R.string.achievement_true_flood_racer)))
                    mTrueFloodRacer = Integer.parseInt(value);
                else if (key.equals(ctx.getString(R.string.achievement_super_flood_racer)))
                    mSuperFloodRacer = Integer.parseInt(value);
                else if (key.equals(ctx.getString(R.string.leaderboard_step_challenge_high_scores)))
                    mStepHighScore = Integer.parseInt(value);
                else if (key.equals(ctx.getString(R.string.leaderboard_flood_race_high_scores)))
                    mDroidHighScore = Integer.parseInt(value);
            }
        }
    }

    /**
     * init is given no IV, so the cipher generates one, and it is read back through getParameters
     * so that it can be stored. PKCS5 padding rounds the text up to whole 16-byte blocks: 100
     * bytes become 112, giving 16 + 112 = 128 bytes in total. Each checked exception is only
     * printed, so after a failure iv or ciphertext is still null when it reaches joinBytes.
     */
    private byte[] encrypt(String result) {
        SecretKey secret = new SecretKeySpec(Base64.decode(key, Base64.DEFAULT), "AES");

        byte[] iv = null;
        byte[] ciphertext = null;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secret);
            AlgorithmParameters params = cipher.getParameters();
            iv = params.getParameterSpec(IvParameterSpec.class).getIV();
            ciphertext = cipher.doFinal(result.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        } catch (NoSuchPaddingException ex) {
            ex.printStackTrace();
        } catch (InvalidKeyException ex) {
            ex.printStackTrace();
        } catch (InvalidParameterSpecException ex) {
            ex.printStackTrace();
        } catch (IllegalBlockSizeException ex) {
            ex.printStackTrace();
        } catch (BadPaddingException ex) {
            ex.printStackTrace();
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }

        // Stored layout: 16-byte IV followed by the ciphertext
        return joinBytes(iv, ciphertext);
    }

    /**
     * Expects encrypt's layout: bytes 0 to 15 hold the IV and the remaining bytes hold the
     * ciphertext. Any cipher failure, such as a BadPaddingException from changed data, is printed
     * and leaves the initial empty result.
     */
    private String decrypt(byte[] data) {
        byte[] iv = extractBytes(data, 0, 16);
        byte[] cipherBytes = extractBytes(data, 16, data.length);

        SecretKey secret = new SecretKeySpec(Base64.decode(key, Base64.DEFAULT), "AES");
        String plaintext = "";

        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // CBC decryption needs the same IV that was used to encrypt, so the stored one is
            // passed explicitly.
            cipher.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(iv));
            plaintext = new String(cipher.doFinal(cipherBytes), "UTF-8");
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        } catch (NoSuchPaddingException ex) {
            ex.printStackTrace();
        } catch (InvalidKeyException ex) {
            ex.printStackTrace();
        } catch (InvalidAlgorithmParameterException ex) {
            ex.printStackTrace();
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        } catch (IllegalBlockSizeException ex) {
            ex.printStackTrace();
        } catch (BadPaddingException ex) {
            ex.printStackTrace();
        }
        return plaintext;
    }

    /**
     * Produces first followed by second in a new array. For example, 16 and 112 bytes give 128,
     * and index 16 takes second[0].
     */
    private byte[] joinBytes(byte[] first, byte[] second) {
        byte[] newBytes = new byte[first.length + second.length];
        for (int i = 0; i < newBytes.length; i++) {
            newBytes[i] = (i < first.length ? first[i] : second[i - first.length]);
        }
        return newBytes;
    }

    /**
     * Copies from startIndex up to but not including endIndex. For example, (data, 16, 128) yields
     * 112 bytes. It throws if endIndex is below startIndex or past the end of source.
     */
    private byte[] extractBytes(byte[] source, int startIndex, int endIndex) {
        byte[] newBytes = new byte[endIndex - startIndex];
        for (int i = 0; i < newBytes.length; i++) {
            newBytes[i] = source[i + startIndex];
        }
        return newBytes;
    }
}
