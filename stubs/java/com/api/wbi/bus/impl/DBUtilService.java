// Stands in for the host platform (not part of the product): its database service, plain JDBC on MariaDB.
package com.api.wbi.bus.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.zalredex.bus.ServiceCache;
import com.zalredex.consts.GCONST;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.stream.Collectors;

import org.apache.commons.collections.map.CaseInsensitiveMap;

/**
 * The local database comes from the settings (db.host, db.port, db.name, db.user, db.password);
 * any other pool is the datasourcesetting row with that pointid. Statements of the local database
 * run on the thread's transaction while one is open.
 */
public class DBUtilService extends com.zalredex.bus.service.DBUtilService {

    static {
        ServiceCache.reg(com.zalredex.bus.service.DBUtilService.class.getName(), new DBUtilService());
    }

    private static final ThreadLocal<Connection> TRANSACTION = new ThreadLocal<>();

    /** Idle connections, by url and user. */
    private static final Map<String, Deque<Connection>> IDLE = new ConcurrentHashMap<>();

    private static final Map<Class<?>, Map<String, List<Method>>> SETTERS = new ConcurrentHashMap<>();

    private interface Work<T> {
        T run(Connection connection) throws SQLException;
    }

    @Override
    public String BaseFrom() {
        return " from dual ";
    }

    @Override
    public String getDbType(String dataSource) {
        return "mysql";
    }

    @Override
    public List<Map<String, Object>> getTablesByDS(String dataSource) {
        return withConnection(dataSource, c -> maps(c.getMetaData().getTables(c.getCatalog(), null, "%", new String[]{"TABLE", "VIEW"})));
    }

    @Override
    public List<Map<String, Object>> getFieldsByTable(String tableName, String dataSource) {
        return withConnection(dataSource, c -> maps(c.getMetaData().getColumns(c.getCatalog(), null, tableName, "%"))).stream()
                .filter(m -> tableName.equalsIgnoreCase(String.valueOf(m.get("table_name")))).collect(Collectors.toList());
    }

    /**
     * The table may also be a parenthesised select, which gets an alias.
     */
    @Override
    public List<String> getAllColumns(String table, String dataSource) {
        String from = table.trim().startsWith("(") && table.trim().endsWith(")") ? table + " t" : table;
        return withConnection(dataSource, c -> {
            try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("select * from " + from + " where 1 = 2")) {
                ResultSetMetaData md = rs.getMetaData();
                List<String> columns = new ArrayList<>();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    columns.add(md.getColumnLabel(i));
                }
                return columns;
            }
        });
    }

    @Override
    public boolean executeUpdate(String sql, Object... args) {
        execute(null, sql, args);
        return true;
    }

    @Override
    public boolean executeUpdateWithDatasource(String dataSource, String sql, Object... args) {
        execute(dataSource, sql, args);
        return true;
    }

    @Override
    public <T> T queryForObject(String sql, Class requiredType, Object... args) {
        return queryForObject(null, sql, requiredType, args);
    }

    @Override
    public <T> T queryForObject(String dataSource, String sql, Class requiredType, Object... args) {
        List<T> list = queryForList(dataSource, sql, requiredType, args);
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public <T> List<T> queryForList(String sql, Class requiredType, Object... args) {
        return queryForList(null, sql, requiredType, args);
    }

    @Override
    public <T> List<T> queryForList(String dataSource, String sql, Class requiredType, Object... args) {
        return (List<T>) withConnection(dataSource, c -> {
            try (PreparedStatement ps = prepare(c, sql, args); ResultSet rs = ps.executeQuery()) {
                return rows(rs, requiredType);
            }
        });
    }

    @Override
    public void beginTransaction() {
        if (TRANSACTION.get() == null) {
            try {
                Connection c = open(local());
                c.setAutoCommit(false);
                TRANSACTION.set(c);
            } catch (SQLException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
    }

    @Override
    public void commitTransaction() {
        endTransaction(true);
    }

    @Override
    public void rollbackTransaction() {
        endTransaction(false);
    }

    /**
     * With one Map or bean and #{name} placeholders, each takes that property; otherwise the values
     * fill the ? placeholders in order.
     */
    @Override
    public void update(String sql, Object... args) {
        if (sql.contains("#{") && args != null && args.length == 1) {
            StringBuilder plain = new StringBuilder();
            Object[] values = bindNames(sql, '#', args[0], plain);
            execute(null, plain.toString(), values);
        } else {
            execute(null, sql, args);
        }
    }

    /**
     * Each :name placeholder takes the property of that name of the Map or bean.
     */
    @Override
    public void updateByModel(String sql, Object obj) {
        StringBuilder plain = new StringBuilder();
        Object[] values = bindNames(sql, ':', obj, plain);
        execute(null, plain.toString(), values);
    }

    /**
     * Runs a select on the local database whose :name placeholders take the values of the map. The
     * rows keep the column labels as the select writes them.
     */
    public static List<Map<String, Object>> queryByName(String sql, Map<String, ?> values) {
        StringBuilder plain = new StringBuilder();
        Object[] args = bindNames(sql, ':', values, plain);
        return withConnection(null, c -> {
            try (PreparedStatement ps = prepare(c, plain.toString(), args); ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                List<Map<String, Object>> rows = new ArrayList<>();
                while (rs.next()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        row.put(md.getColumnLabel(i), rs.getObject(i));
                    }
                    rows.add(row);
                }
                return rows;
            }
        });
    }

    private static void execute(String dataSource, String sql, Object[] args) {
        withConnection(dataSource, c -> {
            try (PreparedStatement ps = prepare(c, sql, args)) {
                return ps.executeUpdate();
            }
        });
    }

    private static PreparedStatement prepare(Connection c, String sql, Object[] args) throws SQLException {
        PreparedStatement ps = c.prepareStatement(sql);
        if (args != null && args.length == 1 && args[0] instanceof List) {
            args = ((List<?>) args[0]).toArray(); // a list passed as the one value holds the values
        }
        for (int i = 0; args != null && i < args.length; i++) {
            ps.setObject(i + 1, jdbcValue(args[i]));
        }
        return ps;
    }

    /**
     * Dates become timestamps; anything the driver does not take (enums, JSON, ...) goes as its
     * text.
     */
    private static Object jdbcValue(Object v) {
        if (v == null || v instanceof String || v instanceof Number || v instanceof Boolean || v instanceof byte[]
                || v instanceof java.sql.Date || v instanceof java.sql.Time || v instanceof Timestamp) {
            return v;
        }
        if (v instanceof java.util.Date) {
            return new Timestamp(((java.util.Date) v).getTime());
        }
        return v.toString();
    }

    /**
     * Writes sql to plain with ? for each #{name} (marker '#') or :name (marker ':') outside quotes,
     * and answers the values of those properties of bean in order.
     */
    private static Object[] bindNames(String sql, char marker, Object bean, StringBuilder plain) {
        List<Object> values = new ArrayList<>();
        boolean quoted = false;
        for (int i = 0; i < sql.length(); i++) {
            char ch = sql.charAt(i);
            if (ch == '\'') {
                quoted = !quoted;
            } else if (!quoted && marker == '#' && sql.startsWith("#{", i) && sql.indexOf('}', i) > 0) {
                int end = sql.indexOf('}', i);
                values.add(property(bean, sql.substring(i + 2, end).trim()));
                plain.append('?');
                i = end;
                continue;
            } else if (!quoted && marker == ':' && ch == ':' && i + 1 < sql.length()
                    && Character.isJavaIdentifierStart(sql.charAt(i + 1)) && (i == 0 || sql.charAt(i - 1) != ':')) {
                int end = i + 1;
                while (end < sql.length() && Character.isJavaIdentifierPart(sql.charAt(end))) {
                    end++;
                }
                values.add(property(bean, sql.substring(i + 1, end)));
                plain.append('?');
                i = end - 1;
                continue;
            }
            plain.append(ch);
        }
        return values.toArray();
    }

    /**
     * A Map answers by key (any case); a bean by its getter.
     */
    private static Object property(Object bean, String name) {
        if (bean instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) bean;
            if (map.containsKey(name)) {
                return map.get(name);
            }
            for (Map.Entry<?, ?> e : map.entrySet()) {
                if (name.equalsIgnoreCase(String.valueOf(e.getKey()))) {
                    return e.getValue();
                }
            }
            return null;
        }
        for (Method m : bean.getClass().getMethods()) {
            if (m.getParameterCount() == 0 && (m.getName().equalsIgnoreCase("get" + name) || m.getName().equalsIgnoreCase("is" + name))) {
                try {
                    return m.invoke(bean);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e.getMessage(), e);
                }
            }
        }
        throw new IllegalArgumentException("no property " + name + " in " + bean.getClass().getName());
    }

    private static List<Object> rows(ResultSet rs, Class<?> type) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        List<Object> rows = new ArrayList<>();
        while (rs.next()) {
            if (type == null || Map.class.isAssignableFrom(type)) {
                Map row = new CaseInsensitiveMap();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    row.put(md.getColumnLabel(i), rs.getObject(i));
                }
                rows.add(row);
            } else if (isSimple(type)) {
                rows.add(convert(rs.getObject(1), type));
            } else {
                rows.add(bean(rs, md, type));
            }
        }
        return rows;
    }

    private static List<Map<String, Object>> maps(ResultSet rs) throws SQLException {
        try {
            return (List) rows(rs, Map.class);
        } finally {
            rs.close();
        }
    }

    private static Object bean(ResultSet rs, ResultSetMetaData md, Class<?> type) throws SQLException {
        Object bean;
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + type.getName(), e);
        }
        Map<String, List<Method>> setters = SETTERS.computeIfAbsent(type, DBUtilService::setters);
        for (int i = 1; i <= md.getColumnCount(); i++) {
            Object value = rs.getObject(i);
            List<Method> methods = setters.get(md.getColumnLabel(i).toLowerCase());
            if (value != null && methods != null) {
                set(bean, methods, value);
            }
        }
        return bean;
    }

    private static Map<String, List<Method>> setters(Class<?> type) {
        Map<String, List<Method>> setters = new ConcurrentHashMap<>();
        for (Method m : type.getMethods()) {
            if (m.getName().startsWith("set") && m.getName().length() > 3 && m.getParameterCount() == 1) {
                setters.computeIfAbsent(m.getName().substring(3).toLowerCase(), k -> new ArrayList<>()).add(m);
            }
        }
        return setters;
    }

    /**
     * A setter that takes the value as it is goes first; then one that takes it converted. A value
     * that no setter takes leaves the property as it was.
     */
    private static void set(Object bean, List<Method> methods, Object value) {
        for (Method m : methods) {
            if (m.getParameterTypes()[0].isInstance(value)) {
                try {
                    m.invoke(bean, value);
                    return;
                } catch (ReflectiveOperationException | RuntimeException e) {
                    // try the next setter
                }
            }
        }
        for (Method m : methods) {
            try {
                Object converted = convert(value, m.getParameterTypes()[0]);
                if (converted != null || !m.getParameterTypes()[0].isPrimitive()) {
                    m.invoke(bean, converted);
                    return;
                }
            } catch (ReflectiveOperationException | RuntimeException e) {
                // try the next setter
            }
        }
    }

    private static boolean isSimple(Class<?> type) {
        return type.isPrimitive() || type == String.class || type == Object.class || type == Boolean.class || type == Character.class
                || Number.class.isAssignableFrom(type) || java.util.Date.class.isAssignableFrom(type);
    }

    /**
     * Text of a date is written without the trailing ".0"; text into a JSON or other object type
     * is parsed as JSON; the rest is fastjson's cast (numbers, booleans, dates, enums by name).
     */
    private static Object convert(Object v, Class<?> type) {
        if (v == null || type.isInstance(v)) {
            return v;
        }
        if (type == String.class) {
            if (v instanceof byte[]) {
                return new String((byte[]) v, java.nio.charset.StandardCharsets.UTF_8);
            }
            String text = v.toString();
            return v instanceof Timestamp && text.endsWith(".0") ? text.substring(0, text.length() - 2) : text;
        }
        if (v instanceof String && !isSimple(type) && !type.isEnum()) {
            return JSON.parseObject((String) v, type);
        }
        return TypeUtils.cast(v, type, ParserConfig.getGlobalInstance());
    }

    private static <T> T withConnection(String dataSource, Work<T> work) {
        boolean local = isLocal(dataSource);
        Connection transaction = local ? TRANSACTION.get() : null;
        try {
            if (transaction != null) {
                return work.run(transaction);
            }
            String[] source = local ? local() : pool(dataSource);
            Connection c = open(source);
            try {
                T result = work.run(c);
                release(source, c);
                return result;
            } catch (SQLException | RuntimeException e) {
                release(source, c);
                throw e;
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private static boolean isLocal(String dataSource) {
        return dataSource == null || dataSource.isEmpty() || GCONST.SYS_LOCAL_POOLNAME.equals(dataSource);
    }

    /** Url, user and password of the local database. */
    private static String[] local() {
        return new String[]{url(HostSettings.get("db.host"), HostSettings.get("db.port"), HostSettings.get("db.name")),
                HostSettings.get("db.user"), HostSettings.get("db.password")};
    }

    private static String[] pool(String pointId) {
        List<Object> rows = withConnection(null, c -> {
            try (PreparedStatement ps = prepare(c, "select host, port, dbname, username, password from datasourcesetting where pointid = ?", new Object[]{pointId});
                 ResultSet rs = ps.executeQuery()) {
                return rows(rs, Map.class);
            }
        });
        if (rows.isEmpty()) {
            throw new IllegalArgumentException("no data source " + pointId);
        }
        Map row = (Map) rows.get(0);
        return new String[]{url(String.valueOf(row.get("host")), String.valueOf(row.get("port")), String.valueOf(row.get("dbname"))),
                (String) row.get("username"), (String) row.get("password")};
    }

    private static String url(String host, String port, String name) {
        return "jdbc:mariadb://" + host + ":" + port + "/" + name + "?tinyInt1isBit=false";
    }

    private static Connection open(String[] source) throws SQLException {
        Deque<Connection> idle = IDLE.computeIfAbsent(source[0] + "|" + source[1], k -> new ConcurrentLinkedDeque<>());
        Connection c;
        while ((c = idle.poll()) != null) {
            if (c.isValid(2)) {
                return c;
            }
            close(c);
        }
        return DriverManager.getConnection(source[0], source[1], source[2]);
    }

    /** Keeps up to 8 idle connections for each database. */
    private static void release(String[] source, Connection c) {
        Deque<Connection> idle = IDLE.get(source[0] + "|" + source[1]);
        if (idle.size() < 8) {
            idle.push(c);
        } else {
            close(c);
        }
    }

    private static void close(Connection c) {
        try {
            c.close();
        } catch (SQLException e) {
            // already gone
        }
    }

    private void endTransaction(boolean commit) {
        Connection c = TRANSACTION.get();
        if (c == null) {
            return;
        }
        TRANSACTION.remove();
        try {
            if (commit) {
                c.commit();
            } else {
                c.rollback();
            }
            c.setAutoCommit(true);
            release(local(), c);
        } catch (SQLException e) {
            close(c);
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
