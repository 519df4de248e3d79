/*
 * Describes one offered language. ExternalLanguagesObject.getLanguage finds an entry by exact
 * match on languageCode. Its getDefault returns the code of the first entry whose isDefault is
 * true, when no Default member is given.
 */
package com.solbetor.finder.entities.styledviewdata;

import com.google.gson.annotations.SerializedName;

/**
 * A language the app offers: LanguageCode, LanguageCodeDisplayName, Default and the version of
 * its translated strings.
 */
public class SupportedLanguage {

    private String languageCode;
    private String languageCodeDisplayName;
    /**
     * Ties this field to the JSON member "Default", whatever the field's own name would map to.
     */
    @SerializedName("Default")
    private boolean isDefault;
    /**
     * This is read-only, so the version is set only when the object is filled.
     */
    private int translationVersionNumber;

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getLanguageCodeDisplayName() {
        return languageCodeDisplayName;
    }

    public void setLanguageCodeDisplayName(String languageCodeDisplayName) {
        this.languageCodeDisplayName = languageCodeDisplayName;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public int getTranslationVersionNumber() {
        return translationVersionNumber;
    }
}
