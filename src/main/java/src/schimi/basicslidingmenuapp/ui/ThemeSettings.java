/*
 * Stores the chosen theme as a name string in preferences and maps it to a style resource by
 * position: the n-th name in the theme_names array pairs with the n-th entry of the style list. A
 * saved name that is not in the array falls back to the first style. The text colour is chosen by
 * whether the name contains "Light".
 */
package src.schimi.basicslidingmenuapp.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import src.schimi.basicslidingmenuapp.R;
import src.schimi.basicslidingmenuapp.preferences.PrefTools;
import src.schimi.basicslidingmenuapp.ui.fragments.Tools;

public class ThemeSettings {

    public static String themeKey = "selectedTheme";

    public static void saveTheme(Context context, String newValue) {

        PrefTools.setStringValue(context, themeKey, newValue);

    }

    public static String getTheme(Context context) {

        // When nothing has been saved, the default_theme string is returned.
        return PrefTools.getStringValue(context, themeKey, Tools.getStringResource(context, R.string.default_theme));

    }

    public static int getThemeStyle(Context context) {
        int theTheme;

        String currentTheme = getTheme(context);

        Log.d("ThemeSettings", "current Theme: " + currentTheme);

        if (getThemeNames(context).contains(currentTheme)) {
            // Matches by index. If the names are [A, B] and B is saved, index 1 selects
            // app_theme_alternative.
            theTheme = getThemeStyles().get(getThemeNames(context).indexOf(currentTheme));
        } else {
            Log.e("ThemeSettings", "could not load theme: " + currentTheme + " loading default...");
            // A saved name missing from theme_names, or one with different case, gets
            // app_theme_default.
            theTheme = getThemeStyles().get(0);
        }

        return theTheme;

    }

    private static List<Integer> getThemeStyles() {
        List<Integer> themes = new ArrayList<Integer>();
        themes.add(R.style.app_theme_default);
        themes.add(R.style.app_theme_alternative);
        return themes;
    }

    private static List<String> getThemeNames(Context context) {
        return Arrays.asList(Tools.getStringArrayResource(context, R.array.theme_names));
    }

    public static int getThemeTextColor(Context context) {

        int textColor = Color.WHITE;

        // The check is a case-sensitive substring match: "Dark Light" gives black text, while
        // "light" or "Dark" gives white.
        if (getTheme(context).contains("Light")) {
            textColor = Color.BLACK;
        }

        return textColor;

    }

}
