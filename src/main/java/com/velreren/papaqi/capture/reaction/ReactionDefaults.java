/*
 * Supplies the constant tag "main" through a static getter.
 */
package com.velreren.papaqi.capture.reaction;

public class ReactionDefaults {
    public static String getDefaultTag() {
        return "main";
    }
}
