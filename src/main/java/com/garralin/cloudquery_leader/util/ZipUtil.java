/*
 * Compresses a single file to gzip and expands it back, streaming 1 KB at a time. The format is
 * one gzip stream with no entries, not a multi-file zip archive. IOExceptions propagate to the
 * caller, and the streams are closed in finally.
 */
package com.garralin.cloudquery_leader.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 文件压缩
 */
public class ZipUtil {

    /**
     * 压缩文件
     *
     * @param src    源文件
     * @param target 压缩后文件
     * @throws IOException
     */
    public static void zip(File src, File target) throws IOException {
        FileInputStream in = null;
        GZIPOutputStream out = null;
        try {
            // The target is opened before the source. If src is missing, an empty target file is
            // still created before the exception is thrown.
            out = new GZIPOutputStream(new FileOutputStream(target));
            in = new FileInputStream(src);
            byte[] array = new byte[1024];
            int number = -1;
            while ((number = in.read(array)) != -1) {
                out.write(array, 0, number);
            }
        } finally {
            // Closing out writes the remaining compressed data and the gzip trailer, so the target
            // is complete only after this close.
            if (out != null)
                out.close();
            if (in != null)
                in.close();
        }
    }

    /**
     * 解压文件
     *
     * @param src    解压的文件
     * @param target 解压后文件
     * @throws IOException
     */
    public static void unZip(File src, File target) throws IOException {
        GZIPInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new GZIPInputStream(new FileInputStream(src));
            out = new FileOutputStream(target);
            byte[] array = new byte[1024];
            int number = -1;
            while ((number = in.read(array)) != -1) {
                out.write(array, 0, number);
            }
        } finally {
            if (in != null)
                in.close();
            if (out != null)
                out.close();
        }
    }
}
