/*
 * Keeps a three-entry high-score table in the record store "recordes" and draws it on a canvas.
 * Each record is the text "name-score", and the enumeration is sorted by this class's own compare,
 * highest score first. setName and setScore supply the result; start may add it, copies the first
 * three records into points and trims one extra record; paint then draws points and a line with
 * the player's score. name must be set before paint runs, as paint reads its length.
 */
package teltera;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class ScoreScreen extends Canvas implements RecordComparator{	
	private int score;
	private String name;

	private RecordStore recordStore;
	/**
	 * Opened with keepUpdated true and this class as comparator, so walking it yields records from
	 * the highest score down.
	 */
	private RecordEnumeration recordEnumeration;
	
	/**
	 * Display copies of the top three records, filled by start; a null slot draws no row.
	 */
	private String []points;

	public ScoreScreen(){
		setTitle("Recordes");

		setFullScreenMode(false);

		try{
			recordStore = RecordStore.openRecordStore("recordes", true);
			// Creates the store on first use; a failure is only printed, and whatever was not yet
			// assigned stays null.
			recordEnumeration = recordStore.enumerateRecords(null, this, true);
		}
		catch(Exception e){
			e.printStackTrace();
		}

		points = new String[3];
	}

	public void closeRecordStore(){
		try{
			recordStore.closeRecordStore();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	public void paint(Graphics g){
		g.setColor(208, 208, 208);
		g.fillRect(0, 0, getWidth(), getHeight());

		g.setColor(0, 0, 0);
		g.drawRoundRect(getWidth()/2-80, getHeight()/2-50, 150, 95, 20, 20);

		Font f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);

		g.drawString("Pos", getWidth()/2-77, getHeight()/2-45, Graphics.TOP|Graphics.LEFT);
		g.drawString("Nome", getWidth()/2-30, getHeight()/2-45, Graphics.TOP|Graphics.LEFT);
		g.drawString("Pts", getWidth()/2+40, getHeight()/2-45, Graphics.TOP|Graphics.LEFT);

		f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
		g.drawString("1.", getWidth()/2-77, getHeight()/2-25, Graphics.TOP|Graphics.LEFT);
		g.drawString("2.", getWidth()/2-77, getHeight()/2-3, Graphics.TOP|Graphics.LEFT);
		g.drawString("3.", getWidth()/2-77, getHeight()/2+19, Graphics.TOP|Graphics.LEFT);

		try{
			// Row offset from mid-screen: rows sit at -25, -3 and +19, level with the labels "1."
			// to "3.".
			int x = -25;

			g.setColor(255, 0, 0);

			for(int i = 0; i < 3; i++){
				if(points[i] != null){
					// The name is the text before the last '-', as a name may hold '-'. A record
					// without '-' shows an empty name.
					g.drawString(points[i].substring(0, points[i].lastIndexOf("-")>=0?points[i].lastIndexOf("-"):0), getWidth()/2-40, getHeight()/2+x, Graphics.TOP|Graphics.LEFT);

					// The score is the text after the last '-'; with no '-' the index is -1+1 = 0
					// and the whole record shows.
					g.drawString(points[i].substring(points[i].lastIndexOf("-")+1), getWidth()/2+39, getHeight()/2+x, Graphics.TOP|Graphics.LEFT);
				}

				x = x + 22;
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_ITALIC, Font.SIZE_SMALL);
		g.setColor(255, 0, 0);

		if(name.length() > 0)
			g.drawString(name.toLowerCase() + " fez " + score + " pontos!", getWidth()/2, getHeight()/2 + 75, Graphics.BOTTOM|Graphics.HCENTER);
		else
			g.drawString("Você fez " + score + " pontos!", getWidth()/2, getHeight()/2 + 75, Graphics.BOTTOM|Graphics.HCENTER);
	}

	public int getScore(){
		return score;
	}

	public boolean isTopScore(){
		// With fewer than three records any score gets a place.
		if(recordEnumeration.numRecords() < 3)
			return true;

		recordEnumeration.reset();

		// Counts stored scores at or above this one, so a tie does not displace an entry: with 50,
		// 40 and 30 stored, a 30 counts three and is rejected, while a 35 counts two and is
		// accepted.
		int betterScores = 0;

		while(recordEnumeration.hasNextElement()){
			try{
				String record = new String(recordEnumeration.nextRecord());

				if(score <= Integer.parseInt(record.substring(record.lastIndexOf("-")+1)))
					betterScores++;
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}

		recordEnumeration.reset();

		if(betterScores < 3)
			return true;
		else
			return false;
	}

	public void setName(String name){
		this.name = name;
	}

	public void setScore(int score){
		this.score = score;
	}

	public void start(){
		try{
			if(isTopScore()){
				// Stored as the lower-case name, '-', then the score, which is the form that
				// compare, isTopScore and paint split at the last '-'.
				byte []recordData = new StringBuffer().append(name.toLowerCase()).append("-").append(Integer.toString(score)).toString().getBytes();

				recordStore.addRecord(recordData, 0, recordData.length);

				recordEnumeration.destroy();
				// A fresh enumeration with the same comparator puts the new record in score order
				// before the top three are read.
				recordEnumeration = recordStore.enumerateRecords(null, this, true);
			}

			recordEnumeration.reset();

			// Stops after three records or when the store runs out, so points fills only as far as
			// records exist.
			for(int i = 0; recordEnumeration.hasNextElement() && i<3; i++)
				points[i] = new String(recordEnumeration.nextRecord());

			if(recordEnumeration.hasNextElement()){
				// A fourth record is the lowest, and it is deleted. Each call adds and removes at
				// most one record, so a store already at three stays at three.
				recordStore.deleteRecord(recordEnumeration.nextRecordId());
			}

			recordEnumeration.reset();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Orders by the integer after the last '-', highest first. A record that fails to parse
	 * counts as 0.
	 */
	public int compare(byte []record1, byte []record2){
		int score1 = 0, score2 = 0;
		
		try{
			String record1Str = new String(record1);
			String record2Str = new String(record2);
			
			score1 = Integer.parseInt(record1Str.substring(record1Str.lastIndexOf("-")+1));
			score2 = Integer.parseInt(record2Str.substring(record2Str.lastIndexOf("-")+1));
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		if(score1 > score2)
			return RecordComparator.PRECEDES;
		else if(score1 < score2)
			return RecordComparator.FOLLOWS;
		else
			return RecordComparator.EQUIVALENT;
	}
}
