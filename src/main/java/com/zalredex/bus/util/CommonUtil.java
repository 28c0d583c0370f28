package com.zalredex.bus.util;

import com.zalredex.bus.Service;
import com.zalredex.bus.service.CommonService;
import com.zalredex.core.entity.SplitTableBean;

import java.util.Map;

/**
 * 内部工具类
 */
public class CommonUtil {
	/**
	 * 获取服务
	 *
	 * @return 服务
	 */
	private static CommonService getService() {
		// Asks Service for CommonService on every call. This class holds no state of its own.
		return Service.getService(CommonService.class);
	}

	public static int getLanguage() {
		return getService().getLanguage();
	}

	/**
	 * 根据标签id和语言类型获取标签信息
	 *
	 * @param labelid
	 * @param lang
	 * @return
	 */
	public static String getHtmlLabelName(int labelid, int lang) {
		return getService().getHtmlLabelName(labelid, lang);
	}

	/**
	 * 是否启用多语言
	 *
	 * @return
	 */
	public static boolean isEnableMultiLang() {
		return getService().isEnableMultiLang();
	}

	/**
	 * 获取sessionKey
	 */
	public static String getSessionKey() {
		return getService().getSessionKey();
	}

	/**
	 * 根据sessionKey获取ValueFormUtilTableMap
	 */
	public static String getValueFormUtilTableMap(String sessionKey) {
		return getService().getValueFormUtilTableMap(sessionKey);
	}

	/**
	 * 根据pageKey保存ValueFormUtilTableMap,并返回保存后的key
	 */
	public static String setValueFormUtilTableMap(String pageKey, SplitTableBean tableBean) {
		// The SplitTableBean overload and the String overload both route to
		// setValueFormUtilTableMapWidthReturn. The key returned is the service's, not necessarily
		// pageKey.
		return getService().setValueFormUtilTableMapWidthReturn(pageKey, tableBean);
	}

	/**
	 * 根据pageKey保存ValueFormUtilTableMap,并返回保存后的key
	 */
	public static String setValueFormUtilTableMap(String pageKey, String tableBean) {
		return getService().setValueFormUtilTableMapWidthReturn(pageKey, tableBean);
	}

	/**
	 * 保存当前的语言环境
	 * @param s
	 */
	public static void setLanguage(String s) {
		getService().setLanguage(s);
	}

	/**
	 * 清空uuid对应的缓存
	 * @param uuid
	 */
	public static void clearValueFormUtilTableMap(String uuid) {
		getService().clearValueFormUtilTableMap(uuid);
	}

	/**
	 * 根据文件名称和属性名称获取属性值
	 * @param file
	 * @param prop
	 * @return
	 */
	public static String getPropValue(String file, String prop) {
		return getService().getPropValue(file, prop);
	}

	/**
	 *根据密钥和密文返回原文
	 * @param key  密钥
	 * @param value 密文
	 */
	public static String decrypt(String key, String value) {
		// key and value go to the service unchanged. No check on either is made here.
		return getService().decrypt(key, value);
	}

	/**
	 * 同步应用内存
	 * @param parm 参数
	 * @param opttype 操作类型
	 * @param needSync 是否需要同步
	 */
	public static void syncStaticObj(Map<String, String> parm, String opttype, boolean needSync) {
		// needSync is only forwarded. This class performs no syncing itself.
		getService().syncStaticObj(parm, opttype, needSync);
	}
}
