/*
 * Wraps ConfusionUtils encryption and decryption at three levels. A String overload converts to
 * bytes and calls the byte overload, which wraps input and output in BinaryData and copies the
 * result back. The file methods read bytes through FileUtil, call the byte overload and hand the
 * output to FileUtil.getFile. Each method taking errorBuffer clears it first, so it must not be
 * null, and reports failure as false with a message left in it. Output byte arrays are sized to
 * the input, and String conversions use the platform default charset.
 */
package com.garralin.cloudquery_gansu.util;

import com.garralin.mobile.utils.BinaryData;
import com.garralin.mobile.utils.ConfusionUtils;

public class DencryptUtil {

    /**
     * @param source  原始字符串
     * @param strKey  解密秘钥
     * @param strDest  解密结果
     * @param errorBuffer 错误消息
     * @return 是否解密成功.
     */
    public static boolean decrypt(String source, String strKey, StringBuffer strDest, StringBuffer errorBuffer) {
        errorBuffer.setLength(0);
        // strDest is cleared only after these checks pass, so a null-argument failure leaves it
        // untouched.
        if (null == source || null == strKey || null == strDest) {
            errorBuffer.append("source or key or strResult cannot be null !");
            return false;
        }
        strDest.setLength(0);
        // Sized in bytes rather than characters, because the byte overload requires dest and src
        // lengths to match.
        byte[] dest = new byte[source.getBytes().length];
        // The byte overload clears errorBuffer and writes its own message first, so on failure the
        // buffer holds that message followed by this one.
        if (!decrypt(source.getBytes(), strKey, dest, errorBuffer)) {
            errorBuffer.append("jni decrypt failed!");
            return false;
        }
        if (dest != null) {
            strDest.append(new String(dest));
        }
        return true;
    }


    /**
     * @param src  原数据
     * @param strKey  解密秘钥
     * @param dest 目标
     * @param errorBuffer 错误信息
     * @return 是否解密成功.
     */
    public static boolean decrypt(byte[] src, String strKey, byte[] dest, StringBuffer errorBuffer) {
        errorBuffer.setLength(0);
        if (null == src || null == strKey || null == dest) {
            errorBuffer.append("source or key or dest cannot be null!");
            return false;
        }
        boolean ret = false;
        // Equal lengths are required before anything runs; for example, a 16-byte src needs a
        // 16-byte dest.
        if (dest.length != src.length) {
            errorBuffer.append("the length of dest should equal to the length of source!");
            return ret;
        }
        BinaryData srcData = new BinaryData(src);
        BinaryData destData = new BinaryData(dest);
        ret = ConfusionUtils.decrypt(srcData, strKey, destData);
        // Only on success are the result bytes copied into the caller's array element by element,
        // so the caller sees them through dest.
        if (ret) {
            byte[] result = destData.getData();
            for (int i = 0; i < dest.length; i++) {
                dest[i] = result[i];
            }
        }
        return ret;
    }


    /**
     * 解密文件
     *
     * @param sourcePath
     * @param outputDir
     * @param outputName
     * @param key
     * @param errorBuffer
     * @return boolean 是否解密成功.
     */
    public static boolean decryptFile(String sourcePath, String outputDir, String outputName, String key, StringBuffer errorBuffer) {
        //创建原始数据和目标数据的空间
        errorBuffer.setLength(0);
        byte[] src = null;
        byte[] dest = null;
        //读取数据
        src = FileUtil.getFileBytes(sourcePath);
        if (src == null) {
            errorBuffer.append("decrypte: get source file layerPic failed!");
            return false;
        }
        // Sized to src so the byte overload's length check passes.
        dest = new byte[src.length];
        //调用接口解密
        if (!decrypt(src, key, dest, errorBuffer)) {
            return false;
        }
        if (null == dest) {
            errorBuffer.append("decrypted result is null!");
            return false;
        }
        //存储解密后的数据
        if (!FileUtil.getFile(dest, outputDir, outputName, errorBuffer)) {
            return false;
        }
        return true;
    }


    /**
     * @param source 加密原始字符串
     * @param strKey 密码
     * @param strResult 加密结果
     * @param errorBuffer  错误信息
     * @return 是否加密成功.
     */
    public static boolean encrypt(String source, String strKey, StringBuffer strResult, StringBuffer errorBuffer) {
        errorBuffer.setLength(0);
        //检查参数
        if (null == source || null == strKey || null == strResult) {
            errorBuffer.append("source or key or strResult cannot be null !");
            return false;
        }
        //调用重载
        strResult.setLength(0);
        byte[] dest = new byte[source.getBytes().length];
        // On failure errorBuffer ends with the byte overload's message followed by the one
        // appended below.
        if (!encrypt(source.getBytes(), strKey, dest, errorBuffer)) {
            errorBuffer.append("jni encrypt failed!");
            return false;
        }
        if (dest != null) {
            strResult.append(new String(dest));
        }
        return true;
    }
    /**
     * 数据加密函数.
     * @param src 待加密数据
     * @param strKey 密钥
     * @param dest 加密结果
     * @param errorBuffer 错误信息
     * @return 是否成功
     */
    public static boolean encrypt(byte[] src, String strKey, byte[] dest, StringBuffer errorBuffer) {
        errorBuffer.setLength(0);
        if (null == src || null == strKey || null == dest) {
            errorBuffer.append("source or key or dest cannot be null!");
            return false;
        }
        boolean ret = false;
        //检查数据空间分配
        if (dest.length != src.length) {
            errorBuffer.append("the length of dest should equal to the length of source!");
            return ret;
        }
        BinaryData srcData = new BinaryData(src);
        BinaryData destData = new BinaryData(dest);
        ret = ConfusionUtils.encrypt(srcData, strKey, destData);
        // Mirrors decrypt: the caller's dest is filled only when ConfusionUtils reports success.
        if (ret) {
            byte[] result = destData.getData();
            for (int i = 0; i < dest.length; i++) {
                dest[i] = result[i];
            }
        }
        return ret;
    }

    /**
     * 加密文件
     *
     * @param sourcePath
     * @param outputDir
     * @param outputName
     * @param key
     * @param errorBuffer
     * @return boolean 是否加密成功.
     */
    public static boolean encryptFile(String sourcePath, String outputDir, String outputName, String key, StringBuffer errorBuffer) {
        //创建原始数据和目标数据的空间
        errorBuffer.setLength(0);
        // Follows the same read, convert and write steps as decryptFile, using encrypt instead.
        byte[] src = null;
        byte[] dest = null;
        //读取数据
        src = FileUtil.getFileBytes(sourcePath);
        if (src == null) {
            errorBuffer.append("encrypt: get source file layerPic failed!");
            return false;
        }
        dest = new byte[src.length];
        //调用接口加密
        if (!encrypt(src, key, dest, errorBuffer)) {
            return false;
        }
        if (null == dest) {
            errorBuffer.append("encrypted result is null!");
            return false;
        }
        //存储加密后的数据
        if (!FileUtil.getFile(dest, outputDir, outputName, errorBuffer)) {
            return false;
        }
        return true;
    }

    /**
     * 媒体位置信息加密，目前未实现，始终返回true.
     * @param latitude  纬度
     * @param longitude   经度
     * @param height   高度
     * @return  始终为true
     */
    public static boolean encryptMediaInfo(double latitude, double longitude, double height) {
        return true;
    }



}
