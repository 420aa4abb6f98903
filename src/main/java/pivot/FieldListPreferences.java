package pivot;

import app.codec.ChangeListener2;
import app.codec.ChangeNotifier;
import app.codec.ContextLocal;
import app.codec.LocaleContext;
import app.codec.ContextPreferences;

import com.mirafen.CellException;

public class FieldListPreferences
extends ContextPreferences
{
	/**
	 * selectionEnabled?
	 */
	private boolean selectionEnabled = false;

	/**
	 * Is the field list showing?
	 */
	private boolean changed = false;
	
	/**
	 * notifier and change listener list
	 */
	private final transient ChangeNotifier notifier =
		new ChangeNotifier(changed());
	
	/**
	 * Preferences for each locale context
	 */
	private static ContextLocal PREFS_CACHE = new ContextLocal()
	{
		protected Object initialValue(LocaleContext locale)
		{
			return new FieldListPreferences(locale);
		}
	};

	/**
	 * API for preferences
	 */
	private API api;


	/**
	 * private constructor!
	 */
	private FieldListPreferences(LocaleContext locale)
	{
		super(locale);
	}

	/**
	 * Get the Preferences for the given locale context
	 */
	public static FieldListPreferences getPreferences(LocaleContext locale)
	{
		if (locale == null)
		{
			throw new IllegalArgumentException();
		}

		// One instance per locale context, created lazily by the cache's initialValue.
		return (FieldListPreferences)PREFS_CACHE.get(locale);
	}

	/**
	 * Get selectionEnabled
	 */
	protected boolean isSelectionEnabled2()
	{
		return selectionEnabled;
	}

	public boolean isShowingFieldList()
	{
		return changed;
	}

	/**
	 * Set whether the field list is showing and notify the listeners
	 */
	protected void setShowingFieldList(boolean changed)
	{
		this.changed = changed;
 		 notifyListeners();
	}

	/**
	 * Notify the listeners
	 */
	private void notifyListeners()
	{
		try
		{
			// A CellException raised while notifying listeners is swallowed, so the setter still
			// completes.
			notifier.changed(changed());
		}
		catch (CellException e)
		{
		}
	}

	/**
	 * Get the API for FieldListPreferences, creating it on first use
	 */
	protected FieldListApi changed()
	{
		// Created lazily and reused, so every caller and the notifier see the same wrapper.
		if (api == null)
		{
			api = new API();
		}

		return api;
	}

	/**
	 * This class is an API wrapper around the FieldListPreferences class
	 */
	private class API
	extends ContextPreferences.API
	implements FieldListApi
	{
		private FieldListPreferences getOuter()
		{
			return FieldListPreferences.this;
		}

		public boolean isSelectionEnabled()
		{
			// Every wrapper method brackets access with the preferences lock.
			getLock();
			boolean selectionEnabled = getOuter().isSelectionEnabled2();
			releaseLock();

			return selectionEnabled;
		}

		public void setSelectionEnabled(boolean selectionEnabled)
		{
			getLock();
			getOuter().selectionEnabled = selectionEnabled;
			releaseLock();
		} 

		public boolean isShowingFieldList()
		{
			getLock();
			boolean reval = getOuter().isShowingFieldList();
			releaseLock();

			return reval;
		}

		public void setIsShowingFieldList(boolean changed)
		{
			getLock();
			getOuter().setShowingFieldList(changed);
			releaseLock();
		}

		public void addListener(ChangeListener2 listener)
		{
			getLock();
			notifier.addListener(listener);
			releaseLock();
		}

		public void removeListener(ChangeListener2 listener)
		{
			getLock();
			notifier.removeListener(listener);
			releaseLock();
		}
	}
}
