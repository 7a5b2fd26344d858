package com.Ixlevel.TablesTorture;

//This class represents each individual High Score
public class HighScore {
	public String name;		//these public variables can be accessed from anywhere
	public int score;		//outside this class through a HighScore object
	public int timeTaken;	//e.g. aHighScore.score
	
	//constructor used to create a HighScore object
	//it sets the values of all the variables belonging to the object.
	public HighScore(String nameIn, int scoreIn, int timeTakenIn){
		name = nameIn;
		score = scoreIn;
		timeTaken = timeTakenIn;
	}//end HighScore method
	
	//used to compare this high score with another one: a higher score ranks higher,
	//on equal scores the shorter time taken ranks higher
	public int compareTo(HighScore otherHighScore){
		int result = 0;
		if(this.score < otherHighScore.score){
			result = -1;
		}//end if(this.score < otherHighScore.score)
		if(this.score > otherHighScore.score){
			result = 1;
		}//end if(this.score > otherHighScore.score)
		if(this.score == otherHighScore.score){
			if(this.timeTaken == otherHighScore.timeTaken){
				result = 0;
			}//end if(this.timeTaken == otherHighScore.timeTaken)
			else if(this.timeTaken < otherHighScore.timeTaken){
				result = 1;
			}//end else if(this.timeTaken < otherHighScore.timeTaken)
			else if(this.timeTaken > otherHighScore.timeTaken){
				result = -1;
			}//end else if(this.timeTaken > otherHighScore.timeTaken)
		}//end if(this.score == otherHighScore.score)
		return result;
	}//end compareTo method
	
	//used to turn the high score (name, score and time taken) into a line for the high scores file
	public String highScoreToString(){
		String result = "";
		result = result + name + "_";
		result = result + score + "_";
		result = result + timeTaken + "\n";
		return result;
	}//end highScoreToString method
	
	
}//end HighScore class
