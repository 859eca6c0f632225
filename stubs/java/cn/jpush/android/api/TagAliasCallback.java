// Stand-in for the JPush Android client's TagAliasCallback (the client is not served by any registry here).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
