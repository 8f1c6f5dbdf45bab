/*
 * Computes the SHA-1 digest of a string's ISO-8859-1 bytes as 40 lowercase hex characters, or
 * returns null if the encoding or algorithm is unavailable.
 */
package me.dalnoro.lookup;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Hashes {
    public static String sha1Hex(String text) {
        String hex = null;
        try {
            MessageDigest messagedigest = MessageDigest.getInstance("SHA-1");
            // ISO-8859-1 gives one byte per character, so text.length() covers all the bytes;
            // characters outside that set are encoded as '?'.
            messagedigest.update(text.getBytes("iso-8859-1"), 0, text.length());
            byte digest[] = messagedigest.digest();
            StringBuffer stringbuffer = new StringBuffer();
            int byteCount = digest.length;
            for(int index = 0; index < byteCount; index++) {
                // Masking turns the signed byte into 0 to 255, and the zero pad keeps two
                // characters per byte, so 0x0a prints as "0a".
                int unsignedByte = digest[index] & 0xff;
                if(unsignedByte < 16)
                    stringbuffer.append("0");
                stringbuffer.append(Integer.toHexString(unsignedByte));
            }

            hex = stringbuffer.toString();
        } catch(UnsupportedEncodingException unsupportedencodingexception) { }
          catch(NoSuchAlgorithmException nosuchalgorithmexception) { }
        return hex;
    }
}
