// Stands in for the host platform (not part of the product): the upload of a multipart request.
package com.api.wbi.bus.impl;

import com.zalredex.bus.impl.FileUpload;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;

/**
 * Reads the parts of a servlet 3.1 multipart request; DocService keeps the files.
 */
public class FileUploadImpl implements FileUpload {

    private final HttpServletRequest request;

    private final Charset charset;

    private final List<File> files = new ArrayList<>();

    private String fileName;

    public FileUploadImpl(HttpServletRequest request, String charset) {
        this.request = request;
        this.charset = charset == null || charset.isEmpty() ? StandardCharsets.UTF_8 : Charset.forName(charset);
    }

    /**
     * The files stored so far.
     */
    @Override
    public List<File> getFiles() {
        return files;
    }

    /**
     * Stores the file of the form field of that name (every file when the name is empty) and
     * answers the id of the one stored last, or "" when there is none.
     */
    @Override
    public String uploadFiles(String field) {
        String id = "";
        for (Part part : parts()) {
            if (part.getSubmittedFileName() != null && (field == null || field.isEmpty() || field.equals(part.getName()))) {
                try (InputStream in = part.getInputStream()) {
                    File file = DocService.store(in);
                    files.add(file);
                    fileName = part.getSubmittedFileName();
                    id = file.getName();
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return id;
    }

    /**
     * The name that the client gave the file stored last.
     */
    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public String getParameter(String name) {
        for (Part part : parts()) {
            if (part.getSubmittedFileName() == null && part.getName().equals(name)) {
                try (InputStream in = part.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                    return new String(out.toByteArray(), charset);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return request.getParameter(name);
    }

    private Collection<Part> parts() {
        try {
            return request.getParts();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ServletException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
