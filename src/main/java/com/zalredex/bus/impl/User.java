/*
 * Contract for a user: id, language, login IP, last name and right checks.
 */
package com.zalredex.bus.impl;

public interface User {
    boolean checkRight(String configValue);

    long getUID();

    int getLanguage();

    String getLoginip();

    String getLastname();
}
