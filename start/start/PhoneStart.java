// The start: runs the app under Robolectric as a phone would, then the steps file named by $STEPS, a step
// a line, printing what the app shows after each. Steps ("|" separates the extras or arguments, each
// key=value, key:int=value or key:bool=value; $STATUS_URL stands for the stand-in status server):
//   push | EXTRAS                          a push broadcast to IncomingCallPushReceiver
//   command ACTION | EXTRAS                a command broadcast to IncomingRingingCommandReceiver
//   call CHANNEL METHOD | ARGUMENTS        a Dart-side call on MainActivity's method channel
//   status CALL_ID | JSON                  what the status server answers for the call
//   wait SECONDS                           lets time pass on the main looper
package start;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric's runner builds the Android environment, so the steps run as a JUnit test that main
 * launches in this JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneStart {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(PhoneStart.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        // Exit code 1 when the test failed, after each failure's trace went to stderr.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Phone phone = new Phone();
        System.out.println("> start: MainActivity created\n" + phone.report());
        // An unset STEPS makes Paths.get throw NullPointerException before any step runs.
        for (String line : Files.readAllLines(Paths.get(System.getenv("STEPS")))) {
            if (line.isBlank() || line.startsWith("#")) continue;
            // The url is substituted before splitting, so it can sit in extras or status JSON;
            // only a bar with one space on each side separates parts.
            String[] parts = line.replace("$STATUS_URL", phone.statusServer.url()).split(" \\| ");
            // For "call ch m | a=1", words is [call, ch, m] and parts[1] is "a=1".
            String[] words = parts[0].trim().split(" +");
            switch (words[0]) {
                case "push": phone.push(values(parts)); break;
                case "command": phone.command(words[1], values(parts)); break;
                case "call":
                    // A call also prints the reply word, so it prints its own report and skips the
                    // shared one.
                    System.out.println("> " + line + "\n  reply: " + phone.call(words[1], words[2], values(parts)).reply);
                    System.out.print(phone.report());
                    continue;
                // Only parts[1] is kept, unparsed; a later status for the same call replaces it.
                case "status": phone.statusServer.statuses.put(words[1], parts[1]); break;
                case "wait": phone.pass(Long.parseLong(words[1])); break;
                default: throw new IllegalArgumentException("Unknown step: " + line);
            }
            System.out.println("> " + line + "\n" + phone.report());
        }
        phone.statusServer.stop();
    }

    private static Map<String, Object> values(String[] parts) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (int index = 1; index < parts.length; index++) {
            // Limit 2 keeps later = signs in the value; a part with no = throws at pair[1].
            String[] pair = parts[index].split("=", 2);
            String key = pair[0].trim();
            // Typed values are trimmed and parsed, so "n:int= 3" gives key n with 3, a bad number
            // throws, and any bool other than true, ignoring case, is false; plain strings keep
            // their spaces.
            if (key.endsWith(":int")) values.put(key.substring(0, key.length() - 4), Integer.parseInt(pair[1].trim()));
            else if (key.endsWith(":bool")) values.put(key.substring(0, key.length() - 5), Boolean.parseBoolean(pair[1].trim()));
            else values.put(key, pair[1]);
        }
        return values;
    }
}
