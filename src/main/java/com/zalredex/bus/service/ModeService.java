/*
 * Abstract form contract. The int overloads turn ids into strings and delegate to the abstract
 * String versions.
 */
package com.zalredex.bus.service;

import com.zalredex.bus.AbstractService;

import java.util.List;
import java.util.Map;

public abstract class ModeService extends AbstractService {
    public abstract void modeAfterSaveAction(int formId, int dataId, List records);

    public abstract String VSqlUtilGetRealTable(String viewName);

    public boolean isVirtualForm(int id){
        return isVirtualForm(String.valueOf(id));
    }

    public abstract boolean isVirtualForm(String id);

    public Map<String,Object> getVFormInfo(int id){
        return getVFormInfo(String.valueOf(id));
    }

    public abstract Map<String,Object> getVFormInfo(String id);

    /**
     * Drops the first 33 characters when index 32 is an underscore. For example, 32 characters,
     * then '_', then 'orders' gives 'orders'. Shorter or differently shaped names come back
     * unchanged, and null throws NullPointerException.
     */
    public String getRealFromName(String from){
        if(from.length()>33&&from.charAt(32) == '_'){
            from = from.substring(33);
        }
        return from;
    }

    public abstract String getApiNameById(String formId);

    public abstract String getModeRightSql(int formId, int level, long uid);
}
