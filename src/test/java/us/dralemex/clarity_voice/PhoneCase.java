/*
 * Base for the harness tests: every test gets a fresh Phone, and tearDown stops the status server
 * that Phone runs so that the next test can start its own.
 */
package us.dralemex.clarity_voice;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Phone;

@RunWith(RobolectricTestRunner.class)
public abstract class PhoneCase {

    protected Phone phone;

    @Before
    public void setUp() throws Exception {
        phone = new Phone();
    }

    @After
    public void tearDown() {
        phone.statusServer.stop();
    }

    /**
     * Pairs must come as key then value, with String keys; the map keeps insertion order, so
     * extras reach commands and intents in the order given.
     */
    static Map<String, Object> extras(Object... pairs) {
        Map<String, Object> extras = new LinkedHashMap<>();
        for (int index = 0; index < pairs.length; index += 2) extras.put((String) pairs[index], pairs[index + 1]);
        return extras;
    }
}
