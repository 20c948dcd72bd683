package app.core;

/** Base of the transition view helpers (androidx.transition ViewUtilsApi21): the matrix calls go straight to View. */
public class ViewMatrixCompat extends ViewAlphaCompat {
}
