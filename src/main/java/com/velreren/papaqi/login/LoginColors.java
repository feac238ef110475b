/*
 * Holds the colour strings that LoginUiConfig hands to the passport login screens. The fields are
 * public, static and not final, so any code may reassign them, and LoginUiConfig reads them again
 * on each call.
 */
package com.velreren.papaqi.login;

public class LoginColors {
    public static String primaryTextColor = "#222222";

    public static String secondaryTextColor = "#848795";

    public static String hintTextColor = "#848795";

    public static String warningColor = "#FFBF00";

    public static String errorColor = "#FF617A";

    public static String titleTextColor = "#222222";

    public static String subtitleTextColor = "#222222";

    public static String overlayColorA = "#14FFFFFF";

    public static String overlayColorB = "#14FFFFFF";

    public static String overlayColorC = "#14FFFFFF";

    public static String lightTextColor = "#FFFFFF";

    public static String darkTextColor = "#222222";
}
