/*
 * Runs a same-colour-group marble puzzle on a 15×10 grid of 40-pixel cells, drawn into a 600×400
 * offscreen image that paint copies to the screen. init builds the board and a speckled
 * background, then starts a thread whose run loads and slices the marble sheet and then redraws
 * every 25 ms. Each redraw highlights the group under the mouse through findAllHits, and on a
 * pending click handleClick removes that group, drops cells, closes empty columns and checks for
 * game end. The mouse handlers only store mouseX, mouseY and clicked, which the drawing thread
 * reads on its next frame.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;

public class SameCanvas extends Canvas implements Runnable {

	Image tiles;
	int difficulty;
	/**
	 * Indexed [column 0..14][row 0..9]; each value is a colour index from 0 to difficulty-1, or -1
	 * for an empty cell.
	 */
	int[][] board;
	int mouseX;
	int mouseY;
	int animframe;
	/**
	 * Indexed [colour][animation frame]: six colours of 15 frames, filled by run from 40×40 cells
	 * of the sheet.
	 */
	Image[][] marbles;
	boolean[][] hits;
	boolean morehits;
	boolean clicked;
	boolean gameover;
	boolean ready;

	Font levelFont;
	Font textFont;
	Image bgImage;
	int score;
	Image offscreenImage;
	Graphics offscreenGraphics;
	Thread thread;
	boolean dieoff;
	Similar parent;
	/**
	 * Per-cell animation phase 0..14, moved together with board values so a marble keeps its phase
	 * when it falls or shifts.
	 */
	int[][] aoff;

	public void init(Similar applet){
		parent=applet;
		ready=false;
		gameover=false;
		offscreenImage = createImage(600,400);
		offscreenGraphics = offscreenImage.getGraphics();
		offscreenGraphics.setColor(Color.black);
		offscreenGraphics.fillRect(0,0,600,400);
		textFont=new Font("Serif",Font.BOLD,36);
		repaint();
		board = new int[15][10];
		aoff=new int[15][10];
		difficulty=3;
		arrangeBoard();
		drawBoard();
		repaint();
		marbles=new Image[6][15];
		bgImage=createImage(600,400);
    Graphics bgGraphics=bgImage.getGraphics();
    bgGraphics.setColor(Color.black);
    bgGraphics.fillRect(0,0,600,400);
    bgGraphics.setColor(Color.lightGray);
    for (int x=0;x<250;x++){
      bgGraphics.fillRect((int)(600*Math.random()),(int)(400*Math.random()),1,1);
    }
    bgGraphics.setColor(Color.gray);
    for (int x=0;x<500;x++){
      bgGraphics.fillRect((int)(600*Math.random()),(int)(400*Math.random()),1,1);
    }    
		thread=new Thread(this);
		thread.start();
	}
	public void run(){
		dieoff=false;
		// The MediaTracker wait makes the sheet load before it is cropped, and ready stays false
		// until all 90 frames exist, so drawBoard shows the loading text until then.
		tiles=parent.getImage(parent.getCodeBase(),"marbles.gif");
		hits=new boolean[15][10];
		MediaTracker mt=new MediaTracker(this);
		mt.addImage(tiles,0);
		try{mt.waitForAll();}catch (Exception e){}
		croppedImage crp=new croppedImage(tiles);
		for (int y=0;y<6;y++){
			for (int x=0;x<15;x++){
				marbles[y][x]=createImage(crp.getCrop(x*40,y*40,40,40));
			}
		}
		ready=true;
		do{
			drawBoard();
			repaint();
			try{Thread.sleep(25);}catch (Exception e){}
		}while (dieoff==false);
	}
	public void arrangeBoard(){
		for (int x=0;x<15;x++){
			for (int y=0;y<10;y++){
				// Values run from 0 to difficulty-1, so difficulty 3 gives three colours; New Game
				// sets 3 to 6, within the six sprite rows.
				board[x][y]=(int)(difficulty*Math.random());
				aoff[x][y]=(int)(15*Math.random());
			}
		}
		hits=new boolean[15][10];
	}
	/**
	 * Flood fill: each orthogonal neighbour with the same value that is not yet marked is marked
	 * and searched from in turn. morehits is set once any neighbour joins, which lets the caller
	 * tell a lone cell from a group.
	 */
	public void findHits(int x,int y){
		if(x>0){
			if((board[x-1][y]==board[x][y])&&(hits[x-1][y]==false)){
				hits[x-1][y]=true;morehits=true;findHits(x-1,y);
			}
		}
		if(x<14){
			if((board[x+1][y]==board[x][y])&&(hits[x+1][y]==false)){
				hits[x+1][y]=true;morehits=true;findHits(x+1,y);
			}
		}
		if(y>0){
			if((board[x][y-1]==board[x][y])&&(hits[x][y-1]==false)){
				hits[x][y-1]=true;morehits=true;findHits(x,y-1);
			}
		}
		if(y<9){
			if((board[x][y+1]==board[x][y])&&(hits[x][y+1]==false)){
				hits[x][y+1]=true;morehits=true;findHits(x,y+1);
			}
		}
	}
	/**
	 * If the cursor cell is already marked, the current group is kept and nothing is recomputed.
	 * Otherwise hits is cleared, and off-board or empty cells leave it empty. A cell with no
	 * matching neighbour is unmarked again, so only groups of two or more are highlighted and can
	 * be removed.
	 */
	public void findAllHits(int x,int y){
		if((x>-1)&&(x<15)&&(y>-1)&&(y<10)){
			if(hits[x][y]==true)return;
		}
		for (int x2=0;x2<15;x2++){
			for (int y2=0;y2<10;y2++){
				hits[x2][y2]=false;
			}
		}
		if((x<0)||(x>14)||(y<0)||(y>9))return;
		if(board[x][y]==-1)return;

		hits[x][y]=true;
		morehits=false;
		findHits(x,y);
		if(morehits==false)hits[x][y]=false;
	}
	public void handleClick(){
    clicked=false;
    int hitCount=0;
    for (int x=0;x<15;x++){
			for (int y=0;y<10;y++){
				if(hits[x][y])hitCount++;
			}
		}
		// A group of n cells adds 1+2+...+n, so four cells add 10 and two cells add 3.
		for (int n=0;n<hitCount;n++)score+=n+1;
    parent.scoreLabel.setText("Score: "+score);
    // Rows are scanned from the top, so hits above the current row are already removed. Each hit
    // cell is dropped out by moving the cells above it down one row and putting -1 on top; hits
    // move with them to stay aligned.
    for (int x=0;x<15;x++){
      if(hits[x][0]){hits[x][0]=false;board[x][0]=-1;}
			for (int y=1;y<10;y++){
				if(hits[x][y]){
          for(int y2=y;y2>0;y2--){
            hits[x][y2]=hits[x][y2-1];
            board[x][y2]=board[x][y2-1];
            aoff[x][y2]=aoff[x][y2-1];
          }
          board[x][0]=-1;hits[x][0]=false;
        }
      }
    }
		// close up empty columns (all ten cells -1) that have filled columns after them
		int goagain;
		// The sum is -10 only when all ten cells are -1, because no value is below -1. goagain is
		// set when a non-empty column follows an empty one.
		do{
      int emptyFound=0;goagain=0;
      for (int x=0;x<15;x++){
        int columnTotal=0;
    	  for (int y=0;y<10;y++){
	        columnTotal+=board[x][y];
        }
        if(columnTotal!=-10){if(emptyFound==1)goagain=1;}
        if(columnTotal==-10){emptyFound=1;}
      }
      if(goagain==1){
        for (int x=0;x<14;x++){
          int columnTotal=0;
    	    for (int y=0;y<10;y++){
        	columnTotal+=board[x][y];
        }
        if(columnTotal==-10){
          // Columns right of the empty one shift left by one and column 14 is emptied. A column
          // moved into x is not checked again in this pass, so the outer loop repeats until no gap
          // is left.
          for (int x2=x;x2<14;x2++){
    	      for (int y2=0;y2<10;y2++){
              board[x2][y2]=board[x2+1][y2];
              aoff[x2][y2]=aoff[x2+1][y2];
            }
          }
          for (int y2=0;y2<10;y2++){
    	      board[14][y2]=-1;
          }
        }
      }
      }
    }while(goagain==1);
    // over stays true unless some marble has an equal orthogonal neighbour; setting x=14, y=9 ends
    // both loops at the first match.
    boolean over=true;
    for (int x=0;x<15;x++){
      for (int y=0;y<10;y++){
        if(board[x][y]>-1){
          if(x>0){if(board[x-1][y]==board[x][y]){over=false;x=14;y=9;}}
          if(x<14){if(board[x+1][y]==board[x][y]){over=false;x=14;y=9;}}
          if(y>0){if(board[x][y-1]==board[x][y]){over=false;x=14;y=9;}}
          if(y<9){if(board[x][y+1]==board[x][y]){over=false;x=14;y=9;}}
        }
      }
    }
    gameover=over;
	}
  /**
   * Synchronized so New Game, which locks this canvas, never changes the board while a frame finds
   * hits or handles a click. animframe counts down 14..0 and wraps; only highlighted cells use it,
   * the others draw frame 0.
   */
  public synchronized void drawBoard(){
		if(ready==false){
			offscreenGraphics.setColor(Color.blue);
			offscreenGraphics.setFont(textFont);
			offscreenGraphics.drawString("Loading Graphics...",100,150);
			return;
		}
		offscreenGraphics.drawImage(bgImage,0,0,null);
    animframe--;
    if(animframe==-1)animframe=14;
    findAllHits(mouseX/40,mouseY/40);
    if(clicked)handleClick();
    for (int x=0;x<15;x++){
			for (int y=0;y<10;y++){
				if(hits[x][y]){
          drawMarble(x,y,board[x][y],animframe);
        }else{
          drawMarble(x,y,board[x][y],0);
				}
      }
    }
    if(gameover){
			offscreenGraphics.setFont(textFont);
			offscreenGraphics.setColor(Color.white);
			offscreenGraphics.drawString("Final Score: "+score,150,150);
		}
	}
	public void drawMarble(int x,int y,int type,int frm){
    if(type>-1){
      // The phase wraps into 0..14: frame 10 with offset 7 gives 17, then 2. An empty cell draws
      // nothing and leaves the background showing.
      frm+=aoff[x][y];
      if(frm>14)frm-=15;
      offscreenGraphics.drawImage(marbles[type][frm],x*40,y*40,null);
    }
    
	}
	public void paint (Graphics g){
		g.drawImage(offscreenImage,0,0,null);
	}
	/**
	 * Calls paint directly without the default clear; the offscreen image covers the whole canvas.
	 */
	public void update(Graphics g){
		paint(g);
	}
	/**
	 * Coordinates are canvas-relative, so dividing by 40 in drawBoard gives the cell; returning
	 * true marks the event handled.
	 */
	public boolean mouseMove(Event e,int x,int y){
		mouseX=x;
		mouseY=y;			 
	  return true;
	}
  /**
   * Only sets a flag; the drawing thread handles the click on its next frame.
   */
  public boolean mouseDown(Event e,int x,int y){
    clicked=true;
    return true;
  }
}
