package com.solbetor.finder.controllers.startup;

/**
 * Start-up steps report their end through StartupControllerListener.
 */
public class StartupController {

    public interface StartupControllerListener {
        void startupComplete();
    }
}
