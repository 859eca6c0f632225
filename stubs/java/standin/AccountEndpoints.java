// Stand-in server: the account paths (security codes, register, login, reset password). Not the real server.
package standin;

import com.google.gson.JsonObject;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;
import static standin.StandInServer.str;

public class AccountEndpoints {

    static void register(StandInServer s, State st) {
        s.register("/app/security", req -> {
            String phone = str(req, "phone");
            if (phone == null || !phone.matches("\\d{11}")) {
                return fail("手机号格式错误");
            }
            st.newCode(phone);
            return ok("验证码已发送");
        });
        s.register("/user/register", req -> {
            String phone = str(req, "phone");
            if (phone == null || st.users.containsKey(phone)) {
                return fail("该手机号已注册");
            }
            if (!checkCode(st, req)) {
                return fail("验证码错误");
            }
            State.User u = st.addUser(phone, str(req, "password"));
            if (str(req, "name") != null) {
                u.name = str(req, "name");
            }
            if (str(req, "image") != null) {
                u.image = str(req, "image");
            }
            return ok("注册成功");
        });
        s.register("/user/login", req -> {
            State.User u = s.auth(req);
            if (u == null) {
                return fail(st.users.containsKey(str(req, "phone")) ? "密码错误" : "该手机号未注册");
            }
            java.util.Map<String, Object> m = ok("登录成功");
            m.put("name", u.name);
            m.put("image", u.image);
            return m;
        });
        s.register("/user/modify_password1", req -> {
            State.User u = st.users.get(String.valueOf(str(req, "phone")));
            if (u == null) {
                return fail("该手机号未注册");
            }
            if (!checkCode(st, req)) {
                return fail("验证码错误");
            }
            u.md5 = str(req, "new_password");
            return ok("密码已重置");
        });
    }

    /** The request's securitycode is the last one sent to its phone; a code is used once. */
    private static boolean checkCode(State st, JsonObject req) {
        String code = str(req, "securitycode");
        if (code != null && code.equals(st.codes.get(str(req, "phone")))) {
            st.codes.remove(str(req, "phone"));
            return true;
        }
        return false;
    }
}
