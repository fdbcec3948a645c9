/*
 * Pairs a numeric id with a RingChoice as an immutable value whose equality, hash and text form
 * all cover both fields.
 */
package app.ring;

public final class CachedRingLine {

    public final long id;
    public final RingChoice choice;

    public CachedRingLine(long id, RingChoice choice) {
        this.id = id;
        this.choice = choice;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof CachedRingLine)) return false;

        CachedRingLine that = (CachedRingLine) obj;
        if (this.id != that.id) return false;
        // equals and hashCode both call methods on choice, so choice is expected to be non-null.
        if (!this.choice.equals(that.choice)) return false;

        return true;
    }

    @Override
    public final int hashCode() {
        // Starts from the id's hash and folds in the choice hash with multiplier 31, so two lines
        // that are equal always hash the same.
        int result = Long.hashCode(this.id);
        result = 31 * result + this.choice.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        return "CachedRingLine(id=" + this.id + ", choice=" + this.choice + ")";
    }
}
