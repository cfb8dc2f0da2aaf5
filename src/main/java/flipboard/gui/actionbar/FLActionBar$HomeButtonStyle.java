/*
 * Passed to FLActionBar.setupHomeButton, where INVERTED adds a white color filter and NORMAL
 * clears it.
 */
package flipboard.gui.actionbar;

/** How the action bar's home button is drawn: dark on a light bar, or INVERTED, light on a dark one. */
public enum FLActionBar$HomeButtonStyle {
    NORMAL,
    INVERTED
}
