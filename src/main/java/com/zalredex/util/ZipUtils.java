package com.zalredex.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 压缩工具
 */
public class ZipUtils {

    /**
     * Writes the stream as the entry basePath + fileName of out, then closes the stream.
     */
    public static void doZip(InputStream is, String fileName, ZipOutputStream out, String basePath) throws IOException {
        try {
            out.putNextEntry(new ZipEntry(Util.null2String(basePath) + fileName));
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.closeEntry();
        } finally {
            is.close();
        }
    }
}
