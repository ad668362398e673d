/*
 * Plays the game end to end in the headless host through the Phone helpers: each test starts the
 * game, walks menus by soft-button labels and list items, draws shapes on the board with key
 * presses, and checks screens, titles and the TaskManager held by Main. The tests share static
 * state in Phone (the tracked cursor) and in Main (display, taskManager), so each one calls start
 * before any other step. The one exception is startShowsSplashThenHelp, which runs start on its
 * own thread. winTask, loseToNameScreen and scoreTable chain the common sequences, and each await
 * polls because the host changes screens asynchronously.
 */
package teltera;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static teltera.Phone.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Each job of the game, played in the headless host as a player plays it. */
public class GameTest {

    /**
     * Runs after every test, even a failed one, so that a board still on screen does not keep its
     * thread running into the next test.
     */
    @After
    public void stopTheBoard() {
        stopBoard();
    }

    /** Plays a square or rectangle that meets the task, then Ok, Ok back to the board. */
    private static void winTask() {
        // rightShape derives the width and height from the dice dealt and the task index, so the
        // win holds whatever dice were rolled.
        int[] shape = rightShape(Main.taskManager);
        drawRectangle(shape[0], shape[1]);
        taskScreen('H');
        press("Ok");
        // Ok on the won screen leads to the next task's screen, animation 'T', whose Ok leads back
        // to the board.
        taskScreen('T');
        board();
    }

    /** Loses the round and leads on from the sad screen to the name screen. */
    private static TextBox loseToNameScreen() {
        drawUnclosed();
        taskScreen('S');
        press("Ok");
        // The name screen is a TextBox, and it appears only after the host has processed the Ok,
        // hence the wait.
        await("name screen", () -> current() instanceof TextBox);
        return (TextBox) current();
    }

    private static ScoreScreen scoreTable() {
        await("score table", () -> current() instanceof ScoreScreen);
        return (ScoreScreen) current();
    }

    @Test
    public void startShowsSplashThenHelp() throws Exception {
        // start blocks until the help screen appears. Running it on another thread lets this
        // thread see the splash first; join then makes sure help has been reached.
        Thread host = new Thread(Phone::start);
        host.start();
        // Main.display is checked first because current() dereferences it.
        await("splash", () -> Main.display != null && current() instanceof SplashScreen);
        host.join();
        awaitTitle("Objetivo");
        press("Mais");
        awaitTitle("Controles");
        press("Voltar");
        awaitTitle("Objetivo");
        press("Ok");
        awaitList("Fácil");
    }

    @Test
    public void difficultySetsBaseTimeAndDealsDice() {
        String[] difficulties = {"Fácil", "Médio", "Difícil"};
        // The easy level gives -1, the untimed case; 46 and 31 are the same bases that
        // TaskManagerTest uses for normal and hard time.
        int[] baseTimes = {-1, 46, 31};
        for (int i = 0; i < 3; i++) {
            start();
            begin(difficulties[i]);
            assertEquals(baseTimes[i], Main.taskManager.getBaseTime());
            byte[] dice = Main.taskManager.getDices();
            assertTrue(dice[0] >= 1 && dice[0] <= 6 && dice[1] >= 1 && dice[1] <= 6);
            // The product must be a multiple of 4 so that task 0's square has a whole side; for
            // example, dice 2 and 6 give 12 and a side of 3.
            assertEquals("task 0 asks for a perimeter of 4 sides", 0, dice[0] * dice[1] % 4);
        }

        // a task screen painted before the host has given it a size fills the whole screen
        TaskScreen task = new TaskScreen();
        task.start();
        Image image = Image.createImage(task.getWidth(), task.getHeight());
        Graphics g = image.getGraphics();
        // The image is filled black first, so a white corner proves that paint covered the full
        // height and width.
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, task.getWidth(), task.getHeight());
        task.paint(g);
        int[] corner = new int[1];
        // Reads the bottom-right pixel; the mask drops the alpha byte before the comparison.
        image.getRGB(corner, 0, 1, task.getWidth() - 1, task.getHeight() - 1, 1, 1);
        assertEquals(0xffffff, corner[0] & 0xffffff);
    }

    @Test
    public void boardMovesCursorWithinEdgesAndMakesLines() throws Exception {
        start();
        begin("Fácil");
        board();
        // The cursor starts on the centre dot (3, 3). Three LEFT presses reach column 0, and the
        // fourth must be ignored at the edge. These raw keys bypass select, so Phone.column and
        // row go stale; do not call select later in this test.
        for (int i = 0; i < 4; i++) {
            key(Canvas.LEFT);
        }
        key(Canvas.FIRE);
        for (int i = 0; i < 4; i++) {
            key(Canvas.UP);
        }
        key(Canvas.FIRE);
        // Seven diagonal steps from (0, 0) stop at the corner (6, 6), which shows the mesh runs
        // from 0 to 6 in both directions.
        for (int i = 0; i < 7; i++) {
            key(Canvas.RIGHT);
            key(Canvas.DOWN);
        }
        key(Canvas.FIRE);
        // Three points were fired, at (0,3), (0,0) and (6,6); the fourth slot stays -1, -1.
        assertArrayEquals(new byte[] {0, 3, 0, 0, 6, 6, -1, -1}, Main.taskManager.getPoints());

        // the platform pauses and resumes the game: the board and its points are kept
        MeshScreen mesh = (MeshScreen) current();
        // The lifecycle calls go through MIDletBridge, as the platform would make them.
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        assertSame(mesh, current());
        assertArrayEquals(new byte[] {0, 3, 0, 0, 6, 6, -1, -1}, Main.taskManager.getPoints());
    }

    @Test
    public void completedTasksScoreAndLeadToTheNextTaskAndLevel() {
        start();
        begin("Fácil");
        MeshScreen mesh = board();
        // Four won tasks at level 1: the titles go Nivel 1-2, 1-3 and 1-4, and the fourth win
        // leads to Nivel 2-1.
        for (int task = 0; task < 4; task++) {
            int[] shape = rightShape(Main.taskManager);
            drawRectangle(shape[0], shape[1]);
            taskScreen('H');
            if (task == 0) {
                assertEquals("level 1 x 1 + 1 for task 0 without time", 2, mesh.getScore());
            }
            assertEquals(task < 3 ? "Nivel 1-" + (task + 2) : "Nivel 2-1", current().getTitle());
            press("Ok");
            taskScreen('T');
            board();
        }
    }

    @Test
    public void wrongShapeOrTimeOutLoses() {
        start();
        begin("Fácil");
        board();
        int[] shape = rightShape(Main.taskManager);
        // One dot wider breaks the task, except at width 6, the mesh edge, where 5 is used
        // instead.
        drawRectangle(shape[0] == 6 ? 5 : shape[0] + 1, shape[1]);
        assertEquals("Você perdeu.", taskScreen('S').getTitle());
        press("Ok");
        await("name screen", () -> current() instanceof TextBox);

        start();
        begin("Difícil");
        board();
        // Nothing is drawn on hard, so the round ends only when its timer runs out; hence the
        // 30000 ms wait instead of the default 3000.
        assertEquals("Você perdeu.", taskScreen('S', 30000).getTitle());
    }

    @Test
    public void boardFailsMixedSlantsAndUnclosedShapes() {
        start();
        begin("Fácil");
        board();
        int side = rightShape(Main.taskManager)[0];
        // the square's corners, but the second line is a diagonal after a straight first line
        select(0, 0, side, 0, 0, side, side, side, 0, 0);
        taskScreen('S');

        start();
        begin("Fácil");
        board();
        side = rightShape(Main.taskManager)[0];
        // the square's corners, but the fourth line goes back to the third corner
        select(0, 0, side, 0, side, side, 0, side, side, side);
        taskScreen('S');
    }

    @Test
    public void topScoresAreRecordedAndOthersOnlyShown() throws Exception {
        start();
        // Records are stored as name-score strings; three are enough to fill the table.
        addRecords("ana-5", "bia-3", "caio-1");
        begin("Fácil");
        board();
        winTask();
        TextBox name = loseToNameScreen();
        // The name box takes at most 8 characters.
        assertEquals(8, name.getMaxSize());
        name.setString("Zeca");
        press("Ok");
        // Zeca's 2 from the won task beats caio-1, which drops out; the name is stored in lower
        // case.
        assertEquals(asList("ana-5", "bia-3", "zeca-2"), records(scoreTable()));

        press("Menu");
        awaitList("Iniciar Jogo");
        choose("Iniciar Jogo");
        awaitList("Fácil");
        choose("Fácil");
        awaitTitle("Nivel 1-1");
        board();
        // The second round starts at score 0, which does not beat the lowest record of 2, so Ok
        // goes straight to the unchanged table with no name screen.
        drawUnclosed();
        taskScreen('S');
        press("Ok");
        assertEquals(asList("ana-5", "bia-3", "zeca-2"), records(scoreTable()));

        // After a fresh start, even a score of 0 reaches the name screen. Sair there ends the game
        // without showing the table.
        start();
        begin("Fácil");
        board();
        loseToNameScreen();
        press("Sair");
        assertEnded();
    }

    @Test
    public void mainMenuShowsLastTaskAboutAndStartsOver() {
        start();
        begin("Fácil");
        board();
        winTask();
        loseToNameScreen();
        press("Ok");
        scoreTable();
        press("Menu");
        awaitList("Iniciar Jogo");

        // The last task is shown as a 'T' screen whose only soft button is Menu.
        choose("Ver última tarefa");
        taskScreen('T');
        await("Menu only", () -> softLabels().equals(singletonList("Menu")));
        press("Menu");
        awaitList("Iniciar Jogo");

        choose("Sobre");
        awaitTitle("Sobre");
        press("Voltar");
        awaitList("Iniciar Jogo");

        choose("Iniciar Jogo");
        awaitList("Fácil");
        // Starting over resets the level to 1 and the task to '0' before a difficulty is chosen,
        // and the new board's score is 0.
        assertEquals(1, Main.taskManager.getLevel());
        assertEquals('0', Main.taskManager.getTaskIndex());
        choose("Fácil");
        awaitTitle("Nivel 1-1");
        assertEquals(0, board().getScore());

        loseToNameScreen();
        press("Ok");
        scoreTable();
        press("Menu");
        awaitList("Iniciar Jogo");
        choose("Sair");
        assertEnded();
    }

    @Test
    public void pauseMenuResumesShowsAboutAndQuits() {
        start();
        begin("Fácil");
        // Menu from a task screen during play opens the pause menu, whose first item is Continuar
        // Jogo rather than Iniciar Jogo.
        press("Menu");
        awaitList("Continuar Jogo");
        choose("Sobre");
        awaitTitle("Sobre");
        press("Voltar");
        awaitList("Continuar Jogo");
        choose("Continuar Jogo");
        awaitTitle("Nivel 1-1");
        press("Menu");
        awaitList("Continuar Jogo");
        choose("Sair");
        assertEnded();
    }
}
