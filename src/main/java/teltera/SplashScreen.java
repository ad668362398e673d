/*
 * Shows a centered logo on white for about three seconds, timed from when the canvas becomes
 * visible, and isRunning reports whether that time is still running.
 */
package teltera;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends Canvas{	
	private boolean running;
	private Image splashImage;
	private int screenHeight;
	private int screenWidth;
	private long initialTime;
	
	public SplashScreen(){
		setFullScreenMode(true);

		splashImage = getSplashImage();
		
		setTitle("TelteRa 1.0");
	}

	public void showNotify(){
		initialTime = System.currentTimeMillis();

		running = true;
	}

	public void sizeChanged(int w, int h){
		screenWidth = w;
		screenHeight = h;
	}

	public Image getSplashImage(){
		try{
			// If loading fails, the field keeps its prior value, which is null on the first call,
			// and the catch in paint absorbs the failed draw.
			splashImage = Image.createImage("/splashLogo.png");
		}
		catch(NullPointerException e){
			e.printStackTrace();
		}
		catch(IOException e){
			e.printStackTrace();
		}

		return splashImage;
	}

	public boolean isRunning(){
		return running;
	}

	public void paint(Graphics g){
		// More than 3000 ms since showNotify ends the splash; the repaint at the end of paint
		// brings this check round again.
		if(System.currentTimeMillis() - initialTime > 3000)
			running = false;

		g.setColor(255, 255, 255);
		g.fillRect(0, 0, getWidth(), getHeight());

		try{
			g.drawImage(splashImage, getWidth()/2, getHeight()/2, Graphics.HCENTER|Graphics.VCENTER);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		repaint();
	}
}
