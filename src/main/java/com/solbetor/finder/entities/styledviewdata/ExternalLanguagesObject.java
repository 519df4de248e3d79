package com.solbetor.finder.entities.styledviewdata;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The "Languages" setting: {"Default":"en","SupportedLanguages":[SupportedLanguage]}.
 */
public class ExternalLanguagesObject {

    @SerializedName("Default")
    private String defaultLanguage;
    private List<SupportedLanguage> supportedLanguages;

    /**
     * The default language code: the Default member, else the language flagged default, else the
     * first language; null when there are no languages.
     */
    public String getDefault() {
        if (defaultLanguage != null) {
            return defaultLanguage;
        }
        if (supportedLanguages == null || supportedLanguages.size() == 0) {
            return null;
        }
        for (SupportedLanguage language : supportedLanguages) {
            if (language.isDefault()) {
                return language.getLanguageCode();
            }
        }
        return supportedLanguages.get(0).getLanguageCode();
    }

    public List<SupportedLanguage> getSupportedLanguages() {
        return supportedLanguages;
    }

    public void setSupportedLanguages(List<SupportedLanguage> supportedLanguages) {
        this.supportedLanguages = supportedLanguages;
    }

    /**
     * The language with this code, or null.
     */
    public SupportedLanguage getLanguage(String languageCode) {
        if (supportedLanguages != null && languageCode != null) {
            for (SupportedLanguage language : supportedLanguages) {
                if (languageCode.equals(language.getLanguageCode())) {
                    return language;
                }
            }
        }
        return null;
    }
}
