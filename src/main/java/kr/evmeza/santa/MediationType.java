/*
 * Names the mediation networks by lowercase keys, with NOT as the fallback.
 */
package kr.evmeza.santa;

import androidx.annotation.Nullable;

public enum MediationType {
    SANTA("santa"), ADFIT("adfit"), ADMOB("admob"), FAN("fan"), NOT("not");

    private String type;

    private MediationType(String type) {
        this.type = type;
    }

    /**
     * Matches ignoring case. Null or unknown strings fall through to NOT, since
     * equalsIgnoreCase(null) is false.
     */
    public static MediationType getMediationType(@Nullable String type) {
        for (MediationType t : values()) {
            if (t.type.equalsIgnoreCase(type)) return t;
        }

        return NOT;
    }

    /**
     * Overloads rather than overrides Object.equals, and compares the key ignoring case.
     */
    public boolean equals(String type) {
        return toString().equalsIgnoreCase(type);
    }

    @Override
    public String toString() {
        return type;
    }
}
