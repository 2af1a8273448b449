/*
 * Builds the provider's database map, registering one holder for the sport database under its
 * name, and derives the provider authority from the app package.
 */
package com.yf.lib.sport.core.db;

import android.content.Context;

import com.yf.lib.util.db.DatabaseHolder;
import com.yf.lib.util.db.DatabaseProvider;

import java.util.Hashtable;
import java.util.Map;

public class SportDbProvider extends DatabaseProvider {

    @Override
    public Map<String, DatabaseHolder> createDatabases() {
        // Hashtable rejects null keys and values, which holds here because both the name and the
        // holder are non-null.
        Map<String, DatabaseHolder> map = new Hashtable<>();
        DatabaseHolder sportHolder = new DatabaseHolder(
                getContext(),
                SportDbHelper.DBName,
                SportDbHelper.class
        );
        map.put(SportDbHelper.DBName, sportHolder);
        return map;
    }

    /**
     * Appends ".lib.sport" to the package name, so package a.b gives a.b.lib.sport. A context
     * whose getPackageName throws UnsupportedOperationException falls back to the bare
     * "lib.sport".
     */
    public static String getAuthority(Context context) {
        try {
            return context.getPackageName() + ".lib.sport";
        } catch (UnsupportedOperationException e) {
            return "lib.sport";
        }
    }
}
