/*
 * Shows the start menu of a times-tables game and turns the player's choices into settings for a
 * game screen or for a high-score lookup. onCreate wires each menu button to build its dialog only
 * when clicked. Game choices launch MainActivity for a result, with the extras timeLimit,
 * timerIsDown, min, max and random. High-score choices build a key string from those same values
 * and pass it to showHScoreDlge. Both custom dialogs, for play and for scores, reassign the shared
 * fields chkRandom, editTimeMin, editTimeRandom, txtTimeLimit and txtTimeRandom, so these point at
 * whichever custom dialog was built last.
 */
package com.Ixlevel.TablesTorture;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class StartActivity extends Activity
{
	/**
	 * Kept as a field so onActivityResult can dismiss it after a game returns; it stays null until
	 * New Game is first clicked.
	 */
	public Dialog dlgeNewGame;
	/**
	 * Set only by the play path's Custom button. The high-score Custom button uses its own local
	 * dialog, so that one is never stored here.
	 */
	public Dialog dlgeCustom;
	/**
	 * These views are reassigned every time either custom dialog is built, and the checkbox
	 * listener and OK handler read them through these fields.
	 */
	public EditText editTimeRandom;
	public EditText editTimeMin;
	public TextView txtTimeRandom;
	public TextView txtTimeLimit;
	public CheckBox chkRandom;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        
        RelativeLayout rl = (RelativeLayout)this.findViewById(R.id.root);
        rl.setBackgroundResource(R.drawable.tt_background);
        
        Button btnNewGame = (Button)findViewById(R.id.btnNewGame);
        btnNewGame.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A fresh dialog is built on every click and overwrites the field, so
				// onActivityResult dismisses the most recent one.
				dlgeNewGame = new Dialog(StartActivity.this);
				dlgeNewGame.setTitle("New Game");
				dlgeNewGame.setContentView(R.layout.newgame_dlge);
				
				Button btnEasy = (Button)dlgeNewGame.findViewById(R.id.btnEasy);
				btnEasy.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						// Every preset plays tables 1 to 12 and uses request code 1, the code
						// onActivityResult checks. Easy, Medium and Hard differ only in timeLimit.
						// It is in the same milliseconds the custom dialog computes, so 600000 is
						// 600 seconds.
						Intent i = new Intent(getApplicationContext(), MainActivity.class);
						i.putExtra("timeLimit", 600000);
						i.putExtra("timerIsDown", true);
						i.putExtra("min", 1);
						i.putExtra("max", 12);
						i.putExtra("random", false);
						startActivityForResult(i, 1);
					}
				});
				Button btnMedium = (Button)dlgeNewGame.findViewById(R.id.btnMedium);
				btnMedium.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						Intent i = new Intent(getApplicationContext(), MainActivity.class);
						i.putExtra("timeLimit", 420000);
						i.putExtra("timerIsDown", true);
						i.putExtra("min", 1);
						i.putExtra("max", 12);
						i.putExtra("random", false);
						startActivityForResult(i, 1);
					}
				});
				Button btnHard = (Button)dlgeNewGame.findViewById(R.id.btnHard);
				btnHard.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						Intent i = new Intent(getApplicationContext(), MainActivity.class);
						i.putExtra("timeLimit", 300000);
						i.putExtra("timerIsDown", true);
						i.putExtra("min", 1);
						i.putExtra("max", 12);
						i.putExtra("random", false);
						startActivityForResult(i, 1);
					}
				});
				Button btnFreePlay = (Button)dlgeNewGame.findViewById(R.id.btnFreePlay);
				btnFreePlay.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						Intent i = new Intent(getApplicationContext(), MainActivity.class);
						// Free play sends timeLimit 0 with timerIsDown false, the same pair the
						// custom dialog sends when 0 minutes and 0 seconds are entered without
						// random mode.
						i.putExtra("timeLimit", 0);
						i.putExtra("timerIsDown", false);
						i.putExtra("min", 1);
						i.putExtra("max", 12);
						i.putExtra("random", false);
						startActivityForResult(i, 1);
					}
				});
				Button btnRandomGame = (Button)dlgeNewGame.findViewById(R.id.btnRandom);
				btnRandomGame.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						Intent i = new Intent(getApplicationContext(), MainActivity.class);
						// Random sends random true and timerIsDown false, as the custom dialog
						// does when its random box is ticked. The timeLimit value is passed on as
						// it stands.
						i.putExtra("timeLimit", 2080);
						i.putExtra("timerIsDown", false);
						i.putExtra("min", 1);
						i.putExtra("max", 12);
						i.putExtra("random", true);
						startActivityForResult(i, 1);
					}
				});
				Button btnCustom = (Button)dlgeNewGame.findViewById(R.id.btnCustom);
				btnCustom.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						// The custom dialog is rebuilt on each click, which also repoints the
						// shared view fields at this dialog's widgets.
						dlgeCustom = new Dialog(StartActivity.this);
						dlgeCustom.setTitle("Custom Game");
						dlgeCustom.setContentView(R.layout.custom_dlge);
						
						final EditText editMin = (EditText)dlgeCustom.findViewById(R.id.editMin);
						final EditText editMax = (EditText)dlgeCustom.findViewById(R.id.editMax);
						editTimeMin = (EditText)dlgeCustom.findViewById(R.id.editTimeMin);
						final EditText editTimeSec = (EditText)dlgeCustom.findViewById(R.id.editTimeSec);
						chkRandom = (CheckBox)dlgeCustom.findViewById(R.id.chkRandom);
						editTimeRandom = (EditText)dlgeCustom.findViewById(R.id.editTimeRandom);
						txtTimeLimit = (TextView)dlgeCustom.findViewById(R.id.txtTimeLimit);
						txtTimeRandom = (TextView)dlgeCustom.findViewById(R.id.txtTimeRandom);
						
						Button btnOK = (Button)dlgeCustom.findViewById(R.id.btnOK);

						chkRandom.setOnCheckedChangeListener(new OnCheckedChangeListener()
						{
							// Ticking the box swaps the active time input: the minute and second
							// fields are disabled and the single random-time field is enabled, and
							// unticking reverses this. The enabled state before the first toggle
							// comes from the layout.
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
							{
								if(isChecked)
								{
							    	txtTimeLimit.setEnabled(false);
							    	editTimeMin.setEnabled(false);
							    	editTimeSec.setEnabled(false);
							    	txtTimeRandom.setEnabled(true);
							    	editTimeRandom.setEnabled(true);
								}
								else if(!isChecked)
								{
									txtTimeLimit.setEnabled(true);
							    	editTimeMin.setEnabled(true);
							    	editTimeSec.setEnabled(true);
							    	txtTimeRandom.setEnabled(false);
							    	editTimeRandom.setEnabled(false);
								}
							}
					    });
						
						btnOK.setOnClickListener(new OnClickListener()
						{
							public void onClick(View v)
							{
								try
								{
									// A blank or non-numeric entry makes parseInt throw, which the
									// catch below turns into the "valid values" toast. Only the
									// time fields for the current mode are parsed, so the unused
									// ones may be left empty.
									int min = Integer.parseInt(editMin.getText().toString());
									int max = Integer.parseInt(editMax.getText().toString());
									int time;
									// In random mode one number of seconds is read, so 30 gives
									// 30000. Otherwise minutes and seconds are combined: 2 and 30
									// give (120 + 30) * 1000 = 150000.
									if(chkRandom.isChecked())
										time = (Integer.parseInt(editTimeRandom.getText().toString())*1000);
									else
										time = ((Integer.parseInt(editTimeMin.getText().toString())*60) + (Integer.parseInt(editTimeSec.getText().toString())))*1000;
						
									// Requiring min > 0 and min <= max already forces max > 0. A
									// range of 3 to 2 or 0 to 5 falls to the range toast.
									if(min <= max && min > 0 && max > 0)
									{
										Intent i = new Intent(getApplicationContext(), MainActivity.class);
										i.putExtra("min", min);
										i.putExtra("max", max);
										i.putExtra("timeLimit", time);
										if(chkRandom.isChecked())
										{
											i.putExtra("random", true);
											i.putExtra("timerIsDown", false);
										}
										else
										{
											i.putExtra("random", false);
											// With random off, a time of 0 means no countdown,
											// which matches what the Free Play preset sends.
											if(time == 0)
												i.putExtra("timerIsDown", false);
											else
												i.putExtra("timerIsDown", true);
										}
										// Uses request code 1, the code onActivityResult checks.
										startActivityForResult(i, 1);
									}
									else
										Toast.makeText(StartActivity.this, "Please enter a valid range of tables to use.", Toast.LENGTH_LONG).show();
								}
								catch(Exception e)
								{
									Toast.makeText(StartActivity.this, "Please enter valid values.", Toast.LENGTH_LONG).show();
								}
							}
						});
						dlgeCustom.show();
					}
				});
				dlgeNewGame.show();
			}
        });
        
        // Quitting asks for confirmation first. Only the positive button finishes the activity.
        Button btnQuit = (Button)findViewById(R.id.btnQuit);
        btnQuit.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
				{
					@Override
				    public void onClick(DialogInterface dialog, int which)
					{
				        switch(which)
				        {
				            case DialogInterface.BUTTON_POSITIVE:
				            	StartActivity.this.finish();
				                break;
				            case DialogInterface.BUTTON_NEGATIVE:
				            	//Do nothing.
				                break;
				        }
				    }
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(StartActivity.this);
				builder.setMessage("Are you sure you want to quit?").setPositiveButton("Yes", dialogClickListener)
				    .setNegativeButton("No", dialogClickListener).show();
			}
        });
        
        Button btnHighScores = (Button)findViewById(R.id.btnHighScores);
        btnHighScores.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				// Reuses the new-game layout and relabels its instruction text, so the same six
				// buttons now choose which score table to show.
				Dialog dlgeHScoreChoice = new Dialog(StartActivity.this);
				dlgeHScoreChoice.setTitle("View High Scores");
				dlgeHScoreChoice.setContentView(R.layout.newgame_dlge);
				TextView txtInstructions = (TextView)dlgeHScoreChoice.findViewById(R.id.textView1);
				txtInstructions.setText("Select High Scores To View");
				
				Button btnEasyHScore = (Button)dlgeHScoreChoice.findViewById(R.id.btnEasy);
				btnEasyHScore.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Each preset key follows the format the custom path builds below, with
						// the values the matching game button sends. A preset's key and its game
						// extras must change together.
						showHScoreDlge("min_1_max_12_time_600000_countDown_true_random_false");
					}
				});
				Button btnMedHScore = (Button)dlgeHScoreChoice.findViewById(R.id.btnMedium);
				btnMedHScore.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						showHScoreDlge("min_1_max_12_time_420000_countDown_true_random_false");
					}
				});
				Button btnHardHScore = (Button)dlgeHScoreChoice.findViewById(R.id.btnHard);
				btnHardHScore.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						showHScoreDlge("min_1_max_12_time_300000_countDown_true_random_false");
					}
				});
				Button btnFreePlayHScore = (Button)dlgeHScoreChoice.findViewById(R.id.btnFreePlay);
				btnFreePlayHScore.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						showHScoreDlge("min_1_max_12_time_0_countDown_false_random_false");
					}
				});
				Button btnRandomGameHScore = (Button)dlgeHScoreChoice.findViewById(R.id.btnRandom);
				btnRandomGameHScore.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						showHScoreDlge("min_1_max_12_time_2080_countDown_false_random_true");
					}
				});
				Button btnCustomHScore = (Button)dlgeHScoreChoice.findViewById(R.id.btnCustom);
				btnCustomHScore.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// This local dialog hides the dlgeCustom field, so onActivityResult never
						// dismisses it. It still repoints the shared view fields used by the
						// listeners below.
						final Dialog dlgeCustom = new Dialog(StartActivity.this);
						dlgeCustom.setTitle("Custom Game Highscores");
						dlgeCustom.setContentView(R.layout.custom_dlge);
						
						final EditText editMin = (EditText)dlgeCustom.findViewById(R.id.editMin);
						final EditText editMax = (EditText)dlgeCustom.findViewById(R.id.editMax);
						editTimeMin = (EditText)dlgeCustom.findViewById(R.id.editTimeMin);
						final EditText editTimeSec = (EditText)dlgeCustom.findViewById(R.id.editTimeSec);
						chkRandom = (CheckBox)dlgeCustom.findViewById(R.id.chkRandom);
						editTimeRandom = (EditText)dlgeCustom.findViewById(R.id.editTimeRandom);
						txtTimeLimit = (TextView)dlgeCustom.findViewById(R.id.txtTimeLimit);
						txtTimeRandom = (TextView)dlgeCustom.findViewById(R.id.txtTimeRandom);
						
						Button btnOKCustom = (Button)dlgeCustom.findViewById(R.id.btnOK);

						// Same enable/disable swap as in the play path's custom dialog.
						chkRandom.setOnCheckedChangeListener(new OnCheckedChangeListener()
						{
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
							{
								if(isChecked)
								{
							    	txtTimeLimit.setEnabled(false);
							    	editTimeMin.setEnabled(false);
							    	editTimeSec.setEnabled(false);
							    	txtTimeRandom.setEnabled(true);
							    	editTimeRandom.setEnabled(true);
								}
								else if(!isChecked)
								{
									txtTimeLimit.setEnabled(true);
							    	editTimeMin.setEnabled(true);
							    	editTimeSec.setEnabled(true);
							    	txtTimeRandom.setEnabled(false);
							    	editTimeRandom.setEnabled(false);
								}
							}
					    });
						
						btnOKCustom.setOnClickListener(new OnClickListener()
						{
							public void onClick(View v)
							{
								try
								{
									// Parsing, time calculation and range check match the play
									// path's OK handler, so both paths derive identical values
									// from identical input.
									int min = Integer.parseInt(editMin.getText().toString());
									int max = Integer.parseInt(editMax.getText().toString());
									int time;
									if(chkRandom.isChecked())
										time = (Integer.parseInt(editTimeRandom.getText().toString())*1000);
									else
										time = ((Integer.parseInt(editTimeMin.getText().toString())*60) + (Integer.parseInt(editTimeSec.getText().toString())))*1000;
						
									if(min <= max && min > 0 && max > 0)
									{
										// The key is assembled from the validated values. For
										// example, min 2, max 5, 1 minute and 0 seconds with
										// random off give
										// "min_2_max_5_time_60000_countDown_true_random_false".
										String identifier = "";
										identifier += "min_" + min + "_";
										identifier += "max_" + max + "_";
										identifier += "time_" + time + "_";
										identifier += "countDown_";
										// In random mode countDown is always false, just as the
										// play path sends timerIsDown false for random games.
										if(chkRandom.isChecked())
										{
											identifier += "false";
											identifier += "_random_true";
										}
										else
										{
											if(time == 0)
												identifier += "false";
											else
												identifier += "true";
											identifier += "_random_false";
										}
										showHScoreDlge(identifier);
									}
									else
										Toast.makeText(StartActivity.this, "Please enter a valid range of tables to use.", Toast.LENGTH_LONG).show();
								}
								catch(Exception e)
								{
									Toast.makeText(StartActivity.this, "Please enter valid values.", Toast.LENGTH_LONG).show();
								}
							}
						});
						dlgeCustom.show();
					}
				});
				dlgeHScoreChoice.show();
			}
        });
        
        Button btnAbout = (Button)findViewById(R.id.btnAbout);
        btnAbout.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				final Dialog dlgeAbout = new Dialog(StartActivity.this);
				dlgeAbout.setTitle("About");
				dlgeAbout.setContentView(R.layout.about_dlge);
				
				dlgeAbout.show();
			}
        });
        
        Button btnHelp = (Button)findViewById(R.id.btnHelp);
        btnHelp.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				final Dialog dlgeHelp = new Dialog(StartActivity.this);
				dlgeHelp.setTitle("Help");
				dlgeHelp.setContentView(R.layout.help_dlge);
				
				dlgeHelp.show();	
			}
        });
        
        Button btnOptions = (Button)findViewById(R.id.btnOptions);
        btnOptions.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
				{
					@Override
				    public void onClick(DialogInterface dialog, int which)
					{
				        switch(which)
				        {
				            case DialogInterface.BUTTON_POSITIVE:
				            	// Clearing rewrites the whole score file with default values, for
				            	// every key at once.
				            	HighScoreManager.writeDefaultValues("TablesTortureHighScores.txt", StartActivity.this);
				            	Toast.makeText(StartActivity.this, "High Scores have been cleared.", Toast.LENGTH_SHORT).show();
				                break;
				            case DialogInterface.BUTTON_NEGATIVE:
				            	//Do nothing
				                break;
				        }
				    }
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(StartActivity.this);
				builder.setMessage("Are you sure you want to clear all high scores?").setPositiveButton("Yes", dialogClickListener)
			        .setNegativeButton("No", dialogClickListener).show();
			}
        });
	}
	
	/**
	 * Loads the score table stored under identifier and shows it as ten ranked rows. First it
	 * makes sure the score file exists, then that the key has entries, writing defaults through
	 * HighScoreManager where needed. After that it parses the file and builds the rows in code
	 * inside the highscores layout.
	 */
	public void showHScoreDlge(String identifier)
	{
		String readText = HighScoreManager.getFileValue("TablesTortureHighScores.txt", StartActivity.this);
		// A null read is treated as no stored data, so default values are written first. The parse
		// call inside this branch has its result discarded, and the real parse follows it.
		if(readText == null)
		{
			HighScoreManager.writeDefaultValues("TablesTortureHighScores.txt", StartActivity.this);
			HighScoreManager.stringToHighScore(identifier, HighScoreManager.getFileValue("TablesTortureHighScores.txt", StartActivity.this), StartActivity.this);
		}
		HighScore[] hScores;
		hScores = HighScoreManager.stringToHighScore(identifier, HighScoreManager.getFileValue("TablesTortureHighScores.txt", StartActivity.this), StartActivity.this);
		// An empty array means no entry exists for this key yet. Defaults are generated for it and
		// the file is parsed again.
		if(hScores.length == 0)
		{
			HighScoreManager.generateWriteDefaultValues(identifier, StartActivity.this);
			hScores = HighScoreManager.stringToHighScore(identifier, HighScoreManager.getFileValue("TablesTortureHighScores.txt", StartActivity.this), StartActivity.this);
		}
		
		Dialog dlgHScores = new Dialog(StartActivity.this);
		dlgHScores.setContentView(R.layout.highscores_dlge);
		dlgHScores.setTitle("High Scores");
		
		LinearLayout main = (LinearLayout)dlgHScores.findViewById(R.id.mainHScore);
		// Reads hScores[0] to hScores[9], so the parsed array is expected to hold at least ten
		// entries by this point.
		for(int i = 0; i < 10; i++)
		{
			LinearLayout hScoreData = new LinearLayout(StartActivity.this);
			hScoreData.setOrientation(LinearLayout.HORIZONTAL);
			
			TextView name = new TextView(StartActivity.this);
			name.setText(""+(i+1)+" "+hScores[i].name);
			name.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				    LinearLayout.LayoutParams.FILL_PARENT, 0.8f));
			name.setGravity(Gravity.LEFT);
			
			TextView scoreTime = new TextView(StartActivity.this);
			// timeTaken is split into minutes and seconds, zero-padded to two digits. For example,
			// 125 shows as 02:05. Tabs put space between the score and the time.
			scoreTime.setText(""+hScores[i].score+"\t\t\t\t\t"+String.format("%02d", hScores[i].timeTaken/60)+":"+String.format("%02d", hScores[i].timeTaken%60));
			scoreTime.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				    LinearLayout.LayoutParams.FILL_PARENT, 0.2f));
			scoreTime.setGravity(Gravity.RIGHT);
			
			hScoreData.addView(name);
			hScoreData.addView(scoreTime);
			main.addView(hScoreData);
		}
		
		dlgHScores.show();
	}
	
	@Override
	public void onBackPressed() //When back button is pressed, ask if user wants to quit.
	{
		// Same confirm-then-finish flow as the Quit button.
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
		{
			@Override
		    public void onClick(DialogInterface dialog, int which)
			{
		        switch(which)
		        {
		            case DialogInterface.BUTTON_POSITIVE:
		            	StartActivity.this.finish();
		                break;
		            case DialogInterface.BUTTON_NEGATIVE:
		            	//Do nothing.
		                break;
		        }
		    }
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(StartActivity.this);
		builder.setMessage("Are you sure you want to quit?").setPositiveButton("Yes", dialogClickListener)
		    .setNegativeButton("No", dialogClickListener).show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 1 is used by every game launch from this menu. On RESULT_OK the play-path
		// custom dialog and the new-game dialog are closed so the menu itself shows again. A
		// cancelled or failed game leaves them open.
		if(requestCode == 1 && resultCode == RESULT_OK)
		{
			if(dlgeCustom != null)
				dlgeCustom.dismiss();
			if(dlgeNewGame != null)
				dlgeNewGame.dismiss();
		}
	}
}
