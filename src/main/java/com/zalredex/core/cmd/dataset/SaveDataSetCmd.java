/*
 * Saves a report dataset with its tables and per-column display settings, but refuses the whole
 * save if the user lacks rights to any referenced table. execute checks rights first, then hands
 * persistence to DataSetBiz.save and rewrites the edc_reportDsOrderBy rows in its callback.
 * getColumnsType fills the shared colMap with defaults taken from source metadata, insert writes
 * each client-sent column merged with those defaults and removes it from colMap, and
 * iunsertByColMap writes the defaults that remain. updateDataSetShowField then seeds show fields
 * for tables that have none, and saveLog records the operation.
 */
package com.zalredex.core.cmd.dataset;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.action.ServiceUtil;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.ComInfoUtil;
import com.zalredex.bus.util.CommonUtil;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.biz.connect.template.Template;
import com.zalredex.core.biz.dataset.DataSetBiz;
import com.zalredex.core.entity.ColumnSetting;
import com.zalredex.core.entity.DataSetShowField;
import com.zalredex.core.entity.ReportDataSet;
import com.zalredex.core.entity.ReportDataSetTable;
import com.zalredex.core.entity.WorkflowBillfield;
import com.zalredex.core.service.impl.ReportDataSetServiceImpl;
import com.zalredex.core.util.LogUtil;
import com.zalredex.core.util.ReportUtil;
import com.zalredex.core.util.SourceRightsUtil;
import com.zalredex.report.entity.EdcDataSourceField;
import com.zalredex.report.entity.FormFieldSelectItem;
import com.zalredex.util.StringUtil;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SaveDataSetCmd extends Params<Map<String, Object>> {

    /**
     * Default column settings keyed "t<nameIndex>_<fieldName>", e.g. "t1_amount". getColumnsType
     * fills it, insert with isSwitch true removes client-sent keys, and iunsertByColMap writes the
     * leftovers; being instance state, these must run in that order within one execute.
     */
    Map<String,ColumnSetting> colMap = new HashMap<String,ColumnSetting>();


    /**
     * JSON templates for a browser column's settings; the handle* methods swap placeholder tokens
     * such as browsername, browserType, browserTreeName and browserCustomType for real values with
     * String.replace.
     */
    private static final String COMMON_BROWSER_MODEL = "[\"browser\",{\"valueSpan\":\"browsername\",\"replaceDatas\":[{\"name\":\"browsername\",\"id\":\"browserType\"}],\"value\":\"browserType\"}]";
    private static final String TREE_BROWSER_MODEL = "[\"browser\",{\"valueSpan\":\"browsername\",\"replaceDatas\":[{\"name\":\"browsername\",\"id\":\"browserType\"}],\"value\":\"browserType\"},{\"valueSpan\":\"browserTreeName\",\"replaceDatas\":[{\"treenamespan\":\"browserTreeName\",\"treename\":\"browserTreeName\",\"appname\":\"browserTreeApp\",\"idspan\":\"browserTreeType\",\"name\":\"browserTreeName\",\"appnamespan\":\"browserTreeApp\",\"randomFieldIdspan\":\"\",\"id\":\"browserTreeType\",\"randomFieldId\":\"browserTreeType\"}],\"value\":\"browserTreeType\"}]";
    private static final String CUSTOM_BROWSER_MODEL = "[\"browser\",{\"valueSpan\":\"browsername\",\"replaceDatas\":[{\"name\":\"browsername\",\"id\":\"browserType\"}],\"value\":\"browserType\"},{\"valueSpan\":\"01jcsj\",\"replaceDatas\":[{\"showname\":\"browserCustomType\",\"shownamespan\":\"browserCustomType\",\"namespan\":\"browserCustomType\",\"name\":\"browserCustomType\",\"showtypespan\":\"\",\"randomFieldIdspan\":\"\",\"showtype\":\"\",\"id\":\"browserCustomType\",\"randomFieldId\":\"browserCustomType\"}],\"value\":\"browserCustomType\"}]";

    /**
     * Adds the dataset id to the passed map under "uuid", the key saveLog reads back through
     * getString.
     */
    public SaveDataSetCmd(String uuid,Map<String, Object> m, User user) {
        super(m, user);
        m.put("uuid", uuid);
    }

    /**
     * 设置日志上下文
     */
    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        DataSetBiz biz = new DataSetBiz(this);
        // Tables arrive Base64-encoded under "tables"; they are rights-checked here and later
        // attached to the saved dataset.
        List<ReportDataSetTable> tables = getListFromBase64(ReportDataSetTable.class, "tables");

        // 数据集表 无权限提示
        List<String> noRightList = SourceRightsUtil.getNorightSources(this.user, "dataset");
        List<String> noright = new ArrayList<>();
        // Checking is skipped when the user has no restricted sources. Names containing "(" go to
        // checkSourceRight, which returns the denied names; plain names are lowercased before
        // being looked up in the restricted list.
        if(noRightList.size()>0){
            for (ReportDataSetTable table:tables){
                if(table.getTableName().contains("(")){
                    List<String> res = SourceRightsUtil.checkSourceRight(table.getTableName(),this.user,noRightList);
                    if(res.size()>0){
                        noright.addAll(res);
                    }
                }else{
                    if(noRightList.contains(table.getTableName().toLowerCase())){
                        noright.add(table.getTableName());
                    }
                }
            }
        }
        // Any denied name stops the save before anything is written, and the caller gets only
        // errMsg with the names joined by commas, e.g. "a,b".
        if(noright.size()>0){
            Map<String,Object> map = new HashMap<>();
            map.put("errMsg","对象名'" + StringUtil.join(noright,",")+"'无权限访问。");
            return map;
        }
        // The steps below run in the callback passed to then, with the saved dataSet; execute
        // itself returns null on this path.
        biz.save().then(
                dataSet -> {
                    dataSet.setTables(tables);
                    biz.updateDataSetTables(dataSet);
                    String columnSettingStr = getBase64Str("columnSetting");
                    JSONObject columnSettingObj = JSONObject.parseObject(columnSettingStr);
                    // Old order-by rows are deleted first, so the inserts below replace the
                    // dataset's column settings instead of adding duplicates.
                    DBUtil.update("delete from edc_reportDsOrderBy where dataSetId = ? ",dataSet.getUuid());
                    // Must run before the loop, because it fills colMap, which insert merges with
                    // and drains.
                    getColumnsType(dataSet);
                    // When no settings were sent, only the metadata defaults are written.
                    if(columnSettingObj!=null) {
                        Set<String> keySets = columnSettingObj.keySet();
                        keySets.forEach(key -> {
                            ColumnSetting columnSetting = TypeUtils.castToJavaBean(columnSettingObj.get(key),ColumnSetting.class);
                            insert(columnSetting, key, dataSet,true);
                        });
                    }
                    // Writes defaults only for columns the client did not send, since insert
                    // already removed those keys.
                    iunsertByColMap(dataSet);

                    updateDataSetShowField(dataSet);
                    saveLog();
                    return null;
                }
        );
        return null;
    }

    /**
     * Adds default show-field rows only for tables that have none yet, so existing show-field
     * choices are kept. Flags are computed for every table before any insert, so rows added in the
     * second loop do not change them. A field whose nameIndex matches no table gets a null flag
     * and is skipped.
     */
    private void updateDataSetShowField(ReportDataSet dataSet) {
        String dataSetId = dataSet.getUuid();
        List<ReportDataSetTable> tables = dataSet.getTables();
        Map<String,Object> params = new HashMap<>();
        params.put("dataSetId",dataSetId);
        List<DataSetShowField> fields = ServiceUtil.getService(ReportDataSetServiceImpl.class,this.user).dataSetFields(params);
        Map<String,Object> records = new HashMap<>();
        tables.forEach(table->{
            String nameIndex = table.getNameIndex();
            int count = DBUtil.queryForObject("select count(1) from edc_reportDsShowField where dataSetId = ? and nameIndex = ?",Integer.class,
                    dataSetId,nameIndex);
            records.put(nameIndex,count==0);
        });
        fields.forEach(field->{
            String nameIndex = field.getNameIndex();
            Boolean flag = (Boolean)records.get(nameIndex);
            if(Util.isNotEmpty(flag) && flag){
                DBUtil.update(" insert into edc_reportDsShowField(uuid, dataSetId, name, text, nameIndex) values (?,?,?,?,?)",
                        ReportUtil.UUID(), dataSetId, field.getName(), field.getText(), nameIndex);
            }
        });
    }

    /**
     * Writes one edc_reportDsOrderBy row for key. With isSwitch true and a default in colMap,
     * blank client displayType and aggType are filled from the default, and a non-empty metadata
     * text always replaces the client's text; the default is then removed. iunsertByColMap passes
     * false so nothing is removed from colMap while it is being iterated, which would throw
     * ConcurrentModificationException.
     */
    private void insert(ColumnSetting columnSetting, String key,ReportDataSet dataSet,boolean isSwitch) {
        if (columnSetting != null) {
            String orderType = columnSetting.getOrderType(); // 升/降序
            String browserType = columnSetting.getBrowserType(); // 浏览按钮内容
            String selectOptions = columnSetting.getSelectOptions(); // 下拉选择框内容
            String displayType = columnSetting.getDisplayType(); // 显示类型(布尔(select)、浏览按钮(browser)、文本框(text))
            String aggType = columnSetting.getAggType(); // 分析时的聚合类型(measure、dimension)。
            String text = columnSetting.getColumnText();
            String qfwSwitch = columnSetting.getQfwSwitch();
            // Priority falls back to the default 0 passed to getIntValue.
            int priority = Util.getIntValue(columnSetting.getPriority(),0);
            if (colMap.containsKey(key) && colMap.get(key)!=null && isSwitch) {
                ColumnSetting colset = colMap.get(key);
                if(Util.isEmpty(displayType) && Util.isNotEmpty(colset.getDisplayType())){
                    displayType = colset.getDisplayType();
                }
                if(Util.isNotEmpty(colset.getColumnText())){
                    text = colset.getColumnText();
                }
                if(Util.isEmpty(aggType) && Util.isNotEmpty(colset.getAggType())){
                    aggType = colset.getAggType();
                }
                colMap.remove(key);

            }
            String isAgg = "";
            // Column text ending in the marker "(聚合)" sets isAgg to "1"; otherwise isAgg stays
            // empty.
            if(Util.isNotEmpty(text) && text.endsWith("(聚合)")){
                isAgg="1";
            }
            // Keys look like "t<nameIndex>_<name>". For "t2_user_id", nameIndex is 2 (the first
            // piece without its leading character) and name is "user_id", everything after the
            // first underscore, so names with underscores stay whole. Keys with fewer than two
            // pieces write nothing.
            String[] keys = Util.splitString(key,"_");
            if(keys.length >= 2) {
                int nameIndex =Util.getIntValue(keys[0].substring(1));
                String name = key.substring(key.indexOf("_") + 1);
                DBUtil.update(
                        " insert into edc_reportDsOrderBy (uuid, dataSetId, nameIndex, name, text, orderType, displayType, browserType, selectOptions, aggType, qfwSwitch, isAgg,priority ) values (?,?,?,?,?,?,?,?,?,?,?,?,?)",
                        ReportUtil.UUID(), dataSet.getUuid(),nameIndex,name,text,orderType,displayType,browserType,selectOptions,aggType,qfwSwitch,isAgg,priority);
            }
        }
    }

    /**
     * At this point colMap holds only metadata defaults for columns the client left out.
     */
    private void iunsertByColMap(ReportDataSet dataSet) {
        for(String key:colMap.keySet()){
            ColumnSetting columnSetting = colMap.get(key);
            if(columnSetting!=null) {
                insert(columnSetting, key,dataSet, false);

            }
        }
    }
    /**
     * Builds default settings for every column of each table into colMap, using the stored dataset
     * to get the Template that reads source metadata. Bill fields give the richer defaults, and
     * plain column listings only fill keys the bill fields did not set. A failure while listing
     * columns is printed and leaves the empty list, so bill fields still apply.
     */
    private void getColumnsType(ReportDataSet dataSet) {
        ReportDataSet ds = new DataSetBiz(this).getDataSetById(dataSet.getUuid());
        dataSet.getTables().forEach(t->{
            List<WorkflowBillfield> list = Template.getInstance(ds,user).getBillField(t.getTableName().toLowerCase());
            List<EdcDataSourceField> columns = new ArrayList<EdcDataSourceField>();
            try{
                columns = Template.getInstance(ds,user).listFieldandName(t.getTableName().toLowerCase());
            }catch (Exception e){
                e.printStackTrace();
            }
            if (list != null && list.size() > 0) {
                list.forEach(wf -> {
                    ColumnSetting columnSetting = new ColumnSetting();
                    String aggtype = "dimension";
                    String dbType = wf.getFielddbtype().toLowerCase();
                    // Numeric database types become measures by prefix, e.g. "decimal(15,2)" gives
                    // measure and "varchar(100)" gives dimension.
                    if(dbType.startsWith("int") || dbType.startsWith("decimal") || dbType.startsWith("float") || dbType.startsWith("number")){
                        aggtype = "measure";
                    }
                    columnSetting.setAggType(aggtype);
                    columnSetting.setColumnText(CommonUtil.getHtmlLabelName(Util.getIntValue(Util.null2String(wf.getFieldlabel())),user.getLanguage()));
                    String display = "text";
                    // Html types not matched below keep the default "text" display.
                    switch (wf.getFieldhtmltype()) {
                        case "1":
                            display = "text";
                            if (wf.getType() == 2 || wf.getType() == 3) {
                                display = "number";
                            }
                            break;
                        case "2":
                            display = "text";
                            break;
                        case "3":
                            display = "browser";
                            // The commas around the type keep the match exact: type 19 matches
                            // ",19," but type 9 does not. Types 2, 19 and 290 show as dates with
                            // no browser setting, 256 and 257 use the tree template, 161 and 162
                            // the custom template, and all others the common one.
                            if (",2,19,290,".contains("," + wf.getType() + ",")) {
                                display = "date";
                            } else if(",256,257,".contains(","+wf.getType()+",")){
                                columnSetting.setBrowserType(handleTreeBrowser(wf.getType()+"",wf.getFielddbtype()));
                            } else if(",161,162,".contains(","+wf.getType()+",")) {
                                columnSetting.setBrowserType(handleCustomBrowser(wf.getType()+"",wf.getFielddbtype()));
                            } else {
                                columnSetting.setBrowserType(handleBrowser(wf.getType()+""));
                            }
                            break;
                        case "4":
                            display = "select";
                            // Fixed two-option select with values 0 and 1.
                            String selectOptions = "[{\"selectValue\":\"0\",\"id\":\"wte_0\",\"selectName\":\"是\"},{\"selectValue\":\"1\",\"id\":\"wte_1\",\"selectName\":\"否\"}]";
                            columnSetting.setSelectOptions(selectOptions);
                            break;
                        case "5":
                            display = "select";
                            columnSetting.setSelectOptions(handleSelectIntem(wf.getId()));
                            break;
                    }
                    columnSetting.setDisplayType(display);

                    // Uses the same key format that insert later splits; a repeated key overwrites
                    // the earlier entry.
                    colMap.put("t"+t.getNameIndex()+"_"+wf.getFieldname(), columnSetting);
                });
            }
            if(columns != null ){
                for(EdcDataSourceField col : columns){
                    // Keys already set from bill fields keep those richer settings.
                    if(!colMap.containsKey("t"+t.getNameIndex()+"_"+col.getName())){
                        ColumnSetting columnSetting = new ColumnSetting();
                        columnSetting.setDisplayType(col.getType());
                        String aggtype = "dimension";
                        if("number".equals(col.getType())){
                            aggtype = "measure";
                        }
                        columnSetting.setAggType(aggtype);
                        colMap.put("t"+t.getNameIndex()+"_"+col.getName(),columnSetting);

                    }
                }
            }
        });
    }

    private String handleBrowser(String type) {
        String name = CommonUtil.getHtmlLabelName(Util.getIntValue(ComInfoUtil.getBrowserLabelId(type),0),7);
        return COMMON_BROWSER_MODEL.replace("browsername",name).replace("browserType",type);
    }

    /**
     * treeid is the field's database type, used as the mode_customtree id; when the lookup gives
     * null, the browser setting is the empty string.
     */
    private String handleTreeBrowser(String type,String treeid) {
        String browser = "";
        String name = CommonUtil.getHtmlLabelName(Util.getIntValue(ComInfoUtil.getBrowserLabelId(type),0),7);
        Map map = DBUtil.queryForObject("select treename, rootname from mode_customtree where id =?",Map.class,treeid);
        if(map!=null){
            browser = TREE_BROWSER_MODEL.replace("browsername",name).replace("browserType",type).replace("browserTreeName", Util.null2String(map.get("treename"))).replace("browserTreeType",treeid).replace("browserTreeApp",Util.null2String(map.get("rootname")));
        }
        return browser;
    }

    /**
     * Strips the "browser." prefix from the database type, e.g. "browser.abc" becomes "abc",
     * before placing it in the custom template.
     */
    private String handleCustomBrowser(String type,String customType) {
        String name = CommonUtil.getHtmlLabelName(Util.getIntValue(ComInfoUtil.getBrowserLabelId(type),0),7);
        customType = customType.replace("browser.","");
        return CUSTOM_BROWSER_MODEL.replace("browsername",name).replace("browserType",type).replace("browserCustomType",customType);
    }

    /**
     * Builds a JSON array of the field's select items ordered by id, with ids prefixed "wte_". The
     * trailing comma is removed only when at least one item was appended; with no items the result
     * is "[]".
     */
    private String handleSelectIntem(int fieldid) {
        List<FormFieldSelectItem> items = DBUtil.queryForList("select selectvalue, selectname, id from workflow_SelectItem where fieldid = ? ORDER BY id",FormFieldSelectItem.class,fieldid);
        StringBuilder sb = new StringBuilder("[");
        for(FormFieldSelectItem item : items){
            sb.append("{\"selectValue\":\""+item.getSelectValue()+"\",\"id\":\"wte_"+item.getId()+"\",\"selectName\":\""+item.getSelectName()+"\"},");
        }
        if(sb.charAt(sb.length()-1)==','){
            sb.deleteCharAt(sb.length()-1);
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Records a SAVE log entry keyed and targeted by the dataset uuid, with the request parameters
     * attached.
     */
    private void saveLog(){
        LogUtil logUtil = new LogUtil();
        logUtil.setUser(getUser());
        logUtil.setMainPrimarykey(getString("uuid"));
        logUtil.setTargetId(getString("uuid"));
        logUtil.setModetype("edcreport");
        logUtil.setPagetype("dataset");
        logUtil.setOperateType("SAVE");
        logUtil.setDescription(CommonUtil.getHtmlLabelName(10004978,Util.getIntValue(CommonUtil.getLanguage()))+"["+getString("uuid")+"]");
        logUtil.setOperate("saveDataSet");
        logUtil.setParams(getParams());
        logUtil.generateMainLog();
    }

}
