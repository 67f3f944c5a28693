import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends Canvas implements Runnable {
	public int[] params;
	public static final String[] texts;
	public static boolean popupTextActive;
	public static int[] positions;
	public static int[] sizes;
	public static int itemCount;
	public static short[] frameData;
	public static short[] frameWidths;
	public static int frameCount;
	public static short[] frameOffsets;
	public static int[] frameTimes;
	public static int tick;
	public static Effect currentEffect;
	public static int stageIndex;
	public static int rowIndex;
	public static int columnIndex;
	public static Popup popup;
	public static long startTime;
	public static Session session;
	public int offsetX;
	public int offsetY;
	public int areaWidth;
	public int areaHeight;
	public static int menuIndex;
	public static int screenId;
	public static int menuCount;
	public static int menuTop;
	public static int menuScroll;
	public static int menuSelection;
	public static Graphics screenGraphics;
	public int scrollX;
	public int scrollY;
	public int scrollStep;
	public int scrollLimit;
	public static int frameCounter;
	public int delay;
	public int pauseTime;
	public int blinkTime;
	public Image[] arrowImages;
	public Image[] noteImages;
	public static Image[] popupImages;
	public static byte[] difficulties;
	// Vertical bounds of the hit zones, from the narrowest (perfect) to the widest.
	private short perfectTop;
	private short perfectBottom;
	private short goodTop;
	private short goodBottom;
	private short hitTop;
	private short hitBottom;
	private short[] noteX;
	private short[] noteY;
	private boolean[] noteActive;
	private boolean[] noteHittable;
	public short[] arrowX;
	public short[] laneX;
	private short noteSpeed;
	public int[] stats;
	public static int streak;
	public int combo;
	public static String popupText;
	public static byte[] difficultyRecord;
	public IntroScreen introScreen;
	public boolean introActive;
	public boolean gameOverFlag;

	public void drawArrows() {
		if (!isKeyPressed(32) && !isKeyPressed(4)) {
			if (!isKeyPressed(64) && !isKeyPressed(1)) {
				if (isKeyPressed(128) || isKeyPressed(8)) {
					screenGraphics.drawImage(arrowImages[2], arrowX[2], 37, 0);
				}
			} else {
				screenGraphics.drawImage(arrowImages[1], arrowX[1], 37, 0);
			}
		} else {
			screenGraphics.drawImage(arrowImages[0], arrowX[0], 37, 0);
		}
	}

	public void drawNotes() {
		for (int i = 0; i < 45; i++) {
			if (noteActive[i]) {
				int lane;
				if (i < 15) {
					lane = 0;
				} else if (i < 30) {
					lane = 1;
				} else {
					lane = 2;
				}
				if (noteY[i] < 264) {
					screenGraphics.drawImage(noteImages[lane], noteX[i], noteY[i], 0);
				}
			}
		}
	}

	private void moveNotes() {
		for (int i = 0; i < 45; i++) {
			if (noteActive[i]) {
				moveNote(i);
			}
		}
	}

	private void moveNote(int i) {
		if (noteY[i] < 274) {
			noteY[i] += noteSpeed;
			return;
		}
		// The note left the screen without being hit.
		noteActive[i] = false;
		stats[3]++;
		streak = 0;
		combo = 0;
		showRating(3);
	}

	private void judgeLaneOne() {
		for (int i = 0; i < 15; i++) {
			int result;
			if ((result = judgeNote(i)) == 1) {
				showRating(0);
				Effect.spawn(0, 27, laneX[0] << 8, 66048, false);
				stats[0]++;
				noteActive[i] = false;
				return;
			}
			if (result == 2) {
				showRating(1);
				Effect.spawn(0, 27, laneX[0] << 8, 66048, false);
				stats[1]++;
				noteActive[i] = false;
				return;
			}
			if (result == -2) {
				showRating(2);
				Effect.spawn(0, 27, laneX[0] << 8, 66048, false);
				stats[2]++;
				noteActive[i] = false;
				return;
			}
		}
	}

	private void judgeLaneTwo() {
		for (int i = 15; i < 30; i++) {
			int result;
			if ((result = judgeNote(i)) == 1) {
				showRating(0);
				Effect.spawn(0, 27, laneX[1] << 8, 66048, false);
				stats[0]++;
				noteActive[i] = false;
				return;
			}
			if (result == 2) {
				showRating(1);
				Effect.spawn(0, 27, laneX[1] << 8, 66048, false);
				stats[1]++;
				noteActive[i] = false;
				return;
			}
			if (result == -2) {
				showRating(2);
				Effect.spawn(0, 27, laneX[1] << 8, 66048, false);
				stats[2]++;
				noteActive[i] = false;
				return;
			}
		}
	}

	private void judgeLaneThree() {
		for (int i = 30; i < 45; i++) {
			int result;
			if ((result = judgeNote(i)) == 1) {
				showRating(0);
				Effect.spawn(0, 27, laneX[2] << 8, 66048, false);
				stats[0]++;
				noteActive[i] = false;
				return;
			}
			if (result == 2) {
				showRating(1);
				Effect.spawn(0, 27, laneX[2] << 8, 66048, false);
				stats[1]++;
				noteActive[i] = false;
				return;
			}
			if (result == -2) {
				showRating(2);
				Effect.spawn(0, 27, laneX[2] << 8, 66048, false);
				stats[2]++;
				noteActive[i] = false;
				return;
			}
		}
	}

	public void checkPerfectLaneOne() {
		for (int i = 0; i < 15; i++) {
			if (checkPerfect(i) == 2) {
				showRating(1);
				Effect.spawn(0, 27, laneX[0] << 8, 66048, false);
				stats[1]++;
				noteActive[i] = false;
				return;
			}
		}
	}

	public void checkPerfectLaneTwo() {
		for (int i = 15; i < 30; i++) {
			if (checkPerfect(i) == 2) {
				showRating(1);
				Effect.spawn(0, 27, laneX[1] << 8, 66048, false);
				stats[1]++;
				noteActive[i] = false;
				return;
			}
		}
	}

	public void checkPerfectLaneThree() {
		for (int i = 30; i < 45; i++) {
			if (checkPerfect(i) == 2) {
				showRating(1);
				Effect.spawn(0, 27, laneX[2] << 8, 66048, false);
				stats[1]++;
				noteActive[i] = false;
				return;
			}
		}
	}

	// Returns 2 for a hit inside the perfect zone, 0 for no hit, -1 for an inactive note.
	public int checkPerfect(int i) {
		if (noteActive[i] && noteHittable[i]) {
			int result = 0;
			if (noteY[i] > perfectTop && noteY[i] < perfectBottom) {
				result = 2;
				noteActive[i] = false;
				noteHittable[i] = false;
				streak++;
				if (streak >= 5) {
					combo++;
					if (combo > stats[4]) {
						stats[4] = combo;
					}
				}
			}
			return result;
		}
		return -1;
	}

	// Returns 2 (perfect), 1 (good), -2 (bad), 0 (no hit) or -1 (inactive note).
	private int judgeNote(int i) {
		if (noteActive[i] && noteHittable[i]) {
			int result = 0;
			if (noteY[i] > hitTop && noteY[i] < hitBottom) {
				if (noteY[i] > goodTop && noteY[i] < goodBottom) {
					if (noteY[i] > perfectTop && noteY[i] < perfectBottom) {
						result = 2;
						noteActive[i] = false;
						noteHittable[i] = false;
						streak++;
						if (streak >= 5) {
							combo++;
							if (combo > stats[4]) {
								stats[4] = combo;
							}
						}
					} else {
						result = 1;
						noteActive[i] = false;
						noteHittable[i] = false;
						streak++;
						if (streak >= 5) {
							combo++;
							if (combo > stats[4]) {
								stats[4] = combo;
							}
						}
					}
				} else {
					result = -2;
					noteHittable[i] = false;
					streak = 0;
					combo = 0;
				}
			}
			return result;
		}
		return -1;
	}

	public static String[] split(String text, String separator) {
		Vector vector = new Vector();
		int start = 0;
		for (int index = text.indexOf(separator); index < text.length() && index != -1; index = text.indexOf(separator,
				index + separator.length())) {
			vector.addElement(text.substring(start, index));
			start = index + separator.length();
		}
		vector.addElement(text.substring(start));
		String[] parts = new String[vector.size()];
		for (int i = 0; i < vector.size(); i++) {
			parts[i] = (String) vector.elementAt(i);
		}
		return parts;
	}

	public void paintPopup() {
		screenGraphics.setColor(16777215);
		switch (Popup.mode) {
			case -1:
				drawProgress(120, 140);
				screenGraphics.drawImage(popupImages[2], (240 - popupImages[2].getWidth()) / 2, 300, 0);
				break;
			case 0:
				if (screenId != 42) {
					drawButtons(-1, 5);
					screenGraphics.drawImage(popupImages[0], (240 - popupImages[0].getWidth()) / 2, 300, 0);
				}
				break;
			case 1:
				popupTextActive = true;
				drawText(popupText, 0, 120, 50, 1, 2, 80, true, 0, 1, false);
				popupTextActive = false;
				drawButtons(-1, 5);
				screenGraphics.drawImage(popupImages[1], (240 - popupImages[1].getWidth()) / 2, 300, 0);
				break;
			default:
				break;
		}
	}

	public void handlePopupKey(int state) {
		switch (Popup.mode) {
			case 0:
				if (screenId == 49) {
					resetInput();
					setInputMode(0);
					changeState(state);
					break;
				}
				if (screenId == 47) {
					resetInput();
					setInputMode(0);
					changeState(state);
					break;
				}
				if (screenId == 52) {
					changeState(7);
					Display.getDisplay(RA.instance).setCurrent(new InfoScreen(1));
					break;
				}
				if (screenId != 42) {
					if (isKeyPressed(131072)) {
						changeState(state);
						break;
					}
				} else {
					changeState(state);
				}
				popupText = "";
				break;
			case 1:
				if (isKeyPressed(131072)) {
					changeState(7);
					break;
				}
				popupText = "";
				break;
			default:
				break;
		}
	}

	public static void saveDifficulty(int index, byte value) {
		try {
			RecordStore store = RecordStore.openRecordStore("musicDJDifficulty", true);
			loadDifficulty();
			difficultyRecord[4 + index] = value;
			store.setRecord(1, difficultyRecord, 0, difficultyRecord.length);
		} catch (Exception e) {}
	}

	public static void loadDifficulty() {
		try {
			RecordStore store = RecordStore.openRecordStore("musicDJDifficulty", true);
			difficultyRecord[0] = 1;
			difficultyRecord[1] = 2;
			difficultyRecord[2] = 1;
			difficultyRecord[3] = 2;
			if (store.getNumRecords() == 0) {
				store.addRecord(difficultyRecord, 0, difficultyRecord.length);
			} else {
				store.getRecord(1, difficultyRecord, 0);
			}
			int nonZero = 0;
			for (int i = 0; i < difficultyRecord.length; i++) {
				if (difficultyRecord[i] != 0) {
					nonZero++;
				}
			}
			difficulties = new byte[nonZero];
			int pos = 0;
			for (int i = 0; i < difficultyRecord.length; i++) {
				if (difficultyRecord[i] != 0) {
					difficulties[pos] = difficultyRecord[i];
					pos++;
				}
			}
		} catch (Exception e) {}
	}

	// True when the decoded value does not match its expected hash.
	public static boolean verifyKeyA() {
		return keyHashA != hashString(GameCanvas.buttonLabels[8]) - elapsedMs;
	}

	public static boolean verifyKeyB() {
		return keyHashB != hashString(GameCanvas.buttonLabels[12]) - elapsedMs;
	}


	public GameCanvas(MIDlet parentMIDlet) {
		tickIntervalMs = 64;
		tickLimit = 2048L;
		elapsedMs = 0L;
		midlet = parentMIDlet;
		loadResources();
		setFullScreenMode(true);
		Display.getDisplay(midlet).setCurrent(this);
	}

	public void startThread() {
		new Thread(this).start();
	}

	private void onReady() {}


	public void paintIntro(Graphics graphics) {
		if (!introActive) {
			return;
		}
		introScreen.paint(graphics);
		if (!gameOverFlag) {
			introActive = introScreen.isPageShown();
		}
		if (!introActive) {
			introScreen.dispose();
			introScreen = null;
		}
	}

	// RC4 key schedule.
	private void initKeystream(byte[] key) {
		for (int i = 0; i < 256; i++) {
			keyBuffer[i] = (byte)i;
		}
		int j = 0;
		for (int i = 0; i < 256; i++) {
			j = j + keyBuffer[i] + key[i % key.length] & 0xff;
			byte temp = keyBuffer[i];
			keyBuffer[i] = keyBuffer[j];
			keyBuffer[j] = temp;
		}
		bufferPos = 0;
		bufferLimit = 0;
	}

	private static final int hashString(String str) {
		byte[] bytes = str.getBytes();
		int result = 147;
		try {
			for (int i = bytes.length; i > 0; result = result * 147 ^ bytes[--i]) {}
			return result;
		} catch (Exception localException) {}
		return result;
	}

	public static long currentMillis() {
		if (blobIndex >= 1) {
			return System.currentTimeMillis();
		}
		return 0L;
	}


	// Reverses the character shifting used for embedded strings.
	private String decodeString(String input) {
		char[] data = new char[input.length()];
		input.getChars(0, input.length(), data, 0);
		int shift = 0;
		for (int i = 0; i < data.length; i++) {
			data[i] = (char)((data[i] - 1) ^ shift++);
		}
		return new String(data);
	}

	private void rc4Crypt(byte[] src, int srcOffset, byte[] dest, int destOffset, int count) {
		int i = bufferPos;
		int j = bufferLimit;
		for (int offset = 0; offset < count; offset++) {
			i = i + 1 & 0xff;
			j = j + keyBuffer[i] & 0xff;
			byte temp = keyBuffer[i];
			keyBuffer[i] = keyBuffer[j];
			keyBuffer[j] = temp;
			dest[destOffset + offset] =
				(byte)(src[srcOffset + offset] ^ keyBuffer[keyBuffer[i] + keyBuffer[j] & 0xff]);
		}
		bufferPos = i;
		bufferLimit = j;
	}

	private int h1;
	private int h2;
	private int h3;
	private int h4;
	private long byteCount;
	private int bufLen;
	private byte[] block;
	private int[] lineWidths;

	private final void initSha1() {
		bufferFill = 1732584193;
		h1 = -271733879;
		h2 = -1732584194;
		h3 = 271733878;
		h4 = -1009589776;
		byteCount = 0L;
		bufLen = 0;
		block = new byte[64];
		lineWidths = new int[80];
	}

	private static void writeInt(byte[] dest, int offset, int value) {
		dest[offset] = (byte)(value >>> 24);
		dest[offset + 1] = (byte)(value >>> 16);
		dest[offset + 2] = (byte)(value >>> 8);
		dest[offset + 3] = (byte)value;
	}


	private void processSha1Block(byte[] data, int offset) {
		int[] localLineWidths = lineWidths;
		for (int i = 0; i < 16; i++) {
			localLineWidths[i] = data[offset] << 24 |
				(data[offset + 1] & 0xff) << 16 |
				(data[offset + 2] & 0xff) << 8 |
				data[offset + 3] & 0xff;
			offset += 4;
		}
		for (int i = 16; i < 80; i++) {
			int temp = localLineWidths[i - 3] ^ localLineWidths[i - 8] ^ localLineWidths[i - 14] ^ localLineWidths[i - 16];
			localLineWidths[i] = temp << 1 | temp >>> 31;
		}
		int a = bufferFill;
		int b = h1;
		int c = h2;
		int d = h3;
		int e = h4;
		for (int i = 0; i < 20; i++) {
			int temp = (a << 5 | a >>> 27) +
				((b & c) | (~b & d)) +
				e + localLineWidths[i] + 1518500249;
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = temp;
		}
		for (int i = 20; i < 40; i++) {
			int temp = (a << 5 | a >>> 27) +
				((b ^ c) ^ d) + e + localLineWidths[i] + 1859775393;
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = temp;
		}
		for (int i = 40; i < 60; i++) {
			int temp = (a << 5 | a >>> 27) +
				((b & c) | (b & d) | (c & d)) +
				e + localLineWidths[i] - 1894007588;
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = temp;
		}
		for (int i = 60; i < 80; i++) {
			int temp = (a << 5 | a >>> 27) +
				((b ^ c) ^ d) + e + localLineWidths[i] - 899497514;
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = temp;
		}
		bufferFill += a;
		h1 += b;
		h2 += c;
		h3 += d;
		h4 += e;
		byteCount += 512L;
	}

	private final void finishSha1(byte[] out, int outOffset) {
		if (block != null) {
			int pos = bufLen;
			long totalBits = byteCount + (bufLen << 3);
			block[pos++] = (byte)-128;
			if (pos > 56) {
				while (pos < 64) {
					block[pos++] = 0;
				}
				processSha1Block(block, 0);
				pos = 0;
			}
			while (pos < 56) {
				block[pos++] = 0;
			}
			writeInt(block, 56, (int)(totalBits >> 32));
			writeInt(block, 60, (int)totalBits);
			processSha1Block(block, 0);
			block = null;
			lineWidths = null;
		}
		writeInt(out, outOffset, bufferFill);
		writeInt(out, outOffset + 4, h1);
		writeInt(out, outOffset + 8, h2);
		writeInt(out, outOffset + 12, h3);
		writeInt(out, outOffset + 16, h4);
	}

	private final byte[] digestSha1() {
		byte[] result = new byte[20];
		finishSha1(result, 0);
		return result;
	}

	private final void updateSha1(byte[] data, int offset, int len) {
		if (bufLen > 0) {
			int chunk = 64 - bufLen;
			if (len >= chunk) {
				System.arraycopy(data, offset, block, bufLen, chunk);
				processSha1Block(block, 0);
				bufLen = 0;
				offset += chunk;
				len -= chunk;
			}
		}
		while (len >= 64) {
			processSha1Block(data, offset);
			offset += 64;
			len -= 64;
		}
		System.arraycopy(data, offset, block, bufLen, len);
		bufLen += len;
	}

	private void markStarted() {
		blobIndex++;
	}

	public static InputStream openResource(Class clazz, String name) {
		if (blobIndex >= 1) {
			if (clazz != null) {
				return clazz.getResourceAsStream(name);
			}
			if (!name.startsWith("/")) {
				name = "/" + name;
			}
			return (new String()).getClass().getResourceAsStream(name);
		}
		return null;
	}


	private static int readInt(byte[] data, int offset) {
		return (data[offset] & 0xff) << 24 |
			(data[offset + 1] & 0xff) << 16 |
			(data[offset + 2] & 0xff) << 8 |
			data[offset + 3] & 0xff;
	}

	// Decrypts a blob with an RC4 key derived via SHA-1 and checks the SHA-1 digest appended to the plaintext.
	private byte[] decryptData(byte[] key, byte[] data) {
		int dataLength = data.length;
		if (dataLength < 36 || data[0] != difficultyLevel) {
			throw new IllegalArgumentException();
		}
		initSha1();
		updateSha1(data, 1, 7);
		updateSha1(key, 0, key.length);
		initKeystream(digestSha1());
		byte[] stream = new byte[dataLength - 8];
		rc4Crypt(data, 8, stream, 0, dataLength - 8);
		initSha1();
		updateSha1(data, 0, 8);
		updateSha1(stream, 0, dataLength - 28);
		byte[] expectedDigest = digestSha1();
		for (int i = 0; i < 20; i++) {
			if (expectedDigest[i] != stream[dataLength - 28 + i]) {
				throw new IllegalArgumentException();
			}
		}
		int payloadLength = readInt(stream, 0);
		int checksum = readInt(stream, 4);
		byte[] payload = new byte[payloadLength];
		if (checksum != -1) {
			throw new IllegalArgumentException();
		}
		System.arraycopy(stream, 8, payload, 0, dataLength - 36);
		return payload;
	}

	private byte[] loadKey() {
		try {
			byte[] key = new byte[16];
			System.arraycopy(decodeString("f:15gh83").getBytes(), 0, key, 0, 8);
			System.arraycopy(decodeString("ge<37g28").getBytes(), 0, key, 8, 8);
			return decryptData(key, blobData);
		} catch (Exception e) {
			return null;
		}
	}

	private void loadResources() {
		try {
			blobData = loadKey();
			int offset = 0;
			for (int i = 0; i < buttonLabels.length; i++) {
				buttonLabels[i] = new StringBuffer()
					.append("")
					.append((blobData[offset] & 0xff) << 24 |
						(blobData[offset + 1] & 0xff) << 16 |
						(blobData[offset + 2] & 0xff) << 8 |
						blobData[offset + 3] & 0xff)
					.toString();
				offset += 4;
			}
			cachedImage = Image.createImage(blobData, 80, blobData.length - 80);
			blobData = null;
			if (cachedImage == null) {
				midlet.notifyDestroyed();
			}
		} catch (Exception e) {
			blobData = null;
			midlet.notifyDestroyed();
		}
	}

	private Image cachedImage;
	private static String buttonLabels[];
	private static byte[] blobData;
	private byte difficultyLevel = 2;
	private final byte[] keyBuffer = new byte[256];
	private int bufferPos;
	private int bufferLimit;
	private int bufferFill;
	private int tickIntervalMs;
	private long tickLimit;
	private static long elapsedMs;
	private static MIDlet midlet;
	private static int blobIndex;
	private static int keyHashA = 466737406;
	private static int keyHashB = 337966546;

	public void stopGame() {
		((RA)midlet).initInstance();
		((RA)midlet).resumeGame();
	}


}
