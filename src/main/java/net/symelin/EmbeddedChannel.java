/*
 * A parentless Netty channel that is never open or active. isCompatible rejects every event loop,
 * each transport hook throws UnsupportedOperationException, and connect fails its promise. It
 * still owns a real pipeline and config, so handlers can be added and configuration read without
 * any I/O.
 */
package net.symelin;

import io.netty.channel.AbstractChannel;
import io.netty.channel.ChannelConfig;
import io.netty.channel.ChannelMetadata;
import io.netty.channel.ChannelOutboundBuffer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.ChannelPromise;
import io.netty.channel.DefaultChannelConfig;
import io.netty.channel.DefaultChannelPipeline;
import io.netty.channel.EventLoop;

import java.net.SocketAddress;

/**
 * 始终未打开、未激活的通道，其 I/O 操作均不受支持。
 */
final class EmbeddedChannel extends AbstractChannel {
    private final ChannelPipeline pipeline;
    private final ChannelConfig channelConfig = new DefaultChannelConfig(this);
    /**
     * Static, so every instance shares the same metadata, which has hasDisconnect set to false.
     */
    private static final ChannelMetadata config = new ChannelMetadata(false);


    EmbeddedChannel() {
        super(null);
        // The empty anonymous subclass lets code in this package call the protected
        // DefaultChannelPipeline constructor.
        this.pipeline = new DefaultChannelPipeline(this) { };
    }


    @Override
    public ChannelPipeline pipeline() {
        return pipeline;
    }


    @Override
    protected AbstractChannel.AbstractUnsafe newUnsafe() {
        return new EmbeddedUnsafe();
    }

    @Override
    protected void doBeginRead() {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void doBind(SocketAddress localAddress) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void doDisconnect() {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void doClose() {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void doWrite(ChannelOutboundBuffer in) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isOpen() {
        //返回通道是否打开
        return false;
    }

    @Override
    public boolean isActive() {
        //返回通道是否活动
        return false;
    }

    @Override
    public ChannelConfig config() {
        return channelConfig;
    }

    @Override
    public ChannelMetadata metadata() {
        return config;
    }

    private final class EmbeddedUnsafe extends AbstractChannel.AbstractUnsafe {
        private EmbeddedUnsafe() {
            super();
        }

        @Override
        public void connect(SocketAddress remoteAddress, SocketAddress localAddress, ChannelPromise promise) {
            // Fails through the promise rather than throwing, so callers waiting on the connect
            // future see the error.
            promise.setFailure(new UnsupportedOperationException());
        }
    }

    @Override
    protected boolean isCompatible(EventLoop loop) {
        return false;
    }

    @Override
    protected SocketAddress localAddress0() {
        return null;
    }

    @Override
    protected SocketAddress remoteAddress0() {
        return null;
    }
}
