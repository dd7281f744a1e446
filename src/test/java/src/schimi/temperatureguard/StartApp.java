/*
 * Sets up the device through Host, starts the activity named by the start property
 * (TemperatureGuardFree by default) and reports what it shows. It lists the drawer's row titles,
 * writes a 720 by 1280 picture of the window to target/screen.png and prints every visible
 * non-empty text under the content frame, or under the whole window when there is no content
 * frame. Host.device runs first so the app's statics are cleared and the battery broadcast and
 * billing service exist before the activity is created.
 */
package src.schimi.temperatureguard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import src.schimi.temperatureguard.ui.TempGuardWearableActivity;
import src.schimi.temperatureguard.wearable.TempGuardWearableMsgListener;
import src.schimi.temperatureguardfree.R;

/**
 * The start command (see README): does the device's part (Host), starts the app's activity as
 * Android would and prints what the screen shows; writes target/screen.png. Not a test.
 * -Dstart=CLASS starts another activity, e.g. the wear app's TempGuardWearableActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.device();
        // Class.forName fails for an unknown name, and asSubclass throws ClassCastException for a
        // class that is not an Activity; either one ends the run.
        Class<? extends Activity> start = Class.forName(System.getProperty("start",
                "src.schimi.temperatureguardfree.TemperatureGuardFree")).asSubclass(Activity.class);
        if (start == TempGuardWearableActivity.class) {
            // the paired phone, whose wearable listener answers the watch
            TempGuardWearableMsgListener.getInstance(RuntimeEnvironment.getApplication());
            // Runs what the listener posted while it was being created, before the watch activity
            // starts asking.
            shadowOf(Looper.getMainLooper()).idle();
        }
        Activity activity = Robolectric.buildActivity(start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();

        View drawer = activity.findViewById(R.id.left_drawer);
        // findViewById gives null when the layout has no left_drawer, and instanceof is then
        // false, so the listing is skipped.
        if (drawer instanceof ListView) {
            ListView list = (ListView) drawer;
            System.out.println("Drawer:");
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // A null convertView makes the adapter build a fresh row for each index, and each
                // row must hold an item_title TextView.
                View row = list.getAdapter().getView(i, null, list);
                System.out.println("  " + ((TextView) row.findViewById(R.id.item_title)).getText());
            }
        }
        View root = activity.getWindow().getDecorView();
        // Exact measure specs force the 720 by 1280 size, and layout has to follow measure before
        // draw can place anything.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is resolved against the working directory, so FileOutputStream throws if the
        // target directory does not exist.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        View content = activity.findViewById(R.id.content_frame);
        System.out.println("Screen:");
        print(content != null ? content : root);
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    private static void print(View view) {
        // Returning early for an invisible or gone view leaves its whole subtree out of the
        // listing, because the children are never visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
