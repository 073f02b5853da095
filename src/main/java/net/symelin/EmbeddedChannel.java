package net.symelin;

import io.netty.channel.AbstractChannel;
import io.netty.channel.e_2;
import io.netty.channel.i0_2;
import io.netty.channel.p_2;
import io.netty.channel.r_2;
import io.netty.channel.z_2;

import java.net.SocketAddress;

/**
 * 始终未打开、未激活的通道，其 I/O 操作均不受支持。
 */
final class EmbeddedChannel extends AbstractChannel {
    private final e_2 pipeline;
    /**
     * One static config instance is shared by every EmbeddedChannel.
     */
    private static final p_2 config = new p_2(false);


    EmbeddedChannel() {
        // Null parent: this channel is never created by another channel.
        super(null);
        this.pipeline = new z_2(this);
    }


    @Override
    public e_2 K() {
        return pipeline;
    }


    @Override
    protected AbstractChannel.a_2 q0() {
        return new EmbeddedUnsafe();
    }

    @Override
    protected void b0() {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void c0(SocketAddress localAddress) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void d0() {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void f0() {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void i0(r_2 in) {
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
    public p_2 r() {
        return config;
    }

    private final class EmbeddedUnsafe extends AbstractChannel.a_2 {
        private EmbeddedUnsafe() {
            super();
        }
    }

    @Override
    protected boolean k0(i0_2 loop) {
        return false;
    }

    @Override
    protected SocketAddress m0() {
        return null;
    }

    @Override
    protected SocketAddress s0() {
        return null;
    }
}
