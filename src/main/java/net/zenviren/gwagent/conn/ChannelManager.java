/*
 * Tracks the channel each SIM number last sent from and delivers downlink frames from Kafka to it.
 * Uplink handling calls bindChannel, so a device must have sent on its current connection before
 * its downlink records can be delivered; until then they are dropped with a warning. Sending
 * passes the DeviceMsg through the pipeline's BaseMsgHandler, which turns it into the object the
 * encoder writes.
 */
package net.zenviren.gwagent.conn;

import io.netty.channel.Channel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.zenviren.gateway.protocol.DeviceMsg;
import net.zenviren.gateway.protocol.DeviceMsgBuilder;
import net.zenviren.gateway.protocol.base.ByteArrayMsg;
import net.zenviren.gwagent.netty.BaseMsgHandler;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.kafka.annotation.KafkaListener;
import org.springframework.stereotype.Service;

@Service
public class ChannelManager implements IChannelManager {
    private static final Logger log = LoggerFactory.getLogger(ChannelManager.class);

    private final Map<String, Channel> simNoChannels = new ConcurrentHashMap<>();

    @Override
    public void bindChannel(String simNo, Channel ch) {
        // put returns the previous channel. A close listener is added only when the mapping
        // changed, so repeated messages on one channel add no further listeners.
        if (simNoChannels.put(simNo, ch) != ch) {
            // remove(key, value) deletes only while simNo still maps to this channel. If a device
            // reconnects on channel B, closing the old channel A leaves the B mapping in place.
            ch.closeFuture().addListener(f -> simNoChannels.remove(simNo, ch));
        }
    }

    @Override
    public void manualSetChannelAuthed(Channel ch, String simNo, String plateNo, String authCode, int plateColor,
            int unitId, boolean autoCreateVehicle, String json) {
        // Marks the channel's shared DevConnectionExt as authenticated for this SIM number.
        DevConnectionExt ext = IChannelManager.getDevConnectionExtFromChannel(ch);
        ext.setSimNo(simNo);
        ext.setAuthed(true);
        ext.setJson(json);
    }

    @Override
    public void sendToDevice(Channel ch, String simNo, DeviceMsg dm, String reason) {
        // The pipeline must contain a BaseMsgHandler, as TcpNettyServer.initChannel adds. A null
        // result means nothing is written.
        Object obj = ch.pipeline().get(BaseMsgHandler.class)
                .beforeSendToDevice(ch, IChannelManager.getDevConnectionExtFromChannel(ch), dm);
        if (obj != null) {
            ch.writeAndFlush(obj);
        }
    }

    // 平台下行：key为simNo，value为JT808报文
    @KafkaListener(topics = "${unit.default-unit-config.to-device-msg-topic}")
    public void onToDeviceMsg(ConsumerRecord<String, byte[]> record) {
        // The record key is the SIM number. The channel comes from the last bindChannel for it.
        Channel ch = simNoChannels.get(record.key());
        if (ch == null) {
            log.warn("设备未连接，丢弃下行消息！simNo=" + record.key());
            return;
        }
        byte[] b = record.value();
        // The type is read big-endian from bytes 1 and 2, e.g. 0x12 and 0x34 give 0x1234, and a
        // value shorter than three bytes throws. The version is the one from the device's last
        // uplink.
        DeviceMsg dm = DeviceMsgBuilder.build(record.key(), 1, IChannelManager.getDevConnectionExtFromChannel(ch)
                .getVersion(), null, null, (b[1] & 0xFF) << 8 | b[2] & 0xFF, new ByteArrayMsg(b));
        sendToDevice(ch, record.key(), dm, "平台下发");
    }
}
