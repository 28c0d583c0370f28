package com.zalredex.report.entity;

/**
 * A task row (id, app uuid, name); also filled from modeinfo as formid id, modename name.
 */
public class EdcTask {

    private String id;

    /**
     * uuid of the app the task belongs to.
     */
    private String uuid;

    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
