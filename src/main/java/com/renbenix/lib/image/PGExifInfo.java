/*
 * Parses the bytes of an EXIF segment into an in-memory tree of IFD entries, lets callers
 * overwrite or add a few tags, and packs the tree back into a segment. The constructor keeps the
 * 10-byte segment header, reads the byte-order marker and then walks the first IFD with
 * unpackIDFEntry, which recurses through dealOffsetIDFEntry and unpackSubIDF for the three pointer
 * tags. The setters find or create entries through getIDFEntryInList and getInsertIndex, which
 * keep each list in ascending tag order. getExifData rebuilds every offset from scratch in
 * packIDFEntry. The littleEndian flag found while parsing is reused by all setters and by packing,
 * so written values match the parsed byte order.
 */
package com.renbenix.lib.image;

import android.location.Location;

import com.renbenix.Camera360Lib.log.GLogger;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public class PGExifInfo {
    /**
     * Instance field used only as the log tag.
     */
    private String TAG = PGExifInfo.class.getSimpleName();
    /**
     * Number of bytes before the TIFF header in the data array: the copied segment header. All
     * file offsets read from the data are relative to this position, so the parser adds it before
     * indexing.
     */
    private static final int EXIF_START_INDEX = 10;
    private static final int TAG_IMAGEWIDTH = 256;//图像宽度
    private static final int TAG_IMAGEHEIGHT = 257;//图像高度
    private static final int TAG_MAKE = 271;//字符串 (2) 生产商
    private static final int TAG_MODEL = 272;//字符串 (2) 型号
    private static final int TAG_ORIENTATION = 274;//unsigned short  (3) 方向
    private static final int TAG1_IMAGE_WIDTH = 40962;//unsigned short or long ( 4) 实际宽度
    private static final int TAG1_IMAGE_HEIGHT = 40963;//unsigned short or long ( 4) 实际高度

    private static final int TAG_SOFTWARE = 305;//字符串 (2) 软件版本
    private static final int TAG1_ORIGINAL_DATE = 36867;//ASCII (2)原始时间
    private static final int TAG1_CREATE_DATE = 36868;//ASCII (2)创建时间
    private static final int TAG_CASIOPREVIEWTHUMBNAIL = 8192;//casio预览图相关

    private static final int TAG_MAKERNOTE = 37500;
    private static final int TAG2_GPS_VERSIONID = 0x0000;
    private static final int TAG2_GPS_LATITUDEREF = 1;
    private static final int TAG2_GPS_LATITUDE = 2;
    private static final int TAG2_GPS_LONGITUDEREF = 3;
    private static final int TAG2_GPS_LONGITUDE = 4;
    private static final int TAG2_GPS_ALTITUDEREF = 5;
    private static final int TAG2_GPS_ALTITUDE = 6;
    private static final int TAG2_GPS_TIMESTAMP = 7;
    private static final int TAG2_GPS_DATESTAMP = 29;                      //GPS日期

    /**
     * Byte size of one component, indexed by the data format number 1 to 12; dataLen is nComponent
     * times this value, e.g. format 5 with 3 components gives 24 bytes.
     */
    private static final int DATA_FORMAT_LENGTH[] = {
            0,//0
            1,// unsigned byte
            1,// ascii string   0结尾的字符串
            2,// unsigned short 2byte
            4,// unsigned long
            8,// unsigned rational     两个Long，前者是分子，后者是分母
            1,// reserved
            1,// undefined type
            2,// signed short type
            4,// signed long type
            8,// signed rational type
            4,// signed float type
            8   //signed double type
    };

    private static final int TAG_EXIF_OFFSET = 34665;           //IDF引用集合(1),实际引用内容,还是fileds
    private static final int TAG_GPSINFO = 34853;               //IDF引用集合(1),gps信息引用 (1)
    private static final int TAG_INTEROPOFFSET = 40965;        //IDF引用集合(1)

    /**
     * Stays null when the constructor gets no usable data, in which case getExifData builds a
     * default header.
     */
    private byte[] exifHead = null;
    /**
     * Top-level IFD entries in ascending tag order; an empty list makes getExifData return an
     * empty array.
     */
    private List<IDFEntry> list = new ArrayList<IDFEntry>();
    private boolean littleEndian = false;
    /**
     * Pointer tags currently being expanded, so a sub-IFD that points back to a tag already on the
     * recursion path is not followed again.
     */
    private final Set<Integer> followedIfdTags = new HashSet<Integer>();

    /**
     * 传入 exif 从开始 到结束的所有字节
     *
     * @param data exif 从开始 到结束的所有字节
     */
    public PGExifInfo(byte[] data) {
        // Null or fewer than 10 bytes leaves both the header and the list empty.
        if (analyticalExifHeader(data)) {
            analyticalExifBody(data);
        }
    }

    /**
     * 解析exif body部分
     *
     * @param data exif 里面的开始 到结束的所有字节
     */
    private void analyticalExifBody(byte[] data) {
        int len = data.length;
        // Needs at least the 4 marker bytes after the header before reading them.
        if (4 + EXIF_START_INDEX < len) {
            // The marker is read big-endian regardless of order, so the two accepted values can be
            // compared directly; the first one selects little-endian for everything that follows.
            int alignFlag = (int) Exif.pack(data, EXIF_START_INDEX, 4, false);
            if (alignFlag != 0x49492A00 && alignFlag != 0x4d4d002a) {
                GLogger.e(TAG, "Invalid byte order");
                return;
            }
            littleEndian = (alignFlag == 0x49492A00);

            // The 4 bytes after the marker hold the first IFD offset relative to the TIFF header.
            int ifdOffset = EXIF_START_INDEX + 4;
            if (4 + ifdOffset < len) {
                ifdOffset = (int) Exif.pack(data, ifdOffset, 4, littleEndian);
                // Only an IFD that starts right after the 8-byte TIFF header is parsed; any other
                // offset leaves the list empty.
                if (ifdOffset == 8) {//ifd偏移量,默认8
                    // A truncated top-level IFD discards everything parsed so far, so the object
                    // behaves as if it had no EXIF data; failures inside sub-IFDs do not reach
                    // this check.
                    if (unpackIDFEntry(data, len, EXIF_START_INDEX + ifdOffset, littleEndian, list) == -1) {
                        list = new ArrayList<IDFEntry>();
                    }
                }
            }
        }
    }

    /**
     * 分析exif head部分
     *
     * @param data exif 里面的开始 到结束的所有字节
     * @return boolean
     */
    private boolean analyticalExifHeader(byte[] data) {
        // Copies the 10-byte segment header so getExifData can reuse it and only rewrite its
        // length field.
        if (data == null || data.length < 10) {
            return false;
        }
        exifHead = new byte[10];
        System.arraycopy(data, 0, exifHead, 0, 10);
        return true;
    }

    /**
     * 处理需要偏移量的值
     *
     * @return 是否成功
     */
    private boolean dealOffsetIDFEntry(byte[] data, int len, IDFEntry entry,
                                       int offset) {
        // The range check is done on the raw offset, before EXIF_START_INDEX is added, so the copy
        // itself can still run past the array; the catch below turns that into a false result.
        if (offset > 0 && offset < len) {//偏移量合法
            // Entries that already hold an inline value need no lookup, and the method returns
            // false for them.
            if (entry.values == null) {//有offset的,没有value的
                offset = EXIF_START_INDEX + offset;
                switch (entry.tagNum) {//字符串
                    case TAG_EXIF_OFFSET:// fileds
                        // Each of the three pointer tags becomes a nested list instead of a byte
                        // block.
                        return unpackSubIDF(data, len, entry, offset);
                    case TAG_INTEROPOFFSET:// 集合
                        return unpackSubIDF(data, len, entry, offset);
                    case TAG_GPSINFO:// 集合
                        return unpackSubIDF(data, len, entry, offset);
                    default:
                        // Rejects a negative length, which can come from an overflowing nComponent
                        // times size product, and blocks that would end past the data.
                        if (entry.dataLen < 0 || entry.dataLen > len - offset) {
                            return false;
                        }
                        try {
                            byte[] dataBlock = null;
                            if (entry.dataFormat == 2) {
                                //字符串,兼容0结尾无字节问题
                                if (data[offset + entry.dataLen - 1] == 0) {
                                    dataBlock = new byte[entry.dataLen];
                                    System.arraycopy(data, offset, dataBlock, 0, entry.dataLen);
                                } else if (data[offset + entry.dataLen] == 0) {
                                    dataBlock = new byte[entry.dataLen + 1];
                                    System.arraycopy(data, offset, dataBlock, 0, entry.dataLen + 1);
                                } else {
                                    // No terminator found: the bytes are kept unchanged.
                                    dataBlock = new byte[entry.dataLen];
                                    System.arraycopy(data, offset, dataBlock, 0, entry.dataLen);
                                }
                            } else {
                                dataBlock = new byte[entry.dataLen];
                                System.arraycopy(data, offset, dataBlock, 0, entry.dataLen);
                            }
                            entry.offsetValues = dataBlock;
                            return true;
                        } catch (Exception e) {
                            return false;
                        }
                }
            }
        }
        return false;
    }

    private boolean unpackSubIDF(byte[] data, int len, IDFEntry entry, int offset) {
        // add returns false when this tag is already being expanded further up the recursion,
        // which stops a cyclic pointer chain.
        if (!followedIfdTags.add(entry.tagNum)) {
            return false;
        }
        try {
            entry.list = new ArrayList<IDFEntry>();
            // The return value is ignored: entries parsed before a truncation stay in the sublist.
            unpackIDFEntry(data, len, offset, littleEndian, entry.list);
        } finally {
            // Removing the tag in finally lets a sibling entry with the same tag be followed
            // later, even if parsing threw.
            followedIfdTags.remove(entry.tagNum);
        }
        // An empty sub-IFD counts as a failure, so the caller drops the pointer entry.
        return entry.list.size() > 0;
    }

    /**
     * 从list总查找entry,如果没有,添加默认的
     *
     * @param tag tag
     * @return entry
     */
    private IDFEntry getIDFEntryInList(int tag) {
        IDFEntry entry = null;
        switch (tag) {
            // Both date tags live in the EXIF sub-IFD, so the pointer entry is created first when
            // missing. Its format is 4 with one component, and it gets the version entry so the
            // new sub-IFD is not empty.
            case TAG1_CREATE_DATE:
            case TAG1_ORIGINAL_DATE:
                entry = searchIDFEntryInList(TAG_EXIF_OFFSET, list);
                if (entry == null) {//没有就默认添加
                    entry = new IDFEntry();
                    entry.tagNum = TAG_EXIF_OFFSET;
                    entry.nComponent = 1;
                    entry.dataFormat = 4;
                    entry.list = new ArrayList<IDFEntry>();
                    list.add(getInsertIndex(TAG_EXIF_OFFSET, list), entry);
                    // exif版本 "0220"
                    IDFEntry tEntry = new IDFEntry();
                    tEntry.tagNum = 36864;
                    tEntry.dataFormat = 7;
                    tEntry.nComponent = 4;
                    tEntry.values = new byte[4];
                    tEntry.values[0] = 0x30;
                    tEntry.values[1] = 0x32;
                    tEntry.values[2] = 0x32;
                    tEntry.values[3] = 0x30;
                    entry.list.add(getInsertIndex(36864, entry.list), tEntry);
                }
                // The returned date entry may be brand new with fields still at -1; setTime fills
                // them.
                IDFEntry tEntry1 = searchIDFEntryInList(tag, entry.list);
                if (tEntry1 == null) {//没有就默认添加
                    tEntry1 = new IDFEntry();
                    tEntry1.tagNum = tag;
                    entry.list.add(getInsertIndex(tag, entry.list), tEntry1);
                }
                return tEntry1;
            // These four tags sit in the top-level list and are created there in tag order when
            // absent.
            case TAG_ORIENTATION:
            case TAG_MAKE:
            case TAG_SOFTWARE:
            case TAG_MODEL:
                entry = searchIDFEntryInList(tag, list);
                if (entry == null) {//没有就默认添加
                    entry = new IDFEntry();
                    entry.tagNum = tag;
                    list.add(getInsertIndex(tag, list), entry);
                }
                return entry;
            // A new GPS pointer entry starts with an empty sublist; setLocation adds the GPS
            // fields.
            case TAG_GPSINFO:
                entry = searchIDFEntryInList(TAG_GPSINFO, list);
                if (entry == null) {
                    entry = new IDFEntry();
                    entry.tagNum = TAG_GPSINFO;
                    entry.nComponent = 1;
                    entry.dataFormat = 4;
                    entry.list = new ArrayList<IDFEntry>();
                    list.add(getInsertIndex(TAG_GPSINFO, list), entry);
                    return entry;
                }
                return entry;
        }

        // Any other tag has no default placement and yields null, which every setter treats as "do
        // nothing".
        return null;
    }

    /**
     * Returns a zero-filled array of the given length; callers rely on the zeros for string
     * terminators, unused inline bytes and the next-IFD pointer.
     */
    private byte[] getInitByte(int length) {
        byte[] aBuf = new byte[length];
        for (int i = 0; i < length; i++) {
            aBuf[i] = 0;
        }
        return aBuf;
    }

    /**
     * 获取插入的index
     *
     * @param tag  标注
     * @param list 实体
     * @return int
     */
    private int getInsertIndex(int tag, List<IDFEntry> list) {
        // Returns the first position whose tag is greater than or equal to the new one, keeping
        // the list sorted. For example, tags [256, 271, 305] and new tag 274 give index 2; a tag
        // larger than all gives the list size.
        int index = list.size();
        for (int i = 0; i < index; i++) {
            if (list.get(i).tagNum >= tag) {
                return i;
            }
        }
        return index;
    }

    /**
     * 生成二进制的idf部分
     *
     * @param list   list
     * @param offset 集合中携带值偏移量基准,指向数据区的第一个字节
     * @return byte[]
     */
    private byte[] packIDFEntry(List<IDFEntry> list, int offset) {
        // An absent or empty list produces no bytes, which the caller uses to skip writing a
        // pointer.
        if (list == null) {
            return new byte[0];
        }
        int entryCount = list.size();
        if (entryCount == 0) {
            return new byte[0];
        }
        // 2 bytes for the count, 12 per entry and 4 for the next-IFD pointer, which stays zero.
        // With 2 entries and offset 8 this is 30 bytes, so the first out-of-line value is written
        // at offset 38.
        int fatLen = 2 + entryCount * 12 + 4;
        byte[] fatData = getInitByte(fatLen);
        Exif.unpack(fatData, entryCount, 2, 0, littleEndian);
        ByteArrayOutputStream fileds = new ByteArrayOutputStream(256);
        int base = 2;//base<offset
        for (int i = 0; i < entryCount; i++) {
            IDFEntry entry = list.get(i);
            base = 2 + i * 12;
            Exif.unpack(fatData, entry.tagNum, 2, base, littleEndian);
            Exif.unpack(fatData, entry.dataFormat, 2, base + 2, littleEndian);
            Exif.unpack(fatData, entry.nComponent, 4, base + 4, littleEndian);
            // Only the first non-null of values, offsetValues and list is written. values goes in
            // the 4-byte slot and must hold at least 4 bytes.
            if (entry.values != null) {
                unpack(fatData, entry.values, 4, base + 8);
            } else if (entry.offsetValues != null) {
                // The offset points at the end of the data written so far for this IFD, measured
                // from the TIFF header.
                Exif.unpack(fatData, offset + fatLen + fileds.size(), 4, base + 8, littleEndian);
                fileds.write(entry.offsetValues, 0, entry.offsetValues.length);
            } else if (entry.list != null) {
                // The child IFD is packed with the offset it will have once appended, so its own
                // inner offsets come out right. If it is empty, the pointer slot stays zero.
                byte[] data = packIDFEntry(entry.list, offset + fatLen + fileds.size());
                if (data.length != 0) {
                    Exif.unpack(fatData, offset + fatLen + fileds.size(), 4, base + 8, littleEndian);
                    fileds.write(data, 0, data.length);
                }
            }
        }
        // The result is the entry table followed directly by all out-of-line data and child IFDs.
        byte[] fieldsInt = fileds.toByteArray();
        byte[] result = new byte[fatData.length + fieldsInt.length];
        System.arraycopy(fatData, 0, result, 0, fatData.length);
        System.arraycopy(fieldsInt, 0, result, fatData.length, fieldsInt.length);
        return result;
    }

    /**
     * 遍历list,查找EXIFTAG
     *
     * @param tag  传入的标志
     * @param list 需要查找的集合
     * @return IDFEntry
     */
    private IDFEntry searchIDFEntryInList(int tag, List<IDFEntry> list) {
        // Linear scan that returns the first entry with the tag, or null.
        int len = list.size();
        for (int i = 0; i < len; i++) {
            IDFEntry tIDFEntry = list.get(i);
            if (tIDFEntry.tagNum == tag) {
                return tIDFEntry;
            }
        }
        return null;
    }

    private void setTime(long timestamp, int tag) {
        IDFEntry entry = getIDFEntryInList(tag);
        if (entry == null) {
            return;
        }
        // 20 bytes hold the 19-character "yyyy:MM:dd HH:mm:ss" text plus a zero terminator, so the
        // value is always written out of line.
        entry.dataFormat = 2;//字符串
        entry.nComponent = 20;

        // No time zone is set, so the text is in the device's default zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.ENGLISH);
        String date = sdf.format(new Date(timestamp));

        byte[] dateBytes;
        try {
            dateBytes = date.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            dateBytes = date.getBytes();
        }
        byte[] result = getInitByte(20);
        int dateLength = dateBytes.length;
        // Truncates to 20 bytes; a 19-byte date leaves the last byte zero as the terminator.
        if (dateBytes.length >= 20) {
            dateLength = 20;
        }
        System.arraycopy(dateBytes, 0, result, 0, dateLength);
        // values of a newly created entry is still null, so packing uses this block.
        entry.offsetValues = result;
    }

    /**
     * Copies the first size bytes of value into buf at offset; value must hold at least size
     * bytes.
     */
    private static void unpack(byte buf[], byte[] value, int size, int offset) {
        System.arraycopy(value, 0, buf, offset, size);
    }

    /**
     * 从data里面解析出IDFEntry,直到contentList到头
     *
     * @param data         之前从exif截取过的数据
     * @param len          数据长度
     * @param contentStart 解析数据流起始的index
     * @param littleEndian 是否小端字节序
     * @param list         目标
     * @return int 已经解析完,需要开始解析下一个下表
     */
    private int unpackIDFEntry(byte[] data, int len, int contentStart,
                               boolean littleEndian, List<IDFEntry> list) {
        // Every bounds check returns -1 on truncation, which tells the top-level caller to discard
        // the parse.
        if (contentStart + 2 >= len) {//数据结构已经不对
            return -1;
        }
        int entryCount = (int) Exif.pack(data, contentStart,
                2, littleEndian);
        // Caps the declared count so a corrupt count cannot drive a very long loop.
        if (entryCount > 1024) {//最多1024项
            return -1;
        }
        contentStart += 2;

        for (int i = 0; i < entryCount; i++) {
            //标识
            if (contentStart + 2 >= len) {
                return -1;
            }
            int mEXIFTag = (int) Exif.pack(data, contentStart,
                    2, littleEndian);
            // These tags are skipped entirely by jumping over their 12-byte entry, so they are
            // never carried into the rebuilt data.
            if (mEXIFTag == TAG_MAKERNOTE || mEXIFTag == TAG_CASIOPREVIEWTHUMBNAIL ||
                    mEXIFTag == TAG2_GPS_VERSIONID) {
                contentStart += 12;
                continue;
            }
            contentStart += 2;
            //数据格式编号
            if (contentStart + 2 >= len) {
                return -1;
            }
            int mDataFormat = (int) Exif.pack(data, contentStart,
                    2, littleEndian);
            // Unknown formats are skipped: the tag bytes were already passed, so 10 more reach the
            // next entry. This also keeps DATA_FORMAT_LENGTH indexing in range.
            if (mDataFormat < 1 || mDataFormat >= 13) {
                contentStart += 10;
                continue;
            }
            contentStart += 2;
            //数据块大小
            if (contentStart + 4 >= len) {
                return -1;
            }
            int mNComponent = (int) Exif.pack(data,
                    contentStart, 4, littleEndian);
            contentStart += 4;
            //值||偏移量
            if (contentStart + 4 >= len) {
                return -1;
            }

            IDFEntry IDFEntry = new IDFEntry();
            IDFEntry.tagNum = mEXIFTag;
            IDFEntry.dataFormat = mDataFormat;
            IDFEntry.nComponent = mNComponent;
            // For example, format 3 with 2 components gives 4 bytes, which fits the inline slot.
            IDFEntry.dataLen = mNComponent * DATA_FORMAT_LENGTH[mDataFormat];

            // Values of up to 4 bytes are stored in the slot itself. The pointer tags always go
            // through offset handling even though their length is 4, because the slot holds an IFD
            // offset.
            if (IDFEntry.dataLen <= 4 && mEXIFTag != TAG_GPSINFO && mEXIFTag != TAG_EXIF_OFFSET && mEXIFTag != TAG_INTEROPOFFSET) {
                byte[] aoffset = new byte[4];
                aoffset[0] = data[contentStart];
                aoffset[1] = data[contentStart + 1];
                aoffset[2] = data[contentStart + 2];
                aoffset[3] = data[contentStart + 3];
                IDFEntry.values = aoffset;
                list.add(IDFEntry);
            } else {
                int index = (int) Exif.pack(data, contentStart,
                        4, littleEndian);
                // Out-of-line entries whose data cannot be read are dropped rather than kept
                // half-filled.
                if (dealOffsetIDFEntry(data, len, IDFEntry, index)) {
                    list.add(IDFEntry);
                }
            }
            contentStart += 4;
        }
        // Position just after the last entry; callers only check it against -1.
        return contentStart;
    }

    /**
     * 获取全量exif全部数据
     *
     * @return byte[]
     */
    public byte[] getExifData() {
        // Nothing was parsed or set, so there is no segment to write.
        if (list.size() == 0) {
            return new byte[0];
        }
        // Without a parsed header, a default 10-byte header is built from a fixed marker and
        // identifier; its length field is filled below.
        if (exifHead == null) {
            exifHead = getInitByte(EXIF_START_INDEX);
            exifHead[0] = (byte) 0xff;
            exifHead[1] = (byte) 0xe1;
            Exif.unpack(exifHead, 0x45786966, 4, 4, false);
        }
        // 8-byte TIFF header: the byte-order marker matching littleEndian, then the first IFD
        // offset 8, placed right after it.
        byte[] body = getInitByte(8);
        if (littleEndian) {
            Exif.unpack(body, 0x49492a00, 4, 0, false);
        } else {
            Exif.unpack(body, 0x4d4d002a, 4, 0, false);
        }
        Exif.unpack(body, 8, 4, 4, littleEndian);
        // Offsets passed to packing are relative to the TIFF header, so the first IFD starts at 8.
        byte[] fileds = packIDFEntry(list, 8);
        if (fileds.length == 0) {
            return new byte[0];
        }
        int length = EXIF_START_INDEX + body.length + fileds.length;
        // The length field at bytes 2 and 3 counts everything except the first two header bytes,
        // so it is the total length minus 2.
        Exif.unpack(exifHead, length - 2, 2, 2, false);
        byte[] dataBlock = new byte[length];
        System.arraycopy(exifHead, 0, dataBlock, 0, EXIF_START_INDEX);
        System.arraycopy(body, 0, dataBlock, EXIF_START_INDEX, body.length);
        System.arraycopy(fileds, 0, dataBlock, EXIF_START_INDEX + body.length, fileds.length);
        return dataBlock;
    }

    /**
     * 设置GPS信息
     *
     * @param local local
     */
    public void setLocation(Location local) {
        // A null location changes nothing.
        if (local == null) {
            return;
        }
        IDFEntry gpsEntry = getIDFEntryInList(TAG_GPSINFO);
        if (gpsEntry == null) {
            return;
        }
        IDFEntry entry;
        // The version is only rewritten if an entry already exists; parsing skips this tag, so one
        // can only come from other code.
        entry = searchIDFEntryInList(TAG2_GPS_VERSIONID, gpsEntry.list);
        if (entry != null) {
            entry.tagNum = TAG2_GPS_VERSIONID;
            entry.dataFormat = 1;
            entry.nComponent = 4;
            entry.values = new byte[4];
            entry.values[0] = 2;
            entry.values[1] = 2;
            entry.values[2] = 0;
            entry.values[3] = 0;
        }

        entry = searchIDFEntryInList(TAG2_GPS_LATITUDEREF, gpsEntry.list);
        if (entry == null) {//没有默认添加
            entry = new IDFEntry();
            entry.tagNum = TAG2_GPS_LATITUDEREF;
            gpsEntry.list.add(getInsertIndex(TAG2_GPS_LATITUDEREF, gpsEntry.list), entry);
        }
        // Two ASCII components, a reference byte plus zero terminator, fit in the inline slot. A
        // latitude of exactly zero takes the second byte.
        entry.dataFormat = 2;
        entry.nComponent = 2;
        entry.values = getInitByte(4);
        double value = local.getLatitude();
        if (value > 0) {
            entry.values[0] = 0x4E;
        } else {
            entry.values[0] = 0x53;
        }
        value = value < 0 ? -value : value;
        entry = searchIDFEntryInList(TAG2_GPS_LATITUDE, gpsEntry.list);
        if (entry == null) {//没有默认添加
            entry = new IDFEntry();
            entry.tagNum = TAG2_GPS_LATITUDE;
            gpsEntry.list.add(getInsertIndex(TAG2_GPS_LATITUDE, gpsEntry.list), entry);
        }
        // Three rationals of degrees, minutes and seconds. For example, 31.2304 gives 31/1, 13/1
        // and about 494400/10000 seconds, because 0.824 minutes is 49.44 seconds.
        entry.dataFormat = 5;
        entry.nComponent = 3;
        entry.offsetValues = getInitByte(24);
        int dif1 = (int) Math.floor(value);
        int dif2 = (int) Math.floor((value - dif1) * 60);
        int dif3 = (int) Math.floor(((value - dif1) * 60 - dif2) * 60 * 10000);
        Exif.unpack(entry.offsetValues, dif1, 4, 0, littleEndian);
        Exif.unpack(entry.offsetValues, 1, 4, 4, littleEndian);
        Exif.unpack(entry.offsetValues, dif2, 4, 8, littleEndian);
        Exif.unpack(entry.offsetValues, 1, 4, 12, littleEndian);
        Exif.unpack(entry.offsetValues, dif3, 4, 16, littleEndian);
        Exif.unpack(entry.offsetValues, 10000, 4, 20, littleEndian);

        entry = searchIDFEntryInList(TAG2_GPS_LONGITUDEREF, gpsEntry.list);
        if (entry == null) {//没有默认添加
            entry = new IDFEntry();
            entry.tagNum = TAG2_GPS_LONGITUDEREF;
            gpsEntry.list.add(getInsertIndex(TAG2_GPS_LONGITUDEREF, gpsEntry.list), entry);
        }
        // Same layout as the latitude reference; a longitude of exactly zero takes the second
        // byte.
        entry.dataFormat = 2;
        entry.nComponent = 2;
        entry.values = getInitByte(4);
        value = local.getLongitude();
        if (value > 0) {
            entry.values[0] = 0x45;
        } else {
            entry.values[0] = 0x57;
        }
        value = value < 0 ? -value : value;
        entry = searchIDFEntryInList(TAG2_GPS_LONGITUDE, gpsEntry.list);
        if (entry == null) {//没有默认添加
            entry = new IDFEntry();
            entry.tagNum = TAG2_GPS_LONGITUDE;
            gpsEntry.list.add(getInsertIndex(TAG2_GPS_LONGITUDE, gpsEntry.list), entry);
        }
        // Same degree, minute and second split as latitude, with seconds kept to four decimal
        // places.
        entry.dataFormat = 5;
        entry.nComponent = 3;
        entry.offsetValues = getInitByte(24);
        dif1 = (int) Math.floor(value);
        dif2 = (int) Math.floor((value - dif1) * 60);
        dif3 = (int) Math.floor((((value - dif1) * 60) - dif2) * 60 * 10000);
        Exif.unpack(entry.offsetValues, dif1, 4, 0, littleEndian);
        Exif.unpack(entry.offsetValues, 1, 4, 4, littleEndian);
        Exif.unpack(entry.offsetValues, dif2, 4, 8, littleEndian);
        Exif.unpack(entry.offsetValues, 1, 4, 12, littleEndian);
        Exif.unpack(entry.offsetValues, dif3, 4, 16, littleEndian);
        Exif.unpack(entry.offsetValues, 10000, 4, 20, littleEndian);

        entry = searchIDFEntryInList(TAG2_GPS_ALTITUDEREF, gpsEntry.list);
        if (entry == null) {//没有默认添加
            entry = new IDFEntry();
            entry.tagNum = TAG2_GPS_ALTITUDEREF;
            gpsEntry.list.add(getInsertIndex(TAG2_GPS_ALTITUDEREF, gpsEntry.list), entry);
        }
        // One unsigned byte: 0 for altitude at or above zero, 1 below it, left in the zero-filled
        // slot.
        entry.dataFormat = 1;
        entry.nComponent = 1;
        entry.values = getInitByte(4);
        value = local.getAltitude();
        if (value < 0) {
            entry.values[0] = 0x01;
        }
        value = value < 0 ? -value : value;
        entry = searchIDFEntryInList(TAG2_GPS_ALTITUDE, gpsEntry.list);
        if (entry == null) {//没有默认添加
            entry = new IDFEntry();
            entry.tagNum = TAG2_GPS_ALTITUDE;
            gpsEntry.list.add(getInsertIndex(TAG2_GPS_ALTITUDE, gpsEntry.list), entry);
        }
        // Altitude is stored as a rational in thousandths of the absolute value, e.g. 12.345 m
        // becomes 12345/1000; the int cast truncates any further digits.
        entry.dataFormat = 5;
        entry.nComponent = 1;
        entry.offsetValues = getInitByte(8);
        dif1 = (int) (value * 1000);
        Exif.unpack(entry.offsetValues, dif1, 4, 0, littleEndian);
        Exif.unpack(entry.offsetValues, 1000, 4, 4, littleEndian);

        long time = local.getTime();
        // A missing time leaves any existing GPS time and date entries unchanged, but the position
        // entries above are already written.
        if (time <= 0) {
            return;
        }
        entry = searchIDFEntryInList(TAG2_GPS_TIMESTAMP, gpsEntry.list);
        if (entry == null) {//没有默认添加
            entry = new IDFEntry();
            entry.tagNum = TAG2_GPS_TIMESTAMP;
            gpsEntry.list.add(getInsertIndex(TAG2_GPS_TIMESTAMP, gpsEntry.list), entry);
        }
        entry.dataFormat = 5;
        entry.nComponent = 3;
        entry.offsetValues = getInitByte(24);

        // The epoch milliseconds are split into the time of day in UTC. For example, 3723000 ms
        // gives 1 hour, 2 minutes and 3 seconds, written as hour, minute and second rationals over
        // 1.
        long second = time / 1000;
        long minute = second / 60;
        long hour = minute / 60;
        long day = hour / 24;
        dif1 = (int) (second - minute * 60);
        dif2 = (int) (minute - hour * 60);
        dif3 = (int) (hour - day * 24);
        Exif.unpack(entry.offsetValues, dif3, 4, 0, littleEndian);
        Exif.unpack(entry.offsetValues, 1, 4, 4, littleEndian);
        Exif.unpack(entry.offsetValues, dif2, 4, 8, littleEndian);
        Exif.unpack(entry.offsetValues, 1, 4, 12, littleEndian);
        Exif.unpack(entry.offsetValues, dif1, 4, 16, littleEndian);
        Exif.unpack(entry.offsetValues, 1, 4, 20, littleEndian);

        entry = searchIDFEntryInList(TAG2_GPS_DATESTAMP, gpsEntry.list);
        if (entry == null) {//没有默认添加
            entry = new IDFEntry();
            entry.tagNum = TAG2_GPS_DATESTAMP;
            gpsEntry.list.add(getInsertIndex(TAG2_GPS_DATESTAMP, gpsEntry.list), entry);
        }
        // 11 bytes hold the 10-character "yyyy:MM:dd" date plus a zero terminator.
        entry.dataFormat = 2;
        entry.nComponent = 11;
        entry.offsetValues = getInitByte(11);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd", Locale.ENGLISH);
        // UTC keeps the date on the same day as the UTC time of day computed above.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String date = sdf.format(new Date(time));
        byte[] dateBytes;
        try {
            dateBytes = date.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            dateBytes = date.getBytes();
        }
        // Copies exactly 10 bytes, leaving the eleventh as the terminator.
        System.arraycopy(dateBytes, 0, entry.offsetValues, 0, 10);
    }

    /**
     * Empty or null values are ignored and keep the existing entry.
     */
    public void setMake(String make) {
        if (make == null || "".equals(make)) {
            return;
        }
        IDFEntry entry = getIDFEntryInList(TAG_MAKE);
        if (entry == null) {
            return;
        }
        entry.dataFormat = 2;
        // Encoded with the platform default charset, plus one zero terminator.
        byte[] b = make.getBytes();
        int length = 1 + b.length;
        // Forces at least 5 bytes so the string never fits the 4-byte slot and is always written
        // out of line. For example, "LG" needs 3 bytes and is padded to 5.
        if (length <= 4) {
            length = 5;
        }
        byte[] result = getInitByte(length);
        System.arraycopy(b, 0, result, 0, b.length);
        entry.nComponent = length;
        entry.offsetValues = result;
        // Clearing values matters because packing prefers values over offsetValues.
        entry.values = null;
    }

    /**
     * Same encoding, padding and out-of-line storage as setMake, applied to the model tag.
     */
    public void setModel(String model) {
        if (model == null || "".equals(model)) {
            return;
        }
        IDFEntry entry = getIDFEntryInList(TAG_MODEL);
        if (entry == null) {
            return;
        }
        entry.dataFormat = 2;
        byte[] b = model.getBytes();
        int length = 1 + b.length;
        if (length <= 4) {
            length = 5;
        }
        byte[] result = getInitByte(length);
        System.arraycopy(b, 0, result, 0, b.length);
        entry.nComponent = length;
        entry.offsetValues = result;
        entry.values = null;
    }

    /**
     * The orientation is converted by Exif.getOrientationFlag and stored as one short in the first
     * 2 bytes of the inline slot, using the parsed byte order.
     */
    public void setOrientation(int orientation) {
        IDFEntry entry = getIDFEntryInList(TAG_ORIENTATION);
        if (entry == null) {
            return;
        }
        entry.dataFormat = 3;
        entry.nComponent = 1;
        entry.values = getInitByte(4);
        Exif.unpack(entry.values, Exif.getOrientationFlag(orientation), 2, 0, littleEndian);
    }

    /**
     * Only updates width and height entries that already exist in pairs, in both the top-level
     * list and the EXIF sub-IFD; nothing is created, and a lone width or height is left alone.
     */
    public void setSize(int width, int height) {
        IDFEntry entry_width1 = searchIDFEntryInList(TAG_IMAGEWIDTH, list);
        IDFEntry entry_height1 = searchIDFEntryInList(TAG_IMAGEHEIGHT, list);
        if (entry_width1 != null && entry_height1 != null) {
            entry_width1.dataFormat = 4;
            entry_width1.nComponent = 1;
            entry_width1.values = Exif.unpack(width, 4, littleEndian);
            entry_height1.dataFormat = 4;
            entry_height1.nComponent = 1;
            entry_height1.values = Exif.unpack(height, 4, littleEndian);
        }
        IDFEntry exif_entry = searchIDFEntryInList(TAG_EXIF_OFFSET, list);
        if (exif_entry != null && exif_entry.list != null) {
            IDFEntry entry_width2 = searchIDFEntryInList(TAG1_IMAGE_WIDTH, exif_entry.list);
            IDFEntry entry_height2 = searchIDFEntryInList(TAG1_IMAGE_HEIGHT, exif_entry.list);
            if (entry_width2 != null && entry_height2 != null) {
                entry_width2.dataFormat = 4;
                entry_width2.nComponent = 1;
                entry_width2.values = Exif.unpack(width, 4, littleEndian);
                entry_height2.dataFormat = 4;
                entry_height2.nComponent = 1;
                entry_height2.values = Exif.unpack(height, 4, littleEndian);
            }
        }

    }

    /**
     * Same encoding, padding and out-of-line storage as setMake, applied to the software tag.
     */
    public void setSoftware(String software) {
        if (software == null || "".equals(software)) {
            return;
        }
        IDFEntry entry = getIDFEntryInList(TAG_SOFTWARE);
        if (entry == null) {
            return;
        }
        entry.dataFormat = 2;
        byte[] b = software.getBytes();
        int length = 1 + b.length;
        if (length <= 4) {
            length = 5;
        }
        byte[] result = getInitByte(length);
        System.arraycopy(b, 0, result, 0, b.length);
        entry.nComponent = length;
        entry.offsetValues = result;
        entry.values = null;
    }

    /**
     * Writes the same time to both date tags, creating the EXIF sub-IFD if needed.
     */
    public void setTimestamp(long timestamp) {
        setTime(timestamp, TAG1_ORIGINAL_DATE);
        setTime(timestamp, TAG1_CREATE_DATE);
    }

    /**
     * One IFD entry. The -1 defaults mark fields that a setter has not filled yet. dataLen is set
     * only while parsing. At pack time the first non-null of values (inline 4 bytes), offsetValues
     * (out-of-line block) and list (child IFD) is used.
     */
    private static class IDFEntry {
        private int tagNum = -1;
        private int dataFormat = -1;
        private int nComponent = -1;
        private int dataLen = -1;
        private byte[] values = null;
        private byte[] offsetValues = null;
        private List<IDFEntry> list = null;
    }
}
