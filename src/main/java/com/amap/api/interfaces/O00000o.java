/*
 * Declares lifecycle hooks for a map component, named after the Android fragment callbacks from
 * inflation through view creation, resume, pause, state saving, view destruction, destruction and
 * low memory, plus getMap to reach the map object. Every method except setContext and setOptions
 * declares RemoteException, so each call site must catch or rethrow it. AMapOptions can arrive
 * either through setOptions or as an argument of onInflate.
 */
package com.amap.api.interfaces;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps2d.AMapOptions;

public abstract interface O00000o
{
  public abstract O000000o getMap()
    throws RemoteException;

  public abstract void onCreate(Bundle paramBundle)
    throws RemoteException;

  public abstract View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
    throws RemoteException;

  public abstract void onDestroy()
    throws RemoteException;

  public abstract void onDestroyView()
    throws RemoteException;

  public abstract void onInflate(Activity paramActivity, AMapOptions paramAMapOptions, Bundle paramBundle)
    throws RemoteException;

  public abstract void onLowMemory()
    throws RemoteException;

  public abstract void onPause()
    throws RemoteException;

  public abstract void onResume()
    throws RemoteException;

  public abstract void onSaveInstanceState(Bundle paramBundle)
    throws RemoteException;

  public abstract void setContext(Context paramContext);

  public abstract void setOptions(AMapOptions paramAMapOptions);
}
