/*
 * Holds one animated graphic loaded from a binary stream: image sizes or source rectangles, frames
 * made of 4-byte parts with optional hit boxes, sequences of (frame, duration) pairs, and anchor
 * points. drawFrame walks a frame's parts, applies offsets, flips and transforms, clips to each
 * part and draws it through tileSheet when attached, otherwise as a region of image. Actor reads
 * sequenceLengths and sequenceData to animate and calls drawFrame with pixel positions.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
	public int layerCount, version;
	public boolean useShortIndex;
	/**
	 * Width,height pairs when useShortIndex is set; x,y,w,h quads otherwise.
	 */
	public short[] sourceCoords;
	public short[] hitBoxes;
	public byte[] frameSpans;
	public short[] frameOffsets;
	public byte[] frameData;
	public byte[] sequenceLengths;
	public byte[][] sequenceData;
	public byte[] sequenceLoops;
	public short[] anchorPoints;
	public Image image;
	public TileSheet tileSheet;

	public static int[] offsetTable;
	public static long[] sizeTable;

	public Sprite() {
		layerCount = -1;
	}

	public void load(DataInputStream stream, int layerCount) {
		version = GameCanvas.readInt(stream);
		this.layerCount = GameCanvas.readUnsignedShort(stream);
		int numSourceCoords = GameCanvas.readUnsignedShort(stream);
		sourceCoords = new short[numSourceCoords << 1];
		// useShortIndex is always set here, so each entry reads 2 shorts and the array holds
		// numSourceCoords << 1.
		useShortIndex = true;
		int coordWidth = useShortIndex ? 2 : 4;
		for (int i = 0; i < numSourceCoords; i++) {
			for (int j = 0; j < coordWidth; j++) {
				sourceCoords[i * coordWidth + j] =
						GameCanvas.readShort(stream);
			}
		}
		int numFrames = GameCanvas.readUnsignedShort(stream);
		hitBoxes = new short[numFrames << 3];
		frameSpans = new byte[numFrames];
		frameOffsets = new short[numFrames];
		short frameOffset = 0;
		// Parts are appended at frameOffset: frames of 2 and 3 parts start at parts 0 and 2, so
		// the second frame's bytes begin at index 8.
		int totalParts = GameCanvas.readUnsignedShort(stream);
		frameData = new byte[totalParts << 2];
		for (int i = 0; i < numFrames; i++) {
			byte frameFlags = GameCanvas.readMaskedByte(stream);
			byte partCount = GameCanvas.readMaskedByte(stream);
			frameSpans[i] = partCount;
			frameOffsets[i] = frameOffset;
			int frameIdx = frameOffset << 2;
			frameOffset += partCount;
			// each part takes 4 bytes: image index with transform bits, x and y offset
			for (int p = partCount << 2; --p >= 0;) {
				frameData[frameIdx++] = GameCanvas.readByte(stream);
			}
			// Flag 0x80 fills slots 0-3 of the frame's 8 hitBoxes entries and 0x40 slots 4-7;
			// absent boxes stay 0.
			if ((frameFlags & 0x80) != 0) {
				hitBoxes[i * 8] = GameCanvas.readByte(stream);
				hitBoxes[i * 8 + 1] = GameCanvas
						.readByte(stream);
				hitBoxes[i * 8 + 2] = GameCanvas
						.readByte(stream);
				hitBoxes[i * 8 + 3] = GameCanvas
						.readByte(stream);
			}
			if ((frameFlags & 0x40) != 0) {
				hitBoxes[i * 8 + 4] = GameCanvas
						.readByte(stream);
				hitBoxes[i * 8 + 5] = GameCanvas
						.readByte(stream);
				hitBoxes[i * 8 + 6] = GameCanvas
						.readByte(stream);
				hitBoxes[i * 8 + 7] = GameCanvas
						.readByte(stream);
			}
		}
		int numSequences = GameCanvas.readUnsignedShort(stream);
		sequenceLengths = new byte[numSequences];
		sequenceData = new byte[numSequences][];
		sequenceLoops = new byte[numSequences];
		for (int i = 0; i < numSequences; i++) {
			byte frameCount = GameCanvas.readMaskedByte(stream);
			sequenceLengths[i] = frameCount;
			sequenceData[i] = new byte[frameCount << 1];
			// A read failure is ignored, leaving unread bytes of that sequence and its loop byte
			// at 0.
			try {
				GameCanvas.readBytes(stream, sequenceData[i], 0,
						(frameCount << 1));
				sequenceLoops[i] = GameCanvas.readMaskedByte(stream);
			} catch (Exception exception) {
			}
		}
		int anchorCount = GameCanvas.readMaskedByte(stream);
		// The stored count is one less than the anchor total: 2 yields 3 anchors of 4 shorts.
		anchorCount++;
		anchorPoints = new short[anchorCount << 2];
		for (int i = 0; i < anchorCount; i++) {
			anchorPoints[i * 4 + 0] = GameCanvas.readShort(stream);
			anchorPoints[i * 4 + 1] = GameCanvas.readShort(stream);
			anchorPoints[i * 4 + 2] = GameCanvas.readShort(stream);
			anchorPoints[i * 4 + 3] = GameCanvas.readShort(stream);
		}
	}

	public void drawFrame(int palette, int frameIdx, int x, int y,
			boolean flipX, boolean flipY) {
		byte[] frame = frameData;
		int start = frameOffsets[frameIdx] << 2;
		int end = start + (frameSpans[frameIdx] << 2);
		for (int i = start; i < end; i += 4) {
			// Byte 1 carries the transform in its top 2 bits and index bits 8-13 below them: bytes
			// 0x05, 0x41 give transform 1 and index 261, read at sourceCoords[522].
			int transform = (frame[i + 1] & 0xff) >> 6;
			int sx = 0, sy = 0, sw = 0, sh = 0, coordIndex;
			if (useShortIndex) {
				coordIndex = ((frame[i] & 0xff) + ((frame[i + 1] & 0x3f) << 8)) << 1;
				sw = sourceCoords[coordIndex];
				sh = sourceCoords[coordIndex + 1];
			} else {
				coordIndex = (frame[i] & 0xff) << 2;
				sx = sourceCoords[coordIndex];
				sy = sourceCoords[coordIndex + 1];
				sw = sourceCoords[coordIndex + 2];
				sh = sourceCoords[coordIndex + 3];
			}
			int dx = x;
			int dy = y;
			// Flips mirror the signed offset and toggle transform bit 2 or bit 1, the MIDP game
			// Sprite TRANS_MIRROR and TRANS_MIRROR_ROT180 values drawRegion uses.
			if (flipX) {
				dx -= frame[i + 2];
				transform ^= 2;
			} else {
				dx += frame[i + 2];
			}
			if (flipY) {
				dy -= frame[i + 3];
				transform ^= 1;
			} else {
				dy += frame[i + 3];
			}
			if ((transform & 2) != 0) dx -= sw;
			if ((transform & 1) != 0) dy -= sh;
			int x0 = dx, y0 = dy, x1 = dx + sw, y1 = dy + sh;
			// Parts ending at or before x=0 or y=0, or of zero size, are skipped.
			if (x1 <= 0 || y1 <= 0 || (x1 - x0) <= 0 || (y1 - y0) <= 0)
				continue;
			GameCanvas.screenGraphics.setClip(x0, y0, x1 - x0, y1 - y0);
			if (tileSheet != null) {
				tileSheet.setPalette(palette);
				if (useShortIndex) {
					tileSheet.drawFrame(GameCanvas.screenGraphics, coordIndex >> 1, dx, dy, transform,
							Graphics.TOP | Graphics.LEFT);
				} else {
					tileSheet.drawFrame(GameCanvas.screenGraphics, coordIndex >> 2, dx, dy, transform,
							Graphics.TOP | Graphics.LEFT);
				}
			} else {
				GameCanvas.screenGraphics.drawRegion(image, sx, sy, sw, sh, transform, dx, dy, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	 * Width of the frame's first part only, decoded with the short-index layout whatever
	 * useShortIndex holds.
	 */
	public int getFrameWidth(int frameIdx) {
		int base = frameOffsets[frameIdx] << 2;
		int idx = ((frameData[base] & 0xff) + ((frameData[base + 1] & 0x3f) << 8)) << 1;
		return sourceCoords[idx];
	}
}
