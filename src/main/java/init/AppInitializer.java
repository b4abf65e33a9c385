/*
 * Sets the holder's initialized flag; the cast throws ClassCastException if the application is not
 * App_SeoulQualeVel.
 */
package init;

import android.content.Context;

import com.tornelin.qualevel.App_SeoulQualeVel;

/** Marks the application holder as initialized once its first task is set up. */
public class AppInitializer {

	public AppInitializer(Context context) {
		App_SeoulQualeVel app = (App_SeoulQualeVel) context.getApplicationContext();
		app.initialized = true;
	}
}
