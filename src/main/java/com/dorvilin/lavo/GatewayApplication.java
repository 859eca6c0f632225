package com.dorvilin.lavo;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import cn.jpush.android.api.JPushInterface;

/**
 * 应用入口，保存全局上下文和手势密码锁定倒计时
 */
public class GatewayApplication extends Application {

    private static Context context;
    // 手势密码错误次数过多后剩余的锁定秒数
    private int lock_seconds = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        JPushInterface.init(this);
    }

    public static Context getContext() {
        return context;
    }

    public int getLock_seconds() {
        return lock_seconds;
    }

    public void setLock_seconds(int lock_seconds) {
        this.lock_seconds = lock_seconds;
    }
}
