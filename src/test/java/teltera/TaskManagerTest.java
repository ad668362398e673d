/*
 * Tests TaskManager on its own, without the host: the shape check for each task, the score and
 * time sums, and the rules of the point list. Points go in as byte pairs, and getPoints returns
 * four x, y pairs with -1 in unfilled slots, or null once they have been dropped.
 */
package teltera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TaskManagerTest {
    private final TaskManager tasks = new TaskManager();

    /**
     * Feeds the numbers as x, y pairs, in order.
     */
    private static void points(TaskManager tasks, int... xy) {
        for (int i = 0; i < xy.length; i += 2) {
            tasks.addPoint(new byte[] {(byte) xy[i], (byte) xy[i + 1]});
        }
    }

    @Test
    public void eachTaskAcceptsItsShapeInAnyOrderAndRefusesAnother() {
        // For each of tasks '0' to '3', the rectangle from rightShape must pass and one dot wider
        // must fail. The corners are given crossed, (0,0), (w,h), (w,0), (0,h), to show that their
        // order does not matter.
        for (char task = '0'; task <= '3'; task++) {
            for (int wider = 0; wider < 2; wider++) {
                TaskManager dealt = new TaskManager();
                dealt.setTask(task);
                int[] shape = Phone.rightShape(dealt);
                int w = shape[0] + wider, h = shape[1];
                points(dealt, 0, 0, w, h, w, 0, 0, h);
                assertEquals("task " + task + ", " + w + " x " + h, wider == 0, dealt.isAccurate());
            }
        }
    }

    @Test
    public void scoreAndTimeFollowDifficultyLevelAndTask() {
        tasks.setTask('2');
        tasks.setLevel((byte) 2);
        tasks.setBaseTime(TaskManager.NORMAL_TIME);
        // At level 2 with task '2', input 23 scores 11 on normal, 15 on hard and 5 untimed; the
        // sums pin a factor of 4 for timed play and 1 for untimed.
        assertEquals(2 * 4 + 3, tasks.getScore((byte) 23));
        tasks.setBaseTime(TaskManager.HARD_TIME);
        assertEquals(2 * 4 + 7, tasks.getScore((byte) 23));
        tasks.setBaseTime(TaskManager.NO_TIME);
        assertEquals(2 * 1 + 3, tasks.getScore((byte) 23));

        tasks.setTask('3');
        tasks.setBaseTime(TaskManager.NORMAL_TIME);
        // The time is 46 - 3 - 10 = 33 for task '3' on normal at 2, and 31 - 5 = 26 for task '0'
        // on hard at 1.
        assertEquals(46 - 3 - 10, tasks.getTime((byte) 2));
        tasks.setTask('0');
        tasks.setBaseTime(TaskManager.HARD_TIME);
        assertEquals(31 - 5, tasks.getTime((byte) 1));
    }

    @Test
    public void repeatedPointsAreIgnoredAFifthDropsThemAllAndClearingStartsOver() {
        tasks.setTask('0');
        points(tasks, 1, 2, 1, 2, 2, 1, 2, 2);
        // (2, 2) is not taken for a repeat of the 2 and 2 that straddle two points
        assertArrayEquals(new byte[] {1, 2, 2, 1, 2, 2, -1, -1}, tasks.getPoints());
        // {3, 3} fills the fourth slot; {4, 4}, a fifth point, drops them all, so getPoints gives
        // null.
        tasks.addPoint(new byte[] {3, 3});
        tasks.addPoint(new byte[] {4, 4});
        assertNull(tasks.getPoints());

        // After clearing, a full list of four can be built and cleared again, and a single new
        // point then stands alone in slot one.
        tasks.clearPoints();
        points(tasks, 1, 1, 1, 2, 2, 2, 2, 1);
        tasks.clearPoints();
        tasks.addPoint(new byte[] {5, 5});
        assertArrayEquals(new byte[] {5, 5, -1, -1, -1, -1, -1, -1}, tasks.getPoints());
    }
}
