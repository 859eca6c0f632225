// Stand-in server: the paths of the user area (app release and apk, feedback, user logs, push tags, FAQ pages). Not the real
// server. The offered release starts as the installed one (code 1, "1.0"); a test or the operator may publish another.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.StandInServer.NO_AUTH;
import static standin.StandInServer.fail;
import static standin.StandInServer.ok;
import static standin.StandInServer.str;

public class UserEndpoints {

    /** The newest app release the server offers. */
    public static class Release {
        public String name = "1.0";
        public int code = 1;
        public String info = "首个版本";
        public byte[] apk = new byte[0];
    }

    public static class Feedback {
        public String phone, content, contact;
    }

    public static class Faq {
        public String title, content;

        Faq(String title, String content) {
            this.title = title;
            this.content = content;
        }
    }

    public static volatile Release release = new Release();
    public static final List<Feedback> feedbacks = new ArrayList<>();
    /** FAQ page path -> its entries */
    public static final Map<String, List<Faq>> faqs = new LinkedHashMap<>();

    static {
        faq("/gateway.html", "网关无法添加怎么办？", "请确认网关已通电，手机与网关处于同一局域网后重新搜索。");
        faq("/gateway.html", "网关离线怎么办？", "请检查网关供电和网络连接。");
        faq("/magnetic.html", "门磁如何安装？", "将磁体与主体分别贴于门框与门扇，间距小于1厘米。");
        faq("/gas.html", "燃气报警器报警怎么办？", "请立即关闭气源，开窗通风，切勿开关电器。");
        faq("/HCHO.html", "甲醛数值多少算超标？", "室内甲醛浓度超过0.08mg/m³即为超标。");
        faq("/switch.html", "智能开关如何定时？", "在开关界面点击定时，设置开启和关闭时间。");
        faq("/lock.html", "临时密码如何使用？", "在有效期内于门锁键盘输入临时密码即可开锁。");
    }

    private static void faq(String page, String title, String content) {
        faqs.computeIfAbsent(page, k -> new ArrayList<>()).add(new Faq(title, content));
    }

    static void register(StandInServer s, State st) {
        // push tags: the uuids of the devices on the user's own and shared gateways
        s.register("/user/get_sub_tag", req -> {
            State.User u = s.auth(req);
            if (u == null) {
                return fail(StandInServer.NO_AUTH);
            }
            List<String> tags = new ArrayList<>();
            for (State.Gateway g : st.gatewaysOf(u.phone)) {
                for (State.Device d : g.devices) {
                    tags.add(d.uuid);
                }
            }
            Map<String, Object> m = ok("");
            m.put("tags", tags);
            return m;
        });
        s.register("/app/newest_version_app", req -> {
            Release r = release;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("app_version_name", r.name);
            m.put("app_version_code", String.valueOf(r.code));
            m.put("app_version_info", r.info);
            return m;
        });
        s.register("/app/download_apk", req -> release.apk);
        // Paths are registered only for the pages already in faqs when register runs; entries
        // added later to one of those pages are still served.
        for (String page : faqs.keySet()) {
            s.register(page, req -> faqs.get(page));
        }
        s.register("/app/send_feedback", req -> {
            Feedback f = new Feedback();
            f.phone = str(req, "phone");
            f.content = str(req, "content");
            f.contact = str(req, "contact");
            Map<String, Object> m = new LinkedHashMap<>();
            if (f.content == null || f.content.isEmpty() || f.contact == null || f.contact.isEmpty()) {
                m.put("status", "fail");
                m.put("reason", "反馈内容和联系方式不能为空");
            } else {
                feedbacks.add(f);
                m.put("status", "success");
                m.put("reason", "感谢您的反馈");
            }
            return m;
        });
        s.register("/user/get_user_log", req -> {
            State.User u = s.auth(req);
            if (u == null) {
                return fail(NO_AUTH);
            }
            int quantity = Integer.parseInt(str(req, "quantity"));
            int offset = Integer.parseInt(str(req, "offset"));
            if (offset < 0) {
                return fail("参数错误");
            }
            // newest first
            List<State.Log> page = new ArrayList<>();
            // Logs are appended oldest first, so this walks back from the end after skipping
            // offset entries: with 5 logs, offset 1 and quantity 2 it returns indexes 3 and 2.
            for (int i = u.logs.size() - 1 - offset; i >= 0 && page.size() < quantity; i--) {
                page.add(u.logs.get(i));
            }
            Map<String, Object> m = ok("获取成功");
            m.put("logs", page);
            return m;
        });
        s.register("/user/user_log_delete", req -> {
            State.User u = s.auth(req);
            if (u == null) {
                return fail(NO_AUTH);
            }
            u.logs.clear();
            return ok("删除成功");
        });
    }
}
