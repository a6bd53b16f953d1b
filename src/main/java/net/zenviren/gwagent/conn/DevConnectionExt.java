package net.zenviren.gwagent.conn;

import lombok.Data;

@Data
public class DevConnectionExt {

    /**
     * Set once, from the Netty channel id, when the attribute is first created.
     */
    private final String channelId;

    private String simNo;

    // 应答按此协议版本编码
    private int version;

    private boolean authed;

    private String json;
}
