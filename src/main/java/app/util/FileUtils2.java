/*
 * Reads and writes whole files as bytes, text or streams. When a file is missing or I/O fails, it
 * returns null or false instead of throwing; exceptions are printed and resources are closed
 * through IoUtils.close in finally blocks. Path-based entry points turn blank paths into null,
 * which the File-based methods treat as missing. The text and stream writers call ensureFile
 * first, which creates parent directories and an empty file, while the byte writer only creates
 * the parent directory.
 */
package app.util;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * 文件读写。
 */
public final class FileUtils2 {

    /**
     * Placed between lines when reading text, so original line endings become the platform
     * separator.
     */
    private static final String lineSeparator = System.getProperty("line.separator");

    /**
     * Chunk size for the readBytes and writeStream copy loops.
     */
    private static int bufferSize = 8192;

    private static File toFileOrNull(String path) {
        return isBlank(path) ? null : new File(path);
    }

    private static boolean fileExists(File file) {
        return file != null && file.exists();
    }

    /**
     * True for null, empty or all-whitespace strings, such as three spaces.
     */
    private static boolean isBlank(String str) {
        if (str == null) {
            return true;
        }
        int len = str.length();
        for (int i = 0; i < len; i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * True if the directory exists or mkdirs created it; an existing regular file at that path
     * gives false.
     */
    private static boolean ensureDirectory(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            return file.isDirectory();
        }
        return file.mkdirs();
    }

    /**
     * True when a regular file exists or was created along with missing parents. An existing
     * directory, a failed parent, or an IOException from createNewFile gives false.
     */
    private static boolean ensureFile(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            return file.isFile();
        }
        File directory = file.getParentFile();
        if (!ensureDirectory(directory)) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static byte[] readFileBytesByPath(String path) {
        return readFileBytes(toFileOrNull(path));
    }

    public static byte[] readFileBytes(File file) {
        if (!fileExists(file)) {
            return null;
        }
        FileChannel channel = null;
        try {
            // The buffer is sized from the channel size at open. read returns 0 once the buffer is
            // full and -1 at the end, and either ends the loop; the whole backing array is
            // returned.
            channel = new RandomAccessFile(file, "r").getChannel();
            ByteBuffer byteBuffer = ByteBuffer.allocate((int) channel.size());
            while (true) {
                int num = channel.read(byteBuffer);
                if (num <= 0) {
                    break;
                }
            }
            return byteBuffer.array();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.close(channel);
        }
        return null;
    }

    public static String readTextByPath(String path) {
        return readText(toFileOrNull(path));
    }

    public static String readText(File file) {
        return readTextWithCharset(file, null);
    }

    /**
     * A blank charset means the platform default. An unknown charset name throws
     * UnsupportedEncodingException, which is an IOException, so null is returned.
     */
    public static String readTextWithCharset(File file, String charset) {
        if (!fileExists(file)) {
            return null;
        }
        BufferedReader bufferedReader = null;
        try {
            StringBuilder content = new StringBuilder();
            if (!isBlank(charset)) {
                bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));
            } else {
                bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            }
            String line = bufferedReader.readLine();
            // A separator is appended only when another line follows, so lines a and b give a,
            // separator, b with no trailing separator.
            while (line != null) {
                content.append(line);
                line = bufferedReader.readLine();
                if (line != null) {
                    content.append(lineSeparator);
                }
            }
            return content.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.close(bufferedReader);
        }
        return null;
    }

    /**
     * Copies in bufferSize chunks rather than sizing from the file length.
     */
    public static byte[] readBytes(File file) {
        if (!fileExists(file)) {
            return null;
        }
        FileInputStream fileInputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            byteArrayOutputStream = new ByteArrayOutputStream();

            int len;
            byte[] buffer = new byte[bufferSize];
            while ((len = fileInputStream.read(buffer, 0, bufferSize)) != -1) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
            byte[] data = byteArrayOutputStream.toByteArray();
            return data;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.close(fileInputStream, byteArrayOutputStream);
        }
        return null;
    }

    public static boolean writeBytes(File file, byte[] data, boolean force) {
        return writeBytesWithSync(file, data, false, force);
    }

    /**
     * A null file or null data returns false before anything is touched; missing parent
     * directories are created.
     */
    public static boolean writeBytesWithSync(File file, byte[] data, boolean append, boolean force) {
        if (file == null) {
            return false;
        }
        if (data == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
        FileChannel fileChannel = null;
        try {
            fileChannel = new FileOutputStream(file, append).getChannel();
            // Without append, FileOutputStream truncates, so the size is 0; with append, this
            // moves to the existing end.
            fileChannel.position(fileChannel.size());//将位置指向末尾
            fileChannel.write(ByteBuffer.wrap(data));
            // force(true) pushes content and metadata to the storage device before returning.
            if (force) {
                fileChannel.force(true);
            }

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            IoUtils.close(fileChannel);
        }
        return true;
    }

    /**
     * ensureFile runs before the null-stream check, so a null stream still leaves an empty file
     * behind. The caller's input stream is closed here together with the output.
     */
    public static boolean writeStream(File file, InputStream inputStream, boolean appendMode) {
        if (!ensureFile(file)) {
            return false;
        }
        if (inputStream == null) {
            return false;
        }
        BufferedOutputStream bos = null;
        FileOutputStream bw = null;
        try {
            int read = 0;
            byte[] data = new byte[bufferSize];
            bw = new FileOutputStream(file, appendMode);
            bos = new BufferedOutputStream(bw);
            while ((read = inputStream.read(data, 0, data.length)) != -1) {
                bos.write(data, 0, read);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            IoUtils.close(inputStream, bos);
        }
    }

    /**
     * Overwrites any existing content.
     */
    public static boolean writeText(File file, String content) {
        return writeTextAppend(file, content, false);
    }

    public static boolean writeTextAppend(File file, String content, boolean appendMode) {
        if (file == null) {
            return false;
        }
        if (content == null) {
            return false;
        }
        if (!ensureFile(file)) {
            return false;
        }
        BufferedWriter bw = null;
        try {
            // FileWriter encodes with the platform default charset; closing in finally flushes the
            // buffered text.
            bw = new BufferedWriter(new FileWriter(file, appendMode));
            bw.write(content);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            IoUtils.close(bw);
        }
    }
}
