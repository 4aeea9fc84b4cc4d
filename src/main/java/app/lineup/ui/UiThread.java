package app.lineup.ui;

/** Marks code that belongs to the UI thread. */
public @interface UiThread {
}
