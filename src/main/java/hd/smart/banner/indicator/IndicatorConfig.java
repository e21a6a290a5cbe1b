/*
 * Holds an indicator's page count, current page, placement and drawing sizes in package-private
 * fields that the indicator classes read directly. Banner changes the look through the setters and
 * reads the placement through the two getters.
 */
package hd.smart.banner.indicator;

/**
 * Look and place of an indicator. Sizes are in pixels; colours are ARGB ints.
 */
public class IndicatorConfig {

    // Horizontal place of the indicator at the bottom of the banner.
    public static final int LEFT = 0;
    public static final int CENTER = 1;
    public static final int RIGHT = 2;

    /**
     * Page count and current real page, written by the indicator as Banner reports them.
     */
    int count;
    int currentPosition;
    int gravity = CENTER;
    int indicatorSpace;
    int normalWidth;
    int selectedWidth;
    int height;
    int radius;
    /**
     * Unselected marks are half-transparent white (alpha 0x88), and the selected one is opaque
     * white.
     */
    int normalColor = 0x88FFFFFF;
    int selectedColor = 0xFFFFFFFF;
    int margin;

    /**
     * Each default is a dp value scaled by density and rounded: at density 3, the space and normal
     * width are 15px and the selected width is 21px.
     */
    public IndicatorConfig(float density) {
        indicatorSpace = Math.round(5 * density);
        normalWidth = Math.round(5 * density);
        selectedWidth = Math.round(7 * density);
        height = Math.round(3 * density);
        radius = Math.round(3 * density);
        margin = Math.round(5 * density);
    }

    public int getGravity() {
        return gravity;
    }

    public int getMargin() {
        return margin;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setIndicatorSpace(int indicatorSpace) {
        this.indicatorSpace = indicatorSpace;
    }

    public void setNormalWidth(int normalWidth) {
        this.normalWidth = normalWidth;
    }

    public void setSelectedWidth(int selectedWidth) {
        this.selectedWidth = selectedWidth;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }
}
