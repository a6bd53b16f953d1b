// 替代件：外部库com.ltmonitor.jt808的最小实现
package com.ltmonitor.jt808.protocol;

import java.nio.ByteBuffer;

import lombok.Data;

@Data
public class JT_8001 implements IMessageBody {

    private short responseMessageSerialNo;

    private short responseMessageId;

    private byte responseResult;

    @Override
    public byte[] WriteToBytes() {
        return ByteBuffer.allocate(5).putShort(responseMessageSerialNo).putShort(responseMessageId)
                .put(responseResult).array();
    }
}
