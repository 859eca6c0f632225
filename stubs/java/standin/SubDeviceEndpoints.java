// Stand-in server: the sub-device paths (gas alarm, door magnet, HCHO meter, smart switch: readings, logs, names,
// switch keys and timings). It also plays the devices' part for tests and runs (report). Not the real server.
package standin;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;
import static standin.StandInServer.str;

public class SubDeviceEndpoints {

    /** The app's LogInfo; logTime in ISO 8601, which the app's Gson reads as a Date. */
    public static class Log {
        public String logId, logGwSerial, logDevUuid, logTime, logDesc;
        transient Date time;
    }

    /** The app's SwitchResult.Key. */
    public static class Key {
        public String name, status = "false", timing = "false", detail;
    }

    /** The app's HCHOStatusResult.TopValue. */
    public static class Top {
        public int month, day;
        public String value;
    }

    /** What a device keeps besides State.Device (whose content is the main reading, as the device list shows it). */
    public static class Sub {
        public String power = "normal";
        public double temp = 25;
        public final List<Top> top = new ArrayList<>();
        public final List<Key> keys = new ArrayList<>();
        public final List<Log> logs = new ArrayList<>();
    }

    /**
     * Device extras are held in a static WeakHashMap keyed by the State.Device object itself. A
     * device's extras are found only through that same object, and they are dropped once the
     * object is no longer reachable. Every access synchronizes on the State passed in.
     */
    private static final Map<State.Device, Sub> SUBS = new WeakHashMap<>();
    private static int nextLogId = 1;

    /** The device's readings, keys and logs (made on first use; a switch gets content keys). */
    public static Sub sub(State st, State.Device d) {
        synchronized (st) {
            Sub sub = SUBS.computeIfAbsent(d, k -> new Sub());
            if (d.deviceType == 3) {
                int n = Integer.parseInt(d.content);
                while (sub.keys.size() < n) {
                    Key k = new Key();
                    k.name = "按键" + (sub.keys.size() + 1);
                    sub.keys.add(k);
                }
            }
            return sub;
        }
    }

    /** Adds a log entry at the given time (newest first). */
    public static void addLog(State st, State.Gateway g, State.Device d, Date time, String desc) {
        synchronized (st) {
            Log l = new Log();
            l.logId = String.valueOf(nextLogId++);
            l.logGwSerial = g.serial;
            l.logDevUuid = d.uuid;
            l.time = time;
            l.logTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(time);
            l.logDesc = desc;
            List<Log> logs = sub(st, d).logs;
            int i = 0;
            while (i < logs.size() && logs.get(i).time.after(time)) {
                i++;
            }
            logs.add(i, l);
        }
    }

    /**
     * The device's report, as the gateway forwards it: gas "true"/"false"/"init", magnetic "open"/"close"/"lowpower",
     * HCHO the value (mg/m³; today's top value follows it). It updates the reading and logs it.
     */
    public static void report(State st, State.Gateway g, State.Device d, String value) {
        synchronized (st) {
            Sub sub = sub(st, d);
            if (d.deviceType == 2) {
                if (value.equals("lowpower")) {
                    sub.power = "low";
                } else {
                    d.content = String.valueOf(value.equals("open"));
                    SceneEndpoints.trigger(st, g.serial, d.uuid, value.equals("open") ? "on" : "off", "");
                }
            } else if (d.deviceType == 6) {
                d.content = value;
                Calendar c = Calendar.getInstance();
                Top t = sub.top.isEmpty() ? null : sub.top.get(0);
                if (t == null || t.month != c.get(Calendar.MONTH) + 1 || t.day != c.get(Calendar.DAY_OF_MONTH)) {
                    t = new Top();
                    t.month = c.get(Calendar.MONTH) + 1;
                    t.day = c.get(Calendar.DAY_OF_MONTH);
                    sub.top.add(0, t);
                } else if (Double.parseDouble(t.value) >= Double.parseDouble(value)) {
                    return;
                }
                t.value = value;
                return;
            } else {
                d.content = value;
                if (d.deviceType == 5 && value.equals("false")) {
                    SceneEndpoints.trigger(st, g.serial, d.uuid, "alarmon", "");
                }
            }
            addLog(st, g, d, new Date(), value);
        }
    }

    private static class Found {
        State.Gateway g;
        State.Device d;
        boolean owner;
    }

    /** The gateway and device the request names, if the user may see them; else null. */
    private static Found find(StandInServer s, State st, JsonObject req) {
        State.User u = s.auth(req);
        State.Gateway g = st.gateways.get(String.valueOf(str(req, "serial")));
        if (u == null || g == null || !st.gatewaysOf(u.phone).contains(g)) {
            return null;
        }
        for (State.Device d : g.devices) {
            if (d.uuid.equals(str(req, "uuid"))) {
                Found f = new Found();
                f.g = g;
                f.d = d;
                f.owner = u.phone.equals(g.owner);
                return f;
            }
        }
        return null;
    }

    private interface DeviceHandler {
        Object handle(JsonObject req, Found f, Sub sub) throws Exception;
    }

    private static void on(StandInServer s, State st, String path, boolean ownerOnly, DeviceHandler h) {
        s.register(path, req -> {
            if (s.auth(req) == null) {
                return fail(StandInServer.NO_AUTH);
            }
            Found f = find(s, st, req);
            if (f == null) {
                return fail("设备不存在");
            }
            if (ownerOnly && !f.owner) {
                return fail("只有绑定者可以进行此操作");
            }
            return h.handle(req, f, sub(st, f.d));
        });
    }

    private static Map<String, Object> status(Found f) {
        Map<String, Object> m = ok("");
        m.put("name", f.d.name);
        m.put("version", f.d.version == null ? "1.0" : f.d.version);
        return m;
    }

    static void register(StandInServer s, State st) {
        on(s, st, "/sub/gas_status", false, (req, f, sub) -> {
            Map<String, Object> m = status(f);
            m.put("status", "true".equals(f.d.content) ? "success" : f.d.content);
            return m;
        });
        on(s, st, "/sub/magnetic_status", false, (req, f, sub) -> {
            Map<String, Object> m = status(f);
            m.put("door_status", "true".equals(f.d.content) ? "open" : "close");
            m.put("power", sub.power);
            return m;
        });
        on(s, st, "/sub/HCHO_status", false, (req, f, sub) -> {
            Map<String, Object> m = status(f);
            m.put("now_value", Double.parseDouble(f.d.content));
            m.put("now_temp", sub.temp);
            m.put("topValue", sub.top);
            return m;
        });
        on(s, st, "/sub/HCHO_clear", true, (req, f, sub) -> {
            sub.top.clear();
            return ok("记录已清除");
        });
        on(s, st, "/sub/switch_status", false, (req, f, sub) -> {
            Map<String, Object> m = status(f);
            m.put("keys", sub.keys);
            return m;
        });
        on(s, st, "/sub/switch_control", false, (req, f, sub) -> {
            Map<String, String> op = new HashMap<>();
            for (String kv : String.valueOf(str(req, "operation")).split("&")) {
                String[] p = kv.split("=", 2);
                op.put(p[0], p.length > 1 ? p[1] : "");
            }
            Key k = key(sub, op.get("button"));
            if (k == null || !("on".equals(op.get("operate")) || "off".equals(op.get("operate")))) {
                return fail("操作无效");
            }
            k.status = String.valueOf(op.get("operate").equals("on"));
            SceneEndpoints.trigger(st, f.g.serial, f.d.uuid, op.get("operate"), op.get("button"));
            return ok("操作成功");
        });
        on(s, st, "/sub/switch_set_timing", false, (req, f, sub) -> {
            Key k = key(sub, str(req, "button"));
            if (k == null) {
                return fail("按键不存在");
            }
            k.detail = str(req, "operation");
            k.timing = String.valueOf(!"[]".equals(k.detail));
            return ok("定时已设置");
        });
        on(s, st, "/sub/switch_off_timing", false, (req, f, sub) -> {
            Key k = key(sub, str(req, "button"));
            if (k == null) {
                return fail("按键不存在");
            }
            k.timing = "false";
            return ok("定时已关闭");
        });
        on(s, st, "/sub/switch_modify_sub_name", false, (req, f, sub) -> {
            Key k = key(sub, str(req, "button"));
            if (k == null || str(req, "name") == null || str(req, "name").isEmpty()) {
                return fail("名称不能为空");
            }
            k.name = str(req, "name");
            return ok("修改成功");
        });
        for (String type : new String[]{"magnetic", "switch", "gas", "HCHO"}) {
            on(s, st, "/sub/" + type + "_modify_name", false, (req, f, sub) -> {
                String name = str(req, "name");
                if (name == null || name.trim().isEmpty()) {
                    return fail("名称不能为空");
                }
                f.d.name = name;
                return ok("修改成功");
            });
        }
        on(s, st, "/sub/device_log_today", false, (req, f, sub) -> {
            String today = day(new Date());
            List<Log> logs = new ArrayList<>();
            for (Log l : sub.logs) {
                if (day(l.time).equals(today)) {
                    logs.add(l);
                }
            }
            return logs(logs);
        });
        on(s, st, "/sub/device_log_quantity", false, (req, f, sub) -> {
            int count = Integer.parseInt(str(req, "count"));
            // Offset is clamped to the log count and the end of the page to the list size: with 8
            // logs, offset 5 and count 10 return entries 5 to 7, and offset 9 returns an empty
            // list.
            int offset = Math.min(Integer.parseInt(str(req, "offset")), sub.logs.size());
            return logs(new ArrayList<>(sub.logs.subList(offset, Math.min(offset + count, sub.logs.size()))));
        });
        on(s, st, "/sub/device_log_delete", true, (req, f, sub) -> {
            for (Iterator<Log> it = sub.logs.iterator(); it.hasNext(); ) {
                if (day(it.next().time).equals(str(req, "dateTag"))) {
                    it.remove();
                }
            }
            return ok("删除成功");
        });
        on(s, st, "/sub/device_log_delete_all", true, (req, f, sub) -> {
            sub.logs.clear();
            return ok("删除成功");
        });
    }

    private static Key key(Sub sub, String button) {
        try {
            return sub.keys.get(Integer.parseInt(button) - 1);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String day(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd").format(d);
    }

    private static Map<String, Object> logs(List<Log> logs) {
        Map<String, Object> m = ok("");
        m.put("logs", logs);
        return m;
    }
}
