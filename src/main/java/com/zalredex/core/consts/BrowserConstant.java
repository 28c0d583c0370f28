/*
 * Shared constants: a comma-delimited list of codes and names, plus the key names, separator and
 * count limit used with browser result data.
 */
package com.zalredex.core.consts;

public class BrowserConstant {

    /**
     * Leading and trailing commas let each entry, the first and last included, be matched as
     * ",code,"; for example ",17," occurs once and is not found inside ",170," or ",171,".
     */
    public final static String MULT_BROWSER_TYPE = ",17,18,27,37,57,65,135,141,142,152,160,162,170,171,166,168,184,194,257,270,278," +
            "268,269,workflowShowType,msgType,appInfo,multiMsgType,msgState," +
            "314,315,317,multiMsgBizMobileConfig," +
            "293,321,322," ;

    public static String BROWSER_RESULT_TYPE = "type";
    public static String BROWSER_RESULT_DATA = "datas";
    public static String BROWSER_RESULT_COLUMN = "columns";
    public static String BROWSER_RESULT_CONDITIONS = "conditions";
    public static String BROWSER_RESULT_TOTAL = "total";
    public static String BROWSER_RESULT_CURRENT_PAGE = "current";
    public static String BROWSER_RESULT_PAGESIZE = "pageSize";

    public static String BROWSER_AUTO_COMPLETE_PRIMARY_KEY = "id";
    public static String BROWSER_AUTO_COMPLETE_SHOW_NAME = "name";
    public static int BROWSER_AUTO_COMPLETE_MAX_DATA_COUNT = 30;
    public static String BROWSER_MULT_DEST_SELECTIDS = "selectids";
    public static String BROWSER_LIST_CHECKBOX_FIELDNAME = "randomFieldId";
    /**
     * The same delimiter that separates entries in MULT_BROWSER_TYPE.
     */
    public static String BROWSER_SPILIT = ",";
    public static String BROWSER_RESULT_IS_ALL = "isLoadAll";

    public static final String SPELL_SQL_WHERE = "spellSqlWhere"; //定制sql需要用的的字段

    public static String BROWSER_PC_URL = "pcurl";
    public static String BROWSER_MOBILE_TEMPLATE = "mobileshowtemplate";

}
