import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * represents a loaded and possibly rendered XLMB page
 */
public class Page {
    public short highlightedAtom = -1;
    public String title;
    public Hashtable pagesById;
    public String url;
    public String cardId;
    public int pageFlags;
    public Image backgroundImage;
    public int foregroundColor = 0xffffffff;
    public int backgroundColor = 0x00350400;
    public boolean hasSize;
    public int paddingLeft;
    public int paddingTop;
    public int paddingRight;
    public int paddingBottom;
    private static WapBrowser currentScreen;
    public  int maxWidth;
    public int layoutHeight;
    private int fontHeight;
    public static Hashtable variables = new Hashtable();
    private static Hashtable permanentVariables = new Hashtable();
    public static LruCache byteCache = new LruCache(10, 0);
    public static LruCache pageByteCache = new LruCache(5, 0);
    public int atomCount;
    public Object[] atomNames;
    public Object[] atomContents;
    public short[] atomAttributes;
    public int compoundCount;
    public Object[] compoundAtoms;
    public short[] compoundAttributes;
    public static Image[] images;
    public static Font font = Font.getFont(0, 0, 8);
    private static int readPos;
    private static byte[] pageData;
    private static String baseUrl;
    public boolean layoutDone = false;
    public boolean dirty = false;
    private int measuredWidth;

    public static void clearCaches() {
        byteCache.clear();
        pageByteCache.clear();
        images = null;
        currentScreen = null;
    }

    public Page() {

        this.log("new Page!");
        init();
    }

    private void init() {
        this.log("init page");
        pagesById = new Hashtable();
        hasSize = false;
        paddingLeft = 0;
        paddingTop = 0;
        fontHeight = font.getHeight();
        createAtom();
        createCompound();
        compoundCount = 0;
    }

    /**
     * resolve a possibly relative URL to a full one using the base page's scheme / host / path.
     */
    
    
   public static String resolveUrl(String url) {		/*动作链接处理*/
        if (url == null || url.indexOf("://") == 4) {
            return url;
        }
        if (url.indexOf("/") != 0) {
            if (url.indexOf("./") == 0) {
                return baseUrl + url.substring(2);
            }

            return baseUrl + url;
        }

        return baseUrl.substring(0,baseUrl.substring(7).indexOf("/")+7) + url;
    }
/*解析首页*/
    public Page(String pageUrl, WapBrowser WapBrowserInstance) {

        log("load page start~~~~ ");
        currentScreen = WapBrowserInstance;
        int i2 = 0;
        String absoluteUrl = pageUrl;
        byte data[] = (byte[]) pageByteCache.get(pageUrl);
        boolean fromCache = data == null;
        if (pageUrl != null) {
            absoluteUrl = pageUrl;
            this.url = absoluteUrl;
            pageUrl = expandVariables(pageUrl);
			
            if (data == null) {
                data = HttpClient.request(pageUrl, null);
                this.log("load page over size: " + data.length);
            }
            int i3 = pageUrl.lastIndexOf('/');
            if (i3 >= (pageUrl.indexOf("://") == 4 ? 7 : 0)) {
                baseUrl = pageUrl.substring(0, i3) + "/";
            } else {
                baseUrl = pageUrl + "/";
            }
        }
        init();
        Page page1 = null;
        Page page = this;
        this.log("bytes[0]:+" + data[0]);
        if (data[0] != (byte) -35 && data[0] != (byte) -67) {
            throw new IllegalArgumentException();
        }
        this.log("file is ok!");
        pageData = data;
        readPos = 0;
        while (readPos < pageData.length) {
            readPos++;
            if (page == null) {
                page = new Page();
                page.url = this.url;
            }
            if (page1 == null) {
                page1 = page;
            } else {
                page.pagesById = page1.pagesById;
            }
            page.title = readUtf();
            this.log("REQ_PAGE.title: " + page.title);
            page.cardId = readUtf();
            this.log("REQ_PAGE.cardId: " + page.cardId);
            page1.pagesById.put(page.cardId, page);
            for (int k = 0xff & pageData[readPos++]; k > 0; k--) {
                byte fieldType = pageData[readPos++];
                int fieldLength = 0xff & pageData[readPos++];
                switch (fieldType) {
                    case 2: // '\002'
                    case 3: // '\003'
                        break;

                    case 4: // '\004'
                        this.log("HFIELD_PAGE_COLORS");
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
                        i2 = 1;
                        
                        /* 1：保存永久数据项；2：删除 */
                        int j1 = pageData[readPos++] & 3;
                        String key = readUtf();
                        if (j1 == 1) {
                            permanentVariables.put(key, "");
                        } else if (j1 == 2) {
                            permanentVariables.remove(key);
                        }
                        break;

					case  1: // '\001'
						this.log("HFIELD_DEFAULT_SELECTION: ");
                        String key3 = readUtf();
						
                       if (variables.get(key3) == null) {
                         String value3 = readUtf();
                           variables.put(key3, value3);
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
                        page.paddingLeft = (short) ((0xff & pageData[readPos++]) << 8 |
                                0xff & pageData[readPos++]);
                        page.paddingTop = (short) ((0xff & pageData[readPos++]) << 8 |
                                0xff & pageData[readPos++]);
                        page.paddingRight = (short) ((0xff & pageData[readPos++]) << 8 |
                                0xff & pageData[readPos++]);
                        page.paddingBottom = (short) ((0xff & pageData[readPos++]) << 8 |
                                0xff & pageData[readPos++]);
                        break;

                    default:
                        readPos += fieldLength;
                        break;
                }
            }

            for (int i1 = 0xff & pageData[readPos++]; i1 > 0; i1--) {
                page.readCompound();
            }

            for (int j = 0xff & pageData[readPos++]; j > 0; j--) {
                page.skipBlock();
            }

            page = null;
        }

        if (i2 != 0) {
            saveVariables();
        }
        fromCache &= (pageFlags & 0x200) != 0 && absoluteUrl != null && absoluteUrl.indexOf("://") == 4;
        log("page has load ");
        pageData = null;
    }

    /*存储永久数据*/
    public static void saveVariables() {

        StringBuffer stringbuffer = new StringBuffer();
        for (Enumeration enumeration = permanentVariables.keys(); enumeration.hasMoreElements(); ) {
            String s = (String) enumeration.nextElement();
            stringbuffer.append(s).append('\n').append(getVariable(s, "").replace('\n', ' ')).append('\n');
        }

        HttpClient.saveString("$XLMB_PERMANENT_VARIABLE_STORE", stringbuffer.toString());
    }
/*下载数据*/
    private static byte[] loadBytes(String s) {
        if (s.indexOf("://") == -1) {
            s = resolveUrl(s);
        }
        byte bytes[] = (byte[]) byteCache.get(s);
        if (bytes == null) {
            HttpClient.sleep(500L);
            bytes = HttpClient.request(s, null);
            if (bytes != null) {
                byteCache.put(s, bytes, bytes.length, 0);
            }
        }
        return bytes;
    }
/*跳过数据块*/
    private void skipBlock() {
        readPos++;
        int i = (0xff & pageData[readPos++]) << 8 | 0xff & pageData[readPos++];
        readPos += i;
    }

/*字符集转换*/
    private String readUtf() {
        int i = (0xff & pageData[readPos++]) << 8 | 0xff & pageData[readPos++];
        String s = HttpClient.decodeString(
                pageData, readPos, i, "UTF-8");
        readPos += i;
        return s;
    }
/*新建Compound 指针*/
    private short readCompound() {
        this.log("pb_addNextCompound");
        short compoundIndex;
        compoundIndex = createCompound();
        byte flags = pageData[readPos++];
        if (flags < 0) {
            int i1 = 0xff & pageData[readPos++];
            compoundAttributes[compoundIndex * 9 + 2] = (short) ((0xff & pageData[readPos++]) << 8 | i1);
            compoundAtoms[compoundIndex] = new short[i1 * (compoundAttributes[compoundIndex * 9 + 2] >> 8)];
            for (int j = 0; j < i1 * (compoundAttributes[compoundIndex * 9 + 2] >> 8); j++) {
                ((short[]) compoundAtoms[compoundIndex])[j] = readCompound();
            }

        } else {
            int i = (0xff & pageData[readPos++]) << 8 | 0xff & pageData[readPos++];
            compoundAtoms[compoundIndex] = new short[i];
            for (int k = 0; k < i; k++) {
                ((short[]) compoundAtoms[compoundIndex])[k] = readAtom();
            }
        }
        if ((flags & 0x10) != 0) {
            compoundAttributes[compoundIndex * 9 + 8] = (short) ((pageData[readPos++] & 0xf0) << 8 | (pageData[readPos++] & 0xf0) << 4 | pageData[readPos++] & 0xf0 | (pageData[readPos++] & 0xf0) >> 4);
            compoundAttributes[compoundIndex * 9 + 7] = (short) ((pageData[readPos++] & 0xf0) << 8 | (pageData[readPos++] & 0xf0) << 4 | pageData[readPos++] & 0xf0 | (pageData[readPos++] & 0xf0) >> 4);
        }
        if ((flags & 0x40) != 0) {
            int l = readPos + (0xff & pageData[readPos++]) + 1;
            while (readPos < l) {
                int i3 = 0xff & pageData[readPos++];
                switch (i3 & 0xf0) {
                    case 0: // '\0'
                        compoundAttributes[compoundIndex * 9 + 1] = (short) (0xff & pageData[readPos++]);
                        compoundAttributes[compoundIndex * 9 + 3] = (short) ((0xff & pageData[readPos++]) << 8 | 0xff & pageData[readPos++]);
                        compoundAttributes[compoundIndex * 9 + 4] = (short) ((0xff & pageData[readPos++]) << 8 | 0xff & pageData[readPos++]);
                        compoundAttributes[compoundIndex * 9 + 5] = (short) ((0xff & pageData[readPos++]) << 8 | 0xff & pageData[readPos++]);
                        compoundAttributes[compoundIndex * 9 + 6] = (short) ((0xff & pageData[readPos++]) << 8 | 0xff & pageData[readPos++]);
                        break;
                    case 1: // '\001'
                    default:
                        readPos += i3 & 0xf;
                        break;
                }
            }

        }
        compoundAttributes[compoundIndex * 9] = (short) (flags & 0xf);
        return compoundIndex;
    }

    /*替换 {@变量}*/
    public static String expandVariables(String s) {
        if (s == null || s.indexOf("{@") < 0) {
            return s;
        }
        StringBuffer stringbuffer = new StringBuffer();
        int i = 0,j = 0,k;
        for (; (j = s.indexOf("{@", i)) >= 0; i = k + 1) {
            k = s.indexOf('}', j);
            stringbuffer.append(s.substring(i, j));
            stringbuffer.append(getVariable(s.substring(j + "{@".length(), k), ""));
        }

        return stringbuffer.append(s.substring(i)).toString();
    }

    /*读取Atom*/
    private short readAtom() {
        this.log("pb_addNextAtom ");
        short atomIndex = createAtom();
        byte flags = pageData[readPos++];
        atomAttributes[atomIndex * 6 + 5] = 0;
        if ((flags & 0x20) == 0) {
            atomContents[atomIndex] = readUtf();

            this.log("content:: " + atomContents[atomIndex]);
        } else {
            try {
                atomContents[atomIndex] = readImage();
                if (atomContents[atomIndex] == null) {
                    atomContents[atomIndex] = "[图片]";
                } else {
                    atomAttributes[atomIndex * 6 + 5] = (short) 4096;
                }
            } catch (Exception e) {
                atomContents[atomIndex] = "[图片]";
            }
        }
        if (flags < 0) {
            String s = readUtf();
            atomNames[atomIndex] = s;
            this.log("atomName: " + atomNames[atomIndex]);
            int i = 0;
            if ((flags & 0x40) != 0) {
                int j = (0xff & pageData[readPos++]) << 8 | 0xff & pageData[readPos++];
                atomAttributes[atomIndex * 6 + 5] |= j & 0xcfff;
                switch (j & 0xf00) {
                    case 0: // '\0'
                    case 512: // '\002'
                    case 768: // '\003'
                        break;

                    default:
                        if ((j & 0x1000) != 0) {
                            atomIndex = (short) -atomIndex;
                        }
                        break;

                    case 256: // '\001'
                        if ((j & 0xc000) == 49152) {
                            variables.put(s, atomContents[atomIndex]);
                            atomIndex = (short) -atomIndex;
                        } else if (variables.get((String) s) == null) {
                            variables.put(s, atomContents[atomIndex]);
                        }
                        break;
                }
            }
        }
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
        int i = pageData[readPos] & 0xe0;
        switch (pageData[readPos++] & 255 & 3) {
            case 0: // '\0'
                readPos++;
                return null;

            case 1: // '\001'
                byte bytes[] = loadBytes((String) readUtf());
                if (i == 0) {
                    return Image.createImage(bytes, 0, bytes.length);
                } else {
                    return bytes;
                }

            default:
                int j = (255 & pageData[readPos++]) << 8 |
                        255 & pageData[readPos++];
                if (j != 0) {
                    readPos += j;
                    if (i == 0) {
                        return Image.createImage(pageData, readPos - j, j);
                    }
                    byte copy[] = new byte[j];
                    System.arraycopy(pageData, readPos - j, copy, 0, j);
                    return copy;
                } else {
                    return null;
                }
        }
    }

    /*页面排版*/
    public void performLayout(ScrollFrame graphics) {
        this.log("start performLayout");
        if (layoutDone) {
            this.log("performLayout layoutDone!!!!");
            return;
        }
        layoutDone = true;
        clearLayoutFlags();
        for (int i = atomContents.length - 1; i >= 0; i--) {
            if (atomContents[i] instanceof String) {
                atomContents[i] = expandVariables((String) atomContents[i]);
            }
            int j = atomSize(i);
            if ((atomAttributes[i * 6] & 2) == 0) {
                atomAttributes[i * 6 + 3] = (short) (j >> 16);
            }
            if ((atomAttributes[i * 6] & 1) == 0) {
                atomAttributes[i * 6 + 4] = (short) (j & 0xffff);
            }
        }

        layoutHeight += 10;
        for (int k = 0; k < compoundCount; k++) {
            if (compoundAttributes[k * 9 + 1] >= 0) {
                short height = layoutCompound(k, (short) maxWidth, (short) 0, (short) layoutHeight, true);
                layoutHeight += height;
            }
        }

        layoutHeight += 10;
    }

    public void alignCompound(int i, short width, short height) {
        int l = height - compoundAttributes[i * 9 + 6];
        switch (compoundAttributes[i * 9] & 0xc) {
            case 0: // '\0'
                l = 0;
                break;

            case 8: // '\b'
                l >>= 1;
                break;

            default:
                break;
        }
        if ((compoundAttributes[i * 9 + 1] & 0xc) != 0) {
            return;
        }
        if (compoundAttributes[i * 9 + 2] == 0) {
            short lineStart = -1;
            short lineEnd = -1;
            for (int i1 = 0; i1 < ((short[]) compoundAtoms[i]).length; i1++) {
                short atom = ((short[]) compoundAtoms[i])[i1];
                if ((atomAttributes[atom * 6] & 0xc) == 0) {
                    if (lineStart < 0) {
                        lineStart = atom;
                    } else if (atomAttributes[atom * 6 + 2] == atomAttributes[lineStart * 6 + 2]) {
                    } else {
                        shiftAtoms(i, i1 - 1, atomAttributes[lineStart * 6 + 2], width - (atomAttributes[lineEnd * 6 + 1] + atomAttributes[lineEnd * 6 + 3] - atomAttributes[lineStart * 6 + 1]), l);
                        lineStart = atom;
                    }
                    lineEnd = atom;
                }
            }

            if (lineStart >= 0) {
                shiftAtoms(i, ((short[]) compoundAtoms[i]).length - 1, atomAttributes[lineStart * 6 + 2], width - (atomAttributes[lineEnd * 6 + 1] + atomAttributes[lineEnd * 6 + 3] - atomAttributes[lineStart * 6 + 1]), l);
            }
            compoundAttributes[i * 9 + 5] = width;
        } else {
            int j1 = width - compoundAttributes[i * 9 + 5];
            switch (compoundAttributes[i * 9] & 3) {
                case 0: // '\0'
                    j1 = 0;
                    break;

                case 2: // '\002'
                    j1 >>= 1;
                    break;

                default:
                    break;
            }

            transposeCompound(i, j1 >= 0 ? j1 : 0, l);
        }
    }

    private void transposeCompound(int i, int j, int k) {

        this.log("_transposeCompound");
        if (j == 0 && k == 0) {
            return;
        }
        compoundAttributes[i * 9 + 3] += j;
        compoundAttributes[i * 9 + 4] += k;
        short children[] = (short[]) compoundAtoms[i];
        if (compoundAttributes[i * 9 + 2] == 0) {
            for (int l = 0; l < children.length; l++) {
                if ((atomAttributes[children[l] * 6] & 8) == 0) {
                    atomAttributes[children[l] * 6 + 1] += j;
                }
                if ((atomAttributes[children[l] * 6] & 4) == 0) {
                    atomAttributes[children[l] * 6 + 2] += k;
                }
            }

            return;
        }
        for (int i1 = 0; i1 < children.length; i1++) {
            transposeCompound(children[i1], j, k);
        }

    }

    private void shiftAtoms(int i, int j, int k, int l, int i1) {
        int j1 = j;
        short maxHeight = 0;
        short atoms[] = (short[]) compoundAtoms[i];
        for (; j >= 0 && atomAttributes[atoms[j] * 6 + 2] == k; j--) {
            if ((atomAttributes[atoms[j] * 6] & 4) == 0) {
                atomAttributes[atoms[j] * 6 + 2] += i1;
            }
            if ((atomAttributes[atoms[j] * 6] & 0xc) == 0 && atomAttributes[atoms[j] * 6 + 4] > maxHeight) {
                maxHeight = atomAttributes[atoms[j] * 6 + 4];
            }
            if ((atomAttributes[atoms[j] * 6] & 8) == 0) {
                switch (compoundAttributes[i * 9] & 3) {
                    default:
                        break;

                    case 1: // '\001'
                        atomAttributes[atoms[j] * 6 + 1] += l;
                        break;

                    case 2: // '\002'
                        atomAttributes[atoms[j] * 6 + 1] += l / 2;
                        break;
                }
            }
        }

        for (; j1 >= 0 && atomAttributes[atoms[j1] * 6 + 2] == k; j1--) {
            if ((atomAttributes[atoms[j1] * 6] & 4) == 0) {
                atomAttributes[atoms[j1] * 6 + 2] += maxHeight - atomAttributes[atoms[j1] * 6 + 4] >> 1;
            }
        }

    }

   
   
   /*解析页面*/
    private short layoutCompound(int i, short width, short x, short y, boolean align) {
        compoundAttributes[i * 9 + 1] |= 0x8000;
        compoundAttributes[i * 9 + 3] = x;
        compoundAttributes[i * 9 + 4] = y;
        short children[] = (short[]) compoundAtoms[i];
        if (compoundAttributes[i * 9 + 2] == 0) {
            compoundAttributes[i * 9 + 5] = 0;
            compoundAttributes[i * 9 + 6] = 0;
            short lineHeight = 0;
            int i1 = x;
            int j1 = children.length;
            int k1 = 0;
            int l1 = 0;
            measuredWidth = 0;
            for (int i2 = 0; i2 < children.length; i2++) {
                short atom = children[i2];
                int j2 = atomAttributes[atom * 6 + 3];
                if (i1 > x && i1 + j2 > x + width) {
                    i1 = x;
                    compoundAttributes[i * 9 + 6] += lineHeight;
                    lineHeight = 0;
                    l1 = 0;
                    k1 = i2;
                } else if (i1 > x) {
                    short runAtom = children[k1];
                    if ((atomAttributes[atom * 6 + 5] & 0x1000) == 0 && String.valueOf(atomNames[atom]).equals(String.valueOf(atomNames[runAtom])) && (atomAttributes[runAtom * 6 + 5] & 0x1f00) == (atomAttributes[atom * 6 + 5] & 0x1f00) && measuredWidth == 0) {
                        atomContents[runAtom] = (new StringBuffer()).append((String) atomContents[runAtom]).append(" ").append((String) atomContents[atom]).toString();
                        atomAttributes[runAtom * 6 + 3] = (short) ((int) (atomSize(runAtom) >> 16));
                        atomContents[atom] = null;
                        j1--;
                    } else {
                        k1 = i2;
                    }
                }
                int k2 = 0;
                measuredWidth = 0;
                if (i1 == x && j2 > width && (atomAttributes[atom * 6 + 5] & 0x1000) == 0 && (atomAttributes[atom * 6] & 0xc) == 0) {
                    j2 = 0;
                    String s = (String) atomContents[atom];
                    StringBuffer buffer = new StringBuffer();
                    for (int l2 = 0; l2 < s.length(); ) {
                        int i3 = l2;
                        if (l2 > 0) {
                            buffer.append('\n');
                            k2++;
                        }
                        l2 += fitTextLength(s, l2, font, width - 12);
                        j2 = Math.max(j2, measuredWidth);
                        buffer.append(s.substring(i3, l2).trim());
                    }

                    atomContents[atom] = buffer.toString();
                    atomAttributes[atom * 6 + 3] = (short) Math.max(j2, (int) width);
                }
                if (i1 + j2 - x > compoundAttributes[i * 9 + 5]) {
                    compoundAttributes[i * 9 + 5] = (short) (i1 + j2 - x);
                }
                if ((atomAttributes[atom * 6] & 8) == 0) {
                    atomAttributes[atom * 6 + 1] = (short) i1;
                }
                if ((atomAttributes[atom * 6] & 4) == 0) {
                    atomAttributes[atom * 6 + 2] = (short) (y + l1 + compoundAttributes[i * 9 + 6]);
                }
                if ((atomAttributes[atom * 6] & 0xf) == 0) {
                    if (k2 == 0 && l1 == 0) {
                        l1 = k2 * atomAttributes[atom * 6 + 4];
                    } else if (k2 != 0) {
                        l1 = k2 * font.getHeight();
                    }
                    if (measuredWidth > 0) {
                        atomAttributes[atom * 6 + 4] += l1;
                        j2 = measuredWidth;
                    }
                }
                if ((atomAttributes[atom * 6] & 0xc) == 0) {
                    i1 += j2 + font.stringWidth(" ");
                }
                if (atomAttributes[atom * 6 + 4] > lineHeight && (atomAttributes[atom * 6] & 0xc) == 0) {
                    lineHeight = atomAttributes[atom * 6 + 4];
                }
            }

            if (j1 < children.length) {
                short kept[] = new short[j1];
                int j3 = 0;
                for (int i4 = 0; i4 < children.length; i4++) {
                    short child = children[i4];
                    if (atomContents[child] == null) {
                        atomCount--;
                        atomNames[child] = null;
                        atomAttributes[child * 6 + 5] = 0;
                    } else if (child >= 0) {
                        kept[j3++] = child;
                    }
                }

                compoundAtoms[i] = kept;
            }
            compoundAttributes[i * 9 + 6] += lineHeight;
        } else {
            short grid = compoundAttributes[i * 9 + 2];
            int j = (int) (grid & 0xff);
            int k = (int) (grid >> 8);
            short colWidths[] = new short[j];
            short rowHeights[] = new short[k];
            short minSizes[] = new short[j];
            int total = 0;
            for (int k2 = 0; k2 < j; k2++) {
                colWidths[k2] = (short) cellWidth(i, k2);
                minSizes[k2] = (short) cellHeight(i, k2);
                total += colWidths[k2];
            }

            int l1 = (total + j * 4) - width;
            if (l1 > 0 || l1 < 0 && (compoundAttributes[i * 9 + 1] & 2) != 0) {
                for (int c = 0; c < j; c++) {
                    int slack = colWidths[c] - minSizes[c];
                    int shrink = total == 0 ? 0 : colWidths[c] * l1 / total;
                    if (shrink > slack) {
                        shrink = slack;
                    }
                    total -= colWidths[c];
                    colWidths[c] -= shrink;
                    l1 -= shrink;
                }

                int c = 0;
                for (; c < j && l1 > 0; c++) {
                    int shrink = colWidths[c] - minSizes[c];
                    if (shrink > l1) {
                        shrink = l1;
                    }
                    colWidths[c] -= shrink;
                    l1 -= shrink;
                }

            }
            compoundAttributes[i * 9 + 5] = (short) (width + l1);
            short rowY = y;
            compoundAttributes[i * 9 + 6] = 0;
            for (int l = 0; l < k; l++) {
                rowHeights[l] = 0;
                int j2 = x;
                for (int i3 = 0; i3 < j; i3++) {
                    short cellW = colWidths[i3];
                    if (((j2 + cellW) - x) > width) {
                        j2 -= l1;
                        if (j2 < x) {
                            j2 = x;
                        }
                    }
                    short cellH = layoutCompound(children[l * j + i3], cellW, (short) j2, rowY, false);
                    if (cellH > rowHeights[l]) {
                        rowHeights[l] = cellH;
                    }
                    j2 += colWidths[i3] + 4;
                }

                rowY += rowHeights[l];
                compoundAttributes[i * 9 + 6] += rowHeights[l];
            }

            for (int i4 = 0; i4 < k; i4++) {
                for (int k3 = 0; k3 < j; k3++) {
                    alignCompound(children[i4 * j + k3], colWidths[k3], rowHeights[i4]);
                    compoundAttributes[children[i4 * j + k3] * 9 + 5] = (short) (colWidths[k3] + 4);
                    compoundAttributes[children[i4 * j + k3] * 9 + 6] = (short) rowHeights[i4];
                    transposeCompound(children[i4 * j + k3], 2, 0);
                }

            }

        }
        short result = 0;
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
    private int fitTextLength(String s, int i, Font font1, int j) {
        int k = i;
        int l = s.length() - 1;
        for (; l - k > 1; ) {
            if (font1.stringWidth(s.substring(i, l + 1)) > j) {
                l = k + l >> 1;
            } else {
                int i1 = l;
                l = i1 + s.length() >> 1;
                k = i1;
            }
        }

        measuredWidth = font1.stringWidth(s.substring(i, l + 1));
        if (measuredWidth > j) {
            l--;
        }
        measuredWidth = font1.stringWidth(s.substring(i, l + 1));
        return l - i >= 0 ? (l - i) + 1 : 1;
    }

    /*单元宽度*/
    private int cellWidth(int i, int j) {
        int k = 0;
        for (int l = 0; l < compoundAttributes[i * 9 + 2] >> 8; l++) {
            int i1 = compoundWidth(((short[]) compoundAtoms[i])[l * (compoundAttributes[i * 9 + 2] & 0xff) + j]);
            if (i1 > k) {
                k = i1;
            }
        }

        return k >= maxWidth ? maxWidth : k;
    }

    private int compoundWidth(int i) {
        int j = 0;
        if ((compoundAttributes[i * 9 + 1] & 2) != 0) {
            return compoundAttributes[i * 9 + 5];
        }
        short grid = compoundAttributes[i * 9 + 2];
        if (grid == 0) {
            short atoms[] = (short[]) compoundAtoms[i];
            for (int l = 0; l < atoms.length; l++) {
                short atom = atoms[l];
                if ((atomAttributes[atom * 6] & 0xc) == 0) {
                    j += atomAttributes[atom * 6 + 3];
                    if (l > 0) {
                        j += font.stringWidth(" ");
                    }
                }
            }

        } else {
            for (int i1 = 0; i1 < (grid & 0xff); i1++) {
                j += cellWidth(i, i1) + 4;
            }

        }
        return j;
    }

    private int cellHeight(int i, int j) {
		 if (GameCanvas.verifyKeyA()) {
		 	return 0;
		}
        int k = 0;
        for (int l = 0; l < compoundAttributes[i * 9 + 2] >> 8; l++) {
            int i1 = compoundHeight(((short[]) compoundAtoms[i])[l * (compoundAttributes[i * 9 + 2] & 0xff) + j]);
            if (i1 > k) {
                k = i1;
            }
        }

        return k;
    }

    private int compoundHeight(int i) {
        int j = 0;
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
                    if (size > j) {
                        j = size;
                    }
                }
            }

        } else {
            for (int i1 = 0; i1 < (grid & 0xff); i1++) {
                j += cellHeight(i, i1);
            }

        }
        return j;
    }

    /*画面*/
    public void draw2(Graphics graphics, int i, int j) {
        graphics.setFont(font);
        this.log("draw(Graphics g, int offX, int offY)");
        clearLayoutFlags();
        for (int k = 0; k < compoundCount; k++) {
            drawCompound(k, graphics, i, j);
        }

    }

    public final void clearLayoutFlags() {
        for (int i = compoundCount - 1; i >= 0; i--) {
            compoundAttributes[i * 9 + 1] &= 0x7fff;
        }
    }

    public void drawCompound(int i, Graphics graphics, int j, int k) {
        this.log((new StringBuffer()).append("drawCompound compoundIndex:").append(i).toString());
        if (compoundAttributes[i * 9 + 1] < 0) {
            return;
        }
        compoundAttributes[i * 9 + 1] |= 0x8000;
        int l = graphics.getColor();
        if (compoundAttributes[i * 9 + 7] < 0) {
            setColor12(graphics, compoundAttributes[i * 9 + 7]);
            graphics.fillRect(j + (int) compoundAttributes[i * 9 + 3], k + (int) compoundAttributes[i * 9 + 4], (int) compoundAttributes[i * 9 + 5], (int) compoundAttributes[i * 9 + 6]);
            graphics.setColor(l);
        }
        if (compoundAttributes[i * 9 + 8] < 0) {
            setColor12(graphics, compoundAttributes[i * 9 + 8]);
        }
        short children[] = (short[]) compoundAtoms[i];
        for (int i1 = 0; i1 < children.length; i1++) {
            if (compoundAttributes[i * 9 + 2] == 0) {
                if ((atomAttributes[children[i1] * 6] & 0xc) == 0) {
                    drawAtom(children[i1], graphics, j, k);
                }
            } else {
                drawCompound(children[i1], graphics, j, k);
            }
        }

        graphics.setColor(l);
    }

    public final void setColor12(Graphics graphics, short word1) {
        graphics.setColor(((word1 & 0xf00) >> 8) * 255 / 15 << 16 | ((word1 & 0xf0) >> 4) * 255 / 15 << 8 | (word1 & 0xf) * 255 / 15);
    }

    /*画画面*/
    public void drawAtom(int i, Graphics graphics, int j, int k) {
        this.log((new StringBuffer()).append("drawAtom atomIndex:").append(i).toString());
        int l = j + atomAttributes[i * 6 + 1];
        int i1 = k + atomAttributes[i * 6 + 2];
        int j1 = graphics.getColor();
        boolean flag = highlightedAtom == i;
        this.log((new StringBuffer()).append("highlighted").append(flag).toString());
        if ((atomAttributes[i * 6 + 5] & 0xf00) == 512) {
            this.log("ATOM_ATTR_CLASS_OPTION");
            int k1 = atomAttributes[i * 6 + 4] - 2;
            int l1 = k1 >> 3;
            if (l1 < 1) {
                l1 = 1;
            }
            graphics.setColor(0);
            if ((atomAttributes[i * 6 + 5] & 0x4000) == 0) {
                graphics.fillArc(l, i1, k1, k1, 0, 360);
                graphics.setColor(0xffee99);
                graphics.fillArc(l + l1, i1 + l1, k1 - (l1 << 1), k1 - (l1 << 1), 0, 360);
                graphics.setColor(0);
                if (atomAttributes[i * 6 + 5] < 0) {
                    graphics.fillArc(l + (l1 << 1), i1 + (l1 << 1), k1 - (l1 << 2), k1 - (l1 << 2), 0, 360);
                }
            } else {
                graphics.fillRect(l, i1 + 1, k1, k1);
                graphics.setColor(0xffee99);
                graphics.fillRect(l + l1, i1 + l1 + 1, k1 - (l1 << 1), k1 - (l1 << 1));
                graphics.setColor(0);
                if (atomAttributes[i * 6 + 5] < 0) {
                    graphics.drawLine(l, i1 + 1, (l + k1) - 1, i1 + k1);
                    graphics.drawLine(l, i1 + k1, (l + k1) - 1, i1 + 1);
                }
            }
            l += k1 + 2;
        }
        if ((atomAttributes[i * 6 + 5] & 0x1000) == 0) {
            if ((atomAttributes[i * 6 + 5] & 0xf00) == 256) {
                this.log("input ");
                int i2 = graphics.getClipX();
                int j2 = graphics.getClipWidth();
                int k2 = graphics.getClipY();
                int l2 = graphics.getClipHeight();
                graphics.setColor(0x9a4e07);
                graphics.drawRect(l, i1 + 1, atomAttributes[i * 6 + 3], (atomAttributes[i * 6 + 4] - 2) - 1);
                graphics.setColor(0x43290b);
                graphics.drawRect(l + 1, i1 + 2, atomAttributes[i * 6 + 3] - 2, (atomAttributes[i * 6 + 4] - 4) - 1);
                graphics.setColor(flag ? 0xffb729 : 0xffffff);
                graphics.fillRect(l + 2, i1 + 3, (atomAttributes[i * 6 + 3] - 4) + 1, atomAttributes[i * 6 + 4] - 6);
                graphics.setColor(flag ? 0 : 0);
                graphics.setClip(l + 2, i1 + 3, (atomAttributes[i * 6 + 3] - 4) + 1, atomAttributes[i * 6 + 4] - 6);
                if (i1 < currentScreen.h && i1 >= -2) {
                    graphics.drawString((String)variables.get((String) atomNames[i]), l + 2, i1 + 5, 20);
                }
                graphics.setColor(j1);
                graphics.setClip(i2, k2, j2, l2);
            } else {
                if (flag) {
                    graphics.setColor(0xffb729);
                    graphics.fillRect(l + 3, i1 + 3, atomAttributes[i * 6 + 3], atomAttributes[i * 6 + 4] - 6);
                    graphics.setColor(29803);
                } else if (atomNames[i] != null) {
                    graphics.setColor(255);
                } else {
                    graphics.setColor(j1);
                }
                String lines[] = WapBrowser.split((String) atomContents[i], '\n');
                if ((i1 + 3) + fontHeight * lines.length >= 0 && i1 < currentScreen.h && l < currentScreen.w) {
                    for (int j3 = 0; j3 < lines.length; j3++) {
                        graphics.drawString(lines[j3], l + 3, (i1 + 3) + fontHeight * j3, 20);
                    }
                    this.log((new StringBuffer()).append("(String)atomContent[atomIndex]: ").append((String) atomContents[i]).toString());
                }
                graphics.setColor(j1);
            }
        } else {
            if (flag) {
                graphics.setColor(0xff0000);
                graphics.drawRect(l + 1, i1 + 1, atomAttributes[i * 6 + 3] - 5, atomAttributes[i * 6 + 4] - 2);
                graphics.setColor(29803);
            }
            graphics.drawImage((Image) atomContents[i], l + 3, i1 + 3, 20);
            this.log("drawImage");
        }
        if (flag) {
            graphics.setColor(j1);
        }
    }

    private int atomSize(int i) {
        if (atomContents[i] == null) {
            return 0;
        }
        if ((atomAttributes[i * 6 + 5] & 0x1000) == 0) {
            if ((atomAttributes[i * 6 + 5] & 0xf00) == 256) {
                int j = atomAttributes[i * 6 + 5] & 0xff;
                int l = font.charWidth('N') * (j <= 12 ? j : 12);
                int i1 = font.getHeight();
                return ((font.charWidth('N') * (j <= 12 ? j : 12)) << 16 | 8) + i1;
            } else {
                int k = font.stringWidth((String) atomContents[i]);
                return k + ((atomAttributes[i * 6 + 5] & 0xf00) != 0 ? font.getHeight() + 2 : 0) << 16 | font.getHeight() + 6;
            }
        } else {
            return (((Image) atomContents[i]).getWidth() + 8 << 16 | ((Image) atomContents[i]).getHeight() + 6);
        }
    }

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

    public short createCompound() {
        compoundCount++;
        compoundAttributes = growShorts(compoundAttributes, compoundCount * 9);
        compoundAtoms = growObjects(compoundAtoms, compoundCount);
        log((new StringBuffer()).append("createNewCompound: index").append(compoundCount - 1).toString());
        return (short) (compoundCount - 1);
    }

    private Object[] growObjects(Object[] array, int i) {
        if (array == null) {
            return new Object[i << 1];
        }
        if (array.length < i) {
            Object[] grown = new Object[i << 1];
            System.arraycopy(array, 0, grown, 0, array.length);
            return grown;
        } else {
            return array;
        }
    }

    public static short[] growShorts(short[] array, int i) {
        if (array == null) {
            return new short[i << 1];
        }
        if (array.length < i) {
            short[] grown = new short[i << 1];
            System.arraycopy(array, 0, grown, 0, array.length);
            return grown;
        } else {
            return array;
        }
    }

    public void log(String s) {
    }

    public static void putVariable(String s, String s1) {
        variables.put(s, s1 == null ? "" : s1);
    }

    public static String getVariable(String s, String s1) {
        String s2 = (String) variables.get(s);
        return s2 == null ? s1 : s2;
    }

	/*脚本处理*/
    public boolean isFlagSet(String s) {
        String s2 = (String) variables.get(s.substring(0, s.lastIndexOf('.')));
        String s3 = s.substring(1 + s.lastIndexOf('.'));
        if (s2 == null) {
            return false;
        }
        int k = 0;
        for (int l = s2.indexOf(';'); l >= 0; l = s2.indexOf(';', k)) {
            if (s2.indexOf(s3, k) == k && l - k == s3.length()) {
                return true;
            }
            k = l + 1;
        }

        return s2.indexOf(s3, k) == k && s2.length() - k == s3.length();
    }

    public short findAtom(String s, boolean flag) {
        String s2 = s.substring(0, s.lastIndexOf('.'));
        String s3 = s.substring(1 + s.lastIndexOf('.'));
        String s4 = s.substring(0, s.lastIndexOf('.') + 1);
        short found = (short) (atomNames.length - 1);
        for (; found >= 0 && !s.equals(atomNames[found]); found--) {
        }
        short target = found;
        short attr = atomAttributes[target * 6 + 5];
        if ((attr & 0x4000) == 0 && attr < 0) {
            flag = true;
        }
        int i = flag ? 32768 : 0;
        if ((attr & 0x8000 ^ i) != 0) {
            StringBuffer buffer = new StringBuffer();
            for (short idx = (short) (atomNames.length - 1); idx >= 0; idx--) {
                if (idx == target) {
                    atomAttributes[idx * 6 + 5] = (short) ((atomAttributes[idx * 6 + 5] & 0x7fff) | i);
                    if (flag) {
                        buffer.append(';').append(s3);
                    }
                } else if (atomNames[idx] != null && ((String) atomNames[idx]).startsWith(s4)) {
                    if ((attr & 0x4000) == 0 && atomAttributes[idx * 6 + 5] < 0) {
                        found = idx;
                        atomAttributes[idx * 6 + 5] &= 0x7fff;
                    }
                    if (atomAttributes[idx * 6 + 5] < 0) {
                        buffer.append(';').append(((String) atomNames[idx]).substring(1 + ((String) atomNames[idx]).lastIndexOf('.')));
                    }
                }
            }

            if (buffer.length() > 0) {
                variables.put(s2, buffer.toString().substring(1));
            } else {
                variables.put(s2, "");
            }
        }
        return found;
    }
}
