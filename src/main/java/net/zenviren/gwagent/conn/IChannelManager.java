/*
 * Contract for binding SIM numbers to channels, marking channels authenticated and sending to
 * devices. Its static helpers give each channel one DevConnectionExt under the attribute name
 * devConnectionExt.
 */
package net.zenviren.gwagent.conn;

import io.netty.channel.Channel;
import io.netty.util.Attribute;
import io.netty.util.AttributeKey;

import net.zenviren.gateway.protocol.DeviceMsg;

public interface IChannelManager {

    static String getChannelId(Channel ch) {
        // asLongText is the globally unique long form of the channel id.
        return ch.id().asLongText();
    }

    static DevConnectionExt getDevConnectionExtFromChannel(Channel ch) {
        Attribute<DevConnectionExt> attr = ch.attr(AttributeKey.valueOf("devConnectionExt"));
        // setIfAbsent keeps whichever object was stored first, so every caller, even concurrent
        // ones, gets the same instance per channel.
        attr.setIfAbsent(new DevConnectionExt(getChannelId(ch)));
        return attr.get();
    }

    // simNo绑定最近上传其消息的通道
    void bindChannel(String simNo, Channel ch);

    /**
     * Passes a null json.
     */
    default void manualSetChannelAuthed(Channel ch, String simNo, String plateNo, String authCode, int plateColor,
            int unitId, boolean autoCreateVehicle) {
        manualSetChannelAuthed(ch, simNo, plateNo, authCode, plateColor, unitId, autoCreateVehicle, null);
    }

    void manualSetChannelAuthed(Channel ch, String simNo, String plateNo, String authCode, int plateColor,
            int unitId, boolean autoCreateVehicle, String json);

    void sendToDevice(Channel ch, String simNo, DeviceMsg dm, String reason);
}
