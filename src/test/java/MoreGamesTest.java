/*
 * Starts the emulator with a JAD that enables the more-games entry, then wraps the emulator in a
 * dynamic proxy so the tests can override app properties and the answer to platformRequest. The
 * first test checks that loadSettings trims values, keeps earlier values when a property is
 * missing or unrecognised, and turns the entry off for "disable". The second walks the entry
 * through a plain request, a failing one, and an exit request with and without ignoreExitRequest.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/**
 * Job 12 with the entry enabled by test/resources/more-games.jad. The emulator's answers to
 * getAppProperty and platformRequest can be set here: the platform then asks the MIDlet to exit,
 * or the request fails.
 */
public class MoreGamesTest {
    static MainMenuScreen menu;
    /**
     * Shared with the proxy: overrides for getAppProperty, the value platformRequest returns or
     * throws, and the last URL that was requested.
     */
    static final Map<String, String> properties = new HashMap<String, String>();
    static Object answer = Boolean.FALSE;
    static String requested;

    @BeforeClass
    public static void startGame() {
        menu = GameDriver.startAtMenu("--propertiesjad", "src/test/resources/more-games.jad");
        MicroEmulator emulator = MIDletBridge.getMicroEmulator();
        // getAppProperty is answered from the map only for keys it holds, and platformRequest
        // never reaches the real emulator; every other call is passed through to the saved
        // original.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
                new Class[] {MicroEmulator.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getAppProperty") && properties.containsKey(args[0])) {
                        return properties.get(args[0]);
                    }
                    if (method.getName().equals("platformRequest")) {
                        requested = (String) args[0];
                        if (answer instanceof RuntimeException) {
                            throw (RuntimeException) answer;
                        }
                        return answer;
                    }
                    return method.invoke(emulator, args);
                }));
    }

    static void load(String url, String label, String ignore) {
        // A null value still leaves its key in the map, so the proxy answers null, which acts as a
        // missing property instead of falling back to the JAD.
        properties.put("Sprite-GMG-URL", url);
        properties.put("Sprite-GMG-Label", label);
        properties.put("Sprite-GMG-IgnoreExitRequest", ignore);
        AppConfig.loadSettings(GameDriver.midlet);
    }

    @Test
    public void loadSettingsReadsUrlLabelAndExitRequestRules() {
        try {
            // Spaces are trimmed from all three values, and "TRUE " counts as true.
            load(" http://localhost/other ", "  Other Games ", "TRUE ");
            assertTrue(AppConfig.gmgEnabled);
            assertEquals("http://localhost/other", AppConfig.gmgUrl);
            assertEquals("Other Games", AppConfig.gmgLabel);
            assertTrue(AppConfig.ignoreExitRequest);
            load(null, null, "maybe");   // missing, and a value that is neither true nor false: kept
            assertTrue(AppConfig.gmgEnabled);
            assertEquals("Other Games", AppConfig.gmgLabel);
            assertTrue(AppConfig.ignoreExitRequest);
            // The URL "disable" turns the entry off.
            load("disable", null, "false");
            assertFalse(AppConfig.gmgEnabled);
            assertFalse(AppConfig.ignoreExitRequest);
        } finally {
            // Clearing the overrides and loading again restores the JAD's values for the next
            // test.
            properties.clear();
            AppConfig.loadSettings(GameDriver.midlet);   // back to the JAD's values
        }
    }

    @Test
    public void theEntryOpensTheUrlShowsErrorsAndTheExitScreenWhenAsked() {
        // The label comes from the JAD; entry 3 follows Sound at entry 2.
        assertEquals("More Fun", AppConfig.gmgLabel);
        GameDriver.highlight(menu, 0, 2);
        GameDriver.press(GameDriver.DOWN);   // not skipped now
        GameDriver.waitFor("the more-games entry", () -> GameDriver.selected(menu, 0) == 3);

        GameDriver.press(GameDriver.SOFT_LEFT);   // the platform opens it and asks nothing
        GameDriver.waitFor("the request", () -> requested != null);
        assertEquals("http://localhost/more-games", requested);

        // A request that throws must open the Connection Error box, which OK closes.
        answer = new RuntimeException("no connection");
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the Connection Error box", () -> GameDriver.get(menu, "showingError") == Boolean.TRUE);
        GameDriver.press(GameDriver.SOFT_RIGHT);   // OK
        GameDriver.waitFor("the box to close", () -> GameDriver.get(menu, "showingError") == Boolean.FALSE);

        // A true answer means the platform asks the MIDlet to exit; while ignoreExitRequest is
        // set, the menu must still be showing 300 ms after the request.
        answer = Boolean.TRUE;   // the platform asks the MIDlet to exit
        AppConfig.ignoreExitRequest = true;
        requested = null;
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the second request", () -> requested != null);
        GameDriver.sleep(300);
        assertSame(menu, GameDriver.current());
        // With the flag cleared, the same answer opens the exit screen, which ends the MIDlet on
        // its own after more than 4500 ms.
        AppConfig.ignoreExitRequest = false;
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the exit screen", () -> GameDriver.current() instanceof SplashScreen);
        long shown = System.currentTimeMillis();
        GameDriver.waitFor("the exit screen's five seconds", () -> ExitTest.destroyed(GameDriver.midlet));
        assertTrue(System.currentTimeMillis() - shown > 4500);
    }
}
