/*
 * Static factories for DeviceMsg and DevMsgAttr, either from separate values or from a parsed
 * T808Message whose SIM number, type, header and body are copied across.
 */
package net.zenviren.gateway.protocol;

import com.ltmonitor.jt808.protocol.T808Message;

public class DeviceMsgBuilder {

    public static DevMsgAttr buildDevMsgAttr(String toDevTopic, String channelId) {
        DevMsgAttr attr = new DevMsgAttr();
        // Makes extend non-null so addExtend works on the result.
        attr.loadDefaultValue();
        attr.setToDevTopic(toDevTopic);
        attr.setChannelId(channelId);
        return attr;
    }

    public static DeviceMsg build(String deviceNo, int protocolType, int version, Integer serialNo, DevMsgAttr attr,
            int msgType, Object body) {
        // No header is attached, so msgHeader stays null.
        return new DeviceMsg(deviceNo, msgType, serialNo, protocolType, version, attr, null, body);
    }

    public static DeviceMsg buildFromT808Message(int protocolType, int version, T808Message message) {
        // & 0xFFFF turns the signed short serial into 0..65535, e.g. (short) -1 becomes 65535
        // rather than -1.
        return new DeviceMsg(message.getSimNo(), message.getMessageType(), message.getHeader().getMessageSerialNo() & 0xFFFF,
                protocolType, version, message.getDevMsgAttr(), message.getHeader(), message.getMessageContents());
    }
}
