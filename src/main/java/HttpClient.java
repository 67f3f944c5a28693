/*
 * Sends a URL to a fixed servlet by HTTP POST and returns its length-prefixed binary reply, and
 * also has small helpers for saving to the record store and for converting between strings and
 * bytes. request stores the URL and clears done, starts a SocketThread worker once, and then
 * repaints the WapBrowser canvas every 300 ms until done turns true. doPost sets done once it has
 * read the reply into response. All connection state lives in static fields, so only one request
 * can be in flight at a time. route lets a configured serverHost stand in for the two built-in
 * hosts in every URL that doPost opens.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.SocketConnection;
import javax.microedition.rms.RecordStore;

public class HttpClient implements Runnable
{
  public static SocketConnection socket = null;
  public static HttpConnection connection = null;
  public static DataInputStream inputStream = null;
  public static DataOutputStream outputStream = null;
  public static boolean connecting = false;
  public static boolean done = true;
  /**
   * Written by the thread running doPost and read by request on the caller's thread, hence
   * volatile; it is null after reset or a failed post.
   */
  public static volatile byte[] response = null;
  /**
   * Shared by buildRequest and reset; callers receive the copy made by toByteArray, not the buffer
   * itself.
   */
  public static ByteArrayOutputStream requestBuffer = new ByteArrayOutputStream();
  public static DataOutputStream requestWriter = new DataOutputStream(requestBuffer);
  public static String requestUrl;
  
  /**
   * 2 opens the servlet host directly; any other value goes through the gateway host, with an
   * X-Online-Host header naming the servlet host.
   */
  public static int serverMode = 1;
  public static boolean ready = true;
  public static Thread worker;
  public static String serverHost = null;
  public static boolean stopped = false;
  
  
  // with the Server-Host setting, a connection to the game's server or to the WAP gateway goes to that host
  public static String route(String url) {
    int start = url.indexOf("://") + 3;
    int end = start;
    while (end < url.length() && url.charAt(end) != ':' && url.charAt(end) != '/') {
      end++;
    }
    String host = url.substring(start, end);
    if (serverHost != null && (host.equals("203.0.113.10") || host.equals("10.0.0.172"))) {
      return url.substring(0, start) + serverHost + url.substring(end);
    }
    return url;
  }
  
  public static void reset() {
    response = null;
    requestBuffer.reset();
  }
  
  /**
   * Frames the text as a 4-byte big-endian length followed by its UTF-8 bytes, so "abc" gives
   * 0,0,0,3,'a','b','c'; resetting the shared buffer first keeps earlier content out of the frame.
   */
  public static byte[] buildRequest(String data) throws IOException {
    byte[] bytes = data.getBytes("UTF-8");
    int length = bytes.length;
    requestBuffer.reset();
    requestWriter.writeInt(length);
    requestWriter.write(bytes, 0, length);
    requestWriter.flush();
    
    return requestBuffer.toByteArray();
  }
  
  /**
   * Keeps reading into buf until it is full or read returns -1; any exception is swallowed, and
   * the same array is returned, possibly only partly filled.
   */
  public static byte[] readFully(byte[] buf, InputStream is) {
    try {
      
      int nBytesRead = 0, nBytes = 0;
      
      do {
        nBytesRead += nBytes = is.read(buf, nBytesRead, buf.length - nBytesRead);
      } while (nBytes != -1 && nBytesRead < buf.length);
      
    } catch (Exception e) {}
    
    return buf;
  }
  
  /**
   * Copies up to length bytes in reads of at most 4096, so a 10000-byte reply takes reads of 4096,
   * 4096 and 1808; an early end of stream or an exception returns the shorter data read so far.
   */
  private static byte[] readResponse(InputStream is, int length) throws IOException {
    if (length < 0) {
      throw new IOException("Invalid response length: " + length);
    }
    
    byte[] chunk = new byte[4096];
    ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, chunk.length));
    int remaining = length;
    
    try {
      while (remaining > 0) {
        int n = is.read(chunk, 0, Math.min(chunk.length, remaining));
        if (n == -1) {
          break;
        }
        out.write(chunk, 0, n);
        remaining -= n;
      }
    } catch (Exception e) {}
    
    return out.toByteArray();
  }
  
  public static byte[] request(String url, byte[] data) {
    
    requestUrl = url;
    done = false;
    
    if (worker == null) {
      worker = new SocketThread();
      worker.start();
    }
    
    WapBrowser.paused = true;
    WapBrowser.loadingDots = 0;
    
    // Polls done every 300 ms and forces a repaint each time; WapBrowser.paused stays true for the
    // whole wait.
    while (!done) {
      
      WapBrowser.canvas.repaint();
      WapBrowser.canvas.serviceRepaints();
      
      sleep(300);
    }
    
    WapBrowser.paused = false;
    
    return response;
  }
  
  public static void doPost() {
     
    try {
      if (serverMode == 2) {
        connection = (HttpConnection) Connector.open(route("http://203.0.113.10:8422/wml2xmb/servlet/Testsevlet"),
                                                      Connector.READ_WRITE, true);
      } else {
        connection = (HttpConnection) Connector.open(route("http://10.0.0.172:80/wml2xmb/servlet/Testsevlet"),
                                                      Connector.READ_WRITE, true);
        connection.setRequestProperty("X-Online-Host", "203.0.113.10:8422");
      }
      connection.setRequestMethod(HttpConnection.POST);
      connection.setRequestProperty("Content-Type", "application/octet-stream");
      
      outputStream = connection.openDataOutputStream();
      // The body is the target URL in DataOutput's modified UTF-8: a 2-byte length, then the
      // characters.
      outputStream.writeUTF(requestUrl);
      // On an HttpConnection, reading a response header sends the request, so the exchange is
      // complete before the content type is checked.
      String contentType = connection.getHeaderField("Content-Type");
      if (contentType != null && contentType.startsWith("text/vnd.wap.wml")) { // a WML page came back: repeat the request
        // The repeat opens a fresh connection the same way and posts the same URL once more; a
        // second WML reply is not retried.
        closeStreams();
        if (serverMode == 2) {
          connection = (HttpConnection) Connector.open(route("http://203.0.113.10:8422/wml2xmb/servlet/Testsevlet"),
                                                        Connector.READ_WRITE, true);
        } else {
          connection = (HttpConnection) Connector.open(route("http://10.0.0.172:80/wml2xmb/servlet/Testsevlet"),
                                                        Connector.READ_WRITE, true);
          connection.setRequestProperty("X-Online-Host", "203.0.113.10:8422");
        }
        connection.setRequestMethod(HttpConnection.POST);
        connection.setRequestProperty("Content-Type", "application/octet-stream");
        outputStream = connection.openDataOutputStream();
        outputStream.writeUTF(requestUrl);
      }
      inputStream = connection.openDataInputStream();
      // The reply begins with a 4-byte length; a length of zero leaves response as it was, and
      // otherwise that many bytes are read.
      int length = inputStream.readInt();
      if (length != 0) {
        response = readResponse(inputStream, length);
      }
      done = true;
    } catch (IOException ie) {
      response = null;
      ie.printStackTrace();
    }
    closeStreams();
  }
  
  /**
   * Closes the input, then the output, then the connection, ignoring close errors and nulling each
   * field, so a second call does nothing.
   */
  public static void closeStreams() {
    
    if (inputStream != null) {
      try {
        inputStream.close();
      } catch (IOException ie) {
      }
      
      inputStream = null;
    }
    
    if (outputStream != null) {
      try {
        outputStream.close();
      } catch (IOException ie) {
      }
      
      outputStream = null;
    }
    if (connection != null) {
      try {
        connection.close();
      } catch (Exception e) {
      }
      
      connection = null;
    }
  }
  
  public void run() {
    
  }
  
  public static void sleep(long i) {
    try {
      Thread.sleep(i);
    } catch (Exception e) {
    }
  }
  
  public static boolean saveString(String store, String data) {
    // toBytes with a null encoding uses the platform default charset.
    return saveRecord(store, toBytes(data, null));
  }

  /**
   * Deleting the store first leaves it holding only this one record; if no store exists the delete
   * throws, and that is ignored. Any failure to create or write returns false.
   */
  public static boolean saveRecord(String store, byte[] data) {
    System.gc();
    try {
      RecordStore.deleteRecordStore(store);
    } catch (Exception e) {
    }
    
    try {
      RecordStore rs = RecordStore.openRecordStore(store, true);
      rs.addRecord(data, 0, data.length);
      rs.closeRecordStore();
      
      return true;
    } catch (Exception e) {
      return false;
    }
  }
  
  
  /**
   * Falls back to the platform default charset when encoding is null or not supported.
   */
  public static byte[] toBytes(String s, String encoding) {
    
    if (encoding != null) {
      try {
        return s.getBytes(encoding);
      } catch (Exception e) {
      }
    }
    
    return s.getBytes();
  }
  
  /**
   * Copies length bytes starting at offset and decodes them, with the same default-charset
   * fallback as toBytes.
   */
  public static String decodeString(byte[] buf, int offset, int length, String encoding) {
    byte[] data = new byte[length];
    
    System.arraycopy(buf, offset, data, 0, length);
    
    if (encoding != null) {
      try {
        
        return new String(data, 0, length, encoding);
        
      } catch (Exception e) {
      }
    }
    
    return new String(data, 0, data.length);
  }
  
}
