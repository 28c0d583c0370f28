package com.zalredex.util;

/**
 * Turns the values of the named columns of a row into a new value for the first of them; see
 * SimpleSplitSqlUtil.
 */
public abstract class SimpleSplitSqlUtilTrans {

    private String[] names;

    public SimpleSplitSqlUtilTrans(String... names) {
        this.names = names;
    }

    public String[] getNames() {
        return names;
    }

    /**
     * params holds the named columns' values in the order of the names, null as "".
     */
    public abstract String execute(String... params);
}
