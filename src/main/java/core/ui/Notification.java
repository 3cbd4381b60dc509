/*
 * Builds and posts Android status-bar notifications, and offers three pickers for a tone, a
 * vibrate mode and a light color. A caller gets a fresh instance, then chains setters that write
 * either straight to a platform Builder or, for sound, light and vibration, to a keyed
 * CustomValues record, and finally calls show. show creates a broadcast PendingIntent aimed at
 * Receiver and applies the custom values in customize, to a NotificationChannel on Android O and
 * later or to the builder before that. It then posts under the id and rebuilds the builder. The
 * channel id lives in the "core" shared preferences and is replaced whenever the channel's
 * settings change.
 */
package core.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification.Builder;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;

import app.resources.strings.ArrayIds;
import app.resources.strings.AttrIds;
import app.resources.strings.StringIds;
import app.loader.AppConfig;
import app.loader.AppException;
import data.delegate.Record;
import db.Column;
import base.text.Strings;
import core.service.Receiver;
import core.ui.adapter.ItemRow;
import core.ui.dialog.ListDialog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Notification {

    private static Notification instance;

    /**
     * Base of the broadcast action; createIntent appends "." and the notification id to it.
     */
    public static final String DEFAULT_ACTION = "core.ui.Notification.DEFAULT_ACTION";

    public static final Uri DEFAULT_TONE_URI = Settings.System.DEFAULT_NOTIFICATION_URI;
    /**
     * These codes are what setLight and setVibrate store in the custom values. DEFAULT is code 0
     * in both enums.
     */
    public static final int DEFAULT_LIGHT_CODE = Notification.LightPicker.LightColor.DEFAULT.getCode();
    public static final int DEFAULT_VIBRATE_CODE = Notification.VibratePicker.VibrateMode.DEFAULT.getCode();

    /**
     * Key/value store that customize reads under "soundUri", "lightColorCode" and
     * "vibrateModeCode".
     */
    class CustomValues extends Record implements Serializable {};

    // configure a notification tone
    public static class RingtonePicker {

        /**
         * Wraps the URI returned by the system picker. The constructor resolves the tone's title
         * through getSafeToneTitle and falls back to "" if that throws.
         */
        public class PickedTone {

            private Uri uri;

            public PickedTone(Uri uri) {
                setUri(uri);
                try {
                    setTitle(getSafeToneTitle(getUri()));
                } catch (Exception e) {
                    e.printStackTrace();
                    setTitle("");
                }
            }

            private void setUri(Uri uri) {
                this.uri = uri;
            }

            private void setTitle(String title) {
            }

            public Uri getUri() {
                return uri;
            }

        }

        /**
         * onPicked fires on RESULT_OK and onCancelled fires for any other result code.
         */
        public interface RingtoneCallback {
            void onPicked(Object source, PickedTone pickedTone);
            void onCancelled();
        }

        private Uri ringtoneUri;
        private RingtoneCallback listener;

        /**
         * Registers a Profile result callback that handles only request code 0, the code
         * launchPicker uses. Results that arrive with no listener set are dropped, and any
         * exception raised while reading the result is printed rather than thrown.
         */
        private void listenForResult() {
            Profile.getInstance().setResultCallback(new Profile.ResultCallback() {
                @Override
                public void onResult(Object source, Profile.ActivityResult activityResult) {
                    try {
                        if (activityResult.getRequestCode() != 0) {
                            return;
                        }
                        if (getListener() == null) {
                            return;
                        }
                        if (activityResult.getResultCode() == Activity.RESULT_OK) {
                            // The picked URI may be null, and PickedTone then wraps null.
                            Uri uri = activityResult.getData().getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                            getListener().onPicked(source, new PickedTone(uri));
                            return;
                        }
                        getListener().onCancelled();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        private Uri getRingtoneUri() {
            return ringtoneUri;
        }

        private RingtoneCallback getListener() {
            return listener;
        }

        /**
         * Starts the system ringtone picker with the current tone preselected and the system
         * default tone offered. AppConfig.context must be an Activity, or the cast throws
         * ClassCastException.
         */
        private void launchPicker() {
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            // Ringtones, notification sounds and alarms are all listed.
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, Strings.get(StringIds.coreNotificationTone));
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, getRingtoneUri());
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, DEFAULT_TONE_URI);
            ((Activity)AppConfig.context).startActivityForResult(intent, 0);
        }

        private void setRingtoneUri(Uri ringtoneUri) {
            this.ringtoneUri = ringtoneUri;
        }

        private void setListener(RingtoneCallback listener) {
            this.listener = listener;
        }

        /**
         * A null URI, or one whose text is shorter than 3 characters, counts as silent and yields
         * the silence label. Any exception from getTitle yields that label too. The Ringtone
         * fetched at the top is stopped before the label is returned.
         */
        public String getToneTitle(Uri ringtoneUri) {
            Ringtone r = RingtoneManager.getRingtone(AppConfig.context, ringtoneUri);
            String label;
            try {
                if (ringtoneUri == null) {
                    throw new AppException();
                }
                if (ringtoneUri.toString().length() < 3) {
                    throw new AppException();
                }
                label = r.getTitle(AppConfig.context);
            } catch (Exception ex) {
                label = Strings.get(StringIds.coreNotificationToneSilence);
            }
            r.stop();
            return label;
        }

        /**
         * Wraps getToneTitle so that any exception it throws becomes the label "-" instead of
         * reaching the caller.
         */
        public String getSafeToneTitle(Uri ringtoneUri) {
            String label;
            try {
                label = getToneTitle(ringtoneUri);
            } catch (Exception e) {
                e.printStackTrace();
                label = "-";
            }
            return label;
        }

        public String getToneTitleFromString(String uri) {
            return getSafeToneTitle(Uri.parse(uri));
        }

        /**
         * Launches first, then registers the result callback. The result comes back later through
         * Profile, and the callback checks request code 0 to match the launch.
         */
        public RingtonePicker show() {
            launchPicker();
            listenForResult();
            return this;
        }

        public RingtonePicker withListener(RingtoneCallback listener) {
            setListener(listener);
            return this;
        }

        public RingtonePicker withRingtoneUri(Uri uri) {
            setRingtoneUri(uri);
            return this;
        }

        public RingtonePicker withRingtoneUriString(String uri) {
            return withRingtoneUri(Uri.parse(uri));
        }

    }

    // configure a notification vibrate mode

    public static class VibratePicker {

        /**
         * Codes equal the declaration order. fromCode and getLabel index arrays by code, so this
         * order, fromCode's array and the coreNotificationVibrateList resource must agree. A code
         * outside 0..3 throws ArrayIndexOutOfBoundsException.
         */
        public enum VibrateMode {

            DEFAULT(0),
            OFF(1),
            SHORT(2),
            LONG(3);

            private int code;
            private VibrateMode(int code) {
                setCode(code);
            }

            public static VibrateMode fromCode(int code) {
                VibrateMode [] values = { DEFAULT, OFF, SHORT, LONG };
                return values[code];
            }

            private void setCode(int code) {
                this.code = code;
            }

            public int getCode() {
                return code;
            }

            /**
             * The pattern alternates wait and vibrate times in milliseconds, starting with a wait.
             * DEFAULT buzzes 250 at once, pauses 250, then buzzes 250 again. OFF returns null,
             * which customize reads as "disable vibration" on a channel and "leave the builder
             * unchanged" before O.
             */
            public long[] getPattern() {
                long [] pattern = null;
                switch (this) {
                    case DEFAULT:
                        pattern = new long[] {0, 250, 250, 250};
                        break;
                    case OFF:
                        break;
                    case SHORT:
                        pattern = new long[] { 400, 250, 400, 250 };
                        break;
                    case LONG:
                        pattern = new long[] { 400, 500, 400, 500 };
                        break;
                }
                return pattern;
            }

            /**
             * The label is taken from the resource array by code, so SHORT (code 2) reads entry 2.
             */
            public String getLabel() {
                String [] labels = Profile.getInstance().getContent().getResources().getStringArray(ArrayIds.coreNotificationVibrateList);
                return labels[getCode()];
            }

        }

        public class VibrateChoice {

            private VibrateMode mode;

            public VibrateChoice(VibrateMode mode) {
                setMode(mode);
            }

            private void setMode(VibrateMode mode) {
                this.mode = mode;
            }

            public VibrateMode getMode() {
                return mode;
            }

        }

        public interface VibrateListener {
            void onSelected(Object source, VibrateChoice vibrateChoice);
        }

        private VibrateListener listener;

        private VibrateListener getListener() {
            return listener;
        }

        private void setListener(VibrateListener listener) {
            this.listener = listener;
        }

        /**
         * Adds one dialog item per mode in code order. The listener is looked up at click time, so
         * a listener set after show still receives the choice. The source passed along is the
         * item's click listener, not the picker.
         */
        public VibratePicker show() {
            final ListDialog dialog = new ListDialog();
            dialog.setTitle(StringIds.coreNotificationVibrate);

            VibrateMode [] modes = { VibrateMode.DEFAULT, VibrateMode.OFF, VibrateMode.SHORT, VibrateMode.LONG };
            for (int i = 0; i < modes.length; i++) {

                final VibrateMode mode = modes[i];

                dialog
                .addItem(mode.getLabel(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getListener() == null) {
                            return;
                        }
                        getListener().onSelected(this, new VibrateChoice(mode));
                    }
                });

            }

            dialog.show();

            return this;
        }

        public VibratePicker withListener(VibrateListener listener) {
            setListener(listener);
            return this;
        }

    }

    // configure a notification light color

    public static class LightPicker {

        public class LightChoice {

            private LightColor color;

            public LightChoice(LightColor color) {
                setColor(color);
            }

            private void setColor(LightColor color) {
                this.color = color;
            }

            public LightColor getColor() {
                return color;
            }

        }

        public interface LightListener {
            void onSelected(Object target, LightChoice lightChoice);
        }

        /**
         * Codes 0..8 follow the declaration order. fromCode, getColor and getLabel index arrays by
         * code, so all of them must keep this order. A code outside that range throws
         * ArrayIndexOutOfBoundsException.
         */
        public enum LightColor {

            DEFAULT(0),
            NONE(1),
            WHITE(2),
            RED(3),
            YELLOW(4),
            GREEN(5),
            CYAN(6),
            BLUE(7),
            PURPLE(8);

            int code;
            private LightColor(int code) {
                setCode(code);
            }

            private void setCode(int code) {
                this.code = code;
            }

            public static LightColor fromCode(int code) {
                LightColor [] colors = { DEFAULT, NONE, WHITE, RED, YELLOW, GREEN, CYAN, BLUE, PURPLE };
                return colors[code];
            }

            public int getColor() {
                // DEFAULT and NONE both map to TRANSPARENT. On a channel only NONE turns lights
                // off, while before O both set transparent lights on the builder.
                int [] colors = new int [] { Color.TRANSPARENT, Color.TRANSPARENT, Color.WHITE, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.parseColor("purple") };
                return colors[getCode()];
            }

            public int getCode() {
                return code;
            }

            public String getLabel() {
                String [] labels = Profile.getInstance().getContent().getResources().getStringArray(ArrayIds.coreNotificationLightList);
                return labels[getCode()];
            }

        }

        private LightListener listener;

        private LightListener getListener() {
            return listener;
        }

        private void setListener(LightListener listener) {
            this.listener = listener;
        }

        /**
         * Works like VibratePicker.show: one item per color in code order, with the listener read
         * at click time.
         */
        public LightPicker show() {
            final ListDialog dialog = new ListDialog();
            dialog.setTitle(StringIds.coreNotificationLight);

            LightColor [] colors = { LightColor.DEFAULT, LightColor.NONE, LightColor.WHITE, LightColor.RED, LightColor.YELLOW, LightColor.GREEN, LightColor.CYAN, LightColor.BLUE, LightColor.PURPLE };
            for (int i = 0; i < colors.length; i++) {

                final LightColor lightColor = colors[i];

                dialog
                .addItem(lightColor.getLabel(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getListener() == null) {
                            return;
                        }
                        getListener().onSelected(this, new LightChoice(lightColor));
                    }
                });

            }

            dialog.show();

            return this;
        }

        public LightPicker withListener(LightListener listener) {
            setListener(listener);
            return this;
        }

    }

    // configure a notification onclick type

    public class NotificationAction implements Serializable {

        private int id;
        private String action;
        private Object[] args;

        /**
         * Copies the outer notification's bringToFrontApp flag as it stands when the action is
         * created.
         */
        public NotificationAction(int id, String action, Object[] args) {
            setId(id);
            setBringToFrontApp(Notification.this.isBringToFrontApp());
            setAction(action);
            setArgs(args);
        }

        private void setArgs(Object[] args) {
            this.args = args;
        }

        public Object[] getArgs() {
            return args;
        }

        public int getId() {
            return id;
        }

        private void setId(int id) {
            this.id = id;
        }


        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setBringToFrontApp(boolean bringToFrontApp) {

        }

    }

    /**
     * Declares no methods; onclick only checks whether a listener is set.
     */
    public interface ClickListener {
    }

    // notification to be configured

    private String defaultAction;
    private transient Builder builder;
    private int id;
    /**
     * Survives show: createBuilder resets only the builder, so sound, light and vibrate values
     * carry over to the next show on the same instance.
     */
    private CustomValues custom;
    private ItemRow bundle;
    private boolean bringToFrontApp;
    private ClickListener onClickListener;
    private boolean clicked;
    /**
     * Never holds 5 or more entries; see setNotificationActions.
     */
    private NotificationAction [] notificationActions;
    private transient Intent intent;
    private transient PendingIntent pendingIntent;
    private boolean defaultSound;
    private boolean defaultVibrate;
    private boolean defaultLights;

    /**
     * createBuilder runs last because setDefaultColor, which it calls, writes to the builder.
     */
    private Notification() {
        setId(1);
        setNotificationActions(new NotificationAction[0]);
        setCustom(new CustomValues());
        setBringToFrontApp(true);
        setDefaultSound(false);
        setDefaultVibrate(false);
        setDefaultAction(DEFAULT_ACTION);
        createBuilder();
    }

    /**
     * Each call returns a new object, so settings are not shared between instances. The only
     * shared state is the channel id in shared preferences.
     */
    public static Notification getInstance() {
        return new Notification();
    }

    /**
     * "Title" and "Text" show up unless the caller sets a title. Auto-cancel removes the
     * notification when the user taps it.
     */
    private void createBuilder() {
        setBuilder(new Builder(AppConfig.context)
            .setContentTitle("Title")
            .setContentText("Text")
            .setSmallIcon(AppConfig.context.getApplicationInfo().icon)
            .setWhen(System.currentTimeMillis())
            .setAutoCancel(true)
        );
        setDefaultColor();
    }

    /**
     * Resolves the theme's background attribute into the notification's accent color. If that
     * fails, the exception is printed and no color is set.
     */
    private void setDefaultColor() {
        try {
            TypedValue typedValue = new TypedValue();
            AppConfig.context.getTheme().resolveAttribute(AttrIds.coreThemeBackground, typedValue, true);
            setColor(typedValue.data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createIntent() {
        Intent intent = new Intent(AppConfig.context, Receiver.class);
        // The id is part of the action because Intent equality ignores extras. Without it,
        // notifications with different ids would share one PendingIntent and FLAG_UPDATE_CURRENT
        // would overwrite their extras. For example, id 3 gives
        // "core.ui.Notification.DEFAULT_ACTION.3".
        intent.setAction(DEFAULT_ACTION + "." + getId());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (getBundle() != null) {
            // Each bundle column becomes a string extra keyed by the column name.
            for (Column column : getBundle().getFields()) {
                intent.putExtra(column.getName(), column.toString());
            }
        }
        setIntent(intent);
    }

    private Intent getIntent() {
        return intent;
    }

    private void setIntent(Intent intent) {
        this.intent = intent;
    }

    private void createPendingIntent() {
        // Every notification uses request code 0, so the action set in createIntent is what keeps
        // their PendingIntents apart.
        PendingIntent p = PendingIntent.getBroadcast(AppConfig.context, 0, getIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
        setPendingIntent(p);
    }

    protected PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    private void setPendingIntent(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    public Builder getBuilder() {
        return builder;
    }

    private void setBuilder(Builder builder) {
        this.builder = builder;
    }

    private void setCustom(CustomValues data) {
        this.custom = data;
    }

    private Notification setBringToFrontApp(boolean bringToFrontApp) {
        this.bringToFrontApp = bringToFrontApp;
        return this;
    }

    protected boolean isBringToFrontApp() {
        return bringToFrontApp;
    }

    protected void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    protected boolean isClicked() {
        return clicked;
    }

    /**
     * Does nothing without a click listener. Otherwise it marks the notification clicked and, when
     * bringToFrontApp is set (the default), brings the app's content to the front.
     */
    public Notification onclick() {
        if (getOnClickListener() == null) {
            return this;
        }
        setClicked(true);
        if (isBringToFrontApp()) {
            getProfile().getContent().bringToFront();
        }
        return this;
    }

    public void setNotificationActions(NotificationAction[] notificationActions) {
        this.notificationActions = notificationActions;
        // An array of 5 or more is replaced by an empty one, so 4 entries is the most ever kept. A
        // null array is stored as is, and appendAction and getAndRemove then throw
        // NullPointerException when they iterate it.
        if (notificationActions != null && notificationActions.length >= 5) {
            this.notificationActions = new NotificationAction [0]; // max, defensive
        }
    }

    public NotificationAction[] getNotificationActions() {
        return this.notificationActions;
    }

    /**
     * Drops any action with the current id, then appends the new one. For example, four actions
     * with ids 2 to 5 plus a new one for id 1 make five, so the whole list is cleared.
     */
    private Notification appendAction(NotificationAction notificationAction) {
        List<NotificationAction> actions = new ArrayList<NotificationAction>();
        for (NotificationAction action : getNotificationActions()) {
            if (action.getId() == getId()) {
                continue;
            }
            actions.add(action);
        }
        actions.add(notificationAction);
        setNotificationActions(actions.toArray(new NotificationAction[0]));
        return this;
    }

    private Notification setAction(String action, Object... args) {
        NotificationAction notificationAction = new NotificationAction(getId(), action, args);
        return appendAction(notificationAction);
    }

    /**
     * Removes every entry with the given id and returns the last one matched, or null if there was
     * none.
     */
    protected NotificationAction getAndRemove(int id) {
        List<NotificationAction> actions = new ArrayList<NotificationAction>();
        NotificationAction object = null;
        for (NotificationAction action : getNotificationActions()) {
            if (action.getId() == id) {
                object = action;
                continue;
            }
            actions.add(action);
        }
        setNotificationActions(actions.toArray(new NotificationAction[0]));
        return object;
    }


    /**
     * The steps must run in this order. The content intent needs the PendingIntent, which needs
     * the intent, and customize has to set the channel id before build.
     */
    public Notification show() {
        createIntent();
        createPendingIntent();

        getBuilder().setContentIntent(getPendingIntent());

        NotificationManager notificationManager = (NotificationManager) AppConfig.context.getSystemService(Context.NOTIFICATION_SERVICE);

        customize(); // configure channel and builder

        // Posting under an id that is already shown replaces that notification.
        notificationManager.notify(getId(), getBuilder().build());

        createBuilder(); // recreate to reset previous customizations

        return this;
    }

    /**
     * Each custom value that is present is applied; a missing key leaves the channel or builder
     * default alone. On O and later a new, unregistered channel object is filled in and then
     * registered.
     */
    private void customize() {
        boolean useChannels = VERSION.SDK_INT >= VERSION_CODES.O;
        NotificationChannel channel = null;

        if (useChannels == true) {
            channel = getChannel();
        }

        if (getCustom().hasValues("lightColorCode")) {
            Notification.LightPicker.LightColor lightColor = Notification.LightPicker.LightColor.fromCode(getCustom().getField("lightColorCode").asInt());
            if (useChannels == true) {
                // NONE disables lights, and every other color enables them.
                channel.enableLights(lightColor == Notification.LightPicker.LightColor.NONE ? false : true);
                channel.setLightColor(lightColor.getColor());
            } else {
                // Before O, lights come from the builder with the system's default LED on and off
                // times.
                int [] times = getDefaultLightTime();
                getBuilder().setLights(lightColor.getColor(), times[0], times[1]);
            }
        }

        if (getCustom().hasValues("soundUri")) {
            if (useChannels == true) {
                // null to disable, valid to enable
                if (getCustom().getField("soundUri").asObject() != null) {
                    if (getCustom().getField("soundUri").toString().length() > 3) {
                        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .build();
                        channel.setSound(Uri.parse(getCustom().getField("soundUri").toString()), audioAttributes);
                    } else {
                        channel.setSound(null, null);
                    }
                } else {
                    channel.setSound(null, null);
                }
            } else {
                // null to disable, valid to enable
                if (getCustom().getField("soundUri").asObject() != null) {
                    if (getCustom().getField("soundUri").toString().length() > 3) {
                        getBuilder().setSound(Uri.parse(getCustom().getField("soundUri").toString()));
                    }
                }
            }
        }

        if (getCustom().hasValues("vibrateModeCode")) {
            Notification.VibratePicker.VibrateMode vibrateMode = Notification.VibratePicker.VibrateMode.fromCode(getCustom().getField("vibrateModeCode").asInt());
            if (useChannels == true) {
                long [] pattern = vibrateMode.getPattern();
                // A null pattern means OFF.
                if (pattern == null) {
                    channel.enableVibration(false);
                } else {
                    channel.enableVibration(true);
                    channel.setVibrationPattern(pattern);
                }
            } else {
                long [] pattern = vibrateMode.getPattern();
                if (!(pattern == null)) {
                    getBuilder().setVibrate(pattern);
                }
            }
        }

        if (useChannels == true) {
            // A channel's sound, light and vibration can't be changed once it is created, and
            // createNotificationChannel on an existing id only updates its name and description.
            // So a differing channel is deleted and customize runs again. That second pass reads
            // the new id stored by generateExclusiveChannelId, finds no channel under it, and
            // creates one.
            if (deleteChannelIfNeeded(channel)) {
                customize();
            } else {
                getManager().createNotificationChannel(channel);
                getBuilder().setChannelId(channel.getId());
            }
        }

    }

    private int [] getDefaultLightTime() {
        // Defaults: LED on for 500 ms, off for 2000 ms. If a framework resource is missing,
        // getInteger throws, the exception is printed, and whatever values are already set are
        // kept.
        int[] time = { 500, 2000 };
        try {
            Resources app = AppConfig.context.getResources();
            Resources sys = Resources.getSystem();
            int resId1 = sys.getIdentifier("config_defaultNotificationLedOn", "integer", "android");
            int resId2 = sys.getIdentifier("config_defaultNotificationLedOff", "integer", "android");
            time[0] = app.getInteger(resId1);
            time[1] = app.getInteger(resId2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Returns false when no channel exists yet or the existing one equals the new settings.
     * Otherwise it deletes the channel, stores a new id and returns true, so the caller rebuilds.
     */
    private boolean deleteChannelIfNeeded(NotificationChannel channel) {
        NotificationChannel existing = getManager().getNotificationChannel(channel.getId());
        if (existing == null) {
            return false;
        }
        if (channel.equals(existing)) {
            return false;
        }
        getManager().deleteNotificationChannel(channel.getId());
        generateExclusiveChannelId();
        return true;
    }

    private String generateExclusiveChannelId() {
        long timeMs = System.currentTimeMillis();
        // The id is "my_channel_" followed by the current time in milliseconds. apply writes to
        // memory at once, so getChannel sees the new id straight away.
        String id = String.format(Locale.getDefault(), "my_channel_%d", timeMs);
        AppConfig.context.getSharedPreferences("core", Activity.MODE_PRIVATE).edit().putString("notificationChannelId", id).apply();
        return id;
    }

    /**
     * Returns a fresh, unregistered channel named after the app, at default importance. The first
     * call stores a new id.
     */
    private NotificationChannel getChannel() {
        String channelId = AppConfig.context.getSharedPreferences("core", Activity.MODE_PRIVATE).getString("notificationChannelId", null);
        if (channelId == null) {
            channelId = generateExclusiveChannelId();
        }
        NotificationChannel channel = new NotificationChannel(channelId, Strings.get(StringIds.appName), NotificationManager.IMPORTANCE_DEFAULT);
        return channel;
    }

    private NotificationManager getManager() {
        return (NotificationManager)AppConfig.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public String getDefaultAction() {
        return defaultAction;
    }

    private void setDefaultAction(String action) {
        this.defaultAction = action;
    }

    /**
     * Set this before show or close. Actions created later also take the id in effect at that
     * point.
     */
    public Notification setId(int id) {
        this.id = id;
        return this;
    }

    public Notification setBundle(ItemRow data) {
        this.bundle = data;
        return this;
    }

    private ItemRow getBundle() {
        return this.bundle;
    }

    protected ClickListener getOnClickListener() {
        return onClickListener;
    }

    public Notification setOnClickListener(ClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }

    private CustomValues getCustom() {
        return custom;
    }

    private int getId() {
        return id;
    }
    public Notification setSmallIcon(int icon) {
        try {
            getBuilder().setSmallIcon(icon);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public Notification setTicker(String s) {
        getBuilder().setTicker(s);
        return this;
    }

    public Notification setTitle(String title) {
        return setTitle(title, null);
    }

    public Notification setLargeIcon(int i) {
        getBuilder().setLargeIcon(BitmapFactory.decodeResource(Profile.getInstance().getContent().getResources(), i));
        return this;
    }

    public Notification setLargeIcon(File file) {
        getBuilder().setLargeIcon(BitmapFactory.decodeFile(file.getPath()));
        return this;
    }

    /**
     * Only stored here; customize reads it during show or updateChannel.
     */
    public Notification setSound(String uri) {
        getCustom().putValue("soundUri", uri);
        return this;
    }

    public Notification setTicker(int i) {
        return setTicker(Strings.get(i));
    }

    public Notification setTitle(String title, String text) {
        getBuilder().setContentTitle(title);
        getBuilder().setContentText(text);
        return this;
    }

    public Notification setLight(LightPicker.LightColor lightColor) {
        getCustom().putValue("lightColorCode", lightColor.getCode());
        return this;
    }

    public Notification setWhen() {
        return setWhen(System.currentTimeMillis());
    }

    public Notification setWhen(long l) {
        // setShowWhen exists only from API 17, so older versions just set the time.
        if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN_MR1) {
            getBuilder().setShowWhen(true);
        }
        getBuilder().setWhen(l);
        return this;
    }

    public Notification setVibrate(VibratePicker.VibrateMode vibrateMode) {
        getCustom().putValue("vibrateModeCode", vibrateMode.getCode());
        return this;
    }

    // default notification alert wrappers

    private boolean isDefaultSound() {
        return defaultSound;
    }

    private void setDefaultSound(boolean defaultSound) {
        this.defaultSound = defaultSound;
    }

    private boolean isDefaultVibrate() {
        return defaultVibrate;
    }

    private void setDefaultVibrate(boolean defaultVibrate) {
        this.defaultVibrate = defaultVibrate;
    }

    private boolean isDefaultLights() {
        return defaultLights;
    }

    private void setDefaultLights(boolean defaultLights) {
        this.defaultLights = defaultLights;
    }

    public Notification setAllDefaults() {
        // Does not update the default flags, so a later setVibrate or setSound call replaces this
        // mask.
        getBuilder().setDefaults(android.app.Notification.DEFAULT_ALL);
        return this;
    }

    public Notification setVibrate() {
        // Each call replaces the whole defaults mask with the flags recorded so far: sound 1,
        // vibrate 2, lights 4. For example, with sound already set and lights not, the mask
        // becomes 3.
        getBuilder().setDefaults(android.app.Notification.DEFAULT_VIBRATE);
        setDefaultVibrate(true);
        if (isDefaultLights() && isDefaultSound()) {
            getBuilder().setDefaults(7);
        }
        if (isDefaultLights() && !isDefaultSound()) {
            getBuilder().setDefaults(6);
        }
        if (!isDefaultLights() && isDefaultSound()) {
            getBuilder().setDefaults(3);
        }
        return this;
    }

    public Notification setSound() {
        // Same mask logic as setVibrate. With vibrate already set and lights not, the mask becomes
        // 3. With lights set it becomes 5, or 7 if vibrate is set too.
        getBuilder().setDefaults(android.app.Notification.DEFAULT_SOUND);
        setDefaultSound(true);
        if (isDefaultLights()) {
            getBuilder().setDefaults(5);
        }
        if (isDefaultLights() && isDefaultVibrate()) {
            getBuilder().setDefaults(7);
        }
        if (isDefaultLights() && !isDefaultVibrate()) {
            getBuilder().setDefaults(5);
        }
        if (!isDefaultLights() && isDefaultVibrate()) {
            getBuilder().setDefaults(3);
        }
        return this;
    }

    @TargetApi(VERSION_CODES.JELLY_BEAN)
    public Notification setBigText(String s) {
        // Before API 16 the call is ignored and no big-text style is set.
        if (VERSION.SDK_INT < VERSION_CODES.JELLY_BEAN) {
            return this;
        }
        getBuilder().setStyle(new android.app.Notification.BigTextStyle().bigText(s));
        return this;
    }

    public Notification setColor(int color) {
        // Accent color needs API 21, so earlier versions ignore it.
        if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
            getBuilder().setColor(color);
        }
        return this;
    }

    public Profile getProfile() {
        return Profile.getInstance();
    }

    public Notification close() {
        NotificationManager notificationManager = (NotificationManager) AppConfig.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels only the notification posted under the current id.
        notificationManager.cancel(getId());
        return this;
    }

    public Notification closeAll() {
        NotificationManager notificationManager = (NotificationManager) AppConfig.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels every notification this app has posted and clears the stored actions.
        notificationManager.cancelAll();
        setNotificationActions(new NotificationAction[0]);
        return this;
    }

    public Notification bringToFrontApp() {
        getProfile().getContent().bringToFront();
        return this;
    }

    public String getChannelId() {
        // Returns "" until a channel id has been generated.
        return AppConfig.context.getSharedPreferences("core", Activity.MODE_PRIVATE).getString("notificationChannelId", "");
    }

    public Notification updateChannel() {
        // Applies the current custom values to the channel, replacing it if its settings differ,
        // without posting a notification.
        customize();
        return this;
    }

}
