/*
 * Declares an empty helper class with no fields or methods.
 */
package org.velreren.basecore.widget.commonwebview;

public class EmptyWebViewHelper {

}
