package app.tv2;

import java.util.List;

/**
 * The entitlement reply: premium access, the account's languages and labels, its recent playbacks
 * and its YouTube library.
 */
public final class AccessCheckResult {
    public final boolean success;
    public final String primaryLanguage;
    public final String secondaryLanguage;
    public final String supportId;
    public final String accountLabel;
    /** The recent playbacks (TranslationSegment items). */
    public final List channels;
    public final androidx.emoji2.text.q_2 youtubeLibrary;

    public AccessCheckResult(boolean success, String primaryLanguage, String secondaryLanguage, String supportId,
                             String accountLabel, List channels, androidx.emoji2.text.q_2 youtubeLibrary) {
        this.success = success;
        this.primaryLanguage = primaryLanguage;
        this.secondaryLanguage = secondaryLanguage;
        this.supportId = supportId;
        this.accountLabel = accountLabel;
        this.channels = channels;
        this.youtubeLibrary = youtubeLibrary;
    }
}
