/*
 * Seeds app-wide preference defaults at startup. The constructor saves this class's name under
 * "mainInitialization". initializeDefaults then marks the store from B_2.r() initialized and gives
 * it ten default key/value pairs built by q_2.N. It also marks the store from B_2.q() initialized,
 * calls Sdk.init with enabled database arguments and posts a DelayedTask to the "core" thread.
 */
package com.fenmevik.tvguide;

import delayed.DelayedTask;

import F4.e;

import service.Sdk;

import dispatch.TaskDispatcher;

import com.google.android.gms.internal.play_billing.B_2;

import manager.PreferenceStore;

import database.DatabaseArgs;
import database.DatabaseCache;

import java.util.LinkedHashMap;

import logging.LogSink;

import kotlin.Pair;

import l4.q_2;

public final class MainInitialization {
    public MainInitialization() {
        // Store the initialization info
        String initInfo = (String) e.b0(MainInitialization.class.toString(), new String[]{" "}).get(1);
        LogSink logSink = PreferenceStore.logSink;
        B_2.q().put(initInfo, "mainInitialization");
    }

    public final void initializeDefaults() {
        LogSink logSink = PreferenceStore.logSink;
        // Get the preference store
        PreferenceStore preferenceStore = B_2.r();
        // The flag is set on the store from B_2.r() before its defaults map is replaced.
        preferenceStore.initialized = true;

        // Default values
        preferenceStore.defaults = q_2.N(
            new Pair<String, Object>("isFirstRun", Boolean.TRUE),
            new Pair<String, Object>("settingsOperator", 0),
            new Pair<String, Object>("settingsDatabaseDayLimit", 2),
            new Pair<String, Object>("settingsTotalNextProgram", 2),
            new Pair<String, Object>("settingsReminderFutureMinutes", 10),
            new Pair<String, Object>("settingsReminderPast", Boolean.TRUE),
            new Pair<String, Object>("gridGenderIndex", 0),
            new Pair<String, Object>("gridOrderIndex", 0),
            new Pair<String, Object>("databaseTime", 0),
            new Pair<String, Object>("isOperatorInfoDisable", Boolean.FALSE)
        );
        // The store from B_2.q() is flagged only after the defaults above are assigned.
        B_2.q().initialized = true;

        LinkedHashMap entries = DatabaseCache.entries;

        DatabaseArgs databaseArgs = new DatabaseArgs();
        // The arguments are marked enabled before being handed to Sdk.init.
        databaseArgs.enabled = true;
        Sdk.init(databaseArgs);
        // DelayedTask(this, 10) is posted only after Sdk.init has returned.
        TaskDispatcher.forThread("core").post(new DelayedTask(this, 10));
    }
}
