/*
 * Protocol hooks: turn a decoded frame into a DeviceMsg, react once the Kafka send finishes with
 * its success flag, and turn an outgoing DeviceMsg into the object to write, or null to write
 * nothing.
 */
package net.zenviren.gwagent.netty;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandler;

import net.zenviren.gateway.protocol.DeviceMsg;
import net.zenviren.gwagent.conn.DevConnectionExt;

public interface BaseMsgHandler extends ChannelInboundHandler {

    DeviceMsg beforeProcessMessage(ChannelHandlerContext ctx, Object decodeObj);

    void afterProcessMessage(boolean isSendKafka, ChannelHandlerContext ctx, Object decodeObj, DeviceMsg tm,
            DevConnectionExt ext);

    Object beforeSendToDevice(Channel ch, DevConnectionExt conn, DeviceMsg toDeviceObj);
}
