/*
 * Bridges the default EventBus to a CommonBrowserFragment: attach stores the fragment and
 * registers, and from then on refresh and login events are forwarded to it until detach.
 */
package com.tormeren.duobao.ui;

import com.tormeren.duobao.event.LoginStateEvent;
import com.tormeren.duobao.event.BrowserRefreshEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BrowserEventSubscriber {
  private CommonBrowserFragment fragment;

  public void attach(CommonBrowserFragment fragment) {
    this.fragment = fragment;
    EventBus.getDefault().register(this);
  }

  /**
   * Can be called repeatedly or without attach, because it checks registration first.
   */
  void detach() {
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }

  }

  @Subscribe
  public void onBrowserEvent(BrowserRefreshEvent evt) {
    this.fragment.onRefreshEvent(evt);
  }

  @Subscribe
  public void onLoginEvent(LoginStateEvent evt) {
    this.fragment.onLoginEvent(evt);
  }
}
