/*
 * Computes SM3 digests with BouncyCastle, from a string encoded as UTF-8 or from raw bytes, and
 * returns them as 64-character uppercase hex; each call uses a new digest, so calls share no
 * state.
 */
package app.crypto2;

import java.nio.charset.StandardCharsets;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.util.encoders.Hex;

public class Sm3Hash {
    /**
     * 使用 SM3 算法计算字符串的哈希值。
     *
     * @param data 要哈希的输入字符串。
     * @return 代表哈希值的大写十六进制字符串。
     */
    public static String hashToHex(String data) {
        // SM3摘要的大小为32字节
        byte[] resBuf = new byte[32];
        byte[] b = data.getBytes(StandardCharsets.UTF_8);

        // 调用 BouncyCastle 计算 SM3 哈希
        SM3Digest digest = new SM3Digest();
        digest.update(b, 0, b.length);
        digest.doFinal(resBuf, 0);

        // Hex.encode gives 64 lowercase ASCII hex characters, which are uppercased here.
        return new String(Hex.encode(resBuf)).toUpperCase();
    }
    public static String hashBytesToHex(byte[] b) {
        // SM3摘要的大小为32字节
        byte[] resBuf = new byte[32];
        SM3Digest digest = new SM3Digest();
        digest.update(b, 0, b.length);
        digest.doFinal(resBuf, 0);

        return new String(Hex.encode(resBuf)).toUpperCase();
    }

}
