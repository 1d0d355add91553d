/*
 * Static helpers pack values into byte arrays and classify numeric codes. encodeShakeData2 fills a
 * 20-byte header, appends a block from the caller and writes a checksum into the first two bytes.
 * encodePartInfo builds a table of 10-byte entries, encodeSimplePacket builds a command packet,
 * and buildFrame builds a frame with a 16-byte header padded to a multiple of four. The methods
 * share no state except the log tag, so they can be called in any order.
 */
package ota.codec;

import android.util.Log;

import java.util.List;

import model.PartInfo;
import util.ByteWriter;
import util.CharWriter;

public class OtaEncoder {
    private static final String TAG = "OTAData";

    public static byte[] encodeShakeData2(short productId, short version, String versionName, int size, byte partNum, byte[] otaInfoData) {
        Log.d(TAG, "encodeShakeData() called with: pid = [" + productId + "], vid = [" + version + "], versionName = [" + versionName + "], updateCode = [" + size + "], partId = [" + partNum + "], otaInfo = [" + otaInfoData + "]");
        // The version name starts at offset 8, the size at 12, a zero short at 16 and the part
        // count at 18. Bytes 2, 3 and 19 keep their initial zero.
        byte[] shakeBytes = new byte[20];
        ByteWriter.write(shakeBytes, 4, productId);
        ByteWriter.write(shakeBytes, 6, version);
        CharWriter.write(shakeBytes, 8, versionName.toCharArray());
        ByteWriter.write(shakeBytes, 12, size);
        ByteWriter.write(shakeBytes, 16, (short) 0);
        shakeBytes[18] = partNum;
        byte[] result = ByteUtils.concat(shakeBytes, otaInfoData);
        // checksum over everything after the first two bytes
        ByteWriter.write(result, 0, OtaChecksum.calculate(result, 2, result.length - 2));
        Log.d(TAG, "getShakeData() returned: " + ByteUtils.toHex(result, result.length));
        return result;
    }

    public static byte[] encodePartInfo(List<PartInfo> list) {
        int offset = 2;
        // One count byte and one zero byte come first, then 10 bytes per part, so three parts give
        // 2 + 30 = 32 bytes.
        int len = (list.size() * 10) + 2;
        byte[] bytes = new byte[len];
        // The cast keeps only the low 8 bits, so a list of 256 parts records a count of 0.
        bytes[0] = (byte) list.size();
        for (PartInfo part : list) {
            Log.i(TAG, "initOtaInfo:  partId " + part.getPartId());
            bytes[offset] = (byte) 1;
            offset += 1;
            bytes[offset] = part.getPartId();
            offset += 1;
            ByteWriter.write(bytes, offset, AddressCodec.encode(part.getStartAddress()));
            offset += 2;
            // the size takes all 4 bytes, so parts of 64 KB and more keep their length
            ByteWriter.write(bytes, offset, (int) part.getSize());
            offset += 4;
            ByteWriter.write(bytes, offset, part.getChecksum());
            offset += 2;
        }
        Log.d(TAG, "encodeShakePartData() returned: length :" + bytes.length + "  " + ByteUtils.toHex(bytes, bytes.length));
        return bytes;
    }

    public static byte[] encodeSimplePacket(short cmd, byte[] time) {
        // Bytes 0-1 receive the checksum and bytes 2-3 the command; the time bytes follow from
        // offset 4.
        byte[] buffer = new byte[4];
        ByteWriter.write(buffer, 2, cmd);
        byte[] data = ByteUtils.concat(buffer, time);
        ByteWriter.write(data, 0, OtaChecksum.calculate(data, 2, 514));
        return data;
    }

    /**
     * Returns a code only when opCode falls in the range allowed for its type, adding a fixed
     * offset for that type. For example, (1, 24) gives 20504, while (1, 23) or an unknown type
     * gives -1.
     */
    public static int mapCommandCode(int type, int opCode) {
        switch (type) {
            case 1:
                if (opCode >= 24 && opCode <= 33) {
                    return opCode + 20480;
                }
                break;
            case 2:
                if ((opCode >= 0 && opCode <= 9) || (opCode >= 50 && opCode <= 59)) {
                    return opCode + 17152;
                }
                break;
            case 3:
                if (opCode >= 112 && opCode <= 191) {
                    return opCode + 20736;
                }
                break;
            case 4:
                if (opCode >= 112 && opCode <= 191) {
                    return opCode + 21248;
                }
                break;
            case 5:
                if (opCode >= 112 && opCode <= 191) {
                    return opCode + 16640;
                }
                break;
        }
        return -1;
    }

    public static byte[] buildFrame(int action, int totalSize, int value, byte[] data) {
        byte[] buffer;
        if (data != null) {
            // 16-byte header plus data, padded to a multiple of 4
            int len = data.length + 16;
            // len & 3 is len mod 4. With 5 data bytes, len is 21, so 3 padding bytes bring it to
            // 24.
            if ((len & 3) != 0) {
                len += 4 - (len & 3);
            }
            buffer = new byte[len];
        } else {
            buffer = new byte[16];
        }
        buffer[0] = (byte) 1;
        buffer[1] = (byte) -2;
        // The action is stored high byte first, while the frame length at bytes 6-7 is stored low
        // byte first; a length above 65535 loses its upper bits.
        buffer[4] = (byte) ((action >> 8) & 255);
        buffer[5] = (byte) (action & 255);
        buffer[6] = (byte) (buffer.length & 255);
        buffer[7] = (byte) ((buffer.length >> 8) & 255);
        ByteWriter.write(buffer, 8, totalSize);
        ByteWriter.write(buffer, 12, value);
        if (data != null) {
            System.arraycopy(data, 0, buffer, 16, data.length);
        }
        return buffer;
    }

    public static boolean isSuccessCode(int code) {
        if (code == 510) {
            return true;
        }
        return false;
    }

    public static boolean isResponseType(int type) {
        // Only bits 8-15 of the type are compared. mapCommandCode(5, 112) gives 16752, which
        // passes because 16752 & 65280 = 16640.
        return (65280 & type) == 16640 || (65280 & type) == 20992;
    }
}
