// Stand-in server: the paths of the gateway area, and the LAN gateway's part (discovery answer, a device joining,
// the firmware upgrade phases). Not the real server.
package standin;

public class GatewayEndpoints {

    static void register(StandInServer s, State st) {
    }

    /** Test seeding for every area: an online gateway owned by owner (version "1.0"). */
    public static State.Gateway addGateway(State st, String owner, String serial, String name) {
        synchronized (st) {
            State.Gateway g = new State.Gateway();
            g.serial = serial;
            g.name = name;
            g.owner = owner;
            g.version = "1.0";
            st.gateways.put(serial, g);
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
}
