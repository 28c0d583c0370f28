/*
 * Produces the preview of a dataset: its column headers plus a page of rows. Tab "2" reads the
 * tables together with the dataset's custom computed fields; any other tab reads all table fields
 * and no custom ones. Interface and ESB connections return their own query result unpaged.
 * SQL-based sources are wrapped into nested selects, run against a pool chosen from the connect
 * template, and paged through SplitTableBean and SplitTableUtil, whose result is merged into the
 * same map as the columns.
 */
package com.zalredex.core.cmd.dataset;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.bus.util.ModeUtil;
import com.zalredex.consts.GCONST;
import com.zalredex.core.biz.connect.engine.Connect;
import com.zalredex.core.biz.connect.engine.impl.EsbConnect;
import com.zalredex.core.biz.connect.engine.impl.InterfaceConnect;
import com.zalredex.core.biz.dataset.DataSetBiz;
import com.zalredex.core.biz.dataset.DataSetTableBiz;
import com.zalredex.core.entity.DataSetShowField;
import com.zalredex.core.entity.ReportDataSet;
import com.zalredex.core.entity.ReportDataSetTable;
import com.zalredex.core.entity.SplitTableBean;
import com.zalredex.core.entity.SplitTableColBean;
import com.zalredex.core.util.ReportUtil;
import com.zalredex.core.util.SplitTableUtil;
import com.zalredex.report.entity.EdcTask;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DataKeyCmd extends Params<Map<String, Object>> {

    public DataKeyCmd(Map<String, Object> request2Map, User user, HttpServletRequest request, HttpServletResponse response) {
        super(request2Map, user, request, response);
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        Map<String, Object> result = new HashMap<>();
        String dataSetId =  getString("dataSetId");
        String tab =  getString("tab");
        DataSetBiz biz = new DataSetBiz(this);
        ReportDataSet dataSet = biz.getDataSetById(dataSetId);
        String connectTemplateId = dataSet.getConnectTemplateId();
        List<DataSetShowField> cusCol = new ArrayList<>();
        String groupby = "";
        List<ReportDataSetTable> tables;
        if( "2".equals(tab)  ){//自定义字段
            DataSetTableBiz tbiz = new DataSetTableBiz(dataSet,user);
            tables = tbiz.getTables();
            cusCol = tbiz.getCustomFields();
        }else{
            tables = new DataSetTableBiz(dataSet,user).getTablesWithAllFields();
        }

        Connect connect = Connect.getInstance(dataSet);
        if(connect instanceof InterfaceConnect){
            // These connections skip the SQL path: rows come from connect.query with 1 and -1, the
            // columns are built without aggregation, and hasPagination is false.
            result.put("datas" ,   connect.query(dataSetId, this, 1, -1) );
            result.put("columns" , getColumnsWidthType(tables, cusCol,null ));//字段
            result.put("hasPagination" , false);
            return result;
        }else if(connect instanceof EsbConnect ){
            result.put("datas" ,   connect.query(dataSetId, this, 1, -1) );
            result.put("columns" , getColumnsWidthType(tables, cusCol,null ));//字段
            result.put("hasPagination" , false);
            return result;
        }

        // The pool defaults to the local one. A DataBase template naming another pool uses that
        // pool, and form-based templates may switch to a virtual form's vdatasource. Any other
        // template leaves the bean's pool name unset.
        String vdatasource = GCONST.SYS_LOCAL_POOLNAME;
        SplitTableBean splitTableBean = new SplitTableBean();
        if( dataSet.getConnectTemplate().equals("DataBase") && !dataSet.getConnectTemplateId().equals(GCONST.SYS_LOCAL_POOLNAME  ) ){
            splitTableBean.setPoolname( dataSet.getConnectTemplateId()  );
            vdatasource = dataSet.getConnectTemplateId();
        }else if( dataSet.getConnectTemplate().equalsIgnoreCase( "CubeForm" ) ){
            boolean isVirtual = ModeUtil.isVirtualForm( connectTemplateId );
            if( isVirtual ){
                Map<String, Object> map = ModeUtil.getVFormInfo(connectTemplateId);
                vdatasource = Util.null2String( map.get("vdatasource") );
            }
            splitTableBean.setPoolname( vdatasource);
        }else if( "CubeMode".equalsIgnoreCase( dataSet.getConnectTemplate() ) ){
            vdatasource = GCONST.SYS_LOCAL_POOLNAME;
            // For CubeMode the template id is a mode id. Its form id is fetched and written onto
            // the dataSet object, which the virtual-form check then reads; the local
            // connectTemplateId still holds the mode id. With no matching mode row, the local pool
            // stays.
            EdcTask form = DBUtil.queryForObject("select formid as id, modename as name from modeinfo where id = ?", EdcTask.class, connectTemplateId);
            if( form != null ){
                dataSet.setConnectTemplateId( form.getId() );
                boolean isVirtual = ModeUtil.isVirtualForm( dataSet.getConnectTemplateId() );
                if( isVirtual ){
                    Map<String, Object> map = ModeUtil.getVFormInfo(dataSet.getConnectTemplateId());
                    vdatasource = Util.null2String( map.get("vdatasource") );
                }
            }
            splitTableBean.setPoolname( vdatasource);
        }

        String sql = getSql(connect,dataSetId, vdatasource, tab );
        // When the connection defines aggregated columns, they replace the plain table and custom
        // columns, both in the headers and in the split-table columns.
        result.put("columns", getColumnsWidthType(tables, cusCol,connect.aggColumns() ));
        splitTableBean.setBackfields("*");
        splitTableBean.setPageID("edc-report-ds-preview");
        splitTableBean.setPageUID("edc-report-ds-preview");
        splitTableBean.setSqlisdistinct("false");
        splitTableBean.setSqlprimarykey("");
        splitTableBean.setSqlsortway("");
        splitTableBean.setSqlorderby( connect.getOrderBy(dataSetId,tab) );
        // The preview uses a fixed page id and a page size of 1000, and its ordering comes from
        // the connection for this tab.
        splitTableBean.setPagesize( "1000" );
        splitTableBean.setCols(getColumns(tables, cusCol,connect.aggColumns() ));


        // The nested SQL becomes the derived table t1 with its dynamic parameters replaced. The
        // where clause stays empty because the filters are already applied inside getSql.
        splitTableBean.setSqlform(connect.replaceDynamicParams("(" + sql + " ) t1 ", this));
        splitTableBean.setSqlwhere("");
        result.putAll( SplitTableUtil.makeListDataResult(splitTableBean) );
        return result;
    }

    /**
     * Wraps the connection's SQL for one tab in up to two layers. With base S and filter W it
     * gives "select * from (S) tmp1 where W". With aggregation fields A, grouping G and aggregate
     * filter H, that becomes "select * from( select A from (...) tmp2 G) tmp3 where H".
     * getSqlWhere and getAggSqlWhere must return a condition, because the where keyword is always
     * emitted.
     */
    private String getSql(Connect connect, String dataSetId, String vdatasource, String tab) {
        String sql = connect.getSql( dataSetId ,vdatasource , tab, this);
        sql = " select * from ("+ sql+") tmp1 where " + connect.getSqlWhere(dataSetId , tab );//增加过滤条件
        if(Util.isNotEmpty(connect.aggSqlField())){
            sql = "select * from( select " +connect.aggSqlField()+ " from ("+ sql+") tmp2 "+connect.getSqlGroupBy()+") tmp3 where " + connect.getAggSqlWhere(dataSetId);//增加过滤条件
        }
        return sql;
    }


    /**
     * Builds the header descriptors for the preview table. The first entry is always the 50-wide
     * selection column "index". indexList mirrors list position by position, so a custom column
     * can be placed after the column named in its beforecol.
     */
    private List<Map<String, Object>> getColumnsWidthType(List<ReportDataSetTable> tables , List<DataSetShowField> cusCol, List<Map<String, String>> aggColumns) {
        List<Map<String, Object>> list = new ArrayList<>();
        List<String> indexList = new ArrayList<>();
        Map<String, Object> map1 = new HashMap<>();
        map1.put("dataIndex", "index");
        map1.put("title","");
        map1.put("type", "");
        map1.put("oldWidth", "50");
        map1.put("className","edc-report-rv-table-selection");
        list.add(map1);
        indexList.add("index");

        // With aggregation, only aggregated columns follow the selection column. Each is labelled
        // with a suffix and gets a fresh uuid on every call.
        if(aggColumns != null && aggColumns.size() != 0 ){
            if(aggColumns != null || aggColumns.size() > 0){
                aggColumns.forEach( c -> {
                    Map<String, Object> map = new HashMap<>();
                    map.put("dataIndex", c.get("name"));
                    map.put("title", c.get("name")+"(聚合)");
                    map.put("tableName", "聚合");
                    map.put("type", c.get("type"));
                    map.put("oldWidth", "5%");
                    map.put("cusUuid", ReportUtil.UUID() );//生成唯一标识 uuid
                    list.add(map);
                    indexList.add(c.get("name"));
                });
            }
        }else{
            tables.forEach( table -> table.getFields().forEach(field -> {
                Map<String, Object> map = new HashMap<>();
                map.put("dataIndex", Connect.getDataKey(table, field));
                map.put("title", field.getText());
                map.put("tableName", table.getShowName());
                map.put("type", field.getType());
                map.put("oldWidth", "5%");
                list.add(map);
                indexList.add(Connect.getDataKey(table, field));
            }));

            cusCol.forEach( c -> {
                Map<String, Object> map = new HashMap<>();
                map.put("dataIndex", "cus_"+c.getText());
                map.put("title", c.getText());
                map.put("tableName", "计算列");
                map.put("type", c.getType());
                map.put("oldWidth", "5%");
                map.put("cusUuid", c.getUuid());
                int index = -1;
                if(Util.isNotEmpty(c.getBeforecol())){
                     index = indexList.indexOf(c.getBeforecol());
                }
                // Position 0 is the selection column, so only a match beyond it inserts in place.
                // For example, with [index, t1_a, t1_b] and beforecol t1_a, the column goes to
                // position 2. No match, or an empty beforecol, appends the column at the end.
                if(index>0){
                    list.add(index+1,map);
                    indexList.add(index+1, "cus_"+c.getText());
                }else{
                    list.add(map);
                    indexList.add("cus_"+c.getText());
                }
            });
        }

        return list;
    }


    /**
     * Builds the split-table column beans in the same order as the headers but without the
     * selection column. Table fields are keyed "t" + nameIndex + "_" + name, and custom fields
     * "cus_" + text.
     */
    private List<SplitTableColBean> getColumns(List<ReportDataSetTable> tables, List<DataSetShowField> cusCol, List<Map<String, String>> aggColumns) {
        List<SplitTableColBean> columns = new ArrayList<>();
        if(aggColumns != null && aggColumns.size() != 0 ){
            if(aggColumns != null || aggColumns.size() > 0){
                aggColumns.forEach( f -> {
                    columns.add(new SplitTableColBean("5%",   f.get("name"), f.get("name")));
                });
            }
        }else{
            tables.forEach(table -> table.getFields().forEach(field -> {
                        columns.add(new SplitTableColBean("5%", field.getText(), "t" + table.getNameIndex() + "_" + field.getName()));
                    }
            ));

            cusCol.forEach( f -> {
                int index = -1;
                if(Util.isNotEmpty(f.getBeforecol())){
                    // The column keys are collected again for each custom field, so a custom
                    // column inserted earlier can be the target of a later beforecol. Here a match
                    // at position 0 also inserts in place.
                    index = columns.stream().map(SplitTableColBean::getColumn).collect(Collectors.toList()).indexOf(f.getBeforecol());
                }
                if(index>-1){
                    columns.add( index+1,new SplitTableColBean("5%", f.getText(), "cus_"+f.getText())  );
                }else{
                    columns.add( new SplitTableColBean("5%", f.getText(), "cus_"+f.getText())  );
                }
            });
        }
        return columns;
    }

}
