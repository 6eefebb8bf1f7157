/*
 * An Application subclass with only an empty constructor.
 */
package info.selmevia.android.AppTimer2Pro;

import android.app.Application;

public class ApplicationEx extends Application {
	public ApplicationEx() {
		
	}
}
