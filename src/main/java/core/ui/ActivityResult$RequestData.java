/*
 * Immutable request record pairing an Intent with a success callback and a failure callback. The
 * only constructor fixes the failure callback to Callbacks.NO_OP, so two requests built from equal
 * callbacks and intents compare equal.
 */
package core.ui;

import handlers.SuccessCallback;

import android.content.Intent;

import common.Callbacks;

import callbacks.Callback;
import callbacks.ResultCallback;

import kotlin.jvm.internal.Intrinsics;

public final class ActivityResult$RequestData {

    public final ResultCallback onSuccess;

    public final Callback onFailure;

    public final Intent intent;

    /**
     * The success argument is stored in the ResultCallback field; neither it nor the intent is
     * checked for null.
     */
    public ActivityResult$RequestData(SuccessCallback success, Intent intent) {
        Callbacks callback = Callbacks.NO_OP;
        this.onSuccess = success;
        this.onFailure = callback;
        this.intent = intent;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ActivityResult$RequestData)) {
            return false;
        }
        ActivityResult$RequestData other = (ActivityResult$RequestData) obj;
        if (!Intrinsics.areEqual(this.onSuccess, other.onSuccess)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.onFailure, other.onFailure)) {
            return false;
        }
        return Intrinsics.areEqual(this.intent, other.intent);
    }

    public final int hashCode() {
        // Calls hashCode on all three fields, so it requires a non-null success callback and
        // intent; the failure callback is always the fixed constant.
        return this.intent.hashCode() + ((this.onFailure.hashCode() + (this.onSuccess.hashCode() * 31)) * 31);
    }

    public String toString() {
        return "RequestData(onSuccess=" + this.onSuccess + ", onFailure=" + this.onFailure + ", intent=" + this.intent + ")";
    }
}
