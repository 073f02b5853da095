package app.server;

import b8.e_2;

import c8.i_2;

import io.netty.channel.g_2;
import io.netty.channel.j0_2;
import io.netty.channel.o_2;
import io.netty.channel.v_2;
import io.netty.handler.codec.http.c0_2;
import io.netty.handler.codec.http.e0_2;
import io.netty.handler.codec.http.z_2;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 本地H5服务NettyServer
 */
public class NettyServer {
    private static NettyServer instance;
    private j0_2 bossGroup; // 处理连接请求的线程池
    private j0_2 workerGroup; // 处理I/O操作的线程池
    private g_2 serverChannel;
    private AtomicBoolean running; // 标记服务器是否正在运行

    private NettyServer() {
    }

    public static NettyServer getInstance() {
        if (instance == null) {
            synchronized (NettyServer.class) {
                if (instance == null) {
                    instance = new NettyServer();
                    instance.running = new AtomicBoolean(false); // 初始化为未运行状态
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
            bossGroup = new e_2();
            workerGroup = new e_2();

            // 创建服务器引导程序
            a8.e_2 bootstrap = new a8.e_2();
            bootstrap.M(bossGroup, workerGroup)
                    .e(d8.g_2.class)
                    .H(new o_2<i_2>() {
                        @Override
                        protected void d(i_2 ch) throws Exception {
                            v_2 pipeline = ch.q();
                            pipeline.E(new c0_2());
                            pipeline.E(new e0_2());
                            pipeline.E(new z_2(65536));
                            pipeline.E(new FileRequestHandler()); // 添加自定义的FileRequestHandler处理文件请求
                        }

                    });

            serverChannel = bootstrap.d(new InetSocketAddress(34510)).d();

            // 标记服务器为运行状态
            running.set(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 停止服务器
    public void stop() {
        // 标记服务器为非运行状态
        running.set(false);
        // 关闭服务器Channel
        if (serverChannel != null) {
            if (serverChannel.c()) {
                serverChannel.cancel(true);
            }
            serverChannel.b().close();
            serverChannel = null;
        }
        // 关闭线程池
        if (bossGroup != null) {
            bossGroup.x();
            bossGroup = null;
        }
        if (workerGroup != null) {
            workerGroup.x();
            workerGroup = null;
        }
    }

}
