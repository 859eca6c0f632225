// Stand-in server: the paths of the subdevice area (filled by that area). Not the real server.
package standin;

public class SubDeviceEndpoints {

    static void register(StandInServer s, State st) {
    }
}
