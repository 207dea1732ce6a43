/*
 * Parses one account record from JSON, rejecting a blank trimmed accountId; a missing accountId
 * makes getString throw JSONException, and label and active default to empty and false.
 */
package app.tv2;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountInfo {
    public final String accountId;
    public final String accountLabel;
    public final boolean active;

    public AccountInfo(JSONObject json) throws JSONException {
        accountId = json.getString("accountId").trim();
        if (accountId.isEmpty()) throw new IllegalArgumentException("INVALID_ACCOUNT");
        accountLabel = json.optString("accountLabel", "");
        active = json.optBoolean("active", false);
    }
}
