/*
 * Works out which data sources a user may not use and checks SQL text against that list.
 * getNorightSources runs one parameterised query that returns lower-cased ids of sources of a
 * given type granting the user nothing, either directly or through a role. The two
 * checkSourceRight overloads parse a select with JSqlParser, collect its table names, lower-case
 * them and drop any schema prefix, then report those found in that list: one as a list of names,
 * the other as a localized message.
 */
package com.zalredex.core.util;

import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.CommonUtil;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.util.StringUtil;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.List;

import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.util.TablesNamesFinder;

public class SourceRightsUtil {
    
    /**
     * 获取当前用户没有权限的数据源
     *
     * @param user
     * @param sourceType
     * @return
     */
    public static List<String> getNorightSources(User user, String sourceType) {

        // The inner rolesmember subquery gathers roles through five membership kinds: resourcetype
        // 1 direct member, 7 or 8 manager, 2 subcompany and 3 department with the resource's
        // seclevel within seclevelfrom..seclevelto, and 5 job title, where jobtitlelevel 1 matches
        // any holder, 2 only when the subcompany is in subdepid, 3 only when the department is in
        // subdepid.
        StringBuilder sbSQL = new StringBuilder();
        sbSQL.append(" select distinct lower(appssour.sourceid) from edc_appsresource appssour left join");
        sbSQL.append(" ( select distinct source.sourceid");
        sbSQL.append("  from edc_appsresource source, edc_appsrgiht appright");
        sbSQL.append(" left join ");
        sbSQL.append(" (SELECT distinct resourceid, roleid , rolelevel ");
        sbSQL.append(" FROM ( ");
        sbSQL.append("   SELECT a.id AS resourceid, b.roleid , b.rolelevel FROM HrmResource a, HrmRoleMembers b ");
        sbSQL.append("    WHERE (a.id=b.resourceid and b.resourcetype=1) ");
        sbSQL.append("    UNION ALL ");
        sbSQL.append("    SELECT a.id AS resourceid, b.roleid , b.rolelevel FROM HrmResourceManager a, HrmRoleMembers b ");
        sbSQL.append("    WHERE (a.id=b.resourceid and b.resourcetype IN(7,8)) ");
        sbSQL.append("    UNION ALL ");
        sbSQL.append("    SELECT a.id AS resourceid, b.roleid , b.rolelevel FROM HrmResource a, HrmRoleMembers b ");
        sbSQL.append("    WHERE (a.subcompanyid1 = b.resourceid AND a.seclevel>=b.seclevelfrom AND a.seclevel<=b.seclevelto AND b.resourcetype=2) ");
        sbSQL.append("    UNION ALL "); 
        sbSQL.append("     SELECT a.id AS resourceid, b.roleid , b.rolelevel FROM HrmResource a, HrmRoleMembers b ");
        sbSQL.append("    WHERE (a.departmentid = b.resourceid AND a.seclevel>=b.seclevelfrom AND a.seclevel<=b.seclevelto AND b.resourcetype=3) ");
        sbSQL.append("    UNION ALL ");
        sbSQL.append("    SELECT a.id AS resourceid, b.roleid , b.rolelevel FROM HrmResource a, HrmRoleMembers b      ");
        sbSQL.append("    WHERE  (a.jobtitle = b.resourceid AND b.resourcetype=5 AND (b.jobtitlelevel=1 OR (b.jobtitlelevel=2 AND a.subcompanyid1 IN(b.subdepid)) ");
        sbSQL.append("    OR (b.jobtitlelevel=3 AND a.departmentid IN(b.subdepid))))) t ");
        // The first parameter pins rolesmember to the current user, so only that user's roles can
        // join to role grants.
        sbSQL.append(" ) rolesmember on appright.roletype = 'roles' AND appright.roleid = rolesmember.roleid and rolesmember.resourceid = ?  ");
        sbSQL.append(" where source.settinguuid = appright.settinguuid and source.sourcetype = ?   ");
        // A source counts as granted when a grant names the user directly (roletype hrm with
        // roleid equal to the user id) or names one of the user's roles.
        sbSQL.append(" and ((appright.roletype = 'hrm' and appright.roleid = ?) or (appright.roletype = 'roles' and  rolesmember.resourceid = ? and rolesmember.resourceid is not null   ) ");
        // The outer left join keeps every source of the type and returns those with no granted
        // match, that is temp.sourceid null or empty; ids are lower-cased to compare with the
        // lower-cased table names in checkSourceRight.
        sbSQL.append(" ) ) temp on appssour.sourceid = temp.sourceid where appssour.sourcetype = ? and (temp.sourceid is null or temp.sourceid = '')");
      // Binds in placeholder order: user id, sourceType, user id, user id, sourceType.
      List<String> list = DBUtil.queryForList(sbSQL.toString(), String.class, Long.valueOf(user.getUID()),
        sourceType, Long.valueOf(user.getUID()), Long.valueOf(user.getUID()), sourceType);
        return list;
    }
    
    /**
     * 验证给定的SQL有没有执行的权限
     * 
     * @param sql
     *            执行的sql
     * @return 没有权限的表名列表，解析失败或都有权限时返回空列表
     */
    public static List<String> checkSourceRight(String sql, User user, List<String> noRightList) {
        List<String> errMsg = new ArrayList<String>();
        // A null list is loaded for sourceType dataset; passing a list lets a caller check several
        // statements with one lookup.
        if (noRightList == null) {
            noRightList = SourceRightsUtil.getNorightSources(user, "dataset");
        }
        // With nothing forbidden the SQL is not parsed at all.
        if (noRightList.size() == 0) {
            return errMsg;
        }
        Statement statement = null;
        try {
            // Stripping braces turns a {key} parameter into a bare identifier the parser accepts,
            // e.g. where id = {id} becomes where id = id.
            sql = sql.replace("{", ""); // 处理参数 {key}
            sql = sql.replace("}", "");
            statement = CCJSqlParserUtil.parse(sql);
            TablesNamesFinder tablesNamesFinder = new TablesNamesFinder();
            // The cast requires a select; any other statement throws ClassCastException, caught
            // below, and the list comes back empty.
            List<String> tableList = tablesNamesFinder.getTableList((Select) statement);
            for (String tablename : tableList) {
                String tmptable = tablename.toLowerCase();
                // Only text after the first dot is kept for comparison, so dbo.Orders is compared
                // as orders but reported as dbo.Orders.
                int index = tmptable.indexOf(".");
                if (index > -1) {
                    tmptable = tmptable.substring(index + 1);
                }
                if (noRightList.contains(tmptable)) {
                    errMsg.add(tablename);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return errMsg;
    }
    
    


    /**
     * 验证给定的SQL有没有执行的权限
     * 
     * @param sql
     *            执行的sql
     * @return 没有权限时返回错误提示，否则返回空字符串
     */
    public static String checkSourceRight(String sql,User user) {
        String errMsg = "";
        // Always loads the dataset sources; unlike the list overload, no precomputed list can be
        // passed in.
        List<String> noRightList = SourceRightsUtil.getNorightSources(user, "dataset");
        if (noRightList.size() == 0) {
            return errMsg;
        }
        Statement statement = null;
        List<String> invalidTables = new ArrayList<String>();
        try {

            sql = sql.replace("{", ""); // 处理参数 {key}
            sql = sql.replace("}", "");
            statement = CCJSqlParserUtil.parse(sql);
            Select selectStatement = (Select) statement;
            TablesNamesFinder tablesNamesFinder = new TablesNamesFinder();
            List<String> tableList = tablesNamesFinder.getTableList(selectStatement);


            for (String tablename : tableList) {
                String tmptable = tablename.toLowerCase();
                int index = tmptable.indexOf(".");
                if (index > -1) {
                    tmptable = tmptable.substring(index + 1);
                }
                if (noRightList.contains(tmptable)) {
                    invalidTables.add(tablename);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A parse failure returns the empty string, the same result as full access.
            return errMsg;
        }
        if (invalidTables.size() > 0) {
            // The message is label 527920, the comma-joined offending names, then label 527921, in
            // the language from CommonUtil.getLanguage().
            errMsg=CommonUtil.getHtmlLabelName(527920, Util.getIntValue(CommonUtil.getLanguage()))+StringUtil.join(invalidTables, ",")+CommonUtil.getHtmlLabelName(527921, Util.getIntValue(CommonUtil.getLanguage()));
        }
        return errMsg;
    }
}
