/*
 * Abstract base class that holds no state; its only member is an empty constructor.
 */
package com.tormeren.duobao.repository;

public abstract class BaseRepository {
    public BaseRepository() {
    }
}
