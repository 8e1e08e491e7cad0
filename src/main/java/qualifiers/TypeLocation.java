package qualifiers;

/** Locations of a type use that a default qualifier can apply to. */
public enum TypeLocation {
    EXPLICIT_LOWER_BOUND, EXPLICIT_UPPER_BOUND
}
