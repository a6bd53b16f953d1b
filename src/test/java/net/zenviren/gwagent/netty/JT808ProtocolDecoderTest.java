/*
 * Feeds a JT808 decoder a stream that holds a stray byte, several frames and one frame split
 * across two writes. It then checks the DeviceMsg values it emits, in order.
 */
package net.zenviren.gwagent.netty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import java.util.HexFormat;

import net.zenviren.gateway.kafka.UnitConfigManager;
import net.zenviren.gateway.protocol.DeviceMsg;
import net.zenviren.gwagent.conn.IChannelManager;

import org.junit.jupiter.api.Test;

class JT808ProtocolDecoderTest {

    @Test
    void decodesFramesOfTheStream() {
        // Sets UnitConfigManager.instance, from which the decoder takes the reply topic asserted
        // below.
        new UnitConfigManager().getDefaultUnitConfig().setToDeviceMsgTopic("down");
        // EmbeddedChannel runs the handler in memory, with no socket.
        EmbeddedChannel ch = new EmbeddedChannel(new JT808ProtocolDecoder(true));
        HexFormat hex = HexFormat.of();
        String a = "7e0200000201391234567800017d027d01327e";
        // 7e前的字节，两个7e，转义，2019版，校验码错，一帧分两次到达
        ch.writeInbound(Unpooled.wrappedBuffer(hex.parseHex("017e" + a + "7e00024002010000000001391234567800037d027d01717e"
                + "7e0200000201391234567800027d027d01307e" + a.substring(0, 10))));
        // a.substring(0, 10) is the frame's first 5 bytes, so the rest arrives here and the
        // decoder must hold the partial frame between writes.
        ch.writeInbound(Unpooled.wrappedBuffer(hex.parseHex(a.substring(10))));

        // readInbound returns messages in the order they were produced.
        DeviceMsg m = ch.readInbound();
        assertEquals("013912345678", m.getSimNo());
        assertEquals("down", m.getDevMsgAttr().getToDevTopic());
        assertEquals(IChannelManager.getChannelId(ch), m.getDevMsgAttr().getChannelId());
        // The whole raw frame, delimiters included, is kept under KEY_ORG_BYTES.
        assertEquals(a, hex.formatHex((byte[]) m.getDevMsgAttr().getExtend().get("KEY_ORG_BYTES")));
        assertEquals(1, ((DeviceMsg) ch.readInbound()).getVersion());
        assertEquals(1, (int) ((DeviceMsg) ch.readInbound()).getMsgSerialNo());
        // Four frames went in and three messages came out, so one frame yields no message.
        assertNull(ch.readInbound());
    }
}
