/*
 * Connects JT808 traffic to the gateway's message pipeline through three hooks. Before processing,
 * it can authenticate the channel and mark decoded messages as acknowledged. After processing, it
 * sends an automatic platform reply for each message marked that way. Before sending, it turns
 * outbound messages into raw JT808 bytes. Four configuration flags drive the first two hooks. The
 * hasAcked mark set in beforeProcessMessage is what afterProcessMessage checks, so the two must
 * run in that order on the same DeviceMsg. Replies go out through the injected channel manager on
 * the channel the message arrived on.
 */
package net.zenviren.gwagent.netty;

import com.ltmonitor.jt808.protocol.IMessageBody;
import com.ltmonitor.jt808.protocol.JT_8001;
import com.ltmonitor.jt808.protocol.JT_8100;
import com.ltmonitor.jt808.protocol.T808Message;
import com.ltmonitor.jt808.protocol.T808MessageHeader;
import com.ltmonitor.jt808.tool.Tools;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;

import net.zenviren.common.log.AttrLog;
import net.zenviren.common.util.ByteUtil;
import net.zenviren.gateway.protocol.DevMsgAttr;
import net.zenviren.gateway.protocol.DeviceMsg;
import net.zenviren.gateway.protocol.DeviceMsgBuilder;
import net.zenviren.gateway.protocol.base.ByteArrayMsg;
import net.zenviren.gateway.util.TraceLogger;
import net.zenviren.gwagent.conn.DevConnectionExt;
import net.zenviren.gwagent.conn.IChannelManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class JT808MsgHandler extends BaseMsgHandlerAdapter {
    private static final Logger log = LoggerFactory.getLogger(JT808MsgHandler.class);

    /**
     * When on, location reports (0x0200) are marked acknowledged on arrival, which makes them
     * receive an automatic reply later.
     */
    @Value("${autoAcked.enabled:false}")
    private boolean autoAcked;

    @Value("${netty.autoAuthed:false}")
    private boolean autoAuthed;

    @Value("${netty.autoCreateVehicle:false}")
    private boolean autoCreateVehicle;

    /**
     * When on, every inbound message, not only 0x0200, is marked acknowledged and later answered
     * automatically.
     */
    @Value("${noCmdProcMode.enabled:false}")
    private boolean noCmdProcMode;

    @Autowired
    private IChannelManager channelManager;

    @Override
    public DeviceMsg beforeProcessMessage(ChannelHandlerContext ctx, Object decodeObj) {
        DeviceMsg tm = (DeviceMsg) decodeObj;

        // With autoAuthed, each inbound message authenticates its channel by SIM number without a
        // registration exchange. The extra true flag and the "{}" JSON argument are passed only
        // when vehicles are auto-created.
        if (autoAuthed) {
            if (autoCreateVehicle) {
                channelManager.manualSetChannelAuthed(ctx.channel(), tm.getSimNo(), "", "", 1, 0, true, "{}");
            } else {
                channelManager.manualSetChannelAuthed(ctx.channel(), tm.getSimNo(), "", "", 1, 0, false);
            }
        }

        if (autoAcked && tm.getMsgType() == 0x0200) {
            // 0200消息标记为已应答
            tm.getDevMsgAttr().setHasAcked();
        }

        if (noCmdProcMode) {
            // 全部标记为已应答
            tm.getDevMsgAttr().setHasAcked();
        }

        if (autoCreateVehicle) {
            // 附带空的json配置
            tm.getDevMsgAttr().addExtend("KEY_JT0100_JSON", "{}");
        }
        return tm;
    }

    @Override
    public void afterProcessMessage(boolean isSendKafka, ChannelHandlerContext ctx, Object decodeObj, DeviceMsg tm, DevConnectionExt ext) {
        // isSendKafka 表示推送成功 result=0，否则 result=1
        if ((autoAcked || noCmdProcMode) && (tm.getDevMsgAttr().isHasAcked())) {
            // Terminal registration (0x0100) gets the registration reply 0x8100 with result 0 and
            // a fixed register code. Every other type gets the general 0x8001 reply.
            if (tm.getMsgType() == 0x0100) {
                // 0100终端注册需要应答
                JT_8100 echoData = new JT_8100();
                // The serial number is narrowed to a short, e.g. 65537 becomes 1.
                echoData.setRegisterResponseMessageSerialNo((short) (int) tm.getMsgSerialNo());
                echoData.setRegisterResponseResult((byte) 0);//成功
                echoData.setRegisterNo("1234567890");

                // The reply copies the incoming message's to-device topic and channel id, so it
                // carries the same routing attributes.
                DevMsgAttr attr = DeviceMsgBuilder.buildDevMsgAttr(tm.getDevMsgAttr()
                        .getToDevTopic(), tm.getDevMsgAttr().getChannelId());
                DeviceMsg dm = DeviceMsgBuilder.build(tm.getDeviceNo(), tm.getProtocolType(), tm.getVersion(), tm
                        .getMsgSerialNo(), attr, 0x8100, echoData);

                channelManager.sendToDevice(ctx.channel(), tm.getSimNo(), dm, "自动应答");
            } else {
                // 其它消息，采用通用8001应答
                JT_8001 echoData = new JT_8001();
                echoData.setResponseMessageSerialNo((short) (int) tm.getMsgSerialNo());
                // The reply echoes the incoming message type, and its result depends on whether
                // the message was pushed downstream.
                echoData.setResponseMessageId((short) tm.getMessageType());
                if (isSendKafka) {
                    echoData.setResponseResult((byte) 0);
                } else {
                    echoData.setResponseResult((byte) 1);
                }

                DevMsgAttr attr = DeviceMsgBuilder.buildDevMsgAttr(tm.getDevMsgAttr()
                        .getToDevTopic(), tm.getDevMsgAttr().getChannelId());
                DeviceMsg dm = DeviceMsgBuilder.build(tm.getDeviceNo(), tm.getProtocolType(), tm.getVersion(), tm
                        .getMsgSerialNo(), attr, 0x8001, echoData);
                channelManager.sendToDevice(ctx.channel(), tm.getSimNo(), dm, "自动应答");
            }
        }
    }

    /**
     * 转化为可向设备发送的对象
     */
    @Override
    public Object beforeSendToDevice(Channel ch, DevConnectionExt conn, DeviceMsg toDeviceObj) {
        byte[] barr = null;
        if (toDeviceObj.getMsgBody() instanceof ByteArrayMsg) {
            // 已是字节数据，直接发送
            ByteArrayMsg bmsg = (ByteArrayMsg) toDeviceObj.getMsgBody();
            barr = bmsg.getBytes();
        } else {
            T808Message tm = new T808Message();
            // 下发消息时，主要使用消息类型、simNo、消息流水号等属性
            if (toDeviceObj.getMsgHeader() instanceof T808MessageHeader) {
                tm.setHeader((T808MessageHeader) toDeviceObj.getMsgHeader());
            } else {
                // 消息头不是T808MessageHeader时，重新拼装
                T808MessageHeader header = new T808MessageHeader();
                header.setSimId(toDeviceObj.getDeviceNo());
                header.setMessageType(toDeviceObj.getMsgType());
                header.setMessageSerialNo((short) (int) toDeviceObj.getMsgSerialNo());
                tm.setHeader(header);
            }
            // Any body other than raw bytes must be an IMessageBody to be serialized; otherwise
            // null is returned and nothing is encoded.
            if (!(toDeviceObj.getMsgBody() instanceof IMessageBody)) {
                log.warn("MsgBody不是IMessageBody，无法发送！deviceMsg=" + toDeviceObj);
                return null;
            }
            tm.setMessageContents((IMessageBody) toDeviceObj.getMsgBody());
            // Serialization uses the protocol version stored on the connection, so the same body
            // can yield different bytes for different devices.
            barr = tm.WriteToBytes(conn.getVersion());
        }

        // The hex dump is built only for devices under tracing, which avoids the cost on every
        // send.
        if (TraceLogger.isTrace(toDeviceObj.getDeviceNo())) {
            AttrLog alog = AttrLog.get("下行报文！").log("simNo", toDeviceObj.getDeviceNo())
                    .log("chId", IChannelManager.getChannelId(ch))
                    .log("msgType", Tools.msgTypeToHexString(toDeviceObj.getMsgType()))
                    .log("bytes", ByteUtil.byteToHexStr(barr));
            log.debug(alog.toString());
        }
        // The result is a byte array, which the ByteArrayEncoder installed by
        // JT808NettyServerFactory writes to the channel.
        return barr;
    }

}
