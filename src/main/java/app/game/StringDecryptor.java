/*
 * Base64-decodes the data, turns the bytes into a string with the platform default charset, then
 * XORs each char with the key repeated cyclically.
 */
package app.game;

import android.util.Base64;

public final class StringDecryptor {
    private static String xor(String message, String key) {
        char[] mess = message.toCharArray();
        int mLen = mess.length;
        char[] k = key.toCharArray();
        int kLen = k.length;
        char[] newmess = new char[mLen];

        for(int i = 0; i < mLen; ++i) {
            // The key index wraps around: with a 3-char key, i = 3 uses k[0]. An empty key makes i
            // % kLen throw ArithmeticException.
            newmess[i] = (char)(mess[i] ^ k[i % kLen]);
        }

        return new String(newmess);
    }

    public static String decrypt(String data, String key) {
        byte[] bytedata = Base64.decode(data, 0);
        String decodedData = new String(bytedata);
        return xor(decodedData, key);
    }
}
