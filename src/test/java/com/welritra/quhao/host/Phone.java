package com.welritra.quhao.host;

import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewRootImpl;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.view.Touch;
import com.welritra.quhao.view.pulltorefresh.PullToRefreshBase;
import com.welritra.quhao.view.refresh.PullToRefreshView;

/**
 * The phone's stand-in host behind the start command: it runs the app's activities under Robolectric
 * the way a phone does. An activity the app starts comes to the front (the one below pauses and
 * stops), a finished one goes and gives its result to its caller, which resumes; started services
 * run until they stop; requests to the server are answered before the screen is printed. The
 * screen is the front activity's window with the dialogs and popups over it: each visible view
 * with an id or a text, as "id Class "text"" (a rating bar with its stars, a pager with its page,
 * a web view with its url). The phone's devices answer at once: the gallery and the camera give a
 * picture the host draws, the scanner the text of the scan command. Commands: tap (the n-th match,
 * or a pager's n-th page), type (text or stars), pulldown and pullup (a finger drags a
 * pull-to-refresh list), back, screen, push, scan, quit.
 */
public class Phone {

	/** "what n": the n-th match of what, or a pager's n-th page. */
	private static final Pattern WHICH = Pattern.compile("(.*\\S)\\s+(\\d{1,3})");

	/** An activity on the back stack, with the intent that started it and who asked for its result. */
	private static class Screen {
		ActivityController<? extends Activity> controller;
		Activity activity;
		Intent intent;
		int requestCode;
		Screen caller;
		boolean stopped;
	}

	private final PrintStream out;
	private final Application app;
	private final List<Screen> stack = new ArrayList<Screen>();
	private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<String, ServiceController<? extends Service>>();
	private int startId;
	private int toasts;
	/** What the scanner hands over next (scan command); none: the scan is cancelled. */
	private String scanned;
	private int pictures;

	public Phone(PrintStream out) {
		this.out = out;
		this.app = QHClientApplication.getInstance();
		toasts = ShadowToast.shownToastCount();
		// the phone's storage card is in, as the camera's pictures are kept there
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Opens the app as the home screen does: the manifest's launcher activity. */
	public void launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (intent == null) {
			throw new IllegalStateException("the manifest names no launcher activity");
		}
		open(intent, -1, null);
		settle();
	}

	/** Prints the screen, then runs each command line until "quit" or the end of the input. */
	public void run(BufferedReader in) throws IOException {
		screen();
		for (String line; (line = in.readLine()) != null;) {
			line = line.trim();
			if (line.isEmpty()) {
				continue;
			}
			out.println("> " + line);
			if (line.equals("quit")) {
				break;
			}
			command(line);
			if (stack.isEmpty()) {
				out.println("（应用已退出）");
				break;
			}
		}
		out.flush();
	}

	/** Runs one command, waits until the app is idle and prints the screen. */
	public void command(String line) {
		String[] words = line.split("\\s+", 3);
		try {
			switch (words[0]) {
			case "tap":
				tap(line.substring(3).trim());
				break;
			case "type":
				if (words.length < 2) {
					out.println("用法：type <id> [文字或评分]");
					return;
				}
				type(words[1], words.length < 3 ? "" : words[2]);
				break;
			case "pulldown":
			case "pullup":
				if (words.length < 2) {
					out.println("用法：" + words[0] + " <id>");
					return;
				}
				pull(words[1], words[0].equals("pulldown"));
				break;
			case "back":
				back();
				break;
			case "push":
				cn.jpush.android.api.JPushInterface.openNotification(app, "取号", "推送消息", line.substring(4).trim());
				break;
			case "scan":
				scanned = line.substring(4).trim().isEmpty() ? null : line.substring(4).trim();
				break;
			case "screen":
				break;
			default:
				out.println("命令：tap <id 或文字> [第几个] | type <id> [文字或评分] | pulldown <id> | pullup <id> | back | screen"
						+ " | push <extras> | scan <文字> | quit");
				return;
			}
		} catch (RuntimeException e) {
			out.println("（出错：" + e + "）");
		}
		settle();
		if (!stack.isEmpty()) {
			screen();
		}
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity;
	}

	// ------------------------------------------------------------------ commands

	/**
	 * Clicks the n-th view that what names (a trailing number n counts only when the rest names a
	 * view; default the first). A view that holds a pager and takes no click clicks a page: the n-th,
	 * turned to at once, else the one shown.
	 */
	private void tap(String what) {
		int n = 0;
		Matcher which = WHICH.matcher(what);
		List<View> views = which.matches() ? find(which.group(1), false) : new ArrayList<View>();
		if (!views.isEmpty()) {
			what = which.group(1);
			n = Integer.parseInt(which.group(2));
		} else {
			views = find(what, false);
		}
		ViewPager pager = views.isEmpty() ? null : pager(views.get(0));
		if (pager != null && !views.get(0).hasOnClickListeners()) {
			page(pager, n);
			return;
		}
		if (views.size() < Math.max(n, 1)) {
			out.println(views.isEmpty() ? "（没有找到：" + what + "）" : "（只有 " + views.size() + " 个：" + what + "）");
			return;
		}
		View view = views.get(Math.max(n, 1) - 1);
		for (View v = view; v != null;) {
			if (v.hasOnClickListeners() || v instanceof CompoundButton) {
				if (!v.isEnabled()) {
					out.println("（已停用，点不动：" + what + "）");
					return;
				}
				v.performClick();
				return;
			}
			ViewParent parent = v.getParent();
			if (parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				return;
			}
			v = parent instanceof View ? (View) parent : null;
		}
		view.performClick();
	}

	/** Clicks the pager's page n (1 = the first; 0: the page shown), which only then is built. */
	private void page(ViewPager pager, int n) {
		int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
		if (n > count) {
			out.println("（只有 " + count + " 页）");
			return;
		}
		if (n > 0) {
			pager.setCurrentItem(n - 1, false);
			shadowOf(Looper.getMainLooper()).idle();
		}
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			ViewPager.LayoutParams params = (ViewPager.LayoutParams) child.getLayoutParams();
			if (!params.isDecor && Integer.valueOf(pager.getCurrentItem()).equals(field(params, "position"))) {
				child.performClick();
				return;
			}
		}
		out.println("（没有页面）");
	}

	/** Puts the text into a text field (none: empties it), or the stars into a rating bar. */
	private void type(String id, String text) {
		List<View> views = find(id, true);
		View view = views.isEmpty() ? null : views.get(0);
		if (view instanceof RatingBar) {
			((RatingBar) view).setRating(Float.parseFloat(text));
			return;
		}
		if (!(view instanceof TextView)) {
			out.println("（没有找到输入框：" + id + "）");
			return;
		}
		view.requestFocus();
		((TextView) view).setText(text);
		if (view instanceof EditText) {
			((EditText) view).setSelection(text.length());
		}
	}

	/**
	 * A finger drags the pull-to-refresh view that is or holds the named view, its window going into
	 * touch mode as a phone's does: pulling down from the top of its list (scrolled to its start
	 * first), pulling up from the bottom (scrolled to its end first; once the app has loaded, the list
	 * scrolls on a screen, to the rows that came).
	 */
	private void pull(String id, boolean down) {
		List<View> views = find(id, true);
		View holder = views.isEmpty() ? null : views.get(0);
		while (holder != null && !(holder instanceof PullToRefreshBase) && !(holder instanceof PullToRefreshView)) {
			holder = holder.getParent() instanceof View ? (View) holder.getParent() : null;
		}
		if (holder == null) {
			out.println("（没有可拉动的列表：" + id + "）");
			return;
		}
		try {
			Method touchMode = ViewRootImpl.class.getDeclaredMethod("ensureTouchMode", boolean.class);
			touchMode.setAccessible(true);
			touchMode.invoke(holder.getViewRootImpl(), true);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		View list = holder instanceof PullToRefreshBase ? ((PullToRefreshBase<?>) holder).getRefreshableView()
				: (View) field(holder, "mContentView");
		for (int i = 0; i < 200 && scroll(list, down ? -1 : 1); i++) {
			// a screen at a time, to the start or the end
		}
		float x = holder.getWidth() / 2f;
		float from = holder.getHeight() * (down ? 1 : 3) / 4f;
		float to = from + (down ? 1 : -1) * holder.getRootView().getHeight() / 2f;
		long time = SystemClock.uptimeMillis();
		Touch.send(holder, time, MotionEvent.ACTION_DOWN, x, from);
		Touch.send(holder, time, MotionEvent.ACTION_MOVE, x, from + (down ? 30 : -30));
		Touch.send(holder, time, MotionEvent.ACTION_MOVE, x, to);
		boolean pulled = holder.getScrollY() != 0;
		Touch.send(holder, time, MotionEvent.ACTION_UP, x, to);
		if (!pulled) {
			out.println("（拉不动：" + id + "）");
		} else if (!down) {
			settle();
			scroll(list, 1);
		}
	}

	/** Scrolls the list a screen towards direction (-1 up, 1 down); false when it is already there. */
	private static boolean scroll(View list, int direction) {
		if (list == null || !(list instanceof AbsListView ? ((AbsListView) list).canScrollList(direction)
				: list.canScrollVertically(direction))) {
			return false;
		}
		if (list instanceof AbsListView) {
			((AbsListView) list).scrollListBy(direction * list.getHeight());
		} else {
			list.scrollBy(0, direction * list.getHeight());
		}
		return true;
	}

	/** The back key goes to the front window: a dialog or popup closes, else the activity handles it. */
	private void back() {
		List<View> windows = windows();
		View front = windows.get(windows.size() - 1);
		front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	// ------------------------------------------------------------------ activities and services

	/** Brings the activity of the intent to the front, as the flags say; other apps' screens are only named. */
	private void open(Intent intent, int requestCode, Screen caller) {
		ComponentName component = intent.getComponent();
		if (component == null) {
			ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
			if (info != null && app.getPackageName().equals(info.activityInfo.packageName)) {
				component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
			}
		}
		if (component == null || !app.getPackageName().equals(component.getPackageName())) {
			if (!device(intent, requestCode, caller)) {
				out.println("（打开其他应用：" + intent + "）");
			}
			return;
		}
		int flags = intent.getFlags();
		Screen existing = null;
		for (Screen s : stack) {
			if (s.activity.getClass().getName().equals(component.getClassName())) {
				existing = s;
			}
		}
		Screen front = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (existing != null && (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			while (top() != existing.activity) {
				close(stack.get(stack.size() - 1), false);
			}
			if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
				existing.controller.pause().newIntent(intent).resume();
				return;
			}
			close(existing, false);
			front = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		} else if (existing != null && (flags & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0 && existing != front) {
			front.controller.pause();
			stack.remove(existing);
			stack.add(existing);
			existing.controller.restart().newIntent(intent).resume();
			existing.stopped = false;
			front.controller.stop();
			front.stopped = true;
			return;
		} else if (front != null && existing == front && (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
			front.controller.pause().newIntent(intent).resume();
			return;
		} else if (front != null) {
			front.controller.pause();
		}
		Screen screen = new Screen();
		screen.intent = intent;
		screen.requestCode = requestCode;
		screen.caller = caller;
		screen.controller = Robolectric.buildActivity(activityClass(component), intent);
		screen.activity = screen.controller.get();
		stack.add(screen);
		try {
			screen.controller.setup();
		} catch (RuntimeException e) {
			stack.remove(screen);
			out.println("（" + component.getShortClassName() + " 出错：" + e + "）");
			if (front != null && stack.contains(front)) {
				if (front.stopped) {
					front.controller.restart();
					front.stopped = false;
				}
				front.controller.resume();
			}
			return;
		}
		if (front != null && stack.contains(front) && !front.stopped) {
			front.controller.stop();
			front.stopped = true;
		}
	}

	/**
	 * The phone's devices: the gallery picks a picture (drawn in the app's cache dir) and answers its
	 * file Uri, the camera takes one into EXTRA_OUTPUT, the scanner answers SCAN_RESULT. Their result
	 * goes to the caller, which pauses meanwhile. False for any other app.
	 */
	private boolean device(Intent intent, int requestCode, Screen caller) {
		Intent data = new Intent();
		int code = Activity.RESULT_OK;
		switch (String.valueOf(intent.getAction())) {
		case Intent.ACTION_PICK:
			File file = new File(app.getCacheDir(), "picture" + (++pictures) + ".png");
			picture(file, "png");
			data.setData(Uri.fromFile(file));
			out.println("（图库：选了 " + file + "）");
			break;
		case MediaStore.ACTION_IMAGE_CAPTURE:
			Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			if (output == null || !"file".equals(output.getScheme())) {
				return false;
			}
			picture(new File(output.getPath()), "jpg");
			out.println("（相机：拍了 " + output.getPath() + "）");
			break;
		case "com.google.zxing.client.android.SCAN":
			if (scanned == null) {
				code = Activity.RESULT_CANCELED;
				out.println("（扫码：没有扫到，先用 scan <文字>）");
			} else {
				data.putExtra("SCAN_RESULT", scanned);
				out.println("（扫码：扫到 " + scanned + "）");
				scanned = null;
			}
			break;
		default:
			return false;
		}
		if (requestCode >= 0 && caller != null) {
			caller.controller.pause();
			shadowOf(caller.activity).receiveResult(intent, code, data);
			caller.controller.resume();
		}
		return true;
	}

	/** Writes a small picture of one colour, as the camera or the gallery would hold it. */
	private static void picture(File file, String format) {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				image.setRGB(x, y, 0x3399CC);
			}
		}
		try {
			file.getParentFile().mkdirs();
			ImageIO.write(image, format, file);
		} catch (IOException e) {
			throw new IllegalStateException("cannot write " + file, e);
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(ComponentName component) {
		try {
			return (Class<? extends Activity>) Class.forName(component.getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("no class " + component.getClassName(), e);
		}
	}

	/** Takes a finished screen off the stack; its result goes to its caller, and the one below comes back. */
	private void close(Screen screen, boolean resumeBelow) {
		boolean wasFront = top() == screen.activity;
		if (wasFront) {
			screen.controller.pause();
		}
		stack.remove(screen);
		if (screen.requestCode >= 0 && screen.caller != null && stack.contains(screen.caller)) {
			shadowOf(screen.caller.activity).receiveResult(screen.intent, shadowOf(screen.activity).getResultCode(),
					shadowOf(screen.activity).getResultIntent());
		}
		if (wasFront && resumeBelow && !stack.isEmpty()) {
			Screen below = stack.get(stack.size() - 1);
			if (below.stopped) {
				below.controller.restart();
				below.stopped = false;
			}
			below.controller.resume();
		}
		if (!screen.stopped) {
			screen.controller.stop();
		}
		screen.controller.destroy();
	}

	/** Follows what the app did: activities it started or finished, services it started or stopped. */
	private boolean follow() {
		boolean changed = false;
		List<IntentForResult> started = new ArrayList<IntentForResult>();
		Activity anyActivity = top();
		if (anyActivity != null) {
			for (IntentForResult s; (s = shadowOf(anyActivity).getNextStartedActivityForResult()) != null;) {
				started.add(0, s);
			}
			shadowOf(app).clearNextStartedActivities();
		}
		Screen caller = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		for (IntentForResult s : started) {
			open(s.intent, s.requestCode, caller);
			changed = true;
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (i < stack.size() && stack.get(i).activity.isFinishing()) {
				close(stack.get(i), true);
				changed = true;
			}
		}
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			startService(intent);
			changed = true;
		}
		for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null;) {
			ServiceController<? extends Service> service = intent.getComponent() == null ? null
					: services.remove(intent.getComponent().getClassName());
			if (service != null) {
				service.destroy();
				changed = true;
			}
		}
		for (String name : new ArrayList<String>(services.keySet())) {
			if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
				services.remove(name).destroy();
				changed = true;
			}
		}
		return changed;
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) {
		ComponentName component = intent.getComponent();
		if (component == null || !app.getPackageName().equals(component.getPackageName())) {
			return;
		}
		ServiceController<? extends Service> service = services.get(component.getClassName());
		if (service == null) {
			try {
				service = Robolectric.buildService((Class<? extends Service>) Class.forName(component.getClassName()), intent)
						.create();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException("no class " + component.getClassName(), e);
			}
			services.put(component.getClassName(), service);
		}
		service.withIntent(intent).startCommand(0, ++startId);
	}

	// ------------------------------------------------------------------ waiting

	/**
	 * Lets the app run until it is idle, as a user waits before the next tap: the main looper's
	 * messages run, its clock moving on 50 ms a round and at least 1 s in all; started and finished
	 * activities and services are followed; and this ends when for five rounds in a row nothing
	 * changed and no request was on its way. Gives up after 30 s.
	 */
	public void settle() {
		long end = System.currentTimeMillis() + 30000;
		for (int quiet = 0, round = 0; quiet < 5 || round < 20; round++) {
			boolean changed;
			try {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				changed = follow();
			} catch (RuntimeException e) {
				out.println("（出错：" + e + "）");
				changed = true;
			}
			quiet = changed || busy() ? 0 : quiet + 1;
			if (System.currentTimeMillis() > end) {
				out.println("（等待超时）");
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/**
	 * A request is on its way while the app's Volley queue holds one, an AsyncTask runs, or another
	 * thread (not the server's, not this host's, not one waiting in its Looper for a message, as the
	 * app's worker threads that loop for their toasts stay for good, also after earlier tests) is in
	 * the app's code or in an HTTP exchange.
	 */
	private boolean busy() {
		Collection<?> volley = (Collection<?>) field(QHClientApplication.getInstance().getMyVolleyQueue(), "mCurrentRequests");
		if (volley != null && !volley.isEmpty()) {
			return true;
		}
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		if (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()) {
			return true;
		}
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (thread.getKey() == Thread.currentThread()) {
				continue;
			}
			boolean working = false;
			for (StackTraceElement frame : thread.getValue()) {
				String name = frame.getClassName();
				if (name.startsWith("sun.net.httpserver.")
						|| name.equals("android.os.MessageQueue") && frame.getMethodName().endsWith("next")) {
					working = false;
					break;
				}
				if (name.startsWith("com.welritra.quhao.") && !name.startsWith("com.welritra.quhao.host.")
						|| name.startsWith("sun.net.www.protocol.http.")) {
					working = true;
				}
			}
			if (working) {
				return true;
			}
		}
		return false;
	}

	private static Object field(Object o, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				return null;
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ the screen

	/**
	 * The windows the user sees, bottom first: the front activity's window, then the dialogs and
	 * popups shown over it, its own ones even when shown before its window was added (in onCreate).
	 */
	private List<View> windows() {
		List<View> windows = new ArrayList<View>();
		Activity activity = top();
		View decor = activity.getWindow().getDecorView();
		windows.add(decor);
		boolean above = false;
		WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
		for (String name : wm.getViewRootNames()) {
			View root = wm.getRootView(name);
			if (root == decor) {
				above = true;
			} else if (root != null && root.getVisibility() == View.VISIBLE && root.isAttachedToWindow()
					&& (activityOf(root.getContext()) == activity || above && activityOf(root.getContext()) == null)) {
				windows.add(root);
			}
		}
		return windows;
	}

	private static Activity activityOf(Context context) {
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				return (Activity) context;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}

	private static boolean modal(View window) {
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
		return params != null && params.type >= WindowManager.LayoutParams.FIRST_APPLICATION_WINDOW
				&& params.type <= WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
	}

	/**
	 * The visible views, front window first and then in the order printed, whose id is what, else
	 * whose text is what, else whose text contains what. A dialog takes the taps: the windows under
	 * it are not searched.
	 */
	private List<View> find(String what, boolean byIdOnly) {
		String id = what.startsWith("id/") ? what.substring(3) : what;
		List<View> windows = windows();
		List<View> reachable = new ArrayList<View>();
		for (int i = windows.size() - 1; i >= 0; i--) {
			reachable.add(windows.get(i));
			if (i > 0 && modal(windows.get(i))) {
				break;
			}
		}
		List<View> found = new ArrayList<View>();
		for (int pass = 0; pass < (byIdOnly ? 1 : 3) && found.isEmpty(); pass++) {
			for (View window : reachable) {
				find(window, id, what, pass, found);
			}
		}
		return found;
	}

	private void find(View view, String id, String text, int pass, List<View> found) {
		if (!view.isShown()) {
			return;
		}
		if (pass == 0 && id.equals(idName(view))) {
			found.add(view);
			return;
		}
		if (pass > 0 && view instanceof TextView) {
			String t = ((TextView) view).getText().toString().trim();
			if (pass == 1 ? t.equals(text) : t.contains(text)) {
				found.add(view);
				return;
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				find(group.getChildAt(i), id, text, pass, found);
			}
		}
	}

	/** The pager a view is or holds as a child, else null. */
	private static ViewPager pager(View view) {
		if (view instanceof ViewPager) {
			return (ViewPager) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (((ViewGroup) view).getChildAt(i) instanceof ViewPager) {
					return (ViewPager) ((ViewGroup) view).getChildAt(i);
				}
			}
		}
		return null;
	}

	/** The id's name: "name" for the app's ids, "android:name" for the framework's, null for none. */
	private static String idName(View view) {
		if (view.getId() == View.NO_ID) {
			return null;
		}
		try {
			String name = view.getResources().getResourceEntryName(view.getId());
			return "android".equals(view.getResources().getResourcePackageName(view.getId())) ? "android:" + name : name;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Prints the front activity's name and its windows' visible views. */
	public void screen() {
		int shown = ShadowToast.shownToastCount();
		if (shown > toasts) {
			out.println("提示：" + ShadowToast.getTextOfLatestToast());
			toasts = shown;
		}
		Activity activity = top();
		out.println("== " + activity.getClass().getSimpleName() + " ==");
		List<View> windows = windows();
		for (int i = 0; i < windows.size(); i++) {
			if (i > 0) {
				out.println("-- " + (modal(windows.get(i)) ? "对话框" : "弹出") + " --");
			}
			print(windows.get(i), 0);
		}
		out.flush();
	}

	private void print(View view, int depth) {
		if (!view.isShown()) {
			return;
		}
		String id = idName(view);
		String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
		boolean framework = id != null && id.startsWith("android:");
		boolean printed = framework ? !text.isEmpty() : id != null || !text.isEmpty();
		if (printed) {
			StringBuilder line = new StringBuilder();
			for (int i = 0; i < depth; i++) {
				line.append("  ");
			}
			line.append(id == null ? "-" : id).append(' ').append(view.getClass().getSimpleName());
			if (!text.isEmpty()) {
				line.append(" \"").append(text.replace('\n', ' ')).append('"');
			}
			if (view instanceof EditText && text.isEmpty() && ((EditText) view).getHint() != null) {
				line.append(" 提示=\"").append(((EditText) view).getHint()).append('"');
			}
			if (view instanceof CompoundButton) {
				line.append(((CompoundButton) view).isChecked() ? " [选中]" : " [未选]");
			}
			if (view instanceof RatingBar) {
				line.append(" [").append(String.valueOf(((RatingBar) view).getRating()).replaceAll("\\.0$", "")).append(" 星]");
			}
			ViewPager pager = pager(view);
			if (pager != null && pager.getAdapter() != null && pager.getAdapter().getCount() > 0) {
				line.append(" [第 ").append(pager.getCurrentItem() + 1).append('/').append(pager.getAdapter().getCount())
						.append(" 页]");
			}
			if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
				line.append(" url=").append(shadowOf((WebView) view).getLastLoadedUrl());
			}
			out.println(line);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), printed ? depth + 1 : depth);
			}
		}
	}
}
