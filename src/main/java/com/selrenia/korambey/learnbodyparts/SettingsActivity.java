/*
 * Inflates the settings screen from R.xml.settings; the framework stores the sound_on checkbox in
 * the default shared preferences, where BodyPartLibrary.doInitialization reads it.
 */
package com.selrenia.korambey.learnbodyparts;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The sound on/off checkbox, which BodyPartLibrary.doInitialization reads.
 */
public class SettingsActivity extends PreferenceActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
