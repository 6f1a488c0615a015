/*
 * Empty final class with no members or behavior of its own.
 */
package com.tormeren.duobao.ui.main.provider;

public final class ProviderMarker {
}
