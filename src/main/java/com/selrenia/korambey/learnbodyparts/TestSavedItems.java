/*
 * Holds the quiz's progress across Test activity instances within one process: Test writes every
 * field before leaving and reads them back in onCreate. A non-null imageIndex marks that progress
 * is saved, so clearSavedItems, by nulling it, makes hasSavedItems false.
 */
package com.selrenia.korambey.learnbodyparts;

class TestSavedItems 
{
	/**
	 * Created eagerly and never replaced, so every caller shares one instance.
	 */
	private static final TestSavedItems mTestSavedItems = 
			new TestSavedItems();
	
	public int [] imageIndex = null;
	public int displayedItemIndex = 0;
	boolean [] generatedTest = null;
	int totalAttempts = 0;
	int totalWrongAttempts = 0;
	int totalGeneratedTest = 0;
	boolean [] wrongAttempts = null;
	boolean currentTestDone = false;
	
	private TestSavedItems()
	{}
	
	public static TestSavedItems getTestSavedItems()
	{
		return mTestSavedItems;
	}
	
	public static void clearSavedItems()
	{
		mTestSavedItems.imageIndex = null;
		mTestSavedItems.displayedItemIndex = 0;
		mTestSavedItems.generatedTest = null;
		mTestSavedItems.totalAttempts = 0;
		mTestSavedItems.totalWrongAttempts = 0;
		mTestSavedItems.totalGeneratedTest = 0;
		mTestSavedItems.wrongAttempts = null;
		mTestSavedItems.currentTestDone = false;
	}
	
	public static boolean hasSavedItems()
	{
		// Only imageIndex is checked; the other fields are assumed to have been saved along with
		// it.
		return (mTestSavedItems.imageIndex != null);
	}
}
