/*
 * Resolves the language code the application should use, trying the stored preference, then the
 * device locale, then the default named in the application settings. A code counts as supported
 * only when it equals a language code in the settings' supported list. A missing list is replaced
 * by a single English entry that is stored back into the settings.
 */
package com.solbetor.finder.utils;

import com.solbetor.finder.GBPreferenceManager;
import com.solbetor.finder.application.GBApplication;
import com.solbetor.finder.entities.styledviewdata.ExternalLanguagesObject;
import com.solbetor.finder.entities.styledviewdata.SupportedLanguage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class LanguageUtils
{
	public static String getResolvedLanguage()
	{
		String resolvedLanguage = null;

		GBApplication app = GBApplication.getInstance();
		GBPreferenceManager prefManager = new GBPreferenceManager(app);

		String languageStr = prefManager.getLanguagePreference();
		// An unsupported stored value resets the preference to Default, but languageStr keeps the
		// old value, so the check below tests support again rather than relying on the reset.
		if(!isLanguageSupported(languageStr))
		{
			prefManager.setLanguagePreference("Default");
		}

		if(languageStr.equals("Default") || !isLanguageSupported(languageStr))
		{
			// Falls back to the device locale's language, and through the overload to the settings
			// default when that is unsupported too; e.g. preference fr, locale de and a list
			// holding only en give the settings default.
			resolvedLanguage = getResolvedLanguage(Locale.getDefault().getLanguage());

		} else {
			LogUtils.v("PPC", "Not Default Language");
			resolvedLanguage = languageStr;
		}

		return resolvedLanguage;
	}

	public static String getResolvedLanguage(String language)
	{
		String resolvedLanguage = null;

		if(isLanguageSupported(language))
		{
			resolvedLanguage = language;
		}
		else
		{
			GBApplication app = GBApplication.getInstance();
			ExternalLanguagesObject languageObject = app.getAppSettings().getLanguages();
			// getLanguages is not checked for null here because the isLanguageSupported call above
			// has already filled it when it was missing.
			resolvedLanguage = languageObject.getDefault();
		}

		return resolvedLanguage;
	}

	public static boolean isLanguageSupported(String language)
	{
		boolean languageSupported = false;

		GBApplication app = GBApplication.getInstance();
		ExternalLanguagesObject languageObject = app.getAppSettings().getLanguages();
		if (languageObject == null)
		{
			languageObject = new ExternalLanguagesObject();
			SupportedLanguage supportedLanguage = new SupportedLanguage();
			supportedLanguage.setDefault(true);
			supportedLanguage.setLanguageCode("en");
			supportedLanguage.setLanguageCodeDisplayName("English");
			ArrayList<SupportedLanguage> supportedLanguageList = new ArrayList<>();
			supportedLanguageList.add(supportedLanguage);
			languageObject.setSupportedLanguages(supportedLanguageList);
			// Storing the fallback means later calls find an English-only list instead of
			// rebuilding it.
			app.getAppSettings().setLanguages(languageObject);
		}
		List<SupportedLanguage> supportedLanguages = languageObject.getSupportedLanguages();


        int i = 0;
        // Stops at the first match; language must be non-null when the list is non-empty, because
        // equals is called on it.
        while(i < supportedLanguages.size() && !languageSupported)
        {
            String currentLanguage = supportedLanguages.get(i).getLanguageCode();
            if(language.equals(currentLanguage))
            {
                languageSupported = true;
            }

            i++;
        }

		return languageSupported;
	}
}
