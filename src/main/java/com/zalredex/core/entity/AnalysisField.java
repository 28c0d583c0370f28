/*
 * Holds one cell definition of an analysis sheet: its position and span, its left and top parents
 * and its children, its data-set binding, and its display, format, link and filter settings. Many
 * settings come in two forms, a JSON string and a parsed object. The string setters parse the text
 * and keep both forms in step, and some of them also build lookup maps. The parent setters copy
 * the parent's coordinates unless those were set earlier, and the offset and range methods derive
 * geometry from x, y, the spans and the children, some of them caching the result on first use. At
 * query time matchData and customMatchData test a row against the parent and custom filters,
 * dataListFilter picks rows by index, and getCrossDataBaseDatas loads and caches this field's data
 * set.
 */
package com.zalredex.core.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalredex.action.Params;
import com.zalredex.analysis.entity.CustomFilter;
import com.zalredex.analysis.entity.DataFilter;
import com.zalredex.analysis.entity.ParentFilter;
import com.zalredex.core.biz.connect.engine.Connect;
import com.zalredex.core.consts.AnalysisCellType;
import com.zalredex.core.consts.AnalysisDisplayType;
import com.zalredex.core.consts.AnalysisExpandType;
import com.zalredex.core.consts.AnalysisThumbnail;
import com.zalredex.core.formula.FormulaParam;
import com.zalredex.core.formula.FormulaType;
import com.zalredex.core.spreadjs.SpreadUtil;
import com.zalredex.core.spreadjs.WorkSheetCell;
import com.zalredex.core.spreadjs.WorkSheetCellStyle;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * @def 分析中的字段，辅助定义
 */
public class AnalysisField {

    /**
     * @def 单元格ID
     */
    private String uuid;
    /**
     * @def 字段
     */
    private String name = "";
    /**
     * @explain 字段翻译
     */
    private String text = "";
    /**
     * @def 数据集key索引
     */
    private String nameIndex = "0";
    /**
     * @def 第几sheet
     */
    private int sheetIndex = 0;
    /**
     * @def 位置与跨单元格数量
     */
    private int x = 0, y = 0, xCount = 1, yCount = 1;

    /**
     * Coordinates taken from the left parent, the top parent and a reference cell. The value -1
     * marks a pair as not yet set, and setLeftParent and setTopParent fill a pair only while both
     * of its values are still -1. The ref pair is only stored and read here.
     */
    private int leftX = -1, leftY = -1, topX = -1, topY = -1, refX = -1, refY = -1;
    /**
     * @def 展示方式
     */
    private AnalysisDisplayType displayType;
    /**
     * @def 拓展方式 目前有横向纵向
     */
    private AnalysisExpandType expandType;
    /**
     * @def 缩略方式 可缩略、不可缩略、超连接
     */
    private String thumbnailStr;
    /**
     * Parsed thumbnail mode; getThumbnail returns NoDisplay while this is null. It is set
     * separately from thumbnailStr, which nothing here converts.
     */
    private AnalysisThumbnail thumbnail;
    /**
     * @def 是否隐藏代入附加 可以用于@ANA，附加到表中显示
     */
    private String hiddenContext;
    /**
     * @def 排序方式
     */
    private String orderType;
    /**
     * @explain
     * @def 单元格数据类型，可能是公示、数据字段、明文
     */
    private AnalysisCellType cellType;
    /**
     * @def 单元格明文内容，cellType为field时，内容为数据库字段名称
     */
    private Object cellText = "";
    /**
     * @def 直接上级
     */
    private AnalysisField leftParent, topParent;
    /**
     * @def 下级字段数组
     */
    private List<AnalysisField> children = new ArrayList<>();
    /**
     * @def 条件规则
     */
    private JSONArray conditionRule;
    /**
     * @def 条件规则 String
     */
    private String conditionRuleStr;
    /**
     * @def 二维码关联的类型 默认是ID关联字段
     */
    private String qrcodeType;
    /**
     * @def 二维码的链接地址
     */
    private String qrcodelink;
    /**
     * @def 单元格样式
     */
    private WorkSheetCellStyle style;
    /**
     * styleStr is the JSON source of style, and setStyleStr parses it into style. styleIndex is
     * kept as text even when it is given as an int.
     */
    private String styleIndex, styleStr;

    /**
     * @explain
     * @def 公式类型，直接关联数据，还是依据公式计算
     */
    private FormulaType formulaType;
    /**
     * @explain
     * @def 公式参数
     */
    private List<FormulaParam> formulaParams;
    /**
     * @def 固定行列
     */
    private int fixed;

    /**
     * @def 行高列宽设置
     */
    private int width, height;
    /**
     * Raw text forms of the visibility settings; their setters store the text without touching
     * colVisible or rowVisible.
     */
    private String colVisibleStr, rowVisibleStr;

    /**
     * @def 上级与当前字段是否属于同一数据集
     */
    public static boolean isTopSameDataSet(AnalysisField field) {
        // A missing top parent counts as a different data set. The parent's id goes through
        // Util.null2String before String.equals, and equals with a null argument is false, so a
        // null dataSetId on this field never matches.
        if (field.getTopParent() != null) {
            return Util.null2String(field.getTopParent().getDataSetId()).equals(field.getDataSetId());
        }
        return false;
    }

    /**
     * Same test against the left parent; with no left parent the result is false.
     */
    public static boolean isLeftSameDataSet(AnalysisField field) {
        if (field.getLeftParent() != null) {
            return Util.null2String(field.getLeftParent().getDataSetId()).equals(field.getDataSetId());
        }
        return false;
    }

    public AnalysisField getTopParent() {
        return topParent;
    }

    /**
     * Copies the parent's x and y into topX/topY only while both are still -1. Values given
     * earlier by setTop or setTopX/setTopY therefore survive, and a later change of parent does
     * not refresh them. Passing null keeps the old coordinates.
     */
    public void setTopParent(AnalysisField topParent) {
        this.topParent = topParent;
        if (topParent != null && topX == -1 && topY == -1) {
            this.topX = topParent.getX();
            this.topY = topParent.getY();
        }
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public AnalysisDisplayType getDisplayType() {
        return displayType;
    }

    public void setDisplayType(AnalysisDisplayType displayType) {
        this.displayType = displayType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getNameIndex() {
        return nameIndex;
    }

    public void setNameIndex(String nameIndex) {
        this.nameIndex = nameIndex;
    }

    public AnalysisCellType getCellType() {
        return cellType;
    }

    public void setCellType(AnalysisCellType cellType) {
        this.cellType = cellType;
    }

    public AnalysisExpandType getExpandType() {
        return expandType;
    }

    /**
     * Null is read as NoDisplay, so callers never receive null here.
     */
    public AnalysisThumbnail getThumbnail() {
        if (thumbnail == null) {
            return AnalysisThumbnail.NoDisplay;
        }
        return thumbnail;
    }

    public String getHiddenContext() {
        return hiddenContext;
    }

    public void setExpandType(AnalysisExpandType expandType) {
        this.expandType = expandType;
    }

    public void setThumbnail(AnalysisThumbnail thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setHiddenContext(String hiddenContext) {
        this.hiddenContext = hiddenContext;
    }

    public Object getCellText() {
        return cellText;
    }

    public void setCellText(Object cellText) {
        this.cellText = cellText;
    }

    public AnalysisField getLeftParent() {
        return leftParent;
    }

    /**
     * Mirrors setTopParent: leftX/leftY are taken from the parent only while both are still -1, so
     * call setLeft first to keep explicit values.
     */
    public void setLeftParent(AnalysisField leftParent) {
        this.leftParent = leftParent;
        if (leftParent != null && this.leftX == -1 && this.leftY == -1) {
            this.leftX = leftParent.getX();
            this.leftY = leftParent.getY();
        }
    }

    public List<AnalysisField> getChildren() {
        return children;
    }

    public void setChildren(List<AnalysisField> children) {
        this.children = children;
    }

    /**
     * Position relative to the parents, paired with the span of this field and its direct
     * children. At a crossing, x is measured from the left parent and y from the top parent. With
     * one parent, both come from that parent; with none, the absolute x and y are used. Example:
     * x=5, y=7, left parent x=2 and top parent y=3 give offset (3, 4).
     */
    public OffSet getOffSet() {
        if (leftParent != null && topParent != null) {
            return new OffSet(x - leftParent.x, y - topParent.y, getOffsetXCount(), getOffSetYCount());
        } else if (leftParent != null) {
            return new OffSet(x - leftParent.x, y - leftParent.y, getOffsetXCount(), getOffSetYCount());
        } else if (topParent != null) {
            return new OffSet(x - topParent.x, y - topParent.y, getOffsetXCount(), getOffSetYCount());
        } else {
            return new OffSet(x, y, getOffsetXCount(), getOffSetYCount());
        }
    }

    /**
     * @explain 在Y轴上偏移量
     * @def y偏移量
     */
    private int getOffSetYCount() {
        // Starts from this field's own rows [y, y+yCount) and widens the band to cover each direct
        // child; grandchildren are not visited.
        int y = this.y;
        int y1 = this.y + this.yCount;
        if (children != null) {
            for (AnalysisField child : children) {
                if (child.y < y) {
                    y = child.y;
                }
                int tmp = child.y + child.yCount;
                if (tmp > y1) {
                    y1 = tmp;
                }
            }
        }
        // Height of the merged band. Example: y=2, yCount=1 and one child at y=3 with yCount=2
        // cover rows 2 up to 5, giving 5-2=3.
        return y1 - y;
    }

    /**
     * @return x偏移量
     * @explain 在x轴上的偏移量
     */
    private int getOffsetXCount() {
        // Same widening on the x axis, over this field and its direct children only.
        int x = this.x;
        int x1 = this.x + this.xCount;
        if (children != null) {
            for (AnalysisField child : children) {
                if (child.x < x) {
                    x = child.x;
                }
                int temp = child.x + child.xCount;
                if (temp > x1) {
                    x1 = temp;
                }
            }
        }
        // Example: x=4, xCount=2 and a child at x=1 with xCount=1 cover [1, 6), so the width is 5.
        return x1 - x;
    }

    /**
     * @explain 数据集key
     * @def 穿透数据集的key
     */
    public String getDataSetKey() {
        // Uses this field's own name; the overload below decides the prefix.
        return getDataSetKey(getName());
    }

    public String getDataSetKey(String name) {
        // "0" is the fallback passed to Util.null2s for the index text; text that is not a number
        // makes Long.valueOf throw NumberFormatException.
        long nameIndex = Long.valueOf(Util.null2s(getNameIndex(), "0"));
        // A positive index gives "t" + index + "_" + name, so index "3" and name "amt" give
        // "t3_amt". Exactly -2 gives the bare name. Anything else, such as 0 or -1, gives "cus_" +
        // name. The prefix uses the original text, so "03" would give "t03_amt".
        return nameIndex > 0 ? "t" + getNameIndex() + "_" + name : (nameIndex == -2 ? name : "cus_" + name);
    }

    /**
     * @explain 是否为横向内穿透
     * @def 横向内穿透
     */
    public boolean isHorizontalInnerField() {
        // True only for horizontal expansion when a parent's row band [y, y+yCount) fully contains
        // this field's band; the left parent is checked first. Example: parent y=1, yCount=3 and
        // field y=2, yCount=2 give 1<=2 and 4>=4, so the field is inner.
        return this.expandType == AnalysisExpandType.Horizontal && ((leftParent != null && leftParent.y <= y && leftParent.y + leftParent.yCount >= y + yCount)
                || (topParent != null && topParent.y <= y && topParent.y + topParent.yCount >= y + yCount));
    }

    /**
     * @explain 是否为纵向内穿透
     * @def 纵向内穿透
     */
    public boolean isVerticalInnerField() {
        // Vertical counterpart: the top or left parent's column band [x, x+xCount) must contain
        // this field's band. For example, a parent at x=0 with xCount=2 contains a field at x=1
        // with xCount=1.
        return this.expandType == AnalysisExpandType.Vertical && ((topParent != null && topParent.x <= x && topParent.x + topParent.xCount >= x + xCount)
                || (leftParent != null && leftParent.x <= x && leftParent.x + leftParent.xCount >= x + xCount));
    }

    /**
     * @explain 纵向跨单元格数量
     * @def y单元格数量
     */
    public int getyCount() {
        return yCount;
    }

    public void setyCount(int yCount) {
        this.yCount = yCount;
    }

    /**
     * @explain x跨单元格数量
     * @def x单元格数量
     */
    public int getxCount() {
        return xCount;
    }

    public void setxCount(int xCount) {
        this.xCount = xCount;
    }

    public WorkSheetCellStyle getStyle() {
        return style;
    }

    public void setStyle(WorkSheetCellStyle style) {
        this.style = style;
    }

    /**
     * @def 子单元格
     */
    private List<WorkSheetCell> cells = new ArrayList<>();

    public List<WorkSheetCell> getCells() {
        return cells;
    }

    public void setCells(List<WorkSheetCell> cells) {
        this.cells = cells;
    }

    /**
     * Recreates the list if setCells stored null, so adding a cell never meets a null list.
     */
    public void addChildCell(WorkSheetCell cell) {
        if (this.cells == null) {
            this.cells = new ArrayList<>();
        }
        this.cells.add(cell);
    }

    /**
     * @explain 用于前端展示的位置
     * @def 用于前端展示的位置
     */
    private String asis;

    public String getAsis() {
        return asis;
    }

    public void setAsis(String asis) {
        this.asis = asis;
    }

    /**
     * @explain 左边相对坐标
     * @def 左边相对坐标
     */

    public int getLeftX() {
        return leftX;
    }

    /**
     * Sets both left coordinates at once; doing this before setLeftParent stops the parent's
     * coordinates from replacing them.
     */
    public void setLeft(int leftX, int leftY) {
        this.leftX = leftX;
        this.leftY = leftY;
    }

    public void setLeftX(int leftX) {
        this.leftX = leftX;
    }

    public int getLeftY() {
        return leftY;
    }

    public void setLeftY(int leftY) {
        this.leftY = leftY;
    }

    /**
     * Top counterpart of setLeft; call it before setTopParent to keep these values.
     */
    public void setTop(int topX, int topY) {
        this.topX = topX;
        this.topY = topY;
    }

    public int getTopX() {
        return topX;
    }

    public void setTopX(int topX) {
        this.topX = topX;
    }

    public int getTopY() {
        return topY;
    }

    public void setTopY(int topY) {
        this.topY = topY;
    }

    public int getRefX() {
        return refX;
    }

    public void setRefX(int refX) {
        this.refX = refX;
    }

    public int getRefY() {
        return refY;
    }

    public void setRefY(int refY) {
        this.refY = refY;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getStyleStr() {
        return styleStr;
    }

    /**
     * A non-empty string is parsed into style with fastjson, replacing any earlier style; an empty
     * one only stores the text and keeps the current style. Malformed JSON makes the parse throw
     * before styleStr is assigned.
     */
    public void setStyleStr(String styleStr) {
        if (Util.isNotEmpty(styleStr)) {
            this.style = JSON.parseObject(styleStr, WorkSheetCellStyle.class);
        }
        this.styleStr = styleStr;
    }

    public int getSheetIndex() {
        return sheetIndex;
    }

    public void setSheetIndex(int sheetIndex) {
        this.sheetIndex = sheetIndex;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Resolves references once the whole field map is available. Formula text becomes
     * formulaParams for Formula cells, hreflink becomes hreflinkParams plus fieldParams, and
     * mbhreflink becomes mbhreflinkParams only when qrcodelink is "1". Each part is skipped when
     * its source text is empty, which leaves the earlier value in place. fieldMap and sheetIndex
     * are passed straight to SpreadUtil.
     */
    public void initFormula(Map<String, AnalysisField> fieldMap) {
        if (cellType == AnalysisCellType.Formula && Util.isNotEmpty(cellText)) {
            this.formulaParams = SpreadUtil.getFormulaParams(cellText.toString(), fieldMap, sheetIndex, false);
        }
        if (Util.isNotEmpty(hreflink)) {
            this.hreflinkParams = SpreadUtil.getFormulaParams(hreflink, fieldMap, sheetIndex, true);
            this.fieldParams = SpreadUtil.getFieldParams(hreflink);
        }
        if (Util.isNotEmpty(mbhreflink) && "1".equals(getQrcodelink())) {
            this.mbhreflinkParams = SpreadUtil.getFormulaParams(mbhreflink, fieldMap, sheetIndex, true);
        }
    }

    public FormulaType getFormulaType() {
        return formulaType;
    }

    public void setFormulaType(FormulaType formulaType) {
        this.formulaType = formulaType;
    }

    public List<FormulaParam> getFormulaParams() {
        return formulaParams;
    }

    public void setFormulaParams(List<FormulaParam> formulaParams) {
        this.formulaParams = formulaParams;
    }

    /**
     * @def 数据集ID
     */
    private String dataSetId;

    public String getDataSetId() {
        return dataSetId;
    }

    public void setDataSetId(String dataSetId) {
        this.dataSetId = dataSetId;
    }

    /**
     * @def 日期视图、日期范围、自定义时间
     */
    private String dateTimeView, dateRange, customTimes;

    public String getDateTimeView() {
        return dateTimeView;
    }

    public void setDateTimeView(String dateTimeView) {
        this.dateTimeView = dateTimeView;
    }

    public String getDateRange() {
        return dateRange;
    }

    public void setDateRange(String dateRange) {
        this.dateRange = dateRange;
    }

    public String getCustomTimes() {
        return customTimes;
    }

    public void setCustomTimes(String customTimes) {
        this.customTimes = customTimes;
    }

    /**
     * @def 转换类型
     */
    private String transType;
    /**
     * @def 自定义转换规则
     */
    private JSONArray transSelectOptions;
    /**
     * @def 数据集成员隶属度
     */
    private JSONArray subordination;
    /**
     * @def 日期格式
     */
    private DateTimeProp dateTimeProp;
    /**
     * @def 浏览器正则判定
     */
    private JSONArray browserType;

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    /**
     * The boolean is unused; it only separates this JSON-text getter from the JSONArray one. A
     * null array gives "[]".
     */
    public String getTransSelectOptions(boolean b) {
        return transSelectOptions == null ? "[]" : transSelectOptions.toString();
    }

    /**
     * Same pattern: the flag is unused, and null gives "[]"; otherwise the result is the array's
     * JSON text.
     */
    public String getSubordination(boolean b) {
        return subordination == null ? "[]" : subordination.toString();
    }

    public DateTimeProp getDateTimeProp() {
        return dateTimeProp;
    }

    /**
     * Serialises dateTimeProp with fastjson; setDateTimePropStr is the inverse.
     */
    public String getDateTimePropStr() {
        return JSONObject.toJSONString(dateTimeProp);
    }

    /**
     * The flag is unused, and a null browserType gives "[]".
     */
    public String getBrowserType(boolean b) {
        return browserType == null ? "[]" : browserType.toString();
    }

    public JSONArray getTransSelectOptions() {
        return transSelectOptions;
    }

    public JSONArray getSubordination() {
        return subordination;
    }

    public JSONArray getBrowserType() {
        return browserType;
    }

    /**
     * Keeps three views in step: the array, its JSON text ("[]" when Util.isEmpty holds) and
     * transSelectOptionMap from selectValue to selectName. The map is rebuilt from scratch. Null
     * elements are skipped, and a repeated selectValue keeps the last selectName. Example:
     * [{selectValue:"1",selectName:"Yes"}] maps "1" to "Yes".
     */
    public void setTransSelectOptions(JSONArray transSelectOptions) {
        this.transSelectOptions = transSelectOptions;
        this.transSelectOptionsStr = Util.isEmpty(transSelectOptions) ? "[]" : transSelectOptions.toJSONString();
        transSelectOptionMap = new HashMap<>();
        if (Util.isNotEmpty(this.transSelectOptions)) {
            for (int i = 0; i < transSelectOptions.size(); i++) {
                JSONObject obj = this.transSelectOptions.getJSONObject(i);
                if (obj != null) {
                    transSelectOptionMap.put(obj.getString("selectValue"), obj.getString("selectName"));
                }
            }
        }
    }

    /**
     * Updates the array and its JSON text together; unlike the options setter, it builds no map.
     */
    public void setSubordination(JSONArray subordination) {
        this.subordination = subordination;
        this.subordinationStr = Util.isEmpty(subordination) ? "[]" : subordination.toJSONString();
    }

    public void setDateTimeProp(DateTimeProp dateTimeProp) {
        this.dateTimeProp = dateTimeProp;
    }

    /**
     * Replaces dateTimeProp by parsing the text; no string copy is kept.
     */
    public void setDateTimePropStr(String dateTimePropStr) {
        this.dateTimeProp = JSONObject.parseObject(dateTimePropStr, DateTimeProp.class);
    }

    /**
     * Keeps browserType and browserTypeStr in step, using "[]" for an empty array.
     */
    public void setBrowserType(JSONArray browserType) {
        this.browserType = browserType;
        this.browserTypeStr = Util.isEmpty(browserType) ? "[]" : browserType.toJSONString();
    }

    /**
     * @def 转换类型
     */
    private String styleTransType;
    /**
     * @def 百分比时进度条基准值
     */
    private int progressBaseValue;
    /**
     * @def 进度条颜色或者点赞表情
     */
    private String progressColor;
    /**
     * @def 高亮数据
     */
    private JSONArray highlightDatas;

    /**
     * JSON text copies of the arrays above. Each pair of setters keeps text and array in step,
     * with "[]" standing for an empty array.
     */
    private String transSelectOptionsStr;
    private String subordinationStr;
    private String browserTypeStr;
    private String highlightDatasStr;

    public String getStyleTransType() {
        return styleTransType;
    }

    public void setStyleTransType(String styleTransType) {
        this.styleTransType = styleTransType;
    }

    public int getProgressBaseValue() {
        return progressBaseValue;
    }

    public void setProgressBaseValue(int progressBaseValue) {
        this.progressBaseValue = progressBaseValue;
    }

    public String getProgressColor() {
        return progressColor;
    }

    public void setProgressColor(String progressColor) {
        this.progressColor = progressColor;
    }

    public JSONArray getHighlightDatas() {
        return highlightDatas;
    }

    /**
     * The flag is unused; a null highlightDatas gives "[]".
     */
    public String getHighlightDatas(boolean b) {
        return highlightDatas == null ? "[]" : highlightDatas.toString();
    }

    /**
     * Also puts the new array into styleTransMap, but only if setHighlightDatasStr has already
     * built that map; otherwise the map stays null.
     */
    public void setHighlightDatas(JSONArray highlightDatas) {
        this.highlightDatas = highlightDatas;
        this.highlightDatasStr = Util.isEmpty(highlightDatas) ? "[]" : highlightDatas.toJSONString();
        if (styleTransMap != null) {
            styleTransMap.put("highlightDatas", highlightDatas);
        }
    }

    /**
     * String side of the options pair. Empty text becomes an empty array, so this path never
     * leaves transSelectOptions null, and the selectValue to selectName map is rebuilt as in
     * setTransSelectOptions.
     */
    public void setTransSelectOptionsStr(String transSelectOptionsStr) {
        this.transSelectOptionsStr = transSelectOptionsStr;
        this.transSelectOptions = Util.isEmpty(transSelectOptionsStr) ? new JSONArray() : JSONArray.parseArray(transSelectOptionsStr);
        int size = transSelectOptions.size();
        transSelectOptionMap = new HashMap<>();
        for (int i = 0; i < size; i++) {
            JSONObject obj = this.transSelectOptions.getJSONObject(i);
            if (obj != null) {
                transSelectOptionMap.put(obj.getString("selectValue"), obj.getString("selectName"));
            }
        }

    }

    /**
     * Parses subordination from text; empty text gives an empty array.
     */
    public void setSubordinationStr(String subordinationStr) {
        this.subordinationStr = subordinationStr;
        this.subordination = Util.isEmpty(subordinationStr) ? new JSONArray() : JSONArray.parseArray(subordinationStr);
    }

    public void setBrowserTypeStr(String browserTypeStr) {
        this.browserTypeStr = browserTypeStr;
        this.browserType = Util.isEmpty(browserTypeStr) ? new JSONArray() : JSONArray.parseArray(browserTypeStr);
    }

    /**
     * The only place styleTransMap is created: a new map holding progressBaseValue, progressColor
     * and the parsed highlights. The first two are copied at this moment, so setProgressBaseValue
     * and setProgressColor must run before this call for their values to reach the map. Later
     * changes to them are not reflected.
     */
    public void setHighlightDatasStr(String highlightDatasStr) {
        this.highlightDatasStr = highlightDatasStr;
        this.highlightDatas = Util.isEmpty(highlightDatasStr) ? new JSONArray() : JSONArray.parseArray(highlightDatasStr);
        styleTransMap = new HashMap<>();
        styleTransMap.put("progressBaseValue", progressBaseValue);
        styleTransMap.put("progressColor", progressColor);
        styleTransMap.put("highlightDatas", highlightDatas);
    }

    /**
     * Parses the rule text into conditionRule, with empty text giving an empty array.
     * setConditionRule leaves conditionRuleStr as it was, and getConditionRule2Str builds text
     * from the array instead.
     */
    public void setConditionRuleStr(String conditionRuleStr) {
        this.conditionRuleStr = conditionRuleStr;
        this.conditionRule = Util.isEmpty(conditionRuleStr) ? new JSONArray() : JSONArray.parseArray(conditionRuleStr);
    }

    public String getTransSelectOptionsStr() {
        return transSelectOptionsStr;
    }

    public String getSubordinationStr() {
        return subordinationStr;
    }

    public String getBrowserTypeStr() {
        return browserTypeStr;
    }

    public String getHighlightDatasStr() {
        return highlightDatasStr;
    }

    /**
     * Lookup maps built by the setters above; each stays null until its building setter runs.
     */
    private Map<String, Object> transSelectOptionMap;
    private Map<String, Object> styleTransMap;

    /**
     * Map built by either options setter; it is null if neither has been called.
     */
    public Map<String, Object> transSelectOptionMap() {
        return transSelectOptionMap;
    }

    public Map<String, Object> getStyleTransMap() {
        return styleTransMap;
    }

    /**
     * @def 左侧筛选字段
     */
    private String leftFilterFieldStr;
    /**
     * @def 顶部侧筛选字段
     */
    private String topFilterFieldStr;
    /**
     * @def 左侧筛选字段
     */
    private List<ParentFilter> leftFilterField;
    /**
     * @def 顶部侧筛选字段
     */
    private List<ParentFilter> topFilterField;

    /**
     * @def 自定义筛选字段 String
     */
    private String customFilterFieldStr;
    /**
     * @def 数据筛选字段 String
     */
    private String dataFilterFieldStr;
    /**
     * @def 自定义筛选字段
     */
    private List<CustomFilter> customFilterField;
    /**
     * @def 数据筛选字段
     */
    private List<DataFilter> dataFilterField;

    public String getLeftFilterFieldStr() {
        return leftFilterFieldStr;
    }

    /**
     * Parses the left parent filters and keeps an entry only if one of these holds: it has a
     * current field, a parent field and a type; it has a current field with type "null"; or it has
     * type "NotNull". Case is ignored in both type names. A null parse result becomes an empty
     * list.
     */
    public void setLeftFilterFieldStr(String leftFilterFieldStr) {
        this.leftFilterFieldStr = leftFilterFieldStr;

        this.leftFilterField = JSONArray.parseArray(this.leftFilterFieldStr, ParentFilter.class);
        if (this.leftFilterField == null) {
            this.leftFilterField = new ArrayList<>();
            return;
        }
        this.leftFilterField = this.leftFilterField.stream().filter(d -> {
            return (Util.isNotEmpty(d.getCurrentField()) && Util.isNotEmpty(d.getParentField()) && Util.isNotEmpty(d.getType())) || (Util.isNotEmpty(d.getCurrentField()) && "null".equalsIgnoreCase(d.getType()))
                    || "NotNull".equalsIgnoreCase(d.getType());
        }).collect(Collectors.toList());
    }

    public String getTopFilterFieldStr() {
        return topFilterFieldStr;
    }

    /**
     * Top filters are stricter than left ones: only entries with current field, parent field and
     * type all set are kept.
     */
    public void setTopFilterFieldStr(String topFilterFieldStr) {
        this.topFilterFieldStr = topFilterFieldStr;
        this.topFilterField = JSONArray.parseArray(this.topFilterFieldStr, ParentFilter.class);
        if (this.topFilterField == null) {
            this.topFilterField = new ArrayList<>();
            return;
        }
        this.topFilterField = this.topFilterField.stream().filter(d -> Util.isNotEmpty(d.getCurrentField()) && Util.isNotEmpty(d.getParentField()) && Util.isNotEmpty(d.getType())).collect(Collectors.toList());
    }

    public List<ParentFilter> getLeftFilterField() {
        return leftFilterField;
    }

    public void setLeftFilterField(List<ParentFilter> leftFilterField) {
        this.leftFilterField = leftFilterField;
    }

    public List<ParentFilter> getTopFilterField() {
        return topFilterField;
    }

    public void setTopFilterField(List<ParentFilter> topFilterField) {
        this.topFilterField = topFilterField;
    }

    /**
     * The list argument is tested, not the field of the same name. isTop chooses whether topParent
     * or leftParent is handed to each filter. Every filter is evaluated, and the row matches only
     * when all of them return true; a null or empty list matches any row.
     */
    public boolean matchData(Map map, List<Map> matchList, List<ParentFilter> topFilterField, boolean isTop) {
        if (topFilterField == null || topFilterField.size() == 0) {
            return true;
        }
        long ct = topFilterField.size();
        if (ct == 0) {
            return true;
        }
        List<Boolean> list = topFilterField.stream().map(d -> d.match(map, matchList, isTop ? topParent : leftParent)).collect(Collectors.toList());
        // Comparing the count of true results with the list size means one false entry fails the
        // whole test.
        return list.size() == list.stream().filter(d -> d).count();
    }

    /**
     * @param map
     * @return boolean
     * @explain 数据更多的筛选 合法性
     */
    public boolean customMatchData(Map map) {
        // No custom filters means no restriction on the row.
        if (customFilterField == null || customFilterField.size() == 0) {
            return true;
        }

        // Applies the same validity rule as the two-argument setCustomFilterFieldStr, because
        // setCustomFilterField can store an unfiltered list. Every remaining filter must match,
        // and if all are dropped the row passes.
        List<Boolean> list = customFilterField.stream().filter(d -> {
            return (Util.isNotEmpty(d.getCurrentField()) && Util.isNotEmpty(d.getValue()) && Util.isNotEmpty(d.getType())) || (Util.isNotEmpty(d.getCurrentField()) && "null".equalsIgnoreCase(d.getType())) || "NotNull".equalsIgnoreCase(d.getType());
        }).map(d -> d.match(map, this)).collect(Collectors.toList());

        return list.size() == list.stream().filter(d -> d).count();
    }

    /**
     * @param datas
     * @return 过滤后的数据
     * @explain 最后的数据进行主动过滤
     */
    public List<Map> dataListFilter(List<Map> datas) {
        // A null or empty filter list returns the input list itself, not a copy.
        if (dataFilterField == null || dataFilterField.size() == 0) {
            return datas;
        }
        // Keeps filters that have both a current field and a value, or whose current field is
        // "Odd" or "Even" in any case. The result replaces the stored dataFilterField, so later
        // calls see the pruned list.
        dataFilterField = dataFilterField.stream().filter(d -> {
            return (Util.isNotEmpty(d.getCurrentField()) && Util.isNotEmpty(d.getValue())) || "Odd".equalsIgnoreCase(d.getCurrentField()) || "Even".equalsIgnoreCase(d.getCurrentField());
        }).collect(Collectors.toList());
        if (dataFilterField.size() == 0) {
            return datas;
        }
        int size = datas.size();
        // The TreeSet holds the union of all selected indices in ascending order with no repeats.
        // A row picked by several filters therefore appears once, and the output keeps the input
        // order.
        Set<Integer> set = new TreeSet<>();
        Set<Integer> finalSet = set;
        List<Map> data = new ArrayList<>();
        dataFilterField.stream().forEach(f -> finalSet.addAll(f.match(size)));
        for (Integer index : set) {
            // Indices at or beyond the input size are dropped. Example: size 4 with filters giving
            // {0,2} and {2,5} returns rows 0 and 2.
            if (index < size) {
                data.add(datas.get(index));
            }
        }
        return data;
    }

    /**
     * @param params
     * @return query数据
     * @explain 该字段对应的查询结果
     */
    private List<Map> crossDataBaseDatas;

    /**
     * Loads the data set for dataSetId on the first call and caches it. Later calls return the
     * same list whatever params they pass, so the result reflects the first caller's params.
     */
    public List<Map> getCrossDataBaseDatas(Params params) {
        if (crossDataBaseDatas == null) {
            this.crossDataBaseDatas = Connect.queryForList(this.dataSetId, params, 1, -1);
        }
        return this.crossDataBaseDatas;
    }

    public JSONArray getConditionRule() {
        return conditionRule;
    }

    public void setConditionRule(JSONArray conditionRule) {
        this.conditionRule = conditionRule;
    }

    public String getConditionRuleStr() {
        return conditionRuleStr;
    }

    /**
     * Builds text from the parsed array, or "[]" when it is null. getConditionRuleStr, by
     * contrast, returns the stored text.
     */
    public String getConditionRule2Str() {
        return conditionRule == null ? "[]" : conditionRule.toString();
    }

    /**
     * @explain 子单元格在跨外的偏移量
     * @def 子单元格在跨外的偏移量
     */
    private OffSet outOffset;

    /**
     * Smallest x and y over this field and, recursively, all its descendants; the counts are 0.
     * The result is cached on the first call, so children added afterwards are not seen. Example:
     * a field at (3,4) with a child at (1,6) gives (1,4).
     */
    public OffSet getOutOffset() {
        if (outOffset == null) {
            int row = this.x, col = this.y;
            OffSet offset = null;
            for (AnalysisField child : children) {
                offset = child.getOutOffset();
                if (offset.getX() < row) {
                    row = offset.getX();
                }
                if (offset.getY() < col) {
                    col = offset.getY();
                }
            }
            this.outOffset = new OffSet(row, col, 0, 0);
        }
        return this.outOffset;
    }

    /**
     * @explain 子单元格的范围
     * @def 子单元格的范围
     */
    private OffSet outRange;

    /**
     * Bounding box of this field and all its descendants, cached on the first call. Here the third
     * and fourth OffSet values carry the exclusive ends x+xCount and y+yCount, not counts, so the
     * recursion can compare child ends directly. Example: a field at (2,2) with a 1x1 span and a
     * child at (2,3) with xCount 2 and yCount 1 give (2,2,4,4).
     */
    public OffSet getOutRange() {
        if (this.outRange == null) {
            int row = this.x, col = this.y, bottom = row + this.xCount, right = col + this.yCount;
            OffSet offSet = null;
            for (AnalysisField child : children) {
                offSet = child.getOutRange();
                row = Math.min(offSet.getX(), row);
                col = Math.min(offSet.getY(), col);
                bottom = Math.max(offSet.getxCount(), bottom);
                right = Math.max(offSet.getyCount(), right);
            }
            this.outRange = new OffSet(row, col, bottom, right);
        }
        return outRange;
    }

    /**
     * @def 子类的分类方法的合并规则
     */
    private String groupType;

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    /**
     * @def 子类的条数的统计规则
     */
    private String countType;

    public String getCountType() {
        return countType;
    }

    public void setCountType(String countType) {
        this.countType = countType;
    }

    public String getStyleIndex() {
        return styleIndex;
    }

    /**
     * Stored as decimal text, so 5 becomes "5".
     */
    public void setStyleIndex(int styleIndex) {
        this.styleIndex = "" + styleIndex;
    }

    public void setStyleIndex(String styleIndex) {
        this.styleIndex = styleIndex;
    }

    /**
     * @explain 获取最小的单元格位置
     * @def 获取最小的单元格位置
     */
    public OffSet getMinCell() {
        // The first cell seeds both minimums; with no cells the result is (-1,-1). Example: cells
        // at (3,5) and (2,7) give (2,5).
        int minX = -1, minY = -1;
        for (WorkSheetCell cell : this.cells) {
            if (minX == -1 && minY == -1) {
                minX = cell.getRow();
                minY = cell.getCol();
            } else {
                minX = Math.min(minX, cell.getRow());
                minY = Math.min(minY, cell.getCol());
            }
        }
        return new OffSet(minX, minY, 0, 0);
    }

    /**
     * @explain 获取最大的单元格位置
     * @def 获取最大的单元格位置
     */
    public OffSet getMaxCell() {
        // Tracks the exclusive ends row+rowCount and col+colCount, then subtracts 1 to get the
        // last covered row and column. Example: a cell at row 2 with rowCount 3 ends at 5, which
        // gives 4. With no cells the result is (-2,-2).
        int maxX = -1, maxY = -1;
        for (WorkSheetCell cell : this.cells) {
            maxX = Math.max(maxX, cell.getRow() + cell.getRowCount());
            maxY = Math.max(maxY, cell.getCol() + cell.getColCount());
        }
        return new OffSet(maxX - 1, maxY - 1, 0, 0);
    }

    public int getFixed() {
        return fixed;
    }

    public void setFixed(int fixed) {
        this.fixed = fixed;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    /**
     * @explain 打开方式
     * @def 打开方式
     */
    private String openType;

    public String getOpenType() {
        return openType;
    }

    public void setOpenType(String openType) {
        this.openType = openType;
    }

    /**
     * @explain 超连接
     * @def 超连接
     */
    private String hreflink;
    /**
     * Second link text; initFormula parses it only when qrcodelink is "1".
     */
    private String mbhreflink;

    public String getHreflink() {
        return hreflink;
    }

    public void setHreflink(String hreflink) {
        this.hreflink = hreflink;
    }

    /**
     * @explain 解析引用字段
     * @def 解析引用字段
     */
    private List<FormulaParam> hreflinkParams;
    private List<FormulaParam> mbhreflinkParams;
    /**
     * Filled by initFormula from hreflink through SpreadUtil.getFieldParams, or set directly.
     */
    private List<FieldParam> fieldParams;

    public List<FormulaParam> getHreflinkParams() {
        return hreflinkParams;
    }

    public List<FormulaParam> getMbhreflinkParams() {
        return mbhreflinkParams;
    }

    public void setFieldParams(List<FieldParam> fieldParams) {
        this.fieldParams = fieldParams;
    }

    public List<FieldParam> getFieldParams() {
        return fieldParams;
    }

    public String getCustomFilterFieldStr() {
        return customFilterFieldStr;
    }

    /**
     * The boolean only selects this parsing variant. It stores the text, parses it into
     * CustomFilter objects and keeps those passing the same rule customMatchData applies; a null
     * parse result gives an empty list.
     */
    public void setCustomFilterFieldStr(String customFilterFieldStr, boolean b) {
        this.customFilterFieldStr = customFilterFieldStr;
        this.customFilterField = JSONObject.parseArray(this.customFilterFieldStr, CustomFilter.class);
        if (this.customFilterField == null) {
            this.customFilterField = new ArrayList<>();
            return;
        }
        this.customFilterField = this.customFilterField.stream().filter(d -> {
            return (Util.isNotEmpty(d.getCurrentField()) && Util.isNotEmpty(d.getValue()) && Util.isNotEmpty(d.getType())) || (Util.isNotEmpty(d.getCurrentField()) && "null".equalsIgnoreCase(d.getType())) || "NotNull".equalsIgnoreCase(d.getType());
        }).collect(Collectors.toList());
    }

    /**
     * Parsing variant for data filters, using the rule dataListFilter applies again. The
     * one-argument setter further down stores only the text.
     */
    public void setDataFilterFieldStr(String dataFilterFieldStr, boolean b) {
        this.dataFilterFieldStr = dataFilterFieldStr;
        this.dataFilterField = JSONObject.parseArray(this.dataFilterFieldStr, DataFilter.class);
        if (this.dataFilterField == null) {
            this.dataFilterField = new ArrayList<>();
            return;
        }
        this.dataFilterField = this.dataFilterField.stream().filter(d -> {
            return (Util.isNotEmpty(d.getCurrentField()) && Util.isNotEmpty(d.getValue())) || "Odd".equalsIgnoreCase(d.getCurrentField()) || "Even".equalsIgnoreCase(d.getCurrentField());
        }).collect(Collectors.toList());
    }

    /**
     * Stores only the text; customFilterField is left unchanged.
     */
    public void setCustomFilterFieldStr(String customFilterFieldStr) {
        this.customFilterFieldStr = customFilterFieldStr;
    }

    public String getDataFilterFieldStr() {
        return dataFilterFieldStr;
    }

    public void setDataFilterFieldStr(String dataFilterFieldStr) {
        this.dataFilterFieldStr = dataFilterFieldStr;
    }

    public List<DataFilter> getDataFilterField() {
        return dataFilterField;
    }

    public void setDataFilterField(List<DataFilter> dataFilterField) {
        this.dataFilterField = dataFilterField;
    }

    public List<CustomFilter> getCustomFilterField() {
        return customFilterField;
    }

    public void setCustomFilterField(List<CustomFilter> customFilterField) {
        this.customFilterField = customFilterField;
    }

    /**
     * @explain 不处于交叉点
     * @def 不处于交叉点
     */
    public boolean isNotCrosss() {
        // True unless both parents are set, meaning the field is not at a row/column crossing.
        return leftParent == null || topParent == null;
    }

    public boolean isConstOrFormula() {
        return cellType == AnalysisCellType.Formula
                || cellType == AnalysisCellType.Const;
    }

    private String mutiLanguage;

    public String getMutiLanguage() {
        return mutiLanguage;
    }

    public void setMutiLanguage(String mutiLanguage) {
        // Multi-language is on only for the exact text "1"; setMutilLanuage can override it later.
        this.isMutilLanuage = "1".equals(mutiLanguage);
        this.mutiLanguage = mutiLanguage;
    }

    public String getMbhreflink() {
        return mbhreflink;
    }

    /**
     * 是否显示这一列，默认展示
     */
    private int colVisible = 1;

    /**
     * 是否显示这一行，默认展示
     */
    private int rowVisible = 1;

    public int getColVisible() {
        return colVisible;
    }

    public void setColVisible(int colVisible) {
        this.colVisible = colVisible;
    }

    public int getRowVisible() {
        return rowVisible;
    }

    public void setRowVisible(int rowVisible) {
        this.rowVisible = rowVisible;
    }

    public String getColVisibleStr() {
        return colVisibleStr;
    }

    public void setColVisibleStr(String colVisibleStr) {
        this.colVisibleStr = colVisibleStr;
    }

    public String getRowVisibleStr() {
        return rowVisibleStr;
    }

    public void setRowVisibleStr(String rowVisibleStr) {
        this.rowVisibleStr = rowVisibleStr;
    }

    /**
     * 格式化类型
     */
    private String formatterType;
    /**
     * 格式化类型 数值区间
     */
    private JSONArray formattertype;

    private String formattertypeStr;

    private String isHtml;


    public String getFormatterType() {
        return formatterType;
    }

    public void setFormatterType(String formatterType) {
        this.formatterType = formatterType;
    }

    public JSONArray getFormattertype() {
        return formattertype;
    }

    public void setFormattertype(JSONArray formattertype) {
        this.formattertype = formattertype;
    }

    /**
     * Replaces formattertype from text. Empty text and text that fails to parse both leave it
     * null, and the exception is discarded. formattertypeStr is not changed.
     */
    public void setFormattertypeToJA(String formattertypeStr) {
        JSONArray ft = null;
        if (Util.isNotEmpty(formattertypeStr)) {
            try {
                ft = JSONArray.parseArray(formattertypeStr); // 转数据
            } catch (Exception e) {

            }

        }
        this.formattertype = ft;
    }

    public String getFormattertypeStr() {
        return formattertypeStr;
    }

    public void setFormattertypeStr(String formattertypeStr) {
        this.formattertypeStr = formattertypeStr;
    }


    /**
     * 前缀和后缀
     */
    private String prefixAndSuffixStr;
    private List<String> prefixAndSuffix;
    /**
     * @explain 分割字段
     * @def 分割字段
     */
    private int splitType;
    /**
     * @def 上下级关系分割
     */
    private AnalysisField splitField;

    public String getPrefixAndSuffixStr() {
        return prefixAndSuffixStr;
    }

    /**
     * Parses the text into a list of strings; a null parse result becomes an empty list.
     */
    public void setPrefixAndSuffixStr(String prefixAndSuffixStr) {
        this.prefixAndSuffixStr = prefixAndSuffixStr;
        this.prefixAndSuffix = JSONArray.parseArray(this.prefixAndSuffixStr, String.class);
        if (this.prefixAndSuffix == null) {
            this.prefixAndSuffix = new ArrayList<>();
            return;
        }

    }


    public List<String> getPrefixAndSuffix() {
        return prefixAndSuffix;
    }

    public void setPrefixAndSuffix(List<String> prefixAndSuffix) {
        this.prefixAndSuffix = prefixAndSuffix;
    }


    public int getSplitType() {
        return splitType;
    }

    public void setSplitType(int splitType) {
        this.splitType = splitType;
    }

    public AnalysisField getSplitField() {
        return splitField;
    }

    public void setSplitField(AnalysisField splitField) {
        this.splitField = splitField;
    }

    /**
     * @def 是否开启多语言
     */
    private boolean isMutilLanuage;

    public boolean isMutilLanuage() {
        return isMutilLanuage;
    }

    public void setMutilLanuage(boolean mutilLanuage) {
        isMutilLanuage = mutilLanuage;
    }

    public void setMbhreflink(String mbhreflink) {
        this.mbhreflink = mbhreflink;
    }

    public String getIsHtml() {
        return isHtml;
    }

    public void setIsHtml(String isHtml) {
        this.isHtml = isHtml;
    }

    public String getQrcodeType() {
        return qrcodeType;
    }

    public void setQrcodeType(String qrcodeType) {
        this.qrcodeType = qrcodeType;
    }

    public String getQrcodelink() {
        return qrcodelink;
    }

    public void setQrcodelink(String qrcodelink) {
        this.qrcodelink = qrcodelink;
    }

    public String getThumbnailStr() {
        return thumbnailStr;
    }

    public void setThumbnailStr(String thumbnailStr) {
        this.thumbnailStr = thumbnailStr;
    }

    /**
     * @def 取值方式
     */
    private String valueType;

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    /**
     * @def 数值版本
     */
    private Long timeVersion;

    public Long getTimeVersion() {
        return timeVersion;
    }

    public void setTimeVersion(Long timeVersion) {
        this.timeVersion = timeVersion;
    }

    /**
     * @def 数据集名称
     */
    private String dataSetName;

    public String getDataSetName() {
        return dataSetName;
    }

    public void setDataSetName(String dataSetName) {
        this.dataSetName = dataSetName;
    }

    private String allNeedFields;

    public String getAllNeedFields() {
        return allNeedFields;
    }

    public void setAllNeedFields(String allNeedFields) {
        this.allNeedFields = allNeedFields;
    }
}
