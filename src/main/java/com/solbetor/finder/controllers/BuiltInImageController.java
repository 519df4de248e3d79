package com.solbetor.finder.controllers;

/**
 * App-wide holder for the images built into the app. Made on first use; the home slides preloader
 * asks for it so it exists before the slides are drawn.
 */
public class BuiltInImageController {

    private static BuiltInImageController instance;

    private BuiltInImageController() {
    }

    public static synchronized BuiltInImageController getInstance() {
        if (instance == null) {
            instance = new BuiltInImageController();
        }
        return instance;
    }
}
