/*
 * Stores the app configuration from an init payload in the local database through DbWrapper.
 * processPayload first records one version per configuration group, then writes each key/value
 * entry per brand, then saves the default brand. Each of the first two phases runs between a start
 * call and finishBulkDbInsertions. initializeConfigurations resets app settings when the stored
 * app version number differs, and seeds the database when the settings table is empty.
 * getAppConfigCacheVersions reads the stored versions back.
 */
package com.solbetor.finder.controllers.startup;

import com.solbetor.finder.GBPreferenceManager;
import com.solbetor.finder.application.AppSettings;
import com.solbetor.finder.application.GBApplication;
import com.solbetor.finder.entities.configuration.AppConfigCacheVersions;
import com.solbetor.finder.entities.queries.responses.payloads.InitPayload;
import com.solbetor.finder.entities.styledviewdata.Data;
import com.solbetor.finder.entities.styledviewdata.MobileAppConfiguration;
import com.solbetor.finder.entities.styledviewdata.MobileAppConfigurations;
import com.solbetor.finder.entities.styledviewdata.StyledLabel;
import com.solbetor.finder.entities.styledviewdata.StyledView;
import com.solbetor.finder.utils.UIUtils;
import com.solbetor.finder.utils.persistance.DbWrapper;

import java.util.List;

public class ConfigurationsController {

	private GBApplication application;
	private DbWrapper wrapper;

	/**
	 * These keys name the version rows kept per configuration group in the database.
	 */
	public static final String EXTERNAL_SETTINGS_KEY = "ExternalSettings";
	public static final String FONTS_KEY = "Fonts";
	public static final String STRINGS_KEY = "Strings";
	public static final String SETTINGS_KEY = "Settings";
	public static final String SLIDES_STYLE_KEY = "SlideStyles";
    public static final String STYLES_KEY = "Styles";

    public ConfigurationsController() {
		application = GBApplication.getInstance();
		wrapper = application.getDbWrapper();
	}

	/**
	 * Version check runs before the empty-table check, so a reset of app settings happens before
	 * any seeding.
	 */
	public void initializeConfigurations(GBPreferenceManager prefs) {
		// Check & update Versions
		checkVersions(prefs);

		checkDb();
	}

	public void processPayload(InitPayload payLoad) {
		storeConfigurationsVersion(payLoad);

		storeConfigurationsData(payLoad);

		storeDefaultBrand(payLoad);
	}

	private void handleFonts(final InitPayload payload) {
		new Thread() {
			public void run() {
				MobileAppConfigurations configurations = payload.getMobileAppConfigurations();
				List<MobileAppConfiguration> fontConfigs = configurations.getFonts();
				for (int i = 0; fontConfigs != null && i < fontConfigs.size(); i++) {
					MobileAppConfiguration thisConfiguration = fontConfigs.get(i);
					List<Data> fonts = thisConfiguration.getData();
					for (int j = 0; fonts != null && j < fonts.size(); j++) {
						Data thisFont = fonts.get(j);
						List<String> keys = thisFont.getKeys();
						for (int k = 0; k < keys.size(); k++) {
						UIUtils.downloadFile(((StyledLabel) thisFont.getValue()).getText(), thisFont.getKeys().get(k), application);
					}
				}
			}
		}
	}.start();
}

	/**
	 * Keeps the highest version in the list, for example 3, 7 and 5 give 7. The row is added when
	 * none exists, and otherwise updated only when the new value is higher, so a stored version
	 * never goes down. A null list changes nothing, and an empty list, or one with no version
	 * above 0, records 0 when no row existed.
	 */
	public void storeVersion(List<MobileAppConfiguration> config, String versionKey) {
		if (config != null) {
			Integer dBVersion = wrapper.getVersion(versionKey);
			int version = 0;
			for (int i = 0; i < config.size(); i++) {
				MobileAppConfiguration configuration = config.get(i);
				if (configuration.getVersion() > version) {
					version = configuration.getVersion();
				}
			}
			if (dBVersion == null) {
				wrapper.addVersion(versionKey, version);
			}
			else {
				if (version > dBVersion) {
					wrapper.updateVersion(versionKey, version);
				}
			}

		}
	}

	/**
	 * Writes every non-null value under each of its keys for the configuration's brand. An
	 * existing StyledView merges the incoming StyledView into itself and the merged result is
	 * saved; any other existing value is overwritten. Missing records are added.
	 */
	public void storeConfigurationData(List<MobileAppConfiguration> configurations) {
		if (configurations != null) {
			for (int i = 0; i < configurations.size(); i++) {
				MobileAppConfiguration configuration = configurations.get(i);
				List<Data> dataList = configuration.getData();

				final int size = dataList.size();

				for (int j = 0; j < size; j++) {
					Data data = dataList.get(j);

					for (int k = 0; k < data.getKeys().size(); k++) {
						// The value is read again for each key, so a merge done for one key does
						// not carry over to the next key.
						Object value = data.getValue();
						if (value != null) {
							String key = data.getKeys().get(k);
							Object retrieved = wrapper.getSetting(key, configuration.getBrandId());
							boolean didRecordExist = true;
							if (retrieved == null) {
								didRecordExist = false;
							}
							else if (isViewData(value) && isViewData(retrieved)) {
								value = ((StyledView) retrieved).merge((StyledView) value);
							}

							if (didRecordExist) {
								wrapper.updateSettingInBulk(key, configuration.getBrandId(), value);
							}
							else {
								wrapper.addSettingInBulk(key, configuration.getBrandId(), value);
							}
						}
					}
				}

                // The in-memory cache is dropped once per configuration that had entries, after
                // its writes, so later reads go back to the database.
                if (size > 0) {
                    wrapper.clearInMemoryCache();
                }
			}
		}
	}

	/**
	 * Groups with no stored row come back as null, since getVersion returns an Integer. The
	 * external settings version is not part of this object.
	 */
	public AppConfigCacheVersions getAppConfigCacheVersions() {
		AppConfigCacheVersions appConfig = new AppConfigCacheVersions();
		appConfig.setSettings(wrapper.getVersion(SETTINGS_KEY));
		appConfig.setStrings(wrapper.getVersion(STRINGS_KEY));
		appConfig.setStyles(wrapper.getVersion(STYLES_KEY));
		appConfig.setFonts(wrapper.getVersion(FONTS_KEY));
		appConfig.setSlideStyles(wrapper.getVersion(SLIDES_STYLE_KEY));
		appConfig.setIncludeSlidesInConfigurations(true);
		return appConfig;
	}

	private void storeConfigurationsVersion(InitPayload payLoad) {
		MobileAppConfigurations configurations = payLoad.getMobileAppConfigurations();

		// Every group's version write falls between the start call and finishBulkDbInsertions, so
		// they are applied as one bulk batch.
		wrapper.startVersionsDbInsertions();

		storeVersion(configurations.getStrings(), STRINGS_KEY);

		storeVersion(configurations.getStyles(), STYLES_KEY);

		storeVersion(configurations.getSettings(), SETTINGS_KEY);

		storeVersion(configurations.getFonts(), FONTS_KEY);

        storeVersion(configurations.getExternalSettings(), EXTERNAL_SETTINGS_KEY);

		// Slide styles come from the payload's slides rather than from its configurations, so a
		// payload without slides fails here.
		storeVersion(payLoad.getSlides().getSlideStyles(), SLIDES_STYLE_KEY);

		wrapper.finishBulkDbInsertions();
	}

	private void storeConfigurationsData(InitPayload payLoad) {

		MobileAppConfigurations configurations = payLoad.getMobileAppConfigurations();

		// The data writes use their own settings batch, separate from the versions batch, and run
		// only after all versions are stored.
		wrapper.startSettingsDbInsertions();

		storeConfigurationData(configurations.getStyles());

		storeConfigurationData(configurations.getStrings());

		storeConfigurationData(configurations.getSettings());

		storeConfigurationData(configurations.getFonts());

        storeConfigurationData(configurations.getExternalSettings());

		storeConfigurationData(payLoad.getSlides().getSlideStyles());

		wrapper.finishBulkDbInsertions();
	}

	/**
	 * Compares the AppSettings version number with the one kept in preferences; any difference, up
	 * or down, resets app settings.
	 */
	private void checkVersions(GBPreferenceManager prefs) {
		int versionNumber = AppSettings.getVersionNumber();

		// Check to make sure that the version number is up to date
		if (versionNumber != prefs.getVersionNumber()) {
			AppSettings.resetAppSettings();
		}
	}

	private void checkDb() {
		DbWrapper dbWrapper = GBApplication.getInstance().getDbWrapper();
		boolean isEmpty = dbWrapper.isSettingsTableEmpty();
		if (isEmpty) {
			dbWrapper.populateDbs();
		}
	}

	/**
	 * Only a StyledView on both sides triggers a merge in storeConfigurationData.
	 */
	private boolean isViewData(Object value) {
		if (value instanceof StyledView) {
			return true;
		}
		return false;
	}

    /**
     * The default brand goes both to the in-memory app settings and to the database, so both stay
     * in step.
     */
    private void storeDefaultBrand(InitPayload payLoad) {
        int defaultBrand = payLoad.getDefaultBrandId();
        application.getAppSettings().setDefaultBrand(defaultBrand);
        wrapper.updateDefaultBrand(defaultBrand);
    }
}
