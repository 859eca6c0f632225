// Stand-in server: the paths of the user area (filled by that area). Not the real server.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

public class UserEndpoints {

    static void register(StandInServer s, State st) {
        // push tags: the uuids of the devices on the user's own and shared gateways
        s.register("/user/get_sub_tag", req -> {
            State.User u = s.auth(req);
            if (u == null) {
                return fail(StandInServer.NO_AUTH);
            }
            List<String> tags = new ArrayList<>();
            for (State.Gateway g : st.gatewaysOf(u.phone)) {
                for (State.Device d : g.devices) {
                    tags.add(d.uuid);
                }
            }
            Map<String, Object> m = ok("");
            m.put("tags", tags);
            return m;
        });
    }
}
