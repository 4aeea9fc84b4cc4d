package app.lineup.core;

/** Marks a member whose name must stay as it is. */
public @interface KeepName {
}
