package me.dalnoro.lookup;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Hashes {
    public static String sha1Hex(String s) {
        String s1 = null;
        try {
            MessageDigest messagedigest = MessageDigest.getInstance("SHA-1");
            // The byte count passed is the string length, which matches ISO-8859-1 where each char
            // is one byte.
            messagedigest.update(s.getBytes("iso-8859-1"), 0, s.length());
            byte abyte0[] = messagedigest.digest();
            StringBuffer stringbuffer = new StringBuffer();
            int i = abyte0.length;
            for(int j = 0; j < i; j++) {
                int l = abyte0[j] & 0xff;
                // A leading zero keeps each byte at two hex digits, so 0x0a gives "0a".
                if(l < 16)
                    stringbuffer.append("0");
                stringbuffer.append(Integer.toHexString(l));
            }

            s1 = stringbuffer.toString();
        } catch(UnsupportedEncodingException unsupportedencodingexception) { }
          catch(NoSuchAlgorithmException nosuchalgorithmexception) { }
        // Returns null if the encoding or SHA-1 is unavailable.
        return s1;
    }
}
