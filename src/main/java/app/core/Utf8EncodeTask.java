package app.core;

public final class Utf8EncodeTask extends BinaryTask {

public final String text;

public Utf8EncodeTask(final String s) {
   super();
   text = s;
}

@Override public final void execute() throws Exception {
   state = 1;
   kind = (byte) (payload = text.getBytes("UTF-8")).length;
}
}
