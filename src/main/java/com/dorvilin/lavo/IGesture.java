package com.dorvilin.lavo;

/**
 * 手势密码界面的标记：实现它的界面在恢复时不再弹出手势解锁
 */
public interface IGesture {
}
