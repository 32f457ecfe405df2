/*
 * Holds three fixed English user-facing texts as compile-time constants shared across the code.
 */
package torsalor.core.lang;

/**
 * Texts shown to the user.
 */
public class TorsalorLanguage {
	public static final String PROGRESS_ONGOING = "Please wait...";
	public static final String ACTION_NEWFOLDER = "New folder";
	public static final String MESSAGE_NEW_FOLDER_NAME = "Name of the new folder:";
}
