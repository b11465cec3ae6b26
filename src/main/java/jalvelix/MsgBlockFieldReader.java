/*
 * Decodes tagged fields from the inherited byte array data, using readOffset as a cursor. Most
 * public readers compare the byte at the cursor with one tag value. On a match they skip the tag,
 * plus one more byte for fixed-width numbers, and pass on to a private helper that reads a length
 * prefix and payload. On a tag mismatch they return null, 0 or -1 and leave the cursor where it
 * was, so several readers can be tried at the same position. Every reader that consumes bytes
 * moves readOffset forward and remaining down by the same amount.
 */
package jalvelix;

import java.util.ArrayList;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.platform.utils.ByteUtil;
import rogo.iot.module.platform.utils.StringUtil;

public abstract class MsgBlockFieldReader extends MsgBlockBase{

	/**
	 * Log tag for the ILogR.D debug calls in this reader.
	 */
	private final String TAG = "MsgBlockReader";
    /**
     * Index in data of the next unread byte.
     */
    protected int readOffset;
    /**
     * Bytes left from readOffset onward; every bounds check compares against this, not
     * data.length.
     */
    protected int remaining;

	/**
	 * Returns the byte at the cursor without moving it; an empty buffer yields 0, which cannot be
	 * told apart from a real zero byte.
	 */
	public byte peekByte() {
		if (remaining>0) {
			return data[readOffset];
		}

		return 0;
	}

    /**
     * Layout is tag 0x09, a one-byte length, then that many bytes rendered as hex; for example 09
     * 02 AB 01 gives "ab01" and moves the cursor four bytes.
     */
    public String readBlockString() {
        String argStr = null;
        if (remaining>0 && data[readOffset]==0x09){
            skipOne();
            argStr = readHexBlock();
        }
        return argStr;
    }

    /**
     * Same 0x09 layout as readBlockString, but the payload is returned as raw bytes.
     */
    public byte[] readBlockBytes() {
        byte[] result = null;
        if (remaining > 0 && data[readOffset]==0x09){
            skipOne();
            result = readRawBytes();
        }
        return result;
    }

	/**
	 * Consumes a 0x09 block and discards it; the return value is null whether or not a block was
	 * found.
	 */
	public int[] skipBlock() {
		if (remaining>0 && data[readOffset]==0x09) {
			skipOne();
			readRawBytes();
		}
		return null;
	}



	/**
	 * Tag 0xE0 with a two-byte length. The remaining > 1 test covers only the tag and one byte,
	 * and if fewer than two length bytes follow, the helper returns null.
	 */
	public byte[] readLengthPrefixedBytes() {
		byte[] result = null;
		if(remaining > 1 && (data[readOffset]==(byte)0xE0)) {
			skipOne();
			result = readLengthPrefixedByteArray();
		}
		return result;
	}

	/**
	 * Tag 0xE0 with a two-byte byte count, decoded as unsigned 16-bit values; a count of 5 yields
	 * two values and leaves the fifth byte unread.
	 */
	public int[] readLengthPrefixedInts() {
		int[] result = null;
		if(remaining > 1 && (data[readOffset]==(byte)0xE0)) {
			skipOne();
			result = readLengthPrefixedShortArray();
		}
		return result;
	}

	/**
	 * Tag 0xC7, two-byte length, payload decoded with the platform default charset by new
	 * String(bytes).
	 */
	public String readStringType199() {
		String argStr = null;
		if(remaining > 1 && data[readOffset]==(byte)0xC7){
			skipOne();
			byte[] bytes = readLengthPrefixedByteArray();
			argStr = bytes == null ? null : new String(bytes);
		}
		return argStr;
	}

	/**
	 * Same layout as readStringType199, with tag 0xC8.
	 */
	public String readStringType200() {
		String argStr = null;
		if(remaining > 1 && data[readOffset]==(byte)0xC8){
			skipOne();
			byte[] bytes = readLengthPrefixedByteArray();
			argStr = bytes == null ? null : new String(bytes);
		}
		return argStr;
	}

	/**
	 * Same layout as readStringType199, with tag 0xE1.
	 */
	public String readStringType225() {
		String argStr = null;
		if(remaining > 1 && data[readOffset]==(byte)0xE1){
			skipOne();
			byte[] bytes = readLengthPrefixedByteArray();
			argStr = bytes == null ? null : new String(bytes);
		}
		return argStr;
	}

	/**
	 * Tag 0x01, one-byte length, payload returned as lowercase hex.
	 */
	public String readStringType1() {
		String argStr = null;
		if(remaining > 0 && data[readOffset]==0x01){
			skipOne();
			argStr = readHexBlock();
		}
		return argStr;
	}

	/**
	 * Tag 0x02, one-byte length, payload decoded as text by readLengthString.
	 */
	public String readStringType2() {
		String argStr = null;
		if(remaining > 0 && data[readOffset]==0x02){
			skipOne();
			argStr = readLengthString();
		}
		return argStr;
	}

	/**
	 * Same layout as readStringType2, with tag 0x04; on any mismatch it logs the remaining byte
	 * count.
	 */
	public String readStringType4() {
		String argStr = null;
		if(remaining > 0 && data[readOffset]==0x04){
			skipOne();
			argStr = readLengthString();
		}else{
			ILogR.D(TAG,"available",remaining);
		}
		return argStr;
	}

	/**
	 * Reads the same tag 0x03 block as readStringType3, but passes the hex through
	 * StringUtil.getUuidFromStringWithoutDash; which of the two is called decides the form of the
	 * result.
	 */
	public String readUuidString() {
		String argStr = null;
		if(remaining > 0 && data[readOffset]==0x03){
			skipOne();
			argStr = StringUtil.getUuidFromStringWithoutDash(readHexBlock());
		}
		return argStr;
	}

	public String readStringType3() {
		String argStr = null;
		if(remaining > 0 && data[readOffset]==0x03){
			skipOne();
            argStr = readHexBlock();

        }
		return argStr;
	}

	/**
	 * Tag 0x04 with raw bytes instead of text. If the length byte exceeds what is left, null is
	 * returned after the tag and length have already been consumed.
	 */
	public byte[] readBytesType4() {
		if(remaining > 0 && data[readOffset]==0x04){
			skipOne();
			// The -1 check below applies only if getUByte2Int can return -1.
			int stringSize = readUByteLength();

            if (stringSize == -1){
                return null;
            }

			if(remaining >= stringSize){
                byte[] stringBytes = readByteRange(readOffset, stringSize);
				readOffset += stringSize;
				remaining -= stringSize;
                return stringBytes;
			}else{
                return null;
            }
		}
		return null;
	}

    /**
     * Tag 0x06; skipTwo steps over the tag and the byte after it, then four bytes go through
     * ByteUtil.bytesToInt. A mismatch returns 0.
     */
    public int readIntType6(){
        int intValue = 0;
        if(remaining > 0 && data[readOffset]==0x06){
			skipTwo();
            intValue = ByteUtil.bytesToInt(readBytes4());
        }
        return intValue;
    }

	/**
	 * Same layout as readIntType6, returning the four bytes unconverted, or null when fewer than
	 * four remain.
	 */
	public byte[] readBytesType6(){
		byte[] result = null;
		if(remaining > 0 && data[readOffset]==0x06){
			skipTwo();
			result = readBytes4();
		}
		return result;
	}

    /**
     * Tag 7, one skipped byte, then eight bytes converted by ByteUtil.bytesToULong.
     */
    public long readLongType7(){
        long longValue = 0;
        if(remaining > 0 && data[readOffset]==7){
			skipTwo();
			longValue = ByteUtil.bytesToULong(readBytes8());
        }
        return longValue;
    }

	/**
	 * Chooses by tag: 0x20 gives hex, 0x21 gives hex passed through the UUID helper, and 0x22
	 * gives text. Any other byte returns null without moving the cursor.
	 */
	public String readAnyString(){
		String argStr = null;
		if(remaining > 0 ){
			if(data[readOffset]==0x20){
				skipOne();
				argStr = readHexBlock();
			}else if(data[readOffset]==0x21){
				skipOne();
				argStr = StringUtil.getUuidFromStringWithoutDash(readHexBlock());
			}else if(data[readOffset]==0x22){
				skipOne();
				argStr = readLengthString();
			}
		}
		return argStr;
	}

	/**
	 * Tag 0x25 followed by a one-byte-length hex block.
	 */
	public String readStringType37(){
		String argStr = null;
		if(remaining > 0 && data[readOffset]==0x25){

			skipOne();
			argStr = readHexBlock();

		}
		return argStr;
	}

	/**
	 * Tag 0x40, one skipped byte, then an unsigned 16-bit value. Returns 0 on a mismatch and -1 if
	 * fewer than two bytes follow.
	 */
	public int readIntType64(){
		int intArgs = 0;
		if(remaining > 0 && data[readOffset]==0x40){
			skipTwo();
			intArgs = readUShortValue();
		}
		return intArgs;
	}

	/**
	 * Tag 0x41, one skipped byte, then a four-byte int from readIntValue, or -1 if fewer than four
	 * bytes follow.
	 */
	public int readIntType65(){
		int intArgs = 0;
		if(remaining > 0 && data[readOffset]==0x41){
			skipTwo();
			intArgs = readIntValue();
		}
		return intArgs;
	}

	/**
	 * Shares tag 0x41 with readIntType65 but skips only the tag and reads a length-prefixed array,
	 * so the caller's choice of method fixes the layout.
	 */
	public int[] readIntArrayType65() {
		int[] intArrayArgs = null;
		if(remaining > 0 && data[readOffset]==0x41){
			skipOne();//id
			intArrayArgs = readIntArrayLen();
			return intArrayArgs;
		}
		return intArrayArgs;
	}

	public int[] readIntArrayType66() {
		int[] intArrayArgs = null;
		if(remaining > 0 && data[readOffset]==0x42){
			skipOne();//id
			intArrayArgs = readIntArrayLen();
			return intArrayArgs;
		}
		return intArrayArgs;
	}
	
	/**
	 * Tag 0x44, a length byte L, then two bytes b1 b2 that form entry 0 and a 16-bit entry 1. Each
	 * further byte pair becomes b1 b2 hi lo. For example 44 08 12 34 00 05 AA BB CC DD gives four
	 * entries: 0x1234, 0x0005, 0x1234AABB and 0x1234CCDD.
	 */
	public int[] readIntArrayType68(){
		int[] intArrayArgs = null;
		if(remaining > 0 && data[readOffset]==0x44){
			skipOne();//id

			// The whole header is read before any length check, so a null result can still have
			// moved the cursor up to six bytes.
			int lengthInBytes = readUByteLength();
			byte byteOfType1 = readByteValue();
			byte byteOfType2 = readByteValue();
			int shortOfType = ByteUtil.getUShort(byteOfType1, byteOfType2);
			int secondShortType = readUShortValue();

			// L counts the header's four bytes too, so count - 2 pairs must still remain after it.
			int count = lengthInBytes/2;
			if(lengthInBytes > 0 && count >= 2 && remaining >= (count - 2) * 2){
				intArrayArgs = new int[count];
				intArrayArgs[0] = shortOfType;
				intArrayArgs[1] = secondShortType;
				
				// each following byte pair is packed together with the two type bytes into one int
				for (int i = 2; i < intArrayArgs.length; i++) {
					byte highByte = data[readOffset];
					readOffset++;
					remaining--;
					
					byte lowByte = data[readOffset];
					readOffset++;
					remaining--;
					
					// The unmasked b1 is sign-extended, but shifting it left by 24 pushes those
					// extra bits out, so the top byte equals b1; if b1 is 0x80 or above, the int
					// is negative.
					intArrayArgs[i] = byteOfType1 << 24 | (byteOfType2 & 255) << 16 | (highByte & 255) << 8 | (lowByte & 255);
					continue;
				}
			}
		}
		
		return intArrayArgs;
	}

	public int[] readIntArrayType69(){
		int[] intArrayArgs = null;
		if(remaining > 0 && data[readOffset]==0x45){
			skipOne();//id
			intArrayArgs = readIntArrayLen();
		}
		return intArrayArgs;
	}

	public int[] readIntArrayType70(){
		int[] intArrayArgs = null;
		if(remaining > 0 && data[readOffset]==0x46){
			skipOne();//id
			intArrayArgs = readIntArrayLen();
		}
		return intArrayArgs;
	}
	
	public int[] readIntArrayType141(){
		int[] intArrayArgs = null;
		if(remaining > 0  && data[readOffset]==(byte)0x8D){
			skipOne();//id
			intArrayArgs = readIntArrayLen();
		}
		return intArrayArgs;
	}

	public int[] readIntArrayType67(){
		int[] intArrayArgs = null;
		if(remaining > 0 && data[readOffset]==0x43){
			skipOne();//id
			intArrayArgs = readIntArrayLen();
			return intArrayArgs;
		}
		return intArrayArgs;
	}

	/**
	 * Identical to readIntArrayType70: same tag 0x46 and same layout.
	 */
	public int[] readIntArrayType70Alt(){
		int[] intArrayArgs = null;
		if(remaining > 0 && data[readOffset]==0x46){
			skipOne();//id
			intArrayArgs = readIntArrayLen();
		}
		return intArrayArgs;									
	}

	public int[] readIntArrayType132() {
		int[] intArrayArgs = null;
		if(remaining > 0  && data[readOffset]==(byte)0x84){
			skipOne();//id
			intArrayArgs = readIntArrayLen();
		}
		return intArrayArgs;
	}

	public int[] readIntArrayType133() {
		int[] intArrayArgs = null;
		if(remaining > 0  && data[readOffset]==(byte)0x85){
			skipOne();//id
			intArrayArgs = readIntArrayLen();
		}
		return intArrayArgs;
	}

	public int readIntType80() {
		int intArgs = 0;
		if(remaining > 0 && data[readOffset]==0x50){
			skipTwo();
			intArgs = readUShortValue();
			return intArgs;
		}
		return intArgs;
	}

	public int[] readIntArrayType84() {
		int[] intArrayArgs = null;
		if(remaining > 0 && data[readOffset]==0x54){
			skipOne();
			intArrayArgs = readIntArrayLen();
		}
		return intArrayArgs;
	}

	public int[] readIntArrayType94() {
		int[] intArgs = null;
		if(remaining > 0 && data[readOffset]==0x5E){
			skipOne();
			intArgs = readIntArrayLen();
		}
		return intArgs;
	}

	public int[] readIntArrayType93() {
		int[] intArgs = null;
		if(remaining > 0 && data[readOffset]==0x5D){
			skipOne();
			intArgs = readIntArrayLen();
		}
		return intArgs;
	}

	public int[] readIntArrayType95() {
		int[] intArgs = null;
		if(remaining > 0 && data[readOffset]==0x5F){
			skipOne();
			intArgs = readIntArrayLen();
			return intArgs;
		}
		return intArgs;
	}

	public int[] readIntArrayType134(){
		int[] intArrayArgs = null;
		if(remaining > 0  && data[readOffset]==(byte)0x86){
			skipOne();//id
			intArrayArgs = readIntArrayLen();
		}
		return intArrayArgs;
	}

	/**
	 * Tag 0x87, one-byte length, raw bytes via readBytesOfLength; on a shortfall it returns null
	 * after consuming the tag and length.
	 */
	public byte[] readBytesType135() {
		byte[] byteArrayArgs = null;
		if(remaining > 0 && data[readOffset]==(byte)0x87){
			skipOne();

			int length = readUByteLength();
			byteArrayArgs = readBytesOfLength(length);
			return byteArrayArgs;
		}
		return byteArrayArgs;
	}

	public int[] readIntArrayType81(){
		int[] intArrayArgs = null;

		if(remaining > 0  && data[readOffset]==0x51){

			skipOne();//id
			intArrayArgs = readIntArrayLen();
		}
		return intArrayArgs;		 
	}

	public int[] readIntArrayType82() {
		int[] intArrayArgs = null;

		if(remaining > 0 && data[readOffset]==0x52){

			skipOne();//id
			intArrayArgs = readIntArrayLen();
		}
		return intArrayArgs;
	}

	public int[] readIntArrayType83(){
		int[] intArrayArgs = null;
		if(remaining > 0 && data[readOffset]==0x53){
			skipOne();//id
			intArrayArgs = readIntArrayLen();
		}
		return intArrayArgs;
	}

	public int[] readIntArrayType71(){
		int[] intArrayArgs = null;
		if(remaining > 0 && data[readOffset]==0x47){
			skipOne();//id
			intArrayArgs = readIntArrayLen();
		}
		return intArrayArgs;
	}

	public int[] readIntArrayType72(){
		int[] intArrayArgs = null;
		if(remaining > 0 && data[readOffset]==0x48){
			skipOne();//id
			intArrayArgs = readIntArrayLen();
		}
		return intArrayArgs;
	}
	
	public int[] readIntArrayType100() {
		int[] intArrayArgs = null;
		if(remaining > 0 && data[readOffset]==0x64){
			skipOne();//id
			intArrayArgs = readIntArrayLen();
		}
		return intArrayArgs;
	}

	public int[] readIntArrayType101(){
		int[] intArrayArgs = null;

		if(remaining > 0 && data[readOffset]==0x65){
			skipOne();//id
			intArrayArgs = readIntArrayLen();
		}
		return intArrayArgs;
	}

	public int[] readIntArrayType106() {
		int[] intArrayArgs = null;
		if(remaining > 0 && data[readOffset]==0x6A){
			skipOne();//id
			intArrayArgs = readIntArrayLen();
		}

		return intArrayArgs;
	}

	public int[] readIntArrayType112(){
		int[] intArrayArgs = null;
		if(remaining > 0 && data[readOffset]==0x70){
			skipOne();//id
			intArrayArgs = readIntArrayLen();
		}
		return intArrayArgs;
	}

	/**
	 * Same layout as readBytesType135, with tag 0x71.
	 */
	public byte[] readBytesType113() {
		byte[] byteArrayArgs = null;
		if(remaining > 0 && data[readOffset]==0x71){
			skipOne();
                        int length = readUByteLength();
                        byteArrayArgs = readBytesOfLength(length);
                }

                 return byteArrayArgs;
	}

	public int[] readIntArrayType114() {
		int[] intArrayArgs = null;
		if(remaining > 0 && data[readOffset]==0x72){
			skipOne();//id
			intArrayArgs = readIntArrayLen();
			return intArrayArgs;
		}
		return intArrayArgs;
	}

	public int[] readIntArrayType122() {
		int[] intArrayArgs = null;
		if(remaining > 0 && data[readOffset]==0x7A){
			skipOne();//id
			intArrayArgs = readIntArrayLen();
		}
		return intArrayArgs;
	}

	public int[] readIntArrayType123() {
		int[] intArgs = null;
		if(remaining > 0  && data[readOffset]==0x7B){
			skipOne();
			intArgs = readIntArrayLen();
		}
		return intArgs;
	}

	/**
	 * Tag 0x7C, one skipped byte, then eight bytes read as an unsigned long.
	 */
	public long readLongType124() {
		long longValue = 0;
		if(remaining > 0  && data[readOffset]==0x7C){
			skipBytes(2);
			longValue = readLongFromBytes8();
			return longValue;
		}
		return longValue;
	}

	/**
	 * Same layout as readBytesType135, with tag 0x8E.
	 */
	public byte[] readBytesType142() {
		
		byte[] byteArrayArgs = null;
		if(remaining > 0 && data[readOffset]==(byte)0x8E){
			skipOne();
                        int length = readUByteLength();
                        byteArrayArgs = readBytesOfLength(length);
                        return byteArrayArgs;
                }
		return byteArrayArgs;
	}	
	

	public int[] readIntArrayType125() {
		int[] intArgs = null;
		if(remaining > 0  && data[readOffset]==0x7D){
			skipOne();
			intArgs = readIntArrayLen();
			return intArgs;
		}
		return intArgs;
	}

	public int[] readIntArrayType143() {
                int[] intArgs = null;
                if(remaining > 0  && data[readOffset]==(byte)0x8F){
                      	skipOne();
                      intArgs = readIntArrayLen();
                }
                return intArgs;
        }

	public String readStringType144(){//variable length string
		String argStr = null;
		if(remaining > 0  && data[readOffset]==(byte)0x90){
			skipOne();//id			
			argStr = readLengthString();
			
		}else{
			ILogR.D(TAG,"available",remaining);
		}
		return argStr;
	}

	public String readStringType145(){//variable length string
		String argStr = null;
		if(remaining > 0  && data[readOffset]==(byte)0x91){
			skipOne();//id
			argStr = readLengthString();
		}else{
			ILogR.D(TAG,"available",remaining);
		}
		return argStr;
	}

	public int[] readIntArrayType147(){
		int[] intArrayArgs = null;
		if(remaining > 0 && data[readOffset]==(byte)0x93){
			skipOne();//id
			intArrayArgs = readIntArrayLen();
			return intArrayArgs;
		}
		return intArrayArgs;
	}

	public int[] readIntArrayType150(){
		int[] intArrayArgs = null;
		if(remaining > 0 && data[readOffset]==(byte)0x96){
			skipOne();//id
			intArrayArgs = readIntArrayLen();
			return intArrayArgs;
		}
		return intArrayArgs;
	}

	public int[] readIntArrayType151(){
		int[] intArrayArgs = null;
		if(remaining > 0 && data[readOffset]==(byte)0x97){
			skipOne();//id
			intArrayArgs = readIntArrayLen();
			return intArrayArgs;
		}
		return intArrayArgs;
	}

	/**
	 * Tag 0xC0 is followed by two skipped bytes and a sub-tag byte. Only sub-tag 0x0A is decoded;
	 * any other returns null after four bytes have been consumed.
	 */
	public ArrayList<String[]> readNestedStringArrays() {
        ArrayList<String[]> info = null;
		if(remaining > 0 && data[readOffset]==(byte)0xC0){
			skipBytes(3);
			byte arg = readByteValue();
			info = new ArrayList<>();
			switch (arg) {
			case (byte) 0x0A:{
				// First section: a 16-bit count N, then N 16-bit values, each stored as a decimal
				// string in the first array.
				int elNo1 = readUShortValue();
				// Negative only when readUShortValue found fewer than two bytes and returned -1.
				if (elNo1 < 0) {
					return null;
				}
				String[] strArray = new String[elNo1];
				for (int i = 0; i < elNo1; i++) {
					int ch = readUShortValue();
					strArray[i] = ""+ch;
				}
				info.add(strArray);
				
				// Second section: a one-byte entry count, and each entry holds a start and an end
				// value plus a bitmap.
				int elNo2 = readUByteLength();
				for (int i = 0; i < elNo2; i++) {
					String[] strings = new String[3];
					int zoneIndex = readUShortValue();
					int zoneRIndex = readUShortValue();
					// Bytes read equal end - start + 1: start 3 and end 4 read two bytes, equal
					// values read one, and end below start reads none.
					int usages = zoneRIndex - zoneIndex;
					String zoneString = "";
					for(int k = 0;k<=usages;k++){
						// Each byte is expanded by ByteUtil.getBinary and appended, so the string
						// length grows with the span.
						String binary = ByteUtil.getBinary(readByte());
						zoneString += binary;
					}
					strings[0] = String.valueOf(zoneIndex);
					strings[1] = String.valueOf(zoneRIndex);
					strings[2] = zoneString;
					info.add(strings);
				}
				return info;
			}
			}
		}
		return null;
		
	}

	/**
	 * Tag 0xC1, 16-bit length, raw bytes. It logs and returns null on a tag mismatch or when len
	 * is -1 or larger than remaining.
	 */
	public byte[] readCheckIrBinary() {
        if(remaining > 0 && data[readOffset]==(byte)0xC1){
            skipOne();
            int len = readUShortValue();
            if (len >= 0 && len <= remaining) {
                byte[] irBinary = new byte[len];
                for (int i = 0; i < len; i++) {
                    irBinary[i] = readByte();
                }
                return irBinary;
            }
        }
        ILogR.D(TAG,"readCheckIrCmdDataBinary return null");
        return null;
	}

	public int[] readIntArrayType90() {
		int[] intArgs = null;
		if(remaining > 0  && data[readOffset]==0x5A){
			skipOne();
			intArgs = readIntArrayLen();
			return intArgs;
		}
		return intArgs;
	}

	public int[] readIntArrayType91() {
		int[] intArgs = null;
		if(remaining > 0  && data[readOffset]==0x5B){
			skipOne();
			intArgs = readIntArrayLen();
			return intArgs;
		}
		return intArgs;
	}

	public int[] readIntArrayType87() {
		int[] intArgs = null;
		if(remaining > 0  && data[readOffset]==0x57){
			skipOne();
			intArgs = readIntArrayLen();
			return intArgs;
		}
		return intArgs;
	}

	public int[] readIntArrayType96() {
		int[] intArgs = null;
		if(remaining > 0  && data[readOffset]==0x60){
			skipOne();
			intArgs = readIntArrayLen();
		}
		return intArgs;
	}

	public int[] readIntArrayType97() {
		int[] intArgs = null;
		if(remaining > 0  && data[readOffset]==0x61){
			skipOne();
			intArgs = readIntArrayLen();
		}
		return intArgs;
	}

	public byte[] readBytesType98() {
		byte[] byteArrayArgs = null;
		if(remaining > 0 && data[readOffset]==(byte)0x62){
			skipOne();//id 
			int length = readUByteLength();	
			byteArrayArgs = readBytesOfLength(length);
			return byteArrayArgs;
		}
		return byteArrayArgs;
	}

	public int[] readIntArrayType130() {
		int[] intArgs = null;
		if(remaining > 0  && data[readOffset]==(byte)0x82){
			skipOne();
			intArgs = readIntArrayLen();
			return intArgs;
		}
		return intArgs;
	}

	public int[] readIntArrayType131() {
		int[] intArgs = null;
		if(remaining > 0  && data[readOffset]==(byte)0x83){
			skipOne();
			intArgs = readIntArrayLen();
		}
		return intArgs;
	}

	public int[] readIntArrayType129() {
		int[] intArgs = null;
		if(remaining > 0  && data[readOffset]==(byte)0x81){
			skipOne();
			intArgs = readIntArrayLen();
		}
		return intArgs;
	}

	/**
	 * Accepts any of the tags 0xD0, 0xD1 or 0xD2, each followed by a 16-bit length and bytes read
	 * through readByteArrayLen.
	 */
	public byte[] readBytesType208() {
		byte[] byteArgs = null;
		if(remaining > 0){
			switch (data[readOffset]) {
			case (byte)0xD0:
			case (byte)0xD1:
			case (byte)0xD2:
				skipOne();
				byteArgs = readByteArrayLen();
			}
		}
		return byteArgs;
	}

	public int[] readIntArrayType128() {
		int[] intArgs = null;
		if(remaining > 0  && data[readOffset]==(byte)0x80){
			skipOne();
			intArgs = readIntArrayLen();
			return intArgs;
		}
		return intArgs;
	}

	public int[] readIntArrayType127() {
		int[] intArrayArgs = null;
		// Uses -1 as the logged value when the buffer is empty; the byte is logged on every call,
		// before the 0x7F tag test.
		byte blockType = remaining > 0 ? data[readOffset] : -1;

		ILogR.D("RogoSmartMqttService, readCheckBlockAttrInfo", blockType);
		if (remaining > 0 && data[readOffset] ==(byte) 0x7F) {
			skipOne();//id
			intArrayArgs = readIntArrayLen();
		}
		return intArrayArgs;
	}

	/**
	 * Reads a hex block with no tag: the byte at the cursor is taken directly as the length.
	 */
	public String readHexValue() {
		return readHexBlock();
	}

	/**
	 * Reads a one-byte length, then that many bytes. Java's %02x turns every byte into exactly two
	 * lowercase hex digits, bytes above 0x7F included, and a length of 0 gives "".
	 */
	private String readHexBlock(){
		int stringSize = readUByteLength();

        if (stringSize==-1){
            return null;
        }
		if(remaining >= stringSize){
			String valueInfo = "";
			byte[] valueBytes = readByteRange(readOffset, stringSize) ;
			for(byte valueByte:valueBytes){
				valueInfo = valueInfo+ String.format("%02x",valueByte);
			}
			readOffset += stringSize;
			remaining -= stringSize;
			return valueInfo;
		}
		return null;
	}
	
	/**
	 * Same length handling as readHexBlock, but it copies the payload out unconverted; a length of
	 * 0 gives an empty array.
	 */
	private byte[] readRawBytes() {
		int stringSize = readUByteLength();

        if (stringSize==-1){
            return null;
        }
		if(remaining >= stringSize){
			byte[] result = new byte[stringSize];
			for (int i=0; i<result.length; ++i) {
				result[i] = data[readOffset];
				readOffset++;
				remaining--;
			}
			return result;
		}
		return null;
	}

	/**
	 * Like readRawBytes, but with a 16-bit length; -1 from readUShortValue means fewer than two
	 * bytes were left.
	 */
	private byte[] readLengthPrefixedByteArray() {
		int valueSize = readUShortValue();
		if (valueSize == -1){
            return null;
        }
		if(remaining >= valueSize){
			byte[] valueBytes = new byte[valueSize];
			for (int i=0; i<valueBytes.length; ++i) {
				valueBytes[i] = data[readOffset];
				readOffset++;
				remaining--;
			}
			return valueBytes;
		}
		return null;
	}

	/**
	 * Reads a 16-bit byte count, then count / 2 unsigned 16-bit values, so an odd count leaves its
	 * last byte unread.
	 */
	private int[] readLengthPrefixedShortArray() {
		int lenInBytes = readUShortValue();
		if (lenInBytes == -1){
            return null;
        }
		if(remaining >= lenInBytes){
			int count = lenInBytes/2;
			int[] intArrayArgs = new int[count];
			for (int i = 0; i < count; i++) {
				intArrayArgs[i] = readUShortAt(readOffset);
				readOffset += 2;
				remaining -= 2;
			}
			return intArrayArgs;
		}
		return null;
	}

	/**
	 * Reads one byte, or 0 if empty, and widens it through ByteUtil.getUByte2Int.
	 */
	public int readUByteLength() {
		return ByteUtil.getUByte2Int(readByteValue());
	}


	public int remainingCount() {
		return remaining;
	}

	/**
	 * Returns 0 without moving when nothing remains.
	 */
	public byte readByteValue() {
		if(remaining > 0){
			byte retByte = data[readOffset];
			readOffset++;
			remaining--;
			return retByte;
		}
		return 0;
	}
	
	/**
	 * Returns -1 without moving when fewer than two bytes remain; length-reading callers check for
	 * this value.
	 */
	public int readUShortValue() {
		if(remaining > 1 ){
			int retShort = readUShortAt(readOffset);
			readOffset += 2;
			remaining -= 2;
			return retShort;
		}
		return -1;
	}

	/**
	 * Formats the next two bytes as four hex digits; returns "" without moving when fewer than two
	 * remain.
	 */
	public String readFixedString() {
		if(remaining > 1 ){
			String result = readHexRange(readOffset,2);
			readOffset += 2;
			remaining -= 2;
			return result;
		}
		return "";
	}

	/**
	 * Converts four bytes with ByteUtil.bytesToInt; returns -1 without moving when fewer than four
	 * remain.
	 */
	public int readIntValue() {
		if(remaining > 3 ){
			int retInt = readIntAt(readOffset);
			readOffset += 4;
			remaining -= 4;
			return retInt;
		}
		return -1;
	}


	 /**
	  * Tag 0x05, one skipped byte, then two bytes combined by ByteUtil.getUShort; a mismatch
	  * returns 0.
	  */
	 public int readUShortTagged() {
	        int retValue = 0;
	        if(remaining > 0 && data[readOffset]==0x05){
				skipTwo();
	            retValue = ByteUtil.getUShort(readBytes2());
	        }
	        return retValue;
	    }
	 
	 public byte[] readBytes2(){
		 if (remaining > 1) {
			 byte[] bytes = readByteRange(readOffset, 2);
			 readOffset+=2;
			 remaining-=2;
			 return bytes;
		 } else return null;
	 }
	 
	 /**
	  * Same tag 6 layout as readIntType6, with the four-byte int widened to long.
	  */
	 public long readLongTagged() {
	        long retValue = 0;
	        if(remaining > 0 && data[readOffset]==6){
				skipTwo();
	            retValue = ByteUtil.bytesToInt(readBytes4());
	        }
	        return retValue;
	    }

	 /**
	  * Reads four untagged bytes from the cursor.
	  */
	 public int readInt4() {
	        return ByteUtil.bytesToInt(readBytes4());
	    }
		 
	 public byte[] readBytes4(){
		if (remaining > 3) {
			byte[] bytes = readByteRange(readOffset, 4);
			readOffset+=4;
			remaining-=4;
			return bytes;
		} else return null;
	 }
	
	 /**
	  * Reads eight untagged bytes from the cursor as an unsigned long.
	  */
	 public long readLongFromBytes8(){
		 return ByteUtil.bytesToULong(readBytes8());
	 }

	 public byte[] readBytes8(){
		if (remaining > 7) {
			byte[] bytes = readByteRange(readOffset, 8);
			readOffset+=8;
			remaining-=8;
			return bytes;
		} else return null;
	 }

	/**
	 * One-byte length, then text decoded with the default charset; logs and returns null if the
	 * payload is longer than remaining.
	 */
	private String readLengthString() {
		int stringSize = readUByteLength();

        if (stringSize==-1){
            return null;
        }
		if(remaining >= stringSize){
			String stringValue = readStringRange(readOffset,stringSize);
			readOffset += stringSize;
			remaining -= stringSize;
			return stringValue;
		}
		ILogR.D(TAG,"available >= stringSize not match");
		return null;
	}
	
	public byte readByte() {
		if (remaining > 0) {
			byte b = data[readOffset];
			readOffset++;
			remaining--;
			return b;
		}
		return 0;
	}
	
	/**
	 * The length comes from the caller; remaining is reduced once after the copy, and a length
	 * over remaining returns null without moving.
	 */
	public byte[] readBytesOfLength(int length) {
		if(remaining >= length){
			byte[] valueInfo = new byte[length];
			for (int i = 0; i < valueInfo.length; i++) {
				valueInfo[i] = data[readOffset];
				readOffset++;
			}
			remaining -= length;
			return valueInfo;
		}
		return null;
	}

	
	/**
	 * 16-bit length; a length of 0 returns null rather than an empty array, as does a length
	 * larger than remaining.
	 */
	public byte[] readByteArrayLen() {
		int lengthInBytes = readUShortValue();
		if(lengthInBytes > 0 && lengthInBytes<=remaining){
			byte[] valueInfo = new byte[lengthInBytes];
			for (int i = 0; i < valueInfo.length; i++) {
				valueInfo[i] = readByteValue();
			}
			return valueInfo;
		}
		return null;
	}
	
	/**
	 * The length byte counts bytes, not values: a length of 4 reads two 16-bit values, and 5 also
	 * reads two and leaves one byte. A length of 0 returns null.
	 */
	public int[] readIntArrayLen() {
		int lengthInBytes = readUByteLength();
		if(lengthInBytes > 0 && lengthInBytes<=remaining){
			int count = lengthInBytes / 2;
			int[] intArrayArgs = new int[count];
			for (int i = 0; i < intArrayArgs.length; i++) {
				intArrayArgs[i] = readUShortValue();
			}
			return intArrayArgs;
		}
        return null;
	}

	/**
	 * Same as readIntArrayLen, but the byte count is a 16-bit value, and -1 from a short read is
	 * caught by the <= 0 test.
	 */
	public int[] readIntArrayLenAlt() {
		int lenInBytes = readUShortValue();
		if (lenInBytes <= 0){
          return null;
        }
		if (lenInBytes <= remaining) {
			int count = lenInBytes / 2;
			int[] intArrayArgs = new int[count];
			for (int i = 0; i < intArrayArgs.length; i++) {
				intArrayArgs[i] = readUShortValue();
			}
			return intArrayArgs;
		}
		return null;
	}

	/**
	 * The count is given in values, so count * 2 bytes must remain; otherwise null is returned and
	 * nothing is consumed.
	 */
	public int[] readIntArrayCount(int count) {
		int[] intArgs = null;
		if (count <= 0){
			return intArgs;
		}
		if (remaining >= count*2) {
			intArgs = new int[count];
			for (int i = 0; i < intArgs.length; i++) {
				intArgs[i] = readUShortValue();
			}
			return intArgs;
		}
		return intArgs;
	}

	/**
	 * Reads two bytes at an absolute index with no bounds check; callers compare against remaining
	 * first.
	 */
	private int readUShortAt(int index) {
		return ByteUtil.getUShort(data[index], data[index+1]);
	}

	/**
	 * Hex-formats size bytes at an absolute index without moving the cursor; the caller advances
	 * it.
	 */
	private String readHexRange(int index,int size) {
		String result = "";
		result += String.format("%02x",data[index]);
		index++;
		for (int i=1 ;i<size; i++) {
			result += String.format("%02x",data[index]);
			index++;
		}
		index++;
		return result;
	}

	private int readIntAt(int index) {
		return ByteUtil.bytesToInt(readByteRange(index, 4));
	}

	private long readLongAt(int index) {
		return ByteUtil.bytesToULong(readByteRange(index, 8));
	}
	
	private String readStringRange(int index, int sizeInBytes) {
		return new String(readByteRange(index, sizeInBytes));
	}

	/**
	 * Copies size bytes starting at index without touching readOffset or remaining.
	 */
	private byte[] readByteRange(int index, int size) {
		byte[] subArray = new byte[size];
		for (int i = 0; i < subArray.length; i++) {
			subArray[i] = data[i+index];
		}
		return subArray;
	}

	/**
	 * Moves the cursor with no bounds check of its own; every caller first confirms that the tag
	 * byte exists.
	 */
	public void skipOne() {
		readOffset += 1;
		remaining -= 1;
	}
	
	/**
	 * Moves two bytes with no bounds check; its callers have confirmed only the tag byte.
	 */
	public void skipTwo() {
		readOffset += 2;
		remaining -= 2;
	}

	public void skipBytes(int cnt){
		readOffset += cnt;
		remaining -= cnt;
	}

}
