/*
 * Immutable progress report for one client's download: the expected total bytes and the bytes
 * received so far, from which getPercent derives a whole percentage. Equality and hashing cover
 * all three fields.
 */
package core.net;

import http.Client;

import kotlin.jvm.internal.Intrinsics;

public final class WebClient$OnProgressArgs {

    public final Client client;

    public final int bytesTotal;

    public final int bytesDownloaded;

    public WebClient$OnProgressArgs(Client client, int bytesTotal, int bytesDownloaded) {
        // Only the client is checked for null; the counts may be zero or negative and are handled
        // in getPercent.
        Intrinsics.checkNotNullParameter(client, "client");
        this.client = client;
        this.bytesTotal = bytesTotal;
        this.bytesDownloaded = bytesDownloaded;
    }

    /**
     * Divides in float so partial progress is not lost to integer division, then truncates toward
     * zero: 1 of 3 bytes gives 33.3, then 33. More downloaded than total gives a value above 100,
     * since nothing clamps it.
     */
    public final int getPercent() {
        int downloaded = this.bytesDownloaded;
        int total = this.bytesTotal;
        // Any non-null value here marks a zero or negative count and forces a 0 result.
        Boolean bool = null;
        // Without positive counts there is no progress to report
        if (!(total > 0 && downloaded > 0)) {
            bool = Boolean.TRUE;
        }
        if (bool != null) {
            return 0;
        }
        return (int) (((float) downloaded / total) * 100);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WebClient$OnProgressArgs)) {
            return false;
        }
        WebClient$OnProgressArgs other = (WebClient$OnProgressArgs) obj;
        if (!Intrinsics.areEqual(this.client, other.client)) {
            return false;
        }
        if (this.bytesTotal != other.bytesTotal) {
            return false;
        }
        return this.bytesDownloaded == other.bytesDownloaded;
    }

    public final int hashCode() {
        return (((this.client.hashCode() * 31) + this.bytesTotal) * 31) + this.bytesDownloaded;
    }

    public String toString() {
        return "OnProgressArgs(client=" + this.client + ", bytesTotal=" + this.bytesTotal + ", bytesDownloaded=" + this.bytesDownloaded + ")";
    }

}
