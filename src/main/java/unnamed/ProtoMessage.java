/*
 * Message type with one shared default instance, which is created and registered with LiteMessage
 * when the class loads.
 */
package unnamed;

public final class ProtoMessage extends LiteMessage {
    private static final ProtoMessage DEFAULT_INSTANCE;
    private int flags;
    private HeaderMessage header;
    private BodyMessage body;
    private SettingsMessage settings;
    private int version;

    @Override
    public final Object dispatch(int i, LiteMessage message) {
        // Codes are shifted by one: 1 returns (byte) 1, 3 the schema info, 4 a new empty message,
        // 5 a builder and 6 the default instance, while 2 and any other code return null.
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 2:
                return new SchemaInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", FieldVerifiers.VERIFIER, "", "", ""});
            case 3:
                return new ProtoMessage();
            case 4:
                return new MessageBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    static {
        DEFAULT_INSTANCE = new ProtoMessage();
        LiteMessage.registerDefaultInstance(ProtoMessage.class, DEFAULT_INSTANCE);
    }
}
