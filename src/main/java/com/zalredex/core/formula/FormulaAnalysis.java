/*
 * Evaluates spreadsheet-style formula text such as IFERROR(ROUND(1039208.68/1215000,4),'') by
 * repeatedly finding an innermost name(args) call, running it and splicing its result back into
 * the text. formulaAnalysis and startAnalysis do the scanning, formulaAdapter dispatches by
 * reflection to the public method whose lower-cased name matches and which takes one comma-joined
 * String, and the function methods split that string on commas themselves. Leftover arithmetic and
 * comparisons go to Aviator through calculations, which turns exceptions, Infinity and NaN into
 * "#N/A". Text with no parentheses ends in commonCal, which also turns DATE_SIGN back into "-".
 */
package com.zalredex.core.formula;

import com.googlecode.aviator.AviatorEvaluator;
import com.googlecode.aviator.Options;
import com.zalredex.util.Util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.script.Bindings;
import javax.script.Compilable;
import javax.script.CompiledScript;
import javax.script.ScriptEngine;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FormulaAnalysis {

    /**
     * Written to only by formulaAdapter, when a dispatched call fails.
     */
    Logger logger = LoggerFactory.getLogger(FormulaAnalysis.class);
    /**
     * 脚本引擎对象
     */
    private ScriptEngine engine = null;

    /**
     * 脚本引擎编译器
     */
    private Compilable compilable = null;

    /**
     * 参数列表，动态语言会通过传递该列表与Java环境交互
     */
    private Bindings bindings = null;
    /**
     * 需要被执行的已编译过的JS函数
     */
    private CompiledScript JSFunction = null;

    public static final String[] REPLACEITENS = {":@mh"};
    // 存在的运算符号
    private String[] calSign = {"==", ">=", "<=", "!=", ">", "<"};

    /**
     * today and now put this between year, month and day because a plain "-" would be read as
     * subtraction if the date reached Aviator; commonCal replaces it with "-" at the end.
     */
    public static final String DATE_SIGN = "@@gg@@";

    public void init() {
    }

    /**
     * 求和 sum
     *
     * @param param
     * @return
     */
    public Object sum(String param) {
        // Split without -1, so trailing empty items are dropped.
        String[] params = param.split(",");
        // Each item is evaluated, read as a double (0 when the result is "#N/A", "" or other text)
        // and rejoined with " + ", e.g. "1,2*3" becomes "1.0 + 6.0", and that script is then
        // evaluated.
        String script = Arrays.asList(params).stream().map(s -> getDoubleValue(calculations(s).toString(), 0) + "").collect(Collectors.joining(" + "));
        return calculations(script);
    }

    /**
     * 条件求和  sumif
     *
     * @param param
     * @return
     */
    public Object sumif(String param) {
        // The last item is the condition and every earlier item is a candidate value; -1 keeps
        // trailing empty items, so "1,2," has an empty condition.
        String[] params = param.split(",", -1);
        if (params.length < 2) {
            return 0;
        }
        double res = 0.0;
        String condition = params[params.length - 1];
        // Aviator tests equality with "==", so a lone "=" is widened while ">=", "<=", "!=" and
        // "==" are left as they are.
        if (condition.contains("=") && !condition.contains("==") && !condition.contains(">=") && !condition.contains("<=") && !condition.contains("!=")) {//若存在=， 需要将其转换成 ==
            condition = condition.replace("=", "==");
        }
        for (int i = 0; i < params.length - 1; i++) {
            // Each non-empty value is joined to the condition with a space and evaluated, e.g. "3
            // >2" gives true, so 3 is added; getValue adds 0 for any result that is not a plain
            // number.
            if (Util.isNotEmpty(params[i]) && "true".equalsIgnoreCase(calculations(params[i] + " " + condition).toString())) {
                res += getValue(calculations(params[i]).toString());
            }
        }
        return res;
    }

    /**
     * 平均值 average
     *
     * @param param
     * @return
     */
    public Object average(String param) {
        String[] params = param.split(",", -1);
        if (params.length == 0) {
            return 0;
        }
        // Blank items are dropped before counting, so "1,,3" averages over two values: "(1.0 +
        // 3.0)/2" gives 2.0.
        List<String> values = Arrays.asList(params).stream().filter(s -> Util.isNotEmpty(s.trim())).collect(Collectors.toList());
        if (values.isEmpty()) {
            return 0;
        }
        String script = "(" + values.stream().map(s -> getDoubleValue(calculations(s).toString(), 0) + "").collect(Collectors.joining(" + ")) + ")/" + values.size();
        return calculations(script);
    }

    /**
     * 条件平均  averageif
     *
     * @param param
     * @return
     */
    public Object averageif(String param) {
        String[] params = param.split(",", -1);
        if (params.length < 2) {
            return 0;
        }
        String condition = params[params.length - 1];
        if (condition.contains("=") && !condition.contains("==") && !condition.contains(">=") && !condition.contains("<=") && !condition.contains("!=")) {//若存在=， 需要将其转换成 ==
            condition = condition.replace("=", "==");
        }
        List<String> list = Arrays.asList(params);
        list.subList(0, list.size() - 1);
        String finalCondition = condition;
        // Only items that are plain numeric literals are kept, so the condition item itself never
        // survives; each kept item is then joined directly to the condition and tested, e.g.
        // "1,5,9,>2" keeps 5 and 9.
        list = list.stream().filter(s -> isDouble(s) || isInteger(s)).filter(s -> "true".equalsIgnoreCase(calculations(s + finalCondition).toString())).collect(Collectors.toList());
        if (list.size() == 0) {
            return 0;
        }
        // The kept values are summed and divided by how many were kept, e.g. "(5.0 + 9.0)/2" gives
        // 7.0.
        String script = "(" + list.stream().filter(s -> "true".equalsIgnoreCase(calculations(s + finalCondition).toString())).map(s -> getValue(s) + "").collect(Collectors.joining(" + ")) + ")/" + list.size();
        return calculations(script);
    }

    /**
     * 数字数量 count
     *
     * @param param
     * @return
     */
    public Object count(String param) {
        String[] params = param.split(",", -1);
        // Counts only trimmed integer or decimal literals, so text, empty items and expressions
        // such as "1+1" are not counted.
        return Arrays.asList(params).stream().filter(s -> isDouble(s) || isInteger(s)).count();
    }

    /**
     * 非空数量 counta
     *
     * @param param
     * @return
     */
    public Object counta(String param) {
        String[] params = param.split(",", -1);
        // -1 keeps trailing empty items, so they reach the Util emptiness test here and in
        // countblank.
        return Arrays.asList(params).stream().filter(s -> Util.isNotEmpty(s)).count();
    }

    /**
     * 空白数量 countblank
     *
     * @param param
     * @return
     */
    public Object countblank(String param) {
        String[] params = param.split(",", -1);
        return Arrays.asList(params).stream().filter(s -> Util.isEmpty(s)).count();
    }

    /**
     * 按条件计数 countif
     *
     * @param param
     * @return
     */
    public Object countif(String param) {
        String[] params = param.split(",", -1);
        if (params.length < 2) {
            return 0;
        }
        int count = 0;
        String condition = params[params.length - 1];
        if (condition.contains("=") && !condition.contains("==") && !condition.contains(">=") && !condition.contains("<=") && !condition.contains("!=")) {
            condition.replace("=", "==");
        }
        // A condition wrapped in one pair of single or double quotes is unwrapped before use.
        condition = replaceParam(condition);
        // An empty condition after unwrapping counts the empty items rather than testing an
        // expression.
        if (Util.isEmpty(condition)) {
            for (int i = 0; i < params.length - 1; i++) {
                if (Util.isEmpty(params[i])) {
                    count++;
                }
            }
        } else {
            for (int i = 0; i < params.length - 1; i++) {
                // Each item is run through iF as "item+condition,true,false", e.g.
                // "5>2,true,false", which gives "true" and counts the item.
                if ("true".equals(iF(params[i] + condition + ",true,false"))) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * 类型转换 n
     *
     * @param param
     * @return
     */
    public Object n(String param) {
        // Non-numeric input gives the integer 0; numeric input is returned as its trimmed text,
        // not as a number.
        if (!isInteger(param) && !isDouble(param)) {
            return 0;
        }
        return param.trim();
    }

    /**
     * 不适用错误 na()
     *
     * @return
     */
    public Object na() {
        return "#N/A";
    }

    /**
     * 四舍五入 round
     *
     * @param param
     * @return
     */
    public Object round(String param) {
        // Expects "value,digits"; with fewer than two items the result is "".
        String[] params = param.split(",", -1);
        if (params.length < 2) {
            return "";
        }
        Object arg1 = calculations(params[0]);
        // This parse is outside the try, so a non-integer digits item throws to the caller, and
        // formulaAdapter then yields "".
        int arg2 = Integer.parseInt(params[1].trim());
        try {
            // Half-up rounding on the evaluated value, e.g. "2.345,2" gives 2.35; a "#N/A" or ""
            // result cannot be parsed as a BigDecimal and falls to the catch.
            return new BigDecimal(arg1.toString()).setScale(arg2, BigDecimal.ROUND_HALF_UP);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 绝对值 abs
     *
     * @param param
     * @return
     */
    public Object abs(String param) {
        // getValue accepts only plain numeric literals, so an expression or text argument is
        // treated as 0 here and in the other single-argument math functions below.
        return Math.abs(getValue(param));
    }

    /**
     * 反余弦 acos
     *
     * @param param
     * @return
     */
    public Object acos(String param) {
        return Math.acos(getValue(param));
    }

    /**
     * 反正弦 asin
     *
     * @param param
     * @return
     */
    public Object asin(String param) {
        return Math.asin(getValue(param));
    }

    /**
     * 反正切 atan
     *
     * @param param
     * @return
     */
    public Object atan(String param) {
        return Math.atan(getValue(param));
    }

    /**
     * 角度 atan2
     *
     * @param param
     * @return
     */
    public Object atan2(String param) {
        // Split without -1, so "1," has one item and gives "#VALUE!".
        String[] params = param.split(",");
        if (params.length < 2) {
            return "#VALUE!";
        }
        // Math.atan2 takes y first, so the second argument is used as y and the first as x: "1,0"
        // gives atan2(0,1) = 0.0.
        return Math.atan2(getValue(params[1]), getValue(params[0]));
    }

    /**
     * 正弦 sin
     *
     * @param param
     * @return
     */
    public Object sin(String param) {
        return Math.sin(getValue(param));
    }

    /**
     * 幂 power
     *
     * @param param
     * @return
     */
    public Object power(String param) {
        String[] params = param.split(",");
        if (params.length < 2) {
            return "#VALUE!";
        }
        // The first argument is the base and the second the exponent: "2,3" gives 8.0.
        return Math.pow(getValue(params[0]), getValue(params[1]));
    }

    /**
     * 向上取整 ceiling
     */
    public Object ceiling(String param) {
        return Math.ceil(getValue(param));
    }

    /**
     * 余弦 cos
     */
    public Object cos(String param) {
        return Math.cos(getValue(param));
    }

    /**
     * 非 not
     *
     * @param param
     * @return
     */
    public Object not(String param) {
        // Any result other than case-insensitive "true", including "#N/A" and "", makes the result
        // "true".
        if ("true".equalsIgnoreCase(calculations(param).toString())) {
            return "false";
        }
        return "true";
    }

    /**
     * 今天 today
     *
     * @param param
     * @return
     */
    public Object today(String param) {
        Calendar cal = Calendar.getInstance();
        // Calendar months run from 0, hence the +1; single-digit months and days get a leading
        // "0".
        String month = cal.get(Calendar.MONTH) + 1 > 9 ? (cal.get(Calendar.MONTH) + 1) + "" : "0" + (cal.get(Calendar.MONTH) + 1);
        String day = cal.get(Calendar.DAY_OF_MONTH) > 9 ? ("" + cal.get(Calendar.DAY_OF_MONTH)) : "0" + cal.get(Calendar.DAY_OF_MONTH);
        return cal.get(Calendar.YEAR) + DATE_SIGN + month + DATE_SIGN + day;
    }

    /**
     * 现在 now
     *
     * @param param
     * @return
     */
    public Object now(String param) {
        Calendar cal = Calendar.getInstance();
        String month = cal.get(Calendar.MONTH) + 1 > 9 ? (cal.get(Calendar.MONTH) + 1) + "" : "0" + (cal.get(Calendar.MONTH) + 1);
        String day = cal.get(Calendar.DAY_OF_MONTH) > 9 ? ("" + cal.get(Calendar.DAY_OF_MONTH)) : "0" + cal.get(Calendar.DAY_OF_MONTH);
        String h = cal.get(Calendar.HOUR_OF_DAY) > 9 ? ("" + cal.get(Calendar.HOUR_OF_DAY)) : "0" + cal.get(Calendar.HOUR_OF_DAY);
        String m = cal.get(Calendar.MINUTE) > 9 ? ("" + cal.get(Calendar.MINUTE)) : "0" + cal.get(Calendar.MINUTE);
        String s = cal.get(Calendar.SECOND) > 9 ? ("" + cal.get(Calendar.SECOND)) : "0" + cal.get(Calendar.SECOND);
        return cal.get(Calendar.YEAR) + DATE_SIGN + month + DATE_SIGN + day + " " + h + ":" + m + ":" + s;
    }

    /**
     * formulaAdapter only looks up overloads taking a String, so formulas reach the one-argument
     * today and now, not these.
     */
    public Object today() {
        Calendar cal = Calendar.getInstance();
        String month = cal.get(Calendar.MONTH) + 1 > 9 ? (cal.get(Calendar.MONTH) + 1) + "" : "0" + (cal.get(Calendar.MONTH) + 1);
        String day = cal.get(Calendar.DAY_OF_MONTH) > 9 ? ("" + cal.get(Calendar.DAY_OF_MONTH)) : "0" + cal.get(Calendar.DAY_OF_MONTH);
        return cal.get(Calendar.YEAR) + DATE_SIGN + month + DATE_SIGN + day;
    }

    public Object now() {
        Calendar cal = Calendar.getInstance();
        String month = cal.get(Calendar.MONTH) + 1 > 9 ? (cal.get(Calendar.MONTH) + 1) + "" : "0" + (cal.get(Calendar.MONTH) + 1);
        String day = cal.get(Calendar.DAY_OF_MONTH) > 9 ? ("" + cal.get(Calendar.DAY_OF_MONTH)) : "0" + cal.get(Calendar.DAY_OF_MONTH);
        String h = cal.get(Calendar.HOUR_OF_DAY) > 9 ? ("" + cal.get(Calendar.HOUR_OF_DAY)) : "0" + cal.get(Calendar.HOUR_OF_DAY);
        String m = cal.get(Calendar.MINUTE) > 9 ? ("" + cal.get(Calendar.MINUTE)) : "0" + cal.get(Calendar.MINUTE);
        String s = cal.get(Calendar.SECOND) > 9 ? ("" + cal.get(Calendar.SECOND)) : "0" + cal.get(Calendar.SECOND);
        return cal.get(Calendar.YEAR) + DATE_SIGN + month + DATE_SIGN + day + " " + h + ":" + m + ":" + s;
    }

    /**
     * 年 year
     *
     * @param param
     * @return
     */
    public Object year(String param) {
        // Takes the first four characters, which is the year when the input starts with today or
        // now output.
        if (Util.isEmpty(param) || param.length() < 4) return "";
        return param.substring(0, 4);
    }

    /**
     * pi
     *
     * @return
     */
    public Object pi() {
        return Math.PI;
    }


    /**
     * 函数名：max
     * 作  用：返回一组数中的最大值
     */
    public Object max(String param) {
        String[] params = param.split(",");
        // An all-comma input such as ",," splits into an empty array and gives the integer 0.
        if (params.length == 0) return 0;
        Double res = null;
        for (String p : params) {
            // Non-numeric items are skipped; if no item is numeric the result is 0.0.
            if (isInteger(p) || isDouble(p)) {
                double v = Double.parseDouble(p.trim());
                if (res == null) {
                    res = v;
                } else {
                    res = Math.max(res, v);
                }
            }
        }
        return res == null ? 0d : res;
    }

    /**
     * 函数名：min
     * 作  用：返回一组数中的最小值
     */
    public Object min(String param) {
        String[] params = param.split(",");
        if (params.length == 0) return 0;
        Double res = null;
        for (String p : params) {
            if (isInteger(p) || isDouble(p)) {
                double v = Double.parseDouble(p.trim());
                if (res == null) {
                    res = v;
                } else {
                    res = Math.min(res, v);
                }
            }
        }
        return res == null ? 0d : res;
    }

    /**
     * 函数名：concat/concatenate
     * 作  用：将几个文本字符串合并为一个
     */
    public String concat(String param) {
        // Joining is done by deleting every comma, so "ab,cd" gives "abcd", and commas inside an
        // argument are removed as well.
        return Util.null2String(param).replace(",", "");
    }

    public String concatenate(String param) {
        return Util.null2String(param).replace(",", "");
    }

    /**
     * 函数名：left
     * 作  用：从一个文本字符串的第一个字符开始，返回指定个数的字符
     */
    public String left(String param) {
        // The last comma splits text from count, so the text may contain commas: "a,b,c,2" gives
        // "a,".
        int i = param.lastIndexOf(",");
        if (i < 0) return "";
        String p = param.substring(0, i);
        int index = Util.getIntValue(param.substring(i + 1), 0);
        // A count larger than the text returns the whole text.
        return p.substring(0, Math.min(p.length(), index));
    }

    /**
     * 函数名：mid
     * 作  用：从文本字符串中指定的起始位置返回指定长度的字符
     */
    public String mid(String param) {
        // Expects "text,start,length" with start counted from 1.
        int n = param.split(",").length;
        if (n < 2) return "";
        try {
            int i = param.lastIndexOf(",");
            String p = param.substring(0, i);
            // A second lastIndexOf on the remaining prefix separates the start, e.g. "hello,2,3"
            // gives text "hello", start 2, length 3 and the result "ell".
            int s = p.lastIndexOf(",");
            p = p.substring(0, s);
            int start = Util.getIntValue(param.substring(s + 1, i), 0);
            int index = Util.getIntValue(param.substring(i + 1), 0);
            return p.substring(start - 1, Math.min(p.length(), start - 1 + index));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String commonCal(String param) {
        // Restores colons hidden as tokens before the text is evaluated.
        for (String item : REPLACEITENS) {
            String[] is = item.split("@");
            param = param.replace("@@" + is[1] + "@@", is[0]);
        }
        Object res = calculations(param);
        // The compile call is reached only when evaluation gave an empty result without an
        // exception, so the text is known to parse; if it names variables it is treated as plain
        // text and returned as is, as is any text that evaluates to "#N/A".
        if ("#N/A".equalsIgnoreCase(res.toString()) || (res.toString().isEmpty() && !AviatorEvaluator.compile(param).getVariableNames().isEmpty())) {
            res = param;
        }
        if (res.toString().contains(DATE_SIGN)) {
            res = res.toString().replace(DATE_SIGN, "-");
        }
        return res.toString();
    }

    /**
     * 函数名：right
     * 作  用：从一个文本字符串的最后一个字符开始，返回指定个数的字符串
     */
    public String right(String param) {
        // "text,n" returns the last n characters; Math.max keeps an n larger than the text from
        // going negative, so "abc,5" gives "abc".
        int i = param.lastIndexOf(",");
        if (i < 0) return "";
        String p = param.substring(0, i);
        int index = Util.getIntValue(param.substring(i + 1), 0);
        return p.substring(Math.max(0, p.length() - index));
    }

    /**
     * Expects "value,fallback"; the fallback is returned when the value is empty, is literally
     * "#N/A" or evaluates to "#N/A", otherwise the value is returned as its text, not as its
     * evaluated result.
     */
    public String iferror(String param) {
        String[] params = param.split(",", -1);
        String res = "";
        if (params.length < 2) {
            return res;
        }
        for (String item : REPLACEITENS) {
            String[] is = item.split("@");
            params[0] = params[0].replace("@@" + is[1] + "@@", is[0]);
        }
        if (Util.isEmpty(params[0]) || "#N/A".equals(params[0]) || "#N/A".equals(calculations(params[0]))) {
            res = params[1];
        } else {
            res = params[0];
        }
        return res;
    }

    public String or(String param) {
        String[] params = param.split(",", -1);
        for (String p : params) {
            if (Util.isNotEmpty(p)) {
                // Each non-empty argument is tested as an iF condition; the first true one gives
                // "true", and if every argument is empty the result is "false".
                if ("true".equals(iF(p + ",true,false"))) {
                    return "true";
                }
            }
        }
        return "false";
    }

    public String and(String param) {
        String[] params = param.split(",", -1);
        for (String p : params) {
            if (Util.isNotEmpty(p)) {
                // The first argument that tests false gives "false"; empty arguments are skipped,
                // so all-empty input gives "true".
                if ("false".equals(iF(p + ",true,false"))) {
                    return "false";
                }
            }
        }
        return "true";
    }

    /**
     * "value,ifBlank,otherwise": picks the second item when the first is empty, else the third.
     */
    public String isblank(String param) {
        String[] params = param.split(",", -1);
        if (params.length < 3) {
            return "";
        }
        if (Util.isEmpty(params[0])) {
            return params[1];
        }
        return params[2];
    }

    /**
     * 条件/判断
     * 函数名：if
     * 作  用：格式：if(judge,trueValue,falseValue)
     */
    public String iF(String param) {
        String res = "";
        String[] params = param.split(",", -1);
        if (params.length < 3) {
            return "";
        }
        // An empty condition always picks the false branch.
        if (Util.isEmpty(params[0])) {
            return params[2];
        }
        // A lone "=" is widened to "==" so that it takes the equality branch below.
        if (params[0].contains("=") && !params[0].contains("==") && !params[0].contains(">=") && !params[0].contains("<=") && !params[0].contains("!=")) {
            params[0] = params[0].replace("=", "==");
        }
        String condition = params[0];
        // For other comparisons the first operator found in calSign order splits the condition;
        // two-character operators come before ">" and "<", so ">=" is never split at ">".
        if (!condition.contains("==")) {
            for (String sign : calSign) {
                if (condition.contains(sign)) {

                    String[] ps = condition.split(sign, -1);
                    String p1 = ps[0];
                    String p2 = ps[1];
                    // Operands that are not numeric literals are wrapped in single quotes so
                    // Aviator compares them as strings, e.g. "a!=b" becomes "'a'!='b'".
                    if (!isDouble(p1) && !isInteger(p1)) p1 = "'" + p1 + "'";
                    if (!isDouble(p2) && !isInteger(p2)) p2 = "'" + p2 + "'";
                    condition = p1 + sign + p2;
                    break;
                }
            }
            if (Util.isNotEmpty(condition)) {
                // A literal "true" is accepted without evaluation; anything else that does not
                // evaluate to true, including "#N/A", picks the false branch.
                if ("true".equalsIgnoreCase(condition) || "true".equalsIgnoreCase(calculations(condition).toString())) {
                    res = params[1];
                } else
                    res = params[2];
            } else {
                res = params[2];
            }
        } else {
            String[] cons = condition.split("==", -1);
            String c1 = Util.null2String(cons[0]).trim();
            String c2 = Util.null2String(cons[1]).trim();
            // Equality is decided without Aviator: the trimmed sides match as text, or both are
            // numeric and equal as BigDecimals, so "1.0==1" picks the true branch.
            if (c1.equals(c2) || ((isDouble(c1) || isInteger(c1)) && (isDouble(c2) || isInteger(c2)) && new BigDecimal(c1).compareTo(new BigDecimal(c2)) == 0)) {
                res = params[1];
            } else {
                res = params[2];
            }
        }
        return res;
    }

    public String analysisParams(String param) {
        return null;
    }

    /**
     * 脚本执行
     *
     * @param script
     * @return
     */
    public Object calculations(String... script) {
        Object result = null;
        try {
            // This option is global to Aviator and is set on each call; integer literals become
            // BigDecimal, so "7/2" gives 3.5 rather than 3.
            AviatorEvaluator.setOption(Options.ALWAYS_PARSE_INTEGRAL_NUMBER_INTO_DECIMAL, true);
            if (script.length > 1) {
                // With two strings the second is passed to AviatorEvaluator.exec as a value for
                // the expression.
                result = AviatorEvaluator.exec(script[0], script[1]);
            } else {
                result = AviatorEvaluator.execute(script[0]);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any evaluation failure, including a parse error or an unknown function, becomes
            // "#N/A".
            result = "#N/A";
        }
        // A null or empty result becomes "", which commonCal and startAnalysis check for.
        result = Util.isNotEmpty(result) ? result : "";

        // Dividing by zero in double arithmetic gives Infinity or NaN rather than an exception;
        // both are reported as "#N/A".
        if ("Infinity".equalsIgnoreCase(result.toString())) {
            result = "#N/A";
        }
        if ("NaN".equalsIgnoreCase(result.toString())) {
            result = "#N/A";
        }

        return result;
    }

    public boolean judgeChar(char s) {

        // Accepts only ASCII A-Z (65-90) and a-z (97-122), so a function name must start with an
        // ASCII letter.
        if ((s >= 65 && s <= 90) || (s >= 97 && s <= 122)) {
            return true;
        }
        return false;
    }

    public String formulaAnalysis(String param) {
        return startAnalysis(param);
    }

    public static String analysisParams() {
        return null;
    }

    public String startAnalysis(String param) {
        // Null or empty input is returned unchanged.
        if (Util.isEmpty(param)) return param;
        if (param.contains("(") && param.contains(")")) {
            String method = "";
            String params = "";
            int starti = -1;
            int endi = -1;
            boolean start = false;
            boolean end = false;
            int length = param.length();
            for (int i = 0; i < length; i++) {
                char currentChar = param.charAt(i);
                // A letter starts a candidate name made of letters and digits.
                if (judgeChar(currentChar)) {
                    starti = i;
                    method += currentChar;
                    i++;
                    while (i < length && (judgeChar(param.charAt(i)) || Character.isDigit(param.charAt(i)))) {
                        method += param.charAt(i);
                        i++;
                    }
                    if (i < length && param.charAt(i) == '(') {//如果是正常格式，则进行运算，否则跳过
                        i++;
                        // Arguments are read up to the next parenthesis of either kind, so only a
                        // call whose arguments contain no parentheses can be evaluated here.
                        while (i < length && param.charAt(i) != '(' && param.charAt(i) != ')') {
                            params += param.charAt(i);
                            i++;
                        }
                        if (i < length && param.charAt(i) == ')') {
                            endi = i;
                            // The call is innermost: run it, replace "name(args)" with the
                            // result's text and start again on the new string, so a nested formula
                            // is reduced from the inside out, one call per pass.
                            Object res = formulaAdapter(method, params);
                            System.out.println(res);
                            String newP = param.substring(0, starti) + res + param.substring(endi + 1);
                            return formulaAnalysis(newP);
                        } else {
                            // The arguments held another "(", so the call is nested; the scan
                            // resumes one character after the name start, and each suffix of the
                            // outer name fails the same way until the inner call is reached.
                            i = starti;
                            starti = -1;
                            endi = -1;
                            method = "";
                            params = "";
                        }
                    } else {
                        starti = -1;
                        endi = -1;
                        method = "";
                        params = "";
                    }
                }
            }
            // No name was followed by a flat argument list, so a bare group is tried: the last "("
            // before the first ")" marks an innermost pair, e.g. "(1+2)*3" becomes "3*3".
            int close = param.indexOf(')');
            int open = close < 0 ? -1 : param.lastIndexOf('(', close);
            if (open >= 0) {
                Object groupRes = calculations(param.substring(open + 1, close));
                // A group that evaluates to "" or "#N/A" is left in place and the text is returned
                // as is.
                if (!"".equals(groupRes.toString()) && !"#N/A".equals(groupRes.toString())) {
                    return formulaAnalysis(param.substring(0, open) + groupRes + param.substring(close + 1));
                }
            }
            return param;
        } else {
            System.out.println("返回值：" + param);
            // Text without both kinds of parenthesis is evaluated as a whole.
            return commonCal(param);
        }
    }

    public Object formulaAdapter(String method, String params) {
        Object res = "";
        String temp = params;
        try {
            Class faClass = Class.forName("com.zalredex.core.formula.FormulaAnalysis");
            System.out.println("method:" + method + " ; params:" + params);
            // ":" becomes "," so a range such as "a:b" arrives as two items, and "&" becomes
            // Aviator's "+", which also joins strings.
            params = params.replace(":", ",").replace("&", "+");
            for (String item : REPLACEITENS) {
                String[] is = item.split("@");
                params = params.replace("@@" + is[1] + "@@", is[0]);
            }
            // The if function is the method iF, so lower-casing "IF" would not find it and it is
            // called directly.
            if (!"if".equalsIgnoreCase(method)) {
                // The lower-cased name must match a public method with one String parameter, e.g.
                // "ROUND" finds round(String).
                Method m = faClass.getMethod(method.toLowerCase(), String.class);
                // Each dispatched call runs on a new instance.
                res = m.invoke(faClass.newInstance(), params);
            } else {
                res = iF(params);
            }
            return res;
        } catch (Exception e) {
            // Unknown names, missing methods and exceptions thrown inside a function all end here,
            // and "" is spliced into the formula in place of the call.
            logger.info(">>>>>>>>>>>>>>>>>>>>>method:" + method + " ; params:" + temp + " <<<<<<<<<<<<<<<<<<<<<<<<");
            e.printStackTrace();
            return "";
        }
    }

    public List<String> splitParam(String param) {
        List<String> ps = new ArrayList<String>();
        param.length();
        return ps;
    }

    public static void main(String[] args) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, InstantiationException, IllegalAccessException {

        FormulaAnalysis analysis = new FormulaAnalysis();
        // ROUND runs first and gives "IFERROR(0.8553,'')"; IFERROR then returns "0.8553", which
        // commonCal evaluates to the final "0.8553".
        String p = "IFERROR(ROUND(1039208.68/1215000,4),'')";
        String res = analysis.formulaAnalysis(p);
        new FormulaAnalysis();
        System.out.println("结果==================  ：" + res);
    }


    private double getValue(String str) {
        // Only trimmed integer or decimal literals are parsed; any other text, including
        // expressions and "#N/A", gives 0.
        if (!isDouble(str) && !isInteger(str)) return 0;
        return Double.parseDouble(str);
    }

    private boolean isInteger(String str) {
        if (Util.isEmpty(str)) return false;
        // An optional sign followed by one or more digits: "+7" matches, "7." does not.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]+$");
        return pattern.matcher(str.trim()).matches();
    }

    private boolean isDouble(String str) {
        if (Util.isEmpty(str)) return false;
        // An optional sign, optional digits, a dot, then at least one digit: ".5" and "-1.25"
        // match, while "1." and "1e3" match neither this nor isInteger.
        Pattern pattern = Pattern.compile("^[-\\+]?\\d*[.]\\d+$");
        return pattern.matcher(str.trim()).matches();
    }

    private String replaceParam(String param) {
        param = param.trim();
        // Removes one pair of matching outer quotes, e.g. "'abc'" gives "abc"; mixed quotes are
        // left as they are.
        if ((param.startsWith("\"") && param.endsWith("\"")) || (param.startsWith("'") && param.endsWith("'"))) {
            return param.substring(1, param.length() - 1);
        }
        return param;
    }

    private double getDoubleValue(String v, double def) {
        try {
            // Used by sum and average, so an item whose evaluated text is not a number, such as
            // "#N/A" or "", adds the default 0.
            return Double.parseDouble(v);
        } catch (Exception ex) {

        }
        return def;
    }
}
