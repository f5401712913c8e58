/*
 * Immutable result holding a token, its expiration timestamp and a response code, with value
 * equality, a matching hash and a readable string form.
 */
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
            if ((token == null ? tokenResult.token == null : token.equals(tokenResult.token)) && this.expirationTimestamp == tokenResult.expirationTimestamp) {
                // A responseCode of 0 equals only 0; any other code is compared through
                // EnumValues.equal.
                if (responseCode == 0) {
                    if (tokenResult.responseCode == 0) {
                        return true;
                    }
                } else if (EnumValues.equal(responseCode, tokenResult.responseCode)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Combines token, timestamp and code by the 1000003 multiply-and-XOR scheme; a null token
        // and a code of 0 each add 0, so equal objects hash alike.
        int hashCode = (token == null ? 0 : token.hashCode()) ^ 1000003;
        // Folds the 64-bit timestamp into an int by XORing its high and low halves, as
        // Long.hashCode does.
        int timestampHash = (int) (expirationTimestamp ^ (expirationTimestamp >>> 32));
        return (responseCode != 0 ? EnumValues.hash(responseCode) : 0) ^ (((hashCode * 1000003) ^ timestampHash) * 1000003);
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder("TokenResult{token=");
        stringBuilder.append(this.token);
        stringBuilder.append(", tokenExpirationTimestamp=");
        stringBuilder.append(this.expirationTimestamp);
        stringBuilder.append(", responseCode=");
        // Codes 2 and 3 print as names; any code other than 1, 2 or 3, including 0, prints as the
        // text null.
        stringBuilder.append(this.responseCode == 1 ? "" : this.responseCode == 2 ? "BAD_CONFIG" : this.responseCode == 3 ? "AUTH_ERROR" : "null");
        stringBuilder.append("}");
        return stringBuilder.toString();
    }
}
