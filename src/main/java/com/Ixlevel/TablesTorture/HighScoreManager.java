package com.Ixlevel.TablesTorture;

import android.content.Context;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

//This class will operate as the IO Handler for the running application. It will be used to
//provide access to the saved game files of the application and will process data into and
//out of the file
public class HighScoreManager {
	/**
	 * Holds the last contents read by getFileValue. generateWriteDefaultValues appends to it and
	 * updateHighScores edits it, so getFileValue must run before either.
	 */
	public static String value;					//string to hold the contents of the read in text file
	public static String[] individual;
	
	//method to load in a text file. It needs to know what file to open and the context of the Activity
	//holding the high scores. It gets this from the calling Activity
	public static String getFileValue(String fileName, Context context){
		String result = null;									//local string used to return the contents of the file
		try {
			StringBuffer outStringBuf = new StringBuffer();		//used to hold the contents of the text file
			FileInputStream fIn = context.openFileInput(fileName);	//opens up the text file with the specified filename
			InputStreamReader isr = new InputStreamReader(fIn);		//creates an object to read the text file in
			BufferedReader inBuff = new BufferedReader(isr);		//creates a buffered reader to read the file in efficiently
			String inputLine = "";									//String used to store each line in turn
			while((inputLine = inBuff.readLine()) != null){			//keep loading in the data until the end of the file is reached
				// Every line gets its "\n" back, so a non-empty file always comes back ending in
				// "\n" and an empty file gives "".
				outStringBuf.append(inputLine);						//these 2 lines are used to construct the file contents into a single string
				outStringBuf.append("\n");
			}//end while((inputLine = inBuff.readLine()) != null)
			inBuff.close();											//this closes the buffered reader
			
			value = outStringBuf.toString();
			result = outStringBuf.toString();						//creats a string representation of the file
		}//end try
		catch (IOException ioEx) {									//otherwise if the file could not be read then return null
			// On failure value keeps whatever it held before.
			result = null;
		}//end catch (IOException ioEx)
		return result;
	}//end getFileValue method
	
	//method to add text to the end of a passed in filename
	public static boolean appendFileValue(String fileName, String value, Context context){
		return writeToFile(fileName, value, context, Context.MODE_APPEND);
	}//end appendFileValue method
	
	//method to write text - but this clears and rewrites the whole file
	public static boolean setFileValue(String fileName, String value, Context context){
		// MODE_PRIVATE has no append flag, so openFileOutput empties the file before the write.
		return writeToFile(fileName, value, context, Context.MODE_PRIVATE);
	}//end setFileValue method
	
	//this is used to write a string to a text file
	public static boolean writeToFile(String fileName, String value, Context context, int writeOrAppendMode){
		boolean result = false;				//assume the write fails at first
		if(writeOrAppendMode == Context.MODE_PRIVATE || writeOrAppendMode == Context.MODE_WORLD_READABLE || writeOrAppendMode == Context.MODE_WORLD_WRITEABLE || writeOrAppendMode == Context.MODE_APPEND){	//any other mode is not written
			try {												//try the write operation
				FileOutputStream fOut = context.openFileOutput(fileName, writeOrAppendMode);		//opens up the file to write to - creates the file if it does not exist
				OutputStreamWriter osw = new OutputStreamWriter(fOut);		//creates a writer to initiate the write operation
				osw.write(value);											//tells it what to write - the string passed in as a parameter
				osw.flush();												//flush the value out so it's written now
				osw.close();												//close off the writer object
				result = true;												//tell any calling method that the write was a success
			}//end try
			catch (IOException ioEx) {
				result = false;
			}//end catch (IOException ioEx)
		}//end if(writeOrAppendMode is a supported mode)
		return result;
	}//end writeToFile
	
	//used to delete a file from the internal storage of the Activity
	public static void deleteFile(String fileName, Context context) {
		context.deleteFile(fileName);
	}//end deleteFile method
	
	public static void writeDefaultValues(String fileName, Context context){//FN to write out the default high scores of the game
	    
		String newHighScore = "";							//String used to store the string represntation of the HighScore
		HighScore aHighScore[] = new HighScore[50];			//Array of highscores is created of size 50
		// Each block is a header min_MIN_max_MAX_time_MS_countDown_B_random_B followed by ten
		// score lines. The time is in milliseconds, so 600000 is 10 minutes. A header must equal
		// the identifier later given to stringToHighScore.
		newHighScore = newHighScore + ("min_1_max_12_time_600000_countDown_true_random_false\n");		//The top line of each set of high scores tells what mode the game has, in this case countDown with a 10 Minute time limit. Then follow the highscores for those options
		// Gives 144 in 600, 139 in 620, down to 99 in 780.
		for(int i = 0, score = 12 *12, time = 600; i < 10; i++, score -= 5, time += 20){				//score starts at 12*12 (144), time taken at 600 seconds - subtract 5 from the score and add 20 seconds each time
			aHighScore[i] = new HighScore("COM", score, time);								//Setting COMPUTER name to give a challenge. Creating the High Scores.
			newHighScore = newHighScore + aHighScore[i].highScoreToString();				//calling a HighScore method from HighScore class to write out the High Score
		}//end for(i < 10)
		newHighScore = newHighScore + ("min_1_max_12_time_420000_countDown_true_random_false\n");		//7 Minute time limit
		for(int i = 10, score = 12 *12, time = 360; i < 20; i++, score -= 5, time += 12){				//score starts at 12*12 (144), time taken at 360 seconds - subtract 5 from each mark and add 12 seconds
			aHighScore[i] = new HighScore("COM", score, time);									//set COMPUTER name and compute respective "Generated" High Scores
			newHighScore = newHighScore + aHighScore[i].highScoreToString();					//set high scores to a string by using the method from the HighScore class
		}//end for(i <20 && i >= 10)
		newHighScore = newHighScore + ("min_1_max_12_time_300000_countDown_true_random_false\n");		//5 Minute time limit
		for(int i = 20, score = 12 *12, time = 300; i < 30; i++, score -= 5, time += 10){				//score starts at 12*12 (144), time taken at 300 seconds - subtract 5 from each mark and add 10 seconds each time
			aHighScore[i] = new HighScore("COM", score, time);									//set COMPUTER name and compute respective "Generated" High Scores
			newHighScore = newHighScore + aHighScore[i].highScoreToString();					//set high scores to a string by using the method from the HighScore class
		}//end for(i <30 && i >=20)
		newHighScore = newHighScore + ("min_1_max_12_time_0_countDown_false_random_false\n");	//No time limit: countDown=false and random=false
		for(int i = 30, score = 12 *12, time = 360; i < 40; i++, score -= 5, time += 10){				//score starts at 12*12 (144), time taken at 360 seconds - subtract 5 from each mark and add 10 seconds
			aHighScore[i] = new HighScore("COM", score, time);
			newHighScore = newHighScore + aHighScore[i].highScoreToString();
		}//end for(i <40 && i >=30)
		newHighScore = newHighScore + ("min_1_max_12_time_2080_countDown_false_random_true\n");	//Random mode: countDown=false and random=true
		// Gives 139 down to 94, all at 299 seconds, the same as generateWriteDefaultValues
		// produces for this header.
		for(int i = 40, score = 139, time = 299; i < 50; i++, score -= 5){				//score starts at 139, time taken stays at 299 seconds - subtract 5 from each mark
			aHighScore[i] = new HighScore("COM", score, time);
			newHighScore = newHighScore + aHighScore[i].highScoreToString();
		}//end for(i <50 && i >=40)
		boolean writeTest = setFileValue("TablesTortureHighScores.txt", newHighScore, context);
		if(writeTest != true){
			Toast toast = Toast.makeText(context, "File write failed.", Toast.LENGTH_LONG);
			toast.show();
		}//end if(writeTest != true)
	}//end writeDefaultValues method
	
	public static HighScore[] generateWriteDefaultValues(String identifier, Context context){
		
		// data[1] is the minimum, data[3] the maximum, data[5] the time in milliseconds, data[7]
		// countDown and data[9] random.
		String[] data = identifier.split("_");//min_MIN_max_MAX_time_TIME_countDown_bool_random_bool
		HighScore tempHighScores[] = new HighScore[10];
		boolean writeTest;
		// The square of the number of tables in the range, so 1 to 12 gives 12 * 12 = 144.
		int score = ((Integer.parseInt(data[3])+1)-Integer.parseInt(data[1])) * ((Integer.parseInt(data[3])+1)-Integer.parseInt(data[1]));
		int time;
		
		if(data[7].equalsIgnoreCase("true")){
			// The new block goes after the loaded contents and the whole file is rewritten with
			// it.
			value = value + identifier + "\n";
			time = Integer.parseInt(data[5])/1000;
			// Times rise by a twentieth of the limit, so 600000 gives 600, 630, up to 870 seconds.
			for(int i = 0; i < 10; i++, score -= 5, time += (int) (Integer.parseInt(data[5]) / 1000.0f)/20){
				// score keeps falling after it passes zero, so once clamped every later entry is
				// 0.
				if(score < 0)
					score = 0;
				tempHighScores[i] = new HighScore("COM", score, time);
				value = value + tempHighScores[i].highScoreToString();
			}
		} else if(data[7].equalsIgnoreCase("false")){
				
				if(data[9].equalsIgnoreCase("false")){
					value = value + identifier + "\n";
					// For example 144 gives 576 seconds, then 586, 596 and so on.
					time = score * 4;
					for(int i = 0; i < 10; i++, score -= 5, time += 10){
						if(score < 0)
							score = 0;
						tempHighScores[i] = new HighScore("COM", score, time);
						value = value + tempHighScores[i].highScoreToString();
					}
				} else{//countDown is false and random is true
					value = value + identifier + "\n";
					// For example 2080 and 144 give 299 seconds (299.52 truncated), kept for all
					// ten entries.
					time = Integer.parseInt(data[5]) * score / 1000;
					// The first entry starts five below the maximum, so 144 becomes 139.
					score -=5;
					for(int i = 0; i < 10; i++, score -= 5){
						if(score < 0)
							score = 0;
						tempHighScores[i] = new HighScore("COM", score, time);
						value = value + tempHighScores[i].highScoreToString();
					}
				}
		}
		
		// If data[7] is neither true nor false, nothing is appended, the file is rewritten
		// unchanged and all ten entries stay null.
		writeTest = setFileValue("TablesTortureHighScores.txt", value, context);
		if(writeTest != true){
			Toast toast = Toast.makeText(context, "File write failed.", Toast.LENGTH_LONG);
			toast.show();
		}//end if(writeTest != true)
		return tempHighScores;
	}
	
	public static HighScore[] stringToHighScore(String identifier, String stringIn, Context context){//converts String to an existing HighScore array
		individual = stringIn.split("\n");	//removes newlines and creates a string array where each entry represents a line
		int pos;								//tells where to start reading in new HighScores
		pos = -1;
	    								
		for (int i = 0; i < individual.length; i++) {	//Scans through the lines for a match to our parameter
			pos++;
			if (individual[i].equals(identifier)) {
				pos++;
				break;							//As soon as we find it breakout and pos is keeping track of its position in the array
			}
		}
	    						
		HighScore[] hs = new HighScore[10];
		int count = 0;
	    			
		try {									//a missing or malformed line gives an empty array
			for (int i = pos; i < pos + 10; i++, count++) {//need to split each individual string at the _ and convert to a name and 2 integers to store in our HighScore Object
				String[] st = individual[i].split("_");
				// Fewer than ten lines after the header, or a name holding "_", also ends in an
				// empty array.
				hs[count] = new HighScore(st[0], Integer.parseInt(st[1]), Integer.parseInt(st[2]));
			}
			
		} catch (Exception e) {
			hs = new  HighScore[0];
		}
		
		return hs;
	}
	
	public static void updateHighScores(String identifier, HighScore[] hs, Context context){
		int pos;								//tells where to start writing the new HighScores
		// This works on value rather than the file and does not update value afterwards, so
		// getFileValue must run again before another update.
		individual = value.split("\n");	//removes newlines and creates a string array where each entry represents a line
		pos = -1;
		
		for (int i = 0; i < individual.length; i++) {	//Scans through the lines for a match to our parameter
			pos++;
			if (individual[i].equals(identifier)) {
				pos++;
				break;							//As soon as we find it breakout and pos is keeping track of its position in the array
			}
		}
		
		// hs needs at least ten non-null entries. A missing header leaves pos at
		// individual.length, and this throws an uncaught ArrayIndexOutOfBoundsException.
		for (int i = pos, count = 0; i < pos+10; i++, count++) {
			individual[i] = hs[count].highScoreToString();
		}
		String newValue = "";
		for (int i = 0; i < individual.length; i++) {
			newValue += individual[i];
			
			// Replaced lines already end in "\n" and split lines do not, so each line gets exactly
			// one. An empty line would make substring throw.
			if (!individual[i].substring(individual[i].length() - 1).equals("\n")) {
				newValue += "\n";
			}
		}
		setFileValue("TablesTortureHighScores.txt", newValue, context);
	}
}//end HighScoreManager class
