import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the MIDlet headless in this JVM, as the emulator does, and drives it with keys. */
final class GameDriver {
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    static BattleShips midlet;

    static BattleShips start(String... options) {
        String[] args = new String[options.length + 2];
        args[0] = "--usesystemclassloader";
        System.arraycopy(options, 0, args, 1, options.length);
        args[args.length - 1] = "BattleShips";
        Headless.main(args);
        waitFor("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != null);
        midlet = (BattleShips) MIDletBridge.getCurrentMIDlet();
        return midlet;
    }

    /** Starts the MIDlet and passes the title screen with a key, as a player does. */
    static MainMenuScreen startAtMenu(String... options) {
        start(options);
        waitFor("the title screen", () -> current() instanceof SplashScreen2);
        press(FIRE);
        waitFor("the main menu", () -> current() instanceof MainMenuScreen);
        return (MainMenuScreen) current();
    }

    static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    static void press(int keyCode) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 90000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Reads a private field of the game's own objects. */
    static Object get(Object target, String name) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static int getInt(Object target, String name) {
        return ((Integer) get(target, name)).intValue();
    }

    static void set(Object target, String name, Object value) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // BattleScreen's states, as its constants number them
    static final int INTRO = 0, DEPLOY = 1, DEPLOY_AIM = 2, DEPLOYED = 3, AIM = 4, FIRING = 5, WIN = 6, LOSE = 9, INFO = 12;

    static int selected(MainMenuScreen menu, int menuState) {
        return ((int[]) get(menu, "selectedIndex"))[menuState];
    }

    /** Moves the highlight of one of the menu's lists to an entry. */
    static void highlight(MainMenuScreen menu, int menuState, int entry) {
        while (selected(menu, menuState) != entry) {
            int before = selected(menu, menuState);
            press(DOWN);
            waitFor("the menu to move", () -> selected(menu, menuState) != before);
        }
    }

    /** From a battle or the main menu: New Game, Classic (0) or Salvo (1), Manual (0) or Auto (1). */
    static BattleScreen newGame(int mode, int setup) {
        if (current() instanceof BattleScreen) {
            press(SOFT_LEFT);
        }
        waitFor("the main menu", () -> current() instanceof MainMenuScreen);
        MainMenuScreen menu = (MainMenuScreen) current();
        highlight(menu, 0, 0);
        press(SOFT_LEFT);
        waitFor("the mode menu", () -> getInt(menu, "menuState") == 2);
        highlight(menu, 2, mode);
        press(SOFT_LEFT);
        waitFor("the setup menu", () -> getInt(menu, "menuState") == 3);
        highlight(menu, 3, setup);
        press(SOFT_LEFT);
        waitFor("the battle", () -> current() instanceof BattleScreen);
        BattleScreen battle = (BattleScreen) current();
        waitForState(battle, setup == 0 ? INTRO : DEPLOYED);
        return battle;
    }

    /** "Move Out!": from the deployed squad to the player's first aim. */
    static void moveOut(BattleScreen battle) {
        press(SOFT_RIGHT);
        waitForState(battle, AIM);
    }

    static Scenario scenario(BattleScreen battle) {
        return (Scenario) get(battle, "scenario");
    }

    static int state(BattleScreen battle) {
        return getInt(battle, "state");
    }

    static void waitForState(BattleScreen battle, int state) {
        waitFor("state " + state, () -> state(battle) == state);
    }

    /** Moves the player's cursor a cell at a time with the arrow keys. */
    static void moveCursor(BattleScreen battle, int row, int col) {
        while (getInt(battle, "cursorRow") != row || getInt(battle, "cursorCol") != col) {
            int r = getInt(battle, "cursorRow");
            int c = getInt(battle, "cursorCol");
            press(r < row ? DOWN : r > row ? UP : c < col ? RIGHT : LEFT);
            waitFor("a cursor step", () -> getInt(battle, "cursorStep") == 0
                    && (getInt(battle, "cursorRow") != r || getInt(battle, "cursorCol") != c));
        }
    }

    /** Aims at a (row, column) cell with the arrow keys and fires. */
    static void fireAt(BattleScreen battle, int[] cell) {
        moveCursor(battle, cell[0], cell[1]);
        press(FIRE);
    }

    /** The (row, column) of the cells a board gives to ship index, or (with -1) to no ship. */
    static java.util.List<int[]> cellsOf(Board board, int index) {
        java.util.List<int[]> cells = new java.util.ArrayList<int[]>();
        for (int row = 0; row < 12; row++) {
            for (int col = 0; col < 10; col++) {
                if (index >= 0 ? board.getCell(row, col) == index : board.getCell(row, col) < 0) {
                    cells.add(new int[] {row, col});
                }
            }
        }
        return cells;
    }
}
