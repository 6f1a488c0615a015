/*
 * Plain mutable holder of an IP string and an integer sslStrip value.
 */
package com.tormeren.duobao.model.storage;

public class HostInfo {

  public String ip;
  public int sslStrip;

}
