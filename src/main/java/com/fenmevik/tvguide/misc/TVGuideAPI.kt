/*
 * Holds two nested groups: an image value compared by content, and a restore step that writes
 * backed-up reminders, favourite channels and hidden channels back into the local database.
 * restore() runs three passes in order (reminders, favourites, hidden list). Each pass builds a
 * fresh Database.Condition, adds one key per match followed by an OR marker, calls finish(), and
 * hands the condition to an update on GridBD or ChannelBD. The app state listener is notified
 * once, after all passes.
 */
package com.fenmevik.tvguide.misc

import storage.AppState
import storage.BackupFile

import com.google.android.gms.internal.play_billing.B_2
import com.fenmevik.tvguide.mvc.ChannelBD
import com.fenmevik.tvguide.mvc.ChannelVO
import com.fenmevik.tvguide.mvc.GridBD
import com.fenmevik.tvguide.mvc.GridVO

import core.client.Database
import core.mvc.ValueObject

class TVGuideAPI {

    class Program {

        /**
         * Generated data class equality compares arrays by identity, so equals and hashCode are
         * written by hand to compare the url plus the byte contents.
         */
        data class ImageData(val url: String, val bytes: ByteArray) {

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (javaClass != other?.javaClass) return false

                other as ImageData

                if (url != other.url) return false
                if (!bytes.contentEquals(other.bytes)) return false

                return true
            }

            override fun hashCode(): Int {
                var result = url.hashCode()
                // Combines the same two fields with a 31 multiplier, so two instances with an
                // equal url and equal byte contents give the same hash, matching equals.
                result = 31 * result + bytes.contentHashCode()
                return result
            }
        }
    }

    class Sync {

        /**
         * reminders are GridVO rows read for their acronym and timeBegin; channelFavorites are
         * channel acronyms.
         */
        data class RestoreData(
            val reminders: List<GridVO>,
            val channelFavorites: List<String>) {

            fun restore() {

                Database.Condition().apply {

                    // Each reminder needs two lookups. First, a ChannelVO holding only its acronym
                    // yields the first channel row from select(), or null. Then a GridVO with that
                    // channel's id and the reminder's timeBegin yields the grid row. A reminder
                    // whose channel or grid row is absent adds nothing.
                    reminders.forEach { g ->
                        val channelBD =
                            ChannelBD(ChannelVO().apply { put(g.getString("acronym"), "acronym") })
                                .select().firstOrNull() as ValueObject?

                        if (channelBD != null) {
                            val gridBD = GridBD(
                                GridVO().apply {
                                    put(channelBD.getInt("id"), "channelId")
                                    put(g.getInt("timeBegin"), "timeBegin")
                                }
                            ).select().firstOrNull() as ValueObject?

                            if (gridBD != null) {
                                add(gridBD.getInt("id"), "id")
                                items.add(Database.Conjunction.OR.toString())
                            }
                        }
                    }

                    if (items.isNotEmpty()) {
                        finish()

                        // Sets reminder to 1 on the grid rows named by the collected ids; the
                        // check above skips this when the condition holds no entries, as with an
                        // empty reminders list.
                        GridBD(GridVO().apply { put(1, "reminder") }).update(this@apply)
                    }
                }

                Database.Condition().apply {

                    channelFavorites.forEach { acronym ->
                        add(acronym, "acronym")
                        items.add(Database.Conjunction.OR.toString())
                    }

                    if (items.isNotEmpty()) {
                        finish()

                        ChannelBD(ChannelVO().apply { put(1, "isFavorite") }).update(this@apply)
                    }
                }

                // The hidden list comes only from the backup file; when the file is absent, hidden
                // flags are left untouched.
                if (BackupFile.get().exists()) {
                    B_2.b(BackupFile.get())?.let { table ->
                        Database.Condition().apply {

                            table.getStringList("hiddenList").forEach { acronym ->
                                add(acronym, "acronym")
                                items.add(Database.Conjunction.OR.toString())
                            }

                            finish()

                            when {
                                items.isNotEmpty() -> {
                                    ChannelBD(ChannelVO().apply { put(1, "isHidden") }).update(this@apply)
                                }
                            }
                        }
                    }
                }

                AppState.current.listener.notifyChanged()
            }
        }
    }

}
