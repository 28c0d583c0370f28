/*
 * Holds, as one mutable bean, the analysis settings a designed spreadsheet cell carries: its text,
 * the coordinates of its left parent, top parent and referenced cell, its enum-typed cell, expand,
 * thumbnail and display kinds, the bound field and data set, and date, translation, QR code,
 * progress bar, highlight, filter, grouping, counting, ordering and link settings. Every member is
 * a plain getter/setter pair with no validation or copying, so what a caller sets is exactly what
 * the next getter returns. Row and column sit in separate X and Y fields, X the row and Y the
 * column. Flags such as isHtml and hiddenContext are strings, so readers compare them as text.
 */
package com.zalredex.core.spreadjs;

import com.alibaba.fastjson.JSONArray;
import com.zalredex.core.consts.AnalysisCellType;
import com.zalredex.core.consts.AnalysisDisplayType;
import com.zalredex.core.consts.AnalysisExpandType;
import com.zalredex.core.consts.AnalysisThumbnail;
import com.zalredex.core.entity.DateTimeProp;

/**
 * The analysis settings of a designed cell, read from its style's cellType. AnalysisBiz copies them
 * onto an AnalysisField when a custom sheet is saved. Coordinates of -1 mean no such cell. The left
 * and top filter lists and prefixAndSuffix start empty; the custom and data filter lists start null.
 */
public class AnalysisFieldCellType {
    /**
     * @def 单元格文本
     */
    private String cellText;
    /**
     * @def 左父单元格行
     */
    private int leftX = -1;
    /**
     * @def 左父单元格列
     */
    private int leftY = -1;
    /**
     * @def 上父单元格行
     */
    private int topX = -1;
    /**
     * @def 上父单元格列
     */
    private int topY = -1;
    /**
     * @def 引用单元格行
     */
    private int refX = -1;
    /**
     * @def 引用单元格列
     */
    private int refY = -1;
    /**
     * @def 单元格类型
     */
    private AnalysisCellType cellType;
    /**
     * @def 扩展方式
     */
    private AnalysisExpandType expandType;
    /**
     * @def 缩略方式
     */
    private AnalysisThumbnail thumbnail;
    /**
     * @def 是否隐藏代入
     */
    private String hiddenContext;
    /**
     * @def 展示方式
     */
    private AnalysisDisplayType displayType;
    /**
     * @def 字段
     */
    private String name;
    /**
     * @def 字段翻译
     */
    private String text;
    /**
     * @def 数据集key索引
     */
    private String nameIndex;
    /**
     * @def 数据集
     */
    private String dataSetId;
    /**
     * @def 日期视图
     */
    private String dateTimeView;
    /**
     * @def 日期范围
     */
    private String dateRange;
    /**
     * @def 自定义时间
     */
    private String customTimes;
    /**
     * @def 日期属性
     */
    private DateTimeProp dateTimeProp;
    /**
     * @def 转换类型
     */
    private String transType;
    /**
     * @def 转换选项
     */
    private JSONArray transSelectOptions;
    /**
     * @def 从属
     */
    private JSONArray subordination;
    /**
     * @def 浏览框类型
     */
    private JSONArray browserType;
    /**
     * @def 多语言
     */
    private String mutiLanguage;
    /**
     * @def 二维码类型
     */
    private String qrcodeType;
    /**
     * @def 二维码链接
     */
    private String qrcodelink;
    /**
     * @def 是否html
     */
    private String isHtml;
    /**
     * @def 样式转换类型
     */
    private String styleTransType;
    /**
     * @def 进度条基准值
     */
    private int progressBaseValue;
    /**
     * @def 进度条颜色
     */
    private String progressColor;
    /**
     * @def 高亮数据
     */
    private JSONArray highlightDatas;
    /**
     * @def 左父过滤字段
     */
    private JSONArray leftFilterField = new JSONArray();
    /**
     * @def 上父过滤字段
     */
    private JSONArray topFilterField = new JSONArray();
    /**
     * @def 自定义过滤字段
     */
    private JSONArray customFilterField;
    /**
     * @def 数据过滤字段
     */
    private JSONArray dataFilterField;
    /**
     * @def 条件规则
     */
    private JSONArray conditionRule;
    /**
     * @def 分组方式
     */
    private String groupType;
    /**
     * @def 统计方式
     */
    private String countType;
    /**
     * @def 排序方式
     */
    private String orderType;
    /**
     * @def 打开方式
     */
    private String openType;
    /**
     * @def 超链接
     */
    private String hreflink;
    /**
     * @def 移动端超链接
     */
    private String mbhreflink;
    /**
     * @def 前后缀
     */
    private JSONArray prefixAndSuffix = new JSONArray();

    public String getCellText() {
        return cellText;
    }

    public void setCellText(String cellText) {
        this.cellText = cellText;
    }

    /**
     * Reads -1 until setLeftX is called; leftX and leftY are set separately, so check both before
     * treating the left parent as present.
     */
    public int getLeftX() {
        return leftX;
    }

    /**
     * Any int is accepted without range checks; use -1 for no left parent and a real row index
     * otherwise.
     */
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
     * Same convention as leftX: the top parent's row, -1 when there is none, paired with topY.
     */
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

    /**
     * The referenced cell's row, -1 by default; with refY it names one cell, so refX 3 and refY 1
     * point at row 3, column 1.
     */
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

    /**
     * Null until set, as are expandType, thumbnail and displayType; switch on it only after a null
     * check, since a switch over a null enum throws NullPointerException.
     */
    public AnalysisCellType getCellType() {
        return cellType;
    }

    public void setCellType(AnalysisCellType cellType) {
        this.cellType = cellType;
    }

    public AnalysisExpandType getExpandType() {
        return expandType;
    }

    public void setExpandType(AnalysisExpandType expandType) {
        this.expandType = expandType;
    }

    public AnalysisThumbnail getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(AnalysisThumbnail thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * A string, not a boolean; nothing here parses it, so callers decide how to compare it.
     */
    public String getHiddenContext() {
        return hiddenContext;
    }

    public void setHiddenContext(String hiddenContext) {
        this.hiddenContext = hiddenContext;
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

    /**
     * Text, not a number, even though it serves as an index.
     */
    public String getNameIndex() {
        return nameIndex;
    }

    public void setNameIndex(String nameIndex) {
        this.nameIndex = nameIndex;
    }

    public String getDataSetId() {
        return dataSetId;
    }

    public void setDataSetId(String dataSetId) {
        this.dataSetId = dataSetId;
    }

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
     * Returns the stored DateTimeProp object itself, so changes made through it alter this cell's
     * settings.
     */
    public DateTimeProp getDateTimeProp() {
        return dateTimeProp;
    }

    public void setDateTimeProp(DateTimeProp dateTimeProp) {
        this.dateTimeProp = dateTimeProp;
    }

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    /**
     * Starts null, unlike the left and top filter lists; returns the stored array itself, so edits
     * through the result change this object.
     */
    public JSONArray getTransSelectOptions() {
        return transSelectOptions;
    }

    public void setTransSelectOptions(JSONArray transSelectOptions) {
        this.transSelectOptions = transSelectOptions;
    }

    public JSONArray getSubordination() {
        return subordination;
    }

    public void setSubordination(JSONArray subordination) {
        this.subordination = subordination;
    }

    public JSONArray getBrowserType() {
        return browserType;
    }

    public void setBrowserType(JSONArray browserType) {
        this.browserType = browserType;
    }

    public String getMutiLanguage() {
        return mutiLanguage;
    }

    public void setMutiLanguage(String mutiLanguage) {
        this.mutiLanguage = mutiLanguage;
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

    public String getIsHtml() {
        return isHtml;
    }

    public void setIsHtml(String isHtml) {
        this.isHtml = isHtml;
    }

    public String getStyleTransType() {
        return styleTransType;
    }

    public void setStyleTransType(String styleTransType) {
        this.styleTransType = styleTransType;
    }

    /**
     * A primitive int, so an unset base reads as 0 and cannot be told apart from one set to 0.
     */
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

    /**
     * Null until set, so check before iterating.
     */
    public JSONArray getHighlightDatas() {
        return highlightDatas;
    }

    public void setHighlightDatas(JSONArray highlightDatas) {
        this.highlightDatas = highlightDatas;
    }

    /**
     * Starts as an empty array, so this is non-null unless setLeftFilterField(null) was called;
     * adding to the returned array adds to this cell's filters.
     */
    public JSONArray getLeftFilterField() {
        return leftFilterField;
    }

    /**
     * Replaces the array outright, dropping the default empty one; passing null makes
     * getLeftFilterField return null afterwards.
     */
    public void setLeftFilterField(JSONArray leftFilterField) {
        this.leftFilterField = leftFilterField;
    }

    /**
     * Same as the left list: starts empty, returns the live array, and is null only after
     * setTopFilterField(null).
     */
    public JSONArray getTopFilterField() {
        return topFilterField;
    }

    public void setTopFilterField(JSONArray topFilterField) {
        this.topFilterField = topFilterField;
    }

    /**
     * Starts null, unlike the left and top lists, so check before iterating; dataFilterField and
     * conditionRule behave the same way.
     */
    public JSONArray getCustomFilterField() {
        return customFilterField;
    }

    public void setCustomFilterField(JSONArray customFilterField) {
        this.customFilterField = customFilterField;
    }

    public JSONArray getDataFilterField() {
        return dataFilterField;
    }

    public void setDataFilterField(JSONArray dataFilterField) {
        this.dataFilterField = dataFilterField;
    }

    public JSONArray getConditionRule() {
        return conditionRule;
    }

    public void setConditionRule(JSONArray conditionRule) {
        this.conditionRule = conditionRule;
    }

    /**
     * Kept as text, like countType and orderType; nothing here limits the allowed values.
     */
    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public String getCountType() {
        return countType;
    }

    public void setCountType(String countType) {
        this.countType = countType;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getOpenType() {
        return openType;
    }

    public void setOpenType(String openType) {
        this.openType = openType;
    }

    /**
     * Desktop and mobile links are independent fields; setting one leaves mbhreflink unchanged.
     */
    public String getHreflink() {
        return hreflink;
    }

    public void setHreflink(String hreflink) {
        this.hreflink = hreflink;
    }

    public String getMbhreflink() {
        return mbhreflink;
    }

    public void setMbhreflink(String mbhreflink) {
        this.mbhreflink = mbhreflink;
    }

    /**
     * Starts as an empty array like the left and top filters, so iterating needs no null check
     * until a setter stores null.
     */
    public JSONArray getPrefixAndSuffix() {
        return prefixAndSuffix;
    }

    /**
     * Stores the given reference, not a copy; later edits to that array show up here.
     */
    public void setPrefixAndSuffix(JSONArray prefixAndSuffix) {
        this.prefixAndSuffix = prefixAndSuffix;
    }
}
