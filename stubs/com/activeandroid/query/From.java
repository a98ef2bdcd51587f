/*
 * Stand-in for ActiveAndroid's From (ActiveAndroid is served by no registry): a query of one Model
 * table with an optional where clause (its "?" taking the arguments), order and limit.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

import java.util.List;

public class From {

    private final Class<? extends Model> type;
    private String where;
    private String[] whereArgs;
    private String orderBy;
    private String limit;

    From(Class<? extends Model> type) {
        this.type = type;
    }

    public From where(String clause, Object... args) {
        where = clause;
        whereArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            whereArgs[i] = String.valueOf(args[i]);
        }
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public From limit(String limit) {
        this.limit = limit;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        return (List<T>) Model.query(type, where, whereArgs, orderBy, limit);
    }
}
