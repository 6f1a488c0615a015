package com.tormeren.duobao.ui.tool.provider;

/**
 * Final class with no declared members beyond the default constructor.
 */
public final class ProviderTwo {
}
