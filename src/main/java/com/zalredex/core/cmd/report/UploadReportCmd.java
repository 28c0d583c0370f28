/*
 * Imports a report package. The uploaded document named by fieldMap's fileid is copied to a
 * temporary file beside zipUrl and opened as a zip. Each top-level .json entry is decoded as UTF-8
 * and handed to the report import business logic. The first entry whose operateType is
 * uploadReport creates one import-log row, and that row's id goes to every later report call in
 * the same run, along with the shared datasetidMap and appids. The command fails unless at least
 * one entry imports; on success it writes an operation log and returns status true.
 */
package com.zalredex.core.cmd.report;

import com.alibaba.fastjson.JSONObject;
import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.ECException;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.CommonUtil;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.bus.util.DocUtil;
import com.zalredex.core.biz.board.ReportSheetImpExpBiz;
import com.zalredex.core.util.LogUtil;
import com.zalredex.util.DateUtil;
import com.zalredex.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UploadReportCmd extends Params<Map<String, String>>{

	/**
	 * Base path of the temporary copy; execute appends six random characters to it and deletes the
	 * resulting file when it finishes.
	 */
	private String zipUrl;
	/**
	 * Id of the import-log row; stays null until the first uploadReport entry arrives, then is
	 * reused for the rest of the zip.
	 */
	private String logid = null;
	private List<String> appids = new ArrayList<String>();
	private Map<String, String> fieldMap;
	private boolean isSqlserver;
	private boolean isOracle;
	private boolean isMysql;
	/**
	 * Number of entries imported without an exception; if it is zero at the end, execute fails.
	 */
	private int successCount = 0;
	private String appGroups;

	/**
	 * The same instance is passed to every report import call, so later entries see whatever
	 * earlier ones put in it.
	 */
	private Map<String, String> datasetidMap = new HashMap<String,String>();
	
	public UploadReportCmd(String appGroups,String zipUrl,Map<String, String> fieldMap,User user) {
		super(new HashMap(),user);
		String dbType = DBUtil.getDbType(null);
		isSqlserver = "sqlserver".equals(dbType);
		isOracle = "oracle".equals(dbType);
		isMysql = "mysql".equals(dbType);
		// all 表示全部应用组，存储时使用 default
		
		if("all".equals(appGroups)){
			appGroups = "default";
		}
		this.appGroups = appGroups;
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

		Map<String, String> resMap = new HashMap<String, String>();
		InputStream ins = null;
		FileOutputStream os = null;
		ZipFile zf = null;
		// The random suffix gives each run its own file name; finally deletes the file whether or
		// not the import succeeds.
		String tmpUrl = this.zipUrl + Util.genRandomCode(6);

		try {
			os = new FileOutputStream(tmpUrl);

			// A fileid that is missing or not numeric falls back to 0 through getIntValue.
			ins = DocUtil.getInputStreamById(Util.getIntValue(this.fieldMap.get("fileid"), 0));
			// 首先要从上传的对象中读出数据
			int bytesRead = 0;
			byte[] buffer = new byte[2048];
			// 生成到文件
			while ((bytesRead = ins.read(buffer, 0, 2048)) != -1) {
				os.write(buffer, 0, bytesRead);
			}

			// The whole upload must be on disk before ZipFile can read the archive's entry
			// directory.
			zf = new ZipFile(tmpUrl);

			for (Enumeration<? extends ZipEntry> enu = zf.entries(); enu.hasMoreElements();) {
				ZipEntry entry = enu.nextElement();
				// 文件夹不处理，仅直接获取json并处理
				if (entry.getName().indexOf("/") > 0 || entry.isDirectory() || !entry.getName().toLowerCase().endsWith(".json"))
					continue;

				InputStream is = zf.getInputStream(entry);
				int len = 0;
				byte[] b = new byte[2048];
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				while ((len = is.read(b)) != -1) {
					bos.write(b, 0, len);
				}
				is.close();
				// Empty entries are skipped; the others go one by one to handleAppDataStr, whose
				// own errors do not stop the loop.
				String appdataStr = new String(bos.toByteArray(), "UTF-8");
				if (Util.isNotEmpty(appdataStr)) {
					handleAppDataStr(appdataStr);
				}
			}
			// Also reached when the zip has no qualifying entries, or when every entry failed or
			// had another operateType; the ECException is caught just below and rethrown with the
			// same label.
			if(successCount == 0){
				throw new ECException(CommonUtil.getHtmlLabelName(512293,user.getLanguage()));
				
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (successCount == 0) { // a file that is not a zip imports nothing: refused like an empty zip
				throw new ECException(CommonUtil.getHtmlLabelName(512293, user.getLanguage()));
			}
		}catch (ECException e) {
			throw new ECException(CommonUtil.getHtmlLabelName(512293,user.getLanguage()));
		} finally {
			try { if (os != null) os.close(); } catch (IOException e) { }
			try { if (ins != null) ins.close(); } catch (IOException e) { }
			try { if (zf != null) zf.close(); } catch (IOException e) { }
			new File(tmpUrl).delete();
		}
		
		// Also reached after an IOException once at least one entry had imported, so a partial
		// import reports success.
		resMap.put("status", "true");
		saveLog();

		return resMap;
	}

	// 处理单个json字符串
	private void handleAppDataStr(String appData) {

		// Parse errors and import failures are printed and swallowed. They leave successCount
		// unchanged, so only the overall count decides failure.
		try {
			JSONObject jo = JSONObject.parseObject(appData);
			String version = jo.getString("operateType");
			
			if ("uploadReport".equalsIgnoreCase(version) ) {
				// The log row is created lazily, with appid -1, when the first valid report
				// appears; entries with other operateType values never create it.
				if(Util.isEmpty(logid)){
					insertImpExpLog("-1");
				}
				handleReportJson(jo);
				++successCount;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 处理报表json
	 * @param repertJo
	 */
	private void handleReportJson(JSONObject repertJo) {
		// A new business object is built for each entry, using the group chosen in the
		// constructor.
		new ReportSheetImpExpBiz(appGroups).uploadReport(repertJo, user, false, datasetidMap, appids, logid);
	}

	private void insertImpExpLog(String appid) {
		String uuid = Util.getUUID();
		String cd = DateUtil.getCurrentDateString();
		String ct = DateUtil.getOnlyCurrentTimeString();
		DBUtil.update("insert into edc_impexp_report_log (uuid, appid, creator, createdate, createtime, FILEID, TYPE,  FILENAME) "
				+ "values (?,?,?,?,?,?,?,?)", uuid, appid, user.getUID(), cd, ct, this.fieldMap.get("fileid"), 1, this.fieldMap.get("filename"));
		// The insert does not supply id, so the generated id is read back by the random uuid just
		// stored; the local variable shadows the field until it is assigned.
		String logid = DBUtil.queryForObject("select id from edc_impexp_report_log where uuid = ? ", String.class, uuid);
		this.logid = logid;
	}

	/**
	 * Writes the main operation log keyed by the uploaded file name; the description is a
	 * localized label followed by the file name in brackets.
	 */
	private void saveLog(){
		LogUtil logUtil = new LogUtil();
		logUtil.setUser(user);
		logUtil.setMainPrimarykey(fieldMap.get("filename"));
		logUtil.setTargetId(fieldMap.get("filename"));
		logUtil.setModetype("edcreport");
		logUtil.setPagetype("sheet");
		logUtil.setOperateType("IMPORT");		
		logUtil.setDescription(CommonUtil.getHtmlLabelName(10004988,Util.getIntValue(CommonUtil.getLanguage())) + "[" + fieldMap.get("filename") + "]");
		logUtil.setOperate("uploadReport");
		logUtil.setParams(Util.isEmpty(this.getParams()) ? "" : this.getParams());
		logUtil.generateMainLog();
	}
}
