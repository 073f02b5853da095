package app.server;

import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.h_2;
import io.netty.channel.k_2;
import io.netty.channel.n_2;
import io.netty.handler.codec.http.c_2;
import io.netty.handler.codec.http.f0_2;
import io.netty.handler.codec.http.h0_2;
import io.netty.handler.codec.http.m;
import io.netty.handler.codec.http.q_2;
import io.netty.handler.codec.http.u_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 本地服务文件请求响应
 */
public class FileRequestHandler extends n_2 {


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

    private boolean isInsideDir(File baseDir, File file) throws IOException {
        String base = baseDir.getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    private void sendResponse(k_2 ctx, String mimeType,
                              ByteBuf content, f0_2 status) {
        u_2 response = new c_2(h0_2.i, status, content);
        response.h().L(q_2.F, mimeType);
        response.h().N("Origin", "resource://android");
        response.h().N("Access-Control-Allow-Origin", "*");
        // 发送响应到客户端
        ctx.p(response).a(h_2.b0);
    }

    @Override
    public void H(k_2 ctx, Object msg) throws Exception {
        if (!(msg instanceof m)) {
            return;
        }
        m request = (m) msg;
        //处理http请求
        String requestUri = request.i();
        requestUri = Uri.decode(requestUri);
        //解析出文件目录 .../xml/abc.jpg格式
        String files = requestUri.split(Integer.toString(34510))[0];
        // 检查并处理含有参数的URI
        if (files.lastIndexOf("?") != -1) {
            // 从URI中分离路径和参数
            files = files.split("\\?")[0];
        }
        File baseDir = Environment.getExternalStorageDirectory();
        File file = new File(baseDir, files);
        if (!isInsideDir(baseDir, file)) {
            throw new FileNotFoundException(files);
        }
        files = files.replace("%20", " ");
        String fileName = files.substring(files.lastIndexOf("/") + 1);

        if (fileName.endsWith("?")) {
            fileName = fileName.substring(0, fileName.length() - 1);
        }

        String mimeType = TextUtils.isEmpty(mimeTypeOf(fileName)) ? "application/octet-stream" : mimeTypeOf(fileName);

        ByteBuf byteBuf = Unpooled.buffer();
        FileInputStream inputStream = new FileInputStream(file);
        int bufferSize = 1024 * 1024;
        byte[] buffer = new byte[bufferSize];
        int bytesRead;
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            byteBuf.writeBytes(buffer, 0, bytesRead);
        }
        inputStream.close();

        sendResponse(ctx, mimeType, byteBuf, f0_2.i);
    }
}
