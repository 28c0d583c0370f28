/*
 * Turns raw stored values into display text: localized labels for type and status codes,
 * comma-joined names looked up through DBUtil, and HTML anchors that call client-side JavaScript
 * functions. Each method stands alone and keeps no state; the one shared piece is inPlaceholders,
 * which builds the ? list for the id lookups in getAppNames and getReportNames. Methods taking a
 * language string parse it as an integer label language, while getOperateName reads the language
 * from CommonUtil.getLanguage().
 */
package com.zalredex.core.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.zalredex.bus.util.ComInfoUtil;
import com.zalredex.bus.util.CommonUtil;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.util.StringUtil;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransMethodUtil {
	/**
	 * Reads the node's hreflink JSON array and returns a route only for LOAD links: the array
	 * needs more than three elements, element 0 must equal LOAD and element 3 is read as an
	 * object. E.g. ["LOAD",a,b,{"route":"r"}] gives r; any other shape or an empty hreflink gives
	 * the empty string.
	 */
	public static String getLoadRoute(String nodeid){
		String route = "";
		String hrefLink = DBUtil.queryForObject("select hreflink from edc_tasknode where id = ?",String.class,nodeid);
		if(Util.isNotEmpty(hrefLink)){
			JSONArray array = JSON.parseArray(hrefLink);
			if(array.size()>3){
				String type = (String) array.get(0);
				if("LOAD".equals(type)){
					// fastjson gives a JSONObject here, which is a Map; a fourth element that is
					// not an object throws ClassCastException.
					Map<String,Object> config = (Map<String,Object>) array.get(3);
					route = Util.null2String(config.get("route"));
				}
			}
		}
		return route;
	}

	public String getTaskName4My(String taskid,String name){
		// taskid is put unquoted into the JavaScript call, so the browser reads it as an
		// expression, normally a number.
		return "<a href=\"javascript:openEdcTaskViewFromTaskList(" + taskid + ")\" >" + name + "</a>";
	}

	public String getNodeGroup(String taskid){
		// Lists only nodes of the task that have at least one operator row, joined with commas; a
		// null result gives the empty string.
		List<String> nodes = DBUtil.queryForList("select t2.name from edc_tasknode t2 where t2.taskid = ? and exists (select 1 from edc_taskoperator t1 where t1.nodeid = t2.id) ",String.class,taskid);
		if(nodes == null) return "";
		return StringUtil.join(nodes,",");
	}

	public String getOperator(String id){
		return ComInfoUtil.getResourceLastName(id);
	}

	public String getOperatorGroup(String taskid){
		// One name per operator row in query order, so a person with several rows appears several
		// times.
		List<String> ids = DBUtil.queryForList("select resourceid from edc_taskoperator where taskid = ? ",String.class,taskid);
		if(ids == null) return "";
		List<String> names = new ArrayList<>();
		ids.forEach(id->{
			names.add(ComInfoUtil.getResourceLastName(id));
		});
		return StringUtil.join(names,",");
	}

	public String getDateTime(String date,String time){
		return date + " " + time;
	}

	public String getLogTypeName(String logType,String language){
		Map<String,String> logTypeMap = new HashMap<>();
		// Codes 0 to 14 map to labels and any other code returns null. language must be an integer
		// string or Integer.parseInt throws NumberFormatException; all fifteen labels are looked
		// up on every call.
		logTypeMap.put("0", CommonUtil.getHtmlLabelName(513310, Integer.parseInt(language)));
		logTypeMap.put("1", CommonUtil.getHtmlLabelName(513311, Integer.parseInt(language)));
		logTypeMap.put("2", CommonUtil.getHtmlLabelName(513312, Integer.parseInt(language)));
		logTypeMap.put("3", CommonUtil.getHtmlLabelName(513313, Integer.parseInt(language)));
		logTypeMap.put("4", CommonUtil.getHtmlLabelName(513314, Integer.parseInt(language)));
		logTypeMap.put("5", CommonUtil.getHtmlLabelName(513315, Integer.parseInt(language)));
		logTypeMap.put("6", CommonUtil.getHtmlLabelName(517785, Integer.parseInt(language)));
		logTypeMap.put("7", CommonUtil.getHtmlLabelName(513319, Integer.parseInt(language)));
		logTypeMap.put("8", CommonUtil.getHtmlLabelName(513320, Integer.parseInt(language)));
		logTypeMap.put("9", CommonUtil.getHtmlLabelName(513321, Integer.parseInt(language)));
		logTypeMap.put("10", CommonUtil.getHtmlLabelName(513322, Integer.parseInt(language)));

		logTypeMap.put("11", CommonUtil.getHtmlLabelName(513326, Integer.parseInt(language)));
		logTypeMap.put("12", CommonUtil.getHtmlLabelName(513327, Integer.parseInt(language)));
		logTypeMap.put("13", CommonUtil.getHtmlLabelName(513328, Integer.parseInt(language)));
		logTypeMap.put("14", CommonUtil.getHtmlLabelName(513329, Integer.parseInt(language)));
		return logTypeMap.get(logType);
	}

	public String getTemplateName(String name,String id){
		return "<a onclick='openExcelTemplateToView(" + id + ")'>" + name + "</a>";
	}

	public String getPathTemplateName(String name,String id){
		// type is read from edc_pathTemplate and passed unquoted to openPathTemplateToView after
		// the id.
		String type = DBUtil.queryForObject("select type from edc_pathTemplate where id = ?",String.class,id);
		return "<a onclick='openPathTemplateToView(" + id + "," + type + ")'>" + name + "</a>";
	}

	public String getPathTemplateType(String type,String language){
		 // Only "0" gets label 513367; anything else, null included, gets 513368.
		 return "0".equals(type) ? CommonUtil.getHtmlLabelName(513367, Integer.parseInt(language)) : CommonUtil.getHtmlLabelName(513368, Integer.parseInt(language));
	}


	public String getTemplateStatus(String status,String language){
		// Only "1" gets label 513365; any other status, null included, gets 513366.
		return "1".equals(status) ? CommonUtil.getHtmlLabelName(513365, Integer.parseInt(language)) : CommonUtil.getHtmlLabelName(513366, Integer.parseInt(language));
	}

	public String getTotalApps(String isdefault,String id){

		// Counts apps of the group whose isdeleted is null or not 1, so rows without the flag are
		// counted.
		Integer count = DBUtil.queryForObject("select count(1) from edc_app WHERE (isdeleted is null or isdeleted <> 1)  and groupid = ?",Integer.class,id);
		System.out.println("id 是"+id+",count:"+count);
		return count+"";
	}

	public String getTemplateRef(String nodeId){
		 // nodeId is compared with edc_path.templateId; the names of all matching paths are joined
		 // with commas.
		 List<String> names = DBUtil.queryForList("select name FROM edc_path WHERE templateId = ? ",String.class,nodeId);


		if(names == null) return "";
		return StringUtil.join(names,",");
	}
	public String getExcelTemplateRef(String templateId){
		// One name per matching page, so an app with two pages on this template appears twice.
		List<String> names = DBUtil.queryForList("SELECT ea.name FROM  edc_page ed, edc_app ea WHERE ed.appid = ea.id AND ed.templateid = ?",String.class,templateId);
		if(names == null) return "";
		return StringUtil.join(names,",");
	}

	public String getComplexShowText(String text,String other){
		// other is split on '+' and each piece is appended unless the text, as grown so far,
		// already ends with it. E.g. text x with other a+a: x becomes xa, then xa already ends
		// with a, so the result is xa. Empty pieces are always skipped.
		String otherText[] = other.split("\\+");
		for(String s : otherText){
			if(!text.endsWith(s)){
				text += s;
			}
		}
		return text;
	}


	public String getAppNames(String appids){
		if(Util.isEmpty(appids)){
			return "";
		}
		List<Object> idParams = new ArrayList<>();
		// Ids are trimmed and blanks dropped, so " 3, ,5" binds 3 and 5 to in (?,?). Names come
		// back in query order, not input order.
		for(String appid : appids.split(",")){
			String value = appid.trim();
			if(!value.isEmpty()){
				idParams.add(value);
			}
		}
		if(idParams.isEmpty()){
			return "";
		}
		List<String> appnameList = DBUtil.queryForList("select name from edc_app where id in ("+inPlaceholders(idParams.size())+")",String.class,idParams.toArray());
		if(appnameList.size()>0){
			return StringUtil.join(appnameList,",");
		}else{
			return "";
		}
	}

	public String getLogType(String logType,String languageId){
		String logStr ="";
		// Codes 0, 1 and 2 map to labels, others give the empty string; a null logType makes the
		// switch throw NullPointerException.
		switch(logType){
			case "0":
				logStr = CommonUtil.getHtmlLabelName(514280, Integer.parseInt(languageId));
				break;
			case "1":
				logStr = CommonUtil.getHtmlLabelName(514281, Integer.parseInt(languageId));
				break;
			case "2":
				logStr = CommonUtil.getHtmlLabelName(514282, Integer.parseInt(languageId));
				break;
            default:break;
		}
		return logStr;
	}

	public String getReportNames(String sheetids){
		if(Util.isEmpty(sheetids)){
			return "";
		}
		// Unlike getAppNames, pieces are neither trimmed nor filtered, so "a, b" looks up " b"
		// with its space. String.split drops trailing empty pieces, so input such as ",," yields
		// no ids and returns early below.
		String []sts = sheetids.split(",");
		List<Object> ids = new ArrayList<>();
		for(String sheetid:sts){
			ids.add(sheetid);
		}
		if(ids.isEmpty()){
			return "";
		}
		List<String> appnameList = DBUtil.queryForList("select name from edc_reportsheet where uuid in ("+inPlaceholders(ids.size())+")",String.class,ids.toArray());
		if(appnameList.size()>0){
			return StringUtil.join(appnameList,",");
		}else{
			return "";
		}
	}

	private static String inPlaceholders(int count){
		// count 3 gives ?,?,?; count 0 would give an empty string, which both callers avoid by
		// returning early.
		return String.join(",", Collections.nCopies(count, "?"));
	}

	public String getOpeType(String type,String language){
		String res = "";
		// Codes 1 and 0 map to two labels; anything else gives the empty string, and null throws
		// NullPointerException.
		switch (type){
			case "1":
				res = CommonUtil.getHtmlLabelName(514260, Integer.parseInt(language));
				break;
			case  "0":
				res = CommonUtil.getHtmlLabelName(514261, Integer.parseInt(language));
				break;
            default:break;
		}
		return res;
	}

	public String getReportOperateStr(String id,String language){
		// The detail link always comes first; 7 is passed to Util.getIntValue as the fallback
		// language.
		String returnStr="<a href=\"javascript:showDetail('"+id+"');\">"+ CommonUtil.getHtmlLabelName(361, Util.getIntValue(language,7)) +"</a>";
		Map data = DBUtil.queryForObject("select fileid,filename,filepath from edc_impexp_report_log where id= ? ",Map.class,id);
		// With no log row only the detail link is returned.
		if (data!=null){
			int fid = Util.getIntValue(  Util.null2String( data.get("fileid") ),-1);
			String filename =  Util.null2String( data.get("filename") );
			String filepath =  Util.null2String( data.get("filepath") );
			// Download link choice, in order: both filename and filepath non-empty uses
			// downloadZip, else a positive fileid uses the FileDownload URL, else the link calls
			// checkUndown. A missing fileid reads as -1 and so never counts.
			if(!"".equals(filename) &&!"".equals(filepath)){
				String name = ""+filepath+"";
				returnStr+="&nbsp;<a onclick=\"downloadZip('"+filepath+"')\" target=\"_blank\">"+CommonUtil.getHtmlLabelName(258, Util.getIntValue(language,7))+"</a>";
			}else if (fid>0){
				returnStr += "&nbsp;<a href=\"/weaver/weaver.file.FileDownload?fileid=" + fid + "&download=1\" target=\"_blank\">"+ CommonUtil.getHtmlLabelName(258, Util.getIntValue(language,7)) + "</a>";
			}else  {
				returnStr +="&nbsp;<a id='"+id+"_caozuo' onclick=\"checkUndown()\" style=\"cursor:pointer\" target=\"_blank\">"+CommonUtil.getHtmlLabelName(258, Util.getIntValue(language,7))+"</a>";
			}
		}
		return returnStr;
	}

	public String getOperateName(String operatorType,String languageid){
		String operateName = "";

		// SAVE, UPDATE and unknown types share label 383323; VIEW and COPY return fixed Chinese
		// text without a lookup. A null operatorType throws NullPointerException.
		switch (operatorType){
			case "INSERT":
				operateName = "" + CommonUtil.getHtmlLabelName(83946, CommonUtil.getLanguage()) + "";
				break;
			case "DELETE":
				operateName = "" + CommonUtil.getHtmlLabelName(130663, CommonUtil.getLanguage()) + "";
				break;
			case "SAVE":
				operateName = "" + CommonUtil.getHtmlLabelName(383323, CommonUtil.getLanguage()) + "";
				break;
			case "UPDATE":
				operateName = "" + CommonUtil.getHtmlLabelName(383323, CommonUtil.getLanguage()) + "";
				break;
			case "EXPORT":
				operateName = "" + CommonUtil.getHtmlLabelName(383586, CommonUtil.getLanguage()) + "";
				break;
			case "IMPORT":
				operateName = "" + CommonUtil.getHtmlLabelName(32935, CommonUtil.getLanguage()) + "";
				break;
			case "VIEW":
				operateName = "查看";
				break;
			case "COPY":
				operateName = "复制";
				break;
			default:
				operateName = "" + CommonUtil.getHtmlLabelName(383323, CommonUtil.getLanguage()) + "";

		}
		return operateName;
	}

}
