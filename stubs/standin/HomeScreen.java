/*
 * Everything runs on the test thread: tasks and started services finish before place, open, click,
 * tap or answerDialog returns.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.Belrovik.metarwidgetdonate.MyWidgetProvider;
import com.Belrovik.metarwidgetdonate.MyWidgetProvider2;
import com.Belrovik.metarwidgetdonate.MyWidgetProvider3;
import com.Belrovik.metarwidgetdonate.Start;
import com.Belrovik.metarwidgetdonate.Start2;
import com.Belrovik.metarwidgetdonate.Start3;

/**
 * Stand-in for the home screen and the system around the app, under Robolectric: it places
 * widgets as a launcher does (a widget id bound to the provider, then the provider's configure
 * activity opened with that id), runs the services and background tasks that the app starts, and
 * reads what each widget shows. Run as the start, it places the three widgets with the codes
 * given in the "codes" property (default "KSFO KOAK KSJC") and prints every text they show.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreen {

	private static int nextWidgetId = 1;

	@Test
	public void start() {
		String codes = System.getProperty("codes", "KSFO KOAK KSJC");
		System.out.println("fancy widget:  " + shows(place(MyWidgetProvider.class, Start.class, codes)));
		System.out.println("simple widget: " + shows(place(MyWidgetProvider2.class, Start2.class, codes)));
		System.out.println("tiny widget:   " + shows(place(MyWidgetProvider3.class, Start3.class, codes)));
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static ShadowAppWidgetManager widgets() {
		return shadowOf(AppWidgetManager.getInstance(app()));
	}

	/**
	 * Places a widget of the provider: binds a new id, opens the configure activity with it,
	 * agrees to the disclaimer, types the codes and presses OK. Returns the widget id.
	 */
	public static int place(Class<? extends AppWidgetProvider> provider, Class<? extends Activity> configure,
			String codes) {
		int id = nextWidgetId++;
		widgets().bindAppWidgetId(id, new ComponentName(app(), provider));
		Activity screen = open(configure, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		type(screen, com.Belrovik.metarwidgetdonate.R.id.editText1, codes);
		click(screen, com.Belrovik.metarwidgetdonate.R.id.button1);
		return id;
	}

	/** Opens an activity as the system does, running the background tasks that it starts. */
	public static <T extends Activity> T open(Class<T> activity, Intent intent) {
		// Background tasks run inline on the calling thread here, where Android runs them on a
		// separate executor.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		T screen = Robolectric.buildActivity(activity, intent.setClass(app(), activity)).setup().get();
		settle();
		return screen;
	}

	/** Opens the activity that the app started last, if any. */
	public static Activity openNext() {
		Intent next = shadowOf(app()).getNextStartedActivity();
		if (next == null || next.getComponent() == null) {
			return null;
		}
		try {
			return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void type(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	/** Clicks a view, then lets what it starts run. */
	public static void click(Activity screen, int view) {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		screen.findViewById(view).performClick();
		settle();
	}

	public static void answerDialog(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			dialog.getButton(button).performClick();
			settle();
		}
	}

	/** Runs the main looper, then every service that the app started, as the system would. */
	@SuppressWarnings("deprecation")
	public static void settle() {
		ShadowLooper.idleMainLooper();
		for (Intent started; (started = shadowOf(app()).getNextStartedService()) != null;) {
			try {
				Class<? extends Service> service = Class.forName(started.getComponent().getClassName())
						.asSubclass(Service.class);
				// Each started service is created, started with flags 0 and start id 1, then
				// destroyed at once; on Android it lives until stopped, and start ids rise with
				// each start.
				Robolectric.buildService(service, started).create().startCommand(0, 1).destroy();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			ShadowLooper.idleMainLooper();
		}
	}

	/** Taps a view of a widget, as the home screen does, and lets what it starts run. */
	public static void tap(int widgetId, int view) {
		widgets().getViewFor(widgetId).findViewById(view).performClick();
		settle();
	}

	/** Every text that the widget shows, in layout order, joined by " | ". */
	public static String shows(int widgetId) {
		StringBuilder texts = new StringBuilder();
		collect(widgets().getViewFor(widgetId), texts);
		return texts.toString();
	}

	private static void collect(View view, StringBuilder texts) {
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// Only the view's own visibility counts, so text inside a hidden parent group is still
			// listed, though a home screen would not show it.
			if (text.length() > 0 && view.getVisibility() == View.VISIBLE) {
				texts.append(texts.length() == 0 ? "" : " | ").append(text.toString().trim());
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
