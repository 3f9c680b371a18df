package app.model;

import java.util.Objects;

public final class AccountKey {
    public String permission;
    public String label;

    public AccountKey(String permission, String label) {
        this.permission = permission;
        this.label = label;

    }

    /**
     * Equality and hash use only permission, so two keys that differ only in label count as equal,
     * for example in a set.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        AccountKey that = (AccountKey) obj;
        return Objects.equals(permission, that.permission);
    }

    @Override
    public int hashCode() {
        return Objects.hash(permission);
    }
}
