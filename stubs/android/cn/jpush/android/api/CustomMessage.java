/* Stand-in for the JPush SDK (cn.jpush.android), which no registry serves: called members only; a registration id of its own, and push events handed to the app's JPushMessageReceiver as broadcasts. */
package cn.jpush.android.api;

/** A custom (in-app, not shown) message: its text and its extras as a JSON string. */
public class CustomMessage {
    public String message;
    public String extra;
}
