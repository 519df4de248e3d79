package StyledViewInterface;

/**
 * The drawable layers, the nine-patch reference drawable and the cache name that a layered
 * background or image is built from.
 */
public class DrawableHolder {
    private final int[] drawables;
    private final int referenceDrawable;
    private final String name;

    public DrawableHolder(int[] drawables, int referenceDrawable, String name) {
        this.drawables = drawables;
        this.referenceDrawable = referenceDrawable;
        this.name = name;
    }

    public int[] getDrawables() {
        return drawables;
    }

    public int getReferenceDrawable() {
        return referenceDrawable;
    }

    public String getName() {
        return name;
    }
}
