// 替代件：外部库com.ltmonitor.jt808的最小实现
package com.ltmonitor.jt808.protocol;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.HexFormat;

import lombok.Data;

import net.zenviren.gateway.protocol.DevMsgAttr;

@Data
public class T808Message {

    private T808MessageHeader header;

    private IMessageBody messageContents;

    private DevMsgAttr devMsgAttr;

    public String getSimNo() {
        return header.getSimId();
    }

    public int getMessageType() {
        return header.getMessageType();
    }

    // 只解析消息头
    public void ReadFromBytes(byte[] data) {
        ByteBuffer buf = ByteBuffer.allocate(data.length);
        byte check = 0;
        for (int i = 1; i < data.length - 1; i++) {
            byte b = data[i] == 0x7d ? (byte) (data[++i] + 0x7c) : data[i];
            buf.put(b);
            check ^= b;
        }
        if (check != 0) {
            throw new IllegalArgumentException("校验码错误");
        }
        buf.flip();
        header = new T808MessageHeader();
        header.setMessageType(buf.getShort() & 0xFFFF);
        boolean v2019 = (buf.getShort() & 0x4000) != 0;
        if (v2019) {
            header.setProtocolVersion(buf.get() & 0xFF);
        }
        byte[] bcd = new byte[v2019 ? 10 : 6];
        buf.get(bcd);
        header.setSimId(HexFormat.of().formatHex(bcd));
        header.setMessageSerialNo(buf.getShort());
    }

    public byte[] WriteToBytes(int version) {
        byte[] body = messageContents.WriteToBytes();
        String sim = "0".repeat(20) + header.getSimId();
        ByteBuffer buf = ByteBuffer.allocate(body.length + 18);
        buf.putShort((short) header.getMessageType()).putShort((short) (body.length | (version > 0 ? 0x4000 : 0)));
        if (version > 0) {
            buf.put((byte) version);
        }
        buf.put(HexFormat.of().parseHex(sim.substring(sim.length() - (version > 0 ? 20 : 12))));
        buf.putShort(header.getMessageSerialNo()).put(body);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x7e);
        byte check = 0;
        for (int i = 0; i <= buf.position(); i++) {
            byte b = i < buf.position() ? buf.get(i) : check;
            check ^= b;
            if (b == 0x7e || b == 0x7d) {
                out.write(0x7d);
                b -= 0x7c; // 7e为7d02，7d为7d01
            }
            out.write(b);
        }
        out.write(0x7e);
        return out.toByteArray();
    }
}
