/*
 * Per-message attributes carried with a DeviceMsg: the reply topic, the source channel id,
 * free-form extras and an acked flag.
 */
package net.zenviren.gateway.protocol;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

@Data
public class DevMsgAttr {

    private String toDevTopic;

    private String channelId;

    private Map<String, Object> extend;

    private boolean hasAcked;

    public void loadDefaultValue() {
        extend = new HashMap<>();
    }

    /**
     * extend stays null until loadDefaultValue runs, so calling this first throws
     * NullPointerException.
     */
    public void addExtend(String key, Object value) {
        extend.put(key, value);
    }

    public void setHasAcked() {
        hasAcked = true;
    }
}
