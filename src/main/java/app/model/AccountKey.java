package app.model;

import java.util.Objects;

public final class AccountKey {
    public String accountKey;
    public String label;

    public AccountKey(String accountKey, String label) {
        this.accountKey = accountKey;
        this.label = label;

    }

    /**
     * Equality and hash use only accountKey, so two keys that differ only in label count as equal,
     * for example in a set.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        AccountKey that = (AccountKey) obj;
        return Objects.equals(accountKey, that.accountKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(accountKey);
    }
}
