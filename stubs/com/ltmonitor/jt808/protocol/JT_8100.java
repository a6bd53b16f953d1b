// 替代件：外部库com.ltmonitor.jt808的最小实现
package com.ltmonitor.jt808.protocol;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import lombok.Data;

@Data
public class JT_8100 implements IMessageBody {

    private short registerResponseMessageSerialNo;

    private byte registerResponseResult;

    private String registerNo;

    @Override
    public byte[] WriteToBytes() {
        byte[] code = registerResponseResult == 0 ? registerNo.getBytes(Charset.forName("GBK")) : new byte[0];
        return ByteBuffer.allocate(3 + code.length).putShort(registerResponseMessageSerialNo)
                .put(registerResponseResult).put(code).array();
    }
}
