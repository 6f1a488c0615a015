package com.dratetia.support.clupdate;

/**
 * One answer of the release check, filled by UpdateChecker from the server's "data" object.
 */
public class UpdateInfo {
    public boolean newRelease;
    public boolean forceUpgrade;
    public String versionNumber;
    /** Where the new package is downloaded from. */
    public String releaseLink;
    public String promptTitle;
    public String promptContent;
    public String promptCancelButtonText;
    public String promptConfirmButtonText;
    /** Seconds until the prompt may show again. */
    public String promptInterval;
}
