/*
 * Device message that travels between the Netty pipeline and Kafka, with its header and body held
 * as plain objects.
 */
package net.zenviren.gateway.protocol;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * The constructor takes arguments in field order. msgType, protocolType and version are all int,
 * so reordering them silently swaps values in DeviceMsgBuilder.
 */
@Data
@AllArgsConstructor
public class DeviceMsg {

    private String deviceNo;

    private int msgType;

    /**
     * Null for downlink messages built from Kafka records.
     */
    private Integer msgSerialNo;

    private int protocolType;

    private int version;

    private DevMsgAttr devMsgAttr;

    private Object msgHeader;

    private Object msgBody;

    public String getSimNo() {
        return deviceNo;
    }

    public int getMessageType() {
        return msgType;
    }
}
