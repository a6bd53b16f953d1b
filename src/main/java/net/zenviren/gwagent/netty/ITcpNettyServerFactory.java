/*
 * Called once per accepted connection by TcpNettyServer.initChannel to supply that connection's
 * decoder, encoder and message handler.
 */
package net.zenviren.gwagent.netty;

import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelOutboundHandlerAdapter;

public interface ITcpNettyServerFactory {

    ChannelInboundHandlerAdapter createProtocolDecoder();

    ChannelOutboundHandlerAdapter createProtocolEncoder();

    BaseMsgHandler createMsgHandler();
}
