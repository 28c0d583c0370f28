/*
 * Defines the analysis engine contract that DataSetEngine and callers use. A static factory picks
 * the implementation by quick type. Per the method comments, the user and fields are set before
 * analysis runs. getDatasByDataSetId supplies the rows that DataSetEngine filters for cells. The
 * default saveCharts replaces a sheet's stored charts and their series.
 */
package com.zalredex.analysis.engine;

import com.zalredex.analysis.engine.impl.CustomEngine;
import com.zalredex.analysis.engine.impl.GroupCrossEngine;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.biz.connect.analysis.AnalysisBiz;
import com.zalredex.core.biz.connect.analysis.AnalysisParams;
import com.zalredex.core.consts.QuickType;
import com.zalredex.core.entity.AnalysisField;
import com.zalredex.core.entity.ReportSheet;
import com.zalredex.core.spreadjs.Chart;
import com.zalredex.core.spreadjs.Workbook;
import com.zalredex.core.util.ReportUtil;

import java.util.List;
import java.util.Map;

public interface Engine {

    public static Engine getInstance(QuickType quickType) {
        // Any other value, including null, yields GroupCrossEngine, because only Custom is
        // compared.
        if (quickType == QuickType.Custom)
            return new CustomEngine();
        return new GroupCrossEngine();
    }

    /**
     * 解析前设置用户对象
     * @param user
     */
    void setUser(User user);

    /**
     * 解析前设置字段，解析出来对数据集对影响
     * @param fields
     */
    default void setFields(List<AnalysisField> fields) {}

    /**
     * 发起分析，返回最终构造好的对象
     * @param params
     * @return
     */
    Workbook analysis(AnalysisParams params);

    /**
     * 保存引擎解析构造好的结果
     * @param biz
     */
    void saveFields(AnalysisBiz biz);

    /**
     * 获取引擎解析构造好的结果
     * @param sheet
     * @param sheetIndex 要查询的数据集规则所在sheetIndex
     */
    void getFields(ReportSheet sheet, int sheetIndex, boolean containsRuleAndDataSet);

    /**
     * 分段获取， 首次获取
     * @param params
     * @return
     */
    Map<String, Object> analysisSplit(AnalysisParams params);

    /**
     *   非首次获取。滚动的时候进行惰性加载更新
     * @param params
     * @return
     */
    List<String> analysisSplitNew(AnalysisParams params);

    /**
     * 获取数据集对应对数据
     * @param dataSetId 数据集id
     * @param params 用于查询数据，以及里面存放了查询结果
     * @param field 当前统计字段
     * @return
     */
    List<Map> getDatasByDataSetId(String dataSetId, AnalysisParams params, AnalysisField field);

    /**
     * 保存图形对象
     * @param workbook
     * @param sheetId
     */
    default void saveCharts(Workbook workbook, String sheetId){
        // Existing chart and series rows for the sheet are deleted first, so saving replaces the
        // stored charts instead of appending to them.
        DBUtil.update(
                "delete from edc_reportSheetChart where sheetId = ? ",
                sheetId);
        DBUtil.update(
                " delete from edc_reportStChartSeries where sheetId = ? ",
                sheetId);
        // Charts from every worksheet are stored under the same sheetId and told apart by the
        // worksheet's index in the sheetIndex column.
        workbook.getSheets().forEach((s, workSheet) -> {
            List<Chart> charts = workSheet.getCharts();
            charts.forEach(chart -> {
                // The chart's UUID is generated once. It is reused as chartId on each series row,
                // and that link ties series to their chart.
                String uuid = ReportUtil.UUID();
                DBUtil.update(
                        " insert into edc_reportSheetChart (uuid, name, x, y, width, height,startRow, startColumn, startRowOffset, startColumnOffset, formula, sheetIndex, sheetId, chartType) " +
                                "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                        uuid, chart.getName(),chart.getX(),chart.getY(),chart.getWidth()
                        ,chart.getHeight(),chart.getStartRow(), chart.getStartColumn(),chart.getStartRowOffset(), chart.getStartColumnOffset(),
                        chart.getFormula(), workSheet.getIndex(),sheetId,chart.getChartType()
                        );
                chart.getSeries().forEach(ser -> {
                    DBUtil.update(
                            " insert into edc_reportStChartSeries (uuid, chartId, sheetId,name,xValues, yValues, chartType,axisGroup  ) values (?,?,?,?,?,?,?,?) ",
                            ReportUtil.UUID(), uuid, sheetId ,ser.getName(), ser.getxValues(),ser.getyValues(),ser.getChartType(),ser.getAxisGroup());
                });
            });
        });

    }
}
