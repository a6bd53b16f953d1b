/*
 * Splits the incoming TCP byte stream into JT808 frames delimited by 0x7e and turns each frame
 * into a DeviceMsg for the next handler. decode scans all readable bytes, pairs a start delimiter
 * with an end delimiter, and discards any bytes before the start. It then parses the frame with
 * T808Message and attaches routing attributes, plus the raw frame bytes when forwarding is on.
 * Bytes after the last complete frame are left unread, so ByteToMessageDecoder keeps them for the
 * next call.
 */
package net.zenviren.gwagent.netty;

import com.ltmonitor.jt808.protocol.T808Message;
import com.ltmonitor.jt808.tool.Tools;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

import net.zenviren.common.log.AttrLog;
import net.zenviren.common.util.ByteUtil;
import net.zenviren.gateway.kafka.UnitConfigManager;
import net.zenviren.gateway.protocol.DevMsgAttr;
import net.zenviren.gateway.protocol.DeviceMsg;
import net.zenviren.gateway.protocol.DeviceMsgBuilder;
import net.zenviren.gateway.util.TraceLogger;
import net.zenviren.gwagent.conn.IChannelManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JT808 Protocol decoder.
 *
 */
public class JT808ProtocolDecoder extends ByteToMessageDecoder {

    private static final Logger log = LoggerFactory.getLogger(JT808ProtocolDecoder.class);

    /**
     * When true, each decoded message carries its raw frame bytes under KEY_ORG_BYTES.
     */
    private boolean transferOrgData;// 是否转发到下游的原始数据

    public JT808ProtocolDecoder(boolean transferOrgData) {
        this.transferOrgData = transferOrgData;
    }

    /**
     * 数据格式结构
     * [标识位 1byte 0x7e][消息头 16(12)byte][消息体 *byte][校验码 1byte][标识位 1byte 0x7e]
     */
    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
        if (in == null) {
            return;
        }
        int count = in.readableBytes();
        int packetBeginIndex = -1, packetEndIndex = -1;

        // The scan reads by absolute index through getByte, which does not move the reader index;
        // only readBytes consumes input.
        int pos = in.readerIndex();

        for (int i = pos; i < pos + count; i++) {
            byte tag = in.getByte(i);

            // 查找0x7e，标识符，是包的分割符
            if (tag == 0x7e) {
                if (packetBeginIndex == -1)
                    packetBeginIndex = i; // 找到包头7e
                else packetEndIndex = i; // packetBeginIndex 已找到，本次找到的7e作为包尾

                if (packetBeginIndex >= 0 && packetEndIndex >= 0) {
                    int len = packetEndIndex - packetBeginIndex + 1;
                    // Two adjacent delimiters, e.g. 0x7e at index 5 and at index 6 giving len 2,
                    // enclose nothing. The second delimiter then becomes the new start.
                    if (len == 2) {
                        log.warn("连续两个7E，丢弃第一个！" + IChannelManager.getDevConnectionExtFromChannel(ctx.channel()));
                        packetBeginIndex = packetEndIndex;
                        packetEndIndex = -1;
                        continue;
                    }
                    int readindex=in.readerIndex();
                    // 丢弃包头7e之前的字节
                    if(packetBeginIndex>readindex){
                        byte[] buff=new byte[packetBeginIndex-readindex];
                        in.readBytes(buff);
                        log.warn("丢弃7E之前包！pkg=" + ByteUtil.byteToHexStr(buff)+"; after="+in.readByte()+IChannelManager.getDevConnectionExtFromChannel(ctx.channel()));
                    }
                    // TCPStream数据包中，可能有多个完整包，此处取第一个完整包
                    byte[] data = null;
                    try {
                        // The whole frame, delimiters included, is consumed before parsing, so a
                        // frame that fails to parse is dropped rather than retried. For example,
                        // delimiters at 10 and 30 give a 21-byte array.
                        data = new byte[len];
                        in.readerIndex(packetBeginIndex);
                        in.readBytes(data);
                        T808Message message = new T808Message();
                        message.ReadFromBytes(data);
                        DevMsgAttr attr=new DevMsgAttr();
                        attr.loadDefaultValue();
                        attr.setToDevTopic(UnitConfigManager.instance.getDefaultUnitConfig().getToDeviceMsgTopic());//先从配置取
                        attr.setChannelId(IChannelManager.getChannelId(ctx.channel()));//设置设备消息所属处理通道id
                        message.setDevMsgAttr(attr);

                        if (transferOrgData) {
                            attr.addExtend("KEY_ORG_BYTES", data);
                        }
                        if(TraceLogger.isTrace(message.getSimNo())) {
                            AttrLog alog=AttrLog.get("上行报文！").log("simNo",message.getSimNo())
                                    .log("chId",IChannelManager.getChannelId(ctx.channel()))
                                    .log("msgType", Tools.msgTypeToHexString(message.getMessageType()))
                                    .log("bytes",ByteUtil.byteToHexStr(data));
                            log.debug(alog.toString());
                        }

                        // Protocol type 1 is passed as a fixed value, and the header's protocol
                        // version is also set explicitly on the DeviceMsg.
                        DeviceMsg dm = DeviceMsgBuilder.buildFromT808Message(1, message.getHeader().getProtocolVersion(), message);
                        dm.setVersion(message.getHeader().getProtocolVersion());
                        out.add(dm);
                        // Resetting both indexes lets the loop look for another frame in the same
                        // buffer, so one call can emit several messages.
                        packetBeginIndex = -1;
                        packetEndIndex = -1;
                    } catch (Throwable e) {
                        log.error("decode出错！data=" + ByteUtil.byteToHexStr(data)+ IChannelManager
                                .getDevConnectionExtFromChannel(ctx.channel()), e);
                        packetBeginIndex = -1;
                        packetEndIndex = -1;
                    }
                }
            }
        }
    }

}
