/*
 * The app's start, as Android would do it, with Robolectric as the host: the stand-in web server on
 * this machine as the app's HTTP proxy, location and storage permissions granted and the device's
 * position set, then the manifest's launcher activity under App. It prints what the Home screen
 * shows and writes a screenshot to target/home.png. See README for the command.
 */
package stubserver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnebex.tourist_culture2.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        new StubServer(StubServer.DATA).asProxy();
        Host.grantPermissions();
        Host.setLocation(30.2590, 120.1300);
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        final Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        Host.waitFor(() -> {
            RecyclerView goods = activity.findViewById(R.id.recycler_optimization);
            return goods.getAdapter() != null && goods.getChildCount() > 0
                    && ((ImageView) goods.getChildAt(0).findViewById(R.id.item_iv)).getDrawable() != null;
        });
        Thread.sleep(500);
        Host.waitFor(() -> true);
        View screen = activity.getWindow().getDecorView();
        print(activity.findViewById(R.id.app_content), "");
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/home.png");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = view.getId() == View.NO_ID || (view.getId() & 0xff000000) == 0 ? view.getClass().getSimpleName()
                : view.getResources().getResourceEntryName(view.getId());
        if (view instanceof EditText) {
            System.out.println(indent + name + ": [" + ((EditText) view).getHint() + "]");
        } else if (view instanceof TextView) {
            System.out.println(indent + name + ": " + ((TextView) view).getText());
        } else if (view instanceof ImageView) {
            System.out.println(indent + name + ": image " + (((ImageView) view).getDrawable() == null ? "(none)"
                    : ((ImageView) view).getDrawable().getIntrinsicWidth() + "x" + ((ImageView) view).getDrawable().getIntrinsicHeight()));
        } else if (view instanceof ViewGroup) {
            System.out.println(indent + name);
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
