/*
 * Cycles through the body parts: each tap on the picture advances the index modulo the item count,
 * and showItem puts that part's picture, name and sound on screen. The button opens the quiz and
 * closes this screen. The picture is scaled to the full screen width and half the screen height,
 * measured once in onCreate.
 */
package com.selrenia.korambey.learnbodyparts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The launcher: shows and plays one body part at a time; a tap on the picture moves to the next.
 */
public class LearnWord extends Activity implements View.OnClickListener
{
	private ImageView picture = null;
	private TextView nameText = null;
	private int displayedItemIndex = 0;
	private int imageHeight = 0;
	private int imageWidth = 0;
	private boolean bitMapRecycle = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// With false the sound setting is read only once per process, and later screens reuse it.
		BodyPartLibrary.doInitialization(this, false);
		setContentView(R.layout.learn_word);
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		imageHeight = displayMetrics.heightPixels / 2;
		imageWidth = displayMetrics.widthPixels;
		
		picture = findViewById(R.id.learn_image);
		picture.setOnClickListener(this);
		nameText = findViewById(R.id.learn_name);
		findViewById(R.id.start_test).setOnClickListener(this);
		
		showItem();
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
			case R.id.learn_image:
				// The index wraps after the last part: with 9 parts, 8 becomes 0.
				displayedItemIndex = (displayedItemIndex + 1) % BodyPartLibrary.getItemCount();
				showItem();
				break;
				
			case R.id.start_test:
				startActivity(new Intent(this, Test.class));
				// finish keeps this screen from staying under the quiz; the quiz opens this screen
				// again itself.
				finish();
				break;
		}
	}
	
	private void showItem()
	{
		BodyPartLibrary.setImage(getResources(), picture, 
				BodyPartLibrary.picThumbNail[displayedItemIndex], 
				imageWidth, imageHeight, bitMapRecycle);
		// The first call passes false, so the layout's own drawable is never recycled; every later
		// call recycles a bitmap that setImage made.
		bitMapRecycle = true;
		nameText.setText(BodyPartLibrary.name[displayedItemIndex]);
		BodyPartLibrary.playSound(this, displayedItemIndex);
	}
}
