/*
 * Percent-encodes a string for a URL query. ASCII letters, digits and "-_.*" pass through, and a
 * space becomes '+'. Every other character is turned into bytes of the chosen charset, each
 * written as '%' and two uppercase hex digits. An unsupported charset falls back to
 * microedition.encoding, or to UTF-8 when that property is empty. If no character had to change,
 * the original string is returned.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public class UrlEncoder
{
  private static boolean safeChars [] = new boolean [256];
  private static String defaultEncoding = "";
  private UrlEncoder() {
  }

  static {
    for (int i = 'a'; i <= 'z'; i++) {
      safeChars[i] = true;
    }
    
    for (int i = 'A'; i <= 'Z'; i++) {
      safeChars[i] = true;
    }
    
    for (int i = '0'; i <= '9'; i++) {
      safeChars[i] = true;
    }
    
    safeChars[' '] = true;
    safeChars['-'] = true;
    safeChars['_'] = true;
    safeChars['.'] = true;
    safeChars['*'] = true;
    
    defaultEncoding = System.getProperty("microedition.encoding");
    
    if (defaultEncoding == null || defaultEncoding.trim().length() == 0) {
      defaultEncoding = "UTF-8";
    }
  }
  
  public static String encodeUtf8(String s) {
    
    return encode(s, "UTF-8");
  }
  
  public static String encode(String s, String enc) {
    boolean needToChange = false;
    boolean newWriterNeeded = false;
    int maxBytesPerChar = 10;
    StringBuffer out = new StringBuffer(s.length());
    // Collects the encoded bytes of one character, or one surrogate pair, at a time; it is reset
    // after each.
    ByteArrayOutputStream buf = new ByteArrayOutputStream(maxBytesPerChar);
    OutputStreamWriter writer = null;
    
    try {
      writer = new OutputStreamWriter(buf, enc);
    } catch (UnsupportedEncodingException ex) {
      try {
        writer = new OutputStreamWriter(buf, enc = defaultEncoding);
      } catch (UnsupportedEncodingException ex2) {
      }
    }
    
    for (int j = 0; j < s.length(); j++) {
      
      char c = s.charAt(j);
      
      if (c < safeChars.length && safeChars[c]) {
        
        if (c == ' ') {
          c = '+';
          
          needToChange = true;
        }
        
        out.append(c);
        newWriterNeeded = true;
      } else {
        try {
          if (newWriterNeeded == true) {
            writer = new OutputStreamWriter(buf, enc);
            newWriterNeeded = false;
          }
          
          if (writer != null) {
            writer.write(c);
          }
          
          // A high surrogate followed by a low one is written as a pair so the charset sees one
          // code point; in UTF-8, U+1F600 becomes "%F0%9F%98%80".
          if (c >= 0xD800 && c <= 0xDBFF) {
            if ((j + 1) < s.length()) {
              int d = s.charAt(j + 1);
              
              if (d >= 0xDC00 && d <= 0xDFFF) {
                writer.write(d);
                j++;
              }
            }
          }
          
          writer.flush();
        } catch (IOException e) {
          
          // A character that cannot be written is left out of the output.
          buf.reset();
          
          continue;
        }
        
        byte[] bytes = buf.toByteArray();
        
        for (int k = 0; k < bytes.length; k++) {
          
          out.append('%');
          
          // The high nibble comes first, and lowercase hex letters are shifted to uppercase, so
          // byte 0xE9 gives "%E9".
          char ch = toDigit((bytes[k] >> 4) & 0xF, 16);
          // converting to use uppercase letter as part of
          // the hex value if ch is a letter.
          
          if (isAsciiLetter(ch)) {
            ch -= 0x20;
          }
          
          out.append(ch);
          
          ch = toDigit(bytes[k] & 0xF, 16);
          
          if (isAsciiLetter(ch)) {
            ch -= 0x20;
          }
          
          out.append(ch);
        }
        
        buf.reset();
        
        needToChange = true;
      }
    }
    return (needToChange ? out.toString() : s);
  }
  
  private static boolean isAsciiLetter(char ch) {
    if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) {
      return true;
    }
    
    return false;
  }
  
  /**
   * Returns '\0' for a digit or radix out of range; hex letters come out lowercase.
   */
  private static char toDigit(int digit, int radix) {
    
    char result;
    
    if (digit >= radix || digit < 0) {
      return 0;
    }
    
    if ((radix < 2) || (radix > 36)) {
      return 0;
    }
    
    if (digit < 10) {
      result = (char) ('0' + digit);
    }
    else {
      result = (char) ('a'-10 + digit);
    }
    
    return result;
  }
}
