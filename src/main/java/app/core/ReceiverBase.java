package app.core;

/** Base of the Kotlin file-facade copies (StringsKt and kin): holds nothing. */
public class ReceiverBase {
}
