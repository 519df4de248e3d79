package com.solbetor.finder.entities.unsorted;

/**
 * A social network the app can log in or share with: Id, Name, Available.
 */
public class SocialMedia {

    private int id;
    private String name;
    private boolean available;

    public int getId() {
        return id;
    }

    public boolean isAvailable() {
        return available;
    }
}
