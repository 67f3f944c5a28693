/*
 * Background loop serving one queued request per pass while HttpClient.stopped is false. In
 * serverMode 0 it keeps a lazily opened socket, waits for HttpClient.requestUrl, sends
 * HttpClient.buildRequest's bytes and reads a length-prefixed reply into HttpClient.response;
 * modes 1 and 2 hand off to HttpClient.doPost. Every pass, failed ones included, ends by setting
 * HttpClient.done.
 */
import java.io.EOFException;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public class SocketThread extends Thread {
	public SocketThread() {
	}

	public void run() {
		while (!HttpClient.stopped) {
			try {
				switch (HttpClient.serverMode) {
					case 0 : {
						if (HttpClient.socket == null) {
							HttpClient.socket = (SocketConnection) Connector.open(HttpClient.route("socket://203.0.113.10:8421"));
							HttpClient.inputStream = HttpClient.socket.openDataInputStream();
							HttpClient.outputStream = HttpClient.socket.openDataOutputStream();
							// No send delay, 5-second linger, keep-alive, 20480-byte receive and
							// 128-byte send buffers.
							HttpClient.socket.setSocketOption(SocketConnection.DELAY, 0);
							HttpClient.socket.setSocketOption(SocketConnection.LINGER, 5);
							HttpClient.socket.setSocketOption(SocketConnection.KEEPALIVE, 1);
							HttpClient.socket.setSocketOption(SocketConnection.RCVBUF, 20480);
							HttpClient.socket.setSocketOption(SocketConnection.SNDBUF, 128);
						}
						// wait until a request is queued
						while (HttpClient.requestUrl == null) {
							try {
								Thread.sleep(5L);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						byte[] request = HttpClient.buildRequest(HttpClient.requestUrl);
						// requestUrl is cleared once the bytes are built, so a new request can be
						// queued while this reply is read.
						HttpClient.requestUrl = null;
						HttpClient.outputStream.write(request, 0, request.length);
						HttpClient.outputStream.flush();
						// the reply starts with its length as a big-endian int
						int ch1 = HttpClient.inputStream.read();
						int ch2 = HttpClient.inputStream.read();
						int ch3 = HttpClient.inputStream.read();
						int ch4 = HttpClient.inputStream.read();
						// A -1 from any read makes the OR negative; bytes 0, 0, 1, 4 give length
						// 260.
						if ((ch1 | ch2 | ch3 | ch4) < 0) {
							throw new EOFException();
						}
						int replyLength = (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0);
						// A zero length leaves response unchanged.
						if (replyLength == 0) {
							break;
						}
						HttpClient.response = new byte[replyLength];
						HttpClient.response = HttpClient.readFully(HttpClient.response, HttpClient.inputStream);
						break;
					}
					case 1 :
					case 2 :
						while (HttpClient.requestUrl == null) {
							try {
								Thread.sleep(5L);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						HttpClient.doPost();
						HttpClient.requestUrl = null;
						break;
					default :
						break;
				}
			} catch (Exception e) {
				// close and drop the connection so it is reopened on the next pass
				HttpClient.closeStreams();
				try {
					if (HttpClient.socket != null) {
						HttpClient.socket.close();
					}
				} catch (Exception closing) {
				}
				HttpClient.socket = null;
				// A failed pass leaves response null when done is set.
				HttpClient.response = null;
				e.printStackTrace();
			}
			HttpClient.done = true;
		}
	}
}
