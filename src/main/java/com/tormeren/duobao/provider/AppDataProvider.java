/*
 * Final class with no fields or methods; only the implicit constructor exists.
 */
package com.tormeren.duobao.provider;

public final class AppDataProvider {
}
