// Stand-in server: the paths of the lock area (not the real server). It also plays the gateway's part for the lock:
// one RSA key pair per gateway (/gw/gateway_rsa gives the public half), the RSA fields are decrypted with the private
// half and the manager password and PINs are checked against the lock's state kept here; actions append to the
// device log with the codes LockLogParseUtil reads.
package standin;

import com.dorvilin.lavo.util.KeyValue2MapUtil;
import com.google.gson.JsonObject;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;

public class LockEndpoints {

    public static class Valid {
        public String id, name, pin;
        public int index;
    }

    public static class Temp {
        public String id, name, pin, start, end;
        public int mode;
    }

    /** Gson writes it as the app's LockTempLogDetailResult. */
    public static class TempLog {
        public String name, end;
        public int mode;
    }

    /** Gson writes it as the app's LockFingerLineInfo. */
    public static class Finger {
        public String fpId, subLockUuid, fpName;
        public int fpIndex, fpBlock;
    }

    /** Gson writes it as the app's LockCardLineInfo. */
    public static class Card {
        public String cardId, subLockUuid, cardName;
        public int cardIndex, labelId;
    }

    /** One lock: its capabilities and state, the passwords it holds, the fingerprints and cards enrolled on it. */
    public static class Lock {
        public String serial, uuid, version = "1.0";
        public String remote_unlock = "true", sup_code = "true", sup_fp = "true", sup_card = "true";
        public String safe_status = "false", power = "normal";
        public String managerPwd = "123456";
        public int keynum = 5;
        public String fpKeynum = "100";
        public final Map<Integer, Valid> valids = new TreeMap<>();
        public Temp temp;
        public final List<TempLog> tempLogs = new ArrayList<>();
        public final List<Finger> fingers = new ArrayList<>();
        public final List<Card> cards = new ArrayList<>();
    }

    static final Map<String, KeyPair> keys = new LinkedHashMap<>();
    static final Map<String, Lock> locks = new LinkedHashMap<>();
    static int nextId = 1;
    static final String FMT = "yyyy-MM-dd HH:mm:ss";

    /** Test seeding: a lock (device type 1) on the gateway, with the default state above. */
    public static Lock addLock(State st, State.Gateway g, String uuid, String name) {
        synchronized (st) {
            GatewayEndpoints.addDevice(st, g, 1, uuid, name, "");
            return lock(g, uuid);
        }
    }

    /** The lock's state, made on first use for any lock device (it stands in for what the lock reports). */
    static Lock lock(State.Gateway g, String uuid) {
        String key = g.serial + "/" + uuid;
        Lock l = locks.get(key);
        if (l == null) {
            l = new Lock();
            l.serial = g.serial;
            l.uuid = uuid;
            for (int i = 1; i <= 2; i++) {
                Finger f = new Finger();
                f.fpId = String.valueOf(nextId++);
                f.subLockUuid = uuid;
                f.fpIndex = i;
                f.fpName = "未命名";
                l.fingers.add(f);
                Card c = new Card();
                c.cardId = String.valueOf(nextId++);
                c.subLockUuid = uuid;
                c.cardIndex = i;
                c.cardName = "未命名";
                l.cards.add(c);
            }
            locks.put(key, l);
            System.out.println("StandInServer lock " + uuid + " of " + g.serial + ": 管理者密码 " + l.managerPwd);
        }
        return l;
    }

    static KeyPair keyPair(String serial) throws Exception {
        KeyPair kp = keys.get(serial);
        if (kp == null) {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
            kpg.initialize(2048);
            kp = kpg.generateKeyPair();
            keys.put(serial, kp);
        }
        return kp;
    }

    /** The gateway's half of the RSA flow: base64 PKCS#1 ciphertext -> the "k=v&k=v" fields. */
    public static Map<String, String> decrypt(String serial, String rsa) throws Exception {
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.DECRYPT_MODE, keyPair(serial).getPrivate());
        try {
            return KeyValue2MapUtil.getMap(new String(c.doFinal(Base64.getMimeDecoder().decode(rsa)), "UTF-8"));
        } catch (RuntimeException | java.security.GeneralSecurityException e) {
            return new LinkedHashMap<>(); // not made with this gateway's key: no field checks out
        }
    }

    static void log(State st, Lock l, String desc) {
        SubDeviceEndpoints.addLog(st, st.gateways.get(l.serial), device(st, l), new Date(), desc);
    }

    /** The gateway the user may use (owner or shared), or null. */
    static State.Gateway gateway(State st, State.User u, String serial) {
        State.Gateway g = serial == null ? null : st.gateways.get(serial);
        return g != null && (u.phone.equals(g.owner) || g.shared.contains(u.phone)) ? g : null;
    }

    /** The lock named by the request's serial and uuid, if the user may use it. */
    static Lock lockOf(State st, State.User u, JsonObject req) {
        State.Gateway g = gateway(st, u, StandInServer.str(req, "serial"));
        String uuid = StandInServer.str(req, "uuid");
        if (g != null) {
            for (State.Device d : g.devices) {
                if (d.uuid.equals(uuid) && d.deviceType == 1) {
                    return lock(g, uuid);
                }
            }
        }
        return null;
    }

    static State.Device device(State st, Lock l) {
        for (State.Device d : st.gateways.get(l.serial).devices) {
            if (d.uuid.equals(l.uuid)) {
                return d;
            }
        }
        return null;
    }

    /** A lock by uuid alone among the user's gateways (the fingerprint and card lists send no serial). */
    static Lock lockByUuid(State st, State.User u, String uuid) {
        for (State.Gateway g : st.gatewaysOf(u.phone)) {
            for (State.Device d : g.devices) {
                if (d.uuid.equals(uuid) && d.deviceType == 1) {
                    return lock(g, uuid);
                }
            }
        }
        return null;
    }

    interface LockHandler {
        Object handle(JsonObject req, State.User u, Lock l) throws Exception;
    }

    /** Registers a path whose request names a lock the user may use; owner: only the gateway's owner. */
    static void on(StandInServer s, State st, String path, boolean owner, LockHandler h) {
        s.register(path, req -> {
            State.User u = s.auth(req);
            if (u == null) {
                return StandInServer.fail(StandInServer.NO_AUTH);
            }
            Lock l = lockOf(st, u, req);
            if (l == null) {
                return StandInServer.fail("设备不存在");
            }
            if (owner && !u.phone.equals(st.gateways.get(l.serial).owner)) {
                return StandInServer.fail("非主用户无法使用");
            }
            return h.handle(req, u, l);
        });
    }

    static boolean expired(Temp t) throws Exception {
        return new SimpleDateFormat(FMT).parse(t.end).getTime() < System.currentTimeMillis();
    }

    static void register(StandInServer s, State st) {
        s.register("/gw/gateway_rsa", req -> {
            State.User u = s.auth(req);
            if (u == null) {
                return StandInServer.fail(StandInServer.NO_AUTH);
            }
            State.Gateway g = gateway(st, u, StandInServer.str(req, "serial"));
            if (g == null) {
                return StandInServer.fail("网关不存在");
            }
            if (!g.online) {
                return StandInServer.fail("网关不在线");
            }
            Map<String, Object> m = StandInServer.ok("");
            m.put("rsa", Base64.getEncoder().encodeToString(keyPair(g.serial).getPublic().getEncoded()));
            return m;
        });
        on(s, st, "/sub/lock_status", false, (req, u, l) -> {
            Map<String, Object> m = StandInServer.ok("");
            m.put("uuid", l.uuid);
            m.put("name", device(st, l).name);
            m.put("version", l.version);
            m.put("safe_status", l.safe_status);
            m.put("power", l.power);
            m.put("sup_code", l.sup_code);
            m.put("sup_fp", l.sup_fp);
            m.put("sup_card", l.sup_card);
            m.put("remote_unlock", l.remote_unlock);
            return m;
        });
        on(s, st, "/sub/lock_modify_name", false, (req, u, l) -> {
            String name = StandInServer.str(req, "name");
            if (name == null || name.trim().isEmpty()) {
                return StandInServer.fail("名称不能为空");
            }
            device(st, l).name = name;
            return StandInServer.ok("");
        });
        on(s, st, "/sub/send_operate", false, (req, u, l) -> {
            Map<String, Object> m;
            if (!"Unlock".equals(StandInServer.str(req, "operate"))) {
                m = StandInServer.fail("不支持的操作");
            } else if (!"true".equals(l.remote_unlock)) {
                m = StandInServer.fail("未开启远程开锁功能");
            } else {
                String pin = decrypt(l.serial, StandInServer.str(req, "param")).get("pwd");
                String who = null;
                if (l.managerPwd.equals(pin)) {
                    who = "";
                }
                for (Valid v : l.valids.values()) {
                    if (v.pin.equals(pin)) {
                        who = String.format(",%03d号密码", v.index);
                    }
                }
                if (who == null && l.temp != null && l.temp.pin.equals(pin) && !expired(l.temp)) {
                    who = ",临时密码";
                    TempLog t = new TempLog();
                    t.name = l.temp.name;
                    t.end = l.temp.end;
                    t.mode = l.temp.mode;
                    l.tempLogs.add(0, t);
                    if (l.temp.mode == 1) {
                        l.temp = null;
                    }
                }
                log(st, l, who == null ? "remotefail" : "remoteopen" + who);
                if (who != null) {
                    SceneEndpoints.trigger(st, l.serial, l.uuid, "on", "");
                }
                m = who == null ? StandInServer.fail("开锁密码错误") : StandInServer.ok("");
            }
            m.put("code", "success".equals(m.get("state")) ? "0" : "1");
            m.put("desc", m.get("reason"));
            return m;
        });
        on(s, st, "/sub/lock_get_temp", false, (req, u, l) -> {
            if (l.temp != null && expired(l.temp)) {
                l.temp = null;
            }
            Map<String, Object> m = StandInServer.ok("");
            m.put("id", l.temp == null ? "-1" : l.temp.id);
            if (l.temp != null) {
                m.put("name", l.temp.name);
                m.put("end", l.temp.end);
                m.put("mode", l.temp.mode);
            }
            return m;
        });
        LockHandler setTemp = (req, u, l) -> {
            Map<String, String> p = decrypt(l.serial, StandInServer.str(req, "rsa"));
            if (!l.managerPwd.equals(p.get("managerpwd"))) {
                return StandInServer.fail("管理者密码错误");
            }
            String pin = p.get("newpwd");
            if (pin == null || !pin.matches("[0-9]{4,16}")) {
                return StandInServer.fail("密码为4-16位");
            }
            boolean reset = l.temp != null;
            Temp t = new Temp();
            t.id = String.valueOf(nextId++);
            t.name = StandInServer.str(req, "name");
            t.pin = pin;
            t.start = p.get("starttime");
            t.end = p.get("endtime");
            t.mode = Integer.parseInt(p.get("times"));
            l.temp = t;
            log(st, l, (reset ? "changevalid," : "addvalid,") + 255);
            return StandInServer.ok("");
        };
        on(s, st, "/sub/lock_create_temp", true, (req, u, l) -> {
            if (l.temp != null && !expired(l.temp)) {
                return StandInServer.fail("临时密码已存在");
            }
            l.temp = null;
            return setTemp.handle(req, u, l);
        });
        on(s, st, "/sub/lock_reset_temp", true, setTemp);
        on(s, st, "/sub/lock_delete_temp", true, (req, u, l) -> {
            Map<String, String> p = decrypt(l.serial, StandInServer.str(req, "rsa"));
            if (!l.managerPwd.equals(p.get("managerpwd"))) {
                return StandInServer.fail("管理者密码错误");
            }
            if (l.temp == null || !l.temp.id.equals(StandInServer.str(req, "id"))) {
                return StandInServer.fail("临时密码不存在");
            }
            l.temp = null;
            log(st, l, "deletevalid,255");
            return StandInServer.ok("");
        });
        on(s, st, "/sub/lock_get_temp_his", false, (req, u, l) -> {
            Map<String, Object> m = StandInServer.ok("");
            m.put("temps", l.tempLogs);
            return m;
        });
        on(s, st, "/sub/lock_delete_temp_his", true, (req, u, l) -> {
            l.tempLogs.clear();
            return StandInServer.ok("");
        });
        on(s, st, "/sub/lock_get_valids", false, (req, u, l) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Valid v : l.valids.values()) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", v.id);
                m.put("index", v.index);
                m.put("name", v.name);
                list.add(m);
            }
            Map<String, Object> m = StandInServer.ok("");
            m.put("keynum", l.keynum);
            m.put("valids", list);
            return m;
        });
        LockHandler setValid = (req, u, l) -> {
            Map<String, String> p = decrypt(l.serial, StandInServer.str(req, "rsa"));
            if (!l.managerPwd.equals(p.get("managerpwd"))) {
                return StandInServer.fail("管理者密码错误");
            }
            int index = Integer.parseInt(p.get("group"));
            String pin = p.get("newpwd");
            if (index < 1 || index > l.keynum) {
                return StandInServer.fail("密码位不存在");
            }
            if (pin == null || !pin.matches("[0-9]{4,16}")) {
                return StandInServer.fail("密码为4-16位");
            }
            Valid v = l.valids.get(index);
            boolean create = v == null;
            if (create) {
                v = new Valid();
                v.id = String.valueOf(nextId++);
                v.index = index;
                v.name = StandInServer.str(req, "name");
                l.valids.put(index, v);
            }
            v.pin = pin;
            // LockLogParseUtil: "addvalid,002号" -> 002号密码设置成功, "changevalid,2" -> 002号密码修改成功
            log(st, l, create ? String.format("addvalid,%03d号", index) : "changevalid," + index);
            return StandInServer.ok("");
        };
        on(s, st, "/sub/lock_create_valid", true, (req, u, l) -> l.valids.containsKey(req.get("index").getAsInt())
                ? StandInServer.fail("该密码位已有密码") : setValid.handle(req, u, l));
        on(s, st, "/sub/lock_reset_valid", true, (req, u, l) -> !l.valids.containsKey(req.get("index").getAsInt())
                ? StandInServer.fail("该密码位没有密码") : setValid.handle(req, u, l));
        on(s, st, "/sub/lock_delete_valid", true, (req, u, l) -> {
            Map<String, String> p = decrypt(l.serial, StandInServer.str(req, "rsa"));
            if (!l.managerPwd.equals(p.get("managerpwd"))) {
                return StandInServer.fail("管理者密码错误");
            }
            int index = Integer.parseInt(p.get("group"));
            if (l.valids.remove(index) == null) {
                return StandInServer.fail("该密码位没有密码");
            }
            log(st, l, String.format("deletevalid,%03d号", index));
            return StandInServer.ok("");
        });
        on(s, st, "/sub/lock_modify_valid_name", true, (req, u, l) -> {
            Valid v = l.valids.get(req.get("index").getAsInt());
            if (v == null) {
                return StandInServer.fail("该密码位没有密码");
            }
            v.name = StandInServer.str(req, "name");
            return StandInServer.ok("");
        });
        s.register("/sub/lock_get_fingerprint", req -> {
            State.User u = s.auth(req);
            if (u == null) {
                return StandInServer.fail(StandInServer.NO_AUTH);
            }
            Lock l = lockByUuid(st, u, StandInServer.str(req, "uuid"));
            if (l == null) {
                return StandInServer.fail("设备不存在");
            }
            Map<String, Object> m = StandInServer.ok("");
            m.put("keynum", l.fpKeynum);
            m.put("fingerprints", l.fingers);
            return m;
        });
        s.register("/sub/lock_get_card", req -> {
            State.User u = s.auth(req);
            if (u == null) {
                return StandInServer.fail(StandInServer.NO_AUTH);
            }
            Lock l = lockByUuid(st, u, StandInServer.str(req, "uuid"));
            if (l == null) {
                return StandInServer.fail("设备不存在");
            }
            Map<String, Object> m = StandInServer.ok("");
            m.put("cards", l.cards);
            return m;
        });
        s.register("/sub/lock_modify_fingerprint_label", req -> relabel(s, st, req, true));
        s.register("/sub/lock_modify_card_label", req -> relabel(s, st, req, false));
    }

    /** Renames the fingerprint or card with the request's id on a lock of the request's gateway (owner only). */
    static Object relabel(StandInServer s, State st, JsonObject req, boolean finger) {
        State.User u = s.auth(req);
        if (u == null) {
            return StandInServer.fail(StandInServer.NO_AUTH);
        }
        String serial = StandInServer.str(req, "serial"), id = StandInServer.str(req, "id"), name = StandInServer.str(req, "name");
        State.Gateway g = gateway(st, u, serial);
        if (g == null || !u.phone.equals(g.owner)) {
            return StandInServer.fail("非主用户无法使用");
        }
        if (name == null || name.isEmpty()) {
            return StandInServer.fail("备注不能为空");
        }
        for (Lock l : locks.values()) {
            if (l.serial.equals(serial)) {
                for (Finger f : finger ? l.fingers : new ArrayList<Finger>()) {
                    if (f.fpId.equals(id)) {
                        f.fpName = name;
                        return StandInServer.ok("");
                    }
                }
                for (Card c : finger ? new ArrayList<Card>() : l.cards) {
                    if (c.cardId.equals(id)) {
                        c.cardName = name;
                        return StandInServer.ok("");
                    }
                }
            }
        }
        return StandInServer.fail(finger ? "指纹不存在" : "门卡不存在");
    }
}
