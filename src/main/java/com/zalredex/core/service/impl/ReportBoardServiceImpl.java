/*
 * Implements the report board service by wrapping each call's request map, usually together with a
 * user, in a command object. It passes that command to the commandExecutor inherited from Service
 * and returns whatever the command yields. Only sheetInfo and sheetList skip the executor and call
 * ReportSheetBiz directly. Methods without a User parameter run as the inherited user field, while
 * those that declare one act for the user passed in. analysis and createSnapshot also hand the
 * servlet request and response to their commands, analysis adds a hasRight flag to its result, and
 * the class keeps no state of its own.
 */
package com.zalredex.core.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.zalredex.action.Service;
import com.zalredex.bus.impl.User;
import com.zalredex.core.biz.board.ReportSheetBiz;
import com.zalredex.core.cmd.analysis.AnalysisCmd;
import com.zalredex.core.cmd.analysis.GetAllData4PrintCmd;
import com.zalredex.core.cmd.analysis.GetJsonStrCmd;
import com.zalredex.core.cmd.analysis.GetSplitDataCmd;
import com.zalredex.core.cmd.board.BoardGroupListCmd;
import com.zalredex.core.cmd.board.BoardInfoCmd;
import com.zalredex.core.cmd.board.BoardListCmd;
import com.zalredex.core.cmd.board.CopySheetCmd;
import com.zalredex.core.cmd.board.DelQueryItemCmd;
import com.zalredex.core.cmd.board.DeleteSheetCmd;
import com.zalredex.core.cmd.board.ExportSheetCmd;
import com.zalredex.core.cmd.board.GetAllSheetCmd;
import com.zalredex.core.cmd.board.GetPageSettingCmd;
import com.zalredex.core.cmd.board.GetQueryFieldListCmd;
import com.zalredex.core.cmd.board.GetQueryItemCmd;
import com.zalredex.core.cmd.board.GetSnapshotDataCmd;
import com.zalredex.core.cmd.board.GetSnapshotValueCmd;
import com.zalredex.core.cmd.board.GetSplitPageEnableCmd;
import com.zalredex.core.cmd.board.LayoutsCmd;
import com.zalredex.core.cmd.board.NewBoardCmd;
import com.zalredex.core.cmd.board.NewBoardGroupCmd;
import com.zalredex.core.cmd.board.QueryCustomCodeByIdCmd;
import com.zalredex.core.cmd.board.SaveAsCustomCmd;
import com.zalredex.core.cmd.board.SaveCustomCodeCmd;
import com.zalredex.core.cmd.board.SaveCustomSheetCmd;
import com.zalredex.core.cmd.board.SaveLayoutsCmd;
import com.zalredex.core.cmd.board.SavePageSettingCmd;
import com.zalredex.core.cmd.board.SavePreviewImageCmd;
import com.zalredex.core.cmd.board.SaveQueryItemCmd;
import com.zalredex.core.cmd.board.SaveSnapshotValueCmd;
import com.zalredex.core.cmd.board.SetSplitPageEnableCmd;
import com.zalredex.core.cmd.board.SheetGroupListCmd;
import com.zalredex.core.cmd.board.SheetViewAdvancedCmd;
import com.zalredex.core.cmd.board.SnapshotCmd;
import com.zalredex.core.cmd.board.SynchFromWorkflowFieldCmd;
import com.zalredex.core.cmd.report.GetImpExpDetailLogCmd;
import com.zalredex.core.cmd.report.GetImpExpReportLogCmd;
import com.zalredex.core.cmd.report.UploadReportCmd;
import com.zalredex.core.entity.LeftGroup;
import com.zalredex.core.entity.PageSetting;
import com.zalredex.core.entity.QueryField;
import com.zalredex.core.entity.ReportBoard;
import com.zalredex.core.entity.ReportBoardLayout;
import com.zalredex.core.entity.ReportSheet;
import com.zalredex.core.service.ReportBoardService;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Both commandExecutor and user come from Service; with no fields of its own, each call's
 * behaviour depends only on the request map and on whichever user the inherited field or a
 * parameter supplies.
 */
public class ReportBoardServiceImpl extends Service implements ReportBoardService
{

    @Override
    public String newBoardGroup(Map<String, Object> requestMap)
    {
        // Runs under the inherited user; the string produced by NewBoardGroupCmd is passed
        // straight back to the caller.
        return this.commandExecutor.execute(new NewBoardGroupCmd(requestMap, user));
    }

    @Override
    public List<LeftGroup> boardGroupList(Map<String, Object> requestMap)
    {
        return this.commandExecutor.execute(new BoardGroupListCmd(requestMap, user));
    }

    @Override
    public String newBoard(Map<String, Object> requestMap)
    {
        return this.commandExecutor.execute(new NewBoardCmd(requestMap, user));
    }

    @Override
    public List<ReportBoard> boardList(Map<String, Object> requestMap)
    {
        return this.commandExecutor.execute(new BoardListCmd(requestMap, user));
    }

    @Override
    public ReportBoard boardInfo(String boardId, Map<String, Object> requestMap)
    {
        // boardId reaches the command as its own argument next to the map, so this method does not
        // read it from requestMap.
        return this.commandExecutor.execute(new BoardInfoCmd(boardId, requestMap, user));
    }

    @Override
    public Map<String, List<ReportBoardLayout>> layouts(Map<String, Object> requestMap)
    {
        return this.commandExecutor.execute(new LayoutsCmd(requestMap, user));
    }

    @Override
    public JSONObject analysis(Map<String, Object> requestMap, HttpServletRequest request, HttpServletResponse response)
    {
        JSONObject obj = new JSONObject();
        // The command also receives the servlet request and response, and it must return a
        // non-null object because put is called on the result on the next line.
        obj = this.commandExecutor.execute(new AnalysisCmd(requestMap, user, request, response));
        // hasRight is true only when the inherited user's UID equals 1, so UID 1 gives true and
        // UID 7 gives false; it is written after the command runs, so it replaces any hasRight key
        // the command set.
        obj.put("hasRight", 1L == user.getUID());
        return obj;
    }

    @Override
    public ReportSheet sheetInfo(String sheetId, Map<String, Object> requestMap)
    {
        // Reads the sheet through ReportSheetBiz without a command; requestMap and the user are
        // not consulted, so sheetId alone selects the result.
        return new ReportSheetBiz().getReportSheetById(sheetId);
    }

    @Override
    public List<ReportSheet> sheetList(Map<String, Object> requestMap)
    {
        String boardId = Util.null2String(requestMap.get("boardId"));
        String groupId = Util.null2String(requestMap.get("groupId"));
        String searchValue = Util.null2String(requestMap.get("searchValue"));
        // boardId takes precedence, so with boardId "b1" and groupId "g1" only listByBoardId("b1",
        // user) runs. searchValue is used only by the group lookup.
        if (Util.isNotEmpty(boardId))
        {
            return new ReportSheetBiz().listByBoardId(boardId, user);
        }
        else if (Util.isNotEmpty(groupId))
        {
            return new ReportSheetBiz().listByGroupId(groupId, searchValue, user);
        }
        else
        {
            // When neither key is present, the method returns a new empty list rather than null,
            // so callers can iterate the result without a null check.
            return new ArrayList<>();
        }
    }

    @Override
    public void saveLayouts(Map<String, Object> requestMap)
    {
        this.commandExecutor.execute(new SaveLayoutsCmd(requestMap, user));
    }

    @Override
    public void saveAsCustom(Map<String, Object> requestMap)
    {
        this.commandExecutor.execute(new SaveAsCustomCmd(requestMap, user));

    }

    @Override
    public Map<String, String> saveCustomSheet(Map<String, Object> requestMap)
    {
        // Returns the command's map; sheet() below runs the same command type but drops this
        // result.
        return this.commandExecutor.execute(new SaveCustomSheetCmd(requestMap, user));
    }

    @Override
    public void deleteSheet(Map<String, Object> requestMap)
    {
        this.commandExecutor.execute(new DeleteSheetCmd(requestMap, user));
    }

    @Override
    public List<LeftGroup> sheetGroupList(Map<String, Object> requestMap)
    {
        return this.commandExecutor.execute(new SheetGroupListCmd(requestMap, user));
    }

    @Override
    public void sheet(Map<String, Object> requestMap)
    {
        // Uses the same SaveCustomSheetCmd as saveCustomSheet, so a change to that command affects
        // both entry points; the returned map is discarded here.
        this.commandExecutor.execute(new SaveCustomSheetCmd(requestMap, user));
    }

    @Override
    public Map<String, Object> advanced(Map<String, Object> requestMap)
    {
        return this.commandExecutor.execute(new SheetViewAdvancedCmd(requestMap, user));
    }

    @Override
    public List<Map<String, Object>> synchFromWorkflowField(Map<String, Object> requestMap)
    {
        return this.commandExecutor.execute(new SynchFromWorkflowFieldCmd(requestMap, user));
    }

    @Override
    public void copySheet(Map<String, Object> requestMap)
    {
        this.commandExecutor.execute(new CopySheetCmd(requestMap, user));
    }

    @Override
    public String exportSheet(Map<String, Object> requestMap)
    {
        return this.commandExecutor.execute(new ExportSheetCmd(requestMap,user));
    }

    @Override
    public String getJsonStr(Map<String, Object> requestMap)
    {
        return this.commandExecutor.execute(new GetJsonStrCmd(requestMap,user));
    }

    @Override
    public Map<String, Object> getAllSheet(Map<String, Object> requestMap)
    {
        return this.commandExecutor.execute(new GetAllSheetCmd(requestMap,user));
    }

    @Override
    public void savePreviewImage(Map<String, Object> requestMap)
    {
        this.commandExecutor.execute(new SavePreviewImageCmd(requestMap,user));
    }
    
	@Override
	public Map<String, Object> getImpExpLog(Map<String, Object> requestMap, User user) {
		// The User parameter shadows the inherited user field, so this method and the later ones
		// that take a User act for the caller-supplied user, not the one held by Service.
		return this.commandExecutor.execute(new GetImpExpReportLogCmd(requestMap, user));
	}

	/**
	 * 上传报表
	 * @param appGroups
	 * @param zipurl
	 * @param fieldMap
	 * @param user
	 * @return
	 */
	@Override
	public  Map<String, String> uploadReport(String appGroups, String zipurl, Map fieldMap,
			User user) {
		// fieldMap is a raw Map and is handed to UploadReportCmd unchecked, together with the
		// group string and the zip location; the command's map is returned as is.
		return this.commandExecutor.execute(new UploadReportCmd(appGroups, zipurl, fieldMap, user));
	}

	/**
	 * 获取具体的日志
	 */
	@Override
	public Map<String, Object> getImpExpDetailLog(Map<String, Object> requestMap, User user) {
		return this.commandExecutor.execute(new GetImpExpDetailLogCmd(requestMap, user));
	}

	@Override
	public void savePageSetting(Map<String, Object> requestMap,User user) {
		this.commandExecutor.execute(new SavePageSettingCmd(requestMap, user));
	}

	@Override
	public PageSetting getPageSetting(Map<String, Object> requestMap,User user) {
		return this.commandExecutor.execute(new GetPageSettingCmd(requestMap, user));

	}

    @Override
    public JSONObject getSplitData(Map<String, Object> requestMap)
    {
        // Has no User parameter, so it runs under the inherited user field like the other
        // single-argument methods.
        return this.commandExecutor.execute(new GetSplitDataCmd(requestMap, user));
    }

    @Override
    public JSONObject getAllData4Print(Map<String, Object> requestMap)
    {
        return this.commandExecutor.execute(new GetAllData4PrintCmd(requestMap, user));
    }

    @Override
    public boolean getSplitPageEnable(Map<String, Object> requestMap, User user)
    {
        // The return type is a primitive boolean, so a null result from the command would throw on
        // unboxing.
        return this.commandExecutor.execute(new GetSplitPageEnableCmd(requestMap, user));
    }

    @Override
    public Map<String, Object> setSplitPageEnable(Map<String, Object> requestMap, User user)
    {
        return this.commandExecutor.execute(new SetSplitPageEnableCmd(requestMap, user));
    }

    @Override
    public String queryCustomCodeById(Map<String, Object> requestMap, User user)
    {
        return this.commandExecutor.execute(new QueryCustomCodeByIdCmd(requestMap, user));
    }

    @Override
    public void saveCustomCode(Map<String, Object> requestMap, User user)
    {
        this.commandExecutor.execute(new SaveCustomCodeCmd(requestMap, user));
    }

    @Override
    public QueryField getQueryItem(Map<String, Object> requestMap, User user)
    {
        return this.commandExecutor.execute(new GetQueryItemCmd(requestMap, user));
    }

    @Override
    public List<QueryField> saveQueryItem(Map<String, Object> requestMap, User user)
    {
        return this.commandExecutor.execute(new SaveQueryItemCmd(requestMap, user));
    }

    @Override
    public void delQueryItem(Map<String, Object> requestMap, User user)
    {
        this.commandExecutor.execute(new DelQueryItemCmd(requestMap, user));
    }

    @Override
    public List<QueryField> getQueryFieldList(Map<String, Object> requestMap, User user)
    {
        return this.commandExecutor.execute(new GetQueryFieldListCmd(requestMap, user));
    }

    @Override
    public void saveSnapshotValue(Map<String, Object> requestMap, User user)
    {
        this.commandExecutor.execute(new SaveSnapshotValueCmd(requestMap, user));
    }

    @Override
    public void createSnapshot(Map<String, Object> requestMap, User user, HttpServletRequest request, HttpServletResponse response)
    {
    	// Like analysis, the snapshot command gets the servlet request and response, but here the
    	// user is the parameter and nothing is returned.
    	this.commandExecutor.execute(new SnapshotCmd(requestMap,user,request,response));
    }

    @Override
    public Map<String, Object> getSnapshotValue(Map<String, Object> requestMap)
    {
        // Unlike saveSnapshotValue, this read uses the inherited user field because the method
        // declares no User parameter.
        return this.commandExecutor.execute(new GetSnapshotValueCmd(requestMap,user));
    }

    @Override
    public List<Map> getSnapshotDatas(Map<String, Object> requestMap)
    {
        // The result is a list of raw Map objects from GetSnapshotDataCmd, returned without
        // conversion.
        return this.commandExecutor.execute(new GetSnapshotDataCmd(requestMap,user));
    }
}
