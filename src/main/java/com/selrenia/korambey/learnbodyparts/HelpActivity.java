/*
 * Builds the page as a bare TextView holding the help_pages entry at the TAB_POSITION extra, or 0
 * when the extra is absent; an index past the array throws.
 */
package com.selrenia.korambey.learnbodyparts;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the help page that TAB_POSITION names: the learn screen (0) or the quiz (1).
 */
public class HelpActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		TextView helpText = new TextView(this);
		helpText.setText(getResources().getStringArray(R.array.help_pages)
				[getIntent().getIntExtra("TAB_POSITION", 0)]);
		setContentView(helpText);
	}
}
