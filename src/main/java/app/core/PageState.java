package app.core;

/**
 * The page MainActivity shows. LayoutFactory.createScreenForState builds the account pages by ordinal
 * (2 welcome, 3 sign-in, 4 login, 5 register, 6 success); the tasks move the main page between the other states.
 */
public enum PageState {
    INITIAL,
    PENDING,
    WELCOME,
    SIGN_IN,
    LOGIN,
    REGISTER,
    SUCCESS,
    READY,
    ACTIVE,
    ERROR,
    STATUS,
    ACCOUNT,
    SIGN_UP,
    CODE_INPUT
}
