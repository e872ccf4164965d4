/*
 * JUnit tests that start the sp1run program through its main method, find its showing window and
 * drive its panel. They set the panel's three text fields, dispatch mouse presses and a Stop
 * action, and wait for the background computation to finish. Then they check the movement string
 * mvt, or paint the panel into an offscreen image and test pixel colours around the start point.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class sp1runTest {
    JFrame frame;
    sp1run p;

    @Before public void start() throws Exception {
        sp1run.main(new String[0]);
        // Keeps the last showing frame; the panel is expected to be the first child of its content
        // pane.
        for (Frame f : Frame.getFrames()) if (f.isShowing()) frame = (JFrame) f;
        p = (sp1run) frame.getContentPane().getComponent(0);
    }

    @After public void close() { frame.dispose(); }

    void edt(Runnable r) throws Exception { SwingUtilities.invokeAndWait(r); }

    BufferedImage image() { return new BufferedImage(p.getWidth(), p.getHeight(), BufferedImage.TYPE_INT_RGB); }

    void press(int x, int y) { p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false)); }

    // Waits for the computation thread to end.
    void done() throws InterruptedException {
        // Polls every 20 ms, up to 500 times (about 10 seconds), until NiterOld catches up with
        // Niter; on timeout it returns without failing.
        for (int i = 0; i < 500 && p.NiterOld != p.Niter; i++) Thread.sleep(20);
    }

    void click(String or, String n, String l, int x, int y) throws Exception {
        // The fields hold orientation, iteration count and segment length; they are set before the
        // press so the press sees the new values.
        p.tor.setText(or); p.tfn.setText(n); p.tfl.setText(l);
        edt(() -> press(x, y));
        done();
    }

    static boolean white(BufferedImage im, int x, int y) { return (im.getRGB(x, y) & 0xffffff) == 0xffffff; }

    // The curve leaves (x, y) towards (dx, dy): white ahead, black behind and on its left.
    static void heads(BufferedImage im, int x, int y, int dx, int dy) {
        // Samples pixels three steps from (x, y): for east (1, 0), left is (x, y-3), which is up
        // on screen.
        assertTrue("ahead", white(im, x + 3*dx, y + 3*dy));
        assertTrue("behind", !white(im, x - 3*dx, y - 3*dy));
        assertTrue("left", !white(im, x + 3*dy, y - 3*dx));
    }

    @Test public void startDrawsTwoIterationsEastFromCentre() throws Exception {
        assertEquals("La symétrie perturbée sp1run.java", frame.getTitle());
        BufferedImage im = image();
        edt(() -> p.paint(im.getGraphics()));
        heads(im, p.getWidth()/2, p.getHeight()/2, 1, 0);
    }

    @Test public void clickComputesAndDrawsFromThePoint() throws Exception {
        click("s", "5", "4", 300, 400);
        // Five iterations give 31 characters and three give 7 (see the next test), so the length
        // is 2^n - 1.
        assertEquals(31, p.mvt.length());
        assertTrue(p.mvt.startsWith("1101100"));
        BufferedImage im = image();
        edt(() -> p.paint(im.getGraphics()));
        heads(im, 300, 400, 0, 1);
    }

    @Test public void fewerIterationsCutTheString() throws Exception {
        click("E", "6", "8", 500, 500);
        String full = p.mvt;
        click("E", "3", "8", 500, 500);
        assertEquals(full.substring(0, 7), p.mvt);
    }

    @Test public void stopEndsAGrowthInTheOneTurnState() throws Exception {
        p.tfn.setText("40");
        edt(() -> {
            press(10, 10);
            p.btstop.dispatchEvent(new ActionEvent(p.btstop, ActionEvent.ACTION_PERFORMED, "Stop"));
        });
        done();
        // A Stop sent right after the press leaves a single iteration, whose string is "1".
        assertEquals(1, p.Niter);
        assertEquals("1", p.mvt);
        // A second click stops a running growth too, and grows alone from where it stopped.
        p.tfn.setText("40");
        // Both presses run in one event-thread task, so the second lands while the first growth is
        // still running.
        edt(() -> { press(10, 10); p.tfn.setText("5"); press(10, 10); });
        done();
        assertEquals(31, p.mvt.length());
    }

    @Test public void wrongEntriesKeepThePreviousValues() throws Exception {
        click("", "abc", "-2", 500, 500);
        click("x", "0", "pas", 500, 500);
        // Neither click had valid values, so the fields show the defaults again, with the length
        // written as a double.
        assertEquals("E", p.tor.getText());
        assertEquals("2", p.tfn.getText());
        assertEquals("8.0", p.tfl.getText());
    }

    @Test public void repaintAfterResizeKeepsTheOrientation() throws Exception {
        click("S", "2", "8", 300, 400);
        BufferedImage before = image(), after = new BufferedImage(900, 900, BufferedImage.TYPE_INT_RGB);
        edt(() -> {
            p.paint(before.getGraphics());
            frame.setSize(900, 900);
            frame.validate();
            p.paint(after.getGraphics());
        });
        heads(before, 300, 400, 0, 1);
        // After the resize the curve is redrawn from the panel centre but still heads south.
        heads(after, p.getWidth()/2, p.getHeight()/2, 0, 1);
    }
}
