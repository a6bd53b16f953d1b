/*
 * Supplies the JT808 pieces to the generic TCP Netty server: a frame decoder configured with the
 * current raw-data forwarding setting, a plain byte-array encoder for the bytes the handler
 * produces, and the handler bean. @RefreshScope lets the factory be rebuilt when configuration is
 * refreshed.
 */
package net.zenviren.gwagent.netty;

import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.handler.codec.bytes.ByteArrayEncoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.stereotype.Component;

@Component
@RefreshScope
public class JT808NettyServerFactory implements ITcpNettyServerFactory {
    private static final Logger log = LoggerFactory.getLogger(JT808NettyServerFactory.class);

    @Autowired
    private NettyConfig nettyConfig;

    @Autowired
    private JT808MsgHandler jt808MsgHandler;

    @Override
    public ChannelInboundHandlerAdapter createProtocolDecoder() {
        // A new decoder is built on each call, because a ByteToMessageDecoder keeps per-channel
        // buffer state and cannot be shared.
        return new JT808ProtocolDecoder(nettyConfig.isTransferOrgData());
    }

    @Override
    public ChannelOutboundHandlerAdapter createProtocolEncoder() {
        return new ByteArrayEncoder();
    }

    @Override
    public BaseMsgHandler createMsgHandler() {
        // The same handler bean is returned on every call, so its state is shared across all
        // channels.
        return jt808MsgHandler;
    }
}
