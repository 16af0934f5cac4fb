/*
 * Builds a SQLite "CREATE TABLE IF NOT EXISTS" statement for a table. Subclasses supply the table
 * name and column definitions. getCreateSql adds an autoincrement _id column first when
 * hasIdColumn allows it, then asks the subclass for the rest.
 */
package solvevio.zuiyouwallpaper.background.providerdatasource.paperprovider;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 基础的 表定义
 */

public abstract class TableDefinition implements BaseColumns {

    /**
     * Insertion order is kept, so _id comes first in the generated SQL; the map is refilled on
     * every getCreateSql call.
     */
    private LinkedHashMap<String, String> columns = new LinkedHashMap<String, String>(8);

    public abstract String getTableName();

    public abstract void defineColumns(Map<String, String> columns);
    public abstract Uri getContentUri();

    public boolean hasIdColumn() {
        return true;
    }

    /**
     * For {_id: " integer primary key autoincrement", a: "text"} and table t, yields "CREATE TABLE
     * IF NOT EXISTS t(_id  integer primary key autoincrement,a text);"; an empty map yields "".
     */
    public String buildCreateTableSql(String tableName, HashMap<String, String> columns) {
        StringBuffer sbSql = new StringBuffer();

        int i = 0;
        for (String strColumnName : columns.keySet()) {
            if (0 == i) {
                sbSql.append("CREATE TABLE IF NOT EXISTS ");
                sbSql.append(tableName);
                sbSql.append("(");
            }

            sbSql.append(strColumnName);
            sbSql.append(" ");
            sbSql.append(columns.get(strColumnName));

            // The last column closes the statement, and every earlier column gets a comma
            // separator.
            sbSql.append(i == columns.size() - 1 ? ");" : ",");
            i++;
        }
        return sbSql.toString();
    }

    public String getCreateSql() {
        // Cleared first so repeated calls don't carry columns over from the last call.
        columns.clear();

        if (hasIdColumn()) {
            columns.put(_ID, " integer primary key autoincrement");
        }

        defineColumns(columns);

        // Only reachable when hasIdColumn is overridden to false and the subclass defines no
        // columns.
        if (0 == columns.size()) {
            throw new IllegalArgumentException("columns size == 0");
        }

        return buildCreateTableSql(getTableName(), columns);
    }

}
