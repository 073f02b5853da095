package net.symelin;

/**
 * 创建 {@code T} 类型通道的工厂。
 *
 * @param <T> 所创建通道的类型。
 */
@Deprecated
public interface ChannelFactory<T extends io.netty.channel.Channel> {
    /**
     * 创建一个新的 {@code T} 通道。
     */
    T newChannel();
}
