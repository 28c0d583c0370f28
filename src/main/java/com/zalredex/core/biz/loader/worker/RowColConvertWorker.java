/*
 * Transposes rows into columns. Each field named in rowField becomes one output row, and the first
 * rowNum input rows become its columns field1, field2 and so on. A new list is returned and the
 * input rows are left as they are; without params the result is empty.
 */
package com.zalredex.core.biz.loader.worker;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalredex.core.biz.loader.DataLoaderWorker;
import com.zalredex.core.entity.DataLoaderConfig;
import com.zalredex.util.ProgressStatus;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 行列转换
 */
public class RowColConvertWorker extends DataLoaderWorker {

    private List<Map> getDataListFromRowColConvert(List<Map> dataList, DataLoaderConfig config) {
        if (dataList == null) {
            return new ArrayList<>();
        }
        List<Map> newDataList = new ArrayList<>();

        if (!Util.isEmpty(config.getParams())) {
            JSONObject jsonObject = JSONObject.parseObject(config.getParams());
            int rowNum = jsonObject.getIntValue("rowNum");
            JSONArray jsonArray = jsonObject.getJSONArray("rowField");

            // All output rows, one per listed field, are created before any value is read, so each
            // column can be filled by index.
            for (int i = 0; i < jsonArray.size(); i++) {
                Map<Object, Object> map = new HashMap<>();
                newDataList.add(map);
            }

            int[] process = {getProcess()};
            // rowNum caps the number of columns; a rowNum of 0 leaves every output row with no
            // fields.
            for (int i = 0; i < dataList.size() && i < rowNum; i++) {
                if (process[0] <= getProcess() + getSize()) {
                    ProgressStatus.progress(getConfig().getDataLoaderId(), "dataLoader", process[0]++);
                }
                Map data = dataList.get(i);
                for (int j = 0; j < jsonArray.size(); j++) {
                    String value = Util.isNotEmpty(data.get(jsonArray.get(j))) ? String.valueOf(data.get(jsonArray.get(j))) : "";
                    // rowField [name, age] and the rows {name:A, age:3} and {name:B, age:5} give
                    // {field1:A, field2:B} and {field1:3, field2:5}. Missing or empty values
                    // become empty strings.
                    newDataList.get(j).put("field" + (i + 1), value);
                }
            }
        }
        ProgressStatus.progress(getConfig().getDataLoaderId(), "dataLoader", getProcess() + getSize());
        return newDataList;
    }

    @Override
    public List<Map> get(List<Map> dataList) {
        return getDataListFromRowColConvert(dataList, getConfig());
    }
}
