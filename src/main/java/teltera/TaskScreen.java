/*
 * Draws the task prompt and the character's reactions, reading text and dice from the shared
 * Main.taskManager. setAnimation picks the mode ('T' talking, 'H' happy, 'S' sad) and loads a
 * matching sprite sheet, choosing a random variant. start loads the dice images and sets the
 * title. paint draws the mode's scene and requests another repaint, so it loops, stepping sprite
 * frames by time elapsed since primaryTimer. The constructor sets task '0' so getText has text for
 * the first paint, and start must run before a 'T' paint so the dice images exist.
 */
package teltera;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class TaskScreen extends Canvas{	
	private Image balloonImage, firstDiceImage, secondDiceImage, geoBoyImage;
	private Sprite geoBoySprite;

	private int screenWidth, screenHeight;
	private long primaryTimer;
	private char animation;
	private byte []dices;
	/**
	 * 0 to 2, drawn in setAnimation; it picks the sprite sheet variant and, in paint, its frame
	 * speed.
	 */
	private byte randomNumber;
	private Font f;

	/**
	 * Milliseconds between sprite frames for each animation variant.
	 */
	private final static short HAPPY1_SPEED = 200, HAPPY2_SPEED = 350, HAPPY3_SPEED = 200, SAD1_SPEED = 250, SAD2_SPEED = 450, TALK_SPEED = 100;

	public TaskScreen(){
		setFullScreenMode(false);

		f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		Main.taskManager.setTask('0');
		
		setTitle("Nivel 1-1");
		sizeChanged(getWidth(), getHeight());

		try{
			balloonImage = Image.createImage("/balloon.png");
		}
		catch(Exception e){
		}

		setAnimation('T');
	}

	public void sizeChanged(int w, int h){
		screenWidth = w;
		screenHeight = h;
	}

	public void paint(Graphics g){
		// Each of the four task texts has three slashes, which split it into three lines; each
		// drawSubstring takes the text strictly between two slashes, such as start index1+1 with
		// length index2-1-index1.
		byte index1 = (byte) (Main.taskManager.getText().indexOf("/"));
		byte index2 = (byte) (Main.taskManager.getText().indexOf("/", index1 + 1));
		byte index3 = (byte) (Main.taskManager.getText().indexOf("/", index2 + 1));

		g.setColor(255, 255, 255);
		// Width and height are taken in the constructor and then from sizeChanged.
		g.fillRect(0, 0, screenWidth, screenHeight);

		switch(animation){
			case 'T' : 
				g.drawImage(balloonImage, screenWidth/2, screenHeight/2-(geoBoySprite.getHeight()/2)+4, Graphics.HCENTER|Graphics.VCENTER);
	
				g.drawImage(firstDiceImage, (screenWidth/2)+(firstDiceImage.getWidth()/2),
					(screenHeight/2)-(geoBoySprite.getHeight()/2)+balloonImage.getHeight()/2, Graphics.TOP|Graphics.LEFT);
	
				g.drawImage(secondDiceImage, (screenWidth/2)+(secondDiceImage.getWidth()/2), (screenHeight/2)-(geoBoySprite.getHeight()/2)+(secondDiceImage.getHeight()*1)+balloonImage.getHeight()/2,
					Graphics.TOP|Graphics.LEFT);
	
				geoBoySprite.setPosition(screenWidth/2-geoBoySprite.getWidth(),
					screenHeight/2-(balloonImage.getHeight()/3));
				geoBoySprite.paint(g);
	
				g.setColor(0, 0, 255);
				g.setFont(f);
	
				g.drawSubstring(Main.taskManager.getText(), 0,
					index1, screenWidth/2, screenHeight/2-
					geoBoySprite.getHeight()/2-(screenHeight>=170?balloonImage.getHeight():(balloonImage.getHeight()/2))
					-2*f.getSize()-(screenHeight>=170?10:0), Graphics.HCENTER|Graphics.TOP);
	
				g.drawSubstring(Main.taskManager.getText(), index1+1,
					index2-1-index1, screenWidth/2, screenHeight/2-
					geoBoySprite.getHeight()/2-(screenHeight>=170?balloonImage.getHeight():(balloonImage.getHeight()/2))
					-1*f.getSize()-(screenHeight>=170?6:0), Graphics.HCENTER|Graphics.TOP);
	
				g.drawSubstring(Main.taskManager.getText(), index2+1,
					index3-1-index2, screenWidth/2, screenHeight/2-
					geoBoySprite.getHeight()/2-(screenHeight>=170?balloonImage.getHeight():(balloonImage.getHeight()/2))
					-(screenHeight>=170?2:0), Graphics.HCENTER|Graphics.TOP);
				
				// A frame advances only after TALK_SPEED ms, so the animation rate does not depend
				// on how fast paint repeats.
				if(System.currentTimeMillis()-primaryTimer > TALK_SPEED){
					geoBoySprite.nextFrame();
					primaryTimer = System.currentTimeMillis();
				}
			break;
			case 'H' : 
				geoBoySprite.setPosition(screenWidth/2-geoBoySprite.getWidth()/2,
					screenHeight/2-geoBoySprite.getHeight()/2);
				geoBoySprite.paint(g);
				
				short speed = HAPPY1_SPEED;
			
				switch(randomNumber){
					case 0 : speed = HAPPY1_SPEED;
							 break;
					case 1 : speed = HAPPY2_SPEED;
							 break;	
					case 2 : speed = HAPPY3_SPEED;
							 break;
				}
				
				if(System.currentTimeMillis() - primaryTimer > speed){
					geoBoySprite.nextFrame();
					primaryTimer = System.currentTimeMillis();
				}
			break;
				
			case 'S' : 
				geoBoySprite.setPosition(screenWidth/2-geoBoySprite.getWidth()/2,
					screenHeight/2-geoBoySprite.getHeight()/2);
				geoBoySprite.paint(g);
				
				short speed2 = HAPPY1_SPEED;
			
				// randomNumber 2 matches no case, so speed2 keeps its initial HAPPY1_SPEED of 200
				// ms.
				switch(randomNumber){
					case 0 : speed2 = SAD1_SPEED;
							 break;
					case 1 : speed2 = SAD2_SPEED;
							 break;	
				}
				
				if(System.currentTimeMillis() - primaryTimer > speed2){
					// After the last frame it steps back and then forward again, so the sprite
					// swings between its last two frames: with 4 frames, 0, 1, 2, 3, 2, 3, 2 and
					// so on.
					if(geoBoySprite.getFrame() == geoBoySprite.getFrameSequenceLength()-1)
						geoBoySprite.prevFrame();
					else
						geoBoySprite.nextFrame();
					
					primaryTimer = System.currentTimeMillis();
				}
			break;
		}

		repaint();
	}

	public char getAnimation(){
		return animation;
	}

	public void start(){
		primaryTimer = System.currentTimeMillis();

		// After a loss only the title changes; the dice images already loaded stay.
		if(animation != 'S'){
			dices = Main.taskManager.getDices();

			setTitle("Nivel " + Main.taskManager.getLevel() + "-" +
					 (char)(Main.taskManager.getTaskIndex() + 1));

			firstDiceImage = null;
			secondDiceImage = null;
			// Old dice images are dropped and a collection requested before the next ones load.
			System.gc();

			try{
				firstDiceImage = Image.createImage("/dice" + dices[0] + ".png");
				secondDiceImage = Image.createImage("/dice" + dices[1] + ".png");
			}
			catch(Exception e){}
		}
		else
			setTitle("Você perdeu.");
	}

	public void setAnimation(char animation){
		this.animation = animation;

		geoBoyImage = null;
		geoBoySprite = null;
		
		System.gc();
		
		Random rand = new Random();
		// Drawn for every mode; 'S' maps 0 to one sheet and both 1 and 2 to the other.
		randomNumber = (byte) rand.nextInt(3);

		switch(animation){
			case 'T' : 
				try{
					geoBoyImage = Image.createImage("/geoboy.png");
				}
				catch(Exception e){
				}
	
				// Frames cut this sheet into 49 by 59 cells, while the happy and sad sheets use 72
				// by 86.
				geoBoySprite = new Sprite(geoBoyImage, 49, 59);
				break;

			case 'H' : 

				try{
					if(randomNumber == 0)
						geoBoyImage = Image.createImage("/geoboyHappy.png");
					else if(randomNumber == 1)
						geoBoyImage = Image.createImage("/geoboyHappy2.png");
					else
						geoBoyImage = Image.createImage("/geoboyHappy3.png");
				}
				catch(Exception e){
				}

				geoBoySprite = new Sprite(geoBoyImage, 72, 86);
				break;
			case 'S' : 
				try{
					if(randomNumber == 0)
						geoBoyImage = Image.createImage("/geoboySad2.png");
					else
						geoBoyImage = Image.createImage("/geoboySad.png");
				}
				catch(Exception e){
				}

				geoBoySprite = new Sprite(geoBoyImage, 72, 86);
				break;
				
		}

		repaint();
	}
}
