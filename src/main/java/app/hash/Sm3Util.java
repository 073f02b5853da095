/*
 * Computes SM3 digests with Bouncy Castle's SM3Digest and returns them as 64-character uppercase
 * hex strings. hashFile opens the file and hands it to hashStream, which feeds the digest in
 * chunks, while hashString hashes a string's UTF-8 bytes in one update. Each call builds its own
 * digest, so calls share no state.
 */
package app.hash;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.util.encoders.Hex;

public class Sm3Util {

    /**
     * 获取文件SM3值
     * @param file 需要获取SM3值的文件
     * @return 文件SM3值 (十六进制)
     * @throws IOException IOException
     */
    public static String hashFile(File file) throws IOException {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return hashStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            throw new IOException("文件读取异常");
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取文件输入流的SM3值
     * @param inputStream 文件流
     * @return 文件流SM3值 (十六进制)
     * @throws IOException IOException
     */
    public static String hashStream(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[8096];
        int length = 0;
        byte[] out = new byte[32];
        SM3Digest sm3Digest = new SM3Digest();
        // read returns -1 only at end of stream, so every chunk is fed in, including a short final
        // one. The stream stays open, and the caller must close it.
        while ((length = inputStream.read(buffer, 0, buffer.length)) > -1) {
            sm3Digest.update(buffer, 0, length);
        }
        sm3Digest.doFinal(out, 0);
        // The 32 digest bytes become 64 lowercase hex characters, which are then uppercased.
        String s = new String(Hex.encode(out));
        return s.toUpperCase();
    }

    /**
     * 获取字符串SM3值
     * @param text 需要SM3的文本
     * @return 字符串SM3值 (十六进制)
     */
    public static String hashString(String text) {
        byte[] out = new byte[32];
        // A null text throws NullPointerException here.
        byte[] buffer = text.getBytes(StandardCharsets.UTF_8);
        SM3Digest sm3Digest = new SM3Digest();
        sm3Digest.update(buffer, 0, buffer.length);
        sm3Digest.doFinal(out, 0);
        String s = new String(Hex.encode(out));
        return s.toUpperCase();
    }
}
