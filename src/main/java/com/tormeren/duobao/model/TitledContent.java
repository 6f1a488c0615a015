/*
 * Immutable pair of a title and content string; the constructor's type argument becomes the title
 * returned by getTitle.
 */
package com.tormeren.duobao.model;

public final class TitledContent {

  private final String title;
  private final String content;

  public TitledContent(String type, String content) {
    this.title = type;
    this.content = content;
  }

  public final String getContent() {
    return content;
  }

  public final String getTitle() {
    return title;
  }
}
