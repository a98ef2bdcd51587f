/*
 * Stand-in for ActiveAndroid's Select (ActiveAndroid is served by no registry): starts a query of
 * one Model table.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public class Select {

    public From from(Class<? extends Model> type) {
        return new From(type);
    }
}
