/*
 * Holds one permanent lock password slot as an id, a numeric index and a name, all fixed by the
 * constructor and readable only.
 */
package com.dorvilin.lavo.viewbean;

/**
 * 门锁永久密码（一个密码位）
 */
public class LockValidPwdInfo {
    private String id;
    private int index;
    private String name;

    public LockValidPwdInfo(String id, int index, String name) {
        this.id = id;
        this.index = index;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }
}
