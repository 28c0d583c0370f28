/*
 * Tracks the progress of long operations in a static two-level map, keyed first by session id and
 * then by page id, whose leaves are property maps. create adds a leaf holding inprogress, ptype,
 * progress 0, count 1, creator and an empty logid; put and progress change it, finish removes it,
 * and the getters read it with defaults when it is missing. Every method that changes the map is
 * synchronized on the class. create, put, progress and finish each forward their change through
 * CommonUtil.syncStaticObj with the matching operation type, unless the caller passes any needSync
 * argument.
 */
package com.zalredex.util;

import com.zalredex.bus.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;

public class ProgressStatus {
    /**
     * Null until the first create and again after clear, which is why every reader checks it for
     * null first.
     */
    public static HashMap<String,HashMap<String, HashMap<String,Object>>> progressObject = null;

    /**
     * Operation types sent with each sync, one for each of the four forwarding methods.
     */
    public static final String CREATE = "create";
    public static final String PUT = "put";
    public static final String PROGRESS = "progress";
    public static final String FINISH = "finish";


    /**
     * 清除全部进度状态
     */
    public static synchronized void clear(){
        // Drops every session's entries at once, and unlike the other mutators it sends no sync.
        progressObject = null;
    }

    /**
     * 创建进度对象，返回是否成功
     * 进度对象已存在时不会重复创建
     * @param sessionid
     * @param pageid
     * @param creator 创建者
     * @param ptype 进度对象所用类型
     * @return 是否成功创建
     */
    public static synchronized boolean create(final String sessionid, final String pageid, int creator, int ptype, Boolean... needSync) {
        // Ends true only when this session and page have no entry yet; an existing entry is left
        // untouched and false is returned.
        boolean b = false;
        if (progressObject == null) {
            progressObject = new HashMap<>();
        }
        HashMap<String, HashMap<String, Object>> pageProgress = null;
        if (progressObject.containsKey(sessionid) == false) {
            b = true;
            pageProgress = new HashMap<>();
            progressObject.put(sessionid, pageProgress);
        } else {
            pageProgress = progressObject.get(sessionid);
            if (pageProgress.containsKey(pageid) == false) {
                b = true;
            }
        }

        if (b) {
            finishCreator(sessionid, pageid, creator);
            HashMap<String, Object> progressObj = new HashMap<>();
            progressObj.put("inprogress", true);  //标记是否执行中
            progressObj.put("ptype", ptype);  //操作类型
            progressObj.put("progress", 0);  //当前已完成步数
            progressObj.put("count", 1);  //标识该操作总共有多少步
            progressObj.put("creator", creator);  //标识该操作创建者，如果创建者一致则允许finish
            progressObj.put("logid", "");  //关联的操作日志id
            pageProgress.put(pageid, progressObj);
            // Only the length of needSync is checked: no argument means sync, and any argument,
            // even true, means no sync. Only creator and ptype are sent, as strings; the initial
            // progress, count, inprogress and logid values are not.
            if(needSync.length <= 0){
                Map<String, String> parm = new HashMap<>();
                parm.put("sessionid", sessionid);
                parm.put("pageid", pageid);
                parm.put("creator", creator+"");
                parm.put("ptype", ptype+"");
                syncStaticObj(parm, CREATE, true);
            }
        }
        return b;
    }

    /**
     * 放置对象
     * @param sessionid
     * @param pageid
     * @param key
     * @param value
     */
    public static synchronized void put(final String sessionid, final String pageid, String key, Object value, Boolean... needSync){
        // Writes only into an existing entry: if the session or page has none, nothing is stored
        // and nothing is synced. The sync carries only the value's string form from
        // Util.null2String.
        if(progressObject != null){
            if(progressObject.containsKey(sessionid) == true) {
                HashMap<String,HashMap<String, Object>> pageProgress = progressObject.get(sessionid);
                if(pageProgress != null){
                    if(pageProgress.containsKey(pageid) == true){
                        Map<String, Object> progressObj = pageProgress.get(pageid);
                        if(progressObj != null){
                            progressObj.put(key, value);
                            if(needSync.length <= 0){
                                Map<String, String> parm = new HashMap<>();
                                parm.put("sessionid", sessionid);
                                parm.put("pageid", pageid);
                                parm.put("key", key);
                                parm.put("value", Util.null2String(value));
                                syncStaticObj(parm, PUT, true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Overwrites the completed-step count without checking it against count, so a value above
     * count shows as 100 in getCurrentProgressPersent.
     */
    public static synchronized void progress(final String sessionid, final String pageid, int progress, Boolean... needSync){
        Map<String, Object> progressObj = get(sessionid, pageid);
        if(progressObj != null){
            progressObj.put("progress", progress);
            if(needSync.length <= 0){
                Map<String, String> parm = new HashMap<>();
                parm.put("sessionid", sessionid);
                parm.put("pageid", pageid);
                parm.put("progress", Util.null2String(Integer.valueOf(progress)));
                syncStaticObj(parm, PROGRESS, true);
            }
        }
    }

    /**
     * Returns the stored map itself, so a caller's direct changes to it are not synced. Returns
     * null when the session or page has no entry.
     */
    public static synchronized Map<String, Object> get(final String sessionid, final String pageid){
        Map<String, HashMap<String, Object>> progressObj = null;
        Map<String, Object> pageProgress = null;
        if(progressObject != null){
            if(progressObject.containsKey(sessionid) == true) {
                progressObj = progressObject.get(sessionid);
                if(progressObj != null){
                    pageProgress = progressObj.get(pageid);
                }
            }
        }
        return pageProgress;
    }

    /**
     * 结束并移除进度对象，该操作无论成功失败都应该执行
     * @param sessionid
     * @param pageid
     */
    public static synchronized void finish(final String sessionid, final String pageid, Boolean... needSync){
        // Removes only the page entry, leaving the session map in place even when it becomes
        // empty. The sync is sent only when an entry was actually removed.
        if(progressObject != null){
            if(progressObject.containsKey(sessionid) == true) {
                HashMap<String,HashMap<String, Object>> pageProgress = progressObject.get(sessionid);
                if(pageProgress != null){
                    if(pageProgress.containsKey(pageid) == true){
                        pageProgress.remove(pageid);
                        if(needSync.length <= 0){
                            Map<String, String> parm = new HashMap<>();
                            parm.put("sessionid", sessionid);
                            parm.put("pageid", pageid);
                            syncStaticObj(parm, FINISH, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Not synchronized itself, but it reads through the synchronized get; returns 0 when there is
     * no entry.
     */
    public static int getCurrentProgress(final String sessionid, final String pageid){
        int progress = 0;
        Map<String, Object> progressObj = get(sessionid, pageid);
        if(progressObj != null){
            progress = Util.getIntValue(Util.null2String(progressObj.get("progress")), 0);
        }
        return progress;
    }

    /**
     * Falls back to 1 when there is no entry, matching the count that create stores; any other
     * total must be stored through put under the key count.
     */
    public static int getCount(final String sessionid, final String pageid){
        int count = 1;
        Map<String, Object> progressObj = get(sessionid, pageid);
        if(progressObj != null){
            count = Util.getIntValue(Util.null2String(progressObj.get("count")), 1);
        }
        return count;
    }

    /**
     * True only when the string form of the isDownload value is "1". create never sets that key,
     * so this is false until a put.
     */
    public static boolean getIsDownload(final String sessionid, final String pageid){
        boolean isDownload = false;
        Map<String, Object> progressObj = get(sessionid, pageid);
        if(progressObj != null){
            isDownload = "1".equals(Util.null2String(progressObj.get("isDownload")));
        }
        return isDownload;
    }

    /**
     * Reads the key type, which only put can set; the ptype given to create is stored under a
     * different key.
     */
    public static String getType(final String sessionid, final String pageid){
        String type = "";
        Map<String, Object> progressObj = get(sessionid, pageid);
        if(progressObj != null){
            type = Util.null2String(progressObj.get("type"));
        }
        return type;
    }

    /**
     * Returns null both when the entry or key is absent and when the stored value itself is null.
     */
    public static Object getValue(final String sessionid, final String pageid, String key){
        Map<String, Object> progressObj = get(sessionid, pageid);
        Object obj = null;
        if((progressObj != null) && progressObj.containsKey(key)){
            obj = progressObj.get(key);
        }
        return obj;
    }

    /**
     * Example: progress 3 over count 8 gives 37.5, which rounds to 38; progress 9 over count 8 is
     * capped at 100; a stored count of 0 returns 100 rather than dividing by zero. With no entry,
     * this is 0 over 1, which gives 0.
     */
    public static int getCurrentProgressPersent(final String sessionid, final String pageid){
        double progress = getCurrentProgress(sessionid, pageid);
        double count = getCount(sessionid, pageid);
        if(count == 0) return 100;
        int persent = (int) Math.round(((progress/count)*100));
        return persent > 100 ? 100 : persent;
    }

    /**
     * Finishes the entry only when its stored creator, read through Util.getIntValue with -1 as
     * the fallback, equals the given creator. The finish call passes no needSync, so it syncs.
     */
    private static synchronized void finishCreator(final String sessionid, final String pageid, int creator){
        if(progressObject != null){
            HashMap<String, HashMap<String, Object>> progressObj = progressObject.get(sessionid);
            if(progressObj != null){
                HashMap<String, Object> pageProgress = progressObj.get(pageid);
                if(pageProgress != null){
                    int thisCreator = Util.getIntValue(Util.null2String(pageProgress.get("creator")), -1);
                    if(creator == thisCreator){
                        finish(sessionid, pageid);
                    }
                }
            }
        }
    }

    /**
     * Empty when there is no entry. create starts the value empty, so a real id appears only after
     * a put under logid.
     */
    public static String getLogid(final String sessionid, final String pageid){
        String logid = "";
        Map<String, Object> progressObj = get(sessionid, pageid);
        if(progressObj != null){
            logid = Util.null2String(progressObj.get("logid"));
        }
        return logid;
    }

    /**
     * Empty unless a put under errorMsg has stored something.
     */
    public static String getErrorMsg(final String sessionid, final String pageid){
        String errorMsg = "";
        Map<String, Object> progressObj = get(sessionid, pageid);
        if(progressObj != null){
            errorMsg = Util.null2String(progressObj.get("errorMsg"));
        }
        return errorMsg;
    }

    /**
     * Empty unless a put under resultMsg has stored something.
     */
    public static String getResultMsg(final String sessionid, final String pageid){
        String resultMsg = "";
        Map<String, Object> progressObj = get(sessionid, pageid);
        if(progressObj != null){
            resultMsg = Util.null2String(progressObj.get("resultMsg"));
        }
        return resultMsg;
    }

    /**
     * The only point where changes leave this class; every caller here passes true as the last
     * argument.
     */
    private static void syncStaticObj(Map<String, String> parm, String opttype, boolean needSync) {
        CommonUtil.syncStaticObj(parm, opttype, needSync);
    }
}
