// Stand-in server: the paths of the user area (filled by that area). Not the real server.
package standin;

public class UserEndpoints {

    static void register(StandInServer s, State st) {
    }
}
