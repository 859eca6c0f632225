// Stand-in server: the paths of the scene area (filled by that area). Not the real server.
package standin;

public class SceneEndpoints {

    static void register(StandInServer s, State st) {
    }
}
