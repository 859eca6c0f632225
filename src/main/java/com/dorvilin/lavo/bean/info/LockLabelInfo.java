package com.dorvilin.lavo.bean.info;

/**
 * @description: 门锁密码标签
 */

public class LockLabelInfo {
}
