// 替代件：外部库com.ltmonitor.jt808的最小实现
package com.ltmonitor.jt808.protocol;

import lombok.Data;

@Data
public class T808MessageHeader {

    private int messageType;

    private String simId;

    private short messageSerialNo;

    // 2013版为0
    private int protocolVersion;
}
