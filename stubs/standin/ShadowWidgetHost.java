/*
 * Only bound ids, those in the shadow's private widgetInfos map, reach it; arrays go id by id.
 */
package standin;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the home screen's part of AppWidgetManager: like the real system, it ignores an
 * update for an id that no widget holds (Robolectric's shadow throws there). The app passes id 0
 * when Settings, Change, Units or Test are opened without a widget id.
 */
@Implements(AppWidgetManager.class)
public class ShadowWidgetHost extends ShadowAppWidgetManager {

	@Implementation
	@Override
	protected void updateAppWidget(int appWidgetId, RemoteViews views) {
		Map<Integer, ?> widgets = ReflectionHelpers.getField(this, "widgetInfos");
		if (widgets.containsKey(appWidgetId)) {
			super.updateAppWidget(appWidgetId, views);
		}
	}

	@Implementation
	@Override
	protected void updateAppWidget(int[] appWidgetIds, RemoteViews views) {
		for (int appWidgetId : appWidgetIds) {
			updateAppWidget(appWidgetId, views);
		}
	}
}
