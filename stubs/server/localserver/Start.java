package localserver;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.JobIntentService;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start command (the host's part: what Android does on a device). Starts the local server,
 * then the app's Application and the manifest's launcher activity under Robolectric, and reads
 * steps from standard input, printing the screen reached after each: the activities the app asks
 * for are started, finished ones end and hand their result back, as on a device. Steps:
 * tap ID|TEXT, type ID TEXT, enter ID (the keyboard's action), back, wait SECONDS, screen, launch,
 * location LAT LNG|off|on, revoke location|camera, permission allow|deny, beacon UUID MAJOR MINOR [RSSI], frame IMAGE (a camera preview frame),
 * allow (the permissions asked for), pick IMAGE (an image picked in the camera or gallery the app opened),
 * token FCM_TOKEN, push KEY=VALUE... (_ a space, __ a _), notification ID (taps it), settings (the app's
 * notification settings), link URL (opened from outside the app),
 * swipe ID DY [DX] (a finger dragged over a view), choose ID TEXT (an item picked in a drop-down list),
 * server down|up. Lines starting with # are skipped.
 */
public final class Start {

    public static void main(String[] args) {
        org.junit.runner.Result result = new JUnitCore().run(Host.class);
        result.getFailures().forEach(f -> System.out.println("[host failed] " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The run, as a Robolectric test so that the app runs in Robolectric's Android. */
    @RunWith(RobolectricTestRunner.class)
    @Config(shadows = DevicePackages.class)
    public static final class Host {
        @Test
        public void run() throws Exception {
            Device device = new Device();
            device.launch();
            device.print();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            // the device goes on when the app has closed: a push or a notification may come, the app be opened again
            for (String line; (line = in.readLine()) != null; ) {
                if (line.isBlank() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                device.step(line.trim());
                device.print();
            }
        }
    }

    /** One activity on the stack, with who started it for which result, and where its lifecycle is. */
    private static final class Frame {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final int requestCode;
        boolean started = true;
        boolean resumed = true;

        Frame(ActivityController<? extends Activity> controller, Activity caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }

        /** The activity in front has its window's focus (it loses it when paused). */
        void pause() {
            if (resumed) {
                resumed = false;
                controller.windowFocusChanged(false);
                controller.pause();
            }
        }

        void stop() {
            pause();
            if (started) {
                started = false;
                controller.stop();
            }
        }

        /** Back in front: restarted if it was stopped; what to do before onResume runs in between. */
        void resume(Runnable beforeResume) {
            if (!started) {
                started = true;
                controller.restart();
            }
            beforeResume.run();
            if (!resumed) {
                resumed = true;
                controller.resume().windowFocusChanged(true);
            }
        }
    }

    /** The device: the app's activities, its screen, and the inputs a device hands the app. */
    public static final class Device {
        public final Application app = RuntimeEnvironment.getApplication();
        public final List<Frame> frames = new ArrayList<>();
        /** The device's pictures (the screenshots the app saves). */
        public final DeviceMediaStore mediaStore;
        /** What the app opened outside itself (a browser, the store ...). */
        public final List<Intent> outside = new ArrayList<>();
        /** The files the app handed to a page's file input (its file chooser's answers). */
        public final List<Uri> files = new ArrayList<>();
        /** The last request to an app outside, and the activity that made it (for its result). */
        private IntentForResult outsideRequest;
        private Activity outsideCaller;
        private int picked;
        public LocalServer server;
        private int toasts;
        private int toastsTimed;
        private final Map<WebView, String> pages = new WeakHashMap<>();
        /** The HTML of the page each WebView shows. */
        private final Map<WebView, String> bodies = new WeakHashMap<>();
        private Toast toast;
        private long toastShown;
        private int calls;
        private boolean closed;
        private final Set<Notification> shown = new HashSet<>();
        /** The SurfaceViews whose surface exists. */
        private final Set<View> surfaces = Collections.newSetFromMap(new WeakHashMap<>());
        /** The permission requests answered. */
        private final Set<Object> answered = Collections.newSetFromMap(new java.util.IdentityHashMap<>());
        /** The app's location permissions. */
        private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION};
        /** An activity of the app, through which the started activities are read (one list for all). */
        private Activity opened;

        /**
         * A new device runs the app in a new process: the library singletons that the app's
         * earlier runs in this JVM filled (the local broadcasts' receivers) start empty.
         */
        public Device() {
            try {
                Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            // a phone with Bluetooth LE and a camera, which creates the app's own services that the app binds; the
            // app has the manifest's permissions (its location also in the background); location is on,
            // from GPS and the network
            shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
            try {
                permission(true, app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
            shadowOf(locationManager()).setLocationEnabled(true);
            // its back camera, its sensor mounted turned by 90 degrees, as a phone's is
            Camera.CameraInfo camera = new Camera.CameraInfo();
            camera.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            camera.orientation = 90;
            ShadowCamera.addCameraInfo(0, camera);
            System.setProperty("robolectric.bindRealServices", "true");
            // a spinner tells its listener of a new selection once, as it lays out (Robolectric's own tells it at once too)
            System.setProperty("robolectric.useRealSpinnerSelection", "true");
            mediaStore = org.robolectric.Robolectric.setupContentProvider(DeviceMediaStore.class, android.provider.MediaStore.AUTHORITY);
        }

        /** Starts the server and the manifest's launcher activity, and lets the start-up run. */
        public void launch() throws Exception {
            server = LocalServer.start();
            closed = false;
            open(new IntentForResult(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1), null);
            pass(500);
        }

        /** Ends every activity of the app, top first, as when the user closes it. */
        public void finishAll() {
            for (int i = frames.size() - 1; i >= 0; i--) {
                frames.get(i).controller.get().finish();
                close(i);
            }
        }

        public Activity top() {
            return frames.isEmpty() ? null : frames.get(frames.size() - 1).controller.get();
        }

        public void step(String line) throws Exception {
            String[] w = line.split("\\s+");
            switch (w[0]) {
                case "tap":
                    String name = line.substring(4).trim();
                    try {
                        tap(find(name));
                    } catch (IllegalArgumentException e) {
                        // no view with that id or text: a link with that text in a web page shown
                        if (!webLink(name)) {
                            throw e;
                        }
                    }
                    break;
                case "type":
                    // typing goes to the field the user tapped: it takes the focus first
                    EditText edit = (EditText) find(w[1]);
                    edit.requestFocus();
                    edit.setText(line.substring(line.indexOf(w[1], 4) + w[1].length()).trim());
                    break;
                case "enter":
                    // the keyboard's action key: an unspecified action is Next while a field follows, else Done
                    TextView field = (TextView) find(w[1]);
                    int ime = field.getImeOptions() & EditorInfo.IME_MASK_ACTION;
                    if (ime == EditorInfo.IME_ACTION_UNSPECIFIED) {
                        ime = field.focusSearch(View.FOCUS_FORWARD) != null ? EditorInfo.IME_ACTION_NEXT : EditorInfo.IME_ACTION_DONE;
                    }
                    field.onEditorAction(ime);
                    break;
                case "back":
                    // the back key, pressed and released, to the dialog in front or the activity
                    Dialog dialog = dialog();
                    for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                        KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
                        if (dialog != null) {
                            dialog.dispatchKeyEvent(key);
                        } else {
                            top().dispatchKeyEvent(key);
                        }
                    }
                    break;
                case "wait":
                    pass((long) (Double.parseDouble(w[1]) * 1000));
                    return;
                case "screen":
                    break;
                case "launch":
                    // the app opened again from the launcher: its activities end, its data stays
                    finishAll();
                    launch();
                    return;
                case "location":
                    if (w[1].equals("off") || w[1].equals("on")) {
                        // the user turns the device's location off or on
                        shadowOf(locationManager()).setLocationEnabled(w[1].equals("on"));
                        break;
                    }
                    // the device is there: a fix from each provider that is on (GPS, the network)
                    for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                        if (locationManager().isProviderEnabled(provider)) {
                            Location location = new Location(provider);
                            location.setLatitude(Double.parseDouble(w[1]));
                            location.setLongitude(Double.parseDouble(w[2]));
                            location.setAccuracy(10);
                            location.setTime(System.currentTimeMillis());
                            shadowOf(locationManager()).simulateLocation(location);
                        }
                    }
                    break;
                case "revoke":
                    // the user takes the app's location (or camera) permissions away in the system settings
                    permission(false, w[1].equals("camera") ? new String[]{Manifest.permission.CAMERA} : LOCATION);
                    break;
                case "permission":
                    // the user answers the system's dialog for the permissions the app asked for
                    ShadowActivity.PermissionsRequest asked = shadowOf(top()).getLastRequestedPermission();
                    if (asked != null && answered.add(asked)) {
                        permission(w[1].equals("allow"), asked.requestedPermissions);
                        int[] results = new int[asked.requestedPermissions.length];
                        Arrays.fill(results, w[1].equals("allow") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                        answer(top(), asked, results);
                    }
                    break;
                case "beacon":
                    beacon(w[1], w[2], w[3], w.length > 4 ? Integer.parseInt(w[4]) : -60);
                    break;
                case "bluetooth":
                    // the user turns Bluetooth off or on (the quick settings)
                    bluetooth(w[1].equals("on"));
                    break;
                case "frame":
                    frame(new File(w[1]));
                    break;
                case "token":
                    messagingService().onNewToken(w[1]);
                    break;
                case "push":
                    Bundle data = new Bundle();
                    for (int i = 1; i < w.length; i++) {
                        String[] kv = w[i].split("=", 2);
                        data.putString(kv[0], kv.length > 1 ? kv[1].replace("__", "\0").replace('_', ' ').replace('\0', '_') : "");
                    }
                    // delivered as FCM does: the push broadcast to the app's receivers, then its messaging service
                    app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()).putExtras(data));
                    shadowOf(Looper.getMainLooper()).idle();
                    messagingService().onMessageReceived(new RemoteMessage(data));
                    break;
                case "notification":
                    // the user taps the notification with this id: its content intent is sent
                    notifications().getNotification(Integer.parseInt(w[1])).contentIntent.send();
                    break;
                case "settings":
                    // the system's notification settings of the app: their link to the app's own settings
                    open(new IntentForResult(new Intent(Intent.ACTION_MAIN).addCategory(Notification.INTENT_CATEGORY_NOTIFICATION_PREFERENCES)
                            .setPackage(app.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1), null);
                    break;
                case "link":
                    // a link the user opens elsewhere (a browser, a mail): a VIEW intent for its URL
                    open(new IntentForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(w[1]))
                            .addCategory(Intent.CATEGORY_BROWSABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1), null);
                    break;
                case "swipe":
                    swipe(find(w[1]), Integer.parseInt(w[2]), w.length > 3 ? Integer.parseInt(w[3]) : 0);
                    break;
                case "choose":
                    // the user opens a drop-down list (a spinner) and picks the item with this text
                    AdapterView<?> choices = (AdapterView<?>) find(w[1]);
                    String choice = line.substring(line.indexOf(w[1]) + w[1].length()).trim();
                    for (int i = 0; i < choices.getCount(); i++) {
                        if (choice.equals(String.valueOf(choices.getItemAtPosition(i)))) {
                            choices.setSelection(i);
                        }
                    }
                    break;
                case "allow":
                    allow();
                    break;
                case "pick":
                    // the user picks an image file in the camera or gallery the app opened: its content Uri comes back
                    Uri uri = Uri.parse("content://media/external/images/media/" + (++picked));
                    File file = new File(w[1]);
                    shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> {
                        try {
                            return new FileInputStream(file);
                        } catch (IOException e) {
                            throw new UncheckedIOException(e);
                        }
                    });
                    shadowOf(outsideCaller).callOnActivityResult(outsideRequest.requestCode, Activity.RESULT_OK, new Intent().setData(uri));
                    break;
                case "server":
                    if (w[1].equals("down")) {
                        server.stop();
                    } else {
                        LocalServer.start();
                    }
                    break;
                default:
                    System.out.println("[unknown step] " + line);
            }
            pass(600);
        }

        private LocationManager locationManager() {
            return (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        }

        /** Grants or takes away permissions of the manifest (as the package manager answers for the app too). */
        private void permission(boolean granted, String... permissions) {
            if (granted) {
                shadowOf(app).grantPermissions(permissions);
            } else {
                shadowOf(app).denyPermissions(permissions);
            }
        }

        /** Lets time pass on the main looper (animations, delayed messages) and in the app's threads. */
        public void pass(long millis) throws InterruptedException {
            for (long t = 0; t < millis; t += 50) {
                animate();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                toastTime();
                browse();
                animate();
                follow();
                Thread.sleep(50);
            }
            shadowOf(Looper.getMainLooper()).idle();
            follow();
        }

        /** The views' animations seen running, to tell each view when its own has ended. */
        private final Map<View, Animation> animating = new java.util.WeakHashMap<>();

        /**
         * The views' animations, run as the frames a device draws run them: each started one is
         * brought to the present, and one that has ended tells its view (View.onAnimationEnd); a
         * MotionLayout is drawn.
         */
        /** What a MotionLayout draws its frames on (nothing reads them). */
        private final android.graphics.Canvas frameCanvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888));

        private void animate() throws InterruptedException {
            if (top() == null) {
                return;
            }
            List<View> views = new ArrayList<>();
            collect(top().getWindow().getDecorView(), 1f, views);
            // Robolectric's own runner clears an animation that has run its time without telling the view
            for (View view : new ArrayList<>(animating.keySet())) {
                Animation seen = animating.get(view);
                if (view.getAnimation() != seen) {
                    animating.remove(view);
                    long end = seen.getStartTime() + seen.computeDurationHint();
                    if (view.getAnimation() == null && end <= SystemClock.uptimeMillis()) {
                        ReflectionHelpers.callInstanceMethod(View.class, view, "onAnimationEnd");
                    }
                }
            }
            for (View view : views) {
                // a scroll flung or settling (a pager turned by a swipe) moves on as a frame is drawn
                view.computeScroll();
                if (view instanceof androidx.constraintlayout.motion.widget.MotionLayout) {
                    // a MotionLayout moves its transition on (and ends it) as it draws
                    view.draw(frameCanvas);
                }
                Animation animation = view.getAnimation();
                if (animation != null && !animation.getTransformation(SystemClock.uptimeMillis(),
                        new Transformation())) {
                    view.clearAnimation();
                    animating.remove(view);
                    ReflectionHelpers.callInstanceMethod(View.class, view, "onAnimationEnd");
                } else if (animation != null) {
                    animating.put(view, animation);
                }
            }
        }

        /** Sends the app's alarms that are due (wall-clock ones by the real clock), as the device's alarm manager does. */
        private void alarms() {
            ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                boolean wall = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
                if (alarm.triggerAtTime <= (wall ? System.currentTimeMillis() : SystemClock.elapsedRealtime())) {
                    alarms.fireAlarm(alarm);
                }
            }
        }

        /**
         * The web engine of the app's WebViews: a page one loads is fetched from the server with
         * the cookies it has and the WebView's user agent, a redirect going to the app's client first (which may take it), and
         * the client then hears that the page has loaded. Scripts are not run, but for a javascript:
         * URL that fills the page's form and submits it (form()).
         */
        private void browse() {
            if (top() == null) {
                return;
            }
            for (WebView web : views(top().getWindow().getDecorView(), WebView.class, new ArrayList<>())) {
                String url = shadowOf(web).getLastLoadedUrl();
                WebViewClient client = shadowOf(web).getWebViewClient();
                // each loadUrl sets the original URL, which the engine clears when it takes the load
                if (url == null || client == null || ReflectionHelpers.getField(shadowOf(web), "originalUrl") == null) {
                    continue;
                }
                ReflectionHelpers.setField(shadowOf(web), "originalUrl", null);
                String form = null;
                if (url.startsWith("javascript:")) {
                    String[] post = form(web, url);
                    if (post == null) {
                        continue;
                    }
                    url = post[0];
                    form = post[1];
                } else if (!url.startsWith("http")) {
                    continue;
                }
                pages.put(web, url);
                try {
                    for (int hops = 0; hops < 5; hops++) {
                        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
                        page.setInstanceFollowRedirects(false);
                        page.setRequestProperty("User-Agent", web.getSettings().getUserAgentString());
                        String cookie = CookieManager.getInstance().getCookie(url);
                        if (cookie != null) {
                            page.setRequestProperty("Cookie", cookie);
                        }
                        if (form != null) {
                            page.setRequestMethod("POST");
                            page.setDoOutput(true);
                            page.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                            page.getOutputStream().write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
                            form = null;
                        }
                        int status = page.getResponseCode();
                        for (int i = 1; page.getHeaderFieldKey(i) != null; i++) {
                            if (page.getHeaderFieldKey(i).equalsIgnoreCase("Set-Cookie")) {
                                CookieManager.getInstance().setCookie(url, page.getHeaderField(i));
                            }
                        }
                        String location = page.getHeaderField("Location");
                        java.io.InputStream in = status < 400 ? page.getInputStream() : page.getErrorStream();
                        bodies.put(web, in == null ? "" : new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
                        page.disconnect();
                        if (status / 100 != 3 || location == null) {
                            client.onPageStarted(web, url, null);
                            client.onPageFinished(web, url);
                            break;
                        }
                        if (client.shouldOverrideUrlLoading(web, location)) {
                            break;
                        }
                        url = location;
                    }
                } catch (Exception e) {
                    client.onReceivedError(web, -2, String.valueOf(e), url);
                }
            }
        }

        private static final java.util.regex.Pattern FIELD = java.util.regex.Pattern.compile(
                "document\\.(?:forms\\[0]\\.([\\w-]+)|getElementById\\('([^']*)'\\))\\.value='((?:[^'\\\\]|\\\\.)*)'");

        /**
         * A javascript: URL's values put in the fields of the page's form (by name, or by the id of
         * its input), and its submit: the form's address and its fields, or null when it submits none.
         */
        private String[] form(WebView web, String script) {
            String body = String.valueOf(bodies.get(web));
            java.util.regex.Matcher tag = java.util.regex.Pattern.compile("<form[^>]*action=\"([^\"]*)\"").matcher(body);
            if (!script.contains("document.forms[0].submit()") || !tag.find()) {
                return null;
            }
            Map<String, String> fields = new java.util.LinkedHashMap<>();
            java.util.regex.Matcher value = FIELD.matcher(script);
            while (value.find()) {
                String name = value.group(1);
                if (name == null) {
                    java.util.regex.Matcher input = java.util.regex.Pattern.compile(
                            "<input[^>]*id=\"" + java.util.regex.Pattern.quote(value.group(2)) + "\"[^>]*name=\"([^\"]*)\"").matcher(body);
                    name = input.find() ? input.group(1) : value.group(2);
                }
                fields.put(name, value.group(3).replaceAll("\\\\(.)", "$1"));
            }
            StringBuilder post = new StringBuilder();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                post.append(post.length() == 0 ? "" : "&").append(java.net.URLEncoder.encode(field.getKey(), java.nio.charset.StandardCharsets.UTF_8))
                        .append('=').append(java.net.URLEncoder.encode(field.getValue(), java.nio.charset.StandardCharsets.UTF_8));
            }
            return new String[] {java.net.URI.create(pages.get(web)).resolve(tag.group(1)).toString(), post.toString()};
        }

        private static final java.util.regex.Pattern LINK = java.util.regex.Pattern.compile("<a href=\"([^\"]*)\"[^>]*>([^<]*)</a>");

        /**
         * Taps the link (or the labelled file input) with this text in a page a WebView of the screen
         * shows, as a finger on it in the page: the app's client may take the URL, else the WebView
         * loads it.
         */
        private boolean webLink(String text) throws Exception {
            for (WebView web : top() == null ? new ArrayList<WebView>() : views(top().getWindow().getDecorView(), WebView.class, new ArrayList<>())) {
                java.util.regex.Matcher link = LINK.matcher(String.valueOf(bodies.get(web)));
                while (link.find()) {
                    if (link.group(2).trim().equals(text) && web.isShown()) {
                        String url = link.group(1).replace("&amp;", "&");
                        url = url.contains("://") ? url : new URL(new URL(pages.get(web)), url).toString();
                        if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url)) {
                            web.loadUrl(url);
                        }
                        return true;
                    }
                }
                // a file input in its label: the page asks the app's chrome client for files
                java.util.regex.Matcher input = FILE.matcher(String.valueOf(bodies.get(web)));
                while (input.find()) {
                    if (input.group(1).trim().equals(text) && web.isShown()) {
                        shadowOf(web).getWebChromeClient().onShowFileChooser(web, chosen -> {
                            System.out.println("[web] files chosen: " + java.util.Arrays.toString(chosen));
                            files.addAll(chosen == null ? List.of() : java.util.Arrays.asList(chosen));
                        }, null);
                        return true;
                    }
                }
            }
            return false;
        }

        private static final java.util.regex.Pattern FILE = java.util.regex.Pattern.compile("<label>([^<]*)<input type=\"file\"");

        /** The views of a type in the tree (WebViews, SurfaceViews), shown or still faded out. */
        private static <T extends View> List<T> views(View view, Class<T> type, List<T> out) {
            if (type.isInstance(view)) {
                out.add(type.cast(view));
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    views(((ViewGroup) view).getChildAt(i), type, out);
                }
            }
            return out;
        }

        /** A toast leaves the screen when its time is up: its view is detached from the window. */
        private void toastTime() {
            if (ShadowToast.shownToastCount() > toastsTimed) {
                toastsTimed = ShadowToast.shownToastCount();
                toast = ShadowToast.getLatestToast();
                toastShown = SystemClock.uptimeMillis();
            }
            if (toast != null && SystemClock.uptimeMillis() - toastShown >= (toast.getDuration() == Toast.LENGTH_LONG ? 3500 : 2000)) {
                View view = toast.getView();
                toast = null;
                if (view != null) {
                    ReflectionHelpers.callInstanceMethod(view, "dispatchDetachedFromWindow");
                }
            }
        }

        /** Starts what the app asked to start and ends the activities that finished. */
        private void follow() {
            alarms();
            for (boolean changed = true; changed; ) {
                changed = false;
                shadowOf(Looper.getMainLooper()).idle();
                changed |= surfaces();
                IntentForResult request = opened == null ? null : shadowOf(opened).getNextStartedActivityForResult();
                if (request != null) {
                    open(request, top());
                    changed = true;
                }
                Intent service = shadowOf(app).getNextStartedService();
                if (service != null) {
                    startService(service);
                    changed = true;
                }
                answerGrantedPermissions();
                Intent work = JobWork.next();
                if (work != null) {
                    runJob(work);
                    changed = true;
                }
                for (int i = frames.size() - 1; i >= 0; i--) {
                    if (frames.get(i).controller.get().isFinishing()) {
                        close(i);
                        changed = true;
                    }
                }
            }
            if (frames.isEmpty() && !closed) {
                closed = true;
                System.out.println("[the app has closed]");
            }
        }

        private void open(IntentForResult request, Activity caller) {
            Intent intent = request.intent;
            if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(intent.getAction()) && caller != null) {
                // the system asks the user to turn Bluetooth on: the user allows it
                bluetooth(true);
                System.out.println("[Bluetooth turned on]");
                shadowOf(caller).callOnActivityResult(request.requestCode, Activity.RESULT_OK, null);
                return;
            }
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                return; // the system's permission dialog: the screen shows what it asks, `permission` answers
            }
            ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
            ActivityInfo info = resolved != null ? resolved.activityInfo : null;
            if (info == null || !info.packageName.equals(app.getPackageName())) {
                outside.add(intent);
                outsideRequest = request;
                outsideCaller = caller;
                System.out.println("[opens outside the app] " + intent);
                return;
            }
            for (int i = 0; i < frames.size(); i++) {
                Activity existing = frames.get(i).controller.get();
                boolean reuse = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                        || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
                if (reuse && existing.getClass().getName().equals(info.name) && !existing.isFinishing()) {
                    for (int j = frames.size() - 1; j > i; j--) {
                        frames.get(j).controller.get().finish();
                        close(j);
                    }
                    Frame reused = frames.get(i);
                    reused.pause();
                    reused.resume(() -> reused.controller.newIntent(intent));
                    return;
                }
            }
            Activity below = top();
            if (below != null) {
                frames.get(frames.size() - 1).pause();
            }
            try {
                Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
                frames.add(new Frame(controller, caller, request.requestCode));
                opened = controller.get();
                controller.setup().windowFocusChanged(true);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            if (below != null && !below.isFinishing()) {
                frameOf(below).stop();
            }
        }

        /**
         * The SurfaceViews' surfaces: made when the view is shown in a started activity (its
         * holder's callbacks told it is created and its size), gone when the activity is stopped.
         */
        private boolean surfaces() {
            boolean changed = false;
            for (Frame frame : frames) {
                for (SurfaceView view : views(frame.controller.get().getWindow().getDecorView(), SurfaceView.class, new ArrayList<>())) {
                    boolean shown = frame.started && view.isShown();
                    ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
                    if (shown == surfaces.contains(view)) {
                        continue;
                    }
                    changed = true;
                    for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                        if (shown) {
                            callback.surfaceCreated(holder);
                            callback.surfaceChanged(holder, PixelFormat.OPAQUE, view.getWidth(), view.getHeight());
                        } else {
                            callback.surfaceDestroyed(holder);
                        }
                    }
                    if (shown) {
                        surfaces.add(view);
                    } else {
                        surfaces.remove(view);
                    }
                }
            }
            return changed;
        }

        private Frame frameOf(Activity activity) {
            for (Frame f : frames) {
                if (f.controller.get() == activity) {
                    return f;
                }
            }
            return null;
        }

        /** Ends a finished activity; when it was on top, the one below comes back with its result. */
        private void close(int index) {
            Frame frame = frames.remove(index);
            Activity activity = frame.controller.get();
            boolean wasTop = index == frames.size();
            if (!activity.isDestroyed()) {
                frame.stop();
                frame.controller.destroy();
            }
            Frame back = frames.isEmpty() ? null : frames.get(frames.size() - 1);
            if (wasTop && back != null && !back.controller.get().isFinishing()) {
                back.resume(() -> {
                    if (frame.requestCode >= 0 && frame.caller == back.controller.get()) {
                        shadowOf(frame.caller).callOnActivityResult(frame.requestCode,
                                shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                    }
                });
            }
        }

        private void startService(Intent intent) {
            ResolveInfo resolved = app.getPackageManager().resolveService(intent, 0);
            String name = resolved != null ? resolved.serviceInfo.name
                    : intent.getComponent() != null ? intent.getComponent().getClassName() : null;
            try {
                Class<? extends Service> type = Class.forName(name).asSubclass(Service.class);
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            } catch (Exception | LinkageError e) {
                System.out.println("[service not started] " + intent + ": " + e);
            }
        }

        /**
         * A request for permissions the app already has is answered at once, as Android does
         * (granted, without asking the user).
         */
        private void answerGrantedPermissions() {
            Activity activity = top();
            ShadowActivity.PermissionsRequest request = activity == null ? null : shadowOf(activity).getLastRequestedPermission();
            if (request == null || !answered.add(request)) {
                return;
            }
            int[] results = new int[request.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) {
                if (app.checkSelfPermission(request.requestedPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    answered.remove(request);
                    return;
                }
            }
            answer(activity, request, results);
        }

        /** The system's answer to a permission request; the activity may then ask again (a request is pending until answered). */
        private static void answer(Activity activity, PermissionsRequest request, int[] results) {
            ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }

        /** A job's work (JobIntentService.enqueueWork): its service is created and handles the work. */
        private void runJob(Intent work) {
            try {
                Service service = Robolectric.buildService(Class.forName(work.getComponent().getClassName())
                        .asSubclass(Service.class), work).create().get();
                ReflectionHelpers.callInstanceMethod(service, "onHandleWork", ReflectionHelpers.ClassParameter.from(Intent.class, work));
                service.onDestroy();
            } catch (Exception | LinkageError e) {
                System.out.println("[job not run] " + work + ": " + e);
            }
        }

        /** The app's push receiver, found as Android finds it: the service of the MESSAGING_EVENT action. */
        private FirebaseMessagingService messagingService() throws Exception {
            Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
            String name = app.getPackageManager().resolveService(event, 0).serviceInfo.name;
            return (FirebaseMessagingService) Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create().get();
        }

        /** The user allows the permissions the activity in front asked for: granted, and it is told. */
        private void allow() {
            PermissionsRequest asked = shadowOf(top()).getLastRequestedPermission();
            answered.add(asked);
            List<String> names = List.of(asked.requestedPermissions);
            PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
            for (int i = 0; i < info.requestedPermissions.length; i++) {
                if (names.contains(info.requestedPermissions[i])) {
                    info.requestedPermissionsFlags[i] |= PackageInfo.REQUESTED_PERMISSION_GRANTED;
                }
            }
            shadowOf(app).grantPermissions(asked.requestedPermissions);
            answer(top(), asked, new int[names.size()]);
        }

        /**
         * A beacon in range: the monitored regions it belongs to are entered (to every monitoring
         * notifier of the app's beacon manager), then it is handed to every ranging notifier, per
         * ranged region.
         */
        private void beacon(String uuid, String major, String minor, int rssi) {
            BeaconManager manager = BeaconManager.getInstanceForApplication(app);
            Beacon beacon = new Beacon.Builder().setId1(uuid).setId2(major).setId3(minor).setRssi(rssi).setTxPower(-59).build();
            for (Region region : manager.getMonitoredRegions()) {
                if (region.matchesBeacon(beacon)) {
                    manager.getMonitoringNotifiers().forEach(notifier -> notifier.didEnterRegion(region));
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            for (Region region : manager.getRangedRegions()) {
                for (RangeNotifier notifier : manager.getRangingNotifiers()) {
                    notifier.didRangeBeaconsInRegion(Collections.singletonList(beacon), region);
                }
            }
            // its iBeacon advertisement (Apple's manufacturer data) to the app's running Bluetooth LE scans
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (!adapter.isEnabled()) {
                return;
            }
            ByteBuffer ad = ByteBuffer.allocate(27).put((byte) 26).put((byte) 0xff).put((byte) 0x4c).put((byte) 0).put((byte) 2).put((byte) 0x15);
            UUID id = UUID.fromString(uuid);
            ad.putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits())
                    .putShort((short) Integer.parseInt(major)).putShort((short) Integer.parseInt(minor)).put((byte) -59);
            ScanResult result = new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), ScanRecord.parseFromBytes(ad.array()),
                    rssi, SystemClock.elapsedRealtimeNanos());
            for (ShadowBluetoothLeScanner.ScanParams scan : shadowOf(adapter.getBluetoothLeScanner()).getActiveScans()) {
                if (scan.scanCallback() != null && (scan.scanFilters().isEmpty() || scan.scanFilters().stream().anyMatch(f -> f.matches(result)))) {
                    scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            }
        }

        /**
         * Bluetooth turned on or off: the adapter takes the state, and the system tells the app's
         * receivers of the change (turning on or off, then on or off), as a device does.
         */
        private void bluetooth(boolean on) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            int previous = adapter.getState();
            if (adapter.isEnabled() == on) {
                return;
            }
            if (on) {
                adapter.enable();
            } else {
                adapter.disable();
            }
            for (int state : on ? new int[]{BluetoothAdapter.STATE_TURNING_ON, BluetoothAdapter.STATE_ON}
                    : new int[]{BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_OFF}) {
                app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                        .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, previous).putExtra(BluetoothAdapter.EXTRA_STATE, state));
                previous = state;
            }
        }

        /** A camera preview frame made from an image: its grey levels (NV21's Y plane) at the preview size. */
        private void frame(File image) throws Exception {
            Camera camera = null;
            for (Class<?> c = top().getClass(); c != null && camera == null; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (f.getType() == Camera.class) {
                        f.setAccessible(true);
                        camera = (Camera) f.get(top());
                    }
                }
            }
            Camera.Size size = camera.getParameters().getPreviewSize();
            // the picture is the scene as it shows upright on the screen; the sensor sees it turned back by its orientation
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(0, info);
            BufferedImage source = ImageIO.read(image);
            for (int turn = 0; turn < info.orientation / 90; turn++) {
                BufferedImage turned = new BufferedImage(source.getHeight(), source.getWidth(), BufferedImage.TYPE_INT_RGB);
                for (int y = 0; y < turned.getHeight(); y++) {
                    for (int x = 0; x < turned.getWidth(); x++) {
                        turned.setRGB(x, y, source.getRGB(source.getWidth() - 1 - y, x));
                    }
                }
                source = turned;
            }
            BufferedImage grey = new BufferedImage(size.width, size.height, BufferedImage.TYPE_BYTE_GRAY);
            grey.getGraphics().drawImage(source, 0, 0, size.width, size.height, null);
            byte[] data = new byte[size.width * size.height * 3 / 2];
            grey.getRaster().getDataElements(0, 0, size.width, size.height, data);
            shadowOf(camera).invokePreviewCallback(data);
        }

        private ShadowNotificationManager notifications() {
            return shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE));
        }

        /** The dialog in front, if any. */
        public Dialog dialog() {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0; i--) {
                if (shown.get(i).isShowing()) {
                    return shown.get(i);
                }
            }
            return null;
        }

        /** The shown view with this id name or text: in the dialog in front, else on the screen. */
        public View find(String name) {
            Dialog dialog = dialog();
            View root = dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
            List<View> views = new ArrayList<>();
            collect(root, 1f, views);
            // on the screen first, then above or below it (scrolled to); last a page of a pager beside the
            // one shown, laid out off the screen to a side
            int width = root.getWidth();
            views.sort(Comparator.comparing(v -> {
                int[] at = new int[2];
                v.getLocationInWindow(at);
                return v.getGlobalVisibleRect(new Rect()) ? 0 : at[0] + v.getWidth() > 0 && at[0] < width ? 1 : 2;
            }));
            for (View v : views) {
                if (name.equals(idName(v))) {
                    return v;
                }
            }
            for (View v : views) {
                if (v instanceof TextView && name.equals(((TextView) v).getText().toString())) {
                    return v;
                }
            }
            throw new IllegalArgumentException("no view shown with the id or text: " + name);
        }

        /** Taps the view, or the list item or clickable view that holds it. */
        private void tap(View view) {
            // a view that reads touches itself (its own touch listener) takes the finger before its parents
            // so does a text with a link in it (its movement method), at the middle of the text
            Object listeners = ReflectionHelpers.getField(view, "mListenerInfo");
            boolean link = view instanceof TextView && ((TextView) view).getText() instanceof android.text.Spanned
                    && ((android.text.Spanned) ((TextView) view).getText()).getSpans(0, ((TextView) view).length(),
                    android.text.style.ClickableSpan.class).length > 0;
            if ((link || !view.isClickable() && listeners != null && ReflectionHelpers.getField(listeners, "mOnTouchListener") != null)
                    && touch(view, MotionEvent.ACTION_DOWN, 0, 0, 0)) {
                touch(view, MotionEvent.ACTION_UP, 0, 0, 0);
                return;
            }
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    int position = list.getPositionForView(v);
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                    return;
                }
                if (v.isClickable()) {
                    v.performClick();
                    return;
                }
                // a row with a bare radio button or check box: a tap on the row's text checks it
                if (v != view && v instanceof ViewGroup) {
                    for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                        View child = ((ViewGroup) v).getChildAt(i);
                        if (child instanceof CompoundButton && ((CompoundButton) child).getText().length() == 0 && child.isShown()) {
                            child.performClick();
                            return;
                        }
                    }
                }
            }
            // a view that reads touches itself (a gesture detector): a finger put down and lifted
            touch(view, MotionEvent.ACTION_DOWN, 0, 0, 0);
            touch(view, MotionEvent.ACTION_UP, 0, 0, 0);
        }

        /** A finger put on the view's middle, dragged by dy pixels (down when positive) and dx (right) and lifted. */
        private void swipe(View view, int dy, int dx) {
            touch(view, MotionEvent.ACTION_DOWN, 0, 0, 0);
            int steps = Math.max(1, Math.max(Math.abs(dx), Math.abs(dy)) / 10);
            for (int i = 1; i <= steps; i++) {
                touch(view, MotionEvent.ACTION_MOVE, dx * i / steps, dy * i / steps, 20);
            }
            touch(view, MotionEvent.ACTION_UP, dx, dy, 20);
        }

        private static boolean touch(View view, int action, int dx, int dy, long after) {
            long now = android.os.SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(now, now + after, action, view.getWidth() / 2f + dx, view.getHeight() / 2f + dy, 0);
            boolean taken = view.dispatchTouchEvent(event);
            event.recycle();
            return taken;
        }

        /** The shown views, depth first; a view faded out to nothing is not shown. */
        private static void collect(View view, float alpha, List<View> out) {
            float a = alpha * view.getAlpha();
            if (view.getVisibility() != View.VISIBLE || a == 0f) {
                return;
            }
            out.add(view);
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    collect(group.getChildAt(i), a, out);
                }
            }
        }

        private String idName(View v) {
            try {
                // a resource id has its package in the top byte; ids the code makes have none
                return v.getId() == View.NO_ID || (v.getId() >>> 24) == 0 ? null : v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                return null;
            }
        }

        /** Prints the activity in front, its fragments, any dialog and toast, and what the screen shows. */
        public void print() {
            Activity top = top();
            StringBuilder sb = new StringBuilder();
            for (; calls < server.received.size(); calls++) {
                LocalServer.Call call = server.received.get(calls);
                sb.append("[server] ").append(call.method).append(' ').append(call.host).append(call.path)
                        .append(call.params.containsKey("api_id") ? " api_id=" + call.param("api_id") : "").append('\n');
            }
            if (top == null) {
                System.out.println(notifications(sb.append("[screen] none, the app is closed")));
                return;
            }
            sb.append("[screen] ").append(top.getClass().getSimpleName());
            if (top instanceof FragmentActivity) {
                fragments(((FragmentActivity) top).getSupportFragmentManager().getFragments(), sb);
            }
            Dialog dialog = dialog();
            if (dialog != null) {
                sb.append("\n  [dialog] ").append(dialog.getClass().getSimpleName());
            }
            ShadowActivity.PermissionsRequest asked = shadowOf(top).getLastRequestedPermission();
            if (asked != null && !answered.contains(asked)) {
                sb.append("\n  [asks for permission] ").append(String.join(" ", asked.requestedPermissions));
            }
            notifications(sb);
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                String toastText = String.valueOf(ShadowToast.getTextOfLatestToast());
                View toastView = ShadowToast.getLatestToast().getView();
                if (ShadowToast.getTextOfLatestToast() == null && toastView != null) {
                    // a toast of the app's own view: its texts
                    List<View> toastViews = new ArrayList<>();
                    collect(toastView, 1f, toastViews);
                    toastText = toastViews.stream().filter(v -> v instanceof TextView)
                            .map(v -> ((TextView) v).getText().toString()).collect(Collectors.joining(" "));
                }
                sb.append("\n  [toast] ").append(toastText);
            }
            List<View> views = new ArrayList<>();
            collect(dialog != null ? dialog.getWindow().getDecorView() : top.getWindow().getDecorView(), 1f, views);
            for (View v : views) {
                String id = idName(v);
                String kind = v instanceof EditText ? "field" : v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? "checked" : "unchecked")
                        : v.isClickable() ? "button" : "text";
                String text = v instanceof TextView ? ((TextView) v).getText().toString().replace('\n', ' ') : "";
                if (v instanceof EditText && text.isEmpty() && ((EditText) v).getHint() != null) {
                    text = "(" + ((EditText) v).getHint() + ")";
                }
                if (!text.isEmpty() || v instanceof EditText || (v.isClickable() && id != null)) {
                    sb.append("\n  ").append(kind).append(' ').append(id == null ? "-" : id)
                            .append(text.isEmpty() ? "" : " \"" + (text.length() > 80 ? text.substring(0, 80) + "..." : text) + "\"");
                }
            }
            // what each WebView has loaded last, also while it is still faded out
            for (WebView web : views(top.getWindow().getDecorView(), WebView.class, new ArrayList<>())) {
                if (shadowOf(web).getLastLoadedUrl() != null) {
                    sb.append("\n  web ").append(idName(web)).append(' ').append(shadowOf(web).getLastLoadedUrl());
                    // the links of the page it shows, which `tap TEXT` follows
                    for (java.util.regex.Matcher link = LINK.matcher(String.valueOf(bodies.get(web))); link.find(); ) {
                        sb.append("\n    link \"").append(link.group(2).trim()).append("\" ").append(link.group(1));
                    }
                    for (java.util.regex.Matcher input = FILE.matcher(String.valueOf(bodies.get(web))); input.find(); ) {
                        sb.append("\n    file \"").append(input.group(1).trim()).append('"');
                    }
                }
            }
            System.out.println(sb);
        }

        /** The notifications posted since the last screen, with their ids. */
        private StringBuilder notifications(StringBuilder sb) {
            for (StatusBarNotification posted : ((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getActiveNotifications()) {
                Notification n = posted.getNotification();
                if (shown.add(n)) {
                    sb.append("\n  [notification ").append(posted.getId()).append("] ").append(n.extras.getCharSequence(Notification.EXTRA_TITLE))
                            .append(": ").append(n.extras.getCharSequence(Notification.EXTRA_TEXT));
                }
            }
            return sb;
        }

        private static void fragments(List<Fragment> list, StringBuilder sb) {
            for (Fragment f : list) {
                if (f.isVisible()) {
                    sb.append(" > ").append(f.getClass().getSimpleName());
                    fragments(f.getChildFragmentManager().getFragments(), sb);
                }
            }
        }
    }
}
