/*
 * Builds the hyperlink description for one report cell and writes it as a JSON object through
 * toJSONString. The constructor works out the displayed text, the tooltip, the link colors, the
 * type name and the value type from the raw cell value, its number or date format and the cell
 * style. Text is formatted here for a fixed set of format patterns and falls back to the given
 * text when no pattern applies. The link target decides the typeName. The setters allow later
 * overrides, but the constructor's derived values are not recomputed when they are used.
 */
package com.zalredex.core.trans.entiy;

import com.zalredex.core.spreadjs.WorkSheetCellStyle;
import com.zalredex.core.util.ReportUtil;
import com.zalredex.util.Util;

import java.math.BigDecimal;

public class HreflinkCellType extends BaseCellType {

    /**
     * <p><b>Description:</b><i>超链接的颜色</i></p>
     */
    private String linkColor = "rgb(0, 102, 204)";

    /**
     * <p><b>Description:</b><i>超链接的提示</i></p>
     */
    private String linkToolTip;

    /**
     * <p><b>Description:</b><i>超链接的内容</i></p>
     */
    private String text;

    /**
     * <p><b>Description:</b><i>单元格类型名称</i></p>
     */
    private String typeName = "8";

    /**
     * <p><b>Description:</b><i>超链接点击后的颜色</i></p>
     */
    private String visitedLinkColor = "rgb(51, 153, 255)";

    /**
     * <p><b>Description:</b><i>超链接地址</i></p>
     */
    private String hreflink;

    /**
     * <p><b>Description:</b><i>超链接类型</i></p>
     */
    private String target;

    /**
     * <p><b>Description:</b><i>取值类型</i></p>
     */
    private String valueType;

    /**
     * workSheetCellStyle must not be null, because its foreground color is read first. The steps
     * run in this order: colors from the style, then text and tooltip (which may turn the colors
     * red for negative amounts), then link, target, typeName and valueType.
     */
    public HreflinkCellType(String text, String hreflink, String target, String value, String formatter, String formula, WorkSheetCellStyle workSheetCellStyle, String valueType) {

        //获取超链接的颜色

        if (!"rgb(51, 51, 51)".equals(workSheetCellStyle.getForeColor()) && !"#333".equals(workSheetCellStyle.getForeColor())) {

            // A foreground color other than the two equivalent values tested above replaces both
            // the normal and the visited link color; otherwise the field defaults stay.
            this.linkColor = workSheetCellStyle.getForeColor();
            this.visitedLinkColor = workSheetCellStyle.getForeColor();
        }

        //获取超链接的提示
        if (Util.isNotEmpty(formula)) {

            // A cell with a formula gets an empty text and tooltip even when value or text are
            // set, because the formula check comes before any value formatting.
            linkToolTip = "";
            this.text = "";
        } else if (Util.isNotEmpty(value)) {

            // Starts from the passed text. A value whose formatter matches none of the patterns
            // below, or fails their checks, is therefore shown as that text rather than as the raw
            // value.
            String txtValue = text;
            //格式化为：¥方式
            if ("\"￥\"#,##0.00_);[Red](\"￥\"#,##0.00)".equals(formatter) && ReportUtil.checkIntValue(value)) {

                //保留两位小数
                BigDecimal valueBigDecimal = new BigDecimal(value);
                // Rounds half up to two decimals. For example, -1234.567 gives -1234.57; that is
                // negative, so both colors become red and the text is (￥1234.57).
                BigDecimal textBigDecimal = valueBigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
                if (textBigDecimal.compareTo(BigDecimal.ZERO) < 0) {//负数使用红色显示，保留两位小数

                    this.visitedLinkColor = "red";
                    this.linkColor = "red";
                    txtValue = "(￥" + textBigDecimal.negate() + ")";
                } else {

                    txtValue = "￥" + textBigDecimal;
                }
            } else if ("_ \"￥\"* #,##0.00_ ;_ \"￥\"* -#,##0.00_ ;_ \"￥\"* \"-\"??_ ;_ @_ ".equals(formatter) && ReportUtil.checkIntValue(value)) {

                //保留两位小数
                BigDecimal valueBigDecimal = new BigDecimal(value);
                // Uses the same rounding as the branch above, but two spaces follow the currency
                // sign, e.g. 12.5 becomes ￥  12.50.
                BigDecimal textBigDecimal = valueBigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
                if (textBigDecimal.compareTo(BigDecimal.ZERO) < 0) {
                    this.visitedLinkColor = "red";
                    this.linkColor = "red";
                    txtValue = "(￥  " + textBigDecimal.negate() + ")";
                } else {

                    //保留两位小数
                    txtValue = "￥  " + textBigDecimal;
                }
            } else if ("0.00_);[Red](0.00)".equals(formatter) && ReportUtil.checkIntValue(value)) {

                //保留两位小数
                BigDecimal valueBigDecimal = new BigDecimal(value);
                // No currency sign in this branch: 3 becomes 3.00, and -0.456 becomes (0.46) with
                // red link colors.
                BigDecimal textBigDecimal = valueBigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
                if (textBigDecimal.compareTo(BigDecimal.ZERO) < 0) {
                    this.visitedLinkColor = "red";
                    this.linkColor = "red";
                    txtValue = "(" + textBigDecimal.negate() + ")";
                } else {
                    txtValue = "" + textBigDecimal;
                }
            } else if ("0.00%".equals(formatter) && ReportUtil.checkIntValue(value)) {//保留两位小数，百分比显示

                // The value is multiplied by 100 before rounding, so 0.12345 gives 12.35%.
                // Negative values are not turned red in this branch.
                BigDecimal valueBigDecimal = new BigDecimal(value).multiply(new BigDecimal(100));
                BigDecimal textBigDecimal = valueBigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
                txtValue = textBigDecimal + "%";
            } else if ("# ?/?".equals(formatter) && ReportUtil.checkIntValue(value)) {//带分数形式

                // Splits on the decimal point: 2.75 gives the parts 2 and 75, and 0.75 is handed
                // to ReportUtil.switchmixedNumber. A value without a decimal point is kept whole,
                // followed by two spaces.
                String[] strs = value.split("\\.");
                if (strs.length == 2) {

                    String tempFinalValue = "0." + strs[1];
                    String switchValue = ReportUtil.switchmixedNumber(tempFinalValue);
                    //小数部分进位为1时整数部分绝对值加1
                    if ("1".equals(switchValue)) {

                        // When the converted fraction is 1, it is carried into the integer part
                        // away from zero: an integer part of -3 gives -4, and 3 gives 4. An empty
                        // result keeps only the integer part, and any other result follows the
                        // integer part after one space.
                        int finalValue = strs[0].startsWith("-") ? Integer.parseInt(strs[0]) - 1 : Integer.parseInt(strs[0]) + 1;
                        txtValue = finalValue + "  ";
                    } else if (Util.isEmpty(switchValue)) {

                        txtValue = strs[0] + "  ";
                    } else {

                        txtValue = strs[0] + " " + switchValue;
                    }
                } else {

                    txtValue = value + "  ";
                }
            } else if ("0.00E+00".equals(formatter) && ReportUtil.checkIntValue(value)) {

                txtValue = ReportUtil.scientificNotation2String(Double.parseDouble(value));
            } else if ("yyyy/m/d;@".equals(formatter) && Util.isNotEmpty(value)) {//日期类型yyyy/m/d

                // The three date and time patterns only require a non-empty value. Each passes the
                // matching Java date pattern to ReportUtil.switchDate.
                txtValue = ReportUtil.switchDate(value, "yyyy/M/d");
            } else if ("yyyy\"年\"m\"月\"d\"日\";@".equals(formatter) && Util.isNotEmpty(value)) {//日期类型yyyy\"年\"m\"月\"d\"日\";@

                txtValue = ReportUtil.switchDate(value, "yyyy年M月d日");
            } else if ("h:mm:ss;@".equals(formatter) && Util.isNotEmpty(value)) {//时间类型("h:mm:ss;@")

                txtValue = ReportUtil.switchDate(value, "HH:mm:ss");
            }

            this.linkToolTip = txtValue;
            this.text = txtValue;
        } else {

            // With neither a formula nor a value, the given text is used unchanged for both the
            // text and the tooltip.
            this.linkToolTip = text;
            this.text = text;
        }

        this.hreflink = hreflink;
        this.target = target;

        //获取单元格类型
        if ("self".equals(target)) {//自由超链接

            // typeName follows the target: self, jsscript and multiLink each get their own name,
            // and any other target, including null, gets BlankHerflinkCellType.
            this.typeName = "SelfHerflinkCellType";
        } else if ("jsscript".equals(target)) {//脚本超链接

            this.typeName = "JSScriptHerflinkCellType";
        } else if ("multiLink".equals(target)) {//多段超链接

            this.typeName = "MultiLinkCellType";
        } else {

            this.typeName = "BlankHerflinkCellType";
        }

        // An empty valueType falls back to string.
        if (Util.isEmpty(valueType)) {

            this.valueType = "string";
        } else {

            this.valueType = valueType;
        }
    }

    /**
     * <p><b>Description:</b><i>转换为JSON字符串形式</i></p>
     *
     * @param builder 字符串构造器
     */
    @Override
    public void toJSONString(StringBuilder builder) {

        builder.append("{");
        ReportUtil.writeJSONStringProperty(builder, "linkColor", this.linkColor);
        ReportUtil.writeJSONStringProperty(builder, "linkToolTip", this.linkToolTip);
        ReportUtil.writeJSONStringProperty(builder, "text", this.text);
        ReportUtil.writeJSONStringProperty(builder, "typeName", this.typeName);
        ReportUtil.writeJSONStringProperty(builder, "hreflink", this.hreflink);
        ReportUtil.writeJSONStringProperty(builder, "target", this.target);
        ReportUtil.writeJSONStringProperty(builder, "valueType", this.valueType);
        ReportUtil.writeJSONStringProperty(builder, "visitedLinkColor", this.visitedLinkColor, true, true);
        builder.append("}");
    }

    /**
     * <p><b>Description:</b><i>获取超链接的颜色</i></p>
     *
     * @return 超链接的颜色
     */
    public String getLinkColor() {

        return linkColor;
    }

    /**
     * <p><b>Description:</b><i>设置超链接的颜色</i></p>
     *
     * @param linkColor 超链接的颜色
     */
    public void setLinkColor(String linkColor) {

        this.linkColor = linkColor;
    }

    /**
     * <p><b>Description:</b><i>获取超链接的提示</i></p>
     *
     * @return 超链接的提示
     */
    public String getLinkToolTip() {

        return linkToolTip;
    }

    /**
     * <p><b>Description:</b><i>设置超链接的提示</i></p>
     *
     * @param linkToolTip 超链接的提示
     */
    public void setLinkToolTip(String linkToolTip) {

        this.linkToolTip = linkToolTip;
    }

    /**
     * <p><b>Description:</b><i>获取超链接的内容</i></p>
     *
     * @return 超链接的内容
     */
    public String getText() {

        return text;
    }

    /**
     * <p><b>Description:</b><i>设置超链接的内容</i></p>
     *
     * @param text 超链接的内容
     */
    public void setText(String text) {

        this.text = text;
    }

    /**
     * <p><b>Description:</b><i>获取单元格类型名称</i></p>
     *
     * @return 单元格类型名称
     */
    public String getTypeName() {

        return typeName;
    }

    /**
     * <p><b>Description:</b><i>设置单元格类型名称</i></p>
     *
     * @param typeName 单元格类型名称
     */
    public void setTypeName(String typeName) {

        this.typeName = typeName;
    }

    /**
     * <p><b>Description:</b><i>获取超链接点击后的颜色</i></p>
     *
     * @return 超链接点击后的颜色
     */
    public String getVisitedLinkColor() {

        return visitedLinkColor;
    }

    /**
     * <p><b>Description:</b><i>设置超链接点击后的颜色</i></p>
     *
     * @param visitedLinkColor 超链接点击后的颜色
     */
    public void setVisitedLinkColor(String visitedLinkColor) {

        this.visitedLinkColor = visitedLinkColor;
    }

    /**
     * <p><b>Description:</b><i>获取超链接地址</i></p>
     *
     * @return 超链接地址
     */
    public String getHreflink() {

        return hreflink;
    }

    /**
     * <p><b>Description:</b><i>设置超链接地址</i></p>
     *
     * @param hreflink 超链接地址
     */
    public void setHreflink(String hreflink) {

        this.hreflink = hreflink;
    }

    /**
     * <p><b>Description:</b><i>获取超链接类型</i></p>
     *
     * @return 超链接类型
     */
    public String getTarget() {

        return target;
    }

    /**
     * <p><b>Description:</b><i>设置超链接类型</i></p>
     *
     * @param target 超链接类型
     */
    public void setTarget(String target) {

        this.target = target;
    }
}
