/* Stand-in for the JPush SDK (cn.jpush.android), which no registry serves: called members only; a registration id of its own, and push events handed to the app's JPushMessageReceiver as broadcasts. */
package cn.jpush.android.service;

/** One of the SDK's components, which the app switches on and off; like DataProvider, it serves nothing. */
public class DownloadProvider extends DataProvider {
}
