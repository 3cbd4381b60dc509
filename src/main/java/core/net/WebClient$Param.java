/*
 * Immutable holder of a name, a value and an encode flag; the only constructor takes just a value,
 * leaving the name an empty string and encode true. Equality and hashing use all three fields.
 */
package core.net;

import kotlin.jvm.internal.Intrinsics;

public final class WebClient$Param {

    public final String name;

    public final Object value;

    public final boolean encode;

    /**
     * The value must be non-null; it is stored as Object, though this constructor accepts only a
     * String.
     */
    public WebClient$Param(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        this.name = "";
        this.value = value;
        this.encode = true;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WebClient$Param)) {
            return false;
        }
        WebClient$Param other = (WebClient$Param) obj;
        if (!Intrinsics.areEqual(this.name, other.name)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.value, other.value)) {
            return false;
        }
        return this.encode == other.encode;
    }

    public final int hashCode() {
        // The name hash is multiplied by 31 and the value hash added, then the sum is multiplied
        // by 31; encode then adds 1 or 0.
        int result = (this.value.hashCode() + (this.name.hashCode() * 31)) * 31;
        int encodeHash = this.encode ? 1 : 0;
        return result + encodeHash;
    }

    public String toString() {
        return "Param(name=" + this.name + ", value=" + this.value + ", encode=" + this.encode + ")";
    }

}
