package com.solbetor.finder.objects;

/**
 * Data a slide depends on. A slide lists the codes of its dependencies, so a change of that data
 * makes the slide stale.
 */
public class SlideScheduleDependency {

    public enum Type {
        Games(1),
        Loyalty(2),
        PromotionList(3),
        Location(4);

        private final int code;

        Type(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
