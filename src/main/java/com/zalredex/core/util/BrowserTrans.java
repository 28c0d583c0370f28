/*
 * Fills browser-type cells: execute swaps stored ids for names from BrowserUtil in the user's
 * language, and setHrefLinkNew builds a link from the cell's current value. Both read the browser
 * type from the first entry of the field's browser type array and leave the cell untouched when
 * that array is empty. setUser must run before execute, which reads the user's language.
 */
package com.zalredex.core.util;

import com.alibaba.fastjson.JSONArray;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.BrowserUtil;
import com.zalredex.core.entity.AnalysisField;
import com.zalredex.core.spreadjs.WorkSheetCell;
import com.zalredex.core.trans.Trans;
import com.zalredex.util.Util;

import java.util.Map;
import java.util.stream.Collectors;

public enum BrowserTrans implements Trans{
	INSTANCE,
	instance;

	public int count = 0;

	private User user;
	
	public void setHrefLinkNew(WorkSheetCell cell) {
		AnalysisField field = cell.getField(true).getField();
		JSONArray browserTypeObject = field.getBrowserType();
		// String.valueOf turns a null cell value into "null" before it reaches the link builder.
		String fieldValue = String.valueOf(cell.getValue());
		if (Util.isNotEmpty(browserTypeObject)) {
			String browserType = browserTypeObject.getJSONObject(0).getString("id");
			if ("1".equals(browserType) || "17".equals(browserType) || "165".equals(browserType) || "166".equals(browserType)) {
				field.setValueType("hrm");
			}
			String dbType = "";
			// The second array entry, when present, supplies the dbType; otherwise it stays empty.
			if (browserTypeObject.size() > 1) {
				dbType = browserTypeObject.getJSONObject(1).getString("id");
			}
			String linkurl = BrowserUtil.browserHrefLink(browserType, dbType, fieldValue);
			// A link is kept only when it ends in a comma, which is trimmed, so "x,y," becomes
			// "x,y"; any other result clears the link.
			if (Util.isNotEmpty(linkurl) && linkurl.endsWith(",")) {
				linkurl = linkurl.substring(0, linkurl.length() - 1);
				cell.setHrefLink(linkurl);
			} else {
				cell.setHrefLink("");
			}
		}
	}

	@Override
	public void execute(String value, Map<String, Object> params, WorkSheetCell cell) {
		AnalysisField field = cell.getField(true).getField();
		JSONArray browserTypeObject = field.getBrowserType();
		if(Util.isNotEmpty(browserTypeObject)) {
			String browserType = browserTypeObject.getJSONObject(0).getString("id");
			// Type 161 is queried as 162; the names of all returned entries are joined with
			// commas, and an empty result makes the next line keep the raw value.
			String text = BrowserUtil.getEdcBrowserValueInfo("161".equals(browserType) ? "162" : browserType,"",0,value,user.getLanguage(),null,null).stream().map(d->Util.null2String(d.get("name"))).collect(Collectors.joining(","));
			cell.setValue(text.isEmpty() ? value : text);
		}
	}

	@Override
	public void setUser(User user) {
		this.user = user;
	}

}
