/*
 * Runs a multiplication-table drill: a square grid whose header row and header column each hold
 * the values min to max in shuffled order, with one answer cell per pair that is filled through an
 * on-screen keypad. onCreate reads the round settings from the launching intent, builds the button
 * bar, scroll containers and keypad handlers, and then calls initGame. initGame builds the grid,
 * loads the high scores and waits for the Ready dialog before beginPlay starts one of three modes:
 * countdown, count-up, or a random mode that moves focus from cell to cell on a fixed interval.
 * The shared fields focusX and focusY name the cell that the keypad, arrow buttons and focus
 * listener all act on, and playing gates input and checking. checkAnswers ends a round, scores and
 * colours the cells, and lets the player save the result into a high-score table keyed by
 * identifier.
 */
package com.Ixlevel.TablesTorture;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends Activity {

	public RelativeLayout keyboard, parent;
	public TextView txtTimer;
	Button btnNewGame;
	public TableLayout tablesGrid;
	/**
	 * Indexed [row][column]: row i holds the products for leftVals[i] and column j those for
	 * topVals[j]. Each side has n = max - min + 1 cells, so min 1 and max 12 give a 12 x 12 grid.
	 */
	public EditText[][] answers;
	/**
	 * min and max bound the table inclusively. focusX is the row and focusY the column of the cell
	 * the keypad writes to. timeLimit is in milliseconds, as its division by 1000 and its use as a
	 * CountDownTimer length show. timersec holds the seconds last shown on the timer.
	 */
	public int min = 1, max = 12,  timeLimit, timersec, focusX = 0, focusY = 0;
	/**
	 * In random mode nextPos is the order in which flat cell indices are visited. topVals and
	 * leftVals are the header values of the columns and rows.
	 */
	public int[] nextPos, topVals, leftVals;
	/**
	 * nextPosPos counts how many cells random mode has already focused. numPos is the total cell
	 * count, and it is also the denominator of the score shown.
	 */
	public int nextPosPos, numPos, timeTaken, score;
	/**
	 * kbd records whether the keypad layout is currently attached to parent. random selects the
	 * per-cell timed mode.
	 */
	public boolean timerIsDown, random, playing, kbd = true;
	public HighScore[] highScores;
	public CountDownTimer countDownTimer, nextTimer;
	public Chronometer countUpTimer;
	public Toast sum;
	/**
	 * This string keys the high-score table for the current combination of settings.
	 */
	public String identifier;
	public HorizontalScrollView hsv;
	public ScrollView sv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		Bundle extras = getIntent().getExtras();
		// When extras exist, any key they lack reads as 0 or false and replaces the field
		// defaults, so min 1 and max 12 survive only when there are no extras at all.
		if (extras != null) {
			timeLimit = extras.getInt("timeLimit");
			timerIsDown = extras.getBoolean("timerIsDown");
			min = extras.getInt("min");
			max = extras.getInt("max");
			random = extras.getBoolean("random");
		}
		
		parent = (RelativeLayout) findViewById(R.id.parent);
		
		sv = (ScrollView) findViewById(R.id.sv);
		
		hsv = new HorizontalScrollView(this);
		
		LinearLayout mainContent = new LinearLayout(this);
		mainContent.setOrientation(LinearLayout.VERTICAL);
		
		keyboard = (RelativeLayout) findViewById(R.id.keyboard);
		
		parent.setBackgroundColor(0xff49b4ff);
		
		tablesGrid = new TableLayout(this);
		tablesGrid.setStretchAllColumns(false);
		tablesGrid.removeAllViewsInLayout();
		
		hsv.addView(tablesGrid);
		
		
		LinearLayout checkNGBtns = new LinearLayout(this);
		checkNGBtns.setOrientation(LinearLayout.HORIZONTAL);
		
		Button btnCheck = new Button(this);
		btnCheck.setText("Check");
		btnCheck.getBackground().setColorFilter(0xff05b105,
				PorterDuff.Mode.MULTIPLY);
		LinearLayout.LayoutParams lltCheck = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0.3f);
		btnCheck.setLayoutParams(lltCheck);
		btnCheck.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// A round is checked once, so its score cannot be saved twice.
				if (playing)
					checkAnswers();
				
			}
		});
		
		checkNGBtns.addView(btnCheck);
		
		btnNewGame = new Button(this);
		btnNewGame.setText("New Game");
		btnNewGame.getBackground().setColorFilter(0xffffa200,
				PorterDuff.Mode.MULTIPLY);
		LinearLayout.LayoutParams lltNG = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0.33f);
		btnNewGame.setLayoutParams(lltNG);
		btnNewGame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tablesGrid.removeAllViews();
				initGame(timeLimit, timerIsDown);
			}
		});
		
		checkNGBtns.addView(btnNewGame);
		
		Button btnQuit = new Button(this);
		btnQuit.setText("Quit");
		btnQuit.getBackground().setColorFilter(0xffff0000,
				PorterDuff.Mode.MULTIPLY);
		LinearLayout.LayoutParams lltQuit = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0.33f);
		btnQuit.setLayoutParams(lltQuit);
		btnQuit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				        switch (which){
				        case DialogInterface.BUTTON_POSITIVE:
				        	stopTimer();
				            Intent returnIntent = new Intent();
							setResult(RESULT_OK, returnIntent);
							finish();
				            break;

				        case DialogInterface.BUTTON_NEGATIVE:
				            break;
				        }
				    }
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setMessage("Are you sure you want to quit?").setPositiveButton("Yes", dialogClickListener)
				    .setNegativeButton("No", dialogClickListener).show();
			}
		});
		
		checkNGBtns.addView(btnQuit);
		
		mainContent.addView(checkNGBtns);
		
		mainContent.addView(hsv);
		
		// The resulting hierarchy is sv, then mainContent, then the button bar above hsv, then
		// tablesGrid, so the grid scrolls both vertically and horizontally.
		sv.addView(mainContent);
		
		float scale = this.getResources().getDisplayMetrics().density;
		int dp = 150;
		int px = (int) (dp * scale);
		// The padding is derived from 150dp: at density 2, px is 300, which gives 30 px above the
		// grid and 300 px below it.
		hsv.setPadding(0, px/10, 0, px);
		
		// Buttons for multiplication table navigation
		scale = this.getResources().getDisplayMetrics().density;
		dp = 40;
		// px is recomputed as 40dp here and is reused below for the arrow, digit and Del buttons.
		px = (int) (dp * scale);
		Button btnUp = (Button) findViewById(R.id.btnUp);
		btnUp.setMinimumWidth(px);
		btnUp.setMinHeight(px);

		btnUp.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Up moves to the previous row and, at the top, wraps to the last row of the
				// previous column. With n = 12, (0,3) goes to (11,2), and (0,0) wraps to (11,11).
				if (focusX > 0)
					focusX--;
				else {
					focusX = max - min;
					if (focusY > 0)
						focusY--;
					else
						focusY = max - min;
				}
				answers[focusX][focusY].requestFocus();
				// Landing on row 0 scrolls the vertical view up by one cell width.
				if (focusX == 0)
					sv.scrollBy(0, - answers[focusX][focusY].getWidth());
			}
		});

		Button btnDown = (Button) findViewById(R.id.btnDown);
		btnDown.setMinimumWidth(px);
		btnDown.setMinHeight(px);
		
		btnDown.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Down is the reverse of Up: past the last row it returns to row 0 of the next
				// column, and from (11,11) it goes to (0,0).
				if (focusX < max - min)
					focusX++;
				else {

					focusX = 0;

					if (focusY < max - min)
						focusY++;
					else
						focusY = 0;
				}
				answers[focusX][focusY].requestFocus();
				
				// Once the focus reaches row 7 or lower, each press scrolls down by the hsv height
				// plus five cell heights.
				if (focusX >= 7)
					sv.scrollBy(0, hsv.getHeight() + answers[focusX][focusY].getHeight() * 5);
			}
		});
		Button btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setMinimumWidth(px);
		btnLeft.setMinHeight(px);

		btnLeft.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Left steps back one column and, at column 0, wraps to the last column of the
				// previous row, with (0,0) going to (n-1,n-1).
				if (focusY > 0)
					focusY--;
				else {
					focusY = max - min;
					if (focusX > 0)
						focusX--;
					else
						focusX = max - min;
				}
				answers[focusX][focusY].requestFocus();
				// Landing on column 0 scrolls the horizontal view left by one cell width.
				if (focusY == 0)
					hsv.scrollBy(-answers[focusX][focusY].getWidth(), 0);
			}
		});

		Button btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setMinimumWidth(px);
		btnRight.setMinHeight(px);

		btnRight.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Right steps forward one column and, past the last column, wraps to column 0 of
				// the next row. It does no scrolling.
				if (focusY < max - min)
					focusY++;
				else {
					focusY = 0;

					if (focusX < max - min)
						focusX++;
					else
						focusX = 0;
				}
				answers[focusX][focusY].requestFocus();
			}
		});

		// Index k of this array holds the id of the button for digit k, so the loop below can bind
		// each digit by its position.
		int[] numberBtns = new int[10];
		numberBtns[0] = R.id.btn00;
		numberBtns[1] = R.id.btn01;
		numberBtns[2] = R.id.btn02;
		numberBtns[3] = R.id.btn03;
		numberBtns[4] = R.id.btn04;
		numberBtns[5] = R.id.btn05;
		numberBtns[6] = R.id.btn06;
		numberBtns[7] = R.id.btn07;
		numberBtns[8] = R.id.btn08;
		numberBtns[9] = R.id.btn09;

		Button[] btnNum = new Button[10];
		for (int i = 0; i < 10; i++) {
			
			btnNum[i] = ((Button) findViewById(numberBtns[i]));
			btnNum[i].setMinimumWidth(px);
			btnNum[i].setMinHeight(px);
			
			// The final copy lets each listener append its own digit.
			final int pos = i;
			btnNum[i].setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// The digit is appended to the focused cell's text. Because setText runs the
					// cell's filters, the length filter caps the cell at three characters.
					if (playing)
						answers[focusX][focusY].setText(answers[focusX][focusY]
								.getText().toString() + pos);
				}
			});
		}
		
		Button btnDel = (Button) findViewById(R.id.btnDel);
		btnDel.setMinimumWidth(px);
		// Del is twice as tall as the other keys and clears the whole cell, not only its last
		// digit.
		btnDel.setMinHeight(px * 2);
		
		btnDel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (playing)
					answers[focusX][focusY].setText("");
			}
		});
		
		initGame(timeLimit, timerIsDown);
	}
	
	public void initGame(final int timerLength, final boolean countdown) {
		
		// A round still in progress, as when New Game is pressed, has its timer stopped before the
		// new grid replaces it.
		if (playing)
			stopTimer();
		
		playing = true;
		
		// Set up timer
		timersec = 0;
		// For example, min 2, max 9, timeLimit 60000, countdown and not random give
		// "min_2_max_9_time_60000_countDown_true_random_false".
		identifier = "min_"+min+"_max_"+max+"_time_"+timeLimit+"_countDown_";
		if (timerIsDown)
			identifier += "true";
		else
			identifier += "false";
		if (random)
			identifier += "_random_true";
		else
			identifier += "_random_false";

		// Create and fill multiplication grid
		TableRow topNos = new TableRow(this);
		
		// A new array is built every round, so the cell listeners of an earlier round refer to
		// cells that are no longer in it.
		answers = new EditText[max + 1 - min][max + 1 - min];

		topVals = new int[max + 1 - min];
		leftVals = new int[max + 1 - min];

		// Generate the top values
		for (int i = 0; i < topVals.length; i++) {
			if (i == 0)
				topVals[i] = genNumber(min, max);
			else {
				topVals[i] = genNumber(min, max);

				// Rejection sampling redraws a value while it repeats an earlier entry. The array
				// has exactly max - min + 1 slots, so it ends as a shuffled permutation of
				// min..max.
				while (check(topVals, topVals[i], i))
					topVals[i] = genNumber(min, max);
			}
		}

		// Generate the side values
		for (int i = 0; i < leftVals.length; i++) {
			if (i == 0)
				leftVals[i] = genNumber(min, max);
			else {
				leftVals[i] = genNumber(min, max);

				// The side column is shuffled the same way and independently, so row order and
				// column order differ.
				while (check(leftVals, leftVals[i], i))
					leftVals[i] = genNumber(min, max);
			}
		}
		
		// Create and set a filters for editText cells
		InputFilter[] numberFilters = new InputFilter[2];
		// If any inserted character is not a letter or digit, the whole insertion is replaced by
		// nothing. Returning null accepts the source unchanged.
		numberFilters[0] = new InputFilter() {
	        @Override
	        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
	            for (int i = start; i < end; i++) {
	                if (!Character.isLetterOrDigit(source.charAt(i))) {
	                    return "";
	                }
	            }
	            return null;
	        }
		};
		
		// Limits each cell to three characters, enough for products up to 999.
		numberFilters[1] = new InputFilter.LengthFilter(3);
		
		// Fill table cells
		int cellWidth = 40;
		float scale = this.getResources().getDisplayMetrics().density;
		int px = (int) (cellWidth * scale);
		// The loop runs one step past topVals.length because column 0 is the "X" corner above the
		// side column. Header i therefore shows topVals[i - 1].
		for (int i = 0; i <= topVals.length; i++) {
			// Create buttons to fill top row
			Button top = new Button(this, null,
					android.R.attr.buttonStyleSmall);
			top.setMinimumHeight(px);
			top.setMinimumWidth((int)(1.2 * px));
			if (i == 0)
				top.setText("X");
			else {
				top.setFilters(numberFilters);
				top.setText("" + topVals[i - 1]);
				top.setTextColor(Color.BLACK);
				
				top.getBackground().setColorFilter(0xffffea00, PorterDuff.Mode.MULTIPLY);

			}
			topNos.addView(top);
		}
		tablesGrid.addView(topNos);
		
		// A single Toast is reused, and the focus listener below only changes its text and shows
		// it again.
		sum = Toast.makeText(getBaseContext(), "", Toast.LENGTH_LONG);

		// Create editTexts to fill remaining cells
		for (int i = 0; i < leftVals.length; i++) {
			TableRow tr = new TableRow(this);

			// Create buttons for side column
			Button vert = new Button(this, null, android.R.attr.buttonStyleSmall);
			vert.setText("" + leftVals[i]);
			vert.setTextColor(Color.BLACK);
			vert.setMinimumHeight(px);
			vert.setMinimumWidth(px);
			
			vert.getBackground().setColorFilter(0xffffea00, PorterDuff.Mode.MULTIPLY);

			tr.addView(vert);

			final int i2 = i;

			// The bound is leftVals.length, which equals topVals.length because both arrays have n
			// entries, so the grid is square.
			for (int j = 0; j < leftVals.length; j++) {

				final int j2 = j;

				// Create editTexts to fill rows
				answers[i][j] = new EditText(this);
				// TYPE_NULL keeps the system keyboard from opening. Digits arrive only through
				// the on-screen keypad buttons.
				answers[i][j].setInputType(InputType.TYPE_NULL);
				answers[i][j].setFilters(numberFilters);
				answers[i][j].setTextSize(14);
				
				// Tapping a cell toggles the keypad by detaching it from parent or attaching it
				// again, and kbd keeps track of which is the case.
				answers[i][j].setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (kbd) {
				    		parent.removeView(keyboard);
			    			kbd = false;
			    		}
			    		else {
			    			parent.addView(keyboard);
			    			kbd = true;
			    		}
					}
				});
				
				answers[i][j]
						.setOnFocusChangeListener(new View.OnFocusChangeListener() {
							public void onFocusChange(View v, boolean hasFocus) {
								// Gaining focus makes this cell the target of the keypad and shows
								// its question, for example "7 x 8 = ".
								if (hasFocus) {

									focusX = i2;
									focusY = j2;
									sum.setText(leftVals[i2] + " x "
											+ topVals[j2] + " = ");
									sum.show();
								}
							}
						});
				tr.addView(answers[i][j]);
			}
			tablesGrid.addView(tr);

		}
		
		// Load high scores
		loadHighScores();
		
		// Play and timing begin only when Start is pressed. Until then playing is already true,
		// but no timer exists.
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		            beginPlay(timerLength, countdown);
		            break;
		        }
		    }
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setMessage("Ready?").setPositiveButton("Start", dialogClickListener).show();		
	}
	
	public void beginPlay(int timerLength, final boolean countdown) {
		
		// Start timer
		txtTimer = (TextView) findViewById(R.id.txtTimer);
		
		// Countdown and count-up apply only outside random mode, which has its own per-cell timer
		// set up below.
		if (countdown && !random) {
			
			answers[focusX][focusY].requestFocus();
			// The extra 999 ms makes whole-second truncation show the full limit at first: 60000
			// becomes 60999, which shows 01:00, then 00:59 a second later.
			countDownTimer = new CountDownTimer(timerLength + 999, 1000) {
			     public void onTick(long millisUntilFinished) {
			         txtTimer.setText(String.format("%02d", (millisUntilFinished / 1000) / 60) + ":" + String.format("%02d", (millisUntilFinished / 1000) % 60));
			         // For a countdown, timersec is the remaining time, and checkAnswers subtracts
			         // it from the limit.
			         timersec = (int) (millisUntilFinished / 1000);
			     }
	
			     public void onFinish() {
			         // If the player already pressed Check, playing is false and the answers are
			         // not scored a second time.
			         if (playing)
			        	 checkAnswers();
			         txtTimer.setText("00:00");
			         timersec++;
			     }
			}.start();
		}
		else if (!countdown && !random) {
			
			answers[focusX][focusY].requestFocus();
			countUpTimer = new Chronometer(this);
			// Hidden but still shown: a Chronometer only ticks while isShown().
			countUpTimer.setAlpha(0);
			parent.addView(countUpTimer);
			countUpTimer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
				
				@Override
				public void onChronometerTick(Chronometer chronometer) {
					// The base is set when the chronometer is created, so this is the elapsed time
					// in seconds. For example, 125 s shows as "02:05".
					long countUp = (SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000;
				    String asText = String.format("%02d", countUp / 60) + ":" + String.format("%02d", countUp % 60);
				    txtTimer.setText(asText);
				    timersec = (int) countUp;
				}
			});
			countUpTimer.start();
		}
		// numPos is set in every mode because checkAnswers shows score/numPos for all of them.
		numPos = (max + 1 - min) * (max + 1 - min);
		
		nextPos = new int[numPos];
		
		// If a timed trial
		if (random) {
			
			// Generate random ticket
			numPos = (max + 1 - min) * (max + 1 - min);

			nextPos = new int[numPos];

			// The same rejection sampling yields a permutation of the flat indices 0..numPos-1, so
			// each cell is visited once.
			for (int i = 0; i < nextPos.length; i++) {
				if (i == 0)
					nextPos[i] = genNumber(0, numPos - 1);
				else {
					nextPos[i] = genNumber(0, numPos - 1);

					while (check(nextPos, nextPos[i], i))
						nextPos[i] = genNumber(0, numPos - 1);
				}
			}
			
			nextPosPos = 0;
			
			restartNext();

			// A flat index k maps to row k / n and column k % n. With n = 12, index 30 is row 2,
			// column 6.
			answers[nextPos[nextPosPos] / (max + 1 - min)][nextPos[nextPosPos]
					% (max + 1 - min)].requestFocus();
			nextPosPos++;
			
		}
	}
	
	public void restartNext() {
		
		// Each cell gets timeLimit milliseconds, after which the next cell in nextPos takes focus
		// and a fresh timer is started. With numPos 4, cells 0 to 3 are focused in turn and the
		// fourth expiry, when nextPosPos is 4, triggers the check.
		nextTimer = new CountDownTimer(timeLimit, 1000) {
		     public void onTick(long millisUntilFinished) {
		     }

		     public void onFinish() {
		    	 
		    	 if (nextPosPos == numPos)
		    		 checkAnswers();
		    	 else {
				     answers[nextPos[nextPosPos] / (max + 1 - min)][nextPos[nextPosPos]
								% (max + 1 - min)].requestFocus();
						nextPosPos++;
						restartNext();
		    	 }
		     }
		}.start();
	}
	
	/**
	 * This cancels only the timer that matches the current mode: nextTimer for random,
	 * countDownTimer for a countdown, and the chronometer otherwise. A timer is not there yet
	 * when "Ready?" was cancelled before the first Start.
	 */
	public void stopTimer() {
		
		if (random && nextTimer != null)
			nextTimer.cancel();
		else if (timerIsDown && countDownTimer != null)
			countDownTimer.cancel();
		else if (!timerIsDown && countUpTimer != null)
			countUpTimer.stop();
	}
	
	@Override
	protected void onDestroy() {
		// A round's timer must not check the answers on a destroyed screen, as after a rotation.
		stopTimer();
		super.onDestroy();
	}
	
	public void checkAnswers() {

		// Clearing playing first makes the keypad, Del, Check and the timer callbacks ignore the
		// round from here on.
		playing = false;
		
		stopTimer();
		
		// Answer Checking
		score = 0;
		for (int i = 0; i < max + 1 - min; i++) {
			for (int j = 0; j < max + 1 - min; j++) {
				
				String s = answers[i][j].getText().toString();

				// Text that does not parse as an integer, such as an empty cell, throws inside the
				// try. That cell stays uncoloured and does not score.
				try {
					if (s != "") {

						if (Integer.parseInt(answers[i][j].getText()
								.toString()) == topVals[j] * leftVals[i]) {
							answers[i][j].setBackgroundColor(Color
									.parseColor("#18D61B"));
							score++;

						} else
							answers[i][j].setBackgroundColor(Color
									.parseColor("#FF0000"));
					}
				} catch (Exception e) {
					
				}
			}
		}
		
		btnNewGame.setEnabled(true);
		final Dialog dlgScore = new Dialog(this);
		dlgScore.setContentView(R.layout.finish_dlg);
		dlgScore.setTitle("Score");

		TextView txtScore = (TextView) dlgScore.findViewById(R.id.txtScore);
		TextView txtTimeTaken = (TextView) dlgScore
				.findViewById(R.id.txtTimeTaken);

		// The score is shown over all cells, for example 130/144 on a 12 x 12 grid.
		txtScore.setText("" + score + "/" + numPos);
		if (random) {
			// In random mode the time is the number of cells visited times the per-cell limit: 4
			// cells at 5000 ms give 20 sec.
			timeTaken = timeLimit * nextPosPos / 1000;

			txtTimeTaken.setText("" + timeTaken + " sec");
		}
		if (timerIsDown && !random) {
			// For a countdown the time taken is the limit minus the seconds left: 60000 ms with 15
			// s left gives 45 sec.
			timeTaken = timeLimit / 1000 - timersec;

			txtTimeTaken.setText("" + timeTaken + " sec");
		} else if (!timerIsDown && !random) {
			timeTaken = timersec;
			txtTimeTaken.setText("" + timersec + " sec");
		}
		
		final EditText editName = (EditText) dlgScore.findViewById(R.id.editName);
		
		// The player name is limited to letters and digits and to at most 10 characters.
		InputFilter[] letterOrNum = new InputFilter[2];
		letterOrNum[0] = new InputFilter() {
	        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
	            for (int i = start; i < end; i++) {
	                if (!Character.isLetterOrDigit(source.charAt(i))) {
	                    return "";
	                }
	            }
	            return null;
	        }
	    };
	    letterOrNum[1] = new InputFilter.LengthFilter(10);
	    editName.setFilters(letterOrNum);
		
		Button btnSaveHighScore = (Button) dlgScore.findViewById(R.id.btnSaveHighScore);
		btnSaveHighScore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// An empty name keeps the dialog open and shows an error on the field instead.
				if (editName.getText().toString().length() != 0) {
				
					dlgScore.dismiss();
					
					// Save high score if needed
					HighScore newScore = new HighScore(editName.getText().toString(), score, timeTaken);
			
					int place = -1;
					
					// Find the first entry that the new score beats or ties, where compareTo
					// returns 1 or 0. place stays -1 when none qualify, and the table is then left
					// unchanged.
					for (int i = 0; i < highScores.length; i++) {
						
						int compare = newScore.compareTo(highScores[i]);
						if (compare != 1 && compare != 0)
							continue;
						else {
							place = i;
							break;
						}		
					}
					
					if (place != -1 && place < highScores.length) {
						
						// Shift all lower entries downwards
						for (int i = highScores.length - 1; i > place; i--) {
							highScores[i] = highScores[i-1];
						}
						
						highScores[place] = newScore;
						
						// Store updated scores
						HighScoreManager.updateHighScores(identifier, highScores, MainActivity.this);
						
						loadHighScores();
					}
					
					// Take player to high score dialog
					final Dialog dlgHScores = new Dialog(MainActivity.this);
					dlgHScores.setContentView(R.layout.highscores_dlge);
					dlgHScores.setTitle("High Scores");
					
					LinearLayout main = (LinearLayout) dlgHScores.findViewById(R.id.mainHScore);
					
					// The display reads entries 0 to 9, so highScores must hold at least ten
					// entries. The new entry, if it was placed, is highlighted at index place.
					for (int i = 0; i < 10; i++) {
						
						LinearLayout hScoreData = new LinearLayout(MainActivity.this);
						hScoreData.setOrientation(LinearLayout.HORIZONTAL);
			
						TextView name = new TextView(MainActivity.this);
						name.setText((i+1) +" "+ highScores[i].name);
						if (i == place)
							name.setBackgroundColor(Color.parseColor("#FFF700"));
						
						LinearLayout.LayoutParams lltHScore = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.FILL_PARENT, 0.8f);
						name.setLayoutParams(lltHScore);
						name.setGravity(Gravity.LEFT);
						
						TextView scoreTime = new TextView(MainActivity.this);
						// Each row shows the score and then the time as mm:ss, so 95 seconds
						// appears as 01:35.
						scoreTime.setText(highScores[i].score + "\t\t\t\t\t" 
						+ String.format("%02d", highScores[i].timeTaken/60) + ":" 
						+ String.format("%02d", highScores[i].timeTaken%60));
						if (i == place)
							scoreTime.setBackgroundColor(Color.parseColor("#FFF700"));
						
						lltHScore = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.FILL_PARENT, 0.2f);
						scoreTime.setLayoutParams(lltHScore);
						scoreTime.setGravity(Gravity.RIGHT);
						
						hScoreData.addView(name);
						hScoreData.addView(scoreTime);
						
						main.addView(hScoreData);
					}
					
					dlgHScores.show();
				}
				else 
					editName.setError("Please enter a name.");				
			}
		});
		
		Button btnOK = (Button) dlgScore.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dlgScore.dismiss();
			}
		});
		
		dlgScore.show();
	}
	
	public static int genNumber(int from, int to) {
		// Math.random() * (to - from + 1) lies in [0, to - from + 1), so the truncated sum is
		// uniform over from..to inclusive. For 1..12 the cast gives 0..11, which becomes 1..12.
		return from + (int) (Math.random() * (to - from + 1));
	}
	
	/** Check for duplicates */
	public static boolean check(int[] ticket, int checkme, int currentPos) {
		boolean repeat = false;
		// Only the first currentPos entries are compared, because later slots have not been filled
		// yet.
		for (int j = 0; j < currentPos; j++) {
			if (ticket[j] == checkme) {
				repeat = true;
			}
		}

		return repeat;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true with no items added gives an empty options menu.
		return true;
	}
	
	public void loadHighScores() {
		// All settings share this one file, and identifier selects the entries for the current
		// round.
		String fileName = "TablesTortureHighScores.txt";
		String readText = HighScoreManager.getFileValue(fileName,
				this);
		// A null read leads to default values being written before the file is parsed.
		if (readText == null) {
			HighScoreManager.writeDefaultValues(fileName, this);
			highScores = HighScoreManager
					.stringToHighScore(
							identifier,
							HighScoreManager.getFileValue(
									fileName, this), this);
		}
		// The file is parsed with this round's identifier whether or not the defaults were just
		// written.
		highScores = HighScoreManager.stringToHighScore(
				identifier, HighScoreManager.getFileValue(
						fileName, this),
				this);
		// An empty result leads to defaults generated for this identifier and a second parse, so
		// highScores ends up holding entries for the display loop.
		if (highScores.length == 0) {
			HighScoreManager.generateWriteDefaultValues(identifier,
					this);
			highScores = HighScoreManager
					.stringToHighScore(
							identifier,
							HighScoreManager.getFileValue(
									fileName, this), this);
		}
	}
	
	@Override
	public void onBackPressed() {
		
		// Back first hides the keypad if it is showing, and only asks about quitting when it is
		// already hidden.
		if (kbd) {
    		parent.removeView(keyboard);
			kbd = false;
		}
		else {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        // Yes stops the round's timer, returns RESULT_OK with an empty intent and closes
		        // the screen, while No just dismisses the dialog.
		        case DialogInterface.BUTTON_POSITIVE:
		        	stopTimer();
		            Intent returnIntent = new Intent();
					setResult(RESULT_OK, returnIntent);
					finish();
		            break;

		        case DialogInterface.BUTTON_NEGATIVE:
		            break;
		        }
		    }
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setMessage("Are you sure you want to quit?").setPositiveButton("Yes", dialogClickListener)
		    .setNegativeButton("No", dialogClickListener).show();
		}
	}
}
