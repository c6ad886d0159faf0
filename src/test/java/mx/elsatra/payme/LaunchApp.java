/*
 * Boots whichever activity the manifest marks as MAIN/LAUNCHER inside Robolectric and writes a
 * plain-text dump of its screen to standard output. It asserts nothing, so it passes whenever the
 * launch itself succeeds. The launcher is looked up through the package manager rather than named,
 * then built with that same intent. The recursive print walk lists the visible views before the
 * toolbar menu is read.
 */
package mx.elsatra.payme;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/**
 * Starts the app under Robolectric as Android does (its MAIN/LAUNCHER activity, on a device with
 * one back camera) and prints what the screen shows. Run: see README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // resolveActivity returns null when the package has no launcher entry, and this line then
        // throws a NullPointerException.
        ActivityInfo launcher = app.getPackageManager().resolveActivity(main, 0).activityInfo;
        main.setClassName(launcher.packageName, launcher.name);
        // setup() runs create, start, postCreate, resume and visible, so the decor view read below
        // is attached to a shown window.
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.name).asSubclass(Activity.class), main).setup().get();

        System.out.println("Screen: " + launcher.name);
        System.out.println("Title: " + activity.getTitle());
        System.out.println("Visible views:");
        print(activity.getWindow().getDecorView(), "  ");
        // The cast fails unless the appcompat action_bar view is a Toolbar; the loop's null check
        // stops it from printing any items when there is no menu.
        Menu menu = ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
        System.out.println("Menu items:");
        for (int i = 0; menu != null && i < menu.size(); i++) {
            System.out.println("  " + menu.getItem(i).getTitle());
        }
    }

    private static void print(View view, String indent) {
        // GONE and INVISIBLE views are skipped along with their whole subtree, so the dump shows
        // only what can be seen.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // getResourceEntryName throws for NO_ID, hence the check; a view that has an id is printed
        // with " #name" after its class.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
