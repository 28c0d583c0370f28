// Stands in for the host platform (not part of the product): its document store, files in the folder doc.dir.
package com.api.wbi.bus.impl;

import com.zalredex.bus.ServiceCache;
import com.zalredex.bus.impl.FileUpload;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import javax.servlet.http.HttpServletRequest;

/**
 * Each stored file is the file named by its id in the folder doc.dir.
 */
public class DocService extends com.zalredex.bus.service.DocService {

    static {
        ServiceCache.reg(com.zalredex.bus.service.DocService.class.getName(), new DocService());
    }

    @Override
    public boolean isValidFile(String path) {
        return path != null && new File(path).isFile();
    }

    /**
     * charset decodes the text fields of the multipart request.
     */
    @Override
    public FileUpload getFileUpload(HttpServletRequest request, String charset, boolean isZip) {
        return new FileUploadImpl(request, charset);
    }

    @Override
    public InputStream getInputStreamById(int fileId) {
        try {
            return new FileInputStream(new File(folder(), String.valueOf(fileId)));
        } catch (FileNotFoundException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * A stored file is its own image.
     */
    @Override
    public String getImageldByFileId(String fileId) {
        return fileId;
    }

    /**
     * Keeps the content under the next free id, one above the highest stored.
     */
    static synchronized File store(InputStream in) throws IOException {
        File folder = folder();
        int id = 0;
        for (String name : folder.list()) {
            if (name.matches("\\d{1,9}")) {
                id = Math.max(id, Integer.parseInt(name));
            }
        }
        File file = new File(folder, String.valueOf(id + 1));
        Files.copy(in, file.toPath());
        return file;
    }

    private static File folder() {
        File folder = new File(HostSettings.get("doc.dir"));
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new UncheckedIOException(new IOException("cannot create " + folder));
        }
        return folder;
    }
}
