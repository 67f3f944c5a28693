/*
 * Loads a palette-based sprite sheet from a resource and draws its frames as RGB images. readFrom
 * reads a flags word. readHeader then reads either a fixed frame size and count (flag bit 10) or a
 * run-length shift, followed by the palettes and the packed pixel bytes. readFrom then builds
 * frameOffsets into those bytes. prepareCache must run before drawFrame; it either decodes every
 * frame for one palette at once or sets up a ring of cacheLimit slots. selectFrame writes the
 * static frameWidth and frameHeight that decodeFrame and drawFrame read, so all sheets share these
 * sizes.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileSheet
{
  public int width, height, frameCount;
  /**
   * Reused for any frame of up to 2048 pixels; larger frames get a fresh array.
   */
  private static int[] pixelBuffer = new int[2048];
  private static int[] rowBuffer;
  public byte[] pixelData;
  public int[] frameOffsets;
  public int[][] palettes;
  public int currentPalette = -1;
  public Image[] frameImages;
  public int[] cacheKeys;
  public int cacheIndex, cacheSize;
  public int flags;
  public int shift, mask;
  public byte[] frameSizes;
  public static int frameWidth, frameHeight;
  
  public static boolean verbose = false;
  
  public void loadResource(String resourceName) {
    try {
      
      DataInputStream dis = new DataInputStream(GameCanvas.openResource(getClass(), resourceName));
      readFrom(dis);
      
      dis.close();
      dis = null;
      
    } catch (Exception exception) {
      exception.printStackTrace();
    }
    
    System.gc();
  }
  
  public void readFrom(DataInputStream dataInputStream) {
    try {
      flags = GameCanvas.readInt(dataInputStream);
      readHeader(dataInputStream);
      
      // Flag bit 19 adds a table of two bytes per frame, width then height, which selectFrame
      // reads.
      if ((flags & (1 << 19)) != 0) {
        
        frameCount = GameCanvas.readUnsignedShort(dataInputStream);
        this.frameSizes = new byte[this.frameCount * 2];
        GameCanvas.readBytes(dataInputStream, this.frameSizes, 0, this.frameSizes.length);
      }
      
      this.frameOffsets = new int[this.frameCount];
      
      int offset = 0;
      
      for (int i = 0; i < this.frameCount; i++) {
        
        this.frameOffsets[i] = offset;
        
        // Fixed-size frames take width * height bytes each, so three 8x8 frames start at 0, 64 and
        // 128. Other frames read their byte length from the stream, as one unsigned byte unless
        // flag bit 21 asks for a short.
        if ((this.flags & (1 << 10)) != 0) {
          offset += (this.width * this.height);
        } else if ((1 << 21) != (flags & (1 << 21))) {
          offset += GameCanvas.readByte(dataInputStream) & 0xFF;
        } else {
          offset += GameCanvas.readShort(dataInputStream);
        }
      }
      
      setPalette(0);
      
    } catch (Exception exception) {
    }
    System.gc();
  }
  
  public void selectFrame(int iFrame) {
    if ((this.flags & (1 << 10)) != 0) {
      frameWidth = this.width;
      frameHeight = this.height;
    } else {
      int iTemp = iFrame << 1;
      frameWidth = this.frameSizes[iTemp] & 0xFF;
      frameHeight = this.frameSizes[iTemp + 1] & 0xFF;
    }
  }
  
  /**
   * Frees the source data; images already cached in frameImages remain.
   */
  public void release() {
    
    pixelData = null;
    frameOffsets = null;
    palettes = null;
    
  }
  
  private void decodeFrame(int srcFrame, int outputSize) {
    int pos = 0;
    
    if (outputSize > pixelBuffer.length) {
      rowBuffer = new int[outputSize];
    } else {
      rowBuffer = pixelBuffer;
    }
    
    int[] palette = this.palettes[this.currentPalette];
    
    int src = this.frameOffsets[srcFrame];
    
    try {
      
      if ((this.flags & (1 << 10)) != 0) {
        
        // Starting one below lets the pre-incremented indices begin at 0 and at the frame's
        // offset.
        --pos;
        --src;
        
        while (++pos < outputSize) {
          rowBuffer[pos] = palette[(pixelData[++src] & 0xFF)];
        }

      } else {
        
        // run-length encoded: high bits hold the run length, low bits the palette index
        while (pos < outputSize) {
          
          // With shift 4, byte 0x35 gives a run of (0x35 >> 4) + 1 = 4 pixels of palette entry 5;
          // runs are written until outputSize pixels are filled.
          int runLength = ((pixelData[src] & 0xFF) >> this.shift) + 1;
          int color = palette[(pixelData[src++] & this.mask)];
          
          while (--runLength >= 0) {
            rowBuffer[pos++] = color;
          }
        }
        
      }
    } catch (Exception exception) {
    }
  }
  
  /**
   * Only records the index; the palette takes effect when a frame is next decoded.
   */
  public boolean setPalette(int palette) {
    this.currentPalette = palette;
    
    return true;
    
  }
  
  private void readHeader(DataInputStream dataInputStream) {
    try {
      
      int pixelDataLength, paletteCount, paletteSize;
      
      if ((this.flags & (1 << 10)) != 0) {
        this.width = (GameCanvas.readByte(dataInputStream) & 0xFF);
        this.height = (GameCanvas.readByte(dataInputStream) & 0xFF);
        frameCount = GameCanvas.readUnsignedShort(dataInputStream);
      } else {
        this.shift = (GameCanvas.readByte(dataInputStream) & 0xFF);
        // Shift binds more loosely than minus, so the mask is 0xFF >> (8 - shift); shift 4 gives
        // 0x0F, the low bits that hold the palette index.
        this.mask = 0xFF >> 8 - this.shift;
      }
      
      pixelDataLength = GameCanvas.readInt(dataInputStream);
      
      paletteCount = GameCanvas.readByte(dataInputStream) & 0xFF;
      this.palettes = new int[paletteCount][];
      
      paletteSize = GameCanvas.readByte(dataInputStream) & 0xFF;
      
      for (int paletteIndex = 0; paletteIndex < this.palettes.length; paletteIndex++) {
        this.palettes[paletteIndex] = new int[paletteSize];
        
        for (int colorIndex = 0; colorIndex < paletteSize; colorIndex++) {
          int colorValue = GameCanvas.readUnsignedShort(dataInputStream);
          // Each 4-bit channel of an ARGB4444 value is multiplied by 17 to fill 0..255, so 0xF80A
          // becomes 0xFF8800AA.
          this.palettes[paletteIndex][colorIndex] = (((colorValue & 0xF000) >>> 12) * 17 * (1 << 24)) & 0xFF000000 |
                                                     (((colorValue & 0xF00) >>> 8) * 17 * (1 << 16)) & 0x00FF0000 |
                                                     (((colorValue & 0xF0) >>> 4) * 17 * (1 << 8)) & 0x0000FF00 |
                                                     (((colorValue & 0xF) >>> 0) * 17 * (1 << 0));
        }
      }
      
      this.pixelData = new byte[pixelDataLength];
      
      GameCanvas.readBytes(dataInputStream, this.pixelData, 0, pixelDataLength);
      
    } catch (Exception exception) {
      
    }
    System.gc();
  }
  
  public void prepareCache(int initialPalette, int cacheLimit) {
    try {
      if (frameImages == null) {
        // Images are indexed by frame + frameCount * palette, giving one slot per frame in every
        // palette.
        frameImages = new Image[palettes.length * frameCount];
        currentPalette = -1;
        setPalette(initialPalette);
        
        // A cacheLimit of 0 decodes and keeps every non-empty frame for the chosen palette now;
        // any other value only sets up a ring that drawFrame fills.
        if (cacheLimit == 0) {
          for (int frame = 0; frame < frameCount; frame++) {
            selectFrame(frame);
            if (frameWidth > 0 && frameHeight > 0) {
              decodeFrame(frame, frameWidth * frameHeight);
              frameImages[frame + frameCount * currentPalette] = Image.createRGBImage(rowBuffer, frameWidth, frameHeight, true);
            }
          }
        } else {
          cacheSize = cacheLimit;
          cacheKeys = new int[cacheLimit];
        }
      }
    } catch (Exception ex) {
    }
  }
  
  public void drawFrame(Graphics g, int frame, int x, int y, int transform, int anchor) {
    // Nothing is drawn for a frame past the end, before a palette is chosen, or for a frame with
    // zero width or height.
    if (frame >= frameCount || currentPalette < 0) {
      return;
    } else {
      selectFrame(frame);
      if (frameWidth > 0 && frameHeight > 0) {
        int key = frame + frameCount * currentPalette;
        
        if (frameImages[key] == null) {
          if (cacheKeys != null) {		// no ring with cache limit 0: the image is kept
            if (cacheKeys[cacheIndex] >= 0) {
              frameImages[cacheKeys[cacheIndex] >> 16] = null;		// reset the cached key
            }
            // Each ring slot stores the image key in its upper 16 bits, so key 5 is kept as (5 <<
            // 16) + 256 and recovered with >> 16. The slot's former image is dropped before reuse,
            // which evicts the oldest entry.
            cacheKeys[cacheIndex] = key << 16;
            cacheKeys[cacheIndex] += 256;
            cacheIndex = (cacheIndex + 1) % cacheSize;
          }
          // key % frameCount gives back the frame number; the pixels use the current palette.
          decodeFrame(key % frameCount, frameWidth * frameHeight);
          frameImages[key] = Image.createRGBImage(rowBuffer, frameWidth, frameHeight, true);
        }
        
        g.drawRegion(frameImages[key], 0, 0, frameWidth, frameHeight, transform, x, y, Graphics.TOP | Graphics.LEFT);
        // Drops the reference to the decoded pixels once the image exists.
        rowBuffer = null;
        
      }
    }
  }
}
