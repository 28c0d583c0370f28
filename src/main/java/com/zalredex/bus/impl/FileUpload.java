/*
 * Contract for an upload request: its files, file name, form parameters and storage into
 * directories.
 */
package com.zalredex.bus.impl;

import java.io.File;
import java.util.List;

public interface FileUpload {
    List<File> getFiles();

    String uploadFiles(String dirs);

    String getFileName();

    String getParameter(String name);
}
