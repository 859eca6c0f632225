// Stand-in server: the paths of the gateway area, and the LAN gateway's part (discovery answer, a device joining,
// the firmware upgrade phases). Not the real server.
package standin;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import static standin.StandInServer.NO_AUTH;
import static standin.StandInServer.fail;
import static standin.StandInServer.ok;
import static standin.StandInServer.str;

public class GatewayEndpoints {
    /** The newest gateway firmware; seeded gateways run it, LAN gateways run "1.0". */
    public static final String NEWEST = "2.0";
    /** Device type codes (the app's DeviceType) and the names /gw/gateway_devices gives them. */
    public static final List<String> TYPES = Arrays.asList("gateway", "lock", "magnetic", "switch", "camera", "gas", "HCHO");
    static final String[] NAMES = {"网关", "智能锁", "门磁", "智能开关", "摄像头", "燃气报警器", "甲醛检测器"};
    static final String[] CONTENTS = {"", "", "false", "2", "", "true", "0.05"};

    static class Search {
        String serial;
        int polls;
        boolean joined;
    }

    /** search id -> session; serial -> device types whose join button was pressed; serial -> upgrade phases left */
    static final Map<String, Search> searches = new HashMap<>();
    static final Map<String, ArrayDeque<Integer>> pressed = new HashMap<>();
    static final Map<String, ArrayDeque<String>> upgrades = new HashMap<>();
    static Thread lanGateway;

    static void register(StandInServer s, State st) {
        s.register("/user/gateway_list", req -> {
            State.User u = s.auth(req);
            if (u == null) {
                return fail(NO_AUTH);
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (State.Gateway g : st.gatewaysOf(u.phone)) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("serial", g.serial);
                m.put("name", g.name);
                m.put("status", String.valueOf(g.online));
                m.put("type", u.phone.equals(g.owner) ? "bind" : "share");
                m.put("subNumber", g.devices.size());
                m.put("shareNumber", g.shared.size());
                m.put("bindPhone", g.owner);
                list.add(m);
            }
            Map<String, Object> r = ok("");
            r.put("gateways", list);
            return r;
        });
        s.register("/user/bind_gateway", req -> {
            State.User u = s.auth(req);
            if (u == null) {
                return fail(NO_AUTH);
            }
            String serial = str(req, "serial");
            if (st.gateways.containsKey(serial)) {
                return fail("该网关已被绑定");
            }
            State.Gateway g = st.lan.remove(serial);
            if (g == null) {
                return fail("未找到该网关，请检查序列号");
            }
            g.owner = u.phone;
            st.gateways.put(serial, g);
            st.addLog(u.phone, g.name, 0, "Addgateway," + g.name);
            return ok("绑定成功");
        });
        s.register("/user/unbind_gateway", req -> {
            State.User u = s.auth(req);
            if (u == null) {
                return fail(NO_AUTH);
            }
            State.Gateway g = st.gateways.get(String.valueOf(str(req, "serial")));
            if (g == null || !u.phone.equals(g.owner)) {
                return fail("您不是该网关的主用户");
            }
            // the gateway resets: unbound, back in the LAN without devices or shares
            st.gateways.remove(g.serial);
            g.owner = null;
            g.shared.clear();
            g.devices.clear();
            st.lan.put(g.serial, g);
            startLanGateway(st);
            st.addLog(u.phone, g.name, 0, "Deletegateway");
            return ok("解绑成功");
        });
        s.register("/user/gateway_users", req -> {
            State.User u = s.auth(req);
            if (u == null) {
                return fail(NO_AUTH);
            }
            State.Gateway g = owned(st, u, req);
            if (g == null) {
                return fail("您不是该网关的主用户");
            }
            List<Map<String, Object>> users = new ArrayList<>();
            for (String p : g.shared) {
                State.User su = st.users.get(p);
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("user_name", su == null ? p : su.name);
                m.put("user_phone", p);
                m.put("user_image", su == null ? "" : su.image);
                users.add(m);
            }
            Map<String, Object> r = ok("");
            r.put("bind_user_name", u.name);
            r.put("users", users);
            return r;
        });
        s.register("/user/share_gateway", req -> {
            State.User u = s.auth(req);
            if (u == null) {
                return fail(NO_AUTH);
            }
            State.Gateway g = owned(st, u, req);
            String to = str(req, "share_phone");
            if (g == null) {
                return fail("您不是该网关的主用户");
            }
            if (!st.users.containsKey(to)) {
                return fail("该用户不存在");
            }
            if (to.equals(u.phone) || g.shared.contains(to)) {
                return fail("已分享给该用户");
            }
            g.shared.add(to);
            st.addLog(u.phone, g.name, 0, "Shareto," + to);
            st.addLog(to, g.name, 0, "Sharedby," + u.phone);
            return ok("分享成功");
        });
        s.register("/user/delete_gateway_share", req -> {
            State.User u = s.auth(req);
            if (u == null) {
                return fail(NO_AUTH);
            }
            State.Gateway g = st.gateways.get(String.valueOf(str(req, "serial")));
            String who = str(req, "share_phone");
            if (g == null || !g.shared.contains(who) || !(u.phone.equals(g.owner) || u.phone.equals(who))) {
                return fail("没有该分享");
            }
            g.shared.remove(who);
            st.addLog(u.phone, g.name, 0, "Stopsharing," + who);
            return ok("已删除分享");
        });
        s.register("/gw/gateway_status", req -> {
            State.User u = s.auth(req);
            if (u == null) {
                return fail(NO_AUTH);
            }
            State.Gateway g = visible(st, u, req);
            if (g == null) {
                return fail("没有该网关");
            }
            Map<String, Object> gw = new LinkedHashMap<>();
            gw.put("gwSerial", g.serial);
            gw.put("gwName", g.name);
            gw.put("gwSwVer", g.version);
            gw.put("gwIsLogin", String.valueOf(g.online));
            gw.put("gwBindPhone", g.owner);
            Map<String, Object> r = ok("");
            r.put("gateway", gw);
            return r;
        });
        s.register("/gw/modify_gateway_name", req -> {
            State.User u = s.auth(req);
            if (u == null) {
                return fail(NO_AUTH);
            }
            State.Gateway g = owned(st, u, req);
            String name = str(req, "name");
            if (g == null) {
                return fail("非主用户无法修改名称");
            }
            if (name == null || name.trim().isEmpty()) {
                return fail("名称不能为空");
            }
            g.name = name;
            return ok("修改成功");
        });
        s.register("/gw/gateway_devices", req -> {
            State.User u = s.auth(req);
            if (u == null) {
                return fail(NO_AUTH);
            }
            State.Gateway g = visible(st, u, req);
            if (g == null) {
                return fail("没有该网关");
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (State.Device d : g.devices) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("deviceType", TYPES.get(d.deviceType));
                m.put("uuid", d.uuid);
                m.put("status", d.status);
                m.put("content", d.content);
                m.put("name", d.name);
                list.add(m);
            }
            Map<String, Object> r = ok("");
            r.put("devices", list);
            return r;
        });
        s.register("/gw/delete_device", req -> {
            State.User u = s.auth(req);
            if (u == null) {
                return fail(NO_AUTH);
            }
            State.Gateway g = owned(st, u, req);
            State.Device d = null;
            for (State.Device x : g == null ? new ArrayList<State.Device>() : g.devices) {
                if (x.uuid.equals(str(req, "uuid")) && String.valueOf(x.deviceType).equals(str(req, "type"))) {
                    d = x;
                }
            }
            Map<String, Object> r;
            if (d == null) {
                r = fail(g == null ? "非主用户无法删除设备" : "没有该设备");
                r.put("code", "1");
            } else {
                g.devices.remove(d);
                st.addLog(u.phone, g.name, d.deviceType, "Deletedevice," + d.deviceType);
                r = ok("删除成功");
                r.put("code", "0");
            }
            r.put("desc", r.get("reason"));
            return r;
        });
        s.register("/gw/search_device", req -> {
            State.User u = s.auth(req);
            if (u == null) {
                return fail(NO_AUTH);
            }
            State.Gateway g = owned(st, u, req);
            if (g == null || !g.online) {
                return fail(g == null ? "非主用户无法添加设备" : "网关已离线");
            }
            Search se = new Search();
            se.serial = g.serial;
            String id = UUID.randomUUID().toString();
            searches.put(id, se);
            return ok(id);
        });
        s.register("/gw/is_search_complete", req -> {
            State.User u = s.auth(req);
            if (u == null) {
                return fail(NO_AUTH);
            }
            Search se = searches.get(String.valueOf(str(req, "tempuuid")));
            State.Gateway g = se == null ? null : st.gateways.get(se.serial);
            if (g == null) {
                return fail("没有该搜索");
            }
            ArrayDeque<Integer> q = pressed.computeIfAbsent(g.serial, k -> new ArrayDeque<>());
            if (q.isEmpty() && System.getProperty("standin.autojoin") != null) {
                q.add(Integer.parseInt(System.getProperty("standin.autojoin")));
            }
            // a device whose join button was pressed (or, in a manual run, of type standin.autojoin) joins on the third poll
            if (!se.joined && ++se.polls >= 3 && !q.isEmpty()) {
                int type = q.poll();
                State.Device d = new State.Device();
                d.deviceType = type;
                d.uuid = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                d.name = NAMES[type];
                d.content = CONTENTS[type];
                d.status = "true";
                g.devices.add(d);
                st.addLog(u.phone, g.name, type, "Adddevice," + type);
                se.joined = true;
            }
            return se.joined ? ok("设备已入网") : fail("等待设备入网");
        });
        // a user's avatar (ShareInfoAdapter): a PNG whose colour comes from the image name
        s.register("/app/get_image", req -> {
            BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            int rgb = String.valueOf(str(req, "name")).hashCode() & 0xffffff;
            for (int i = 0; i < 48 * 48; i++) {
                img.setRGB(i % 48, i / 48, rgb);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        });
        s.register("/app/newest_version_gateway", req -> {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("gateway_version_name", NEWEST);
            r.put("gateway_version_info", "1.修复已知问题\n2.提升网关稳定性");
            r.put("gateway_version_code", 20);
            r.put("gateway_address", "/gw/firmware/" + NEWEST);
            return r;
        });
        s.register("/gw/update_gateway", req -> {
            State.User u = s.auth(req);
            if (u == null) {
                return fail(NO_AUTH);
            }
            State.Gateway g = owned(st, u, req);
            if (g == null || !g.online) {
                return fail(g == null ? "非主用户无法升级" : "网关已离线");
            }
            if (NEWEST.equals(g.version)) {
                return fail("已是最新版本");
            }
            upgrades.put(g.serial, new ArrayDeque<>(Arrays.asList("download", "download", "update", "update", "update_success")));
            return ok("开始升级");
        });
        s.register("/gw/upgrade_status", req -> {
            State.User u = s.auth(req);
            if (u == null) {
                return fail(NO_AUTH);
            }
            State.Gateway g = visible(st, u, req);
            ArrayDeque<String> q = g == null ? null : upgrades.get(g.serial);
            if (q == null || q.isEmpty()) {
                return fail("网关空闲");
            }
            if (!g.online) {
                upgrades.remove(g.serial);
                return fail("网关已离线");
            }
            String phase = q.poll();
            if (phase.equals("update_success")) {
                g.version = NEWEST;
                st.addLog(u.phone, g.name, 0, "Gatewayupdatesuccess");
            }
            return ok(phase);
        });
    }

    static State.Gateway visible(State st, State.User u, JsonObject req) {
        State.Gateway g = st.gateways.get(String.valueOf(str(req, "serial")));
        return g != null && (u.phone.equals(g.owner) || g.shared.contains(u.phone)) ? g : null;
    }

    static State.Gateway owned(State st, State.User u, JsonObject req) {
        State.Gateway g = st.gateways.get(String.valueOf(str(req, "serial")));
        return g != null && u.phone.equals(g.owner) ? g : null;
    }

    /**
     * The LAN gateway: answers the app's discovery probe on 127.0.0.1:6789 with {"serialNum":...} of an unbound
     * gateway of State.lan, by unicast to the probe's source. The app's socket is bound to the wildcard address on
     * the same port, so the listener steps aside (closes) while its answer goes out, then listens again. It starts with
     * the first gateway put in the LAN, so runs that never search leave the port alone.
     */
    public static synchronized void startLanGateway(State st) {
        if (lanGateway != null) {
            return;
        }
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    DatagramPacket p = new DatagramPacket(new byte[2048], 2048);
                    try (DatagramSocket in = new DatagramSocket(null)) {
                        in.setReuseAddress(true);
                        in.bind(new InetSocketAddress("127.0.0.1", 6789));
                        in.receive(p);
                    }
                    String probe = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
                    String serial = null;
                    synchronized (st) {
                        if (probe.contains("\"discovery\"") && !st.lan.isEmpty()) {
                            serial = st.lan.keySet().iterator().next();
                        }
                    }
                    if (serial != null) {
                        byte[] b = ("{\"serialNum\":\"" + serial + "\"}").getBytes(StandardCharsets.UTF_8);
                        try (DatagramSocket out = new DatagramSocket()) {
                            out.send(new DatagramPacket(b, b.length, p.getSocketAddress()));
                        }
                    }
                } catch (Exception e) {
                    System.out.println("StandInServer LAN gateway: " + e);
                    return;
                }
            }
        }, "standin-lan");
        t.setDaemon(true);
        t.start();
        lanGateway = t;
    }

    /** Test seeding for every area: an online gateway owned by owner, running the newest firmware. */
    public static State.Gateway addGateway(State st, String owner, String serial, String name) {
        synchronized (st) {
            State.Gateway g = new State.Gateway();
            g.serial = serial;
            g.name = name;
            g.owner = owner;
            g.version = NEWEST;
            if (owner == null) {
                g.version = "1.0";
                st.lan.put(serial, g);
                startLanGateway(st);
            } else {
                st.gateways.put(serial, g);
            }
            return g;
        }
    }

    /** Test seeding: an online device; deviceType is the app's DeviceType code (1 lock, 2 magnetic, 3 switch, 5 gas, 6 HCHO). */
    public static State.Device addDevice(State st, State.Gateway g, int deviceType, String uuid, String name, String content) {
        synchronized (st) {
            State.Device d = new State.Device();
            d.deviceType = deviceType;
            d.uuid = uuid;
            d.name = name;
            d.content = content;
            d.status = "true";
            g.devices.add(d);
            return d;
        }
    }

    /** The user presses a device's join button near the gateway: it joins the gateway's next device search. */
    public static void pressJoinButton(State st, String serial, int deviceType) {
        synchronized (st) {
            pressed.computeIfAbsent(serial, k -> new ArrayDeque<>()).add(deviceType);
        }
    }
}
