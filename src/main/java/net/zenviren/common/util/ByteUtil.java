/*
 * Formats bytes as lowercase hex with no separators, e.g. {0x7e, 0x01} gives "7e01".
 */
package net.zenviren.common.util;

import java.util.HexFormat;

public class ByteUtil {

    public static String byteToHexStr(byte[] bytes) {
        return HexFormat.of().formatHex(bytes);
    }
}
