// Stand-in server: the paths of the lock area (filled by that area). Not the real server.
package standin;

public class LockEndpoints {

    static void register(StandInServer s, State st) {
    }
}
