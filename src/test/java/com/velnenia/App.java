package com.velnenia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnenia.service.SipService;
import com.velnenia.ui.SplashScreen;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Stream;

/**
 * Plays Android's part for the app under Robolectric: starts the launcher, lets its timers and
 * AsyncTasks run, starts each activity that the app starts (delivering results back), runs the
 * SIP service the app starts or binds, and prints and draws each screen it reaches.
 */
public final class App {

	/** The activities started so far, oldest first; the last one not finished is on top. */
	public static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/** Class names of the screens reached, in order. */
	public static final List<String> route = new ArrayList<>();
	public static boolean print = true;
	/** Intents for activities outside the app (camera, pickers, viewers), oldest first; a test may answer them. */
	public static final List<Intent> outside = new ArrayList<>();
	private static ServiceController<SipService> sip;
	private static int shots;

	private App() {
	}

	/** Starts the launcher with its MAIN intent, as Android does, and follows the app from there. */
	public static Activity start() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return start(launch);
	}

	public static Activity start(Intent launch) {
		reset();
		route.clear();
		statics();
		Application app = RuntimeEnvironment.getApplication();
		launch.setComponent(new ComponentName(app, SplashScreen.class));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone has its storage mounted
		open(launch, null);
		return settle(4000);
	}

	/** The activity on top. */
	public static Activity top() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity a = stack.get(i).get();
			if (!a.isFinishing() && !a.isDestroyed()) {
				return a;
			}
		}
		return null;
	}

	/** The running SIP service, once the app has started or bound it. */
	public static SipService sipService() {
		return sip == null ? null : sip.get();
	}

	/**
	 * Runs the app for the given time: the main looper's messages and timers (app time advances in
	 * steps), background AsyncTasks and loaders (real threads, waited for until they are done and
	 * their replies handled, at most WAIT ms of real time in all), then activities and services the
	 * app started, and results of activities that finished.
	 */
	public static Activity settle(long millis) {
		long step = 100;
		long until = System.currentTimeMillis() + WAIT;
		for (long t = 0; t <= millis; t += step) {
			idle(step, until);
			if (follow()) {
				t = 0;
			} else if (t + step > millis && System.currentTimeMillis() < until) {
				sleep(20); // a task just handed to a parked pool thread shows only once that thread runs
				if (busy()) {
					t -= step;
				}
			}
		}
		return top();
	}

	/** The most real time one settle waits for the app's background work. */
	private static final long WAIT = 30000;

	public static Activity settle() {
		return settle(3000);
	}

	private static void idle(long step, long until) {
		// java.util.Timer in the app runs on real time: while one has a task pending (its thread
		// waits with a timeout), let a fifth of the app time pass for real.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().startsWith("Timer-") && t.getState() == Thread.State.TIMED_WAITING) {
				sleep(step / 5);
				break;
			}
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
		while (busy() && System.currentTimeMillis() < until) {
			sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * True while the app's background work goes on: a thread of the AsyncTask pool or of the support
	 * loaders' pool (ModernAsyncTask) that is not parked waiting for a task (it runs one, or has just
	 * been started for one), a load queued in the loaders' pool, or a reply posted to the main looper
	 * and not yet handled.
	 */
	private static boolean busy() {
		try {
			ThreadPoolExecutor loaders = org.robolectric.util.ReflectionHelpers.getStaticField(
					Class.forName("android.support.v4.content.ModernAsyncTask"), "THREAD_POOL_EXECUTOR");
			if (!loaders.getQueue().isEmpty()) {
				return true;
			}
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			String name = e.getKey().getName();
			if (name.startsWith("AsyncTask #") || name.startsWith("ModernAsyncTask #")) {
				Thread.State state = e.getKey().getState();
				boolean parked = state == Thread.State.WAITING || state == Thread.State.TIMED_WAITING;
				if (!parked || Stream.of(e.getValue()).noneMatch(f -> f.getMethodName().equals("getTask")
						&& f.getClassName().equals(ThreadPoolExecutor.class.getName()))) {
					return true;
				}
			}
		}
		return !shadowOf(Looper.getMainLooper()).isIdle();
	}

	/** Does what Android would do next; returns true if anything happened. */
	private static boolean follow() {
		Application app = RuntimeEnvironment.getApplication();
		boolean moved = false;
		Intent service;
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			runSipService(service);
			moved = true;
		}
		if (sip == null && !shadowOf(app).getBoundServiceConnections().isEmpty()) {
			runSipService(null); // bound before anything started it: BIND_AUTO_CREATE creates it
			moved = true;
		}
		ShadowActivity.IntentForResult next;
		while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
			Activity from = top();
			open(next.intent, next.requestCode >= 0 ? from : null, next.requestCode);
			moved = true;
		}
		// Deliver results of finished activities to the one below and resume it.
		for (int i = stack.size() - 1; i > 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (c.get().isFinishing() && !c.get().isDestroyed()) {
				Activity below = null;
				for (int j = i - 1; j >= 0 && below == null; j--) {
					Activity b = stack.get(j).get();
					below = b.isFinishing() || b.isDestroyed() ? null : b;
				}
				ShadowActivity shadow = shadowOf(c.get());
				Integer request = (Integer) c.get().getIntent().getSerializableExtra("App.requestCode");
				c.pause().stop().destroy();
				if (below != null) {
					for (ActivityController<? extends Activity> b : stack) {
						if (b.get() == below && !(Boolean) org.robolectric.util.ReflectionHelpers.getField(below, "mStopped")) {
							b.pause().stop(); // covered until now: paused and stopped, so that it resumes (fragments too)
						}
					}
					if (request != null && request >= 0) {
						shadowOf(below).receiveResult(c.get().getIntent(), shadow.getResultCode(),
								shadow.getResultIntent());
					}
					for (ActivityController<? extends Activity> b : stack) {
						if (b.get() == below) {
							b.restart().resume();
						}
					}
					show(below);
				}
				moved = true;
			}
		}
		return moved;
	}

	/** Runs the SIP service the way Android does for startService and bindService. */
	public static SipService runSipService(Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		ComponentName cn = new ComponentName(app, SipService.class);
		if (intent != null && intent.getComponent() != null && !intent.getComponent().equals(cn)
				&& !"com.velnenia.service.SipService".equals(intent.getAction())) {
			return null;
		}
		if (sip == null) {
			sip = Robolectric.buildService(SipService.class, intent).create();
			shadowOf(app).setComponentNameAndServiceForBindService(cn, sip.get().onBind(intent));
			for (android.content.ServiceConnection c : shadowOf(app).getBoundServiceConnections()) {
				c.onServiceConnected(cn, sip.get().onBind(intent)); // bound before it ran
			}
		}
		sip.withIntent(intent == null ? new Intent(app, SipService.class) : intent).startCommand(0, 1);
		return sip.get();
	}

	/**
	 * Android gives each start of the app a new process; one test JVM keeps the app's static fields.
	 * The first call records them (all com.velnenia classes initialised), later calls put them back.
	 */
	private static Map<Field, Object> statics;

	private static void statics() {
		if (statics == null) {
			statics = new LinkedHashMap<>();
			try {
				Path root = Paths.get(SplashScreen.class.getClassLoader()
						.getResource("com/velnenia/ui/SplashScreen.class").toURI()).getParent().getParent().getParent().getParent();
				List<String> names = new ArrayList<>();
				try (Stream<Path> files = Files.walk(root.resolve("com/velnenia"))) {
					files.filter(f -> f.toString().endsWith(".class")).forEach(f -> names.add(
							root.relativize(f).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "")));
				}
				for (String n : names) {
					try {
						for (Field f : Class.forName(n, true, SplashScreen.class.getClassLoader()).getDeclaredFields()) {
							if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
								f.setAccessible(true);
								statics.put(f, copy(f.get(null)));
							}
						}
					} catch (Throwable ignored) {
					}
				}
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			return;
		}
		for (Map.Entry<Field, Object> e : statics.entrySet()) {
			try {
				e.getKey().set(null, copy(e.getValue()));
			} catch (Exception ignored) {
			}
		}
		// The new process runs this Application's onCreate (Global keeps the app context it sets).
		RuntimeEnvironment.getApplication().onCreate();
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static Object copy(Object v) {
		if (v instanceof ArrayList) {
			return new ArrayList((Collection) v);
		}
		if (v instanceof HashMap) {
			return new HashMap((Map) v);
		}
		if (v != null && v.getClass().isArray()) {
			int n = Array.getLength(v);
			Object c = Array.newInstance(v.getClass().getComponentType(), n);
			System.arraycopy(v, 0, c, 0, n);
			return c;
		}
		return v;
	}

	/** Stops the SIP service (between tests). */
	public static void reset() {
		if (sip != null) {
			sip.destroy();
			sip = null;
		}
		// A new process: no binding and no binder left from the service just stopped.
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).getBoundServiceConnections().clear();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SipService.class), null);
		for (ActivityController<? extends Activity> c : stack) {
			if (!c.get().isDestroyed()) {
				try {
					c.pause().stop().destroy();
				} catch (RuntimeException ignored) {
				}
			}
		}
		stack.clear();
	}

	public static Activity open(Intent intent, Activity from) {
		return open(intent, from, -1);
	}

	@SuppressWarnings("unchecked")
	private static Activity open(Intent intent, Activity from, int requestCode) {
		Application app = RuntimeEnvironment.getApplication();
		ComponentName cn = intent.getComponent();
		if (cn == null) {
			cn = intent.resolveActivity(app.getPackageManager());
		}
		if (cn == null || !cn.getPackageName().equals(app.getPackageName())) {
			say("(outside the app) " + intent);
			outside.add(intent);
			return top();
		}
		if ((intent.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)) != 0) {
			for (ActivityController<? extends Activity> c : stack) {
				if (!c.get().isFinishing() && !(c.get().getClass().getName().equals(cn.getClassName())
						&& (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) == 0)) {
					c.get().finish();
				}
			}
		}
		Activity onTop = top();
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && onTop != null
				&& onTop.getClass().getName().equals(cn.getClassName())) {
			for (ActivityController<? extends Activity> c : stack) {
				if (c.get() == onTop) { // SINGLE_TOP on the one on top: onNewIntent, no new instance
					c.pause().newIntent(new Intent(intent).setComponent(cn)).resume();
					return settle();
				}
			}
		}
		Class<? extends Activity> cls;
		try {
			cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError("no activity " + cn.getClassName(), e);
		}
		Intent i = new Intent(intent).setComponent(cn);
		i.putExtra("App.requestCode", requestCode);
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, i);
		stack.add(c);
		c.create().start().postCreate(null).resume();
		// As on a device, the window is added and laid out with the resume, before a reply that a
		// task started meanwhile posts; Robolectric's visible() lets such replies run first.
		Activity a = c.get();
		a.getWindow().getAttributes().type = android.view.WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
		org.robolectric.util.ReflectionHelpers.setField(a, "mDecor", a.getWindow().getDecorView());
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(a, "makeVisible");
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(a.getWindow().getDecorView().getParent(), "doTraversal");
		c.visible().topActivityResumed(true);
		route.add(cls.getSimpleName());
		show(c.get());
		return settle();
	}

	/** Prints the screen's class name and texts, and draws it into target/screens/NN-Name.png. */
	public static void show(Activity a) {
		if (a == null || !print) {
			return;
		}
		View root = a.getWindow().getDecorView();
		StringBuilder sb = new StringBuilder();
		texts(root, sb);
		say("== " + a.getClass().getSimpleName() + ": " + sb.toString().trim());
		draw(root, a.getClass().getSimpleName());
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing() && d.getOwnerActivity() == a) {
			say("   dialog: " + dialogText());
		}
	}

	private static void draw(View root, String name) {
		try {
			int w = root.getWidth() > 0 ? root.getWidth() : 480;
			int h = root.getHeight() > 0 ? root.getHeight() : 800;
			Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(b));
			File dir = new File("target/screens");
			dir.mkdirs();
			try (FileOutputStream out = new FileOutputStream(
					new File(dir, String.format("%02d-%s.png", ++shots, name)))) {
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		} catch (Exception | LinkageError e) {
			say("   (not drawn: " + e + ")");
		}
	}

	/** The visible texts under a view, separated by " | ". */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		texts(v, sb);
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) {
				sb.append(t.toString().trim()).append(" | ");
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				texts(g.getChildAt(i), sb);
			}
		}
	}

	/** The texts of the latest dialog that is showing, or null. */
	public static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing()) {
			return null;
		}
		String t = texts(d.getWindow().getDecorView());
		if (d instanceof AlertDialog && t.isEmpty()) {
			t = String.valueOf(shadowOf((AlertDialog) d).getMessage());
		}
		return t;
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * A new user starts the app and gives a number: WelcomeScreen, Screen_first (prefix and number,
	 * register.php on the backend stand-in). Returns the screen reached (ScreenHomeDemo, the code).
	 */
	public static Activity enterNumber(String prefix, String phone) {
		start();
		click(R.id.contiunebtn);
		type(R.id.prefix_edit, prefix);
		type(R.id.phoneNumber_edit, phone);
		return click(R.id.Continur_firstbtn_two);
	}

	/**
	 * Signs a new user up the way a person does: enterNumber, then ScreenHomeDemo with the code the
	 * backend issued. Returns the screen reached (InformationPage).
	 */
	public static Activity signUp(String prefix, String phone) {
		enterNumber(prefix, phone);
		type(R.id.verfycode_edit, com.velnenia.utils.Settings.VERIFY_CODE);
		return click(R.id.Continur_firstbtn_two);
	}

	/** A signed-up, verified user starts the app again: the route ends on SipHome. */
	public static Activity signedIn(String prefix, String phone) {
		signUp(prefix, phone);
		reset();
		return start();
	}

	/** Types text into the field with this id on the top screen. */
	public static void type(int id, String text) {
		TextView v = (TextView) top().findViewById(id);
		if (v == null) {
			throw new AssertionError("no field " + id + " on " + top().getClass().getSimpleName());
		}
		v.setText(text);
		settle(200);
	}

	/** Clicks the view with this id on the top screen and lets the app run. */
	public static Activity click(int id) {
		View v = top().findViewById(id);
		if (v == null) {
			throw new AssertionError("no view " + id + " on " + top().getClass().getSimpleName());
		}
		v.performClick();
		return settle();
	}

	/** Presses Back on the top screen. */
	public static Activity back() {
		top().onBackPressed();
		return settle();
	}

	/** The latest dialog if it is showing, else null. */
	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** Taps the view with this id in the dialog showing (android.R.id.button1: an alert's positive button). */
	public static Activity dialogClick(int id) {
		if (dialog() == null) {
			throw new AssertionError("no dialog showing on " + top().getClass().getSimpleName());
		}
		dialog().findViewById(id).performClick();
		return settle();
	}

	/** Chooses the item of the showing dialog's list whose text starts with this label. */
	public static Activity choose(String label) {
		AdapterView<?> l = list(dialog().getWindow().getDecorView());
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			Object item = l.getAdapter().getItem(i);
			String t = item instanceof CharSequence ? item.toString() : texts(l.getAdapter().getView(i, null, l));
			if (t.startsWith(label)) {
				return tapRow(l, i);
			}
		}
		throw new AssertionError("no item " + label + " in " + dialogText());
	}

	/** Chooses the item at this position of the showing dialog's list. */
	public static Activity chooseAt(int position) {
		return tapRow(list(dialog().getWindow().getDecorView()), position);
	}

	private static AdapterView<?> list(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			AdapterView<?> l = list(((ViewGroup) v).getChildAt(i));
			if (l != null) {
				return l;
			}
		}
		return null;
	}

	/** Taps the row at this position of a list, once the list shows it, and lets the app run. */
	public static Activity tapRow(AdapterView<?> l, int pos) {
		for (int i = 0; i < 10 && (l.getAdapter() == null || l.getAdapter().getCount() <= pos); i++) {
			settle(500); // a list still (re)loading, or not yet given its rows, shows none: a person waits for them
		}
		if (l.getAdapter().getCount() <= pos) {
			throw new AssertionError("no row " + pos + " of " + l.getAdapter().getCount());
		}
		l.performItemClick(l.getAdapter().getView(pos, null, l), pos, l.getAdapter().getItemId(pos));
		return settle();
	}

	/** Taps the first row of a list whose texts contain this text. */
	public static Activity tapRow(AdapterView<?> l, String text) {
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			if (texts(l.getAdapter().getView(i, null, l)).contains(text)) {
				return tapRow(l, i);
			}
		}
		throw new AssertionError("no row with " + text);
	}

	/** The intent the app sent outside the app last (camera, picker, viewer, chooser). */
	public static Intent lastOutside() {
		return outside.get(outside.size() - 1);
	}

	/** The outside activity started last (camera, picker) answers RESULT_OK with this data, as Android would; gives its intent. */
	public static Intent answer(Intent data) {
		Intent asked = lastOutside();
		shadowOf(top()).receiveResult(asked, Activity.RESULT_OK, data);
		settle();
		return asked;
	}

	/** The visible texts of the top screen. */
	public static String texts() {
		return texts(top().getWindow().getDecorView());
	}

	/** The text of the view with this id on the top screen. */
	public static String text(int id) {
		View v = top().findViewById(id);
		return v instanceof TextView ? ((TextView) v).getText().toString() : texts(v).replace(" | ", "");
	}

	/** The view under v that shows exactly this text, or null. */
	public static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	private static void say(String s) {
		if (print) {
			System.out.println(s);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
