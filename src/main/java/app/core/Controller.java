package app.core;

/** What ButtonClickHandler drives: the template list (ReportScreen) or a config panel. */
public interface Controller {
}
