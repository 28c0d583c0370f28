/*
 * Works out, for each report cell bound to a data set, which field names its query needs, and
 * groups those names by data set id. Fields are first indexed by sheet and coordinates. Each field
 * is then linked as a child of the cells named by its left and top coordinates. For every data-set
 * field, all descendants are walked, and the needed names are collected. These come from the
 * field's own name, its filter entries, and descendant Field cells in the same data set. The
 * collected names are stored on the field as allNeedFields and merged into the returned map.
 */
package com.zalredex.core.util;

import com.zalredex.analysis.entity.CustomFilter;
import com.zalredex.analysis.entity.ParentFilter;
import com.zalredex.core.consts.AnalysisCellType;
import com.zalredex.core.entity.AnalysisField;
import com.zalredex.util.Util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * 字段分组工具
 */
public class FieldAnalysisUtil {

    /**
     * Returns a map from data set id to field names. It also sets allNeedFields on each field that
     * has a data set.
     */
    public Map<String, Set<String>> analysisFieldParent(List<AnalysisField> fields) {
        Map<String, Set<String>> reportDsFields = new HashMap<>();
        Map<AnalysisField, Set<AnalysisField>> childMap = new HashMap<>();
        Map<String, AnalysisField> xyMap = new HashMap<>();
        for (AnalysisField analysisField : fields) {
            // The key has the form "sheet@x@y". If two fields share a cell, the later one in the
            // list wins.
            xyMap.put(analysisField.getSheetIndex() + "@" + analysisField.getX() + "@" + analysisField.getY(), analysisField);
        }

        for (AnalysisField analysisField : fields) {
            //左侧层级关系
            if (analysisField.getLeftX() > -1 && analysisField.getLeftY() > -1) {
                // A coordinate of -1 means there is no parent. A coordinate with no field in xyMap
                // gives a null parent, which addMapList ignores.
                addMapList(childMap, xyMap.get(analysisField.getSheetIndex() + "@" + analysisField.getLeftX() + "@" + analysisField.getLeftY()), analysisField);
            }
            //上方层级关系
            if (analysisField.getTopX() > -1 && analysisField.getTopY() > -1) {
                addMapList(childMap, xyMap.get(analysisField.getSheetIndex() + "@" + analysisField.getTopX() + "@" + analysisField.getTopY()), analysisField);
            }
        }

        for (AnalysisField currentF : fields) {
            //跳过非取值类型字段
            if (Util.isEmpty(currentF.getDataSetId())) {
                continue;
            }
            Set<AnalysisField> allChildSet = new HashSet<>();
            //关联所有子表头
            allChild(childMap, currentF, allChildSet);

            Set<String> fs = new HashSet<>();
            //当前字段
            fs.add(currentF.getName());
            //父级单元格关联字段
            fs.addAll(parentFilterField(currentF, true));

            //子级单元格字段
            for (AnalysisField f : allChildSet) {
                // Only descendants in the same data set with cell type Field contribute. Their
                // filter entries are read with isCurrent false, so parent-side names are included
                // too.
                if (f != null && Util.isNotEmpty(f.getName()) && f.getDataSetId().equals(currentF.getDataSetId()) && AnalysisCellType.Field.equals(f.getCellType())) {
                    //子类字段
                    fs.add(f.getName());
                    //子级单元格的关联字段
                    fs.addAll(parentFilterField(f, false));
                }
            }
            // The joined string is a snapshot taken before fs is merged into the map.
            currentF.setAllNeedFields(StringUtils.join(fs, ","));
            //每个数据集关联的字段
            Set<String> fieldSet = reportDsFields.get(currentF.getDataSetId());
            // For the first field of a data set, the map stores that field's own fs set. Later
            // fields of the same data set add their names into that stored set.
            if (fieldSet == null) {
                fieldSet = new HashSet<String>();
                reportDsFields.put(currentF.getDataSetId(), fs);
            }
            fieldSet.addAll(fs);
        }
        return reportDsFields;
    }


    /**
     * 递归获取所有子级层级关系
     */
    private void allChild(Map<AnalysisField, Set<AnalysisField>> childMap, AnalysisField key, Set<AnalysisField> allChildSet) {
        //获取直接子层级关系
        Set<AnalysisField> childSet = childMap.get(key);
        // The allChildSet check skips fields already visited. This stops repeat walks and ends
        // recursion if the parent links form a cycle.
        if (childSet != null && childSet.size() > 0) {
            for (AnalysisField ck : childSet) {
                if (!allChildSet.contains(ck)) {
                    //添加为子层级，再以子层级继续向下获取，直至没有子级为止
                    allChildSet.add(ck);
                    allChild(childMap, ck, allChildSet);
                }
            }
        }

    }

    /**
     * 向map list添加值
     */
    private <T> void addMapList(Map<AnalysisField, Set<T>> map, AnalysisField key, T ele) {
        // Ignores a missing parent, so unresolved coordinates add no link.
        if (Util.isEmpty(ele) || Util.isEmpty(key)) {
            return;
        }
        Set<T> list = map.get(key);
        if (list == null) {
            list = new HashSet<>();
            map.put(key, list);
        }
        list.add(ele);
    }


    /**
     * 获取父级字段
     *
     * @param isCurrent     是否部分为当前字段
     */
    private Set<String> parentFilterField(AnalysisField analysisField, boolean isCurrent) {
        // Keeps only entries that start with "dataSetId.nameIndex." and removes that prefix. For
        // data set "ds1" and nameIndex 0, "ds1.0.amount" gives "amount". With isCurrent true, only
        // the current-field side of the left and top filters counts. Custom filters only ever
        // contribute their current field.
        Set<String> filedSet = new HashSet<>();
        List<ParentFilter> leftlist = analysisField.getLeftFilterField();
        List<ParentFilter> toplist = analysisField.getTopFilterField();
        List<CustomFilter> cuslist = analysisField.getCustomFilterField();
        if (leftlist != null && leftlist.size() > 0) {
            for (ParentFilter parentFilter : leftlist) {
                if (Util.isNotEmpty(parentFilter.getCurrentField()) && parentFilter.getCurrentField().startsWith(analysisField.getDataSetId() + "." + analysisField.getNameIndex() + ".")) {
                    filedSet.add(parentFilter.getCurrentField().replace(analysisField.getDataSetId() + "." + analysisField.getNameIndex() + ".", ""));
                }
                if (!isCurrent && Util.isNotEmpty(parentFilter.getParentField()) && parentFilter.getParentField().startsWith(analysisField.getDataSetId() + "." + analysisField.getNameIndex() + ".")) {
                    filedSet.add(parentFilter.getParentField().replace(analysisField.getDataSetId() + "." + analysisField.getNameIndex() + ".", ""));
                }
            }
        }
        if (toplist != null && toplist.size() > 0) {
            for (ParentFilter parentFilter : toplist) {
                if (Util.isNotEmpty(parentFilter.getCurrentField()) && parentFilter.getCurrentField().startsWith(analysisField.getDataSetId() + "." + analysisField.getNameIndex() + ".")) {
                    filedSet.add(parentFilter.getCurrentField().replace(analysisField.getDataSetId() + "." + analysisField.getNameIndex() + ".", ""));
                }
                if (!isCurrent && Util.isNotEmpty(parentFilter.getParentField()) && parentFilter.getParentField().startsWith(analysisField.getDataSetId() + "." + analysisField.getNameIndex() + ".")) {
                    filedSet.add(parentFilter.getParentField().replace(analysisField.getDataSetId() + "." + analysisField.getNameIndex() + ".", ""));
                }
            }
        }
        if (cuslist != null && cuslist.size() > 0) {
            for (CustomFilter parentFilter : cuslist) {
                if (Util.isNotEmpty(parentFilter.getCurrentField()) && parentFilter.getCurrentField().startsWith(analysisField.getDataSetId() + "." + analysisField.getNameIndex() + ".")) {
                    filedSet.add(parentFilter.getCurrentField().replace(analysisField.getDataSetId() + "." + analysisField.getNameIndex() + ".", ""));
                }
            }
        }
        return filedSet;
    }

}
