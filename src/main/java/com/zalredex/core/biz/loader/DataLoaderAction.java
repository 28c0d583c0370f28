package com.zalredex.core.biz.loader;

import java.util.List;
import java.util.Map;

/**
 * An action a loader step runs on its rows after they are written. The worker hands over the
 * rows, the uuid that progress is reported under and its own progress start and span, then
 * calls run.
 */
public abstract class DataLoaderAction {
    private List<Map> dataList;
    private String uuid;
    private int progress;
    private int size;

    public abstract void run();

    public abstract void writeLog();

    public List<Map> getDataList() {
        return dataList;
    }

    public void setDataList(List<Map> dataList) {
        this.dataList = dataList;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
