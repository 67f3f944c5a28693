import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

// Key-state handling, resource loading, the song record store, music playback
// and the beat and lane logic of the game canvas.
public class GameCanvas
    extends Canvas
    implements Runnable {

    public int[] intTable;
    public static final String[] LABELS;
    public static int[] sharedValues;
    public static int sharedCounter;
    public static final String[] MESSAGES;
    public static final byte[] BYTE_TABLE;
    public static final String[] IMAGE_SET_NAMES;
    public static ImageSet[] imageSets;
    public static ImageSet[] extraImageSets;
    public static DataBlock[] dataBlocks;
    public static byte[] byteBuffer;
    public static int[] intBuffer;
    public static int dataBlockCount;
    public static Actor[] actors;
    public static int offsetX;
    public static int offsetY;
    public static int areaWidth;
    public static int areaHeight;
    public static Actor currentActor;
    public static int levelNumber;
    public static int stageState;
    public static int viewMode;
    public static long frameTime;
    public static boolean finishedFlag;
    public static boolean failedFlag;
    public int cursorX;
    public int cursorY;
    public int menuIndex;
    public int menuTop;
    public int menuCount;
    public static int hitScore;
    public int frameIndex;
    public static int loadingProgress;
    public static int scene;
    public static int previousScene;
    public static Graphics screenGraphics;
    public int clipX;
    public int clipY;
    public int clipWidth;
    public int clipHeight;
    public int textX;
    public int textY;
    public int textWidth;
    public int textHeight;
    public Image[] images;
    public static boolean soundOn;
    public static int keyState;
    public static int keyPressedNow;
    public static int keyReleasedNow;
    public static int keyDoubleTap;
    public static int lastTapKey;
    public static int tapFrames;
    public static int cmKey;
    private static int eventsQueue[];
    private static int eventCount;
    private static int eventIdx;
    public static byte[] dataFlags;
    public static DataInputStream dataStream;
    public int currentTrack;
    public static String musicPath;
    public static int volume;
    public static byte[] songSlots;
    public VolumeControl volumeControl;
    public static String[] songNames;
    public static byte[] songTags;
    public static String songInfo;
    public static boolean titleScrolls;
    public static String songTitle;
    private long leadTime;
    private Player player;
    public static long songStartTime;
    private short windowLow1;
    private short windowHigh1;
    private short windowLow2;
    private short windowHigh2;
    private short windowLow3;
    private short windowHigh3;
    private short nextBeat;
    private int[] beats;
    public boolean lanesEnabled;
    private short[] noteX;
    private short[] noteY;
    private boolean[] noteActive;
    private boolean[] noteFresh;
    private short nextNote1;
    private short nextNote2;
    private short nextNote3;
    public short[] laneX;
    public boolean finishing;
    private short noteSpeed;
    public int judgeRange;
    public int lastHitLane;
    public int lastJudge;
    public int[] judgeCounts;
    public static int combo;
    public int maxCombo;
    public static int currentSongIndex;
    private int tickCount;

    public static int GetEvent(){
        if (eventIdx == eventCount)
            return cmKey;
        else {
            int nEvent = eventsQueue[ eventIdx];
            eventIdx = (eventIdx + 1) % 6;
            return nEvent;
        }
    }

    public static void updateKeys() {
        int state = GetEvent();
        keyPressedNow = ~keyState & state;
        keyReleasedNow = keyState & ~state;
        keyState = state;
        tapFrames++;
        if (keyPressedNow != 0) {
            // the same key pressed again within four updates counts as a double tap
            if (lastTapKey != 0 && tapFrames < 4 && lastTapKey == keyPressedNow) {
                keyDoubleTap = keyPressedNow;
                lastTapKey = 0;
            } else {
                tapFrames = 0;
                keyDoubleTap = 0;
                lastTapKey = keyPressedNow;
            }
        } else if (keyDoubleTap != 0) {
            keyDoubleTap = 0;
        }
    }

    public static boolean anyKeyPressed() {
        return keyPressedNow != 0;
    }

    public static boolean isKeyPressed(int mask) {
        return (keyPressedNow & mask) != 0;
    }

    public void keyPressed(int keyCode) {
        int myEvnt = keyToState(keyCode);
        cmKey |= myEvnt;
        pushEvent(cmKey);
    }

    public void keyReleased(int keyCode) {
        int myEvnt = keyToState(keyCode);
        cmKey &= ~myEvnt;
        pushEvent(cmKey);
    }

    // 鼠标点击事件,仿按键
    public void pointerPressed(int x, int y) {
        if (scene == 26) {
            keyPressed(0xfffffff9);
            return;
        }
        if (x > 0 && x < 40 && y > 290 && y < 320) {
            keyPressed(-6);
        } else if (x > 200 && x < 240 && y > 290 && y < 320) {
            keyPressed(0xfffffff9);
        }
    }

    public void pointerReleased(int x, int y) {
    }

    public static int keyToState(int keyCode){
        switch( keyCode ) {
            case -22:
            case -7:
            case 22:
            case 35:
                return 131072;//右软
            case -21:
            case -6:
            case 21:
            case 42:
                return 65536;//左软
            case -5:
            case 20:
                return 1048576;
            case -4:
            case 5:
                return 8;//右
            case -3:
            case 2:
                return 4;//左
            case -2:
            case 6:
                return 2;//下
            case -1:
            case 1:
                return 1;//上
            case 48:
                return 16;
            case 49:
                return 32;
            case 50:
                return 64;
            case 51:
                return 128;
            case 52:
                return 256;
            case 53:
                return 512;
            case 54:
                return 1024;
            case 55:
                return 2048;
            case 56:
                return 4096;
            case 57:
                return 8192;
            default:
                return 0;
        }
    }

    public int loadStep(int step) {
        try {
            if (loadingProgress < 1) {
                beginLoading();
                loadingProgress = 1;
            } else if (loadingProgress < 19) {
                loadingProgress++;
            } else if (loadingProgress == 19) {
                dataStream = new DataInputStream(openResource("/a".getClass(), "/a"));
                dataBlockCount = dataStream.readUnsignedShort();
                dataFlags = new byte[dataBlockCount];
                DataBlock.ids = new long[dataBlockCount];
                for (int n = 0; n < dataBlockCount; n++) {
                    dataFlags[n] = dataStream.readByte();
                    DataBlock.ids[n] = dataStream.readLong();
                }
                dataBlocks = new DataBlock[dataBlockCount];
                DataBlock.sizes = new int[dataBlockCount];
                for (int n = 0; n < dataBlockCount; n++) {
                    if ((dataFlags[n] & 0x80) != 0) {
                        // the entry shares the block of an earlier entry
                        dataBlocks[n] = dataBlocks[dataFlags[n] & 0x7f];
                        DataBlock.sizes[n] = dataStream.readInt();
                    } else {
                        dataStream.readUnsignedShort();
                        DataBlock block = new DataBlock();
                        dataBlocks[n] = block;
                        block.read(dataStream, n);
                        DataBlock.sizes[n] = block.size;
                    }
                }
                dataStream.close();
                dataStream = null;
                loadingProgress++;
            } else if (loadingProgress < 60) {
                loadingProgress++;
            } else if (loadingProgress < 60 + imageSets.length) {
                loadImageSet(loadingProgress - 60);
                loadingProgress++;
            } else if (loadingProgress < 100) {
                loadingProgress = 100;
            } else if (loadingProgress == 100) {
                initLevel();
                setScene(26);
            }
            System.gc();
            Debug.info(new StringBuffer().append("loading level ").append(loadingProgress).append("%, : ").toString());
        } catch (Exception e) {
            Debug.error(e);
        }
        return loadingProgress;
    }

    private static void loadImageSet(int index) {
        if (imageSets[index] == null) {
            imageSets[index] = new ImageSet();
            imageSets[index].load(IMAGE_SET_NAMES[index]);
            imageSets[index].setOrigin(0, 0);
            imageSets[index].prepare();
        }
        Debug.trace(new StringBuffer().append("loadGli : ").append(index).toString());
    }

    // big-endian value of count bytes starting at offset
    public static int bytesToInt(byte[] data, int offset, int count, boolean flag) {
        int value = 0;
        for (int n = 0; n < count; n++) {
            value = value << 8 | data[offset + n] & 0xff;
        }
        return value;
    }

    public void playMusic(int track) {
        if (soundOn) {
            try {
                if (this.currentTrack != track) {
                    stopMusic();
                    this.currentTrack = track;
                    player = Manager.createPlayer(openResource(getClass(), musicPath), "audio/x-mid");
                    player.prefetch();
                    volumeControl = (VolumeControl) player.getControl("VolumeControl");
                    if (volumeControl != null) {
                        volumeControl.setLevel(volume);
                    }
                    player.setLoopCount(-1);
                    player.start();
                }
            } catch (Exception e) {
            }
        }
    }

    public void stopMusic() {
        try {
            if (player != null) {
                currentTrack = -1;
                player.stop();
                player.close();
            }
        } catch (Exception e) {
        }
    }

    public static byte readByte(DataInputStream stream) {
        try {
            return (byte) stream.readByte();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static byte readMaskedByte(DataInputStream stream) {
        try {
            return (byte) (stream.readByte() & 0xff);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static int readUnsignedShort(DataInputStream stream) {
        try {
            return (stream.readByte() & 0xff) << 8 | stream.readByte() & 0xff;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static short readShort(DataInputStream stream) {
        try {
            return (short) (stream.readByte() << 8 | stream.readByte() & 0xff);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static int readInt(DataInputStream stream) {
        try {
            return (stream.readByte() & 0xff) << 24 | (stream.readByte() & 0xff) << 16 | (stream.readByte() & 0xff) << 8
                    | stream.readByte() & 0xff;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static int readBytes(DataInputStream stream, byte[] buffer, int offset, int length) {
        if (buffer == null) {
            return -1;
        }
        if (offset + length > buffer.length) {
            return -1;
        }
        int count = 0;
        while (count < length) {
            try {
                buffer[offset + count] = stream.readByte();
                count++;
            } catch (Exception e) {
                return -1;
            }
        }
        return count;
    }

    // record 1 holds the slot table: entry 0 is the song count, entries 1..30 mark used slots
    public static void saveSong(byte[] data) {
        RecordStore store = null;
        InputStream stream = null;
        try {
            store = RecordStore.openRecordStore("musicDJ", true);
            if (store.getNumRecords() != 0) {
                int slot = 1;
                store.getRecord(1, songSlots, 0);
                for (; slot <= 30; slot++) {
                    if (songSlots[slot] == 0) {
                        songSlots[slot] = 1;
                        break;
                    }
                }
                if (slot > 30) {
                    if (stream != null) {
                        stream.close();
                    }
                    store.closeRecordStore();
                    return;
                }
                songSlots[0]++;
                store.setRecord(1, songSlots, 0, songSlots.length - 12);
                if (slot >= store.getNumRecords()) {
                    store.addRecord(data, 0, data.length);
                    storeSongTag(store.getNumRecords() - 2, songTags[currentSongIndex]);
                } else {
                    store.setRecord(slot + 1, data, 0, data.length);
                    storeSongTag(slot + 1 - 2, songTags[currentSongIndex]);
                }
            } else {
                songSlots[0] = 1;
                songSlots[1] = 1;
                store.addRecord(songSlots, 0, songSlots.length);
                store.addRecord(data, 0, data.length);
                storeSongTag(0, songTags[currentSongIndex]);
            }
            if (stream != null) {
                stream.close();
            }
            store.closeRecordStore();
        } catch (RecordStoreFullException e) {
            try {
                if (stream != null) {
                    stream.close();
                }
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e2) {
            }
        } catch (Exception e) {
        }
    }

    public void playSong(int index) {
        try {
            RecordStore store = RecordStore.openRecordStore("musicDJ", true);
            byte[] data;
            if (index >= 4) {
                int found = 0;
                int slot;
                for (slot = 1; slot <= 30; slot++) {
                    if (songSlots[slot] == 1) {
                        found++;
                        if (index - 4 + 1 == found) {
                            break;
                        }
                    }
                }
                data = new byte[store.getRecordSize(slot + 1)];
                store.getRecord(slot + 1, data, 0);
            } else {
                String path = new StringBuffer().append("music").append(index + 1).append(".txt").toString();
                InputStream stream = openResource(getClass(), path);
                data = new byte[stream.available()];
                stream.read(data);
            }
            int offset = 0;
            byte[] header = new byte[(data[0] << 8) + (data[1] & 0xff)];
            offset += 2;
            System.arraycopy(data, offset, header, 0, header.length);
            ByteArrayInputStream headerStream = new ByteArrayInputStream(header);
            String title = new DataInputStream(headerStream).readUTF();
            setScrollText(title.substring(0, title.indexOf("&")), 132, 5, 5);
            int pos = offset + header.length;
            int lengthHigh = (data[pos] & 0xff) << 8;
            pos++;
            int beatLength = lengthHigh + (data[pos] & 0xff);
            pos++;
            byte[] beatData = new byte[beatLength];
            System.arraycopy(data, pos, beatData, 0, beatData.length);
            int beatCount = beatData.length / 4;
            beats = new int[beatCount];
            for (int n = 0; n < beatCount; n++) {
                beats[n] = ((beatData[n * 4] & 0xff) << 24) + ((beatData[n * 4 + 1] & 0xff) << 16)
                        + ((beatData[n * 4 + 2] & 0xff) << 8) + (beatData[n * 4 + 3] & 0xff);
            }
            int midiStart = pos + beatData.length;
            byte[] midi = new byte[data.length - midiStart];
            System.arraycopy(data, midiStart, midi, 0, midi.length);
            player = Manager.createPlayer(new ByteArrayInputStream(midi), "audio/midi");
            player.prefetch();
            volumeControl = (VolumeControl) player.getControl("VolumeControl");
            if (volumeControl != null) {
                if (soundOn) {
                    volumeControl.setLevel(volume);
                } else {
                    volumeControl.setLevel(0);
                }
            }
            player.setLoopCount(1);
            player.start();
            songStartTime = currentMillis();
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadSongList() {
        prepareSongList();
        try {
            RecordStore store = RecordStore.openRecordStore("musicDJ", true);
            if (store.getNumRecords() == 0) {
                songNames = new String[5];
            } else {
                store.getRecord(1, songSlots, 0);
                songNames = new String[4 + songSlots[0] + 1];
            }
            for (int n = 1; n < 5; n++) {
                try {
                    String path = new StringBuffer().append("music").append(n).append(".txt").toString();
                    InputStream stream = openResource(RA.midlet.getClass(), path);
                    byte[] data = new byte[500];
                    stream.read(data);
                    byte[] header = new byte[(data[0] << 8) + (data[1] & 0xff)];
                    System.arraycopy(data, 2, header, 0, header.length);
                    ByteArrayInputStream headerStream = new ByteArrayInputStream(header);
                    DataInputStream headerData = new DataInputStream(headerStream);
                    songNames[n - 1] = headerData.readUTF();
                    stream.close();
                } catch (IOException e) {
                }
            }
            int slot = 1;
            for (int n = 4; n < songNames.length - 1; n++) {
                try {
                    for (; slot <= 30 && songSlots[slot] != 1; slot++) {
                    }
                    byte[] data = new byte[store.getRecordSize(slot + 1)];
                    store.getRecord(slot + 1, data, 0);
                    byte[] header = new byte[(data[0] << 8) + (data[1] & 0xff)];
                    System.arraycopy(data, 2, header, 0, header.length);
                    ByteArrayInputStream headerStream = new ByteArrayInputStream(header);
                    DataInputStream headerData = new DataInputStream(headerStream);
                    songNames[n] = headerData.readUTF();
                    slot++;
                } catch (IOException e) {
                }
            }
            songNames[songNames.length - 1] = "\u66f4\u591a\u97f3\u4e50\u4e0b\u8f7d";
            store.closeRecordStore();
        } catch (RecordStoreException e) {
        }
    }

    public void deleteSong(int index) {
        try {
            if (index < 4) {
                selectSong(0);
                return;
            }
            if (index == songNames.length - 1) {
                selectSong(0);
                return;
            }
            RecordStore store = RecordStore.openRecordStore("musicDJ", true);
            int found = 0;
            for (int slot = 1; slot <= 30; slot++) {
                if (songSlots[slot] == 1) {
                    found++;
                    if (index - 4 + 1 == found) {
                        songSlots[0]--;
                        songSlots[slot] = 0;
                        store.setRecord(1, songSlots, 0, songSlots.length - 12);
                        storeSongTag(index - 4, (byte) 0);
                        loadSongList();
                        selectSong(0);
                        break;
                    }
                }
            }
            store.closeRecordStore();
            return;
        } catch (RecordStoreException e) {
        }
    }

    public static void selectSong(int index) {
        int indexOf = songNames[index].indexOf("&");
        String title;
        if (indexOf == -1) {
            title = songNames[index];
            if (index == songNames.length - 1) {
                songInfo = "\u7cfb\u7edf\u63d0\u793a\u65f6\uff0c\u8bf7\u9009\u62e9WAP OVER GPRS\u3002\u9996\u6b21\u8fde\u63a5\u7f51\u7edc\u65f6\uff0c\u8bf7\u7a0d\u5019\u3002";
            } else {
                songInfo = "";
            }
        } else {
            title = songNames[index].substring(0, indexOf);
            songInfo = songNames[index].substring(indexOf + 1, songNames[index].length() - 1);
        }
        songTitle = title;
        if (title.getBytes().length > 10) {
            titleScrolls = true;
            setScrollText(new StringBuffer().append(index + 1).append(". ").append(title).toString(), 156, 35, 152);
        } else {
            titleScrolls = false;
        }
        setupTicker();
    }

    private void resetRound() {
        windowLow1 = (short) (259 - judgeRange);
        windowHigh1 = (short) (259 + judgeRange);
        windowLow2 = (short) (259 - judgeRange * 2);
        windowHigh2 = (short) (259 + judgeRange * 2);
        windowLow3 = (short) (259 - judgeRange * 3);
        windowHigh3 = (short) (259 + judgeRange * 3);
        long distance = 223L;
        // lead time, in microseconds, by which a note is spawned before its beat
        leadTime = (distance % noteSpeed == 0L ? distance / noteSpeed + 3L : distance / noteSpeed + 4L) * 80L * 1000L;
        hitScore = 0;
        for (int n = 0; n < 5; n++) {
            judgeCounts[n] = 0;
        }
        maxCombo = 0;
        combo = 0;
        lastHitLane = -1;
        lastJudge = -1;
        finishedFlag = false;
        failedFlag = false;
        finishing = false;
        nextBeat = 0;
        nextNote1 = 0;
        nextNote2 = 15;
        nextNote3 = 30;
        for (int n = 0; n < 45; n++) {
            noteActive[n] = false;
        }
        spawnLaneMarkers();
    }

    public void spawnLaneMarkers() {
        Actor.create(0, 0, laneX[0] << 8, 67328, false).lane = 0;
        Actor.create(0, 2, laneX[1] << 8, 67328, false).lane = 1;
        Actor.create(0, 4, laneX[2] << 8, 67328, false).lane = 2;
    }

    // each beat is time * 10 + lane
    private void updatePlay() {
        if (nextBeat < beats.length) {
            if (songStartTime != 0L && (frameTime - songStartTime) * 1000L >= beats[nextBeat] / 10 - leadTime) {
                switch (beats[nextBeat] % 10) {
                    case 1:
                        addFirstLaneNote();
                        break;
                    case 2:
                        addSecondLaneNote();
                        break;
                    case 3:
                        addThirdLaneNote();
                        break;
                    default:
                        break;
                }
                nextBeat++;
                return;
            }
        } else if ((frameTime - songStartTime) * 1000L >= beats[beats.length - 1] / 10 - leadTime + 8000000L) {
            try {
                player.stop();
            } catch (MediaException e) {
            }
            player.close();
            setScene(34);
        }
        handleLaneKeys();
        if (lanesEnabled) {
            hitFirstLane();
            hitSecondLane();
            hitThirdLane();
        }
    }

    public void handleLaneKeys() {
        if (!isKeyPressed(32) && !isKeyPressed(4)) {
            if (!isKeyPressed(64) && !isKeyPressed(1)) {
                if (!isKeyPressed(128) && !isKeyPressed(8)) {
                    Actor.activeLane = -1;
                } else {
                    judgeThirdLane();
                    Actor.activeLane = 2;
                }
            } else {
                judgeSecondLane();
                Actor.activeLane = 1;
            }
        } else {
            judgeFirstLane();
            Actor.activeLane = 0;
        }
    }

    private void addFirstLaneNote() {
        noteX[nextNote1] = laneX[0];
        noteY[nextNote1] = 36;
        noteActive[nextNote1] = true;
        noteFresh[nextNote1] = true;
        nextNote1++;
        if (nextNote1 >= 14) {
            nextNote1 = 0;
        }
    }

    private void addSecondLaneNote() {
        noteX[nextNote2] = laneX[1];
        noteY[nextNote2] = 36;
        noteActive[nextNote2] = true;
        noteFresh[nextNote2] = true;
        nextNote2++;
        if (nextNote2 >= 29) {
            nextNote2 = 15;
        }
    }

    private void addThirdLaneNote() {
        noteX[nextNote3] = laneX[2];
        noteY[nextNote3] = 36;
        noteActive[nextNote3] = true;
        noteFresh[nextNote3] = true;
        nextNote3++;
        if (nextNote3 >= 44) {
            nextNote3 = 30;
        }
    }

    public void drawBackground() {
        screenGraphics.drawImage(images[5], 0, 0, 0);
    }

}
