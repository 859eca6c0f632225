// Stand-in for the JPush Android client's JPushInterface (the client is not served by any registry here). It keeps
// the alias and tags the app registers in the app's preferences file "JPushInterface", as the push service would
// keep them, checks them by the service's rules and answers the callback with the service's result code.
// Delivery is what the client's broadcasts would do: send an Intent with one of the ACTION_* actions and EXTRA_EXTRA.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static final Pattern VALID = Pattern.compile("^[\\u4E00-\\u9FA50-9a-zA-Z_!@#$&*+=.|]+$");

    public static void init(Context context) {
        prefs(context).edit().putBoolean("init", true).apply();
    }

    public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
        setAliasAndTags(context, alias, tags, null);
    }

    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        int code = 0;
        SharedPreferences sp = prefs(context);
        if (!sp.getBoolean("init", false) || (alias == null && tags == null)) {
            code = 6001;
        } else if (alias != null && alias.length() > 0 && !VALID.matcher(alias).matches()) {
            code = 6003;
        } else if (alias != null && alias.getBytes().length > 40) {
            code = 6004;
        } else if (tags != null && tags.size() > 1000) {
            code = 6007;
        } else if (tags != null) {
            for (String tag : tags) {
                if (tag == null || !VALID.matcher(tag).matches()) {
                    code = 6005;
                } else if (tag.getBytes().length > 40) {
                    code = 6006;
                }
            }
        }
        if (code == 0) {
            SharedPreferences.Editor editor = sp.edit();
            if (alias != null) {
                editor.putString("alias", alias);
            }
            if (tags != null) {
                editor.putStringSet("tags", new HashSet<String>(tags));
            }
            editor.commit();
        }
        if (callback != null) {
            callback.gotResult(code, alias, tags);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("JPushInterface", Context.MODE_PRIVATE);
    }
}
