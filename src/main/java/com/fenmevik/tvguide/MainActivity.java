/*
 * Drives app startup and the options menu. onCreate applies the saved night mode and inflates the
 * main layout. It stores the context, package name, version name and activity in static fields of
 * B_2, saves the class name to preferences, registers two activity-result launchers and creates
 * the notification channel once. It then runs MainInitialization and posts a permission task and a
 * core-thread task. Any Throwable from onCreate, checked or not, reaches the caller unchanged
 * through rethrow. The options menu is inflated into MenuState, and clicks are resolved by item id
 * through MenuState.actions.
 */
package com.fenmevik.tvguide;

import permission.ShowPermissionsTask;

import F4.e;

import service.LauncherStore;
import service.Sdk;

import config.ConfigLoader;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.activity.j_2;

import com.google.android.gms.internal.play_billing.B_2;

import g.f_2;
import g.g_2;
import g.h;
import g.m_2;

import manager.MenuRefresher;
import manager.MenuState;
import manager.MessageBar;
import manager.NightModeOption;
import manager.NotificationSetup;
import manager.PreferenceStore;
import manager.ReminderFlag;

import java.util.LinkedHashSet;

import logging.LogSink;

import l4.q_2;

import m.s_2;

import dispatch.TaskDispatcher;

import delayed.DelayedTask;

import callback.ResultCallback;

import launcher.ActivityResultHolder;

public final class MainActivity extends h
{
    public static final int START_INDEX = 0;

    /**
     * Runs at construction, before onCreate: it registers an f_2 for this activity under the
     * "androidx:appcompat" key on u.s, then passes a g_2 for this activity to j.
     */
    public MainActivity()
    {
        ((s_2) u.s).f("androidx:appcompat", new f_2(this));
        j(new g_2(this));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);
            // B_2.c is set right after super.onCreate, so the context guard further down finds a
            // value on this path.
            B_2.c = this;
            // Night-mode failures are caught and printed here so the rest of startup still runs.
            try
            {
                LogSink logSink = PreferenceStore.logSink;
                // Apply the saved night mode, falling back to the default option
                int savedMode = B_2.q().getInt("nightMode");
                NightModeOption selected = NightModeOption.DEFAULT;
                // Linear search where the first option whose mode equals the stored int wins. If a
                // stored value matches no option, selected stays DEFAULT.
                for (NightModeOption option : NightModeOption.values())
                {
                    if (option.mode == savedMode)
                    {
                        selected = option;
                        break;
                    }
                }
                m_2.k(selected.mode);
            } catch (final Exception e)
            {
                e.printStackTrace();
            }

            setContentView(R.layout.layout_main);

            String packageName = getPackageName();
            x4.f_2.d(packageName, "activity.packageName");
            // B_2.a must hold the package name before getPackageInfo below, which reads it back
            // from that field.
            B_2.a = packageName;

            LogSink logSink = PreferenceStore.logSink;
            PreferenceStore preferences = B_2.q();
            String className = MainActivity.class.toString();
            // Class.toString() gives "class com.fenmevik.tvguide.MainActivity". Element 1 of
            // e.b0's result for that string and a one-space array is stored under the
            // "mainClassName" key, with the value passed first and the key second.
            preferences.put(e.b0(className, new String[]{" "}).get(1), "mainClassName");

            Context c = B_2.c;
            androidx.activity.result.b_2 noLauncher = null;
            // Guard for an unset context: after x4.f_2.j("context") is called, throw null raises a
            // NullPointerException.
            if (c == null)
            {
                x4.f_2.j("context");
                throw null;
            }

            // getPackageInfo can throw the checked NameNotFoundException, and the outer catch
            // passes it on through rethrow.
            String versionName = c.getPackageManager().getPackageInfo(B_2.a, 0).versionName;
            x4.f_2.d(versionName, "context.packageManager.g\u2026ackageName,0).versionName");
            B_2.b = versionName;

            // B_2.d has to be assigned here, before the second launcher lookup and before
            // onCreateOptionsMenu, because both throw when it is null.
            B_2.d = this;

            // Register the activity result launchers
            j_2 host = ConfigLoader.findHost(this);
            // A launcher stays null when ConfigLoader.findHost finds no host, so readers of
            // LauncherStore.launcher and ActivityResultHolder.launcher must allow null.
            LauncherStore.launcher = host != null ? host.o(new androidx.fragment.app.B_2(3), new ResultCallback(5)) : null;
            Activity activity = B_2.d;
            if (activity == null)
            {
                x4.f_2.j("activity");
                throw null;
            }
            j_2 activityHost = ConfigLoader.findHost(activity);
            // Same pattern as above, with B_2(2) and ResultCallback(7), and noLauncher as the null
            // fallback.
            ActivityResultHolder.launcher = activityHost != null ? activityHost.o(new androidx.fragment.app.B_2(2), new ResultCallback(7)) : noLauncher;

            NotificationSetup notificationSetup = NotificationSetup.INSTANCE;
            // Create the notification channel only once
            if (Build.VERSION.SDK_INT >= 26 && !B_2.q().getBoolean("notificationRegisteredChannel"))
            {
                B_2.q().put(Boolean.TRUE, "notificationRegisteredChannel");
                Sdk.createNotificationChannel();
            }
            // The constructor stores its own class name first, then initializeDefaults seeds the
            // preference defaults and calls Sdk.init.
            new MainInitialization().initializeDefaults();

            MessageBar messageBar = MessageBar.INSTANCE;
            Integer[] integers = {2131296734, 2131296733, 2131296736};
            // The three ids are copied in array order into an insertion-ordered set, so
            // ShowPermissionsTask receives them in that order with any duplicates dropped.
            LinkedHashSet set = new LinkedHashSet<>(q_2.L(3));
            for (int i = 0; i < 3; i++)
            {
                set.add(integers[i]);
            }
            // The reminder flag is reset before the two tasks below are posted.
            MessageBar.reminderFlag = ReminderFlag.DEFAULT;
            // The permission task goes to the main handler, and DelayedTask(this, 8) goes to the
            // "core" thread.
            TaskDispatcher.mainHandler.post(new ShowPermissionsTask(set));
            TaskDispatcher.forThread("core").post(new DelayedTask(this, 8));
        } catch (Throwable thrown)
        {
            // rethrow never returns normally; its RuntimeException return type only lets this line
            // be written as a throw.
            throw rethrow(thrown);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        x4.f_2.e(menu, "menu");
        MenuState menuState = MenuState.INSTANCE;
        // The menu is stored in MenuState before inflation, so rebuild and refresh operate on this
        // instance.
        MenuState.menu = menu;

        // Inflates through the activity held in B_2.d rather than this, so onCreate must already
        // have set it.
        Activity activity = B_2.d;
        if (activity == null) {
            x4.f_2.j("activity");
            throw null;
        }

        MenuInflater inflater = activity.getMenuInflater();
        inflater.inflate(R.menu.menu, menu);

        MenuState.rebuild();
        MenuRefresher.refresh();
        // Returning true lets Android display the menu.
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        x4.f_2.e(item, "item");
        // An item id with no entry in MenuState.actions yields null.
        w4.a_2 action = (w4.a_2) MenuState.actions.get(item.getItemId());

        if (action != null) {
            action.b();
            return true;
        } else {
            // Returning false lets the framework continue its default handling of the item.
            return false;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Hands this activity to B_2.G on every resume, including the first one after onCreate.
        B_2.G(this);
    }

    // Rethrows checked exceptions such as NameNotFoundException unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets any Throwable escape without a throws clause. At the call site T
        // is inferred as RuntimeException, so checked exceptions need no declaration.
        throw (T) thrown;
    }
}
