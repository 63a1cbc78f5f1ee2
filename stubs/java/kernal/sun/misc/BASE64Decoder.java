/* Stand-in for the plate SDK's kernal.sun.misc.BASE64Decoder (vendor jar, not served): hands on to java.util.Base64's MIME decoder. */
package kernal.sun.misc;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class BASE64Decoder {
    public byte[] decodeBuffer(String s) throws IOException {
        try {
            return Base64.getMimeDecoder().decode(s.getBytes(StandardCharsets.ISO_8859_1));
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
