/*
 * Runs the game's screen flow as a MIDlet: startApp builds every screen once, each one registering
 * this object as its command listener, shows a splash for three seconds and then the help form.
 * commandAction then picks the next screen by comparing the source Displayable with the stored
 * screen fields and, for lists, by the selected index. Game state lives in the static taskManager,
 * which MeshScreen also reads and updates. MeshScreen also uses the static display to switch back
 * to the task screen when a round ends. The isMenuScreen flag records which menu the about and
 * task screens were reached from, so Back and Menu return to the right one.
 */
package teltera;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * Main é a aplicação que controla o jogo e faz a comunicação
 * entre as telas através dos comandos enviados pelo jogador.
 * É responsável pela criação e pelo funcionamento do placar e dos menus.
 */
public class Main extends MIDlet implements CommandListener {

    /**
     * MeshScreen reads and advances the task, level, points and time through this static
     * reference; startApp creates it before any screen.
     */
    public static TaskManager taskManager;
    /**
     * MeshScreen uses this static reference to hand the display back to the task screen when a
     * round ends.
     */
    public static Display display;
    /**
     * True when the about or task screen was opened from the main menu, false during a game or
     * when opened from the pause menu; commandAction uses it to choose which menu Back or Menu
     * returns to.
     */
    private boolean isMenuScreen;
    /**
     * menuCommand and moreCommand are created as BACK commands like backCommand, all with priority
     * 0, so commandAction tells them apart by reference and not by type.
     */
    private Command backCommand,
            exitCommand,
            menuCommand,
            moreCommand,
            okCommand;
    private Form aboutScreen,
            helpScreen,
            moreHelpScreen;
    private TaskScreen taskScreen;
    private MeshScreen meshScreen;
    private SplashScreen splashScreen;
    private List menuScreen,
            difficultyScreen,
            pauseMenuScreen;
    private TextBox nameScreen;
    private ScoreScreen scoreScreen;

    /**
     * Screens are matched by reference, so each field must hold the same object the platform
     * passes as d. The three List screens are IMPLICIT, so a choice arrives as the list's select
     * command; their branches go by getSelectedIndex and ignore c.
     */
    public void commandAction(Command c, Displayable d) {

        if (d == helpScreen) {
            if (c == okCommand) {
                // Both help forms are dropped once the player leaves them, so help is shown only
                // at start-up; System.gc asks the platform to reclaim them.
                helpScreen = null;
                moreHelpScreen = null;
                System.gc();
                display.setCurrent(difficultyScreen);
            } else if (c == moreCommand) {
                display.setCurrent(moreHelpScreen);
            }
        } else if (d == scoreScreen) {

            if (c == menuCommand) {
                display.setCurrent(menuScreen);
            }

        } else if (d == nameScreen) {
            if (c == okCommand) {
                // The typed name, at most 8 characters as set in getNameScreen, is stored before
                // start so the score screen has it.
                scoreScreen.setName(nameScreen.getString());
                scoreScreen.start();
                display.setCurrent(scoreScreen);
            } else if (c == exitCommand) {
                // The name is not saved on this path; the record store is closed here because the
                // platform does not call destroyApp after notifyDestroyed.
                scoreScreen.closeRecordStore();
                System.gc();
                notifyDestroyed();
            }

        } else if (d == difficultyScreen) {
            // Easy passes NO_TIME, which MeshScreen treats as no timer: the time is neither counted
            // down nor drawn.
            switch (difficultyScreen.getSelectedIndex()) {
                // Indexes 0..2 follow the order appended in getDifficultyScreen: Fácil, Médio,
                // Difícil.
                case 0:
                    taskManager.setBaseTime(TaskManager.NO_TIME);
                    break;
                case 1:
                    taskManager.setBaseTime(TaskManager.NORMAL_TIME);
                    break;
                case 2:
                    taskManager.setBaseTime(TaskManager.HARD_TIME);
                    break;
            }
            // From here on, Menu on the task screen opens the pause menu instead of the main menu.
            isMenuScreen = false;

            // Restores the Ok command that the main menu's last-task view removes, so the player
            // can go from the task screen to the mesh.
            taskScreen.addCommand(okCommand);
            taskManager.setDices();
            taskScreen.start();

            display.setCurrent(taskScreen);
        } else if (d == menuScreen) {
            switch (menuScreen.getSelectedIndex()) {
                case 0:
                    // A new game restarts TaskManager and MeshScreen together at level 1, task
                    // '0', no points, no lines and score 0, before the difficulty is chosen.
                    taskManager.setLevel((byte) 1);
                    taskManager.setTask('0');
                    taskManager.clearPoints();
                    taskScreen.setAnimation('T');
                    meshScreen.setScore(0);
                    meshScreen.setLevel((byte) 1);
                    meshScreen.setTaskIndex('0');
                    meshScreen.setLines((byte) 0);
                    display.setCurrent(difficultyScreen);
                    break;
                case 1:
                    // Shows the task screen without Ok, so it can only be viewed; isMenuScreen
                    // makes its Menu command return to the main menu.
                    isMenuScreen = true;
                    taskScreen.setAnimation('T');
                    taskScreen.removeCommand(okCommand);
                    display.setCurrent(taskScreen);
                    break;
                case 2:
                    isMenuScreen = true;
                    display.setCurrent(aboutScreen);
                    break;
                case 3:
                    scoreScreen.closeRecordStore();
                    System.gc();
                    notifyDestroyed();
                    break;
            }
        } else if (d == pauseMenuScreen) {
            switch (pauseMenuScreen.getSelectedIndex()) {
                case 0:
                    // Resumes on the task screen, where Ok continues according to the current
                    // animation as handled in the task screen branch.
                    display.setCurrent(taskScreen);
                    break;
                case 1:
                    // About opened from the pause menu returns to the pause menu on Back.
                    isMenuScreen = false;
                    display.setCurrent(aboutScreen);
                    break;
                case 2:
                    scoreScreen.closeRecordStore();
                    System.gc();
                    notifyDestroyed();
                    break;
            }
        } else if (d == moreHelpScreen) {

            if (c == okCommand) {
                helpScreen = null;
                moreHelpScreen = null;
                System.gc();
                display.setCurrent(difficultyScreen);
            } else if (c == backCommand) {
                display.setCurrent(helpScreen);
            }
        } else if (d == aboutScreen) {
            if (c == backCommand) {
                display.setCurrent(isMenuScreen ? menuScreen : pauseMenuScreen);
            }

        } else if (d == taskScreen) {
            if (c == menuCommand) {  // opção (menu)
                display.setCurrent(isMenuScreen ? menuScreen : pauseMenuScreen);
            } else if (c == okCommand) {   // opção (ok)
                // MeshScreen sets 'S' when the time runs out or four lines fail its checks, and
                // 'H' after a task is completed; 'T' is set by the main menu and by the 'H' branch
                // below.
                if (taskScreen.getAnimation() == 'S') {
                    // The final mesh score decides whether the name prompt comes first; otherwise
                    // the score screen starts with an empty name.
                    scoreScreen.setScore(meshScreen.getScore());
                    if (scoreScreen.isTopScore()) {
                        display.setCurrent(nameScreen);
                        nameScreen.setCommandListener(this);
                    } else {
                        scoreScreen.setName("");
                        scoreScreen.start();
                        display.setCurrent(scoreScreen);
                    }
                } else if (taskScreen.getAnimation() == 'T') {
                    // start resets the round and launches a new game thread before the mesh
                    // becomes visible.
                    meshScreen.start();
                    display.setCurrent(meshScreen);
                } else if (taskScreen.getAnimation() == 'H') {
                    // After a completed task, the first Ok only switches the task screen to 'T'; a
                    // second Ok then starts the mesh.
                    taskScreen.setAnimation('T');

                }
            }
        }
    }

    /**
     * The exit paths in commandAction close the record store themselves; this closes it when the
     * platform ends the game.
     */
    public void destroyApp(boolean unconditional) {
        scoreScreen.closeRecordStore();
    }

    /**
     * Each get...Screen method builds a new screen and registers this object as its listener;
     * startApp calls each one once and keeps the result in a field, which commandAction compares
     * by reference.
     */
    public ScoreScreen getScoreScreen() {
        ScoreScreen ss = new ScoreScreen();
        ss.addCommand(menuCommand); 
        ss.setCommandListener(this);
        return ss;
    }

    public Form getAboutScreen() {

        Form as = new Form("Sobre");
        try {
            as.addCommand(backCommand);

            as.append("O TelteRa foi desenvolvido no LabJogos da Universidade Modelo. Registrado e distribuído sob licença GPL. Todos os direitos reservados. "
                    + "\nPara mais informações, acesse o site: \nwww.labjogos.example/");
        } catch (Exception e) {
            e.printStackTrace();
        }

        as.setCommandListener(this);
        return as;
    }

    public Form getHelpScreen() {

        Form hs = new Form("Objetivo");
        try {
            hs.addCommand(moreCommand);
            hs.addCommand(okCommand);


            hs.append("Seu objetivo é cumprir as tarefas fornecidas pelo GeoBoy. "
                    + "Essas tarefas consistem "
                    + "na formação de quadriláteros cujo perímetro e/ou área são fornecidos pelo personagem.");


        } catch (Exception e) {
            e.printStackTrace();
        }

        hs.setCommandListener(this);
        return hs;
    }

    public List getDifficultyScreen() {
        // IMPLICIT makes a selection fire the list's select command directly, without a separate
        // Ok.
        List ds = new List("Dificuldade", List.IMPLICIT);
        ds.append("Fácil", null);
        ds.append("Médio", null);
        ds.append("Difícil", null);
        ds.setCommandListener(this);
        return ds;
    }

    public List getMenuScreen() {
        List ms = new List("Menu", List.IMPLICIT);
        ms.append("Iniciar Jogo", null);
        ms.append("Ver última tarefa", null);
        ms.append("Sobre", null);
        ms.append("Sair", null);
        ms.setCommandListener(this);
        return ms;
    }

    public List getPauseMenuScreen() {
        List pms = new List("Menu", List.IMPLICIT);
        pms.append("Continuar Jogo", null);
        pms.append("Sobre", null);
        pms.append("Sair", null);
        pms.setCommandListener(this);
        return pms;
    }

    public MeshScreen getMeshScreen() {
        return new MeshScreen(taskScreen);
    }

    public Form getMoreHelpScreen() {
        Form mhs = new Form("Controles");
        try {
            mhs.addCommand(backCommand);
            mhs.addCommand(okCommand);
            mhs.append("Movimente-se pela malha utilizando as direcionais do celular e selecione um ponto com o botão de ação. É necessário selecionar um ponto inicial e um ponto final para traçar cada linha. Lembre-se que a distância de um ponto ao seu consecutivo corresponde a uma unidade de comprimento. Na próxima tela, escolha um nível de dificuldade: fácil (sem tempo), médio (muito tempo) ou difícil (pouco tempo).");
        } catch (Exception e) {
            e.printStackTrace();
        }

        mhs.setCommandListener(this);
        return mhs;
    }

    public TextBox getNameScreen() {
        // Input is limited to 8 characters of any kind, starting empty.
        TextBox ns = new TextBox("Nome do Jogador", "", 8, TextField.ANY);
        try {
            ns.addCommand(okCommand);
            ns.addCommand(exitCommand);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ns.setCommandListener(this);
        return ns;
    }

    public SplashScreen getSplashScreen() {
        return new SplashScreen();
    }

    public TaskScreen getTaskScreen() {
        TaskScreen ts = new TaskScreen();
        try {
            ts.addCommand(menuCommand); 
            ts.addCommand(okCommand); 
        } catch (Exception e) {
            e.printStackTrace();
        }

        ts.setCommandListener(this);
        return ts;
    }

    public void pauseApp() {
    }

    public void startApp() {
        // The platform calls startApp again when it resumes the game after pauseApp; the screens
        // and the game in progress are kept.
        if (meshScreen != null) {
            return;
        }
        try {
            // Created before the screens; MeshScreen reaches it through the static field once its
            // thread runs.
            taskManager = new TaskManager();

            // default commands
            backCommand = new Command("Voltar", Command.BACK, 0);
            exitCommand = new Command("Sair", Command.EXIT, 0);
            menuCommand = new Command("Menu", Command.BACK, 0);
            moreCommand = new Command("Mais", Command.BACK, 0);
            okCommand = new Command("Ok", Command.OK, 0);

            // tela única do jogo
            display = Display.getDisplay(this);


            // recursos (telas)
            aboutScreen = getAboutScreen();
            scoreScreen = getScoreScreen();
            difficultyScreen = getDifficultyScreen();
            menuScreen = getMenuScreen();
            nameScreen = getNameScreen();
            pauseMenuScreen = getPauseMenuScreen();
            // taskScreen must be built before meshScreen, because getMeshScreen passes this field
            // to the MeshScreen constructor; the other order would pass null.
            taskScreen = getTaskScreen();
            moreHelpScreen = getMoreHelpScreen();
            meshScreen = getMeshScreen();
            splashScreen = getSplashScreen();
            helpScreen = getHelpScreen();

            display.setCurrent(splashScreen);
            // startApp blocks for 3000 ms while the splash is showing. Afterwards the help form
            // replaces the splash, and the splash reference is dropped so it can be collected.
            Thread.sleep(3000);
            display.setCurrent(helpScreen);
            splashScreen = null;
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
