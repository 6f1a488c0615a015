package com.dratetia.module.feedback.model;

/** What res/xml/clfeedback_config turns on; read by ConfigLoader. */
public class FeedbackConfigure {
    public FillFeedbackConfig fillFeedbackConfig;
    public HomeConfig homeConfig;

    public static class FillFeedbackConfig {
        public boolean showContact;
        public boolean showCarNumber;
        public boolean showIssueCategory;
    }

    public static class HomeConfig {
        public String qaUrl;
    }
}
