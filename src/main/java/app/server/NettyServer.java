package app.server;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpRequestDecoder;
import io.netty.handler.codec.http.HttpResponseEncoder;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 本地H5服务NettyServer
 */
public class NettyServer {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile NettyServer instance;
    private EventLoopGroup bossGroup; // 处理连接请求的线程池
    private EventLoopGroup workerGroup; // 处理I/O操作的线程池
    private ChannelFuture serverChannel;
    /**
     * Set to true only after the bind succeeds, and set to false at the very start of stop.
     */
    private AtomicBoolean running; // 标记服务器是否正在运行

    private NettyServer() {
    }

    public static NettyServer getInstance() {
        if (instance == null) {
            synchronized (NettyServer.class) {
                if (instance == null) {
                    NettyServer server = new NettyServer();
                    // running is created before the instance is published, so start and stop never
                    // see a null flag.
                    server.running = new AtomicBoolean(false); // 初始化为未运行状态
                    instance = server;
                }
            }
        }
        return instance;
    }


    // 启动服务器
    public void start() {
        if (running.get()) {
            return; // 避免重复启动
        }

        try {
            // 创建线程池
            bossGroup = new NioEventLoopGroup();
            workerGroup = new NioEventLoopGroup();

            // 创建服务器引导程序
            ServerBootstrap bootstrap = new ServerBootstrap();
            // The boss group accepts connections and the worker group does the per-connection I/O.
            bootstrap.group(bossGroup, workerGroup)
                    .channel(NioServerSocketChannel.class)
                    .childHandler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        protected void initChannel(SocketChannel ch) throws Exception {
                            ChannelPipeline pipeline = ch.pipeline();
                            pipeline.addLast(new HttpRequestDecoder());
                            pipeline.addLast(new HttpResponseEncoder());
                            // Merges the decoded parts into one FullHttpRequest, which is the only
                            // message type FileRequestHandler answers. Requests larger than 65536
                            // bytes are not passed on as full requests.
                            pipeline.addLast(new HttpObjectAggregator(65536));
                            // Each accepted connection gets its own handler instance.
                            pipeline.addLast(new FileRequestHandler()); // 添加自定义的FileRequestHandler处理文件请求
                        }

                    });

            // sync blocks the caller until the bind finishes and throws if it fails, for example
            // when the port is already in use.
            serverChannel = bootstrap.bind(new InetSocketAddress("127.0.0.1", 34510)).sync();

            // 标记服务器为运行状态
            running.set(true);
        } catch (Exception e) {
            e.printStackTrace();
            // Shuts down the groups that were created before the failure, so a later start begins
            // from nothing.
            stop();
        }
    }

    // 停止服务器
    public void stop() {
        // 标记服务器为非运行状态
        running.set(false);
        // 关闭服务器Channel
        if (serverChannel != null) {
            // A bind that is still pending is cancelled before the channel is closed.
            // shutdownGracefully returns without waiting for the groups to finish.
            if (serverChannel.isCancellable()) {
                serverChannel.cancel(true);
            }
            serverChannel.channel().close();
            serverChannel = null;
        }
        // 关闭线程池
        if (bossGroup != null) {
            bossGroup.shutdownGracefully();
            bossGroup = null;
        }
        if (workerGroup != null) {
            workerGroup.shutdownGracefully();
            workerGroup = null;
        }
    }

}
