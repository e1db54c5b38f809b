/*
 * Runs the app under Robolectric the way a launch would. It starts the stub camera and builds the
 * manifest's launcher activity through create, start and resume. It then prints the application
 * class, the launcher's name and the text of every visible TextView, followed by any dialog still
 * showing after startup.
 */
package com.tortetec;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import camera.CameraStub;

/** The start, not a test: Robolectric hosts the app from its manifest's launcher; prints the screen. */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        // Started before the activity, so any request the launcher sends while starting finds the
        // stub answering.
        CameraStub.start();
        Application app = RuntimeEnvironment.getApplication();
        // The launcher is looked up from the manifest's launch intent instead of being named, and
        // the same intent is handed to the activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher.asSubclass(Activity.class), launch).setup().get();
        System.out.println(app.getClass().getName() + " started " + launcher.getName() + ":");
        print(activity.getWindow().getDecorView());
        // Only the most recently shown dialog is checked; an earlier dialog that is also showing
        // is not printed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog on top:");
            print(dialog.getWindow().getDecorView());
        }
    }

    private static void print(View view) {
        // Depth first: a TextView's text is printed before its children's. Views whose isShown is
        // false, because they or an ancestor are not visible, print nothing but are still walked.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        }
        // The instanceof check runs on each step, so a leaf view ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
