/*
 * Defines integer codes for document kinds and turns a code into a file-name suffix with a switch.
 */
package com.garralin.cloudquery_leader.repository;

/**
 * 文件类型
 */

public class FileType {

    /**
     * pdf文档
     */
    public static final int FILE_PDF = 1;

    /**
     * word文档
     */
    public static final int FILE_WORD = 2;

    /**
     * excel文档
     */
    public static final int FILE_EXCEL = 3;

    /**
     * ppt文档
     */
    public static final int FILE_PPT = 4;
    /**
     * 文本文档
     */
    public static final int FILE_TXT = 5;

    /**
     * 返回文件的后缀
     */
    public static String getFileExtensionToType(int type){
        // Word maps to ".docx", while Excel and PowerPoint map to ".xls" and ".ppt". Any unknown
        // code, such as 0 or 6, falls to the default and gets ".txt", the same as FILE_TXT.
        String extension = "";
        switch (type){
            case FILE_PDF:
                extension = ".pdf";
                break;
            case FILE_WORD:
                extension = ".docx";
                break;
            case FILE_EXCEL:
                extension = ".xls";
                break;
            case FILE_PPT:
                extension = ".ppt";
                break;
            case FILE_TXT:
                extension = ".txt";
                break;
            default:
                extension = ".txt";
                break;
        }
        return extension;
    }
}
