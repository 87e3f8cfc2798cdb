/*
 * Runs a quiz in which a body part name is shown and spoken, and the user taps the matching
 * picture among six thumbnails. generateNextTest picks an item not yet asked, fills the other five
 * slots with distinct random items and swaps the answer into a random slot; showTest then draws
 * the grid and plays the name. A correct tap plays a clap whose completion callback, onCompletion,
 * starts the next question; a wrong tap marks that thumbnail red and updates the error bar.
 * Progress is copied into the TestSavedItems singleton by saveTestItems and read back in onCreate,
 * and once every item has been asked control passes to LearnWord.
 */
package com.selrenia.korambey.learnbodyparts;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selrenia.korambey.utils.MyToast;
import com.selrenia.korambey.utils.SimpleGestureFilter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

public class Test extends Activity 
							implements View.OnClickListener, 
							SimpleGestureFilter.SimpleGestureListener, 
							MediaPlayer.OnCompletionListener  
{
	/**
	 * Fed every touch by dispatchTouchEvent, so swipes anywhere on the screen reach onSwipe.
	 */
	private SimpleGestureFilter detector;
	private ImageView [] image = null;	
	/**
	 * Library item index shown in each of the six grid slots, in the same order as the image
	 * array.
	 */
	private int [] imageIndex = null;	
	/**
	 * Library item index of the last tapped thumbnail; compared with displayedItemIndex to judge
	 * the answer.
	 */
	private int chosenImageIndex = 0;
	/**
	 * Grid slot (0 to 5) of the last tapped thumbnail, used to colour that view.
	 */
	private int chosenIndex = 0;	
	private int displayedItemIndex = 0;
	/**
	 * One flag per library item, set once the item has been asked, so each item is asked at most
	 * once per run.
	 */
	private boolean [] generatedTest = null;
	private Random randGenerator = null;
	private int totalGeneratedTest = 0;
	private TextView questionText = null;
	private ProgressBar pbTest = null;
	private ProgressBar pbFailedAttemp = null;
	private int totalAttempts = 0;
	private int totalWrongAttempts = 0;
	/**
	 * Per-slot flags for thumbnails already tapped wrongly, so a redraw keeps them red; reset for
	 * each new question.
	 */
	private boolean [] wrongAttempts = null;
	private TestSavedItems tsi = null;
	private int imageHeight = 0;
	private int imageWidth = 0;
	/**
	 * Passed to BodyPartLibrary.setImage as false on the first draw after creation and true on
	 * every later draw.
	 */
	private boolean bitMapRecycle = false; 
	private InterstitialAd interstitial = null;
	/**
	 * Set by a correct tap and cleared when the next question is generated.
	 */
	private boolean currentTestDone = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);
		
		randGenerator = new Random();
		BodyPartLibrary.sound_on = true;

		// Detect touched area
		detector = new SimpleGestureFilter(this,this);	
		tsi = TestSavedItems.getTestSavedItems();
		
		//Image height and width are dependent to device's height and width
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		imageHeight = displayMetrics.heightPixels;
		imageWidth = displayMetrics.widthPixels;
		
		//Image height and width are dependent to device orientation
	    int orientation = getResources().getConfiguration().orientation;
	    	    
	    // For example, a 1080x1920 portrait screen gives 540x640 per image, and a 1920x1080
	    // landscape screen gives 640x540.
	    switch(orientation)
	    {
	    	case Configuration.ORIENTATION_PORTRAIT:
	    		imageHeight = imageHeight / 3;
	    		imageWidth = imageWidth / 2;
	    		break;
	    		
	    	case Configuration.ORIENTATION_LANDSCAPE:
	    		imageHeight = imageHeight / 2;
	    		imageWidth = imageWidth/ 3;
	    		break;
	    		
			default: 
				break;
	    }
	    
		// doInit must run before restoring, because it allocates the progress arrays only when
		// nothing is saved and the restored arrays are then taken from the singleton.
		doInit();
		
	    if(TestSavedItems.hasSavedItems())
	    {
	    	// Restoring must come before clearing, since clearing nulls the singleton's fields;
	    	// the arrays themselves stay referenced here.
	    	restoreSavedTestItems();
	    	TestSavedItems.clearSavedItems();
	    	
	    	// A question already answered correctly before the save is not shown again; a fresh
	    	// one is drawn instead.
	    	if(currentTestDone)
	    	{
	    		generateNextTest();
	    		currentTestDone = false;
	    	}
	    	else
	    	{
	    		showTest();	
	    	}
	    }
	    else
	    {
	    	generateNextTest();
	    }
	    
	    // Loading starts at creation so the ad may be ready when openLearnActivity asks to show
	    // it.
	    LoadInterstitialAd();
	}
	
	// Create an ad.
	private void LoadInterstitialAd() 
	{   
	    // Create the interstitial.	    
	    interstitial = new InterstitialAd(this);
	    interstitial.setAdUnitId(getResources().getString(
	    					R.string.admob_inters_id));
	    
	 	// Create ad request.
	 	AdRequest adRequest = null;
	    
	    if (BodyPartLibrary.isTestingAds)
	    {
	    	 adRequest = new AdRequest.Builder()
	            .addTestDevice("TEST_DEVICE_ID")
	            .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
	            .addTestDevice("YOUR_TEST_DEVICE_HASH")
	            .build();
	    }
	    else
	    {
	    	adRequest = new AdRequest.Builder().build();
	    }
	    
	    // Begin loading your interstitial.
	    interstitial.loadAd(adRequest);      
	}
	
	private void showInterstitialAd() 
	{
	    // If loading has not finished, nothing is shown and the user moves on without an ad.
	    if (interstitial.isLoaded()) 
	    {
	      interstitial.show();	      
	    }    
	}
	
	private void doInit()
	{
		// With saved state present, these arrays come from restoreSavedTestItems instead.
		if (!TestSavedItems.hasSavedItems())
		{
			generatedTest = new boolean[BodyPartLibrary.getItemCount()];
			imageIndex = new int[6];
			wrongAttempts = new boolean[6];
		}
		
		image = new ImageView[6];
		
		image[0] = findViewById(R.id.image1);
		image[1] = findViewById(R.id.image2);
		image[2] = findViewById(R.id.image3);
		image[3] = findViewById(R.id.image4);
		image[4] = findViewById(R.id.image5);
		image[5] = findViewById(R.id.image6);	
		
		image[0].setOnClickListener(this);
		image[1].setOnClickListener(this);		
		image[2].setOnClickListener(this);			
		image[3].setOnClickListener(this);		
		image[4].setOnClickListener(this);		
		image[5].setOnClickListener(this);	
		
		questionText = findViewById(R.id.question);
		questionText.setOnClickListener(this);		
		
		pbTest = findViewById(R.id.test_pg_bar);
		// The maximum equals the item count, so the bar is full once every item has been asked.
		pbTest.setMax(BodyPartLibrary.getItemCount());
		
		pbFailedAttemp = findViewById(R.id.test_error_pg_bar);
		// Starts at zero; updateErrorProgressbar resets the maximum to the attempt count.
		pbFailedAttemp.setMax(0);
		
		//Touching total tests progress bar, a toast menu is shown
		pbTest.setOnTouchListener(new View.OnTouchListener()
		{			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				int action = event.getAction();
				
				switch(action)
				{
					case MotionEvent.ACTION_DOWN:
						MyToast.putToast(Test.this, "Current test vs. Total tests(" + 
								totalGeneratedTest + "/" + 
								BodyPartLibrary.getItemCount() + ")", true);
						break;
				}
				
				// Returning true consumes the touch, so the bar handles it no further.
				return true;
			}
		});
		
		//Touching error progress bar, a toast menu is shown
		pbFailedAttemp.setOnTouchListener(new View.OnTouchListener() 
		{			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				int action = event.getAction();
				
				switch(action)
				{
					case MotionEvent.ACTION_DOWN:
						MyToast.putToast(Test.this, "Wrong attempts vs. Total attempts(" + 
								totalWrongAttempts + "/" + totalAttempts + ")", true);
						break;
				}
				
				return true;
			}
		});
	}
	
	@Override
	public void onClick(View v) 
	{		
		switch (v.getId())
		{
			// Tapping the question replays the name without counting an attempt.
			case R.id.question:
				BodyPartLibrary.playSound(this, displayedItemIndex);
				return;
				
			case R.id.image1:
				chosenImageIndex = imageIndex[0];
				chosenIndex = 0;
				break;
			case R.id.image2:
				chosenImageIndex = imageIndex[1];	
				chosenIndex = 1;
				break;
			case R.id.image3:
				chosenImageIndex = imageIndex[2];	
				chosenIndex = 2;
				break;
			case R.id.image4:
				chosenImageIndex = imageIndex[3];	
				chosenIndex = 3;
				break;
			case R.id.image5:
				chosenImageIndex = imageIndex[4];
				chosenIndex = 4;
				break;
			case R.id.image6:
				chosenImageIndex = imageIndex[5];	
				chosenIndex = 5;
				break;
		}	
		
		totalAttempts++;		
		
		// Compares library item indices, not grid slots.
		if (chosenImageIndex == displayedItemIndex)
		{
			currentTestDone = true;
			image[chosenIndex].setBackgroundResource(R.color.green);
			// Passing this as the completion listener makes the clap's end call onCompletion,
			// which draws the next question; nextInt(3) passes 0, 1 or 2.
			BodyPartLibrary.playClapSound(this, randGenerator.nextInt(3), this);
		}
		else
		{
			totalWrongAttempts++;
			generateError();			
		}	
	}
	
	private void generateNextTest()
	{
		// Every item has been asked, so the quiz ends and its saved progress is dropped.
		if(totalGeneratedTest == BodyPartLibrary.getItemCount())
		{
			openLearnActivity();
			TestSavedItems.clearSavedItems();
			finish();
			return;	
		}
		
		// Marks items already placed in this grid so none appears twice.
		boolean [] gridImage = new boolean [BodyPartLibrary.getItemCount()];
		
		int i;
		
		for (i = 0; i < 6; i++)
		{
			wrongAttempts[i] = false;
		}
		
		int randInt;
		
		// Retries until it hits an unasked item; this ends only while some item is still unasked.
		do
		{
			randInt = randGenerator.nextInt(BodyPartLibrary.getItemCount());
		}
		while (generatedTest[randInt]);
		
		gridImage[randInt] = true;
		
		/* Fill the other grid images with distinct random items */
		
		int gridIndex;
		
		// Fills slots 0 to 4 with five distinct items other than the answer, which is already
		// marked in gridImage; the library needs at least six items or this loop never ends.
		for (i = 0; i < 5; i++)
		{
			do
			{
				//Generate next image
				gridIndex = randGenerator.nextInt(BodyPartLibrary.getItemCount());
				
				// Check that the image is not selected yet
			}
			while (gridImage[gridIndex]);
			
			gridImage[gridIndex] = true;
			imageIndex[i] = gridIndex;
		}
		
		// Puts the answer in a random slot: with gridIndex 2, slot 5 takes slot 2's item and slot
		// 2 gets the answer; with gridIndex 5, slot 5 simply gets the answer.
		gridIndex = randGenerator.nextInt(6);
		imageIndex[5] = imageIndex[gridIndex];
		imageIndex[gridIndex] = randInt;
		
		
		/* Flag that value is displayed */
		generatedTest[randInt] = true;
		
		displayedItemIndex = randInt;
		
		// Counts the question as soon as it is generated, so the progress bar already includes it.
		totalGeneratedTest++;
		
		currentTestDone = false;
		
		showTest();		
	}
	
	private void showTest()
	{
		questionText.setText("Where is " + BodyPartLibrary.name[displayedItemIndex] + " ?");
		
		for (int i = 0; i < 6; i++)
		{	
			BodyPartLibrary.setImage(getResources(), image[i], 
					BodyPartLibrary.picThumbNail[imageIndex[i]], 
					imageWidth, imageHeight, bitMapRecycle);	
			
			// Wrong picks stay red when the grid is redrawn, for example after restoring.
			if (wrongAttempts[i])
			{
				image[i].setBackgroundResource(R.color.red);
			}
			else
			{
				image[i].setBackgroundResource(R.color.white);
			}
		}
		
		
		/* Play sound */		
		BodyPartLibrary.playSound(this, displayedItemIndex);
		
		pbTest.setProgress(totalGeneratedTest);
		
		updateErrorProgressbar();
		
		if (!bitMapRecycle)
		{
			bitMapRecycle = true;
		}
	}
	
	private void updateErrorProgressbar()
	{
		// For example, 3 wrong answers out of 10 attempts fill the bar to 30%.
		pbFailedAttemp.setMax(totalAttempts);		
		pbFailedAttemp.setProgress(totalWrongAttempts);
	}
	
	private void generateError()
	{
		// The flag lets showTest repaint this slot red if the question is shown again after a
		// restore.
		wrongAttempts[chosenIndex] = true;
		image[chosenIndex].setBackgroundResource(R.color.red);
		
		//Play error sound
		BodyPartLibrary.playErrorSound(this, chosenImageIndex);
		
		updateErrorProgressbar();
	}
	
	@Override
	public void onSwipe(int direction)
	{
		switch (direction)
		{	
			// A left swipe moves on to the next test
			case SimpleGestureFilter.SWIPE_LEFT:
				// Skips the current question; the skipped item stays flagged as asked and is not
				// repeated.
				generateNextTest();
				break;
		
			default:
				break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent me)
	{
		//Call onSwipe if conditions are met
		detector.onTouchEvent(me);
		// After the detector has seen the event, normal dispatch still runs, so taps on the
		// thumbnails keep working.
		return super.dispatchTouchEvent(me);
	}
	
	@Override
	public void onDoubleTap() 
	{
		//Not used here
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	    getMenuInflater().inflate(R.menu.test_knowledge, menu);
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) 
	{
		boolean result = true;
		
		if (item.getItemId() == R.id.ic_learnword)
		{
    		openLearnActivity();
			saveTestItems();
			finish();
		}
		else if (item.getItemId() == R.id.ic_test_settings)
		{
			Intent intent = new Intent(this, SettingsActivity.class);
			// The result triggers onActivityResult, which reinitializes the library after the
			// settings change.
			startActivityForResult(intent, 0);
    		saveTestItems();
		}		
    	else if (item.getItemId() == R.id.ic_test_help)
    	{
    		Intent intent = new Intent(this, HelpActivity.class);
    		intent.putExtra("TAB_POSITION", 1);
    		startActivity(intent);
    		saveTestItems();
    	}
		else
		{
			result = super.onMenuItemSelected(featureId, item);
		}
	    
		return result;
	}

	/**
	 * Progress goes into the static singleton, not the Bundle, so it survives only while the
	 * process lives.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		saveTestItems();
	}
	
	private void openLearnActivity()
	{
		//Start Learn Bodypart Activity
		Intent intent = new Intent(this, LearnWord.class);
		startActivity(intent);
		
		showInterstitialAd();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Leaving with Back drops saved progress, so the next quiz starts fresh.
			TestSavedItems.clearSavedItems();
    		openLearnActivity();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}	

	/**
	 * Stores references, not copies, so the arrays are shared with the singleton and later changes
	 * here show through.
	 */
	private void saveTestItems()
	{
		tsi.imageIndex = imageIndex;
		tsi.displayedItemIndex = displayedItemIndex;
		tsi.generatedTest = generatedTest;
		tsi.totalAttempts = totalAttempts;
		tsi.totalWrongAttempts = totalWrongAttempts;
		tsi.totalGeneratedTest = totalGeneratedTest;
		tsi.wrongAttempts = wrongAttempts;
		tsi.currentTestDone = currentTestDone;
	}
	
	private void restoreSavedTestItems()
	{
		imageIndex = tsi.imageIndex;
		displayedItemIndex = tsi.displayedItemIndex;
		generatedTest = tsi.generatedTest;
		totalAttempts = tsi.totalAttempts;
		totalWrongAttempts = tsi.totalWrongAttempts;
		totalGeneratedTest = tsi.totalGeneratedTest;
		wrongAttempts = tsi.wrongAttempts;
		currentTestDone = tsi.currentTestDone;
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		// Each thumbnail's drawable must be a BitmapDrawable for this cast to succeed.
		for (int i = 0; i < 6; i++)
		{
			((BitmapDrawable)image[i].getDrawable()).getBitmap().recycle();
		} 
	}

	@Override
	public void onCompletion(MediaPlayer mp) 
	{
		generateNextTest();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Reinitializes the library after returning from settings, which is the only activity
		// started for a result here.
		BodyPartLibrary.doInitialization(this, true);
	}
}
