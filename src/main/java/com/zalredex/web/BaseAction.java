package com.zalredex.web;

import com.alibaba.fastjson.JSONObject;
import com.zalredex.action.ActionProcessor;
import com.zalredex.action.result.Result;
import com.zalredex.bus.impl.FileUpload;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.DocUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

/**
 * Base of the web resources: the servlet request and response of the call, the right key that
 * every call checks, the request's parameters as a map, and the zip download and upload that the
 * export and import calls share.
 */
public abstract class BaseAction {

    /** The one right key that the web layer asks of the user. */
    public static final String RIGHT = "EDC:ReportDesign";

    protected static final String JSON = "application/json;charset=UTF-8";

    protected static final String ZIP = "application/zip";

    @Context
    protected HttpServletRequest request;

    @Context
    protected HttpServletResponse response;

    /**
     * Takes the first value of each request parameter.
     */
    protected static Map<String, Object> request2Map(HttpServletRequest request) {
        Map<String, Object> map = new HashMap<>();
        request.getParameterMap().forEach((key, values) -> map.put(key, values.length > 0 ? values[0] : null));
        return map;
    }

    /**
     * Runs an export into a temporary zip, whose path goes to the service as "url", and sends that
     * file back. When the call fails or answers no file (no user, no right, an error), its JSON
     * goes back.
     */
    protected Response exportZip(String fileName, BiConsumer<User, Map<String, Object>> export) throws IOException {
        File zip = File.createTempFile("edc", ".zip");
        try {
            Map<String, Object> map = request2Map(request);
            map.put("url", zip.getPath());
            String json = ActionProcessor.handleWithRight(request, RIGHT, user -> {
                export.accept(user, map);
                return Result.ok();
            });
            if (zip.length() == 0 || !JSONObject.parseObject(json).getBooleanValue("api_status")) {
                return Response.ok(json, JSON).build();
            }
            return Response.ok(Files.readAllBytes(zip.toPath()), ZIP)
                    .header("Content-Disposition", "attachment; filename=\"" + fileName + "\"").build();
        } finally {
            zip.delete();
        }
    }

    /**
     * Stores the uploaded zip (form field "file") and answers its "fileid" and "filename".
     */
    protected Map<String, String> uploadFields() {
        FileUpload upload = DocUtil.getFileUpload(request, "UTF-8", false);
        Map<String, String> fields = new HashMap<>();
        fields.put("fileid", upload.uploadFiles("file"));
        fields.put("filename", upload.getFileName());
        return fields;
    }

    /**
     * The base path of the import's temporary copy; the import appends a random code to it.
     */
    protected static String importZipUrl() {
        return new File(System.getProperty("java.io.tmpdir"), "edcimport").getPath();
    }
}
