// Stand-in server: the paths of the scene area (not the real server). Keeps scenes and links per gateway with their
// enable flags, and per user a scene log and a link log that running a scene or triggering a link appends to.
package standin;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SceneEndpoints {

    public static class Link {
        public String id, name, serial, enable = "true", srcType, srcUuid, srcEvent, tgtType, tgtUuid, tgtEvent, param;
    }

    public static class Detail {
        public int deviceType;
        public String uuid, operate, param, name;
    }

    public static class Scene {
        public String id, name, serial, type, starttime, enable = "true";
        public List<Detail> details = new ArrayList<>();
    }

    /** The app's SceneLinkLog; date in ISO 8601, which the app's Gson reads into a Date. */
    public static class Log {
        public String name, date;
    }

    static class Data {
        final Map<String, Link> links = new LinkedHashMap<>();
        final Map<String, Scene> scenes = new LinkedHashMap<>();
        final Map<String, List<Log>> sceneLogs = new LinkedHashMap<>();
        final Map<String, List<Log>> linkLogs = new LinkedHashMap<>();
        int nextId = 1;
    }

    private static final Map<State, Data> DATA = new IdentityHashMap<>();

    static synchronized Data data(State st) {
        Data d = DATA.get(st);
        if (d == null) {
            d = new Data();
            DATA.put(st, d);
        }
        return d;
    }

    static void register(StandInServer s, State st) {
        Data data = data(st);
        s.register("/sl/get_link_list", req -> {
            State.User u = s.auth(req);
            if (u == null) return StandInServer.fail(StandInServer.NO_AUTH);
            List<Object> all = new ArrayList<>();
            for (State.Gateway g : st.gatewaysOf(u.phone)) {
                List<Object> links = new ArrayList<>();
                for (Link l : data.links.values()) {
                    if (l.serial.equals(g.serial)) {
                        Map<String, Object> m = new LinkedHashMap<>();
                        m.put("id", l.id);
                        m.put("name", l.name);
                        m.put("srcType", l.srcType);
                        m.put("tgtType", l.tgtType);
                        m.put("enable", l.enable);
                        m.put("editable", u.phone.equals(g.owner));
                        links.add(m);
                    }
                }
                all.add(group(g, "links", links));
            }
            Map<String, Object> r = StandInServer.ok("");
            r.put("allLinks", all);
            return r;
        });
        s.register("/sl/get_scene_list", req -> {
            State.User u = s.auth(req);
            if (u == null) return StandInServer.fail(StandInServer.NO_AUTH);
            List<Object> all = new ArrayList<>();
            for (State.Gateway g : st.gatewaysOf(u.phone)) {
                List<Object> scenes = new ArrayList<>();
                for (Scene c : data.scenes.values()) {
                    if (c.serial.equals(g.serial)) {
                        Map<String, Object> m = new LinkedHashMap<>();
                        m.put("id", c.id);
                        m.put("name", c.name);
                        m.put("type", c.type);
                        m.put("starttime", c.starttime);
                        m.put("enable", c.enable);
                        scenes.add(m);
                    }
                }
                all.add(group(g, "scenes", scenes));
            }
            Map<String, Object> r = StandInServer.ok("");
            r.put("allScenes", all);
            return r;
        });
        s.register("/sl/get_link", req -> {
            State.User u = s.auth(req);
            if (u == null) return StandInServer.fail(StandInServer.NO_AUTH);
            Link l = data.links.get(StandInServer.str(req, "id"));
            State.Gateway g = l == null ? null : visible(st, u, l.serial);
            if (g == null) return StandInServer.fail("联动不存在");
            JsonObject r = StandInServer.GSON.toJsonTree(l).getAsJsonObject();
            r.addProperty("state", "success");
            r.addProperty("gwName", g.name);
            r.addProperty("srcName", deviceName(g, l.srcUuid, l.srcType));
            r.addProperty("tgtName", deviceName(g, l.tgtUuid, l.tgtType));
            return r;
        });
        s.register("/sl/get_scene", req -> {
            State.User u = s.auth(req);
            if (u == null) return StandInServer.fail(StandInServer.NO_AUTH);
            Scene c = data.scenes.get(StandInServer.str(req, "id"));
            State.Gateway g = c == null ? null : visible(st, u, c.serial);
            if (g == null) return StandInServer.fail("场景不存在");
            JsonObject r = StandInServer.GSON.toJsonTree(c).getAsJsonObject();
            r.addProperty("state", "success");
            r.addProperty("gwName", g.name);
            return r;
        });
        s.register("/sl/create_link", req -> {
            State.User u = s.auth(req);
            if (u == null) return StandInServer.fail(StandInServer.NO_AUTH);
            State.Gateway g = st.gateways.get(StandInServer.str(req, "serial"));
            if (g == null || !u.phone.equals(g.owner)) return StandInServer.fail("无权限修改");
            Link l = new Link();
            l.serial = g.serial;
            String err = fillLink(g, l, req);
            if (err != null) return StandInServer.fail(err);
            l.id = String.valueOf(data.nextId++);
            data.links.put(l.id, l);
            return StandInServer.ok("");
        });
        s.register("/sl/modify_link", req -> {
            State.User u = s.auth(req);
            if (u == null) return StandInServer.fail(StandInServer.NO_AUTH);
            Link l = data.links.get(StandInServer.str(req, "id"));
            if (l == null) return StandInServer.fail("联动不存在");
            State.Gateway g = st.gateways.get(l.serial);
            if (!u.phone.equals(g.owner)) return StandInServer.fail("无权限修改");
            Link n = new Link();
            String err = fillLink(g, n, req);
            if (err != null) return StandInServer.fail(err);
            n.id = l.id;
            n.serial = l.serial;
            n.enable = l.enable;
            data.links.put(n.id, n);
            return StandInServer.ok("");
        });
        s.register("/sl/create_scene", req -> {
            State.User u = s.auth(req);
            if (u == null) return StandInServer.fail(StandInServer.NO_AUTH);
            State.Gateway g = st.gateways.get(StandInServer.str(req, "serial"));
            if (g == null || !u.phone.equals(g.owner)) return StandInServer.fail("无权限修改");
            Scene c = StandInServer.GSON.fromJson(req, Scene.class);
            String err = checkScene(g, c);
            if (err != null) return StandInServer.fail(err);
            c.id = String.valueOf(data.nextId++);
            c.serial = g.serial;
            c.enable = "true";
            data.scenes.put(c.id, c);
            return StandInServer.ok("");
        });
        s.register("/sl/modify_scene", req -> {
            State.User u = s.auth(req);
            if (u == null) return StandInServer.fail(StandInServer.NO_AUTH);
            Scene old = data.scenes.get(StandInServer.str(req, "id"));
            if (old == null) return StandInServer.fail("场景不存在");
            State.Gateway g = st.gateways.get(old.serial);
            if (!u.phone.equals(g.owner)) return StandInServer.fail("无权限修改");
            Scene c = StandInServer.GSON.fromJson(req, Scene.class);
            String err = checkScene(g, c);
            if (err != null) return StandInServer.fail(err);
            c.serial = old.serial;
            c.enable = old.enable;
            data.scenes.put(c.id, c);
            return StandInServer.ok("");
        });
        s.register("/sl/delete_link", req -> {
            State.User u = s.auth(req);
            if (u == null) return StandInServer.fail(StandInServer.NO_AUTH);
            Link l = data.links.get(StandInServer.str(req, "id"));
            if (l == null) return StandInServer.fail("联动不存在");
            if (!u.phone.equals(st.gateways.get(l.serial).owner)) return StandInServer.fail("无权限修改");
            data.links.remove(l.id);
            return StandInServer.ok("");
        });
        s.register("/sl/delete_scene", req -> {
            State.User u = s.auth(req);
            if (u == null) return StandInServer.fail(StandInServer.NO_AUTH);
            Scene c = data.scenes.get(StandInServer.str(req, "id"));
            if (c == null) return StandInServer.fail("场景不存在");
            if (!u.phone.equals(st.gateways.get(c.serial).owner)) return StandInServer.fail("无权限修改");
            data.scenes.remove(c.id);
            return StandInServer.ok("");
        });
        s.register("/sl/enable_link", req -> {
            State.User u = s.auth(req);
            if (u == null) return StandInServer.fail(StandInServer.NO_AUTH);
            Link l = data.links.get(StandInServer.str(req, "id"));
            if (l == null) return StandInServer.fail("联动不存在");
            if (!u.phone.equals(st.gateways.get(l.serial).owner)) return StandInServer.fail("无权限修改");
            l.enable = "true".equals(StandInServer.str(req, "enable")) ? "true" : "false";
            return StandInServer.ok("");
        });
        s.register("/sl/enable_scene", req -> {
            State.User u = s.auth(req);
            if (u == null) return StandInServer.fail(StandInServer.NO_AUTH);
            Scene c = data.scenes.get(StandInServer.str(req, "id"));
            if (c == null) return StandInServer.fail("场景不存在");
            if (!u.phone.equals(st.gateways.get(c.serial).owner)) return StandInServer.fail("无权限修改");
            c.enable = "true".equals(StandInServer.str(req, "enable")) ? "true" : "false";
            return StandInServer.ok("");
        });
        s.register("/sl/run_scene", req -> {
            State.User u = s.auth(req);
            if (u == null) return StandInServer.fail(StandInServer.NO_AUTH);
            Scene c = data.scenes.get(StandInServer.str(req, "id"));
            State.Gateway g = c == null ? null : visible(st, u, c.serial);
            if (g == null) return StandInServer.fail("场景不存在");
            if (!g.online) return StandInServer.fail("网关不在线");
            runScene(st, g, c);
            return StandInServer.ok("");
        });
        s.register("/sl/get_scene_log", req -> logPage(s, req, data.sceneLogs));
        s.register("/sl/get_link_log", req -> logPage(s, req, data.linkLogs));
        s.register("/sl/delete_scene_log", req -> deleteLogs(s, req, data.sceneLogs));
        s.register("/sl/delete_link_log", req -> deleteLogs(s, req, data.linkLogs));
    }

    private static Map<String, Object> group(State.Gateway g, String key, List<Object> items) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("gwSerial", g.serial);
        m.put("gwName", g.name);
        m.put("gwIsLogin", g.online ? "true" : "false");
        m.put(key, items);
        return m;
    }

    private static State.Gateway visible(State st, State.User u, String serial) {
        State.Gateway g = st.gateways.get(serial);
        return g != null && st.gatewaysOf(u.phone).contains(g) ? g : null;
    }

    private static State.Device device(State.Gateway g, String uuid) {
        for (State.Device d : g.devices) {
            if (d.uuid.equals(uuid)) return d;
        }
        return null;
    }

    private static String deviceName(State.Gateway g, String uuid, String type) {
        if ("0".equals(type)) return g.name;
        State.Device d = device(g, uuid);
        return d == null ? "" : d.name;
    }

    /** Copies the link fields of the request; an error text when a field is missing or names no device of g. */
    private static String fillLink(State.Gateway g, Link l, JsonObject req) {
        l.name = StandInServer.str(req, "name");
        l.srcType = StandInServer.str(req, "srcType");
        l.srcUuid = StandInServer.str(req, "srcUuid");
        l.srcEvent = StandInServer.str(req, "srcEvent");
        l.tgtType = StandInServer.str(req, "tgtType");
        l.tgtUuid = StandInServer.str(req, "tgtUuid");
        l.tgtEvent = StandInServer.str(req, "tgtEvent");
        l.param = StandInServer.str(req, "param");
        if (l.name == null || l.name.isEmpty() || l.srcEvent == null || l.srcEvent.isEmpty()
                || l.tgtEvent == null || l.tgtEvent.isEmpty()) return "联动信息不完整";
        State.Device src = device(g, l.srcUuid);
        if (src == null || !String.valueOf(src.deviceType).equals(l.srcType)) return "触发设备不存在";
        if ("0".equals(l.tgtType) ? !g.serial.equals(l.tgtUuid) : device(g, l.tgtUuid) == null) return "目标设备不存在";
        return null;
    }

    private static String checkScene(State.Gateway g, Scene c) {
        if (c.name == null || c.name.isEmpty() || c.details == null || c.details.isEmpty()) return "场景信息不完整";
        if (!"manually".equals(c.type) && !("automatic".equals(c.type) && c.starttime != null && c.starttime.length() >= 16)) {
            return "场景类型错误";
        }
        for (Detail d : c.details) {
            if (device(g, d.uuid) == null) return "设备不存在";
        }
        return null;
    }

    private static void runScene(State st, State.Gateway g, Scene c) {
        for (Detail d : c.details) {
            act(st, g, String.valueOf(d.deviceType), d.uuid, d.operate, d.param);
        }
        addLog(st, data(st).sceneLogs, g, c.name);
    }

    /** Carries out one action on a device of g (a switch key on/off; the gateway's alarm has no state here). */
    private static void act(State st, State.Gateway g, String type, String uuid, String operate, String param) {
        State.Device d = device(g, uuid);
        if ("3".equals(type) && d != null && d.deviceType == 3 && param != null && param.matches("[1-9]")) {
            List<SubDeviceEndpoints.Key> keys = SubDeviceEndpoints.sub(st, d).keys;
            if (Integer.parseInt(param) <= keys.size()) {
                keys.get(Integer.parseInt(param) - 1).status = String.valueOf("on".equals(operate));
            }
        }
    }

    /** A device event on a gateway: runs its enabled links with this source and logs each. */
    public static void trigger(State st, String serial, String uuid, String event, String param) {
        synchronized (st) {
            State.Gateway g = st.gateways.get(serial);
            if (g == null) return;
            for (Link l : new ArrayList<>(data(st).links.values())) {
                if (l.serial.equals(serial) && "true".equals(l.enable) && l.srcUuid.equals(uuid) && l.srcEvent.equals(event)
                        && (!"3".equals(l.srcType) || l.param.equals(param))) {
                    act(st, g, l.tgtType, l.tgtUuid, l.tgtEvent, l.param);
                    addLog(st, data(st).linkLogs, g, l.name);
                }
            }
        }
    }

    /** Test seeding: a link or a scene as given (its id is set here). */
    public static Link addLink(State st, Link l) {
        synchronized (st) {
            l.id = String.valueOf(data(st).nextId++);
            data(st).links.put(l.id, l);
            return l;
        }
    }

    public static Scene addScene(State st, Scene c) {
        synchronized (st) {
            c.id = String.valueOf(data(st).nextId++);
            data(st).scenes.put(c.id, c);
            return c;
        }
    }

    public static Link link(State st, String id) {
        synchronized (st) {
            return data(st).links.get(id);
        }
    }

    public static Scene scene(State st, String id) {
        synchronized (st) {
            return data(st).scenes.get(id);
        }
    }

    /** Test seeding: a log entry for every user who sees the gateway, at the given time. */
    public static void addLog(State st, boolean scene, State.Gateway g, String name, Date date) {
        synchronized (st) {
            Data d = data(st);
            addLog(st, scene ? d.sceneLogs : d.linkLogs, g, name, date);
        }
    }

    private static void addLog(State st, Map<String, List<Log>> logs, State.Gateway g, String name) {
        addLog(st, logs, g, name, new Date());
    }

    private static void addLog(State st, Map<String, List<Log>> logs, State.Gateway g, String name, Date date) {
        Log l = new Log();
        l.name = name;
        l.date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(date);
        List<String> phones = new ArrayList<>(g.shared);
        phones.add(g.owner);
        for (String p : phones) {
            List<Log> list = logs.get(p);
            if (list == null) {
                list = new ArrayList<>();
                logs.put(p, list);
            }
            list.add(0, l);
        }
    }

    private static Object logPage(StandInServer s, JsonObject req, Map<String, List<Log>> logs) {
        State.User u = s.auth(req);
        if (u == null) return StandInServer.fail(StandInServer.NO_AUTH);
        List<Log> all = logs.containsKey(u.phone) ? logs.get(u.phone) : new ArrayList<>();
        int offset = Integer.parseInt(StandInServer.str(req, "offset"));
        int count = Integer.parseInt(StandInServer.str(req, "count"));
        Map<String, Object> r = StandInServer.ok("");
        r.put("logs", all.subList(Math.min(offset, all.size()), Math.min(offset + count, all.size())));
        return r;
    }

    private static Object deleteLogs(StandInServer s, JsonObject req, Map<String, List<Log>> logs) {
        State.User u = s.auth(req);
        if (u == null) return StandInServer.fail(StandInServer.NO_AUTH);
        logs.remove(u.phone);
        return StandInServer.ok("删除成功");
    }
}
