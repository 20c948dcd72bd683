package app.core;

/** Receives the progress of an image bundle import (TempZipBundle.open). */
public interface ImportProgress extends CopyProgress.Listener {
}
