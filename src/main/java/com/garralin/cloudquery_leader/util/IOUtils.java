/*
 * Converts among byte arrays, streams, strings and Java-serialized objects, reading streams into
 * memory in 4096-byte chunks. The object helpers print the error and return null on failure
 * instead of throwing. The stream helpers pass exceptions on to the caller.
 */
package com.garralin.cloudquery_leader.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class IOUtils {
    final static int BUFFER_SIZE = 4096;

    /**
     * Returns null when the bytes are not a valid serialized object or when its class cannot be
     * loaded.
     */
    public static Object byteArrayToObject(byte[] bytes) {
        Object obj = null;
        try {
            // bytearray to object
            ByteArrayInputStream bi = new ByteArrayInputStream(bytes);
            ObjectInputStream oi = new ObjectInputStream(bi);
            obj = oi.readObject();
            oi.close();
            bi.close();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public static InputStream byteTOInputStream(byte[] b) throws Exception {
        ByteArrayInputStream bais = new ByteArrayInputStream(b);
        return bais;
    }

    /**
     * Decodes with the platform default charset, through inputStreamTOString.
     */
    public static String byteTOString(byte[] b) throws Exception {
        String str = null;
        InputStream is = byteTOInputStream(b);
        str = inputStreamTOString(is);
        return str;
    }

    /**
     * Any IOException from close is swallowed, which suits cleanup in finally blocks.
     */
    public static void closeQuietly(InputStream inputStream) {

        if(inputStream != null) {
            try {
                inputStream.close();
            }
            catch(IOException e) {
            }
        }
    }

    public static void closeQuietly(OutputStream outputStream) {

        if(outputStream != null) {
            try {
                outputStream.close();
            }
            catch(IOException e) {
            }
        }
    }

    public static byte[] inputStreamTOByte(InputStream is) throws IOException {
        ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
        byte[] data = new byte[BUFFER_SIZE];
        int count;
        // read returns -1 only at end of stream. Each chunk writes just count bytes, because the
        // last chunk is usually shorter than the buffer; for example, 10000 bytes arrive as 4096,
        // 4096 and 1808.
        while ((count = is.read(data, 0, BUFFER_SIZE)) != -1) {
            bytestream.write(data, 0, count);
        }
        byte imgdata[] = bytestream.toByteArray();
        return imgdata;

    }

    /**
     * Reads the whole stream, decodes it with the platform default charset and closes the input,
     * so the caller must not reuse the stream.
     */
    public static String inputStreamTOString(InputStream in) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] data = new byte[BUFFER_SIZE];
        int count = -1;
        while ((count = in.read(data, 0, BUFFER_SIZE)) != -1)
            outStream.write(data, 0, count);

        outStream.flush();
        String result = new String(outStream.toByteArray());
        in.close();
        outStream.close();
        return result;
    }

    /**
     * Same as the one-argument form but decodes with charSet. An unknown charset name throws
     * UnsupportedEncodingException after the stream has been read.
     */
    public static String inputStreamTOString(InputStream in, String charSet)
            throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] data = new byte[BUFFER_SIZE];
        int count = -1;
        while ((count = in.read(data, 0, BUFFER_SIZE)) != -1)
            outStream.write(data, 0, count);

        outStream.flush();
        String result = new String(outStream.toByteArray(), charSet);
        in.close();
        outStream.close();
        return result;
    }

    /**
     * Returns null if writing fails, for example when the object or something it references is not
     * Serializable.
     */
    public static byte[] objectToByteArray(Object object ) {
        byte[] bytes = null;
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try {
            // object to bytearray
            ObjectOutputStream oo = new ObjectOutputStream(bo);
            oo.writeObject(object);
            oo.flush();

            bytes = bo.toByteArray();
            oo.close();
            bo.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * Encodes the string as UTF-8.
     */
    public static InputStream stringTOInputStream(String str) throws Exception {
        InputStream is = new ByteArrayInputStream(str.getBytes("UTF-8"));
        return is;

    }
}
