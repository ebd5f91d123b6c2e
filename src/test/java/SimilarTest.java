/*
 * Runs the game applet inside a real AWT frame with a proxy host, then checks the board, score,
 * labels and offscreen image. Each test gets a fresh applet from startApplet. The helpers move and
 * click send mouse events to the canvas, then wait three animation frames so the animation thread
 * has acted on them. deal replaces the board with a known layout of 40-pixel cells, 15 columns by
 * 10 rows, so the expected groups are fixed.
 */
import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SimilarTest {

	static final File WEB=new File("target/web");
	Similar applet;
	SameCanvas canvas;

	/* the host: a frame, and one object as AppletStub and AppletContext whose code base is target/web;
	   getImage hands over the given sheet at once, as a host that has it cached does, or else waits a little,
	   so that "Loading Graphics..." can be seen before the marbles are in */
	@Before
	public void startGame() throws Exception {
		applet=startApplet(null);
		canvas=applet.canvas1;
	}
	Similar startApplet(Image sheet) throws Exception {
		URL codeBase=WEB.toURI().toURL();
		// One proxy implements both interfaces, and every method not matched below returns null.
		Object host=Proxy.newProxyInstance(getClass().getClassLoader(),new Class<?>[]{AppletStub.class,AppletContext.class},(proxy,m,args)->{
			switch(m.getName()){
				case "getCodeBase": case "getDocumentBase": return codeBase;
				case "getAppletContext": return proxy;
				case "isActive": return true;
				case "getImage": if(sheet!=null)return sheet;Thread.sleep(300);return Toolkit.getDefaultToolkit().createImage((URL)args[0]);
				default: return null;
			}
		});
		Similar a=new Similar();
		Frame frame=new Frame();
		frame.add(a);
		// Makes the frame and applet displayable without putting a window on screen.
		frame.addNotify();
		// The stub is set before init and start, in the order an applet host uses.
		a.setStub((AppletStub)host);
		a.init();
		a.start();
		return a;
	}
	@After
	public void stopGame(){
		applet.stop();
		applet.destroy();
		((Frame)applet.getParent()).dispose();
	}

	void waitFor(java.util.function.BooleanSupplier done) throws Exception {
		// Polls at most 400 times, 10 ms apart, which is about four seconds; the final assert
		// fails if the condition never held.
		for(int i=0;i<400&&!done.getAsBoolean();i++)Thread.sleep(10);
		assertTrue(done.getAsBoolean());
	}
	void frames() throws Exception {
		for(int i=0;i<3;i++){
			// Each pass waits for the counter to change from its snapshot, so three frame advances
			// are seen.
			int f=canvas.animframe;
			waitFor(()->canvas.animframe!=f);
		}
	}
	void move(int x,int y) throws Exception {
		canvas.dispatchEvent(new MouseEvent(canvas,MouseEvent.MOUSE_MOVED,0,0,x,y,0,false));
		frames();
	}
	void click(int col,int row) throws Exception {
		// Aims at the cell centre, so column 8 becomes x = 340.
		move(col*40+20,row*40+20);
		canvas.dispatchEvent(new MouseEvent(canvas,MouseEvent.MOUSE_PRESSED,0,MouseEvent.BUTTON1_DOWN_MASK,col*40+20,row*40+20,1,false));
		waitFor(()->!canvas.clicked);
		frames();
	}
	/* a board with no group: colours 0 and 1 in a checker pattern, then the given cells set to colour 2 */
	void deal(int[]... cells) throws Exception {
		waitFor(()->canvas.ready);
		// x = 700 lies past the board's 600 pixels, so no hover from earlier stays marked.
		move(700,0);
		// (x+y)%2 gives neighbouring cells different colours, so no group forms.
		for(int x=0;x<15;x++)for(int y=0;y<10;y++)canvas.board[x][y]=(x+y)%2;
		for(int[] c:cells)canvas.board[c[0]][c[1]]=2;
	}
	/* under the canvas lock, so that a frame is not read half drawn */
	int pixel(int x,int y){
		synchronized(canvas){
			// Masks off alpha so colours compare as plain RGB.
			return ((BufferedImage)canvas.offscreenImage).getRGB(x,y)&0xFFFFFF;
		}
	}
	boolean drawn(int rgb,int x0,int y0,int x1,int y1){
		// Scans the half-open rectangle and stops at the first match.
		for(int x=x0;x<x1;x++)for(int y=y0;y<y1;y++)if(pixel(x,y)==rgb)return true;
		return false;
	}
	int hitCount(){
		int n=0;
		for(boolean[] col:canvas.hits)for(boolean h:col)if(h)n++;
		return n;
	}

	@Test
	public void startLaysOutAndDrawsTheBoardOnceTheMarblesAreIn() throws Exception {
		assertEquals("Score: 0",applet.scoreLabel.getText());
		assertEquals(4,applet.choice1.getItemCount());
		assertEquals("4",applet.choice1.getItem(3));
		assertEquals("New Game",applet.button1.getLabel());
		assertEquals(3,canvas.difficulty);
		for(int[] col:canvas.board)for(int c:col)assertTrue(c>=0&&c<3);
		assertFalse(canvas.ready);
		// Before the sheet is in, pure blue appears in this band.
		assertTrue(drawn(0x0000FF,100,120,400,160));
		waitFor(()->canvas.ready);
		move(700,0);
		BufferedImage sheet=ImageIO.read(new File(WEB,"marbles.gif"));
		waitFor(()->{
			for(int x=0;x<15;x++)for(int y=0;y<10;y++){
				int frame=canvas.aoff[x][y];
				// The sheet holds animation frames across and colours down. For example, colour 2
				// at frame 1 is sampled at sheet pixel (60, 100).
				if((sheet.getRGB(frame*40+20,canvas.board[x][y]*40+20)&0xFFFFFF)!=pixel(x*40+20,y*40+20))return false;
			}
			return true;
		});
		// The same sheet is loaded completely first, so the host can hand it over already decoded.
		Image cached=Toolkit.getDefaultToolkit().getImage(new File(WEB,"marbles.gif").toURI().toURL());
		MediaTracker mt=new MediaTracker(canvas);
		mt.addImage(cached,0);
		mt.waitForAll();
		// Thirty restarts check that the applet reaches ready each time the sheet arrives at once.
		for(int i=0;i<30;i++){
			Similar quick=startApplet(cached);
			waitFor(()->quick.canvas1.ready);
			// dieoff ends the thread, and join waits for it to finish before the frame goes.
			quick.canvas1.dieoff=true;
			quick.canvas1.thread.join();
			((Frame)quick.getParent()).dispose();
		}
	}

	@Test
	public void hoverMarksAndAnimatesOnlyAGroup() throws Exception {
		// The cells (3,4), (4,4) and (3,5) touch and form a group of three, while (7,7) stands
		// alone.
		deal(new int[]{3,4},new int[]{4,4},new int[]{3,5},new int[]{7,7});
		canvas.board[10][0]=-1;
		// A point near the cell's top-left corner still hits cell (4,4).
		move(4*40+5,4*40+5);
		assertEquals(3,hitCount());
		assertTrue(canvas.hits[3][4]&&canvas.hits[4][4]&&canvas.hits[3][5]);
		Set<Integer> shades=new HashSet<>();
		// Five samples taken three frames apart must show more than one shade.
		for(int i=0;i<5;i++){shades.add(pixel(3*40+20,4*40+20));frames();}
		assertTrue(shades.size()>1);
		// These points are a lone marble, the empty cell and x = 620 past the board.
		int[][] lone={{7*40+20,7*40+20},{10*40+20,20},{620,20}};
		for(int[] p:lone){
			move(p[0],p[1]);
			assertEquals(0,hitCount());
		}
	}

	@Test
	public void clickRemovesTheGroupScoresItAndLetsTheMarblesAboveFall() throws Exception {
		deal(new int[]{8,8},new int[]{8,9},new int[]{7,9},new int[]{2,2});
		int[][] before=new int[15][];
		for(int x=0;x<15;x++)before[x]=canvas.board[x].clone();
		// Clicking the lone marble changes neither the board nor the score.
		click(2,2);
		assertArrayEquals(before,canvas.board);
		assertEquals(0,canvas.score);
		click(8,9);
		// Three marbles score 6, which is 1+2+3.
		assertEquals(6,canvas.score);
		assertEquals("Score: 6",applet.scoreLabel.getText());
		// Column 8 lost two cells, so each old row y falls to y+2.
		for(int y=0;y<8;y++)assertEquals(before[8][y],canvas.board[8][y+2]);
		assertEquals(-1,canvas.board[8][0]);
		assertEquals(-1,canvas.board[8][1]);
		// Column 7 lost one cell, and column 6 keeps its bottom cell unchanged.
		assertEquals(before[7][8],canvas.board[7][9]);
		assertEquals(-1,canvas.board[7][0]);
		assertEquals(before[6][9],canvas.board[6][9]);
		assertFalse(canvas.gameover);
	}

	@Test
	public void emptiedColumnsCloseUpAndTheGameEndsWhenNoGroupIsLeft() throws Exception {
		int[][] cells=new int[20][];
		// i/10 picks column 3 or 4 and i%10 the row, which fills both columns.
		for(int i=0;i<20;i++)cells[i]=new int[]{3+i/10,i%10};
		deal(cells);
		click(3,0);
		// Twenty marbles score 210, which is 20*21/2.
		assertEquals(210,canvas.score);
		for(int x=0;x<15;x++)for(int y=0;y<10;y++){
			// Columns right of the emptied pair move left by two, and the last two columns end up
			// empty (-1).
			int old=x<3?x:x+2;
			assertEquals(old<15?(old+y)%2:-1,canvas.board[x][y]);
		}
		assertTrue(canvas.gameover);
		// With no group left, white is drawn in this band.
		assertTrue(drawn(0xFFFFFF,150,115,450,155));
	}

	@Test
	public void newGameDealsTheChosenColoursAndResetsTheScore() throws Exception {
		int[][] column=new int[10][];
		for(int y=0;y<10;y++)column[y]=new int[]{0,y};
		deal(column);
		move(20,20);
		assertEquals(10,hitCount());
		// The score and game-over flag are set by hand so the reset can be seen.
		canvas.score=10;
		canvas.gameover=true;
		// The fourth item, labelled "4", gives difficulty 6 and six colours.
		applet.choice1.select(3);
		applet.button1.dispatchEvent(new ActionEvent(applet.button1,ActionEvent.ACTION_PERFORMED,"New Game"));
		frames();
		assertEquals(6,canvas.difficulty);
		Set<Integer> colours=new HashSet<>();
		for(int[] col:canvas.board)for(int c:col)colours.add(c);
		assertEquals(6,colours.size());
		assertEquals(0,canvas.score);
		assertEquals("Score: 0",applet.scoreLabel.getText());
		assertFalse(canvas.gameover);
		// The pointer still rests on cell (0,0), so any marks must be its group in the new deal.
		for(int x=0;x<15;x++)for(int y=0;y<10;y++)
			if(canvas.hits[x][y])assertEquals(canvas.board[0][0],canvas.board[x][y]);
	}

	@Test
	public void stopEndsTheAnimationStartResumesItDestroyEndsIt() throws Exception {
		applet.stop();
		// The two-second cap makes a thread that never ends fail the test rather than hang.
		canvas.thread.join(2000);
		assertFalse(canvas.thread.isAlive());
		applet.start();
		frames();
		// A second applet is destroyed without stop, and its thread must still end.
		Similar other=startApplet(null);
		other.destroy();
		other.canvas1.thread.join(2000);
		assertFalse(other.canvas1.thread.isAlive());
		((Frame)other.getParent()).dispose();
	}
}
