/*
 * Keeps the user's JPush alias and tags in line with the devices the server lists, and keeps an
 * on/off push flag for each tag. The shared state is the preferences file named by
 * R.string.sp_tags, where each key is a tag and each value is a Boolean. initTagAndAlias reads
 * phone and password from "SmartGateway" and fetches the tag list on a worker thread. It merges
 * that list with the stored flags, rewrites the file, and registers alias phone + "alias" with the
 * enabled tags. setPushStatus changes one flag and re-registers from the file through
 * setJPushTags. couldPush reads one flag, and removeAndUnRegisterTags clears both the file and the
 * registration.
 */
package com.dorvilin.lavo.util.jpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.dorvilin.lavo.R;
import com.dorvilin.lavo.bean.request.UserLoginInfo;
import com.dorvilin.lavo.bean.result.TagListResult;
import com.dorvilin.lavo.util.AESEncryptor;
import com.dorvilin.lavo.util.JsonUtil;
import com.dorvilin.lavo.webapi.WebApiException;
import com.dorvilin.lavo.webapi.WebApiUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TagAliasHelper {

    /**
     * Created with no Looper argument, so it binds to the looper of the thread that first loads
     * this class. Runnables posted from the worker thread or from JPush callbacks run there, and
     * that is where the toasts are shown.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

    };

    /**
     * 根据用户Phone初始化该用户的标签和别名到极光推送服务器上注册（Alias作为Phone + alias，Set<Tag>中包含该用户对应的所有设备的标签）
     * 异步执行该方法
     *
     * @param context 上下文
     */
    public static void initTagAndAlias(final Context context) {
        // 获取用户Phone和Password
        SharedPreferences sp = context.getSharedPreferences("SmartGateway", Context.MODE_PRIVATE);
        final String phone = sp.getString("phone", "null");
        final String pwd = sp.getString("password", "null");

        new Thread() {
            @Override
            public void run() {
                super.run();
                if (!phone.equals("null") && !pwd.equals("null")) {
                    // 解密用户登录密码
                    String password = AESEncryptor.decryptLocal(pwd);
                    try {
                        // 网络请求(获取当前用户的所有标签)
                        final TagListResult result = WebApiUtil.request("/user/get_sub_tag",
                                TagListResult.class,
                                AESEncryptor.encrypt(JsonUtil.objectToJson(new UserLoginInfo(phone, password))));

                        // Only a non-null result whose state equals "success" goes on to the tag
                        // merge; anything else goes to the toast branch.
                        if (result != null && result.getState().equals("success")) {
                            // 获取到标签列表
                            List<String> tagList = result.getTags();
                            // 设置标签集合
                            Set<String> tags = new LinkedHashSet<>();
                            // 标签推送状态集合
                            Map<String, Boolean> temp = new HashMap<>();
                            // 用户(SharedPreferences)-推送
                            SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.sp_tags), Context.MODE_PRIVATE);

                            // 对获取到的标签进行格式校验
                            for (String tagItem : tagList) {
                                // One invalid tag stops the whole sync at once. The local file is
                                // not cleared or rewritten and JPush is not called, so the earlier
                                // registration stays in place.
                                if (!JPushUtil.isValidTagAndAlias(tagItem)) {
                                    // 不合法tag(tag不合法)
                                    Message msg = new Message();
                                    msg.obj = context.getString(R.string.error_invalid_tag);
                                    handler.sendMessage(msg);
                                    return;
                                }
                                // 判断该标签在用户是否存在(SharedPreferences)
                                if (sp.contains(tagItem)) {
                                    if (sp.getBoolean(tagItem, true)) {
                                        // 同步打开推送
                                        tags.add(tagItem);
                                        temp.put(tagItem, true);
                                    } else {// 同步关闭推送
                                        temp.put(tagItem, false);
                                    }
                                } else {
                                    // 默认打开推送
                                    tags.add(tagItem);
                                    temp.put(tagItem, true);
                                }
                            }
                            // 删除本地原值
                            removeTags(context);
                            // 保存本地
                            saveTagsToLocal(context, temp);

                            // 注册(or 覆盖)（设置别名alias为Phone + alias，设置相应的标签）
                            JPushInterface.setAliasAndTags(context, phone + "alias", tags, new TagAliasCallback() {
                                @Override
                                public void gotResult(int code, String alias, Set<String> tags) {
                                    // A code of 0 means success and is ignored; any other code is
                                    // sent to the handler as msg.obj.
                                    if (code != 0) {
                                        // 设置失败，发送错误码
                                        Message msg = new Message();
                                        msg.obj = code;
                                        handler.sendMessage(msg);
                                    }
                                }
                            });
                        } else {
                            // 请求失败
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A null result from the request also reaches this branch, and
                                    // in that case nothing is shown.
                                    if (result != null) {
                                        Toast.makeText(context, result.getReason(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    } catch (WebApiException e) {
                        // 网络请求异常
                        e.printStackTrace();
                        // Only WebApiException is caught here, and it produces a generic
                        // network-error toast on the handler's thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, R.string.error_network_unknowex, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                } else {
                    // 本地未保存用户手机号或密码
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, R.string.error_user_info, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * 保存标签（和推送状态）到本地（Map<String:Tag, Boolean:IsPush>）
     *
     * @param context 上下文
     * @param tags    标签 + 推送状态集合
     */
    public static void saveTagsToLocal(Context context, Map<String, Boolean> tags) {
        // Each entry is written as a boolean under its tag key. apply() updates the in-memory
        // values at once and writes to disk in the background. Existing keys that are not in the
        // map are left as they are.
        SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.sp_tags), Context.MODE_PRIVATE);
        SharedPreferences.Editor keyEditor = sp.edit();
        for (String s : tags.keySet()) {
            keyEditor.putBoolean(s, tags.get(s));
        }
        keyEditor.apply();
    }

    /**
     * 从本地取出标签和推送状态（Map<String:Tag, Boolean:IsPush>）
     *
     * @param context 上下文
     * @return 标签 + 推送状态集合
     */
    public static Map<String, Boolean> getTagsFromLocal(Context context) {
        SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.sp_tags), Context.MODE_PRIVATE);
        // NOTE:
        /**
         * 这儿的关于Map，泛型可能有坑。Map<String, ?> [not ?extends Boolean]
         */
        Map<String, ?> all = sp.getAll();
        // Every stored value is cast to Boolean, so the file must hold only boolean entries. A new
        // map is returned, and it is empty when nothing is stored.
        Map<String, Boolean> temp = new HashMap<>();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            temp.put(entry.getKey(), (Boolean) entry.getValue());
        }
        return temp;
    }

    /**
     * 删除本地Tags
     *
     * @param context 上下文
     */
    private static void removeTags(Context context) {
        SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.sp_tags), Context.MODE_PRIVATE);
        SharedPreferences.Editor keyEditor = sp.edit();
        // clear() removes every key in the tags file, which takes all flags with it, not just the
        // stale ones.
        keyEditor.clear();
        keyEditor.apply();
    }

    /**
     * 清除本地标签，并以空别名和空set<tag>覆盖极光推送服务上已绑定的别名和标签
     *
     * @param context 上下文
     */
    public static void removeAndUnRegisterTags(Context context) {
        // 删除极光推送服务上已关联的所有标签
        JPushInterface.setAliasAndTags(context, "", new HashSet<String>());
        // 清除本地Tags
        removeTags(context);
    }

    /**
     * 指定标签推送状态是否开启推送
     *
     * @param context 上下文
     * @param tag     待查标签
     * @return 本地存在该标签且开启推送时为true
     */
    public static Boolean couldPush(Context context, String tag) {

        SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.sp_tags), Context.MODE_PRIVATE);
        // A tag with no stored entry reports false, even though initTagAndAlias treats unseen tags
        // as enabled by default.
        if (sp.contains(tag)) {
            return sp.getBoolean(tag, true);
        }
        return false;
    }

    /**
     * 设置指定标签推送状态，并通过极光推送服务设置别名和标签
     *
     * @param context 上下文
     * @param tag     标签
     */
    public static void setPushStatus(Context context, String phone, String tag, Boolean pushStatus) {
        SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.sp_tags), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // commit() writes to disk synchronously before returning, and the in-memory value changes
        // first. The re-registration below therefore reads the new flag.
        editor.putBoolean(tag, pushStatus);
        editor.commit();
        // 设置别名和标签，并同步到服务器
        setJPushTags(context, phone);
    }

    /**
     * 重新打包设备标签，同步到极光服务器
     *
     * @param context 上下文
     */
    private static void setJPushTags(Context context, String phone) {
        Map<String, ?> all = getTagsFromLocal(context);
        Set<String> tags = new HashSet<>();
        // Only tags whose flag is true are collected; for example {a:true, b:false} registers {a}.
        // If every flag is false, an empty set is registered, which removes all tags from JPush
        // while the alias stays.
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            if ((Boolean) entry.getValue()) {
                // 该标签推送状态为【推送】
                tags.add(entry.getKey());
            }
        }
        // 注册(覆盖)
        JPushInterface.setAliasAndTags(context, phone + "alias", tags, new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                if (code != 0) {
                    // 设置失败，发送错误码
                    Message msg = new Message();
                    msg.obj = code;
                    handler.sendMessage(msg);
                }
            }
        });

    }

}
