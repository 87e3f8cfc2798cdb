/*
 * Drives the learn screen, the quiz, settings, help and the gesture filter through their views
 * under Robolectric. The media info provider records every sound source that is opened and makes
 * each sound last 200 ms. idle then advances the main looper 250 ms, which is long enough for a
 * sound to end and its completion listener to run. Helpers read the state of the screen back: the
 * part in each picture comes from its bitmap's description, and the asked part comes from the
 * question text.
 */
package com.selrenia.korambey.learnbodyparts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selrenia.korambey.utils.SimpleGestureFilter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AppTest
{
	/**
	 * These are the six picture views of the quiz grid; their order here defines the slot numbers
	 * the helpers use.
	 */
	private static final int [] IMAGES = 
		{R.id.image1, R.id.image2, R.id.image3, R.id.image4, R.id.image5, R.id.image6};
	/**
	 * Each source the media player opened, in order; lastPlayed reads the end and some tests clear
	 * it first.
	 */
	private final List<DataSource> played = new ArrayList<>();
	private ActivityController<Test> controller;
	private Activity activity;
	
	@Before
	public void setUp()
	{
		// The host's media: every sound lasts 200 ms
		ShadowMediaPlayer.setMediaInfoProvider(source -> 
		{
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(200, 0);
		});
		// The saved quiz and sound_on are static, so both are reset here to keep one test from
		// leaking into the next.
		TestSavedItems.clearSavedItems();
		BodyPartLibrary.sound_on = true;
	}
	
	private void startTest()
	{
		// setup takes the quiz through create, start and resume, so the first question is already
		// showing and playing.
		controller = Robolectric.buildActivity(Test.class).setup();
		activity = controller.get();
	}
	
	private DataSource sound(int resId)
	{
		return DataSource.toDataSource("android.resource://" + activity.getPackageName() + "/" + resId);
	}
	
	private DataSource lastPlayed()
	{
		return played.get(played.size() - 1);
	}
	
	private String text(int id)
	{
		return ((TextView)activity.findViewById(id)).getText().toString();
	}
	
	private ProgressBar bar(int id)
	{
		return activity.findViewById(id);
	}
	
	private ImageView image(int slot)
	{
		return activity.findViewById(IMAGES[slot]);
	}
	
	// The part whose picture an image shows, from the name of the drawable it was decoded from
	private int part(ImageView view)
	{
		// Robolectric's bitmap description names the resource the bitmap was decoded from. The
		// regex keeps the word between "drawable/" and the next space, so "drawable/ear " gives
		// "ear" and index 2; anything else gives -1.
		String description = shadowOf(((BitmapDrawable)view.getDrawable()).getBitmap()).getDescription();
		return Arrays.asList(BodyPartLibrary.name).indexOf(description.replaceAll(".*drawable/(\\w+) .*", "$1"));
	}
	
	private int asked()
	{
		// "Where is ear ?" becomes "ear" and then index 2; text in any other form gives -1.
		return Arrays.asList(BodyPartLibrary.name).indexOf(text(R.id.question).replaceAll("Where is (\\w+) \\?", "$1"));
	}
	
	private List<Integer> shown()
	{
		List<Integer> parts = new ArrayList<>();
		for (int slot = 0; slot < 6; slot++)
		{
			parts.add(part(image(slot)));
		}
		return parts;
	}
	
	private int slotOf(int part)
	{
		return shown().indexOf(part);
	}
	
	private void assertBackground(int colorId, int slot)
	{
		// The slot's background must be a ColorDrawable, or the cast throws.
		assertEquals(activity.getColor(colorId), ((ColorDrawable)image(slot).getBackground()).getColor());
	}
	
	private void idle()
	{
		// 250 ms lets one 200 ms sound finish and runs whatever it posts; chained sounds need one
		// idle each to start the next.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
	}
	
	private DataSource partSound(int part)
	{
		// This relies on each raw sound being named exactly like its entry in
		// BodyPartLibrary.name.
		return sound(activity.getResources().getIdentifier(BodyPartLibrary.name[part], "raw", activity.getPackageName()));
	}
	
	private Intent assertStarted(Class<?> started)
	{
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(started.getName(), intent.getComponent().getClassName());
		return intent;
	}
	
	// Six different pictures, one of them the asked part, whose sound plays
	private int assertQuestion()
	{
		// A set size of 6 proves that no picture repeats.
		assertEquals(6, new HashSet<>(shown()).size());
		assertTrue(shown().contains(asked()));
		assertEquals(partSound(asked()), lastPlayed());
		return asked();
	}
	
	// Columns, and pictures as wide as the screen's width shared by them
	private void assertGrid(int columns)
	{
		// Integer division sets the expected width: a 480-pixel-wide screen with 3 columns gives
		// 160.
		assertEquals(columns, ((GridLayout)image(0).getParent()).getColumnCount());
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels / columns, 
				((BitmapDrawable)image(0).getDrawable()).getBitmap().getWidth());
	}
	
	private static void touch(ProgressBar bar)
	{
		// A single ACTION_DOWN at (1,1) is enough to raise the bar's toast.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}
	
	private static boolean logged(String message)
	{
		// Scans what InterstitialAd logged under its tag for an exact message.
		return ShadowLog.getLogsForTag("InterstitialAd").stream().anyMatch(log -> log.msg.equals(message));
	}
	
	/**
	 * Moves from (200,200) to the target in four steps 10 ms apart and lifts at 40 ms; going to
	 * (0,200) passes x 150, 100 and 50, so dx is -200, well above both minimums.
	 */
	private static void fling(Consumer<MotionEvent> target, float toX, float toY)
	{
		long down = SystemClock.uptimeMillis();
		target.accept(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 200, 200, 0));
		for (int step = 1; step <= 4; step++)
		{
			target.accept(MotionEvent.obtain(down, down + 10 * step, MotionEvent.ACTION_MOVE, 
					200 + (toX - 200) * step / 4, 200 + (toY - 200) * step / 4, 0));
		}
		target.accept(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, toX, toY, 0));
	}
	
	@org.junit.Test
	public void learnShowsAndPlaysEachPartInTurn()
	{
		activity = Robolectric.buildActivity(LearnWord.class).setup().get();
		ImageView picture = activity.findViewById(R.id.learn_image);
		
		// i runs one past the last part, so the final tap wraps back to part 0 and is checked.
		for (int i = 0; i <= BodyPartLibrary.getItemCount(); i++)
		{
			int part = i % BodyPartLibrary.getItemCount();
			assertEquals(BodyPartLibrary.name[part], text(R.id.learn_name));
			assertEquals(part, part(picture));
			assertEquals(partSound(part), lastPlayed());
			picture.performClick();
		}
	}
	
	@org.junit.Test
	public void learnButtonStartsTheQuiz()
	{
		activity = Robolectric.buildActivity(LearnWord.class).setup().get();
		activity.findViewById(R.id.start_test).performClick();
		assertStarted(Test.class);
		assertTrue(activity.isFinishing());
	}
	
	@org.junit.Test
	public void questionShowsSixDifferentPicturesAndPlaysTheAskedPart()
	{
		startTest();
		assertQuestion();
		// Progress is the number of the question on screen, counting from 1, and the maximum is
		// the number of parts.
		assertEquals(1, bar(R.id.test_pg_bar).getProgress());
		assertEquals(BodyPartLibrary.getItemCount(), bar(R.id.test_pg_bar).getMax());
	}
	
	@org.junit.Test
	public void rightAnswerTurnsGreenAndClapsThenAsksTheNext()
	{
		startTest();
		int asked = asked();
		int slot = slotOf(asked);
		image(slot).performClick();
		assertBackground(R.color.green, slot);
		assertTrue(Arrays.asList(sound(R.raw.clap1), sound(R.raw.clap2), sound(R.raw.clap3))
				.contains(lastPlayed()));
		// The next question waits for the clap to end, so progress moves from 1 to 2 only after
		// idle.
		assertEquals(1, bar(R.id.test_pg_bar).getProgress());
		idle();
		assertEquals(2, bar(R.id.test_pg_bar).getProgress());
		assertNotEquals(asked, asked());
	}
	
	@org.junit.Test
	public void wrongAnswerTurnsRedAndTheErrorBarShowsWrongOfAllAttempts()
	{
		startTest();
		int asked = asked();
		// Adding 1 modulo 6 always picks a different slot, so this is a wrong answer.
		int slot = (slotOf(asked) + 1) % 6;
		image(slot).performClick();
		assertBackground(R.color.red, slot);
		assertEquals(sound(R.raw.error), lastPlayed());
		idle();
		// Once the error sound ends, the name of the wrongly chosen part plays.
		assertEquals(partSound(part(image(slot))), lastPlayed());
		assertEquals(1, bar(R.id.test_error_pg_bar).getProgress());
		// The error bar counts wrong attempts out of all attempts: 1/1 after the miss, and 1/2
		// once the right answer follows.
		assertEquals(1, bar(R.id.test_error_pg_bar).getMax());
		
		image(slotOf(asked)).performClick();
		idle();
		assertEquals(1, bar(R.id.test_error_pg_bar).getProgress());
		assertEquals(2, bar(R.id.test_error_pg_bar).getMax());
	}
	
	@org.junit.Test
	public void tappingTheQuestionReplaysItWithoutAnAttempt()
	{
		startTest();
		int asked = asked();
		played.clear();
		activity.findViewById(R.id.question).performClick();
		// Exactly one sound plays, and the wrong tap that follows leaves the maximum at 1, so the
		// replay was not counted as an attempt.
		assertEquals(Arrays.asList(partSound(asked)), played);
		image((slotOf(asked) + 1) % 6).performClick();
		assertEquals(1, bar(R.id.test_error_pg_bar).getMax());
	}
	
	@org.junit.Test
	public void swipeLeftSkipsToTheNextQuestion()
	{
		startTest();
		int asked = asked();
		// A fling to (0,200) is a left swipe, which moves to question 2 without waiting on any
		// sound.
		fling(activity::dispatchTouchEvent, 0, 200);
		assertEquals(2, bar(R.id.test_pg_bar).getProgress());
		assertNotEquals(asked, asked());
	}
	
	@org.junit.Test
	public void gestureFilterReportsTheSwipeDirection()
	{
		List<Integer> directions = new ArrayList<>();
		SimpleGestureFilter filter = new SimpleGestureFilter(
				Robolectric.buildActivity(Activity.class).get(), 
				new SimpleGestureFilter.SimpleGestureListener()
		{
			@Override
			public void onSwipe(int direction)
			{
				directions.add(direction);
			}
			
			@Override
			public void onDoubleTap()
			{}
		});
		fling(filter::onTouchEvent, 0, 200);
		fling(filter::onTouchEvent, 400, 200);
		fling(filter::onTouchEvent, 200, 0);
		fling(filter::onTouchEvent, 200, 400);
		// The last fling travels only 40 px, so it adds nothing; 3, 4, 1, 2 are LEFT, RIGHT, UP,
		// DOWN.
		fling(filter::onTouchEvent, 240, 200);
		assertEquals(Arrays.asList(3, 4, 1, 2), directions);
	}
	
	@org.junit.Test
	public void touchingTheBarsToastsTheCountsAtMostOncePerSecond() throws InterruptedException
	{
		startTest();
		touch(bar(R.id.test_pg_bar));
		String progress = "Current test vs. Total tests(1/" + BodyPartLibrary.getItemCount() + ")";
		assertEquals(progress, ShadowToast.getTextOfLatestToast());
		touch(bar(R.id.test_error_pg_bar));
		assertEquals(progress, ShadowToast.getTextOfLatestToast());
		// The second touch falls within a second and changes no toast; after the sleep the error
		// bar shows 0/0, because no attempt has been made yet.
		Thread.sleep(1000);
		touch(bar(R.id.test_error_pg_bar));
		assertEquals("Wrong attempts vs. Total attempts(0/0)", ShadowToast.getTextOfLatestToast());
	}
	
	@org.junit.Test
	public void roundAsksEachPartOnceThenClearsAndOpensLearn()
	{
		startTest();
		// The state is saved first, so the final hasSavedItems check is made after a save has
		// taken place.
		controller.saveInstanceState(new Bundle());
		Set<Integer> asked = new HashSet<>();
		
		for (int i = 0; i < BodyPartLibrary.getItemCount(); i++)
		{
			int part = assertQuestion();
			// add returns false on a repeat, so each part is asked exactly once in a round.
			assertTrue(asked.add(part));
			image(slotOf(part)).performClick();
			idle();
		}
		
		assertStarted(LearnWord.class);
		assertTrue(activity.isFinishing());
		assertFalse(TestSavedItems.hasSavedItems());
	}
	
	@org.junit.Test
	public void menuLearnSavesTheQuizAndReopeningResumesIt()
	{
		startTest();
		int asked = asked();
		int slot = (slotOf(asked) + 1) % 6;
		image(slot).performClick();
		// Leaving through the menu keeps the quiz; reopening it restores the question, the red
		// slot and the error count.
		shadowOf(activity).clickMenuItem(R.id.ic_learnword);
		assertStarted(LearnWord.class);
		assertTrue(activity.isFinishing());
		
		startTest();
		assertEquals(asked, asked());
		assertBackground(R.color.red, slot);
		assertBackground(R.color.white, slotOf(asked));
		assertEquals(1, bar(R.id.test_error_pg_bar).getProgress());
	}
	
	@org.junit.Test
	public void reopeningAfterARightAnswerMovesOn()
	{
		startTest();
		int asked = asked();
		image(slotOf(asked)).performClick();
		shadowOf(activity).clickMenuItem(R.id.ic_learnword);
		
		startTest();
		// The right answer before leaving counts, so the reopened quiz is on question 2.
		assertEquals(2, bar(R.id.test_pg_bar).getProgress());
		assertNotEquals(asked, asked());
	}
	
	@org.junit.Test
	public void soundOffInSettingsSilencesTheQuiz()
	{
		startTest();
		Activity test = activity;
		shadowOf(activity).clickMenuItem(R.id.ic_test_settings);
		Intent settings = assertStarted(SettingsActivity.class);
		SettingsActivity settingsActivity = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
		CheckBoxPreference soundOn = (CheckBoxPreference)settingsActivity.findPreference("sound_on");
		assertTrue(soundOn.isChecked());
		soundOn.setChecked(false);
		// Once the result is back, a right answer plays nothing yet still advances without idle,
		// since play calls the listener at once when sound is off.
		shadowOf(test).receiveResult(settings, Activity.RESULT_CANCELED, null);
		
		played.clear();
		image(slotOf(asked())).performClick();
		assertEquals(2, bar(R.id.test_pg_bar).getProgress());
		assertTrue(played.isEmpty());
	}
	
	@org.junit.Test
	public void menuHelpOpensTheQuizHelp()
	{
		startTest();
		shadowOf(activity).clickMenuItem(R.id.ic_test_help);
		activity = Robolectric.buildActivity(HelpActivity.class, assertStarted(HelpActivity.class)).setup().get();
		// HelpActivity's bare TextView is the only child of the content frame; the quiz asks for
		// page 1.
		TextView help = (TextView)((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(activity.getResources().getStringArray(R.array.help_pages)[1], help.getText().toString());
	}
	
	@org.junit.Test
	public void backClearsTheSavedQuizAndOpensLearn()
	{
		startTest();
		controller.saveInstanceState(new Bundle());
		// Unlike the menu, the back key discards the saved quiz before opening the learn screen.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertStarted(LearnWord.class);
		assertTrue(activity.isFinishing());
		assertFalse(TestSavedItems.hasSavedItems());
	}
	
	@org.junit.Test
	public void rotationKeepsTheQuestionAndTurnsTheGrid()
	{
		startTest();
		String question = text(R.id.question);
		List<Integer> shown = shown();
		assertGrid(2);
		// Recreating with the landscape qualifier keeps the same question and pictures but turns
		// the grid to 3 columns.
		RuntimeEnvironment.setQualifiers("+land");
		activity = controller.recreate().get();
		assertEquals(question, text(R.id.question));
		assertEquals(shown, shown());
		assertGrid(3);
	}
	
	@org.junit.Test
	public void quizLoadsAnAdAndShowsItWhenOpeningLearn()
	{
		startTest();
		String adUnit = activity.getString(R.string.admob_inters_id);
		// The ad loads as soon as the quiz starts but shows only on the way to the learn screen.
		assertTrue(logged("loaded " + adUnit));
		assertFalse(logged("shown " + adUnit));
		shadowOf(activity).clickMenuItem(R.id.ic_learnword);
		assertTrue(logged("shown " + adUnit));
	}
}
