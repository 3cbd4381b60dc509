/*
 * Immutable permission request pairing a granted callback and a denied callback with a feature.
 * The only constructor fixes the feature to POST_NOTIFICATIONS, so two requests can differ only in
 * their callbacks. Equality and hashing use all three fields.
 */
package core.ui;

import callbacks.Callback;

import kotlin.jvm.internal.Intrinsics;

public final class Permission$RequestData {

    public final Callback onGranted;

    public final Callback onDenied;

    public final Permission$Feature permission;

    /**
     * Neither callback is checked for null, yet hashCode calls hashCode on both.
     */
    public Permission$RequestData(Callback onGranted, Callback onDenied) {
        Permission$Feature feature = Permission$Feature.POST_NOTIFICATIONS;
        this.onGranted = onGranted;
        this.onDenied = onDenied;
        this.permission = feature;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Permission$RequestData)) {
            return false;
        }
        Permission$RequestData other = (Permission$RequestData) obj;
        if (!Intrinsics.areEqual(this.onGranted, other.onGranted)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.onDenied, other.onDenied)) {
            return false;
        }
        // Enum constants are singletons, so comparing references is enough here.
        return this.permission == other.permission;
    }

    public final int hashCode() {
        return this.permission.hashCode() + ((this.onDenied.hashCode() + (this.onGranted.hashCode() * 31)) * 31);
    }

    public String toString() {
        return "RequestData(onGranted=" + this.onGranted + ", onDenied=" + this.onDenied + ", permission=" + this.permission + ")";
    }

}
