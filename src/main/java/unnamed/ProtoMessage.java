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
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 2:
                Object[] objArr = {"", "", FieldVerifiers.VERIFIER, "", "", ""};
                ProtoMessage protoMessage = DEFAULT_INSTANCE;
                return new SchemaInfo(protoMessage, "", objArr);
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
        ProtoMessage protoMessage = new ProtoMessage();
        DEFAULT_INSTANCE = protoMessage;
        LiteMessage.registerDefaultInstance(ProtoMessage.class, protoMessage);
    }
}
