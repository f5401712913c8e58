package unnamed;

public final class TokenResult {
    public final long expirationTimestamp;
    public final String token;
    public final int responseCode;

    public TokenResult(long expirationTimestamp, String token, int responseCode) {
        this.token = token;
        this.expirationTimestamp = expirationTimestamp;
        this.responseCode = responseCode;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other instanceof TokenResult) {
            TokenResult tokenResult = (TokenResult) other;
            String str = this.token;
            String str2 = tokenResult.token;
            if ((str == null ? str2 == null : str.equals(str2)) && this.expirationTimestamp == tokenResult.expirationTimestamp) {
                int i = this.responseCode;
                int i2 = tokenResult.responseCode;
                if (i == 0) {
                    if (i2 == 0) {
                        return true;
                    }
                } else if (EnumValues.equal(i, i2)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        String str = this.token;
        int hashCode = (str == null ? 0 : str.hashCode()) ^ 1000003;
        long j = this.expirationTimestamp;
        int i = (int) (j ^ (j >>> 32));
        int i2 = this.responseCode;
        return (i2 != 0 ? EnumValues.hash(i2) : 0) ^ (((hashCode * 1000003) ^ i) * 1000003);
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder("TokenResult{token=");
        stringBuilder.append(this.token);
        stringBuilder.append(", tokenExpirationTimestamp=");
        stringBuilder.append(this.expirationTimestamp);
        stringBuilder.append(", responseCode=");
        String str = this.responseCode == 1 ? "" : this.responseCode == 2 ? "BAD_CONFIG" : this.responseCode == 3 ? "AUTH_ERROR" : "null";
        stringBuilder.append(str);
        stringBuilder.append("}");
        return stringBuilder.toString();
    }
}
