/*
 * Appends tag-length-value records to the inherited data buffer at cursor pos, for a subclass to
 * finish in build. Most append methods hand a tag, a length form and values to appendTaggedBytes
 * or appendTaggedShorts. Those call writeHeaderAndLength, which grows the buffer by exactly the
 * record size and writes tag and length, then fill in the values while advancing pos. A subclass
 * must allocate data and set pos first. Growth always adds room at the end, so pos must sit at the
 * end of the buffer whenever a growing method runs. appendBytes, appendShort and appendByte do not
 * grow and need room already present.
 */
package jalvelix;

import java.util.Collection;
import java.util.Iterator;

import rogo.iot.module.platform.entity.IoTWifiInfo;
import rogo.iot.module.platform.utils.ByteUtil;

public abstract class MsgBlockBuilderBase extends MsgBlockBase
{
    private final String baseName = "MsgBlockBuilderBase";
    /**
     * After a start method and after each growing append this equals data.length, which puts the
     * room growBuffer adds exactly where the next record goes.
     */
    protected int pos;


    /**
     * Writes into room the buffer already has. With pos at the end, any non-empty array throws
     * ArrayIndexOutOfBoundsException, so use growAndAppendBytes past the header.
     */
    public MsgBlockBuilderBase appendBytes(byte[] data)
    {
        writeBytesBeforeMove(this.pos, data);
        this.pos += data.length;
        return this;
    }


    /**
     * Same rule as appendBytes: two bytes of existing room are needed at pos.
     */
    public MsgBlockBuilderBase appendShort(int value)
    {
        writeIntAsShortBeforeMove(this.pos, value);
        this.pos += 2;
        return this;
    }


    public MsgBlockBuilderBase appendByte(byte value)
    {
        writeBytesBeforeMove(this.pos, value);
        ++this.pos;
        return this;
    }


    /**
     * No length is written: this only grows the buffer and copies the bytes.
     */
    public MsgBlockBuilderBase growAndAppendBytes(byte[] bytes)
    {
        growBuffer(bytes.length);
        return appendBytes(bytes);
    }

    /**
     * Grows by one byte, then writes it with no tag or length.
     */
    public MsgBlockBuilderBase growAndAppendByte(byte value)
    {
        growBuffer(1);
        writeBytesBeforeMove(this.pos, value);
        ++this.pos;
        return this;
    }


    /**
     * Null writes nothing; other text is decoded by ByteUtil.hexToBytes and written under tag 1.
     */
    public MsgBlockBuilderBase appendHexString(String hexId)
    {
        if (hexId == null) {
            return this;
        }
        return appendTaggedBytes((byte)1, true, ByteUtil.hexToBytes(hexId));
    }

    /**
     * Uses String.getBytes with the platform default charset; text must not be null, unlike in
     * appendString4 and appendString126, which skip null.
     */
    public MsgBlockBuilderBase appendString(String text)
    {
        return appendTaggedBytes((byte)2, true, text.getBytes());
    }


    /**
     * Dashes are removed before hex decoding, so only the hex digits are decoded; the result goes
     * under tag 3.
     */
    public MsgBlockBuilderBase appendUuidString(String uuid)
    {
        return appendTaggedBytes((byte)3, true, ByteUtil.hexToBytes(uuid.replace("-", "")));
    }


    public MsgBlockBuilderBase appendBytes32(byte[] bytes)
    {
        return appendTaggedBytes((byte)32, true, bytes);
    }

    public MsgBlockBuilderBase appendHex32(String hexStr) { return appendTaggedBytes((byte)32, true, ByteUtil.hexToBytes(hexStr)); }


    public MsgBlockBuilderBase appendUuid33(String uuid)
    {
        return appendTaggedBytes((byte)33, true, ByteUtil.hexToBytes(uuid.replace("-", "")));
    }

    public MsgBlockBuilderBase appendHex37(String hexStr)
    {
        return appendTaggedBytes((byte)37, true, ByteUtil.hexToBytes(hexStr));
    }



    /**
     * Unlike appendTaggedShorts, an empty array still writes tag 9 with length 0. Example: values
     * {1, 2, 3} give length 6 and grow the buffer by 8 bytes.
     */
    public MsgBlockBuilderBase appendShortArray(int... values)
    {
        writeHeaderAndLength((byte)9, true, values.length * 2);
        for (int k : values) {
            writeIntAsShortBeforeMove(this.pos, k);
            this.pos += 2;
        }
        return this;
    }


    public MsgBlockBuilderBase appendBytes9(byte[] bytes)
    {
        return appendTaggedBytes((byte)9, true, bytes);
    }

    /**
     * Two-byte length form: tag -32, the length as a short, then the bytes, so the buffer grows by
     * length + 3.
     */
    public MsgBlockBuilderBase appendRawNeg32(byte[] bytes)
    {
        return appendTaggedBytes((byte)-32, false, bytes);
    }

    public MsgBlockBuilderBase appendString4(String text)
    {
        if (text == null) {
            return this;
        }
        return appendTaggedBytes((byte)4, true, text.getBytes());
    }

    /**
     * Same two-byte length form as appendRawNeg32, applied to the text's default-charset bytes;
     * text must not be null.
     */
    public MsgBlockBuilderBase appendRawNeg57(String text)
    {
        return appendTaggedBytes((byte)-57, false, text.getBytes());
    }

    public MsgBlockBuilderBase appendRawNeg56(String text)
    {
        return appendTaggedBytes((byte)-56, false, text.getBytes());
    }

    public MsgBlockBuilderBase appendRawNeg31(String text)
    {
        return appendTaggedBytes((byte)-31, false, text.getBytes());
    }

    public MsgBlockBuilderBase appendShortValue(int value)
    {
        return appendTaggedBytes((byte)5, true, ByteUtil.shortToBytes(value));
    }

    public MsgBlockBuilderBase appendIntValue(int value)
    {
        return appendTaggedBytes((byte)6, true, ByteUtil.intToBytes(value));
    }


    public MsgBlockBuilderBase appendLongValue(long value)
    {
        return appendTaggedBytes((byte)7, true, ByteUtil.longToBytes(value));
    }

    public MsgBlockBuilderBase appendBytes10(byte[] bytes)
    {
        return appendTaggedBytes((byte)10, true, bytes);
    }

    public MsgBlockBuilderBase appendBytes11(byte[] bytes)
    {
        return appendTaggedBytes((byte)11, true, bytes);
    }

    public MsgBlockBuilderBase appendHex11(String hexStr)
    {
        return appendTaggedBytes((byte)11, true, ByteUtil.hexToBytes(hexStr));
    }

    public MsgBlockBuilderBase appendInts127(int... values)
    {
        return appendTaggedShorts((byte)127, true, values);
    }

    public MsgBlockBuilderBase appendInts128(int... values)
    {
        return appendTaggedShorts((byte)-128, true, values);
    }


    /**
     * Null writes nothing; otherwise the buffer grows by the count and the bytes go in with no tag
     * or length.
     */
    public MsgBlockBuilderBase growAndAppendVarBytes(byte... bytes)
    {
        if (bytes != null)
        {
            growBuffer(bytes.length);
            for (byte b : bytes)
            {
                writeBytesBeforeMove(this.pos, b);
                ++this.pos;
            }
        }
        return this;
    }

    /**
     * Null writes nothing; each value takes two bytes, so the buffer grows by twice the count,
     * again with no tag or length.
     */
    public MsgBlockBuilderBase growAndAppendShorts(int... values)
    {
        if (values != null)
        {
            growBuffer(values.length * 2);
            for (int i : values)
            {
                writeIntAsShortBeforeMove(this.pos, i);
                this.pos += 2;
            }
        }
        return this;
    }


    public MsgBlockBuilderBase appendShort64(int value)
    {
        return appendTaggedBytes((byte)64, true, ByteUtil.shortToBytes(value));
    }


    /**
     * Tag 65 also serves appendInt65, which writes ByteUtil.intToBytes output instead of two
     * shorts.
     */
    public MsgBlockBuilderBase appendInts65(int first, int second)
    {
        return appendTaggedShorts((byte)65, true, new int[] { first, second });
    }

    public MsgBlockBuilderBase appendInt65(int value)
    {
        return appendTaggedBytes((byte)65, true, ByteUtil.intToBytes(value));
    }



    public MsgBlockBuilderBase appendInts66(int first, int second, int third)
    {
        return appendTaggedShorts((byte)66, true, new int[] { first, second, third });
    }


    public MsgBlockBuilderBase appendInts67(int first, int second)
    {
        return appendTaggedShorts((byte)67, true, new int[] { first, second });
    }



    public MsgBlockBuilderBase appendInts69(int... values)
    {
        return appendTaggedShorts((byte)69, true, values);
    }


    public MsgBlockBuilderBase appendInts115(int... values)
    {
        return appendTaggedShorts((byte)-115, true, values);
    }


    /**
     * The length covers first, second and the list. Example: values {5, 6, 7} give 5 shorts,
     * length 10 and a 12-byte growth. Null values writes only first and second.
     */
    public MsgBlockBuilderBase appendIntsWithList124(int first, int second, int[] values)
    {
        int i = (values != null) ? (values.length + 2) : 2;
        writeHeaderAndLength((byte)-124, true, i * 2);
        writeIntAsShortBeforeMove(this.pos, first);
        this.pos += 2;
        writeIntAsShortBeforeMove(this.pos, second);
        this.pos += 2;
        if (values != null)
        {
            for (int k : values)
            {
                writeIntAsShortBeforeMove(this.pos, k);
                this.pos += 2;
            }
        }
        return this;
    }


    /**
     * Same layout as appendIntsWithList124, under tag -123.
     */
    public MsgBlockBuilderBase appendIntsWithList123(int first, int second, int[] values)
    {
        int i = (values != null) ? (values.length + 2) : 2;
        writeHeaderAndLength((byte)-123, true, i * 2);
        writeIntAsShortBeforeMove(this.pos, first);
        this.pos += 2;
        writeIntAsShortBeforeMove(this.pos, second);
        this.pos += 2;
        if (values != null)
        {
            for (int k : values)
            {
                writeIntAsShortBeforeMove(this.pos, k);
                this.pos += 2;
            }
        }
        return this;
    }


    /**
     * One leading short plus the list; null values gives length 2.
     */
    public MsgBlockBuilderBase appendIntsWithList120(int first, int[] values)
    {
        int i = (values != null) ? (values.length + 1) : 1;
        writeHeaderAndLength((byte)-120, true, i * 2);
        writeIntAsShortBeforeMove(this.pos, first);
        this.pos += 2;
        if (values != null)
        {
            for (int k : values)
            {
                writeIntAsShortBeforeMove(this.pos, k);
                this.pos += 2;
            }
        }
        return this;
    }


    /**
     * Only values[0] is written, so values must be non-null and non-empty; the record always holds
     * three shorts, length 6.
     */
    public MsgBlockBuilderBase appendInts68(int first, int second, int[] values)
    {
        return appendTaggedShorts((byte)68, true, new int[] { first, second, values[0] });
    }


    public MsgBlockBuilderBase appendShort80(int value)
    {
        return appendTaggedBytes((byte)80, true, ByteUtil.shortToBytes(value));
    }



    public MsgBlockBuilderBase appendInts84(int... values)
    {
        return appendTaggedShorts((byte)84, true, values);
    }


    public MsgBlockBuilderBase appendInts71(int... values) { return appendTaggedShorts((byte)71, true, values); }

    public MsgBlockBuilderBase appendInts72(int... values) { return appendTaggedShorts((byte)72, true, values); }


    public MsgBlockBuilderBase appendInts94(int... values)
    {
        return appendTaggedShorts((byte)94, true, values);
    }


    // Splits both ints into their 16-bit halves and writes the four halves in order
    public MsgBlockBuilderBase appendPackedShorts95(int first, int second)
    {
        // packed has four slots, so the two ByteUtil.intToShort results together must not exceed
        // four entries; any slot left unfilled is written as 0.
        int i = 0;
        int[] packed = new int[4];
        int[] firstHalves = ByteUtil.intToShort(first);
        for (int j = 0; j < firstHalves.length; j++) {
            packed[i] = firstHalves[j]; i++; }
        int[] secondHalves = ByteUtil.intToShort(second);
        for (int j = 0; j < secondHalves.length; j++) {
            packed[i] = secondHalves[j]; i++; }
        return appendTaggedShorts((byte)95, true, packed);
    }

    public MsgBlockBuilderBase appendInts93(int... values)
    {
        return appendTaggedShorts((byte)93, true, values);
    }

    /**
     * Same tag 95 as appendPackedShorts95, but takes the shorts as given.
     */
    public MsgBlockBuilderBase appendInts95(int[] values)
    {
        return appendTaggedShorts((byte)95, true, values);
    }

    public MsgBlockBuilderBase appendBytes121(byte... bytes)
    {
        return appendTaggedBytes((byte)-121, true, bytes);
    }

    public MsgBlockBuilderBase appendInts122(int... values)
    {
        return appendTaggedShorts((byte)-122, true, values);
    }


    public MsgBlockBuilderBase appendInts81(int first, int second, int third)
    {
        return appendTaggedShorts((byte)81, true, new int[] { first, second, third });
    }


    public MsgBlockBuilderBase appendInts82(int first, int second)
    {
        return appendTaggedShorts((byte)82, true, new int[] { first, second });
    }


    public MsgBlockBuilderBase appendInts83(int first, int second)
    {
        return appendTaggedShorts((byte)83, true, new int[] { first, second });
    }


    public MsgBlockBuilderBase appendInts87(int... values)
    {
        return appendTaggedShorts((byte)87, true, values);
    }


    /**
     * Null info writes nothing. The RSSI is negated before it is written, so -60 is stored as 60,
     * next to the auth type under tag 100.
     */
    public MsgBlockBuilderBase appendWifiInfo(IoTWifiInfo info)
    {
        if (info != null)
            return appendTaggedShorts((byte)100, true, new int[] { info.getAuthType(), info.getRssi() * -1 });
        return this;
    }

    public MsgBlockBuilderBase appendInts101(int first, int second)
    {
        return appendTaggedShorts((byte)101, true, new int[] { first, second });
    }

    /**
     * This method and the five after it skip null explicitly; an empty array is skipped anyway by
     * appendTaggedShorts or appendTaggedBytes.
     */
    public MsgBlockBuilderBase appendInts106(int... values)
    {
        if (values != null)
            return appendTaggedShorts((byte)106, true, values);
        return this;
    }

    public MsgBlockBuilderBase appendInts112(int... values)
    {
        if (values != null)
            return appendTaggedShorts((byte)112, true, values);
        return this;
    }

    public MsgBlockBuilderBase appendBytes113(byte... bytes)
    {
        if (bytes != null)
            return appendTaggedBytes((byte)113, true, bytes);
        return this;
    }

    public MsgBlockBuilderBase appendInts114(int... values)
    {
        if (values != null)
            return appendTaggedShorts((byte)114, true, values);
        return this;
    }

    public MsgBlockBuilderBase appendInts122Opt(int... values)
    {
        if (values != null)
            return appendTaggedShorts((byte)122, true, values);
        return this;
    }

    public MsgBlockBuilderBase appendInts123Opt(int... values)
    {
        if (values != null)
            return appendTaggedShorts((byte)123, true, values);
        return this;
    }

    /**
     * Only positive values are written; 0 and negatives leave the buffer unchanged.
     */
    public MsgBlockBuilderBase appendLongPositive124(long value)
    {
        if (value > 0L)
            return appendTaggedBytes((byte)124, true, ByteUtil.longToBytes(value));
        return this;
    }

    public MsgBlockBuilderBase appendString126(String text)
    {
        if (text != null)
            return appendTaggedBytes((byte)126, true, text.getBytes());
        return this;
    }

    /**
     * Same positive-only rule as appendLongPositive124, under tag -114.
     */
    public MsgBlockBuilderBase appendLongPositiveNeg114(long value)
    {
        if (value > 0L)
            return appendTaggedBytes((byte)-114, true, ByteUtil.longToBytes(value));
        return this;
    }

    /**
     * Each entry is value plus days[i] whole days of 1440 minutes. Example: value 90 with days {0,
     * 2} gives {90, 2970} under tag 125. days must not be null.
     */
    public MsgBlockBuilderBase appendMinuteSchedule(int value, int[] days)
    {
        int[] minutes = new int[days.length];
        for (int i = 0; i < days.length; i++)
            minutes[i] = (value + days[i] * 24 * 60);
        return appendTaggedShorts((byte)125, true, minutes);
    }

    public MsgBlockBuilderBase appendInts90(int... values) {
        return appendTaggedShorts((byte)90, true, values);
    }

    public MsgBlockBuilderBase appendInts91(int... values) { return appendTaggedShorts((byte)91, true, values); }

    public MsgBlockBuilderBase appendInts96(int... values)
    {
        return appendTaggedShorts((byte)96, true, values);
    }


    public MsgBlockBuilderBase appendInts97(int... values)
    {
        return appendTaggedShorts((byte)97, true, values);
    }

    public MsgBlockBuilderBase appendHex98(String hexStr)
    {
        if (hexStr != null)
            return appendTaggedBytes((byte)98, true, ByteUtil.hexToBytes(hexStr));
        return this;
    }


    /**
     * Null writes nothing; otherwise the decoded bytes use the two-byte length form under tag -64.
     */
    public MsgBlockBuilderBase appendHexNeg64(String hexStr)
    {
        if (hexStr != null)
            return appendTaggedBytes((byte)-64, false, ByteUtil.hexToBytes(hexStr));
        return this;
    }


    public MsgBlockBuilderBase appendHexNeg63(String hexStr)
    {
        if (hexStr != null)
            return appendTaggedBytes((byte)-63, false, ByteUtil.hexToBytes(hexStr));
        return this;
    }

    public MsgBlockBuilderBase appendBytes98(byte[] bytes)
    {
        if (bytes != null)
            return appendTaggedBytes((byte)98, true, bytes);
        return this;
    }

    public MsgBlockBuilderBase appendInts127Neg(int... values)
    {
        return appendTaggedShorts((byte)-127, true, values);
    }

    /**
     * Tag -118 is shared by four methods with different value layouts: an int's bytes, decoded
     * hex, raw bytes and two shorts.
     */
    public MsgBlockBuilderBase appendInt118(int value)
    {
        return appendTaggedBytes((byte)-118, true, ByteUtil.intToBytes(value));
    }

    public MsgBlockBuilderBase appendHex118(String hexStr)
    {
        return appendTaggedBytes((byte)-118, true, ByteUtil.hexToBytes(hexStr));
    }

    public MsgBlockBuilderBase appendBytes118(byte[] bytes)
    {
        return appendTaggedBytes((byte)-118, true, bytes);
    }

    public MsgBlockBuilderBase appendInts118(int first, int second)
    {
        return appendTaggedShorts((byte)-118, true, first, second);
    }

    public MsgBlockBuilderBase appendInts126(int... values)
    {
        return appendTaggedShorts((byte)-126, true, values);
    }

    public MsgBlockBuilderBase appendInts125(int... values)
    {
        return appendTaggedShorts((byte)-125, true, values);
    }

    /**
     * A single short, so the record is the tag, length 2 and the value.
     */
    public MsgBlockBuilderBase appendInt117(int value)
    {
        return appendTaggedShorts((byte)-117, true, value);
    }


    public MsgBlockBuilderBase appendInts113(int... values)
    {
        return appendTaggedShorts((byte)-113, true, values);
    }

    /**
     * text must not be null; its default-charset bytes go under tag -112.
     */
    public MsgBlockBuilderBase appendString112(String text)
    {
        return appendTaggedBytes((byte)-112, true, text.getBytes());
    }


    public MsgBlockBuilderBase appendString111(String text)
    {
        return appendTaggedBytes((byte)-111, true, text.getBytes());
    }


    public MsgBlockBuilderBase appendInts109(int... values)
    {
        return appendTaggedShorts((byte)-109, true, values);
    }



    public MsgBlockBuilderBase appendInts106Neg(int... values)
    {
        return appendTaggedShorts((byte)-106, true, values);
    }


    /**
     * The length counts first, second, both list counts and every element. Example: lists of 2 and
     * 1 give 7 shorts, length 14 and a 16-byte growth. Each list follows its own count, and
     * neither may be null.
     */
    public MsgBlockBuilderBase appendTwoLists(int first, int second, int[] firstList, int[] secondList)
    {
        writeHeaderAndLength((byte)-105, true, (firstList.length + secondList.length + 4) * 2);
        writeIntAsShortBeforeMove(this.pos, first);
        this.pos += 2;
        writeIntAsShortBeforeMove(this.pos, second);
        this.pos += 2;
        writeIntAsShortBeforeMove(this.pos, firstList.length);
        this.pos += 2;
        for (int i : firstList)
        {
            writeIntAsShortBeforeMove(this.pos, i);
            this.pos += 2;
        }
        writeIntAsShortBeforeMove(this.pos, secondList.length);
        this.pos += 2;
        for (int i : secondList)
        {
            writeIntAsShortBeforeMove(this.pos, i);
            this.pos += 2;
        }
        return this;
    }


    // Writes the tag followed by the length, as one byte when oneByteLength is set, else as two bytes
    private void writeHeaderAndLength(byte tag, boolean oneByteLength, int length)
    {
        // Growth covers the tag, the length field and the value bytes the caller writes next:
        // length + 2 in the one-byte form, length + 3 in the two-byte form. Tag and length go at
        // pos, so pos must be the old end of the buffer.
        if (oneByteLength) {
            growBuffer(length + 2);
            writeBytesBeforeMove(this.pos, tag);
            ++this.pos;
            writeBytesBeforeMove(this.pos, ByteUtil.getUByte(length));
            ++this.pos;
        } else {
            growBuffer(length + 3);
            writeBytesBeforeMove(this.pos, tag);
            ++this.pos;
            writeIntAsShortBeforeMove(this.pos, length);
            this.pos += 2;
        }
    }

    /**
     * Copies the old content into a buffer larger by extra and leaves pos unchanged; an array
     * handed out earlier keeps the old contents.
     */
    public void growBuffer(int extra) { byte[] grown = new byte[this.data.length + extra];
        System.arraycopy(this.data, 0, grown, 0, this.data.length);
        this.data = grown;
    }

    /**
     * Writes the two bytes from ByteUtil.getUShortB0 and getUShortB1 at offset and offset + 1; the
     * caller advances pos.
     */
    protected void writeIntAsShortBeforeMove(int offset, int value) { this.data[offset] = ByteUtil.getUShortB0(value);
        this.data[(offset + 1)] = ByteUtil.getUShortB1(value);
    }

    protected void writeBytesBeforeMove(int offset, byte value)
    {
        this.data[offset] = value;
    }

    /**
     * These overloads write each byte in turn from offset without moving pos or growing the
     * buffer, so the room must already exist.
     */
    protected void writeBytesBeforeMove(int offset, long value) {
        for (byte b : ByteUtil.longToBytes(value)) {
            this.data[offset] = b;
            offset++;
        }
    }

    protected void writeBytesBeforeMove(int offset, String text) {
        for (byte b : text.getBytes()) {
            this.data[offset] = b;
            offset++;
        }
    }

    protected void writeBytesBeforeMove(int offset, byte[] bytes) {
        for (byte b : bytes) {
            this.data[offset] = b;
            offset++;
        }
    }

    protected void writeBytesBeforeMove(int offset, Collection<Byte> bytes) {
        for (Iterator<Byte> iterator = bytes.iterator(); iterator.hasNext();) { byte b = iterator.next().byteValue();
            this.data[offset] = b;
            offset++;
        }
    }


    /**
     * Null or empty input writes nothing, not even the tag. Example: tag 2 with bytes {0x41, 0x42}
     * in the one-byte form grows the buffer by 4 and writes 2, 2, 0x41, 0x42.
     */
    public MsgBlockBuilderBase appendTaggedBytes(byte tag, boolean oneByteLength, byte... bytes)
    {
        if (bytes != null)
        {
            int i = bytes.length;
            if (i > 0)
            {
                writeHeaderAndLength(tag, oneByteLength, i);
                for (byte b : bytes)
                {
                    writeBytesBeforeMove(this.pos, b);
                    this.pos += 1;
                }
                return this;
            }
        }
        return this;
    }


    /**
     * Each int becomes one byte through ByteUtil.getUByte, so the length equals the count.
     */
    public MsgBlockBuilderBase appendTaggedUnsignedBytes(byte tag, boolean oneByteLength, int... values)
    {
        if (values != null)
        {
            int i = values.length;
            if (i > 0)
            {
                writeHeaderAndLength(tag, oneByteLength, i);
                for (int k : values)
                {
                    writeBytesBeforeMove(this.pos, ByteUtil.getUByte(k));
                    this.pos += 1;
                }
                return this;
            }
        }
        return this;
    }


    /**
     * The length is twice the count: three values give length 6 and an 8-byte growth in the
     * one-byte form. Null or empty writes nothing.
     */
    public MsgBlockBuilderBase appendTaggedShorts(byte tag, boolean oneByteLength, int... values)
    {
        if (values != null)
        {
            int i = values.length;
            if (i > 0)
            {
                writeHeaderAndLength(tag, oneByteLength, i * 2);
                for (int k : values)
                {
                    writeIntAsShortBeforeMove(this.pos, k);
                    this.pos += 2;
                }
                return this;
            }
        }
        return this;
    }


    /**
     * Returns the finished message; MsgBlockBuilder writes the command byte here in the extended
     * layout.
     */
    public abstract byte[] build();
}
