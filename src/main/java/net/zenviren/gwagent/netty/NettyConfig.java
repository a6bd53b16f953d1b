/*
 * Netty settings bound from netty.*: the listen port and the flag for forwarding raw frames
 * downstream.
 */
package net.zenviren.gwagent.netty;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Data
@Component
@ConfigurationProperties(prefix = "netty")
public class NettyConfig {

    private int port;

    // 是否转发原始报文到下游
    private boolean transferOrgData;
}
