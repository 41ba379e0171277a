/*
 * Holds an SNS topic ARN together with an optional subscription ARN. It also derives a short
 * display name that doubles as its toString text.
 */
package com.alnolio.GCM;

public final class SnsTopic {

    private final String topicArn;
    private final String displayName;
    private String subscriptionArn;

    SnsTopic(String topicArn, String subscriptionArn) {
        this.topicArn = topicArn;
        this.subscriptionArn = subscriptionArn;
        // Keeps the text after the last colon, so "a:b:news" gives "news". A string with no colon
        // yields lastIndexOf of -1 and stays whole.
        displayName = topicArn.substring(topicArn.lastIndexOf(':') + 1);
    }

    public String getTopicArn() {
        return topicArn;
    }

    public String getDisplayName() {
        return displayName;
    }

    String getSubscriptionArn() {
        return subscriptionArn;
    }

    void setSubscriptionArn(String subscriptionArn) {
        this.subscriptionArn = subscriptionArn;
    }

    /**
     * Null and empty subscription ARNs both count as not subscribed.
     */
    public boolean isSubscribed() {
        return subscriptionArn != null && !subscriptionArn.isEmpty();
    }

    @Override
    public String toString() {
        return displayName;
    }
}
