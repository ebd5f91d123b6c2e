/*
 * Applet that places a header row (score, title, difficulty choice, New Game button) above the
 * 600×400 game canvas by absolute bounds. It passes itself to the canvas, which loads its image
 * through it and writes to scoreLabel. New Game resets the canvas under its lock, and start and
 * stop manage the canvas drawing thread over the applet life cycle.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Font;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class Similar extends Applet {
	/*AWT Variables*/
	Label scoreLabel;
	Label label1;
	Label label2;
	Choice choice1;
	Button button1;
	SameCanvas canvas1;
	public void init() {
		// With no layout manager the setBounds values are used as given; the height 424 is the
		// 24-pixel header plus the 400-pixel canvas.
		setLayout(null);
		setSize(600,424);
		setForeground(Color.white);
		setBackground(Color.black);
		/*AWT Variable instantiation*/
		scoreLabel = new Label("Score: 0");
		scoreLabel.setBounds(516,0,84,24);
		scoreLabel.setFont(new Font("Serif",Font.BOLD,12));
		scoreLabel.setForeground(Color.green);
		add(scoreLabel);
		label1 = new Label("Similar, (C)2001 puzzlesite.example",Label.CENTER);
		label1.setBounds(12,0,288,24);
		label1.setFont(new Font("Serif",Font.BOLD,12));
		add(label1);
		label2 = new Label("Difficulty:",Label.RIGHT);
		label2.setBounds(312,0,60,24);
		label2.setFont(new Font("Serif",Font.BOLD,12));
		add(label2);
    choice1=new Choice();
    choice1.addItem("1");choice1.addItem("2");choice1.addItem("3");choice1.addItem("4");
		try{choice1.select(0);}catch(IllegalArgumentException e){}
		add(choice1);choice1.setBounds(372,0,36,24);
		choice1.setFont(new Font("Serif",Font.BOLD,12));
		choice1.setForeground(Color.white);
		choice1.setBackground(Color.black);
		button1 = new Button();
		button1.setLabel("New Game");
		button1.setBounds(420,0,84,24);
		button1.setFont(new Font("Serif",Font.BOLD,12));
		button1.setForeground(Color.white);
		button1.setBackground(Color.blue);
		add(button1);
		canvas1 = new SameCanvas();
		canvas1.setBounds(0,24,600,400);
		add(canvas1);
		// Called after the canvas is added and sized, so it is part of the applet when it creates
		// its offscreen images and starts its thread.
		canvas1.init(this);
		///////////////////////////////////////////////////////////////////////////////////////
		//Action Listener Code (used to make the buttons, etc. work)
		///////////////////////////////////////////////////////////////////////////////////////
		button1.addActionListener(new SymAction());
		
	}
	///////////////////////////////////////////////////////////////////////////////////////
	//Methods for responding to buttons
	///////////////////////////////////////////////////////////////////////////////////////
	class SymAction implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			if (event.getSource() == button1)
				button1_ActionPerformed(event);
		}
	}
	void button1_ActionPerformed(ActionEvent event) {
		synchronized(canvas1){
    // Choices "1" to "4" give 3 to 6 colours. Locking canvas1 matches the synchronized drawBoard,
    // so no frame sees a half-reset board.
    canvas1.difficulty=choice1.getSelectedIndex()+3;
    canvas1.arrangeBoard();
    canvas1.score=0;
    scoreLabel.setText("Score: 0");
    canvas1.gameover=false;
		}
	}
	/**
	 * The thread started by init is alive on the first start and is kept; a new one is made only
	 * after stop or if it has ended, and it loads the images again.
	 */
	public void start(){
		if(canvas1.dieoff||!canvas1.thread.isAlive()){
			canvas1.thread=new Thread(canvas1);
			canvas1.thread.start();
		}
	}
  public void stop(){
		// dieoff ends the run loop at its next check, and the thread is also halted directly.
		canvas1.dieoff=true;
		canvas1.thread.stop();
	}	
  public void destroy(){
		canvas1.dieoff=true;
		canvas1.thread.stop();
	}	
}
