package com.Eltero.unseenmessenger;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Eltero.unseenmessenger.adapter.ViewPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, with Robolectric as the host: it launches SplashActivity as the launcher does,
 * lets the clock run past the splash, presses Next, and follows each activity the app starts,
 * printing every screen it reaches. Run it with
 * {@code mvn -q test -Dtest=Launch [-Daccess=true] [-Dnotifications=FILE]}: access grants
 * notification access as the system settings do, and FILE (UTF-8, one {@code package|title|text}
 * a line) is posted to NotificationReader while the main screen is open. The last screen is
 * saved as target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launch() throws Exception {
        Host.startProviders();
        if (Boolean.getBoolean("access")) {
            Host.grantAccess();
        }
        Activity activity = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        print(activity);
        // past the splash's 4 s, and the Next button as a user presses it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        print(activity);
        activity.findViewById(R.id.splash_next_btn).performClick();

        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null;
             next = shadowOf(app).getNextStartedActivity()) {
            if (next.getComponent() == null) {
                System.out.println("(the app asks the system for: " + next.getAction() + ")");
                continue;
            }
            activity = start(next);
            print(activity);
            if (activity instanceof MainActivity && System.getProperty("notifications", "").length() > 0) {
                post(new File(System.getProperty("notifications")));
                print(activity);
            }
        }
        screenshot(activity, new File("target/launch.png"));
    }

    private Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        Host.idle();
        return activity;
    }

    /**
     * Posts each line of the file as the system posts a notification to the listener.
     */
    private void post(File file) throws Exception {
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            String[] parts = line.split("\\|", 3);
            if (parts.length == 3) {
                Host.post(parts[0], Host.message(parts[1], parts[2]).build());
                System.out.println("posted: " + line);
            }
        }
    }

    private void print(Activity activity) {
        StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName());
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            out.append(" [").append(((AppCompatActivity) activity).getSupportActionBar().getTitle()).append(']');
        }
        View root = activity.getWindow().getDecorView();
        List<ViewPager> pagers = find(root, ViewPager.class);
        if (!pagers.isEmpty()) {
            // every tab's page is kept alive (offscreen limit 3), so each list is laid out
            PagerAdapter tabs = pagers.get(0).getAdapter();
            for (int i = 0; i < tabs.getCount(); i++) {
                out.append("\n  tab ").append(tabs.getPageTitle(i));
                for (RecyclerView list : find(((ViewPagerAdapter) tabs).getItem(i).getView(), RecyclerView.class)) {
                    for (int row = 0; row < list.getChildCount(); row++) {
                        out.append("\n    ").append(String.join(" | ", texts(list.getChildAt(row))));
                    }
                }
            }
        } else {
            for (String text : texts(root)) {
                out.append("\n  ").append(text);
            }
        }
        System.out.println(out);
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        for (TextView text : find(view, TextView.class)) {
            if (text.isShown() && text.getText().length() > 0) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    private static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }


    private static void screenshot(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + file);
    }
}
