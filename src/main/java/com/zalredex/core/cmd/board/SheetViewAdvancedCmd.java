/*
 * Builds the search-form configuration for a report sheet, either replaying a saved snapshot or
 * rebuilding it from the sheet's query fields. On the rebuild path, execute hands the fields to
 * getAdvanced, which sorts them into quick, advanced, top and condition-group buckets by their
 * showWhere tokens. Each of the last three buckets goes through getSearchConditionGroup, which
 * turns every field into a SearchConditionItem according to its display type and then links parent
 * and child items. Select options come either from a database query (getSelectOptionSearchValue)
 * or from the field's own JSON option list (getSelectOption). The request map and user held by the
 * Params base feed getString lookups and language-specific labels throughout.
 */
package com.zalredex.core.cmd.board;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.BrowserUtil;
import com.zalredex.bus.util.ComInfoUtil;
import com.zalredex.bus.util.CommonUtil;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.biz.board.ReportSheetBiz;
import com.zalredex.core.biz.connect.engine.impl.BaseSqlConnect;
import com.zalredex.core.consts.ConditionType;
import com.zalredex.core.entity.BrowserBean;
import com.zalredex.core.entity.BrowserTabBean;
import com.zalredex.core.entity.QueryField;
import com.zalredex.core.entity.SearchConditionGroup;
import com.zalredex.core.entity.SearchConditionItem;
import com.zalredex.core.entity.SearchConditionOption;
import com.zalredex.core.entity.SheetSnapshot;
import com.zalredex.util.ConditionUtil;
import com.zalredex.util.DateHelper;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * 获取高级搜索
 */
public class SheetViewAdvancedCmd extends Params<Map<String, Object>> {
    /**
     * Used only by getSelectOptionSearchValue, to log at info level when building or running its
     * option query fails.
     */
    private static Logger logger = Logger.getLogger(SheetViewAdvancedCmd.class.getName());

    /**
     * Hands the request map and user to the Params base; the inherited getString lookups and user
     * field used below come from there.
     */
    public SheetViewAdvancedCmd(Map<String, Object> request2Map, User user) {
        super(request2Map, user);
    }

    @Override
    public BizLogContext getLogContext() {
        // No business log context is supplied for this command.
        return null;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        String snapshotId = getString("snapshotId");
        if (Util.isNotEmpty(snapshotId)) {
            // The row must match both uuid and sheetId, so a snapshot id that belongs to another
            // sheet finds no row.
            SheetSnapshot sheetSnapshot = DBUtil.queryForObject(" select uuid, sheetId, name, advanced, createTime from EDC_REPORTSHEETSNAPSHOT where uuid = ? and sheetId = ? ", SheetSnapshot.class, getString("snapshotId"), getString("sheetId"));
            if (Util.isEmpty(sheetSnapshot)) {
                // Building from an empty list keeps the usual response shape: isOpenCondition
                // false, an empty quickSearch map and three groups with no items, plus the msg
                // entry.
                Map<String, Object> result = getAdvanced(Lists.newArrayList());
                result.put("msg","snapshot is not exist");
                return result;
            }
            // The stored advanced text is parsed back into a fastjson JSONObject, which is a Map,
            // so the saved configuration is returned as it was and no field rules are applied
            // again.
            return JSONObject.parseObject(sheetSnapshot.getAdvanced());
        } else {
            List<QueryField> queryFields = new ReportSheetBiz().getQueryFields(getString("sheetId"));
            return getAdvanced(queryFields);
        }
    }

    /**
     * Each field overwrites the same two keys, so only the last field in the list survives; an
     * empty list gives an empty map.
     */
    private Map<String, Object> getQuickSearchConfig(List<QueryField> quickSearchFields) {
        Map<String, Object> result = new HashMap<>();
        // 默认快速搜索值只允许有一个
        quickSearchFields.forEach(field -> {
            // The same padding rule is repeated in getSearchConditionGroup, and both must stay in
            // step so quick-search keys match condition-item keys.
            int asNameIndex = field.getAsNameIndex();
            //map存放的domKey
            String domKey = asNameIndex == 0 ? field.getUuid() : ("searchfield" + (asNameIndex > 99 ? asNameIndex : (asNameIndex > 9 ? ("0" + asNameIndex) : ("00" + asNameIndex))));
            result.put("domKey", domKey);
            // The default value is passed on as stored; unlike condition items it does not go
            // through replaceDynamicParams.
            result.put("value", (field.getDefaultValue()));
        });
        return result;
    }

    /**
     * Items are first collected in input order, and also stored in a LinkedHashMap by uuid so the
     * linkage pass can find parents; the map's values then replace the item list. A duplicate uuid
     * keeps its first position but ends up holding the last item built for it.
     */
    public SearchConditionGroup getSearchConditionGroup(List<QueryField> queryFields) {
        // The value "1" switches year and month pickers to a mode setting and stops the type
        // parameter being added to browser data params.
        String ismobile = getString("ismobile");
        SearchConditionGroup conditionGroup = new SearchConditionGroup();
        Map<String, SearchConditionItem> map = new LinkedHashMap<>();
        conditionGroup.setDefaultshow(true);
        // The title is a localized label looked up by numeric id in the language taken from
        // CommonUtil.
        conditionGroup.setTitle(CommonUtil.getHtmlLabelName(20331, Util.getIntValue(CommonUtil.getLanguage())) + "");
        conditionGroup.setItems(queryFields.stream().map(d -> {
            BaseSqlConnect connect = new BaseSqlConnect();
            // Dynamic placeholders in the stored default are resolved with this command passed as
            // context, and the resolved value is what every display type below uses.
            String defaultValue = connect.replaceDynamicParams(d.getDefaultValue(), this);
            SearchConditionItem item = new SearchConditionItem();
            item.setUuid(d.getUuid());
            item.setParentUuid(d.getSelectParentUuid());
            item.setLabel(d.getText());
            int asNameIndex = d.getAsNameIndex();
            //map存放的domKey
            String domKey = asNameIndex == 0 ? d.getUuid() : ("searchfield" + (asNameIndex > 99 ? asNameIndex : (asNameIndex > 9 ? ("0" + asNameIndex) : ("00" + asNameIndex))));
            // A one-element array; the linkage pass after the loop reads element 0 of each item's
            // domkey.
            item.setDomkey(new String[]{domKey});
            // Number fields become a range: a default "10,20" gives start 10 and end 20, while "5"
            // gives 5 for both, through getValueArray.
            if ("number".equals(d.getDisplayType())) {
                item.setConditionType(ConditionType.SCOPE);
                Map<String, Object> otherParams = new HashMap<>();
                otherParams.put("inputType", "form");
                otherParams.put("detailtype", 3);
                otherParams.put("qfws", 6);
                item.setOtherParams(otherParams);
                if (Util.isNotEmpty(defaultValue)) {
                    String[] value = getValueArray(defaultValue);
                    item.setValue(value);
                    item.setStartValue(value[0]);
                    item.setEndValue(value[1]);
                }
            } else if ("date".equals(d.getDisplayType())) {
                // A date field is a dropdown linked to a range picker that is shown for option key
                // "6".
                item.setConditionType(ConditionType.SELECT_LINKAGE);
                // The three options below are inserted at positions 1 to 3, so the list must
                // already hold at least one option; the first option stays in front and the rest
                // move down three places.
                List<SearchConditionOption> options = ConditionUtil.getDateSelectOption(user.getLanguage(), true, true);
                // 新增日期选项
                options.add(1, new SearchConditionOption("9", CommonUtil.getHtmlLabelName(530778, user.getLanguage())));
                options.add(2, new SearchConditionOption("10", CommonUtil.getHtmlLabelName(530779, user.getLanguage())));
                options.add(3, new SearchConditionOption("11", CommonUtil.getHtmlLabelName(530780, user.getLanguage())));
                item.setOptions(options);
                Map<String, SearchConditionItem> selectLinkageDatas = new HashMap<>();
                SearchConditionItem dateItem = new SearchConditionItem();
                dateItem.setConditionType(ConditionType.RANGEPICKER);
                // Start and end keys are derived from the field key, e.g. searchfield007_start and
                // searchfield007_end.
                dateItem.setDomkey(new String[]{domKey + "_start", domKey + "_end"});
                selectLinkageDatas.put("6", dateItem);
                item.setSelectLinkageDatas(selectLinkageDatas);

                if (Util.isNotEmpty(defaultValue)) {
                    // With any default present, the first option loses its selection so the option
                    // picked below takes over.
                    options.get(0).setSelected(false);
                    //default表示默认 custom表示区间
                    if ("default".equals(d.getDefaultValueType())) {
                        // Example "6,s,e": the last option in the list is selected (by position,
                        // not by key "6"), start becomes s and end becomes e; a bare "6" leaves
                        // both empty.
                        String[] array = defaultValue.split(",");
                        if ("6".equals(array[0])) {
                            options.get(options.size() - 1).setSelected(true);
                            dateItem.setStartValue(array.length > 1 ? array[1] : "");
                            dateItem.setEndValue(array.length > 2 ? array[2] : "");
                        } else {
                            // Any other leading key selects each option whose key equals it; if
                            // none matches, nothing stays selected, because option 0 was already
                            // cleared.
                            options.forEach(op -> {
                                if (op.getKey().equals(array[0])) {
                                    op.setSelected(true);
                                }
                            });
                        }
                        //区间的时候
                    } else if ("custom".equals(d.getDefaultValueType())) {
                        // Here the default is just "start,end" with no leading key, so the last
                        // option is selected and getValueArray splits the range.
                        options.get(options.size() - 1).setSelected(true);
                        String[] value = getValueArray(defaultValue);
                        dateItem.setStartValue(value[0]);
                        dateItem.setEndValue(value[1]);
                    }
                }
            } else if ("select".equals(d.getDisplayType())) {
                // Select fields keep the resolved default as the value and use detail type 2.
                item.setValue(defaultValue);
                item.setConditionType(ConditionType.SELECT);
                item.setDetailtype(2);
                List<SearchConditionOption> optionList = new ArrayList<>();
                //1表示有选框数据源
                if (d.getSelectedKey() == 1) {
                    // This list can come back null, when the option query fails or the parent list
                    // is empty, and is set on the item as it is.
                    optionList = getSelectOptionSearchValue(d);
                    //否则使用自定义选项
                } else {
                    optionList = getSelectOption(d);
                }
                item.setOptions(optionList);
            } else if ("browser".equals(d.getDisplayType())) {
                // Stays empty unless type 161/162 or 256/257 supplies a third browserType entry;
                // it is passed to the value lookup near the end.
                String fieldDbType = "";
                item.setConditionType(ConditionType.BROWSER);
                item.setValue(defaultValue);

                // Entry 1 of browserType holds the browser type and entry 2 holds an extra id for
                // some types; with one entry or fewer, the item stays a plain BROWSER with no
                // browser bean.
                int length = d.getBrowserType().size();
                if (length > 1) {
                    JSONObject type1 = d.getBrowserType().getJSONObject(1);
                    if (type1 != null) {
                        String bwType = type1.getString("value");
                        // The date types below only change the condition type; the separate if
                        // chain that follows still runs for them, so they also go through
                        // initBrowser.
                        BrowserBean browserBean = new BrowserBean(bwType);
                        //日期属性
                        if ("2".equals(bwType)) {
                            item.setConditionType(ConditionType.DATEPICKER);
                        } else if ("19".equals(bwType)) {
                            item.setConditionType(ConditionType.TIMERANGEPICKER);
                            if (Util.isNotEmpty(defaultValue)) {
                                String[] value = getValueArray(defaultValue);
                                item.setStartValue(value[0]);
                                item.setEndValue(value[1]);
                            }
                        }else if ("290".equals(bwType)) {
                            item.setConditionType(ConditionType.RANGEPICKER);
                            Map<String, Object> otherParams = new HashMap<>();
                            otherParams.put("showTime", true);
                            otherParams.put("quickSearch", false);
                            otherParams.put("format", "yyyy-MM-dd HH:mm");
                            item.setOtherParams(otherParams);
                            if (Util.isNotEmpty(defaultValue)) {
                                String[] value = getValueArray(defaultValue);
                                item.setStartValue(value[0]);
                                item.setEndValue(value[1]);
                            }
                        } else if ("402".equals(bwType)) {
                            item.setConditionType(ConditionType.DATEPICKER);
                            Map<String, Object> otherParams = new HashMap<>();
                            item.setOtherParams(otherParams);
                            // Mobile clients get a picker mode, while other clients get a display
                            // format in otherParams.
                            if ("1".equals(ismobile)) {
                                item.setMode("year");
                            } else {
                                otherParams.put("format", "YYYY");
                            }
                        } else if ("403".equals(bwType)) {
                            item.setConditionType(ConditionType.DATEPICKER);
                            Map<String, Object> otherParams = new HashMap<>();
                            item.setOtherParams(otherParams);
                            if ("1".equals(ismobile)) {
                                item.setMode("month");
                            } else {
                                otherParams.put("format", "YYYY-MM");
                            }
                        }
                        // Types 161 and 162 need entry 2 to build a custom browser, whose db type
                        // becomes "browser." plus that entry's value.
                        if ("161".equals(bwType) || "162".equals(bwType)) {
                            if (length > 2) {
                                JSONObject type2 = d.getBrowserType().getJSONObject(2);
                                if (type2 != null) {
                                    String type = type2.getString("value");
                                    fieldDbType = "browser." + type;
                                    browserBean = BrowserUtil.initCustomBrowser(browserBean, "browser." + type, Util.getIntValue(bwType), user.getUID());
                                }
                            }
                            //系统浏览按钮
                        } else if ("22".equals(bwType) || "222".equals(bwType)) {
                            // Two tabs and multi-select are configured, and the type is then
                            // forced to "222", so both 22 and 222 leave this branch as 222; the
                            // value lookup maps it back to 22.
                            List<BrowserTabBean> tabs = new ArrayList<>();
                            Map<String, Object> tabdataParams = new HashMap<>();
                            tabdataParams.put("qryType", "1");
                            tabs.add(new BrowserTabBean("2", CommonUtil.getHtmlLabelName(124987, user.getLanguage())));
                            tabs.add(new BrowserTabBean("1", CommonUtil.getHtmlLabelName(130619, user.getLanguage()), tabdataParams).setIsSearch(true));

                            browserBean.setTabs(tabs);
                            browserBean.setQuickSearchName("name");
                            browserBean.setTitle(CommonUtil.getHtmlLabelName(27766, user.getLanguage()));
                            browserBean.setIsSingle(false);
                            bwType = "222";
                        } else {
                            browserBean = BrowserUtil.initBrowser(browserBean, user.getLanguage());
                            //管理多个属性不需要type值
                            if (!",1,7,17,18,30,263,270,58,2222,".contains("," + bwType + ",") && !"1".equals(ismobile)) {
                                browserBean.getDataParams().put("type", bwType);
                            }
                            // Types 256 and 257 with a third entry use its value as a tree id,
                            // copied into the data, complete, dest-data and condition params so
                            // that both simple and full searches see it.
                            if (("257".equals(bwType) || "256".equals(bwType)) && length > 2) {
                                JSONObject type2 = d.getBrowserType().getJSONObject(2);
                                if (type2 != null) {
                                    String type = type2.getString("value");
                                    fieldDbType = type;
                                    browserBean.getDataParams().put("cube_treeid", type);
                                    //简单搜索的时候就需要cube_treeid
                                    browserBean.getCompleteParams().put("cube_treeid", type);
                                    browserBean.getDestDataParams().put("cube_treeid", type);
                                    browserBean.getConditionDataParams().put("treeid", type);
                                    browserBean.getConditionDataParams().put("treetype", bwType);
                                    List<BrowserTabBean> tabs = new ArrayList<>();
                                    tabs.add(new BrowserTabBean("1", CommonUtil.getHtmlLabelName(32350, user.getLanguage())));
                                    Map<String, Object> customTreeComInfo = ComInfoUtil.getCustomTreeComInfo(type);
                                    // Each tree setting falls back to 0 when it is missing or not
                                    // numeric.
                                    int expandfirstnode = Util.getIntValue(Util.null2String(customTreeComInfo.get("expandfirstnode")), 0);
                                    int isshowsearchtab = Util.getIntValue(Util.null2String(customTreeComInfo.get("isshowsearchtab")), 0);
                                    int searchbrowserid = Util.getIntValue(Util.null2String(customTreeComInfo.get("searchbrowserid")), 0);
                                    String browsertype = "";

                                    // A positive isshowsearchtab adds a search tab whose browser
                                    // name is read from MODE_BROWSER by searchbrowserid; otherwise
                                    // advanced search and multiple checkboxes are turned off.
                                    if (isshowsearchtab > 0) {
                                        browserBean.getDataParams().put("isshowsearchtab", isshowsearchtab);
                                        browserBean.getDataParams().put("searchbrowserid", searchbrowserid);

                                        String sql = "select showname from MODE_BROWSER where customid=?";
                                        browsertype = DBUtil.queryForObject(sql, String.class, searchbrowserid);
                                        browsertype = Util.null2String(browsertype);
                                        browserBean.setTabs(tabs);
                                        browserBean.setScrollx(true);
                                        Map<String, Object> tabdataParams = new HashMap<>();
                                        tabdataParams.put("list", "1");
                                        tabdataParams.put("treetype", bwType);
                                        tabs.add(new BrowserTabBean("2", CommonUtil.getHtmlLabelName(18412, user.getLanguage()), "", tabdataParams, false).setIsSearch(true));
                                        browserBean.setTabs(tabs);
                                    } else {
                                        browserBean.setHasAdvanceSerach(false);
                                        browserBean.setIsMultCheckbox(false);
                                    }
                                    // These dest-data values are set in both cases; browsertype
                                    // stays an empty string when there is no search tab.
                                    browserBean.getDestDataParams().put("searchbrowserid", searchbrowserid);
                                    browserBean.getDestDataParams().put("isshowsearchtab", isshowsearchtab);
                                    browserBean.getDestDataParams().put("browsertype", browsertype);
                                    // A positive expandfirstnode loads the whole tree
                                    // asynchronously and expands that many levels by default.
                                    if (expandfirstnode > 0) {
                                        browserBean.setAsynLoadAll(true);
                                        browserBean.setDefaultExpandedLevel(expandfirstnode);
                                    }
                                    browserBean.setExpandfirstnode(expandfirstnode > 0);
                                    String treename = DBUtil.queryForObject("select t.treename from mode_customtree t where t.id=?", String.class, type);
                                    // A tree name from mode_customtree replaces the title only
                                    // when it is non-empty.
                                    if (Util.isNotEmpty(treename)) {
                                        browserBean.setTitle(treename);
                                    }
                                }
                            }
                        }
                        // A null modal style becomes an empty map during setup; after the bean is
                        // attached, an empty map is set back to null.
                        if (browserBean.getModalStyle() == null) {
                            browserBean.setModalStyle(new HashMap<>());
                        }
                        browserBean.setType(String.valueOf(bwType));
                        item.setType(bwType);
                        // Type 63 gets advanced search. Every type other than 63, 13 and 25 is
                        // made multi-select by the next rule, which also covers 293.
                        if ("63".equals(bwType)) {
                            browserBean.setHasAdvanceSerach(true);
                        }
                        else if ("293".equals(bwType)) {
                            browserBean.setIsSingle(false);
                        }
                        if (!"63".equals(bwType) && !"13".equals(bwType) && !"25".equals(bwType)) {
                            browserBean.setIsSingle(false);
                        }
                        item.setBrowserConditionParam(browserBean);
                        if (browserBean.getModalStyle() != null && (browserBean.getModalStyle().isEmpty() || browserBean.getModalStyle().size() == 0)) {
                            browserBean.setModalStyle(null);
                        }
                        //字段列占比， 长度大、占比高，长度小、占比小（多浏览框属性需要）
                        if (Util.isMultiBrowser(bwType)) {
                            item.setFieldcol(8);
                            item.setLabelcol(16);
                        }
                        //需要根据设置的默认值填充浏览框值，各类型浏览框可以直接复用浏览框默认值getEdcBrowserValueInfo方法
                        List<Map<String, Object>> paramList = new ArrayList<>();
                        //找到所有选中浏览框的详细信息，包括id，name，以及一些浏览框专有的字段
                        Map<String, Object> paramMap = new HashMap<>();
                        // The replace-data list always gets exactly one map, even for an empty
                        // default; its name joins the names of every resolved value with spaces.
                        paramMap.put("id", defaultValue);
                        String name = BrowserUtil.getEdcBrowserValueInfo("222".equals(bwType) ? "22" : bwType, fieldDbType, 0, defaultValue, user.getLanguage(), null, null)
                                .stream().map(b -> Util.null2String(b.get("name"))).collect(Collectors.joining(" "));
                        paramMap.put("name", name);
                        // Type 178 also carries the raw default and the resolved name under
                        // year-specific keys.
                        if ("178".equals(bwType)) {
                            paramMap.put("yearName", defaultValue);
                            paramMap.put("yearNamespan", name);
                        }
                        paramList.add(paramMap);
                        item.getBrowserConditionParam().setReplaceDatas(paramList);
                    }
                }
            } else {
                // Any other display type, including a missing one, becomes a plain text input
                // holding the resolved default.
                item.setConditionType(ConditionType.INPUT);
                item.setValue(defaultValue);
            }
            map.put(d.getUuid(), item);
            return item;
        }).collect(Collectors.toList()));
        // For each item whose parent uuid names another item in this same group, the child's key
        // is added to the parent's childrenField and the parent's key to the child's parentField.
        // Parents outside the group are ignored. Arrays are copied into lists and back, because
        // Java arrays cannot grow.
        map.forEach((key, value) -> {
            String parentUuid = value.getParentUuid();
            if (parentUuid != null) {
                SearchConditionItem parentItem = map.get(parentUuid);
                if (parentItem != null) {
                    List<String> childList;
                    if (parentItem.getChildrenField() == null) {
                        childList = new ArrayList<>();
                    } else {
                        childList = new ArrayList<>(Arrays.asList(parentItem.getChildrenField()));
                    }
                    // Example: a child keyed searchfield002 under a parent keyed searchfield001
                    // leaves the parent with children [searchfield002] and the child with parents
                    // [searchfield001].
                    childList.add(value.getDomkey()[0]);
                    parentItem.setChildrenField(childList.toArray(new String[0]));

                    List<String> list;
                    if (value.getParentField() == null) {
                        list = new ArrayList<>();
                    } else {
                        list = new ArrayList<>(Arrays.asList(value.getParentField()));
                    }
                    list.add(parentItem.getDomkey()[0]);
                    value.setParentField(list.toArray(new String[0]));
                }
            }
        });
        // The map's values replace the list set above, carrying the linkage fields and dropping
        // duplicate uuids.
        conditionGroup.setItems(new ArrayList<>(map.values()));
        return conditionGroup;
    }

    /**
     * Always returns two strings, so callers can always read [0] and [1]. Traces: "a,b" gives
     * [a,b], "a" gives [a,a], "a," gives [a,""] because split drops the trailing empty part, ",b"
     * gives ["",b], while "", "," and "a,b,c" all give ["",""].
     */
    private String[] getValueArray(String defaultValue) {
        String[] value = new String[]{"", ""};
        //[s,e]
        String[] array = defaultValue.split(",");
        if (array.length > 0) {
            //[0] or [0,]
            if (array.length == 1) {
                if (defaultValue.endsWith(",")) {
                    if (Util.isNotEmpty(array[0])) {
                        value[0] = Util.null2String(array[0]);
                    }
                    //[0]
                } else {
                    if (Util.isNotEmpty(array[0])) {
                        value[0] = Util.null2String(array[0]);
                        value[1] = Util.null2String(array[0]);
                    }
                }
            } else if (array.length == 2) {
                if (Util.isNotEmpty(array[0])) {
                    value[0] = Util.null2String(array[0]);
                }
                if (Util.isNotEmpty(array[1])) {
                    value[1] = Util.null2String(array[1]);
                }
            }
        }
        return value;
    }

    /**
     * 通过 queryFields 返回 各搜索模块结果
     *
     * @param queryFields
     * @return
     */
    public Map<String, Object> getAdvanced(List<QueryField> queryFields) {
        Map<String, Object> result = new HashMap<>();
        List<QueryField> quickSearchFields = new ArrayList<>();
        List<QueryField> advancedSearchFields = new ArrayList<>();
        List<QueryField> topSearchFields = new ArrayList<>();
        List<QueryField> conditionGroupFields = new ArrayList<>();
        queryFields.forEach(queryField -> {
            String showWhere = queryField.getShowWhere();
            Arrays.asList(showWhere.split(",")).forEach(type -> {
                if (type.equals("quickSearch")) {
                    quickSearchFields.add(queryField);
                } else if (type.equals("advancedSearch")) {
                    advancedSearchFields.add(queryField);
                } else if (type.equals("topSearch")) {
                    topSearchFields.add(queryField);
                } else if (type.equals("conditionGroup")) {
                    conditionGroupFields.add(queryField);
                }
            });
        });
        boolean isOpenCondition = false;
        // Only the first advanced field decides this flag; with no advanced fields it stays false.
        if (advancedSearchFields.size() > 0 && advancedSearchFields.get(0).getAdvancedSearchType().equals("openCondition")) {
            isOpenCondition = true;
        }
        Map<String, Object> quickSearch = getQuickSearchConfig(quickSearchFields);
        SearchConditionGroup advancedSearch = getSearchConditionGroup(advancedSearchFields);
        SearchConditionGroup topSearch = getSearchConditionGroup(topSearchFields);
        SearchConditionGroup conditionGroup = getSearchConditionGroup(conditionGroupFields);
        result.put("isOpenCondition", isOpenCondition);
        result.put("quickSearch", quickSearch);
        result.put("condition", Arrays.asList(new SearchConditionGroup[]{advancedSearch}));
        result.put("topSearch", Arrays.asList(new SearchConditionGroup[]{topSearch}));
        result.put("conditionGroup", Arrays.asList(new SearchConditionGroup[]{conditionGroup}));
        return result;
    }

    /**
     * Builds a distinct query over the configured table, aliasing the value and label columns to
     * selecteddata and selectedname, plus pselecteddata when an about field is set. The user
     * placeholders in the parent condition are substituted only when a user is present.
     */
    public List<SearchConditionOption> getSelectOptionSearchValue(QueryField queryField) {
        String selectDataField = queryField.getSelectDataField();
        String selectNameField = queryField.getSelectNameField();
        String selectTableName = queryField.getSelectTableName();
        String selectAboutField = queryField.getSelectAboutField();
        String selectParentCondition = queryField.getSelectParentCondition();
        String sql = "select distinct " + selectDataField + " as selecteddata ," + selectNameField + " as selectedname from " + selectTableName;
        if (Util.isNotEmpty(selectAboutField)) {
            sql = "select distinct " + selectDataField + " as selecteddata ," + selectNameField + " as selectedname," + selectAboutField + " as pselecteddata from " + selectTableName;
        }
        // If substitution throws, the failure is logged and the where clause is never appended, so
        // the query runs over the whole table.
        try {
            if (Util.isNotEmpty(selectParentCondition)) {
                if (user != null) {
                    String userid = Util.null2String(user.getUID());
                    selectParentCondition = Util.replaceString(selectParentCondition, "{userid}", userid);
                    //部门
                    selectParentCondition = Util.replaceString(selectParentCondition, "{departmentid}", ComInfoUtil.getResourceDepartmentId(userid));
                    //分部
                    selectParentCondition = Util.replaceString(selectParentCondition, "{subcompanyid}", ComInfoUtil.getResourceSubCompanyId(userid));
                    //工号
                    selectParentCondition = Util.replaceString(selectParentCondition, "{workcode}", ComInfoUtil.getResourceWorkCode(userid));
                    //日期时间
                    selectParentCondition = Util.replaceString(selectParentCondition, "{date}", DateHelper.getCurrentDate());
                }
                //where语句动态条件
                sql = sql + " where " + selectParentCondition;
            }
        } catch (Exception e) {
            logger.info("wbi.core.cmd.board.SheetViewAdvancedCmd.getSelectOptionSearchValue()---拼接where语句动态条件错误");
        }
        List<Map> queryForList = null;
        try {
            // A failed query is logged with its SQL, and the method returns null rather than an
            // empty list.
            queryForList = DBUtil.queryForList(sql, Map.class);
        } catch (Exception e) {
            logger.info("wbi.core.cmd.board.SheetViewAdvancedCmd.getSelectOptionSearchValue()---根据sql查询信息错误" + sql);
            return null;
        }
        // Empty row maps are skipped; the option key comes from the value column's toString.
        List<SearchConditionOption> options = queryForList.stream().filter(i -> !i.isEmpty()).map(i -> {
            if (Util.isNotEmpty(selectAboutField)) {
                return new SearchConditionOption(i.get("selecteddata").toString(), Util.null2String(i.get("selectedname")), Util.null2String(i.get("pselecteddata")));
            } else {
                return new SearchConditionOption(i.get("selecteddata").toString(), Util.null2String(i.get("selectedname")));
            }
        }).collect(Collectors.toList());
        QueryField parentQueryField = null;
        try {
            // Any failure here leaves the parent null, which skips parent filtering.
            parentQueryField = new ReportSheetBiz().getQueryItemById(queryField.getSelectParentUuid());
        } catch (Exception e) {

        }
        if (parentQueryField != null) {
            String selectParentField = queryField.getSelectParentField();
            String parentTableName = parentQueryField.getSelectTableName();
            String parentSql = "select " + selectParentField + " as pselecteddata from " + parentTableName;
            List<String> parentList = null;
            try {
                // If the parent query fails, the parent field's static option keys are used
                // instead.
                parentList = DBUtil.queryForList(parentSql, String.class);
            } catch (Exception e) {
                parentList = getSelectOption(parentQueryField).stream().map(SearchConditionOption::getKey).collect(Collectors.toList());
            }
            // An empty parent list turns the whole result into null; otherwise an option is kept
            // only when its parent key (with an about field) or its own key appears in the parent
            // list.
            if (parentList.isEmpty()) {
                options = null;
            } else {
                List<String> finalParentList = parentList;
                options = options.stream().filter(i -> finalParentList.contains(Util.isNotEmpty(selectAboutField) ? i.getParentKey() : i.getKey())).collect(Collectors.toList());
            }
        }
        return options;
    }

    /**
     * Reads the field's static JSON options in order, skipping null entries and any entry missing
     * selectValue or selectName.
     */
    private List<SearchConditionOption> getSelectOption(QueryField queryField) {
        int length = queryField.getSelectOptions().size();
        List<SearchConditionOption> searchConditionOptions = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            JSONObject obj = queryField.getSelectOptions().getJSONObject(i);
            if (obj != null) {
                String key = obj.getString("selectValue");
                String showname = obj.getString("selectName");
                if (Util.isNotEmpty(key) && Util.isNotEmpty(showname)) {
                    searchConditionOptions.add(new SearchConditionOption(key, showname));
                }
            }
        }
        return searchConditionOptions;
    }


}
