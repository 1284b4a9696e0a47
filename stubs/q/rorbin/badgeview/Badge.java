package q.rorbin.badgeview;

/** Stand-in for the QBadgeView library (not served): the settings of a badge bound to a view. */
public interface Badge {
    /** false: numbers above 99 show as "99+". */
    Badge setExactMode(boolean exact);

    Badge setBadgeGravity(int gravity);

    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);

    Badge setBadgeTextSize(float size, boolean isSpValue);

    /** 0 hides the badge. */
    Badge setBadgeNumber(int number);

    Badge setBadgeText(String text);
}
