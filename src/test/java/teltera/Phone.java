package teltera;

import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.SoftButton;

/**
 * Drives the game in MicroEmulator's headless host as its buttons do: soft-button commands, list
 * selection and key presses. It tracks the mesh cursor, which starts on the centre dot.
 */
class Phone {
    static int column, row;

    /** Starts teltera.Main with in-memory record stores; returns once startApp has returned. */
    static void start() {
        Headless.main(new String[] {"--appclassloader", "system", "teltera.Main"});
        column = 3;
        row = 3;
        await("help screen", () -> "Objetivo".equals(current().getTitle()));
    }

    static Displayable current() {
        return Main.display.getCurrent();
    }

    static DisplayAccess access() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static void await(String what, BooleanSupplier condition) {
        await(what, condition, 3000);
    }

    static void await(String what, BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("waited in vain for " + what + "; showing " + current() + " " + current().getTitle());
            }
            pause(20);
        }
    }

    static void awaitTitle(String title) {
        await(title, () -> title.equals(current().getTitle()));
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The commands that the soft buttons hold now. */
    static java.util.List<Command> softCommands() {
        java.util.List<Command> commands = new ArrayList<>();
        for (Object button : DeviceFactory.getDevice().getSoftButtons()) {
            Command c = ((SoftButton) button).getCommand();
            if (c != null) {
                commands.add(c);
            }
        }
        return commands;
    }

    static java.util.List<String> softLabels() {
        java.util.List<String> labels = new ArrayList<>();
        for (Command c : softCommands()) {
            labels.add(c.getLabel());
        }
        return labels;
    }

    /** Fires the command of the soft button labelled so, on the current screen. */
    static void press(String label) {
        await("soft button " + label, () -> softLabels().contains(label));
        for (Command c : softCommands()) {
            if (c.getLabel().equals(label)) {
                access().commandAction(c, current());
                return;
            }
        }
    }

    /** Picks an item of the current IMPLICIT list. */
    static void choose(String item) {
        List list = (List) current();
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(item)) {
                list.setSelectedIndex(i, true);
                access().commandAction(List.SELECT_COMMAND, list);
                return;
            }
        }
        fail("no item " + item + " in " + list.getTitle());
    }

    static void awaitList(String firstItem) {
        await("list " + firstItem, () -> current() instanceof List && ((List) current()).getString(0).equals(firstItem));
    }

    /** From the help screen to the task screen of the chosen difficulty. */
    static void begin(String difficulty) {
        press("Ok");
        awaitList("Fácil");
        choose(difficulty);
        awaitTitle("Nivel 1-1");
    }

    static MeshScreen board() {
        press("Ok");
        await("board", () -> current() instanceof MeshScreen);
        return (MeshScreen) current();
    }

    static TaskScreen taskScreen(char animation) {
        return taskScreen(animation, 3000);
    }

    static TaskScreen taskScreen(char animation, long ms) {
        await("task screen " + animation, () -> current() instanceof TaskScreen
                && ((TaskScreen) current()).getAnimation() == animation, ms);
        return (TaskScreen) current();
    }

    static void key(int gameAction) {
        int code = ((Canvas) current()).getKeyCode(gameAction);
        access().keyPressed(code);
        access().keyReleased(code);
        pause(200);
    }

    /** Moves the cursor to the dot and fires, for each column, row pair. */
    static void select(int... dots) {
        for (int i = 0; i < dots.length; i += 2) {
            while (column < dots[i]) {
                key(Canvas.RIGHT);
                column++;
            }
            while (column > dots[i]) {
                key(Canvas.LEFT);
                column--;
            }
            while (row < dots[i + 1]) {
                key(Canvas.DOWN);
                row++;
            }
            while (row > dots[i + 1]) {
                key(Canvas.UP);
                row--;
            }
            key(Canvas.FIRE);
        }
    }

    /** Width and height of a rectangle that meets the current task for the dice dealt. */
    static int[] rightShape(TaskManager tasks) {
        byte[] d = tasks.getDices();
        int p = d[0] * d[1];
        switch (tasks.getTaskIndex()) {
            case '0':
                return new int[] {p / 4, p / 4};
            case '1':
                int side = (int) Math.round(Math.sqrt(p));
                return new int[] {side, side};
            case '2':
                int w = (p / 2 - 1) / 2;
                return new int[] {w, p / 2 - w};
            default:
                return new int[] {d[0], d[1]};
        }
    }

    /** Draws the four sides of a w x h rectangle from the top-left dot. */
    static void drawRectangle(int w, int h) {
        select(0, 0, w, 0, w, h, 0, h, 0, 0);
    }

    /** Four lines whose last one does not end on the first corner: the round is lost. */
    static void drawUnclosed() {
        int other = column < 6 ? column + 1 : column - 1, start = column;
        select(start, row, other, row, start, row, other, row, other, row == 6 ? 5 : row + 1);
    }

    /** The records of the score store, best first, as ScoreScreen orders them. */
    static java.util.List<String> records(RecordComparator order) throws Exception {
        RecordStore store = RecordStore.openRecordStore("recordes", true);
        RecordEnumeration e = store.enumerateRecords(null, order, false);
        java.util.List<String> all = new ArrayList<>();
        while (e.hasNextElement()) {
            all.add(new String(e.nextRecord()));
        }
        return all;
    }

    static void addRecords(String... records) throws Exception {
        RecordStore store = RecordStore.openRecordStore("recordes", true);
        for (String r : records) {
            store.addRecord(r.getBytes(), 0, r.length());
        }
    }

    /** True once the game has called notifyDestroyed and the host has moved on. */
    static void assertEnded() {
        await("the game to end", () -> !(MIDletBridge.getCurrentMIDlet() instanceof Main));
    }

    /** A board left running keeps its thread busy: stop it once a test is over. */
    static void stopBoard() {
        if (Main.display != null && current() instanceof MeshScreen) {
            ((MeshScreen) current()).pause();
        }
    }
}
