/*
 * Runs one pooled game object. activate claims a free slot (activeIndex -1) and loads its kind,
 * sequence, flip bits, layer, fixed-point position and extra shorts from GameCanvas.actorStates,
 * while create and initialize place an actor directly. draw paints the current frame through the
 * kind's Sprite at posX>>8, posY>>8 and then advances the animation. A finished animation sets
 * animFinished, and together with flagBits 0x4000 it frees the slot on the next draw. For kind 0,
 * update picks a behaviour from the sequence index and tick drives it.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class Actor {
	/**
	 * activeIndex is the pool slot held, -1 when free; idleTimer starts at 50, above the 36-tick
	 * blink window tested in draw.
	 */
	public int idleTimer = 50, activeIndex = -1, stage, layer,
			actorId, actionId;
	public static int defaultSpeed = 15;
	public int spawnId, flags, flagBits;
	public short[] xCoords = new short[4];
	public short[] yCoords = new short[4];
	public short[] scaleValues = new short[2];
	public boolean flipX, flipY, animFinished;
	/**
	 * Positions carry 8 fractional bits, so posX 0x1A80 draws at pixel 26; frameStep is -1 after a
	 * non-held sequence ends.
	 */
	public int posX, posY, frameTicks, frameDuration, frameIndex, frameStep;
	public int sequenceIndex, palette, linkedId, kind, lockTimer = 0;
	public int offsetX, offsetY, cooldown, pauseFrames;
	public int[] pathBuffer;
	public int[] hitList;
	public Sprite sprite;
	public short[] extraParams;

	private short[] boundsA = new short[4];
	private short[] boundsB = new short[4];
	private int savedFlags;

	/**
	 * parseState runs after reset and before the slot is marked, so the state blob overwrites the
	 * reset values; an active actor is left untouched.
	 */
	public boolean activate(int shell, int actorId) {
		if (activeIndex >= 0) return false;
		this.actorId = actorId;
		reset();
		if (actorId >= 0) parseState(GameCanvas.actorStates, GameCanvas.actorStateOffsets[actorId]);
		this.activeIndex = shell;
		return true;
	}

	public boolean deactivate() {
		if (activeIndex < 0) {
			return false;
		} else if (pauseFrames > 0) {
			return false;
		} else {
			// The 0x400 bit reaches GameCanvas.actorFlags before the checks below, so it is
			// recorded even when deactivation is then refused.
			if ((flagBits & 0x400) != 0) {
				GameCanvas.actorFlags[actorId] |= 0x400;
			}
			if (hasFlag(32)) {
				return false;
			} else if (GameCanvas.beatIndex >= 0 && linkedId >= 0) {
				return false;
			} else {
				flipX = false;
				flipY = false;
				if (sprite != null) sprite = null;
				activeIndex = -1;
				return true;
			}
		}
	}

	/**
	 * The top two mask bits are dropped and all remaining bits must be set: hasFlag(0x40000021)
	 * tests flags & 0x21 == 0x21.
	 */
	public boolean hasFlag(int maskValue) {
		maskValue &= 0x3fffffff;
		return (flags & maskValue) == maskValue;
	}

	/**
	 * If GameCanvas.activateActor returns null, initialize builds a fresh Actor that holds no pool
	 * slot.
	 */
	public static Actor create(int kind, int sequenceIndex, int posX, int posY,
			boolean flipX) {
		return initialize(GameCanvas.activateActor(-1, true), kind,
				sequenceIndex, posX, posY, flipX);
	}

	public static Actor initialize(Actor instance, int kind, int sequenceIndex,
			int posX, int posY, boolean flipX) {
		Actor data = null;
		if (instance == null)
			data = new Actor();
		else
			data = instance;
		data.posX = posX;
		data.posY = posY;
		if (sequenceIndex != -1) data.actionId = sequenceIndex;
		data.kind = kind;
		data.sprite = GameCanvas.sprites[kind];
		data.flipX = flipX;
		data.layer = 12;
		if (sequenceIndex != -1) data.setAction(sequenceIndex);
		data.update(-1);
		return data;
	}

	public void destroy(boolean keep) {
		GameCanvas.deactivateActor(activeIndex);
		if (keep) GameCanvas.actorFlags[actorId] |= 0x400;
	}

	/**
	 * Returns false and changes nothing when GameCanvas.verifyKeyA() is true; position, kind,
	 * sequence and flip bits are kept.
	 */
	public boolean reset() {
		if (GameCanvas.verifyKeyA()) return false;
		offsetX = 0;
		offsetY = 0;
		cooldown = 0;
		stage = 0;
		layer = -1;
		palette = 0;
		pauseFrames = 0;
		flags = flagBits = savedFlags = 0;
		idleTimer = 50;
		hitList = null;
		pathBuffer = null;
		extraParams = null;
		sprite = null;
		return true;
	}

	public void setAction(int sequenceIndex) {
		if (GameCanvas.verifyKeyA()) return;
		setSequence(sequenceIndex, true);
	}

	public void setSequence(int sequenceIndex, boolean force) {
		if (sequenceIndex == -1) System.out.println("Unnnnnnnnnnnnnndefinedddddddddddddd");
		if (sequenceIndex == this.sequenceIndex && !force) return;
		animFinished = false;
		this.sequenceIndex = sequenceIndex;
		frameStep = 0;
		frameTicks = 0;
		loadFrame();
	}

	/**
	 * With duration 3, the first two calls after a frame loads return it and the third moves on; a
	 * negative frameTicks stops the counter and holds the frame.
	 */
	public int nextFrame() {
		if (frameTicks >= 0) frameTicks++;
		if (frameTicks < frameDuration) return frameIndex;
		frameStep++;
		// Without flagBits 0x10 the step becomes -1 and frameTicks stays high, so the next call
		// wraps to step 0; with 0x10 it keeps re-hitting the last frame. animFinished stays true
		// until setSequence.
		if (frameStep >= sprite.sequenceLengths[sequenceIndex]) {
			if ((flagBits & 0x10) == 0)
				frameStep = -1;
			else
				frameStep--;
			animFinished = true;
			return 0;
		}
		frameTicks = 0;
		loadFrame();
		return frameIndex;
	}

	// sequence data holds pairs of (frame index, duration)
	private void loadFrame() {
		try {
			// Adding 256 maps a signed byte -2 to 254; an out-of-range step throws and keeps the
			// previous frame and duration.
			frameIndex = sprite.sequenceData[sequenceIndex][(frameStep << 1)];
			if (frameIndex < 0) frameIndex += 256;
			frameDuration = sprite.sequenceData[sequenceIndex][(frameStep << 1) + 1];
		} catch (Exception exception) {
		}
	}

	public void draw(Graphics graphics) {
		try {
			if (animFinished && (flagBits & 0x4000) != 0) {
				GameCanvas.deactivateActor(activeIndex);
				return;
			}
			// The focus actor is hidden when idleTimer is below 36 and a multiple of 3, e.g.
			// hidden at 30, drawn at 31 and 32.
			if (this != focusActor || idleTimer >= 36 || idleTimer % 3 != 0) {
				sprite.drawFrame(palette, frameIndex, posX >> 8, posY >> 8,
						flipX, flipY);
			}
			graphics.setClip(0, 0, 176, 320);
			nextFrame();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * behaviorKind shares one value space: stateIdle equals modeNone and stateActive equals
	 * modeWalk.
	 */
	public final int stateIdle = 0, stateActive = 1;
	public int inputCode, behaviorKind, subState;
	public final int modeNone = 0, modeWalk = 1, modeJump = 2, modeFall = 3;
	public final int modeHit = 4;
	public final int faceLeft = 0, faceRight = 1;
	public static int lastKey;

	public void initBehavior() {
		switch (sequenceIndex) {
			case 0 :
			case 2 :
			case 4 :
				behaviorKind = stateIdle;
				subState = stateIdle;
				lastKey = -1;
				break;
			case 7 :
			case 8 :
			case 9 :
			case 21 :
				behaviorKind = modeJump;
				break;
			case 27 :
				behaviorKind = modeWalk;
				break;
			default :
				behaviorKind = modeFall;
		}
	}

	public void updateBehavior() {
		switch (behaviorKind) {
			case stateIdle :
				switch (subState) {
					case stateIdle :
						// A matching key plays the next sequence and returns when it ends, e.g. 2
						// to 3 to 2.
						if (inputCode == lastKey) {
							subState = stateActive;
							setSequence(sequenceIndex + 1, true);
						}
						break;
					case stateActive :
						if (animFinished) {
							subState = stateIdle;
							setSequence(sequenceIndex - 1, true);
						}
						break;
				}
				break;
			case modeWalk :
				if (animFinished) {
					this.flagBits |= 0x4000;
				}
				break;
			case modeJump :
				if (animFinished) {
					this.flagBits |= 0x4000;
					GameCanvas.ratingShown = false;
				}
				break;
			case modeFall :
				if (animFinished) {
					this.flagBits |= 0x4000;
					GameCanvas.comboShown = false;
				}
				break;
		}
	}

	public void tick() {
		// Tests flags, not flagBits; with 0x4000 set, only the exact values 0x4002 and 0x4003
		// destroy, the latter recording 0x400.
		if ((flags & 0x4000) == 0) {
			frameCounter++;
			idleTimer++;
			runBehavior();
		} else {
			if (flags == 0x4002) destroy(false);
			if (flags == 0x4003) destroy(true);
		}
	}

	public void update(int a) {
		if (GameCanvas.verifyKeyA()) return;
		updateSprite();
		applyBehavior();
	}

	public static void idle() {
	}

	private void updateSprite() {
		sprite.tileSheet = GameCanvas.tileSheets[kind];
		onStage(kind);
	}

	public void onStage(int a) {
	}

	private void applyBehavior() {
		switch (kind) {
			case 0 :
				initBehavior();
				break;
		}
	}

	private void runBehavior() {
		switch (kind) {
			case 0 :
				updateBehavior();
				break;
		}
	}

	public static final Random random = new Random();
	public static Actor focusActor;
	public static short[] sharedCoordsA = new short[4];
	public static short[] sharedCoordsB = new short[4];
	public static short[] sharedCoordsC = new short[4];
	private int frameCounter;
	public short[] extraValues = new short[4];
	private int baseX;
	private int baseY;

	/**
	 * Layout: 2 skipped bytes, kind, sequence, 4-byte flags (bit 0 flipX, bit 1 flipY), layer,
	 * extra byte count, x, y, 8 skipped bytes, extras. Single bytes are signed, so 200 reads as
	 * -56.
	 */
	public void parseState(byte[] stateBlob, int offset) {
		offset += 2;
		kind = ((stateBlob[offset++]));
		this.sprite = GameCanvas.sprites[kind];
		sequenceIndex = ((stateBlob[offset++]));
		int flagsValue = GameCanvas.bytesToInt(stateBlob, offset, 4, true);
		offset += 4;
		flipX = (flagsValue & 0x1) != 0;
		flipY = (flagsValue & 0x2) != 0;
		layer = ((stateBlob[offset++]));
		// The count is in bytes: 6 yields 3 shorts.
		int extraCount = ((stateBlob[offset++])) >> 1;
		extraParams = new short[extraCount];
		posX = GameCanvas.bytesToInt(stateBlob, offset, 2, true) << 8;
		baseX = posX;
		offset += 2;
		posY = GameCanvas.bytesToInt(stateBlob, offset, 2, true) << 8;
		baseY = posY;
		offset += 2;
		offset += 8;
		if (extraCount > 0) {
			for (int i = 0; i < extraCount; i++) {
				extraParams[i] = (short) GameCanvas.bytesToInt(stateBlob,
						offset, 2, true);
				offset += 2;
			}
		}
		setSequence(sequenceIndex, true);
	}
}
