/*
 * Draws a white path on a black panel from a string of '0'/'1' turns, which a background thread
 * grows or trims to the requested iteration count. A mouse press reads the three fields, moves the
 * start point to the click and starts that thread. If the thread is not stopped, it requests a
 * repaint, and paint replays the whole string. The turn string and counters are shared between
 * threads, so each press raises stop and joins the old worker before changing them.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class sp1run extends JPanel
    implements MouseListener, Runnable, ActionListener {
    static final long serialVersionUID = 200505L;
    int xmax, ymax;
    /**
     * NiterOld is the iteration count mvt currently encodes; run compares it with Niter to decide
     * whether to grow or trim.
     */
    int Niter, X0, Y0, dir, Xp, Yp, NiterOld;
    double l, x, y, ls2;
    char or;
    TextField tfn, tfl,tor, lcalc;
    String mvt;
    volatile boolean stop;
    Button btstop;
    Thread calc;

    public sp1run() {
	Label lab;
	Font font = new Font("SansSerif",Font.PLAIN, 10);
        add(lab=new Label("Orientation initiale (N, S, O, E)"));
        nlab(lab,font);
        add(tor = new TextField("E",1));
        tor.setFont(font);
        or='E';dir=2;
        add(lab=new Label("Itérations : "));
        nlab(lab,font);
        add(tfn = new TextField("2",10));
        tfn.setFont(font);
        NiterOld = Niter = 2;
        // Two iterations give 2^2-1 = 3 turns, since each iteration doubles the length and adds
        // one.
        mvt = "110";
        add(lab=new Label("Longueur d'un pas (en pixels)"));
        nlab(lab,font);
        add(tfl = new TextField("8.0",10));
        tfl.setFont(font);
	l = 8;
        ls2 = .5*l;
        add(lcalc = new TextField("",20));
        lcalc.setFont(font);
	lcalc.setBackground(Color.black);
	lcalc.setForeground(Color.white);
	this.addMouseListener(this);
 	add(btstop = new Button("Stop"));
        btstop.addActionListener(this);
        btstop.setFont(font);
    }

    private void nlab(Label lb, Font font) {lb.setFont(font);
	lb.setBackground(Color.black);lb.setForeground(Color.white);}

    public void actionPerformed(ActionEvent ev) {
	if (ev.getSource() == btstop) stop = true;
    }

    // dir: 0 = N, 2 = E, 4 = S, 6 = O, odd values are diagonals
    private void avance(Graphics g, double l) {
        switch (dir) {
	case 7: case 0: case 1: y -= l;break;
	case 3: case 4: case 5: y += l;break;
	}
	switch (dir) {
	case 1: case 2: case 3: x += l;break;
	case 5: case 6: case 7: x -= l;break;
        }
        int ix = (int)x, iy = (int)y;
        if (ix != Xp || iy != Yp) {
               g.drawLine(Xp, Yp, ix, iy);
               Xp = ix; Yp = iy;
            }
    }

    /**
     * Each symbol is a step, a 45° turn, a half step on the diagonal, another 45° turn and a step:
     * a 90° corner with a cut edge. Adding 7 turns one eighth counterclockwise ('1'), adding 1
     * turns clockwise ('0').
     */
    private void trace(Graphics g) {
        int r;
        avance(g,l);
        for (int i = 0; i < mvt.length(); i++) {
            r = mvt.charAt(i) == '1' ? 7 : 1;
            avance(g,l);
            dir = (dir + r) & 7;
            avance(g,ls2);
            dir = (dir + r) & 7;
            avance(g,l);
        }
        avance(g,l);
    }
    
    public void run() {
        lcalc.setText("Calcul en cours");
        if (Niter < NiterOld) {
            // Growth keeps the old string as a prefix, so trimming from 3 to 2 iterations leaves
            // "110".
            mvt = mvt.substring(0,(1<<Niter)-1);
            NiterOld = Niter;
        } else if (Niter > NiterOld) {
            // For example, "110" becomes "110" + "1" + "100" (reversed, 0 and 1 swapped) =
            // "1101100", seven turns.
            for (int i = NiterOld; i < Niter && !stop; i++)
                mvt += "1"
                    + (new StringBuffer(mvt).reverse().toString())
                    .replace('0','2').replace('1','0').replace('2','1');
            // A stopped growth leaves mvt at an unknown length, so the state resets to one
            // iteration, "1", keeping Niter and mvt consistent.
            if (stop) {Niter = 1;mvt = "1";}
            NiterOld = Niter;
        }
        lcalc.setText("");
        if (!stop)repaint();
    }
    public void update(Graphics g)
    {paint(g);}

    public void paint(Graphics g)
    {
	// The origin is re-centred only on a size change, so a clicked start point survives ordinary
	// repaints.
	if (xmax != getWidth() || ymax != getHeight()) {
	    xmax = getWidth();
	    ymax = getHeight();
	    X0 = xmax/2; Y0 = ymax/2;
	}
        x = Xp = X0; y = Yp = Y0;
	// Each paint starts heading as or says, since trace leaves dir turned.
	// This gives N=0, E=2, S=4, O=6, which matches avance; or always holds one of NSOE.
	dir = 2*("NESO".indexOf(or));
        g.setColor(Color.black);
        g.fillRect(0,0, xmax, ymax);
	g.setColor(Color.white);
	lcalc.setText("Dessin en cours");
	trace(g);
	lcalc.setText("");
    }

    // gestion de la souris

    public void mousePressed(MouseEvent ev)
    {
        stop = true;
	// The growth still running ends before a new one starts from its state.
	if (calc != null) try {calc.join();} catch (InterruptedException e) {}
	int n;
	double lpau;
	try {
	   n = Integer.parseInt(tfn.getText());
	   // Malformed or non-positive input keeps the previous value, and the field is rewritten with
	   // the value in effect.
	   if (n > 0) Niter = n;
	} catch (NumberFormatException nfe) {
	    
	}
	tfn.setText(Integer.toString(Niter));
	lpau = l;
	try {
	   lpau = Double.parseDouble(tfl.getText());
	   if (lpau > 0) l = lpau;
	} catch (NumberFormatException nfe) {
	}
	tfl.setText(Double.toString(l));
        ls2 = .5*l;
        try {
	    char car = tor.getText().toUpperCase().charAt(0);
	    if ("NSOE".indexOf(car) != -1) or = car;
	} catch (StringIndexOutOfBoundsException e) {
	    // empty field: keep the previous orientation
	}
	tor.setText(Character.toString(or));
	X0 = ev.getX(); Y0 = ev.getY();
	stop = false;
	(calc = new Thread(this)).start();
    }
    public void mouseReleased(MouseEvent ev) {}
    public void mouseClicked(MouseEvent ev) {}
    public void mouseEntered(MouseEvent ev) {}
    public void mouseExited(MouseEvent ev) {}

    public static void main(String[] args) {
	final int width = 1000;
	final int height = 1000;
        final sp1run lsp1run = new sp1run();
        JFrame jframe = new JFrame("La symétrie perturbée sp1run.java");
        jframe.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	jframe.add(lsp1run);
	jframe.setSize(width, height);
	jframe.setVisible(true);
    }

}
