package unnamed;

public final class MethodCallHandler implements MethodChannelHandler {

    public final int kind;
    public final AudioPlugin plugin;

    public MethodCallHandler(AudioPlugin plugin, int kind) {
        this.kind = kind;
        this.plugin = plugin;
    }

    @Override
    public final void onMethodCall(MethodCall methodCall, MethodResult methodResult) {
        switch (this.kind) {
            case 0: {
                methodCall.getClass();
                AudioCallDispatcher dispatcher = new AudioCallDispatcher(0, this.plugin);
                MethodResult result = methodResult;
                try {
                    dispatcher.invoke(methodCall, result);
                } catch (Throwable th) {
                    result.error("Unexpected AndroidAudioError", th.getMessage(), th);
                }
                return;
            }
            default: {
                methodCall.getClass();
                AudioCallDispatcher dispatcher2 = new AudioCallDispatcher(1, this.plugin);
                MethodResult result2 = methodResult;
                try {
                    dispatcher2.invoke(methodCall, result2);
                } catch (Throwable th) {
                    result2.error("Unexpected AndroidAudioError", th.getMessage(), th);
                }
                return;
            }
        }
    }
}
