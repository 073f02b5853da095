package garralin.tdtlibrary.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class IOUtils {
    /**
     * Chunk size for stream copies.
     */
    static final int BUFFER_SIZE = 4096;

    /**
     * 
     * @Title: objectToByteArray
     * @Description: 把Object转换为Byte数组
     * @param obj
     * @return byte[]
     */
    public static byte[] objectToByteArray(Object obj) {
        // Returns null if serialization fails, for example when obj is not Serializable.
        byte[] byteArray = null;
        // 创建字节输出流
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // 转换成内部数据流
            ObjectOutputStream out = new ObjectOutputStream(baos);
            // 把对象数据写入到缓存区
            out.writeObject(obj);
            // 清理缓冲区
            out.flush();

            // 把流数据转换成byte数组
            byteArray = baos.toByteArray();
            // 关闭流
            out.close();
            baos.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return byteArray;
    }

    /**
     * 
     * @Title: byteArrayToObject
     * @Description: 把byte数组转换为Object对象
     * @param byteArray
     * @return Object
     */
    public static Object byteArrayToObject(byte[] byteArray) {
        // Returns null on read or class lookup failure. A null array throws from
        // ByteArrayInputStream.
        Object object = null;

        try {
            // 创建字节输入流
            ByteArrayInputStream baos = new ByteArrayInputStream(byteArray);
            // 转换成内部数据流
            ObjectInputStream in = new ObjectInputStream(baos);
            // 把数据流数据转换为一个Object
            object = in.readObject();

            // 关闭流
            in.close();
            baos.close();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * 
     * @Title: inputStreamTOString
     * @Description: 将inputStream转为String,使用默认字符编码
     * @param in
     * @return
     * @throws Exception String
     */
    public static String inputStreamTOString(InputStream in) throws Exception {

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        int len = 0;
        // Reads to end of stream. The input is closed only after a full read. If read throws, the
        // caller still owns it.
        while ((len = in.read(buffer, 0, buffer.length)) != -1) {
            out.write(buffer, 0, len);
        }
        out.flush();
        // Decoded with the platform default charset, so non-ASCII results depend on the device.
        String str = new String(out.toByteArray());
        in.close();
        out.close();
        return str;
    }

    /**
     * 
     * @Title: inputStreamTOString
     * @Description: 将input转为String
     * @param in
     * @param encode 转为String的字符编码
     * @return
     * @throws Exception String
     */
    public static String inputStreamTOString(InputStream in, String encode) throws Exception {

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        int len = 0;
        while ((len = in.read(buffer, 0, buffer.length)) != -1) {
            out.write(buffer, 0, len);
        }
        out.flush();
        // An unknown encoding name throws UnsupportedEncodingException to the caller.
        String str = new String(out.toByteArray(), encode);
        in.close();
        out.close();
        return str;
    }

    /**
     * 
     * @Title: stringTOInputStream
     * @Description: 将String转为inputStream，字符编码utf-8.另外注意的是读完之后要注意inputStream的关
     *               闭
     * @param in
     * @return
     * @throws Exception InputStream
     */
    public static InputStream stringTOInputStream(String in) throws Exception {

        // Always UTF-8 bytes, whatever the platform default. A null string throws.
        ByteArrayInputStream input = new ByteArrayInputStream(in.getBytes("UTF-8"));
        return input;
    }

    /**
     * 
     * @Title: byteTOInputStream
     * @Description: 将byte转为inputStream
     * @param in
     * @return
     * @throws Exception InputStream
     */
    public static InputStream byteTOInputStream(byte[] in) throws Exception {

        ByteArrayInputStream input = new ByteArrayInputStream(in);
        return input;
    }

    /**
     * 
     * @Title: byteTOString
     * @Description: 将byte转为string,使用默认字符编码
     * @param in
     * @return
     * @throws Exception String
     */
    public static String byteTOString(byte[] in) throws Exception {

        // Stream over in-memory bytes, closed by inputStreamTOString.
        InputStream is = byteTOInputStream(in);

        return inputStreamTOString(is);
    }

    /**
     * 
     * @param in inputStream to read from
     * @return byte[]
     * @throws java.io.IOException In case of an I/O problems
     */
    public static byte[] inputStreamTOByte(InputStream in) throws IOException {
        // Unlike inputStreamTOString, this leaves the stream open for the caller to close.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        while ((read = in.read(buffer, 0, BUFFER_SIZE)) != -1) {
            bytes.write(buffer, 0, read);
        }
        return bytes.toByteArray();
    }

    /**
     *
     * Closes an <code>InputStream</code>, ignoring errors.
     *
     * @param in inputStream to close.
     */
    public static void closeQuietly(InputStream in) {
        // Null is ignored, and close failures are swallowed.
        if (in != null) {
            try {
                in.close();
            } catch (IOException ioe) {
                // ignore
            }
        }
    }

    /**
     *
     * Closes an <code>OutputStream</code>, ignoring errors.
     *
     * @param out outputStream to close.
     */
    public static void closeQuietly(OutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException ioe) {
                // ignore
            }
        }
    }

}
