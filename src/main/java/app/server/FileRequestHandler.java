/*
 * Serves files from external storage to HTTP clients inside a Netty pipeline. For each aggregated
 * request, channelRead decodes the URI and cuts it down to a relative path. It resolves that path
 * against the external storage root and rejects anything that is not a regular file inside that
 * root. It then reads the file whole into memory and replies with a content type picked from the
 * file's extension. Every reply, whether a file or an empty 404, goes through sendResponse, which
 * adds cross-origin headers and closes the connection after writing. Messages that are not full
 * HTTP requests get no reply.
 */
package app.server;

import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 本地服务文件请求响应
 */
public class FileRequestHandler extends ChannelInboundHandlerAdapter {


    /**
     * Picks the type by the first matching suffix, in the order written. The match is
     * case-sensitive, so "photo.PNG" falls through to application/octet-stream. Every branch
     * returns a non-empty string.
     */
    private String mimeTypeOf(String filePath) {
        if (filePath.endsWith(".css")) {
            return "text/css;charset=utf-8";
        } else if (filePath.endsWith(".js")) {
            return "application/javascript";
        } else if (filePath.endsWith(".swf")) {
            return "application/octet-stream";
        } else if (filePath.endsWith(".png")) {
            return "application/x-png";
        } else if (filePath.endsWith(".woff")) {
            return "application/x-font-woff";
        } else if (filePath.endsWith(".ttf")) {
            return "application/x-font-truetype";
        } else if (filePath.endsWith(".svg")) {
            return "image/svg+xml";
        } else if (filePath.endsWith(".eot")) {
            return "image/vnd.ms-fontobject";
        } else if (filePath.endsWith(".mp3")) {
            return "audio/mp3";
        } else if (filePath.endsWith(".mp4")) {
            return "video/mpeg4";
        } else if (filePath.endsWith(".json")) {
            return "application/json";
        } else if (filePath.endsWith(".html")) {
            return "text/html;charset=utf-8";
        } else {
            return "application/octet-stream";
        }
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the check.
     * For example, a base of /storage/emulated/0 and a request of "../../etc/hosts" canonicalise
     * outside the base and give false. The separator is appended to the prefix so that a sibling
     * such as /storage/emulated/01 does not count as inside /storage/emulated/0.
     */
    private boolean isInsideDir(File baseDir, File file) throws IOException {
        String base = baseDir.getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    /**
     * The CLOSE listener ends the connection once the write completes, so each connection carries
     * exactly one request and response. Ownership of content passes to the response, and Netty
     * releases it after writing.
     */
    private void sendResponse(ChannelHandlerContext ctx, String mimeType,
                              ByteBuf content, HttpResponseStatus status) {
        FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status, content);
        response.headers().set(HttpHeaderNames.CONTENT_TYPE, mimeType);
        response.headers().add("Origin", "resource://android");
        response.headers().add("Access-Control-Allow-Origin", "*");
        // 发送响应到客户端
        ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        if (!(msg instanceof FullHttpRequest)) {
            return;
        }
        FullHttpRequest request = (FullHttpRequest) msg;
        //处理http请求
        String requestUri = request.uri();
        // The URI is already held as a String, so the aggregated request and its body can be
        // released here. Nothing below touches the request again.
        request.release();
        // Percent escapes become characters here, so "a%20b.png" becomes "a b.png". The next step
        // keeps only the text before any occurrence of "34510", which is the port the server binds
        // to, and then drops anything from a "?" onward.
        requestUri = Uri.decode(requestUri);
        //解析出文件目录 .../xml/abc.jpg格式
        String files = requestUri.split(Integer.toString(34510))[0];
        // 检查并处理含有参数的URI
        if (files.lastIndexOf("?") != -1) {
            // 从URI中分离路径和参数
            files = files.split("\\?")[0];
        }
        // new File(parent, child) joins the two paths even when the child starts with "/", so
        // "/xml/a.jpg" resolves to <storage root>/xml/a.jpg.
        File baseDir = Environment.getExternalStorageDirectory();
        File file = new File(baseDir, files);
        // A path that escapes the root, a missing path and a directory all get the same 404 with
        // an empty body.
        if (!isInsideDir(baseDir, file) || !file.isFile()) {
            sendResponse(ctx, "text/plain;charset=utf-8", Unpooled.EMPTY_BUFFER, HttpResponseStatus.NOT_FOUND);
            return;
        }
        files = files.replace("%20", " ");
        // The name after the last "/" is used only to choose the content type; the bytes
        // themselves are read from file.
        String fileName = files.substring(files.lastIndexOf("/") + 1);

        if (fileName.endsWith("?")) {
            fileName = fileName.substring(0, fileName.length() - 1);
        }

        String mimeType = TextUtils.isEmpty(mimeTypeOf(fileName)) ? "application/octet-stream" : mimeTypeOf(fileName);

        // The whole file is copied in 1 MiB chunks into a growing unpooled buffer. The body
        // therefore equals the file size, and the entire file is held in memory until the write
        // finishes.
        ByteBuf byteBuf = Unpooled.buffer();
        FileInputStream inputStream = new FileInputStream(file);
        int bufferSize = 1024 * 1024;
        byte[] buffer = new byte[bufferSize];
        int bytesRead;
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            byteBuf.writeBytes(buffer, 0, bytesRead);
        }
        inputStream.close();

        sendResponse(ctx, mimeType, byteBuf, HttpResponseStatus.OK);
    }
}
