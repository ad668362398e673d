/*
 * Holds the state of one geometry task: the active task of four, the dice pair drawn for it, up to
 * four points the player marked, the level and a base time. setTask resets the points, picks the
 * dice table and draws dice. addPoint collects points, and isAccurate checks their bounding box
 * against the dice. getTime and getScore turn level, task and remaining time into a limit and a
 * reward.
 */
package teltera;

import java.util.Random;

public class TaskManager {
	private byte baseTime;
	private byte level = 1;
	private byte pointsIndex;
	
	public final static char LAST_TASK = '3';
	/**
	 * NO_TIME marks play without a timer, where getScore uses 1 in place of remainingTime/5;
	 * HARD_TIME raises the task bonus.
	 */
	public final static byte HARD_TIME = 31, NORMAL_TIME = 46, NO_TIME = -1;
	
	public void addPoint(byte []coords){
		// Skips a point already stored; only even i start a pair, so the x of one point and the y
		// of the next never count as a match.
		for(int i = 0; i < points.length-1; i++){
			try{
				if(coords[0] == points[i] && coords[1] == points[i+1] && i%2 == 0)
					return;
			}
			catch(Exception e){}
		}
		
		try{
			// Points are stored as x,y pairs. A fifth point overruns the eight slots, and the
			// catch then drops the whole array, so getPoints returns null until clearPoints or
			// setTask.
			points[pointsIndex++] = coords[0];
			points[pointsIndex++] = coords[1];
		}
		catch(Exception e){
			points = null;
			System.gc();
		}
	}
	
	public byte[] getDices(){
		return dices;
	}
	
	public byte getLevel(){
		return level;
	}
	
	public byte[] getPoints(){
		return points;
	}
	
	public byte getScore(byte remainingTime){
		// Reward is level times remainingTime/5 plus a task bonus of 1 to 4, or 3, 5, 7 or 9 on
		// HARD_TIME. For level 2, 20 left and task '2': normal gives 2*4+3 = 11, hard gives 15 and
		// untimed gives 2*1+3 = 5.
		switch(taskIndex){
						    // square peri
			case '0' : return (byte) (level * (getBaseTime() != NO_TIME?remainingTime/5:1) + (getBaseTime() != HARD_TIME?1:3));
							// square area
			case '1' : return (byte) (level * (getBaseTime() != NO_TIME?remainingTime/5:1) + (getBaseTime() != HARD_TIME?2:5));
						 //  rect peri
			case '2' : return  (byte) (level * (getBaseTime() != NO_TIME?remainingTime/5:1) + (getBaseTime() != HARD_TIME?3:7));
						 //  rect area
			case '3' : return (byte) (level * (getBaseTime() != NO_TIME?remainingTime/5:1) + (getBaseTime() != HARD_TIME?4:9));
			default: return 0; 
		}
	}
	
	public char getTaskIndex(){
		return taskIndex;
	}
	
	public String getText(){		
		switch(taskIndex){
			case '0' : return "Quero um quadrado/ cujo perímetro seja/ o produto dos dados.//";
			case '1' : return "Quero um quadrado/ cuja área seja/ o produto dos dados.//";
			case '2' : return "Quero um retângulo/ cujo perímetro seja/ o produto dos dados.//";
			case '3' : return "Quero um retângulo/ cuja área seja/ o produto dos dados.//";
			default: return null;
		}
	}

	public void setBaseTime(byte baseTime){
		this.baseTime = baseTime;
	}

	public byte getBaseTime(){
		return baseTime;
	}
	
	public byte getTime(byte level){
		// Limit shrinks by 5 per level and by 0 to 3 per task: NORMAL_TIME 46 at level 2 on task
		// '3' gives 46-3-10 = 33.
		switch(taskIndex){
			case '0' : return (byte) (baseTime-5*level);		// square peri
			case '1' : return (byte) (baseTime-1-5*level);	// square area
			case '2' : return  (byte) (baseTime-2-5*level);	// rect peri
			case '3' : return (byte) (baseTime-3-5*level);	// rect area
			default: return 0; 
		}
	}
	
	public boolean isAccurate(){			
		byte minX = 7, maxX = -1;
		byte minY = 7, maxY = -1;
		
		// Bounding box of the four points; unset slots hold -1 and pull minX or minY to -1. A null
		// points array lands in the catch and fails the check.
		for(byte i = 0; i < 4; i++){
			try{
				if(points[i*2] < minX)
					minX = points[i*2];
				if(points[i*2] > maxX)
					maxX = points[i*2];
				
				if(points[i*2+1] < minY)
					minY = points[i*2+1];
				if(points[i*2+1] > maxY)
					maxY = points[i*2+1];
			}
			catch(Exception e){
				return false;
			}
		}
		
		// With w = maxX-minX and h = maxY-minY: '0' passes for a square of side product/4 or for
		// w+h equal to the product; '1' passes for a square whose area, or area/4, is the product;
		// '2' passes for w+h equal to the product, or for a non-square with w+h equal to
		// product/2; '3' passes for a non-square with area equal to the product, or for a square
		// with (w+h)/2 equal to the dice sum. Dice 2 and 3 with a 2 by 3 box pass '3'.
		switch(taskIndex){
			case '0' :
				try{					
					if((maxX-minX != maxY-minY || maxX - minX != dices[0]*dices[1]/4) && (maxX-minX+maxY-minY != dices[0]*dices[1]))
						return false;
				}
				catch(Exception e){
					return false;
				}
			break;
			case '1' : 
				try{
					if((maxX-minX != maxY-minY || (maxX-minX)*(maxY-minY) != dices[0]*dices[1]) && (maxX-minX != maxY-minY || (maxX-minX)*(maxY-minY)/4 != dices[0]*dices[1]))
						return false;
				}
				catch(Exception e){
					return false;
				}
			break;
			case '2' : 
				try{
					if((maxX-minX == maxY-minY || (maxX-minX+maxY-minY != dices[0]*dices[1]/2)) && (maxX-minX+maxY-minY != dices[0]*dices[1]))
						return false;				
				}
				catch(Exception e){
					return false;
				}
			break;
			case '3' : 
				try{
					if((maxX-minX == maxY-minY || (maxX-minX)*(maxY-minY) != dices[0]*dices[1]) && (maxX-minX != maxY-minY || ((maxX-minX+(maxY-minY))/2) != (dices[0]+dices[1])))
						return false;
				}
				catch(Exception e){
					return false;
				}
			break;
			default: return false;
		}
		
		return true;
	}
	
	public void setDices(){
		Random rand = new Random();
		// Halving then doubling rounds down to an even index, the start of a pair; every table has
		// even length, so index+1 stays in range. A table of 16 with a draw of 7 gives index 6,
		// the pair 2 and 6.
		byte index = (byte) (rand.nextInt(possibleDices.length)/2*2);
		byte order = (byte) rand.nextInt(2);
		
		rand = null;
		System.gc();
		
		byte []dices = new byte[2];
		
		if(order == 0){
			dices[0] = possibleDices[index];
			dices[1] = possibleDices[index+1];
		}
		else{
			dices[0] = possibleDices[index+1];
			dices[1] = possibleDices[index];
		}
		
		this.dices = dices;
	}
	
	public void setLevel(byte level){
		this.level = level;
	}
	
	public void setTask(char taskIndex){
		points = null;
		System.gc();
		
		pointsIndex = 0;
		points = new byte[8];
		
		for(int i = 0; i < points.length; i++)
			points[i] = -1;

		// A char other than '0' to '3' keeps the previous table.
		switch(taskIndex){			
							// square peri
			case '0' : possibleDices = new byte[]{1, 4, 2, 2, 2, 4, 2, 6, 3, 4, 4, 4, 4, 5, 4, 6};
					 break;
							// square area
			case '1' : possibleDices = new byte[]{1, 1, 1, 4, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6};
					 break;
				     //  rect peri
			case '2' : possibleDices = new byte[]{1, 6, 2, 3, 2, 4, 2, 5, 2, 6, 3, 4, 4, 4, 3, 6, 4, 5};
					 break;
				     //  rect area
			case '3' : possibleDices = new byte[]{1, 2, 1, 3, 1, 4, 1, 5, 1, 6, 2, 3, 2, 4, 2, 5, 2, 6,
											  3, 4, 3, 5, 3, 6, 4, 5, 4, 6, 5, 6};
					 break;
		}
		
		this.taskIndex = taskIndex;
		
		setDices();
	}
	
	public void clearPoints(){
		points = null;
		System.gc();
		
		pointsIndex = 0;
		points = new byte[8];
		
		for(int i = 0; i < points.length; i++)
			points[i] = -1;
	}
	
	// Pontos ja criados
		private byte []points;
		
	// Dados do nivel
		private byte []dices;
		
	// Dados possiveis para o nivel
		private byte []possibleDices;
	
	// Tarefa atual
		private char taskIndex;
}
