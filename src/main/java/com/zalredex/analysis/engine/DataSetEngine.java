/*
 * Turns data-set rows into keyed row groups for analysis cells. First the rows for a field are
 * gathered: from a parent cell's already filtered rows, by querying the field's data set and
 * matching it against parent rows, or by intersecting a top and a left parent. getListLikeMap then
 * keys those rows. It can produce a single aggregate key, group rows by value or date part, hand
 * off to split grouping, or make one entry per row. The paged and range-checked entry points both
 * run that gather-then-key sequence. Rows carrying autoFillLineFlag are filler and are dropped
 * unless the field uses split type 2.
 */
package com.zalredex.analysis.engine;

import com.zalredex.analysis.entity.ParentFilter;
import com.zalredex.analysis.util.SplitUtil;
import com.zalredex.core.biz.connect.analysis.AnalysisParams;
import com.zalredex.core.biz.connect.engine.Connect;
import com.zalredex.core.common.ListLikeMap;
import com.zalredex.core.consts.AnalysisCellType;
import com.zalredex.core.consts.AnalysisDisplayType;
import com.zalredex.core.entity.AnalysisField;
import com.zalredex.core.entity.PageSplitSetting;
import com.zalredex.core.spreadjs.WorkSheetCell;
import com.zalredex.core.util.ReportUtil;
import com.zalredex.util.Util;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description 数据集相关操作类
 */
public class DataSetEngine {

    private static final Logger log = LoggerFactory.getLogger(DataSetEngine.class);

    /**
     * A row map that contains this key is a filler line. checkAutoFill rejects such rows. A parent
     * whose data is exactly one such row passes that row through unchanged.
     */
    public static String autoFillLineFlag = "____0____";

    /**
     * 获取字段对应的数据集内数据
     */
    public static ListLikeMap<String, List<Map>> getFieldValues(List<Map> datas, AnalysisField field,
                                                                AnalysisField pField, AnalysisParams params) {
        // The caller's rows are reused only when the parent field reads the same data set. With no
        // parent, or a different data set, the field's own data set is queried again with the
        // request parameters.
        if (pField == null
                || !Util.null2String(pField.getDataSetId()).equals(field.getDataSetId())) {
            datas =
                    Connect.queryForList(field.getDataSetId(), params.getParams(), 1, -1);
        }
        return getListLikeMap(datas, field, params);
    }

    private static boolean filterByCustomFilter( Map map, AnalysisField field){
        return field.customMatchData(map);
    }

    public static ListLikeMap<String, List<Map>> getListLikeMap(List<Map> datas, AnalysisField f, AnalysisParams params) {
        ListLikeMap<String, List<Map>> tempData = new ListLikeMap<String,List<Map>>(false);
        tempData.setOrderType(f.getOrderType());

        //空的数据，应该是统计格而已（？）
        if (datas.size() == 0) {
            // Empty input still yields exactly one entry so the cell renders. Count fields get key
            // "0", and other fields get a null key, each with an empty row list.
            tempData.init(1);
            if (f.getDisplayType() == AnalysisDisplayType.Count)
                tempData.put("0", new ArrayList<>());
            else tempData.put(null,new ArrayList<>());
        }else if(f.getDisplayType() == AnalysisDisplayType.Count){
            tempData.init(1);
            // Missing or unparsable values enter the aggregate as BigDecimal.ZERO, the fallback
            // passed to getBigDecimalValue. Calling get() on the min is sound because this branch
            // only runs for a non-empty list.
            if("min".equals(f.getCountType())){
                BigDecimal min = datas.stream().map(d -> {
                    return Util.getBigDecimalValue(Util.null2String(d.get(f.getDataSetKey())), BigDecimal.ZERO);
                }).min(BigDecimal::compareTo).get();
                int intKeyValue = min.intValue();
                // Whole numbers become plain integer keys and fractions are formatted. For
                // example, 5.00 compares equal to 5 and gives "5", while 2.5 gives "2.5". Values
                // beyond int range make intValue wrap, so they also take the formatted path. Up to
                // 10 fraction digits are kept, and grouping is off so 12345.5 does not become
                // "12,345.5".
                if (min.compareTo(BigDecimal.valueOf(intKeyValue)) != 0){
                    NumberFormat nf = NumberFormat.getInstance();
                    nf.setMaximumFractionDigits(10);
                    nf.setGroupingUsed(false);
                    tempData.put(nf.format(min), datas);
                } else tempData.put(intKeyValue + "", datas);
            }else if("max".equals(f.getCountType())){
                BigDecimal max = datas.stream().map(d -> {
                    return Util.getBigDecimalValue(Util.null2String(d.get(f.getDataSetKey())), BigDecimal.ZERO);
                }).max(BigDecimal::compareTo).get();
                int intKeyValue = max.intValue();
                if (max.compareTo(BigDecimal.valueOf(intKeyValue)) != 0){
                    NumberFormat nf = NumberFormat.getInstance();
                    nf.setMaximumFractionDigits(10);
                    nf.setGroupingUsed(false);
                    tempData.put(nf.format(max), datas);
                } else tempData.put(intKeyValue + "", datas);
            }else if("sum".equals(f.getCountType())){
                // Every row contributes, so a blank value adds zero. The integer-or-formatted key
                // rule is the same as for min.
                BigDecimal sum = BigDecimal.ZERO;
                List<BigDecimal> list = datas.stream().map(d -> {
                    return Util.getBigDecimalValue(Util.null2String(d.get(f.getDataSetKey())), BigDecimal.ZERO);
                }).collect(Collectors.toList());
                for(BigDecimal aDouble : list)
                    sum = sum.add(aDouble);
                int intKeyValue = sum.intValue();
                if (sum.compareTo(BigDecimal.valueOf(intKeyValue)) != 0){
                    NumberFormat nf = NumberFormat.getInstance();
                    nf.setMaximumFractionDigits(10);
                    nf.setGroupingUsed(false);
                    tempData.put(nf.format(sum), datas);
                } else tempData.put(intKeyValue + "", datas);
            }else if("avg".equals(f.getCountType())){
                BigDecimal sum = BigDecimal.ZERO;
                // Blank values are removed before parsing so they do not lower the average. For
                // values "4", "" and "8", the list is [4, 8] and the key is "6".
                List<BigDecimal> list = datas.stream().map(d -> Util.null2String(d.get(f.getDataSetKey())))
                        .filter(d -> Util.isNotEmpty(d)).map(d -> Util.getBigDecimalValue(d, BigDecimal.ZERO))
                        .collect(Collectors.toList());
                for(BigDecimal aDouble : list)
                    sum = sum.add(aDouble);
                int size = list.size();
                // A list of no parseable values yields zero instead of dividing by zero. Division
                // keeps 10 decimals with half-up rounding, so 10/3 gives the key "3.3333333333".
                BigDecimal keyValue = size == 0 ? BigDecimal.ZERO : sum.divide(BigDecimal.valueOf(size), 10, BigDecimal.ROUND_HALF_UP);
                int intKeyValue = keyValue.intValue();
                if (keyValue.compareTo(BigDecimal.valueOf(intKeyValue)) != 0){
                    NumberFormat nf = NumberFormat.getInstance();
                    nf.setMaximumFractionDigits(10);
                    nf.setGroupingUsed(false);
                    tempData.put(nf.format(keyValue), datas);
                } else tempData.put(intKeyValue + "", datas);
            }else if("count".equals(f.getCountType())){
                // Counts non-null, non-empty row maps, not rows whose field value is filled in.
                String count = datas.stream()
                        .filter(d -> d != null && !d.isEmpty())
                        .count() + "";
                tempData.put(count, datas);
            }else if("distinctcount".equals(f.getCountType())){
                // Counts distinct values of the field among non-empty rows. Rows lacking the key
                // contribute a null, which counts as one distinct value.
                String count = String.valueOf(datas.stream()
                        .filter(d -> d != null && !d.isEmpty())
                        .map(d -> d.get(f.getDataSetKey())).distinct().count());
                tempData.put(count, datas);
            }
        } else {
            // Split type 1 groups through SplitUtil only when a split field exists and the page
            // setting gives a positive row count per split. Otherwise control falls through to
            // normal grouping. The page setting's split object must be present for this check.
            if (f.getSplitType() == 1) {
                AnalysisField splitField = f.getSplitField();
                int pageSize = params.getPageSetting().getSplit().getSplitFieldRowCount();
                if (splitField != null && pageSize > 0) {
                    return groupDatasBySplit(datas, f, splitField, params);
                }
            }
            if (f.getDisplayType() == AnalysisDisplayType.Group) {
                return getGroupDatas(datas, f);
            } else {
                // Detail display gives each row its own single-element list, keyed by the row's
                // field value.
                tempData.init(datas.size());
                datas.forEach(data -> {
                    tempData.put(Util.null2String(data.get(f.getDataSetKey())), Arrays.asList(data));
                });
            }
        }
        return tempData;
    }

    /**
     * Produces an empty result unless the main and split fields read the same data set. Otherwise
     * the main field's value groups are passed one at a time to SplitUtil.put, each with its
     * 1-based position and the total group count.
     */
    private static ListLikeMap<String, List<Map>> groupDatasBySplit(List<Map> datas, AnalysisField mainField,
                                                                    AnalysisField splitField, AnalysisParams params) {
        ListLikeMap<String, List<Map>> result = new ListLikeMap<>();
        result.setOrderType(mainField.getOrderType());
        PageSplitSetting split = params.getPageSetting().getSplit();
        SplitUtil splitUtil = new SplitUtil(split);
        if (mainField.getDataSetId().equals(splitField.getDataSetId())) {
            ListLikeMap<String, List<Map>> tempDatas = getGroupDatas(datas, mainField);
            boolean isTree = AnalysisDisplayType.Tree == mainField.getDisplayType();
            // Tree display asks ListLikeMap for entries in tree form, so positions follow that
            // ordering.
            List<ListLikeMap<String, List<Map>>.Entry> entries = tempDatas.entries(isTree);
            int realSize = entries.size();
            for (int i = 0; i < entries.size(); i++){
                ListLikeMap<String, List<Map>>.Entry data = entries.get(i);
                String key = data.getKey();
                List<Map> list = data.getValue();
                splitUtil.put(result, key, list, splitField, i + 1, realSize);
            }
        }
        return result;
    }


    private static ListLikeMap<String, List<Map>> getGroupDatas(List<Map> datas, AnalysisField f) {
        ListLikeMap<String, List<Map>> tempData = new ListLikeMap<String,List<Map>>();
        tempData.setOrderType(f.getOrderType());
        // Split type 2 keeps every row as its own single-row entry instead of merging rows that
        // share a value.
        boolean isSplitField = f.getSplitType() == 2;
        datas.forEach(data -> {
            String value = Util.null2String(data.get(f.getDataSetKey()));
            // Date grouping formats the value with ReportUtil.formatDate and splits it on "-".
            // "year" keeps the first part, "yearmonth" keeps the first two joined by "-", and
            // "month" keeps the second.
            if ("year".equals(f.getGroupType())) {
                value =Util.splitString(ReportUtil.formatDate(value), "-")[0];
            } else if ("yearmonth".equals(f.getGroupType())) {
                String[]values = Util.splitString(ReportUtil.formatDate(value), "-");
                // When the formatted date has fewer than two parts, the raw unformatted value is
                // kept as the key.
                if(values.length>1){
                    value =values[0]+"-"+values[1];
                }
            } else if ("month".equals(f.getGroupType())) {
                String[]values = Util.splitString(ReportUtil.formatDate(value), "-");
                if(values.length>1){
                    value =values[1];
                }
            }
            if (isSplitField) {
                tempData.put(value, Arrays.asList(data));
            } else {
                // Get-or-create accumulation, so rows with equal keys end up in one shared list.
                List<Map> list = tempData.get(value);
                if (list == null) {
                    list = new ArrayList<Map>();
                    tempData.put(value, list);
                }
                list.add(data);
            }
        });
        return tempData;
    }



    /**
     * 左上同源
     */
    public static List<Map> getCrossDatas(List<Map> topDataList, List<Map> leftDataList, AnalysisField f, Engine engine,AnalysisParams params) {
        // Intersects rows under a top parent and a left parent. Each row must pass the left and
        // top parent filters and the field's custom filter.
        List<Map> result = new ArrayList<Map>();
        boolean isLeftSame = AnalysisField.isLeftSameDataSet(f), isTopSame = AnalysisField.isTopSameDataSet(f);
        if (isLeftSame && isTopSame) {
            for (Map map1 : topDataList) {
                for (Map map2 : leftDataList) {
                    // Both parents share the field's data set, so a row qualifies only if the very
                    // same map object appears in both lists. The check is by identity, not
                    // equality, over a nested loop.
                    if (map1 == map2 && f.matchData(map1, leftDataList, f.getLeftFilterField(), false) && f.matchData(map1,topDataList, f.getTopFilterField(), true) && filterByCustomFilter(map1, f)) {
                        result.add(map1);
                    }
                }
            }
        } else if (isLeftSame) {
            // Only the left side shares the data set, so left rows are kept when they match the
            // top parent's rows.
            for (Map map : leftDataList) {
                if (f.matchData(map, topDataList, f.getTopFilterField(), true) && filterByCustomFilter(map, f)) {
                    result.add(map);
                }
            }
        } else if (isTopSame) {
            for (Map map : topDataList) {
                if (f.matchData(map, leftDataList, f.getLeftFilterField(), false)  && filterByCustomFilter(map, f)) {
                    result.add(map);
                }
            }
        } else if(f.getCellType() ==  AnalysisCellType.Field){
            engine.getDatasByDataSetId(f.getDataSetId(), params, f).forEach(d -> {
                if (f.matchData(d, leftDataList, f.getLeftFilterField(), false)
                        && f.matchData(d, topDataList, f.getTopFilterField(), true)  && filterByCustomFilter(d, f))
                    result.add(d);
            });
        }
        // An empty result is replaced by one empty map, so dataListFilter and later steps always
        // receive at least one row.
        if(result.size() == 0) result.add(new HashMap());
        return f.dataListFilter(result);
    }

    /**
     * 获取字段引用的所有数据
     */
    public static List<Map> getFieldValues(AnalysisField field, WorkSheetCell parentCell, WorkSheetCell parentCell2,  Engine engine,AnalysisParams params) {
        //存在双向单元格父级，需要取交叉弱同源数据
        if (parentCell2 != null) {
            // A second parent means the cell sits under both a top and a left parent, so the rows
            // come from the cross intersection.
            return getCrossDatas(parentCell2.getDatas(true), parentCell.getDatas(true), field, engine, params);
        }

        List<Map> list = new ArrayList<Map>();
        //如果字段的数据集id和父级字段的一致，直接取父级已经筛选好的数据即可
        if (parentCell != null && !Util.isEmpty(parentCell.getField(true).getField().getDataSetId()) && parentCell.getField(true).getField().getDataSetId().equals(field.getDataSetId())) {
            // Same data set as the parent: the parent's filtered rows are reused with no
            // re-matching against filter fields.
            List<Map> datas = parentCell.getDatas(true);
            // A parent holding exactly one filler row hands that row down, so the filler line
            // continues into child cells.
            if(datas != null && datas.size() == 1 && datas.get(0).containsKey(DataSetEngine.autoFillLineFlag))
                list.add(datas.get(0));
            else {
                for (Map map : datas) {
                    if(checkAutoFill(map, field) && filterByCustomFilter(map, field))
                        list.add(map);
                }
            }
            //数据集不一致，进行筛选
        } else {
            // Different data set: all rows are fetched, and each is matched against the parent's
            // rows. The top parent's filter fields take priority over the left's. With neither
            // parent, null filter fields are passed.
            List<Map> datas = engine.getDatasByDataSetId(field.getDataSetId(), params,field);
            List<ParentFilter> filterFields = null;
            if (field.getTopParent() != null)
                filterFields = field.getTopFilterField();
            else if (field.getLeftParent() != null)
                filterFields = field.getLeftFilterField();
            for (Map map : datas) {
                if(checkAutoFill(map, field) && field.matchData(map, parentCell == null ? null :parentCell.getDatas(true), filterFields, true) && filterByCustomFilter(map, field))
                    list.add(map);
            }
        }
        return field.dataListFilter(list);
    }

    /**
     *   过滤自动填充的数据
     * @param field
     * @return
     */
    private static boolean checkAutoFill(Map map, AnalysisField field){
        // Split type 2 accepts filler rows as normal data. Every other split type drops them.
        if(field.getSplitType() == 2)   //竖向拆分，自动填充的数据也视为正常数据
            return true;
        return !map.containsKey(autoFillLineFlag);
    }



    /**
     *   拆分
     *   重载带拆分格式
     * @param field
     * @param parentCell
     * @param parentCell2
     * @param engine
     * @param params
     * @return
     */
    public static ListLikeMap<String, List<Map>> getFieldSplitPageValuesListMap(AnalysisField field, WorkSheetCell parentCell, WorkSheetCell parentCell2, Engine engine, AnalysisParams params) {
        // Pages the gathered rows into the window from pageNum*SPLITNUM up to
        // (pageNum+1)*SPLITNUM, clipped to the row count. With 250 rows and a page size of 100,
        // page 2 gives rows 200 to 249. A page past the end gives an empty list, which
        // getListLikeMap turns into one placeholder entry.
        List<Map> rt = getFieldValues(field, parentCell, parentCell2, engine, params); //原始的数据
        int size = rt.size();
        List<Map> newrt = new ArrayList<>();
        int start = params.getPageNum() * AnalysisParams.SPLITNUM;
        int end = (params.getPageNum() + 1) * AnalysisParams.SPLITNUM;
        if (size > start) {
            if (size > end) {
                newrt = rt.subList(start, end); //按分页读取新的数据
            }else {
                newrt = rt.subList(start, size);
            }
        }
        return getListLikeMap(newrt, field, params);
    }


    public static ListLikeMap<String, List<Map>> getFieldValuesListMap(AnalysisField field, WorkSheetCell parentCell, WorkSheetCell parentCell2, Engine engine, AnalysisParams params){
        List<Map> rt = getFieldValues(field, parentCell, parentCell2, engine, params);
        ListLikeMap<String, List<Map>> resList = getListLikeMap(rt, field, params);
        // 超出最大范围且不是导出状态时，记录数据集及其总记录数，并返回空结果
        if(resList.size() > AnalysisParams.MAX_RANGE && params.getIsExport() == 0){
            List<String> datasetList    = params.getDataTableList();
            Map<String, Integer> dataSizeMap = params.getDataSizeMap();
            // Each data set is recorded once per request. Its stored size is the row count before
            // keying.
            if(!datasetList.contains(field.getDataSetId())){
                datasetList.add(field.getDataSetId());
                dataSizeMap.put(field.getDataSetId(), rt.size());   //放入分页的总记录数
            }
            params.setOutOfRange(true);
            // Flags the request as out of range and returns the same placeholder map that empty
            // input produces.
            return getListLikeMap(new ArrayList<>(), field, params);
        }
        return resList;
    }


    /**
     * Copies into a new map only the listed fields, each under its data-set key. Fields missing
     * from the row are stored with a null value.
     */
    private static Map toSlimMap(final String[] needFields, final AnalysisField field, Map data) {
        Map slimMap = new HashMap<>();
        for (String needField : needFields)
            slimMap.put(field.getDataSetKey(needField), data.get(field.getDataSetKey(needField)));
        return slimMap;
    }
}
