/*
 * Holds the body parts as arrays that share one index, so index i gives a part's name, picture and
 * sound alike. It also owns the single static MediaPlayer that every screen plays through. play
 * releases any sound still going before it starts the next one. It reports the end through the
 * caller's listener, and with sound off it calls that listener at once, so quiz flows that wait
 * for a sound never stall. setImage decodes and scales a picture and can recycle the bitmap it
 * replaces.
 */
package com.selrenia.korambey.learnbodyparts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.widget.ImageView;

/**
 * The body parts with their names, pictures and sounds, and the one sound that plays at a time.
 */
public class BodyPartLibrary 
{
	/**
	 * Only play reads this flag, so a change takes effect with the next sound; doInitialization
	 * loads it from the sound_on preference.
	 */
	public static boolean sound_on = true;
	public static final boolean isTestingAds = false;
	
	/**
	 * name, picThumbNail and sound must keep the same order and length: a part added to one array
	 * needs the same position in the others, and getItemCount counts only name.
	 */
	public static final String [] name = 
		{"head", "eye", "ear", "nose", "mouth", "hand", "arm", "leg", "foot"};
	public static final int [] picThumbNail = 
		{R.drawable.head, R.drawable.eye, R.drawable.ear, R.drawable.nose, R.drawable.mouth, 
		R.drawable.hand, R.drawable.arm, R.drawable.leg, R.drawable.foot};
	private static final int [] sound = 
		{R.raw.head, R.raw.eye, R.raw.ear, R.raw.nose, R.raw.mouth, 
		R.raw.hand, R.raw.arm, R.raw.leg, R.raw.foot};
	/**
	 * Valid clap indices are 0 to 2; anything else throws ArrayIndexOutOfBoundsException.
	 */
	private static final int [] clapSound = {R.raw.clap1, R.raw.clap2, R.raw.clap3};
	
	private static MediaPlayer player = null;
	private static boolean initialized = false;
	
	public static int getItemCount()
	{
		return name.length;
	}
	
	// Reads the settings the first time, or again when reload is true.
	public static void doInitialization(Context context, boolean reload)
	{
		if (initialized && !reload)
		{
			return;
		}
		
		// The flag is set before the preference is read, so later calls with reload false skip the
		// read.
		initialized = true;
		sound_on = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sound_on", true);
	}
	
	public static void playSound(Context context, int index)
	{
		play(context, sound[index], null);
	}
	
	public static void playClapSound(Context context, int index, MediaPlayer.OnCompletionListener listener)
	{
		play(context, clapSound[index], listener);
	}
	
	// Plays the error sound, then the name of the wrongly chosen part.
	public static void playErrorSound(final Context context, final int index)
	{
		play(context, R.raw.error, new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp) 
			{
				playSound(context, index);
			}
		});
	}
	
	// One sound at a time: a new one releases the one playing. With sound off the listener is called
	// at once, so whoever waits for the end goes on.
	private static void play(Context context, int resId, MediaPlayer.OnCompletionListener listener)
	{
		// The old player is released even when sound is off, so switching sound off also cuts a
		// sound that is still playing.
		if (player != null)
		{
			player.release();
			player = null;
		}
		
		if (!sound_on)
		{
			if (listener != null)
			{
				// The listener gets null instead of a player and must not use its argument; with
				// sound off, playErrorSound's listener then calls playSound, which returns at
				// once.
				listener.onCompletion(null);
			}
			return;
		}
		
		player = MediaPlayer.create(context, resId);
		player.setOnCompletionListener(listener);
		player.start();
	}
	
	// Sets the picture scaled to width by height; with recycle, the bitmap shown before is recycled.
	public static void setImage(Resources res, ImageView view, int resId, int width, int height, 
			boolean recycle)
	{
		Bitmap picture = BitmapFactory.decodeResource(res, resId);
		// createScaledBitmap can hand back the same bitmap when the size already matches, so the
		// source is recycled only when a separate copy exists.
		Bitmap scaled = Bitmap.createScaledBitmap(picture, width, height, true);
		
		if (scaled != picture)
		{
			picture.recycle();
		}
		
		Bitmap previous = null;
		
		// The old bitmap is taken before setImageBitmap replaces it and recycled only afterwards,
		// so the view never draws a recycled bitmap.
		if (recycle && view.getDrawable() instanceof BitmapDrawable)
		{
			previous = ((BitmapDrawable)view.getDrawable()).getBitmap();
		}
		
		view.setImageBitmap(scaled);
		
		if (previous != null)
		{
			previous.recycle();
		}
	}
}
