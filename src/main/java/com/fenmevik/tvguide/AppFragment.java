/*
 * Hosts the screens of a TV program guide inside one fragment. The screens are a first-run
 * database download, two program grids filtered by channel category, a reminder list, a program
 * detail page, a channel's schedule split by day, settings, and custom channel numbering. Shared
 * helpers handle time formatting, syncing the favorites file, loading logos and handling
 * notifications. Each screen or helper is an inner object created lazily by its getter, and all of
 * them share the fragment's viewFinder, preferences, search menu and action bar. Screens switch
 * through Profile navigate, navigateTo, redisplay and goBack. Slow work runs in an AsyncLoader,
 * whose progress listener does the database or network step and whose result listener updates the
 * views.
 */
package com.fenmevik.tvguide;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.fenmevik.tvguide.mvc.ChannelBD;
import com.fenmevik.tvguide.mvc.ChannelGenderBD;
import com.fenmevik.tvguide.mvc.ChannelGenderVO;
import com.fenmevik.tvguide.mvc.ChannelVO;
import com.fenmevik.tvguide.mvc.GridBD;
import com.fenmevik.tvguide.mvc.GridVO;
import com.fenmevik.tvguide.mvc.SearchSuggestionBD;
import com.fenmevik.tvguide.mvc.SearchSuggestionVO;
import com.fenmevik.tvguide.support.ChannelStorage;
import com.fenmevik.tvguide.support.SerialTaskQueue;
import com.fenmevik.tvguide.support.ServerClock;
import com.fenmevik.tvguide.support.ServerConnector;

import app.loader.AppConfig;
import app.loader.AppException;
import app.loader.AsyncLoader;
import subscription.SubscriptionManager;
import data.delegate.BusinessDelegate;
import data.delegate.Record;
import db.Column;
import db.OrderBy;
import db.QueryBuilder;
import app.image.ImageResizer;
import net.zendezo.NetworkChecker;
import net.zendezo.WebClient;
import app.zip.JsonDocument;
import app.zip.StorageDirs;
import app.errors.FileUtils;
import app.errors.ShareBuilder;

import core.ui.ActionBarHelper;
import core.ui.BaseFragment;
import core.ui.BaseScreen;
import core.ui.Notification;
import core.ui.NightMode;
import core.ui.Profile;
import core.ui.SearchMenu;
import core.ui.ViewFinder;
import core.ui.adapter.CursorListAdapter;
import core.ui.adapter.ItemRow;
import core.ui.adapter.ListAdapter;
import core.ui.adapter.ListItemContext;
import core.ui.adapter.SpinnerBuilder;
import core.ui.adapter.TableGrid;
import core.ui.adapter.ViewProvider;
import core.ui.dialog.ConfirmDialog;
import core.ui.dialog.DialogBuilder;
import core.ui.dialog.ListDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;

/**
 * Holds one instance of each inner screen and helper. The getters below create each one on first
 * use and then keep it, so per-screen state survives moves between screens. That state includes
 * ChannelView's channel and selected day, ProgramView's loaded grid row and ProgramTimeHelper's
 * scroll and favorite stores.
 */
public class AppFragment extends BaseFragment {

    /**
     * All of these start null and are filled only by their getters, so code inside the inner
     * classes should reach them through the getter, never through the field.
     */
    private DatabaseUpdate databaseUpdate;
    private ChannelView channelView;
    private GenderSpinnerView genderSpinnerView;
    private GridGenderView gridGenderView;
    private ProgramView programView;
    private ProgramTimeHelper timeHelper;
    private ImageLoader imageLoader;
    private ReminderView reminderView;
    private NotificationHandler notificationHandler;
    private SettingsView settingsView;
    private FirstRunView firstRunView;
    private OperatorCustomView operatorCustomView;

    /**
     * getFirstRunView is also called by DatabaseUpdate.setupMenu, which switches the success toast
     * on before it navigates to the first-run screen. Keeping one instance is what lets that flag
     * reach the next show.
     */
    protected FirstRunView getFirstRunView() {
        if(firstRunView == null) {
            firstRunView = new FirstRunView();
        }
        return firstRunView;
    }

    protected GenderSpinnerView getGenderSpinnerView() {
        if(genderSpinnerView == null) {
            genderSpinnerView = new GenderSpinnerView();
        }
        return genderSpinnerView;
    }

    /**
     * The single DatabaseUpdate instance has no state of its own. It is kept only so callers share
     * one object for the menu setup and update checks.
     */
    protected DatabaseUpdate getDatabaseUpdate() {
        if(databaseUpdate == null) {
            databaseUpdate = new DatabaseUpdate();
        }
        return databaseUpdate;
    }

    /**
     * Other screens reach the same ChannelView through this getter to call resetSelection before
     * navigating to "channelView". Because the instance is shared, that clears the day index the
     * channel screen will read on its next show.
     */
    protected ChannelView getChannelView() {
        if(channelView == null) {
            channelView = new ChannelView();
        }
        return channelView;
    }

    protected OperatorCustomView getOperatorCustomView() {
        if(operatorCustomView == null) {
            operatorCustomView = new OperatorCustomView();
        }
        return operatorCustomView;
    }

    /**
     * ProgramTimeHelper is shared by every screen. It owns the reused Calendar, the per-screen
     * scroll store and the favorites store, so the saved scroll positions under "gridView",
     * "gridProgramView" and "channelView" all live in this one instance.
     */
    protected ProgramTimeHelper getTimeHelper() {
        if(timeHelper == null) {
            timeHelper = new ProgramTimeHelper();
        }
        return timeHelper;
    }

    /**
     * The detail screen is reused for every program. loadGrid and loadDetail fill its fields, and
     * show reads them, so the same instance must carry the data from loading to display.
     */
    protected ProgramView getProgramView() {
        if(programView == null) {
            programView = new ProgramView();
        }
        return programView;
    }

    /**
     * GridGenderView's constructor writes logo placeholder files and reads categories without
     * catching errors. Any failure there therefore reaches whoever first calls this getter.
     */
    protected GridGenderView getGridGenderView() {
        if(gridGenderView == null) {
            gridGenderView = new GridGenderView();
        }
        return gridGenderView;
    }

    protected ReminderView getReminderView() {
        if(reminderView == null) {
            reminderView = new ReminderView();
        }
        return reminderView;
    }

    protected SettingsView getSettingsView() {
        if(settingsView == null) {
            settingsView = new SettingsView();
        }
        return settingsView;
    }

    /**
     * The single ImageLoader keeps one queue and at most one running loader for the whole
     * fragment. Logo requests from every screen are served in turn by that one worker.
     */
    protected ImageLoader getImageLoader() {
        if(imageLoader == null) {
            imageLoader = new ImageLoader();
        }
        return imageLoader;
    }

    /**
     * NotificationHandler is used by ReminderView, by the settings callback and by incoming push
     * messages. It reads the reminder light, tone and vibrate preferences each time it builds a
     * notification.
     */
    protected NotificationHandler getNotificationHandler() {
        if(notificationHandler == null) {
            notificationHandler = new NotificationHandler();
        }
        return notificationHandler;
    }

    /*
            [Inner Classes]
    */
    protected class FirstRunView {

        /**
         * The success toast starts off. Only the manual update action in DatabaseUpdate.setupMenu
         * turns it on, so the automatic first download finishes without the "completed" message.
         */
        protected FirstRunView() {
            setShowSuccess(false);
        }

        /**
         * Clears the title and hides every menu item, so nothing else can be opened while the
         * download runs. It then starts the download at once. Each call to show starts a new
         * download, which is how the submit button's redisplay serves as a retry.
         */
        protected void show() {
            setLayout(R.layout.displa_firstrun_view);

            ActionBarHelper actionBar = getActionBar();
            actionBar.setTitle("");
            actionBar.setHomeAsUp(false);

            SearchMenu searchMenu = getSearchMenu();
            searchMenu.hideAll();
            searchMenu.invalidateMenu();

            // The screen's attach listener is routed to confirmExit. That method exits straight
            // away when no download is running and asks first when one is.
            setListener(new BaseScreen.AttachListener() {
                @Override
                public void onAttach(Object state) {
                    confirmExit();
                }
            });

            // The submit button is made visible only in the error branch of the result listener.
            // Clicking it asks Profile to redisplay the screen, so show runs again and starts a
            // fresh download.
            viewFinder.findButton(R.id.coreButtonSubmit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Profile.getInstance().redisplay();
                }
            });

            startDownload();
        }

        /**
         * Builds a loader whose success listener raises the downloading flag and whose result
         * listener lowers it. confirmExit reads that flag between the two. The progress step
         * checks the network, downloads the database file, then imports it and refreshes local
         * data.
         */
        private void startDownload() {

            AsyncLoader loader = new AsyncLoader();

            loader.setSuccessListener(new AsyncLoader.SuccessListener() {
                @Override
                public void onSuccess(final Object sender, AsyncLoader.SuccessEvent event) {
                    setDownloading(true);
                }
            });

            loader.setProgressListener(new AsyncLoader.ProgressListener() {
                @Override
                public void onProgress(final Object sender, final AsyncLoader.ProgressEvent loaderEvent) {

                    // Without a connection the step throws an AppException carrying a string
                    // resource. The result listener then shows that exception's message in
                    // textView2.
                    if(!new NetworkChecker().isConnected()) throw new AppException(R.string.first_run_error_no_internet);

                    // One ChannelSync object serves the whole download. It supplies the URL, is
                    // told when the download starts and imports the finished file, so these three
                    // calls reach the same instance.
                    final ServerConnector.ChannelSync sync = new ServerConnector.ChannelSync();
                    WebClient client = new WebClient();

                    client.setUri(sync.getDatabaseUrl());
                    client.setDebug(false);
                    // The retry and timeout values are passed to WebClient as they stand. This
                    // code does not use them in any other way.
                    client.withRetry(10, 5000, true);
                    client.setTimeout(10000);

                    client.setListener(new WebClient.DownloadListener() {
                        @Override
                        public void onStart(WebClient sender, WebClient.DownloadStart event) {
                            // beforeSync runs when the transfer starts, before any data arrives.
                            // It is therefore already done by the time importDatabaseFile runs in
                            // onComplete.
                            sync.beforeSync();
                        }

                        @Override
                        public void onProgress(WebClient sender, WebClient.DownloadProgress event) {
                            // The percent is not written to the views here. It travels in an
                            // ItemRow to a loader task, and that task sets the label and the bar.
                            // For example, 42 becomes the text "42%" and a bar progress of 42.
                            ItemRow progress = new ItemRow();
                            progress.putValue("percent", event.getPercent());

                            loaderEvent.addTask(new AsyncLoader.TaskAction() {
                                @Override
                                public void perform(Object sender, AsyncLoader.TaskResult taskEvent) {
                                    // A failure to find or update the progress views is printed
                                    // and dropped. This way a view problem never interrupts the
                                    // download itself.
                                    try {
                                        viewFinder.findTextView(R.id.textView1).setText(String.format("%s%%", taskEvent.getResult().getField("percent").toString()));
                                        viewFinder.findProgressBar(R.id.progressBar1).setProgress(taskEvent.getResult().getField("percent").asInt());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, progress);
                        }

                        @Override
                        public void onComplete(WebClient sender, WebClient.DownloadComplete event) {

                            // A failed download throws. Otherwise the file is imported and only
                            // then are local data refreshed, and this order matters because
                            // refreshLocalData works on the newly imported database.
                            if(!event.isSuccess()) throw new AppException(R.string.first_run_error_download);

                            sync.importDatabaseFile(event.getPayload().getFile());
                            sync.refreshLocalData();
                        }
                    });

                    // The database is downloaded into a new temporary file, whose File is handed
                    // back through the completion event's payload for the import.
                    client.downloadFile(FileUtils.newTempFile());
                }
            });

            loader.setResultListener(new AsyncLoader.ResultListener() {
                @Override
                public void onResult(Object sender, AsyncLoader.LoaderResult result) {

                    // The flag is cleared before either branch, so after a success or a failure
                    // confirmExit exits without asking.
                    setDownloading(false);

                    // On failure the progress group is hidden and the error text and retry button
                    // are shown. The firstRun preference is left as it was, so the update checks
                    // in DatabaseUpdate keep skipping.
                    if(result.hasException()) {
                        try {
                            viewFinder.findView(R.id.coreButtonSubmit).setVisibility(View.VISIBLE);
                            viewFinder.findView(R.id.viewGroup1).setVisibility(View.GONE);
                            viewFinder.findView(R.id.textView2).setVisibility(View.VISIBLE);
                            viewFinder.findTextView(R.id.textView2).setText(result.getException().getMessage());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }

                    // The toast appears only when setShowSuccess(true) was called first, which
                    // happens for the manual update from the menu.
                    if(FirstRunView.this.shouldShowSuccess()) createToaster().showMessage(R.string.database_completed);

                    // Records that the first run is over, together with the current day of month
                    // and month. Clearing firstRun is what lets DatabaseUpdate.checkForUpdate and
                    // startUpdate proceed on later calls. The app then moves to the grid.
                    getPreferences().put("firstRun", Boolean.FALSE);
                    getPreferences().put("databasePartialDay", Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                    getPreferences().put("databaseMonth", Calendar.getInstance().get(Calendar.MONTH));

                    Profile.getInstance().navigate("gridView");
                }
            });

            loader.execute();
        }

        /**
         * Exits at once when no download is running. Otherwise it shows a confirm dialog:
         * confirming exits, and declining installs the same attach listener again so the next
         * attach asks once more.
         */
        private void confirmExit() {
            if(!isDownloading()) {
                Profile.getInstance().exit();
                return;
            }

            ConfirmDialog confirm = createConfirmDialog();

            confirm.setMessage(R.string.first_run_confirm_exit);
            confirm.setPositiveListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm(final Object sender, DialogInterface dialog, int which) {
                    Profile.getInstance().exit();
                }
            });

            confirm.setNegativeListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm(final Object sender, DialogInterface dialog, int which) {
                    // The decline path only sets the listener again. The download keeps running
                    // and the screen stays as it is.
                    setListener(new BaseScreen.AttachListener() {
                        @Override
                        public void onAttach(Object state) {
                            confirmExit();
                        }
                    });
                }
            });

            confirm.show();
        }

        /*
                [Getsetters]
        */
        private boolean isDownloading() {
            // Raised by the loader's success listener and lowered by its result listener. It is
            // read only by confirmExit.
            return downloading;
        }

        private void setDownloading(boolean downloading) {
            this.downloading = downloading;
        }

        /**
         * Read once in the result listener of startDownload. The flag is not reset after use, so
         * it keeps its value for every later download in this instance.
         */
        private boolean shouldShowSuccess() {
            return showSuccessMessage;
        }

        private void setShowSuccess(final boolean value) {
            showSuccessMessage = value;
        }

        /*
                [Members]
        */
        private boolean downloading;
        /**
         * True only after DatabaseUpdate.setupMenu's update action runs, so it marks downloads
         * started from the menu.
         */
        private boolean showSuccessMessage;
    }

    protected class GenderSpinnerView {

        /**
         * Categories are read once, when the screen object is created. A failure is printed and
         * genders stays null; show then catches the error when populateSpinner walks the list.
         */
        protected GenderSpinnerView() {
            try {
                loadGenders();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Builds the grid of current programs. The order is layout, menu and action bar, then
         * spinners filled with their listeners removed, then the list from applyGridFilter, the
         * restored scroll and the search binding. Daily operator and time zone prompts come last.
         * Spinner listeners are attached 100 ms later by postSetup.
         */
        protected void show() {
            getNotification().closeAll();

            setLayout(R.layout.displa_grid_view);

            SearchMenu menu = getSearchMenu();
            menu.showAll();
            // Share and the favorite actions do not apply to the grid and are hidden. The reminder
            // action opens the reminder list.
            menu.hideItems(R.id.core_action_share, R.id.action_favorite_add, R.id.action_favorite_remove);
            menu.addAction(R.id.action_reminder, new SearchMenu.MenuItemListener() {
                @Override public void onMenuItem(Object sender, MenuItem item) {
                    Profile.getInstance().navigate("reminderView");
                }
            });
            menu.invalidateMenu();

            ActionBarHelper actionBar = getActionBar();
            actionBar.setTitle("");
            actionBar.setHomeAsUp(false);

            // Clears any attach listener left by an earlier screen, such as the first-run exit
            // prompt or the goBack of the detail screens.
            setListener(null);
            // The callback stores the list's scroll under "gridView". show restores it right after
            // the list is rebuilt, and the category listener clears all stored positions before it
            // switches screens.
            setCallback(new BaseScreen.Callback() {
                @Override
                public void onResult(Object state) {
                    getTimeHelper().getScrollStore().save("gridView", viewFinder.findListView(R.id.listView1));
                }
            });

            try {
                populateSpinner();
                populateOrder();
            } catch (Exception e) {
                e.printStackTrace();
            }
            postSetup();
            // Called directly because the spinner listeners do not exist yet. It reads the
            // positions set by populateSpinner and populateOrder from the saved preferences.
            applyGridFilter();

            getTimeHelper().getScrollStore().restore("gridView", viewFinder.findListView(R.id.listView1));
            // Channel id 0 means the search is not limited to a channel, since findNextGridId adds
            // a channel condition only for ids above 0.
            getTimeHelper().scheduleSearchBinding(0);
            try {
                checkOperatorInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }

            checkTimeZone();
        }

        /**
         * Spinner1 picks the category and spinner2 the order. Both save their position to
         * preferences, so the next show and the other grid screen start from the same choice.
         */
        private void setupListeners() {

            viewFinder.findSpinner(R.id.spinner1).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    getPreferences().put("channelGenderIndex", position);

                    // With list mode 1, picking a specific category (position 2 or higher) moves
                    // to the program grid screen, and the stored scroll positions are cleared
                    // first. All and Favorites stay on this screen.
                    if(getPreferences().getPreference("settingsListMode").getInt() == 1 && position > 1) {
                        getTimeHelper().getScrollStore().clear();
                        Profile.getInstance().navigate("gridProgramView");
                        return;
                    }

                    applyGridFilter();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            viewFinder.findSpinner(R.id.spinner2).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // applyGridFilter reads both spinner positions straight from the views, so the
                    // filter does not depend on the preference written next.
                    applyGridFilter();
                    getPreferences().put("gridOrderIndex", position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        /**
         * Waits 100 ms before attaching the listeners. Any exception from setupListeners is
         * dropped, and the spinners are then left without listeners until the next show.
         */
        private void postSetup() {
            // Listeners are attached after the initial selection, so restoring it does not trigger them
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        setupListeners();
                    } catch (Exception e) {
                    }
                }
            }, 100L);
        }

        /**
         * Runs at most once per day number: the day of month is stored in timeZoneInfoLastDay
         * before the check, so a later call on the same day returns at once. The dialog appears
         * only when the device's UTC offset prints as "-02:00".
         */
        private void checkTimeZone() {
            int nowDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

            if (getPreferences().getPreference("timeZoneInfoLastDay").getInt() == nowDay) return;

            getPreferences().put("timeZoneInfoLastDay", nowDay);

            // The Calendar's GMT zone does not affect the output, because SimpleDateFormat formats
            // in its own default zone. "ZZZZZ" therefore prints the device's current offset in the
            // form "-02:00".
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
            SimpleDateFormat formatter = new SimpleDateFormat("ZZZZZ", Locale.getDefault());
            Date deviceDate = calendar.getTime();

            if (!formatter.format(deviceDate).equalsIgnoreCase("-02:00")) return;

            ConfirmDialog confirm = createConfirmDialog();

            confirm.setTitle(R.string.popup_timezone_title);
            confirm.setMessage(R.string.popup_timezone_message);
            // Yes dismisses the dialog and opens the system date settings through the standard
            // settings intent action. No just closes the dialog.
            confirm.setPositiveButton(R.string.popup_timezone_yes, new ConfirmDialog.ConfirmListener() {
                @Override public void onConfirm(Object sender, DialogInterface dialog, int which) {
                    dialog.dismiss();
                    AppConfig.context.startActivity(new Intent("android.settings.DATE_SETTINGS"));
                }
            });
            confirm.setNegativeButton(R.string.popup_timezone_no, new ConfirmDialog.ConfirmListener() {
                @Override public void onConfirm(Object sender, DialogInterface dialog, int which) {

                }
            });
            confirm.show();
        }

        /**
         * The prompt is skipped when the user ticked "don't show", when an operator is already
         * chosen (settingsOperator above 0), or when it was already shown on this day number. The
         * day is stored before the dialog opens.
         */
        private void checkOperatorInfo() {

            if (getPreferences().getPreference("operatorInfoDisable").getBoolean()) return;

            if (getPreferences().getPreference("settingsOperator").getInt() > 0) return;

            int nowDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

            if (getPreferences().getPreference("operatorInfoLastDay").getInt() == nowDay) return;

            getPreferences().put("operatorInfoLastDay", nowDay);

            DialogBuilder dialog = createDialog();

            dialog.setTitle(R.string.popup_operator_title);
            dialog.setView(R.layout.pop_welcome, new DialogBuilder.ShowHandler() {
                @Override public void onShow(final Object sender, final DialogBuilder.ShowArgs args) {
                    args.state.findTextView(R.id.textView1).setText(R.string.popup_operator_description);
                    // The checkbox writes operatorInfoDisable as soon as it changes, whichever
                    // button is pressed afterwards.
                    args.state.findCheckBox(R.id.checkBox1).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            getPreferences().put("operatorInfoDisable", isChecked);
                        }
                    });
                }
            });
            dialog.setPositiveButton(R.string.popup_operator_ok, new DialogBuilder.ClickHandler() {
                @Override public void onClick(Object sender, DialogBuilder.DialogClick state) {
                    // Ok opens settings, where pickOperator also sets operatorInfoDisable to true.
                    Profile.getInstance().navigate("settings");
                }
            });
            dialog.setNegativeButton(R.string.popup_operator_cancel, new DialogBuilder.ClickHandler() {
                @Override public void onClick(Object sender, DialogBuilder.DialogClick state) {

                }
            });
            dialog.show();
        }

        /**
         * Loads every channel category sorted by title. populateSpinner lists them after All and
         * Favorites, so spinner position n maps to genders index n - 2.
         */
        private void loadGenders() {
            BusinessDelegate businessDelegate = new ChannelGenderBD(new ChannelGenderVO());
            OrderBy order = new OrderBy();
            order.orderBy("title", OrderBy.Direction.ASC);
            List<ChannelGenderVO> rows = new ArrayList<>();

            for (Record row : businessDelegate.findAllOrdered(order).getRows()) {
                rows.add((ChannelGenderVO) row);
            }

            setGenders(rows);
        }

        private List<ChannelGenderVO> getGenders() {
            return genders;
        }

        /**
         * Maps spinner1 to a category value. Position 0 gives 0 (all), position 1 gives -1
         * (favorites), and position n of 2 or more gives the id of genders[n - 2]; position 3, for
         * example, uses genders.get(1). If that lookup fails, gender stays 0 and the list shows
         * all categories.
         */
        private void applyGridFilter() {

            int gender = 0;

            if (viewFinder.findSpinner(R.id.spinner1).getSelectedItemPosition() == 0) {
                gender = 0;
            } else if (viewFinder.findSpinner(R.id.spinner1).getSelectedItemPosition() == 1) {
                gender = -1;
            } else {
                try {
                    gender = getGenders().get(viewFinder.findSpinner(R.id.spinner1).getSelectedItemPosition() - 2).getField("id").asInt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Order positions map to the enum as 0 to TITLE and 2 to NUMBER, with 1 and anything
            // else going to GENDER. populateOrder drops the last entry of grid_order when
            // settingsOperator is 0.
            GridVO.GridOrder order;
            switch (viewFinder.findSpinner(R.id.spinner2).getSelectedItemPosition()) {
                case 0:
                    order = GridVO.GridOrder.TITLE;
                    break;
                case 2:
                    order = GridVO.GridOrder.NUMBER;
                    break;
                case 1:
                default:
                    order = GridVO.GridOrder.GENDER;
                    break;
            }

            // The viewGroup2 block in the layout is visible for All and Favorites and becomes
            // invisible when a specific category is chosen.
            viewFinder.findView(R.id.viewGroup2).setVisibility(gender != 0 && gender != -1 ? View.INVISIBLE : View.VISIBLE);

            Cursor cursor = null;

            // If the query fails, the screen is redisplayed and this call stops before it attaches
            // any adapter.
            try {
                cursor = new GridBD(new GridVO()).queryPrograms(gender, order);
            }
            catch (Exception e) {
                e.printStackTrace();
                Profile.getInstance().redisplay();
                return;
            }

            try {
                // For Favorites, the channel table and the favorites file are reconciled first.
                // When the result is 0 or less, an information dialog is shown, but the list is
                // still attached below.
                if(gender == -1) {
                    if(getTimeHelper().getFavoriteStore().syncFavorites() <= 0) {

                        DialogBuilder dialog = createDialog();
                        dialog.setTitle(R.string.favorite_empty_title);
                        dialog.setView(R.layout.pop_favorite_empty);
                        dialog.setPositiveButtonDefault(new DialogBuilder.ClickHandler() {
                            @Override
                            public void onClick(Object sender, DialogBuilder.DialogClick state) {

                            }
                        });
                        dialog.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Profile.getInstance().redisplay();
                return;
            }

            // Each row of the cursor is bound to one list item. The binder also queues a
            // per-channel lookup of the next programs on SerialTaskQueue.
            CursorListAdapter adapter = new CursorListAdapter(R.id.listView1, cursor);
            adapter.configure(R.layout.compone_grid_list_item, new CursorListAdapter.BindViewListener() {
                @Override public void onBindView(final Object sender, final CursorListAdapter.BindViewContext context) {
                    ItemRow r = context.getRow();
                    // These values are stored on the row because the row itself becomes the queued
                    // task. "with" is read back in onResult to find the right holder, and
                    // "channelId" (already in the row) is read in onExecute.
                    r.putValue("_exclusive", context.holder.findView(R.id.imageView1));
                    r.putValue("with", context.holder);
                    r.putValue("view", context.getView());

                    ChannelVO channel = new ChannelVO();
                    channel.putValue("acronym", context.getRow().getField("acronym"));

                    // The logo is looked up by acronym in the CHANNEL size. When none is returned,
                    // the image view is not touched.
                    Bitmap logo = channel.getLogoBitmap(GridVO.GridContent.CHANNEL);
                    if (logo != null) {
                        context.holder.findImageView(R.id.imageView1).setImageBitmap(logo);
                    }
                    context.holder.findTextView(R.id.textView1).setText(context.getRow().getField("number").toString());
                    // Times come from the grid's start field and are shifted by the server clock
                    // inside formatTime.
                    context.holder.findTextView(R.id.textView2).setText(getTimeHelper().formatTime(context.getRow().getField("timeBegin").asInt()));
                    context.holder.findTextView(R.id.textView3).setText(context.getRow().getField("title").toString());
                    context.holder.findTextView(R.id.textView4).setText(context.getRow().getField("episode").toString());
                    context.holder.findTextView(R.id.textView5).setText(String.format(Locale.getDefault(), "%s - %s", context.getRow().getField("channelTitle").toString(), context.getRow().getField("gender").toString()));

                    // The progress bar is sized from the program's start and end, and
                    // updateProgress hides it for programs that have not started.
                    getTimeHelper().updateProgress(context.holder.findProgressBar(R.id.progressBar1), context.getRow().getField("timeBegin").asInt(), context.getRow().getField("timeEnd").asInt());

                    // Placeholder rows are inflated only into an empty group, one per
                    // settingsTotalNextProgram, so the item keeps its height before the real rows
                    // arrive.
                    if(context.holder.findViewGroup(R.id.viewGroup3).getChildCount() == 0) {
                        int totalNext = getPreferences().getPreference("settingsTotalNextProgram").getInt();
                        for (int i = 0; i != totalNext; ++i) {
                            View nextItem = getActivity().getLayoutInflater().inflate(R.layout.compone_grid_list_next_item, null);
                            context.holder.findViewGroup(R.id.viewGroup3).addView(nextItem);
                        }
                    }

                    // The next-programs group stays hidden until the queued task has replaced the
                    // placeholders.
                    context.holder.findView(R.id.viewGroup3).setVisibility(View.INVISIBLE);

                    // onExecute reads up to settingsTotalNextProgram upcoming programs of the
                    // row's channel and passes them as "objects". onResult then rebuilds the group
                    // from those records.
                    SerialTaskQueue.getInstance().enqueue(new SerialTaskQueue.TaskListener() {
                        @Override
                        public void onResult(Object sender, SerialTaskQueue.TaskOutcome event) {

                            // The holder comes from the task row's "with" value, set at bind time.
                            // This is how the result reaches the list item that queued it.
                            ViewFinder holder = (ViewFinder) event.getTask().getField("with").asObject();

                            // The placeholders, or rows from an earlier bind, are removed before
                            // the fresh rows are added.
                            holder.findViewGroup(R.id.viewGroup3).removeAllViews();

                            for(Record detail : (Record[]) event.getResult().getField("objects").asObject()) {

                                View nextItem = getActivity().getLayoutInflater().inflate(R.layout.compone_grid_list_next_item, null);
                                ViewFinder finder = new ViewFinder();
                                finder.withRoot(nextItem);
                                finder.setKeepRoot(true);

                                finder.findTextView(R.id.textView1).setText(getTimeHelper().formatTime(detail.getField("timeBegin").asInt()));
                                finder.findTextView(R.id.textView2).setText(detail.getField("title").toString());
                                finder.findTextView(R.id.textView3).setText(detail.getField("episode").toString());
                                // The bell icon of each next program shows only when its reminder
                                // flag is set.
                                finder.findView(R.id.imageView1).setVisibility(detail.getField("reminder").asBoolean() ? View.VISIBLE : View.GONE);

                                holder.findViewGroup(R.id.viewGroup3).addView(nextItem);
                            }

                            holder.findView(R.id.viewGroup3).setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onExecute(Object sender, SerialTaskQueue.TaskHandle event) {
                            Record[] programs = new GridBD(new GridVO()).getProgramsFrom(event.getTask().getField("channelId").asInt(), getPreferences().getPreference("settingsTotalNextProgram").getInt());
                            ItemRow result = new ItemRow();
                            result.putValue("objects", programs);
                            event.setResult(result);
                        }
                    }, context.getRow());

                    // The channel area opens that channel's schedule. resetSelection runs first,
                    // so the schedule starts at its first day with no stored scroll.
                    context.holder.findView(R.id.viewGroup1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getChannelView().resetSelection();
                            Profile.getInstance().navigateTo("channelView", context.getRow().getField("channelId").asInt());
                        }
                    });

                    context.holder.findView(R.id.viewGroup2).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The program area opens the detail screen for this grid row's id.
                            Profile.getInstance().navigateTo("programView", context.getRow().getField("id").asInt());
                        }
                    });

                    context.holder.findView(R.id.viewGroup3).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clicking the next-programs group also opens the channel schedule,
                            // the same as the channel area.
                            getChannelView().resetSelection();
                            Profile.getInstance().navigateTo("channelView", context.getRow().getField("channelId").asInt());
                        }
                    });
                }
            });

            // Recycled views keep their children, so the placeholder check above sees the children
            // from earlier binds.
            adapter.attach();
        }

        /**
         * Rows are All, Favorites and then each category with all its fields, of which only
         * "title" is shown. The listener is removed before the selection is restored from
         * channelGenderIndex, so restoring it does not run the filter or switch screens.
         */
        private void populateSpinner() {
            List<ItemRow> rows = new ArrayList<>();

            ItemRow all = new ItemRow();
            all.putValue("title", getResources().getString(R.string.all));
            rows.add(all);

            ItemRow favorite = new ItemRow();
            favorite.putValue("title", getResources().getString(R.string.favorite));
            rows.add(favorite);

            for (ChannelGenderVO gender : getGenders()) {
                ItemRow row = new ItemRow();
                row.putAllValues(gender);
                rows.add(row);
            }

            SpinnerBuilder spinner = new SpinnerBuilder(R.id.spinner1);
            spinner.addRowsArray(rows.toArray(new ItemRow[rows.size()]));
            spinner.configureItems(R.layout.compone_spinner_item, new ViewProvider() {
                @Override
                public View createView(Object sender, ListItemContext context) {
                    context.holder.findTextView(android.R.id.text1).setText(context.getRow().getField("title").toString());
                    return context.getView();
                }
            });
            spinner.configureDropdown(android.R.layout.simple_spinner_dropdown_item, new ViewProvider() {
                @Override
                public View createView(Object sender, ListItemContext context) {
                    context.holder.findTextView(android.R.id.text1).setText(context.getRow().getField("title").toString());
                    return context.getView();
                }
            });

            spinner.build();

            viewFinder.findSpinner(R.id.spinner1).setOnItemSelectedListener(null);

            // The saved index is applied as it stands. setupListeners writes it back only when the
            // user changes the selection.
            viewFinder.findSpinner(R.id.spinner1).setSelection(getPreferences().getPreference("channelGenderIndex").getInt());
        }

        /**
         * The order options come from grid_order. Without an operator (settingsOperator 0) the
         * last option is removed, and the saved gridOrderIndex is restored inside a try so that an
         * unusable index is printed and skipped.
         */
        private void populateOrder() {

            List<ItemRow> orders = new ArrayList<>();
            for (String item : getResources().getStringArray(R.array.grid_order)) {
                ItemRow row = new ItemRow();
                row.putValue("title", item);
                orders.add(row);
            }

            if (getPreferences().getPreference("settingsOperator").getInt() == 0) {
                // With three options, for example, removing the last leaves positions 0 and 1.
                // applyGridFilter maps these to TITLE and GENDER.
                orders.remove(orders.size() - 1);
            }

            SpinnerBuilder spinner = new SpinnerBuilder(R.id.spinner2);
            spinner.addRowsArray(orders.toArray(new ItemRow[orders.size()]));
            spinner.configureItems(R.layout.compone_spinner_item, new ViewProvider() {
                @Override
                public View createView(Object sender, ListItemContext context) {
                    context.holder.findTextView(android.R.id.text1).setText(context.getRow().getField("title").toString());
                    return context.getView();
                }
            });
            spinner.configureDropdown(android.R.layout.simple_spinner_dropdown_item, new ViewProvider() {
                @Override
                public View createView(Object sender, ListItemContext context) {
                    context.holder.findTextView(android.R.id.text1).setText(context.getRow().getField("title").toString());
                    return context.getView();
                }
            });
            spinner.build();

            viewFinder.findSpinner(R.id.spinner2).setOnItemSelectedListener(null);

            try {
                viewFinder.findSpinner(R.id.spinner2).setSelection(getPreferences().getPreference("gridOrderIndex").getInt());
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        /*
                [Getsetters]
        */
        private void setGenders(List<ChannelGenderVO> genders) {
            // Set only by loadGenders, in the constructor. It stays the same for the life of this
            // screen object.
            this.genders = genders;
        }

        /*
                [Members]
        */
        private List<ChannelGenderVO> genders;
    }

    protected class GridGenderView {

        /**
         * Reads the categories and prepares the logo placeholder files when the object is created.
         * Neither step catches errors, so a failure reaches the caller of getGridGenderView.
         */
        protected GridGenderView() {
            loadGenders();
            loadLogos();
        }

        /**
         * Builds the same layout as the current-program grid but lists programs of one category.
         * Its scroll is kept under "gridProgramView", and it skips the operator and time zone
         * prompts.
         */
        protected void show() {
            getNotification().closeAll();

            setLayout(R.layout.displa_grid_view);

            SearchMenu menu = getSearchMenu();
            menu.showAll();
            menu.hideItems(R.id.core_action_share, R.id.action_favorite_add, R.id.action_favorite_remove);
            menu.addAction(R.id.action_reminder, new SearchMenu.MenuItemListener() {
                @Override public void onMenuItem(Object sender, MenuItem item) {
                    Profile.getInstance().navigate("reminderView");
                }
            });
            menu.invalidateMenu();

            ActionBarHelper actionBar = getActionBar();
            actionBar.setTitle("");
            actionBar.setHomeAsUp(false);

            // Clears any attach listener left by an earlier screen, the same as in
            // GenderSpinnerView.show.
            setListener(null);
            setCallback(new BaseScreen.Callback() {
                @Override
                public void onResult(Object state) {
                    getTimeHelper().getScrollStore().save("gridProgramView", viewFinder.findListView(R.id.listView1));
                }
            });

            try {
                populateSpinner();
                populateOrder();
            } catch (Exception e) {
                e.printStackTrace();
            }
            postSetup();
            applyGridFilter();

            getTimeHelper().getScrollStore().restore("gridProgramView", viewFinder.findListView(R.id.listView1));

            // Search is bound with channel id 0, so suggestions are not limited to a channel.
            getTimeHelper().scheduleSearchBinding(0);
        }

        /**
         * Choosing All or Favorites (position 0 or 1) returns to the current-program grid, and the
         * scroll positions are cleared first. This screen does not check settingsListMode; it only
         * handles specific categories.
         */
        private void setupListeners() {

            viewFinder.findSpinner(R.id.spinner1).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    getPreferences().put("channelGenderIndex", position);

                    if(position < 2) {
                        getTimeHelper().getScrollStore().clear();
                        Profile.getInstance().navigate("gridView");
                        return;
                    }

                    try {
                        applyGridFilter();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            viewFinder.findSpinner(R.id.spinner2).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The query here always uses PROGRAM_GENDER order, so changing spinner2
                    // re-runs the same query and only saves gridOrderIndex for the other screens.
                    try {
                        applyGridFilter();
                        getPreferences().put("gridOrderIndex", position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        /**
         * Attaches the listeners 100 ms after show, once the restored selections are in place. Any
         * exception is dropped.
         */
        private void postSetup() {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        setupListeners();
                    } catch (Exception e) {
                    }
                }
            }, 100L);
        }

        /**
         * Same category load as in GenderSpinnerView, kept as a separate list for this screen.
         * Spinner position n maps to index n - 2.
         */
        private void loadGenders() {
            BusinessDelegate businessDelegate = new ChannelGenderBD(new ChannelGenderVO());
            OrderBy order = new OrderBy();
            order.orderBy("title", OrderBy.Direction.ASC);
            List<ChannelGenderVO> rows = new ArrayList<>();

            for (Record row : businessDelegate.findAllOrdered(order).getRows()) {
                rows.add((ChannelGenderVO) row);
            }

            setGenders(rows);
        }

        private List<ChannelGenderVO> getGenders() {
            return genders;
        }

        /**
         * Derives the category value the same way as GenderSpinnerView: 0 all, -1 favorites,
         * otherwise genders[position - 2].id. It lists programs in PROGRAM_GENDER order and binds
         * them with a date and time label and a reminder icon, without the next-programs block.
         */
        private void applyGridFilter() {

            int gender = 0;

            if (viewFinder.findSpinner(R.id.spinner1).getSelectedItemPosition() == 0) {
                gender = 0;
            } else if (viewFinder.findSpinner(R.id.spinner1).getSelectedItemPosition() == 1) {
                gender = -1;
            } else {
                try {
                    gender = getGenders().get(viewFinder.findSpinner(R.id.spinner1).getSelectedItemPosition() - 2).getField("id").asInt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            viewFinder.findView(R.id.viewGroup2).setVisibility(gender != 0 && gender != -1 ? View.INVISIBLE : View.VISIBLE);

            Cursor cursor = null;

            // If the query throws, it is run once more. A second failure is not caught here and
            // propagates to the caller.
            try {
                cursor = new GridBD(new GridVO()).queryPrograms(gender, GridVO.GridOrder.PROGRAM_GENDER);
            }
            catch (Exception e) {
                cursor = new GridBD(new GridVO()).queryPrograms(gender, GridVO.GridOrder.PROGRAM_GENDER);
            }

            // Favorites are counted straight from the channel table's isFavorite flag, without the
            // file reconciliation used by the other grid.
            if(gender == -1) {
                ChannelVO favoriteBean = new ChannelVO();
                favoriteBean.putValue("isFavorite", 1);

                if(new ChannelBD(favoriteBean).count() == 0) {

                    DialogBuilder dialog = createDialog();
                    dialog.setTitle(R.string.favorite_empty_title);
                    dialog.setView(R.layout.pop_favorite_empty);
                    dialog.setPositiveButtonDefault(new DialogBuilder.ClickHandler() {
                        @Override
                        public void onClick(Object sender, DialogBuilder.DialogClick state) {

                        }
                    });
                    dialog.show();
                }
            }

            // viewGroup2 ends up invisible whatever the category, replacing the visibility set
            // above.
            viewFinder.findView(R.id.viewGroup2).setVisibility(View.INVISIBLE);

            CursorListAdapter adapter = new CursorListAdapter(R.id.listView1, cursor);
            adapter.configure(R.layout.compone_grid_list_item, new CursorListAdapter.BindViewListener() {
                @Override
                public void onBindView(Object sender, final CursorListAdapter.BindViewContext context) {
                    // The bind context and image view are stored on the row, so code holding only
                    // the row can reach the view that shows it.
                    ItemRow r = context.getRow();
                    r.putValue("onBindViewArgs", context);
                    r.putValue("imageView", context.holder.findView(R.id.imageView1));

                    ChannelVO channel = new ChannelVO();
                    channel.putValue("acronym", context.getRow().getField("acronym"));

                    Bitmap logo = channel.getLogoBitmap(GridVO.GridContent.CHANNEL);
                    if (logo != null) {
                        context.holder.findImageView(R.id.imageView1).setImageBitmap(logo);
                    }

                    context.holder.findView(R.id.viewGroup3).setVisibility(View.INVISIBLE);

                    // The number column is hidden on this screen, and textView2 shows
                    // formatDateTime, which also adds the date for programs on other days.
                    context.holder.findView(R.id.textView1).setVisibility(View.GONE);

                    context.holder.findTextView(R.id.textView2).setText(getTimeHelper().formatDateTime(context.getRow().getField("timeBegin").asInt()));

                    context.holder.findTextView(R.id.textView3).setText(context.getRow().getField("title").toString());
                    context.holder.findTextView(R.id.textView4).setText(context.getRow().getField("episode").toString());

                    // For example, number "12", channel "Alpha" and category "Drama" give "12 -
                    // Alpha - Drama". With an empty number the label is "Alpha - Drama".
                    String channelLabel = context.getRow().getField("number").toString().length() > 0 ?
                            String.format("%s - %s - %s",
                                    context.getRow().getField("number").toString(),
                                    context.getRow().getField("channelTitle").toString(),
                                    context.getRow().getField("gender").toString()) :
                            String.format("%s - %s",
                                    context.getRow().getField("channelTitle").toString(),
                                    context.getRow().getField("gender").toString());

                    context.holder.findTextView(R.id.textView5).setText(channelLabel);

                    // The bell icon shows only when this grid row has its reminder flag set.
                    context.holder.findView(R.id.imageView2).setVisibility(!context.getRow().getField("reminder").asBoolean() ? View.GONE : View.VISIBLE);

                    getTimeHelper().updateProgress(context.holder.findProgressBar(R.id.progressBar1), context.getRow().getField("timeBegin").asInt(), context.getRow().getField("timeEnd").asInt());

                    context.holder.findView(R.id.viewGroup1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getChannelView().resetSelection();
                            Profile.getInstance().navigateTo("channelView", context.getRow().getField("channelId").asInt());
                        }
                    });

                    context.holder.findView(R.id.viewGroup2).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Profile.getInstance().navigateTo("programView", context.getRow().getField("id").asInt());
                        }
                    });

                    // The next-programs group is set to GONE, so it takes no space in this list.
                    context.holder.findView(R.id.viewGroup3).setVisibility(View.GONE);
                }
            });

            adapter.attach();
        }

        /**
         * Same spinner rows as in GenderSpinnerView: All, Favorites and then the categories. The
         * listener is cleared before channelGenderIndex is restored, so the restore does not
         * navigate away.
         */
        private void populateSpinner() {
            List<ItemRow> rows = new ArrayList<>();

            ItemRow all = new ItemRow();
            all.putValue("title", getResources().getString(R.string.all));
            rows.add(all);

            ItemRow favorite = new ItemRow();
            favorite.putValue("title", getResources().getString(R.string.favorite));
            rows.add(favorite);

            for (ChannelGenderVO gender : getGenders()) {
                ItemRow row = new ItemRow();
                row.putAllValues(gender);
                rows.add(row);
            }

            SpinnerBuilder spinner = new SpinnerBuilder(R.id.spinner1);
            spinner.addRowsArray(rows.toArray(new ItemRow[rows.size()]));
            spinner.configureItems(R.layout.compone_spinner_item, new ViewProvider() {
                @Override
                public View createView(Object sender, ListItemContext context) {
                    context.holder.findTextView(android.R.id.text1).setText(context.getRow().getField("title").toString());
                    return context.getView();
                }
            });
            spinner.configureDropdown(android.R.layout.simple_spinner_dropdown_item, new ViewProvider() {
                @Override
                public View createView(Object sender, ListItemContext context) {
                    context.holder.findTextView(android.R.id.text1).setText(context.getRow().getField("title").toString());
                    return context.getView();
                }
            });

            spinner.build();

            viewFinder.findSpinner(R.id.spinner1).setOnItemSelectedListener(null);

            viewFinder.findSpinner(R.id.spinner1).setSelection(getPreferences().getPreference("channelGenderIndex").getInt());
        }

        /**
         * Unlike GenderSpinnerView.populateOrder, every grid_order entry is kept here, whatever
         * the operator setting.
         */
        private void populateOrder() {

            List<ItemRow> orders = new ArrayList<>();
            for (String item : getResources().getStringArray(R.array.grid_order)) {
                ItemRow row = new ItemRow();
                row.putValue("title", item);
                orders.add(row);
            }

            SpinnerBuilder spinner = new SpinnerBuilder(R.id.spinner2);
            spinner.addRows(orders);
            spinner.configureItems(R.layout.compone_spinner_item, new ViewProvider() {
                @Override
                public View createView(Object sender, ListItemContext context) {
                    context.holder.findTextView(android.R.id.text1).setText(context.getRow().getField("title").toString());
                    return context.getView();
                }
            });
            spinner.configureDropdown(android.R.layout.simple_spinner_dropdown_item, new ViewProvider() {
                @Override
                public View createView(Object sender, ListItemContext context) {
                    context.holder.findTextView(android.R.id.text1).setText(context.getRow().getField("title").toString());
                    return context.getView();
                }
            });
            spinner.build();

            viewFinder.findSpinner(R.id.spinner2).setOnItemSelectedListener(null);

            try {
                viewFinder.findSpinner(R.id.spinner2).setSelection(getPreferences().getPreference("gridOrderIndex").getInt());
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Copies the raw transparent image to cache/transparent/original the first time and loads
         * it at the screen base size. A grid-sized copy is written to cache/transparent/grid only
         * when that file does not exist yet. The load runs on every construction, even when both
         * files already exist.
         */
        private void loadLogos() {
            File transparent = new File(String.format("%s/transparent", StorageDirs.getCacheDir()), "original");

            if(!transparent.exists()) {
                // The parent folder is created before writing, since the cache subfolder may not
                // exist on a first run.
                transparent.getParentFile().mkdirs();
                FileUtils.writeRawResource(R.raw.transparent_background, transparent);
            }

            final ImageResizer original = new ImageResizer();
            original.configure(getResources().getInteger(R.integer.screen_base_width), getResources().getInteger(R.integer.screen_base_height));
            original.load(transparent);

            File scaledFile = new File(String.format("%s/transparent", StorageDirs.getCacheDir()), "grid");
            if(!scaledFile.exists()) original.resize(getResources().getInteger(R.integer.logo_grid_view_max_width), getResources().getInteger(R.integer.logo_grid_view_max_height)).save(scaledFile);
        }

        /*
                [Getsetters]
        */
        private void setGenders(List<ChannelGenderVO> genders) {
            this.genders = genders;
        }

        /*
                [Members]
        */
        private List<ChannelGenderVO> genders;
    }

    protected class ReminderView {

        /**
         * Shows the saved reminders. Reminders of programs that already ended are switched off
         * first. If none are left, the empty layout is shown and no list is built.
         */
        protected void show() {

            ActionBarHelper actionBar = getActionBar();
            actionBar.setTitleResource(R.string.reminders);
            actionBar.setHomeAsUp(true);

            SearchMenu menu = getSearchMenu();
            menu.hideAll();
            menu.invalidateMenu();

            // The attach listener goes back to the previous screen.
            setListener(new BaseScreen.AttachListener() {
                @Override public void onAttach(Object sender) {
                    Profile.getInstance().goBack();
                }
            });

            getNotificationHandler().cleanupReminders();

            GridVO sampleGrid = new GridVO();
            sampleGrid.putValue("reminder", 1);

            // Counts grid rows whose reminder flag is 1. This is the same filter that
            // loadReminders and updateReminderCount use.
            boolean hasReminders = new GridBD(sampleGrid).count() > 0;

            if(!hasReminders) {
                setLayout(R.layout.displa_reminder_empty);
                return;
            }

            setLayout(R.layout.displa_reminder_view);

            loadReminders();
        }

        /**
         * Lists every grid row with a reminder, oldest start first, and inflates one view per row
         * into linearLayout1. Each row's channel is loaded for its title and logo. If a channel is
         * missing, an AppException stops the loop, and the rows added before it stay on screen.
         */
        private void loadReminders() {

            BusinessDelegate gridBusinessDelegate = new GridBD(new GridVO());
            QueryBuilder query = new QueryBuilder();
            Integer reminderOn = 1;
            query.addCondition(new Column("reminder", reminderOn));
            OrderBy order = new OrderBy();
            order.orderBy("timeBegin", OrderBy.Direction.ASC);

            for(Record grid : gridBusinessDelegate.findOrdered(query, order).getRows()) {

                ChannelVO criteria = new ChannelVO();
                criteria.putValue("id", grid.getField("channelId"));

                BusinessDelegate businessDelegate = new ChannelBD(criteria);

                if(!businessDelegate.load()) throw new AppException();

                final View row = getActivity().getLayoutInflater().inflate(R.layout.compone_reminder_list_item, null);
                final ViewFinder holder = new ViewFinder();
                holder.withRoot(row);
                holder.setKeepRoot(true);

                holder.findTextView(R.id.textView1).setText(grid.getField("title").toString());
                // formatDayLabel gives "Today", "Tomorrow" or a weekday, followed by the date and
                // time.
                holder.findTextView(R.id.textView2).setText(getTimeHelper().formatDayLabel(grid.getField("timeBegin").asInt()));
                holder.findTextView(R.id.textView3).setText(businessDelegate.resolveCriteria().getField("title").toString());

                // The id is copied into a final local so the click listeners below can capture it.
                final int gridId = grid.getField("id").asInt();

                holder.findView(R.id.viewGroup2).setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // Removing always asks first, because confirm is true here. The dialog's
                        // positive button calls removeReminder again with false.
                        removeReminder(gridId, row, true);
                    }
                });

                holder.findView(R.id.imageView1).setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        Profile.getInstance().navigateTo("programView", gridId);
                    }
                });

                holder.findView(R.id.viewGroup1).setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        Profile.getInstance().navigateTo("programView", gridId);
                    }
                });

                // The logo is queued on ImageLoader and appears later. Queuing the same ImageView
                // again drops any earlier pending request for it.
                getImageLoader().queueImage((ChannelVO) businessDelegate.resolveCriteria(), holder.findImageView(R.id.imageView1), R.integer.logo_grid_view_max_width, R.integer.logo_grid_view_max_height);

                viewFinder.findViewGroup(R.id.linearLayout1).addView(row);
            }
        }

        /**
         * @param confirm
         *      Utilizado para injetar o dialogo de confirmacao
         *
         * */
        private void removeReminder(final int gridId, final View row, boolean confirm) {

            if(confirm) {
                ConfirmDialog confirmDialog = createConfirmDialog();
                confirmDialog.setMessage(R.string.reminder_confirm_remove);
                confirmDialog.setPositiveListener(new ConfirmDialog.ConfirmListener() {
                    @Override public void onConfirm(Object sender, DialogInterface dialog, int which) {
                        removeReminder(gridId, row, false);
                    }
                });
                confirmDialog.show();
                return;
            }

            AsyncLoader loader = new AsyncLoader();

            loader.setSuccessListener(new AsyncLoader.SuccessListener() {
                @Override public void onSuccess(final Object sender, AsyncLoader.SuccessEvent event) {
                    getProgressDialog().show();
                }
            });

            loader.setProgressListener(new AsyncLoader.ProgressListener() {
                @Override
                public void onProgress(final Object sender, AsyncLoader.ProgressEvent event) {

                    // The network is checked before the local change, so without a connection the
                    // reminder stays on and the error message is shown as a toast.
                    if(!new NetworkChecker().isConnected()) throw new AppException(R.string.errorInternetNotFounded);

                    GridVO grid = new GridVO();
                    grid.putValue("id", event.getInitialView().getField("id").asInt());

                    // The row is loaded again by id rather than built from the list, so the update
                    // writes every stored field back with only reminder changed.
                    BusinessDelegate businessDelegate = new GridBD(grid);

                    if(!businessDelegate.load()) throw new AppException();

                    grid = (GridVO) businessDelegate.resolveCriteria();
                    grid.putValue("reminder", 0);

                    businessDelegate = new GridBD(grid);
                    businessDelegate.update();

                    ItemRow result = new ItemRow(new Column[0]);

                    result.putValue("grid", grid);
                    event.setView(result);
                }
            });

            loader.setResultListener(new AsyncLoader.ResultListener() {
                @Override public void onResult(final Object sender, AsyncLoader.LoaderResult result) {
                    getProgressDialog().dismiss();

                    if (result.hasException()) {
                        createToaster().showError(result.getException().getMessage());
                        return;
                    }

                    // The server is told after the local flag is already 0. pushRemove only prints
                    // failures, so the reminder stays removed locally even when the server call
                    // fails.
                    GridVO grid = (GridVO) result.getView().getField("grid").asObject();
                    pushRemove(grid);

                    // The row view to remove comes from the initial view the loader was given.
                    // That is the same View that was passed in as row.
                    viewFinder.findViewGroup(R.id.linearLayout1).removeView((View) result.getInitialView().getField("view").asObject());
                    getTimeHelper().updateReminderCount();
                }
            });

            ItemRow initial = new ItemRow();
            initial.putValue("id", gridId);
            initial.putValue("view", row);

            loader.setInitialView(initial);

            loader.execute();
        }

        /**
         * Runs the server call on a new thread with no callback, and any exception is printed.
         */
        private void pushRemove(final GridVO grid) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        new ServerConnector.ReminderPusher().removeReminder(grid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    protected class ProgramView {

        /**
         * Draws the detail page from fields that loadDetail fills in, namely grid, channel,
         * detailRecord, downloader and nextPrograms. It should therefore be reached through
         * loadDetail's result listener or after loadDetail has run. The menu offers only share,
         * and the attach listener goes back.
         */
        protected void show() {

            setLayout(R.layout.displa_program_view);

            ActionBarHelper actionBar = getActionBar();
            actionBar.setTitle("");
            actionBar.setHomeAsUp(true);

            SearchMenu menu = getSearchMenu();
            menu.showAll();
            menu.hideItems(R.id.core_action_search,
                    R.id.action_reminder,
                    R.id.action_favorite_add,
                    R.id.action_favorite_remove,
                    R.id.action_update);
            menu.addAction(R.id.core_action_share, new SearchMenu.MenuItemListener() {
                @Override public void onMenuItem(Object sender, MenuItem item) {
                    openShare();
                }
            });
            menu.invalidateMenu();

            setListener(new BaseScreen.AttachListener() {
                @Override public void onAttach(Object sender) {
                    Profile.getInstance().goBack();
                }
            });

            bindDetails();
            bindNextPrograms();
        }

        /**
         * Runs one load at a time: while a loader is stored, further calls return at once, and
         * both the error and the result listener clear it. loadGrid must have set the grid row
         * first. The progress step loads the channel, downloads the program, builds and adjusts
         * the detail record, reads the next airings and, if there is an image file, makes a
         * thumbnail. On success it calls show.
         */
        protected void loadDetail() {

            if(getLoader() != null) return;

            setLoader(new AsyncLoader());
            AsyncLoader loader = getLoader();

            loader.setSuccessListener(new AsyncLoader.SuccessListener() {
                @Override
                public void onSuccess(final Object sender, AsyncLoader.SuccessEvent event) {
                    getProgressDialog().show();
                }
            });

            loader.setProgressListener(new AsyncLoader.ProgressListener() {
                @Override
                public void onProgress(final Object sender, AsyncLoader.ProgressEvent event) {

                    ChannelVO channelVO = new ChannelVO();
                    channelVO.putValue("id", getGrid().getField("channelId"));
                    BusinessDelegate businessDelegate = new ChannelBD(channelVO);

                    // A missing channel throws. The result listener then shows the error and
                    // cancels the navigation.
                    if(!businessDelegate.load()) throw new AppException();

                    setChannel((ChannelVO) businessDelegate.resolveCriteria());

                    ServerConnector.ProgramDownloader programDownloader = new ServerConnector.ProgramDownloader(getGrid().getField("programId").asInt());
                    programDownloader.download();

                    setDownloader(programDownloader);
                    // The detail record is built from the downloaded program data. prepareDetail
                    // and loadNextPrograms then both read it, so the order of these calls matters.
                    setDetailRecord(getDownloader().buildProgramRecord());

                    prepareDetail();
                    loadNextPrograms();

                    // Without an image file, no "bitmap" value is set. bindDetails then skips the
                    // picture and hideEmptyFields hides its view.
                    if(getDownloader().getImageFile() == null) return;

                    if(!getDownloader().getImageFile().exists())
                        return;

                    final ImageResizer resizer = new ImageResizer();
                    resizer.configure(getResources().getInteger(R.integer.screen_base_width), getResources().getInteger(R.integer.screen_base_height));

                    try {
                        resizer.load(getDownloader().getImageFile());

                        // The image is resized and cropped to the thumbnail size. A failure is
                        // printed and the page is shown without a picture.
                        Bitmap bitmap = resizer.resizeAndCrop(
                                getResources().getInteger(R.integer.thumb_program_width),
                                getResources().getInteger(R.integer.thumb_program_height)).getBitmap();

                        getDetailRecord().putValue("bitmap", bitmap);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            loader.setErrorListener(new AsyncLoader.ErrorListener() {
                @Override
                public void onError(Object sender, AsyncLoader.ErrorEvent event) {
                    // An error cancels the pending navigation and frees the loader slot, so the
                    // next call to loadDetail can start again.
                    Profile.getInstance().cancelNavigation();
                    setLoader(null);
                }
            });

            loader.setResultListener(new AsyncLoader.ResultListener() {
                @Override
                public void onResult(final Object sender, AsyncLoader.LoaderResult result) {
                    // The progress dialog is dismissed and the loader slot freed before the
                    // branch, so a failed load can be retried.
                    getProgressDialog().dismiss();
                    setLoader(null);
                    if (result.hasException()) {
                        result.getException().printStackTrace();
                        createToaster().showError(result.getException().getMessage());
                        Profile.getInstance().cancelNavigation();
                        return;
                    }

                    show();
                }
            });

            loader.setCatchExceptions(true);

            loader.execute();
        }

        /**
         * Merges the category lists of grid and program, takes the length from the grid row when
         * the program reports 0, and replaces "Season" with "Temporada" in the original title.
         * mergeGenders runs first because it rewrites the detail record's "gender".
         */
        private void prepareDetail() {
            mergeGenders();

            if (getDetailRecord().getField("length").asInt() == 0)
                getDetailRecord().putValue("length", getGrid().getField("length").asInt());

            getDetailRecord().putValue("titleOriginal", getDetailRecord().getField("titleOriginal").toString().replace("Season", "Temporada"));
        }

        /**
         * Joins the grid's and the program's comma-separated categories. Each entry is trimmed,
         * duplicates and the two listed labels are dropped, and the grid's entries keep their
         * order before the program's. For example, grid "Filme, Drama" and program "Drama,Comedy"
         * give "Drama, Comedy".
         */
        private void mergeGenders() {

            List<String> genders = new ArrayList<>();
            String[] splitted;

            splitted = getGrid().getField("gender").toString().split(",");

            List<String> ignoredList = new ArrayList<>();
            ignoredList.add("Filme");
            ignoredList.add("S\u00e9ries");

            for (String item : splitted) {
                String i = item.trim();
                if (!genders.contains(i) && !ignoredList.contains(i)) {
                    genders.add(i);
                }
            }

            splitted = getDetailRecord().getField("gender").toString().split(",");

            for (String item : splitted) {
                String i = item.trim();
                if (!genders.contains(i) && !ignoredList.contains(i)) {
                    genders.add(i);
                }
            }

            getDetailRecord().putValue("gender", TextUtils.join(", ", genders));
        }

        /**
         * Fills every field of the page from detailRecord, the grid row and the channel, then
         * picks the future or live layout and finally hides the empty blocks. hideEmptyFields runs
         * last because it reads the texts set here.
         */
        private void bindDetails() {

            if(getDetailRecord().hasValues("bitmap")) {
                viewFinder.findImageView(R.id.imageView1).setImageBitmap((Bitmap) getDetailRecord().getField("bitmap").asObject());
            }

            viewFinder.findTextView(R.id.textView1).setText(getDetailRecord().getField("titleNational").toString());
            viewFinder.findTextView(R.id.textView2).setText(getDetailRecord().getField("titleOriginal").toString());
            viewFinder.findTextView(R.id.textView4).setText(getDetailRecord().getField("description").toString());
            viewFinder.findTextView(R.id.textView6).setText(getDetailRecord().getField("direction").toString());
            viewFinder.findTextView(R.id.textView8).setText(getDetailRecord().getField("cast").toString());
            // Only the first merged category is shown, because the merged list is split on ", ",
            // the separator mergeGenders joins with.
            viewFinder.findTextView(R.id.textView9).setText(getDetailRecord().getField("gender").toString().split(", ")[0]);
            viewFinder.findTextView(R.id.textView10).setText(getResources().getString(R.string.length_mins, getDetailRecord().getField("length").asInt()));
            viewFinder.findTextView(R.id.textView11).setText(getDetailRecord().getField("year").toString());
            viewFinder.findTextView(R.id.textView12).setText(getCountries());
            try {
                // The rating is parsed as a number before formatting. Anything that does not parse
                // leaves the text empty, and hideEmptyFields then hides linearLayout6.
                viewFinder.findTextView(R.id.textView17).setText(getResources().getString(R.string.rating_format, Double.parseDouble(getDetailRecord().getField("rating").toString())));
            } catch (Exception e) {
                viewFinder.findTextView(R.id.textView17).setText("");
            }
            setRatingBadge();

            try {
                // With a number the label reads "title - number", for example "Alpha - 12".
                // Without one it is just the title.
                String channelTitle = getChannel().getField("number").toString().length() > 0 ?
                        String.format(Locale.getDefault(), "%s - %s", getChannel().getField("title").toString(), getChannel().getField("number").toString()) :
                        getChannel().getField("title").toString();
                viewFinder.findTextView(R.id.textView13).setText(channelTitle);
            } catch (Exception e) {
                e.printStackTrace();
            }

            getImageLoader().queueImage(getChannel(), viewFinder.findImageView(R.id.imageView2), R.integer.logo_program_view_max_width, R.integer.logo_program_view_max_height);

            // The logo and the channel name both open the channel schedule, with its stored scroll
            // removed first.
            viewFinder.findView(R.id.imageView2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getTimeHelper().getScrollStore().remove("channelView");
                    Profile.getInstance().navigateTo("channelView", getChannel().getField("id").asInt());
                }
            });

            viewFinder.findView(R.id.textView13).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getTimeHelper().getScrollStore().remove("channelView");
                    Profile.getInstance().navigateTo("channelView", getChannel().getField("id").asInt());
                }
            });

            // A long press on the year runs refreshProgramData, which downloads the program data
            // again.
            viewFinder.findView(R.id.textView11).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    refreshProgramData();
                    return true;
                }
            });

            // isFuture compares the start, shifted by the server clock, with the device's current
            // time. A program that has started, or is about to start this second, takes the live
            // layout.
            if(getTimeHelper().isFuture(getGrid().getField("timeBegin").asInt())) {
                showFutureProgram();
            }
            else {
                showLiveProgram();
            }

            hideEmptyFields();
        }

        /**
         * Hides each block whose data are missing. Text fields shorter than 3 characters count as
         * empty, and so do a length or year of 0. The original title is also hidden when it equals
         * the national title, ignoring case.
         */
        private void hideEmptyFields() {

            if(!getDetailRecord().hasValues("bitmap")) {
                viewFinder.findView(R.id.imageView1).setVisibility(View.GONE);
            }

            if(getDetailRecord().getField("length").asInt() == 0) {
                viewFinder.findView(R.id.linearLayout4).setVisibility(View.GONE);
            }

            // The countries text is at most two entries, as built by getCountries, so anything
            // under 3 characters is treated as no country.
            if(viewFinder.findTextView(R.id.textView12).getText().toString().length() < 3) {
                viewFinder.findView(R.id.linearLayout5).setVisibility(View.GONE);
            }

            if(viewFinder.findTextView(R.id.textView17).getText().toString().length() == 0) {
                viewFinder.findView(R.id.linearLayout6).setVisibility(View.GONE);
            }

            if(viewFinder.findTextView(R.id.textView18).getText().toString().length() == 0) {
                viewFinder.findView(R.id.textView18).setVisibility(View.GONE);
            }

            if(getDetailRecord().getField("year").asInt() == 0) {
                viewFinder.findView(R.id.textView11).setVisibility(View.GONE);
            }

            if(getDetailRecord().getField("titleOriginal").toString().length() < 3) {
                viewFinder.findView(R.id.textView2).setVisibility(View.GONE);
            }

            if(getDetailRecord().getField("titleOriginal").toString().equalsIgnoreCase(getDetailRecord().getField("titleNational").toString())) {
                viewFinder.findView(R.id.textView2).setVisibility(View.GONE);
            }

            if(getDetailRecord().getField("description").toString().length() < 3) {
                viewFinder.findView(R.id.textView3).setVisibility(View.GONE);
                viewFinder.findView(R.id.textView4).setVisibility(View.GONE);
                viewFinder.findView(R.id.imageView6).setVisibility(View.GONE);
            }

            if(getDetailRecord().getField("direction").toString().length() < 3) {
                viewFinder.findView(R.id.textView5).setVisibility(View.GONE);
                viewFinder.findView(R.id.textView6).setVisibility(View.GONE);
                viewFinder.findView(R.id.imageView4).setVisibility(View.GONE);
            }

            if(getDetailRecord().getField("cast").toString().length() < 3) {
                viewFinder.findView(R.id.textView7).setVisibility(View.GONE);
                viewFinder.findView(R.id.textView8).setVisibility(View.GONE);
                viewFinder.findView(R.id.imageView5).setVisibility(View.GONE);
            }
        }

        /**
         * For programs still to come, the progress bar and end time are hidden and a reminder
         * toggle is shown. Its icon follows the grid row's reminder flag, and the start is written
         * as a day label.
         */
        private void showFutureProgram() {

            viewFinder.findView(R.id.progressBar1).setVisibility(View.GONE);
            viewFinder.findView(R.id.textView16).setVisibility(View.GONE);
            viewFinder.findView(R.id.viewGroup1).setVisibility(View.VISIBLE);
            viewFinder.findImageView(R.id.imageView3).setImageResource(getGrid().getField("reminder").asBoolean() ? R.drawable.ic_reminder_off : R.drawable.ic_reminder_add);

            viewFinder.findView(R.id.viewGroup1).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    onReminderClick();
                }
            });

            viewFinder.findTextView(R.id.textView15).setText(getTimeHelper().formatDayLabel(getGrid().getField("timeBegin").asInt()));
        }

        /**
         * For a program on air, the reminder toggle is hidden and start, end and progress are
         * shown.
         */
        private void showLiveProgram() {

            viewFinder.findView(R.id.viewGroup1).setVisibility(View.GONE);

            viewFinder.findTextView(R.id.textView15).setText(getTimeHelper().formatTime(getGrid().getField("timeBegin").asInt()));
            viewFinder.findTextView(R.id.textView16).setText(getTimeHelper().formatTime(getGrid().getField("timeEnd").asInt()));

            getTimeHelper().updateProgress(viewFinder.findProgressBar(R.id.progressBar1), getGrid().getField("timeBegin").asInt(), getGrid().getField("timeEnd").asInt());
        }

        /**
         * Errors from the toggle, such as a grid row that cannot be loaded, are printed. The icon
         * stays as it was.
         */
        private void onReminderClick() {
            try {
                toggleReminder(getGrid().getField("id").asInt(), viewFinder.findImageView(R.id.imageView3));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Shows the content-rating badge from the program data. It is hidden unless the "used"
         * attribute of contentRating evaluates to true. Its background color comes from the first
         * contentRatingColorList entry whose label, before the comma, matches the badge text,
         * ignoring case.
         */
        private void setRatingBadge() {

            try {
                viewFinder.findTextView(R.id.textView18).setText(getDownloader().getProgramData().evaluate("contentRating"));
            } catch (Exception e) {
                viewFinder.findTextView(R.id.textView18).setText("");
            }

            if (!getDownloader().getProgramData().evaluateBoolean("contentRating/attribute::used")) {
                viewFinder.findView(R.id.textView18).setVisibility(View.GONE);
                return;
            }

            String contentRating = viewFinder.findTextView(R.id.textView18).getText().toString();

            for (String item : getResources().getStringArray(R.array.contentRatingColorList)) {
                String[] splitted = item.split(",");
                if (splitted[0].equalsIgnoreCase(contentRating)) {
                    viewFinder.findView(R.id.textView18).setBackgroundColor(Color.parseColor(splitted[1]));
                    break;
                }
            }

            // A single-character rating is padded with a space on each side. For example "A"
            // becomes " A ", so the colored badge is wider than the letter.
            if (viewFinder.findTextView(R.id.textView18).getText().toString().length() == 1) {
                viewFinder.findTextView(R.id.textView18).setText(String.format(Locale.getDefault(), " %s ", viewFinder.findTextView(R.id.textView18).getText()));
            }
        }

        /**
         * Lists the later airings of this program in a table. Each row loads its channel to build
         * "channel - episode" and to queue the logo. If the channel is missing, the row's text and
         * handlers are skipped. With no later airings, the whole block is hidden.
         */
        private void bindNextPrograms() {

            if(getNextPrograms().size() < 1) {
                viewFinder.findView(R.id.viewGroup2).setVisibility(View.GONE);
                return;
            }

            TableGrid table = new TableGrid(R.id.tableLayout1);
            table.setCellsFromIterable(getNextPrograms());
            table.configure(TableGrid.LayoutMode.ROW, R.layout.compone_program_next_list_item, new ViewProvider() {
                @Override
                public View createView(Object sender, ListItemContext context) {

                    context.holder.findTextView(R.id.textView1).setText(getTimeHelper().formatDayLabel(context.getRow().getField("timeBegin").asInt()));

                    ChannelVO channel = new ChannelVO();
                    channel.putValue("id", context.getRow().getField("channelId"));
                    BusinessDelegate businessDelegate = new ChannelBD(channel);

                    if(!businessDelegate.load()) return context.getView();

                    String channelTitle = businessDelegate.resolveCriteria().getField("title").toString();
                    // The episode is added only when it is longer than one character. For example
                    // "Alpha - Ep. 3", or just "Alpha" when the episode is empty.
                    String text = context.getRow().getValue("episode").length() > 1 ?
                            String.format("%s - %s", channelTitle, context.getRow().getValue("episode")) :
                            channelTitle;

                    context.holder.findTextView(R.id.textView2).setText(text);
                    getImageLoader().queueImage((ChannelVO) businessDelegate.resolveCriteria(), context.holder.findImageView(R.id.imageView1), R.integer.logo_grid_view_max_width, R.integer.logo_grid_view_max_height);

                    final int nextId = context.getRow().getField("id").asInt();

                    context.holder.findView(R.id.viewGroup1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A click loads the chosen airing into this same ProgramView.
                            // loadDetail's result listener then calls show, which redraws the page
                            // for it.
                            ProgramView nextView = getProgramView();
                            nextView.loadGrid(nextId);
                            nextView.loadDetail();
                        }
                    });

                    context.holder.findImageView(R.id.imageView2).setImageResource(context.getRow().getField("reminder").asBoolean() ? R.drawable.ic_reminder_off : R.drawable.ic_reminder_add);
                    final ImageView reminderIconRef = context.holder.findImageView(R.id.imageView2);
                    context.holder.findView(R.id.viewGroup2).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each row toggles its own reminder through ReminderToggler, updating
                            // that row's icon.
                            toggleReminder(nextId, reminderIconRef);
                        }
                    });

                    // imageView3 is invisible on the first row (position 0) and visible on the
                    // following rows.
                    context.holder.findView(R.id.imageView3).setVisibility(context.getPosition() <= 0 ? View.INVISIBLE : View.VISIBLE);

                    return context.getView();
                }
            });

            table.build();
        }

        /**
         * Forces the downloader to fetch the program again. The page is not rebound afterwards,
         * and errors are only printed.
         */
        private void refreshProgramData() {

            AsyncLoader loader = new AsyncLoader();

            loader.setSuccessListener(new AsyncLoader.SuccessListener() {
                @Override
                public void onSuccess(Object sender, AsyncLoader.SuccessEvent event) {
                    getProgressDialog().show();
                }
            });

            loader.setProgressListener(new AsyncLoader.ProgressListener() {
                @Override
                public void onProgress(Object sender, AsyncLoader.ProgressEvent event) {
                    getDownloader().forceDownload();
                }
            });

            loader.setResultListener(new AsyncLoader.ResultListener() {
                @Override
                public void onResult(Object sender, AsyncLoader.LoaderResult result) {

                    getProgressDialog().dismiss();

                    if (result.hasException()) {
                        result.getException().printStackTrace();
                    }
                }
            });
            loader.execute();
        }

        /**
         * Offers two ways to share: text built by buildShareText and a screen capture, which
         * hideForCapture sets up.
         */
        private void openShare() {

            getShareHelper().showShareOptions(new BaseFragment.ShareAction() {
                @Override
                public void perform() {
                    buildShareText();
                }
            }, new BaseFragment.ShareAction() {
                @Override
                public void perform() {
                    hideForCapture();
                }
            });
        }

        /**
         * Saves the scroll view's fillViewport and the visibility of the reminder toggle and the
         * next-programs block. The start listener hides both blocks and turns off the fill for the
         * capture, and the completion listener puts all three back.
         */
        private void hideForCapture() {
            final boolean fillViewport = ((ScrollView) viewFinder.findView(R.id.coreViewGroupRoot).getParent()).isFillViewport();

            // The visibilities are stored in an array so the anonymous listeners can read the
            // values saved before the capture.
            final int[] visibilities = {
                    viewFinder.findView(R.id.imageView3).getVisibility(),
                    viewFinder.findView(R.id.viewGroup2).getVisibility()
            };

            getShareHelper().shareScreen(
                    new ShareBuilder.StartListener() {
                        @Override
                        public void onStart(Object sender, ShareBuilder.StartEvent event) {
                            ((ScrollView) event.state.findView(R.id.coreViewGroupRoot).getParent()).setFillViewport(false);
                            event.state.findView(R.id.imageView3).setVisibility(View.GONE);
                            event.state.findView(R.id.viewGroup2).setVisibility(View.GONE);
                        }
                    },
                    new ShareBuilder.CompletionListener() {
                        @Override
                        public void onCompletion(Object sender, ShareBuilder.CompletionEvent event) {
                            ((ScrollView) event.state.findView(R.id.coreViewGroupRoot).getParent()).setFillViewport(fillViewport);
                            event.state.findView(R.id.imageView3).setVisibility(visibilities[0]);
                            event.state.findView(R.id.viewGroup2).setVisibility(visibilities[1]);
                        }
                    }
            );
        }

        /**
         * Builds the share text: the national title, the original title in parentheses when longer
         * than 2 characters, and a " - " line of category, length, year and country where present.
         * It then adds description, direction and cast sections when each is longer than 3
         * characters. For example, category "Drama" and year 2010 alone give the line "Drama -
         * 2010".
         */
        private void buildShareText() {

            StringBuilder builder = new StringBuilder();
            Record program = getDetailRecord();

            List<String> details = new ArrayList<>();

            if(program.getField("gender").toString().length() > 2) {
                details.add(program.getField("gender").toString());
            }

            if(program.getField("length").asInt() > 0) {
                details.add(getResources().getString(R.string.length_mins, program.getField("length").asInt()));
            }

            if(program.getField("year").asInt() > 0) {
                details.add(program.getField("year").toString());
            }

            // This reads the record's "country" field directly, not the shortened two-country text
            // built by getCountries.
            if(program.getField("country").toString().length() > 2) {
                details.add(program.getField("country").toString());
            }

            builder.append(program.getField("titleNational").toString());

            if(program.getField("titleOriginal").toString().length() > 2) {
                builder.append("\n");
                builder.append("(").append(program.getField("titleOriginal").toString()).append(")");
            }

            if(details.size() > 0) {
                builder.append("\n").append(TextUtils.join(" - ", details));
            }

            if(program.getField("description").toString().length() > 3) {
                builder.append("\n").append("\n").append(getResources().getString(R.string.description));
                builder.append("\n").append(program.getField("description").toString());
            }

            if(program.getField("direction").toString().length() > 3) {
                builder.append("\n").append("\n").append(getResources().getString(R.string.direction));
                builder.append("\n").append(program.getField("direction").toString());
            }

            if(program.getField("cast").toString().length() > 3) {
                builder.append("\n").append("\n").append(getResources().getString(R.string.cast));
                builder.append("\n").append(program.getField("cast").toString());
            }

            getShareHelper().shareText(builder.toString(), R.string.program_share_subject);
        }

        /**
         * ReminderToggler's constructor loads the grid row at once and throws AppException if it
         * is missing. onReminderClick catches that case, but the next-program rows do not.
         */
        private void toggleReminder(final int gridId, final ImageView icon) {
            new ReminderToggler(gridId, icon).toggle();
        }

        /**
         * Finds later airings of the same program: same title and category, start after the
         * device's current second, earliest first, one page of 10. The current grid row is dropped
         * from the result, so the list holds 9 or 10 entries. When the detail record has id 0, the
         * list is left empty.
         */
        private void loadNextPrograms() {

            if(getDetailRecord().getField("id").asInt() == 0) {
                setNextPrograms(new ArrayList<ItemRow>());
                return;
            }

            GridVO criteria = getGrid();

            QueryBuilder query = new QueryBuilder();

            query.addCondition(new Column("title", criteria.getField("title")));
            query.addConjunction(QueryBuilder.Conjunction.AND);
            query.addCondition(new Column("gender", criteria.getField("gender")));
            query.addConjunction(QueryBuilder.Conjunction.AND);
            // currentTimeSeconds is device time without the server clock offset, while the display
            // code adds that offset.
            Column column = new Column("timeBegin", getTimeHelper().currentTimeSeconds());
            column.setOperator(Column.Operator.GREATER_THAN);
            query.addCondition(column);

            BusinessDelegate businessDelegate = new GridBD(new GridVO());
            OrderBy order = new OrderBy();
            order.orderBy("timeBegin", OrderBy.Direction.ASC);

            int limit = 10;
            int page = 1;

            List<ItemRow> rows = new ArrayList<>();

            for(Record row : businessDelegate.query(query, order, limit, page).getRows()) {

                if(row.getField("id").asInt() != getGrid().getField("id").asInt()) {
                    ItemRow item = new ItemRow();
                    item.putAllValues(row);
                    rows.add(item);
                }
            }

            setNextPrograms(rows);
        }

        /**
         * Loads the grid row by id and throws AppException when it does not exist. It returns
         * this, so callers can chain loadDetail.
         */
        public ProgramView loadGrid(int gridId) {

            GridVO criteria = new GridVO();
            criteria.putValue("id", gridId);

            BusinessDelegate businessDelegate = new GridBD(criteria);

            if(!businessDelegate.load()) throw new AppException();

            setGrid((GridVO) businessDelegate.resolveCriteria());

            return this;
        }

        private void setDownloader(ServerConnector.ProgramDownloader downloader) {
            this.downloader = downloader;
        }

        private ServerConnector.ProgramDownloader getDownloader() {
            return downloader;
        }

        private ChannelVO getChannel() {
            return channel;
        }

        /**
         * Keeps at most the first two countries of the comma list. For example "A, B, C" becomes
         * "A, B". The split expects ", " exactly, so entries joined by a bare comma stay as one.
         */
        private String getCountries() {

            String[] countries = getDownloader().getProgramData().evaluate("country").split(", ");

            List<String> list = new ArrayList<>();

            for(String c : countries) {
                list.add(c);
                if(list.size() >= 2) break;
            }

            return TextUtils.join(", ", list);
        }

        /*
                [Getsetters]
        */
        private void setChannel(ChannelVO channel) {
            this.channel = channel;
        }

        private void setGrid(GridVO grid) {
            this.grid = grid;
        }

        private GridVO getGrid() {
            return grid;
        }

        private void setNextPrograms(List<ItemRow> nextPrograms) {
            this.nextPrograms = nextPrograms;
        }

        private List<ItemRow> getNextPrograms() {
            return nextPrograms;
        }

        private Record getDetailRecord() {
            return detailRecord;
        }

        private void setDetailRecord(Record detailRecord) {
            this.detailRecord = detailRecord;
        }

        private AsyncLoader getLoader() {
            return loader;
        }

        private void setLoader(AsyncLoader loader) {
            this.loader = loader;
        }

        /*
                [Members]
        */
        private GridVO grid;
        /**
         * The channel of the current grid row. loadDetail sets it, and bindDetails and
         * bindNextPrograms read it.
         */
        private ChannelVO channel;
        /**
         * The program record built by the downloader. prepareDetail adjusts it, and loadDetail may
         * add "bitmap".
         */
        private Record detailRecord;
        /**
         * Kept after loading, because setRatingBadge, getCountries and refreshProgramData read it
         * after show.
         */
        private ServerConnector.ProgramDownloader downloader;
        /**
         * The later airings from loadNextPrograms. bindNextPrograms reads this list and hides its
         * block when the list is empty.
         */
        private List<ItemRow> nextPrograms;
        /**
         * Non-null only while loadDetail's loader is running, which is how loadDetail refuses to
         * start a second load.
         */
        private AsyncLoader loader;

        /*
                [Inner Types]
         */
        class ReminderToggler {

            /**
             * Loads the grid row by id when the toggler is created and keeps it with the icon to
             * update. A missing row throws AppException from the constructor.
             */
            public ReminderToggler(final int gridId, final ImageView icon) {
                GridVO query = new GridVO();
                query.putValue("id", gridId);

                BusinessDelegate businessDelegate = new GridBD(query);

                if(!businessDelegate.load()) throw new AppException();

                setGrid((GridVO) businessDelegate.resolveCriteria());
                setIcon(icon);
            }

            /**
             * Flips the row's reminder flag in the database during the loader step, after a
             * network check. On success it updates the icon, shows a toast, recounts the reminders
             * and tells the server on a new thread. On failure only an error toast is shown and
             * the flag is left as it was.
             */
            protected void toggle() {
                AsyncLoader loader = new AsyncLoader();

                loader.setSuccessListener(new AsyncLoader.SuccessListener() {
                    @Override
                    public void onSuccess(final Object sender, AsyncLoader.SuccessEvent event) {
                        getProgressDialog().show();
                    }
                });

                loader.setProgressListener(new AsyncLoader.ProgressListener() {
                    @Override public void onProgress(final Object sender, AsyncLoader.ProgressEvent event) {

                        if(!new NetworkChecker().isConnected()) throw new AppException(R.string.errorInternetNotFounded);

                        GridVO grid = (GridVO) event.getInitialView().getField("grid").asObject();
                        // For example, a reminder flag of 1 is stored as 0 and 0 as 1. The same
                        // GridVO object is updated and returned.
                        grid.putValue("reminder", !grid.getField("reminder").asBoolean() ? 1 : 0);

                        new GridBD(grid).update();

                        ItemRow result = new ItemRow();

                        result.putValue("grid", grid);
                        event.setView(result);
                    }
                });

                loader.setResultListener(new AsyncLoader.ResultListener() {
                    @Override public void onResult(final Object sender, AsyncLoader.LoaderResult result) {
                        getProgressDialog().dismiss();

                        if (result.hasException()) {
                            createToaster().showError(result.getException().getMessage());
                            return;
                        }

                        setGrid((GridVO) result.getView().getField("grid").asObject());

                        getIcon().setImageResource(getGrid().getField("reminder").asBoolean() ? R.drawable.ic_reminder_off : R.drawable.ic_reminder_add);
                        createToaster().showMessage(getGrid().getField("reminder").asBoolean() ? R.string.reminder_on : R.string.reminder_off);
                        getTimeHelper().updateReminderCount();

                        syncReminder();
                    }
                });

                ItemRow initial = new ItemRow();
                initial.putValue("grid", getGrid());

                loader.setInitialView(initial);

                loader.execute();
            }

            /**
             * Sends the new state to the server on a new thread. A failed removal is only printed.
             * A failed addition is undone on the main thread: the flag is flipped back and written
             * to the database, and an error notification is shown. The icon and the reminder count
             * are not updated by that undo.
             */
            private void syncReminder() {

                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        boolean isRemove = false;

                        try {
                            // isRemove is set before the remove call, so the catch can tell a
                            // failed removal from a failed addition.
                            if (!getGrid().getField("reminder").asBoolean()) {
                                isRemove = true;
                                new ServerConnector.ReminderPusher().removeReminder(getGrid());
                            } else {
                                new ServerConnector.ReminderPusher().addReminder(getGrid());
                            }
                        } catch (final Exception e) {
                            if (isRemove) {
                                e.printStackTrace();
                                return;
                            }

                            // Reverts the local reminder when it could not be registered
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // Flips the flag back, for example from 1 to 0 after a failed
                                    // addition, and saves the row.
                                    getGrid().putValue("reminder", !getGrid().getField("reminder").asBoolean() ? 1 : 0);

                                    new GridBD(getGrid()).update();

                                    // Mensagem de erro
                                    getNotification()
                                            .setTitle(getResources().getString(R.string.errorReminderNotDone), e.getMessage())
                                            .setBigText(e.getMessage())
                                            .setSmallIcon(R.drawable.ic_notify)
                                            .setWhen()
                                            .setColor(Color.parseColor("#01579B"))
                                            .setLight(Notification.LightPicker.LightColor.fromCode(getPreferences().getPreference("settingsReminderLightCode").getInt()))
                                            .setSound(getPreferences().getPreference("settingsReminderToneUri").toString())
                                            .setVibrate(Notification.VibratePicker.VibrateMode.fromCode(getPreferences().getPreference("settingsReminderVibrateCode").getInt()))
                                            .show();
                                }
                            });
                        }
                    }
                }).start();
            }

            private GridVO getGrid() {
                return gridItem;
            }

            private void setGrid(GridVO gridItem) {
                this.gridItem = gridItem;
            }

            private ImageView getIcon() {
                return icon;
            }

            private void setIcon(ImageView icon) {
                this.icon = icon;
            }

            private ImageView icon;
            private GridVO gridItem;
        }

    }

    /**
     * Time, search and storage helpers shared by every screen. All time values are in seconds
     * since the epoch, and the display methods add ServerClock's seconds before formatting.
     */
    protected class ProgramTimeHelper {

        /**
         * Sets the search hint by the current screen's name: channelView gets the channel tip and
         * any other screen the grid tip. Every text change runs searchGrids with the given channel
         * id. Submitting returns false, leaving the submit to the search view's own handling.
         */
        private void bindSearchView(final int channelId) {

            SearchMenu menu = getScreen().getSearchMenu();
            menu.setResourceId(R.id.core_action_search);

            SearchView searchView = menu.getSearchView();
            searchView.setQueryHint(
                    getScreen()
                            .getResources()
                            .getString(
                                    Profile.getInstance()
                                            .getCurrentScreen()
                                            .getName()
                                            .equalsIgnoreCase("channelView") ? R.string.channel_search_tip
                                            : R.string.grid_search_tip));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextChange(String newText) {
                    searchGrids(newText, channelId);
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }
            });
        }

        /**
         * Posts the same binding at 250, 500 and 1000 ms. Each attempt that succeeds installs the
         * listener again, and attempts that throw are dropped.
         */
        private void scheduleSearchBinding(final int channelId) {
            // The search view may not exist yet, so binding is retried a few times
            Runnable binding = new Runnable() {
                @Override
                public void run() {
                    try {
                        bindSearchView(channelId);
                    } catch (Exception e) {
                    }
                }
            };
            new Handler().postDelayed(binding, 250L);
            new Handler().postDelayed(binding, 500L);
            new Handler().postDelayed(binding, 1000L);
        }

        /**
         * Looks up suggestions for the query, limited to the channel when channelId is above 0 and
         * capped at search_list_limit rows. The query and channel id travel in the initial view.
         * setRunInBackground(false) keeps the lookup off a background thread.
         */
        private void searchGrids(String query, int channelId) {
            AsyncLoader loader = new AsyncLoader();

            loader.setProgressListener(new AsyncLoader.ProgressListener() {
                @Override
                public void onProgress(final Object sender, AsyncLoader.ProgressEvent event) {
                    Cursor cursor = new SearchSuggestionBD(new SearchSuggestionVO()).querySuggestions(
                            event.getInitialView().getField("query").toString(),
                            event.getInitialView().getField("channelId").asInt(), getResources().getInteger(R.integer.search_list_limit));
                    ItemRow suggestions = new ItemRow();
                    suggestions.putValue("cursor", cursor);
                    event.setView(suggestions);
                }
            });

            loader.setResultListener(new AsyncLoader.ResultListener() {
                @Override
                public void onResult(final Object sender, AsyncLoader.LoaderResult result) {
                    if (result.hasException()) {
                        result.getException().printStackTrace();
                        return;
                    }

                    // The channel id is read back from the initial view, so the click handlers get
                    // the id the search was started with.
                    showSuggestions(result.getInitialView().getField("channelId").asInt(), (Cursor) result.getView().getField("cursor").asObject());
                }
            });

            ItemRow initialView = new ItemRow();
            initialView.putValue("query", query);
            initialView.putValue("channelId", channelId);
            loader.setInitialView(initialView);

            loader.setRunInBackground(false);
            loader.setCatchExceptions(true);
            loader.execute();
        }

        /**
         * Puts the suggestion cursor on the search view and refreshes it 200 ms later. A grid
         * suggestion opens the next airing of that program; any other suggestion opens the channel
         * whose id is the suggestion's itemId. The search collapses after a click.
         */
        private void showSuggestions(final int channelId, Cursor cursor) {

            if(cursor == null) return;

            final CursorListAdapter adapter = new CursorListAdapter(null, cursor);
            adapter.configure(R.layout.compone_search_list_item, new CursorListAdapter.BindViewListener() {
                @Override
                public void onBindView(final Object sender, final CursorListAdapter.BindViewContext context) {

                    try{
                        context.holder.findTextView(R.id.textView1).setText(context.getRow().getField("title").toString());
                        context.holder.findTextView(R.id.textView2).setText(context.getRow().getField("description").toString());

                        context.getView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // For grid suggestions, itemId is replaced by findNextGridId's
                                // result before navigating. When no later airing exists, it stays
                                // the same id.
                                if(context.getRow().getField("areaId").asInt() == SearchSuggestionVO.Area.GRID.getValue()) {
                                    context.getRow().putValue("itemId", findNextGridId(context.getRow().getField("itemId").asInt(), channelId));
                                    getChannelView().resetSelection();
                                    Profile.getInstance().navigateTo("programView", context.getRow().getField("itemId").asInt());
                                }
                                else {
                                    getChannelView().resetSelection();
                                    Profile.getInstance().navigateTo("channelView", context.getRow().getField("itemId").asInt());
                                }
                                getScreen().getSearchMenu().collapseSearch();
                            }
                        });
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            getScreen().getSearchMenu().getSearchView().setSuggestionsAdapter(adapter);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            }, 200L);
        }

        /**
         * Finds the earliest airing that starts after now with the same title and category as the
         * given grid row, limited to the channel when channelId is above 0. For example, a past
         * airing with a repeat tomorrow yields the repeat's id. With no match the original id is
         * returned, and a missing grid row throws AppException.
         */
        private int findNextGridId(final int gridId, final int channelId) {

            GridVO grid = new GridVO();
            grid.putValue("id", gridId);
            BusinessDelegate delegate = new GridBD(grid);

            if(!delegate.load()) throw new AppException();

            QueryBuilder query = new QueryBuilder();

            Column title = delegate.resolveCriteria().getField("title");
            query.addCondition(new Column("title", title));
            query.addConjunction(QueryBuilder.Conjunction.AND);
            Column gender = delegate.resolveCriteria().getField("gender");
            query.addCondition(new Column("gender", gender));
            query.addConjunction(QueryBuilder.Conjunction.AND);
            Integer now = getTimeHelper().currentTimeSeconds();
            Column timeBegin = new Column("timeBegin", now);
            timeBegin.setOperator(Column.Operator.GREATER_THAN);
            query.addCondition(timeBegin);

            if(channelId > 0) {
                query.addConjunction(QueryBuilder.Conjunction.AND);
                query.addCondition(new Column("channelId", channelId));
            }

            grid = new GridVO();
            delegate = new GridBD(grid);

            OrderBy order = new OrderBy();
            order.orderBy("timeBegin", OrderBy.Direction.ASC);

            Record[] finalRecords = delegate.query(query, order, 1, 1).getRows();

            if(finalRecords.length == 0) return gridId;

            return finalRecords[0].getField("id").asInt();
        }

        /**
         * Device time in whole seconds, without the server clock offset.
         */
        public int currentTimeSeconds() {
            return (int) Math.floor(Calendar.getInstance().getTimeInMillis() / 1000L);
        }

        /**
         * Builds "Today", "Tomorrow" or a weekday name, then the day and month as two digits each,
         * then the time in the time_format resource. Today and tomorrow are matched by day of
         * month and month only. Weekday names come from day_of_week at index DAY_OF_WEEK - 1, so
         * Sunday (1) uses index 0.
         */
        public String formatDayLabel(int utc) {

            utc += ServerClock.getInstance().getSeconds();

            /* Hoje */
            Calendar now = Calendar.getInstance();
            int nowDay = now.get(Calendar.DAY_OF_MONTH);
            int nowMonth = now.get(Calendar.MONTH);

            /* Amanha */
            now.setTimeInMillis(now.getTimeInMillis() + (24 * 60 * 60 * 1000));
            // Calendar.DATE and DAY_OF_MONTH are the same field, so nextDay compares directly with
            // the landmark's day of month.
            int nextDay = now.get(Calendar.DATE);
            int nextMonth = now.get(Calendar.MONTH);

            /* Volta para "hoje" */
            now.setTimeInMillis(now.getTimeInMillis() - (24 * 60 * 60 * 1000));

            /* Landmark */
            Calendar landmark = Calendar.getInstance();
            // The seconds are widened to long by the 1000L factor before multiplying, so large
            // values do not overflow int.
            landmark.setTimeInMillis(utc * 1000L);

            boolean isToday = nowDay == landmark.get(Calendar.DAY_OF_MONTH) && nowMonth == landmark.get(Calendar.MONTH);
            boolean isNext = nextDay == landmark.get(Calendar.DAY_OF_MONTH) && nextMonth == landmark.get(Calendar.MONTH);

            StringBuilder builder = new StringBuilder();

            if (isToday) {
                builder.append(getResources().getString(R.string.today));
            } else if (isNext) {
                builder.append(getResources().getString(R.string.tomorrow));
            } else {
                builder.append(getResources().getStringArray(R.array.day_of_week)[landmark.get(Calendar.DAY_OF_WEEK) - 1]);
            }

            // MONTH is zero-based, so 1 is added. For example, March 5 prints "05/03".
            builder.append(String.format(Locale.getDefault(), ", %02d/%02d \u00e0s ", landmark.get(Calendar.DAY_OF_MONTH), landmark.get(Calendar.MONTH) + 1));
            builder.append(String.format(Locale.getDefault(), getResources().getString(R.string.time_format), landmark.get(Calendar.HOUR_OF_DAY), landmark.get(Calendar.MINUTE)));

            return builder.toString();
        }

        /**
         * Shifts by the server clock and formats hour and minute with time_format. It reuses the
         * helper's single Calendar instead of creating a new one.
         */
        public String formatTime(int utc) {

            utc += ServerClock.getInstance().getSeconds();

            getCalendar().setTimeInMillis(utc * 1000L);

            return getResources().getString(R.string.time_format, getCalendar().get(Calendar.HOUR_OF_DAY), getCalendar().get(Calendar.MINUTE));
        }

        /**
         * Shows only the time when the day of month equals today or today minus one. Any other day
         * gets date and time through time_date_format. For example, with today the 10th, a program
         * on the 9th or 10th shows "21:00", while one on the 12th also shows its date.
         */
        public String formatDateTime(int utc) {

            utc += ServerClock.getInstance().getSeconds();

            getCalendar().setTimeInMillis(utc * 1000L);

            Calendar now = Calendar.getInstance();

            if (getCalendar().get(Calendar.DAY_OF_MONTH) != now.get(Calendar.DAY_OF_MONTH)
                    && getCalendar().get(Calendar.DAY_OF_MONTH) != now.get(Calendar.DAY_OF_MONTH) - 1) {
                return getResources().getString(
                        R.string.time_date_format,
                        getCalendar().get(Calendar.DAY_OF_MONTH),
                        getCalendar().get(Calendar.MONTH) + 1,
                        getCalendar().get(Calendar.HOUR_OF_DAY),
                        getCalendar().get(Calendar.MINUTE));
            } else {
                return getResources().getString(R.string.time_format, getCalendar().get(Calendar.HOUR_OF_DAY), getCalendar().get(Calendar.MINUTE));
            }
        }

        /**
         * The start is shifted by the server clock and then compared with the device's current
         * time in milliseconds.
         */
        public boolean isFuture(int timeBegin) {
            timeBegin += ServerClock.getInstance().getSeconds();

            getCalendar().setTimeInMillis(timeBegin * 1000L);

            return getCalendar().getTimeInMillis() > Calendar.getInstance().getTimeInMillis();
        }

        /**
         * Stores the number of grid rows with reminder 1 in the "totalReminder" preference. It
         * runs after every change to a reminder in this fragment.
         */
        public void updateReminderCount() {
            // Carrega o total de reminders
            GridVO grid = new GridVO();
            grid.putValue("reminder", 1);
            getPreferences().put("totalReminder", new GridBD(grid).count());
        }

        /**
         * Sizes the bar to the program's length and fills it with the elapsed part, both shifted
         * by the server clock. For example, begin 1000, end 4600 and now 2800 give max 3600 and
         * progress 1800. The bar is hidden when the program has not started.
         */
        public void updateProgress(ProgressBar progress, int timeBegin, int timeEnd) {
            int now = (int) Math.floor(Calendar.getInstance().getTimeInMillis() / 1000);
            timeBegin += ServerClock.getInstance().getSeconds();
            timeEnd += ServerClock.getInstance().getSeconds();
            progress.setMax(timeEnd - timeBegin);
            progress.setProgress(now - timeBegin);
            progress.setVisibility(timeBegin > now ? View.GONE : View.VISIBLE);
        }

        /*
                [Getsetters]
        */
        private Calendar getCalendar() {
            // One Calendar is created on first use and reused by formatTime, formatDateTime and
            // isFuture.
            if (calendar == null) {
                calendar = Calendar.getInstance();
            }
            return calendar;
        }

        /**
         * Created on first use. Its file is opened again on every call, so the store keeps no
         * state of its own.
         */
        protected FavoriteStore getFavoriteStore() {
            if(favoriteStore == null) {
                favoriteStore = new FavoriteStore();
            }
            return favoriteStore;
        }

        /**
         * Stores scroll positions by screen name. save and restore are called from each screen's
         * callback and show, and clear or remove run before moving between screens.
         */
        protected app.errors.ScrollStateStore getScrollStore() {
            if(scrollStore == null) {
                scrollStore = new app.errors.ScrollStateStore();
            }
            return scrollStore;
        }

        /*
                [Members]
         */
        private Calendar calendar;
        /**
         * The store behind the "gridView", "gridProgramView" and "channelView" keys. It lives as
         * long as this helper does.
         */
        private app.errors.ScrollStateStore scrollStore;
        private FavoriteStore favoriteStore;

        /*
                [Inner Classes]
        */
        class FavoriteStore {

            /**
             * Returns favoriteChannelList.csv in the app's files folder, creating the folder and
             * an empty file when missing. A failure to create the file is printed and the File is
             * returned anyway.
             */
            private File getFavoriteFile() {
                File file = new File(StorageDirs.getFilesDir(), "favoriteChannelList.csv");
                file.getParentFile().mkdirs();

                if(!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                return file;
            }

            /**
             * Reconciles the favorite flag in the channel table with the favorites file, by count
             * only. Equal counts are taken as in sync. More flagged channels rewrite the file from
             * the table; more file entries rewrite the table from the file. Returns the resulting
             * count. Example: three flagged channels and a file holding "AAA,BBB" rewrite the file
             * and return 3.
             */
            protected int syncFavorites() {
                int localCount = 0, fileCount = 0;

                ChannelVO checkItem = new ChannelVO();
                checkItem.putValue("isFavorite", 1);
                localCount = new ChannelBD(checkItem).count();

                byte[] bytes = FileUtils.readBytes(getFavoriteFile());
                String fileContent = new String(bytes);

                // Contents shorter than 3 characters count as no favorites. Otherwise the count is
                // the number of comma-separated entries; for example, "AAA,BBB" counts as 2.
                if(fileContent.length() < 3) {
                    fileCount = 0;
                }
                else {
                    fileCount = fileContent.split(",").length;
                }

                if(localCount == fileCount) {
                    return localCount;
                }

                if(localCount > fileCount) {
                    localCount = writeFavoriteFile();
                }
                else {
                    localCount = readFavoriteFile();
                }

                return localCount;
            }

            /**
             * Writes the acronyms of every flagged channel as one comma-separated line, replacing
             * the file's contents, and returns how many were written. With no flagged channels an
             * empty line is written, which syncFavorites later reads as 0.
             */
            protected int writeFavoriteFile() {
                List<String> acronyms = new ArrayList<>();
                ChannelVO query = new ChannelVO();
                query.putValue("isFavorite", 1);

                BusinessDelegate delegate = new ChannelBD(query);
                Record[] results = delegate.getRecords();

                for(Record channel : results) {
                    acronyms.add(channel.getField("acronym").toString());
                }

                // The bytes are written with the platform charset, and syncFavorites and
                // readFavoriteFile read them back with it.
                FileUtils.writeBytes(TextUtils.join(",", acronyms).getBytes(), getFavoriteFile());

                return acronyms.size();
            }

            /**
             * Rebuilds the favorite flags from the file and returns the number of entries in the
             * file. Contents shorter than 3 characters are read as no favorites, and the table is
             * then left untouched with 0 returned.
             */
            protected int readFavoriteFile() {
                byte[] bytes = FileUtils.readBytes(getFavoriteFile());
                String fileContent = new String(bytes);

                if(fileContent.length() < 3) {
                    return 0;
                }

                ChannelVO staleItem = new ChannelVO();
                staleItem.putValue("isFavorite", 0);
                BusinessDelegate delegate = new ChannelBD(staleItem);
                // The reset runs before the per-acronym updates, so that only the acronyms listed
                // in the file are flagged afterwards.
                delegate.updateWhere(new ChannelVO());

                String[] acronyms = fileContent.split(",");

                for(String acronym : acronyms) {
                    ChannelVO channelVO = new ChannelVO();
                    channelVO.putValue("isFavorite", 1);
                    delegate = new ChannelBD(channelVO);
                    ChannelVO criteria = new ChannelVO();

                    criteria.putValue("acronym", acronym);
                    delegate.updateWhere(criteria);
                }

                // This is the count of entries in the file, including any acronym that matched no
                // channel.
                return acronyms.length;
            }
        }

    }

    protected class SettingsView {

        /**
         * Shows the settings list. It loads the working time offset from timeOffsetUnitCustom, and
         * the back action returns. The screen callback starts a loader that clears the logo cache,
         * updates the notification channel and registers the device with the server.
         */
        protected void show() {

            setLayout(R.layout.displa_settings);

            SearchMenu menu = getSearchMenu();
            menu.hideAll();
            menu.invalidateMenu();

            ActionBarHelper actionBar = getActionBar();
            actionBar.setHomeAsUp(true);
            actionBar.setTitleResource(R.string.coreActionSettings);

            setListener(new BaseScreen.AttachListener() {
                @Override
                public void onAttach(Object state) {
                    Profile.getInstance().goBack();
                }
            });

            setTimeOffset(getPreferences().getPreference("timeOffsetUnitCustom").getInt());

            setCallback(new BaseScreen.Callback() {
                @Override
                public void onResult(Object state) {
                    AsyncLoader loader = new AsyncLoader();

                    loader.setProgressListener(new AsyncLoader.ProgressListener() {
                        @Override
                        public void onProgress(Object sender, AsyncLoader.ProgressEvent event) {
                            new ChannelVO().clearLogoCache();
                            getNotificationHandler().updateNotificationChannel();
                            new ServerConnector.ReminderPusher().registerDevice();
                        }
                    });

                    loader.execute();
                }
            });

            showList();
        }

        /**
         * Builds each settings row by its "type": 0 is a header, 1 is title and description, and 2
         * is a checkbox bound to the preference named in "field". A row with an "action" gets it
         * as its click listener. Any old click listener is removed first, so rows without an
         * action are not clickable.
         */
        private void showList() {
            ListAdapter adapter = new ListAdapter(R.id.listView1);
            adapter.setItems(buildItems());

            adapter.setViewProvider(new ViewProvider() {
                @Override public View createView(Object sender, final ListItemContext context) {
                    switch (context.getRow().getField("type").asInt()) {
                        case 0:
                            context.setView(getActivity().getLayoutInflater().inflate(R.layout.compone_settings_header_item, null));
                            context.holder.findTextView(R.id.textView1).setText(context.getRow().getField("title").toString());
                            break;
                        case 1:
                            context.setView(getActivity().getLayoutInflater().inflate(R.layout.compone_settings_item, null));
                            context.holder.findTextView(R.id.textView1).setText(context.getRow().getField("title").toString());
                            context.holder.findTextView(R.id.textView2).setText(context.getRow().getField("description").toString());
                            break;
                        case 2:
                            context.setView(getActivity().getLayoutInflater().inflate(R.layout.compone_settings_checkbox_item, null));
                            context.holder.findTextView(R.id.textView1).setText(context.getRow().getField("title").toString());
                            context.holder.findTextView(R.id.textView2).setText(context.getRow().getField("description").toString());
                            context.holder.findView(R.id.viewGroup1).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    context.holder.findCheckBox(R.id.checkBox1).setChecked(!context.holder.findCheckBox(R.id.checkBox1).isChecked());
                                }
                            });
                            // The checked-change listener is removed before the checkbox is set
                            // from the preference, so restoring the state does not write it back.
                            context.holder.findCheckBox(R.id.checkBox1).setOnCheckedChangeListener(null);
                            context.holder.findCheckBox(R.id.checkBox1).setChecked(getPreferences().getPreference(context.getRow().getField("field").toString()).getBoolean());
                            context.holder.findCheckBox(R.id.checkBox1).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                                    getPreferences().put(context.getRow().getField("field").toString(), isChecked);
                                }
                            });
                            break;
                    }

                    context.getView().setOnClickListener(null);

                    if(context.getRow().hasValues("action")) {
                        context.getView().setOnClickListener((View.OnClickListener) context.getRow().getField("action").getValue());
                    }

                    return context.getView();
                }
            });

            adapter.attachAdapter();
        }

        /**
         * Lists the settings in three sections. Subscription appears only when SKU details exist.
         * Interface covers night mode, operator, custom numbers, list mode, next programs and time
         * zone. Reminders covers the future reminder, past reminders and, from Android O on, tone,
         * light and vibration. Titles and descriptions given as resource ids are resolved to
         * strings at the end.
         */
        private List<ItemRow> buildItems() {
            boolean showNotificationSection = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

            List<ItemRow> items = new ArrayList<>();

            /*
                    Assinatura
            */
            final SubscriptionManager subscriptionManager = SubscriptionManager.getInstance();

            if(subscriptionManager.hasSkuDetails()) {
                final boolean subscriptionActive = subscriptionManager.isActive();

                /*
                        Header
                */
                ItemRow header = new ItemRow();
                header.putValue("type", 0);
                header.putValue("title", R.string.coreSubscriptionSettingsHeader);
                items.add(header);

                String purchaseDate;

                // The purchase date is printed as day/month/year, for example "05/03/2024" style,
                // and only while the subscription is active. Otherwise it is an empty string.
                if(subscriptionActive && subscriptionManager.getPurchase() != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(subscriptionManager.getPurchase().getTime());
                    purchaseDate = String.format(Locale.getDefault(), "%02d/%02d/%d",
                            calendar.get(Calendar.DAY_OF_MONTH),
                            calendar.get(Calendar.MONTH) + 1,
                            calendar.get(Calendar.YEAR));
                } else {
                    purchaseDate = "";
                }

                ItemRow subscription = new ItemRow();
                subscription.putValue("type", 1);
                subscription.putValue("title", subscriptionActive ? R.string.coreSubscriptionSettingsOn : R.string.coreSubscriptionSettingsOff);
                subscription.putValue("description", subscriptionActive ?
                        getResources().getString(R.string.coreSubscriptionSettingsOnDescription, purchaseDate) :
                        getResources().getString(R.string.coreSubscriptionSettingsOffDescription, subscriptionManager.getSkuDetails().getPrice()));
                subscription.putValue("action", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An active subscription ignores the click. An inactive one opens the
                        // agreement dialog, whose Continue button starts the purchase flow.
                        if(subscriptionActive) return;
                        showSubscriptionAgreement();
                    }
                });
                items.add(subscription);
            }

            /*
                    Interface
            */
            ItemRow uiHeader = new ItemRow();
            uiHeader.putValue("type", 0);
            uiHeader.putValue("title", R.string.settings_ui_title);
            items.add(uiHeader);

            ItemRow nightMode = new ItemRow();
            nightMode.putValue("type", 1);
            nightMode.putValue("title", R.string.coreNightMode);
            nightMode.putValue("description", new NightMode().restoreNightMode());
            nightMode.putValue("action", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new NightMode().showNightModeDialog();
                }
            });
            items.add(nightMode);

            ItemRow operator = new ItemRow();
            operator.putValue("type", 1);
            operator.putValue("title", R.string.settings_operator_name);
            // The description is the title of the operator whose id is stored in settingsOperator,
            // as returned by findOperatorById.
            operator.putValue("description",
                    new ServerConnector.ChannelSync().findOperatorById(getPreferences().getPreference("settingsOperator").getInt())
                            .getField("title")
                            .toString());
            operator.putValue("action", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickOperator();
                }
            });
            items.add(operator);

            // With settingsOperator 99, a row for the custom channel numbers is added. Its
            // description shows how many entries the custom file holds, or 0 when the file does
            // not exist.
            if (getPreferences().getPreference("settingsOperator").getInt() == 99) {
                int length = ChannelStorage.channelCustomFile.exists() ? new JsonDocument(ChannelStorage.channelCustomFile).getLength() : 0;
                ItemRow custom = new ItemRow();
                custom.putValue("type", 1);
                custom.putValue("title", R.string.settings_operator_custom_title);
                custom.putValue("description", getResources().getString(R.string.settings_operator_custom_description, length));
                custom.putValue("action", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Profile.getInstance().navigate("operatorCustomView");
                    }
                });
                items.add(custom);
            }

            ItemRow listMode = new ItemRow();
            listMode.putValue("type", 1);
            listMode.putValue("title", R.string.settings_list_gender);
            // settingsListMode is used directly as an index into list_gender_mode, so the stored
            // value must stay inside that array. pickListMode only stores indices of it.
            listMode.putValue("description", getResources().getStringArray(R.array.list_gender_mode)[getPreferences().getPreference("settingsListMode").getInt()]);
            listMode.putValue("action", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickListMode();
                }
            });
            items.add(listMode);

            ItemRow nextProgram = new ItemRow();
            nextProgram.putValue("type", 1);
            nextProgram.putValue("title", R.string.settings_next_program);
            // Shows the stored count, which pickNextProgram limits to 1 to 5.
            nextProgram.putValue("description", String.valueOf(getPreferences().getPreference("settingsTotalNextProgram").getInt()));
            nextProgram.putValue("action", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickNextProgram();
                }
            });
            items.add(nextProgram);

            ItemRow timeZone = new ItemRow();
            timeZone.putValue("type", 1);
            timeZone.putValue("title", R.string.settings_timezone);
            timeZone.putValue("description", timeZoneLabel());
            timeZone.putValue("action", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickTimeZone();
                }
            });
            items.add(timeZone);

            /*
                    Lembrete
            */
            ItemRow reminderHeader = new ItemRow();
            reminderHeader.putValue("type", 0);
            reminderHeader.putValue("title", R.string.settings_reminder_title);
            items.add(reminderHeader);

            ItemRow future = new ItemRow();
            future.putValue("type", 1);
            future.putValue("title", R.string.settings_reminder_future);
            future.putValue("description", reminderFutureLabel());
            future.putValue("action", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickFuture();
                }
            });
            items.add(future);

            ItemRow past = new ItemRow();
            past.putValue("type", 2);
            past.putValue("title", R.string.settings_reminder_past);
            past.putValue("description", R.string.settings_reminder_past_description);
            // showList reads the checkbox state from the preference named in "field". The "value"
            // stored here is not read there.
            past.putValue("field", "settingsReminderPast");
            past.putValue("value", getPreferences().getPreference("settingsReminderPast").getBoolean());
            items.add(past);

            if(showNotificationSection) {
                ItemRow tone = new ItemRow();
                tone.putValue("type", 1);
                tone.putValue("title", R.string.coreNotificationTone);
                tone.putValue("description", new Notification.RingtonePicker().getToneTitleFromString(getPreferences().getPreference("settingsReminderToneUri").toString()));
                tone.putValue("action", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Notification.RingtonePicker picker = new Notification.RingtonePicker();
                        picker.withRingtoneUriString(getPreferences().getPreference("settingsReminderToneUri").toString());
                        picker.withListener(new Notification.RingtonePicker.RingtoneCallback() {
                            @Override
                            public void onPicked(Object sender, Notification.RingtonePicker.PickedTone event) {
                                // A null tone is stored as an empty string, and the screen is
                                // redisplayed so the row shows the new tone title.
                                String value = event.getUri() == null ? "" : event.getUri().toString();
                                getPreferences().put("settingsReminderToneUri", value);
                                Profile.getInstance().redisplay();
                            }

                            @Override
                            public void onCancelled() {

                            }
                        });
                        picker.show();
                    }
                });
                items.add(tone);

                ItemRow light = new ItemRow();
                light.putValue("type", 1);
                light.putValue("title", R.string.coreNotificationLight);
                light.putValue("description", Notification.LightPicker.LightColor.fromCode(getPreferences().getPreference("settingsReminderLightCode").getInt()).getLabel());
                light.putValue("action", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Notification.LightPicker picker = new Notification.LightPicker();
                        picker.withListener(new Notification.LightPicker.LightListener() {
                            @Override
                            public void onSelected(Object sender, Notification.LightPicker.LightChoice event) {
                                getPreferences().put("settingsReminderLightCode", event.getColor().getCode());
                                Profile.getInstance().redisplay();
                            }
                        });
                        picker.show();
                    }
                });
                items.add(light);

                ItemRow vibrate = new ItemRow();
                vibrate.putValue("type", 1);
                vibrate.putValue("title", R.string.coreNotificationVibrate);
                vibrate.putValue("description", Notification.VibratePicker.VibrateMode.fromCode(getPreferences().getPreference("settingsReminderVibrateCode").getInt()).getLabel());
                vibrate.putValue("action", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Notification.VibratePicker picker = new Notification.VibratePicker();
                        picker.withListener(new Notification.VibratePicker.VibrateListener() {
                            @Override
                            public void onSelected(Object sender, Notification.VibratePicker.VibrateChoice event) {
                                getPreferences().put("settingsReminderVibrateCode", event.getMode().getCode());
                                Profile.getInstance().redisplay();
                            }
                        });
                        picker.show();
                    }
                });
                items.add(vibrate);
            }

            // Resource ids are resolved to their strings
            for (ItemRow i : items) {
                if(i.getField("title").getValue() instanceof Integer) {
                    i.putValue("title", getResources().getString(i.getField("title").asInt()));
                }

                if(i.hasValues("description") && i.getField("description").getValue() instanceof Integer) {
                    i.putValue("description", getResources().getString(i.getField("description").asInt()));
                }
            }

            return items;
        }

        /**
         * Maps the stored minutes to reminder_future_list: 0, 5, 10, 30 and 60 use entries 0 to 4.
         * Any other value gives an empty label. pickFuture stores only those five values.
         */
        private String reminderFutureLabel() {
            int minutes = getPreferences().getPreference("settingsReminderFutureMinutes").getInt();
            String[] items = getResources().getStringArray(R.array.reminder_future_list);

            return minutes == 0 ? items[0] :
                    minutes == 5 ? items[1] :
                            minutes == 10 ? items[2] :
                                    minutes == 30 ? items[3] :
                                            minutes == 60 ? items[4] : "";
        }

        /**
         * An offset of 0 shows the default label. Otherwise the offset is counted in half hours.
         * For example, 3 gives "+ 01:30", -3 gives "- 01:30", and -1 gives h 0 and m -30, so the
         * sign is "-" and the label "- 00:30".
         */
        private String timeZoneLabel() {
            if(getTimeOffset() == 0) {
                return getResources().getString(R.string.popup_timezone_default);
            }

            // Each offset unit is half an hour
            int h = getTimeOffset() / 2;
            int m = (getTimeOffset() % 2) * 30;
            // Integer division truncates toward zero, so for odd negative offsets only m carries
            // the sign. That is why the sign checks both h and m.
            String sign = h >= 0 && m >= 0 ? "+" : "-";

            m = m < 0 ? m * -1 : m;
            h = h < 0 ? h * -1 : h;

            return String.format(Locale.getDefault(), "%s %02d:%02d", sign, h, m);
        }

        /**
         * Offers each list_gender_mode entry and stores its index in settingsListMode. buildItems
         * reads that index straight back from the same array.
         */
        private void pickListMode() {
            ListDialog dialog = new ListDialog();
            dialog.setTitle(R.string.settings_list_gender);
            int total = getResources().getStringArray(R.array.list_gender_mode).length;
            for(int i = 0; i != total; ++i) {
                final int value = i;
                dialog.addItem(getResources().getStringArray(R.array.list_gender_mode)[i], new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getPreferences().put("settingsListMode", value);
                        Profile.getInstance().redisplay();
                    }
                });
            }
            dialog.show();
        }

        /**
         * Lists the operators from ChannelSync, and a pick runs updateOperator with its id.
         * Opening the dialog also sets operatorInfoDisable, whether or not a pick is made, so the
         * daily operator prompt on the grid stops.
         */
        private void pickOperator() {
            ListDialog dialog = new ListDialog();
            dialog.setTitle(R.string.settings_operator_name);

            for (ItemRow row : new ServerConnector.ChannelSync().loadOperators()) {
                final int id = row.getField("id").asInt();
                dialog.addItem(row.getField("title").toString(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateOperator(id);
                    }
                });
            }

            dialog.show();

            getPreferences().put("operatorInfoDisable", Boolean.TRUE);
        }

        /**
         * The minute values are paired with reminder_future_list by position. For example, the
         * third entry stores 10 in settingsReminderFutureMinutes.
         */
        private void pickFuture() {
            ListDialog dialog = new ListDialog();
            dialog.setTitle(R.string.settings_reminder_future);

            int[] values = new int[] { 0, 5, 10, 30, 60 };
            String[] items = getResources().getStringArray(R.array.reminder_future_list);

            int total = items.length;
            for(int i = 0; i != total; ++i) {
                final int minutes = values[i];
                dialog.addItem(items[i], new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getPreferences().put("settingsReminderFutureMinutes", minutes);
                        Profile.getInstance().redisplay();
                    }
                });
            }

            dialog.show();
        }

        /**
         * Works on a copy of the offset: it reloads from the preference, and the +/- buttons
         * change only the working value and the label. OK saves it, resets ServerClock so the new
         * offset is used, and redisplays. Cancel discards the change, since the next open reloads
         * from the preference.
         */
        private void pickTimeZone() {

            setTimeOffset(getPreferences().getPreference("timeOffsetUnitCustom").getInt());

            DialogBuilder dialog = new DialogBuilder();
            dialog.setTitle(R.string.settings_timezone);
            dialog.setView(R.layout.pop_settings_timezone, new DialogBuilder.ShowHandler() {
                @Override
                public void onShow(final Object sender, final DialogBuilder.ShowArgs args) {
                    args.state.findTextView(R.id.textView1).setText(timeZoneLabel());
                    args.state.findButton(R.id.button1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            adjustOffset(-1, args.state.findTextView(R.id.textView1));
                        }
                    });
                    args.state.findButton(R.id.button2).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            adjustOffset(1, args.state.findTextView(R.id.textView1));
                        }
                    });
                }
            });
            dialog.setPositiveButtonDefault(new DialogBuilder.ClickHandler() {
                @Override
                public void onClick(Object sender, DialogBuilder.DialogClick state) {
                    getPreferences().put("timeOffsetUnitCustom", getTimeOffset());
                    ServerClock.reset();
                    Profile.getInstance().redisplay();
                }
            });
            dialog.setNegativeButtonDefault();
            dialog.show();
        }

        /**
         * Offers counts 1 to 5. The grid screen inflates that many next-program placeholders per
         * row and queries that many next programs.
         */
        private void pickNextProgram() {
            ListDialog dialog = new ListDialog();
            dialog.setTitle(R.string.settings_next_program);
            for(int i = 1; i != 6; ++i) {
                final int count = i;
                dialog.addItem(String.valueOf(i), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getPreferences().put("settingsTotalNextProgram", count);
                        Profile.getInstance().redisplay();
                    }
                });
            }
            dialog.show();
        }

        /**
         * Moves the working offset by one half-hour step. For example, from 2 (+ 01:00) a press of
         * + gives 3 (+ 01:30).
         */
        private void adjustOffset(int value, TextView label) {
            setTimeOffset(getTimeOffset() + value);
            label.setText(timeZoneLabel());
        }

        /**
         * Renumbers the channels for the chosen operator in the background. settingsOperator is
         * saved only after that succeeds. Operator 99 then opens the custom numbering screen, and
         * any other operator redisplays the settings.
         */
        private void updateOperator(final int id) {
            AsyncLoader loader = new AsyncLoader();

            loader.setSuccessListener(new AsyncLoader.SuccessListener() {
                @Override
                public void onSuccess(final Object sender, AsyncLoader.SuccessEvent event) {
                    getProgressDialog().show();
                }
            });

            loader.setProgressListener(new AsyncLoader.ProgressListener() {
                @Override
                public void onProgress(final Object sender, AsyncLoader.ProgressEvent event) {
                    int operatorId = event.getInitialView().getField("id").asInt();
                    new ServerConnector.ChannelSync().assignChannelNumbers(operatorId);
                }
            });

            loader.setResultListener(new AsyncLoader.ResultListener() {
                @Override
                public void onResult(final Object sender, AsyncLoader.LoaderResult result) {
                    getProgressDialog().dismiss();

                    if (result.hasException()) {
                        createToaster().showError(result.getException().getMessage());
                        return;
                    }

                    getPreferences().put("settingsOperator", result.getInitialView().getField("id").asInt());
                    createToaster().showMessage(R.string.settings_operator_updated);

                    if (result.getInitialView().getField("id").asInt() == 99)
                        Profile.getInstance().navigate("operatorCustomView");
                    else
                        Profile.getInstance().redisplay();
                }
            });

            ItemRow initialView = new ItemRow();
            initialView.putValue("id", id);
            loader.setInitialView(initialView);

            loader.execute();
        }

        /**
         * Copies the raw agreement into a temporary file and reads it back as UTF-8 into the
         * dialog's text view. If decoding fails, the text is left empty. Back only closes the
         * dialog, and Continue starts the purchase flow.
         */
        private void showSubscriptionAgreement() {
            DialogBuilder dialog = createDialog();
            dialog.setView(R.layout.popup_subscription, new DialogBuilder.ShowHandler() {
                @Override public void onShow(final Object sender, final DialogBuilder.ShowArgs args) {
                    File file = FileUtils.newTempFile();
                    FileUtils.writeRawResource(R.raw.subscription_agreement, file);
                    byte[] bytes = FileUtils.readBytes(file);
                    String content;
                    try {
                        content = new String(bytes, "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                        content = "";
                    }
                    args.state.findTextView(R.id.textView1).setText(content);
                }
            });
            dialog.setNegativeButton("Voltar", new DialogBuilder.ClickHandler() {
                @Override public void onClick(Object sender, DialogBuilder.DialogClick state) {

                }
            });
            dialog.setPositiveButton("Continuar", new DialogBuilder.ClickHandler() {
                @Override public void onClick(Object sender, DialogBuilder.DialogClick state) {
                    SubscriptionManager.getInstance().launchPurchaseFlow();
                }
            });
            dialog.show();
        }

        /*
                [Getsetters]
         */
        private int getTimeOffset() {
            // The half-hour offset being edited in the time zone dialog. It becomes the preference
            // only when OK is pressed.
            return timeOffset;
        }

        private void setTimeOffset(int value) {
            timeOffset = value;
        }

        /*
                [Members]
         */
        private int timeOffset;
    }

    protected class OperatorCustomView {

        /**
         * Loads the saved numbers first, because loadChannels fills each row from them. Going back
         * saves the typed numbers and renumbers the channels before leaving.
         */
        protected void show() {
            loadNumbers();

            setLayout(R.layout.displa_operator_custom_view);

            SearchMenu menu = getSearchMenu();
            menu.hideAll();
            menu.invalidateMenu();

            ActionBarHelper actionBar = getActionBar();
            actionBar.setHomeAsUp(true);
            actionBar.setTitleResource(R.string.settings_operator_custom_title);

            setListener(new BaseScreen.AttachListener() {
                @Override public void onAttach(Object state) {
                    saveOperatorNumbers();
                    Profile.getInstance().goBack();
                }
            });

            loadChannels();
        }

        /**
         * Reads the custom file as a JSON array of [acronym, number] pairs into a map. For
         * example, [["AAA","12"]] maps "AAA" to "12". With no file the map stays empty.
         */
        private void loadNumbers() {
            setNumbers(new HashMap<String, String>());

            if(!ChannelStorage.channelCustomFile.exists()) return;

            JsonDocument document = new JsonDocument(ChannelStorage.channelCustomFile);
            int total = document.getLength();

            for(int i = 0; i != total; ++i) {
                JsonDocument pair = document.select(String.format(Locale.getDefault(), "[%d]", i));
                getNumbers().put(
                        pair.getString("[0]"),
                        pair.getString("[1]")
                );
            }
        }

        /**
         * Lists every channel by title with its custom number, or an empty string when none is
         * saved. Each row keeps the number in its "number" value, and saveOperatorNumbers reads
         * those values.
         */
        private void loadChannels() {

            List<ItemRow> rows = new ArrayList<>();

            BusinessDelegate businessDelegate = new ChannelBD(new ChannelVO());
            OrderBy order = new OrderBy();
            order.orderBy("title", OrderBy.Direction.ASC);

            for(Record row : businessDelegate.findAllOrdered(order).getRows()) {
                String number = getNumbers().get(row.getField("acronym").toString());
                row.putValue("number", number == null ? "" : number);
                rows.add(new ItemRow(row));
            }

            setChannelList(new ListAdapter(R.id.listView1));

            ListAdapter adapter = getChannelList();
            adapter.setItems(rows);
            adapter.setLayoutResId(R.layout.compone_custom_operator_list_item);
            adapter.configure(R.layout.compone_custom_operator_list_item, new ViewProvider() {
                @Override
                public View createView(Object sender, final ListItemContext context) {

                    ChannelVO channel = new ChannelVO();
                    channel.putValue("acronym", context.getRow().getField("acronym"));

                    // The logo is read in the PROGRAM size here, and the image view is left as it
                    // is when none is found.
                    Bitmap bitmap = channel.getLogoBitmap(GridVO.GridContent.PROGRAM);
                    if(bitmap != null) {
                        context.holder.findImageView(R.id.imageView1).setImageBitmap(bitmap);
                    }

                    context.holder.findTextView(R.id.textView1).setText(context.getRow().getField("title").toString());
                    context.holder.findTextView(R.id.editText1).setText(context.getRow().getField("number").toString());
                    // Without this listener, a typed number would stay only in the EditText and
                    // would be lost when the list is saved.
                    context.holder.findEditText(R.id.editText1).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            // The typed number is copied into the row on focus changes.
                            // saveOperatorNumbers clears the focus first, then reads the rows.
                            context.getRow().putValue("number", context.holder.findEditText(R.id.editText1).getText().toString());
                        }
                    });

                    return context.getView();
                }
            });

            adapter.attachAdapter();
        }

        private void saveOperatorNumbers() {
            // A field still being typed in hands its number to its row as it loses the focus.
            View focused = viewFinder.findListView(R.id.listView1).findFocus();
            if(focused != null) focused.clearFocus();

            // Only rows with a number are written. For example, two channels of which one has "12"
            // produce [["AAA","12"]].
            JSONArray numbers = new JSONArray();

            for(ItemRow row : getChannelList()) {
                String number = row.getField("number").toString();
                if(number.length() == 0) continue;

                JSONArray item = new JSONArray();
                item.put(row.getField("acronym").toString()).put(number);
                numbers.put(item);
            }

            FileUtils.writeBytes(numbers.toString().getBytes(), ChannelStorage.channelCustomFile);
            // The channels are renumbered from the new file on the calling thread before the
            // attach listener goes back.
            new ServerConnector.ChannelSync().assignChannelNumbers(99);
        }

        /*
                [Getsetters]
         */
        private ListAdapter getChannelList() {
            return channelList;
        }

        private void setChannelList(ListAdapter channelList) {
            this.channelList = channelList;
        }

        /**
         * Maps acronym to number, as read from the custom file. It is replaced by a new map each
         * time show runs.
         */
        private Map<String, String> getNumbers() {
            return numbers;
        }

        private void setNumbers(Map<String, String> numbers) {
            this.numbers = numbers;
        }

        /*
                [Members]
         */
        private ListAdapter channelList;
        private Map<String, String> numbers;
    }

    protected class ChannelView {
        /**
         * Draws the schedule of the channel set by loadChannel or by the channel spinner. If no
         * channel is set, it returns without changing the screen. The favorite action shown is the
         * one that changes the current state. Back goes to the grid. The callback saves the list's
         * scroll under "channelView".
         */
        protected void show() {
            if (getChannel() == null) return;

            setLayout(R.layout.displa_channel_view);

            ActionBarHelper actionBar = getActionBar();
            actionBar.setHomeAsUp(true);
            actionBar.setTitle(getChannel().getField("title").toString());
            // With a number, the title and the number as subtitle replace the plain title set just
            // above.
            if (getChannel().getField("number").toString().length() > 0) {
                getActionBar().setTitleAndSubtitle(
                        getChannel().getField("title").toString(),
                        getChannel().getField("number").toString());
            }

            int[] hideList = new int[]{
                    R.id.core_action_share,
                    R.id.action_reminder,
                    getChannel().getField("isFavorite").asBoolean() ? R.id.action_favorite_add : R.id.action_favorite_remove
            };

            SearchMenu menu = getSearchMenu();
            menu.showAll();
            menu.hideItems(hideList);
            menu.addAction(R.id.action_reminder, new SearchMenu.MenuItemListener() {
                @Override public void onMenuItem(Object sender, MenuItem item) {
                    Profile.getInstance().navigate("reminderView");
                }
            });
            menu.addAction(R.id.action_favorite_add, new SearchMenu.MenuItemListener() {
                @Override public void onMenuItem(Object sender, MenuItem item) {
                    toggleFavorite();
                }
            });
            menu.addAction(R.id.action_favorite_remove, new SearchMenu.MenuItemListener() {
                @Override public void onMenuItem(Object sender, MenuItem item) {
                    toggleFavorite();
                }
            });
            menu.invalidateMenu();

            setListener(new BaseScreen.AttachListener() {
                @Override public void onAttach(Object sender) {
                    Profile.getInstance().navigate("gridView");
                }
            });

            setCallback(new BaseScreen.Callback() {
                @Override
                public void onResult(Object state) {
                    getTimeHelper().getScrollStore().save("channelView", viewFinder.findListView(R.id.listView1));
                }
            });

            // Order matters here, because loadDaySpinner fills items and loadGridList needs them.
            // Any failure leaves the screen partly built and skips restoring the scroll and
            // binding the search.
            try {
                loadChannelSpinner();
                loadDaySpinner();
                setupArrows();
                loadGridList();
                loadLogo();
                hideHeader();
            } catch(Exception e) {
                e.printStackTrace();
                return;
            }

            getTimeHelper().getScrollStore().restore("channelView", viewFinder.findListView(R.id.listView1));

            getTimeHelper().scheduleSearchBinding(getChannel().getField("id").asInt());
        }

        private void loadLogo() {
            getImageLoader().queueImage(getChannel(), viewFinder.findImageView(R.id.imageView1), R.integer.logo_channel_view_max_width, R.integer.logo_channel_view_max_height);
        }

        private void hideHeader() {
            viewFinder.findView(R.id.viewGroup5).setVisibility(View.GONE);
        }

        /**
         * Flips the channel's favorite flag and saves it, then rewrites the favorites file from
         * the table so the two stay equal for syncFavorites. Redisplaying the screen swaps the
         * menu action.
         */
        private void toggleFavorite() {
            getChannel().putValue("isFavorite", !getChannel().getField("isFavorite").asBoolean() ? 1 : 0);
            new ChannelBD(getChannel()).update();

            getTimeHelper().getFavoriteStore().writeFavoriteFile();

            createToaster().showMessage(getChannel().getField("isFavorite").asBoolean() ? R.string.favorite_channel_added : R.string.favorite_channel_removed);
            Profile.getInstance().redisplay();
        }

        /**
         * The arrows move the day spinner one step back or forward. Its listener then reloads the
         * list, and loadGridList hides each arrow at its end of the list.
         */
        private void setupArrows() {

            viewFinder.findView(R.id.viewGroup2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewFinder.findSpinner(R.id.spinner1).setSelection(viewFinder.findSpinner(R.id.spinner1).getSelectedItemPosition() - 1);
                }
            });

            viewFinder.findView(R.id.viewGroup3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewFinder.findSpinner(R.id.spinner1).setSelection(viewFinder.findSpinner(R.id.spinner1).getSelectedItemPosition() + 1);
                }
            });
        }

        /**
         * Changing the day stores the index and reloads the list. Changing the channel resets the
         * day and scroll, copies the selected row into a new ChannelVO and navigates to it.
         * Exceptions from either listener are dropped.
         */
        private void setupSpinnerListeners() {

            viewFinder.findSpinner(R.id.spinner1).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        setSelectedIndex(position);
                        loadGridList();
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            viewFinder.findSpinner(R.id.spinner2).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        resetSelection();
                        ChannelVO channel = new ChannelVO();
                        // The row holds every field of the channel record, so the copy gives a
                        // full ChannelVO without another database read.
                        channel.copyFrom((ItemRow) parent.getSelectedItem());
                        setChannel(channel);
                        Profile.getInstance().navigateTo("channelView", channel.getField("id").asInt());
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        /**
         * Fills the channel spinner. With gridOrderIndex 0 it is sorted by title, otherwise by
         * category id and then title. The current channel is selected; if its id is not found,
         * index 0 is used. No listener is attached here; loadDaySpinner attaches both spinner
         * listeners later.
         */
        private void loadChannelSpinner() {

            BusinessDelegate businessDelegate = new ChannelBD(new ChannelVO());

            OrderBy orderBy;
            if (getPreferences().getPreference("gridOrderIndex").getInt() == 0) {
                orderBy = new OrderBy();
                orderBy.orderBy("title", OrderBy.Direction.ASC);
            } else {
                orderBy = new OrderBy();
                orderBy.orderBy("genderId", OrderBy.Direction.ASC);
                orderBy.orderBy("title", OrderBy.Direction.ASC);
            }

            Record[] channels = businessDelegate.findAllOrdered(orderBy).getRows();

            List<ItemRow> rows = new ArrayList<>();
            int selectedId = getChannel().getField("id").asInt();
            int selectedIndex = 0;

            for (Record c : channels) {
                ItemRow r = new ItemRow();
                r.putAllValues(c);
                rows.add(r);

                if (c.getField("id").asInt() == selectedId) {
                    selectedIndex = rows.size() - 1;
                }
            }

            SpinnerBuilder spinner = new SpinnerBuilder(R.id.spinner2);
            spinner.addRowsArray(rows.toArray(new ItemRow[rows.size()]));
            spinner.configureItems(android.R.layout.simple_spinner_item, new ViewProvider() {
                @Override
                public View createView(Object sender, ListItemContext context) {
                    context.holder.findTextView(android.R.id.text1).setText(context.getRow().getField("title").toString());
                    return context.getView();
                }
            });
            spinner.configureDropdown(android.R.layout.simple_spinner_dropdown_item, new ViewProvider() {
                @Override
                public View createView(Object sender, ListItemContext context) {
                    context.holder.findTextView(android.R.id.text1).setText(context.getRow().getField("title").toString());
                    return context.getView();
                }
            });
            spinner.build();
            viewFinder.findSpinner(R.id.spinner2).setSelection(selectedIndex);
        }

        /**
         * Builds one day entry per calendar day from today up to the day of the channel's last
         * program. Each entry carries its window from hourBounds and a label of "Today",
         * "Tomorrow" or a weekday plus the date. It stops at the last program's day, builds the
         * spinner, restores the selected day and attaches the listeners a second later. It returns
         * early, without a spinner, when the channel has no programs or its last program starts in
         * the past.
         */
        private void loadDaySpinner() {

            BusinessDelegate businessDelegate = new GridBD(new GridVO());
            QueryBuilder query = new QueryBuilder();
            query.addCondition(new Column("channelId", getChannel().getField("id")));
            OrderBy orderBy = new OrderBy();
            orderBy.orderBy("timeBegin", OrderBy.Direction.DESC);
            Record[] records = businessDelegate.query(query, orderBy, 1, 1).getRows();

            if (records.length == 0) return;

            Calendar calendar = Calendar.getInstance();

            // Taken from the current hour before calendar is reused for the last program's start.
            // It is true when the hour is below gridChannelHourLimit.
            boolean beforeLimit = calendar.get(Calendar.HOUR_OF_DAY) < getPreferences().getPreference("gridChannelHourLimit").getInt();

            calendar.setTimeInMillis(Long.parseLong(records[0].getField("timeBegin").toString()) * 1000L);

            Calendar now = Calendar.getInstance();

            ArrayList<ItemRow> rows = new ArrayList<>();

            if(now.getTimeInMillis() > calendar.getTimeInMillis()) return;

            int nowDay = now.get(Calendar.DAY_OF_MONTH);
            int nowMonth = now.get(Calendar.MONTH);

            now.setTimeInMillis(now.getTimeInMillis() + (24 * 60 * 60 * 1000));
            int nextDay = now.get(Calendar.DATE);
            int nextMonth = now.get(Calendar.MONTH);

            now.setTimeInMillis(now.getTimeInMillis() - (24 * 60 * 60 * 1000));

            // One entry per day, up to the day of the last program
            while (true) {
                ItemRow row = new ItemRow();
                row.putValue("day", now.get(Calendar.DAY_OF_MONTH));
                row.putValue("month", now.get(Calendar.MONTH));
                row.putValue("dayOfWeek", getResources().getStringArray(R.array.day_of_week)[now.get(Calendar.DAY_OF_WEEK) - 1]);

                // The window is taken from the current time of this day, and hourBounds anchors it
                // to the limit hour. The time of day at which it is called does not matter, except
                // before the limit hour.
                int[] interval = hourBounds((int) Math.floor(now.getTimeInMillis() / 1000));
                row.putValue("intervalBegin", interval[0]);
                row.putValue("intervalEnd", interval[1]);

                boolean isToday = nowDay == row.getField("day").asInt() && nowMonth == row.getField("month").asInt();
                boolean isNext = nextDay == row.getField("day").asInt() && nextMonth == row.getField("month").asInt();

                StringBuilder builder = new StringBuilder();

                if (isToday) {
                    builder.append(getResources().getString(R.string.today));
                } else if (isNext) {
                    builder.append(getResources().getString(R.string.tomorrow));
                } else {
                    builder.append(row.getField("dayOfWeek"));
                }

                row.putValue("title", builder.append(String.format(Locale.getDefault(), ", %02d/%02d", row.getField("day").asInt(), row.getField("month").asInt() + 1)).toString());
                rows.add(row);

                // The loop ends on the day whose day and month match the last program's start.
                // That day is reachable because the last start was checked to be in the future.
                if (row.getField("day").asInt() == calendar.get(Calendar.DAY_OF_MONTH)
                        && row.getField("month").asInt() == calendar.get(Calendar.MONTH)) {

                    int total = rows.size();

                    // Before the limit hour, hourBounds moves each window one day back, so the
                    // titles move down by one. For example, [Today, Tomorrow, Wed] becomes [dawn,
                    // Today, Tomorrow]. This runs only when more than two entries exist.
                    if(beforeLimit && total > 2) {

                        // Titles are shifted by one, the first entry becoming the dawn
                        List<String> labels = new ArrayList<>();
                        labels.add(getResources().getString(R.string.dawn));

                        for(ItemRow entry : rows) {
                            labels.add(entry.getField("title").toString());
                        }

                        for(int i = 0; i != total; ++i) {
                            rows.get(i).putValue("title", labels.get(i));
                        }
                    }

                    // The entries are kept, because loadGridList reads the window of the selected
                    // entry by its spinner position.
                    setItems(rows);

                    SpinnerBuilder spinner = new SpinnerBuilder(R.id.spinner1);
                    spinner.addRowsArray(rows.toArray(new ItemRow[rows.size()]));
                    spinner.configureItems(R.layout.compone_spinner_item, new ViewProvider() {
                        @Override
                        public View createView(Object sender, ListItemContext context) {
                            context.holder.findTextView(android.R.id.text1).setText(context.getRow().getField("title").toString());
                            return context.getView();
                        }
                    });
                    spinner.configureDropdown(android.R.layout.simple_spinner_dropdown_item, new ViewProvider() {
                        @Override
                        public View createView(Object sender, ListItemContext context) {
                            context.holder.findTextView(android.R.id.text1).setText(context.getRow().getField("title").toString());
                            return context.getView();
                        }
                    });
                    spinner.build();
                    // The stored index is restored without a listener attached. It is kept across
                    // redisplays and reset by resetSelection.
                    viewFinder.findSpinner(R.id.spinner1).setSelection(getSelectedIndex());

                    // The listeners are attached one second after the selection is restored. Any
                    // exception from that step is dropped.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                setupSpinnerListeners();
                            } catch (Exception e) {
                            }
                        }
                    }, 1000L);

                    return;
                }

                now.setTimeInMillis(now.getTimeInMillis() + (24 * 60 * 60 * 1000));
            }
        }

        /**
         * Shows the current channel's programs inside the window of the selected day entry. items
         * must already be set by loadDaySpinner.
         */
        private void loadGridList() {

            // The previous arrow is hidden on the first entry and the next arrow on the last. For
            // example, with 4 entries, position 3 hides the next arrow.
            viewFinder.findView(R.id.viewGroup2)
                    .setVisibility(viewFinder.findSpinner(R.id.spinner1).getSelectedItemPosition() > 0 ? View.VISIBLE : View.INVISIBLE);
            viewFinder.findView(R.id.viewGroup3)
                    .setVisibility(viewFinder.findSpinner(R.id.spinner1).getSelectedItemPosition() >= getItems().size() - 1 ? View.INVISIBLE : View.VISIBLE);

            ItemRow dayEntry = getItems().get(viewFinder.findSpinner(R.id.spinner1).getSelectedItemPosition());

            GridBD businessDelegate = new GridBD(new GridVO());
            // Reads the channel's programs whose times fall inside the chosen day's window, from
            // intervalBegin to intervalEnd in seconds.
            Cursor cursor = businessDelegate.queryProgramsInRange(
                    getChannel().getField("id").asInt(),
                    dayEntry.getField("intervalBegin").asInt(),
                    dayEntry.getField("intervalEnd").asInt());

            CursorListAdapter adapter = new CursorListAdapter(R.id.listView1, cursor);
            adapter.configure(R.layout.compone_channel_list_item, new CursorListAdapter.BindViewListener() {
                @Override
                public void onBindView(Object sender, final CursorListAdapter.BindViewContext context) {
                    context.holder.findTextView(R.id.textView1).setText(getTimeHelper().formatTime(context.getRow().getField("timeBegin").asInt()));
                    context.holder.findTextView(R.id.textView2).setText(context.getRow().getField("title").toString());
                    context.holder.findTextView(R.id.textView3).setText(context.getRow().getField("episode").toString());
                    context.holder.findTextView(R.id.textView4).setText(context.getRow().getField("gender").toString());

                    getTimeHelper().updateProgress(context.holder.findProgressBar(R.id.progressBar1), context.getRow().getField("timeBegin").asInt(), context.getRow().getField("timeEnd").asInt());
                    // The visibility set by updateProgress is replaced here by the isFuture
                    // result, both shifted by the server clock.
                    context.holder.findView(R.id.progressBar1).setVisibility(getTimeHelper().isFuture(context.getRow().getField("timeBegin").asInt()) ? View.GONE : View.VISIBLE);

                    context.holder.findView(R.id.imageView1).setVisibility(
                            context.getRow().getField("reminder").asBoolean() ? View.VISIBLE : View.GONE);

                    // A click anywhere on the item opens the detail screen for that grid row.
                    context.getView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Profile.getInstance().navigateTo("programView", context.getRow().getField("id").asInt());
                        }
                    });
                }
            });
            adapter.attach();
        }

        /**
         * Returns a day window in seconds, from the limit hour (gridChannelHourLimit) to one
         * minute before the same hour the next day. Times before the limit hour belong to the
         * previous day. For example, with limit 6, 02:30 on the 10th gives the 9th 06:00:00 to the
         * 10th 05:59:00.
         */
        private int[] hourBounds(final int initialUtc) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(initialUtc * 1000L);

            int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
            int hourStop = Profile.getInstance().getEnvironment().getPreferences().getPreference("gridChannelHourLimit").getInt();

            // Hours before the limit still belong to the previous day
            if (hourOfDay >= 0 && hourOfDay < hourStop) {
                calendar.setTimeInMillis(calendar.getTimeInMillis() - (24 * 60 * 60 * 1000));
            }

            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);

            // Milliseconds are cleared because set(year, month, day, hour, minute, second) leaves
            // that field as it was.
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.set(year, month, day, hourStop, 0, 0);

            long timeInMillis = calendar.getTimeInMillis();

            int min = (int) Math.floor(timeInMillis / 1000);
            // One minute is taken off the 24 hours, so the next window's start is not included in
            // this one.
            int max = (int) Math.floor((timeInMillis + (24 * 60 * 60 * 1000) - (1 * 60 * 1000)) / 1000);

            return new int[]{min, max};
        }

        /*
                [Getsetters]
         */
        private ChannelVO getChannel() {
            return channel;
        }

        private void setChannel(ChannelVO channel) {
            this.channel = channel;
        }

        private List<ItemRow> getItems() {
            return items;
        }

        private void setItems(List<ItemRow> items) {
            this.items = items;
        }

        /**
         * The day position to restore in loadDaySpinner. The day spinner's listener updates it,
         * and resetSelection sets it to 0.
         */
        private int getSelectedIndex() {
            return selectedIndex;
        }

        private void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }

        /**
         * Removes the stored scroll of the channel screen and returns to its first day. Other
         * screens call it before they navigate to a channel, so the schedule opens at the top of
         * today.
         */
        protected ChannelView resetSelection() {
            getTimeHelper().getScrollStore().remove("channelView");
            setSelectedIndex(0);
            return this;
        }

        /**
         * If no channel has this id, the previous channel stays set, and show draws that one or
         * nothing if none was ever loaded. Returns this for chaining.
         */
        protected ChannelView loadChannel(int id) {

            ChannelVO criteria = new ChannelVO();
            criteria.putValue("id", id);

            BusinessDelegate businessDelegate = new ChannelBD(criteria);

            if(!businessDelegate.load()) return this;

            setChannel((ChannelVO) businessDelegate.resolveCriteria());

            return this;
        }

        /*
                [Members]
         */
        private ChannelVO channel;
        /**
         * The day entries from loadDaySpinner, indexed by the day spinner's position.
         */
        private List<ItemRow> items;
        private int selectedIndex;
    }

    protected class DatabaseUpdate {

        /**
         * Skipped during the first run and while the database is fresh. Otherwise it runs
         * ChannelSync.update on the calling thread.
         */
        private void startUpdate() {
            if (getPreferences().getPreference("firstRun").getBoolean()) return;

            if (isDatabaseFresh()) return;

            new ServerConnector.ChannelSync().update();
        }

        /**
         * For example, a last download at second 1000 stays fresh until second 87400, that is 1000
         * + 86400.
         */
        protected boolean isDatabaseFresh() {
            int now = (int) Math.floor(Calendar.getInstance().getTimeInMillis() / 1000L);
            // The database is considered fresh for one day
            return Profile.getInstance().getEnvironment().getPreferences().getPreference("lastTimeDatabaseDownload").getInt() + 86400 >= now;
        }

        /**
         * Wires the overflow actions. Update enables the success toast and opens the first-run
         * screen, which downloads the database again. The others rate the app, share it, or open
         * settings or about. The action bar target is set to BACK.
         */
        protected void setupMenu() {
            SearchMenu menu = getScreen().getSearchMenu();
            menu.addAction(R.id.action_update, new SearchMenu.MenuItemListener() {
                @Override public void onMenuItem(Object sender, MenuItem item) {
                    getFirstRunView().setShowSuccess(true);
                    Profile.getInstance().navigate("firstRunView");
                }
            });
            menu.addAction(R.id.core_action_rate, new SearchMenu.MenuItemListener() {
                @Override public void onMenuItem(Object sender, MenuItem item) {
                    getScreen().rateApp();
                }
            });
            menu.addAction(R.id.core_action_share_toFriend, new SearchMenu.MenuItemListener() {
                @Override public void onMenuItem(Object sender, MenuItem item) {
                    getShareHelper().shareApp();
                }
            });
            menu.addAction(R.id.core_action_settings, new SearchMenu.MenuItemListener() {
                @Override public void onMenuItem(Object sender, MenuItem item) {
                    Profile.getInstance().navigate("settings");
                }
            });
            menu.addAction(R.id.core_action_about, new SearchMenu.MenuItemListener() {
                @Override public void onMenuItem(Object sender, MenuItem item) {
                    Profile.getInstance().navigate("about");
                }
            });
            getScreen().getActionBar().setTarget(ActionBarHelper.NavigationTarget.BACK);
        }

        /**
         * The checks run in order: not during the first run, only with a network connection, and
         * only when the caller allows it. Only then does startUpdate check freshness.
         */
        protected void checkForUpdate(boolean allowed) {
            if (getPreferences().getPreference("firstRun").getBoolean()) return;

            if (!new NetworkChecker().isConnected()) return;

            if (!allowed) return;

            startUpdate();
        }
    }

    protected class ImageLoader {

        public ImageLoader() {
            // Filled on the UI thread while the loader's thread takes rows from the head.
            setQueue(Collections.synchronizedList(new ArrayList<ItemRow>()));
        }

        /**
         * Queues the logo of channel for view, sized by the two integer resources. A channel whose
         * logo file cannot be read is skipped. An earlier pending request for the same
         * view is dropped first, so a reused list row ends up showing the logo of its latest bind.
         */
        public ImageLoader queueImage(ChannelVO channel, ImageView view, int widthResId, int heightResId) {
            ItemRow row = new ItemRow();
            try {
                row.putValue("imagePath", channel.getLogoFile().getAbsolutePath());
                row.putValue("imageView", view);
                row.putValue("imageWidth", getResources().getInteger(widthResId));
                row.putValue("imageHeight", getResources().getInteger(heightResId));
            } catch (Exception e) {
                e.printStackTrace();
                return this;
            }

            // Any older pending request for this view is removed before the new one is added. The
            // worker then never sets a stale logo on a reused row after its newest one.
            removeQueued(view);
            getQueue().add(row);

            // Only one loader runs at a time. A row added while it runs is taken by its drain loop
            // or, failing that, by the restart in its result listener.
            if (getLoader() == null) {
                startLoader();
            }

            return this;
        }

        /**
         * Removes the first queued request for this view. There is at most one, because queueImage
         * removes the old request before adding each new one. Rows for other views are stepped
         * over, and the loop stops after a removal.
         */
        private void removeQueued(ImageView view) {
            int size = getQueue().size();
            int i = 0;

            while (i != size) {
                try {
                    if (!getQueue().get(i).getField("imageView").asObject().equals(view)) {
                        i++;
                        continue;
                    }
                    getQueue().remove(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }

        /**
         * Resizes the logo in the worker and hands the bitmap to a loader task, which sets it on
         * the view and makes the view visible. The worker then polls every 50 ms until the task
         * marks the row as updated, so logos are applied one at a time in queue order.
         */
        private void loadImage(ItemRow row, AsyncLoader.ProgressEvent event) {
            ImageResizer resizer = new ImageResizer();
            resizer.configure(getResources().getInteger(R.integer.screen_base_width), getResources().getInteger(R.integer.screen_base_height));
            resizer.load(new File(row.getField("imagePath").toString()));

            row.putValue("bitmap", resizer.resize(row.getField("imageWidth").asInt(), row.getField("imageHeight").asInt()).getBitmap());
            row.putValue("updated", Boolean.FALSE);

            event.addTask(new AsyncLoader.TaskAction() {
                @Override
                public void perform(Object sender, AsyncLoader.TaskResult taskEvent) {
                    ImageView view = (ImageView) taskEvent.getResult().getField("imageView").asObject();
                    view.setImageBitmap((Bitmap) taskEvent.getResult().getField("bitmap").asObject());
                    view.setVisibility(View.VISIBLE);
                    taskEvent.getResult().putValue("updated", Boolean.TRUE);
                }
            }, row);

            // Waits until the image has been set on the UI thread
            while (!row.getField("updated").asBoolean()) {
                SystemClock.sleep(50L);
            }
        }

        /**
         * Starts a loader that takes rows from the head of the queue until it is empty. When it
         * finishes, it clears the loader slot so the next queueImage can start a new one.
         */
        private void startLoader() {
            setLoader(new AsyncLoader());
            AsyncLoader loader = getLoader();

            loader.setProgressListener(new AsyncLoader.ProgressListener() {
                @Override
                public void onProgress(Object sender, AsyncLoader.ProgressEvent event) {
                    while (getQueue().size() > 0) {
                        ItemRow row = getQueue().remove(0);
                        loadImage(row, event);
                    }
                }
            });

            loader.setResultListener(new AsyncLoader.ResultListener() {
                @Override
                public void onResult(Object sender, AsyncLoader.LoaderResult result) {
                    setLoader(null);
                    // Rows queued after the loop ended, while this result was on its way, start
                    // the next run.
                    if (getQueue().size() > 0) {
                        startLoader();
                    }
                    if (result.hasException()) {
                        result.getException().printStackTrace();
                    }
                }
            });

            loader.execute();
        }

        /*
                [Getsetters]
         */
        private List<ItemRow> getQueue() {
            return queue;
        }

        private void setQueue(List<ItemRow> queue) {
            this.queue = queue;
        }

        private AsyncLoader getLoader() {
            return loader;
        }

        private void setLoader(AsyncLoader loader) {
            this.loader = loader;
        }

        /*
                [Members]
         */
        private List<ItemRow> queue;
        private AsyncLoader loader;
    }

    protected class NotificationHandler {

        /**
         * Handles only bundles marked isCoreNotification. It looks for the grid row with the
         * bundle's channel, program and start time and opens the first match in the detail screen.
         * It returns false when the bundle is not marked or no row matches.
         */
        protected boolean openFromNotification(ItemRow bundle) {
            if (!bundle.hasValues("isCoreNotification")) return false;

            GridVO criteria = new GridVO();
            criteria.putValue("channelId", bundle.getField("channelId"));
            criteria.putValue("programId", bundle.getField("programId"));
            criteria.putValue("timeBegin", bundle.getField("timeBegin"));

            Record[] records = new GridBD(criteria).getRecords();

            if (records.length == 0) return false;

            Profile.getInstance().navigateTo("programView", records[0].getField("id").asInt());
            return true;
        }

        /**
         * Handles only messages that carry both a notification payload and the isCoreNotification
         * data key. The data map is copied into the bundle, which holds the same keys
         * openFromNotification reads. Other notifications are closed first, and this one is shown
         * with id 1 and the reminder light, tone and vibrate settings.
         */
        protected boolean handleRemoteMessage(RemoteMessage message) {
            if (message.getNotification() != null && message.getData().get("isCoreNotification") != null) {
                ItemRow bundle = new ItemRow();
                for (String key : message.getData().keySet()) {
                    bundle.putValue(key, message.getData().get(key));
                }

                getNotification().closeAll();

                Notification notification = getNotification();
                notification.setId(1)
                        .setSmallIcon(R.drawable.ic_notify)
                        .setTitle(message.getNotification().getTitle(), message.getNotification().getBody())
                        .setBundle(bundle)
                        .setWhen()
                        .setColor(Color.parseColor("#01579B"))
                        .setLight(Notification.LightPicker.LightColor.fromCode(getPreferences().getPreference("settingsReminderLightCode").getInt()))
                        .setSound(getPreferences().getPreference("settingsReminderToneUri").toString())
                        .setVibrate(Notification.VibratePicker.VibrateMode.fromCode(getPreferences().getPreference("settingsReminderVibrateCode").getInt()));
                notification.show();
                return true;
            }
            return false;
        }

        /**
         * Finds grid rows that still have a reminder but ended before now in device time. It turns
         * off both their reminder and beforeReminder flags, writing only those fields with the id,
         * then recounts the reminders.
         */
        protected void cleanupReminders() {
            BusinessDelegate businessDelegate = new GridBD(new GridVO());

            QueryBuilder query = new QueryBuilder();
            Integer now = getTimeHelper().currentTimeSeconds();
            Column timeEnd = new Column("timeEnd", now);
            timeEnd.setOperator(Column.Operator.LESS_THAN);
            query.addCondition(timeEnd);
            query.addConjunction(QueryBuilder.Conjunction.AND);
            Integer reminderOn = 1;
            query.addCondition(new Column("reminder", reminderOn));

            Integer reminderOff = 0;

            // Reminders of programs that already ended are switched off
            for (Record grid : businessDelegate.findAll(query).getRows()) {
                GridVO update = new GridVO();
                update.putValue("id", grid.getField("id"));
                update.putValue("beforeReminder", reminderOff);
                update.putValue("reminder", reminderOff);
                new GridBD(update).update();
            }

            getTimeHelper().updateReminderCount();
        }

        /**
         * Applies the current light, tone and vibrate preferences to the notification channel. The
         * settings screen callback runs it after any of these may have changed.
         */
        protected void updateNotificationChannel() {
            Notification notification = getNotification();
            notification.setSmallIcon(R.drawable.ic_notify)
                    .setLight(Notification.LightPicker.LightColor.fromCode(getPreferences().getPreference("settingsReminderLightCode").getInt()))
                    .setSound(getPreferences().getPreference("settingsReminderToneUri").toString())
                    .setVibrate(Notification.VibratePicker.VibrateMode.fromCode(getPreferences().getPreference("settingsReminderVibrateCode").getInt()));
            notification.updateChannel();
        }
    }
}
