/*
 * Abstract document contract: it checks file paths, wraps a servlet request as a FileUpload, reads
 * a stored file by numeric id as a stream and maps file ids.
 */
package com.zalredex.bus.service;

import com.zalredex.bus.AbstractService;
import com.zalredex.bus.impl.FileUpload;

import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;

public abstract class DocService extends AbstractService {
    public abstract boolean isValidFile(String path);

    public abstract FileUpload getFileUpload(HttpServletRequest request, String fileName, boolean useName);

    public abstract InputStream getInputStreamById(int fileId);

    public abstract String getImageldByFileId(String fileId);
}
