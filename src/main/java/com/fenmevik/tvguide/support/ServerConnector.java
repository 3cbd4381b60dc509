/*
 * Keeps the app's local TV guide data in step with remote sources through three nested helpers
 * that share the same server host and port. ChannelSync replaces the local database with a gzipped
 * copy at most once a day. It snapshots favourites and reminders before the swap and re-applies
 * them afterwards, along with the chosen operator's channel numbers. ReminderPusher registers the
 * device and queues or removes push reminders on the transfer server, falling back to a message
 * relay when a direct connection fails. ProgramDownloader gets a programme's detail zip from the
 * local cache, a web URL or the transfer server. Failing that, it asks the server for the XML,
 * enriches it from a movie site, uploads the repacked zip and caches it.
 */
package com.fenmevik.tvguide.support;

import android.text.TextUtils;

import app.loader.AppException;
import app.loader.AsyncLoader;
import db.Column;
import db.DatabaseHelper;
import db.QueryBuilder;
import data.delegate.BusinessDelegate;
import data.delegate.Record;
import app.errors.ErrorMessages;
import app.errors.FileUtils;
import app.image.ImageResizer;
import net.zendezo.NetworkChecker;
import net.zendezo.WebClient;
import app.protocol.Message;
import app.protocol.MessageRelay;
import app.protocol.TransferClient;
import app.zip.GzipFiles;
import app.zip.JsonDocument;
import app.zip.StorageDirs;
import app.zip.XmlQuery;
import app.zip.ZipArchive;

import core.ui.FcmHandler;
import core.ui.Profile;
import core.ui.adapter.ItemRow;

import com.fenmevik.tvguide.R;
import com.fenmevik.tvguide.mvc.ChannelBD;
import com.fenmevik.tvguide.mvc.ChannelVO;
import com.fenmevik.tvguide.mvc.GridBD;
import com.fenmevik.tvguide.mvc.GridVO;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Static helpers here build connections to ChannelStorage.serverHost on port 4444; the nested
 * classes use them and never open sockets themselves.
 */
public class ServerConnector {

    /**
     * Builds the fallback path: a relay carrying ChannelStorage.serverToken, used by
     * ReminderPusher only after a direct TransferClient request has thrown.
     */
    private static MessageRelay newServerClient() {
        TransferClient.ClientOptions options = new TransferClient.ClientOptions(
                ChannelStorage.serverHost,
                4444
        );

        options.setToken(ChannelStorage.serverToken);
        return new MessageRelay(options);
    }

    /**
     * Fifteen seconds (15 * 1000 ms) is the timeout every caller in this file uses for direct
     * transfer connections.
     */
    private static TransferClient connectWithDefaultTimeout() {
        return connectWithTimeout(15 * 1000);
    }

    /**
     * Returns an already connected client, so each caller owns the connection and must call
     * disconnect, which the callers do in finally blocks.
     */
    private static TransferClient connectWithTimeout(int timeout) {
        TransferClient.ClientOptions options = new TransferClient.ClientOptions(
                ChannelStorage.serverHost,
                4444
        );

        options.setTimeout(timeout);

        TransferClient client = new TransferClient(options);
        client.connect();
        return client;
    }

    /**
     * Snapshots user state from the current database at construction time, so the object must be
     * built before update() replaces the database; refreshLocalData then writes that state back
     * into the new one.
     */
    public static class ChannelSync {
        private String databaseUrl;
        private List<ChannelVO> channels;
        private List<GridVO> grids;

        /**
         * Each snapshot is loaded in its own try block, so a failure in one leaves that list empty
         * rather than null and never stops the other from loading; refreshLocalData can then
         * iterate both safely.
         */
        public ChannelSync () {
            setDatabaseUrl(ErrorMessages.get(R.string.serverDatabaseUrl));

            try {
                loadReminderGrids();
            } catch (Exception ex) {
                ex.printStackTrace();
                setGrids(new ArrayList<GridVO>());
            }

            try {
                loadFavoriteChannels();
            } catch (Exception ex) {
                setChannels(new ArrayList<ChannelVO>());
            }
        }

        /**
         * Collects every channel row with isFavorite = 1; only their acronyms are used later, when
         * saveFavorites matches rows in the replaced database.
         */
        private void loadFavoriteChannels() {
            List<ChannelVO> channels = new ArrayList<>();
            ChannelVO record = new ChannelVO();
            record.putValue("isFavorite", 1);

            BusinessDelegate bd = new ChannelBD(record);
            for (ChannelVO fav : (ChannelVO[]) bd.getRecords()) {
                channels.add(fav);
            }

            setChannels(channels);
        }

        /**
         * Rewrites each reminder grid to carry its channel's acronym instead of channelId, because
         * syncReminders matches rows in the new database by acronym and timeBegin, not by stored
         * ids. Grids whose channel no longer loads are dropped.
         */
        private void loadReminderGrids() {
            List<GridVO> grids = new ArrayList<>();
            GridVO record = new GridVO();
            record.putValue("reminder", 1);

            BusinessDelegate gridsBd = new GridBD(record);
            for (GridVO grid : (GridVO[]) gridsBd.getRecords()) {
                ChannelVO channelVO = new ChannelVO();
                channelVO.putValue("id", grid.getField("channelId"));

                ChannelBD channelBD = new ChannelBD(channelVO);
                if (channelBD.load() == false) {
                    continue;
                }

                grid.removeFieldNamed("channelId");
                grid.putValue("acronym", channelBD.resolveCriteria().getField("acronym"));

                grids.add(grid);
            }

            setGrids(grids);
        }

        private List<ChannelVO> getChannels() {
            return channels;
        }

        private List<GridVO> getGrids() {
            return grids;
        }

        /**
         * update() reaches the network only through this path; it saves the gzip to the cache
         * directory and then hands it to importDatabaseFile, which also records the download time.
         */
        private void downloadDatabase() {
            downloadDatabaseFile();
        }

        private void downloadDatabaseFile() {
            File download = new File(StorageDirs.getCacheDir(), "database.db.gz");

            WebClient c = new WebClient();
            c.setUri(getDatabaseUrl());
            c.setDebug(false);
            c.setTimeout(10 * 1000);
            c.withRetry(5, 5000, true);
            c.setDebug(true);
            c.downloadFile(download);
            importDatabaseFile(download);
        }

        /**
         * First clears isFavorite using an empty ChannelVO as the update condition. Then, for each
         * saved favourite, it sets isFavorite = 1 on rows whose acronym matches, so a favourite
         * whose acronym is gone from the new data simply stays unset.
         */
        private void saveFavorites() {
            ChannelVO resetRecord = new ChannelVO();
            resetRecord.putValue("isFavorite", 0);
            new ChannelBD(resetRecord).updateWhere(new ChannelVO());

            for (ChannelVO fav : getChannels()) {
                ChannelVO favoriteRecord = new ChannelVO();
                favoriteRecord.putValue("isFavorite", 1);

                BusinessDelegate favoriteBd = new ChannelBD(favoriteRecord);
                Record condition = new ChannelVO();
                condition.putValue("acronym", fav.getField("acronym"));
                favoriteBd.updateWhere(condition);
            }
        }

        /**
         * Re-applies numbering for the operator id stored in the settingsOperator preference,
         * since the restored database arrives with its own channel numbers.
         */
        private void applySettingsOperator() {
            assignChannelNumbers(Profile.getInstance().getContent().getPreferences().getPreference("settingsOperator").getInt());
        }

        /**
         * A reminder is restored only when the acronym matches exactly one channel and that
         * channel plus timeBegin matches exactly one grid row. Zero or several matches are skipped
         * silently, so ambiguous reminders are lost rather than set on the wrong programme.
         */
        private void syncReminders() {
            for (GridVO grid : getGrids()) {
                ChannelVO channelRecord = new ChannelVO();
                channelRecord.putValue("acronym", grid.getField("acronym"));

                Record[] channels = new ChannelBD(channelRecord).getRecords();
                if (channels.length != 1) {
                    continue;
                }

                GridVO gridRecord = new GridVO();
                gridRecord.putValue("channelId", channels[0].getField("id"));
                gridRecord.putValue("timeBegin", grid.getField("timeBegin"));

                Record[] result = new GridBD(gridRecord).getRecords();
                if (result.length != 1) {
                    continue;
                }

                // The update record carries the found row id and reminder = 1, so only that one
                // grid row is changed.
                GridVO cond = new GridVO();
                cond.putValue("id", result[0].getField("id"));
                cond.putValue("reminder", 1);

                new GridBD(cond).update();
            }
        }

        private void setChannels(List<ChannelVO> channels) {
            this.channels = channels;
        }

        private void setGrids(List<GridVO> grids) {
            this.grids = grids;
        }

        private void setDatabaseUrl(String databaseUrl) {
            this.databaseUrl = databaseUrl;
        }

        /**
         * Stores whole seconds since the epoch as an int; isDatabaseFresh reads the same
         * preference in the same unit.
         */
        private void saveLastDownloadTime() {
            int time = (int) Math.floor(Calendar.getInstance().getTimeInMillis() / 1000);
            Profile.getInstance().getContent().getPreferences().put("lastTimeDatabaseDownload", time);
        }

        /**
         * Resets number, numberInteger and isHidden on all channels first, so each run starts from
         * a clean state. Id 0 is the "unset" operator that loadOperators puts first; it has no
         * tag, and returning here means it is never looked up.
         */
        public void assignChannelNumbers(int id) {
            ChannelVO toClean = new ChannelVO();
            toClean.putValue("number", "");
            toClean.putValue("numberInteger", 0);
            toClean.putValue("isHidden", 0);

            new ChannelBD(toClean).updateWhere(new ChannelVO());

            if (id == 0) {
                return;
            }

            // Id 99 selects custom numbering read from ChannelStorage.channelCustomFile, a JSON
            // array of [acronym, number] pairs. findOperatorById still runs below, so an item with
            // id 99 must exist in the operators resource or AppException is thrown.
            boolean isCustom = (id == 99);
            Map<String, String> customNumbers = new HashMap<>();

            if (isCustom && ChannelStorage.channelCustomFile.exists()) {
                JsonDocument doc = new JsonDocument(ChannelStorage.channelCustomFile);

                for (int i = 0, l = doc.getLength(); i != l; i++) {
                    JsonDocument channel = doc.select(String.format(Locale.getDefault(), "[%d]", i));
                    customNumbers.put(channel.getString("[0]"), channel.getString("[1]"));
                }
            }

            // For a regular operator, the tag is the key each channel's operatorChannel JSON uses
            // to hold that operator's number.
            String tag = findOperatorById(id).getField("tag").toString();

            ChannelVO localChannel = new ChannelVO();
            for (Record ch : (ChannelVO[]) new ChannelBD(localChannel).loadAll()) {
                String number;
                if (isCustom) {
                    // A channel missing from the custom file gets an empty number, which below
                    // becomes numberInteger 0 and isHidden 1.
                    number = customNumbers.get(ch.getField("acronym").toString());

                    if (number == null) {
                        number = "";
                    }
                } else {
                    String raw = ch.getField("operatorChannel").toString();
                    number = new JsonDocument(raw).getString(tag);
                }

                ch.putValue("number", number);

                // A "*" number is stored as text but leaves numberInteger and isHidden at the
                // values cleared above, 0 and 0, so the channel stays visible without a sort
                // number.
                if (!number.equalsIgnoreCase("*")) {
                    int asInt;

                    // Non-digits become "/" and the first piece is parsed. For example, "105-HD"
                    // becomes "105///", whose first piece is "105", giving 105 and isHidden 0. An
                    // empty or unparsable number gives 0, which hides the channel.
                    try {
                        if (number.length() > 0) {
                            asInt = Integer.parseInt(ErrorMessages.cleanNumber(
                                    number.replaceAll("[^0-9]", "/").split("/")[0]));
                        } else {
                            asInt = 0;
                        }
                    } catch (Exception ex) {
                        asInt = 0;
                    }

                    ch.putValue("numberInteger", asInt);
                    ch.putValue("isHidden", asInt > 0 ? 0 : 1);
                }

                new ChannelBD(ch).update();
            }
        }

        /**
         * Refreshes at most once per 24 hours: download replaces the database and refreshLocalData
         * must follow it, because the snapshots taken in the constructor are written only into the
         * new database.
         */
        public void update() {
            if (isDatabaseFresh()) {
                return;
            }

            beforeSync();
            downloadDatabase();
            refreshLocalData();
        }

        /**
         * Linear search over a freshly parsed operator list; an unknown id throws AppException
         * instead of returning null.
         */
        public ItemRow findOperatorById(int id) {
            for (ItemRow operator : loadOperators()) {
                if (operator.getField("id").asInt() == id) {
                    return operator;
                }
            }

            throw new AppException();
        }

        /**
         * The raw resource is written to a temp file in the cache directory and read back as
         * bytes, and the file is deleted before parsing. The returned list always starts with the
         * "unset" row (id 0, localised title, no tag), followed by the XML items in document
         * order.
         */
        public List<ItemRow> loadOperators() {
            File temp = new File(StorageDirs.getCacheDir(), "temp.xml");

            FileUtils.writeRawResource(R.raw.operators, temp);
            byte[] bytes = FileUtils.readBytes(temp);
            String xml = new String(bytes);

            temp.delete();

            XmlQuery doc = new XmlQuery(xml);
            List<ItemRow> operators = new ArrayList<>();

            ItemRow unsetted = new ItemRow();
            unsetted.putValue("id", 0);
            unsetted.putValue("title", Profile.getInstance().getContent().getResources().getString(R.string.settings_operator_unsetted));
            operators.add(unsetted);

            // XPath positions are 1-based, so loop index i maps to item[i + 1].
            for (int i = 0, l = doc.countNodes("item"); i != l; i++) {
                ItemRow row = new ItemRow();
                row.putValue("id", doc.evaluate(String.format(Locale.getDefault(), "item[%d]/id", i + 1)));
                row.putValue("title", doc.evaluate(String.format(Locale.getDefault(), "item[%d]/title", i + 1)));
                row.putValue("tag", doc.evaluate(String.format(Locale.getDefault(), "item[%d]/tag", i + 1)));
                operators.add(row);
            }

            return operators;
        }

        public String getDatabaseUrl() {
            return databaseUrl;
        }

        /**
         * Decompresses into cache/database.db, restores the live database from it, then deletes
         * both files. The download time is saved last, so a restore that throws leaves the old
         * timestamp and the next update() tries again.
         */
        public void importDatabaseFile(File file) {
            File db = new File(StorageDirs.getCacheDir(), "database.db");

            GzipFiles.decompressFile(file, db);
            DatabaseHelper.getInstance().restoreFrom(db);

            db.delete();
            file.delete();

            saveLastDownloadTime();
        }

        /**
         * Fresh means the last download plus 86400 seconds is at or after now. For example, a
         * download at 1000 stays fresh until now = 87400, and at 87401 update() downloads again.
         */
        protected boolean isDatabaseFresh() {
            int now = (int) Math.floor(Calendar.getInstance().getTimeInMillis() / 1000);
            return (Profile.getInstance().getContent().getPreferences().getPreference("lastTimeDatabaseDownload").getInt() + 24 * 60 * 60) >= now;
        }

        /**
         * The order is fixed: reminders, then favourites, then operator numbering. All three write
         * into the database just restored.
         */
        public void refreshLocalData() {
            syncReminders();
            saveFavorites();
            applySettingsOperator();
        }

        /**
         * Runs inside update() after the freshness check and before the download; it does nothing
         * here, so a subclass can add work at that point.
         */
        public void beforeSync() {

        }

    }

    /**
     * Every request has the same shape: build an ItemRow payload, try a direct TransferClient with
     * a 15 s timeout, fall back to the relay if that throws, and turn a FAILURE response into
     * AppException carrying the server's info text.
     */
    public static class ReminderPusher {
        /**
         * Sends the platform and the notification channel id; if putting either fails, the error
         * is printed and whatever was already added is still returned.
         */
        private String buildConfigJson() {
            JSONObject config = new JSONObject();

            try {
                config.put("so", "android").put("channelId", Profile.getInstance().getContent().getNotification().getChannelId());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return config.toString();
        }

        /**
         * timeBegin is in server time; adding ServerClock's offset gives device time. For example,
         * an offset of 120 s turns a timeBegin of 1000 into 1120 before it is formatted as hour
         * and minute.
         */
        private String formatTime(int timeBegin) {
            int time = timeBegin + ServerClock.getInstance().getSeconds();

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(time * 1000L);

            return (ErrorMessages.format(R.string.time_format,
                    cal.get(Calendar.HOUR_OF_DAY),
                    cal.get(Calendar.MINUTE)));
        }

        /**
         * The resource array needs at least three entries: 0 for gender text containing "filme", 1
         * for "série", and 2 for everything else. The order of the checks decides the label when a
         * gender contains both words.
         */
        private String getProgramTypeLabel(GridVO record) {
            String[] typeLabels = Profile.getInstance()
                    .getContent()
                    .getResources()
                    .getStringArray(R.array.reminder_notification_program_type);

            String gender = record.getField("gender").toString()
                    .toLowerCase(Locale.getDefault());

            if (gender.contains("filme")) {
                return typeLabels[0];
            } else if (gender.contains("série")) {
                return typeLabels[1];
            } else {
                return typeLabels[2];
            }
        }

        public void addReminder(GridVO grid) {
            String deviceId = FcmHandler.getInstance().getInstanceId();
            String token = FcmHandler.getInstance().getToken();

            // Both the FCM instance id and the token must be present, since the server needs them
            // to deliver the push.
            if (deviceId.isEmpty() || token.isEmpty()) {
                throw new AppException(R.string.errorPushDeviceNotRegistered);
            }

            boolean settingRemindFuture = Profile.getInstance()
                    .getContent()
                    .getPreferences()
                    .getPreference("settingsReminderFutureMinutes")
                    .getInt() != 0;

            boolean settingRemindPast = Profile.getInstance()
                    .getContent()
                    .getPreferences()
                    .getPreference("settingsReminderPast")
                    .getBoolean();

            // At least one reminder kind must be enabled: a non-zero future-minutes setting or the
            // past flag.
            if (!settingRemindFuture && !settingRemindPast) {
                throw new AppException(R.string.errorConfigBothReminderDisabled);
            }

            // now is converted to server time by subtracting the ServerClock offset, so seconds is
            // the delay until the programme starts in the server's reckoning. It is negative when
            // the programme has already begun.
            int now = (int) Math.floor(Calendar.getInstance().getTimeInMillis() / 1000) - ServerClock.getInstance().getSeconds();
            int seconds = grid.getField("timeBegin").asInt() - now;

            ChannelVO ch = new ChannelVO();
            ch.putValue("id", grid.getField("channelId").toString());

            BusinessDelegate channelBd = new ChannelBD(ch);
            if (channelBd.load() == false) {
                throw new AppException();
            }

            // The tag is deviceId/channelId/programId/timeBegin. removeReminder builds exactly the
            // same string, which is how the server finds the queued entry to drop.
            String tag = String.format(Locale.getDefault(), "%s/%s/%s/%s",
                    deviceId,
                    grid.getField("channelId").toString(),
                    grid.getField("programId").toString(),
                    grid.getField("timeBegin").toString()
            );

            JSONObject data = new JSONObject();
            try {
                data.put("isCoreNotification", "true")
                        .put("channelId", grid.getField("channelId").toString())
                        .put("programId", grid.getField("programId").toString())
                        .put("timeBegin", grid.getField("timeBegin").toString())
                        .put("tag", tag);
            } catch (Exception ex) {
                throw new AppException(ex.getMessage(), ex.getStackTrace());
            }

            ItemRow pushRecord = new ItemRow(new Column[0]);
            pushRecord.putValue("deviceId", deviceId);
            pushRecord.putValue("token", token);
            pushRecord.putValue("config", buildConfigJson());
            pushRecord.putValue("data", data.toString());
            pushRecord.putValue("body", ErrorMessages.format(R.string.reminder_notification_body,
                    grid.getField("title").toString(),
                    formatTime(grid.getField("timeBegin").asInt()),
                    channelBd.resolveCriteria().getField("title").toString())
            );

            int futureMinutes = Profile.getInstance()
                    .getContent()
                    .getPreferences()
                    .getPreference("settingsReminderFutureMinutes")
                    .getInt();

            // A future-minutes value of 0 is treated as 1 minute here, but "before" below is false
            // in that case. For example, seconds = 3600 with 15 minutes gives secondsToFireBefore
            // 2700 and secondsToFireAfter 3600.
            pushRecord.putValue("secondsToFireBefore", seconds - ((futureMinutes > 0 ? futureMinutes : 1) * 60));
            pushRecord.putValue("titleBefore", ErrorMessages.format(R.string.reminder_notification_future_title,
                    getProgramTypeLabel(grid)
            ));

            pushRecord.putValue("before", futureMinutes > 0);
            pushRecord.putValue("secondsToFireAfter", seconds);
            pushRecord.putValue("titleAfter", ErrorMessages.format(R.string.reminder_notification_past_title,
                    getProgramTypeLabel(grid)
            ));

            pushRecord.putValue("after", Profile.getInstance()
                    .getContent()
                    .getPreferences()
                    .getPreference("settingsReminderPast")
                    .getBoolean());

            Message req = new Message("ADD_PUSH_QUEUE", pushRecord);
            Message res;
            // tc stays null when connect throws inside connectWithDefaultTimeout, so finally
            // disconnects only a client that actually connected; a request that fails after
            // connecting still closes its socket.
            TransferClient tc = null;

            try {
                tc = connectWithDefaultTimeout();
                res = tc.request(req);
            } catch (Exception ex) {
                ex.printStackTrace();

                MessageRelay relay = newServerClient();
                res = relay.relay(req);
            } finally {
                if (tc != null) tc.disconnect();
            }

            if (res.getType().equalsIgnoreCase(Message.Command.FAILURE.toString())) {
                throw new AppException(res.getInfo());
            }
        }

        /**
         * Checks connectivity before touching FCM ids, so an offline device gets the no-internet
         * error instead of a connection exception.
         */
        public void registerDevice() {
            if (new NetworkChecker().isConnected() == false) {
                throw new AppException(R.string.errorInternetNotFounded);
            }

            String deviceId = FcmHandler.getInstance().getInstanceId();
            String token = FcmHandler.getInstance().getToken();

            if (deviceId.isEmpty() || token.isEmpty()) {
                throw new AppException(R.string.errorPushDeviceNotRegistered);
            }

            ItemRow record = new ItemRow(new Column[0]);
            record.putValue("deviceId", deviceId);
            record.putValue("token", token);
            record.putValue("config", buildConfigJson());

            Message req = new Message("REGISTER_PUSH_DEVICE", record);
            Message res;
            TransferClient tc = null;

            try {
                tc = connectWithDefaultTimeout();
                res = tc.request(req);
            } catch (Exception ex) {
                ex.printStackTrace();

                MessageRelay relay = newServerClient();
                res = relay.relay(req);
            } finally {
                if (tc != null) tc.disconnect();
            }

            if (res.getType().equalsIgnoreCase(Message.Command.FAILURE.toString())) {
                throw new AppException(res.getInfo());
            }
        }

        /**
         * A programme whose start is already past in server time returns without contacting the
         * server. Unlike addReminder, only the device id is required, because the tag needs no
         * token.
         */
        public void removeReminder(GridVO grid) {
            int now = (int) Math.floor(Calendar.getInstance().getTimeInMillis() / 1000) - ServerClock.getInstance().getSeconds();
            if (grid.getField("timeBegin").asInt() < now) {
                return;
            }

            String deviceId = FcmHandler.getInstance().getInstanceId();

            if (deviceId.isEmpty()) {
                throw new AppException(R.string.errorPushDeviceNotRegistered);
            }

            String tag = String.format(Locale.getDefault(), "%s/%s/%s/%s",
                    deviceId,
                    grid.getField("channelId").toString(),
                    grid.getField("programId").toString(),
                    grid.getField("timeBegin").toString()
            );

            ItemRow removeRecord = new ItemRow();
            removeRecord.putValue("tag", tag);

            Message req = new Message("REMOVE_PUSH_QUEUE", removeRecord);
            Message res;
            TransferClient tc = null;

            try {
                tc = connectWithDefaultTimeout();
                res = tc.request(new Message("REMOVE_PUSH_QUEUE", removeRecord));
            } catch (Exception ex) {
                ex.printStackTrace();

                MessageRelay relay = newServerClient();
                res = relay.relay(req);
            } finally {
                if (tc != null) tc.disconnect();
            }

            if (res.getType().equalsIgnoreCase(Message.Command.FAILURE.toString())) {
                throw new AppException(res.getInfo());
            }

        }
    }

    /**
     * Each instance serves one programme id. After download(), programData holds the parsed
     * data.xml and imageFile may point to an extracted temp image. forced switches download()
     * straight to the server request path.
     */
    public static class ProgramDownloader {
        private int programId;
        private boolean forced;
        private XmlQuery programData;
        private File imageFile;

        public ProgramDownloader(int programId) {
            setProgramId(programId);
        }

        public File getImageFile() {
            return imageFile;
        }

        /**
         * Reads every field from programData, so download() must have filled it first. Each has*
         * flag comes from the element's used attribute, which applyToXml sets to true when it
         * inserts enriched values.
         */
        public Record buildProgramRecord() {
            ItemRow row = new ItemRow();
            row.putValue("id", getProgramData().evaluateInt("id"));
            row.putValue("titleNational", getProgramData().evaluate("titleNational"));
            row.putValue("titleOriginal", getProgramData().evaluate("titleOriginal"));
            row.putValue("length", getProgramData().evaluateInt("length"));
            row.putValue("year", getProgramData().evaluateInt("year"));
            row.putValue("country", getProgramData().evaluate("country"));
            row.putValue("gender", getProgramData().evaluate("gender"));
            row.putValue("description", getProgramData().evaluate("description"));
            row.putValue("direction", getProgramData().evaluate("direction"));
            row.putValue("cast", getProgramData().evaluate("cast"));
            row.putValue("url", getProgramData().evaluate("url"));
            row.putValue("hasImage", getProgramData().evaluateBoolean("imageUrl/attribute::used"));
            row.putValue("imageUrl", getProgramData().evaluate("imageUrl"));
            row.putValue("hasRating", getProgramData().evaluateBoolean("rating/attribute::used"));
            row.putValue("rating", getProgramData().evaluate("rating"));
            row.putValue("hasContentRating", getProgramData().evaluateBoolean("contentRating/attribute::used"));
            row.putValue("contentRating", getProgramData().evaluate("contentRating"));
            row.putValue("hasEpisode", getProgramData().evaluateBoolean("episode/attribute::used"));
            row.putValue("episode", getProgramData().evaluate("episode"));
            return row;
        }

        public XmlQuery getProgramData() {
            return programData;
        }

        /**
         * Checks only that the local zip exists, not its contents; the fetch paths store a zip
         * only after confirming it holds data.xml.
         */
        public boolean isCached() {
            return getZipFile().exists();
        }

        /**
         * Copies the download into the cache zip and deletes the source. Once the cache folder
         * holds 50 or more files (the new one included), the five oldest by modification time are
         * deleted, so 50 files drop to 45.
         */
        private void storeInCache(File download) {
            FileUtils.writeBytes(FileUtils.readBytes(download), getZipFile());
            download.delete();

            File[] files = getZipFile().getParentFile().listFiles();

            if (files.length < 50) {
                return;
            }

            // Ordenar arquivos do mais antigo para mais novo
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    if (f1.lastModified() > f2.lastModified()) {
                        return 1;
                    } else if(f1.lastModified() < f2.lastModified()) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });

            for (int i = 0; i != 5; i++) {
                files[i].delete();
            }
        }

        /**
         * Without force, it uses the cache first, then tries the web and server zips through
         * fetchAndLoad. Otherwise, requestProgramData fills programData synchronously from the
         * server, and a loader enriches, packages, uploads and caches it. download() returns once
         * execute() is called; enrichment may replace programData later.
         */
        public ProgramDownloader download() {
            if (!isForced()) {
                if (isCached()) {
                    loadFromZip();
                    return this;
                }

                if (fetchAndLoad()) {
                    return this;
                }
            }

            // Não foi possivel carregar os dados do programa localmente
            // tentar obter do servidor
            requestProgramData();

            AsyncLoader loader = new AsyncLoader();
            loader.setProgressListener(new AsyncLoader.ProgressListener() {
                @Override
                public void onProgress(Object sender, AsyncLoader.ProgressEvent eventType) {
                    try {
                        new ProgramDataBuilder();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    packageAndUpload();
                }
            });

            loader.setResultListener(new AsyncLoader.ResultListener() {
                @Override
                public void onResult(Object sender, AsyncLoader.LoaderResult result) {
                    if (result.hasException()) {
                        result.getException().printStackTrace();
                    }
                }
            });

            loader.execute();
            return this;
        }

        /**
         * The flag is reset after the call, so later download() calls use the cache again. The
         * reset is skipped if download throws.
         */
        public ProgramDownloader forceDownload() {
            setForced(true);
            download();
            setForced(false);
            return this;
        }

        /**
         * Gathers extra details from the movie site into its own fields and, in applyToXml, writes
         * them into the outer programData. The constructor runs the whole chain, and any exception
         * ends it part way with the outer data untouched.
         */
        private class ProgramDataBuilder {
            private String rating;
            private String contentRating;
            private String imageUrl;
            private File imageFile;
            private List<String> cast;
            private int length;
            private int year;
            private String imdbId;

            /**
             * Defaults are set first, so an early return leaves empty values. Programmes with no
             * positive year, or that are neither film nor series, end here. resolveImdbId must run
             * before downloadImage and fetchImdbDetails, which both build URLs from the id. An
             * image failure throws before any details are fetched.
             */
            public ProgramDataBuilder() {
                setRating("");
                setContentRating("");
                setImageUrl("");
                setCast(new ArrayList<String>());

                if (!hasValidYearAndType()) {
                    return;
                }

                if (!isMovie() && !isSeries()) {
                    throw new AppException();
                }

                resolveImdbId();
                downloadImage();
                fetchImdbDetails();
                applyToXml();
            }

            private void setLength(int length) {
                this.length = length;
            }

            private void setRating(String rating) {
                this.rating = rating;
            }

            private void setYear(int year) {
                this.year = year;
            }

            /**
             * Scrapes the title page. The rating's comma becomes a dot ("7,5" becomes "7.5"),
             * content ratings longer than 3 characters are dropped, and "Livre" maps to "L". The
             * length is kept only when it cleans to a number, and the year is the first numeric
             * path segment above 1900 in the titleYear link.
             */
            private void fetchImdbDetails() {
                WebClient c = new WebClient();
                c.setUri(String.format("%s/title/%s/", ErrorMessages.get(R.string.serverMovieSiteUrl), getImdbId()));

                String html = c.downloadString();
                String rating = ErrorMessages.extractAfter(html, " \"", "\"", "\"ratingValue\":").replace(",", ".").trim();
                setRating(rating);

                String contentRating = ErrorMessages.extract(html, "itemprop=\"contentRating\">", "<").trim();
                if (contentRating.equalsIgnoreCase("Livre")) {
                    contentRating = "L";
                }

                setContentRating(contentRating.length() > 3 ? "" : contentRating);

                String length = ErrorMessages.extract(html, "datetime=\"", "\">");
                length = ErrorMessages.cleanNumber(length);

                if (ErrorMessages.isNumeric(length)) {
                    setLength(Integer.parseInt(length));
                }

                String[] yearParts = ErrorMessages.extractAfter(html, "href=\"", "\"", "titleYear\"")
                        .split("/");

                for (String part : yearParts) {
                    if (!ErrorMessages.isNumeric(part)) {
                        continue;
                    }

                    if (Integer.parseInt(part) > 1900) {
                        setYear(Integer.parseInt(part));
                        break;
                    }
                }

                // Actor names come from the page's JSON-LD actor array, read by index.
                String dataJson = ErrorMessages.extract(html, "<script type=\"application/ld+json\">", "</script>");
                JsonDocument json = new JsonDocument(dataJson);

                List<String> cast = new ArrayList<>();

                for (int i = 0, l = json.getLengthAt("actor"); i != l; i++) {
                    cast.add(json.getString(String.format(Locale.getDefault(), "actor[%d].name", i)));
                }

                String userCast = ProgramDownloader.this.getProgramData().evaluate("cast");

                // When the programme's own cast contains "vozes de", it returns before setCast, so
                // the cast list stays empty and applyToXml keeps the original cast.
                if (userCast.toLowerCase(Locale.getDefault()).contains("vozes de")) {
                    return;
                }

                // Adds programme actors missing from the site cast, using a case-insensitive
                // substring check against the joined list. For example, site "A, B" and programme
                // "b, C" give A, B, C.
                if (userCast.length() > 0) {
                    String imdbCast = TextUtils.join(", ", cast).toLowerCase(Locale.getDefault());

                    for (String actor : userCast.split(", ")) {
                        if (imdbCast.contains(actor.toLowerCase(Locale.getDefault())) == false) {
                            cast.add(actor);
                        }
                    }
                }

                setCast(cast);
            }

            /**
             * Films draw still pages from their own title and series from the chosen episode. An
             * empty or null list returns quietly, but if candidates exist and none yields a
             * landscape image, AppException is thrown.
             */
            private void downloadImage() {
                List<String> urls = null;

                if (isMovie()) {
                    urls = getMediaUrls();
                }

                if (isSeries()) {
                    urls = findEpisodeMediaUrls();
                }

                if (urls == null || urls.size() == 0) {
                    return;
                }

                // The shuffle makes repeated runs try still pages in a random order rather than
                // always the first.
                Collections.shuffle(urls);

                for (String url : urls) {
                    WebClient c = new WebClient();
                    c.setUri(url);
                    // A page that fails is passed over like one without a picture.
                    c.setThrowOnError(false);

                    String html = c.downloadString();
                    String srcSet = ErrorMessages.extract(html, "srcSet=\"", "\"");

                    // Takes the URL of the last srcSet entry and drops its size descriptor. For
                    // example, "a.jpg 100w, b.jpg 200w" gives "b.jpg". Anything shorter than 5
                    // characters, such as the empty result when a page has no srcSet, is skipped.
                    String[] parts = srcSet.split(",");
                    String image = parts[parts.length - 1].trim().split(",")[0].split(" ")[0];

                    if (image.length() < 5) {
                        continue;
                    }

                    File temp = FileUtils.newTempFile();

                    if (downloadAndResizeImage(image, temp)) {
                        setImageUrl(image);
                        setImageFile(temp);
                        return;
                    } else {
                        temp.delete();
                    }
                }

                throw new AppException();
            }

            /**
             * The find methods throw rather than return null when nothing matches, so the null
             * check only catches gender text that is neither film nor series.
             */
            private void resolveImdbId() {
                if (isMovie()) {
                    setImdbId(findImdbIdByTitle());
                }

                if (isSeries()) {
                    setImdbId(findSeriesId());
                }

                if (getImdbId() == null) {
                    throw new AppException("imdb not founded");
                }
            }

            /**
             * Each element is replaced as text from "<name" through its closing tag; the added
             * offsets (9, 16, 9, 7, 11, 7) are the lengths of those closing tags. String.replace
             * swaps every identical occurrence of that span. A missing element throws, and the
             * result is parsed again into a new XmlQuery.
             */
            private void applyToXml() {
                String xml = ProgramDownloader.this.getProgramData().toString();

                if (getRating().length() > 0) {
                    int tagStart = xml.indexOf("<rating");
                    int tagEnd = xml.indexOf("</rating>");

                    if (tagStart == -1 || tagEnd == -1) {
                        throw new AppException();
                    }

                    xml = xml.replace(xml.substring(tagStart, tagEnd + 9), "<rating used=\"true\"><![CDATA["
                            + getRating() + "]]></rating>");
                }

                // The content rating is written only when the source XML has not already marked it
                // as used, so a rating from the server wins over the scraped one.
                if (!ProgramDownloader.this.getProgramData().evaluateBoolean("contentRating/attribute::used")
                        && getContentRating().length() > 0) {
                    int tagStart = xml.indexOf("<contentRating");
                    int tagEnd = xml.indexOf("</contentRating>");

                    if (tagStart == -1 || tagEnd == -1) {
                        throw new AppException();
                    }

                    xml = xml.replace(xml.substring(tagStart, tagEnd + 16), "<contentRating used=\"true\"><![CDATA["
                            + getContentRating() + "]]></contentRating>");
                }

                if (getLength() > 0) {
                    int tagStart = xml.indexOf("<length");
                    int tagEnd = xml.indexOf("</length>");

                    if (tagStart == -1 || tagEnd == -1) {
                        throw new AppException();
                    }

                    xml = xml.replace(xml.substring(tagStart, tagEnd + 9), "<length>"
                            + getLength() + "</length>");
                }

                if (getYear() > 0) {
                    int tagStart = xml.indexOf("<year");
                    int tagEnd = xml.indexOf("</year>");

                    if (tagStart == -1 || tagEnd == -1) {
                        throw new AppException();
                    }

                    xml = xml.replace(xml.substring(tagStart, tagEnd + 7), "<year>"
                            + getYear() + "</year>");
                }

                // The image is published to the outer ProgramDownloader only here, so
                // packageAndUpload sees a file only when enrichment got this far with a found
                // image.
                if (getImageUrl().length() > 0 && getImageFile().exists()) {
                    int tagStart = xml.indexOf("<imageUrl");
                    int tagEnd = xml.indexOf("</imageUrl>");

                    if (tagStart == -1 || tagEnd == -1) {
                        throw new AppException();
                    }

                    xml = xml.replace(xml.substring(tagStart, tagEnd + 11), "<imageUrl used=\"true\"><![CDATA["
                            + getImageUrl() + "]]></imageUrl>");

                    ProgramDownloader.this.setImageFile(getImageFile());
                }

                if (getCast().size() > 0) {
                    int tagStart = xml.indexOf("<cast");
                    int tagEnd = xml.indexOf("</cast>");

                    if (tagStart == -1 || tagEnd == -1) {
                        throw new AppException();
                    }

                    xml = xml.replace(xml.substring(tagStart, tagEnd + 7), "<cast><![CDATA["
                            + TextUtils.join(", ", getCast()) + "]]></cast>");
                }

                ProgramDownloader.this.setProgramData(new XmlQuery(xml));
            }

            private List<String> getCast() {
                return cast;
            }

            private File getImageFile() {
                return imageFile;
            }

            private String getImdbId() {
                return imdbId;
            }

            private int getLength() {
                return length;
            }

            /**
             * Searches by the original title when it is longer than 2 characters, otherwise by the
             * national title. A result must fall within one year of the programme's year (2010
             * accepts 2009–2011) and match either title, case-insensitively, against the listed or
             * "aka" name.
             */
            private String findImdbIdByTitle() {
                String titleOriginal = ProgramDownloader.this.getProgramData()
                        .evaluate("titleOriginal")
                        .length() > 2 ? ProgramDownloader.this.getProgramData().evaluate("titleOriginal") :
                        ProgramDownloader.this.getProgramData().evaluate("titleNational");

                WebClient c = new WebClient();
                c.setUri(String.format("%s/find?ref_=nv_sr_fn&q=%s&s=tt", ErrorMessages.get(R.string.serverMovieSiteUrl),
                        titleOriginal.replace(" ", "+")));

                String html = c.downloadString();

                // A programme year of 0 is ruled out by hasValidYearAndType before this runs, so
                // the window is always around a real year.
                int yearMin = ProgramDownloader.this.getProgramData().evaluateInt("year") - 1;
                int yearMax = ProgramDownloader.this.getProgramData().evaluateInt("year") + 1;

                if (html.contains("No results found for")) {
                    throw new AppException();
                }

                String resultsHtml = ErrorMessages.extract(html, "<table class=\"findList\">", "</table>");
                List<String> results = ErrorMessages.extractAll(resultsHtml, "<tr", "</tr>");

                for (String result : results) {
                    if (result.contains("(TV Episode)")) {
                        continue;
                    }

                    String imdbId = ErrorMessages.extract(result, "/title/", "/");
                    String title = ErrorMessages.extract(
                            ErrorMessages.extract(result, "<td class=\"result_text\">", "</td>"), ">", "<");

                    String titleTranslated = "";
                    if (result.contains("aka <i>")) {
                        titleTranslated = ErrorMessages.extract(result, "<i>", "</i>")
                                .replace("\"", "").trim();
                    }

                    int year = 0;

                    try {
                        // "(I" is removed before the bracketed year is read, so a marker such as
                        // "(I)" after the link is not taken as the year. A failed parse leaves
                        // year 0, which falls outside the window.
                        year = Integer.parseInt(ErrorMessages.extractAfter(result.replace("(I", ""), "(", ")", "</a>"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (imdbId.length() < 3 || year < yearMin || year > yearMax) {
                        continue;
                    }

                    boolean matchesOriginalTitle = (ProgramDownloader.this.getProgramData()
                            .evaluate("titleOriginal").length() > 1) &&
                            (ProgramDownloader.this.getProgramData()
                                    .evaluate("titleOriginal")
                                    .equalsIgnoreCase(title) ||
                                    ProgramDownloader.this.getProgramData()
                                            .evaluate("titleOriginal")
                                            .equalsIgnoreCase(titleTranslated));

                    boolean matchesNationalTitle = (ProgramDownloader.this.getProgramData()
                            .evaluate("titleNational").length() > 1) &&
                            (ProgramDownloader.this.getProgramData()
                                    .evaluate("titleNational")
                                    .equalsIgnoreCase(title) ||
                                    ProgramDownloader.this.getProgramData()
                                            .evaluate("titleNational")
                                            .equalsIgnoreCase(titleTranslated));

                    if (!matchesOriginalTitle && !matchesNationalTitle) {
                        continue;
                    }

                    return imdbId;
                }

                // When no row passes the checks, it falls back to the first result's id if that id
                // is longer than 3 characters; otherwise AppException is thrown.
                if (results.size() > 0) {
                    String possibleId = ErrorMessages.extract(results.get(0), "/title/", "/");

                    if (possibleId.length() > 3) {
                        return possibleId;
                    }
                }

                throw new AppException();
            }

            private List<String> getMediaUrls() {
                return fetchMediaUrls(getImdbId());
            }

            /**
             * Cuts the original title at "Season" or "Temporada" and turns colons into spaces. For
             * example, "Show: Season 2" becomes "Show". If fewer than 2 characters remain, the
             * national title is used instead.
             */
            private String findSeriesId() {
                String seriesName = ProgramDownloader.this.getProgramData().evaluate("titleOriginal");

                int desc = seriesName.indexOf("Season");

                if (desc == -1) {
                    desc = seriesName.indexOf("Temporada");
                }

                if (desc > -1) {
                    seriesName = seriesName.substring(0, desc).trim();
                    seriesName = ErrorMessages.replaceText(seriesName, ":", " ");
                }

                if (seriesName.length() < 2) {
                    seriesName = ProgramDownloader.this.getProgramData().evaluate("titleNational");
                }

                if (seriesName.length() < 2) {
                    seriesName = ProgramDownloader.this.getProgramData().evaluate("titleNational");
                }

                WebClient c = new WebClient();
                c.setUri(String.format("%s/find?ref_=nv_sr_fn&q=%s&s=tt", ErrorMessages.get(R.string.serverMovieSiteUrl),
                        seriesName.replace(" ", "+")));

                String html = c.downloadString();

                if (html.contains("No results found for")) {
                    throw new AppException();
                }

                String resultsHtml = ErrorMessages.extract(html, "<table class=\"findList\">", "</table>");
                List<String> results = ErrorMessages.extractAll(resultsHtml, "<tr", "</tr>");

                // Only rows marked "(TV Series)" and not "(TV Episode)" are considered, and they
                // must match the series name or the national title. The same first-result fallback
                // as for films applies.
                for (String result : results) {
                    if (!result.contains("(TV Series)") || result.contains("(TV Episode)")) {
                        continue;
                    }

                    String imdbId = ErrorMessages.extract(result, "/title/", "/");
                    String title = ErrorMessages.extract(
                            ErrorMessages.extract(result, "<td class=\"result_text\">", "</td>"), ">", "<");

                    String titleTranslated = "";
                    if (result.contains("aka <i>")) {
                        titleTranslated = ErrorMessages.extract(result, "<i>", "</i>")
                                .replace("\"", "").trim();
                    }

                    boolean matchesSeriesName = (seriesName.length() > 1) &&
                            (seriesName.equalsIgnoreCase(title) ||
                                    seriesName.equalsIgnoreCase(titleTranslated));

                    boolean matchesNationalTitle = (ProgramDownloader.this.getProgramData()
                            .evaluate("titleNational").length() > 1) &&
                            (ProgramDownloader.this.getProgramData()
                                    .evaluate("titleNational")
                                    .equalsIgnoreCase(title) ||
                                    ProgramDownloader.this.getProgramData()
                                            .evaluate("titleNational")
                                            .equalsIgnoreCase(titleTranslated));

                    if (!matchesSeriesName && !matchesNationalTitle) {
                        continue;
                    }

                    return imdbId;
                }

                if (results.size() > 0) {
                    String possibleId = ErrorMessages.extract(results.get(0), "/title/", "/");

                    if (possibleId.length() > 3) {
                        return possibleId;
                    }
                }

                throw new AppException();
            }

            /**
             * An episode value such as "S2E5" gives season 2 and episode 5: split on "E", strip
             * "S". Without a used episode element, it defaults to season 1, episode 1.
             */
            private List<String> findEpisodeMediaUrls() {
                List<String> urls = new ArrayList<>();

                int season = 1;
                int episode = 1;

                if (ProgramDownloader.this.getProgramData().evaluateBoolean("episode/attribute::used")) {
                    season = Integer.parseInt(ProgramDownloader.this.getProgramData()
                            .evaluate("episode")
                            .split("E")[0]
                            .replace("S", ""));

                    episode = Integer.parseInt(ProgramDownloader.this.getProgramData()
                            .evaluate("episode")
                            .split("E")[1]);
                }

                String url = String.format(Locale.getDefault(), "%s/title/%s/episodes?season=%d",
                        ErrorMessages.get(R.string.serverMovieSiteUrl), getImdbId(), season);

                WebClient c = new WebClient();
                c.setUri(url);
                // A failed page gives no episodes, so no picture.
                c.setThrowOnError(false);

                String html = c.downloadString();
                List<String> episodes = ErrorMessages.extractAll(html,
                        "<div class=\"list_item",
                        "</div>");

                String imdbId;
                int l = episodes.size();
                List<String> imdbIds = new ArrayList<>();

                // Only episode entries with an image are kept. The index counts among those, not
                // among all episodes.
                for (int i = 0; i != l; i++) {
                    if (!episodes.get(i).contains("<img")) {
                        continue;
                    }

                    imdbIds.add(ErrorMessages.extract(episodes.get(i), "title/", "/"));
                }

                if (imdbIds.size() == 0) {
                    return urls;
                } else {
                    // The episode number is taken as a 1-based position in the image-bearing list.
                    // A number beyond the list falls back to the first entry; with 3 entries,
                    // episode 5 uses index 0.
                    imdbId = imdbIds.get((episode > imdbIds.size() ? 1 : episode) - 1);
                }

                return fetchMediaUrls(imdbId);
            }

            /**
             * Collects the hrefs in the thumbnail grid of the still-frame media index and prefixes
             * each with the site base URL, since they are site-relative.
             */
            private List<String> fetchMediaUrls(String imdbId) {
                List<String> urls = new ArrayList<>();

                WebClient c = new WebClient();
                c.setUri(String.format("%s/title/%s/mediaindex?refine=still_frame",
                        ErrorMessages.get(R.string.serverMovieSiteUrl), imdbId));
                // A failed page gives no stills, so no picture.
                c.setThrowOnError(false);

                String html = c.downloadString();
                String all = ErrorMessages.extract(html, "id=\"media_index_thumbnail_grid\"", "</div>");
                urls = ErrorMessages.extractAll(all, "href=\"", "\"");

                int l = urls.size();

                if (l == 0) {
                    return urls;
                }

                for (int i = 0; i != l; i++) {
                    urls.set(i, String.format("%s%s", ErrorMessages.get(R.string.serverMovieSiteUrl), urls.get(i)));
                }

                return urls;
            }

            private int getYear() {
                return year;
            }

            private boolean isMovie() {
                String gender = ProgramDownloader.this.getProgramData().evaluate("gender")
                        .toLowerCase(Locale.getDefault());

                return gender.contains("filme");
            }

            private boolean isSeries() {
                String gender = ProgramDownloader.this.getProgramData().evaluate("gender")
                        .toLowerCase(Locale.getDefault());

                return gender.contains("série");
            }

            /**
             * A URL containing "register" is rejected before downloading. Portrait images are
             * rejected after loading. Landscape images wider than 900 px are resized to a width of
             * 900 and saved as JPEG at quality 80 over the same file; narrower ones are kept as
             * downloaded.
             */
            private boolean downloadAndResizeImage(String url, File download) {
                if (url.contains("register")) {
                    return false;
                }

                WebClient c = new WebClient();
                c.setUri(url);
                // A failed download leaves no file, which is checked below.
                c.setThrowOnError(false);
                c.downloadFile(download);

                if (download.exists() == false) {
                    return false;
                }

                ImageResizer resizer = new ImageResizer();
                resizer.load(download);

                if (resizer.getOrientation() == ImageResizer.Orientation.PORTRAIT) {
                    return false;
                }

                final int maxWidth = 900;
                final int quality = 80;

                if (resizer.getWidth() > maxWidth) {
                    resizer.resize(maxWidth, 0)
                            .save(download, ImageResizer.ImageFormat.JPEG, quality);
                }

                return true;
            }

            private boolean hasValidYearAndType() {
                return (ProgramDownloader.this.getProgramData().evaluateInt("year") > 0) &&
                        (isMovie() || isSeries());
            }

            private void setCast(List<String> cast) {
                this.cast = cast;
            }

            private void setContentRating(String contentRating) {
                this.contentRating = contentRating;
            }

            private void setImageFile(File imageFile) {
                this.imageFile = imageFile;
            }

            private void setImageUrl(String imageUrl) {
                this.imageUrl = imageUrl;
            }

            private void setImdbId(String imdbId) {
                this.imdbId = imdbId;
            }

            protected String getContentRating() {
                return contentRating;
            }

            protected String getImageUrl() {
                return imageUrl;
            }

            protected String getRating() {
                return rating;
            }
        }

        /**
         * Any exception from fetchProgram, including having no network, becomes false, so
         * download() moves on to the server request path.
         */
        private boolean fetchAndLoad() {
            try {
                fetchProgram();
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }

            return loadFromZip();
        }

        /**
         * Downloads from the programme URL resource plus the remote zip path with a 20 s timeout.
         * The zip is cached only when it contains data.xml; otherwise the temp file is deleted and
         * false is returned.
         */
        private boolean fetchFromWeb() {
            if (new NetworkChecker().isConnected() == false) {
                throw new AppException(R.string.errorInternetNotFounded);
            }

            File download = FileUtils.newTempFile();

            final String decodedUrl = ErrorMessages.get(R.string.serverProgramUrl);

            WebClient c = new WebClient();
            c.setUri(decodedUrl + getZipPath());
            c.setTimeout(20 * 1000);
            c.setDebug(false);
            // A failed download leaves no file, and the transfer server is tried next.
            c.setThrowOnError(false);
            c.downloadFile(download);

            if (download.exists() == false) {
                return false;
            }

            ZipArchive zip = new ZipArchive();
            zip.open(download);
            boolean hasData = zip.containsEntry("data.xml");
            zip.close();

            if (hasData == false) {
                download.delete();
                return false;
            }

            storeInCache(download);
            return true;
        }

        /**
         * Same check and caching as fetchFromWeb, but the zip comes from the transfer server by
         * name. Connection or download errors return false, and the client is disconnected either
         * way.
         */
        private boolean fetchFromServer() {
            File download = FileUtils.newTempFile();

            try {
                TransferClient tc = connectWithDefaultTimeout();
                try {
                    tc.downloadByName(getZipPath(), download);
                } finally {
                    tc.disconnect();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }

            if (download.exists() == false) {
                return false;
            }

            ZipArchive zip = new ZipArchive();
            zip.open(download);
            boolean hasData = zip.containsEntry("data.xml");
            zip.close();

            if (hasData == false) {
                download.delete();
                return false;
            }

            storeInCache(download);
            return true;
        }

        /**
         * The web copy is tried before the transfer server; when both fail, AppException is
         * thrown.
         */
        private void fetchProgram() {
            if (new NetworkChecker().isConnected() == false) {
                throw new AppException(R.string.errorInternetNotFounded);
            }

            if (fetchFromWeb()) {
                return;
            }

            if (fetchFromServer()) {
                return;
            }

            throw new AppException();
        }

        /**
         * Takes the first grid row holding this programme and returns its channel's acronym, which
         * the server needs with GET_PROGRAM_DATA. Throws when the programme has no grid row or the
         * channel does not load.
         */
        private String getChannelAcronym() {
            Record record = new GridVO();
            BusinessDelegate bd = new GridBD(record);

            QueryBuilder qb = new QueryBuilder();
            qb.addCondition(new Column("programId", getProgramId()));
            Record[] grids = bd.findPage(qb, 1, 1).getRows();

            if (grids.length == 0) {
                throw new AppException();
            }

            Record channel = new ChannelVO();
            channel.putValue("id", grids[0].getField("channelId"));
            BusinessDelegate channelBd = new ChannelBD(channel);

            if (channelBd.load() == false) {
                throw new AppException();
            }

            return channelBd.resolveCriteria().getField("acronym").toString();
        }

        /**
         * The local cache is flat (program/<id>.zip). The remote path below groups ids by
         * thousands: id 123456 maps to program/123/123456.zip.
         */
        private File getZipFile() {
            return new File(StorageDirs.getCacheDir(), "program/" + getProgramId() + ".zip");
        }

        private int getProgramId() {
            return programId;
        }

        private String getZipPath() {
            return String.format(Locale.getDefault(), "program/%d/%d.zip", getProgramId() / 1000, getProgramId());
        }

        /**
         * Downloads the whole server zip only to check for image.jpg, then deletes it. Any
         * connection failure or missing file counts as "no image".
         */
        private boolean serverZipHasImage() {
            File download = FileUtils.newTempFile();

            try {
                TransferClient tc = connectWithDefaultTimeout();
                try {
                    tc.downloadByName(getZipPath(), download);
                } finally {
                    tc.disconnect();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }

            if (download.exists() == false) {
                return false;
            }

            ZipArchive zip = new ZipArchive();
            zip.open(download);

            boolean result = zip.containsEntry("image.jpg");

            zip.close();
            download.delete();

            return result;
        }

        private boolean isForced() {
            return forced;
        }

        /**
         * Reads data.xml into programData. If the zip holds image.jpg, it is extracted to a new
         * temp file whose path becomes imageFile.
         */
        private boolean loadFromZip() {
            if (getZipFile().exists() == false) {
                return false;
            }

            ZipArchive zip = new ZipArchive();
            zip.open(getZipFile());
            setProgramData(new XmlQuery(new String(zip.readEntry("data.xml"))));

            if (zip.containsEntry("image.jpg")) {
                File image = FileUtils.newTempFile();
                zip.extractEntry("image.jpg", image);
                setImageFile(image);
            }

            zip.close();
            return true;
        }

        /**
         * Packs data.xml and any image into a temp folder, then zips it. The upload is skipped
         * only when the server copy already has an image and this one does not, so an imageless
         * zip never replaces one with a picture. A failed upload throws before caching.
         * storeInCache deletes the temp zip.
         */
        private void packageAndUpload() {
            File zip = FileUtils.newTempFile();
            File folder = FileUtils.createTempDir();
            File xml = new File(folder, "data.xml");
            FileUtils.writeBytes(getProgramData().toString().getBytes(), xml);

            boolean hasImage;

            if (getImageFile() != null && getImageFile().exists()) {
                getImageFile().renameTo(new File(folder, "image.jpg"));
                hasImage = true;
            } else {
                hasImage = false;
            }

            ZipArchive archive = new ZipArchive();
            archive.open(zip);
            archive.zipDirectory(folder);
            archive.close();

            if (!serverZipHasImage() || hasImage) {
                TransferClient tc = connectWithDefaultTimeout();
                try {
                    tc.upload(zip, getZipPath());
                } finally {
                    tc.disconnect();
                }
            }

            storeInCache(zip);

            xml.delete();

            if (getImageFile() != null) {
                getImageFile().delete();
            }

            // The image was moved into the folder above.
            new File(folder, "image.jpg").delete();
            folder.delete();
        }

        /**
         * Sends the channel acronym and programme id, and fails on a FAILURE reply. The reply is
         * then used to download the XML text over the same connection, which is closed before the
         * text is parsed into programData.
         */
        private void requestProgramData() {
            TransferClient tc = connectWithDefaultTimeout();
            String content;

            try {
                ItemRow record = new ItemRow(new Column[0]);
                record.putValue("acronym", getChannelAcronym());
                record.putValue("programId", getProgramId());

                Message req = new Message("GET_PROGRAM_DATA", record);
                Message res = tc.request(req);

                if (res.getType().equalsIgnoreCase(Message.Command.FAILURE.toString())) {
                    throw new AppException(res.getInfo());
                }

                content = tc.downloadText(res);
            } finally {
                tc.disconnect();
            }
            setProgramData(new XmlQuery(content));
        }

        private void setProgramId(int programId) {
            this.programId = programId;
        }

        private void setForced(boolean forced) {
            this.forced = forced;
        }

        private void setImageFile(File imageFile) {
            this.imageFile = imageFile;
        }

        private void setProgramData(XmlQuery programData) {
            this.programData = programData;
        }
    }

}
