/*
 * Empty final class; declares no fields, constructors or methods.
 */
package com.tormeren.duobao.ui.main.review;

public final class ReviewStub {
}
