/*
 * The example: plays a file of channel calls against the plugins in a FlutterHost and prints each
 * reply and each call back to Dart. One call a line, "channel method {json args}"; "wait millis"
 * lets async work arrive; "turn land" or "turn port" turns the device; "#" starts a comment.
 * Run it with: mvn -q test -Dtest=PlayCalls -Dcalls=path/to/calls.txt
 */
package app.host;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PlayCalls {
    @Test
    public void play() throws Exception {
        FlutterHost host = new FlutterHost().printingTo(System.out::println);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            String[] parts = line.trim().split("\\s+", 3);
            if (parts[0].isEmpty() || parts[0].startsWith("#")) {
                continue;
            }
            if (parts[0].equals("wait")) {
                host.pump(Long.parseLong(parts[1]));
            } else if (parts[0].equals("turn")) {
                host.turn(parts[1]);
                System.out.println("turned " + parts[1]);
            } else {
                Object args = parts.length > 2 ? fromJson(new JSONObject(parts[2])) : null;
                host.call(parts[0], parts[1], args);
            }
        }
    }

    /** JSON as Flutter's codec hands it to Java: maps, lists, Integer or Long, Double, String. */
    static Object fromJson(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            JSONObject object = (JSONObject) json;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(fromJson(((JSONArray) json).get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
