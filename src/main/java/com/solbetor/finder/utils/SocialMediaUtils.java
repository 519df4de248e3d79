/*
 * Finds social media entries in the init response held in the application globals, and opens
 * profile pages. It tries the native app's URI scheme first and falls back to the web page when
 * starting that activity throws.
 */
package com.solbetor.finder.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.solbetor.finder.application.GBApplication;
import com.solbetor.finder.entities.unsorted.SocialMedia;

import java.util.List;

public class SocialMediaUtils {
    /**
     * Linear scan by id where the first match wins; it returns null when no entry matches, and it
     * needs the init response payload to be loaded already.
     */
    public static SocialMedia getSocialMedia(int socialMediaId) {
        List<SocialMedia> socialMediaList = GBApplication.getInstance().getGlobalVars().initResponse.getPayload().getSocialMedia();
        SocialMedia socialMedia = null;
        for(SocialMedia sm : socialMediaList) {
            if(sm.getId() == socialMediaId) {
                socialMedia = sm;
                break;
            }
        }

        return socialMedia;
    }

    public static void openFacebookAppToPage(String faceBookId, Context context) {
        // startActivity throws when no app handles the scheme, and the catch then opens the web
        // URL; that fallback call has no guard of its own.
        try {
            String uri = "fb://page/" + faceBookId;
            Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            // Marks the external activity to be cleared from this task when the task is reset.
            facebookIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            context.startActivity(facebookIntent);

        } catch (Exception e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + faceBookId)));
        }
    }

    public static void openTwitterAppToPage(String twitterId, Context context) {
        try {
            String uri = "twitter://user?user_id=" + twitterId;
            Intent twitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            twitterIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            context.startActivity(twitterIntent);
        } catch (Exception e) {
            // Same fallback pattern, using the numeric user id in the web intent URL.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/user?user_id=" + twitterId)));
        }
    }
}
