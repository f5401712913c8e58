/*
 * Method-channel handler that sends each call to a newly built AudioCallDispatcher for the plugin,
 * using dispatcher mode 0 when kind is 0 and mode 1 for any other kind.
 */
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
                // Any Throwable from the dispatcher becomes an error result carrying its message
                // and the throwable itself, so the failure reaches the caller instead of escaping
                // onMethodCall.
                try {
                    dispatcher.invoke(methodCall, methodResult);
                } catch (Throwable th) {
                    methodResult.error("Unexpected AndroidAudioError", th.getMessage(), th);
                }
                return;
            }
            default: {
                methodCall.getClass();
                AudioCallDispatcher dispatcher = new AudioCallDispatcher(1, this.plugin);
                try {
                    dispatcher.invoke(methodCall, methodResult);
                } catch (Throwable th) {
                    methodResult.error("Unexpected AndroidAudioError", th.getMessage(), th);
                }
                return;
            }
        }
    }
}
