/*
 * Shows a ten-row leaderboard dialog filled from GlobalRank requests, with buttons to reload the
 * top 10, load the list around the local player, or close. Construction binds the rows, builds a
 * progress dialog and one shared completion listener, shows the dialog, then starts either a
 * pending score resubmit (when the needUpLoadName preference is true) or a top-10 request. Every
 * request runs on a fresh GlobalRank that gets that same listener, and mDialog is shown whenever a
 * request starts. The listener fills rows in list order and highlights the player's row; after a
 * submit it clears the pending flag on success and chains a top-10 reload.
 */
package org.obrinix.trib;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.obrinix.tribtanggo.R;

public class ScoreList extends Dialog
{   
	private ImageButton mBtnBack = null;
	private ImageButton mBtnTop10 = null;
	private ImageButton mBtnFindme = null;
	
	private ProgressDialog mDialog = null;
	/**
	 * Parallel arrays of ten rows: index i in both holds the name and score of list entry i.
	 */
	private TextView[] mScoreNamesText;
	private TextView[] mScoreValuesText;
	private TextView mGameModeText;
	private GlobalRank mGlobalRank = null;
	private int mBgColor1;
	private int mBgColor2;
	
	/**
	 * Source of the player name, saved score and pending-upload flag; the three *Name fields are
	 * the preference keys read from it.
	 */
	private SharedPreferences sp;


    private String scoreName;
    private String userNameName;
    private String needUpLoadName;
    private int gameId;
    /**
     * Threshold passed to each GlobalRank except the one made after a submit, which uses 500.
     */
    private int threshold;
    private String modeName;
    
    private Context context;
    private int theme;
    

    
	public ScoreList(Context context, int theme)
	{
		super(context, theme);
	}
	
	
	public ScoreList(Context context, int theme, int contentView, SharedPreferences sp,
			  String scoreName, String userNameName, String needUpLoadName, int gameId, int threshold, String modeName)
	{
		super(context, theme);
		
		this.sp = sp;
		this.scoreName = scoreName;
		this.userNameName = userNameName;
		this.needUpLoadName = needUpLoadName;
		this.gameId = gameId;
		this.threshold = threshold;
		this.modeName = modeName;
		
		this.context = context;
		this.theme = theme;
		
		setContentView(contentView);
		
		initAllviews();
	}
	
	
	/**
	 * Needs setContentView to have run first, since every findViewById here looks up the row and
	 * button ids in that layout.
	 */
	private void initAllviews(){
		mGameModeText = (TextView) findViewById(R.id.gamemode_display);
		mScoreNamesText = new TextView[10];
		mScoreValuesText = new TextView[10];
		
		mScoreNamesText[0] = (TextView) findViewById(R.id.score1_name);
		mScoreNamesText[1] = (TextView) findViewById(R.id.score2_name);
		mScoreNamesText[2] = (TextView) findViewById(R.id.score3_name);
		mScoreNamesText[3] = (TextView) findViewById(R.id.score4_name);
		mScoreNamesText[4] = (TextView) findViewById(R.id.score5_name);
		mScoreNamesText[5] = (TextView) findViewById(R.id.score6_name);
		mScoreNamesText[6] = (TextView) findViewById(R.id.score7_name);
		mScoreNamesText[7] = (TextView) findViewById(R.id.score8_name);
		mScoreNamesText[8] = (TextView) findViewById(R.id.score9_name);
		mScoreNamesText[9] = (TextView) findViewById(R.id.score10_name);
		
		mScoreValuesText[0] = (TextView) findViewById(R.id.score1_score);
		mScoreValuesText[1] = (TextView) findViewById(R.id.score2_score);
		mScoreValuesText[2] = (TextView) findViewById(R.id.score3_score);
		mScoreValuesText[3] = (TextView) findViewById(R.id.score4_score);
		mScoreValuesText[4] = (TextView) findViewById(R.id.score5_score);
		mScoreValuesText[5] = (TextView) findViewById(R.id.score6_score);
		mScoreValuesText[6] = (TextView) findViewById(R.id.score7_score);
		mScoreValuesText[7] = (TextView) findViewById(R.id.score8_score);
		mScoreValuesText[8] = (TextView) findViewById(R.id.score9_score);
		mScoreValuesText[9] = (TextView) findViewById(R.id.score10_score);
		

		mBgColor1 = context.getResources().getColor(R.color.toplist_bg_color1);
		mBgColor2 = context.getResources().getColor(R.color.toplist_bg_color2);

		
		// myClickListener and myOnTouchListener are field initializers, which run before the
		// constructor body, so they are already non-null when attached here.
		mBtnFindme = (ImageButton)findViewById(R.id.btn_scores_findme);
		mBtnFindme.setOnClickListener(myClickListener);
		mBtnFindme.setOnTouchListener(myOnTouchListener);
		
		mBtnTop10 = (ImageButton)findViewById(R.id.btn_scores_top10);
		mBtnTop10.setOnClickListener(myClickListener);
		mBtnTop10.setOnTouchListener(myOnTouchListener);
		
		mBtnBack = (ImageButton)findViewById(R.id.btn_scores_back);
		mBtnBack.setOnClickListener(myClickListener);
		mBtnBack.setOnTouchListener(myOnTouchListener);
		
		
		
		mDialog = new ProgressDialog(context);
		mDialog.setIndeterminate(true);
		mDialog.setTitle("PLEASE WAIT");
		mDialog.setMessage("Downloading data . . .");

		// The player name is null when none is saved, and the score is 0 when none is saved.
		mGlobalRank = new GlobalRank((Trib)context, gameId, sp.getString(userNameName, null), sp.getInt(scoreName, 0), threshold);
		 		 
		onDownloadFinished = new GlobalRank.OnCompleteListener() {
			
			@Override
			public void onComplete(GlobalRank.Command cmd, ArrayList<GlobalRank.RankInfo> list, GlobalRank.Result result)
			{
				// Read before the command check, so the callback relies on list being non-null for
				// every command, including SUBMIT.
				int listCount = list.size();
				
				// A submit leaves the progress dialog up because a top-10 reload follows; it is
				// dismissed when that reload's list arrives.
				if(mDialog!=null && cmd!=GlobalRank.Command.SUBMIT){
					mDialog.dismiss();
				}
				
				if (cmd==GlobalRank.Command.SUBMIT){
					// BLOCK_BY_THRESHOLD also clears the pending flag, so a score the server
					// refuses on threshold is not retried on the next open.
					if(result==GlobalRank.Result.OK || result==GlobalRank.Result.BLOCK_BY_THRESHOLD){
						sp.edit().putBoolean(needUpLoadName, false).commit();
					}else {
						Toast.makeText(context, "Submit score fail !", Toast.LENGTH_SHORT).show();
					}
					// after a submit, reload the top 10 with a fixed threshold
					mGlobalRank.removeListener();
					// The new instance is given the same listener, so its top-10 result re-enters
					// this callback on the non-submit branch.
					mGlobalRank = new GlobalRank((Trib)context, gameId, sp.getString(userNameName, null), sp.getInt(scoreName, 0), 500);
			 		mGlobalRank.setOnCompleteListener(onDownloadFinished);
			 		if(mGlobalRank.requestTop10List() == true){
						mDialog.show();
					}else{
						Toast.makeText(context, "Download data fail!", Toast.LENGTH_SHORT).show();
					}
					
				}else{
					
					// Network failures are checked first, so a timeout with an empty list shows
					// the download message, not "No data found".
					if(result==GlobalRank.Result.CONNECT_TIMEOUT || result==GlobalRank.Result.NETWORK_DOWN){
						Toast.makeText(context, "Download data fail!", Toast.LENGTH_SHORT).show();
					
					}else if (result==GlobalRank.Result.NO_DATA_FOUND || listCount==0)
					{
						Toast.makeText(context, "No data found!", Toast.LENGTH_SHORT).show();
						
					}else if(listCount>0)
					{
						// Two-digit zero padding of the rank: position 3 shows as "03. name", 12
						// as "12. name", and 105 stays "105. name".
						DecimalFormat df = new DecimalFormat("00");
						
						// Compared against the row index i, not against rankInfo.mPosition; -1
						// means the player is not in the list.
						int myPos = mGlobalRank.myPosition();
						
						int i;
						for(i = 0;i<listCount;i++){
							GlobalRank.RankInfo rankInfo = list.get(i);
							
							mScoreNamesText[i].setText(df.format(rankInfo.mPosition)+". "+rankInfo.mName);
							mScoreValuesText[i].setText(rankInfo.mScore+"");
							if(i==myPos){
								mScoreNamesText[i].setBackgroundColor(Color.BLUE);
								mScoreValuesText[i].setBackgroundColor(Color.BLUE);
							}
						}
						// local player not in the list: append the local entry
						if(myPos==-1){
							// Only a find-me result gets the extra row, and only if a row is free:
							// with 7 entries the player goes in row index 7 as "* name" with the
							// locally saved score.
							if(i<10){
								if(cmd==GlobalRank.Command.FIND_ME){
									String userName = sp.getString(userNameName, null);
									if(userName!=null){
										mScoreNamesText[i].setText("* "+userName);
									}else{
										mScoreNamesText[i].setText("* "+"LocalPlayer");
									}
									mScoreValuesText[i].setText(sp.getInt(scoreName, 0)+"");
									mScoreNamesText[i].setBackgroundColor(Color.BLUE);
									mScoreValuesText[i].setBackgroundColor(Color.BLUE);
								}
							}
						}																		
					}
					
					}
				
			};
			
		};
		// Must follow the listener assignment above, since setOnCompleteListener receives the
		// object reference at this point.
		mGlobalRank.setOnCompleteListener(onDownloadFinished);
		// Clears the rows before the first request, so the layout never shows stale or placeholder
		// text.
		initScoreList();
		show();
		
		boolean needResubmit = sp.getBoolean(needUpLoadName, false);
		
		// A score that still needs uploading is sent before any list is loaded; the submit
		// callback then loads the top 10.
		if(needResubmit){
	 		if(mGlobalRank.submitScore() == true){
				mDialog.show();
			}
			else{
				Toast.makeText(context, "Download data fail!", Toast.LENGTH_SHORT).show();
			}
			
		}else{
			if(mGlobalRank.requestTop10List() == true){
				mDialog.show();
			}
			else{
				Toast.makeText(context, "Download data fail!", Toast.LENGTH_SHORT).show();
			}
		}
		
		
		
		
	}

	
	/**
	 * Swaps each button's image between pressed and normal on down and up; only the switch
	 * matching the button's id acts.
	 */
	private View.OnTouchListener myOnTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			switch(v.getId()) {
		        case R.id.btn_scores_top10 : {
		        	if(event.getAction() ==  MotionEvent.ACTION_DOWN) {
		        		((ImageButton)v).setImageResource(R.drawable.btn_top10_pressed);
		        	}
		        	else if(event.getAction() == MotionEvent.ACTION_UP) {
		        		((ImageButton)v).setImageResource(R.drawable.btn_top10_normal);
		        	}
		        	break;
		        }
		        }
			
			switch(v.getId()) {
		        case R.id.btn_scores_findme : {
		        	if(event.getAction() ==  MotionEvent.ACTION_DOWN) {
		        		((ImageButton)v).setImageResource(R.drawable.btn_findme_pressed);
		        	}
		        	else if(event.getAction() == MotionEvent.ACTION_UP) {
		        		((ImageButton)v).setImageResource(R.drawable.btn_findme_normal);
		        	}
		        	break;
		        }
		        }
			
			
			switch(v.getId()) {
		        case R.id.btn_scores_back : {
		        	if(event.getAction() ==  MotionEvent.ACTION_DOWN) {
		        		((ImageButton)v).setImageResource(R.drawable.btn_back_pressed);
		        	}
		        	else if(event.getAction() == MotionEvent.ACTION_UP) {
		        		((ImageButton)v).setImageResource(R.drawable.btn_back_normal);
		        	}
		        	break;
		        }
		        }
			
			// Returning false leaves the event unconsumed, so the click listener still receives
			// the tap.
			return false;
		}
	};


	
	
    private View.OnClickListener myClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			        case R.id.btn_scores_back : {
			        	dismiss();
			            break;
			        }
			        
					case R.id.btn_scores_top10 : {
						// Rows are cleared before the request so a failed or empty download leaves
						// a blank list, not the previous one.
						initScoreList();
						if (mGlobalRank!=null){
							// Detaching the old instance's listener keeps a late result from an
							// earlier request from writing into the rows.
							mGlobalRank.removeListener();
							mGlobalRank=null;							
						}
						
						mGlobalRank = new GlobalRank((Trib)context, gameId, sp.getString(userNameName, null), sp.getInt(scoreName, 0), threshold);
				 		mGlobalRank.setOnCompleteListener(onDownloadFinished);
				 		
						
						if(mGlobalRank.requestTop10List() == true){
							mDialog.show();
						}
						else{
							Toast.makeText(context, "Download data fail!", Toast.LENGTH_SHORT).show();
						}
						
			        	break;
			        }
			        
					case R.id.btn_scores_findme : {
						initScoreList();
						if (mGlobalRank!=null){
							mGlobalRank.removeListener();
							mGlobalRank=null;						
						}
						mGlobalRank = new GlobalRank((Trib)context, gameId, sp.getString(userNameName, null), sp.getInt(scoreName, 0), threshold);
						
						mGlobalRank.setOnCompleteListener(onDownloadFinished);
						
						if(mGlobalRank.requestFindMeList() == true){
							mDialog.show();
						}
						else{
							Toast.makeText(context, "Download data fail!", Toast.LENGTH_SHORT).show();
						}
						
			        	break;
			        }
			        
			        
			}
		}
		
	
    };
		
		
		
    
    
    /**
     * This initializer runs before the constructor body, so the listener that initAllviews assigns
     * afterward is not overwritten.
     */
    private GlobalRank.OnCompleteListener onDownloadFinished = null;
    
    
    
    private void initScoreList() {
        for (int i = 0; i < 10; i++) {
	        mScoreNamesText[i].setText("");
	            mScoreValuesText[i].setText("");
	
	            // Rows alternate background colors (even index color1, odd color2), which also
	            // removes the blue highlight from any earlier load.
	            if (i % 2 == 0) {
		            mScoreNamesText[i].setBackgroundColor(mBgColor1);
		            mScoreValuesText[i].setBackgroundColor(mBgColor1);
	            }
	            else {
		            mScoreNamesText[i].setBackgroundColor(mBgColor2);
		            mScoreValuesText[i].setBackgroundColor(mBgColor2);
	            }
        }
        mGameModeText.setText(modeName);
    }
  		
}
