/*
 * One linkage list item with id, name, source and target type strings, an enable flag and an
 * editable flag. Only enable has a setter, so a list can flip it locally after a toggle request
 * without rebuilding the item.
 */
package com.dorvilin.lavo.bean.result.link;

/**
 * @description: 联动列表中的一项
 */

public class LinkSimpleResult {
    private String id;
    private String name;
    private String srcType;
    private String tgtType;
    /**
     * Stored as text rather than boolean, so it must be compared as a string.
     */
    private String enable;
    private boolean editable;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSrcType() {
        return srcType;
    }

    public String getTgtType() {
        return tgtType;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * Leaves out srcType and tgtType.
     */
    @Override
    public String toString() {
        return "LinkSimpleResult{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", enable='" + enable + '\'' +
                ", editable=" + editable +
                '}';
    }
}
