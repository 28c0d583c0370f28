/*
 * Groups rows by the node's group fields and adds aggregate columns to one result map per group.
 * groupBy finds each row's group with find, comparing group-field values as text, and stores that
 * group's rows in listMap under its 1-based position in the result list. count then calls a
 * put*Field method for each count field, and each one passes putCalcField a getter that uses the
 * same 1-based key to read a group's rows. Progress for the node advances while rows are read and
 * is set to progress plus size at the end.
 */
package com.zalredex.core.biz.loader;

import com.zalredex.core.entity.DataLoaderConfig;
import com.zalredex.util.ProgressStatus;
import com.zalredex.util.Util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class DataLoaderCalcCountUtil {

    /**
     * Groups keep the order in which their values first appear: group field dept with rows A, B, A
     * gives two maps, A holding two rows and B holding one.
     */
    public List<Map> groupBy(List<Map> dataList, DataLoaderConfig node, int progress, int size) {
        List<Map> list = new ArrayList<>();
        // 1-based group position in list -> rows belonging to that group
        Map<Integer, List<Map>> listMap = new HashMap<>();

        // One-element array so the lambda can advance the counter; reports stop once past progress
        // plus size, so progress 0, size 2 and five rows report 0, 1 and 2.
        int[] pg = {progress};
        dataList.forEach(data -> {
            if (pg[0] <= progress + size) {
                ProgressStatus.progress(node.getDataLoaderId(), "dataLoader", pg[0]++);
            }
            int i = find(list, data, node);
            if (i < 0) {
                Map m = new HashMap();
                list.add(m);
                // After the add, the list size is the new group's 1-based key, matching the i + 1
                // used for later rows of the same group.
                int listSize = list.size();
                listMap.put(listSize, new ArrayList<>());
                listMap.get(listSize).add(data);
                for (String s : node.getCountGroupField()) {
                    m.put(s, data.get(s));
                }
            } else {
                listMap.get(i + 1).add(data);
            }
        });

        // Aggregates run only after every row is grouped, since each getter reads a group's full
        // row list.
        count(list, listMap, node);

        // Marks the node's block as finished even when fewer rows than size were read.
        ProgressStatus.progress(node.getDataLoaderId(), "dataLoader", progress + size);

        return list;
    }

    private void count(List<Map> list, Map<Integer, List<Map>> listMap, DataLoaderConfig node) {
        node.getCountField().forEach(countField -> {
            // Null or empty count fields are skipped; a type matching no branch adds no column,
            // and a repeated column name keeps the later result.
            if (countField != null && countField.isNoEmpty()) {
                String type = countField.getCountType();
                String field = countField.getField();
                String columnName = countField.getColumnName();
                if ("concat".equals(type)) {
                    String split = Util.isEmpty(countField.getConcatFlag()) ? "," : countField.getConcatFlag();
                    putConcatField(columnName, field, list, listMap, split);
                } else if ("count".equals(type)) {
                    putCountField(columnName, field, list, listMap);
                } else if ("sum".equals(type)) {
                    putSumField(columnName, field, list, listMap);
                } else if ("max".equals(type)) {
                    putMaxField(columnName, field, list, listMap);
                } else if ("min".equals(type)) {
                    putMinField(columnName, field, list, listMap);
                } else if ("avg".equals(type)) {
                    putAvgField(columnName, field, list, listMap);
                } else if ("distinctcount".equals(type)) {
                    putDistinctCountField(columnName, field, list, listMap);
                }
            }
        });
    }

    /**
     * Sum divided by row count at two decimals, rounding half up: values 1, 2, 2 give 5 / 3 =
     * 1.67. Every group from groupBy holds at least one row, so the zero branch is not reached.
     */
    private void putAvgField(String columnName, String field, List<Map> list, Map<Integer, List<Map>> listMap) {
        putCalcField(columnName
                , list
                , i -> listMap.get(i).size() == 0 ? 0 : getRealValue(listMap.get(i).stream()
                        .map(d -> Util.getBigDecimalValue(Util.null2String(d.get(field)), BigDecimal.ZERO))
                        .reduce((a, b) -> a.add(b))
                        .get()
                        .divide(new BigDecimal(listMap.get(i).size()), 2, BigDecimal.ROUND_HALF_UP)));
    }

    /**
     * Optional.get is reached only for groups with at least one row, which groupBy ensures; the
     * maximum below relies on the same.
     */
    private void putMinField(String columnName, String field, List<Map> list, Map<Integer, List<Map>> listMap) {
        putCalcField(columnName
                , list
                , i -> getRealValue(listMap.get(i).stream()
                        .map(d -> Util.getBigDecimalValue(Util.null2String(d.get(field)), BigDecimal.ZERO))
                        .min(BigDecimal::compareTo)
                        .get()));
    }

    private void putMaxField(String columnName, String field, List<Map> list, Map<Integer, List<Map>> listMap) {
        putCalcField(columnName
                , list
                , i -> getRealValue(listMap.get(i).stream()
                        .map(d -> Util.getBigDecimalValue(Util.null2String(d.get(field)), BigDecimal.ZERO))
                        .max(BigDecimal::compareTo)
                        .get()));
    }

    /**
     * Two decimals, rounding half up: 2.345 becomes 2.35 and 5 becomes 5.00.
     */
    private Object getRealValue(BigDecimal value) {
        return value.setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    private void putSumField(String columnName, String field, List<Map> list, Map<Integer, List<Map>> listMap) {
        putCalcField(columnName
                , list
                , i -> getRealValue(listMap.get(i).stream()
                        .map(d -> Util.getBigDecimalValue(Util.null2String(d.get(field)), BigDecimal.ZERO))
                        .reduce((a, b) -> a.add(b))
                        .get()));
    }

    /**
     * Counts the group's rows; field is not read, so every row counts whatever its value.
     */
    private void putCountField(String columnName, String field, List<Map> list, Map<Integer, List<Map>> listMap) {
        putCalcField(columnName, list, i -> listMap.get(i).size());
    }

    /**
     * Values a, a, b count as 2; distinctByKey is called inside the getter, so each group has its
     * own seen set.
     */
    private void putDistinctCountField(String columnName, String field, List<Map> list, Map<Integer, List<Map>> listMap) {
        putCalcField(columnName
                , list
                , i -> listMap.get(i).stream()
                        .filter(distinctByKey(m -> Util.null2String(m.get(field))))
                        .count());
    }

    /**
     * Passes an element only the first time its key appears, because Set.add returns false for a
     * key already held.
     */
    private <T> Predicate<T> distinctByKey(Function<? super T, ?> keyExtractor) {
        Set<Object> seen = ConcurrentHashMap.newKeySet();
        return t -> seen.add(keyExtractor.apply(t));
    }

    /**
     * Joins non-empty text values in row order: x, empty, y with a comma gives x,y.
     */
    private void putConcatField(String columnName, String field, List<Map> list, Map<Integer, List<Map>> listMap, String split) {
        putCalcField(columnName
                , list
                , i -> listMap.get(i).stream()
                        .map(d -> Util.null2String(d.get(field)))
                        .filter(d -> !d.isEmpty())
                        .collect(Collectors.joining(split)));
    }

    /**
     * Getters receive i + 1 so their key matches the 1-based keys in listMap.
     */
    private void putCalcField(String columnName, List<Map> list, CalcGetter getter) {
        int listSize = list.size();
        for (int i = 0; i < listSize; i++) {
            list.get(i).put(columnName, getter.run(i + 1));
        }
    }

    private interface CalcGetter {
        Object run(int i);
    }

    /**
     * Returns the first group whose every group field equals the row's as text; with no group
     * fields match stays false, so each row starts a new group.
     */
    private int find(List<Map> list, Map data, DataLoaderConfig node) {
        boolean match = false;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            for (String s : node.getCountGroupField()) {
                match = Util.null2String(list.get(i).get(s)).equals(Util.null2String(data.get(s)));
                if (!match) {
                    break;
                }
            }
            if (match) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same test as find, but returns the group map itself, or null when none matches.
     */
    private Map find1(List<Map> list, Map data, DataLoaderConfig node) {
        boolean match = false;
        for (Map map : list) {
            for (String s : node.getCountGroupField()) {
                match = Util.null2String(map.get(s)).equals(Util.null2String(data.get(s)));
                if (!match) {
                    break;
                }
            }
            if (match) {
                return map;
            }
        }
        return null;
    }

    /**
     * Sum 6 divided by 3 gives 2, printed as 2.00 after getRealValue.
     */
    public static void main(String[] args) {
        List<String> list = new ArrayList<>();
        list.add("1");
        list.add("2");
        list.add("3");

        System.out.println(new DataLoaderCalcCountUtil().getRealValue(
                list.stream()
                        .map(d -> Util.getBigDecimalValue(Util.null2String(d), BigDecimal.ZERO))
                        .reduce((a, b) -> a.add(b))
                        .get()
                        .divide(new BigDecimal(list.size()))
        ));
    }
}
