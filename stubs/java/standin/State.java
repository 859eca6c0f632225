// Stand-in server's in-memory state (not the real server's store): users, security codes, per-user logs, gateways and
// their devices. Area-specific state lives in the areas' *Endpoints classes.
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class State {

    public static class User {
        public String phone, md5, name, image;
        public final List<Log> logs = new ArrayList<>();
    }

    /** Gson writes it as the app's UserLog. */
    public static class Log {
        public String logId, logGWName, logTime, logDesc;
        public int logDeviceType;
    }

    public static class Device {
        public String uuid, name, status, content, version;
        public int deviceType;
    }

    public static class Gateway {
        public String serial, name, owner, version;
        public boolean online = true;
        public final List<String> shared = new ArrayList<>();
        public final List<Device> devices = new ArrayList<>();
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    /** phone -> the last security code sent to it */
    public final Map<String, String> codes = new LinkedHashMap<>();
    public final Map<String, Gateway> gateways = new LinkedHashMap<>();
    /** serial -> gateway powered on in the LAN and not yet bound (the gateways area uses it) */
    public final Map<String, Gateway> lan = new LinkedHashMap<>();
    private final Random random = new Random();
    private int nextLogId = 1;

    public synchronized User addUser(String phone, String md5) {
        User u = new User();
        u.phone = phone;
        u.md5 = md5;
        u.name = "SG" + phone;
        u.image = "/";
        users.put(phone, u);
        return u;
    }

    /** The user with this phone and password md5, or null. */
    public synchronized User user(String phone, String md5) {
        User u = phone == null ? null : users.get(phone);
        return u != null && u.md5.equals(md5) ? u : null;
    }

    /** Makes a new 6-digit code for the phone and "sends" it: the stand-in's SMS is its log. */
    public synchronized String newCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("StandInServer SMS to " + phone + ": 验证码 " + code);
        return code;
    }

    public synchronized void addLog(String phone, String gwName, int devType, String desc) {
        User u = users.get(phone);
        if (u != null) {
            Log l = new Log();
            l.logId = String.valueOf(nextLogId++);
            l.logGWName = gwName;
            l.logDeviceType = devType;
            l.logTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            l.logDesc = desc;
            u.logs.add(l);
        }
    }

    /** Gateways the user owns or that are shared with the user. */
    public synchronized List<Gateway> gatewaysOf(String phone) {
        List<Gateway> list = new ArrayList<>();
        for (Gateway g : gateways.values()) {
            if (phone.equals(g.owner) || g.shared.contains(phone)) {
                list.add(g);
            }
        }
        return list;
    }

    public synchronized List<Gateway> ownedBy(String phone) {
        List<Gateway> list = new ArrayList<>();
        for (Gateway g : gateways.values()) {
            if (phone.equals(g.owner)) {
                list.add(g);
            }
        }
        return list;
    }
}
