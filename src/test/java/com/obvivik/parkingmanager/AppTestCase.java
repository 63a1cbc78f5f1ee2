package com.obvivik.parkingmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.obvivik.parkingmanager.activity.login.LoginActivity;
import com.obvivik.parkingmanager.activity.login.ParkListActivity;
import com.obvivik.parkingmanager.activity.main.MainActivity;
import com.obvivik.parkingmanager.adapter.ManageAdapter;

import cn.zhimadi.android.common.util.SpUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.time.LocalDateTime;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StubServer;

/** Base of the app's tests: a fresh stand-in server per test, and the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        SpUtils.put(Constant.SP_BASE_URL, server.baseUrl());
        MyApplication.setBASE_URL(null);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // Robolectric makes a new MyApplication for each test in the same JVM, while the app's
        // once-per-process statics stay: clear them as a new process would have them.
        Field delegate = MyApplication.class.getDeclaredField("instance$delegate");
        delegate.setAccessible(true);
        Object holder = delegate.get(null);
        Field value = holder.getClass().getDeclaredField("value");
        value.setAccessible(true);
        value.set(holder, null);
        Field inited = MyApplication.class.getDeclaredField("applicationInited");
        inited.setAccessible(true);
        inited.set(null, false);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear(); // roots of this test's folders
    }

    /** Counts the requests a route of the stand-in server gets; a non-null answer replaces what it sends. */
    protected AtomicInteger watchRoute(String route, Object answer) {
        Map<String, Object> routes = ReflectionHelpers.getField(server, "routes");
        Object real = routes.get(route);
        AtomicInteger calls = new AtomicInteger();
        routes.put(route, Proxy.newProxyInstance(real.getClass().getClassLoader(), real.getClass().getInterfaces(), (proxy, method, args) -> {
            calls.incrementAndGet();
            if (answer != null) return answer;
            method.setAccessible(true);
            try { return method.invoke(real, args); } catch (InvocationTargetException e) { throw e.getCause(); }
        }));
        return calls;
    }

    /** The controller Robolectric built the activity with, to move it through its lifecycle. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> controller(T activity) {
        return (ActivityController<T>) ReflectionHelpers.getField(shadowOf(activity), "controller");
    }

    /** The launcher with the agreement accepted on an earlier start, account and password typed in and sent. */
    protected LoginActivity login(String account, String password) {
        SpUtils.put(Constant.SP_PRIVATE_AGREE, true);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.et_account)).setText(account);
        ((TextView) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.tv_login).performClick();
        return activity;
    }

    /** Waits for the activity to start another one of the given class, and opens it. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // Started intents are kept app-wide: pass over the others (e.g. permission requests).
        Intent[] started = new Intent[1];
        waitFor(() -> {
            while ((started[0] = shadowOf(from).getNextStartedActivity()) != null) {
                if (started[0].getComponent() != null && type.getName().equals(started[0].getComponent().getClassName())) return true;
            }
            return false;
        });
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** Lays the list out and taps the row at the position, as a finger would. */
    public static void clickItem(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Taps a view inside the row at the position (its button, not the row). */
    public static void clickChild(RecyclerView list, int position, int id) {
        clickItem(list, position); // lays the rows out; a row itself does nothing
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
    }

    /** From the app's start: log in, choose the park in the park list, and reach the main screen. */
    protected MainActivity signIn(String account, String password, String parkId) {
        ParkListActivity parks = next(login(account, password), ParkListActivity.class);
        waitFor(() -> !parks.getList().isEmpty());
        for (int i = 0; i < parks.getList().size(); i++) {
            if (parkId.equals(parks.getList().get(i).getPKID())) {
                clickItem(parks.getRecyclerView(), i);
                return next(parks, MainActivity.class);
            }
        }
        throw new AssertionError("park " + parkId + " not listed");
    }

    /** Taps the Manage tab, then the grid cell with that name, and opens the screen it starts. */
    public static <T extends Activity> T openCell(MainActivity main, String name, Class<T> type) {
        main.findViewById(R.id.rb_manage).performClick();
        waitFor(() -> main.findViewById(R.id.rcy_manage) != null);
        RecyclerView grid = main.findViewById(R.id.rcy_manage);
        ManageAdapter cells = (ManageAdapter) grid.getAdapter();
        for (int i = 0; i < cells.getData().size(); i++) {
            if (name.equals(cells.getData().get(i).getName())) {
                clickItem(grid, i);
                return next(main, type);
            }
        }
        throw new AssertionError(name + " not in the grid");
    }

    /** Taps the plate row and hands the plate back as the plate keyboard screen would. */
    public static void typePlate(Activity screen, String plate) {
        screen.findViewById(R.id.ll_car_number).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult keyboard;
        do keyboard = shadowOf(screen).getNextStartedActivityForResult(); while (keyboard.requestCode != Constant.REQUEST_CODE_CAR_NUMBER_SELECT);
        Intent started;
        do started = shadowOf(screen).getNextStartedActivity(); while (started != null && !started.filterEquals(keyboard.intent));
        shadowOf(screen).receiveResult(keyboard.intent, Activity.RESULT_OK, new Intent().putExtra("carNumber", plate));
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        throw new AssertionError("condition not met in 10 s");
    }

    /** Presses the keys on the keyboard into the box, as a typing user does; the box's text after them. */
    public static String pressKeys(TextView box, int... keyCodes) {
        for (int key : keyCodes) {
            box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        return box.getText().toString();
    }

    /** Every text shown under the view, in order, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Sets the time picker that was just shown and presses 确定. */
    public static void pickTime(LocalDateTime t) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        find(root, DatePicker.class).updateDate(t.getYear(), t.getMonthValue() - 1, t.getDayOfMonth());
        TimePicker time = find(root, TimePicker.class);
        time.setHour(t.getHour());
        time.setMinute(t.getMinute());
        View ok = root;
        for (View v : root.getTouchables()) if (v instanceof TextView && "确定".contentEquals(((TextView) v).getText())) ok = v;
        ok.performClick();
    }

    private static <V> V find(View view, Class<V> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
