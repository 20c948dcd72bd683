package app.core;

/** Common base of the screens ClickDispatcher4 dispatches to (ReportScreen, FormScreen). */
public abstract class BaseScreen {
}
