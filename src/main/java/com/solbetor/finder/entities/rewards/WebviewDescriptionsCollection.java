/*
 * Wraps the loyalty web view descriptions, the same WebViewDescription type the init payload
 * lists.
 */
package com.solbetor.finder.entities.rewards;

import com.solbetor.finder.entities.unsorted.WebViewDescription;

import java.util.List;

public class WebviewDescriptionsCollection {

    private List<WebViewDescription> webviewDescriptions;

    public List<WebViewDescription> getWebviewDescriptions() {
        return webviewDescriptions;
    }
}
