/* Stand-in for the badge library q.rorbin.badgeview, which no registry serves: called members only, under the library's own names (the app's obfuscated names for them, O000000o = Badge, O0000O0o = QBadgeView, map onto these); the badge really draws its text on its target. */
package q.rorbin.badgeview;

import android.view.View;

/** A badge drawn on a target view. Setters return the badge, so calls chain. */
public interface Badge {
    Badge bindTarget(View target);

    /** null hides the badge; "" shows a plain dot. */
    Badge setBadgeText(String text);

    Badge setBadgeTextSize(float size, boolean isSpValue);

    Badge setBadgePadding(float padding, boolean isDpValue);

    Badge setShowShadow(boolean showShadow);

    Badge setBadgeBackgroundColor(int color);

    /** Where on the target the badge sits, as android.view.Gravity flags. */
    Badge setBadgeGravity(int gravity);

    void hide(boolean animate);
}
