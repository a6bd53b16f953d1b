/*
 * Shared inbound handler that turns each decoded frame into a DeviceMsg and records the device's
 * version and SIM number on the channel. It binds that SIM number to the channel for downlink and
 * publishes the message to the from-device topic. Subclasses supply the hooks, and
 * afterProcessMessage receives true only if the send succeeded. The fields are injected, so a
 * subclass instance must be a Spring bean.
 */
package net.zenviren.gwagent.netty;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import net.zenviren.gateway.kafka.UnitConfigManager;
import net.zenviren.gateway.protocol.DeviceMsg;
import net.zenviren.gwagent.conn.DevConnectionExt;
import net.zenviren.gwagent.conn.IChannelManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.kafka.core.KafkaTemplate;

// 所有连接共用：上行消息推送到Kafka
@ChannelHandler.Sharable
public abstract class BaseMsgHandlerAdapter extends ChannelInboundHandlerAdapter implements BaseMsgHandler {

    @Autowired
    private KafkaTemplate<String, Object> kafkaTemplate;

    @Autowired
    private IChannelManager channelManager;

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        // A null result throws below.
        DeviceMsg dm = beforeProcessMessage(ctx, msg);
        DevConnectionExt ext = IChannelManager.getDevConnectionExtFromChannel(ctx.channel());
        // Stored so that frames sent back to the device use the version it last sent with.
        ext.setVersion(dm.getVersion());
        ext.setSimNo(dm.getSimNo());
        channelManager.bindChannel(dm.getSimNo(), ctx.channel());
        // Keying by SIM number keeps each device's messages in one partition.
        // UnitConfigManager.instance must already exist.
        kafkaTemplate.send(UnitConfigManager.instance.getDefaultUnitConfig().getFromDeviceMsgTopic(), dm.getSimNo(), dm)
                .whenComplete((result, e) -> afterProcessMessage(e == null, ctx, msg, dm, ext));
    }
}
