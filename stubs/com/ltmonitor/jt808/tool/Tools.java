// 替代件：外部库com.ltmonitor.jt808的最小实现
package com.ltmonitor.jt808.tool;

public class Tools {

    public static String msgTypeToHexString(int msgType) {
        return String.format("0x%04X", msgType);
    }
}
