/*
 * Starts a Netty TCP server on netty.port when runAfterStarted is called. It builds each accepted
 * connection's pipeline from the factory, so inbound bytes pass the decoder and then the handler,
 * while writes pass the encoder.
 */
package net.zenviren.gwagent.netty;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import net.zenviren.cloud.spring.IAfterStartedRunner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TcpNettyServer extends ChannelInitializer<SocketChannel> implements IAfterStartedRunner {
    private static final Logger log = LoggerFactory.getLogger(TcpNettyServer.class);

    @Autowired
    private NettyConfig nettyConfig;

    @Autowired
    private ITcpNettyServerFactory factory;

    @Override
    public void runAfterStarted() {
        // A single event loop group accepts connections and serves them. syncUninterruptibly
        // blocks until the port is bound and rethrows a bind failure such as a port already in
        // use.
        new ServerBootstrap().group(new NioEventLoopGroup()).channel(NioServerSocketChannel.class).childHandler(this)
                .bind(nettyConfig.getPort()).syncUninterruptibly();
        log.info("TCP服务已启动，监听端口：" + nettyConfig.getPort());
    }

    @Override
    protected void initChannel(SocketChannel ch) {
        // New handlers are requested for each connection, so a stateful decoder is never shared
        // between connections.
        ch.pipeline().addLast(factory.createProtocolDecoder(), factory.createProtocolEncoder(), factory.createMsgHandler());
    }
}
