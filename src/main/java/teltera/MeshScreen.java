/*
 * Plays one round on a 7 by 7 grid of dots. A thread launched by start repeatedly draws the grid,
 * polls the keys, counts down a per-second timer and checks whether four lines are finished. Every
 * two accepted selections form a segment whose endpoints go into Main.taskManager's point list.
 * select checks each new segment against the first one's orientation and, for the fourth, that it
 * closes on the first point; drawScreen can also clear the quadrilateral flag. With four lines, a
 * figure that passes and that TaskManager accepts advances the task or level and adds to the
 * score; otherwise the round ends. Either way the loop stops and Main.display switches to the task
 * screen with animation 'H' or 'S'.
 */
package teltera;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Tela principal do jogo, responsável pela comunicação entre as teclas pressionadas
 * pelo jogador e pela locomoção da caixa de seleção na malha de pontos.
 * É responsável pelo traçado de linhas entre os pontos selecionados pelo jogador
 * visando à fomação de quadriláteros (tarefas).
 */
public class MeshScreen extends GameCanvas implements Runnable {

    /**
     * Minimum milliseconds between two accepted key actions; all four moves and select share
     * primaryTimer for this check.
     */
    private static final byte DELAY = 110;
    /**
     * Side in pixels of each dot and of the cursor.
     */
    private static final byte SQUARE_SIZE = 3;
    /**
     * Dots per row and per column, so grid indexes run 0..6 and the cursor starts at 3, 3.
     */
    private static final byte TABLE_SIZE = 7;
    /**
     * time is the countdown in seconds that start loads. lines counts finished segments, 0..4.
     * lineColor selects the color of committed lines, 0..5, and 7 is reserved for the line still
     * being drawn.
     */
    private byte level,
            lines,
            lineColor,
            time;
    /**
     * quadrilateral stays true until a check in select or drawScreen fails, and start sets it
     * again. squareIsActive colors the cursor green for the single frame after a select press.
     */
    private boolean quadrilateral,
            running,
            squareIsActive;
    /**
     * Task index held as a character from '0' up to TaskManager.LAST_TASK; it is advanced by
     * incrementing the char.
     */
    private char taskIndex;
    private Font font;
    private Graphics graphics;
    /**
     * currentI and currentJ are the cursor's column and row, kept in step with its pixel position
     * currentX and currentY. oldI and oldJ are the last selected point, where the next segment
     * starts. squaresSelected is 0 before the first selection and then 1 or 2.
     */
    private int currentI,
            currentJ,
            oldI,
            oldJ,
            currentX,
            currentY,
            oldX,
            oldY,
            score,
            screenHeight,
            screenWidth,
            squareSpace,
            squaresSelected,
            tableHeight,
            tableWidth,
            tablePositionX,
            tablePositionY;
    /**
     * Pixel position of each dot indexed [column][row], refilled by drawScreen every frame; a
     * column's x does not depend on the row and a row's y does not depend on the column, so lines
     * read squareX[i][0] and squareY[0][j].
     */
    private int[][] squareX,
            squareY;
    /**
     * primaryTimer holds the time of the last key action call, used for throttling; secondaryTimer
     * holds the time of the last countdown tick.
     */
    private long primaryTimer = 0,
            secondaryTimer = 0;
    private Thread thread;
    private TaskScreen taskScreen;

    /**
     * Tela principal do jogo, responsável pela comunicação entre as teclas pressionadas
     * pelo jogador e pela locomoção da caixa de seleção na malha de pontos.
     * É responsável pelo traçado de linhas entre os pontos selecionados pelo jogador
     * visando à fomação de quadriláteros (tarefas).
     */
    public MeshScreen(TaskScreen t) {
        // Passing true suppresses key events, so input comes only from polling getKeyStates.
        super(true);
        setFullScreenMode(true);
        graphics = getGraphics();
        // Lays out the grid before the arrays are allocated, which works because sizeChanged does
        // not touch them.
        sizeChanged(getWidth(), getHeight());
        taskScreen = t;
        level = 1;
        quadrilateral = true;
        taskIndex = '0';
        // Holds -1 until start loads the real countdown.
        time = -1;
        squareX = new int[TABLE_SIZE][TABLE_SIZE];
        squareY = new int[TABLE_SIZE][TABLE_SIZE];
        font = graphics.getFont();

    }

    /**
     * Layout follows the shorter side. On a 240x320 portrait screen squareSpace = 240/8 = 30, the
     * table is 210 pixels square at (15, 55), and the cursor at index 3 gets x = 15 + 15 + 90 =
     * 120. The cursor and the last selected point are also reset to the grid center.
     */
    public void sizeChanged(int w, int h) {
        screenHeight = h;
        screenWidth = w;

        if (screenHeight > screenWidth) {
            // width
            squareSpace = screenWidth / 8;
            tableHeight = screenWidth - squareSpace;
            tableWidth = screenWidth - squareSpace;
        } else {
            //height
            squareSpace = screenHeight / 8;
            tableHeight = screenHeight - squareSpace;
            tableWidth = screenHeight - squareSpace;
        }
        // Centers the table; its dots sit half a spacing inside each edge.
        tablePositionX = (screenWidth - tableWidth) / 2;
        tablePositionY = (screenHeight - tableHeight) / 2;
        currentI = TABLE_SIZE / 2;
        currentJ = TABLE_SIZE / 2;
        currentX = tablePositionX + (squareSpace / 2) + (squareSpace * (TABLE_SIZE / 2));
        currentY = tablePositionY + (squareSpace / 2) + (squareSpace * (TABLE_SIZE / 2));
        oldI = currentI;
        oldJ = currentJ;
        oldX = currentX;
        oldY = currentY;
    }

    /**
     * lineColor 6 falls to default and is wrapped back to 0, so committed lines cycle through six
     * colors; 7 is the grey of the in-progress line.
     */
    private void drawLine(int x0, int y0, int x, int y) {
        switch (lineColor) {
            case 0:
                graphics.setColor(255, 0, 0);
                break;
            case 1:
                graphics.setColor(0, 0, 255);
                break;
            case 2:
                graphics.setColor(255, 0, 255);
                break;
            case 3:
                graphics.setColor(255, 128, 0);
                break;
            case 4:
                graphics.setColor(0, 255, 255);
                break;
            case 5:
                graphics.setColor(180, 0, 180);
                break;
            case 7:
                graphics.setColor(128, 128, 128);
                break;
            default:
                lineColor = 0;
                graphics.setColor(255, 0, 0);
        }
        // Shifts the line by one pixel so it runs through the middle of the 3-pixel dots, whose
        // stored positions are their top-left corners.
        graphics.drawLine((x0 + 1), (y0 + 1), (x + 1), (y + 1));
    }

    /**
     * Função responsável pela atualização da tela. Desenha a malha de pontos,
     * destacando o ponto em que o jogador está, e desenha as linhas que ele criou.
     * Também escreve a pontuação obtida durante as rodadas.
     */
    private void drawScreen() {

        graphics.setColor(208, 208, 208);
        graphics.fillRect(0, 0, screenWidth, screenHeight);


        graphics.setColor(238, 238, 238);
        graphics.fillRoundRect(tablePositionX, tablePositionY, tableWidth, tableHeight, SQUARE_SIZE, SQUARE_SIZE * 2);

        int tempX, tempY;
        // Row a and column b start half a spacing inside the table and step by squareSpace.
        tempY = tablePositionY + squareSpace / 2;       
        for (int a = 0; a < TABLE_SIZE; a++) {
            tempX = tablePositionX + squareSpace / 2;
            for (int b = 0; b < TABLE_SIZE; b++) {
                try {
                    this.squareX[b][a] = tempX;
                    this.squareY[b][a] = tempY;
                } catch (Exception e) {
                }
                graphics.setColor(255, 200, 0);
                graphics.fillRect(tempX, tempY, SQUARE_SIZE, SQUARE_SIZE);
                tempX += squareSpace;
            }
            tempY += squareSpace;
        }

        if (squareIsActive) {
            graphics.setColor(0, 170, 0);
        } else {
            graphics.setColor(0, 0, 255);
        }

        graphics.fillRect(currentX, currentY, SQUARE_SIZE, SQUARE_SIZE);

        // Cleared after drawing; run calls drawScreen before input, so a select press shows green
        // on the next frame only.
        squareIsActive = false;

        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        graphics.setFont(font);

        // escreve pontuação
        graphics.setColor(255, 0, 0);
        graphics.drawString(" " + score, 0, 0, Graphics.TOP | Graphics.LEFT);

        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        graphics.setFont(font);

        // escreve tempo
        graphics.setColor(0, 0, 255);
        // The countdown is drawn only when a timer is in use, that is when the base time is not
        // NO_TIME.
        graphics.drawString(Main.taskManager.getBaseTime() != TaskManager.NO_TIME ? time + " " : " ", screenWidth, 0, Graphics.TOP | Graphics.RIGHT);

        try {
            // Refreshes the start point's pixels from the grid just filled, so the rubber-band
            // line follows a resize.
            oldX = squareX[oldI][oldJ];
            oldY = squareY[oldI][oldJ];
        } catch (Exception e) {
        }

        // After the first selection, a grey line joins the last selected point to the cursor;
        // lineColor is saved and restored so committed lines keep their color.
        if (squaresSelected > 0) {
            // desenha linha do jogador
            byte temp = lineColor;
            lineColor = 7;
            drawLine(oldX, oldY, currentX, currentY);
            lineColor = temp;
        }

        // Cases fall through, so with lines = 3 the third, second and first segments are all
        // drawn. The point list is read as four i, j pairs at indexes 0..7: segment k joins pair
        // k-1 to pair k, and the fourth segment closes pair 3 back to pair 0. Any failed read
        // clears quadrilateral.
        switch (lines) {
            case 4:
                // desenha quarta linha
                try {
                    drawLine(squareX[Main.taskManager.getPoints()[6]][0], squareY[0][Main.taskManager.getPoints()[7]],
                            squareX[Main.taskManager.getPoints()[0]][0], squareY[0][Main.taskManager.getPoints()[1]]);
                } catch (Exception e) {
                    quadrilateral = false;
                }
            case 3:
                // desenha terceira linha
                try {
                    drawLine(squareX[Main.taskManager.getPoints()[4]][0], squareY[0][Main.taskManager.getPoints()[5]],
                            squareX[Main.taskManager.getPoints()[6]][0], squareY[0][Main.taskManager.getPoints()[7]]);
                } catch (Exception e) {
                    quadrilateral = false;
                }
            case 2:
                // desenha segunda linha
                try {
                    drawLine(squareX[Main.taskManager.getPoints()[2]][0], squareY[0][Main.taskManager.getPoints()[3]],
                            squareX[Main.taskManager.getPoints()[4]][0], squareY[0][Main.taskManager.getPoints()[5]]);
                } catch (Exception e) {
                    quadrilateral = false;
                }
            case 1:
                // desenha primeira linha
                try {
                    drawLine(squareX[Main.taskManager.getPoints()[0]][0], squareY[0][Main.taskManager.getPoints()[1]],
                            squareX[Main.taskManager.getPoints()[2]][0], squareY[0][Main.taskManager.getPoints()[3]]);
                } catch (Exception e) {
                    quadrilateral = false;
                }
            default:
        }


        flushGraphics();
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setLines(byte lines) {
        this.lines = lines;
    }

    public void setLevel(byte l) {
        level = l;
    }

    public void setTaskIndex(char t) {
        taskIndex = t;
    }

    public int getScore() {
        return score;
    }

    /**
     * retorna true apenas se o contorno for um quadrilátero
     */
    private boolean isQuadrilateral() {
        return quadrilateral;
    }

    /**
     * Several keys can be held in one frame, but each move and select call stores the current time
     * whether or not it acts. So an action is taken only when more than DELAY ms have passed since
     * the previous call to any of them.
     */
    private void input() {
        int keyStates = getKeyStates();
        if ((keyStates & LEFT_PRESSED) != 0) {
            moveLeft();
        }

        if ((keyStates & RIGHT_PRESSED) != 0) {
            moveRight();
        }

        if ((keyStates & UP_PRESSED) != 0) {
            moveUp();
        }

        if ((keyStates & DOWN_PRESSED) != 0) {
            moveDown();
        }
        if ((keyStates & FIRE_PRESSED) != 0) {
            select();
        }


    }

    public boolean isRunning() {
        return running;
    }

    /**
     * The row stays within 0..6, and the pixel y moves by one spacing together with it.
     */
    private void moveDown() {
        long initialTime = primaryTimer;
        primaryTimer = System.currentTimeMillis();
        long diffTime = primaryTimer - initialTime;
        if (diffTime > DELAY) {
            if (currentJ < TABLE_SIZE - 1) {
                currentJ++;
                currentY += squareSpace;
            }
        }
    }

    /**
     * The column stays within 0..6, and the pixel x moves by one spacing together with it.
     */
    private void moveLeft() {
        long initialTime = primaryTimer;
        primaryTimer = System.currentTimeMillis();
        long diffTime = primaryTimer - initialTime;
        if (diffTime > DELAY) {
            if (currentI > 0) {
                currentI--;
                currentX -= squareSpace;
            }
        }
    }

    /**
     * Same throttle and bounds as moveLeft, moving one column to the right.
     */
    private void moveRight() {
        long initialTime = primaryTimer;
        primaryTimer = System.currentTimeMillis();
        long diffTime = primaryTimer - initialTime;
        if (diffTime > DELAY) {
            if (currentI < TABLE_SIZE - 1) {
                currentI++;
                currentX += squareSpace;
            }
        }
    }

    /**
     * Same throttle and bounds as moveDown, moving one row up.
     */
    private void moveUp() {
        long initialTime = primaryTimer;
        primaryTimer = System.currentTimeMillis();
        long diffTime = primaryTimer - initialTime;
        if (diffTime > DELAY) {
            if (currentJ > 0) {
                currentJ--;
                currentY -= squareSpace;
            }
        }
    }

    /**
     * Only clears the flag; run leaves its loop at the end of the current pass, and start must be
     * called to play again.
     */
    public void pause() {
        running = false;
    }

    /**
     * Only sets the flag and starts no thread, so a loop that has already ended stays ended.
     */
    public void resume() {
        running = true;
    }

    /**
     * Each pass draws, then polls the keys, then ticks the clock at most once per second, then
     * checks for four lines. There is no sleep between passes.
     */
    public void run() {
        while (running) {
            drawScreen();
            input();

            // decrescenta tempo
            if ((System.currentTimeMillis() - secondaryTimer) > 1000) {
                secondaryTimer = System.currentTimeMillis();

                // With NO_TIME the clock neither counts down nor ends the round.
                if (Main.taskManager.getBaseTime() != TaskManager.NO_TIME) {
                    if (time > 0) {
                        time--;
                    } else {
                        // At 0 the round ends as a failure: the loop stops and the task screen
                        // shows animation 'S'.
                        pause();
                        taskScreen.setAnimation('S');
                        taskScreen.start();
                        Main.display.setCurrent(taskScreen);
                    }
                }
            }

            // se completar quatro linhas
            if (lines == 4) {
                // lines reaches 4 only in select, which also resets secondaryTimer, so this pass
                // cannot tick the clock or time out before the score reads time.
                if (isQuadrilateral() && Main.taskManager.isAccurate()) {
                    // After LAST_TASK the task wraps to '0' and the level rises; ++level updates
                    // the field before TaskManager receives it, so both hold the same level.
                    if (taskIndex < TaskManager.LAST_TASK) {
                        taskIndex++;
                    } else {
                        taskIndex = '0';
                        Main.taskManager.setLevel(++level);
                    }

                    // The score for the task is derived from the seconds left.
                    score += Main.taskManager.getScore(time);

                    Main.taskManager.setTask(taskIndex);

                    // Clears the points and lines for the next task, and lineColor++ draws the
                    // next figure in a different color.
                    Main.taskManager.clearPoints();
                    lines = 0;
                    lineColor++;

                    pause();
                    taskScreen.setAnimation('H');
                    taskScreen.start();
                    Main.display.setCurrent(taskScreen);
                } else {
                    // On failure lines stays 4 and the points are kept until the main menu's new
                    // game resets them.
                    pause();
                    taskScreen.setAnimation('S');
                    taskScreen.start();
                    Main.display.setCurrent(taskScreen);
                }
            }
        }
    }

    /**
     * squareIsActive is set before the DELAY check, so even a throttled press makes the cursor
     * flash.
     */
    private void select() {
        squareIsActive = true;
        long initialTime = primaryTimer;
        primaryTimer = System.currentTimeMillis();
        long diffTime = primaryTimer - initialTime;
        if (diffTime > DELAY) {
            // The first accepted press only records a start point. Each later press completes a
            // segment, and the count then returns to 1 so that the end becomes the next start.
            // Example: presses at (3,3) and then (5,3) give segment (3,3)-(5,3), and (5,3) becomes
            // the new start. Selecting the same point twice adds no segment.
            squaresSelected++;

            // a cada 2 pontos
            if (squaresSelected == 2) {
                // se os dois pontos não forem iguais
                if ((oldI != currentI) || (oldJ != currentJ)) {
                    try {
                        oldX = squareX[oldI][oldJ];
                        oldY = squareY[oldI][oldJ];
                    } catch (Exception e) {
                        quadrilateral = false;
                    }

                    // Grid indexes 0..6 fit in a byte.
                    byte[] oldPoint = new byte[2];
                    oldPoint[0] = (byte) oldI;
                    oldPoint[1] = (byte) oldJ;
                    byte[] currentPoint = new byte[2];
                    currentPoint[0] = (byte) currentI;
                    currentPoint[1] = (byte) currentJ;

                    try {
                        // Each segment adds its start point first, then its end point.
                        Main.taskManager.addPoint(oldPoint); // adiciona à lista de pontos
                        Main.taskManager.addPoint(currentPoint); // adiciona à lista de pontos
                    } catch (Exception e) {
                        quadrilateral = false;
                    }

                    // testa se a primeira linha é diagonal (quadrilátero rotacionado)
                    boolean rotational = false;
                    // The first segment counts as rotational when both its column and its row
                    // differ, as in (3,3)-(4,4). Before the first segment exists, lines is 0 and
                    // no check runs.
                    if (lines >= 1) {
                        try {
                            if ((Main.taskManager.getPoints()[0] != Main.taskManager.getPoints()[2]
                                    && Main.taskManager.getPoints()[1] != Main.taskManager.getPoints()[3])) {
                                rotational = true;
                            }
                        } catch (Exception e) {
                            quadrilateral = false;
                        }
                    }

                    // testa se dá pra formar um quadrilátero com os dois novos pontos
                    if (lines >= 1) {
                        // o segmento deve ter a mesma orientação (diagonal ou não) da primeira linha
                        
                        if (!((oldI != currentI && oldJ != currentJ && rotational == false)
                                || ((oldI == currentI || oldJ == currentJ) && rotational))) {
                            
                            // lines == 3 means this is the fourth segment, which must end on the
                            // first point, read from indexes 0 and 1, to close the figure.
                            if (lines == 3) {
                                try {
                                    if (currentI != Main.taskManager.getPoints()[0]
                                            || currentJ != Main.taskManager.getPoints()[1]) {                                     
                                        quadrilateral = false;
                                    }
                                } catch (Exception e) {
                                    quadrilateral = false;
                                }
                            }
                            
                        } else {
                            // An orientation mismatch fails, for example a first segment
                            // (3,3)-(5,3) followed by (5,3)-(6,4), which changes both column and
                            // row.
                            quadrilateral = false;
                        }
                        
                    }

                    // The segment is counted even when a check failed, so four segments always
                    // reach the end-of-round check in run.
                    lines++;
                    if (lines == 4) {
                        // Resets the tick reference because run checks the clock right after
                        // input; without this, the pass that scores the figure could count down or
                        // time out first.
                        secondaryTimer = System.currentTimeMillis();
                    }

                }
                // The end just selected becomes the start of the next segment; oldI and oldJ are
                // updated just below.
                squaresSelected = 1;
            }
            oldI = currentI;
            oldJ = currentJ;
        }

    }

    /**
     * Resets the per-round state and launches a new loop thread. running must be true before
     * thread.start, or the new loop could read false and exit at once. lines, score, level and
     * taskIndex are not touched here; run and Main's new-game branch reset them.
     */
    public void start() {
        quadrilateral = true;
        // Reloads the countdown for the current level each time a round starts.
        time = Main.taskManager.getTime(level);
        squaresSelected = 0;
        thread = null;
        System.gc();
        thread = new Thread(this);
        running = true;

        try {
            thread.start();
        } catch (Exception e) {
        }
    }
}
