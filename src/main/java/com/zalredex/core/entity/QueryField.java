/*
 * Holds one query-area field of the report designer, built from a Map whose keys match the columns
 * selected by the two SQL constants. The Map constructor passes each column through
 * Util.null2String and Util.getIntValue and parses the JSON columns into fastjson arrays and
 * objects. When the stored fieldOptions and sqlOptions are empty, it builds defaults for them.
 * Several getters compute their result instead of returning a field: the two default-value getters
 * pick defaultValue by defaultValueType, and getHasQuickSearch reads showWhere.
 * getType1DefaultValueObj turns a browser default value into an id and a display name through
 * BrowserService.
 */
package com.zalredex.core.entity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalredex.bus.Service;
import com.zalredex.bus.service.BrowserService;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 报表设计器下编辑查询区字段
 */
public class QueryField {
    private String uuid;
    private String dataSetId;
    private String dataSetName;
    private String sheetId;
    private int nameIndex;
    private String name;
    private String text;
    private String displayType;
    //浏览按钮的常用按钮
    private JSONArray browserType;
    //下拉框选择框内容
    private JSONArray selectOptions;
    private String showWhere;
    private String advancedSearchType;
    private String defaultValueType;
    private String defaultValue;
    private String snapshotValue;
    private int showOrder;
    private String filterType;
    /**
     * In the default built by the Map constructor, this object maps "selected" to the dataset id,
     * and maps that dataset id to a list of condition maps.
     */
    private JSONObject fieldOptions;
    private JSONObject sqlOptions;
    private Boolean hasQuickSearch;
    //别名用的字段ID
    private int asNameIndex;
    private int selectedKey;
    private String selectTableName;
    private String selectDataField;
    private String selectNameField;
    private String selectAboutField;
    private String selectParentUuid;
    private String selectParentField;
    private String selectParentCondition;

    /**
     * Loads every query field of one sheet ordered by showOrder. The selected column names are the
     * keys the Map constructor reads, so a column added here needs a matching read there and the
     * other way round.
     */
    public static final String queryBySheetIdSql = " select t1.uuid, t1.asNameIndex, t1.nameIndex, t1.name, t1.text, t1.displayType, t1.browserType, t1.selectOptions, t1.dataSetId, t1.showWhere as showWhere, t1.advancedSearchType, t1.defaultValueType," +
            "t1.defaultValue, t1.showOrder, t1.filterType, t1.fieldOptions, t1.sqlOptions, t1.snapshotValue, t1.selectedKey, t1.selectTableName, t1.selectDataField, " +
            "t1.selectNameField, t1.selectAboutField, t1.selectParentUuid, t1.selectParentField, t1.selectParentCondition " +
            "from edc_reportQueryField t1 where t1.sheetId = ? order by t1.showOrder";
    /**
     * Same column list as queryBySheetIdSql, but selects a single field by uuid with no ordering;
     * the two lists must be kept in step.
     */
    public static final String queryByIdSql = " select t1.uuid, t1.asNameIndex, t1.nameIndex, t1.name, t1.text, t1.displayType, t1.browserType, t1.selectOptions, t1.dataSetId, t1.showWhere as showWhere, t1.advancedSearchType, t1.defaultValueType,t1.defaultValue, t1.showOrder, t1.filterType, t1.fieldOptions, t1.sqlOptions, t1.snapshotValue, t1.selectedKey, t1.selectTableName, t1.selectDataField, t1.selectNameField, t1.selectAboutField, t1.selectParentUuid, t1.selectParentField, t1.selectParentCondition from edc_reportQueryField t1 where t1.uuid = ? ";

    public QueryField(){}

    /**
     * Builds a field from one row of the queries above, with every string passed through
     * Util.null2String before use. The setters run in this order because the fieldOptions default
     * below reads getUuid and getDisplayType, which are only set by then.
     */
    public QueryField(Map d) {
        //查询区uuid
        setUuid(Util.null2String(d.get("uuid")));
        //别名字段Id
        setAsNameIndex(Util.getIntValue(Util.null2String(d.get("asNameIndex"))));
        //数据集字段Id
        setNameIndex(Util.getIntValue(Util.null2String(d.get("nameIndex"))));
        //数据集字段名
        setName(Util.null2String(d.get("name")));
        //字段文字
        setText(Util.null2String(d.get("text")));
        //录入方式
        setDisplayType(Util.null2String(d.get("displayType")));
        //浏览按钮的常用按钮
        setBrowserType(JSONArray.parseArray(Util.null2String(d.get("browserType"))));
        //下拉框选择框内容
        setSelectOptions(JSONArray.parseArray(Util.null2String(d.get("selectOptions"))));
        //数据集Id
        setDataSetId(Util.null2String(d.get("dataSetId")));
        //显示位置
        setShowWhere(Util.null2String(d.get("showWhere")));
        //高级搜索方式
        setAdvancedSearchType(Util.null2String(d.get("advancedSearchType")));
        //默认值类型
        setDefaultValueType(Util.null2String(d.get("defaultValueType")));
        //默认值
        setDefaultValue(Util.null2String(d.get("defaultValue")));
        //快照值
        setSnapshotValue(Util.null2String(d.get("snapshotValue")));
        //字段顺序
        setShowOrder(Util.getIntValue(Util.null2String(d.get("showOrder"))));

        setFilterType(Util.null2String(d.get("filterType")));

        // When the stored fieldOptions is missing or empty, a default keyed by dataSetId is built.
        // For dataSetId "12", uuid "u1", nameIndex 5, name "amount" and displayType "text" on a
        // non-Oracle database, the result is {selected: "12", "12": [{id: "u1", dataSetField:
        // "t5_amount", relation: "Equals", queryItemValue: "输入值"}]}.
        JSONObject fieldOptions = JSONObject.parseObject(Util.null2String(d.get("fieldOptions")));
        if(Util.isEmpty(fieldOptions) || fieldOptions.size() == 0) {
            fieldOptions = new JSONObject();
            //选择的数据集id
            fieldOptions.put("selected", Util.null2String(d.get("dataSetId")));
            List<Map> fieldContent = new ArrayList<>();
            Map<String, Object> map = new HashMap<String, Object>();
            //设计器内查询区字段uuid
            map.put("id", getUuid());

            String fieldName = Util.null2String(d.get("name"));
            // On an Oracle database the name is upper-cased, so the example above would give
            // t5_AMOUNT.
            if("oracle".equals(DBUtil.getDbType(null))) {
                fieldName = fieldName.toUpperCase();
            }

            //表别名t+数据集字段id+"_"+数据集字段名
            map.put("dataSetField", "t" + Util.getIntValue(Util.null2String(d.get("nameIndex"))) + "_" + fieldName);
            // Only displayType "text" gets the Equals relation; every other display type,
            // including an empty one, gets default.
            map.put("relation", "text".equals(getDisplayType()) ? "Equals" : "default");
            //查询区字段值
            map.put("queryItemValue", "输入值");
            fieldContent.add(map);
            fieldOptions.put(Util.null2String(d.get("dataSetId")), fieldContent);
        }
        setFieldOptions(fieldOptions);

        // An empty or missing sqlOptions becomes just {selected: dataSetId}, without the
        // per-dataset entry that fieldOptions receives.
        JSONObject sqlOptions = JSONObject.parseObject(Util.null2String(d.get("sqlOptions")));
        if((Util.isEmpty(sqlOptions) || sqlOptions.size() == 0)) {
            sqlOptions = new JSONObject();
            sqlOptions.put("selected", Util.null2String(d.get("dataSetId")));
        }
        setSqlOptions(sqlOptions);
        // Unlike the other integer columns, selectedKey passes an explicit fallback of 0 to
        // Util.getIntValue.
        setSelectedKey(Util.getIntValue(Util.null2String(d.get("selectedKey")), 0));
        setSelectTableName(Util.null2String(d.get("selectTableName")));
        setSelectDataField(Util.null2String(d.get("selectDataField")));
        setSelectNameField(Util.null2String(d.get("selectNameField")));
        setSelectAboutField(Util.null2String(d.get("selectAboutField")));
        setSelectParentUuid(Util.null2String(d.get("selectParentUuid")));
        setSelectParentField(Util.null2String(d.get("selectParentField")));
        setSelectParentCondition(Util.null2String(d.get("selectParentCondition")));
    }

    public int getNameIndex() {
        return nameIndex;
    }

    public void setNameIndex(int nameIndex) {
        this.nameIndex = nameIndex;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayType() {
        return displayType;
    }

    public void setDisplayType(String displayType) {
        this.displayType = displayType;
    }

    /**
     * Returns a new empty array when none is stored, so callers can call size() without a null
     * check; changes made to that new array are not kept on the field.
     */
    public JSONArray getBrowserType() {
        return browserType == null ? new JSONArray() : browserType;
    }

    public void setBrowserType(JSONArray browserType) {
        this.browserType = browserType;
    }

    /**
     * Same empty-array fallback as getBrowserType.
     */
    public JSONArray getSelectOptions() {
        return selectOptions == null ? new JSONArray() : selectOptions;
    }

    public void setSelectOptions(JSONArray selectOptions) {
        this.selectOptions = selectOptions;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getDataSetId() {
        return dataSetId;
    }

    public void setDataSetId(String dataSetId) {
        this.dataSetId = dataSetId;
    }

    public String getDataSetName() {
        return dataSetName;
    }

    public void setDataSetName(String dataSetName) {
        this.dataSetName = dataSetName;
    }

    public String getSheetId() {
        return sheetId;
    }

    public void setSheetId(String sheetId) {
        this.sheetId = sheetId;
    }

    public String getShowWhere() {
        return showWhere;
    }

    public void setShowWhere(String showWhere) {
        this.showWhere = showWhere;
    }

    public String getAdvancedSearchType() {
        return advancedSearchType;
    }

    public void setAdvancedSearchType(String advancedSearchType) {
        this.advancedSearchType = advancedSearchType;
    }

    public String getDefaultValueType() {
        return defaultValueType;
    }

    public void setDefaultValueType(String defaultValueType) {
        this.defaultValueType = defaultValueType;
    }

    /**
     * Returns defaultValue only when defaultValueType is "default"; any other type, including
     * null, yields an empty string. getType2DefaultValue does the same for "custom".
     */
    public String getType1DefaultValue() {
        if("default".equals(defaultValueType)) {
            return defaultValue;
        }
        return "";
    }

    public void setType1DefaultValueObj(List<Map<String, Object>> list) {
    }

    //转换浏览按钮id
    public List<Map<String, Object>> getType1DefaultValueObj() {
        // Returns [{id: defaultValue, name: ...}] only when defaultValueType is "default" and
        // displayType is "browser". Every other case returns null, as do a browserType with fewer
        // than two entries and a null second entry. The second entry's value is the browser code.
        // For codes 161 and 162 the third entry's value gets the prefix "browser." (value "x"
        // gives "browser.x"); for 256 and 257 it is used as is. Any other code, or a missing third
        // entry, leaves the type empty.
        if("default".equals(defaultValueType) && "browser".equals(displayType)) {
            String fieldDbType = "";
            int length = getBrowserType().size();
            if(length > 1) {
                JSONObject type1 = getBrowserType().getJSONObject(1);
                if(type1 != null) {
                    String bwType = type1.getString("value");
                    if ("161".equals(bwType) || "162".equals(bwType)) {
                        if (length > 2) {
                            JSONObject type2 = getBrowserType().getJSONObject(2);
                            if (type2 != null) {
                                String type = type2.getString("value");
                                fieldDbType = "browser." + type;
                            }
                        }
                    } else if ("257".equals(bwType) || "256".equals(bwType)) {
                        if (length > 2) {
                            JSONObject type2 = getBrowserType().getJSONObject(2);
                            if (type2 != null) {
                                String type = type2.getString("value");
                                fieldDbType = type;
                            }
                        }
                    }

                    // When the service call returns, the list holds exactly one map. The names of
                    // all returned rows are joined with single spaces, so two rows named A and B
                    // give "A B", and no rows give an empty name.
                    List<Map<String, Object>> replateDatas = new ArrayList<>();
                    Map<String, Object> paramMap = new HashMap<>();
                    paramMap.put("id", defaultValue);
                    String name = Service.getService(BrowserService.class).getEdcBrowserValueInfo(bwType, fieldDbType, 0, defaultValue, 7, null, null).stream().map(d -> Util.null2String(d.get("name"))).collect(Collectors.joining(" "));
                    paramMap.put("name", name);
                    replateDatas.add(paramMap);

                    return replateDatas;
                }
            }
        }
        return null;
    }

    public void setType2DefaultValue(String type2DefaultValue) {
    }

    public String getType2DefaultValue() {
        if("custom".equals(defaultValueType)) {
            return defaultValue;
        }
        return "";
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public int getShowOrder() {
        return showOrder;
    }

    public void setShowOrder(int showOrder) {
        this.showOrder = showOrder;
    }

    public String getFilterType() {
        return filterType;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    /**
     * Falls back to a new, unsaved empty object when the field is null, like getSqlOptions.
     */
    public JSONObject getFieldOptions() {
        return fieldOptions == null ? new JSONObject() : fieldOptions;
    }

    public void setFieldOptions(JSONObject fieldOptions) {
        this.fieldOptions = fieldOptions;
    }

    public JSONObject getSqlOptions() {
        return sqlOptions == null ? new JSONObject() : sqlOptions;
    }

    public void setSqlOptions(JSONObject sqlOptions) {
        this.sqlOptions = sqlOptions;
    }

    /**
     * Computed from showWhere rather than stored: true when showWhere contains the substring
     * "quickSearch" anywhere, so "quickSearch,advanced" gives true and null gives false.
     */
    public Boolean getHasQuickSearch() {
        return showWhere != null && showWhere.contains("quickSearch");
    }

    public int getAsNameIndex() {
        return asNameIndex;
    }

    public void setAsNameIndex(int asNameIndex) {
        this.asNameIndex = asNameIndex;
    }

    public String getSnapshotValue() {
        return snapshotValue;
    }

    public void setSnapshotValue(String snapshotValue) {
        this.snapshotValue = snapshotValue;
    }

    public int getSelectedKey() {
        return selectedKey;
    }

    public void setSelectedKey(int selectedKey) {
        this.selectedKey = selectedKey;
    }

    public String getSelectTableName() {
        return selectTableName;
    }

    public void setSelectTableName(String selectTableName) {
        this.selectTableName = selectTableName;
    }

    public String getSelectDataField() {
        return selectDataField;
    }

    public void setSelectDataField(String selectDataField) {
        this.selectDataField = selectDataField;
    }

    public String getSelectNameField() {
        return selectNameField;
    }

    public void setSelectNameField(String selectNameField) {
        this.selectNameField = selectNameField;
    }

    public String getSelectAboutField() {
        return selectAboutField;
    }

    public void setSelectAboutField(String selectAboutField) {
        this.selectAboutField = selectAboutField;
    }

    public String getSelectParentUuid() {
        return selectParentUuid;
    }

    public void setSelectParentUuid(String selectParentUuid) {
        this.selectParentUuid = selectParentUuid;
    }

    public String getSelectParentField() {
        return selectParentField;
    }

    public void setSelectParentField(String selectParentField) {
        this.selectParentField = selectParentField;
    }

    public String getSelectParentCondition() {
        return selectParentCondition;
    }

    public void setSelectParentCondition(String selectParentCondition) {
        this.selectParentCondition = selectParentCondition;
    }
}
