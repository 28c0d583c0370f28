/*
 * Turns a report cell's hyperlink template into a concrete link and attaches it to the cell,
 * either as a link cell type or, for QR-code fields, as a QR image URL in the cell background.
 * trans drives the work: getHrefLink first calls replaceUpCells, which walks the cell and its
 * parent cells to collect values for the template's parameters, then getHreflink splices those
 * values into the template. setHreflink is a separate entry point for fields with no template: it
 * sets a browser type and open type and lets BrowserTrans build the link from the cell content.
 */
package com.zalredex.core.trans;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalredex.bus.util.GCONSTUtil;
import com.zalredex.core.entity.AnalysisField;
import com.zalredex.core.entity.FieldParam;
import com.zalredex.core.formula.FormulaParam;
import com.zalredex.core.spreadjs.WorkSheetCell;
import com.zalredex.core.trans.entiy.HreflinkCellType;
import com.zalredex.core.util.BrowserTrans;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

//把字段参数替换成值
public enum HreflinkTrans {
    instance;

    public void trans(WorkSheetCell cell) {
        AnalysisField field = cell.getField(true).getField();
        String hreflink = field.getHreflink();
        // The field's own template takes precedence; the cell's link is used only when the field
        // template is empty.
        hreflink = Util.isEmpty(hreflink) ? cell.getHrefLink() : hreflink;

        // A cell qualifies when it is a formula cell with a formula, or has a value that is
        // neither empty nor the text "null" in any case. The else branch clears the value of any
        // other cell.
        if(("Formula".equals(field.getCellType().name()) && !Util.isEmpty(cell.getFormula())) || (!Util.isEmpty(cell.getValue()) && !("null".equalsIgnoreCase(Util.null2String(cell.getValue()))))) {

            // Link work runs only when there is a template, or when the field is a QR code with
            // qrcodelink "1".
            if(Util.isNotEmpty(hreflink) || ("qrcode".equals(field.getQrcodeType()) && "1".equals(field.getQrcodelink()))) {
                // The background image or custom cell type set below goes onto a clone of the
                // field style, not onto the field style itself.
                cell.setStyle(field.getStyle().cloneBean());
                String formula = cell.getFormula();
                String value = Util.null2String(cell.getValue());
                String formatter = field.getStyle().getFormatter();

                // Sequence-number cells pass the fixed formula "notempty" to the link cell type
                // instead of their own formula.
                if("SequenceNumber".equalsIgnoreCase(field.getCellType().name())) {
                    formula = "notempty";
                }

                hreflink = getHrefLink(hreflink, cell, field.getHreflinkParams(), field.getFieldParams());

                // A QR-code field never gets a link cell type. Its visible value is cleared, and
                // when qrcodelink is not "1" no image is set either.
                if ("qrcode".equals(field.getQrcodeType())) {
                    if("1".equals(field.getQrcodelink())) {
                        // The mobile template, resolved with its own parameters, is preferred over
                        // the resolved desktop link. The content is Base64-encoded and then passed
                        // through Util.encode for the query string.
                        if(Util.isNotEmpty(field.getMbhreflink())){
                            cell.getStyle().setBackgroundImage(GCONSTUtil.getContextPath() + "/api/edc/report/board/getQrBarCode?type=qrcode&content=" + Util.encode(Util.toBase64(getHrefLink(field.getMbhreflink(), cell, field.getMbhreflinkParams(), field.getFieldParams()))));
                        } else if (Util.isNotEmpty(hreflink)){
                            cell.getStyle().setBackgroundImage(GCONSTUtil.getContextPath() + "/api/edc/report/board/getQrBarCode?type=qrcode&content=" + Util.encode(Util.toBase64(hreflink)));
                        }
                    }
                    cell.setValue("");
                    return;
                }

                // The displayed text is the cell value, or the resolved link itself when the value
                // is empty.
                HreflinkCellType cellType = new HreflinkCellType(value.isEmpty() ? hreflink : value, hreflink, field.getOpenType(), value , formatter, formula, cell.getStyle(), field.getValueType());
                cell.getStyle().setCustomCellType(cellType);
            }
        }else {
            cell.setValue("");
        }
    }

    public void setHreflink(WorkSheetCell cell){
        AnalysisField field = cell.getField(true).getField();
        String hreflink = field.getHreflink();
        if(Util.isEmpty(hreflink)){//没有绑定跳转连接的字段 需要根据字段内容生成连接 暂时只有 browser、hrm、subcom、dept
            String transType = Util.null2String(field.getTransType());
            JSONArray browserType;
            JSONObject jsonObject;
            // Browser, hrm, subcom and dept all hand the cell to BrowserTrans.setHrefLinkNew and
            // set the open type to multiLink. hrm, subcom and dept first replace the field's
            // browser type with a one-entry array holding a fixed id; browser keeps its existing
            // one. Other types change nothing.
            switch (transType){
                case "browser":
                    BrowserTrans.INSTANCE.setHrefLinkNew(cell);
                    field.setOpenType("multiLink");
                    break;
                case "hrm":
                    jsonObject = new JSONObject();
                    browserType = new JSONArray();
                    jsonObject.put("id","1");
                    browserType.add(jsonObject);
                    field.setBrowserType(browserType);
                    BrowserTrans.INSTANCE.setHrefLinkNew(cell);
                    field.setOpenType("multiLink");
                    break;
                case "subcom":
                    jsonObject = new JSONObject();
                    browserType = new JSONArray();
                    jsonObject.put("id","164");
                    browserType.add(jsonObject);
                    field.setBrowserType(browserType);
                    BrowserTrans.INSTANCE.setHrefLinkNew(cell);
                    field.setOpenType("multiLink");
                    break;
                case "dept":
                    jsonObject = new JSONObject();
                    browserType = new JSONArray();
                    jsonObject.put("id","4");
                    browserType.add(jsonObject);
                    field.setBrowserType(browserType);
                    BrowserTrans.INSTANCE.setHrefLinkNew(cell);
                    field.setOpenType("multiLink");
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Fresh maps are built for each call, so nothing collected for one cell carries over to
     * another.
     */
    private String getHrefLink(String hreflink, WorkSheetCell cell, List<FormulaParam> hreflinkParams, List<FieldParam> fieldParams) {

        Map<FormulaParam, List<WorkSheetCell>> cells = new HashMap<>();
        Map<String, List<Map>> fields = new HashMap<>();
        replaceUpCells(hreflink, cell, hreflinkParams, cells, fieldParams, fields);
        return getHreflink(hreflink, cells, fieldParams, fields);
    }

    /**
     * Position parameters are applied in start order, and each span from start to end inclusive is
     * replaced by the first collected cell's real value, with its raw value given as the fallback.
     * For example, "p?id=XXXX&t=1" with a parameter at start 5, end 8 and a value of 42 gives
     * "p?id=42&t=1". Field markers $key$ are then replaced everywhere.
     */
    public String getHreflink(String formulaText, Map<FormulaParam, List<WorkSheetCell>> formulaCells, List<FieldParam> fieldParams, Map<String, List<Map>> fields) {
        // The one-element array and the temp map let the lambdas below update values, since
        // captured locals must be effectively final.
        String[] hreflink = {formulaText};
        if (formulaCells != null && formulaCells.size() > 0) {
            Set<FormulaParam> formulaParams = formulaCells.keySet();

            List<String> list = new ArrayList<>();
            Map<String, Integer> temp = new HashMap<>();
            formulaParams.stream().sorted(Comparator.comparingInt(FormulaParam::getStart)).forEach(param -> {
                List<WorkSheetCell> cells = formulaCells.get(param);
                // A parameter with no collected cell is skipped, so its text stays inside the next
                // copied piece.
                if (cells.size() > 0) {
                    int tempStart = temp.getOrDefault("start", 0);
                    list.add(formulaText.substring(tempStart, param.getStart()));
                    list.add(Util.null2String(cells.get(0).getRealValue(true), Util.null2String(cells.get(0).getValue())));
                    temp.put("start", param.getEnd() + 1);   //跳过参数结束符
                }
            });
            // Appends the tail after the last replaced span, or the whole text when nothing was
            // replaced.
            list.add(formulaText.substring(temp.getOrDefault("start", 0)));

            hreflink[0] = list.stream().collect(Collectors.joining());
        }
        if(fields != null && fields.size() > 0 && fieldParams != null && fieldParams.size() > 0) {
            fieldParams.stream().forEach(param -> {
                List<Map> datas = fields.get(param.getDataSetId());
                String fieldvalue = "";
                if(datas != null && datas.size() > 0){
                    Object o = null;
                    // Column names match ignoring case. If several keys match, the last one
                    // iterated wins.
                    for(Object k : datas.get(0).keySet()){
                        if(param.getFieldName().equalsIgnoreCase(k.toString())){
                            o = datas.get(0).get(k);
                        }
                    }
                    // A missing dataset, an empty row list, an unmatched column or an empty value
                    // all replace the marker with "".
                    if(Util.isNotEmpty(o)){
                        fieldvalue = o.toString();
                    }
                }
                hreflink[0] = hreflink[0].replace("$"+param.getFieldKey()+"$",fieldvalue);
            });
        }


        return hreflink[0];
    }

    /**
     * Walks depth-first from the cell through parent 0 and then parent 1. A position parameter
     * collects, in visit order, each cell whose field x and y equal its row and column. A dataset
     * id keeps the datas of the first visited cell of that dataset, because the containsKey check
     * ignores later matches.
     */
    private void replaceUpCells(String hreflink, WorkSheetCell cell, List<FormulaParam> hreflinkParams, final Map<FormulaParam, List<WorkSheetCell>> cells, List<FieldParam> fieldParams, final Map<String, List<Map>> fields) {


        // A cell without a field ends this branch of the walk, so its ancestors are not visited.
        if(cell.getField(true) == null || (hreflinkParams == null && fieldParams == null)){
            return;
        }

        if (hreflinkParams != null && hreflinkParams.size() > 0) {
            for (FormulaParam param : hreflinkParams){
                AnalysisField field = cell.getField(true).getField();
                if (field.getX() == param.getRow() && field.getY() == param.getCol()){
                    List<WorkSheetCell> list = cells.get(param);
                    if (list == null) {
                        list = new ArrayList<>();
                        cells.put(param, list);
                    }
                    list.add(cell);
                }
            }

        }
        if (fieldParams != null && fieldParams.size() > 0) {
            for (FieldParam param : fieldParams){
                AnalysisField field = cell.getField(true).getField();
                if (param.getDataSetId().equals(field.getDataSetId()) && !fields.containsKey(param.getDataSetId())){
                    fields.put(param.getDataSetId(), cell.getDatas(true));
                }
            }
        }


        if (cell.getParentCell(0) != null) {
            replaceUpCells(hreflink, cell.getParentCell(0), hreflinkParams, cells, fieldParams, fields);
        }

        if (cell.getParentCell(1) != null) {
            replaceUpCells(hreflink, cell.getParentCell(1), hreflinkParams, cells, fieldParams, fields);
        }
    }
}
