/*
 * Starts whichever activity the package manager resolves for a launcher intent of this package,
 * with the stub table server's address stored as the sync base URL. It then checks the first-run
 * state of the record screen and renders its window to a PNG. The server is shared only through
 * that preference, and the finally block stops it whether or not an assertion fails.
 */
package com.syrotro.bodyrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.syrotro.bodyrecorder.ui.initialize.InitializeActivity;
import com.syrotro.bodyrecorder.ui.weight.WeightViewFragment;
import com.syrotro.common.export.FusionRemoteDaoBase;
import com.syrotro.stubs.FusionTablesServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the launcher intent of the manifest starts the record screen; a first run asks for the
 * first-run setup. Also the README's start command: it saves the screen as target/start.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {
    @Test
    public void launcherStartsTheRecordScreen() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        FusionTablesServer server = FusionTablesServer.start("token");
        try {
            // commit() writes synchronously, so the stub's URL is stored before the activity is
            // built below.
            PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                    .putString(FusionRemoteDaoBase.PREF_KEY_BASE_URL, server.baseUrl()).commit();
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(ctx.getPackageName());
            // If the manifest declared no launcher activity for the package, info is null and the
            // next line fails with a NullPointerException.
            ResolveInfo info = ctx.getPackageManager().resolveActivity(launch, 0);
            launch.setClassName(ctx, info.activityInfo.name);
            // Loading the resolved name keeps the test tied to the manifest rather than to a fixed
            // class; asSubclass throws if that class is not an Activity.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
            // Runs work posted to the main looper during startup, such as the request for the
            // setup screen, before anything is asserted.
            shadowOf(Looper.getMainLooper()).idle();

            ShadowActivity.IntentForResult setup = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(InitializeActivity.class.getName(), setup.intent.getComponent().getClassName());
            assertEquals(11, setup.requestCode);
            assertTrue(((com.actionbarsherlock.app.SherlockFragmentActivity) activity).getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_container) instanceof WeightViewFragment);
            assertEquals("---", ((TextView) activity.findViewById(R.id.weight_view_0)
                    .findViewById(R.id.weight_view_value)).getText().toString());

            View root = activity.getWindow().getDecorView();
            // With the w360dp-h640dp-xhdpi qualifiers (2x density) the decor view is laid out at
            // 720 by 1280 pixels, so this ARGB_8888 bitmap at 4 bytes a pixel takes about 3.7 MB.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and FileOutputStream does not create
            // target/, so that folder must already exist.
            File png = new File("target/start.png");
            FileOutputStream out = new FileOutputStream(png);
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            assertTrue(png.length() > 0);
        } finally {
            server.stop();
        }
    }
}
