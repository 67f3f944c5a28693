/*
 * Performs one blocking HTTP exchange per thread, chosen by taskType: get a user id, download the
 * song list, download one song file, post a score, or get an id and post profile details. Each
 * request goes straight to the server or through a proxy host named by an X-Online-Host header,
 * with the base URL passed through HttpClient.route. Replies are read fully into memory and
 * decoded as UTF-8; the id and list replies count only when they start with "mdr". Outcomes land
 * in the static resultCode: -1 pending, 0 success, 1 failure.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStore;

public class NetTask extends Thread {
	public String songId;

	// true: connect to the server directly, false: go through the WAP gateway proxy
	public static boolean useDirectHost = false;

	public static int resultCode;

	/**
	 * taskType is static, so constructing another NetTask before run starts changes which task
	 * this thread runs.
	 */
	public static int taskType;

	public NetTask(int type) {
		NetTask.taskType = type;
		NetTask.resultCode = -1;
	}

	public NetTask(int type, String id) {
		NetTask.taskType = type;
		songId = id;
		NetTask.resultCode = -1;
	}

	public void run() {
		switch (NetTask.taskType) {
			case 0 :
				fetchUserId();
				break;
			case 1 :
				fetchSongList();
				break;
			case 2 :
				fetchSongFile();
				break;
			case 3 :
				submitScore();
				break;
			// submitUserInfo returns silently without an id, leaving resultCode as fetchUserId set
			// it.
			case 4 :
				fetchUserId();
				submitUserInfo();
				break;
		}
	}

	public void fetchSongList() {
		HttpConnection httpConnection = null;
		InputStream inputStream = null;
		try {
			if (useDirectHost) {
				httpConnection = (HttpConnection) Connector.open(
						HttpClient.route("http://203.0.113.10/musicmaster/liebiao.php"));
			} else {
				httpConnection = (HttpConnection) Connector.open(
						HttpClient.route("http://10.0.0.172:80/musicmaster/liebiao.php"),
						Connector.READ_WRITE, true);
				httpConnection.setRequestProperty("X-Online-Host",
						"203.0.113.10");
			}
			inputStream = httpConnection.openInputStream();
			int ch;

			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			while ((ch = inputStream.read()) != -1) {
				buffer.write(ch);
			}
			byte[] serverResponse = buffer.toByteArray();
			inputStream.close();
			httpConnection.close();
			String s = new String(serverResponse, "UTF-8");
			// The body loses 5 leading characters and 1 trailing one, then splits on '#' into
			// songs and on '*' into fields: 'mdrXXa*b*3Y' trims to 'a*b*3', giving name b and
			// difficulty 3.
			if (s.startsWith("mdr")) {
				s = s.substring(5, s.length() - 1);
				String[] songs = GameCanvas.split(s, "#");
				GameCanvas.serverSongs = new String[songs.length * 3];
				GameCanvas.songNames = new String[songs.length];
				GameCanvas.difficultyBytes = new byte[songs.length];
				for (int i = 0; i < songs.length; i++) {
					String[] fields = GameCanvas.split(songs[i],
							"*");
					// Exactly three fields are copied per song, so song i starts at serverSongs
					// index i*3; a song needs at least three fields.
					System.arraycopy(fields, 0, GameCanvas.serverSongs, i * 3, 3);
					GameCanvas.songNames[i] = fields[1];
					GameCanvas.difficultyBytes[i] = Byte.parseByte(fields[2]);
				}
				NetTask.resultCode = 0;
				GameCanvas.selectSong(0);
			} else {
				// Any other reply starts a new request by recursion, until one is accepted or an
				// IOException occurs.
				fetchSongList();
			}
		} catch (IOException ioException) {
			NetTask.resultCode = 1;
		}
	}

	public void fetchSongFile() {
		HttpConnection httpConnection = null;
		InputStream inputStream = null;
		try {
			if (useDirectHost) {
				// songId is appended after routing, so only the base path passes through
				// HttpClient.route.
				httpConnection =
						(HttpConnection) Connector
								.open(HttpClient.route("http://203.0.113.10/musicmaster/music/")
										+ songId + ".txt");
			} else {
				httpConnection =
						(HttpConnection) Connector
								.open(HttpClient.route("http://10.0.0.172:80/musicmaster/music/")
										+ songId + ".txt",
										Connector.READ_WRITE, true);
				httpConnection.setRequestProperty("X-Online-Host",
						"203.0.113.10");
			}
			inputStream = httpConnection.openInputStream();
			int ch;
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			while ((ch = inputStream.read()) != -1) {
				buffer.write(ch);
			}
			byte[] songData = buffer.toByteArray();
			inputStream.close();
			httpConnection.close();

			// The body is saved without a prefix check, then the local list is reloaded and the
			// first song selected.
			GameCanvas.saveSong(songData);
			GameCanvas.loadSongList();
			GameCanvas.selectSong(0);
			NetTask.resultCode = 0;
		} catch (IOException ioException) {
			NetTask.resultCode = 1;
		}
	}

	public static void fetchUserId() {
		HttpConnection httpConnection = null;
		InputStream inputStream = null;
		try {
			// A new store gets recordHeader as record 1 and forces a server request; an existing
			// store is read back into recordHeader.
			RecordStore store = RecordStore.openRecordStore("musicDJ", true);
			if (store.getNumRecords() == 0) {
				store.addRecord(GameCanvas.recordHeader, 0,
						GameCanvas.recordHeader.length);
				GameCanvas.isFirstRun = true;
			} else {
				// the user id is kept in the last 12 bytes of the record
				byte[] userIdBytes = new byte[12];
				store.getRecord(1, GameCanvas.recordHeader, 0);
				System.arraycopy(GameCanvas.recordHeader,
						(GameCanvas.recordHeader.length - 12), userIdBytes, 0,
						12);
				// A zero first id byte counts as no stored id and falls through to the server
				// request.
				if (userIdBytes[0] == 0) {
					GameCanvas.isFirstRun = true;
				} else {
					GameCanvas.isFirstRun = false;
					GameCanvas.userId = new String(userIdBytes);
					store.closeRecordStore();
					NetTask.resultCode = 0;
				}
			}
			if (GameCanvas.isFirstRun) {
				if (useDirectHost) {
					httpConnection =
							(HttpConnection) Connector
									.open(HttpClient.route("http://203.0.113.10/musicmaster/getid.php"));
				} else {
					httpConnection =
							(HttpConnection) Connector
									.open(HttpClient.route("http://10.0.0.172:80/musicmaster/getid.php"),
											Connector.READ_WRITE, true);
					httpConnection.setRequestProperty("X-Online-Host",
							"203.0.113.10");
				}
				inputStream = httpConnection.openInputStream();
				int ch;
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				while ((ch = inputStream.read()) != -1) {
					buffer.write(ch);
				}
				byte[] serverResponse = buffer.toByteArray();
				inputStream.close();
				httpConnection.close();
				String s = new String(serverResponse, "UTF-8");
				// Only the first 12 reply bytes are persisted, while userId holds the whole reply;
				// later posts drop its first 5 characters as uid.
				if (s.startsWith("mdr")) {
					store.getRecord(1, GameCanvas.recordHeader, 0);
					System.arraycopy(serverResponse, 0,
							GameCanvas.recordHeader,
							(GameCanvas.recordHeader.length - 12), 12);
					store.setRecord(1, GameCanvas.recordHeader, 0,
							GameCanvas.recordHeader.length);
					GameCanvas.userId = new String(serverResponse);
					store.closeRecordStore();
					NetTask.resultCode = 0;
					return;
				}
				// An unaccepted reply closes the store and repeats the whole lookup by recursion.
				store.closeRecordStore();
				fetchUserId();
			}
		} catch (Exception exception) {
			NetTask.resultCode = 1;
		}
	}

	public void submitScore() {
		HttpConnection httpConnection = null;
		InputStream inputStream = null;
		DataOutputStream outputStream = null;
		try {
			if (GameCanvas.userId == null) {
				NetTask.resultCode = 1;
				return;
			}
			if (useDirectHost) {
				httpConnection =
						(HttpConnection) Connector
								.open(HttpClient.route("http://203.0.113.10/musicmaster/jf.php"));
			} else {
				httpConnection =
						(HttpConnection) Connector
								.open(HttpClient.route("http://10.0.0.172:80/musicmaster/jf.php"),
										Connector.READ_WRITE, true);
				httpConnection.setRequestProperty("X-Online-Host",
						"203.0.113.10");
			}
			StringBuffer postBuffer = new StringBuffer();
			// fen is score times 100, so a score of 37 posts fen=3700; only the nickname is
			// URL-encoded.
			postBuffer.append("uid=")
					.append(
							GameCanvas.userId.substring(5,
									GameCanvas.userId.length())).append("&")
					.append("fen=").append((GameCanvas.score * 100)).append(
							"&").append("uname=").append(
							UrlEncoder.encodeUtf8(GameCanvas.defaultNickname));
			String requestBody = postBuffer.toString();
			httpConnection.setRequestMethod("POST");
			httpConnection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			// Content-Length counts the same default-encoding bytes that are written below.
			httpConnection.setRequestProperty("Content-Length", Integer
					.toString((requestBody.getBytes()).length));
			outputStream = httpConnection.openDataOutputStream();
			outputStream.write(requestBody.getBytes());
			outputStream.close();
			inputStream = httpConnection.openInputStream();
			int ch;
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			while ((ch = inputStream.read()) != -1) {
				buffer.write(ch);
			}
			byte[] serverResponse = buffer.toByteArray();
			inputStream.close();
			httpConnection.close();
			String s = new String(serverResponse, "UTF-8");
			// Any other reply also sets GameCanvas.failureText.
			if (s.startsWith("mdrufinputok")) {
				NetTask.resultCode = 0;
			} else {
				GameCanvas.failureText = "不是本月个人|最好成绩无法|进入排行榜";
				NetTask.resultCode = 1;
			}
		} catch (Exception exception) {
			NetTask.resultCode = 1;
		}
	}

	public static void submitUserInfo() {
		HttpConnection httpConnection = null;
		DataOutputStream outputStream = null;
		try {
			if (GameCanvas.userId == null) return;
			if (useDirectHost) {
				httpConnection =
						(HttpConnection) Connector
								.open(HttpClient.route("http://203.0.113.10/musicmaster/userinfo.php"));
			} else {
				httpConnection =
						(HttpConnection) Connector
								.open(HttpClient.route("http://10.0.0.172:80/musicmaster/userinfo.php"),
										Connector.READ_WRITE, true);
				httpConnection.setRequestProperty("X-Online-Host",
						"203.0.113.10");
			}
			// sex is 2 when defaultGender equals the literal compared below, 1 otherwise.
			int sex = 1;
			if (GameCanvas.defaultGender.equals("男")) {
				sex = 2;
			}
			StringBuffer requestBuffer = new StringBuffer();
			requestBuffer
					.append("uid=")
					.append(
							GameCanvas.userId.substring(5,
									GameCanvas.userId.length()))
					.append("&")
					.append("cname=")
					.append(UrlEncoder.encodeUtf8(GameCanvas.defaultNickname))
					.append("&")
					.append("sex=")
					.append(sex)
					.append("&")
					.append("old=")
					.append(UrlEncoder.encodeUtf8(GameCanvas.defaultAge))
					.append("&")
					.append("city=")
					.append(UrlEncoder.encodeUtf8(GameCanvas.defaultCity))
					.append("&")
					.append("qq=").append(UrlEncoder.encodeUtf8(GameCanvas.defaultQq)).append("&")
					.append("msn=").append(UrlEncoder.encodeUtf8(GameCanvas.defaultMsn)).append("&")
					.append("mail=").append(UrlEncoder.encodeUtf8(GameCanvas.defaultMail));
			String requestBody = requestBuffer.toString();
			httpConnection.setRequestMethod("POST");
			httpConnection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			httpConnection.setRequestProperty("Content-Length", Integer
					.toString((requestBody.getBytes()).length));
			outputStream = httpConnection.openDataOutputStream();
			outputStream.write(requestBody.getBytes());
			outputStream.close();
			// The body is never read; asking for the status code completes the exchange, and any
			// status counts as success.
			httpConnection.getResponseCode();
			httpConnection.close();
			NetTask.resultCode = 0;
		} catch (Exception exception) {
			NetTask.resultCode = 1;
		}
	}
}
