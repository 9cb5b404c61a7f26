package com.drabeTra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;

import com.example.pharmacy.myapplication.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** What the tests share: the app's preferences, its logs and the services it started. */
public final class Fixtures {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return app().getSharedPreferences(key(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    public static String key(int id) {
        return app().getString(id);
    }

    /** A do-not-disturb band from 00:00 to 00:00, which no time falls in, and external storage mounted. */
    public static void awakeAndMounted() {
        prefs().edit().putInt(key(R.string.dnd_shour), 0).putInt(key(R.string.dnd_smin), 0)
                .putInt(key(R.string.dnd_ehour), 0).putInt(key(R.string.dnd_emin), 0).commit();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Runs what is queued on the main thread, such as broadcasts. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The simple names of the services started since the last call, in order. */
    public static List<String> startedServices() {
        List<String> names = new ArrayList<>();
        for (Intent i : shadowOf(app()).getAllStartedServices()) {
            names.add(i.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        }
        shadowOf(app()).clearStartedServices();
        return names;
    }

    /** Creates and starts a service as Android does for an explicit intent naming it. */
    public static <T extends Service> T start(Class<T> service) {
        return Robolectric.buildService(service, new Intent(app(), service)).create().startCommand(0, 1).get();
    }

    /** The lines of a log file that SaveFile keeps. */
    public static List<String> log(String name) throws Exception {
        File dir = new File(app().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "NOTLOGS");
        return Files.readAllLines(new File(dir, name).toPath());
    }
}
