/*
 * Stand-in for the system's app widget service, which the JVM host doesn't run: Robolectric's
 * AppWidgetHost shadow hands out one fixed id and deleting an id does nothing. This shadow keeps
 * the ids a host allocated and hasn't deleted, as the service does; ids are unique in the run.
 * Registered in src/test/resources/robolectric.properties (shadows=).
 */
package standin;

import android.appwidget.AppWidgetHost;

import java.util.TreeSet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetHost;

@Implements(AppWidgetHost.class)
public class ShadowAppWidgetIds extends ShadowAppWidgetHost {
	private static int sNextId = 1;
	private final TreeSet<Integer> mIds = new TreeSet<Integer>();

	@Implementation
	@Override
	protected int allocateAppWidgetId() {
		int id;
		synchronized (ShadowAppWidgetIds.class) {
			id = sNextId++;
		}
		synchronized (mIds) {
			mIds.add(id);
		}
		return id;
	}

	@Implementation
	protected void deleteAppWidgetId(int appWidgetId) {
		synchronized (mIds) {
			mIds.remove(appWidgetId);
		}
	}

	@Implementation
	protected int[] getAppWidgetIds() {
		synchronized (mIds) {
			int[] res = new int[mIds.size()];
			int i = 0;
			for (int id : mIds)
				res[i++] = id;
			return res;
		}
	}
}
