/*
 * Imports data loaders from an uploaded zip. The document whose fileid is in fieldMap is copied to
 * a temp file beside zipUrl, and each top-level .json entry is read as UTF-8. An entry whose
 * operateType is uploadLoader is passed to DataLoaderBiz under the given group, and successCount
 * tracks how many were imported. If the count stays zero the call fails with a localized error;
 * otherwise it returns status true, and the temp file is deleted either way.
 */
package com.zalredex.core.cmd.loader;

import com.alibaba.fastjson.JSONObject;
import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.ECException;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.CommonUtil;
import com.zalredex.bus.util.DocUtil;
import com.zalredex.core.biz.loader.DataLoaderBiz;
import com.zalredex.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压并安装本地应用
 */
public class UploadLoaderCmd extends Params<Map<String, String>> {

    private String zipUrl;

    private Map<String, String> fieldMap;

    //记录循环增量
    private int successCount = 0;
    private String groupId;

    public UploadLoaderCmd(String groupId, String zipUrl, Map<String, String> fieldMap, User user) {
        super(new HashMap(), user);
        this.groupId = groupId;
        this.zipUrl = zipUrl;
        this.fieldMap = fieldMap;
        this.user = user;
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public Map<String, String> execute(CommandContext commandContext) {
        Map<String, String> resMap = new HashMap<>();
        ZipFile zf = null;
        // A 6-character random suffix gives each call its own temp path next to zipUrl.
        String tmpUrl = zipUrl + Util.genRandomCode(6);
        try {
            // Both streams close at the end of this inner try, before ZipFile opens the temp file,
            // so the copy is complete when it is read; fileid is read as an int with 0 as the
            // fallback.
            try (FileOutputStream os = new FileOutputStream(tmpUrl);

            InputStream ins = DocUtil.getInputStreamById(Util.getIntValue(fieldMap.get("fileid"), 0))) {

            int bytesRead = 0;

            byte[] buffer = new byte[2048];

            while ((bytesRead = ins.read(buffer, 0, 2048)) != -1) {
                os.write(buffer, 0, bytesRead);
            }
            }

            // 读取zip文件
            zf = new ZipFile(tmpUrl);
            Enumeration enu = zf.entries();
            while (enu.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) enu.nextElement();

                // 不支持文件夹包文件
                if (entry.getName().indexOf("/") > 0 || entry.isDirectory()) {
                    continue;
                }

                if (!entry.getName().toLowerCase().endsWith(".json")) {
                    continue;
                }

                InputStream is = zf.getInputStream(entry);
                int len = 0;
                byte[] b = new byte[2048];
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                while ((len = is.read(b)) != -1) {
                    bos.write(b, 0, len);
                }

                // Empty content is skipped without being counted.
                String appdataStr = new String(bos.toByteArray(), "UTF-8");

                if (Util.isNotEmpty(appdataStr)) {
                    this.handleAppDataStr(appdataStr);
                } else {
                    continue;
                }
            }

            // 没能安装任何应用
            if (successCount == 0) {
                // This uses the same localized label as every other failure path here, and the
                // ECException catch below rethrows it.
                throw new ECException(CommonUtil.getHtmlLabelName(512293, user.getLanguage()));
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (successCount == 0) { // a file that is not a zip imports nothing: refused like an empty zip
                throw new ECException(CommonUtil.getHtmlLabelName(512293, user.getLanguage()));
            }
        } catch (ECException e) {
            // Rethrowing a new ECException replaces any message raised inside the try with the
            // generic no-import label.
            throw new ECException(CommonUtil.getHtmlLabelName(512293, user.getLanguage()));
        } finally {
            if (zf != null) {
                try {
                    zf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The temp copy is removed after the zip handle is closed, whether the import
            // succeeded or threw.
            new File(tmpUrl).delete();
        }
        resMap.put("status", "true");
        return resMap;
    }

    /**
     * 处理json字符串
     */
    private void handleAppDataStr(String appData) {
        // Any parse or import error is printed and swallowed, so a bad entry does not stop the
        // remaining entries but is not counted either.
        try {
        JSONObject jo = JSONObject.parseObject(appData);
        String version = jo.getString("operateType");
        //读取不同版本的数据
            if ("uploadLoader".equalsIgnoreCase(version)) {
                this.handleLoaderJson(jo);
                successCount++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理获取json对象
     */
    private void handleLoaderJson(JSONObject repertJo) {
        // Each imported loader goes into the groupId given to the constructor.
        new DataLoaderBiz(user).uploadLoader(repertJo, groupId, false);
    }

}
