/*
 * Loads the feedback settings once from the app's clfeedback_config XML resource, using
 * double-checked locking. The first call parses the three show-* flags and the qa URL. Later calls
 * return the cached object. A missing resource or a parse error is cached as null and never
 * retried.
 */
package com.dratetia.module.feedback.util;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.dratetia.module.feedback.model.FeedbackConfigure;
import com.dratetia.support.courier.Courier;

import org.xmlpull.v1.XmlPullParser;

public final class ConfigLoader {

    /**
     * Both fields are volatile so the unlocked first check sees values written inside the lock.
     */
    private static volatile FeedbackConfigure config;
    private static volatile boolean configLoaded;

    public static FeedbackConfigure getConfig() {
        if (config == null && !configLoaded) {
            // Locks on FeedbackConfigure.class, so any other code locking that class shares this
            // lock.
            synchronized (FeedbackConfigure.class) {
                if (config == null && !configLoaded) {
                    config = parseConfig();
                    // Set even when parsing returned null, so a missing or broken config is not
                    // parsed again.
                    configLoaded = true;
                }
            }
        }
        return config;
    }


    private static FeedbackConfigure parseConfig() {
        Context context = Courier.getInstance().getEnvironment().getApplicationContext();
        final int configXmlId = context.getResources().getIdentifier("clfeedback_config", "xml", context.getPackageName());
        // getIdentifier returns 0 when no such XML resource exists.
        if (configXmlId <= 0) {
            return null;
        }

        XmlResourceParser parser = null;
        // Any exception during parsing is swallowed and ends in a null result.
        try {
            parser = context.getResources().getXml(configXmlId);
            FeedbackConfigure.FillFeedbackConfig feedbackConfig = new FeedbackConfigure.FillFeedbackConfig();
            FeedbackConfigure.HomeConfig homeConfig = new FeedbackConfigure.HomeConfig();
            // Unknown tags are skipped; if a tag appears twice, the later one wins.
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                if (eventType == XmlPullParser.START_TAG) {
                    switch (parser.getName()) {
                        case "show-contact":
                            // A missing or unreadable enable attribute counts as false.
                            feedbackConfig.showContact = parser.getAttributeBooleanValue(null, "enable", false);
                            break;

                        case "show-carNumber":
                            feedbackConfig.showCarNumber = parser.getAttributeBooleanValue(null, "enable", false);
                            break;

                        case "show-issueCategory":
                            feedbackConfig.showIssueCategory = parser.getAttributeBooleanValue(null, "enable", false);
                            break;

                        case "qa":
                            homeConfig.qaUrl = parser.getAttributeValue(null, "url");
                            break;
                    }
                }

            }
            FeedbackConfigure feedbackConfigure = new FeedbackConfigure();
            feedbackConfigure.fillFeedbackConfig = feedbackConfig;
            feedbackConfigure.homeConfig = homeConfig;
            return feedbackConfigure;
        } catch (Exception ignore) {
        } finally {
            if (parser != null) {
                // Runs on every exit path, so the resource parser is released whether parsing
                // succeeded or failed.
                parser.close();
            }
        }

        return null;
    }

}
