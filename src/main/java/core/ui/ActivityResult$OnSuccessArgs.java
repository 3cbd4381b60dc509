/*
 * Immutable pair of an activity result code and an optional Intent, compared and hashed by both
 * fields.
 */
package core.ui;

import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

public final class ActivityResult$OnSuccessArgs {

    public final int resultCode;

    public final Intent intent;

    /**
     * Takes the Intent first, the opposite of the field order, and accepts null for it.
     */
    public ActivityResult$OnSuccessArgs(Intent intent, int resultCode) {
        this.resultCode = resultCode;
        this.intent = intent;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ActivityResult$OnSuccessArgs)) {
            return false;
        }
        ActivityResult$OnSuccessArgs other = (ActivityResult$OnSuccessArgs) obj;
        if (this.resultCode != other.resultCode) {
            return false;
        }
        return Intrinsics.areEqual(this.intent, other.intent);
    }

    public final int hashCode() {
        int result = this.resultCode * 31;
        Intent intent = this.intent;
        // A null intent contributes 0, so a result with only a code hashes to code times 31; code
        // 2 gives 62.
        return result + (intent == null ? 0 : intent.hashCode());
    }

    public String toString() {
        return "OnSuccessArgs(resultCode=" + this.resultCode + ", intent=" + this.intent + ")";
    }

}
