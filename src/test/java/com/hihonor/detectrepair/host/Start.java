package com.hihonor.detectrepair.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hihonor.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The program's start in its host, Robolectric (not a test; surefire runs it only when asked with
 * -Dtest=Start). Launches the manifest's launcher activity, or the intent given by the system properties
 * start.component / start.action, start.extras ("key=s:text,key=i:1,key=b:true"), start.data and
 * start.kind (activity, service or broadcast); lets the main looper run start.seconds; prints the texts
 * of the views on screen and the app's log lines, and writes the screen to start.png. With
 * -Dstandin.server=true the stand-in server of stubs/ runs on this machine and the app is pointed at it.
 *
 * <p>The host does its part as Android does: a bind to a service of this package that the manifest
 * declares (by component or by an action of its intent filters) creates the service and hands the
 * app its onBind binder (Robolectric's real bound services); a service the app starts is created
 * once and given each start command; an activity of this package the app starts is launched, one
 * started for a result hands it back when it finishes, and the last one launched that is not
 * finishing is the screen that is printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private static final String APP_LOG_PREFIX = "DetectRepair_";

    private final Map<String, ServiceController<? extends Service>> mServices = new HashMap<>();

    private final List<Activity> mActivities = new ArrayList<>();

    private final Map<Activity, Map.Entry<Activity, Intent>> mResultTo = new HashMap<>();

    private int mStartId;

    @Test
    public void start() throws Exception {
        System.setProperty("robolectric.bindRealServices", "true");
        StandInServer server = StandInServer.startFromProperties();
        Application context = RuntimeEnvironment.getApplication();
        Intent intent = intent(context);
        String kind = System.getProperty("start.kind", "activity");
        if ("service".equals(kind)) {
            context.startService(intent);
        } else if ("broadcast".equals(kind)) {
            context.sendBroadcast(intent);
        } else {
            launch(intent);
        }
        long end = System.currentTimeMillis()
                + (long) (Double.parseDouble(System.getProperty("start.seconds", "3")) * 1000);
        while (System.currentTimeMillis() < end) {
            runStarted(context);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
        Activity activity = mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
        for (Activity launched : mActivities) {
            if (!launched.isFinishing()) {
                activity = launched;
            }
        }
        System.out.println("=== screen ===");
        if (activity != null && activity.getWindow() != null) {
            View decor = activity.getWindow().getDecorView();
            printTexts(decor);
            writePng(decor, System.getProperty("start.png", "target/start.png"));
        }
        System.out.println("=== log ===");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag != null && item.tag.startsWith(APP_LOG_PREFIX)) {
                System.out.println(item.type + " " + item.tag.substring(APP_LOG_PREFIX.length()) + ": " + item.msg);
            }
        }
        if (server != null) {
            System.out.println("=== server records ===");
            System.out.println(server.recordsAsJson());
            server.stop();
        }
    }

    /**
     * What Android does with the services and activities the app started since the last call.
     */
    private void runStarted(Application context) throws ClassNotFoundException {
        Intent started;
        while ((started = shadowOf(context).getNextStartedService()) != null) {
            ResolveInfo info = context.getPackageManager().resolveService(started, 0);
            if (info == null || !context.getPackageName().equals(info.serviceInfo.packageName)) {
                continue;
            }
            ServiceController<? extends Service> service = mServices.get(info.serviceInfo.name);
            if (service == null) {
                Class<?> cls = Class.forName(info.serviceInfo.name);
                service = Robolectric.buildService(cls.asSubclass(Service.class), started).create();
                mServices.put(info.serviceInfo.name, service);
            }
            service.withIntent(started).startCommand(0, ++mStartId);
        }
        while ((started = shadowOf(context).getNextStartedActivity()) != null) {
            // the host logs each start once in both lists; the request of a start for a result goes
            // to the activity on top, the one that started it
            ShadowActivity.IntentForResult request = shadowOf(new Activity()).getNextStartedActivityForResult();
            Activity top = null;
            for (Activity activity : mActivities) {
                top = activity.isFinishing() ? top : activity;
            }
            Activity launched = launch(started);
            if (launched != null && top != null && request != null && request.requestCode >= 0) {
                mResultTo.put(launched, new AbstractMap.SimpleEntry<>(top, request.intent));
            }
        }
        // an activity started for a result hands its result to the one that started it when it finishes
        for (Iterator<Map.Entry<Activity, Map.Entry<Activity, Intent>>> it = mResultTo.entrySet().iterator();
                it.hasNext();) {
            Map.Entry<Activity, Map.Entry<Activity, Intent>> entry = it.next();
            if (entry.getKey().isFinishing()) {
                shadowOf(entry.getValue().getKey()).receiveResult(entry.getValue().getValue(),
                        shadowOf(entry.getKey()).getResultCode(), shadowOf(entry.getKey()).getResultIntent());
                it.remove();
            }
        }
    }

    private Activity launch(Intent intent) throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        if (info == null || !context.getPackageName().equals(info.activityInfo.packageName)) {
            System.out.println("started, not of this app: " + intent);
            return null;
        }
        Class<?> cls = Class.forName(info.activityInfo.name);
        System.out.println("launch: " + intent);
        mActivities.add(Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get());
        return mActivities.get(mActivities.size() - 1);
    }

    private static Intent intent(Context context) {
        Intent intent = new Intent();
        String component = System.getProperty("start.component");
        String action = System.getProperty("start.action");
        if (action != null) {
            intent.setAction(action);
        }
        if (component != null) {
            intent.setComponent(new ComponentName(context.getPackageName(),
                    component.startsWith(".") ? context.getPackageName() + component : component));
        } else if (action == null) {
            intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        }
        String data = System.getProperty("start.data");
        if (data != null) {
            intent.setData(Uri.parse(data));
        }
        String extras = System.getProperty("start.extras", "");
        for (String extra : extras.split(",")) {
            int eq = extra.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = extra.substring(0, eq);
            String value = extra.substring(eq + 1);
            if (value.startsWith("i:")) {
                intent.putExtra(key, Integer.parseInt(value.substring(2)));
            } else if (value.startsWith("b:")) {
                intent.putExtra(key, Boolean.parseBoolean(value.substring(2)));
            } else {
                intent.putExtra(key, value.startsWith("s:") ? value.substring(2) : value);
            }
        }
        if (intent.getComponent() == null) {
            PackageManager pm = context.getPackageManager();
            String kind = System.getProperty("start.kind", "activity");
            List<ResolveInfo> found = "service".equals(kind) ? pm.queryIntentServices(intent, 0)
                    : "broadcast".equals(kind) ? pm.queryBroadcastReceivers(intent, 0)
                    : pm.queryIntentActivities(intent, 0);
            if (!found.isEmpty()) {
                android.content.pm.ComponentInfo info = found.get(0).activityInfo != null
                        ? found.get(0).activityInfo : found.get(0).serviceInfo;
                intent.setComponent(new ComponentName(info.packageName, info.name));
            }
        }
        System.out.println("start: " + intent);
        return intent;
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static void writePng(View decor, String path) throws IOException {
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + path);
    }
}
