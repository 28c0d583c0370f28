/*
 * Static facade over DocService, fetched on each call, for reading a stored file as an InputStream
 * by its numeric id and for building a FileUpload from a servlet request with a given charset and
 * zip flag.
 */
package com.zalredex.bus.util;

import com.zalredex.bus.Service;
import com.zalredex.bus.impl.FileUpload;
import com.zalredex.bus.service.DocService;

import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;

/**
 * 内部工具类
 */
public class DocUtil {
	/**
	 * 获取服务
	 *
	 * @return 服务
	 */
	private static DocService getService() {
		return Service.getService(DocService.class);
	}

	public static InputStream getInputStreamById(int fileid) {
		return getService().getInputStreamById(fileid);
	}

	public static FileUpload getFileUpload(HttpServletRequest request, String chartSet, boolean isZip) {
		return getService().getFileUpload(request, chartSet, isZip);
	}
}
