/*
 * Parses a binary page format into one or more cards, lays their content out to a width, and
 * paints it with MIDP Graphics. The constructor fetches or reuses the page bytes and walks them
 * with a static cursor (pageData, readPos) that readUtf, readCompound, readAtom and readImage
 * share. It fills parallel arrays: atoms hold text or images with six shorts of attributes each,
 * and compounds hold either a flow of atoms or a grid of child compounds with nine shorts each.
 * performLayout then measures atoms and positions compounds recursively through layoutCompound,
 * alignCompound, shiftAtoms and transposeCompound, and draw walks the same tree. A static
 * variables table links form atoms, {@name} substitution in text and URLs, option groups, and
 * values persisted by saveVariables.
 */
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * represents a loaded and possibly rendered XLMB page
 */
public class Page {
    /**
     * Index of the atom that drawAtom paints as highlighted; -1 matches no slot, so nothing is
     * highlighted.
     */
    public short highlightedAtom = -1;
    public String title;
    /**
     * Card table keyed by card id; every card parsed in one constructor call shares the first
     * card's table.
     */
    public Hashtable pagesById;
    public String url;
    public String cardId;
    /**
     * Read as a 32-bit big-endian value from header field 7.
     */
    public int pageFlags;
    public Image titleImage;
    public int foregroundColor = 0xffffffff;
    public int backgroundColor = 0x00350400;
    /**
     * Set, together with windowX to windowHeight, only when header field 8 is present; each of the
     * four values is a signed 16-bit number.
     */
    public boolean hasSize;
    public int windowX;
    public int windowY;
    public int windowWidth;
    public int windowHeight;
    /**
     * Static, so the owner passed to the most recent constructor serves every page; drawAtom reads
     * its h and w to skip off-screen drawing, and clearCaches drops it.
     */
    private static WapBrowser browser;
    /**
     * Layout width limit; it must be set before performLayout because it bounds the top-level
     * compounds, cellWidth and compoundHeight.
     */
    public  int maxWidth;
    /**
     * Running total built by performLayout: a 10-pixel margin, each top-level compound's height,
     * then another 10.
     */
    public int layoutHeight;
    /**
     * Cached once in init from the shared font and used as line spacing in drawAtom.
     */
    private int fontHeight;
    public static Hashtable variables = new Hashtable();
    /**
     * Only the keys matter here; saveVariables writes each key with its current value taken from
     * variables.
     */
    private static Hashtable permanentVariables = new Hashtable();
    public static LruCache byteCache = new LruCache(10, 0);
    public static LruCache pageByteCache = new LruCache(5, 0);
    public int atomCount;
    /**
     * atomNames, atomContents and atomAttributes are parallel: slot i uses
     * atomAttributes[i*6..i*6+5] as flags, x, y, width, height and meta. In flags, bit 1 keeps the
     * height, 2 the width, 4 the y and 8 the x, and either 4 or 8 takes the atom out of the line
     * flow. Meta holds a character count in its low byte, a class in 0xf00 (256 input, 512
     * option), 0x1000 for an image and 0x8000 for a selected option.
     */
    public Object[] atomNames;
    public Object[] atomContents;
    public short[] atomAttributes;
    public int compoundCount;
    /**
     * Compound slot i uses compoundAttributes[i*9..i*9+8]: alignment bits, layout flags, grid
     * shape (rows<<8|columns, 0 for an atom flow), x, y, width, height, background and foreground
     * color. Layout flag 0x8000 marks a compound visited in the current pass, 1 hides its height
     * from the parent, 2 fixes its size, and 0xc removes it from layout and alignment.
     */
    public Object[] compoundAtoms;
    public short[] compoundAttributes;
    public static Image[] images;
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Cursor and buffer are static, so the card pages created inside the constructor read the same
     * stream; only one page can be parsed at a time, and pageData is dropped when parsing ends.
     */
    private static int readPos;
    private static byte[] pageData;
    private static String baseUrl;
    /**
     * Set by the first performLayout so that later calls return at once.
     */
    public boolean layoutDone = false;
    public boolean dirty = false;
    /**
     * Side channel from fitTextLength holding the width of the last piece it chose; layoutCompound
     * resets it for each atom and reads it to tell whether that atom was broken into lines.
     */
    private int measuredWidth;

    /**
     * Empties both byte caches and releases the shared image array and browser reference; parsed
     * pages keep their own instance arrays.
     */
    public static void clearCaches() {
        byteCache.clear();
        pageByteCache.clear();
        images = null;
        browser = null;
    }

    /**
     * Builds an empty card; the parsing constructor uses it for each card after the first.
     */
    public Page() {

        this.log("new Page!");
        init();
    }

    /**
     * createAtom and createCompound pre-size the arrays. Resetting compoundCount afterwards makes
     * the first real compound index 0, while the reserved atom slot keeps null content and is
     * handed out again by the next createAtom.
     */
    private void init() {
        this.log("init page");
        pagesById = new Hashtable();
        hasSize = false;
        windowX = 0;
        windowY = 0;
        fontHeight = font.getHeight();
        createAtom();
        createCompound();
        compoundCount = 0;
    }

    /**
     * resolve a possibly relative URL to a full one using the base page's scheme / host / path.
     */
    
    
   public static String resolveUrl(String url) {		/*动作链接处理*/
        // Leaves null and URLs whose "://" begins at index 4 (a four-letter scheme) unchanged;
        // everything else is joined to baseUrl from the last page load, which must already be set.
        if (url == null || url.indexOf("://") == 4) {
            return url;
        }
        if (url.indexOf("/") != 0) {
            // A leading "./" is dropped before joining, so "./a" and "a" resolve to the same
            // address.
            if (url.indexOf("./") == 0) {
                return baseUrl + url.substring(2);
            }

            return baseUrl + url;
        }

        // A rooted path keeps baseUrl only up to the first slash after its seventh character,
        // which is the end of a four-letter scheme plus "://". For a base of scheme, host and
        // "/d/", the path "/x" becomes scheme, host and "/x".
        return baseUrl.substring(0,baseUrl.substring(7).indexOf("/")+7) + url;
    }
/*解析首页*/
    public Page(String pageUrl, WapBrowser owner) {

        // Parses every card in the byte stream: this object becomes the first card, and each later
        // card is a new Page that shares its url and pagesById.
        log("load page start~~~~ ");
        browser = owner;
        int savePermanent = 0;
        String absoluteUrl = pageUrl;
        // The cache is keyed by the URL as given, before {@name} expansion; a cached entry skips
        // the network request.
        byte data[] = (byte[]) pageByteCache.get(pageUrl);
        if (pageUrl != null) {
            absoluteUrl = pageUrl;
            this.url = absoluteUrl;
            // Variables are substituted into the request URL and the base URL, while this.url
            // keeps the unexpanded form.
            pageUrl = expandVariables(pageUrl);
			
            if (data == null) {
                data = HttpClient.request(pageUrl, null);
                this.log("load page over size: " + data.length);
            }
            int slash = pageUrl.lastIndexOf('/');
            // When the scheme has four letters, the last slash must be at index 7 or later, so a
            // URL with no path after the host gets "/" appended instead of being cut inside "://".
            if (slash >= (pageUrl.indexOf("://") == 4 ? 7 : 0)) {
                baseUrl = pageUrl.substring(0, slash) + "/";
            } else {
                baseUrl = pageUrl + "/";
            }
        }
        init();
        Page firstPage = null;
        Page page = this;
        this.log("bytes[0]:+" + data[0]);
        // The first byte must be one of two accepted marker values; any other input is rejected
        // with IllegalArgumentException before parsing starts.
        if (data[0] != (byte) -35 && data[0] != (byte) -67) {
            throw new IllegalArgumentException();
        }
        this.log("file is ok!");
        pageData = data;
        readPos = 0;
        // Each pass parses one card. The leading readPos++ skips one byte before the card, which
        // on the first pass is the marker byte just checked.
        while (readPos < pageData.length) {
            readPos++;
            if (page == null) {
                page = new Page();
                page.url = this.url;
            }
            if (firstPage == null) {
                firstPage = page;
            } else {
                page.pagesById = firstPage.pagesById;
            }
            page.title = readUtf();
            this.log("REQ_PAGE.title: " + page.title);
            page.cardId = readUtf();
            this.log("REQ_PAGE.cardId: " + page.cardId);
            // Cards are registered by id in the shared table, so a repeated id replaces the
            // earlier card.
            firstPage.pagesById.put(page.cardId, page);
            // Header: a count byte, then for each field a type byte and a length byte. Types 1 and
            // 6 parse their own variable-length body, types 4, 7 and 8 read fixed sizes, types 2
            // and 3 consume only the type and length bytes, and unknown types skip the stated
            // length.
            for (int k = 0xff & pageData[readPos++]; k > 0; k--) {
                byte fieldType = pageData[readPos++];
                int fieldLength = 0xff & pageData[readPos++];
                switch (fieldType) {
                    case 2: // '\002'
                    case 3: // '\003'
                        break;

                    case 4: // '\004'
                        this.log("HFIELD_PAGE_COLORS");
                        // Two big-endian 32-bit colors follow, background first; the bytes 00 35
                        // 04 00 give 0x00350400.
                        page.backgroundColor = (0xff & pageData[readPos++]) << 24 |
                                (0xff & pageData[readPos++]) << 16 |
                                (0xff & pageData[readPos++]) << 8 |
                                0xff & pageData[readPos++];

                        page.foregroundColor = (0xff & pageData[readPos++]) << 24 |
                                (0xff & pageData[readPos++]) << 16 |
                                (0xff & pageData[readPos++]) << 8 |
                                0xff & pageData[readPos++];
                        break;

                    case 6: // '\006'
                        this.log("HFIELD_STORE_VARIABLE");
                        // Remembered so that saveVariables runs once after all cards are parsed,
                        // not once per field.
                        savePermanent = 1;
                        
                        /* 1：保存永久数据项；2：删除 */
                        int action = pageData[readPos++] & 3;
                        String key = readUtf();
                        if (action == 1) {
                            // The stored value is a placeholder; saveVariables looks up the real
                            // value in variables.
                            permanentVariables.put(key, "");
                        } else if (action == 2) {
                            permanentVariables.remove(key);
                        }
                        break;

					case  1: // '\001'
						this.log("HFIELD_DEFAULT_SELECTION: ");
                        // Both branches read the value string so the cursor stays aligned. The
                        // default is stored only when the variable has no value yet, so a value
                        // set earlier wins.
                        String selectionKey = readUtf();
						
                       if (variables.get(selectionKey) == null) {
                         String selectionValue = readUtf();
                           variables.put(selectionKey, selectionValue);
                       } else {
                            readUtf();
                          }
                          break;
						
                    case 7: // '\007'
                        page.pageFlags = (0xff & pageData[readPos++]) << 24 |
                                (0xff & pageData[readPos++]) << 16 |
                                (0xff & pageData[readPos++]) << 8 |
                                0xff & pageData[readPos++];
                        break;

                    case 8: // '\b'
                        page.hasSize = true;
                        // Each window value is two big-endian bytes cast to short, so 0xFF 0xFE
                        // reads as -2.
                        page.windowX = (short) ((0xff & pageData[readPos++]) << 8 |
                                0xff & pageData[readPos++]);
                        page.windowY = (short) ((0xff & pageData[readPos++]) << 8 |
                                0xff & pageData[readPos++]);
                        page.windowWidth = (short) ((0xff & pageData[readPos++]) << 8 |
                                0xff & pageData[readPos++]);
                        page.windowHeight = (short) ((0xff & pageData[readPos++]) << 8 |
                                0xff & pageData[readPos++]);
                        break;

                    default:
                        readPos += fieldLength;
                        break;
                }
            }

            // Body: a count of top-level compounds, each read recursively into this card, then a
            // count of blocks that skipBlock steps over.
            for (int n = 0xff & pageData[readPos++]; n > 0; n--) {
                page.readCompound();
            }

            for (int j = 0xff & pageData[readPos++]; j > 0; j--) {
                page.skipBlock();
            }

            // Cleared so that the next pass creates a fresh card object.
            page = null;
        }

        if (savePermanent != 0) {
            saveVariables();
        }
        log("page has load ");
        // Releases the static buffer; the parse helpers must not run again until another
        // constructor call sets it.
        pageData = null;
    }

    /*存储永久数据*/
    public static void saveVariables() {

        // Writes each permanent key and its current value (from variables, or "" if absent) as
        // alternating lines. Newlines inside a value become spaces so the pairing survives; key k
        // with value "x\ny" is written as k, newline, "x y", newline.
        StringBuffer stringbuffer = new StringBuffer();
        for (Enumeration enumeration = permanentVariables.keys(); enumeration.hasMoreElements(); ) {
            String name = (String) enumeration.nextElement();
            stringbuffer.append(name).append('\n').append(getVariable(name, "").replace('\n', ' ')).append('\n');
        }

        HttpClient.saveString("$XLMB_PERMANENT_VARIABLE_STORE", stringbuffer.toString());
    }
/*下载数据*/
    private static byte[] loadBytes(String url) {
        // Only addresses without "://" go through resolveUrl; the cache key is the resolved
        // address.
        if (url.indexOf("://") == -1) {
            url = resolveUrl(url);
        }
        byte bytes[] = (byte[]) byteCache.get(url);
        if (bytes == null) {
            // HttpClient.sleep(500L) runs before each uncached request. A non-null result is
            // cached with its length as its size; a null result is not cached, so the next call
            // requests again.
            HttpClient.sleep(500L);
            bytes = HttpClient.request(url, null);
            if (bytes != null) {
                byteCache.put(url, bytes, bytes.length, 0);
            }
        }
        return bytes;
    }
/*跳过数据块*/
    private void skipBlock() {
        // Block layout: one type byte, a two-byte big-endian length, then that many bytes, all
        // stepped over.
        readPos++;
        int length = (0xff & pageData[readPos++]) << 8 | 0xff & pageData[readPos++];
        readPos += length;
    }

/*字符集转换*/
    private String readUtf() {
        // A string is stored as a two-byte big-endian byte count followed by UTF-8 bytes; the
        // count bytes 0x01 0x02 mean 258 bytes, and the cursor always advances by the count.
        int length = (0xff & pageData[readPos++]) << 8 | 0xff & pageData[readPos++];
        String s = HttpClient.decodeString(
                pageData, readPos, length, "UTF-8");
        readPos += length;
        return s;
    }
/*新建Compound 指针*/
    private short readCompound() {
        this.log("pb_addNextCompound");
        short compoundIndex;
        // The compound index is taken before any children are read, so a parent always has a lower
        // index than its nested compounds. performLayout and draw walk indexes upward, so they
        // reach each parent first and it marks its children.
        compoundIndex = createCompound();
        byte flags = pageData[readPos++];
        // A set top bit means a grid: a column byte and a row byte, stored as rows<<8|columns,
        // followed by rows times columns child compounds in row-major order.
        if (flags < 0) {
            int columns = 0xff & pageData[readPos++];
            compoundAttributes[compoundIndex * 9 + 2] = (short) ((0xff & pageData[readPos++]) << 8 | columns);
            compoundAtoms[compoundIndex] = new short[columns * (compoundAttributes[compoundIndex * 9 + 2] >> 8)];
            for (int j = 0; j < columns * (compoundAttributes[compoundIndex * 9 + 2] >> 8); j++) {
                ((short[]) compoundAtoms[compoundIndex])[j] = readCompound();
            }

        } else {
            // Otherwise a two-byte count of atoms follows, and each is read by readAtom.
            int count = (0xff & pageData[readPos++]) << 8 | 0xff & pageData[readPos++];
            compoundAtoms[compoundIndex] = new short[count];
            for (int k = 0; k < count; k++) {
                ((short[]) compoundAtoms[compoundIndex])[k] = readAtom();
            }
        }
        if ((flags & 0x10) != 0) {
            // Colors keep only the high nibble of each of four bytes. The first byte's nibble
            // lands in bits 12-15 and the other three form a 12-bit RGB value. The short is
            // therefore negative, which drawCompound requires before it uses the color, exactly
            // when the first byte's top bit is set.
            compoundAttributes[compoundIndex * 9 + 8] = (short) ((pageData[readPos++] & 0xf0) << 8 | (pageData[readPos++] & 0xf0) << 4 | pageData[readPos++] & 0xf0 | (pageData[readPos++] & 0xf0) >> 4);
            compoundAttributes[compoundIndex * 9 + 7] = (short) ((pageData[readPos++] & 0xf0) << 8 | (pageData[readPos++] & 0xf0) << 4 | pageData[readPos++] & 0xf0 | (pageData[readPos++] & 0xf0) >> 4);
        }
        if ((flags & 0x40) != 0) {
            // end is the position after the length byte plus the stated length, so the loop
            // consumes exactly the extension block when its fields are well formed.
            int end = readPos + (0xff & pageData[readPos++]) + 1;
            while (readPos < end) {
                int field = 0xff & pageData[readPos++];
                switch (field & 0xf0) {
                    case 0: // '\0'
                        // Field group 0 carries nine bytes: one for the layout flags, then x, y,
                        // width and height as big-endian shorts. Any other group skips as many
                        // bytes as its low nibble states.
                        compoundAttributes[compoundIndex * 9 + 1] = (short) (0xff & pageData[readPos++]);
                        compoundAttributes[compoundIndex * 9 + 3] = (short) ((0xff & pageData[readPos++]) << 8 | 0xff & pageData[readPos++]);
                        compoundAttributes[compoundIndex * 9 + 4] = (short) ((0xff & pageData[readPos++]) << 8 | 0xff & pageData[readPos++]);
                        compoundAttributes[compoundIndex * 9 + 5] = (short) ((0xff & pageData[readPos++]) << 8 | 0xff & pageData[readPos++]);
                        compoundAttributes[compoundIndex * 9 + 6] = (short) ((0xff & pageData[readPos++]) << 8 | 0xff & pageData[readPos++]);
                        break;
                    case 1: // '\001'
                    default:
                        readPos += field & 0xf;
                        break;
                }
            }

        }
        // Only the low four bits of the flags survive as alignment: bits 0-1 are horizontal and
        // bits 2-3 vertical.
        compoundAttributes[compoundIndex * 9] = (short) (flags & 0xf);
        return compoundIndex;
    }

    /*替换 {@变量}*/
    public static String expandVariables(String s) {
        // Each "{@name}" is replaced by the variable's value, or by nothing when it is unset, so
        // "a{@x}b" with x = "1" becomes "a1b"; every "{@" needs a closing "}" later in the string.
        if (s == null || s.indexOf("{@") < 0) {
            return s;
        }
        StringBuffer stringbuffer = new StringBuffer();
        int start = 0,open = 0,close;
        for (; (open = s.indexOf("{@", start)) >= 0; start = close + 1) {
            close = s.indexOf('}', open);
            stringbuffer.append(s.substring(start, open));
            stringbuffer.append(getVariable(s.substring(open + "{@".length(), close), ""));
        }

        return stringbuffer.append(s.substring(start)).toString();
    }

    /*读取Atom*/
    private short readAtom() {
        this.log("pb_addNextAtom ");
        // Slots come from createAtom, which hands out the highest free slot, so indexes need not
        // follow reading order.
        short atomIndex = createAtom();
        byte flags = pageData[readPos++];
        // Meta starts clear; an image sets 4096 (0x1000), and the optional meta word is ORed in
        // afterwards.
        atomAttributes[atomIndex * 6 + 5] = 0;
        // Bit 0x20 selects image content. A missing image, or one that throws while loading,
        // becomes placeholder text, so the atom is then laid out as text.
        if ((flags & 0x20) == 0) {
            atomContents[atomIndex] = readUtf();

            this.log("content:: " + atomContents[atomIndex]);
        } else {
            try {
                atomContents[atomIndex] = readImage();
                if (atomContents[atomIndex] == null) {
                    atomContents[atomIndex] = "[图片]";
                } else {
                    atomAttributes[atomIndex * 6 + 5] = 4096;
                }
            } catch (Exception e) {
                atomContents[atomIndex] = "[图片]";
            }
        }
        // A set top bit adds a name, and bit 0x40 then adds a two-byte meta word whose 0x1000 and
        // 0x2000 bits are masked out, so the image bit can only come from the content.
        if (flags < 0) {
            String name = readUtf();
            atomNames[atomIndex] = name;
            this.log("atomName: " + atomNames[atomIndex]);
            if ((flags & 0x40) != 0) {
                int meta = (0xff & pageData[readPos++]) << 8 | 0xff & pageData[readPos++];
                atomAttributes[atomIndex * 6 + 5] |= meta & 0xcfff;
                // Class 256 (input) writes its content into variables: with both 0xc000 bits set
                // it overwrites the value and the atom is discarded, otherwise it only fills a
                // name that has no value yet. Classes other than 0, 512 and 768 are discarded when
                // the meta word has 0x1000.
                switch (meta & 0xf00) {
                    case 0: // '\0'
                    case 512: // '\002'
                    case 768: // '\003'
                        break;

                    default:
                        if ((meta & 0x1000) != 0) {
                            atomIndex = (short) -atomIndex;
                        }
                        break;

                    case 256: // '\001'
                        if ((meta & 0xc000) == 49152) {
                            variables.put(name, atomContents[atomIndex]);
                            atomIndex = (short) -atomIndex;
                        } else if (variables.get(name) == null) {
                            variables.put(name, atomContents[atomIndex]);
                        }
                        break;
                }
            }
        }
        // A negated index marks a discarded atom: its slot is blanked to empty text with no name
        // or meta, but it is still returned to the compound.
        if (atomIndex < 0) {
            atomIndex = (short) -atomIndex;
            atomAttributes[atomIndex * 6 + 5] = 0;
            atomContents[atomIndex] = "";
            atomNames[atomIndex] = null;
        }
        this.log("pb_addNextAtom cai:" + atomIndex);
        return atomIndex;
    }

/*读取图片*/
    private Object readImage() {
        // The descriptor byte carries a format in its top three bits and a source in its low two.
        // Source 0 has one more byte and no image, source 1 names a URL fetched through loadBytes,
        // and sources 2 and 3 embed the bytes inline. Format 0 is decoded into an Image; any other
        // format returns the raw bytes.
        int format = pageData[readPos] & 0xe0;
        switch (pageData[readPos++] & 255 & 3) {
            case 0: // '\0'
                readPos++;
                return null;

            case 1: // '\001'
                byte bytes[] = loadBytes(readUtf());
                if (format == 0) {
                    return Image.createImage(bytes, 0, bytes.length);
                } else {
                    return bytes;
                }

            default:
                int length = (255 & pageData[readPos++]) << 8 |
                        255 & pageData[readPos++];
                // A zero inline length yields no content. Otherwise the cursor moves past the data
                // first, so the data starts at readPos - length.
                if (length != 0) {
                    readPos += length;
                    if (format == 0) {
                        return Image.createImage(pageData, readPos - length, length);
                    }
                    byte copy[] = new byte[length];
                    System.arraycopy(pageData, readPos - length, copy, 0, length);
                    return copy;
                } else {
                    return null;
                }
        }
    }

    /*页面排版*/
    public void performLayout(ScrollFrame frame) {
        this.log("start performLayout");
        // Layout runs only once per page.
        if (layoutDone) {
            this.log("performLayout layoutDone!!!!");
            return;
        }
        layoutDone = true;
        // Clears the 0x8000 visit marks so the loop below can tell top-level compounds from ones a
        // parent has already placed.
        clearLayoutFlags();
        // Every atom slot is measured, including empty ones whose size is 0, and text is expanded
        // first so widths reflect substituted values. The packed width<<16|height value is split
        // into the width and height slots unless flag bit 2 or 1 locks them.
        for (int i = atomContents.length - 1; i >= 0; i--) {
            if (atomContents[i] instanceof String) {
                atomContents[i] = expandVariables((String) atomContents[i]);
            }
            int size = atomSize(i);
            if ((atomAttributes[i * 6] & 2) == 0) {
                atomAttributes[i * 6 + 3] = (short) (size >> 16);
            }
            if ((atomAttributes[i * 6] & 1) == 0) {
                atomAttributes[i * 6 + 4] = (short) (size & 0xffff);
            }
        }

        layoutHeight += 10;
        // Compounds are visited in index order. layoutCompound marks every compound it places,
        // including nested ones, so only compounds no parent reached are stacked here, each at
        // full maxWidth with alignment.
        for (int k = 0; k < compoundCount; k++) {
            if (compoundAttributes[k * 9 + 1] >= 0) {
                short height = layoutCompound(k, (short) maxWidth, (short) 0, (short) layoutHeight, true);
                layoutHeight += height;
            }
        }

        layoutHeight += 10;
    }

    /**
     * Shifts a laid-out compound inside a box of the given width and height. Vertical mode in
     * alignment bits 2-3: 0 leaves it in place, 8 moves it down by half the free height, and 4 and
     * 12 move it down by all of it; with height 40, content 30 and mode 8, dy is 5. Compounds with
     * layout bits 0xc stop here untouched.
     */
    public void alignCompound(int i, short width, short height) {
        int dy = height - compoundAttributes[i * 9 + 6];
        switch (compoundAttributes[i * 9] & 0xc) {
            case 0: // '\0'
                dy = 0;
                break;

            case 8: // '\b'
                dy >>= 1;
                break;

            default:
                break;
        }
        if ((compoundAttributes[i * 9 + 1] & 0xc) != 0) {
            return;
        }
        // A flow compound is aligned line by line: consecutive in-flow atoms with the same y form
        // a line. Each finished line is passed to shiftAtoms with its free space, which is width
        // minus the span from the first atom's x to the last atom's right edge.
        if (compoundAttributes[i * 9 + 2] == 0) {
            short lineStart = -1;
            short lineEnd = -1;
            for (int n = 0; n < ((short[]) compoundAtoms[i]).length; n++) {
                short atom = ((short[]) compoundAtoms[i])[n];
                if ((atomAttributes[atom * 6] & 0xc) == 0) {
                    if (lineStart < 0) {
                        lineStart = atom;
                    } else if (atomAttributes[atom * 6 + 2] == atomAttributes[lineStart * 6 + 2]) {
                    } else {
                        // n - 1 is the array position of the previous line's last atom, where
                        // shiftAtoms starts walking back.
                        shiftAtoms(i, n - 1, atomAttributes[lineStart * 6 + 2], width - (atomAttributes[lineEnd * 6 + 1] + atomAttributes[lineEnd * 6 + 3] - atomAttributes[lineStart * 6 + 1]), dy);
                        lineStart = atom;
                    }
                    lineEnd = atom;
                }
            }

            if (lineStart >= 0) {
                // No following atom closes the final line, so it is shifted here.
                shiftAtoms(i, ((short[]) compoundAtoms[i]).length - 1, atomAttributes[lineStart * 6 + 2], width - (atomAttributes[lineEnd * 6 + 1] + atomAttributes[lineEnd * 6 + 3] - atomAttributes[lineStart * 6 + 1]), dy);
            }
            // After alignment the flow occupies the whole given width.
            compoundAttributes[i * 9 + 5] = width;
        } else {
            // A grid moves as a block: horizontal mode 0 keeps it, 2 centers it, and 1 and 3 push
            // it right by all the free width; a grid wider than the box is never moved left.
            int dx = width - compoundAttributes[i * 9 + 5];
            switch (compoundAttributes[i * 9] & 3) {
                case 0: // '\0'
                    dx = 0;
                    break;

                case 2: // '\002'
                    dx >>= 1;
                    break;

                default:
                    break;
            }

            transposeCompound(i, dx >= 0 ? dx : 0, dy);
        }
    }

    /**
     * Moves a compound's origin by dx and dy, together with every atom inside it, recursing
     * through grid children; atoms with flag 8 keep their x and atoms with flag 4 keep their y.
     */
    private void transposeCompound(int i, int dx, int dy) {

        this.log("_transposeCompound");
        if (dx == 0 && dy == 0) {
            return;
        }
        compoundAttributes[i * 9 + 3] += dx;
        compoundAttributes[i * 9 + 4] += dy;
        short children[] = (short[]) compoundAtoms[i];
        if (compoundAttributes[i * 9 + 2] == 0) {
            for (int n = 0; n < children.length; n++) {
                if ((atomAttributes[children[n] * 6] & 8) == 0) {
                    atomAttributes[children[n] * 6 + 1] += dx;
                }
                if ((atomAttributes[children[n] * 6] & 4) == 0) {
                    atomAttributes[children[n] * 6 + 2] += dy;
                }
            }

            return;
        }
        for (int n = 0; n < children.length; n++) {
            transposeCompound(children[n], dx, dy);
        }

    }

    /**
     * Walks back from position last over atoms at lineY. Each is moved down by dy unless its y is
     * locked, and right by space (mode 1) or space/2 (mode 2) unless its x is locked; modes 0 and
     * 3 leave x alone.
     */
    private void shiftAtoms(int i, int last, int lineY, int space, int dy) {
        int index = last;
        short maxHeight = 0;
        short atoms[] = (short[]) compoundAtoms[i];
        for (; last >= 0 && atomAttributes[atoms[last] * 6 + 2] == lineY; last--) {
            if ((atomAttributes[atoms[last] * 6] & 4) == 0) {
                atomAttributes[atoms[last] * 6 + 2] += dy;
            }
            if ((atomAttributes[atoms[last] * 6] & 0xc) == 0 && atomAttributes[atoms[last] * 6 + 4] > maxHeight) {
                maxHeight = atomAttributes[atoms[last] * 6 + 4];
            }
            if ((atomAttributes[atoms[last] * 6] & 8) == 0) {
                switch (compoundAttributes[i * 9] & 3) {
                    default:
                        break;

                    case 1: // '\001'
                        atomAttributes[atoms[last] * 6 + 1] += space;
                        break;

                    case 2: // '\002'
                        atomAttributes[atoms[last] * 6 + 1] += space / 2;
                        break;
                }
            }
        }

        // A second walk from the same start centers each atom vertically against the tallest
        // in-flow atom on the line; with maxHeight 20 and height 14, the atom drops 3 pixels. The
        // walk stops at the first atom whose y no longer equals lineY.
        for (; index >= 0 && atomAttributes[atoms[index] * 6 + 2] == lineY; index--) {
            if ((atomAttributes[atoms[index] * 6] & 4) == 0) {
                atomAttributes[atoms[index] * 6 + 2] += maxHeight - atomAttributes[atoms[index] * 6 + 4] >> 1;
            }
        }

    }

   
   
   /*解析页面*/
    private short layoutCompound(int i, short width, short x, short y, boolean align) {
        // Marks the compound visited so that performLayout and draw do not treat it as top-level,
        // then places it at x, y; the returned height lets the caller stack compounds.
        compoundAttributes[i * 9 + 1] |= 0x8000;
        compoundAttributes[i * 9 + 3] = x;
        compoundAttributes[i * 9 + 4] = y;
        short children[] = (short[]) compoundAtoms[i];
        // Flow layout places atoms left to right with one space between them and wraps when the
        // next atom would pass x + width, but the first atom of a line is always placed even if it
        // is wider. Width slot 5 tracks the widest line, and slot 6 the height of the finished
        // lines.
        if (compoundAttributes[i * 9 + 2] == 0) {
            compoundAttributes[i * 9 + 5] = 0;
            compoundAttributes[i * 9 + 6] = 0;
            short lineHeight = 0;
            int lineX = x;
            int atomsLeft = children.length;
            int runStart = 0;
            int lineOffset = 0;
            measuredWidth = 0;
            for (int n = 0; n < children.length; n++) {
                short atom = children[n];
                int atomWidth = atomAttributes[atom * 6 + 3];
                if (lineX > x && lineX + atomWidth > x + width) {
                    lineX = x;
                    compoundAttributes[i * 9 + 6] += lineHeight;
                    lineHeight = 0;
                    lineOffset = 0;
                    runStart = n;
                } else if (lineX > x) {
                    short runAtom = children[runStart];
                    if ((atomAttributes[atom * 6 + 5] & 0x1000) == 0 && String.valueOf(atomNames[atom]).equals(String.valueOf(atomNames[runAtom])) && (atomAttributes[runAtom * 6 + 5] & 0x1f00) == (atomAttributes[atom * 6 + 5] & 0x1f00) && measuredWidth == 0) {
                        atomContents[runAtom] = (new StringBuffer()).append((String) atomContents[runAtom]).append(" ").append((String) atomContents[atom]).toString();
                        atomAttributes[runAtom * 6 + 3] = (short) (atomSize(runAtom) >> 16);
                        atomContents[atom] = null;
                        atomsLeft--;
                    } else {
                        runStart = n;
                    }
                }
                int breaks = 0;
                measuredWidth = 0;
                // A text atom wider than the box at the start of a line is broken into pieces of
                // at most width - 12 pixels, trimmed and joined with newlines; breaks counts the
                // newlines. Its width becomes that of the widest piece, but never less than the
                // box width.
                if (lineX == x && atomWidth > width && (atomAttributes[atom * 6 + 5] & 0x1000) == 0 && (atomAttributes[atom * 6] & 0xc) == 0) {
                    atomWidth = 0;
                    String s = (String) atomContents[atom];
                    StringBuffer buffer = new StringBuffer();
                    for (int end = 0; end < s.length(); ) {
                        int start = end;
                        if (end > 0) {
                            buffer.append('\n');
                            breaks++;
                        }
                        end += fitTextLength(s, end, font, width - 12);
                        atomWidth = Math.max(atomWidth, measuredWidth);
                        buffer.append(s.substring(start, end).trim());
                    }

                    atomContents[atom] = buffer.toString();
                    atomAttributes[atom * 6 + 3] = (short) Math.max(atomWidth, width);
                }
                if (lineX + atomWidth - x > compoundAttributes[i * 9 + 5]) {
                    compoundAttributes[i * 9 + 5] = (short) (lineX + atomWidth - x);
                }
                if ((atomAttributes[atom * 6] & 8) == 0) {
                    atomAttributes[atom * 6 + 1] = (short) lineX;
                }
                if ((atomAttributes[atom * 6] & 4) == 0) {
                    atomAttributes[atom * 6 + 2] = (short) (y + lineOffset + compoundAttributes[i * 9 + 6]);
                }
                // For a broken atom, lineOffset becomes breaks times the font height, so 2 breaks
                // at 12 pixels give 24, which is added to its height. Later atoms on the line are
                // placed that far down, beside the last piece, and lineX advances only by the last
                // piece's width.
                if ((atomAttributes[atom * 6] & 0xf) == 0) {
                    if (breaks == 0 && lineOffset == 0) {
                        lineOffset = breaks * atomAttributes[atom * 6 + 4];
                    } else if (breaks != 0) {
                        lineOffset = breaks * font.getHeight();
                    }
                    if (measuredWidth > 0) {
                        atomAttributes[atom * 6 + 4] += lineOffset;
                        atomWidth = measuredWidth;
                    }
                }
                // Atoms outside the flow (flag 4 or 8) neither advance the line nor raise its
                // height.
                if ((atomAttributes[atom * 6] & 0xc) == 0) {
                    lineX += atomWidth + font.stringWidth(" ");
                }
                if (atomAttributes[atom * 6 + 4] > lineHeight && (atomAttributes[atom * 6] & 0xc) == 0) {
                    lineHeight = atomAttributes[atom * 6 + 4];
                }
            }

            // Children emptied by merging are dropped from the compound's array and their slots
            // freed (atomCount reduced, name and meta cleared), so createAtom can reuse them.
            if (atomsLeft < children.length) {
                short kept[] = new short[atomsLeft];
                int keptCount = 0;
                for (int n = 0; n < children.length; n++) {
                    short child = children[n];
                    if (atomContents[child] == null) {
                        atomCount--;
                        atomNames[child] = null;
                        atomAttributes[child * 6 + 5] = 0;
                    } else if (child >= 0) {
                        kept[keptCount++] = child;
                    }
                }

                compoundAtoms[i] = kept;
            }
            compoundAttributes[i * 9 + 6] += lineHeight;
        } else {
            // Grid layout starts each column at its widest cell (cellWidth), takes a lower bound
            // from cellHeight, and allows a 4-pixel gap per column.
            short grid = compoundAttributes[i * 9 + 2];
            int columns = grid & 0xff;
            int rows = grid >> 8;
            short colWidths[] = new short[columns];
            short rowHeights[] = new short[rows];
            short minSizes[] = new short[columns];
            int total = 0;
            for (int column = 0; column < columns; column++) {
                colWidths[column] = (short) cellWidth(i, column);
                minSizes[column] = (short) cellHeight(i, column);
                total += colWidths[column];
            }

            int excess = (total + columns * 4) - width;
            // When the columns overflow, or underfill a compound with layout bit 2, each column in
            // turn absorbs a share of the remaining excess in proportion to its width, capped at
            // its slack. Widths 100 and 60, bounds 40 and 30, box 120: excess 48; column 0 gives
            // 30 (to 70), then column 1 gives 60*18/60 = 18 (to 42). A negative excess widens
            // columns the same way.
            if (excess > 0 || excess < 0 && (compoundAttributes[i * 9 + 1] & 2) != 0) {
                for (int c = 0; c < columns; c++) {
                    int slack = colWidths[c] - minSizes[c];
                    int shrink = total == 0 ? 0 : colWidths[c] * excess / total;
                    if (shrink > slack) {
                        shrink = slack;
                    }
                    total -= colWidths[c];
                    colWidths[c] -= shrink;
                    excess -= shrink;
                }

                // Any excess left over is taken greedily from the first columns, down to their
                // bounds.
                int c = 0;
                for (; c < columns && excess > 0; c++) {
                    int shrink = colWidths[c] - minSizes[c];
                    if (shrink > excess) {
                        shrink = excess;
                    }
                    colWidths[c] -= shrink;
                    excess -= shrink;
                }

            }
            // Excess that is still left makes the grid wider than the box.
            compoundAttributes[i * 9 + 5] = (short) (width + excess);
            short rowY = y;
            compoundAttributes[i * 9 + 6] = 0;
            for (int row = 0; row < rows; row++) {
                rowHeights[row] = 0;
                int cellX = x;
                for (int column = 0; column < columns; column++) {
                    short cellW = colWidths[column];
                    // A cell that would cross the right edge is pulled left by the remaining
                    // excess, but not past x.
                    if (((cellX + cellW) - x) > width) {
                        cellX -= excess;
                        if (cellX < x) {
                            cellX = x;
                        }
                    }
                    // Cells are laid out without alignment, and a row is as tall as its tallest
                    // cell.
                    short cellH = layoutCompound(children[row * columns + column], cellW, (short) cellX, rowY, false);
                    if (cellH > rowHeights[row]) {
                        rowHeights[row] = cellH;
                    }
                    cellX += colWidths[column] + 4;
                }

                rowY += rowHeights[row];
                compoundAttributes[i * 9 + 6] += rowHeights[row];
            }

            // Once row heights are known, each cell is aligned within its column width and row
            // height, sized to include the 4-pixel gap, and moved 2 pixels right to center it in
            // that gap.
            for (int row = 0; row < rows; row++) {
                for (int column = 0; column < columns; column++) {
                    alignCompound(children[row * columns + column], colWidths[column], rowHeights[row]);
                    compoundAttributes[children[row * columns + column] * 9 + 5] = (short) (colWidths[column] + 4);
                    compoundAttributes[children[row * columns + column] * 9 + 6] = rowHeights[row];
                    transposeCompound(children[row * columns + column], 2, 0);
                }

            }

        }
        short result = 0;
        // Layout bit 1 hides the height from the parent, and a hidden (0xc) or zero-width compound
        // reports 0.
        if ((compoundAttributes[i * 9 + 1] & 1) == 0) {
            result = compoundAttributes[i * 9 + 6];
        }
        if (align) {
            alignCompound(i, width, result);
        }
        if ((compoundAttributes[i * 9 + 1] & 0xc) == 0) {
            return compoundAttributes[i * 9 + 5] != 0 ? result : (short) 0;
        } else {
            return 0;
        }
    }

    /*字体宽度处理*/
    private int fitTextLength(String s, int start, Font textFont, int maxWidth) {
        // Searches for the longest piece from start that fits maxWidth, halving on overflow and
        // jumping halfway to the end on a fit, then backs off one character if needed. For ten
        // 6-pixel characters and maxWidth 40, the bounds go (0,9), (0,4), (4,7), (4,5), and the
        // result is 6 characters of 36 pixels.
        int low = start;
        int high = s.length() - 1;
        for (; high - low > 1; ) {
            if (textFont.stringWidth(s.substring(start, high + 1)) > maxWidth) {
                high = low + high >> 1;
            } else {
                int mid = high;
                high = mid + s.length() >> 1;
                low = mid;
            }
        }

        measuredWidth = textFont.stringWidth(s.substring(start, high + 1));
        if (measuredWidth > maxWidth) {
            high--;
        }
        measuredWidth = textFont.stringWidth(s.substring(start, high + 1));
        // At least 1 is returned so the caller's loop always advances, and measuredWidth is left
        // holding the chosen piece's width.
        return high - start >= 0 ? (high - start) + 1 : 1;
    }

    /*单元宽度*/
    private int cellWidth(int i, int column) {
        // Widest cell in a column, measured by compoundWidth of each row's cell and capped at
        // maxWidth.
        int widest = 0;
        for (int row = 0; row < compoundAttributes[i * 9 + 2] >> 8; row++) {
            int cell = compoundWidth(((short[]) compoundAtoms[i])[row * (compoundAttributes[i * 9 + 2] & 0xff) + column]);
            if (cell > widest) {
                widest = cell;
            }
        }

        return widest >= maxWidth ? maxWidth : widest;
    }

    /**
     * Natural width: a compound with layout bit 2 reports its stored width, a flow sums its
     * in-flow atom widths plus a space before each atom after the first, and a grid sums its
     * column widths plus 4 for each.
     */
    private int compoundWidth(int i) {
        int width = 0;
        if ((compoundAttributes[i * 9 + 1] & 2) != 0) {
            return compoundAttributes[i * 9 + 5];
        }
        short grid = compoundAttributes[i * 9 + 2];
        if (grid == 0) {
            short atoms[] = (short[]) compoundAtoms[i];
            for (int l = 0; l < atoms.length; l++) {
                short atom = atoms[l];
                if ((atomAttributes[atom * 6] & 0xc) == 0) {
                    width += atomAttributes[atom * 6 + 3];
                    if (l > 0) {
                        width += font.stringWidth(" ");
                    }
                }
            }

        } else {
            for (int column = 0; column < (grid & 0xff); column++) {
                width += cellWidth(i, column) + 4;
            }

        }
        return width;
    }

    /**
     * Returns 0 for every column whenever GameCanvas.verifyKeyA() is true; otherwise it returns
     * the largest compoundHeight in the column, which layoutCompound uses as the shrink bound.
     */
    private int cellHeight(int i, int column) {
		 if (GameCanvas.verifyKeyA()) {
		 	return 0;
		}
        int tallest = 0;
        for (int row = 0; row < compoundAttributes[i * 9 + 2] >> 8; row++) {
            int cell = compoundHeight(((short[]) compoundAtoms[i])[row * (compoundAttributes[i * 9 + 2] & 0xff) + column]);
            if (cell > tallest) {
                tallest = cell;
            }
        }

        return tallest;
    }

    /**
     * Reads the width slot of atoms and returns the largest in-flow atom width. Plain unlocked
     * class-0 text is held to maxWidth/2 and images count whole, so a 300-pixel text atom with
     * maxWidth 240 counts as 120. Fixed compounds report their stored width, and grids sum their
     * columns.
     */
    private int compoundHeight(int i) {
        int height = 0;
        if ((compoundAttributes[i * 9 + 1] & 2) != 0) {
            return compoundAttributes[i * 9 + 5];
        }
        short grid = compoundAttributes[i * 9 + 2];
        if (grid == 0) {
            short atoms[] = (short[]) compoundAtoms[i];
            for (int l = 0; l < atoms.length; l++) {
                short atom = atoms[l];
                if ((atomAttributes[atom * 6] & 0xc) == 0) {
                    short size = atomAttributes[atom * 6 + 3];
                    if ((atomAttributes[atom * 6] & 2) == 0 && (atomAttributes[atom * 6 + 5] & 0xf00) == 0) {
                        int clamped = (atomAttributes[atom * 6 + 5] & 0x1000) != 0 ? size : Math.min(size, maxWidth >> 1);
                        size = (short) clamped;
                    }
                    if (size > height) {
                        height = size;
                    }
                }
            }

        } else {
            for (int column = 0; column < (grid & 0xff); column++) {
                height += cellHeight(i, column);
            }

        }
        return height;
    }

    /*画面*/
    public void draw(Graphics graphics, int x, int y) {
        graphics.setFont(font);
        this.log("draw(Graphics g, int offX, int offY)");
        // Clears the visit marks so that drawCompound can skip compounds already drawn through a
        // parent during this call.
        clearLayoutFlags();
        for (int k = 0; k < compoundCount; k++) {
            drawCompound(k, graphics, x, y);
        }

    }

    /**
     * Clears bit 0x8000 in every compound's layout flags; layout and drawing both use that bit as
     * a visited mark.
     */
    public final void clearLayoutFlags() {
        for (int i = compoundCount - 1; i >= 0; i--) {
            compoundAttributes[i * 9 + 1] &= 0x7fff;
        }
    }

    /**
     * Draws each unvisited compound once at its laid-out position offset by x, y. It fills the
     * background when slot 7 holds a negative color, sets the drawing color from slot 8 the same
     * way, then draws in-flow atoms or recurses into grid cells. The incoming color is restored
     * after the fill and at the end.
     */
    public void drawCompound(int i, Graphics graphics, int x, int y) {
        this.log((new StringBuffer()).append("drawCompound compoundIndex:").append(i).toString());
        if (compoundAttributes[i * 9 + 1] < 0) {
            return;
        }
        compoundAttributes[i * 9 + 1] |= 0x8000;
        int color = graphics.getColor();
        if (compoundAttributes[i * 9 + 7] < 0) {
            setColor12(graphics, compoundAttributes[i * 9 + 7]);
            graphics.fillRect(x + compoundAttributes[i * 9 + 3], y + compoundAttributes[i * 9 + 4], compoundAttributes[i * 9 + 5], compoundAttributes[i * 9 + 6]);
            graphics.setColor(color);
        }
        if (compoundAttributes[i * 9 + 8] < 0) {
            setColor12(graphics, compoundAttributes[i * 9 + 8]);
        }
        short children[] = (short[]) compoundAtoms[i];
        for (int n = 0; n < children.length; n++) {
            if (compoundAttributes[i * 9 + 2] == 0) {
                if ((atomAttributes[children[n] * 6] & 0xc) == 0) {
                    drawAtom(children[n], graphics, x, y);
                }
            } else {
                drawCompound(children[n], graphics, x, y);
            }
        }

        graphics.setColor(color);
    }

    /**
     * Expands a 12-bit 0xRGB value by scaling each nibble from 0-15 to 0-255, so 0x8 becomes 136
     * and 0xF becomes 255; bits above 0xfff are ignored.
     */
    public final void setColor12(Graphics graphics, short color) {
        graphics.setColor(((color & 0xf00) >> 8) * 255 / 15 << 16 | ((color & 0xf0) >> 4) * 255 / 15 << 8 | (color & 0xf) * 255 / 15);
    }

    /*画画面*/
    public void drawAtom(int i, Graphics graphics, int offsetX, int offsetY) {
        this.log((new StringBuffer()).append("drawAtom atomIndex:").append(i).toString());
        int x = offsetX + atomAttributes[i * 6 + 1];
        int y = offsetY + atomAttributes[i * 6 + 2];
        int color = graphics.getColor();
        boolean highlighted = highlightedAtom == i;
        this.log((new StringBuffer()).append("highlighted").append(highlighted).toString());
        // Option atoms (class 512) draw a control sized to the atom height minus 2, with a border
        // of one eighth of that but at least 1. The control is round unless meta bit 0x4000 is
        // set, and a selected atom (negative meta) gets an inner dot or a cross. The text is drawn
        // after the control.
        if ((atomAttributes[i * 6 + 5] & 0xf00) == 512) {
            this.log("ATOM_ATTR_CLASS_OPTION");
            int size = atomAttributes[i * 6 + 4] - 2;
            int border = size >> 3;
            if (border < 1) {
                border = 1;
            }
            graphics.setColor(0);
            if ((atomAttributes[i * 6 + 5] & 0x4000) == 0) {
                graphics.fillArc(x, y, size, size, 0, 360);
                graphics.setColor(0xffee99);
                graphics.fillArc(x + border, y + border, size - (border << 1), size - (border << 1), 0, 360);
                graphics.setColor(0);
                if (atomAttributes[i * 6 + 5] < 0) {
                    graphics.fillArc(x + (border << 1), y + (border << 1), size - (border << 2), size - (border << 2), 0, 360);
                }
            } else {
                graphics.fillRect(x, y + 1, size, size);
                graphics.setColor(0xffee99);
                graphics.fillRect(x + border, y + border + 1, size - (border << 1), size - (border << 1));
                graphics.setColor(0);
                if (atomAttributes[i * 6 + 5] < 0) {
                    graphics.drawLine(x, y + 1, (x + size) - 1, y + size);
                    graphics.drawLine(x, y + size, (x + size) - 1, y + 1);
                }
            }
            x += size + 2;
        }
        // Input atoms (class 256) draw a double border and a field filled white, or in the
        // highlight color. They show the variable named after the atom, clipped to the field, and
        // the previous clip is restored afterwards.
        if ((atomAttributes[i * 6 + 5] & 0x1000) == 0) {
            if ((atomAttributes[i * 6 + 5] & 0xf00) == 256) {
                this.log("input ");
                int clipX = graphics.getClipX();
                int clipWidth = graphics.getClipWidth();
                int clipY = graphics.getClipY();
                int clipHeight = graphics.getClipHeight();
                graphics.setColor(0x9a4e07);
                graphics.drawRect(x, y + 1, atomAttributes[i * 6 + 3], (atomAttributes[i * 6 + 4] - 2) - 1);
                graphics.setColor(0x43290b);
                graphics.drawRect(x + 1, y + 2, atomAttributes[i * 6 + 3] - 2, (atomAttributes[i * 6 + 4] - 4) - 1);
                graphics.setColor(highlighted ? 0xffb729 : 0xffffff);
                graphics.fillRect(x + 2, y + 3, (atomAttributes[i * 6 + 3] - 4) + 1, atomAttributes[i * 6 + 4] - 6);
                graphics.setColor(highlighted ? 0 : 0);
                graphics.setClip(x + 2, y + 3, (atomAttributes[i * 6 + 3] - 4) + 1, atomAttributes[i * 6 + 4] - 6);
                // The value is drawn only when the atom's top lies between -2 and the browser
                // height.
                if (y < browser.h && y >= -2) {
                    graphics.drawString((String)variables.get(atomNames[i]), x + 2, y + 5, Graphics.TOP | Graphics.LEFT);
                }
                graphics.setColor(color);
                graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            } else {
                if (highlighted) {
                    graphics.setColor(0xffb729);
                    graphics.fillRect(x + 3, y + 3, atomAttributes[i * 6 + 3], atomAttributes[i * 6 + 4] - 6);
                    graphics.setColor(29803);
                } else if (atomNames[i] != null) {
                    graphics.setColor(255);
                } else {
                    graphics.setColor(color);
                }
                // Text atoms are split on the newlines inserted by layout and drawn line by line,
                // and nothing is drawn unless some line can fall inside the browser area. Named
                // atoms use a fixed link color, and highlighted ones sit on a filled bar.
                String lines[] = WapBrowser.split((String) atomContents[i], '\n');
                if ((y + 3) + fontHeight * lines.length >= 0 && y < browser.h && x < browser.w) {
                    for (int line = 0; line < lines.length; line++) {
                        graphics.drawString(lines[line], x + 3, (y + 3) + fontHeight * line, Graphics.TOP | Graphics.LEFT);
                    }
                    this.log((new StringBuffer()).append("(String)atomContent[atomIndex]: ").append((String) atomContents[i]).toString());
                }
                graphics.setColor(color);
            }
        } else {
            // Images get a red frame when highlighted and are drawn inset by 3 pixels, inside the
            // 8 and 6 pixels of padding that atomSize adds.
            if (highlighted) {
                graphics.setColor(0xff0000);
                graphics.drawRect(x + 1, y + 1, atomAttributes[i * 6 + 3] - 5, atomAttributes[i * 6 + 4] - 2);
                graphics.setColor(29803);
            }
            graphics.drawImage((Image) atomContents[i], x + 3, y + 3, Graphics.TOP | Graphics.LEFT);
            this.log("drawImage");
        }
        if (highlighted) {
            graphics.setColor(color);
        }
    }

    /**
     * Packs an atom's natural size as width<<16 | height. Inputs are sized for at most 12 'N'
     * characters: with count 20, a 7-pixel 'N' and a 12-pixel font, the result is 84<<16 | 20.
     * Text adds font height + 2 to the width when its meta class is nonzero and uses font height +
     * 6 as its height, images add 8 and 6, and empty slots measure 0.
     */
    private int atomSize(int i) {
        if (atomContents[i] == null) {
            return 0;
        }
        if ((atomAttributes[i * 6 + 5] & 0x1000) == 0) {
            if ((atomAttributes[i * 6 + 5] & 0xf00) == 256) {
                int chars = atomAttributes[i * 6 + 5] & 0xff;
                int height = font.getHeight();
                return ((font.charWidth('N') * (chars <= 12 ? chars : 12)) << 16 | 8) + height;
            } else {
                int width = font.stringWidth((String) atomContents[i]);
                return width + ((atomAttributes[i * 6 + 5] & 0xf00) != 0 ? font.getHeight() + 2 : 0) << 16 | font.getHeight() + 6;
            }
        } else {
            return (((Image) atomContents[i]).getWidth() + 8 << 16 | ((Image) atomContents[i]).getHeight() + 6);
        }
    }

    /**
     * Raises atomCount, grows the parallel arrays together (names and contents to twice the count,
     * attributes to six times that), and returns the highest slot whose content is null. After
     * init, successive atoms get slots 1, 5, 4, 3, 2, then 13 after the next growth. A slot stays
     * free until content is stored, so two calls without storing anything return the same index.
     */
    public short createAtom() {
        atomCount++;
        atomNames = growObjects(atomNames, atomCount);
        atomContents = growObjects(atomContents, atomCount);
        atomAttributes = growShorts(atomAttributes, atomCount * 6);
        for (int i = atomContents.length - 1; i >= 0; i--) {
            if (atomContents[i] == null) {
                log((new StringBuffer()).append("createNewAtom index: ").append(i).toString());
                return (short) i;
            }
        }

        log("createNewAtom index: 0");
        return 0;
    }

    /**
     * Compounds are numbered sequentially, and the arrays grow to twice the count, with nine
     * shorts per compound.
     */
    public short createCompound() {
        compoundCount++;
        compoundAttributes = growShorts(compoundAttributes, compoundCount * 9);
        compoundAtoms = growObjects(compoundAtoms, compoundCount);
        log((new StringBuffer()).append("createNewCompound: index").append(compoundCount - 1).toString());
        return (short) (compoundCount - 1);
    }

    /**
     * Returns the array unchanged when it is large enough; otherwise it returns a copy sized to
     * twice the requested count, so repeated growth stays amortized.
     */
    private Object[] growObjects(Object[] array, int size) {
        if (array == null) {
            return new Object[size << 1];
        }
        if (array.length < size) {
            Object[] grown = new Object[size << 1];
            System.arraycopy(array, 0, grown, 0, array.length);
            return grown;
        } else {
            return array;
        }
    }

    /**
     * Follows the same doubling rule for shorts; new entries start at 0.
     */
    public static short[] growShorts(short[] array, int size) {
        if (array == null) {
            return new short[size << 1];
        }
        if (array.length < size) {
            short[] grown = new short[size << 1];
            System.arraycopy(array, 0, grown, 0, array.length);
            return grown;
        } else {
            return array;
        }
    }

    /**
     * Discards its argument, so every log call in this class has no effect.
     */
    public void log(String s) {
    }

    public static void putVariable(String name, String value) {
        // Null is stored as "" because Hashtable rejects null values.
        variables.put(name, value == null ? "" : value);
    }

    public static String getVariable(String name, String defaultValue) {
        String value = (String) variables.get(name);
        return value == null ? defaultValue : value;
    }

	/*脚本处理*/
    public boolean isFlagSet(String option) {
        // option has the form group.flag and must contain a dot. The variable named by the group
        // holds ';'-separated flags, and the result is true only for an exact entry: with "a;bc",
        // "bc" matches but "b" does not.
        String value = (String) variables.get(option.substring(0, option.lastIndexOf('.')));
        String flag = option.substring(1 + option.lastIndexOf('.'));
        if (value == null) {
            return false;
        }
        int start = 0;
        // Each segment before a ';' is compared in the loop; the last segment, after the final
        // ';', is checked after the loop.
        for (int end = value.indexOf(';'); end >= 0; end = value.indexOf(';', start)) {
            if (value.indexOf(flag, start) == start && end - start == flag.length()) {
                return true;
            }
            start = end + 1;
        }

        return value.indexOf(flag, start) == start && value.length() - start == flag.length();
    }

    public short findAtom(String option, boolean flag) {
        // option has the form group.flag; prefix keeps the dot, so siblings are matched by the
        // full group name followed by a dot, not by any name that merely begins the same way.
        String group = option.substring(0, option.lastIndexOf('.'));
        String flagName = option.substring(1 + option.lastIndexOf('.'));
        String prefix = option.substring(0, option.lastIndexOf('.') + 1);
        // Searches down from the highest slot for the atom named option. The name must exist,
        // because a miss leaves -1 and the attribute read below fails with an index out of range.
        short found = (short) (atomNames.length - 1);
        for (; found >= 0 && !option.equals(atomNames[found]); found--) {
        }
        short target = found;
        short attr = atomAttributes[target * 6 + 5];
        // For a round option (no 0x4000) that is already selected, the request is forced to
        // select, so this call cannot turn it off.
        if ((attr & 0x4000) == 0 && attr < 0) {
            flag = true;
        }
        int bit = flag ? 32768 : 0;
        // Work happens only when the selection bit would change. Every atom is then rescanned from
        // the top: the target takes the new bit, selected siblings of a round option are cleared
        // with found pointing at the last one cleared, and each name still selected adds its flag.
        if ((attr & 0x8000 ^ bit) != 0) {
            StringBuffer buffer = new StringBuffer();
            for (short idx = (short) (atomNames.length - 1); idx >= 0; idx--) {
                if (idx == target) {
                    atomAttributes[idx * 6 + 5] = (short) ((atomAttributes[idx * 6 + 5] & 0x7fff) | bit);
                    if (flag) {
                        buffer.append(';').append(flagName);
                    }
                } else if (atomNames[idx] != null && ((String) atomNames[idx]).startsWith(prefix)) {
                    if ((attr & 0x4000) == 0 && atomAttributes[idx * 6 + 5] < 0) {
                        found = idx;
                        atomAttributes[idx * 6 + 5] &= 0x7fff;
                    }
                    if (atomAttributes[idx * 6 + 5] < 0) {
                        buffer.append(';').append(((String) atomNames[idx]).substring(1 + ((String) atomNames[idx]).lastIndexOf('.')));
                    }
                }
            }

            // The group variable becomes the selected flags joined by ';' in descending slot
            // order, such as "red;blue", with the leading ';' dropped; it is "" when none remain.
            if (buffer.length() > 0) {
                variables.put(group, buffer.toString().substring(1));
            } else {
                variables.put(group, "");
            }
        }
        // Returns the target, or the lowest-indexed sibling that was deselected.
        return found;
    }
}
