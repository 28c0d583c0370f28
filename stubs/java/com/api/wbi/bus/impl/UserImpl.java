// Stands in for the host platform (not part of the product): a signed-in user of the host.
package com.api.wbi.bus.impl;

import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.DBUtil;

/**
 * A hrmresource row. Its rights are the rows of hrm_right (userid, rightkey).
 */
public class UserImpl implements User {

    private final long uid;

    private final String lastname;

    private final String loginip;

    public UserImpl(long uid, String lastname, String loginip) {
        this.uid = uid;
        this.lastname = lastname;
        this.loginip = loginip;
    }

    @Override
    public boolean checkRight(String rightKey) {
        Integer count = DBUtil.queryForObject("select count(1) from hrm_right where userid = ? and rightkey = ?", Integer.class, uid, rightKey);
        return count != null && count > 0;
    }

    @Override
    public long getUID() {
        return uid;
    }

    /**
     * The host here has the one default language.
     */
    @Override
    public int getLanguage() {
        return 7;
    }

    @Override
    public String getLoginip() {
        return loginip;
    }

    @Override
    public String getLastname() {
        return lastname;
    }
}
